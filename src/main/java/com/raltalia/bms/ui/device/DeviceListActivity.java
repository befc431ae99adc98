/*
 * Scans for Bluetooth LE devices whose name contains "ANT", lists them, and connects to the one
 * the user taps through the Bluetooth manager singleton. onCreate requests fine location
 * permission, and the permission result starts a scan. onStart also rescans, while onStop clears
 * the found devices and stops scanning. Each scan hit is added to a copy-on-write list, and a
 * fresh copy of it is submitted to the adapter. A tap sets a flag that blocks further taps until
 * the connect callback or a 15-second timeout clears it. On success, the address and name are
 * saved to shared preferences and the activity finishes.
 */
package com.raltalia.bms.ui.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalia.bms.R;
import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.ui.BaseActivityConfig;
import com.raltalia.bms.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class DeviceListActivity extends AppCompatActivity implements BaseActivityConfig {

    /**
     * Matched in onActivityResult: cancelling the enable-Bluetooth prompt closes this screen.
     */
    private final static int REQUEST_ENABLE_BT = 1;
    private final List<BluetoothDevice> mDevices = new CopyOnWriteArrayList<>();
    private TextView mDeviceCountTv;
    private BluetoothAdapter mBluetoothAdapter;
    private DeviceListAdapter mAdapter;
    /**
     * Set when a connection starts and cleared by the connect callback or the timeout. While it is
     * true, taps on list rows are ignored.
     */
    private boolean isConnecting = false;
    /**
     * Created with the no-argument constructor during construction, so it posts to the main
     * looper. It holds the connect timeout and is emptied in onDestroy.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // A null adapter means the device has no Bluetooth. The method returns before asking for
        // permission, so no scan starts.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Timber.i("onCreate.");
        // onRequestPermissionsResult starts a scan without checking this request code or whether
        // permission was granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_device_list);
        mDeviceCountTv = findViewById(R.id.deviceCountTv);
        initListView();
        findViewById(R.id.skipTv).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.refreshTv).setOnClickListener(view -> {
            mDevices.clear();
            // submitList ignores a list instance it already holds, so each update passes a new
            // ArrayList copy for the diff to run against.
            mAdapter.submitList(new ArrayList<>(mDevices));
            mDeviceCountTv.setText("");
            doDiscovery();
        });
    }

    private void initListView() {
        RecyclerView mListView = findViewById(R.id.list);
        // The click handler is the adapter's item listener. It marks the tapped address as
        // connecting, asks the manager to connect, and arms the timeout.
        mListView.setAdapter(mAdapter = new DeviceListAdapter(device -> {
            if (isConnecting) {
                return;
            }
            isConnecting = true;
            mAdapter.setConnectAddress(device.getAddress());
            // The completion callback saves the last connected address under "device-mac-address"
            // and the device name under a key equal to its address. It then hands UI work to the
            // main thread through runOnUiThread.
            BmsBluetoothManager.getInstance().connect(device.getAddress(), () -> {
                Timber.i("connected and read complete.");
                isConnecting = false;
                SharedPrefsUtils.setStringPreference(getApplication(), "device-mac-address", device.getAddress());
                SharedPrefsUtils.setStringPreference(getApplication(), device.getAddress(), device.getName());
                BmsBluetoothManager.getInstance().setCurrentDevice(device);
                runOnUiThread(() -> {
                    mAdapter.setConnectAddress(null);
                    finish();
                });
            });
            // Fires 15 * 1000 = 15000 ms after the tap. It clears the connecting highlight and the
            // flag, cancels the manager's connect timer, and shows a timeout toast.
            mHandler.postDelayed(() -> {
                mAdapter.setConnectAddress(null);
                isConnecting = false;
                BmsBluetoothManager.getInstance().cancelConnectTimer();
                Toast.makeText(DeviceListActivity.this, R.string.connected_time_out, Toast.LENGTH_SHORT).show();
            }, 15 * 1000);
        }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doDiscovery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_CANCELED) {
                finish();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.i("onResume.");
        // On each resume while Bluetooth is off, the user is asked to enable it. The outcome
        // arrives in onActivityResult.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.i("onStart");
        doDiscovery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.i("onStop");
        mDevices.clear();
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // onStart scans again
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(mScanCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.i("onDestroy.");
        // The adapter is null when onCreate finished early on devices without Bluetooth
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter != null ? mBluetoothAdapter.getBluetoothLeScanner() : null;
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(mScanCallback);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps only devices that are not yet listed, have a non-empty name, and have a name
     * containing "ANT". BluetoothDevice equality compares addresses, so the same device reported
     * again is skipped.
     */
    private final ScanCallback mScanCallback = new ScanCallback(){
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice bluetoothDevice = result.getDevice();
            Timber.i("Device found. %s", bluetoothDevice.getAddress());
            if (!mDevices.contains(bluetoothDevice) && !TextUtils.isEmpty(bluetoothDevice.getName())
                    && bluetoothDevice.getName().contains("ANT")) {
                mDevices.add(bluetoothDevice);
                mAdapter.submitList(new ArrayList<>(mDevices));
                mDeviceCountTv.setText(String.valueOf(mDevices.size()));
            }

        }
    };

    /**
     * Stopping before starting lets onStart, the permission result and the refresh button each
     * restart the scan. Otherwise the same callback could be registered twice, and the second
     * start would fail.
     */
    private void doDiscovery() {
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        Timber.i("do discovery.");
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(mScanCallback);
            bluetoothLeScanner.startScan(mScanCallback);
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.device_list;
    }
}
