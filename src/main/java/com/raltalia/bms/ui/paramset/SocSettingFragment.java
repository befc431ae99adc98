/*
 * Shows eleven SOC rows, from 100% down to 0% in steps of ten, each with the value the hosting
 * MainActivity last read, and lets the user write a new integer for any row over Bluetooth. On
 * view creation the rows are built from whatever BmsRead the activity already holds. Once the
 * activity exists, readData asks it for a fresh SOC read and a UI refresh, and updateBmsRead
 * rebuilds the list. Each write schedules another readData half a second later.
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

import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.bean.BluetoothCmd;
import com.raltalia.bms.bean.BmsRead;
import com.raltalia.bms.ui.BaseFragmentConfig;
import com.raltalia.bms.ui.MainActivity;

import java.util.Locale;

public class SocSettingFragment extends Fragment implements BaseFragmentConfig, BmsReadUpdateListener {

    private LinearLayout container;
    private static final String[] titles = new String[]{"100% SOC", "90% SOC", "80% SOC", "70% SOC", "60% SOC", "50% SOC"
            , "40% SOC", "30% SOC", "20% SOC", "10% SOC", "0% SOC"};

    public static SocSettingFragment newInstance() {
        Bundle args = new Bundle();
        SocSettingFragment fragment = new SocSettingFragment();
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
        // The list is built before any read is requested, so it is empty or stale until a later
        // updateBmsRead call.
        updateBmsRead();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readData();
    }

    private void readData() {
        // Requests the SOC values and then a UI update. Neither call is made when the host is not
        // MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).readSoc();
            ((MainActivity) getActivity()).updateBmsReadUI();
        }
    }

    //************************************** 设置参数 **************************************//

    private void setParams(String params, int index) {
        if (getActivity() instanceof MainActivity) {
            try {
                // Parses the text as an integer and writes it unscaled to address 150 + index, so
                // row 0 (100% SOC) goes to 150 and row 10 (0% SOC) goes to 160. Input that is not
                // an integer, such as "3.65", throws, is caught and shows the failure toast.
                int value = Integer.parseInt(params);
                ((MainActivity) getActivity()).writeWithApply(BluetoothCmd.writeWithParam((byte) (130 + index + 20), value));
                // The no-argument Handler posts to the current thread's looper, and the re-read
                // runs 500 ms after the write.
                new Handler().postDelayed(this::readData, 500);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.control_execute_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void updateBmsRead() {
        // Rows are removed first so that repeated updates do not stack duplicates. With no
        // MainActivity or no BmsRead the container is left empty.
        container.removeAllViews();
        if (getActivity() instanceof MainActivity) {
            BmsRead bmsRead = ((MainActivity) getActivity()).getBmsRead();
            if (bmsRead != null) {
                for (int i = 0; i < titles.length; i++) {
                    final int index = i;
                    final String title = titles[i];
                    View itemView = getLayoutInflater().inflate(R.layout.item_set_param, container, false);
                    TextView nameTv = itemView.findViewById(R.id.nameTv);
                    TextView setTv = itemView.findViewById(R.id.setTv);
                    TextView valueTv = itemView.findViewById(R.id.valueTv);
                    EditText valueEt = itemView.findViewById(R.id.valueEt);
                    // getSocArray must hold at least eleven entries, one per title. Each entry is
                    // divided by 1000 and shown with three decimals, so 3650 becomes "3.650V"
                    // while the entered value is sent unscaled.
                    valueTv.setText(String.format(Locale.CHINA, "%.3fV", (double) (bmsRead.getSocArray()[i]) / 1000));
                    setTv.setOnClickListener(v -> {
                        if (TextUtils.isEmpty(valueEt.getText().toString().trim())) {
                            Toast.makeText(getActivity(), "设置参数不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            setParams(valueEt.getText().toString().trim(), index);
                        }
                    });
                    nameTv.setText(title);
                    container.addView(itemView);
                }
            }
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.soc_setting;
    }

    @Override
    public void initData() {

    }
}
