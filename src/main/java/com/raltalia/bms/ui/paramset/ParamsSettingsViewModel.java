/*
 * Bridges the Bluetooth manager singleton and the parameter screens: the constructor registers
 * this view model as the manager's parameter callback, and onCleared replaces it with null. Write
 * methods encode values into little-endian byte arrays and pass them to the manager, while a read
 * passes only an address and a length. Replies come back through the callback methods, which wrap
 * or route them into LiveData fields that fragments observe. Every update uses postValue, so
 * callbacks may arrive on any thread. If several posts reach one field before the main thread
 * runs, only the last is delivered.
 */
package com.raltalia.bms.ui.paramset;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.bluetooth.BmsParamsCallback;
import com.raltalia.bms.inst.BmsControl;
import com.raltalia.bms.inst.BmsError;
import com.raltalia.bms.inst.BmsParams;
import com.raltalia.bms.inst.ParamSettings;

import java.util.Arrays;

import timber.log.Timber;

public class ParamsSettingsViewModel extends AndroidViewModel implements BmsParamsCallback {
    /**
     * There is one LiveData per parameter group, and onBmsParamsCallback picks the field by group
     * type, so an int array reaches only the observers of its own group.
     */
    private final MutableLiveData<int[]> mFactoryLongParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mFactoryParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mBatteryIdParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mVolParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mFastParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mOtherParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mSysParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mBalanceParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mBatteryParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mTempParams = new MutableLiveData<>();
    private final MutableLiveData<int[]> mCurrentParams = new MutableLiveData<>();

    private final MutableLiveData<BmsParams> mBmsParams = new MutableLiveData<>();
    private final MutableLiveData<BmsError> mBmsError = new MutableLiveData<>();
    private final MutableLiveData<Integer> mBmsControlResp = new MutableLiveData<>();
    /**
     * This is true after saveApplicationParams sends the save command and false once onSuccess is
     * reported, so observers can show that a save is pending.
     */
    private final MutableLiveData<Boolean> mIsParamsApplication = new MutableLiveData<>();

    public ParamsSettingsViewModel(Application application) {
        super(application);

        // From here on the manager calls back into this instance, which stays registered until
        // onCleared swaps in null.
        BmsBluetoothManager.getInstance().registerBmsParamsCallback(this);
    }

    public LiveData<Boolean> isParamsApplication() {
        return mIsParamsApplication;
    }

    public LiveData<int[]> getFactoryLongParams() {
        return mFactoryLongParams;
    }

    public LiveData<int[]> getFactoryParams() {
        return mFactoryParams;
    }

    public LiveData<int[]> getBatteryIdParams() {
        return mBatteryIdParams;
    }

    public LiveData<int[]> getBatteryParams() {
        return mBatteryParams;
    }

    public LiveData<int[]> getFastParams() {
        return mFastParams;
    }

    public LiveData<int[]> getOtherParams() {
        return mOtherParams;
    }

    public LiveData<int[]> getSysParams() {
        return mSysParams;
    }

    public LiveData<int[]> getBalanceParams() {
        return mBalanceParams;
    }

    public LiveData<int[]> getTempParams() {
        return mTempParams;
    }

    public LiveData<int[]> getCurrentParams() {
        return mCurrentParams;
    }

    public LiveData<int[]> getVolParams() {
        return mVolParams;
    }

    public MutableLiveData<BmsError> getBmsError() {
        return mBmsError;
    }

    public MutableLiveData<BmsParams> getBmsParams() {
        return mBmsParams;
    }

    /**
     * True is posted right after the command is queued, without waiting for a reply. The flag only
     * turns false when onSuccess arrives.
     */
    public void saveApplicationParams() {
        //发送BMS控制命令，启用新参数
        BmsBluetoothManager.getInstance().sendBmsControl(BmsControl.CONTROL_SAVE_APPLICATION);
        mIsParamsApplication.postValue(true);
    }


    public void writeGprsSettingsParams(int address, int value) {
        byte[] data = new byte[2];
        // Adding 256 maps a negative byte-sized value to its unsigned form: -1 becomes 255, which
        // is sent as the bytes 0xFF and 0x00.
        if (value < 0) value = value + 256;
        // The low byte goes first and then the high byte, so 300 is sent as 0x2C, 0x01.
        data[0] = (byte) (value & 0xff);
        data[1] = (byte) ((value >> 8) & 0xff);

        BmsBluetoothManager.getInstance().writeGprsParams(address, data);
    }

