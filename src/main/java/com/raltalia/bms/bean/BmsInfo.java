/*
 * Mutable holder for one BMS status reading: pack voltages and current, capacities, percentage,
 * power, cell voltage and temperature lists, switch and balance flags, and counters, each behind a
 * getter and setter pair. It does no scaling, unit conversion or validation, so each value stays
 * exactly as its setter received it. Unset numbers stay 0, both lists stay null, and toString
 * prints every field.
 */
package com.raltalia.bms.bean;

import java.util.List;

public class BmsInfo {

    /**
     * 电池总电压
     */
    private int overallVoltage;

    /**
     * Stored raw like the other ints, with no unit applied in this class.
     */
    private int dsVoltage;

    /**
     * 总电流
     */
    private int overallCurrent;

    /**
     * 剩余容量
     */
    private int leftCapacity;

    /**
     * 剩余百分比数 %百分比
     */
    private int leftPercent;

    /**
     * Kept apart from realCapacity and leftCapacity; nothing here relates the three or checks that
     * leftCapacity stays within totalCapacity.
     */
    private int totalCapacity;

    /**
     * 电池容量
     */
    private int realCapacity;

    /**
     * 功率
     */
    private int power;

    /**
     * 最高单体电压
     */
    private int maximumSingleVoltage;

    /**
     * 最低单体电压
     */
    private int minimumSingleVoltage;

    /**
     * No check ties these two values to positions in singleVoltages; they hold whatever the
     * setters store.
     */
    private int maximumSerialNumber;

    private int minimumSerialNumber;

    /**
     * 平均电压
     */
    private int averageVoltage;

    /**
     * 温度列表
     */
    private List<Integer> temperatures;

    /**
     * 单体电压集合
     */
    private List<Integer> singleVoltages;

    /**
     * 充电开关状态
     */
    private int chargeTubeFlag;

    /**
     * 放电开关状态
     */
    private int dischargeTubeFlag;

    /**
     * 均衡状态
     */
    private int balanceState;

    /**
     * 有效数量
     */
    private int validCount;

    /**
     * 已使用时间
     */
    private long runningTime;

    /**
     * A plain int paired in name only with pulseCount; no conversion happens here.
     */
    private int tireLen;

    /**
     * 脉冲数量
     */
    private int pulseCount;

    /**
     * 继电器开关状态
     */
    private int relaySwitch;

    /**
     * These two MOS voltages are independent ints, and neither is derived from dsVoltage.
     */
    private int dischargeMosVoltage;

    private int chargeMosVoltage;

    /**
     * Holds an int, which toString prints as a plain number like the other fields.
     */
    private int log;

    public int getMinimumSingleVoltage() {
        return minimumSingleVoltage;
    }

    public void setMinimumSingleVoltage(int minimumSingleVoltage) {
        this.minimumSingleVoltage = minimumSingleVoltage;
    }

    public int getOverallVoltage() {
        return overallVoltage;
    }

    public void setOverallVoltage(int overallVoltage) {
        this.overallVoltage = overallVoltage;
    }

    public int getOverallCurrent() {
        return overallCurrent;
    }

    /**
     * Accepts any int, negative values included, and keeps the sign as given.
     */
    public void setOverallCurrent(int overallCurrent) {
        this.overallCurrent = overallCurrent;
    }

    public int getLeftCapacity() {
        return leftCapacity;
    }

    public void setLeftCapacity(int leftCapacity) {
        this.leftCapacity = leftCapacity;
    }

    public int getLeftPercent() {
        return leftPercent;
    }

    /**
     * Not clamped, so values outside 0 to 100 are stored unchanged.
     */
    public void setLeftPercent(int leftPercent) {
        this.leftPercent = leftPercent;
    }

    public int getTotalCapacity() {
        return totalCapacity;
    }

