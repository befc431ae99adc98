package com.raltalia.bms.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.raltalia.bms.BaseApplication;
import com.raltalia.bms.inst.BmsInstruction;
import com.raltalia.bms.inst.BmsState;
import com.raltalia.bms.inst.ParamSettings;
import com.raltalia.bms.service.BluetoothLeService;
import com.raltalia.bms.utils.BitUtils;
import com.raltalia.bms.utils.BmsGattAttributes;
import com.raltalia.bms.utils.CRC16;
import com.raltalia.bms.utils.HexString;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class BmsBluetoothManager {

    private static final String TAG = "BmsBluetooth.Core";
    public static String hardwareVersion = "";
    public static String softwareVersion = "";
    public volatile boolean isHomeResume = false;
    private static final Object LOCK = new Object();
    private static BmsBluetoothManager sInstance;
    private BluetoothLeService mBluetoothLeService;
    private static final int SERVICE_DISCONNECTED = 0;
    private static final int SERVICE_CONNECTED = 1;
    private static final int SERVICE_CONNECTING = 2;
    private Timer mConnectTimer;

    public static BmsBluetoothManager getInstance() {
        if (null == sInstance) {
            synchronized (LOCK) {
                if (null == sInstance) {
                    sInstance = new BmsBluetoothManager();
                }
            }
        }
        return sInstance;
    }

    private BmsUpgradeCallback mUpgradeCallback;

    private final Queue<byte[]> mDataQueue = new ConcurrentLinkedDeque<>();
    private final Executor mExecutor = Executors.newFixedThreadPool(4);
    private final Object mLock = new Object();

    private byte[] mReceiveBuffer = new byte[0];

    private volatile BmsConnectReadCallback mConnectedReadCallback = null;
    private BmsGpsCallback mGpsCallback = null;
    private BmsUpgradeStartCallback mBmsUpgradeStartCallback = null;
    private BmsSystemInfoCallback mSystemInfoCallback = null;
    private BmsSystemLogCallback mSystemLogCallback = null;
    private BmsControlCallback mBmsControlCallback = null;
    private BmsStateCallback mBmsStateCallback = null;
    private BmsPermissionCallback mBmsPermissionCallback = null;
    private BmsParamsCallback mBmsParamsCallback = null;
    private BmsBootVersionCallback mBmsBootVersionCallback;

    private BluetoothDevice mCurrentDevice = null;
    private int mServiceConnectState = SERVICE_DISCONNECTED;

    public void setServicesDiscovered(boolean servicesDiscovered) {
        isServicesDiscovered = servicesDiscovered;
    }

    private volatile boolean isConnectingRead = false;
    private volatile boolean isServicesDiscovered = false;

    public boolean isConnected() {
        BluetoothLeService service = mBluetoothLeService;
        return service != null
                && service.getConnectionState() == BluetoothProfile.STATE_CONNECTED && isServicesDiscovered;
    }

    public BluetoothLeService getBluetoothLeService() {
        return mBluetoothLeService;
    }

    public void setCurrentDevice(BluetoothDevice device) {
        mCurrentDevice = device;
        if (device != null) {
            mBmsStateCallback.onDeviceConnected(device);
        } else {
            mBmsStateCallback.onDeviceDisconnected();
        }
    }

    private BmsBluetoothManager() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isHomeResume) {
                    return;
                }
                //2、判断当前的连接状态
                if (isConnected()) {
                    //3、如果已连接，继续发送
                    readBmsState();
                }
            }
        }, 1000, TIME_INTERVAL);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Timber.i("on bluetooth service connected.");
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!mBluetoothLeService.initialize()) {
                Timber.e("Unable to initialize Bluetooth");
            }
            mServiceConnectState = SERVICE_CONNECTED;
            synchronized (mLock) {
                mLock.notifyAll();
            }
            if (mBmsStateCallback != null) {
                mBmsStateCallback.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            mServiceConnectState = SERVICE_DISCONNECTED;
            if (mBmsStateCallback != null) {
                mBmsStateCallback.onServiceDisconnected();
            }
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    };

    public boolean bind(Context context) {
        synchronized (mLock) {
            Intent intent = new Intent(context, BluetoothLeService.class);
            mServiceConnectState = SERVICE_CONNECTING;
            return context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind(Context context) {
        context.unbindService(mServiceConnection);
    }

    public void connect(String address) {
        mExecutor.execute(() -> {
            if (mBluetoothLeService == null) {
                synchronized (mLock) {
                    bind(BaseApplication.getApp());
                    try {
                        mLock.wait(2000);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }

            if (TextUtils.isEmpty(address)) {
                Timber.i("address is empty or null.");
                return;
            }
            BluetoothLeService service = mBluetoothLeService;
            if (service != null) {
                service.connect(address);
            } else {
                Timber.i("current bluetooth service is null");
            }
        });
    }

    public void connect(String address, BmsConnectReadCallback callback) {
        mConnectedReadCallback = callback;
        isConnectingRead = true;
        if (mConnectTimer != null) mConnectTimer.cancel();
        mConnectTimer = new Timer();
        Timber.i("connect with callback.");
        mConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Timber.d("connect timer: %s, %s", isConnected(), isConnectingRead);
                if (isConnected() && isConnectingRead) {
                    readBmsState();
                }
            }
        }, 250, 250);

        connect(address);
    }

    public void cancelConnectTimer() {
        try {
            mConnectTimer.cancel();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void registerBootVersionCallback(BmsBootVersionCallback bmsBootVersionCallback) {
        mBmsBootVersionCallback = bmsBootVersionCallback;
    }

    public void registerUpgradeCallback(BmsUpgradeCallback bmsUpgradeCallback) {
        mUpgradeCallback = bmsUpgradeCallback;
    }

    public void registerUpgradeStartCallback(BmsUpgradeStartCallback bmsCallback) {
        mBmsUpgradeStartCallback = bmsCallback;
    }

    public void registerGpsCallback(BmsGpsCallback gpsCallback) {
        mGpsCallback = gpsCallback;
    }

    public void registerSystemInfoCallback(BmsSystemInfoCallback systemInfoCallback) {
        mSystemInfoCallback = systemInfoCallback;
    }

    public void registerSystemLogCallback(BmsSystemLogCallback systemLogCallback) {
        mSystemLogCallback = systemLogCallback;
    }

    public void registerBmsControlCallback(BmsControlCallback callback) {
        mBmsControlCallback = callback;
    }

    public void registerBmsPermissionCallback(BmsPermissionCallback callback) {
        mBmsPermissionCallback = callback;
    }

    public void registerBmsStateCallback(BmsStateCallback callback) {
        mBmsStateCallback = callback;
    }

    public void registerBmsParamsCallback(BmsParamsCallback callback) {
        mBmsParamsCallback = callback;
    }

    public void readHardwareVersion() {
        BmsBluetoothManager.getInstance().readBmsParamSettings(ParamSettings.HARDWARE_VERSION_OFFSET, 32);
    }

    public void readRawData(byte[] data) {
        Timber.tag(TAG).d(String.format("read raw data: %s", HexString.bytesToHex(data)));
        if (data.length > 0) {
            if (data[0] == BmsBluetoothInst.PROTOCOL_FRAME_HEAD && data[1] == BmsBluetoothInst.PROTOCOL_ADD) {
                // start
                mReceiveBuffer = new byte[0];
            }
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                outputStream.write(mReceiveBuffer);
                outputStream.write(data);
                mReceiveBuffer = outputStream.toByteArray();
            } catch (Exception e) {
                Timber.e(e);
            }
            if (mReceiveBuffer != null && mReceiveBuffer[mReceiveBuffer.length - 1] == BmsBluetoothInst.PROTOCOL_FRAME_TAIL_2 && mReceiveBuffer[mReceiveBuffer.length - 2] == BmsBluetoothInst.PROTOCOL_FRAME_TAIL_1) {
                // end
                int len = BitUtils.getUInt8(mReceiveBuffer, 5);
                if (mReceiveBuffer.length < len + 7) {
                    // 未收全
                    Timber.i("continue append buffer.");
                    return;
                }
                Timber.tag(TAG).d("this is last data:");
                // 判断check sum
                int crc16 = CRC16.getCrc16(Arrays.copyOfRange(mReceiveBuffer, 1, len + 5 + 1), (byte) (len + 5));
                int dataCrc = (((mReceiveBuffer[len + 6] & 0xFF) << 8) & 0xFFFF)
                        | ((mReceiveBuffer[len + 7] & 0xFF) & 0xFFFF);
                Timber.i("check crc: %s, crc: %s", crc16, dataCrc);
                if (crc16 != dataCrc) {
                    Timber.e("crc check failed, just return.");
                    return;
                }
                mDataQueue.offer(mReceiveBuffer);
                runParser();
                mReceiveBuffer = new byte[0];
            }
        }
    }

    private Timer mTimer = new Timer();

    private static final long TIME_INTERVAL = 15 * 1000;

    public boolean write(byte[] data) {
        Timber.i("write data: %s", HexString.bytesToHex(data));
        BluetoothLeService leService = mBluetoothLeService;
        if (leService == null) {
            Timber.e("current service is null, check connection");
            if (mServiceConnectState == SERVICE_DISCONNECTED) {
                bind(BaseApplication.getApp());
            }
            return false;
        }
        List<BluetoothGattService> gattServices = leService.getSupportedGattServices();
        if (gattServices == null) {
            Timber.e("can not find gatt services");
            return false;
        }
        BluetoothGattService service = null;
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            String uuid = gattService.getUuid().toString();
            if (BmsGattAttributes.BMS_WRITE.equals(uuid)) {
                service = gattService;

            }
        }

        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(BmsGattAttributes.BMS_CHARACTERISTIC));
            if (data.length > 20) {
                List<byte[]> datas = new ArrayList<>();
                int batch = data.length / 20;
                for (int i = 0; i < batch; i++) {
                    datas.add(Arrays.copyOfRange(data, i * 20, (i + 1) * 20));
                }
                if (data.length % 20 != 0) {
                    datas.add(Arrays.copyOfRange(data, batch * 20, data.length));
                }
                Timber.i("write long bytes.");
                writeLongBytes(datas, characteristic);
            } else {
                characteristic.setValue(data);
                Timber.i("write data.");
                mBluetoothLeService.writeCharacteristic(characteristic);
            }
            return true;
        } else {
            Timber.i("Gatt service is null!");
        }
        return false;
    }

    private void writeLongBytes(List<byte[]> data, BluetoothGattCharacteristic characteristic) {
        mExecutor.execute(() -> {
            for (int i = 0; i < data.size(); i++) {
                byte[] chunk = data.get(i);
                Timber.i("write long data index: %s, data: %s", i, HexString.bytesToHex(chunk));
                characteristic.setValue(chunk);
                mBluetoothLeService.writeCharacteristic(characteristic);
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void sendBmsControl(int code) {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_BMS_CONTROL, (byte) 0);
        instruction.setAddress(code);
        Timber.d("write bms control: %s", instruction);
        write(instruction.getInstruction());
    }

    public void writeGprsParams(int address, byte[] data) {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_WRITE_GPRS, (byte) data.length);
        instruction.setAddress(address);
        instruction.setData(data);
        Timber.d("write gprs params: %s", instruction);
        write(instruction.getInstruction());
    }

    public void writeSettingsParams(int address, byte[] data) {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_WRITE_PARAMS, (byte) data.length);
        instruction.setAddress(address);
        instruction.setData(data);
        Timber.d("write setting params: %s", instruction);
        write(instruction.getInstruction());
    }

    public void verifyPassword(int address, String data) {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_VERIFY_PWD, (byte) data.getBytes().length);
        instruction.setAddress(address);
        instruction.setData(data.getBytes());
        Timber.d("verify password: %s", instruction);
        write(instruction.getInstruction());
    }

    public void verifyPassword(int address, byte[] data) {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_VERIFY_PWD, (byte) data.length);
        instruction.setAddress(address);
        instruction.setData(data);
        Timber.d("verify password: %s", instruction);
        write(instruction.getInstruction());
    }

    public void readSystemProtectTimes() {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_SYS_PROTECT_TIMES, (byte) 0x28);
        Timber.d("read system protect times, inst:  %s", instruction);
        write(instruction.getInstruction());
    }

    public void readBmsState() {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_REAL_TIME_STATUS, (byte) 0xbe);
        Timber.d("read real status, inst:  %s", instruction);
        write(instruction.getInstruction());
    }

    public void readGpsData() {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_GPS_DATA, (byte) 0x6c);
        Timber.d("read gps data, inst:  %s", instruction);
        write(instruction.getInstruction());
    }

    public void readChipId() {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_CHIP_ID, (byte) 0x0c);
        write(instruction.getInstruction());
    }

    public void readBmsParamSettings(int address, int length) {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_SETTINGS_PARAMS, (byte) length);
        instruction.setAddress(address);
        Timber.d("read bms params settings, inst:  %s", instruction);
        write(instruction.getInstruction());
    }

    private void runParser() {
        mExecutor.execute(() -> {
            byte[] data = mDataQueue.poll();
            if (data != null) {
                Timber.tag(TAG).d("start to parse data: %s, function code: %s", HexString.bytesToHex(data),
                        HexString.bytesToHex(new byte[]{data[2]}));
                try {
                    byte functionCode = data[2];
                    int len = BitUtils.getUInt8(data, 5);
                    //handle function code from BMS
                    if (functionCode == (byte) 0x62 || functionCode == (byte) 0x63 || functionCode == (byte) 0x65) {
                        if (mUpgradeCallback != null) {
                            int addr = BitUtils.getUInt16(data, 3);
                            mUpgradeCallback.requestData(addr);
                        }
                    } else if (functionCode == (byte) 0x11) {
                        BmsState state = new BmsState();
                        state.parse(data);
                        Timber.d(state.toString());
                        if (mConnectedReadCallback != null) {
                            Timber.i("callback with connected and read.");
                            mConnectedReadCallback.connectedAndRead();
                            mConnectedReadCallback = null;
                            isConnectingRead = false;
                            mConnectTimer.cancel();

                        }
                        if (mBmsStateCallback != null) {
                            mBmsStateCallback.callbackBmsState(state);
                        }
                    } else if (functionCode == (byte) 0x12) {
                        int addr = BitUtils.getUInt16(data, 3);
                        Timber.i("address: %s", addr);
                        if (addr == ParamSettings.HARDWARE_VERSION_OFFSET) {
                            hardwareVersion = new String(Arrays.copyOfRange(data, 6, 22), StandardCharsets.UTF_8);
                            softwareVersion = new String(Arrays.copyOfRange(data, 22, len + 5 + 1), StandardCharsets.UTF_8);
                            if (mBmsStateCallback != null) {
                                mBmsStateCallback.callbackHardwareVersion(hardwareVersion);
                                mBmsStateCallback.callbackSoftwareVersion(softwareVersion);
                            }
                            if (mBmsBootVersionCallback != null) {
                                mBmsBootVersionCallback.onSoftwareVersion(softwareVersion);
                            }
                        } else if (addr == ParamSettings.VOL_PARAMS_OFFSET) {
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_VOL, data, true);
                        } else if (addr == ParamSettings.TEMP_PARAMS_OFFSET) {
                            callbackParamsWithForTemp(addr, data);
                        } else if (addr == ParamSettings.CURRENT_PARAMS_OFFSET) {
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_CURRENT, data, true);
                        } else if (addr == ParamSettings.BALANCE_PARAMS_OFFSET) {
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_BALANCE, data, true);
                        } else if (addr == ParamSettings.SYS_PARAMS_OFFSET) {
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_SYS, data, true);
                        } else if (addr == ParamSettings.OTHER_PARAMS_OFFSET) {
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_OTHER, data, true);
                        } else if (addr == ParamSettings.BATTERY_NO_PARAMS_OFFSET) {
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_FAST_SET, data, true);
                        } else if (addr == ParamSettings.BATTERY_PARAMS_OFFSET) {
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_BATTERY, data, true);
                        } else if (addr == ParamSettings.BATTERY_ID_PARAMS_OFFSET) {
                            if (mSystemInfoCallback != null) {
                                byte[] batteryId = Arrays.copyOfRange(data, 6, 6 + len);
                                mSystemInfoCallback.onBatteryId(new String(batteryId));
                            }
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_BATTERY_ID, data, true);
                        } else if (addr == ParamSettings.FACTORY_PARAMS_OFFSET) {
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_FACTORY, data, true);
                        } else if (addr == ParamSettings.FACTORY_LONG_PARAMS_OFFSET) {
                            callbackParamsWithType(ParamSettings.PARAMS_TYPE_FACTORY_LONG, data, true);
                        } else if (addr == ParamSettings.BOOT_VERSION_OFFSET) {
                            if (mBmsBootVersionCallback != null) {
                                byte[] bootVersion = Arrays.copyOfRange(data, 6, len + 6);
                                mBmsBootVersionCallback.onBootVersion(new String(bootVersion));
                            }
                        }
                    } else if (functionCode == (byte) 0x14) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < len; i++) {
                            stringBuilder.append((0xFF & data[i + 6]));
                            if (i != len - 1) {
                                stringBuilder.append(".");
                            }
                        }
                        if (mBmsPermissionCallback != null) {
                            mBmsPermissionCallback.onChipIdResult(stringBuilder.toString());
                        }
                        if (mSystemInfoCallback != null) {
                            mSystemInfoCallback.onChipId(stringBuilder.toString());
                        }
                    } else if (functionCode == BmsBluetoothInst.FUNCTION_RESPONSE_PERMISSION) {
                        // permission result.
                        if (mBmsPermissionCallback != null) {
                            mBmsPermissionCallback.onPermissionLevel(data[6]);
                        }
                        byte[] second = Arrays.copyOfRange(data, len + 6 + 2, data.length);
                        parse2Packet(second);
                    } else if (functionCode == BmsBluetoothInst.FUNCTION_RESPONSE_WRITE_PARAMS) {
                        int addr = BitUtils.getUInt16(data, 3);
                        if (mBmsParamsCallback != null) {
                            if (len > 2) {
                                mBmsParamsCallback.onBmsWrite(addr, BitUtils.getUInt32(data, 6));
                            } else {
                                if (addr >= 0x44 && addr <= 0x62) {
                                    mBmsParamsCallback.onBmsWrite(addr, BitUtils.getShort(data, 6));
                                } else {
                                    mBmsParamsCallback.onBmsWrite(addr, BitUtils.getUInt16(data, 6));
                                }
                            }
                        }
                        byte[] second = Arrays.copyOfRange(data, len + 6 + 2, data.length);
                        parse2Packet(second);
                    } else if (functionCode == (byte) 0x61) {
                        if (len == 2) {
                            int respCode = BitUtils.getUInt16(data, 6);
                            if (mBmsControlCallback != null) {
                                mBmsControlCallback.onControlResp(respCode);
                            }
                            if (mBmsUpgradeStartCallback != null) {
                                mBmsUpgradeStartCallback.response(respCode);
                            }
                        }
                    } else if (functionCode == (byte) 0x13) {
                        if (mSystemLogCallback != null) {
                            mSystemLogCallback.callback(data);
                        }
                    } else if (functionCode == (byte) 0x15) {
                        if (mSystemInfoCallback != null) {
                            int[] times = ParamSettings.getParamsArray(data, true);
                            mSystemInfoCallback.onProtectTimes(times);
                        }
                    } else if (functionCode == (byte) 0x16) {
                        if (mGpsCallback != null) {
                            mGpsCallback.onGpsData(Arrays.copyOfRange(data, 6, len + 6));
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }

    private static String byteToStr(byte[] data) {
        String str = "";
        try {
            str = new String(data, "UTF-8");
            str = str.replace("\u0000", "");
            return str;
        } catch (Exception e) {
            return str;
        }
    }

    private void parse2Packet(byte[] data) {
        Timber.i("parse second packet: %s", HexString.bytesToHex(data));
        if (data.length < 5) {
            // 2 packet failed.
            Timber.i("current data not illegal");
            return;
        }
        int len = BitUtils.getUInt8(data, 3);
        int crc16 = CRC16.getCrc16(Arrays.copyOfRange(data, 0, len + 4), (byte) (len + 4));
        int dataCrc = (((data[len + 4] & 0xFF) << 8) & 0xFFFF)
                | ((data[len + 5] & 0xFF) & 0xFFFF);
        if (crc16 != dataCrc) {
            Timber.e("second packed crc failed.");
            return;
        }
        if (data[0] == BmsBluetoothInst.FUNCTION_CODE_FAILED_MSG) {
            // 2包失败
            int errorCode = BitUtils.getUInt16(data, 1);
            if (len >= 4) {
                int old = BitUtils.getUInt16(data, 4);
                int newData = BitUtils.getUInt16(data, 6);
                if (mBmsParamsCallback != null) {
                    mBmsParamsCallback.onError(errorCode, old, newData);
                }
            } else {
                if (mBmsParamsCallback != null) {
                    mBmsParamsCallback.onSuccess();
                }
            }
            if (mBmsPermissionCallback != null) {
                mBmsPermissionCallback.onError(errorCode);
            }
        }
    }

    private void callbackParamsWithType(int type, byte[] data, boolean isBms) {
        if (mBmsParamsCallback != null) {
            int[] params = ParamSettings.getParamsArray(data, isBms);
            mBmsParamsCallback.onBmsParamsCallback(type, params);
        }
    }

    private void callbackParamsWithForTemp(int addr, byte[] data) {
        callbackParamsWithType(ParamSettings.PARAMS_TYPE_TEMP, data, false);
    }

}
