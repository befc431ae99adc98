/*
 * Lists twelve hardware parameters of the BMS and lets the user write new values to all but the
 * last two. It follows the same cycle as the balance screen: readData sends one read command per
 * type through MainActivity and asks it to refresh. updateBmsRead fills values from MainActivity's
 * BmsRead and rebuilds the rows. A set tap writes the converted value and then reads again after
 * 500 ms. types and values are parallel arrays indexed 0 to 11, and the display-only rule depends
 * on those same indices.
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
 * 参数设置-硬件设置
 */
public class BmsHardwareSettingFragment extends Fragment implements BaseFragmentConfig, BmsReadUpdateListener {

    public static BmsHardwareSettingFragment newInstance() {
        Bundle args = new Bundle();
        BmsHardwareSettingFragment fragment = new BmsHardwareSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Row order; indices 10 and 11 (HardwareVersion, FactorySerialNo) are the display-only rows,
     * so inserting an entry earlier would move that rule onto other rows.
     */
    private static final BluetoothCmd.ReadAddressType[] types = new BluetoothCmd.ReadAddressType[]{
            BluetoothCmd.ReadAddressType.BluetoothAddress,
            BluetoothCmd.ReadAddressType.AutoShutdownVoltage,
            BluetoothCmd.ReadAddressType.CurrentSensorRange,
            BluetoothCmd.ReadAddressType.SystemBaseVoltage,
            BluetoothCmd.ReadAddressType.LaunchCurrent,
            BluetoothCmd.ReadAddressType.NoCurrentAutoStandbyTime,
            BluetoothCmd.ReadAddressType.TotoalAd2RealVoltage,
            BluetoothCmd.ReadAddressType.StaticCurrent,
            BluetoothCmd.ReadAddressType.UnderVoltageComplete,
            BluetoothCmd.ReadAddressType.SensorTemperatureMask,
            BluetoothCmd.ReadAddressType.HardwareVersion,
            BluetoothCmd.ReadAddressType.FactorySerialNo,
    };
    /**
     * Raw values aligned with types; each slot keeps its previous contents when BmsRead is null.
     */
    private int[] values = new int[types.length];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets every slot to 0 each time the fragment is created, so rows show 0 until a BmsRead
        // is available.
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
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
        // Renders immediately from MainActivity's current BmsRead, or from zeros if it has none.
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
        // Reads start only once the activity exists; readData does nothing unless the host is
        // MainActivity.
        readData();
    }

    private void readData() {
        if (getActivity() instanceof MainActivity) {
            for (BluetoothCmd.ReadAddressType type : types) {
                // One read command per type, so each call sends twelve reads before the refresh
                // request.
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
        // ratio, format, unit and the raw value from the same index.
        List<BluetoothParam> list = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            BluetoothParam param = new BluetoothParam();
            param.setType(types[i]);
            param.setAddress(types[i].getAddress());
            param.setName(types[i].getDesc());
            param.setRatio(types[i].getRatio());
            param.setFormat(types[i].getFormat());
            param.setUnit(types[i].getUnit());
            param.setValue(values[i]);
            list.add(param);
        }
        return list;
    }

    @Override
    public void updateBmsRead() {
        // Cleared before the host check, so under any other activity the container ends up empty.
        container.removeAllViews();
        if (getActivity() instanceof MainActivity) {
            BmsRead bmsRead = ((MainActivity) getActivity()).getBmsRead();
            if (bmsRead != null) {
                // Each assignment mirrors a position in types; a mismatch would label one
                // parameter with another's value.
                values[0] = bmsRead.getBluetoothAddress();
                values[1] = bmsRead.getAutoShutdownVoltage();
                values[2] = bmsRead.getCurrentSensorRange();
                values[3] = bmsRead.getSystemBaseVoltage();
                values[4] = bmsRead.getLaunchCurrent();
                values[5] = bmsRead.getNoCurrentAutoStandbyTime();
                values[6] = bmsRead.getTotoalAd2RealVoltage();
                values[7] = bmsRead.getStaticCurrent();
                values[8] = bmsRead.getUnderVoltageComplete();
                values[9] = bmsRead.getSensorTemperatureMask();
                values[10] = bmsRead.getHardwareVersion();
                values[11] = bmsRead.getSerialNo();
            }
            List<BluetoothParam> params = getParamsList();
            for (int i = 0; i < params.size(); i++) {
                // Final so the click lambda below can capture it; each row writes through its own
                // param object.
                final BluetoothParam bluetoothParam = params.get(i);
                String name = bluetoothParam.getName();
                View itemView = getLayoutInflater().inflate(R.layout.item_set_param, container, false);
                TextView nameTv = itemView.findViewById(R.id.nameTv);
                TextView setTv = itemView.findViewById(R.id.setTv);
                EditText valueEt = itemView.findViewById(R.id.valueEt);
                TextView valueTv = itemView.findViewById(R.id.valueTv);
                // 硬件版本与出厂编号只显示，不可设置
                if (i == 10 || i == 11) {
                    // Hiding the input and the set button leaves the click listener attached but
                    // out of reach.
                    valueEt.setVisibility(View.GONE);
                    setTv.setVisibility(View.GONE);
                }
                setTv.setOnClickListener(v -> {
                    // Empty or whitespace-only input is rejected with a toast before any parsing.
                    if (TextUtils.isEmpty(valueEt.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "设置参数不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Non-numeric input is caught. Nothing is written and a toast says the set
                    // failed.
                    try {
                        double value = Double.parseDouble(valueEt.getText().toString().trim());
                        // Display units are divided by ratio and rounded. With ratio 0.5, input
                        // 3.7 is sent as 7.
                        value = value / bluetoothParam.getRatio();
                        // Math.round on a double returns a long, which is narrowed to int for
                        // setValue.
                        bluetoothParam.setValue((int) Math.round(value));
                        ((MainActivity) getActivity()).writeParam(bluetoothParam);
                        // After 500 ms readData asks for all twelve values again so the rows
                        // reflect the device after the write.
                        new Handler().postDelayed(() -> {
                            readData();
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.control_execute_failed, Toast.LENGTH_SHORT).show();
                    }
                });
                // Shows the raw value times ratio through the type's format string, then a space
                // and the unit, and Locale.CHINA keeps '.' as the decimal mark; raw 7 at ratio 0.5
                // passes 3.5 to the format.
                valueTv.setText(String.format(Locale.CHINA,
                        bluetoothParam.getFormat() + " %s", bluetoothParam.getValue() * bluetoothParam.getRatio(), bluetoothParam.getUnit()));
                nameTv.setText(name);
                container.addView(itemView);
            }
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.bms_hardware_setting;
    }
}
