/*
 * Owns the single BluetoothGatt connection to the BMS and reports its progress to the
 * BmsBluetoothManager singleton. Clients bind, call initialize to fetch the adapter, then connect
 * with a device address. A connection leads to service discovery and then to enabling
 * notifications on the BMS characteristic. Only a successful descriptor write marks the link
 * ready. Each notification's bytes go to readRawData, while requests go out through
 * writeCharacteristic on the current gatt.
 */
package com.raltalia.bms.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.utils.BmsGattAttributes;

import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * Holds the GATT link to the BMS: discovers its service, turns on its notifications and hands every
 * notification to BmsBluetoothManager.
 */
public class BluetoothLeService extends Service {
    /**
     * The standard Client Characteristic Configuration descriptor, which a client writes to switch
     * a characteristic's notifications on.
     */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Volatile because the GATT callback sets it on a Bluetooth binder thread while
     * getConnectionState may read it from another thread.
     */
    private volatile int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Timber.i("connection state: %s, status: %s", newState, status);
            // Every state is stored, including connecting and disconnecting, but only connected
            // and disconnected trigger further work.
            mConnectionState = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BmsBluetoothManager.getInstance().setCurrentDevice(gatt.getDevice());
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                reportLinkLoss();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID.fromString(BmsGattAttributes.BMS_WRITE));
            // On failure nothing is reported, so the manager never hears that the link is ready.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Timber.e("bms service not found, status: %s", status);
                return;
            }
            BluetoothGattCharacteristic characteristic =
                    service.getCharacteristic(UUID.fromString(BmsGattAttributes.BMS_CHARACTERISTIC));
            // Both steps are needed: this routes notifications to onCharacteristicChanged locally,
            // and the descriptor write below asks the BMS to send them.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Readiness waits for this write, so requests are not sent before replies can arrive;
            // a failed write reports false.
            BmsBluetoothManager.getInstance().setServicesDiscovered(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Bytes go on one notification at a time, so the manager receives frames in pieces.
            BmsBluetoothManager.getInstance().readRawData(characteristic.getValue());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        // False when the device has no Bluetooth; connect then refuses every address.
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        if (mBluetoothGatt != null) {
            // Closing sends no state change, so the link loss is reported here.
            mBluetoothGatt.close();
            reportLinkLoss();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Set before connectGatt, so getConnectionState reads connecting until the callback
        // reports the outcome.
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        // With autoConnect false, the connection is attempted directly rather than waiting in the
        // background for the device.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return true;
    }

    private static void reportLinkLoss() {
        BmsBluetoothManager.getInstance().setServicesDiscovered(false);
        BmsBluetoothManager.getInstance().setCurrentDevice(null);
    }

    /**
     * A BluetoothProfile state: 2 is connected.
     */
    public int getConnectionState() {
        return mConnectionState;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Read once into a local so that a concurrent connect cannot swap the gatt between the
        // null check and the call.
        BluetoothGatt gatt = mBluetoothGatt;
        return gatt == null ? null : gatt.getServices();
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = mBluetoothGatt;
        return gatt != null && gatt.writeCharacteristic(characteristic);
    }
}
