/*
 * Builds the lower part of a parameter-settings page, choosing the factory, system or GPRS rows by
 * the title resource id from the host activity's intent. Each row pairs an input with a set button
 * that sends the trimmed text through the view model it shares with the host activity: as bytes,
 * or as a parsed int for some GPRS entries. On the factory page, onResume requests the
 * long-parameter block after a delay. The answer arrives through getFactoryLongParams, is decoded
 * into mBmsLongParams and written into the row inputs by index, so row order, title order and
 * decoded order must agree. Error codes from the view model are shown as toasts.
 */
package com.raltalia.bms.ui.paramset;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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

import com.google.android.material.textfield.TextInputLayout;
import com.raltalia.bms.R;
import com.raltalia.bms.inst.BmsError;
import com.raltalia.bms.inst.BmsLongParams;
import com.raltalia.bms.inst.GprsParams;
import com.raltalia.bms.inst.ParamSettings;
import com.raltalia.bms.utils.HexString;
import com.raltalia.bms.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 参数设置页面底部Fragment，包含几个不定长度的参数。
 */
public class ParamsFormFooterFragment extends Fragment {

    /**
     * Taken from ParamSettingsDetailsActivity in onActivityCreated; every set button and the
     * delayed read in onResume go through it.
     */
    private ParamsSettingsViewModel mViewModel;
    private LinearLayout mCustomEditContainer;
    /**
     * Title string resource id that picks the page; -1 means the intent extra has not been read
     * yet, so the intent is asked again.
     */
    private int mTitle = -1;
    /**
     * Row inputs in the order they were added; the factory observer fills entry i from
     * mBmsLongParams[i], so the two lists share indexes.
     */
    private List<EditText> mEditViewList = new ArrayList<>();
    /**
     * Null until the first factory long-parameter answer; while null, factory set buttons write
     * nothing.
     */
    private BmsLongParams[] mBmsLongParams = null;
    /**
     * Write addresses for the system-page rows, indexed by row position, so row 0 writes to 330
     * and row 4 to 362; a sixth title would index past the end and the exception is only logged.
     */
    private final int[] mVerifyAddressArr = {330, 338, 346, 354, 362};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_params_form_footer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCustomEditContainer = view.findViewById(R.id.custom_edit_container);

        Activity activity = getActivity();
        if (activity == null) {
            Timber.i("activity is null!");
            return;
        }

        // Kept across view recreation, so once a valid id is read the intent is not consulted
        // again.
        if (mTitle == -1) {
            mTitle = activity.getIntent().getIntExtra(ParamSettingsDetailsActivity.KEY_TITLE, -1);
        }

