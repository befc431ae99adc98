/*
 * Shows a live dashboard of one battery management state: state of charge, per-cell voltages,
 * summary voltage and current figures, temperatures, switch states, and warning and protection
 * lists. onViewCreated builds the fixed rows from resource arrays and keeps their value views in
 * lists. updateUI then writes each new BmsState into those views by position, so each list's order
 * must match the order of the values written into it. HomeViewModel supplies states through
 * LiveData, and this fragment decides when it polls by setting the shared isHomeResume flag on
 * BmsBluetoothManager as it resumes, pauses, hides or shows. Connection changes recolor the status
 * text, and a saved device address is reconnected once the Bluetooth service reports it is
 * connected.
 */
package com.raltalia.bms.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.inst.BalanceStatus;
import com.raltalia.bms.inst.BatteryStatus;
import com.raltalia.bms.inst.BatteryType;
import com.raltalia.bms.inst.BmsState;
import com.raltalia.bms.inst.ChargeMosStatus;
import com.raltalia.bms.inst.DisChargeMosStatus;
import com.raltalia.bms.inst.ProtectInfo;
import com.raltalia.bms.inst.WarningInfo;
import com.raltalia.bms.ui.BmsViewModelFactory;
import com.raltalia.bms.ui.components.StateProgressView;
import com.raltalia.bms.ui.device.DeviceListActivity;
import com.raltalia.bms.utils.SharedPrefsUtils;
import com.raltalia.bms.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class HomeFragment extends Fragment {
    private static final int REQUEST_CODE_DEVICE_LIST = 1;

    /**
     * Icon for each summary-parameter cell, indexed like R.array.status_array and the values array
     * in updateUI; -1 marks the trailing blank ninth cell, which then gets neither an icon nor a
     * default value.
     */
    private static final int[] paramsRes = {
            R.mipmap.total_voltage,//总电压
            R.mipmap.total_current,//总电流
            R.mipmap.power,//功率
            R.mipmap.mac_voltage,//最高电压
            R.mipmap.min_voltage,//最低电压
            R.mipmap.ave_voltage,//平均电压
            R.mipmap.voltage_diff,//电压差
            R.mipmap.total_circle,//循环容量
            -1
    };

    private HomeViewModel mViewModel;
    private LinearLayout socItemContainer;
    private LinearLayout singleVoltageListView;
    private LinearLayout warningInfoContainer;
    private LinearLayout protectInfoContainer;

    /**
     * Cleared by updateUI before cell views are written, so that within one update only the first
     * cell at the maximum voltage and the first at the minimum get highlighted.
     */
    boolean hasMaxFirst = false;
    boolean hasMinFirst = false;
    boolean hasAverageFirst = false;

    private TextView runningTimeTv;
    private StateProgressView stateProgressView;
    private TextView connectStateTv;
    private TextView softwareTv;
    private TextView hardwareTv;

    /**
     * One inflated view per battery cell; its size is compared with cells.length to choose between
     * rebuilding the grid and updating it in place.
     */
    private List<View> volItemViewList = new ArrayList<>();
    List<TextView> temperatureValueViewList = new ArrayList<>();
    List<TextView> volValueViewList = new ArrayList<>();
    List<View> mosFlagViewList = new ArrayList<>();
    List<TextView> socItemViewList = new ArrayList<>();

    //保存当前的BMS状态信息
    private BmsState mCurrentState;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkDeviceUsedConnected();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment still receives onResume, so returning here keeps the view model's
        // timer from polling while another screen is showing.
        if (isHidden()) {
            return;
        }

        // The HomeViewModel timer checks this flag every 250 ms before sending any read.
        BmsBluetoothManager.getInstance().isHomeResume = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("onDestroy.");
    }

    @Override
    public void onPause() {
        super.onPause();

        Timber.i("onPause");

        BmsBluetoothManager.getInstance().isHomeResume = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding and showing call neither onResume nor onPause, so the polling flag is switched
        // here too.
        if (hidden) {
            BmsBluetoothManager.getInstance().isHomeResume = false;
        } else {
            BmsBluetoothManager.getInstance().isHomeResume = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The observers below touch views looked up in onViewCreated, which has already run, and
        // are tied to the view lifecycle so they stop when the view is destroyed.
        mViewModel = BmsViewModelFactory.getInstance(getActivity().getApplication())
                .create(HomeViewModel.class);

        mViewModel.getBmsState().observe(getViewLifecycleOwner(), bmsState -> {
            Timber.i(bmsState.toString());
            updateUI(bmsState);
        });

        mViewModel.getConnectedDevice().observe(getViewLifecycleOwner(), s -> {
            // An empty or null name means no device; HomeViewModel posts "" from
            // onDeviceDisconnected, which turns the text red and clears the runtime.
            boolean isConnected = !TextUtils.isEmpty(s);
            connectStateTv.setText(isConnected ? s : getString(R.string.not_connected));
            connectStateTv.setTextColor(Color.parseColor(isConnected ? "#008aff" : "#ff0000"));

            if (!isConnected) {
                runningTimeTv.setText("--");
            }
        });

        mViewModel.getServiceConnectState().observe(getViewLifecycleOwner(), isConnected -> {
            // When the service connection comes up, reconnect to the last saved address if there
            // is one; a false value does nothing here.
            if (isConnected) {
                //连接服务成功时，检查已有连接设备并连接
                String mac = SharedPrefsUtils.getStringPreference(getActivity(), "device-mac-address");
                if (!TextUtils.isEmpty(mac)) {
                    BmsBluetoothManager.getInstance().connect(mac);
                }
            }
        });

        mViewModel.getSoftwareVersion().observe(getViewLifecycleOwner(), s -> softwareTv.setText(s.trim()));
        // The hardware version also gates the view model's timer: until it has been posted, the
        // timer asks for the hardware version instead of the state.
        mViewModel.getHardwareVersion().observe(getViewLifecycleOwner(), s -> hardwareTv.setText(s.trim()));
    }

    /**
     * 启动时检查是否有设备连接
     */
    private void checkDeviceUsedConnected() {
        // Opens the device picker only when no address is saved and the manager is not already
        // connected; a saved address is instead reconnected once the service connects.
        String currMac = SharedPrefsUtils.getStringPreference(getActivity(), "device-mac-address");
        if (TextUtils.isEmpty(currMac) && !BmsBluetoothManager.getInstance().isConnected()) {
            Timber.i("current mac empty, show device list: %s", currMac);
            startDeviceListActivity();
        }
    }

    private void startDeviceListActivity() {
        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
        this.startActivity(intent);
    }

    /**
     * Called by the state observer for each posted BmsState. Cell views are rebuilt only when the
     * cell count changes; other sections are written only when their view count matches the data,
     * so a mismatch leaves them showing earlier values.
     */
    public void updateUI(BmsState bmsState) {
        runningTimeTv.setText(Tools.getTimeFormat(getContext(), bmsState.runtime));
        // Must be stored before the cell views are written, because updateVolItemView reads
        // volCellMax and volCellMin from mCurrentState.
        mCurrentState = bmsState;
        hasMaxFirst = false;
        hasMinFirst = false;

        stateProgressView.setProgress(bmsState.soc);

        if (bmsState.cells != null) {
            // For example, 16 cells on the first update (empty list) triggers a rebuild, later
            // 16-cell updates reuse the 16 views, and a drop to 15 cells rebuilds again.
            if (volItemViewList.size() != bmsState.cells.length) {
                initSingleVoltageList(bmsState);
            } else {
                for (int i = 0; i < volItemViewList.size(); i++) {
                    updateVolItemView(volItemViewList.get(i), i, bmsState);
                }
            }
        }

        if (bmsState.temperatures != null) {
            // tempList below always holds two more entries than temperatures, so at most one of
            // the two passes writes the temperature views; this one applies only when there is
            // exactly one view per pack sensor.
            if (bmsState.temperatures.length == temperatureValueViewList.size()) {
                for (int i = 0; i < bmsState.temperatures.length; i++) {
                    temperatureValueViewList.get(i).setText((bmsState.temperatures[i]) + "");
                }
            }
        }

        // Raw integers scaled for display: total voltage in hundredths (5230 gives "52.3V"),
        // current in tenths (125 gives "12.5A"), cell figures in thousandths (3312 gives
        // "3.312V"), cycle capacity to three decimals (52000 gives "52.000 AH"); power is shown
        // unscaled and the blank last entry fills the ninth cell.
        String[] values = {
                bmsState.allVoltage / 100. + "V",//总电压
                bmsState.current / 10.0 + "A",//总电流
                bmsState.power + "W",//功率
                bmsState.volCellMax / 1000.0 + "V",//最高电压
                bmsState.volCellMin / 1000.0 + "V",//最低电压
                bmsState.aveVolCell / 1000.0 + "V",//平均电压
                bmsState.volCellDiff / 1000.0 + "V",//电压差
                (String.format(Locale.US, "%.3f AH", bmsState.batteryCircleCapacity / 1000.0)),//循环容量
                ""
        };

        // Written only when the grid built exactly nine value views, matching the nine strings;
        // any other count leaves the defaults.
        if (9 == volValueViewList.size()) {
            for (int i = 0; i < 9; i++) {
                volValueViewList.get(i).setText(values[i]);
            }
        }

        //MOS温度+均衡温度+电池组温度

        List<String> tempList = new ArrayList<>();
        // Order is MOS, balance, then each pack sensor; views are filled by position, so the
        // labels from temperature_hints_array line up only in that order.
        tempList.add(bmsState.mosTemp + " ℃");
        tempList.add(bmsState.balanceTemp + " ℃");
        // The null check sits in the loop condition, so a state without pack temperatures still
        // yields the two fixed entries; four sensors give six entries and need six views.
        for (int i = 0; bmsState.temperatures != null && i < bmsState.temperatures.length; i++) {
            tempList.add(String.format(Locale.US, "%d℃", bmsState.temperatures[i]));
        }

        if (tempList.size() == temperatureValueViewList.size()) {
            for (int i = 0; i < temperatureValueViewList.size(); i++) {
                temperatureValueViewList.get(i).setText(tempList.get(i));
            }
        }

        // Only the first SOC row receives data; the other rows keep their defaults from
        // mos_item_default_value_array.
        for (int i = 0; i < socItemViewList.size(); i++) {
            TextView textView = socItemViewList.get(i);
            //电池类型
            if (i == 0) {
                // getBatteryTypeRes calls equals on the type, so batteryType must be non-null;
                // this call is outside the try below.
                textView.setText(getBatteryTypeRes(bmsState.batteryType));
            }
        }

        // Rows follow mos_status_array order; indexes beyond 3 get no data.
        for (int i = 0; i < mosFlagViewList.size(); i++) {
            View mosItemView = mosFlagViewList.get(i);
            ImageView circleIv = mosItemView.findViewById(R.id.iv_circle);
            TextView switchTv = mosItemView.findViewById(R.id.switchTv);

            int circleIvRes = R.drawable.ic_circle;
            // Each raw status is used as an enum ordinal; an out-of-range value throws
            // ArrayIndexOutOfBoundsException, which is logged and leaves that row as it was. Any
            // status other than the off constant (NONE, CLOSE or CLOSED) shows the open circle.
            try {
                //电池状态
                if (i == 0) {
                    BatteryStatus status = BatteryStatus.values()[bmsState.batteryStatus];
                    switchTv.setText(status.res);
                    if (status != BatteryStatus.NONE) {
                        circleIvRes = R.drawable.ic_circle_open;
                    }
                    circleIv.setImageResource(circleIvRes);
                } else if (i == 1) {//充电MOS
                    ChargeMosStatus status = ChargeMosStatus.values()[bmsState.chargeMosStatus];
                    switchTv.setText(status.res);
                    if (status != ChargeMosStatus.CLOSE) {
                        circleIvRes = R.drawable.ic_circle_open;
                    }
                    circleIv.setImageResource(circleIvRes);
                } else if (i == 2) {//放电MOS
                    DisChargeMosStatus status = DisChargeMosStatus.values()[bmsState.dischargeMosStatus];
                    switchTv.setText(status.res);
                    if (status != DisChargeMosStatus.CLOSE) {
                        circleIvRes = R.drawable.ic_circle_open;
                    }
                    circleIv.setImageResource(circleIvRes);
                } else if (i == 3) {//均衡状态
                    BalanceStatus status = BalanceStatus.values()[bmsState.balanceStatus];
                    switchTv.setText(status.res);
                    if (status != BalanceStatus.CLOSED) {
                        circleIvRes = R.drawable.ic_circle_open;
                    }
                    circleIv.setImageResource(circleIvRes);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Both lists are cleared and rebuilt on every update.
        updateWarningInfoContainer(bmsState);
        updateProtectInfoContainer(bmsState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stateProgressView = view.findViewById(R.id.progressView);
        runningTimeTv = view.findViewById(R.id.timeTv);

        connectStateTv = view.findViewById(R.id.stateTv);

        // The init calls below fill the view lists whose sizes updateUI checks before writing, so
        // updateUI can only fill what is built here.
        socItemContainer = view.findViewById(R.id.itemSocContainer);
        singleVoltageListView = view.findViewById(R.id.singleVoltageListLyt);
        warningInfoContainer = view.findViewById(R.id.warningInfoContainer);
        protectInfoContainer = view.findViewById(R.id.protect_info_container);
        softwareTv = view.findViewById(R.id.softwareTv);
        hardwareTv = view.findViewById(R.id.hardwareTv);

        //mos容器
        initMosContainerView(view);
        //初始化总电压等容量参数
        initVoltageParamsView(view);
        //初始化温度卡片
        initTemperatureCardView(view);
        //初始化SOC信息
        initSocItemContainer();

        view.findViewById(R.id.deviceListTv).setOnClickListener(v -> {
            //打开蓝牙设备搜索页面
            startActivityForResult(
                    new Intent(getActivity(), DeviceListActivity.class),
                    REQUEST_CODE_DEVICE_LIST);
        });
    }

    /**
     * 更新报警信息
     *
     * @param bmsState BmsState
     */
    private void updateWarningInfoContainer(BmsState bmsState) {
        // BmsState turns its warning data into entries using the label array; each entry becomes
        // one row plus a 2 dp spacer, so an empty list leaves the container empty.
        List<WarningInfo> list = bmsState.getWarningInfoList(getResources().getStringArray(R.array.warning_bit_info_array));

        warningInfoContainer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View infoItemView = getLayoutInflater().inflate(R.layout.item_warning_info,
                    warningInfoContainer, false);
            TextView hintTv = infoItemView.findViewById(R.id.hintTv);
            TextView stateTv = infoItemView.findViewById(R.id.stateTv);

            hintTv.setText(list.get(i).getInfo());
            stateTv.setText("");
            // The state text is cleared and every listed entry gets the same open-circle icon;
            // being listed is what marks it as active.
            stateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_open, 0, 0, 0);

            warningInfoContainer.addView(infoItemView);

            Space space = new Space(getContext());
            space.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Tools.dip2px(getContext(), 2)));
            warningInfoContainer.addView(space);
        }
    }

    private void updateProtectInfoContainer(BmsState bmsState) {
        // Same row layout as the warning list, built from the protection label array into its own
        // container.
        List<ProtectInfo> list = bmsState.getProtectInfoList(getResources().getStringArray(R.array.protect_bit_info_array));

        protectInfoContainer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View infoItemView = getLayoutInflater().inflate(R.layout.item_warning_info,
                    warningInfoContainer, false);
            TextView hintTv = infoItemView.findViewById(R.id.hintTv);
            TextView stateTv = infoItemView.findViewById(R.id.stateTv);

            hintTv.setText(list.get(i).getInfo());
            stateTv.setText("");
            stateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_open, 0, 0, 0);

            protectInfoContainer.addView(infoItemView);

            Space space = new Space(getContext());
            space.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Tools.dip2px(getContext(), 2)));
            protectInfoContainer.addView(space);
        }
    }

    /**
     * 初始化SOC单项信息
     */
    private void initSocItemContainer() {
        // Index 0 of mos_item_array is skipped, so container row n shows entry n+1; the value
        // color uses the same index, so the first row takes the second color.
        socItemContainer.removeAllViews();

        String[] strings = getResources().getStringArray(R.array.mos_item_array);
        String[] stringsDefaultValue = getResources().getStringArray(R.array.mos_item_default_value_array);
        int[] colors = new int[]{
                Color.parseColor("#2E88FF"),
                Color.parseColor("#FF8B2E")
        };

        // Cleared so references from an earlier view are not kept after the view is recreated.
        socItemViewList.clear();
        for (int i = 1; i < strings.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_soc_info,
                    socItemContainer, false);
            TextView hintTv = itemView.findViewById(R.id.hintTv);
            TextView valueTv = itemView.findViewById(R.id.valueTv);

            hintTv.setText(strings[i]);
            valueTv.setText(stringsDefaultValue[i]);
            valueTv.setTextColor(colors[i]);

            socItemViewList.add(valueTv);
            socItemContainer.addView(itemView);

            Space space = new Space(getContext());
            space.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Tools.dip2px(getContext(), 12)));
            socItemContainer.addView(space);
        }
    }

    /**
     * 更新单体电压信息
     *
     * @param bmsState BmsState
     */
    private void initSingleVoltageList(BmsState bmsState) {
        // Lays cells out two per row: a new row starts at each even index, so 5 cells give rows
        // 01-02, 03-04 and 05; each row has a fixed width of 999 pixels.
        singleVoltageListView.removeAllViews();
        volItemViewList.clear();

        LinearLayout lineLayout = null;

        for (int i = 0; i < bmsState.cells.length; i++) {
            if (i % 2 == 0) {
                lineLayout = new LinearLayout(getActivity());
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        999,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                singleVoltageListView.addView(lineLayout);
            }

            View itemView = getLayoutInflater().inflate(R.layout.item_single_voltage_view,
                    lineLayout, false);

            // Filled at once so a rebuilt grid shows current values instead of blanks.
            updateVolItemView(itemView, i, bmsState);

            lineLayout.addView(itemView);
            volItemViewList.add(itemView);
        }
    }

    private void updateVolItemView(View itemView, int index, BmsState bmsState) {
        TextView chipNoTv = itemView.findViewById(R.id.chipNoTv);
        TextView valueTv = itemView.findViewById(R.id.valueTv);
        FrameLayout cellContainer = itemView.findViewById(R.id.cellLyt);

        try {
            // Bit n of balanceFlag marks cell n as balancing: with balanceFlag 0b0100 only index 2
            // (label 03) gets the accent background; any exception from the color lookup is logged
            // and the background left unchanged.
            if (((bmsState.balanceFlag >> index) & 0x01L) == 1) {
                cellContainer.setBackgroundColor(getResources().getColor(R.color.colorAccent, null));
            } else {
                cellContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, null));
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        // Labels are one-based with two digits, so index 0 shows "01"; values are thousandths of a
        // volt.
        chipNoTv.setText(String.format(Locale.CHINA, "%02d", index + 1));
        valueTv.setText(String.format(Locale.CHINA, "%.3f V", bmsState.cells[index] / 1000.));

        int val = bmsState.cells[index];
        // Reset first because the same views are reused across updates and may still carry a
        // highlight.
        valueTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_color_dark));
        //更新显示颜色
        //最大
        if (val >= mCurrentState.volCellMax) {
            if (!hasMaxFirst) {
                valueTv.setTextColor(Color.RED);
                hasMaxFirst = true;
            }
        } else if (val <= mCurrentState.volCellMin) {
            if (!hasMinFirst) {
                valueTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                hasMinFirst = true;
            }
        }
    }

    private void initTemperatureCardView(View root) {
        // Returns if the fragment is detached, leaving the card and its view list empty.
        if (getActivity() == null) {
            return;
        }
        LinearLayout temperatureValueContainer = root.findViewById(R.id.temperatureValueContainer);
        temperatureValueContainer.removeAllViews();
        LinearLayout lineLayout = null;

        temperatureValueViewList.clear();
        String[] arrayTempList = getResources().getStringArray(R.array.temperature_hints_array);

        // Two temperature views per row, with each row given equal height (height 0, weight 1).
        // The divider is added only after the first row: i / 2 == 0 holds only for i 0 and 1, and
        // only i 0 reaches this branch.
        for (int i = 0; i < arrayTempList.length; i++) {
            if (i % 2 == 0) {
                lineLayout = new LinearLayout(getActivity());
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        0,
                        1));

                temperatureValueContainer.addView(lineLayout);

                //添加一行横线
                if (i / 2 == 0) {
                    View view = getLayoutInflater().inflate(R.layout.line_temperatue,
                            temperatureValueContainer, false);
                    temperatureValueContainer.addView(view);
                }
            }
            View temperatue = getLayoutInflater().inflate(R.layout.item_temperatue,
                    lineLayout, false);

            TextView temperatureName = temperatue.findViewById(R.id.nameTv);
            String name = arrayTempList[i];
            temperatureName.setText(name);

            TextView temperatureValue = temperatue.findViewById(R.id.valueTv);
            temperatureValueViewList.add(temperatureValue);

            temperatureValue.setText("0℃");// 温度数据

            lineLayout.addView(temperatue);
        }
    }

    /**
     * 电压参数列表
     *
     * @param root 父布局
     */
    private void initVoltageParamsView(View root) {
        LinearLayout voltageParamLayout = root.findViewById(R.id.capacityParamLyt);
        voltageParamLayout.removeAllViews();
        volValueViewList.clear();

        String[] arrayEventsList = getResources().getStringArray(R.array.status_array);
        String[] arrayEventsListDefaultValue = getResources().getStringArray(R.array.status_initial_value_array);
        int[] arrayEventsListValueColor = getResources().getIntArray(R.array.status_array_color_array);
        LinearLayout lineLayout = null;
        // Three parameter cells per row at a fixed 1010-pixel width, so nine labels give three
        // rows. Icons, defaults and colors share the index i, so status_array's order must match
        // paramsRes and the values in updateUI.
        for (int i = 0; i < arrayEventsList.length; i++) {
            if (i % 3 == 0) {
                lineLayout = new LinearLayout(getActivity());
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                //固定宽度，高度自适应
                lineLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        1010,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                voltageParamLayout.addView(lineLayout);
            }
            View itemView = getLayoutInflater().inflate(R.layout.item_voltage_param,
                    lineLayout, false);

            ImageView iconIv = itemView.findViewById(R.id.iconIv);
                /*
                  状态值
                 */
            TextView valueTv = itemView.findViewById(R.id.valueTv);
            valueTv.setTextColor(arrayEventsListValueColor[i]);
            if (paramsRes[i] != -1) {
                iconIv.setImageResource(paramsRes[i]);
                valueTv.setText(arrayEventsListDefaultValue[i]);
            }

            // Every cell's value view is added, including the blank one, so the list reaches the
            // nine updateUI expects.
            volValueViewList.add(valueTv);
                /*
                  标题
                 */
            TextView titleTv = itemView.findViewById(R.id.nameTv);
            titleTv.setText(arrayEventsList[i]);
            lineLayout.addView(itemView);
        }
    }

    /**
     * One row per mos_status_array entry; each whole row is kept because updateUI looks up the
     * circle icon and the text inside it.
     */
    private void initMosContainerView(View root) {
        LinearLayout mosContainer = root.findViewById(R.id.mosContainerLyt);
        mosContainer.removeAllViews();
        mosFlagViewList.clear();
        String[] arrayMosList = getResources().getStringArray(R.array.mos_status_array);

        for (String name : arrayMosList) {
            View itemView = getLayoutInflater().inflate(R.layout.item_mos, mosContainer, false);

            TextView nameTv = itemView.findViewById(R.id.titleTv);
            nameTv.setText(name);

            mosContainer.addView(itemView);
            mosFlagViewList.add(itemView);
        }
    }

    private @StringRes
    int getBatteryTypeRes(String type) {
        // Compares the reported code with each known type's code; any other value maps to the
        // unknown label.
        if (type.equals(BatteryType.TERNARY_LITHIUM.getType())) {
            return R.string.battery_type_ternary_lithium;
        } else if (type.equals(BatteryType.LITHIUM_IRON_PHOSPHATE.getType())) {
            return R.string.battery_type_lithium_iron_phosphate;
        } else if (type.equals(BatteryType.LITHIUM_TITANATE.getType())) {
            return R.string.battery_type_lithium_titanate;
        } else if (type.equals(BatteryType.USER_CUSTOM.getType())) {
            return R.string.battery_type_custom;
        }

        return R.string.unknown;
    }
}
