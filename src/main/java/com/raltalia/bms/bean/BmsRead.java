/*
 * Holds a flat set of int settings and readings, plus two int arrays, in a mutable Serializable
 * bean with no logic beyond its getters and setters. Values come in through the setters, or by
 * writing into the arrays returned by the two array getters, since those getters hand out the
 * stored arrays themselves. Each scalar field reads 0 until its setter runs. No field is derived
 * from another, so setters can be called in any order. Nothing is synchronized, so one thread
 * should finish filling an instance before another reads it.
 */
package com.raltalia.bms.bean;

import java.io.Serializable;

/**
 * Because the class is Serializable, every instance field, both arrays included, goes into the
 * serialized form, so renaming or retyping a field changes that form.
 */
public class BmsRead implements Serializable {
    public int getSocUnderLimit() {
        return socUnderLimit;
    }

    public void setSocUnderLimit(int socUnderLimit) {
        this.socUnderLimit = socUnderLimit;
    }

    /**
     * Stored exactly as passed, with no clamping, so a value outside whatever range the device
     * accepts is kept and handed back unchanged.
     */
    private int socUnderLimit;


    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Independent of batterySerialNumber further down; no code here copies or compares the two, so
     * each must be set on its own.
     */
    private int serialNo;

    /**
     * Kept as a plain int whose meaning the class does not interpret; any check against it is done
     * by the code that calls getPasswordCheck.
     */
    private int passwordCheck;

    public int getPasswordCheck() {
        return passwordCheck;
    }

    public void setPasswordCheck(int passwordCheck) {
        this.passwordCheck = passwordCheck;
    }

    /**
     * Set with no link to the single-cell over and under values below, so no ordering between this
     * threshold and those is enforced here.
     */
    private int singleDiffVoltageProtect;

    public int getSingleDiffVoltageProtect() {
        return singleDiffVoltageProtect;
    }

    public void setSingleDiffVoltageProtect(int singleDiffVoltageProtect) {
        this.singleDiffVoltageProtect = singleDiffVoltageProtect;
    }

    /**
     * ironLithium, ternaryParameter and lithiumTitanate are three unrelated ints; nothing keeps at
     * most one of them nonzero, so callers that treat them as a choice must enforce that
     * themselves.
     */
    private int ironLithium;

    private int ternaryParameter;

    /**
     * Declared here, but its accessors sit much further down, between getStaticCurrent and
     * setStaticCurrent.
     */
    private int underVoltageComplete;

    public int getIronLithium() {
        return ironLithium;
    }

    public void setIronLithium(int ironLithium) {
        this.ironLithium = ironLithium;
    }

    public int getTernaryParameter() {
        return ternaryParameter;
    }

    public void setTernaryParameter(int ternaryParameter) {
        this.ternaryParameter = ternaryParameter;
    }

    public int getLithiumTitanate() {
        return lithiumTitanate;
    }

    public void setLithiumTitanate(int lithiumTitanate) {
        this.lithiumTitanate = lithiumTitanate;
    }

    private int lithiumTitanate;

    public int getFirstSoc() {
        return firstSoc;
    }

    public void setFirstSoc(int firstSoc) {
        this.firstSoc = firstSoc;
    }

    /**
     * Separate from socArray; nothing copies this value into the array or back, so firstSoc and
     * socArray[0] can hold different numbers.
     */
    private int firstSoc;


    /**
     * Returns the stored array itself, so writing socArray[3] = 50 through the returned reference
     * changes this bean without any setter call.
     */
    public int[] getSocArray() {
        return socArray;
    }

    /**
     * Starts as eleven zeros, indexes 0 to 10, but setSocArray can replace it with an array of any
     * length or with null, so readers should check the length instead of assuming 11.
     */
    private int[] socArray = new int[11];

    public int getTireLength() {
        return tireLength;
    }

    public void setTireLength(int tireLength) {
        this.tireLength = tireLength;
    }

    /**
     * A plain int with no unit fixed by this class; it reads 0 until set.
     */
    private int tireLength;

    public int getPauseLength() {
        return pauseLength;
    }

    public void setPauseLength(int pauseLength) {
        this.pauseLength = pauseLength;
    }

    /**
     * Like tireLength, an unconverted int that reads 0 until its setter runs.
     */
    private int pauseLength;

    /**
     * Hands out the live array rather than a copy, the same way getSocArray does.
     */
    public int [] getResistanceArray() {
        return resistanceArray;
    }

