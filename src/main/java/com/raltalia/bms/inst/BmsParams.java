/*
 * Holds one named parameter: address, display format, scaling multiple, symbol and raw values.
 */
package com.raltalia.bms.inst;

/**
 * @Description: bms参数实体
 */
public class BmsParams {
    public String name;
    public String format;
    public float multiple;
    public int address;
    public int value;
    public long longValue = Long.MAX_VALUE;
    public String symbol;
}
