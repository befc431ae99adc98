/*
 * Lists the charge MOS states, each carrying the Android string resource id of its label in res.
 */
package com.raltalia.bms.inst;

import com.raltalia.bms.R;

/**
 * Constant order sets each ordinal, so inserting or reordering constants shifts the ordinal of
 * every constant after the change.
 */
public enum ChargeMosStatus {
  CLOSE(R.string.close),
  OPEN(R.string.open),
  CELL_OVER_VOL(R.string.charge_mos_status_cell_over_vol),
  CURRENT_OVER_PROTECT(R.string.charge_mos_status_current_protect),
  BATTERY_FULL(R.string.charge_mos_status_battery_full),
  TOTAL_VOL_OVER(R.string.charge_mos_status_total_vol_exceed),
  BATTERY_EXCEED_TEMP(R.string.charge_mos_status_battery_exceed_temp),
  POWER_EXCEED_TEMP(R.string.charge_mos_status_battery_exceed_temp),
  CURRENT_EXCEPTION(R.string.charge_mos_status_current_exception),
  BALANCE_LOOSE(R.string.charge_mos_status_balance_loose),
  BOARD_OVER_TEMP(R.string.charge_mos_status_board_over_temp),
  /**
   * Holds 0, which is not a valid Android resource id, so this state has no label; it and
   * REMAINED19 fill ordinals 11 and 19.
   */
  REMAINED11(0),
  OPEN_FAILED(R.string.charge_mos_status_open_failed),
  DISCHARGE_TUBE_EXCEPTION(R.string.charge_mos_status_discharge_tube_exception),
  WAITING(R.string.charge_mos_status_waiting),
  MANUAL_CLOSE(R.string.charge_mos_status_manual_close),
  TWO_LEVEL_EXCEED_VOL(R.string.charge_mos_status_two_level_exceed_vol),
  LOW_TEMP_PROTECT(R.string.charge_mos_status_low_temp_protect),
  VOL_DIFF_EXCEED(R.string.charge_mos_status_vol_diff_exceed),
  REMAINED19(0),
  SELF_DETECT_ERROR(R.string.charge_mos_status_self_detect_error);

  /**
   * String resource id for the label, or 0 for the two REMAINED constants.
   */
  public final int res;

  ChargeMosStatus(int res) {
    this.res = res;
  }
}