    /**
     * Stores the caller's reference, so later edits the caller makes to that array also show up
     * here; passing null makes getResistanceArray return null from then on.
     */
    public void setResistanceArray(int [] resistanceArray) {
        this.resistanceArray = resistanceArray;
    }

    /**
     * Placed apart from getSocArray; like setResistanceArray it keeps the given reference and
     * checks for no length of 11.
     */
    public void setSocArray(int[] socArray) {
        this.socArray = socArray;
    }

    /**
     * Default is 24 zeros, indexes 0 to 23; a replacement array from setResistanceArray may have
     * another length.
     */
    private int[] resistanceArray = new int[24];

    public int getStaticCurrent() {
        return staticCurrent;
    }

    public int getUnderVoltageComplete() {
        return underVoltageComplete;
    }

    public void setUnderVoltageComplete(int underVoltageComplete) {
        this.underVoltageComplete = underVoltageComplete;
    }

    public void setStaticCurrent(int staticCurrent) {
        this.staticCurrent = staticCurrent;
    }

    /**
     * A signed int, so a negative value passed to the setter is stored as is; the class takes no
     * position on sign.
     */
    private int staticCurrent;

    public int getAutoShutdownVoltage() {
        return autoShutdownVoltage;
    }

    public void setAutoShutdownVoltage(int autoShutdownVoltage) {
        this.autoShutdownVoltage = autoShutdownVoltage;
    }

    /**
     * Held apart from totalUnderProtectVoltage and singleUnderProtectVoltage; no check ties the
     * three together.
     */
    private int autoShutdownVoltage;

