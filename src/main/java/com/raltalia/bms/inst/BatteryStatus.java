package com.raltalia.bms.inst;

import com.raltalia.bms.R;

/**
 * Battery states, each holding its display string resource id; ordinals run from 0 for NONE to 5
 * for EXCEPTION in declaration order.
 */
public enum BatteryStatus {

    NONE(R.string.battery_status_unknown),
    IDLE(R.string.battery_status_idle),
    CHARGE(R.string.battery_status_charge),
    DISCHARGE(R.string.battery_status_discharge),
    STANDBY(R.string.battery_status_standby),
    EXCEPTION(R.string.battery_status_exception);

    public final int res;

    BatteryStatus(int res) {
        this.res = res;
    }
}
