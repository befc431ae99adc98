/*
 * Builds the BMS control screen from string and icon resource arrays and turns each tap or switch
 * change into a control code sent through the Bluetooth manager singleton. onViewCreated fills
 * four separate containers: one holds a permission-check row and the charge and discharge
 * switches, and the other three are grids with two items per row. In each grid, an item's position
 * indexes a matching array of codes. onActivityCreated gets the view model and shows a toast for
 * each status it publishes, with the text chosen by getControlMsg.
 */
package com.raltalia.bms.ui.control;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.inst.BmsControl;
import com.raltalia.bms.ui.BmsViewModelFactory;
import com.raltalia.bms.ui.permission.PermissionCheckActivity;

import timber.log.Timber;

public class ControlFragment extends Fragment {

    private BmsControlViewModel mViewModel;
    private boolean charge;
    private boolean discharge;
    LinearLayout switchContainer;

    public static ControlFragment newInstance() {
        Bundle args = new Bundle();
        ControlFragment fragment = new ControlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_control, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTv = view.findViewById(R.id.actionTitleTv);
        titleTv.setText(R.string.bms_control);
        // The four init methods write to different containers and share no fields, so the order of
        // these calls only changes the order of inflation.
        initSwitchContainer(view);
        initControlContainer(view);
        initClearedContainer(view);
        initHardwareControlContainer(view);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = BmsViewModelFactory
                .getInstance(getActivity().getApplication())
                .create(BmsControlViewModel.class);
        // The observer is tied to the view lifecycle, so it stops delivering toasts once the
        // fragment's view is destroyed, even if the fragment itself stays alive.
        mViewModel.getControlResp().observe(getViewLifecycleOwner(), integer -> {
            Toast.makeText(getContext(), getControlMsg(integer), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.i("onResume.");
    }

    /**
     * Runs one more time than the title array has entries. Pass 0 adds the permission-check row.
     * Pass i ≥ 1 adds a switch titled controlSwitch[i - 1]. A two-entry array therefore gives rows
     * 0, 1 and 2.
     */
    private void initSwitchContainer(@NonNull View view) {
        LinearLayout switchContainer = view.findViewById(R.id.top_switch_container);
        String[] controlSwitch = getResources().getStringArray(R.array.control_switch_array);
        // For i from 1, i is both the switch's position in the container and the number matched
        // against 1 and 2 in the listener below.
        for (int i = 0; i < controlSwitch.length + 1; i++) {
            if (i == 0) {
                View item = getLayoutInflater().inflate(R.layout.item_param_set, switchContainer, false);
                TextView titleTv = item.findViewById(R.id.titleTv);
                ImageView iconIv = item.findViewById(R.id.iconIv);
                titleTv.setText(R.string.permission_check);
                // Tapping the permission row opens PermissionCheckActivity directly, without
                // sending a control code.
                item.setOnClickListener(v -> {
                    startActivity(new Intent(getContext(), PermissionCheckActivity.class));
                });
                iconIv.setImageResource(R.mipmap.ic_permission_check);
                switchContainer.addView(item);
            } else {
                View item = getLayoutInflater().inflate(R.layout.item_control_switch, switchContainer, false);
                // The loop counter is copied into an effectively final local so the listener
                // lambda can capture it.
                int index = i;
                TextView switchTitleTv = item.findViewById(R.id.titleTv);
                SwitchCompat switchCompat = item.findViewById(R.id.switchItem);
                // Checking a switch sends the matching NOT_FORCE_CLOSE code and unchecking it
                // sends the FORCE_CLOSE code. Index 1 is charge and index 2 is discharge. A switch
                // at any other index sends nothing.
                switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        if (index == 1) {//充电
                            BmsBluetoothManager.getInstance().sendBmsControl(BmsControl.CHARGE_NOT_FORCE_CLOSE);
                        } else if (index == 2) {//放电
                            BmsBluetoothManager.getInstance().sendBmsControl(BmsControl.DISCHARGE_NOT_FORCE_CLOSE);
                        }
                    } else {
                        if (index == 1) {//充电
                            BmsBluetoothManager.getInstance().sendBmsControl(BmsControl.CHARGE_FORCE_CLOSE);
                        } else if (index == 2) {//放电
                            BmsBluetoothManager.getInstance().sendBmsControl(BmsControl.DISCHARGE_FORCE_CLOSE);
                        }
                    }
                });
                switchTitleTv.setText(controlSwitch[i - 1]);
                switchContainer.addView(item);
            }
        }
    }

