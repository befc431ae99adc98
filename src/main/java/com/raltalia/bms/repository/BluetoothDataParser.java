/*
 * Turns one raw Bluetooth frame of at least 140 bytes into a BmsInfo. The frame is held in a
 * single replaceable array, set by the constructor or setData, so each new frame must be stored
 * before bytes2BatteryInfo is called for it. bytes2BatteryInfo first runs check140DataValid, which
 * tests length, the four head bytes and a trailing 16-bit checksum. It then reads big-endian
 * fields at fixed byte offsets into the BmsInfo, or returns null when validation fails.
 */
package com.raltalia.bms.repository;

import com.raltalia.bms.bean.BluetoothCmd;
import com.raltalia.bms.bean.BmsInfo;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 将蓝牙设备返回的byte[]转换为BmsInfo
 */
public class BluetoothDataParser {

    /**
     * The only input for parsing; every offset below indexes this array directly.
     */
    private byte[] data;

    public BluetoothDataParser(byte[] data) {
        this.data = data;
    }

    /**
     * 设置数据
     */
    public void setData(byte[] data) {
        // Replaces the frame without copying it, so later changes to the caller's array show up in
        // the next parse.
        this.data = data;
    }

    /**
     * 判断数据是否有效
     */
    private boolean check140DataValid() {
        // data Len
        if (data.length < 140) {
            // Shorter arrays are rejected here, before any fixed offset up to 137 is read.
            Timber.e("data len under 140");
            return false;
        }

        // check head code
        if (data[0] != BluetoothCmd.HEAD1 || data[1] != BluetoothCmd.HEAD2 || data[2] != BluetoothCmd.HEAD3 || data[3] != BluetoothCmd.HEAD4) {
            // The four bytes are compared as signed bytes with the head constants in BluetoothCmd.
            Timber.e("data head is not valid");
            return false;
        }

        // Sums every byte from index 4 up to the two checksum bytes at the very end of the array;
        // for a 140-byte frame that is indexes 4 to 137.
        int ck = 0;
        for (int i = 4; i < data.length - 2; i++) {
            // Turns a signed byte into its unsigned value, e.g. -1 becomes 255.
            ck += data[i] >= 0 ? data[i] : data[i] + 256;
        }
        // For a 140-byte frame at most 134 bytes are summed, at most 34170, so this two's
        // complement of the low 16 bits only applies to longer frames.
        if (ck > 0xFFFF) {
            ck = 0xFFFF & (~ck + 1);
        }

        // The last two bytes form a big-endian unsigned 16-bit value; masking with 0xff00 drops
        // sign extension, e.g. 0x01, 0x2C gives 300.
        int ck_num = (data[data.length - 2] << 8 & 0xff00) + (data[data.length - 1] & 0xff);
        Timber.d("check sum is = %d, cal is : %s", ck_num, ck);
        return ck == ck_num;
    }

