/*
 * Robolectric tests that start MainActivity as a launch would and walk its screens: the four
 * bottom tabs and the fragment each shows, the device list a first start opens, and the activities
 * the parameter and mine menus start. The static helpers start and settle activities, find the one
 * visible fragment, pop started intents and follow a menu row to its screen. BluetoothJobsTest,
 * LocationJobsTest and MineJobsTest call these helpers too, so changing what they assert or return
 * changes those tests as well.
 */
package com.raltalia.bms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.raltalia.bms.R;
import com.raltalia.bms.standin.StandInHost;
import com.raltalia.bms.ui.components.BottomTabItem;
import com.raltalia.bms.ui.components.BottomTabs;
import com.raltalia.bms.ui.control.ControlFragment;
import com.raltalia.bms.ui.device.DeviceListActivity;
import com.raltalia.bms.ui.home.HomeFragment;
import com.raltalia.bms.ui.log.SystemLogFragment;
import com.raltalia.bms.ui.location.LocationFragment;
import com.raltalia.bms.ui.mine.MineDetailsActivity;
import com.raltalia.bms.ui.mine.MineFragment;
import com.raltalia.bms.ui.paramset.AboutUsFragment;
import com.raltalia.bms.ui.paramset.ParamSettingFragment;
import com.raltalia.bms.ui.paramset.ParamSettingsDetailsActivity;
import com.raltalia.bms.ui.paramset.ParamsFormFragment;
import com.raltalia.bms.ui.paramset.PermissionCheckerFragment;
import com.raltalia.bms.ui.permission.PermissionCheckActivity;
import com.raltalia.bms.ui.sysinfo.SystemInfoFragment;
import com.raltalia.bms.ui.upgrade.BinUpgradeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The app as the launcher starts it: the main screen, its tabs and the screens its menus open.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Makes the app's service bindable before any activity starts, since every test here
        // starts MainActivity.
        StandInHost.bindableService();
    }

    static MainActivity startMain() {
        // setup() takes the activity through create, start and resume; the 100 idle lets work
        // posted during start-up run before the caller checks the screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInHost.idleFor(100);
        return activity;
    }

    static Fragment shownFragment(FragmentActivity activity) {
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).collect(Collectors.toList());
        // Exactly one visible fragment is required, so a tab switch that leaves the old fragment
        // showing, or shows none, fails here.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** The next activity the app started with startActivity, skipping permission requests. */
    static Intent nextStarted(Activity activity) {
        // Each call pops one intent from the shadow's queue; component-less ones are dropped, and
        // null means the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    static <T extends Activity> T open(Intent intent, Class<T> expected) {
        // Fails unless the intent names exactly the expected class, then builds that activity from
        // the same intent so its extras reach it, and idles 100 for its start-up work.
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        StandInHost.idleFor(100);
        return activity;
    }

    /** Taps tab `tab` of the main screen and returns the rows of its menu. */
    static ViewGroup menuRows(MainActivity main, int tab) {
        ((BottomTabs) main.findViewById(R.id.tabs)).getTabAtPosition(tab).performClick();
        StandInHost.idleFor(50);
        // The 50 idle lets the tab switch settle so shownFragment sees only the new fragment; the
        // children of its container are the menu rows.
        return shownFragment(main).getView().findViewById(R.id.container);
    }

    /** Taps tab `tab` of the main screen, then its menu row titled title; opens the screen that row starts. */
    static <T extends Activity> T openMenuRow(MainActivity main, int tab, int title, Class<T> screen) {
        ViewGroup rows = menuRows(main, tab);
        // Every row whose title matches is clicked, not only the first.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.titleTv);
            if (name.getText().toString().equals(main.getString(title))) rows.getChildAt(i).performClick();
        }
        Intent intent;
        // Skips intents for other classes, such as the device list a first start opens; if none
        // matches, intent ends null and open fails on it.
        do {
            intent = nextStarted(main);
        } while (intent != null && !intent.getComponent().getClassName().equals(screen.getName()));
        return open(intent, screen);
    }

    static Fragment contentFragment(FragmentActivity activity) {
        // The fragment a details or permission activity puts in its content container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    @Test
    public void mainScreenHasFourTabsThatSwitchTheirFragments() {
        MainActivity activity = startMain();
        BottomTabs tabs = activity.findViewById(R.id.tabs);
        int[] titles = {R.string.real_status, R.string.param_settings, R.string.bms_control, R.string.mine};
        Class<?>[] fragments = {HomeFragment.class, ParamSettingFragment.class, ControlFragment.class, MineFragment.class};
        assertEquals(4, tabs.getBottomTabItemList().size());
        assertTrue(shownFragment(activity) instanceof HomeFragment);
        // The order 1, 2, 3, 0 makes each click change the selection and ends back on the home
        // fragment; child 1 of a tab is its title text.
        for (int i : new int[]{1, 2, 3, 0}) {
            BottomTabItem tab = tabs.getTabAtPosition(i);
            assertEquals(activity.getString(titles[i]), ((TextView) tab.getChildAt(1)).getText().toString());
            tab.performClick();
            StandInHost.idleFor(50);
            assertTrue(tab.isSelected());
            assertEquals(fragments[i], shownFragment(activity).getClass());
        }
        // Selects tab 3, then cuts the private configList to two tabs so the selected position no
        // longer exists; tapping tab 0 must still show the home fragment.
        tabs.getTabAtPosition(3).performClick();
        List<BottomTabItem.Config> configs = ReflectionHelpers.getField(tabs, "configList");
        tabs.setItems(new ArrayList<>(configs.subList(0, 2)));  // fewer tabs than the selected position
        tabs.getTabAtPosition(0).performClick();
        StandInHost.idleFor(50);
        assertTrue(shownFragment(activity) instanceof HomeFragment);
    }

    @Test
    public void firstStartOpensTheDeviceList() {
        // With no device saved, start-up's first started activity is the device list.
        MainActivity main = startMain();
        DeviceListActivity list = open(nextStarted(main), DeviceListActivity.class);
        assertEquals(list.getString(R.string.device_list), list.getTitle().toString());
        assertNotNull(list.findViewById(R.id.list));
    }

    @Test
    public void parameterMenuOpensEachGroupsForm() {
        MainActivity main = startMain();
        ViewGroup rows = menuRows(main, 1);
        // One menu row per entry of the string array, in the same order.
        String[] groups = main.getResources().getStringArray(R.array.params_settings_array);
        assertEquals(groups.length, rows.getChildCount());
        nextStarted(main);                                            // the device list of the first start
        for (int i = 0; i < groups.length; i++) {
            rows.getChildAt(i).performClick();
            // The permission-check row opens PermissionCheckActivity; every other row opens a
            // details screen titled with its group and holding a ParamsFormFragment.
            if (groups[i].equals(main.getString(R.string.permission_check))) {
                open(nextStarted(main), PermissionCheckActivity.class);
                continue;
            }
            ParamSettingsDetailsActivity details = open(nextStarted(main), ParamSettingsDetailsActivity.class);
            assertEquals(groups[i], details.getTitle().toString());
            assertTrue(groups[i], contentFragment(details) instanceof ParamsFormFragment);
        }
    }

    @Test
    public void mineMenuOpensItsSixScreens() {
        MainActivity main = startMain();
        ViewGroup rows = menuRows(main, 3);
        assertEquals(6, rows.getChildCount());
        // Drops the first start's device-list intent so the following pops belong to the rows.
        nextStarted(main);
        // Row 0 opens the permission check; rows 1 to 5 each open MineDetailsActivity holding
        // fragments[i - 1].
        rows.getChildAt(0).performClick();
        PermissionCheckActivity permission = open(nextStarted(main), PermissionCheckActivity.class);
        assertTrue(contentFragment(permission) instanceof PermissionCheckerFragment);
        Class<?>[] fragments = {BinUpgradeFragment.class, LocationFragment.class, AboutUsFragment.class,
                SystemInfoFragment.class, SystemLogFragment.class};
        for (int i = 1; i < 6; i++) {
            rows.getChildAt(i).performClick();
            MineDetailsActivity details = open(nextStarted(main), MineDetailsActivity.class);
            Fragment fragment = contentFragment(details);
            assertEquals(fragments[i - 1], fragment.getClass());
            if (fragment instanceof AboutUsFragment) {
                TextView version = fragment.getView().findViewById(R.id.versionTv);
                assertEquals("版本：1.3.25", version.getText().toString());
            }
        }
    }
}
