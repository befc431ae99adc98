/*
 * Top part of a parameter page: a save button that asks the view model to apply the written
 * parameters and turns red when they are still unapplied. On the battery-pack page only, onResume
 * requests the battery-ID block after a delay. The answer arrives through getBatteryIdParams and
 * is rebuilt into a single editable text row. Its set button writes the ID back as a fixed 32-byte
 * field.
 */
package com.raltalia.bms.ui.paramset;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.inst.ParamSettings;
import com.raltalia.bms.utils.Tools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import timber.log.Timber;

public class ParamsFormHeaderFragment extends Fragment {

    /**
     * Recoloured by the isParamsApplication observer to show whether the settings have been
     * applied.
     */
    private Button mSaveButton;
    private ParamsSettingsViewModel mViewModel;
    /**
     * Holds at most the one battery-ID row, because it is emptied before each rebuild.
     */
    private LinearLayout mCustomEditContainer;
    private int mTitle = -1;

    public ParamsFormHeaderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_params_form_header, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSaveButton = view.findViewById(R.id.saveBtn);
        mCustomEditContainer = view.findViewById(R.id.custom_edit_container);

        // The listener uses mViewModel, which is assigned in onActivityCreated.
        mSaveButton.setOnClickListener(v -> {
            mViewModel.saveApplicationParams();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ((ParamSettingsDetailsActivity) getActivity()).getViewModel();
        // True gives the primary colour; false gives red plus a toast asking the user to apply.
        mViewModel.isParamsApplication().observe(getViewLifecycleOwner(), applied -> {
            if (applied) {
                mSaveButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary, null));
            } else {
                mSaveButton.setBackgroundColor(getResources().getColor(R.color.red, null));
                Toast.makeText(getContext(), R.string.click_application, Toast.LENGTH_SHORT).show();
            }
        });
        mViewModel.getBatteryIdParams().observe(getViewLifecycleOwner(), values -> {
            if (values.length == 0) {
                Timber.i("params is empty");
                return;
            }
            // A first word of 0xFFFF is treated as no permission, and no row is built.
            if (values[0] == 0xFFFF) {
                Timber.i("no permission");
                return;
            }
            // All words are turned into bytes via ParamSettings.getParamsBytes and decoded as
            // UTF-8; the text is trimmed before display.
            String batteryId = new String(ParamSettings.getParamsBytes(values, 0, values.length), StandardCharsets.UTF_8);
            // Cleared so that each new answer replaces the row instead of adding another one.
            mCustomEditContainer.removeAllViews();

            View item = getLayoutInflater().inflate(R.layout.item_set_param_long_string, mCustomEditContainer, false);
            TextView nameTv = item.findViewById(R.id.nameTv);
            EditText valueEt = item.findViewById(R.id.valueEt);
            nameTv.setText(R.string.battery_id);

            TextView setTv = item.findViewById(R.id.setTv);
            setTv.setOnClickListener(v -> {
                // 点击【设置】按钮
                String value = valueEt.getText().toString().trim();
                Tools.hideKeyboard(getActivity());
                // The limit counts characters, not encoded bytes.
                if (value.length() > 32) {
                    Toast.makeText(getContext(), R.string.battery_id_illegal, Toast.LENGTH_SHORT).show();
                    return;
                }
                byte[] bytes = value.getBytes();
                // Arrays.copyOf pads with zero bytes or cuts to exactly 32; for example "AB"
                // becomes 2 bytes followed by 30 zeros.
                mViewModel.writeSettingsParams(ParamSettings.BATTERY_ID_PARAMS_OFFSET, Arrays.copyOf(bytes, 32));
            });

            valueEt.setText(batteryId.trim());
            mCustomEditContainer.addView(item);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.i("onResume.");
        Activity activity = getActivity();
        if (activity == null) {
            Timber.i("activity is null!");
            return;
        }
        if (mTitle == -1) {
            mTitle = activity.getIntent().getIntExtra(ParamSettingsDetailsActivity.KEY_TITLE, -1);
        }

        // Only the battery-pack page has a battery-ID row, so only it sends this read.
        if (mTitle == R.string.battery_pkg_params) {
            mCustomEditContainer.postDelayed(() -> mViewModel.readSettingParams(ParamSettings.BATTERY_ID_PARAMS_OFFSET, (byte) 32), 250);
        }
    }
}
