/*
 * Reads the device's system log one address at a time. readLog sends a request, and each reply
 * frame reaches callback, which parses it, appends it to mLogList, notifies the observer and
 * requests the next address. mCurrentAddress ties replies to the latest request, and a 250 ms
 * timer resends a request that got no answer. Reading stops once an address gets no acceptable
 * reply after five resends.
 */
package com.raltalia.bms.bluetooth;

import android.os.Handler;

import com.raltalia.bms.inst.BmsInstruction;
import com.raltalia.bms.inst.SystemLog;
import com.raltalia.bms.utils.BitUtils;
import com.raltalia.bms.utils.HexString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class BmsSystemLogManager implements BmsSystemLogCallback {


    private final List<SystemLog> mLogList = new CopyOnWriteArrayList<>();

    /**
     * new Handler() binds to the calling thread's Looper, so this object must be built on a thread
     * that has one; the retry timers run on that thread.
     */
    private final Handler mHandler = new Handler();
    private final OnLogReadChangedObserver mObserver;


    public BmsSystemLogManager(OnLogReadChangedObserver observer) {
        mObserver = observer;
        BmsBluetoothManager.getInstance().registerSystemLogCallback(this);
    }


    public List<SystemLog> getLogList() {
        return mLogList;
    }


    private final AtomicInteger mRetryTimes = new AtomicInteger(0);//retry times
    private volatile int mCurrentAddress = 0;

    /**
     * 顺序读取 BMS 的日志信息
     */
    public void readLog(int address) {
        mCurrentAddress = address;
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_SYS_LOG, (byte) 0);
        Timber.d("read log , n:  %s", address);
        instruction.setAddress(address);
        BmsBluetoothManager.getInstance().write(instruction.getInstruction());

        // Example: the request goes out at 0 ms, and the timers at 250 through 1250 ms raise the
        // count to 1 through 5 and resend. The timer at 1500 ms reaches 6 and stops. Each resend
        // posts the next timer.
        mHandler.postDelayed(() -> {
            mRetryTimes.incrementAndGet();
            if (mRetryTimes.get() <= 5) {
                readLog(address);
            }
        }, 250L);
    }


    /**
     * 日志数据头
     */
    private static final byte LOG_DATA_HEAD_H = (byte) 0xFE;
    private static final byte LOG_DATA_HEAD_L = (byte) 0xDC;

    @Override
    public void callback(byte[] data) {
        Timber.i("sys log callback with data: %s", HexString.bytesToHex(data));
        int address = BitUtils.getUInt16(data, 3);
        // A frame for address 0, when 0 is the address requested, starts a fresh read, so earlier
        // entries are dropped.
        if (address == 0 && mCurrentAddress == 0) {
            mLogList.clear();
            mObserver.onChanged();
        }
        // Frames for any other address, such as late replies to an earlier request, are dropped.
        if (mCurrentAddress != address) {
            Timber.i("current address is not match.");
            return;
        }
        SystemLog systemLog = parse(data);
        // A rejected frame leaves the pending timer in place, so the same address is requested
        // again.
        if (systemLog == null || contains(systemLog)) {
            Timber.i("log null or had contains.");
            return;
        }
        // Resetting the count gives every address its own five resends.
        mRetryTimes.set(0);
        mLogList.add(systemLog);
        Timber.i("current log list size: %s", mLogList.size());
        mObserver.onChanged();
        // Cancels the pending resend first, because a late timer would call readLog with the old
        // address, reset mCurrentAddress, and make replies for the new address fail the check
        // above.
        mHandler.removeCallbacksAndMessages(null);
        readLog(address + 1);
    }

    private boolean contains(SystemLog log) {
        for (int i = 0; i < mLogList.size(); i++) {
            if (mLogList.get(i).address == log.address) {
                return true;
            }
        }
        return false;
    }


    /**
     * @param data
     * @return
     */
    private SystemLog parse(byte[] data) {
        try {
            int address = BitUtils.getUInt16(data, 3);
            // Bytes 6 and 7 must hold the low then high head byte. Byte 8 gives the item count,
            // byte 9 the event, and bytes 10 to 13 the time.
            if (data[6] != LOG_DATA_HEAD_L || data[7] != LOG_DATA_HEAD_H) {
                Timber.e("data head is not illegal");
                return null;
            }
            SystemLog log = new SystemLog();
            log.data = data;
            log.address = address;
            log.event = BitUtils.getUInt8(data, 9);
            log.group = BitUtils.getUInt8(data, 8);
            log.time = BitUtils.getUInt32(data, 10);

            int offset = 14;
            List<SystemLog.SystemData> dataList = new ArrayList<>();
            // Each item takes 4 bytes (code, symbol, 16-bit value) starting at byte 14. With group
            // 2 the items sit at 14 and 18, so the frame needs 22 bytes, and a shorter frame
            // throws and yields null.
            for (int i = 0; i < log.group; i++) {
                SystemLog.SystemData systemData = new SystemLog.SystemData();
                systemData.code = data[offset];
                systemData.symbol = data[offset + 1];
                systemData.data = BitUtils.getUInt16(data, offset + 2);
                dataList.add(systemData);
                offset += 4;
            }
            log.dataList = dataList;
            return log;
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }


    public interface OnLogReadChangedObserver {

        void onChanged();

    }
}
