/*
 * Pairs a text message with a long flag value; both are fixed at construction and exposed only
 * through getters.
 */
package com.raltalia.bms.inst;

public class WarningInfo {

    private final String info;
    private final long flag;

    public WarningInfo(String info, long flag) {
        this.info = info;
        this.flag = flag;
    }

    public long getFlag() {
        return flag;
    }

    public String getInfo() {
        return info;
    }
}
