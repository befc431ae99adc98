/*
 * Polls the Bluetooth manager for GPS data once a second and receives replies through the
 * BmsGpsCallback registration, logging each reply as hex. The constructor registers this model
 * with the singleton manager and starts the timer. onCleared cancels the timer and registers null
 * in place of this model, so no more reads are sent and the manager no longer holds it. The data
 * is only logged and is not exposed to the UI.
 */
package com.raltalia.bms.ui.location;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.bluetooth.BmsGpsCallback;
import com.raltalia.bms.utils.HexString;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class LocationViewModel extends AndroidViewModel implements BmsGpsCallback {
    /**
     * The Timer runs its tasks on its own background thread, so readGpsData is called off the main
     * thread.
     */
    private final Timer mTimer = new Timer();

    public LocationViewModel(@NonNull Application application) {
        super(application);
        BmsBluetoothManager.getInstance().registerGpsCallback(this);
        // With a delay of 0 and a period of 1000 ms, the first read runs at once. Each later read
        // is scheduled 1 s after the previous one started.
        mTimer.schedule(new TimerTask() {
                                 @Override
                                 public void run() {
                                     readGpsData();
                                 }
                             }
                , 0, 1000/*每1秒更新一次*/);
    }

    public void readGpsData() {
        BmsBluetoothManager.getInstance().readGpsData();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Timber.i("onCleared.");
        // cancel stops future runs, but a read already in progress still finishes.
        mTimer.cancel();
        BmsBluetoothManager.getInstance().registerGpsCallback(null);
    }

    @Override
    public void onGpsData(byte[] data) {
        // Reply bytes are only written to the log as hex text.
        Timber.i("gps data: %s", HexString.bytesToHex(data));
    }
}