    @SuppressWarnings("SameParameterValue")
    public void writeGprsSettingsParams(int address, byte[] data) {
        BmsBluetoothManager.getInstance().writeGprsParams(address, data);
    }

    /**
     * The value is encoded as two bytes in little-endian two's complement, and bits above 16 are
     * dropped: -2 is sent as 0xFE, 0xFF and 65537 as 0x01, 0x00.
     */
    public void writeSettingsParams(int address, int value) {
        byte[] data = new byte[2];
        data[0] = (byte) (value & 0xFF);
        if (value < 0) {
            // For -2 the shift gives -1, and the byte cast keeps its low eight bits, 0xFF.
            data[1] = (byte) (value >> 8);
        } else {
            data[1] = (byte) ((value >> 8) & 0xFF);
        }

        BmsBluetoothManager.getInstance().writeSettingsParams(address, data);
    }

    @SuppressWarnings("SameParameterValue")
    public void writeSettingsParams(int address, byte[] data) {
        BmsBluetoothManager.getInstance().writeSettingsParams(address, data);
    }

    /**
     * The low 32 bits are written as four little-endian bytes, so 0x12345678 is sent as 0x78,
     * 0x56, 0x34, 0x12. Anything above bit 31 is dropped.
     */
    @SuppressWarnings("all")
    public void writeSettingsParams(int address, long value) {
        Timber.i("write long: %d", value);
        byte[] data = new byte[4];
        data[0] = (byte) (value & 0xFF);
        data[1] = (byte) ((value >> 8) & 0xFF);
        data[2] = (byte) ((value >> 16) & 0xFF);
        data[3] = (byte) ((value >> 24) & 0xFF);
        BmsBluetoothManager.getInstance().writeSettingsParams(address, data);
    }

    /**
     * This only issues the request; the values arrive later through the callback methods below.
     */
    public void readSettingParams(int address, byte length) {
        BmsBluetoothManager.getInstance().readBmsParamSettings(address, length);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Timber.d("onCleared.");
        // Null replaces this instance as the manager's callback, undoing the registration made in
        // the constructor.
        BmsBluetoothManager.getInstance().registerBmsParamsCallback(null);

    }

    @Override
    public void onBmsParamsCallback(int paramsType, int[] data) {
        // data must not be null, because its length is read for this log before any dispatch.
        Timber.i("onBmsParamsCallback: %s, %d, %s", paramsType, data.length, Arrays.toString(data));
        switch (paramsType) {
            case ParamSettings.PARAMS_TYPE_VOL:
                mVolParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_TEMP:
                mTempParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_CURRENT:
                mCurrentParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_BALANCE:
                mBalanceParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_SYS:
                mSysParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_BATTERY:
                mBatteryParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_OTHER:
                mOtherParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_FAST_SET:
                mFastParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_BATTERY_ID:
                mBatteryIdParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_FACTORY:
                mFactoryParams.postValue(data);
                break;
            case ParamSettings.PARAMS_TYPE_FACTORY_LONG:
                mFactoryLongParams.postValue(data);
                break;
            // Types not listed above are dropped without updating any field.
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onBmsWrite(int address, int value) {
        // A fresh BmsParams is built for each reply, so an object already posted is never changed
        // by a later reply.
        BmsParams params = new BmsParams();
        params.address = address;
        params.value = value;
        mBmsParams.postValue(params);
    }

    @SuppressWarnings("unused")
    @Override
    public void onBmsWrite(int address, long value) {
        // The long overload sets longValue rather than value, so observers tell the two kinds of
        // write apart by that field.
        BmsParams params = new BmsParams();
        params.address = address;
        params.longValue = value;
        mBmsParams.postValue(params);
    }

    @Override
    public void onError(int errCode, int errAddr, int length) {
        BmsError error = new BmsError();
        error.code = errCode;
        error.address = errAddr;
        // The reply's length travels in the value field of BmsError.
        error.value = length;
        mBmsError.postValue(error);
    }

    @SuppressWarnings("unused")
    @Override
    public void onSuccess() {
        // Clears the pending flag set by saveApplicationParams.
        mIsParamsApplication.postValue(false);
    }
}