    /**
     * 将蓝牙数据转换为BMSInfo
     * */
    public BmsInfo bytes2BatteryInfo() {
        // Any failed check yields null rather than a partly filled BmsInfo.
        if (check140DataValid()) {
            // 16-bit fields are unsigned big-endian pairs. The 32-bit fields can come out
            // negative, because 0xff000000 is an int: bytes FF FF FF FE give -2.
            BmsInfo info = new BmsInfo();
            // 总电压
            info.setOverallVoltage((data[4] << 8 & 0xff00) + (data[5] & 0xff));
            // 总电流
            info.setOverallCurrent((data[70] << 24 & 0xff000000) + (data[71] << 16 & 0xff0000) + (data[72] << 8 & 0xff00) + (data[73] & 0xff));
            // 剩余容量
            info.setLeftCapacity((data[79] << 24 & 0xff000000) + (data[80] << 16 & 0xff0000) + (data[81] << 8 & 0xff00) + (data[82] & 0xff));
            // 剩余百分比
            info.setLeftPercent(data[74] & 0xff);
            // 额定容量
            info.setTotalCapacity((data[83] << 24 & 0xff000000) + (data[84] << 16 & 0xff0000) + (data[85] << 8 & 0xff00) + (data[86] & 0xff));
            // 功率
            info.setPower((data[111] << 24 & 0xff000000) + (data[112] << 16 & 0xff0000) + (data[113] << 8 & 0xff00) + (data[114] & 0xff));
            // 最高单体电压
            info.setMaximumSingleVoltage((data[116] << 8 & 0xff00) + (data[117] & 0xff));
            // 最高电池编号
            info.setMaximumSerialNumber((data[115] & 0xff));
            // 最低单体电压
            info.setMinimumSingleVoltage((data[119] << 8 & 0xff00) + (data[120] & 0xff));
            // 最低电池编号
            info.setMinimumSerialNumber((data[118] & 0xff));
            // 平均单体电压
            info.setAverageVoltage((data[121] << 8 & 0xff00) + (data[122] & 0xff));

            // Six temperatures are read from the pairs starting at 91, 93 and so on up to 101,
            // ending at byte 102.
            List<Integer> temperatures = new ArrayList<>();
            for (int i = 91; i <= 102; i += 2) {
                Integer tmp = (data[i] << 8 & 0xff00) + (data[i + 1] & 0xff);
                // Values above 32767 are read as 16-bit two's complement, e.g. 0xFFF6 (65526)
                // becomes -(9 + 1) = -10.
                if (tmp > 32767) { // 负值
                    tmp = 0 - ((~tmp & 0x7FFF) + 1);
                }
                temperatures.add(tmp);
            }
            // 温度值
            info.setTemperatures(temperatures);

            // 有效个数
            int valid_count = data[123] & 0xff;
            // Count of cells, also used below to cut the voltage list.
            info.setValidCount(valid_count);

            // Bytes 6 to 69 hold 32 voltage pairs, but only the first valid_count are kept; a
            // count of 16 keeps bytes 6 to 37, and a count above 32 keeps all 32.
            List<Integer> singleVoltages = new ArrayList<>();
            for (int i = 6; i <= 69; i += 2) {
                Integer tmp = (data[i] << 8 & 0xff00) + (data[i + 1] & 0xff);
                // (i - 6) / 2 is the zero-based cell index of the pair at i.
                if ((i - 6) / 2 < valid_count) {
                    singleVoltages.add(tmp);
                }
            }
            // 单体电压
            info.setSingleVoltages(singleVoltages);

            // char0：充电状态
            info.setChargeTubeFlag(data[103] & 0xff);
            // char1：放电状态
            info.setDischargeTubeFlag(data[104] & 0xff);
            // char2：均衡状态
            info.setBalanceState(data[105] & 0xff);

            // 运行时间(s)
            info.setRunningTime((data[87] << 24 & 0xff000000) + (data[88] << 16 & 0xff0000) + (data[89] << 8 & 0xff00) + (data[90] & 0xff));
            // 实际容量
            info.setRealCapacity((data[75] << 24 & 0xff000000) + (data[76] << 16 & 0xff0000) + (data[77] << 8 & 0xff00) + (data[78] & 0xff));
            // 轮胎周长
            info.setTireLen((data[106] << 8 & 0xff00) + (data[107] & 0xff));
            // 脉冲个数
            info.setPulseCount((data[108] << 8 & 0xff00) + (data[109] & 0xff));
            // 继电器开关位
            info.setRelaySwitch(data[110] & 0xff);
            // DS电压
            info.setDsVoltage((data[124] << 8 & 0xff00) + (data[125] & 0xff));
            // 放电MOS管电压
            info.setDischargeMosVoltage((data[126] << 8 & 0xff00) + (data[127] & 0xff));
            // 充电MOS管电压
            info.setChargeMosVoltage((data[128] << 8 & 0xff00) + (data[129] & 0xff));
            // 第136 137字节
            info.setLog((data[136] << 8 & 0xff00) + (data[137] & 0xff));
            // Every field is read from the same frame, so the result reflects one device report.
            return info;
        }
        // Callers must handle null for short, misheaded or checksum-failing frames.
        return null;
    }

}
