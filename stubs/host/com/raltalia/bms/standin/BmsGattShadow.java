// A Robolectric shadow used by the stand-in BMS (StandInBms): Robolectric's own BluetoothGatt
// shadow, plus a link to the stand-in when one is attached through the connectGatt interceptor.
// Writes go to the device; its callbacks and notifications are posted on the main looper.
// Registered with shadows= in src/test/resources/robolectric.properties.
package com.raltalia.bms.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(BluetoothGatt.class)
public class BmsGattShadow extends ShadowBluetoothGatt {
    private static final List<BmsGattShadow> OPEN = new CopyOnWriteArrayList<>(); // links of all tests
    @RealObject private BluetoothGatt gatt;
    private volatile StandInBms device;                   // null: plain ShadowBluetoothGatt
    private volatile BluetoothGattCharacteristic channel;
    private volatile boolean localNotify, remoteNotify;

    public static BmsGattShadow of(BluetoothGatt g) {
        Object s = Shadow.extract(g);
        if (!(s instanceof BmsGattShadow)) {
            throw new IllegalStateException("BmsGattShadow is not active: add shadows=com.raltalia.bms.standin.BmsGattShadow,"
                    + "com.raltalia.bms.standin.BmsScannerShadow to src/test/resources/robolectric.properties");
        }
        return (BmsGattShadow) s;
    }

    /** From the connectGatt interceptor: the connection shows up later, on the main looper. */
    void attach(StandInBms d) {
        device = d;
        channel = d.newGattService().getCharacteristic(StandInBms.CHARACTERISTIC);
        addDiscoverableService(channel.getService());
        d.post(() -> {
            if (!isClosed() && d.connectable) {
                d.connected(this);
                OPEN.add(this);
                notifyConnection(d.mac);
            }
        });
    }

    /**
     * Ends the links left open by earlier tests in this JVM, as the end of the app's process
     * would: the app's singletons outlive a test, and an old BluetoothLeService would otherwise
     * go on reporting "connected". Called by StandInBms.install and StandInHost.enableBluetooth.
     */
    static void closeStale() {
        for (BmsGattShadow link : OPEN) {
            if (link.device.live()) continue;
            OPEN.remove(link);
            link.lose(link.device.mac);
        }
    }

    /** Link loss (StandInBms.dropLink). */
    void lose(String mac) {
        OPEN.remove(this);
        if (isConnected() && !isClosed()) notifyDisconnection(mac);
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        StandInBms d = device;
        if (d == null) return super.discoverServices();
        if (!isConnected() || isClosed()) return false;
        d.post(() -> {
            if (isConnected() && !isClosed()) super.discoverServices();
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        if (device == null) return super.setCharacteristicNotification(c, enable);
        if (c == null || !StandInBms.CHARACTERISTIC.equals(c.getUuid())) return false;
        localNotify = enable;
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor d) {
        if (device == null) return super.writeDescriptor(d);
        return writeDescriptorNow(d, d.getValue()) == BluetoothStatusCodes.SUCCESS;
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected int writeDescriptor(BluetoothGattDescriptor d, byte[] value) {
        if (device == null) return super.writeDescriptor(d, value);
        return writeDescriptorNow(d, value);
    }

    private int writeDescriptorNow(BluetoothGattDescriptor d, byte[] value) {
        StandInBms dev = device;
        if (!dev.live() || !isConnected() || isClosed()) return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        if (StandInBms.CCC.equals(d.getUuid()) && d.getCharacteristic() != null
                && StandInBms.CHARACTERISTIC.equals(d.getCharacteristic().getUuid())) {
            remoteNotify = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }
        dev.post(() -> {
            if (!isClosed()) getGattCallback().onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS);
        });
        return BluetoothStatusCodes.SUCCESS;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        if (device == null) return super.writeCharacteristic(c);
        return write(c, c.getValue()) == BluetoothStatusCodes.SUCCESS;
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic c, byte[] value, int writeType) {
        if (device == null) return super.writeCharacteristic(c, value, writeType);
        return write(c, value);
    }

    /** Every write is taken, in order, from whatever thread: the app writes without waiting for acks. */
    private int write(BluetoothGattCharacteristic c, byte[] value) {
        StandInBms d = device;
        if (!d.live() || !isConnected() || isClosed()) return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        if (c == null || value == null || !StandInBms.CHARACTERISTIC.equals(c.getUuid())) {
            return BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED;
        }
        d.receive(this, value.clone(), () -> {
            if (!isClosed()) getGattCallback().onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
        });
        return BluetoothStatusCodes.SUCCESS;
    }

    /**
     * One notification, run on the main looper. The value is handed over on a copy of the
     * characteristic, so the app's writer threads, which set their bytes on the characteristic
     * itself just before writing, never pick up a notification's bytes.
     */
    void notifyChunk(byte[] chunk) {
        if (isClosed() || !isConnected() || !localNotify || !remoteNotify) return;
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(channel.getUuid(),
                channel.getProperties(), channel.getPermissions());
        c.setValue(chunk.clone());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getGattCallback().onCharacteristicChanged(gatt, c, chunk.clone());
        } else {
            getGattCallback().onCharacteristicChanged(gatt, c);
        }
    }
}
