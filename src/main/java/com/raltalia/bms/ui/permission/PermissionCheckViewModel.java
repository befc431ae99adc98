/*
 * Bridges BmsBluetoothManager permission results to LiveData for the UI. The constructor registers
 * this object as the manager's permission callback, and onCleared registers null in its place.
 * readChipId and verifyPassword send requests, and results come back through onPermissionLevel,
 * onChipIdResult and onError. Those callbacks use postValue, so they may run on any thread.
 */
package com.raltalia.bms.ui.permission;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.bluetooth.BmsPermissionCallback;

import timber.log.Timber;

public class PermissionCheckViewModel extends AndroidViewModel implements BmsPermissionCallback {
    private final MutableLiveData<String> mChipIdData = new MutableLiveData<>();
    private final MutableLiveData<Integer> mPermissionLevel = new MutableLiveData<>();
    private final MutableLiveData<Integer> mError = new MutableLiveData<>();

    public PermissionCheckViewModel(@NonNull Application application) {
        super(application);
        BmsBluetoothManager.getInstance().registerBmsPermissionCallback(this);
    }

    public LiveData<Integer> getError() {
        return mError;
    }

    public LiveData<Integer> getPermissionLevel() {
        return mPermissionLevel;
    }

    public LiveData<String> getChipIdData() {
        return mChipIdData;
    }

    public void readChipId() {
        BmsBluetoothManager.getInstance().readChipId();
    }

    public void verifyPassword(int address, String password) {
        // Address 374 takes its password as dot-separated byte values
        if (address == 374) {
            // split takes a regex, hence the escaped dot; "1.2.300" gives bytes 1, 2 and 44, since
            // 300 & 0xff is 44. A non-numeric part throws NumberFormatException to the caller.
            String[] split = password.split("\\.");
            byte[] passwordBytes = new byte[split.length];
            for (int i = 0; i < split.length; i++) {
                passwordBytes[i] = (byte) (Integer.parseInt(split[i]) & 0xff);
            }
            BmsBluetoothManager.getInstance().verifyPassword(address, passwordBytes);
        } else {
            // Every other address sends the password string unchanged.
            BmsBluetoothManager.getInstance().verifyPassword(address, password);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Timber.d("onCleared.");
        BmsBluetoothManager.getInstance().registerBmsPermissionCallback(null);
    }

    @Override
    public void onPermissionLevel(int level) {
        Timber.i("current permission level: %s", level);
        // postValue delivers on the main thread; if several values arrive before delivery,
        // observers see only the last.
        mPermissionLevel.postValue(level);
    }

    @Override
    public void onChipIdResult(String result) {
        Timber.d("chip id: %s", result);
        mChipIdData.postValue(result);
    }

    @Override
    public void onError(int code) {
        mError.postValue(code);
    }
}
