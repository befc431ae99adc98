/*
 * Shows fifteen protection thresholds as editable rows. readData asks MainActivity to read each
 * parameter in the types array and then refresh its read UI. updateBmsRead rebuilds every row from
 * the activity's BmsRead snapshot and stores the raw numbers in values, which follows the same
 * order as types. A row's set button converts the entry back to raw units, writes it through
 * MainActivity and rereads all parameters half a second later. Unless the host is a MainActivity,
 * readData sends nothing and updateBmsRead leaves the list empty.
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

public class ProtectSettingFragment extends Fragment implements BaseFragmentConfig, BmsReadUpdateListener {

    private LinearLayout container;

    /**
     * Order matters: position i here is position i in values, in the rows and in the getter
     * sequence of updateBmsRead.
     */
    private static final BluetoothCmd.ReadAddressType[] types = new BluetoothCmd.ReadAddressType[]{
            BluetoothCmd.ReadAddressType.SingleOverProtectVoltage,
            BluetoothCmd.ReadAddressType.SingleOverVoltageRestore,
            BluetoothCmd.ReadAddressType.SingleUnderProtectVoltage,
            BluetoothCmd.ReadAddressType.SingleUnderVoltageRestore,
            BluetoothCmd.ReadAddressType.SingleDiffVoltageProtect,
            BluetoothCmd.ReadAddressType.TotalOverProtectVoltage,
            BluetoothCmd.ReadAddressType.TotalUnderProtectVoltage,
            BluetoothCmd.ReadAddressType.ChargeOverCurrentProtect,
            BluetoothCmd.ReadAddressType.ChargeOverCurrentProtectDelay,
            BluetoothCmd.ReadAddressType.DischargeOverCurrentProtect,
            BluetoothCmd.ReadAddressType.DischargeOverCurrentProtectDelay,
            BluetoothCmd.ReadAddressType.SecondDischargeOverCurrentProtect,
            BluetoothCmd.ReadAddressType.SecondDischargeOverCurrentProtectDelay,
            BluetoothCmd.ReadAddressType.ShortedPretectCurrent,
            BluetoothCmd.ReadAddressType.ShortedPretectDelay
    };
    /**
     * Holds the raw values as read, before scaling by each type's ratio, and they stay at 0 until
     * a BmsRead arrives.
     */
    int[] values = new int[types.length];

    public static ProtectSettingFragment newInstance() {
        // The arguments bundle is empty because the fragment reads no arguments.
        Bundle args = new Bundle();
        ProtectSettingFragment fragment = new ProtectSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zeroes every slot, so rows built before any read show 0.
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }

    }

    public ProtectSettingFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chip_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);
        // Builds rows at once from whatever BmsRead the activity already holds, before the read
        // requests in onActivityCreated are sent.
        updateBmsRead();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        readData();
    }

    private void readData() {
        // One read request goes out per type, in array order.
        if (getActivity() instanceof MainActivity) {
            for (BluetoothCmd.ReadAddressType type : types) {
                ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(type));
            }
            ((MainActivity) getActivity()).updateBmsReadUI();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {

    }

    @Override
    public int getToolbarTitle() {
        return R.string.protect_setting;
    }

    /**
     * Each call copies every type's metadata and its matching raw value from values into a new
     * BluetoothParam.
     */
    private List<BluetoothParam> getParamsList() {
        List<BluetoothParam> paramList = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            BluetoothParam param = new BluetoothParam();
            param.setType(types[i]);
            param.setAddress(types[i].getAddress());
            param.setName(types[i].getDesc());
            param.setFormat(types[i].getFormat());
            param.setRatio(types[i].getRatio());
            param.setUnit(types[i].getUnit());
            param.setValue(values[i]);
            paramList.add(param);
        }
        return paramList;
    }

    @Override
    public void updateBmsRead() {
        // The container is cleared first so that repeated calls replace the rows instead of
        // appending a second set.
        container.removeAllViews();
        if (getActivity() instanceof MainActivity) {
            BmsRead bmsRead = ((MainActivity) getActivity()).getBmsRead();

            // With no snapshot, values keeps what the previous call stored, or zeros.
            if (bmsRead != null) {
                values[0] = bmsRead.getSingleOverProtectVoltage();
                values[1] = bmsRead.getSingleOverVoltageRestore();
                values[2] = bmsRead.getSingleUnderProtectVoltage();
                values[3] = bmsRead.getSingleUnderVoltageRestore();
                values[4] = bmsRead.getSingleDiffVoltageProtect();
                values[5] = bmsRead.getTotalOverProtectVoltage();
                values[6] = bmsRead.getTotalUnderProtectVoltage();
                values[7] = bmsRead.getChargeOverCurrentProtect();
                values[8] = bmsRead.getChargeOverCurrentProtectDelay();
                values[9] = bmsRead.getDischargeOverCurrentProtect();
                values[10] = bmsRead.getDischargeOverCurrentProtectDelay();
                values[11] = bmsRead.getSecondDischargeOverCurrentProtect();
                values[12] = bmsRead.getSecondDischargeOverCurrentProtectDelay();
                values[13] = bmsRead.getShortedPretectCurrent();
                values[14] = bmsRead.getShortedPretectDelay();
            }

            // The param objects here are fresh copies, so a value set by a click handler changes
            // only that row's object and not values.
            List<BluetoothParam> params = getParamsList();
            for (int i = 0; i < params.size(); i++) {
                BluetoothParam param = params.get(i);
                String name = param.getName();
                View itemView = getLayoutInflater().inflate(R.layout.item_set_param, container, false);
                TextView nameTv = itemView.findViewById(R.id.nameTv);
                TextView setTv = itemView.findViewById(R.id.setTv);
                EditText valueEt = itemView.findViewById(R.id.valueEt);
                TextView valueTv = itemView.findViewById(R.id.valueTv);
                setTv.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(valueEt.getText().toString().trim())) {
                        try {
                            double inputValue = Double.parseDouble(valueEt.getText().toString().trim());
                            // The entry is converted back to raw units by dividing by the ratio,
                            // rounded to the nearest whole. With a ratio of 0.5, an entry of 3.7
                            // gives 7. Text that does not parse is only logged.
                            int newVal = (int) Math.round(inputValue / param.getRatio());
                            // The activity cast is unchecked here; rows only exist when
                            // updateBmsRead found a MainActivity host.
                            param.setValue(newVal);
                            ((MainActivity) getActivity()).writeParam(param);
                            // The reread is posted to the current thread's looper, which is the
                            // main thread for a click, and it repeats readData to fetch every
                            // parameter again.
                            new Handler().postDelayed(() -> readData(), 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Blank input is rejected before any parsing.
                        Toast.makeText(getActivity(), "设置参数不能为空", Toast.LENGTH_SHORT).show();
                    }
                });

                // Shows the raw value times the ratio, in the type's format, followed by the unit:
                // with format "%.1f", ratio 0.1, raw value 36 and unit "A", the text is "3.6 A".
                // The fixed locale keeps the decimal separator the same whatever the device
                // locale.
                valueTv.setText(String.format(Locale.CHINA, param.getFormat() + " %s", (param.getValue() * param.getRatio()), param.getUnit()));

                nameTv.setText(name);
                container.addView(itemView);
            }
        }
    }
}