    public void setTotalCapacity(int totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getMaximumSingleVoltage() {
        return maximumSingleVoltage;
    }

    public void setMaximumSingleVoltage(int maximumSingleVoltage) {
        this.maximumSingleVoltage = maximumSingleVoltage;
    }

    public int getMaximumSerialNumber() {
        return maximumSerialNumber;
    }

    public void setMaximumSerialNumber(int maximumSerialNumber) {
        this.maximumSerialNumber = maximumSerialNumber;
    }

    public int getMinimumSerialNumber() {
        return minimumSerialNumber;
    }

    public void setMinimumSerialNumber(int minimumSerialNumber) {
        this.minimumSerialNumber = minimumSerialNumber;
    }

    public int getAverageVoltage() {
        return averageVoltage;
    }

    public void setAverageVoltage(int averageVoltage) {
        this.averageVoltage = averageVoltage;
    }

    /**
     * Returns the stored reference itself, so a caller who changes the list changes this object's
     * contents.
     */
    public List<Integer> getTemperatures() {
        return temperatures;
    }

    /**
     * Keeps the caller's list rather than a copy, so the caller's later changes show through
     * getTemperatures and toString; null is accepted and prints as "null".
     */
    public void setTemperatures(List<Integer> temperatures) {
        this.temperatures = temperatures;
    }

    public List<Integer> getSingleVoltages() {
        return singleVoltages;
    }

    /**
     * Same reference semantics as setTemperatures; nothing checks that the list size matches
     * validCount or any other count here.
     */
    public void setSingleVoltages(List<Integer> singleVoltages) {
        this.singleVoltages = singleVoltages;
    }

    public int getChargeTubeFlag() {
        return chargeTubeFlag;
    }

    public void setChargeTubeFlag(int chargeTubeFlag) {
        this.chargeTubeFlag = chargeTubeFlag;
    }

    public int getDischargeTubeFlag() {
        return dischargeTubeFlag;
    }

    public void setDischargeTubeFlag(int dischargeTubeFlag) {
        this.dischargeTubeFlag = dischargeTubeFlag;
    }

    public int getBalanceState() {
        return balanceState;
    }

    public void setBalanceState(int balanceState) {
        this.balanceState = balanceState;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    public long getRunningTime() {
        return runningTime;
    }

    /**
     * The only long field, so running times beyond the int range are kept in full.
     */
    public void setRunningTime(long runningTime) {
        this.runningTime = runningTime;
    }

    public int getRealCapacity() {
        return realCapacity;
    }

    public void setRealCapacity(int realCapacity) {
        this.realCapacity = realCapacity;
    }

    public int getTireLen() {
        return tireLen;
    }

    public void setTireLen(int tireLen) {
        this.tireLen = tireLen;
    }

    public int getPulseCount() {
        return pulseCount;
    }

    public void setPulseCount(int pulseCount) {
        this.pulseCount = pulseCount;
    }

    public int getRelaySwitch() {
        return relaySwitch;
    }

    public void setRelaySwitch(int relaySwitch) {
        this.relaySwitch = relaySwitch;
    }

    public int getDsVoltage() {
        return dsVoltage;
    }

    public void setDsVoltage(int dsVoltage) {
        this.dsVoltage = dsVoltage;
    }

    public int getDischargeMosVoltage() {
        return dischargeMosVoltage;
    }

    public void setDischargeMosVoltage(int dischargeMosVoltage) {
        this.dischargeMosVoltage = dischargeMosVoltage;
    }

    public int getChargeMosVoltage() {
        return chargeMosVoltage;
    }

    public void setChargeMosVoltage(int chargeMosVoltage) {
        this.chargeMosVoltage = chargeMosVoltage;
    }

    public int getLog() {
        return log;
    }

    public void setLog(int log) {
        this.log = log;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, and the field order differs from the declaration
        // order, so match log output by name.
        return "BmsInfo{" +
                "overallVoltage=" + overallVoltage +
                ", overallCurrent=" + overallCurrent +
                ", leftCapacity=" + leftCapacity +
                ", leftPercent=" + leftPercent +
                ", totalCapacity=" + totalCapacity +
                ", power=" + power +
                ", maximumSingleVoltage=" + maximumSingleVoltage +
                ", minimumSingleVoltage=" + minimumSingleVoltage +
                ", maximumSerialNumber=" + maximumSerialNumber +
                ", minimumSerialNumber=" + minimumSerialNumber +
                ", averageVoltage=" + averageVoltage +
                ", temperatures=" + temperatures +
                ", singleVoltages=" + singleVoltages +
                ", chargeTubeFlag=" + chargeTubeFlag +
                ", dischargeTubeFlag=" + dischargeTubeFlag +
                ", balanceState=" + balanceState +
                ", validCount=" + validCount +
                ", runningTime=" + runningTime +
                ", realCapacity=" + realCapacity +
                ", tireLen=" + tireLen +
                ", pulseCount=" + pulseCount +
                ", relaySwitch=" + relaySwitch +
                ", dsVoltage=" + dsVoltage +
                ", dischargeMosVoltage=" + dischargeMosVoltage +
                ", chargeMosVoltage=" + chargeMosVoltage +
                ", log=" + log +
                '}';
    }
}
