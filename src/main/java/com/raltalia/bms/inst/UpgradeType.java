/*
 * Names the three upgrade targets: BMS, GPRS and BOOT.
 */
package com.raltalia.bms.inst;

public enum UpgradeType {
  BMS,
  GPRS,
  BOOT
}
