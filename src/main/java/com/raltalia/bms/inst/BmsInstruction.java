/*
 * One request to the BMS: a function code and length fixed at construction, plus a start address
 * and an optional payload that can be changed. getInstruction passes these to BmsBluetoothInst to
 * build the frame bytes, so setAddress and setData must come before it to take effect.
 */
package com.raltalia.bms.inst;

import com.raltalia.bms.bluetooth.BmsBluetoothInst;
import com.raltalia.bms.utils.HexString;

import java.util.Arrays;

public class BmsInstruction {

    private final byte functionCode;
    private final byte length;
    private int address = 0;
    /**
     * Null selects the plain read builder; setting null again after a payload returns to it.
     */
    private byte[] data = null;

    public BmsInstruction(byte functionCode, byte length) {
        this.functionCode = functionCode;
        this.length = length;
    }


    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getLength() {
        return length;
    }

    public byte getFunctionCode() {
        return functionCode;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    /**
     * Any non-null payload, even an empty array, selects the builder that adds data.
     */
    public byte[] getInstruction() {
        if (data == null) {
            return BmsBluetoothInst.buildReadBmsInst(functionCode, address, length);
        } else {
            return BmsBluetoothInst.buildReadBmsInstWithData(functionCode, address, length, data);
        }
    }

    @Override
    public String toString() {
        // Calls getInstruction, so each toString builds the frame bytes again from the current
        // address and data.
        return "BmsInstruction{" +
                "functionCode=" + functionCode +
                ", address=" + address +
                ", inst = " + Arrays.toString(getInstruction()) +
                ", data = " + HexString.bytesToHex(data) +
                '}';
    }
}
