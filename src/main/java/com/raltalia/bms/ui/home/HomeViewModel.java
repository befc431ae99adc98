/*
 * Polls the BMS over Bluetooth on a background Timer and republishes results as LiveData for the
 * home screen. Construction registers this object as the manager's state callback, and each
 * callback posts its value so observers receive it on the main thread. Every 250 ms the timer
 * checks the isHomeResume flag set by HomeFragment: it requests the hardware version until one has
 * arrived, then requests the full state. onCleared unregisters and cancels the timer.
 */
package com.raltalia.bms.ui.home;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.raltalia.bms.bluetooth.BmsBluetoothInst;
import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.bluetooth.BmsStateCallback;
import com.raltalia.bms.inst.BmsState;
import com.raltalia.bms.utils.SharedPrefsUtils;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class HomeViewModel extends AndroidViewModel implements BmsStateCallback {
    private static final long TIMER_INTERVAL = 250L;
    private final MutableLiveData<BmsState> mBmsState = new MutableLiveData<>();
    private final MutableLiveData<String> mConnectDevice = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mServiceConnectState = new MutableLiveData<>();
    private final MutableLiveData<String> mHardwareVersion = new MutableLiveData<>();
    private final MutableLiveData<String> mSoftwareVersion = new MutableLiveData<>();

    private final Timer mTimer = new Timer();

    public HomeViewModel(@NonNull Application application) {
        super(application);
        BmsBluetoothInst.loadPwd();

        BmsBluetoothManager.getInstance().registerBmsStateCallback(this);
        // Starts at once and fires every 250 ms for the view model's lifetime, even when the flag
        // blocks any read.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // postValue sets the value only when the main thread applies it, so getValue can
                // still be null for a tick after the version arrives and one more version request
                // may go out.
                if (BmsBluetoothManager.getInstance().isHomeResume && mHardwareVersion.getValue() != null) {
                    BmsBluetoothManager.getInstance().readBmsState();
                } else if (mHardwareVersion.getValue() == null && BmsBluetoothManager.getInstance().isHomeResume) {
                    BmsBluetoothManager.getInstance().readHardwareVersion();
                }
            }
        }, 0L, TIMER_INTERVAL);
    }

    public LiveData<BmsState> getBmsState() {
        return mBmsState;
    }

    public LiveData<String> getConnectedDevice() {
        return mConnectDevice;
    }

    public LiveData<Boolean> getServiceConnectState() {
        return mServiceConnectState;
    }

    public LiveData<String> getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public LiveData<String> getHardwareVersion() {
        return mHardwareVersion;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        BmsBluetoothManager.getInstance().registerBmsStateCallback(null);
        // Cancelling stops later runs; a run already in progress may still finish.
        mTimer.cancel();
        Timber.i("onCleared.");
    }

    @Override
    public void callbackSoftwareVersion(String version) {
        Timber.i("software version: %s", version);
        mSoftwareVersion.postValue(version);
    }

    @Override
    public void callbackHardwareVersion(String version) {
        Timber.i("hardware version: %s", version);
        mHardwareVersion.postValue(version);
    }

    @Override
    public void callbackBmsState(BmsState bmsState) {
        mBmsState.postValue(bmsState);
    }

    @Override
    public void onServiceConnected() {
        mServiceConnectState.postValue(true);
    }

    @Override
    public void onServiceDisconnected() {
        mServiceConnectState.postValue(false);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        // A null device is ignored, so the displayed name stays as it was.
        if (device != null) {
            Timber.i("onDeviceConnected.");
            //检查名称别名有无
            String alias = SharedPrefsUtils.getStringPreference(getApplication(), device.getAddress());
            if (TextUtils.isEmpty(alias)) {
                mConnectDevice.postValue(device.getName());
            } else {
                mConnectDevice.postValue(alias);
            }
        }
    }

    @Override
    public void onDeviceDisconnected() {
        // The empty string is what the fragment's observer treats as disconnected.
        mConnectDevice.postValue("");
    }
}
