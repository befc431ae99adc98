/*
 * Shows three BMS thresholds as editable rows and writes edited values back to the device: single
 * over-warning voltage, single under-warning voltage and SOC under limit. When the activity is
 * created, readData asks the host MainActivity to read each address in types and refresh its UI.
 * updateBmsRead, the BmsReadUpdateListener method, copies the values from the activity's BmsRead
 * into values by position and rebuilds the rows. A row's set button scales the typed number by the
 * type's ratio, writes it through the activity, and re-reads all three values 500 ms later.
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

public class WainingSettingFragment extends Fragment implements BaseFragmentConfig, BmsReadUpdateListener {
    /**
     * The order here fixes both the read order and each type's index in values, so adding a type
     * needs a matching assignment in updateBmsRead.
     */
    private static final BluetoothCmd.ReadAddressType[] types = {
            BluetoothCmd.ReadAddressType.SingleOverWarningVoltage,
            BluetoothCmd.ReadAddressType.SingleUnderWarningVoltage,
            BluetoothCmd.ReadAddressType.SocUnderLimit,
    };
    /**
     * Raw device values before ratio scaling, one per entry of types at the same index.
     */
    int[] values = new int[types.length];
    private LinearLayout container;

    public static WainingSettingFragment newInstance() {
        Bundle args = new Bundle();

        WainingSettingFragment fragment = new WainingSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows show zero until a BmsRead supplies real values.
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chip_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateBmsRead clears and refills this container, so it must be found first.
        container = view.findViewById(R.id.container);
        // Draws rows at once from whatever BmsRead the activity already holds, or from zeros.
        updateBmsRead();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so the read requests go out once the rows
        // exist.
        readData();
    }

    private void readData() {
        // With any other host activity nothing is read or refreshed.
        if (getActivity() instanceof MainActivity) {
            for (BluetoothCmd.ReadAddressType type : types) {
                ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(type));
            }
            ((MainActivity) getActivity()).updateBmsReadUI();
        }
    }


    @Override
    public int getToolbarTitle() {
        return R.string.protect_setting;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void initData() {
    }

    /**
     * Builds fresh BluetoothParam objects on every call, taking address, label, format, ratio and
     * unit from the type and the raw value from values at the same index; a write changes only
     * these copies, not values.
     */
    private List<BluetoothParam> getParamsList() {
        List<BluetoothParam> bluetoothParamList = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            BluetoothParam bluetoothParam = new BluetoothParam();
            bluetoothParam.setType(types[i]);
            bluetoothParam.setAddress(types[i].getAddress());
            bluetoothParam.setName(types[i].getDesc());
            bluetoothParam.setFormat(types[i].getFormat());
            bluetoothParam.setRatio(types[i].getRatio());
            bluetoothParam.setUnit(types[i].getUnit());
            bluetoothParam.setValue(values[i]);
            bluetoothParamList.add(bluetoothParam);
        }
        return bluetoothParamList;
    }

    @Override
    public void updateBmsRead() {
        // The container is cleared before the host check, so with a host other than MainActivity
        // it stays empty.
        container.removeAllViews();
        if (getActivity() instanceof MainActivity) {
            BmsRead bmsRead = ((MainActivity) getActivity()).getBmsRead();
            // A null BmsRead leaves values as they were, for example zeros on first display.
            if (bmsRead != null) {
                values[0] = bmsRead.getSingleOverWarningVoltage();
                values[1] = bmsRead.getSingleUnderWarningVoltage();
                values[2] = bmsRead.getSocUnderLimit();
            }
            List<BluetoothParam> bluetoothParamList = getParamsList();
            for (int i = 0; i < bluetoothParamList.size(); i++) {
                final BluetoothParam param = bluetoothParamList.get(i);
                String name = param.getName();
                View view = getLayoutInflater().inflate(R.layout.item_set_param, container, false);
                TextView nameTv = view.findViewById(R.id.nameTv);
                TextView setTv = view.findViewById(R.id.setTv);
                EditText valueEt = view.findViewById(R.id.valueEt);
                TextView valueTv = view.findViewById(R.id.valueTv);
                setTv.setOnClickListener(v -> {
                    // Blank or whitespace-only input is rejected before any parsing.
                    if (TextUtils.isEmpty(valueEt.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "设置参数不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            double value = Double.parseDouble(valueEt.getText().toString().trim());
                            // Converts the entered value back to a raw value. With a ratio of 0.5,
                            // 12.5 becomes 25. The quotient is rounded to the nearest whole.
                            int valInt = (int) Math.round(value / param.getRatio());
                            param.setValue(valInt);
                            ((MainActivity) getActivity()).writeParam(param);
                            // Re-reads after 500 ms so the rows show what the device now holds
                            // rather than the typed number.
                            new Handler().postDelayed(() -> {
                                readData();
                            }, 500);
                        } catch (Exception e) {
                            // Any exception, such as NumberFormatException from non-numeric text,
                            // lands here; on a parse failure nothing is written.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.control_execute_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Converts raw back for display: raw 25 with ratio 0.5 and a format such as %.1f
                // shows 12.5 followed by the unit. Locale.CHINA gives a dot as decimal separator,
                // matching what Double.parseDouble accepts when the value is typed back.
                valueTv.setText(String.format(Locale.CHINA, param.getFormat() + " %s", param.getValue() * param.getRatio(), param.getUnit()));
                nameTv.setText(name);
                container.addView(view);
            }
        }
    }

}
