/*
 * Shows one page of numeric BMS settings, one row per title passed to newInstance, with a header
 * and a footer child fragment above and below. onResume reads a register block whose start and
 * length depend on the page title from the intent. The matching page LiveData is checked for the
 * no-permission marker, decoded by a ParamSettings method into mCurrentParamsList, and drawn by
 * updateParams. Titles, rows, the two view lists and mCurrentParamsList all use the same index
 * positions. Single-value updates and write errors are matched to rows by register address, and
 * each set button scales the typed number and writes it back through the shared view model.
 */
package com.raltalia.bms.ui.paramset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentActivity;

import com.raltalia.bms.R;
import com.raltalia.bms.inst.BmsError;
import com.raltalia.bms.inst.BmsParams;
import com.raltalia.bms.inst.ParamSettings;
import com.raltalia.bms.ui.permission.PermissionCheckActivity;
import com.raltalia.bms.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ParamsFormFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the row titles.
     */
    public static final String KEY_SETTING_TITLES = "key_settings_titles";
    /**
     * Row labels read from the arguments in onCreate; they also become each parameter's name in
     * updateParams, so the decoded list must not be longer than this array.
     */
    public String[] settingsTitles;
    private ParamsSettingsViewModel mViewModel;
    /**
     * Decoded parameters of the page, replaced whole by whichever page observer fires; empty until
     * the first answer, so an early set click throws and shows the failure toast.
     */
    private List<BmsParams> mCurrentParamsList = new ArrayList<>();
    /**
     * Value labels by row index, filled once in initContentContainer.
     */
    private List<TextView> mValueTextList = new ArrayList<>();
    /**
     * Edit boxes by row index, parallel to mValueTextList.
     */
    private List<EditText> mEditTextList = new ArrayList<>();
    /**
     * Title string resource id choosing the register block; -1 means the intent extra is still
     * unread.
     */
    private int mTitle = -1;

    public ParamsFormFragment() {
        // Required empty public constructor
    }

    /**
     * Titles travel in the arguments Bundle, which the framework restores with the fragment, so
     * onCreate can read them again after recreation.
     */
    public static ParamsFormFragment newInstance(String[] titles) {
        ParamsFormFragment fragment = new ParamsFormFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_SETTING_TITLES, titles);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            settingsTitles = getArguments().getStringArray(KEY_SETTING_TITLES);
            Timber.i("settings titles: %s", Arrays.toString(settingsTitles));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_param_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both child fragments are replaced each time the view is created; commit is asynchronous,
        // so they attach after this method returns.
        getChildFragmentManager().beginTransaction()
            .replace(R.id.top_container, new ParamsFormHeaderFragment()).commit();
        getChildFragmentManager().beginTransaction()
            .replace(R.id.footer_container, new ParamsFormFooterFragment()).commit();

        // Needs settingsTitles from onCreate; without arguments the array is null and building the
        // rows fails.
        initContentContainer(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.i("onActivityCreated");
        FragmentActivity parent = getActivity();
        if (parent == null) {
            Timber.i("activity is null!");
            return;
        }
        // The same view model instance is used by the header and footer fragments, so their reads
        // and writes share its LiveData.
        mViewModel = ((ParamSettingsDetailsActivity) parent).getViewModel();
        // Each page observer follows the same steps: drop empty or no-permission data, decode with
        // the page's ParamSettings method, then redraw every row.
        mViewModel.getFactoryParams().observe(getViewLifecycleOwner(), values -> {
            try {
                if (!checkAndToastPermission(values)) {
                    return;
                }
                mCurrentParamsList = ParamSettings.getParamsForFactory(values);
                updateParams();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        mViewModel.getBatteryParams().observe(getViewLifecycleOwner(), values -> {
            try {
                if (!checkAndToastPermission(values)) {
                    return;
                }
                mCurrentParamsList = ParamSettings.getParamsBatteryPack(values);
                updateParams();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        mViewModel.getFastParams().observe(getViewLifecycleOwner(), values -> {
            try {
                if (!checkAndToastPermission(values)) {
                    return;
                }
                mCurrentParamsList = ParamSettings.getParamsFastSet(values);
                updateParams();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        mViewModel.getOtherParams().observe(getViewLifecycleOwner(), values -> {
            try {
                if (!checkAndToastPermission(values)) {
                    return;
                }
                mCurrentParamsList = ParamSettings.getParamsForOther(values);
                updateParams();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        mViewModel.getSysParams().observe(getViewLifecycleOwner(), values -> {
            try {
                if (!checkAndToastPermission(values)) {
                    return;
                }
                mCurrentParamsList = ParamSettings.getParamsForSys(values);
                updateParams();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        mViewModel.getBalanceParams().observe(getViewLifecycleOwner(), values -> {
            try {
                if (!checkAndToastPermission(values)) {
                    return;
                }
                mCurrentParamsList = ParamSettings.getParamsForBalance(values);
                updateParams();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        mViewModel.getCurrentParams().observe(getViewLifecycleOwner(), values -> {
            try {
                if (!checkAndToastPermission(values)) {
                    return;
                }
                mCurrentParamsList = ParamSettings.getParamsForCurrent(values);
                updateParams();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        mViewModel.getTempParams().observe(getViewLifecycleOwner(), values -> {
            Timber.i("observer temp params.: %d", values.length);
            try {
                if (!checkAndToastPermission(values)) {
                    return;
                }
                mCurrentParamsList = ParamSettings.getParamsForTemperature(values);
                updateParams();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        mViewModel.getVolParams().observe(getViewLifecycleOwner(), values -> {
            Timber.i("observer params.: %d", values.length);
            try {
                if (!checkAndToastPermission(values)) {
                    return;
                }
                mCurrentParamsList = ParamSettings.getParamsForVoltage(values);
                updateParams();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        // Reports one parameter value; it is shown only if its address belongs to the current
        // page.
        mViewModel.getBmsParams().observe(getViewLifecycleOwner(), params -> {
            try {
                int index = findIndexByAddress(params.address);
                if (index != -1) {
                    BmsParams viewParams = mCurrentParamsList.get(index);
                    String value;
                    // longValue equal to Long.MAX_VALUE marks that the int value field holds the
                    // reading; updateParams and the set buttons apply the same rule.
                    if (params.longValue != Long.MAX_VALUE) {
                        value = String.format(Locale.US, viewParams.format, params.longValue / viewParams.multiple);
                    } else {
                        value = String.format(Locale.US, viewParams.format, params.value / viewParams.multiple);
                    }
                    // The label gets the unit symbol appended, while the edit box gets the bare
                    // number so it can be submitted unchanged.
                    mValueTextList.get(index).setText(String.format("%s%s", value, viewParams.symbol));
                    mEditTextList.get(index).setText(value);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        // Errors for addresses outside this page raise no toast here.
        mViewModel.getBmsError().observe(getViewLifecycleOwner(), error -> {
            try {
                int index = findIndexByAddress(error.address);
                if (index != -1) {
                    BmsParams viewParams = mCurrentParamsList.get(index);
                    String message = getErrorMessageByCode(error, viewParams);
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }

    /**
     * Redraws row i from mCurrentParamsList.get(i); a list longer than the rows or titles throws
     * part-way, and the caller logs it.
     */
    private void updateParams() {
        Timber.i("get params size: %d", mCurrentParamsList.size());
        for (int i = 0; i < mCurrentParamsList.size(); i++) {
            BmsParams viewParams = mCurrentParamsList.get(i);
            // This name is what getErrorMessageByCode later puts into the range messages.
            viewParams.name = settingsTitles[i];
            String value;
            // The raw reading is divided by multiple and passed through the row's format pattern,
            // as in the single-value observer.
            if (viewParams.longValue != Long.MAX_VALUE) {
                value = String.format(Locale.US, viewParams.format, viewParams.longValue / viewParams.multiple);
            } else {
                value = String.format(Locale.US, viewParams.format, viewParams.value / viewParams.multiple);
            }
            mValueTextList.get(i).setText(String.format("%s%s", value, viewParams.symbol));
            mEditTextList.get(i).setText(value);
        }
    }

    /**
     * 根据Error错误信息显示相应的Toast提示
     * @param error Error错误信息
     * @param viewParams 参数
     * @return String 对应Toast提示内容
     */
    private String getErrorMessageByCode(BmsError error, BmsParams viewParams) {
        // Codes not handled below return this empty string.
        String errorMessage = "";
        switch (error.code) {
            case BmsError.ERROR_ADDRESS_EXCEED:
                errorMessage = getString(R.string.address_exceed);
                break;
            case BmsError.ERROR_LESS_THAN_MIN:
                // The limit in error.value is scaled by multiple and formatted like the displayed
                // values, so the message uses the same units as the row.
                if (viewParams != null) {
                    errorMessage = getString(R.string.settings_less_than_min,
                        viewParams.name,
                        String.format(Locale.US, viewParams.format,
                            error.value / viewParams.multiple));
                }
                break;
            case BmsError.ERROR_LARGE_THAN_MAX:
                if (viewParams != null) {
                    errorMessage = getString(R.string.settings_larger_than_max,
                        viewParams.name,
                        String.format(Locale.US, viewParams.format,
                            error.value / viewParams.multiple));
                }
                break;
            case BmsError.ERROR_PERMISSION:
                errorMessage = getString(R.string.current_no_permission);
                break;
            default:
                break;
        }
        return errorMessage;
    }

    /**
     * Linear scan that returns the first row with a matching address, or -1 when the page has
     * none.
     */
    private int findIndexByAddress(int address) {
        for (int i = 0; i < mCurrentParamsList.size(); i++) {
            if (mCurrentParamsList.get(i).address == address) {
                return i;
            }
        }
        return -1;
    }

    private boolean checkAndToastPermission(int[] params) {
        // Nothing to draw; the caller skips decoding.
        if (params.length == 0) {
            Timber.i("params is empty");
            return false;
        }
        // When the first two words are both 0xFFFF (-1 on the signed temperature page), the data
        // is treated as "no permission". The user is offered the permission screen and the data is
        // dropped.
        if ((params[0] & 0xFFFF) == 0xFFFF && (params[1] & 0xFFFF) == 0xFFFF) {
            // Offers a jump to PermissionCheckActivity; cancelling just closes the dialog. Either
            // way the data is discarded.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.current_no_permission);
            builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                dialog.dismiss();
                startActivity(new Intent(getContext(), PermissionCheckActivity.class));
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create().show();
            Timber.i("current permission");
            return false;
        }
        return true;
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
        // Read once; later resumes reuse the cached id.
        if (mTitle == -1) {
            mTitle = activity.getIntent().getIntExtra(ParamSettingsDetailsActivity.KEY_TITLE, -1);
        }

        // An unknown title keeps both at 0, so a read with start 0 and length 0 is still sent.
        int startAddress = 0, length = 0;
        // Each case pairs a block offset from ParamSettings with a word count. The answer comes
        // back through the matching page LiveData observed in onActivityCreated.
        switch (mTitle) {
            case R.string.voltage_params:
                // 地址: 0x0000, 共0x38个
                startAddress = ParamSettings.VOL_PARAMS_OFFSET;
                length = 56;
                break;
            case R.string.temperature_params:
                // 地址: 0x0038, 共0x30个
                startAddress = ParamSettings.TEMP_PARAMS_OFFSET;
                length = 48;
                break;
            case R.string.balance_params:
                // 地址: 0x008C, 共0xC个
                startAddress = ParamSettings.BALANCE_PARAMS_OFFSET;
                length = 12;
                break;
            case R.string.sys_params:
                // 地址: 0x012A, 共0x50个
                startAddress = ParamSettings.SYS_PARAMS_OFFSET;
                length = 80;
                break;
            case R.string.other_params:
                // 地址: 0x017A, 共0x12个
                startAddress = ParamSettings.OTHER_PARAMS_OFFSET;
                length = 18;
                break;
            case R.string.fast_settings:
                // 地址: 0x009A, 共0x14个
                startAddress = ParamSettings.BATTERY_NO_PARAMS_OFFSET;
                length = 20;
                break;
            case R.string.battery_pkg_params:
                // 地址: 0x0098, 共0x6E个
                startAddress = ParamSettings.BATTERY_PARAMS_OFFSET;
                length = 110;
                break;
            case R.string.current_params:
                // 地址: 0x0068, 共0x24个
                startAddress = ParamSettings.CURRENT_PARAMS_OFFSET;
                length = 36;
                break;
            // The factory page reads this fixed block here, and the footer fragment separately
            // reads the long factory parameters.
            case R.string.factory_params:
                // 地址: 0x0250, 共0x1C个
                startAddress = ParamSettings.FACTORY_PARAMS_OFFSET;
                length = 28;
                break;
            default:
        }
        // The count is sent as a byte; every length here is at most 110, so it stays positive.
        mViewModel.readSettingParams(startAddress, (byte) length);
    }

    /**
     * 生成设置界面布局
     */
    private void initContentContainer(View parent) {
        // Rows are added in title order, and each row's label and edit box are appended at the
        // same index.
        LinearLayout contentContainer = parent.findViewById(R.id.container);
        for (int i = 0; i < settingsTitles.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.item_set_param, contentContainer, false);
            TextView nameTv = item.findViewById(R.id.nameTv);
            TextView valueTv = item.findViewById(R.id.valueTv);
            TextView setTv = item.findViewById(R.id.setTv);
            EditText editText = item.findViewById(R.id.valueEt);
            final int finalI = i;
            // The typed value is scaled by multiple and rounded to the nearest whole, e.g. "3.659"
            // with multiple 100 writes 366. Empty or non-numeric input, or a click before any data
            // has loaded, throws; the exception is logged, nothing is written and a toast says so.
            setTv.setOnClickListener(v -> {
                Tools.hideKeyboard(getActivity());
                try {
                    BmsParams viewParams = mCurrentParamsList.get(finalI);
                    if (viewParams.longValue != Long.MAX_VALUE) {
                        // On the long path Math.round(double) returns a long, while the int path
                        // casts the rounded result to int before writing.
                        mViewModel.writeSettingsParams(viewParams.address, Math.round(Double.parseDouble(editText.getText().toString()) * viewParams.multiple));
                    } else {
                        mViewModel.writeSettingsParams(viewParams.address, (int) Math.round(Double.parseDouble(editText.getText().toString()) * viewParams.multiple));
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    Toast.makeText(getContext(), R.string.control_execute_failed, Toast.LENGTH_SHORT).show();
                }
            });
            nameTv.setText(settingsTitles[i]);
            mValueTextList.add(valueTv);
            mEditTextList.add(editText);
            contentContainer.addView(item);
        }
    }
}