        // Any other title leaves the container empty.
        if (mTitle == R.string.factory_params) {
            initFactoryFooterView();
        } else if (mTitle == R.string.sys_params) {
            initSysFooterView();
        } else if (mTitle == R.string.gprs_params) {
            initGprsFooterView();
        }
    }

    /***
     * 生成GPRS设置参数项，该参数项全部为EditText
     */
    private void initGprsFooterView() {
        // Titles and GprsParams are paired by index, so the parameter list needs at least as many
        // entries as the title array.
        String[] gprsTitles = getResources().getStringArray(R.array.gprs_settings_params_array);
        List<GprsParams> gprsParams = ParamSettings.getGprsParams();

        for (int i = 0; i < gprsTitles.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.gprs_settings_layout, mCustomEditContainer, false);
            TextInputLayout layout = item.findViewById(R.id.input_layout);
            EditText editText = item.findViewById(R.id.editText);
            // 设置EditText为数字键盘
            if (i == 2 || i == 4 || i == 6 || i == 7 || i == 8
                    || i == 12 || i == 13 || i == 14 || i == 18 || i == 20 || i == 24) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                // Text rows are capped at the parameter's len characters; the numeric rows above
                // get no length limit.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(gprsParams.get(i).len)});
            }
            TextView setTv = item.findViewById(R.id.setTv);
            layout.setHint(gprsTitles[i]);
            // Captured so the listener writes the parameter belonging to this row, not the loop's
            // final index.
            final int finalI = i;
            setTv.setOnClickListener(v -> {
                String value = editText.getText().toString().trim();
                Tools.hideKeyboard(getActivity());
                // Encoded with the platform default charset.
                byte[] bytes = value.getBytes();
                try {
                    GprsParams gprsParam = gprsParams.get(finalI);
                    // The typed text is stored on the GprsParams entry before the write is
                    // attempted.
                    gprsParam.value = value;
                    // Type 1 sends the raw bytes and type 0 the parsed integer; any other type
                    // writes nothing. Non-numeric text on a type 0 row throws
                    // NumberFormatException, which is only logged.
                    if (gprsParam.type == 1) {
                        mViewModel.writeGprsSettingsParams(gprsParam.address, bytes);
                    } else if (gprsParam.type == 0) {
                        mViewModel.writeGprsSettingsParams(gprsParam.address, Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            });

            mCustomEditContainer.addView(item);
            // Inserts a divider after rows 2, 6, 13 and 19 to group the list.
            if (i == 2 || i == 6 || i == 13 || i == 19) {
                View viewLine = getLayoutInflater().inflate(R.layout.item_line_group, mCustomEditContainer, false);
                mCustomEditContainer.addView(viewLine);
            }
        }
    }

    /**
     * 生成系统参数界面底部栏参数项
     */
    private void initSysFooterView() {
        String[] footerTitles = getResources().getStringArray(R.array.permission_params_set_array);
        // Cleared because onViewCreated can run again for the same instance; stale inputs left at
        // the front would shift every index the observer uses.
        mEditViewList.clear();

        for (int i = 0; i < footerTitles.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.item_set_param_long_string, mCustomEditContainer, false);
            TextView nameTv = item.findViewById(R.id.nameTv);
            EditText valueEt = item.findViewById(R.id.valueEt);
            nameTv.setText(footerTitles[i]);
            TextView setTv = item.findViewById(R.id.setTv);
            final int finalI = i;
            setTv.setOnClickListener(v -> {
                // 点击【设置】按钮
                String value = valueEt.getText().toString().trim();
                Tools.hideKeyboard(getActivity());
                byte[] bytes = value.getBytes();
                try {
                    // For example, the third row (finalI 2) writes its bytes to address 346.
                    mViewModel.writeSettingsParams(mVerifyAddressArr[finalI], bytes);
                } catch (Exception e) {
                    Timber.e(e);
                }
            });
            mCustomEditContainer.addView(item);
            mEditViewList.add(valueEt);
        }
    }

    /**
     * 生成工厂参数设置界面底部栏(设置BMS板编号、硬件版本号、生产日期等)参数项
     */
    private void initFactoryFooterView() {
        // Eleven rows; their order must match the order ParamSettings.getLongParamsForFactory
        // returns, since both the write address and the displayed value are looked up by index.
        List<String> footerTitles = getFactoryFooterTitles();
        mEditViewList.clear();

        for (int i = 0; i < footerTitles.size(); i++) {
            View item = getLayoutInflater().inflate(R.layout.item_set_param_long_string, mCustomEditContainer, false);
            TextView nameTv = item.findViewById(R.id.nameTv);
            EditText valueEt = item.findViewById(R.id.valueEt);
            nameTv.setText(footerTitles.get(i));
            TextView setTv = item.findViewById(R.id.setTv);
            final int finalI = i;
            setTv.setOnClickListener(v -> {
                // 点击【设置】按钮
                String value = valueEt.getText().toString().trim();
                Tools.hideKeyboard(getActivity());
                byte[] bytes = value.getBytes();
                // A click before the first read answer arrives does nothing.
                if (mBmsLongParams != null) {
                    try {
                        mViewModel.writeSettingsParams(mBmsLongParams[finalI].address, bytes);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            });
            mCustomEditContainer.addView(item);
            mEditViewList.add(valueEt);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is ParamSettingsDetailsActivity, and shares its view model with the
        // sibling fragments.
        mViewModel = ((ParamSettingsDetailsActivity) getActivity()).getViewModel();
        mViewModel.getFactoryLongParams().observe(getViewLifecycleOwner(), values -> {
            try {
                mBmsLongParams = ParamSettings.getLongParamsForFactory(values);
                for (int i = 0; i < mBmsLongParams.length; i++) {
                    // Indexes 0, 1 and the last one (the two system ids and the verify number
                    // among the eleven titles) are shown as hex via HexString.getByteConcat; the
                    // rest are decoded as text.
                    if (i == 0 || i == 1 || i == mBmsLongParams.length - 1) {
                        mEditViewList.get(i).setText(HexString.getByteConcat(mBmsLongParams[i].values));
                    } else {
                        String value = Tools.bytes2String(mBmsLongParams[i].values);
                        mEditViewList.get(i).setText(value);
                    }
                }
            } catch (Exception e) {
                // Catches a count mismatch between decoded params and rows as well as decode
                // failures; rows already filled keep their text.
                Timber.e(e);
            }
        });
        mViewModel.getBmsError().observe(getViewLifecycleOwner(), error -> {
            String message = BmsError.getErrorMessageByCode(getContext(), error);
            // Codes that map to no message produce no toast.
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取工厂参数设置界面底部栏(设置BMS板编号、硬件版本号、生产日期等)的标题
     *
     * @return 标题列表
     */
    private List<String> getFactoryFooterTitles() {
        // The order here fixes each row's index.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.sys_id, 1));
        titles.add(getString(R.string.sys_id, 2));
        titles.add(getString(R.string.params_hardware_version));
        titles.add(getString(R.string.params_software_version));
        titles.add(getString(R.string.unique_no));
        titles.add(getString(R.string.product_date));
        titles.add(getString(R.string.sales_date));
        titles.add(getString(R.string.bt_name));
        titles.add(getString(R.string.boot_version));
        titles.add(getString(R.string.user_id));
        titles.add(getString(R.string.sys_verify_no));
        return titles;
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

        // Only the factory page reads long parameters; the system and GPRS rows are not filled
        // from the device here.
        if (mTitle == R.string.factory_params) {
            // 延时250毫秒读取数据
            mCustomEditContainer.postDelayed(() -> {
                // The answer is delivered through getFactoryLongParams and handled by the observer
                // in onActivityCreated.
                mViewModel.readSettingParams(ParamSettings.FACTORY_LONG_PARAMS_OFFSET, (byte) -52);
            }, 250);
        }
    }
}
