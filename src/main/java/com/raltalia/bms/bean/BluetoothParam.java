/*
 * Holds one register parameter in plain fields, set and read through paired getters and setters
 * with no checks or conversions.
 */
package com.raltalia.bms.bean;

/**
 * One parameter of the older settings screens: its register, how its raw value is scaled and shown, and the value.
 */
public class BluetoothParam {
    private BluetoothCmd.ReadAddressType type;
    /**
     * A Java byte is signed, so a register address of 0x80 or above reads back negative unless
     * masked with 0xFF.
     */
    private byte address;
    private String name;
    private double ratio;
    private String unit;
    private String format;
    /**
     * The raw register value; ratio, unit and format are only stored beside it and are not applied
     * here.
     */
    private int value;

    public BluetoothCmd.ReadAddressType getType() {
        return type;
    }

    public void setType(BluetoothCmd.ReadAddressType type) {
        this.type = type;
    }

    public byte getAddress() {
        return address;
    }

    public void setAddress(byte address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
