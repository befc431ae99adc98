/*
 * Lists the four balance parameters of the BMS and lets the user write a new value for each.
 * onActivityCreated triggers readData, which sends one read command per entry of types through
 * MainActivity and then asks it to refresh. updateBmsRead copies the matching fields of
 * MainActivity's BmsRead into values and rebuilds every row from them. A set tap converts the
 * typed number to a raw value, writes it through MainActivity, and schedules another readData 500
 * ms later so the row can show what the device now holds. types and values are parallel arrays, so
 * their indices must stay aligned.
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
import java.util.Locale;

/**
 * 参数设置-均衡设置
 */
public class BalanceSettingFragment extends Fragment implements BaseFragmentConfig, BmsReadUpdateListener {

    /**
     * This order fixes each row's position and its values slot; updateBmsRead fills values by the
     * same indices.
     */
    private static final BluetoothCmd.ReadAddressType[] types = new BluetoothCmd.ReadAddressType[]{
            BluetoothCmd.ReadAddressType.BalanceControlVoltage,
            BluetoothCmd.ReadAddressType.BalanceCurrent,
            BluetoothCmd.ReadAddressType.BalanceExtremeVoltage,
            BluetoothCmd.ReadAddressType.BalanceVoltageDifferential
    };
    /**
     * Raw device values, one per type; they start at 0 and keep their last contents whenever
     * BmsRead is null.
     */
    private int[] values = new int[types.length];

    public static BalanceSettingFragment newInstance() {
        Bundle args = new Bundle();
        BalanceSettingFragment fragment = new BalanceSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chip_setting, container, false);
    }

    private LinearLayout container;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.container);
        // Draws the rows right away from whatever BmsRead MainActivity already holds.
        updateBmsRead();
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists so the MainActivity check in readData can pass; under any
        // other host nothing is read.
        readData();
    }

    private void readData() {
        if (getActivity() instanceof MainActivity) {
            for (BluetoothCmd.ReadAddressType type : types) {
                // Each type yields its own read command, so one call sends four reads before the
                // refresh request.
                byte[] cmd = BluetoothCmd.readBmsParamsByType(type);
                ((MainActivity) getActivity()).readParam(cmd);
            }
            ((MainActivity) getActivity()).updateBmsReadUI();
        }
    }

    /**
     * 生成数据
     */
    private List<BluetoothParam> getParamsList() {
        // Builds a fresh list on each call: for each type, its address, description as name,
        // ratio, unit, format and the raw value at the same index.
        List<BluetoothParam> list = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            BluetoothParam param = new BluetoothParam();
            param.setType(types[i]);
            param.setAddress(types[i].getAddress());
            param.setName(types[i].getDesc());
            param.setRatio(types[i].getRatio());
            param.setUnit(types[i].getUnit());
            param.setValue(values[i]);
            param.setFormat(types[i].getFormat());
            list.add(param);
        }
        return list;
    }

    @Override
    public void updateBmsRead() {
        // 更新UI
        if (getActivity() instanceof MainActivity) {
            // Old rows are dropped before rebuilding so each call shows exactly one row per type.
            container.removeAllViews();
            BmsRead bmsRead = ((MainActivity) getActivity()).getBmsRead();
            if (bmsRead != null) {
                values[0] = bmsRead.getBalanceControlVoltage();
                values[1] = bmsRead.getBalanceCurrent();
                values[2] = bmsRead.getBalanceExtremeVoltage();
                values[3] = bmsRead.getBalanceVoltageDifferential();
            }
            List<BluetoothParam> params = getParamsList();
            for (int i = 0; i < params.size(); i++) {
                BluetoothParam bluetoothParam = params.get(i);
                String name = bluetoothParam.getName();
                View itemView = getLayoutInflater().inflate(R.layout.item_set_param, container, false);
                TextView nameTv = itemView.findViewById(R.id.nameTv);
                TextView valueTv = itemView.findViewById(R.id.valueTv);
                TextView setTv = itemView.findViewById(R.id.setTv);
                EditText valueEt = itemView.findViewById(R.id.valueEt);
                // The lambda captures this row's bluetoothParam, so a tap writes with this type's
                // address and ratio.
                setTv.setOnClickListener(v -> {
                    // Blank or whitespace-only input shows a toast and writes nothing.
                    if (TextUtils.isEmpty(valueEt.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "设置参数不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Non-numeric input is caught here. Nothing is written and a toast says the set
                    // failed.
                    try {
                        double value = Double.parseDouble(valueEt.getText().toString().trim());
                        // Input is in display units. Dividing by ratio gives the raw value,
                        // rounded to the nearest whole. With ratio 0.5, input 3.7 gives 7.4,
                        // sent as 7.
                        value = value / bluetoothParam.getRatio();
                        bluetoothParam.setValue((int) Math.round(value));
                        ((MainActivity) getActivity()).writeParam(bluetoothParam);
                        // Handler() binds to the looper of the clicking thread; after 500 ms
                        // readData requests all four values again.
                        new Handler().postDelayed(() -> {
                            readData();
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.control_execute_failed, Toast.LENGTH_SHORT).show();
                    }

                });
                // Shows the raw value times ratio through the type's format, then a space and the
                // unit, and Locale.CHINA keeps '.' as the decimal mark; raw 7 at ratio 0.5 passes
                // 3.5 to the format.
                valueTv.setText(String.format(Locale.CHINA,
                        bluetoothParam.getFormat() + " %s", bluetoothParam.getValue() * bluetoothParam.getRatio(), bluetoothParam.getUnit()));
                nameTv.setText(name);
                container.addView(itemView);
            }
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.balance_setting;
    }
}
