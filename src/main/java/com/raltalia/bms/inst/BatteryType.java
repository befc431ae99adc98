package com.raltalia.bms.inst;

/**
 * Battery chemistries, each tied to the four-character type code that getType returns.
 */
public enum BatteryType {

    TERNARY_LITHIUM("FAF1"),
    LITHIUM_IRON_PHOSPHATE("FAF2"),
    LITHIUM_TITANATE("FAF3"),
    USER_CUSTOM("FAF4");

    private final String type;

    BatteryType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