    public int getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(int bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    /**
     * Kept as one int, not as text; this class builds no address string from it, and in code it is
     * unrelated to the macAddress held by ConnectState.
     */
    private int bluetoothAddress;

    public int getSingleOverWarningVoltage() {
        return singleOverWarningVoltage;
    }

    public void setSingleOverWarningVoltage(int singleOverWarningVoltage) {
        this.singleOverWarningVoltage = singleOverWarningVoltage;
    }

    /**
     * The single-cell over and under warning, protect and restore values are six independent
     * fields; no setter compares one with another, so a warning value above the protect value is
     * stored without complaint.
     */
    private int singleOverWarningVoltage;

    public int getSingleUnderWarningVoltage() {
        return singleUnderWarningVoltage;
    }

    public void setSingleUnderWarningVoltage(int singleUnderWarningVoltage) {
        this.singleUnderWarningVoltage = singleUnderWarningVoltage;
    }

    private int singleUnderWarningVoltage;

    public int getSingleOverProtectVoltage() {
        return singleOverProtectVoltage;
    }

    public void setSingleOverProtectVoltage(int singleOverProtectVoltage) {
        this.singleOverProtectVoltage = singleOverProtectVoltage;
    }

    private int singleOverProtectVoltage;

    public int getSingleUnderProtectVoltage() {
        return singleUnderProtectVoltage;
    }

    public void setSingleUnderProtectVoltage(int singleUnderProtectVoltage) {
        this.singleUnderProtectVoltage = singleUnderProtectVoltage;
    }

    private int singleUnderProtectVoltage;

    public int getSingleOverVoltageRestore() {
        return singleOverVoltageRestore;
    }

    public void setSingleOverVoltageRestore(int singleOverVoltageRestore) {
        this.singleOverVoltageRestore = singleOverVoltageRestore;
    }

    private int singleOverVoltageRestore;

    public int getSingleUnderVoltageRestore() {
        return singleUnderVoltageRestore;
    }

    public void setSingleUnderVoltageRestore(int singleUnderVoltageRestore) {
        this.singleUnderVoltageRestore = singleUnderVoltageRestore;
    }

    /**
     * Because the six single-cell values are set one call at a time, a reader partway through an
     * update sees a mix of old and new values.
     */
    private int singleUnderVoltageRestore;

    public int getTotalOverProtectVoltage() {
        return totalOverProtectVoltage;
    }

    public void setTotalOverProtectVoltage(int totalOverProtectVoltage) {
        this.totalOverProtectVoltage = totalOverProtectVoltage;
    }

    /**
     * The total over and under protect values are set separately from the single-cell ones;
     * nothing derives a total from a cell value times a count such as batterySerialNumber.
     */
    private int totalOverProtectVoltage;

    public int getTotalUnderProtectVoltage() {
        return totalUnderProtectVoltage;
    }

    public void setTotalUnderProtectVoltage(int totalUnderProtectVoltage) {
        this.totalUnderProtectVoltage = totalUnderProtectVoltage;
    }

    private int totalUnderProtectVoltage;

    public int getChargeOverCurrentProtect() {
        return chargeOverCurrentProtect;
    }

    public void setChargeOverCurrentProtect(int chargeOverCurrentProtect) {
        this.chargeOverCurrentProtect = chargeOverCurrentProtect;
    }

    /**
     * Each current threshold has a companion delay field set by its own call, so between the two
     * calls a reader can see a new threshold with the old delay.
     */
    private int chargeOverCurrentProtect;

    public int getChargeOverCurrentProtectDelay() {
        return chargeOverCurrentProtectDelay;
    }

    public void setChargeOverCurrentProtectDelay(int chargeOverCurrentProtectDelay) {
        this.chargeOverCurrentProtectDelay = chargeOverCurrentProtectDelay;
    }

    private int chargeOverCurrentProtectDelay;

    public int getDischargeOverCurrentProtect() {
        return dischargeOverCurrentProtect;
    }

    public void setDischargeOverCurrentProtect(int dischargeOverCurrentProtect) {
        this.dischargeOverCurrentProtect = dischargeOverCurrentProtect;
    }

    private int dischargeOverCurrentProtect;

    public int getDischargeOverCurrentProtectDelay() {
        return dischargeOverCurrentProtectDelay;
    }

    public void setDischargeOverCurrentProtectDelay(int dischargeOverCurrentProtectDelay) {
        this.dischargeOverCurrentProtectDelay = dischargeOverCurrentProtectDelay;
    }

    private int dischargeOverCurrentProtectDelay;

    public int getBalanceExtremeVoltage() {
        return balanceExtremeVoltage;
    }

    public void setBalanceExtremeVoltage(int balanceExtremeVoltage) {
        this.balanceExtremeVoltage = balanceExtremeVoltage;
    }

    /**
     * The four balance values are unrelated ints here; balanceControlVoltage is not checked
     * against balanceExtremeVoltage, and balanceCurrent has no bound.
     */
    private int balanceExtremeVoltage;

    public int getBalanceControlVoltage() {
        return balanceControlVoltage;
    }

    public void setBalanceControlVoltage(int balanceControlVoltage) {
        this.balanceControlVoltage = balanceControlVoltage;
    }

    private int balanceControlVoltage;

    public int getBalanceVoltageDifferential() {
        return balanceVoltageDifferential;
    }

    public void setBalanceVoltageDifferential(int balanceVoltageDifferential) {
        this.balanceVoltageDifferential = balanceVoltageDifferential;
    }

    private int balanceVoltageDifferential;

    public int getBalanceCurrent() {
        return balanceCurrent;
    }

    public void setBalanceCurrent(int balanceCurrent) {
        this.balanceCurrent = balanceCurrent;
    }

    private int balanceCurrent;

    public int getSystemBaseVoltage() {
        return systemBaseVoltage;
    }

    public void setSystemBaseVoltage(int systemBaseVoltage) {
        this.systemBaseVoltage = systemBaseVoltage;
    }

    /**
     * systemBaseVoltage, currentSensorRange and launchCurrent carry no scaling in this class; any
     * conversion from raw counts to units is left to the code that fills or reads them.
     */
    private int systemBaseVoltage;

    public int getCurrentSensorRange() {
        return currentSensorRange;
    }

    public void setCurrentSensorRange(int currentSensorRange) {
        this.currentSensorRange = currentSensorRange;
    }

    private int currentSensorRange;

    public int getLaunchCurrent() {
        return launchCurrent;
    }

    public void setLaunchCurrent(int launchCurrent) {
        this.launchCurrent = launchCurrent;
    }

    private int launchCurrent;

    /**
     * Pretect is spelled this way in the field and in both accessors, so the bean property names
     * are shortedPretectCurrent and shortedPretectDelay.
     */
    public int getShortedPretectCurrent() {
        return shortedPretectCurrent;
    }

    public void setShortedPretectCurrent(int shortedPretectCurrent) {
        this.shortedPretectCurrent = shortedPretectCurrent;
    }

    private int shortedPretectCurrent;

    public int getShortedPretectDelay() {
        return shortedPretectDelay;
    }

    public void setShortedPretectDelay(int shortedPretectDelay) {
        this.shortedPretectDelay = shortedPretectDelay;
    }

    private int shortedPretectDelay;

    public int getNoCurrentAutoStandbyTime() {
        return noCurrentAutoStandbyTime;
    }

    public void setNoCurrentAutoStandbyTime(int noCurrentAutoStandbyTime) {
        this.noCurrentAutoStandbyTime = noCurrentAutoStandbyTime;
    }

    /**
     * A time value held as an int with no unit fixed here; it reads 0 both when unset and when set
     * to zero, so the two cases cannot be told apart.
     */
    private int noCurrentAutoStandbyTime;

    public int getTotoalAd2RealVoltage() {
        return totoalAd2RealVoltage;
    }

    public void setTotoalAd2RealVoltage(int totoalAd2RealVoltage) {
        this.totoalAd2RealVoltage = totoalAd2RealVoltage;
    }

    /**
     * Totoal is the spelling used by the field and its accessors; code that refers to this value
     * must match it exactly.
     */
    private int totoalAd2RealVoltage;

    public int getBatterySerialNumber() {
        return batterySerialNumber;
    }

    public void setBatterySerialNumber(int batterySerialNumber) {
        this.batterySerialNumber = batterySerialNumber;
    }

    /**
     * Distinct from serialNo near the top; both default to 0 and neither is derived from the
     * other.
     */
    private int batterySerialNumber;

    public int getBatteryOverTemperatureChargeProtect() {
        return batteryOverTemperatureChargeProtect;
    }

    public void setBatteryOverTemperatureChargeProtect(int batteryOverTemperatureChargeProtect) {
        this.batteryOverTemperatureChargeProtect = batteryOverTemperatureChargeProtect;
    }

    /**
     * The temperature protect and restore values come in pairs for charge, discharge and the power
     * tube; no setter checks whether a restore value lies above or below its protect value.
     */
    private int batteryOverTemperatureChargeProtect;

    public int getBatteryOverTemperatureChargeRestore() {
        return batteryOverTemperatureChargeRestore;
    }

    public void setBatteryOverTemperatureChargeRestore(int batteryOverTemperatureChargeRestore) {
        this.batteryOverTemperatureChargeRestore = batteryOverTemperatureChargeRestore;
    }

    private int batteryOverTemperatureChargeRestore;

    public int getBatteryOverTemperatureDischargeProtect() {
        return batteryOverTemperatureDischargeProtect;
    }

    public void setBatteryOverTemperatureDischargeProtect(int batteryOverTemperatureDischargeProtect) {
        this.batteryOverTemperatureDischargeProtect = batteryOverTemperatureDischargeProtect;
    }

    private int batteryOverTemperatureDischargeProtect;

    public int getBatteryOverTemperatureDischargeRestore() {
        return batteryOverTemperatureDischargeRestore;
    }

    public void setBatteryOverTemperatureDischargeRestore(int batteryOverTemperatureDischargeRestore) {
        this.batteryOverTemperatureDischargeRestore = batteryOverTemperatureDischargeRestore;
    }

    private int batteryOverTemperatureDischargeRestore;

    public int getPowertubeOverTemperatureProtect() {
        return powertubeOverTemperatureProtect;
    }

    public void setPowertubeOverTemperatureProtect(int powertubeOverTemperatureProtect) {
        this.powertubeOverTemperatureProtect = powertubeOverTemperatureProtect;
    }

    private int powertubeOverTemperatureProtect;

    public int getPowertubeOverTemperatureRestore() {
        return powertubeOverTemperatureRestore;
    }

    public void setPowertubeOverTemperatureRestore(int powertubeOverTemperatureRestore) {
        this.powertubeOverTemperatureRestore = powertubeOverTemperatureRestore;
    }

    private int powertubeOverTemperatureRestore;

    public int getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
    }

