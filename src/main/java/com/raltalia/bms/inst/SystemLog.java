/*
 * Holds one system log record: its raw bytes, address, event, time, group and list of SystemData
 * entries.
 */
package com.raltalia.bms.inst;

import java.util.List;
import java.util.Objects;

public class SystemLog {
    public byte[] data;
    public int address;
    public List<SystemData> dataList;
    public int event;
    public long time;
    public int group;

    /**
     * equals and hashCode use address, event, group, time and dataList but not data, so records
     * with different raw bytes can still be equal. SystemData keeps Object equality, so list
     * entries match only when they are the same objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SystemLog systemLog = (SystemLog) o;
        return address == systemLog.address &&
                event == systemLog.event &&
                group == systemLog.group &&
                time == systemLog.time &&
                Objects.equals(dataList, systemLog.dataList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, event, group, time, dataList);
    }

    public static class SystemData {
        public int data;
        public byte symbol;
        public int code;
    }
}
