/*
 * Lists the discharge MOS states, each with the Android string resource id of its label in res.
 */
package com.raltalia.bms.inst;

import com.raltalia.bms.R;

/**
 * Twenty constants with no placeholders; several reuse the charge_mos_status strings, so editing
 * one of those texts changes the label in both enums.
 */
public enum DisChargeMosStatus {
  /**
   * Declaration order fixes the ordinals 0 to 19, with CLOSE at 0 and OPEN at 1.
   */
  CLOSE(R.string.close),
  OPEN(R.string.open),
  CELL_LOW_VOL(R.string.discharge_mos_status_cell_low_vol),
  CURRENT_OVER_PROTECT(R.string.charge_mos_status_current_protect),
  TWO_CURRENT_OVER_PROTECT(R.string.discharge_mos_status_two_current_exceed),
  TOTAL_VOL_OVER(R.string.charge_mos_status_total_vol_exceed),
  BATTERY_EXCEED_TEMP(R.string.charge_mos_status_battery_exceed_temp),
  POWER_EXCEED_TEMP(R.string.charge_mos_status_battery_exceed_temp),
  CURRENT_EXCEPTION(R.string.charge_mos_status_current_exception),
  BALANCE_LOOSE(R.string.charge_mos_status_balance_loose),
  BOARD_OVER_TEMP(R.string.charge_mos_status_board_over_temp),
  CHARGE_OPEN(R.string.discharge_mos_status_charge_open),
  SHORT_CIR_PROTECT(R.string.discharge_mos_short_cir_protect),
  DISCHARGE_TUBE_EXCEPTION(R.string.charge_mos_status_discharge_tube_exception),
  OPEN_FAILED(R.string.charge_mos_status_open_failed),
  MANUAL_CLOSE(R.string.charge_mos_status_manual_close),
  TWO_LEVEL_LOW_VOL(R.string.discharge_mos_2_low_vol),
  LOW_TEMP_PROTECT(R.string.charge_mos_status_low_temp_protect),
  VOL_DIFF_EXCEED(R.string.charge_mos_status_vol_diff_exceed),
  SELF_DETECT_ERROR(R.string.charge_mos_status_self_detect_error);

  /**
   * Every constant here passes a real string resource id; unlike ChargeMosStatus, none holds 0.
   */
  public final int res;
  DisChargeMosStatus(int res) {
    this.res = res;
  }
}