    /**
     * Lays out hardware control buttons two per horizontal row. A tap on the item at position i
     * sends control_codes[i], so the string array must keep the same order as the eight codes
     * listed here.
     */
    private void initHardwareControlContainer(@NonNull View view) {
        LinearLayout controlParent = view.findViewById(R.id.hardware_control_container);
        String[] hardwares = getResources().getStringArray(R.array.control_hardware);
        int[] control_codes = new int[]{BmsControl.BT_INITIAL, BmsControl.SAVE_AS_USER_PARAMS,
                BmsControl.OPEN_AUTO_BALANCE, BmsControl.CLOSE_AUTO_BALANCE, BmsControl.NOT_CLOSE_BT_POWER,
                BmsControl.CLOSE_BT_POWER, BmsControl.FORCE_OPEN_BEEP, BmsControl.NOT_FORCE_OPEN_BEEP};
        // Starts null, but index 0 is even, so a row is always created before the first addView.
        LinearLayout childContainer = null;
        for (int i = 0; i < hardwares.length; i++) {
            // A new row is started on even indices: items 0 and 1 share the first row, 2 and 3 the
            // second. An odd count leaves one item alone in the last row.
            if (i % 2 == 0) {
                //创建子元素容器
                childContainer = new LinearLayout(getContext());
                childContainer.setOrientation(LinearLayout.HORIZONTAL);
                childContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                controlParent.addView(childContainer);
            }
            // Inflating against the row container supplies the correct LinearLayout params. The
            // item is then added to the row explicitly below.
            View hardware = getLayoutInflater().inflate(R.layout.item_params_control, childContainer, false);
            // Copied so the click lambda captures the index of this item rather than the changing
            // loop variable.
            int index = i;
            hardware.findViewById(R.id.controlItemLayout).setOnClickListener(v -> {
                Timber.i("click item send control: %d", index);
                BmsBluetoothManager.getInstance().sendBmsControl(control_codes[index]);
            });
            TextView contentTv = hardware.findViewById(R.id.valueTv);

            contentTv.setText(hardwares[i]);


            childContainer.addView(hardware);
        }
    }

    /**
     * Uses the same two-per-row grid as the hardware controls, but each item also gets an icon
     * from a parallel typed array. Position i maps to the i-th title, the i-th icon and the i-th
     * of the seven clear codes.
     */
    private void initClearedContainer(@NonNull View view) {
        LinearLayout clearContainer = view.findViewById(R.id.cleared_container);
        String[] cleared = getResources().getStringArray(R.array.control_clear_array);
        TypedArray clearIcon = getResources().obtainTypedArray(R.array.control_clear_icon_array);
        int[] control_codes = new int[]{BmsControl.CLEAR_SYS_LOG, BmsControl.CLEAR_ALL_DISCHARGE,
                BmsControl.CLEAR_ALL_CHARGE, BmsControl.CLEAR_ALL_DISCHARGE_TIME, BmsControl.CLEAR_ALL_CHARGE_TIME,
                BmsControl.CLEAR_RUN_TIME, BmsControl.CLEAR_PROTECT_TIMES};
        LinearLayout childContainer = null;
        for (int i = 0; i < cleared.length; i++) {
            if (i % 2 == 0) {
                //创建子元素容器
                childContainer = new LinearLayout(getContext());
                childContainer.setOrientation(LinearLayout.HORIZONTAL);
                childContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                clearContainer.addView(childContainer);
            }
            View childItem = getLayoutInflater().inflate(R.layout.item_params_control, childContainer, false);
            int index = i;
            childItem.findViewById(R.id.controlItemLayout).setOnClickListener(v -> {
                BmsBluetoothManager.getInstance().sendBmsControl(control_codes[index]);
            });
            TextView contentTv = childItem.findViewById(R.id.valueTv);
            ImageView clearedIcon = childItem.findViewById(R.id.itemIv);

            contentTv.setText(cleared[i]);
            // getResourceId returns -1 when the icon array has no entry at position i.
            clearedIcon.setImageResource(clearIcon.getResourceId(i, -1));
            childContainer.addView(childItem);
        }
        // The TypedArray is recycled only after the loop, because every iteration reads from it.
        clearIcon.recycle();

    }

