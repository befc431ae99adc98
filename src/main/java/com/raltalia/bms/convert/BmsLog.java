/*
 * Holds one log entry in display form: an index, an id, the time and event as text, and a list of
 * name and value pairs.
 */
package com.raltalia.bms.convert;

import java.util.ArrayList;
import java.util.List;

public class BmsLog {

    private int inx ;

    private String antId;

    private String bmsTime;

    private String bmsEvent;

    /**
     * The list starts empty, so getBlvs returns a list until setBlvs stores another one.
     */
    private List<BmsLogVal> blvs = new ArrayList<BmsLogVal>();

    public int getInx() {
        return inx;
    }

    public void setInx(int inx) {
        this.inx = inx;
    }

    public String getAntId() {
        return antId;
    }

    public void setAntId(String antId) {
        this.antId = antId;
    }

    public String getBmsEvent() {
        return bmsEvent;
    }

    public void setBmsEvent(String bmsEvent) {
        this.bmsEvent = bmsEvent;
    }

    public List<BmsLogVal> getBlvs() {
        return blvs;
    }

    public void setBlvs(List<BmsLogVal> blvs) {
        this.blvs = blvs;
    }

    public String getBmsTime() {
        return bmsTime;
    }

    public void setBmsTime(String bmsTime) {
        this.bmsTime = bmsTime;
    }
}
