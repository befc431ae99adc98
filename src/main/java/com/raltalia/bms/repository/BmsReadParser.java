/*
 * Keeps one shared BmsRead and fills it one setting at a time from short Bluetooth reply frames.
 * Singleton() creates the parser and the BmsRead together on first call, so getBmsRead returns
 * null until Singleton has been called once. byte2BmsParam checks a one-byte checksum, takes an
 * address byte and a 16-bit big-endian value, and stores the value. Resistance and SOC addresses
 * go into arrays of the BmsRead. Every other address goes to the BmsRead setter matching its
 * ReadAddressType. Ten temperature settings are first turned from 16-bit two's complement into
 * signed numbers by processNegativeValue.
 */
package com.raltalia.bms.repository;

import com.raltalia.bms.bean.BluetoothCmd;
import com.raltalia.bms.bean.BmsRead;
import com.raltalia.bms.utils.HexString;

import timber.log.Timber;

public class BmsReadParser {

    /**
     * Static, so the parser and its BmsRead are shared by every caller in the process.
     */
    private static BmsReadParser single_instance = null;
    /**
     * Each parsed frame writes into this one object, so it builds up across many calls.
     */
    private static BmsRead bmsRead;

    /**
     * 单例模式获取BmsReadParser
     *
     * @return the only instance
     */
    public static BmsReadParser Singleton() {
        // Only the first call creates instances; later calls return the same parser and never
        // reset bmsRead.
        if (single_instance == null) {
            single_instance = new BmsReadParser();
            bmsRead = new BmsRead();
        }
        return single_instance;
    }

    /**
     * Private so that instances come only from Singleton.
     */
    private BmsReadParser() {
    }

    /**
     * Static and independent of the instance, so it returns null if Singleton was never called.
     */
    public static BmsRead getBmsRead() {
        return bmsRead;
    }