    /**
     * Being an int, it can hold at most 2147483647 in whatever unit the caller uses; a larger
     * count cannot be stored here.
     */
    private int runningTime;

    public int getBatteryLowCapacity() {
        return batteryLowCapacity;
    }

    public void setBatteryLowCapacity(int batteryLowCapacity) {
        this.batteryLowCapacity = batteryLowCapacity;
    }

    /**
     * Low and high capacity are kept as two separate ints with no method that joins them; any
     * combined value has to be assembled by the reader.
     */
    private int batteryLowCapacity;

    public int getBatteryHighCapacity() {
        return batteryHighCapacity;
    }

    public void setBatteryHighCapacity(int batteryHighCapacity) {
        this.batteryHighCapacity = batteryHighCapacity;
    }

    private int batteryHighCapacity;
    /**
     * The HighBit fields for remaining and total-cycle capacity sit beside batteryLeftCapacity and
     * batteryTotalCycleCapacity; the class never combines a HighBit field with its partner, and
     * setting one leaves the other untouched.
     */
    private int batteryLeftHighBitCapacity;

    public int getBatteryLeftHighBitCapacity() {
        return batteryLeftHighBitCapacity;
    }

    public void setBatteryLeftHighBitCapacity(int batteryLeftHighBitCapacity) {
        this.batteryLeftHighBitCapacity = batteryLeftHighBitCapacity;
    }

