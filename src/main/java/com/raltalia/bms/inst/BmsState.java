/*
 * Decodes a BMS status response frame into public fields and expands its protection and warning
 * bit masks into lists. parse checks the fixed header, the trailer, the payload length declared in
 * byte 5 and a CRC-16. A failed check throws ParseException before any field is assigned. It then
 * reads the payload from byte 6 with a moving cursor whose positions depend on the cell and
 * temperature counts. getProtectInfoList and getWarningInfoList read the flags that parse sets, so
 * they must follow it.
 */
package com.raltalia.bms.inst;

import com.raltalia.bms.utils.BitUtils;
import com.raltalia.bms.utils.CRC16;
import com.raltalia.bms.utils.HexString;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * bms状态实体
 */
public class BmsState {

    public int permission;   //上位机权限
    public int batteryStatus;  //电池状态
    public int batteryTempNo;    //电池温度数量
    public int batteryCellNo;   //电池节数
    public long protectFlag;   //保护标志
    public long warningFlag;   //报警标志
    public long pushFlag;   //推送标志
    public int[] cells;   //电池电压
    public int[] temperatures;   //电池温度
    public int mosTemp;  //mos温度
    public int balanceTemp;  //balance温度
    public int allVoltage;  //总电压
    public int current;   //电流
    public int soc;  //SOC
    public int soh;  //SOH
    public int dischargeMosStatus;  //放电Mos状态
    public int chargeMosStatus;   //充电Mos状态
    public int balanceStatus;   //均衡状态
    public long batteryCapacity;   //电池容量 mAh
    public long batteryLeft;  //电池余量
    public long batteryCircleCapacity;  //额定容量
    public long power;  //功率
    public long runtime;  //运行时间
    public long balanceFlag;    // 均衡标志
    public int volCellMax;   //电芯最大电压
    public int volCellMaxPos;  //电芯最高电压位置
    public int volCellMin; //电芯最低电压
    public int volCellMinPos;   //电芯最低电压位置
    public int volCellDiff; //电芯电压差
    public int aveVolCell;    //电芯平均电压
    public int volDsv;   //电芯高电压-电芯低电压 × 25%
    public int volDisMosValue;//放电Mos管电压
    public int volChMosValue;   //充电Mos管电压
    public int com_2;   //保留
    public String batteryType;   // 电池类型
    public long accDischarge;  // 累计放电容量
    public long accCharge; //   累计充电容量
    public long accDischargeTime; // 累计放电时间
    public long accChargeTime; // 累计充电时间

    public BmsState() {
    }

