/*
 * Relays responses to control commands from the Bluetooth manager to the UI. The constructor
 * registers this view model as the manager's control callback. Each status that arrives through
 * onControlResp is published to the LiveData returned by getControlResp.
 */
package com.raltalia.bms.ui.control;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.bluetooth.BmsControlCallback;

import timber.log.Timber;

public class BmsControlViewModel extends AndroidViewModel implements BmsControlCallback {

    private final MutableLiveData<Integer> mControlResp = new MutableLiveData<>();

    public BmsControlViewModel(@NonNull Application application) {
        super(application);
        BmsBluetoothManager.getInstance().registerBmsControlCallback(this);
    }

    public LiveData<Integer> getControlResp() {
        return mControlResp;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Timber.i("onCleared.");
    }

    @Override
    public void onControlResp(int status) {
        Timber.i("on control resp: %d", status);
        // postValue can be called from any thread. If several statuses are posted before the main
        // thread runs, observers see only the last one.
        mControlResp.postValue(status);
    }
}
