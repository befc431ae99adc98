/*
 * Shows six chip parameters as editable rows and writes new values back to the BMS through the
 * hosting MainActivity. On attach, readData queues register reads and asks the activity to refresh
 * the UI. updateBmsRead rebuilds every row from the activity's current BmsRead snapshot, with the
 * types table giving row order and the index into values. Each row's set button builds a write
 * command that depends on the row's position, sends it through writeWithApply, and schedules
 * readData 100 ms later so the rows show the values read back.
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
import com.raltalia.bms.utils.HexString;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ChipSettingFragment extends Fragment implements BaseFragmentConfig, BmsReadUpdateListener {

    private LinearLayout container;

    /**
     * Row order and values index both follow this array, and the click handler keys on position.
     * Rows 0 and 1 send a fixed zero, and the last row is display-only, so reordering changes
     * behaviour.
     */
    private static final BluetoothCmd.ReadAddressType[] types = {
            BluetoothCmd.ReadAddressType.IronLithium,
            BluetoothCmd.ReadAddressType.LithiumTitanate,
            BluetoothCmd.ReadAddressType.BatteryLowCapacity,
            BluetoothCmd.ReadAddressType.FirstSoc,
            BluetoothCmd.ReadAddressType.BatterySerialNumber,
            BluetoothCmd.ReadAddressType.BatteryTotalCycleCapacity
    };

    /**
     * Raw register values kept parallel to types, one slot per type. They stay zero until a
     * BmsRead is available, and they keep their last values if a later snapshot is null.
     */
    int[] values = new int[]{0,0,0,0,0,0};

    public static ChipSettingFragment newInstance() {
        Bundle args = new Bundle();
        ChipSettingFragment fragment = new ChipSettingFragment();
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
        // container must be assigned before this call because updateBmsRead clears it straight
        // away.
        updateBmsRead();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readData();
    }

    /**
     * Does nothing unless hosted by MainActivity. It requests both 16-bit halves of the two 32-bit
     * capacity values, then calls updateBmsReadUI last, after the reads are queued.
     */
    private void readData() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(BluetoothCmd.ReadAddressType.BatteryLowCapacity));
            ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(BluetoothCmd.ReadAddressType.BatteryHighCapacity));
            ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(BluetoothCmd.ReadAddressType.FirstSoc));
            ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(BluetoothCmd.ReadAddressType.BatterySerialNumber));
            ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(BluetoothCmd.ReadAddressType.BatteryTotalCycleCapacity));
            ((MainActivity) getActivity()).readParam(BluetoothCmd.readBmsParamsByType(BluetoothCmd.ReadAddressType.BatteryTotalCycleHighBitCapacity));
            ((MainActivity) getActivity()).updateBmsReadUI();
        }
    }

    /**
     * Builds a fresh BluetoothParam for each type on every call. setValue in a click handler
     * therefore changes only that row's object, never the types table or values.
     */
    private List<BluetoothParam> getParamsList() {
        List<BluetoothParam> params = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            BluetoothParam param = new BluetoothParam();
            param.setType(types[i]);
            param.setAddress(types[i].getAddress());
            param.setName(types[i].getDesc());
            param.setRatio(types[i].getRatio());
            param.setFormat(types[i].getFormat());
            param.setUnit(types[i].getUnit());
            param.setValue(values[i]);
            params.add(param);
        }
        return params;
    }

    @Override
    public void updateBmsRead() {
        // Rows are cleared before the host check, so under any other activity the list is left
        // empty.
        container.removeAllViews();
        if (getActivity() instanceof MainActivity) {
            BmsRead bmsRead = ((MainActivity) getActivity()).getBmsRead();
            if (bmsRead != null) {
                values[0] = bmsRead.getIronLithium();
                values[1] = bmsRead.getLithiumTitanate();
                // Joins the low and high registers into one int. A low word of 0x1234 with a high
                // word of 0x0001 gives 0x00011234, which is 70196.
                values[2] = (bmsRead.getBatteryLowCapacity() & 0xFFFF) + ( (bmsRead.getBatteryHighCapacity() << 16) & 0xFFFF0000);
                values[3] = bmsRead.getFirstSoc();
                values[4] = bmsRead.getBatterySerialNumber();
                // Same 16+16-bit join as above, for the total cycle capacity.
                values[5] = ( bmsRead.getBatteryTotalCycleCapacity() & 0xFFFF) + ( (bmsRead.getBatteryTotalCycleHighBitCapacity() << 16) & 0xFFFF0000);
            }
            List<BluetoothParam> params = getParamsList();
            for (int i = 0; i < params.size(); i++) {
                BluetoothParam param = params.get(i);
                View itemView = getLayoutInflater().inflate(R.layout.item_set_param, container, false);
                TextView nameTv = itemView.findViewById(R.id.nameTv);
                TextView valueTv = itemView.findViewById(R.id.valueTv);
                TextView setTv = itemView.findViewById(R.id.setTv);
                EditText valueEt = itemView.findViewById(R.id.valueEt);
                // The first two rows have no input field. Their set button writes a constant 0, so
                // no text needs to be parsed.
                if (i == 0 || i==1) {
                    valueEt.setVisibility(View.GONE);
                }
                // The last row, total cycle capacity, is read-only: both its input and its set
                // button are hidden.
                if (i == params.size() - 1) {
                    valueEt.setVisibility(View.GONE);
                    setTv.setVisibility(View.GONE);
                }
                // Copies the loop index into a final local so the lambda can capture it.
                final int index = i;
                setTv.setOnClickListener(v -> {
                    if (index == 0 || index==1) { // Iron-lithium / lithium-titanate: write 0 to the address
                        byte[] bytes = BluetoothCmd.writeWithParam(param.getAddress(), 0);
                        Timber.d("chip param: iron and lithium, %s", HexString.bytesToHex(bytes));
                        ((MainActivity)getActivity()).writeWithApply(bytes);
                    } else {
                        String value = valueEt.getText().toString().trim();
                        if (TextUtils.isEmpty(value)) {
                            // An empty entry only shows a toast. Nothing is written and no re-read
                            // is scheduled.
                            Toast.makeText(getActivity(), "设置参数不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            double inputValue = Double.parseDouble(valueEt.getText().toString().trim());
                            // The entry is in display units and is turned into a raw value by
                            // dividing by the ratio, rounded to the nearest whole. With a ratio of
                            // 0.1, an entry of 12.5 sends 125. Non-numeric text throws, nothing is
                            // written, and a toast says the set failed.
                            param.setValue((int) Math.round(inputValue/param.getRatio()));
                            // These two types hold 32-bit values split across two consecutive
                            // addresses. They are written as two 16-bit writes, the high word
                            // first at address+1 and then the low word at the base address.
                            if (param.getType() == BluetoothCmd.ReadAddressType.BatteryLowCapacity ||
                                    param.getType() == BluetoothCmd.ReadAddressType.BatteryTotalCycleCapacity) {
                                // For example, 70196 splits into a high word of 1 and a low word
                                // of 4660 (0x1234).
                                int hv = (param.getValue() >> 16) & 0xFFFF; // High 16 bits
                                int lv = 0xFFFF & param.getValue();// Low 16 bits
                                byte[] bytes = BluetoothCmd.writeWithParam(param.getAddress(), lv);
                                // The byte cast wraps any address above 127 into the signed byte
                                // range.
                                byte[] highBytes = BluetoothCmd.writeWithParam((byte) (param.getAddress() +1), hv);
                                Timber.d("battery high low: %s,%s", HexString.bytesToHex(bytes), HexString.bytesToHex(highBytes));
                                ((MainActivity)getActivity()).writeWithApply(highBytes);
                                ((MainActivity)getActivity()).writeWithApply(bytes);
                            } else {
                                // Single-register types send the scaled value unchanged.
                                byte[] bytes = BluetoothCmd.writeWithParam(param.getAddress(), param.getValue());
                                Timber.d("chip param: %s", HexString.bytesToHex(bytes));
                                ((MainActivity)getActivity()).writeWithApply(bytes);
                            }
                            // A no-argument Handler binds to the click thread's looper. The
                            // re-read runs 100 ms after the writes are queued.
                            new Handler().postDelayed(this::readData, 100);
                        }catch(Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.control_execute_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Shows the raw value times the ratio, formatted with the type's format string,
                // followed by the unit. Locale.CHINA keeps '.' as the decimal mark.
                valueTv.setText(String.format(Locale.CHINA, param.getFormat() +" %s", param.getValue() * param.getRatio(), param.getUnit()));
                nameTv.setText(types[i].getDesc());
                container.addView(itemView);
            }
        }
    }

    /**
     * Nothing to do here: setup happens in onViewCreated and onActivityCreated.
     */
    @Override
    public void initData() {
    }

    @Override
    public int getToolbarTitle() {
        // String resource used as the toolbar title.
        return R.string.chip_setting;
    }

    @Override
    public void initView(View view) {

    }
}