    /**
     * 从蓝牙设备获取到byte[]数据
     * 将其解析到BmsRead的各个属性中
     * 注意：获取到的数据如果是负数
     * 需要手动进行转换，应该下列所列举的方法进行转换
     * ChargeLowTemperatureProtect
     * ChargeLowTemperatureRestore
     * DisChargeLowTemperatureProtect
     * DisChargeLowTemperatureRestore
     * PowertubeOverTemperatureProtect
     * PowertubeOverTemperatureRestore
     * BatteryOverTemperatureChargeProtect
     * BatteryOverTemperatureChargeRestore
     * BatteryOverTemperatureDischargeProtect
     * BatteryOverTemperatureDischargeRestore
     *
     * @param dataArr 返回的数据
     */
    public void byte2BmsParam(byte[] dataArr) {
        // dataArr must hold at least six bytes, otherwise this throws
        // ArrayIndexOutOfBoundsException. The checksum over address and both value bytes is
        // compared with byte 5, and a mismatch leaves bmsRead untouched.
        if (BluetoothCmd.getCheckSum(dataArr[2], dataArr[3], dataArr[4]) != dataArr[5]) {
            Timber.d("bms read checksum error");
            return;
        }
        // addr is a signed byte, so addresses from 0x80 upward are negative here; the SOC index
        // below depends on this.
        byte addr = dataArr[2];
        BluetoothCmd.ReadAddressType addressType = BluetoothCmd.ReadAddressType.fromAddress(addr);
        // Unsigned big-endian value from bytes 3 and 4, range 0 to 65535, e.g. 0x0E, 0x10 gives
        // 3600.
        int value = ((dataArr[3] << 8) & 0xFF00) + (dataArr[4] & 0xff);

        Timber.d("bms read parser...%s, address: %s, value: %s, and type is %s", HexString.bytesToHex(dataArr), addr, value, addressType);

        // 电阻值
        if (BluetoothCmd.isResistanceAddress(addr)) {
            // Address 0x33 maps to slot 0 and each following address to the next slot; returning
            // skips the switch.
            bmsRead.getResistanceArray()[addr - 0x33] = value;
            return;
        }

        //soc各个级别值
        if (BluetoothCmd.isSocAddress(addr)) {
            // Because addr is signed, address 0x96 is -106 here, and adding 0x6a (106) gives slot
            // 0.
            bmsRead.getSocArray()[addr + 0x6a] = value;
            return;
        }

        // All settings not matched above are stored raw, except the ten temperature cases, which
        // are converted first.
        switch (addressType) {
            case RunningTime:
                bmsRead.setRunningTime(value);
                break;
            case LaunchCurrent:
                bmsRead.setLaunchCurrent(value);
                break;
            case BalanceCurrent:
                bmsRead.setBalanceCurrent(value);
                break;
            case BatteryLowCapacity:
                bmsRead.setBatteryLowCapacity(value);
                break;
            case SystemBaseVoltage:
                bmsRead.setSystemBaseVoltage(value);
                break;
            case CurrentSensorRange:
                bmsRead.setCurrentSensorRange(value);
                break;
            case BatteryHighCapacity:
                bmsRead.setBatteryHighCapacity(value);
                break;
            case BatterySerialNumber:
                bmsRead.setBatterySerialNumber(value);
                break;
            case ShortedPretectDelay:
                bmsRead.setShortedPretectDelay(value);
                break;
            case TotoalAd2RealVoltage:
                bmsRead.setTotoalAd2RealVoltage(value);
                break;
            case BalanceControlVoltage:
                bmsRead.setBalanceControlVoltage(value);
                break;
            case BalanceExtremeVoltage:
                bmsRead.setBalanceExtremeVoltage(value);
                break;
            case ShortedPretectCurrent:
                bmsRead.setShortedPretectCurrent(value);
                break;
            case TotalOverProtectVoltage:
                bmsRead.setTotalOverProtectVoltage(value);
                break;
            case ChargeOverCurrentProtect:
                bmsRead.setChargeOverCurrentProtect(value);
                break;
            case NoCurrentAutoStandbyTime:
                bmsRead.setNoCurrentAutoStandbyTime(value);
                break;
            case SingleOverProtectVoltage:
                bmsRead.setSingleOverProtectVoltage(value);
                break;
            case SingleOverVoltageRestore:
                bmsRead.setSingleOverVoltageRestore(value);
                break;
            case SingleOverWarningVoltage:
                bmsRead.setSingleOverWarningVoltage(value);
                break;
            case TotalUnderProtectVoltage:
                bmsRead.setTotalUnderProtectVoltage(value);
                break;
            case SingleUnderProtectVoltage:
                bmsRead.setSingleUnderProtectVoltage(value);
                break;
            case SingleUnderVoltageRestore:
                bmsRead.setSingleUnderVoltageRestore(value);
                break;
            case SingleUnderWarningVoltage:
                bmsRead.setSingleUnderWarningVoltage(value);
                break;
            case BalanceVoltageDifferential:
                bmsRead.setBalanceVoltageDifferential(value);
                break;
            case DischargeOverCurrentProtect:
                bmsRead.setDischargeOverCurrentProtect(value);
                break;
            case BatteryLeftCapacity:
                bmsRead.setBatteryLeftCapacity(value);
                break;
            case ChargeOverCurrentProtectDelay:
                bmsRead.setChargeOverCurrentProtectDelay(value);
                break;
            case PowertubeOverTemperatureProtect:
                // Converted before storing so that readings below zero keep their sign.
                value = processNegativeValue(value);
                bmsRead.setPowertubeOverTemperatureProtect(value);
                break;
            case PowertubeOverTemperatureRestore:
                value = processNegativeValue(value);
                bmsRead.setPowertubeOverTemperatureRestore(value);
                break;
            case DischargeOverCurrentProtectDelay:
                bmsRead.setDischargeOverCurrentProtectDelay(value);
                break;
            case BatteryOverTemperatureChargeProtect:
                value = processNegativeValue(value);
                bmsRead.setBatteryOverTemperatureChargeProtect(value);
                break;
            case BatteryOverTemperatureChargeRestore:
                value = processNegativeValue(value);
                bmsRead.setBatteryOverTemperatureChargeRestore(value);
                break;
            case BatteryOverTemperatureDischargeProtect:
                value = processNegativeValue(value);
                bmsRead.setBatteryOverTemperatureDischargeProtect(value);
                break;
            case BatteryOverTemperatureDischargeRestore:
                value = processNegativeValue(value);
                bmsRead.setBatteryOverTemperatureDischargeRestore(value);
                break;
            case StaticCurrent:
                bmsRead.setStaticCurrent(value);
                break;
            case BluetoothAddress:
                bmsRead.setBluetoothAddress(value);
                break;
            case AutoShutdownVoltage:
                bmsRead.setAutoShutdownVoltage(value);
                break;
            case UnderVoltageComplete:
                bmsRead.setUnderVoltageComplete(value);
                break;
            case TireLength:
                bmsRead.setTireLength(value);
                break;
            case PauseLength:
                bmsRead.setPauseLength(value);
                break;
            case FirstSoc:
                bmsRead.setFirstSoc(value);
                break;
            case IronLithium:
                bmsRead.setIronLithium(value);
                break;
            case SlaveNumber:
                bmsRead.setSlaveNumber(value);
                break;
            case HardwareVersion:
                bmsRead.setHardwareVersion(value);
                break;
            case LithiumTitanate:
                bmsRead.setLithiumTitanate(value);
                break;
            case TernaryParameter:
                bmsRead.setTernaryParameter(value);
                break;
            case SensorTemperatureMask:
                bmsRead.setSensorTemperatureMask(value);
                break;
            case SingleDiffVoltageProtect:
                bmsRead.setSingleDiffVoltageProtect(value);
                break;
            case BatteryTotalCycleCapacity:
                bmsRead.setBatteryTotalCycleCapacity(value);
                break;
            case BatteryLeftHighBitCapacity:
                bmsRead.setBatteryLeftHighBitCapacity(value);
                break;
            case ChargeLowTemperatureProtect:
                value = processNegativeValue(value);
                bmsRead.setChargeLowTemperatureProtect(value);
                break;
            case ChargeLowTemperatureRestore:
                value = processNegativeValue(value);
                bmsRead.setChargeLowTemperatureRestore(value);
                break;
            case DisChargeLowTemperatureProtect:
                value = processNegativeValue(value);
                bmsRead.setDisChargeLowTemperatureProtect(value);
                break;
            case DisChargeLowTemperatureRestore:
                value = processNegativeValue(value);
                bmsRead.setDisChargeLowTemperatureRestore(value);
                break;
            case BatteryTotalCycleHighBitCapacity:
                bmsRead.setBatteryTotalCycleHighBitCapacity(value);
                break;
            case SecondDischargeOverCurrentProtect:
                bmsRead.setSecondDischargeOverCurrentProtect(value);
                break;
            case SecondDischargeOverCurrentProtectDelay:
                bmsRead.setSecondDischargeOverCurrentProtectDelay(value);
                break;
            // Stored like any other setting; no check is made against it here.
            case PasswordCheck:
                bmsRead.setPasswordCheck(value);
                break;
            case FactorySerialNo:
                // The FactorySerialNo address feeds setSerialNo, not a setter of the same name.
                bmsRead.setSerialNo(value);
                break;
            case SocUnderLimit:
                bmsRead.setSocUnderLimit(value);
                break;
            // Address types without a case are dropped silently after the checksum passed.
            default:
                break;
        }
    }

    /**
     * 当获取到的数据是负数的时候，进行转换
     *
     * @param value 转换之前的值
     * @return 转换后的结果
     */
    private int processNegativeValue(int value) {
        // Only values above 32767, whose top bit is set, are converted; smaller values pass
        // through unchanged.
        if (value > 32767) {
            // Same as -((~value & 0x7FFF) + 1), e.g. 0xFFEC (65516) gives -19 - 1 = -20.
            return 0 - (~value & 0x7FFF) - 1;
        }
        return value;
    }

}
