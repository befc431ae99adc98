package com.raltalia.bms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.raltalia.bms.R;
import com.raltalia.bms.standin.StandInBms;
import com.raltalia.bms.standin.StandInHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The location screen against the stand-in BMS. Its GPS timer never stops, so this class runs in a
 * JVM of its own (surefire's reuseForks=false) and its polling reaches no other test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    StandInBms bms;

    @Before
    public void setUp() {
        bms = BluetoothJobsTest.installedBms();
    }

    private List<byte[]> gpsRequests() {
        return bms.frames.stream().filter(f -> f[2] == 0x06).collect(Collectors.toList());
    }

    @Test
    public void locationShowsItsThirteenRowsAndPollsGpsEverySecond() {
        MainActivity main = BluetoothJobsTest.connectedMain();
        int before = gpsRequests().size();
        View screen = MineJobsTest.openMine(main, R.string.location_info);
        List<String> labels = BluetoothJobsTest.texts(screen.findViewById(R.id.item_container), R.id.nameTv);
        assertEquals(13, labels.size());
        assertEquals(List.of("告警标志", "定位时间"), List.of(labels.get(0), labels.get(12)));
        assertTrue(StandInHost.idleUntil(() -> gpsRequests().size() - before >= 3, 2600));
        assertTrue(gpsRequests().stream().allMatch(f -> f[5] == 0x6C));
    }
}