    public int getBatteryTotalCycleHighBitCapacity() {
        return batteryTotalCycleHighBitCapacity;
    }

    public void setBatteryTotalCycleHighBitCapacity(int batteryTotalCycleHighBitCapacity) {
        this.batteryTotalCycleHighBitCapacity = batteryTotalCycleHighBitCapacity;
    }

    private int batteryTotalCycleHighBitCapacity;

    public int getBatteryLeftCapacity() {
        return batteryLeftCapacity;
    }

    public void setBatteryLeftCapacity(int batteryLeftCapacity) {
        this.batteryLeftCapacity = batteryLeftCapacity;
    }

    private int batteryLeftCapacity;

    public int getBatteryTotalCycleCapacity() {
        return batteryTotalCycleCapacity;
    }

    public void setBatteryTotalCycleCapacity(int batteryTotalCycleCapacity) {
        this.batteryTotalCycleCapacity = batteryTotalCycleCapacity;
    }

    private int batteryTotalCycleCapacity;

    public int getChargeLowTemperatureProtect() {
        return chargeLowTemperatureProtect;
    }

    public void setChargeLowTemperatureProtect(int chargeLowTemperatureProtect) {
        this.chargeLowTemperatureProtect = chargeLowTemperatureProtect;
    }

    /**
     * The low-temperature charge and discharge limits follow the same protect-and-restore pairing
     * as the over-temperature fields, again with no ordering check; disCharge keeps its capital C
     * in the accessor names.
     */
    private int chargeLowTemperatureProtect;

    public int getChargeLowTemperatureRestore() {
        return chargeLowTemperatureRestore;
    }

    public void setChargeLowTemperatureRestore(int chargeLowTemperatureRestore) {
        this.chargeLowTemperatureRestore = chargeLowTemperatureRestore;
    }

    private int chargeLowTemperatureRestore;

    public int getDisChargeLowTemperatureProtect() {
        return disChargeLowTemperatureProtect;
    }

    public void setDisChargeLowTemperatureProtect(int disChargeLowTemperatureProtect) {
        this.disChargeLowTemperatureProtect = disChargeLowTemperatureProtect;
    }

    private int disChargeLowTemperatureProtect;

    public int getDisChargeLowTemperatureRestore() {
        return disChargeLowTemperatureRestore;
    }

    public void setDisChargeLowTemperatureRestore(int disChargeLowTemperatureRestore) {
        this.disChargeLowTemperatureRestore = disChargeLowTemperatureRestore;
    }

    private int disChargeLowTemperatureRestore;

    public int getSlaveNumber() {
        return slaveNumber;
    }

    public void setSlaveNumber(int slaveNumber) {
        this.slaveNumber = slaveNumber;
    }

    /**
     * Stored without bounds; a negative or very large value is accepted as it is.
     */
    private int slaveNumber;

    public int getSensorTemperatureMask() {
        return sensorTemperatureMask;
    }

    public void setSensorTemperatureMask(int sensorTemperatureMask) {
        this.sensorTemperatureMask = sensorTemperatureMask;
    }

    /**
     * No method here tests or sets individual bits; the whole int is stored and returned in one
     * piece.
     */
    private int sensorTemperatureMask;

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * A single int, returned exactly as set, with no formatting for display.
     */
    private int hardwareVersion;

    public int getSecondDischargeOverCurrentProtect() {
        return secondDischargeOverCurrentProtect;
    }

    public void setSecondDischargeOverCurrentProtect(int secondDischargeOverCurrentProtect) {
        this.secondDischargeOverCurrentProtect = secondDischargeOverCurrentProtect;
    }

    /**
     * A second discharge over-current threshold and delay, held apart from the first pair; nothing
     * enforces any order between the first and second thresholds.
     */
    private int secondDischargeOverCurrentProtect;

    public int getSecondDischargeOverCurrentProtectDelay() {
        return secondDischargeOverCurrentProtectDelay;
    }

    public void setSecondDischargeOverCurrentProtectDelay(int secondDischargeOverCurrentProtectDelay) {
        this.secondDischargeOverCurrentProtectDelay = secondDischargeOverCurrentProtectDelay;
    }

    private int secondDischargeOverCurrentProtectDelay;
}
