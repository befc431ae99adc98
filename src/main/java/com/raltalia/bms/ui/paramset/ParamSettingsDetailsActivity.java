/*
 * Hosts one settings page chosen by the string resource id passed in the KEY_TITLE extra. initView
 * sets the layout, swaps in the fragment that getFragmentByTitle picks, and creates the
 * ParamsSettingsViewModel from the shared factory. Child fragments can read it through
 * getViewModel. Most titles produce a ParamsFormFragment built from a list of row titles. That
 * list comes from string arrays, with extra rows generated for the battery pack, other and factory
 * pages. The permission-check title gets its own fragment.
 */
package com.raltalia.bms.ui.paramset;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.BaseActivityConfig;
import com.raltalia.bms.ui.BmsViewModelFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class ParamSettingsDetailsActivity extends AppCompatActivity implements BaseActivityConfig {

    private ParamsSettingsViewModel mViewModel;
    /**
     * The extra holds a string resource id, which is used both as the toolbar title and as the
     * switch key.
     */
    public static final String KEY_TITLE = "KEY-TITLE";

    @Override
    public void initView() {
        setContentView(R.layout.activity_params_settings_details);
        FragmentManager fm = getSupportFragmentManager();
        // replace leaves only the chosen fragment in content_container.
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_container, getFragmentByTitle())
                .commit();
        BmsViewModelFactory factory = BmsViewModelFactory.getInstance(getApplication());
        // Reuses the factory's shared instance to create the view model for this screen.
        mViewModel = factory.create(ParamsSettingsViewModel.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.i("onResume.");
    }

    public ParamsSettingsViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public int getToolbarTitle() {
        // Returns -1 when the extra is missing.
        return getIntent().getIntExtra(KEY_TITLE, -1);
    }

    private Fragment getFragmentByTitle() {
        int title = getIntent().getIntExtra(KEY_TITLE, -1);
        // An unmatched title falls through with this empty array, which gives a form with no rows.
        String[] titles = new String[0];
        switch (title) {
            case R.string.fast_settings:
                titles = getResources().getStringArray(R.array.settings_fast_array);
                break;
            case R.string.battery_pkg_params:
                titles = getBatteryPackSettings(getResources().getStringArray(R.array.settings_battery_pack_arr));
                break;
            case R.string.sys_params:
                titles = getResources().getStringArray(R.array.settings_sys_arr);
                break;
            case R.string.voltage_params:
                titles = getResources().getStringArray(R.array.settings_vol_array);
                break;
            case R.string.balance_params:
                titles = getResources().getStringArray(R.array.settings_balance_arr);
                break;
            case R.string.temperature_params:
                titles = getResources().getStringArray(R.array.settings_temperature_arr);
                break;
            case R.string.current_params:
                titles = getResources().getStringArray(R.array.settings_current_arr);
                break;
            case R.string.other_params:
                titles = getOtherSettings(getResources().getStringArray(R.array.settings_other_params));
                break;
            case R.string.factory_params:
                titles = getFactoryParams();
                break;
            // The only case that returns a fragment other than ParamsFormFragment.
            case R.string.permission_check:
                return new PermissionCheckerFragment();
        }
        // The array is passed unchanged; how rows map to registers is left to the form fragment.
        return ParamsFormFragment.newInstance(titles);
    }

    /**
     * Copies into an ArrayList because the fixed-size list from Arrays.asList cannot be appended
     * to.
     */
    private String[] getBatteryPackSettings(String[] titles) {
        // 将原始数组转换为 ArrayList
        List<String> list = new ArrayList<>(Arrays.asList(titles));

        // 动态生成并添加新数据
        for (int i = 10; i >= 0; i--) {
            // Adds 11 rows from 100 down to 0 in steps of 10.
            list.add(getString(R.string.single_voltage_percent, (i * 10)));
        }
        for (int i = 0; i < 32; i++) {
            // Then adds 32 resistance rows numbered 1 to 32, for 43 added rows in all.
            list.add(getString(R.string.connect_resistance_with_index, i + 1));
        }

        // 将 List 转换为数组
        return list.toArray(new String[0]);
    }

    private String[] getOtherSettings(String[] titles) {
        // 将原始数组转换为 ArrayList
        List<String> list = new ArrayList<>(Arrays.asList(titles));

        // 动态生成并添加新数据
        for (int i = 1; i < 6; i++) {
            // The loop runs five times and passes i+1, so the added rows are numbered 2 through 6.
            list.add(getString(R.string.attach_params, i + 1));
        }

        // 将 List 转换为数组
        return list.toArray(new String[0]);
    }

    private String[] getFactoryParams() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Adds serial baud-rate rows indexed 0 to 3.
            list.add(getString(R.string.serial_baut_rate, i));
        }
        // The CAN entry is built by prefixing "CAN " to the shared baud-rate string.
        list.add("CAN " + getString(R.string.baud_rate));
        for(int i = 0; i < 2; i++) {
            // Adds function-config rows indexed 0 and 1.
            list.add(getString(R.string.function_config, i));
        }
        list.add(getString(R.string.bms_current_info));
        list.add(getString(R.string.sys_mac_cell_no));
        list.add(getString(R.string.temp_detect_no));
        list.add(getString(R.string.verify_sys_base_vol));
        list.add(getString(R.string.verify_current_sensor));
        list.add(getString(R.string.dtu_serial));

        // Thirteen rows in total: four serial, one CAN, two function-config and six fixed entries.
        return list.toArray(new String[0]);
    }
}
