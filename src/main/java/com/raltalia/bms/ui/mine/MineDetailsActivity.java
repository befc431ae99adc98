/*
 * Hosts one detail screen picked from the Mine menu. The string resource id passed under KEY_TITLE
 * selects which fragment fills content_container, and it is also returned as the toolbar title, so
 * the screen content and its title always come from the same extra.
 */
package com.raltalia.bms.ui.mine;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.BaseActivityConfig;
import com.raltalia.bms.ui.location.LocationFragment;
import com.raltalia.bms.ui.log.SystemLogFragment;
import com.raltalia.bms.ui.paramset.AboutUsFragment;
import com.raltalia.bms.ui.sysinfo.SystemInfoFragment;
import com.raltalia.bms.ui.upgrade.BinUpgradeFragment;

/**
 * 我的 详情
 */
public class MineDetailsActivity extends AppCompatActivity implements BaseActivityConfig {
    /**
     * Intent extra key whose value is a string resource id, not display text.
     */
    public static final String KEY_TITLE = "key_title";


    @Override
    public void initView() {
        setContentView(R.layout.activity_system_log);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, getFragmentByTitle())
                .commit();
    }

    private Fragment getFragmentByTitle() {

        // When the extra is absent this is -1, which matches none of the ids below, so the screen
        // falls through to a blank Fragment.
        int title = getIntent().getIntExtra(KEY_TITLE, -1);
        if (title == R.string.about_us) {
            return new AboutUsFragment();
        }
        if (title == R.string.system_log) {
            return new SystemLogFragment();
        }
        if (title == R.string.system_info) {
            return new SystemInfoFragment();
        }
        if (title == R.string.upgrade_bin) {
            return new BinUpgradeFragment();
        }
        if (title == R.string.location_info) {
            return new LocationFragment();
        }
        return new Fragment();
    }

    @Override
    public int getToolbarTitle() {
        return getIntent().getIntExtra(KEY_TITLE, -1);
    }
}
