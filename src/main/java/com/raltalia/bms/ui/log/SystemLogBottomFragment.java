/*
 * Provides the paging and upload controls under the system log list: four buttons and three
 * numeric fields. It owns no view model and borrows the parent SystemLogFragment's model in
 * onActivityCreated, so it must be hosted as that fragment's child. Edits to the page and per-page
 * fields go to the model. The parent writes the total and the current page back through
 * setLogCount and setCurrentPage. The upload button opens a bottom sheet that collects a count and
 * a file name and calls upload. Observers on upload state, progress and result update that sheet's
 * button and bar and show a toast.
 */
package com.raltalia.bms.ui.log;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.raltalia.bms.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SystemLogBottomFragment extends Fragment {

    private SystemLogViewModel mViewModel;

    /**
     * This stays null until the upload sheet is first shown, and each new sheet replaces it.
     */
    private Button startUploadButton;//上传按钮
    private ProgressBar progressBar;//进度条

    /**
     * The icon and title are picked by index, and that index is also the position passed to
     * onItemClick: 0 home, 1 previous, 2 next, 3 upload.
     */
    private final int[] pageButtons = {  R.mipmap.ic_page_home, R.mipmap.ic_page_previous, R.mipmap.ic_page_next, R.mipmap.ic_page_upload};
    private final int[] pageButtonTitles = {R.string.page_home, R.string.page_previous, R.string.page_next, R.string.upload_log};
    /**
     * These are the texts before and after each field. Indices 0, 1 and 2 match editableArr,
     * editValues and mEditTextList.
     */
    private final int[] pageText1 = {R.string.the, R.string.total, R.string.every_page};
    private final int[] pageText2 = {R.string.page, R.string.strip, R.string.strip};

    /**
     * Only the total field at index 1 is disabled, and only setLogCount fills it.
     */
    private final boolean[] editableArr = {true, false, true};
    /**
     * These are the starting values: page 1, total 0 and 10 per page. Each entry also keeps the
     * last number seen, so the watcher calls the model only when a number changes. Retyping 1 into
     * the page field sends nothing.
     */
    private final int[] editValues = {1, 0, 10};

    /**
     * Filled in order in onViewCreated, so index 0 is the page field, 1 is the total and 2 is per
     * page. setCurrentPage and setLogCount rely on this order.
     */
    private final List<EditText> mEditTextList = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout editLayout = view.findViewById(R.id.page_et_container);
        LinearLayout container = view.findViewById(R.id.button_container);
        for (int i = 0; i < pageButtons.length; i++) {
            final int index = i;
            View buttonItemView = getLayoutInflater().inflate(R.layout.sytem_log_page_button_item, container, false);
            Button button = buttonItemView.findViewById(R.id.button);
            button.setCompoundDrawablesWithIntrinsicBounds(pageButtons[i], 0, 0, 0);
            button.setText(pageButtonTitles[i]);
            button.setOnClickListener(v -> onItemClick(index));
            container.addView(buttonItemView);
        }

        for (int i = 0; i < pageText1.length; i++) {
            View fieldItemView = getLayoutInflater().inflate(R.layout.system_log_page_item, editLayout, false);
            TextView text1 = fieldItemView.findViewById(R.id.text1);
            TextView text2 = fieldItemView.findViewById(R.id.text2);
            final EditText editText = fieldItemView.findViewById(R.id.edit1);
            editText.setEnabled(editableArr[i]);
            // The initial text is set before the watcher is attached, so it does not trigger a
            // model call.
            editText.setText(String.valueOf(editValues[i]));
            final int pos = i;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty or non-numeric text, such as a cleared field, throws
                        // NumberFormatException. The exception is caught below, so nothing is sent
                        // and the stored value is kept.
                        int number = Integer.parseInt(s.toString());
                        //编辑框值改变之后回调
                        if (mViewModel != null && number != editValues[pos]) {
                            //当前page 页码变了
                            if (pos == 0) {
                                mViewModel.setPage(number);
                            } else if (pos == 2) {
                                mViewModel.setMaxCountPerPage(number);
                            }
                            // The total field at index 1 sends nothing and only updates its stored
                            // value. When setCurrentPage writes a page different from the stored
                            // one, this watcher fires and calls setPage with that same page.
                            editValues[pos] = number;
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            });
            text1.setText(pageText1[i]);
            text2.setText(pageText2[i]);

            mEditTextList.add(editText);

            editLayout.addView(fieldItemView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getViewModel returns null when there is no parent fragment. In that case no observers
        // are attached and the buttons only log.
        mViewModel = getViewModel();
        if (mViewModel != null) {
            //接收信息是不是在传输
            mViewModel.getUploadingState().observe(getViewLifecycleOwner(), isUploading -> {
                // The button exists only after the sheet has been shown, so states that arrive
                // earlier change nothing. Disabling it while uploading stops a second upload from
                // starting.
                if (startUploadButton != null) {
                    //修改Title信息
                    startUploadButton.setText(isUploading ? R.string.start_uploading : R.string.start_upload);
                    startUploadButton.setEnabled(!isUploading);
                }
            });
            //上传进度
            mViewModel.getUploadProgress().observe(getViewLifecycleOwner(), progress -> {
                // Negative progress is ignored, so the bar stays hidden until the first value of
                // zero or more arrives. The bar exists only after the upload sheet has been shown.
                if (progress >= 0 && progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            });
            //上传结果
            mViewModel.getUploadResult().observe(getViewLifecycleOwner(), isSuccess -> {
                // One toast is shown for each result the model emits.
                Toast.makeText(getContext(), isSuccess ? R.string.upload_success : R.string.upload_failed, Toast.LENGTH_SHORT).show();
            });
        }
    }

    private void onItemClick(int position) {
        if (mViewModel == null) {
            Timber.i("mViewModel is null");
            return;
        }
        //0 首页
        //1 前一页
        //2 后一页
        //3 上传
        switch (position) {
            case 0:
                // Home always requests page 1. Previous and next leave the page arithmetic to the
                // model.
                mViewModel.setPage(1);
                break;
            case 1:
                mViewModel.decreasePage();
                break;
            case 2:
                mViewModel.increasePage();
                break;
            case 3:
                //开始上传记录
                showBottomSheetDialog();
                break;
            default:
                break;
        }
    }

    private SystemLogViewModel getViewModel() {
        if (getParentFragment() != null) {
            // The cast assumes the parent is a SystemLogFragment, and any other parent type throws
            // ClassCastException. The parent's model is null until its onActivityCreated has run.
            return ((SystemLogFragment) getParentFragment()).getViewModel();
        }
        return null;
    }

    //通过这个方法来设置总日志条数
    public void setLogCount(int count) {
        // Index 1 is the total field. Before onViewCreated the list is empty, so this call would
        // throw IndexOutOfBoundsException.
        mEditTextList.get(1).setText(String.valueOf(count));
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_log_bottom, container, false);
    }

    public void setCurrentPage(int page) {
        // Writing the page field triggers its watcher, which calls setPage only if the number
        // differs from the stored one.
        mEditTextList.get(0).setText(String.valueOf(page));
    }

    private void showBottomSheetDialog() {
        //上传日志的底部对话框
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        // The root is null because the dialog supplies the parent view when setContentView is
        // called.
        View contentView = getLayoutInflater().inflate(R.layout.bottom_sheet_upload, null, false);
        //上传日志的数量
        EditText countEt = contentView.findViewById(R.id.editText1);
        //上传文件的名称
        EditText fileNameEt = contentView.findViewById(R.id.editText2);
        //开始上传按钮
        startUploadButton = contentView.findViewById(R.id.btn_start_upload);
        progressBar = contentView.findViewById(R.id.progressBar);
        startUploadButton.setOnClickListener(v -> {
            try {
                if (TextUtils.isEmpty(countEt.getText())) {
                    Toast.makeText(getContext(), getString(R.string.input_first) + getString(R.string.input_log_no), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A count that does not parse as an int, for example one past the int range,
                // throws. The exception is logged below and no toast is shown.
                int count = Integer.parseInt(countEt.getText().toString());
                // The name is trimmed, so a name of only spaces counts as empty.
                String fileName = fileNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(fileName)) {
                    Toast.makeText(getContext(), getString(R.string.input_first) + getString(R.string.input_upload_file_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                mViewModel.upload(fileName, count);
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }
}
