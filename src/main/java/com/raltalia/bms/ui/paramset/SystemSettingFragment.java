/*
 * Builds a five-row system settings menu and routes each tap to an action on the hosting
 * MainActivity. initView inflates the rows and tags each with its position, and onItemClick
 * switches on that tag. Factory reset and firmware upgrade first ask for confirmation in a
 * CommonDialog. The about and password rows navigate to other fragments. The log row shows a
 * message and then opens the system file picker. Taps are ignored when the host is not
 * MainActivity.
 */
package com.raltalia.bms.ui.paramset;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.bean.BluetoothCmd;
import com.raltalia.bms.ui.BaseFragmentConfig;
import com.raltalia.bms.ui.MainActivity;
import com.raltalia.bms.ui.components.CommonDialog;

public class SystemSettingFragment extends Fragment implements BaseFragmentConfig {

    /**
     * Row order defines the tag values handled in onItemClick, so reordering these titles changes
     * which action each row triggers.
     */
    private static final String[] titles = new String[]{"恢复出厂设置", "升级固件", "关于我们", "验证密码和修改密码", "本地日志"};

    public static SystemSettingFragment newInstance() {
        Bundle args = new Bundle();
        SystemSettingFragment fragment = new SystemSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_setting, container, false);
    }

    @Override
    public void initView(View containerView) {

        LinearLayout container = containerView.findViewById(R.id.container);
        // Clears earlier rows so that calling initView again does not duplicate the menu.
        container.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            View itemLyt = getLayoutInflater().inflate(R.layout.item_sys, container, false);
            itemLyt.setTag(i);
            itemLyt.setOnClickListener(v -> onItemClick(v));
            TextView title = itemLyt.findViewById(R.id.titleTv);
            title.setText(titles[i]);
            ImageView rightArrow = itemLyt.findViewById(R.id.accessIv);
            // Only rows 0 and 1, reset and upgrade, hide the arrow. The other three rows keep it.
            if (i == 0 || i == 1) {
                rightArrow.setVisibility(View.GONE);
            }
            container.addView(itemLyt);
        }
    }

    private void onItemClick(View v) {
        // The tag set in initView is the row position, stored as an Integer and unboxed here.
        int tag = (int) v.getTag();
        if (getActivity() instanceof MainActivity) {
            switch (tag) {
                case 0:
                    CommonDialog.newInstance("是否确定恢复出厂设置？")
                            .showNow(getFragmentManager(), new CommonDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onConfirm() {
                                    // The dialog can be confirmed after the fragment has detached,
                                    // so a null activity skips the restore command.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    ((MainActivity) getActivity()).writeWithApply(BluetoothCmd.restoreFactorySettingCmd());
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
                case 1:
                    // The message asks the user to put upgrade-bms.bin in the SD card root before
                    // confirming. This fragment does not itself check that the file exists.
                    CommonDialog.newInstance("确定要升级固件吗？ 并确保将upgrade-bms.bin文件放在SD卡根目录下后继续。")
                            .showNow(getFragmentManager(), new CommonDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onConfirm() {
                                    // On confirm, the shouldUpdate flag is set on MainActivity
                                    // before upgradeRom is called. A null activity skips both
                                    // calls.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    ((MainActivity) getActivity()).setShouldUpdate(true);
                                    ((MainActivity) getActivity()).upgradeRom();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
                case 2:
                    ((MainActivity) getActivity()).navToFragment(AboutUsFragment.newInstance());
                    break;
                case 3:
                    ((MainActivity) getActivity()).navToFragment(PwdSetFragment.newInstance());
                    break;
                case 4:
                    CommonDialog.newInstance("请前往文件夹/sdcard/mybms查看")
                            .showNow(getFragmentManager(), new CommonDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onConfirm() {
                                    // Opens a picker for any openable file, with request code 1,
                                    // after the message has pointed the user to the log folder.
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("*/*");//无类型限制
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    startActivityForResult(intent, 1);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
            }
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.sys_setting;
    }

    @Override
    public void initData() {

    }
}
