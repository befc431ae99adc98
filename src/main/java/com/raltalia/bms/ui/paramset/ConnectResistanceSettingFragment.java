/*
 * Lists one editable row for each connection resistance in the activity's BmsRead and writes
 * changes back through MainActivity. readData asks the activity to read internal resistance and
 * refresh the UI. updateBmsRead then rebuilds the rows, so the row count follows the length of the
 * resistance array. A set button passes the trimmed text to setParams, which writes the whole
 * number to register 0x33 plus the row index and schedules a re-read after 500 ms.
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
import com.raltalia.bms.bean.BmsRead;
import com.raltalia.bms.ui.BaseFragmentConfig;
import com.raltalia.bms.ui.MainActivity;

import java.util.Locale;

public class ConnectResistanceSettingFragment  extends Fragment implements BaseFragmentConfig, BmsReadUpdateListener {
    private LinearLayout container;

    public static ConnectResistanceSettingFragment newInstance() {
        Bundle args = new Bundle();
        ConnectResistanceSettingFragment fragment = new ConnectResistanceSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the chip-setting layout; only its container view is used.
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
     * Only runs under MainActivity. The resistance read is requested before the UI refresh.
     */
    private void readData() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).readInternalResistance();
            ((MainActivity) getActivity()).updateBmsReadUI();
        }
    }

    /**
     * Maps the row index to a register address, so index 0 writes 0x33 and index 31 writes 0x52.
     * Parse failures and write exceptions both end in the failure toast.
     */
    private void setParams(String value, int index) {
        if (getActivity() instanceof MainActivity) {
            try{
                // Only whole decimal numbers are accepted and sent unscaled. An entry such as 12.5
                // throws, nothing is written, and a toast says the set failed.
                int inputValue = Integer.parseInt(value);
                byte[] bytes = BluetoothCmd.writeWithParam((byte)(index + 0x33), inputValue);
                ((MainActivity) getActivity()).writeWithApply(bytes);
                // The 500 ms delay gives the write time to apply before the values are read again.
                new Handler().postDelayed(this::readData, 500);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.control_execute_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void updateBmsRead() {
        // With no MainActivity or a null BmsRead, the list stays empty after this clear.
        container.removeAllViews();
        if (getActivity() instanceof MainActivity) {
            BmsRead bmsRead = ((MainActivity) getActivity()).getBmsRead();
            if (bmsRead != null) {
                for (int i = 0; i < bmsRead.getResistanceArray().length; i++) {
                    View itemView = getLayoutInflater().inflate(R.layout.item_set_param, container, false);
                    TextView nameTv = itemView.findViewById(R.id.nameTv);
                    TextView setTv = itemView.findViewById(R.id.setTv);
                    EditText editText = itemView.findViewById(R.id.valueEt);

                    TextView valueTv = itemView.findViewById(R.id.valueTv);
                    // Shows the raw value in milliohms with no scaling, unlike the chip rows.
                    valueTv.setText(String.format(Locale.CHINA, "%dmR", bmsRead.getResistanceArray()[i]));
                    // Copies the index into a final local so the lambda can capture it and pass it
                    // to setParams.
                    final int index = i;
                    setTv.setOnClickListener(v -> {
                        // Empty or whitespace-only text is rejected here, so setParams never sees
                        // it.
                        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                            Toast.makeText(getActivity(), "设置参数不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        setParams(editText.getText().toString().trim(),index);
                    });
                    // Labels rows from 1 with two digits, so index 0 is numbered 01 and index 31
                    // is numbered 32.
                    nameTv.setText(String.format(Locale.CHINA, "连接内阻%02d", i+1));
                    container.addView(itemView);
                }
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public int getToolbarTitle() {
        // String resource used as the toolbar title.
        return R.string.resistance_setting;
    }

    @Override
    public void initView(View view) {
    }
}
