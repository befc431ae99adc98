/*
 * Hosts PermissionCheckerFragment in the content container and builds a PermissionCheckViewModel
 * from BmsViewModelFactory, which the fragment reaches through getViewModel.
 */
package com.raltalia.bms.ui.permission;

import androidx.appcompat.app.AppCompatActivity;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.BaseActivityConfig;
import com.raltalia.bms.ui.BmsViewModelFactory;
import com.raltalia.bms.ui.paramset.PermissionCheckerFragment;

public class PermissionCheckActivity extends AppCompatActivity implements BaseActivityConfig {
    private PermissionCheckViewModel mViewModel;

    @Override
    public void initView() {
        setContentView(R.layout.activity_params_settings_details);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new PermissionCheckerFragment())
                .commit();
        mViewModel = BmsViewModelFactory.getInstance(getApplication()).create(PermissionCheckViewModel.class);
    }

    /**
     * Returns null until initView has run.
     */
    public PermissionCheckViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.permission_check;
    }
}
