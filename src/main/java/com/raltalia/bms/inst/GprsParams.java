/*
 * Describes one GPRS setting field: its address, length, TYPE_NUMBER or TYPE_CHAR kind, and its
 * value as text.
 */
package com.raltalia.bms.inst;

public class GprsParams {
  public int address;
  public int len;
  public int type;
  public String value;

  public static final int TYPE_NUMBER = 0;
  public static final int TYPE_CHAR = 1;

  public GprsParams(int address, int type, String value, int len) {
    this.address = address;
    this.type = type;
    this.value = value;
    this.len = len;
  }
}
