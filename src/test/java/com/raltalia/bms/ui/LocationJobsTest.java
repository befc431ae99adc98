/*
 * Opens the location screen from the mine tab of a connected home and checks its thirteen rows,
 * that it sends a GPS read about once a second, and that removing its fragment stops those reads.
 */
package com.raltalia.bms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.raltalia.bms.R;
import com.raltalia.bms.standin.StandInBms;
import com.raltalia.bms.standin.StandInHost;
import com.raltalia.bms.ui.mine.MineDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The location screen against the stand-in BMS.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    StandInBms bms;

    @Before
    public void setUp() {
        bms = BluetoothJobsTest.installedBms();
    }

    private List<byte[]> gpsRequests() {
        // Every frame bms received whose function byte, at index 2, is 0x06.
        return bms.frames.stream().filter(f -> f[2] == 0x06).collect(Collectors.toList());
    }

    @Test
    public void locationShowsItsThirteenRowsAndPollsGpsEverySecondUntilItCloses() {
        MainActivity main = BluetoothJobsTest.connectedMain();
        // Reads sent before the screen opens are left out of the count.
        int before = gpsRequests().size();
        MineDetailsActivity details = AppStartTest.openMenuRow(main, 3, R.string.location_info, MineDetailsActivity.class);
        View screen = AppStartTest.contentFragment(details).getView();
        List<String> labels = BluetoothJobsTest.texts(screen.findViewById(R.id.item_container), R.id.nameTv);
        assertEquals(13, labels.size());
        assertEquals(List.of("告警标志", "定位时间"), List.of(labels.get(0), labels.get(12)));
        // At least three new reads within 2600 ms only holds if polling runs about once a second.
        assertTrue(StandInHost.idleUntil(() -> gpsRequests().size() - before >= 3, 2600));
        assertTrue(gpsRequests().stream().allMatch(f -> f[5] == 0x6C));

        details.getSupportFragmentManager().beginTransaction().remove(AppStartTest.contentFragment(details)).commitNow();
        // The 100 idle lets a read already under way finish; after that none may be added over
        // 1500.
        StandInHost.idleFor(100);
        int after = gpsRequests().size();
        StandInHost.idleFor(1500);
        assertEquals(after, gpsRequests().size());
    }
}
