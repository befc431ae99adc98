/*
 * Plain holder for one named value of a log entry, with the name and the value both kept as
 * strings.
 */
package com.raltalia.bms.convert;

public class BmsLogVal {

    private String dataName;

    private String dataVal;

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getDataVal() {
        return dataVal;
    }

    public void setDataVal(String dataVal) {
        this.dataVal = dataVal;
    }
}
