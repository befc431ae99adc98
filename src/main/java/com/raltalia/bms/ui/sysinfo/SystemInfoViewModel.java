/*
 * Gathers system info strings into a list with fixed slots: 0 and 1 hold the software and hardware
 * versions read from BmsBluetoothManager at construction, 2 the battery id, 3 the chip id, and
 * protect times are appended after them. readSystemInfo sends three requests at 0, 250 and 500 ms
 * through mHandler. Each callback fills its slot and posts the same list object. onCleared drops
 * requests still pending.
 */
package com.raltalia.bms.ui.sysinfo;

import android.app.Application;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.bluetooth.BmsSystemInfoCallback;
import com.raltalia.bms.inst.ParamSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class SystemInfoViewModel extends AndroidViewModel implements BmsSystemInfoCallback {
    private final MutableLiveData<List<String>> mSystemInfo = new MutableLiveData<>();
    /**
     * Copy-on-write, so iteration on the main thread works on a snapshot while callbacks change
     * the list.
     */
    private final List<String> mInfoList = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler();

    public SystemInfoViewModel(@NonNull Application application) {
        super(application);
        BmsBluetoothManager.getInstance().registerSystemInfoCallback(this);
        mInfoList.add(0, BmsBluetoothManager.softwareVersion);
        mInfoList.add(1, BmsBluetoothManager.hardwareVersion);
        // Placeholders keep set(2) and set(3) from throwing IndexOutOfBoundsException before the
        // ids arrive.
        mInfoList.add(2, "");
        mInfoList.add(3, "");
    }

    public LiveData<List<String>> getSystemInfo() {
        return mSystemInfo;
    }

    public void readSystemInfo() {
        readChipId();
        // Staggers the three requests 250 ms apart instead of sending them together.
        mHandler.postDelayed(this::readBatteryId, 250);
        mHandler.postDelayed(this::readSystemProtectTimes, 500);
    }


    public void readChipId() {
        BmsBluetoothManager.getInstance().readChipId();
    }

    public void readBatteryId() {
        // Start address and length of the battery id in the parameter area
        BmsBluetoothManager.getInstance().readBmsParamSettings(ParamSettings.BATTERY_ID_PARAMS_OFFSET, 32);
    }

    public void readSystemProtectTimes() {
        BmsBluetoothManager.getInstance().readSystemProtectTimes();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Timber.i("onCleared.");
        // Removes delayed reads that have not yet run.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onChipId(String chipId) {
        mInfoList.set(3, chipId);
        // Posts the same list instance each time rather than a copy.
        mSystemInfo.postValue(mInfoList);
    }

    @Override
    public void onBatteryId(String id) {
        mInfoList.set(2, id);
        mSystemInfo.postValue(mInfoList);
    }

    @Override
    public void onProtectTimes(int[] times) {
        for (int time : times) {
            // Times are appended, so each onProtectTimes call adds entries instead of replacing
            // earlier ones.
            mInfoList.add(String.valueOf(time));
        }
        mSystemInfo.postValue(mInfoList);
    }
}
