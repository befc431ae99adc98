/*
 * Shows and edits two wheel-measurement parameters, taken in order from the types table, through
 * MainActivity. readData requests a read for every entry in types and then refreshes the UI.
 * updateBmsRead copies the current BmsRead values into values and rebuilds one row per type. A set
 * button scales the entry by the type's ratio, hands the whole BluetoothParam to the activity's
 * writeParam, and schedules a re-read after 500 ms.
 */
package com.raltalia.bms.ui.paramset;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.bean.BluetoothCmd;
import com.raltalia.bms.bean.BluetoothParam;
import com.raltalia.bms.bean.BmsRead;
import com.raltalia.bms.ui.BaseFragmentConfig;
import com.raltalia.bms.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class HallMeasureFragment extends Fragment implements BaseFragmentConfig, BmsReadUpdateListener {

    private LinearLayout container;

    /**
     * Defines row order and the matching values slot; readData also reads exactly these types.
     */
    private static final BluetoothCmd.ReadAddressType[] types = {
            BluetoothCmd.ReadAddressType.PauseLength,
            BluetoothCmd.ReadAddressType.TireLength
    };

    /**
     * Raw values parallel to types. They stay zero until the first non-null BmsRead arrives.
     */
    int[] values = new int[]{0,0};

    public static HallMeasureFragment newInstance() {
        Bundle args = new Bundle();
        HallMeasureFragment fragment = new HallMeasureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chip_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.container);
        updateBmsRead();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readData();
    }

    /**
     * Because the loop walks types, adding a type here also adds its read request.
     */
    private void readData() {
        if (getActivity() instanceof MainActivity) {
            for (BluetoothCmd.ReadAddressType type: types) {
                ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(type));
            }
            ((MainActivity) getActivity()).updateBmsReadUI();
        }
    }

    /**
     * Each call returns new param objects, so a value set on click affects only that row's object.
     */
    private List<BluetoothParam> getParamsList() {
        List<BluetoothParam> params = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            BluetoothParam param = new BluetoothParam();
            param.setType(types[i]);
            param.setAddress(types[i].getAddress());
            param.setName(types[i].getDesc());
            param.setFormat(types[i].getFormat());
            param.setRatio(types[i].getRatio());
            param.setUnit(types[i].getUnit());
            param.setValue(values[i]);
            params.add(param);
        }
        return params;
    }

    @Override
    public void updateBmsRead() {
        // Rows are cleared before the host check, so the list stays empty under any other
        // activity.
        container.removeAllViews();
        if (getActivity() instanceof MainActivity) {
            BmsRead bmsRead = ((MainActivity) getActivity()).getBmsRead();
            if (bmsRead != null) {
                // Fills the slots in the order of types: values[0] takes PauseLength and
                // values[1] takes TireLength.
                values[0] = bmsRead.getPauseLength();
                values[1] = bmsRead.getTireLength();
            }
            // The rows are built even when bmsRead is null, using the last or zero values.
            List<BluetoothParam> params = getParamsList();
            for (int i = 0; i < params.size(); i++) {
                BluetoothParam param = params.get(i);
                // The row name comes from the type's description, copied into the param.
                String name = param.getName();
                View itemView = getLayoutInflater().inflate(R.layout.item_set_param, container, false);
                TextView nameTv = itemView.findViewById(R.id.nameTv);
                TextView valueTv = itemView.findViewById(R.id.valueTv);
                TextView setTv = itemView.findViewById(R.id.setTv);
                EditText valueEt = itemView.findViewById(R.id.valueEt);
                // Each lambda keeps its own param and valueEt, so rows never share input.
                setTv.setOnClickListener(v -> {
                    String value = valueEt.getText().toString().trim();
                    if (TextUtils.isEmpty(value)) {
                        Toast.makeText(getActivity(), "设置参数不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        double inputValue = Double.parseDouble(valueEt.getText().toString().trim());
                        // Truncates toward zero instead of rounding. With a ratio of 1, an entry
                        // of 3.7 writes 3 and -3.7 writes -3.
                        param.setValue((int)(inputValue/param.getRatio()));
                        ((MainActivity) getActivity()).writeParam(param);
                        // Re-reads 500 ms later so the rows reflect what was applied.
                        new Handler().postDelayed(this::readData, 500);
                    }catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.control_execute_failed, Toast.LENGTH_SHORT).show();
                    }
                });
                // Shows the raw value with no ratio or unit applied.
                valueTv.setText(String.valueOf(values[i]));
                nameTv.setText(name);
                container.addView(itemView);
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public int getToolbarTitle() {
        // String resource used as the toolbar title.
        return R.string.hall_setting;
    }

    @Override
    public void initView(View view) {

    }
}
