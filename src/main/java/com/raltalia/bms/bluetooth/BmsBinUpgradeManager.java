/*
 * Sends an upgrade image to the device through the shared BmsBluetoothManager. The constructor
 * registers the start callback and this object as the upgrade callback. startUpgrade then writes
 * one control frame. After that, each requestData call with a 1-based packet index writes that
 * 128-byte slice of the image and reports progress to the listener.
 */
package com.raltalia.bms.bluetooth;

import com.raltalia.bms.inst.BmsInstruction;
import com.raltalia.bms.inst.UpgradeType;
import com.raltalia.bms.utils.HexString;

import java.util.Arrays;

import timber.log.Timber;

/**
 * 使用二进制升级方式升级嵌入式程序
 */

public class BmsBinUpgradeManager implements BmsUpgradeCallback {
    /**
     * Packets are 128 bytes; the (byte) PACKET_BYTES_SIZE length, the 1-based offsets and the
     * last-packet remainder in requestData all assume this size.
     */
    private static final int PACKET_BYTES_SIZE = 128;
    private final UpgradeListener mListener;
    private final byte[] upgradeData;
    private final UpgradeType mUpgradeType;

    public BmsBinUpgradeManager(UpgradeType upgradeType, byte[] upgradeData,
                                BmsUpgradeStartCallback startCallback, UpgradeListener listener) {
        this.upgradeData = upgradeData;
        this.mListener = listener;
        this.mUpgradeType = upgradeType;
        BmsBluetoothManager.getInstance().registerUpgradeStartCallback(startCallback);
        BmsBluetoothManager.getInstance().registerUpgradeCallback(this);
    }

    public void startUpgrade() {
        BmsInstruction instruction = new BmsInstruction(BmsBluetoothInst.FUNCTION_CODE_BMS_CONTROL,
                (byte) 24);
        instruction.setAddress(10);
        byte[] bytes = new byte[24];

        // Bytes 2048 to 2064 of the image are copied. An image shorter than 2048 bytes throws
        // here, and one shorter than 2065 bytes is zero-padded.
        byte[] device = Arrays.copyOfRange(upgradeData, 2048, 2048 + 17);
        for (int i = 0; i < device.length; i++) {
            bytes[i] = device[i];
        }

        // total data length, little-endian, in the last 8 bytes
        long writeLen = upgradeData.length;
        int shift = 0;
        // Byte i takes the bits from 8*(i-16) upward, so a 300-byte image (0x12C) gives 0x2C, 0x01
        // and six zeros.
        for (int i = 16; i < bytes.length; i++) {
            bytes[i] = (byte) ((writeLen >> shift) & 0xff);
            shift += 8;
        }

        instruction.setData(bytes);
        Timber.d("write start upgrade: %s", HexString.bytesToHex(bytes));
        BmsBluetoothManager.getInstance().write(instruction.getInstruction());
    }


    @Override
    public void requestData(int index) {
        Timber.i("request packet: %s", index);
        BmsInstruction instruction;
        byte[] data;

        // The test is strictly greater-than. For a 256-byte image, index 2 (256) is not above the
        // length, so it takes the full-packet branch. For 300 bytes, index 3 (384) is the last
        // packet, with length byte 300 % 128 = 44 and data from 256 to 300. The index must lie
        // between 1 and the packet count, or the copy throws.
        if (index * PACKET_BYTES_SIZE > upgradeData.length) {
            // this is last packet
            instruction = new BmsInstruction(getUpgradeFunctionCode(),
                    (byte) (upgradeData.length % PACKET_BYTES_SIZE));
            // 最后一个包不一定是满包，这里取该数据数组中剩余全部
            data = Arrays.copyOfRange(upgradeData,
                    (index - 1) * PACKET_BYTES_SIZE, upgradeData.length);
        } else {
            // (byte) PACKET_BYTES_SIZE wraps to -128, which goes out as 0x80.
            instruction = new BmsInstruction(getUpgradeFunctionCode(), (byte) PACKET_BYTES_SIZE);
            data = Arrays.copyOfRange(upgradeData, (index - 1) * PACKET_BYTES_SIZE, index * PACKET_BYTES_SIZE);
        }

        instruction.setAddress(index);
        instruction.setData(data);

        BmsBluetoothManager.getInstance().write(instruction.getInstruction());

        // With 300 bytes there are 3 packets and with 256 bytes 2, so the last index reports 100.
        int pktCount = (upgradeData.length + PACKET_BYTES_SIZE - 1) / PACKET_BYTES_SIZE;
        mListener.onProgress(index * 100 / pktCount);
    }

    /**
     * GPRS and BOOT each select their own code, and any other type selects the BMS code. A null
     * type throws at the switch.
     */
    private byte getUpgradeFunctionCode() {
        switch (mUpgradeType) {
            case GPRS:
                return BmsBluetoothInst.FUNCTION_CODE_GPRS_UPGRADE;
            case BOOT:
                return BmsBluetoothInst.FUNCTION_CODE_BOOT_UPGRADE;
        }
        return BmsBluetoothInst.FUNCTION_CODE_BMS_UPGRADE;
    }


    public interface UpgradeListener {
        void onProgress(int percent);
    }
}
