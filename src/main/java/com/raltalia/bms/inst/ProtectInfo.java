/*
 * Holds a message and a long flag, both fixed at construction and read only through getters.
 */
package com.raltalia.bms.inst;

public final class ProtectInfo {
  private final String info;
  private final long flag;

  public ProtectInfo(String info, long flag) {
    this.info = info;
    this.flag = flag;
  }

  public String getInfo() {
    return info;
  }

  public long getFlag() {
    return flag;
  }
}
