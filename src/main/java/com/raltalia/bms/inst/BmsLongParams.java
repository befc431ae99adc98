/*
 * Holds one named parameter's length, start address and raw byte values.
 */
package com.raltalia.bms.inst;

/**
 * 50s参数实体
 */
public class BmsLongParams {
    public String name;
    public int len;
    public int address;
    public byte[] values;
}