    /**
     * Builds the reset and parameter grid the same way as initClearedContainer, pairing each title
     * and icon by position with one of the nine codes below.
     */
    private void initControlContainer(@NonNull View view) {
        LinearLayout controlParent = view.findViewById(R.id.control_container);
        String[] controls = getResources().getStringArray(R.array.control_reset_array);
        TypedArray controlIcon = getResources().obtainTypedArray(R.array.control_reset_icon_array);
        int[] control_codes = new int[]{BmsControl.RESET_FACTORY_SETTINGS, BmsControl.RECOVER_FACTORY_PARAMS,
                BmsControl.RESET_CURRENT, BmsControl.CONTROL_SAVE_APPLICATION, BmsControl.RESET_BMS, BmsControl.CLOSE_BMS,
                BmsControl.TAI_LI_PARAMS, BmsControl.TRI_YUAN_PARAMS, BmsControl.TIE_LI_PARAMS};
        LinearLayout childContainer = null;
        for (int i = 0; i < controls.length; i++) {
            if (i % 2 == 0) {
                //创建子元素容器
                childContainer = new LinearLayout(getContext());
                childContainer.setOrientation(LinearLayout.HORIZONTAL);
                childContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                controlParent.addView(childContainer);
            }
            View childItem = getLayoutInflater().inflate(R.layout.item_params_control, childContainer, false);
            int index = i;
            childItem.findViewById(R.id.controlItemLayout).setOnClickListener(v -> {
                BmsBluetoothManager.getInstance().sendBmsControl(control_codes[index]);
            });
            TextView contentTv = childItem.findViewById(R.id.valueTv);
            ImageView controlIconIv = childItem.findViewById(R.id.itemIv);

            contentTv.setText(controls[i]);
            controlIconIv.setImageResource(controlIcon.getResourceId(i, -1));
            childContainer.addView(childItem);
        }
        // Recycled after the last getResourceId call; reading from the array after this point is
        // not allowed.
        controlIcon.recycle();
    }

    /**
     * Maps a response status to a message, any status not listed here to the failure message.
     * Status 3 also opens the permission check screen before the toast is shown.
     */
    private String getControlMsg(int status) {
        int content;
        switch (status) {
            case 1:
                content = R.string.control_execute_success;
                break;
            case 2:
                content = R.string.control_execute_failed;
                break;
            case 3:
                // This runs inside the LiveData observer, so each status-3 response launches the
                // permission screen as a side effect of building the toast text.
                startActivity(new Intent(getContext(), PermissionCheckActivity.class));
                content = R.string.control_exe_no_permission;
                break;
            case 5:
                content = R.string.control_battery_type_error;
                break;
            case 6:
                content = R.string.control_current_info_error;
                break;
            case 7:
                content = R.string.bin_not_match;
                break;
            default:
                content = R.string.control_execute_failed;
                break;
        }
        return getString(content);
    }
}