    public void parse(byte[] data) throws ParseException {
        int dataLen = data.length;

        // Bytes 0–2 must be 0x7E, 0xA1, 0x11; 0xA1 is cast to byte because a signed byte never
        // equals the int 161.
        if (data[0] != 0x7e || data[1] != (byte) 0xa1 || data[2] != 0x11) {
            throw new ParseException("can not parse, data not illegal", 3);
        }

        // The frame must end with 0xAA then 0x55.
        if (data[dataLen - 1] != 0x55 || data[dataLen - 2] != (byte) 0xaa) {
            throw new ParseException("can not parse, data not illegal", 3);
        }

        BitUtils.getUInt8(data, 3);
        BitUtils.getUInt8(data, 4);
        //数据长度
        int len = BitUtils.getUInt8(data, 5);

        //bms本身返回数据
        int availableLen = len + 10;
        // Byte 5 counts payload bytes only; six header bytes, two CRC bytes and two trailer bytes
        // are added, so len 100 needs at least 110 bytes.
        if (data.length < availableLen) {
            throw new ParseException("data length less than " + availableLen, 6);
        }

        int beginCrc = 1;
        // The CRC covers bytes 1 through len+5, the header after the 0x7E byte plus the payload;
        // with len 100 that is bytes 1–105, and the CRC sits in 106–107.
        int endCrc = beginCrc + len + 5;

        int check = CRC16.getCrc16(Arrays.copyOfRange(data, beginCrc, endCrc), (byte) (len + 5));
        // The stored CRC is big-endian, high byte first.
        int real = ((data[endCrc] & 0xff) << 8) | (data[endCrc + 1] & 0xff);

        if (check != real) {
            throw new ParseException("crc check failed, check:" + check + ", real: " + real, 6);
        }


        // The payload starts right after the length byte.
        int pos = 6;

        permission = BitUtils.getUInt8(data, pos++);
        batteryStatus = BitUtils.getUInt8(data, pos++);
        batteryTempNo = BitUtils.getUInt8(data, pos++);
        // Counts are capped at 4 temperatures and 32 cells to bound the arrays; the cursor moves
        // by the capped counts, so later offsets match frames carrying no more than these.
        batteryTempNo = Math.min(batteryTempNo, 4);
        batteryCellNo = BitUtils.getUInt8(data, pos++);
        batteryCellNo = Math.min(batteryCellNo, 32);

        // Each 64-bit flag set is stored as two 32-bit words, low word first; the word at pos+4 is
        // shifted above the one at pos.
        protectFlag = (BitUtils.getUInt32(data, pos + 4) << 32) + BitUtils.getUInt32(data, pos);
        pos += 8;

        warningFlag = (BitUtils.getUInt32(data, pos + 4) << 32) + BitUtils.getUInt32(data, pos);
        pos += 8;

        pushFlag = (BitUtils.getUInt32(data, pos + 4) << 32) + BitUtils.getUInt32(data, pos);
        pos += 8;
        int i = 0;

        // Cells start at byte 34, after 4 count bytes and 24 flag bytes; with 16 cells and 4
        // temperatures, cells fill 34–65, temperatures 66–73, and mosTemp begins at 74.
        cells = new int[batteryCellNo];
        for (i = 0; i < batteryCellNo; i++, pos += 2) {
            cells[i] = BitUtils.getUInt16(data, pos);
        }

        temperatures = new int[batteryTempNo];
        for (i = 0; i < batteryTempNo; i++, pos += 2) {
            // Temperatures, mosTemp, balanceTemp and current are read with getShort, whereas
            // voltages, SOC and SOH use getUInt16.
            temperatures[i] = BitUtils.getShort(data, pos);
        }

        mosTemp = BitUtils.getShort(data, pos);
        pos += 2;


        balanceTemp = BitUtils.getShort(data, pos);
        pos += 2;

        allVoltage = BitUtils.getUInt16(data, pos);
        pos += 2;

        current = BitUtils.getShort(data, pos);
        pos += 2;

        soc = BitUtils.getUInt16(data, pos);
        pos += 2;

        soh = BitUtils.getUInt16(data, pos);
        pos += 2;

        // Charge MOS status comes before discharge MOS status in the frame, the reverse of the
        // field order above.
        chargeMosStatus = BitUtils.getUInt8(data, pos++);
        dischargeMosStatus = BitUtils.getUInt8(data, pos++);
        balanceStatus = BitUtils.getUInt8(data, pos++);
        pos++;   //保留字节

        batteryCapacity = BitUtils.getUInt32(data, pos);
        pos += 4;

        batteryLeft = BitUtils.getUInt32(data, pos);
        pos += 4;

        batteryCircleCapacity = BitUtils.getUInt32(data, pos);
        pos += 4;

        // Power is read with getInt32, unlike the neighbouring getUInt32 fields.
        power = BitUtils.getInt32(data, pos);
        pos += 4;

        runtime = BitUtils.getUInt32(data, pos);
        pos += 4;

        balanceFlag = BitUtils.getUInt32(data, pos);
        pos += 4;

        volCellMax = BitUtils.getUInt16(data, pos);
        pos += 2;

        volCellMaxPos = BitUtils.getUInt16(data, pos);
        pos += 2;

        volCellMin = BitUtils.getUInt16(data, pos);
        pos += 2;

        volCellMinPos = BitUtils.getUInt16(data, pos);
        pos += 2;

        volCellDiff = BitUtils.getUInt16(data, pos);
        pos += 2;

        aveVolCell = BitUtils.getUInt16(data, pos);
        pos += 2;

        volDsv = BitUtils.getUInt16(data, pos);
        pos += 2;

        volDisMosValue = BitUtils.getUInt16(data, pos);
        pos += 2;

        volChMosValue = BitUtils.getUInt16(data, pos);
        pos += 2;

        com_2 = BitUtils.getUInt16(data, pos);
        pos += 2;

        // The two type bytes are swapped before hex conversion, so the byte at pos+1 leads the
        // string.
        batteryType = HexString.bytesToHex(new byte[]{data[pos + 1], data[pos]});
        pos += 2;

        accDischarge = BitUtils.getUInt32(data, pos);
        pos += 4;

        accCharge = BitUtils.getUInt32(data, pos);
        pos += 4;

        accDischargeTime = BitUtils.getUInt32(data, pos);
        pos += 4;

        accChargeTime = BitUtils.getUInt32(data, pos);
    }


