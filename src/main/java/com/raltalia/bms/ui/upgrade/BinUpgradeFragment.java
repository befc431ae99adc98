/*
 * Downloads firmware images and flashes them over Bluetooth for three targets, chosen by tab
 * index: 0 BMS software, 1 GPRS, 2 boot. Views are bound in onViewCreated, but the view model is
 * only created in onActivityCreated, so the click handlers set up earlier reach it only when they
 * are tapped. The download and read buttons act on the version text field and the current tab.
 * View-model LiveData drives the button states, the version label, the toasts and the progress
 * bar. mCurrentTabIndex holds the tab state, and updateTabs copies it into the view model.
 */
package com.raltalia.bms.ui.upgrade;

import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.lifecycle.ViewModelProvider;

import com.raltalia.bms.R;
import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.ui.BmsViewModelFactory;

import java.util.Locale;

public class BinUpgradeFragment extends Fragment {

    private LinearLayout mTabLayout;
    private EditText serverConfigEt;
    private EditText softwareVersionEt;
    private Button downloadBtn;
    private Button upgradeBtn;
    private Button readBtn;
    private TextView binVersionTv;
    private ProgressBar progressBar;
    private TextView progressText;

    private BinUpgradeViewModel mViewModel;
    /**
     * Selected tab, 0 to 2. It decides which version reply may fill the text field and what the
     * read button does.
     */
    private int mCurrentTabIndex = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bin_upgrade, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = view.findViewById(R.id.tabContainer);
        serverConfigEt = view.findViewById(R.id.server_config_tv);
        softwareVersionEt = view.findViewById(R.id.software_et);
        downloadBtn = view.findViewById(R.id.downloadButton);
        upgradeBtn = view.findViewById(R.id.start_upgrade_btn);
        readBtn = view.findViewById(R.id.readButton);
        binVersionTv = view.findViewById(R.id.binVersionTv);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressTv);
        // Default server base. downloadBin adds the download path and the file name to the trimmed
        // text of this field.
        serverConfigEt.setText("https://www.upgrade-server.example:10000");
        binVersionTv.setText(R.string.bin_upgrade_version);
        // Starts with the version cached in BmsBluetoothManager. On tab 0, software version
        // replies replace it later.
        softwareVersionEt.setText(BmsBluetoothManager.softwareVersion);

        initTabs();
        initButtons();
    }

    @Override
    public void onActivityCreated(Bundle activityCreated) {
        super.onActivityCreated(activityCreated);
        // The view model is scoped to this fragment, so it and its downloaded images outlive a
        // recreated view.
        mViewModel = new ViewModelProvider(this, BmsViewModelFactory.getInstance(getActivity().getApplication())).get(BinUpgradeViewModel.class);
        mViewModel.getDownloadState().observe(getViewLifecycleOwner(), isDownloading -> {
            downloadBtn.setEnabled(!isDownloading);
            downloadBtn.setText(isDownloading ? R.string.downloading : R.string.download);
        });
        // The label shows the fixed prefix followed by a version. That version comes from the
        // downloaded image, or from the image stored for the newly selected tab.
        mViewModel.getBinVersion().observe(getViewLifecycleOwner(), s -> binVersionTv.setText(getString(R.string.bin_upgrade_version) + s));
        mViewModel.getUpgradeMsg().observe(getViewLifecycleOwner(), s -> {
            if (!TextUtils.isEmpty(s)) {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
        // Boot and software version replies share one field. Each is shown only while its own tab
        // is selected, so a reply that arrives after a tab switch is dropped.
        mViewModel.getBootVersion().observe(getViewLifecycleOwner(), s -> {
            if (mCurrentTabIndex == 2) {
                softwareVersionEt.setText(s);
            }
        });
        mViewModel.getSoftwareVersion().observe(getViewLifecycleOwner(), s -> {
            if (mCurrentTabIndex == 0) {
                softwareVersionEt.setText(s);
            }
        });
        mViewModel.getDownloadMsg().observe(getViewLifecycleOwner(), s -> {
            if (!TextUtils.isEmpty(s)) {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
        // Negative values are ignored here. A value of 0 or 1 marks the upgrade as under way, and
        // 100 restores the button label and reports success.
        mViewModel.getUpgradeProgress().observe(getViewLifecycleOwner(), progress -> {

            if (progress >= 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                progressText.setText(String.format(Locale.US, "%d%%", progress));

                if (progress == 0x00 || progress == 0x01) {
                    upgradeBtn.setText(R.string.upgrading_msg);
                }

                if (progress == 100) {
                    upgradeBtn.setText(R.string.start_upgrade);
                    Toast.makeText(getContext(), getString(R.string.upgrade_sucess, "BMS"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initButtons() {
        downloadBtn.setOnClickListener(v -> {
            // The field text serves as the remote file name and also as the local file name in the
            // downloads folder.
            String boardVersion = softwareVersionEt.getText().toString().trim();
            if (boardVersion.isEmpty()) {
                Toast.makeText(getContext(), R.string.softversion_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            mViewModel.downloadBin(serverConfigEt.getText().toString().trim(), boardVersion);
        });

        // Upgrades whichever image is stored for the tab that is current in the view model.
        upgradeBtn.setOnClickListener(v -> mViewModel.startUpgrade());

        // Tab 1 has no version read, so on that tab the button only clears the field.
        readBtn.setOnClickListener(v -> {
            if (mCurrentTabIndex == 2) {
                mViewModel.readBootVersion();
            } else if (mCurrentTabIndex == 1) {
                softwareVersionEt.setText("");
            } else if (mCurrentTabIndex == 0) {
                mViewModel.readBmsSoftwareVersion();
            }
        });
    }

    /**
     * Each child of the tab container must be a TextView. Only text colours are set here;
     * backgrounds change on the first click, through updateTabs.
     */
    private void initTabs() {
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) mTabLayout.getChildAt(i);
            int finalIndex = i;
            tv.setOnClickListener(v -> {
                mCurrentTabIndex = finalIndex;
                updateTabs();
            });
            tv.setTextColor(getResources().getColor(mCurrentTabIndex == i ? R.color.colorPrimary: R.color.font_color_gray, getContext().getTheme()));
        }
    }

    /**
     * The field is cleared before the boot read so an old value is not taken for the reply. Tab 0
     * keeps its text until the software version arrives. selectedTab then shows the version of the
     * image held for the new tab.
     */
    private void updateTabs() {
        if (mCurrentTabIndex == 2) {
            softwareVersionEt.setText("");
            mViewModel.readBootVersion();
        } else if (mCurrentTabIndex == 1) {
            softwareVersionEt.setText("");
        } else if (mCurrentTabIndex == 0) {
            mViewModel.readBmsSoftwareVersion();
        }
        mViewModel.selectedTab(mCurrentTabIndex);
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) mTabLayout.getChildAt(i);
            tv.setBackground(getResources().getDrawable(mCurrentTabIndex == i ? R.drawable.bg_tab_selected : R.drawable.bg_tab_default, getContext().getTheme()));
            tv.setTextColor(getResources().getColor(mCurrentTabIndex == i ? R.color.colorPrimary: R.color.font_color_gray, getContext().getTheme()));
        }
    }

}
