/*
 * Shows ten temperature protection and restore thresholds read from the BMS and lets the user
 * write a new value for each over Bluetooth. The types array fixes the order, and the values array
 * mirrors it by position. updateBmsRead copies the latest BmsRead readings into values,
 * getParamsList pairs each type with its value in a BluetoothParam, and one row is inflated per
 * param. readData requests every type from the hosting MainActivity and then a UI update. It runs
 * once the activity exists and again 500 ms after every write.
 */
package com.raltalia.bms.ui.paramset;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import timber.log.Timber;

/**
 * 温度设置
 */
public class TemperatureSettingFragment extends Fragment implements BaseFragmentConfig, BmsReadUpdateListener {

    private LinearLayout container;

    /**
     * A type's position here must match the assignment order in updateBmsRead, since values[i] is
     * paired with types[i].
     */
    private static final BluetoothCmd.ReadAddressType[] types =
            {BluetoothCmd.ReadAddressType.BatteryOverTemperatureChargeProtect,
            BluetoothCmd.ReadAddressType.BatteryOverTemperatureChargeRestore,
            BluetoothCmd.ReadAddressType.BatteryOverTemperatureDischargeProtect,
            BluetoothCmd.ReadAddressType.BatteryOverTemperatureDischargeRestore,
            BluetoothCmd.ReadAddressType.PowertubeOverTemperatureProtect,
            BluetoothCmd.ReadAddressType.PowertubeOverTemperatureRestore,
            BluetoothCmd.ReadAddressType.ChargeLowTemperatureProtect,
            BluetoothCmd.ReadAddressType.ChargeLowTemperatureRestore,
            BluetoothCmd.ReadAddressType.DisChargeLowTemperatureProtect,
            BluetoothCmd.ReadAddressType.DisChargeLowTemperatureRestore};

    /**
     * Holds raw readings before ratio scaling. They are all zero until the first BmsRead arrives,
     * and they keep their last contents when getBmsRead returns null.
     */
    int[] values = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static TemperatureSettingFragment newInstance() {
        Bundle args = new Bundle();
        TemperatureSettingFragment fragment = new TemperatureSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chip_setting, container, false);
    }

    @Override
    public void initView(View containerView) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.container);
        updateBmsRead();
    }

    /**
     * Builds a fresh list on every call. Address, format, name, ratio and unit come from each
     * type, and the raw value comes from values at the same index.
     */
    private List<BluetoothParam> getParamsList() {
        List<BluetoothParam> params = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            BluetoothParam param = new BluetoothParam();
            param.setType(types[i]);
            param.setAddress(types[i].getAddress());
            param.setFormat(types[i].getFormat());
            param.setName(types[i].getDesc());
            param.setRatio(types[i].getRatio());
            param.setUnit(types[i].getUnit());
            param.setValue(values[i]);
            params.add(param);
        }
        return params;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readData();
    }

    private void readData() {
        if (getActivity() instanceof MainActivity) {
            // Sends one read request per type, in array order, then asks the activity to refresh
            // the UI.
            for (BluetoothCmd.ReadAddressType type : types) {
                ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(type));
            }
            ((MainActivity) getActivity()).updateBmsReadUI();
        }
    }

    @Override
    public void updateBmsRead() {
        // Old rows are removed before rebuilding. With a null BmsRead the rows still appear,
        // showing the previous or zero values.
        container.removeAllViews();
        if (getActivity() instanceof MainActivity) {
            BmsRead bmsRead = ((MainActivity) getActivity()).getBmsRead();
            if (bmsRead != null) {
                values[0] = bmsRead.getBatteryOverTemperatureChargeProtect();
                values[1] = bmsRead.getBatteryOverTemperatureChargeRestore();
                values[2] = bmsRead.getBatteryOverTemperatureDischargeProtect();
                values[3] = bmsRead.getBatteryOverTemperatureDischargeRestore();
                values[4] = bmsRead.getPowertubeOverTemperatureProtect();
                values[5] = bmsRead.getPowertubeOverTemperatureRestore();
                values[6] = bmsRead.getChargeLowTemperatureProtect();
                values[7] = bmsRead.getChargeLowTemperatureRestore();
                values[8] = bmsRead.getDisChargeLowTemperatureProtect();
                values[9] = bmsRead.getDisChargeLowTemperatureRestore();
            }
            List<BluetoothParam> params = getParamsList();
            for (int i = 0; i < params.size(); i++) {
                BluetoothParam param = params.get(i);
                String title = param.getName();
                View tempParamLayout = getLayoutInflater().inflate(R.layout.item_set_param, container, false);
                TextView nameTv = tempParamLayout.findViewById(R.id.nameTv);
                TextView valueTv = tempParamLayout.findViewById(R.id.valueTv);
                TextView setTv = tempParamLayout.findViewById(R.id.setTv);
                EditText valueEt = tempParamLayout.findViewById(R.id.valueEt);
                // Signed number input lets below-zero thresholds be typed.
                valueEt.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                setTv.setOnClickListener(v -> {
                    if (TextUtils.isEmpty(valueEt.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "设置参数不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int finalV;
                            // The entry is divided by the param's ratio and truncated toward zero
                            // by the int cast. With a ratio of 1, "12.7" becomes 12 and "-12.7"
                            // becomes -12.
                            double temF = Double.parseDouble(valueEt.getText().toString().trim());
                            int value = (int) (temF / param.getRatio());
                            if (value < 0) {// 负数
                                // Negative values become 16-bit two's complement, so -20 gives
                                // 0xFFEC. For -1 through -32768 the 0x8000 OR leaves the result
                                // unchanged, because bit 15 is already set.
                                finalV = (~Math.abs(value) + 1) & 0xffff;
                                finalV = finalV | 0x8000;
                            } else {
                                finalV = value;
                            }
                            Timber.d("current params value is %s", finalV);
                            // The row's own param object is updated in place and sent through
                            // MainActivity. Any parse error is caught and reported with the
                            // failure toast.
                            param.setValue(finalV);
                            ((MainActivity) getActivity()).writeParam(param);
                            new Handler().postDelayed(this::readData, 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.control_execute_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Shows the raw value times the ratio, using the type's own format string,
                // followed by the unit.
                valueTv.setText(String.format(Locale.CHINA, param.getFormat() + " %s", param.getValue() * param.getRatio(), param.getUnit()));
                nameTv.setText(title);
                container.addView(tempParamLayout);
            }
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.temperature_setting;
    }

    @Override
    public void initData() {

    }
}
