/*
 * Decodes one raw BMS system-log frame into a JSON object nested under the key "row". The header
 * gives a little-endian 16-bit index in bytes 3–4, an entry count in byte 8, an event code in byte
 * 9 and a little-endian 32-bit seconds count in bytes 10–13. Four-byte entries follow from byte
 * 14. Each entry is resolved through BmsLogDictEnum into a name/value pair, gathered into a BmsLog
 * and flattened into numbered JSON keys.
 */
package com.raltalia.bms.convert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统日志转换类
 */

public class SysLogAuxiliary {


    /**
     * 组装系统日志
     *
     * @param data
     * @return
     * @throws JSONException
     */
    public static JSONObject assembleSysLog(byte[] data) throws JSONException {
        JSONObject res = null;
        JSONObject json = null;
        int inxHigh = (data[4] & 0xff) << 8;
        // Low byte first: bytes 0x34 then 0x12 give index 0x1234.
        int inx = (data[3] & 0xff) | inxHigh;
        // The count byte is read signed, so 0x80 or above gives a negative count and the entry
        // loop does not run.
        int count = data[8];
        int bmsEvent = data[9] & 0xff;

        long timeByte0 = (long) (data[10] & 0xff);
        long timeByte1 = (long) (data[11] & 0xff) << 8;
        long timeByte2 = (long) (data[12] & 0xff) << 16;
        long timeByte3 = (long) (data[13] & 0xff) << 24;
        // Built in a long so that a top byte of 0x80 or more stays positive; bytes 0x10 0x0E 0x00
        // 0x00 give 3600.
        long bmsTime = timeByte0 | timeByte1 | timeByte2 | timeByte3;
        int offset = 14;

        List<BmsLogVal> blvs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BmsLogVal bmsLogVal = new BmsLogVal();

            // Each entry is an id byte, a sign byte, then a 16-bit little-endian magnitude; offset
            // must advance by exactly 4 per entry, including skipped ones, for the next entry to
            // line up.
            byte itemChar = data[offset];
            offset = offset + 1;
            int item = (itemChar & 0xff);

            BmsLogDictEnum bmsLog = BmsLogDictEnum.bmsLog(item);
            // Ids without a dictionary entry add nothing to the list; their sign and value are skipped.
            if (bmsLog == null) {
                offset = offset + 3;
                continue;
            }

            bmsLogVal.setDataName(bmsLog.getBmsLogVal());
            byte sign = data[offset];
            offset = offset + 1;
            // A sign byte of exactly 0x80 marks a negative reading: the magnitude is formatted as
            // usual and prefixed with a minus, so raw 250 at range 10 becomes "-25.0".
            if (sign == (byte) 0x80) {
                String value = floatFormat(getData2Fh(data, offset), bmsLog.getRange());
                offset = offset + 2;
                bmsLogVal.setDataVal("-" + value);
            } else {
                String value = floatFormat(getData2(data, offset), bmsLog.getRange());
                offset = offset + 2;
                bmsLogVal.setDataVal(value);
            }

            blvs.add(bmsLogVal);
        }


        BmsLog bmsLog = new BmsLog();
        bmsLog.setInx(inx);
        bmsLog.setBmsEvent(BmsLogDictEnum.event(bmsEvent));
        bmsLog.setBmsTime(formatDateTime(bmsTime));
        bmsLog.setBlvs(blvs);

        json = new JSONObject();
        json.put("inx", bmsLog.getInx());
        json.put("bmsEvent", bmsLog.getBmsEvent());
        json.put("bmsTime", bmsLog.getBmsTime());


        // Keys are numbered from 1 in list order, and skipped ids leave no gap; dataNameVal joins
        // name and value as "name:value".
        if (blvs.size() > 0) {
            for (int i = 0; i < blvs.size(); i++) {
                BmsLogVal bmsLogVal = blvs.get(i);
                int j = i + 1;
                json.put("dataName" + j, bmsLogVal.getDataName());
                json.put("dataNameVal" + j, bmsLogVal.getDataName() + ":" + bmsLogVal.getDataVal());
                json.put("dataVal" + j, bmsLogVal.getDataVal());
            }
        }

        res = new JSONObject();

        res.put("row", json);

        return res;
    }


    /**
     * 90061 seconds gives 1501 minutes, 25 hours and 1 day, printed as 1天1时1分1秒.
     */
    private static String formatDateTime(long second) {
        long minute = second / 60;
        long hour = minute / 60;
        long day = hour / 24;
        return day + "天" + (hour % 24) + "时" + (minute % 60) + "分" + (second % 60) + "秒";
    }


    /**
     * Unsigned little-endian 16-bit read, 0 to 65535; bytes 0x10 0x27 give 10000.
     */
    private static int getData2(byte buf[], int k) {
        int low = getData1(buf, k + 0);
        int high = getData1(buf, k + 1);
        return (high << 8) | low;
    }

    private static int getData1(byte buf[], int k) {
        return buf[k] & 0xff;
    }


    /**
     * Masking each byte with 0xff makes the result equal to getData2 for the same bytes.
     */
    private static int getData2Fh(byte buf[], int k) {
        int low = getData1Fh(buf, k + 0);
        int high = getData1Fh(buf, k + 1);
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    private static int getData1Fh(byte buf[], int k) {
        return buf[k];
    }

    /**
     * Divides by the dictionary range and shows one decimal per factor of ten, so 1234 at range
     * 100 gives "12.34". Range 1000000 keeps one decimal, and any unlisted range falls back to a
     * whole number.
     */
    private static String floatFormat(int value, int range) {
        String format = "0";
        switch (range) {
            case 1:
                format = "0";
                break;
            case 10:
                format = "0.0";
                break;
            case 100:
                format = "0.00";
                break;
            case 1000:
                format = "0.000";
                break;
            case 1000000:
                format = "0.0";
                break;
        }
        return new DecimalFormat(format).format((double) value / range);
    }

}
