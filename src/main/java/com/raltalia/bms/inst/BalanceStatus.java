package com.raltalia.bms.inst;

import com.raltalia.bms.R;

/**
 * Balance states, each holding the Android string resource id used to display it; declaration
 * order fixes ordinals from 0 for CLOSED to 5 for MAN_BALANCE.
 */
public enum BalanceStatus {

    CLOSED(R.string.close),
    EXTREME_BAL(R.string.balance_status_extreme_bal),
    CHARGE_VOL_DIFF(R.string.balance_status_charge_vol_diff),
    BALANCE_EXCEED_TEMP(R.string.balance_status_balance_exceed_temp),
    AUTO_BALANCE(R.string.balance_status_auto_balance),
    MAN_BALANCE(R.string.balance_status_manual_balance);


    public final int res;

    BalanceStatus(int res) {
        this.res = res;
    }
}
