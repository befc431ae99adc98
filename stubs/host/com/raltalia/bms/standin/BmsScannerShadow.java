// A Robolectric shadow used by the stand-in BMS (StandInBms): Robolectric's LE scanner shadow with
// one fix. Robolectric 4.18.1 treats an empty filter list as "match nothing", Android as "no
// filter"; this passes null for an empty list. Registered with shadows= in robolectric.properties.
package com.raltalia.bms.standin;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class BmsScannerShadow extends ShadowBluetoothLeScanner {
    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters == null || filters.isEmpty() ? null : filters, settings, callback);
    }
}