    /**
     * Walks all 64 bits of protectFlag from bit 0; the mask becomes 0 after shifting past bit 63,
     * which ends the loop. results is indexed by bit position, so flags 0b101 yield entries for
     * results[0] with mask 1 and results[2] with mask 4. results must reach the highest set bit,
     * or ArrayIndexOutOfBoundsException is thrown.
     */
    public List<ProtectInfo> getProtectInfoList(String[] results) {
        List<ProtectInfo> list = new ArrayList<>();
        long mask = 1;
        int i = 0;

        while (mask != 0) {
            if ((protectFlag & mask) != 0) {
                list.add(new ProtectInfo(results[i], mask));
            }
            mask <<= 1;
            i++;
        }
        return list;
    }

    /**
     * Same 64-bit walk as getProtectInfoList, applied to warningFlag.
     */
    public List<WarningInfo> getWarningInfoList(String[] results) {
        List<WarningInfo> list = new ArrayList<>();
        long mask = 1;
        int i = 0;

        while (mask != 0) {
            if ((warningFlag & mask) != 0) {
                list.add(new WarningInfo(results[i], mask));
            }
            mask <<= 1;
            i++;
        }
        return list;
    }


    @Override
    public String toString() {
        // com_2 appears under the key com.
        return "BmsState{" +
                "permission=" + permission +
                ", batteryStatus=" + batteryStatus +
                ", batteryTempNo=" + batteryTempNo +
                ", batteryCellNo=" + batteryCellNo +
                ", protectFlag=" + protectFlag +
                ", warningFlag=" + warningFlag +
                ", pushFlag=" + pushFlag +
                ", cells=" + Arrays.toString(cells) +
                ", temperatures=" + Arrays.toString(temperatures) +
                ", mosTemp=" + mosTemp +
                ", balanceTemp=" + balanceTemp +
                ", allVoltage=" + allVoltage +
                ", current=" + current +
                ", soc=" + soc +
                ", soh=" + soh +
                ", dischargeMosStatus=" + dischargeMosStatus +
                ", chargeMosStatus=" + chargeMosStatus +
                ", balanceStatus=" + balanceStatus +
                ", batteryCapacity=" + batteryCapacity +
                ", batteryLeft=" + batteryLeft +
                ", batteryCircleCapacity=" + batteryCircleCapacity +
                ", power=" + power +
                ", runtime=" + runtime +
                ", balanceFlag=" + balanceFlag +
                ", volCellMax=" + volCellMax +
                ", volCellMaxPos=" + volCellMaxPos +
                ", volCellMin=" + volCellMin +
                ", volCellMinPos=" + volCellMinPos +
                ", volCellDiff=" + volCellDiff +
                ", aveVolCell=" + aveVolCell +
                ", volDsv=" + volDsv +
                ", volDisMosValue=" + volDisMosValue +
                ", volChMosValue=" + volChMosValue +
                ", com=" + com_2 +
                ", batteryType=" + batteryType +
                ", accDischarge=" + accDischarge +
                ", accCharge=" + accCharge +
                ", accDischargeTime=" + accDischargeTime +
                ", accChargeTime=" + accChargeTime +
                '}';
    }
}
