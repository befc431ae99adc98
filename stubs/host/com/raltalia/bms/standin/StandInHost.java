// Host glue for the stand-in BMS (StandInBms) under Robolectric, shared by tests and the start
// command: Bluetooth on and its permissions granted, the app's BluetoothLeService created and
// bindable as Android would do it, and a main-looper pump that waits for a condition.
package com.raltalia.bms.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.service.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class StandInHost {
    private StandInHost() {
    }

    /**
     * Grants the Bluetooth and location permissions (all denied by default), turns Bluetooth on
     * (off by default) and ends GATT links left by earlier tests (see BmsGattShadow.closeStale),
     * with the connect callback and timer that a device tapped in an earlier test left in the app.
     */
    public static void enableBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BmsGattShadow.closeStale();
        ReflectionHelpers.setField(BmsBluetoothManager.getInstance(), "mConnectedReadCallback", null);
        BmsBluetoothManager.getInstance().cancelConnectTimer();
    }

    /**
     * Creates BluetoothLeService (onCreate, onBind) and registers its binder, so that the app's
     * bindService(new Intent(ctx, BluetoothLeService.class)) gets onServiceConnected posted on
     * the main looper with that binder. Robolectric by itself creates no service and hands a null
     * binder.
     */
    public static ServiceController<BluetoothLeService> bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothLeService.class);
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class, intent).create();
        IBinder binder = service.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothLeService.class), binder);
        return service;
    }

    /**
     * Runs the main looper until cond holds or ms pass; true if it held. The looper's clock moves
     * with real time, so the app's postDelayed work (resends, delayed reads) runs as it would on a
     * phone, in step with its Timer threads.
     */
    public static boolean idleUntil(BooleanSupplier cond, long ms) {
        long start = System.nanoTime(), done = 0;
        while (true) {
            long now = (System.nanoTime() - start) / 1_000_000;
            if (now > done) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
                done = now;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (cond.getAsBoolean()) return true;
            if (now >= ms) return false;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper for ms (real time, the looper's clock along). */
    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }
}
