/*
 * Builds one raw system-log record by hand and checks the JSON row SysLogAuxiliary.assembleSysLog
 * makes of it: the index, the runtime in days, hours, minutes and seconds, and the named items.
 */
package com.raltalia.bms.convert;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysLogAuxiliaryTest {

    @Test
    public void itemsKeepTheirSignAndBothBytesAndUnknownOnesAreSkippedWhole() throws Exception {
        byte[] record = new byte[30];
        record[3] = 0x2C;
        record[4] = 0x01;                  // index 300
        record[8] = 3;                     // three items, the middle one unknown
        record[9] = 1;
        record[10] = (byte) 0xCD;
        record[11] = 0x5F;
        record[12] = 0x01;                 // 90061 s
        // Items start at byte 14, four bytes each: code, sign byte (0x80 negates), then the value
        // low byte first; code 1 turns 1234 into -12.34, code 2 into 123.4, and the code-0 item is
        // skipped.
        byte[] items = {1, (byte) 0x80, (byte) 0xD2, 0x04, 0, 0, 0x10, 0x27, 2, 0, (byte) 0xD2, 0x04};    // 1234, 10000, 1234
        System.arraycopy(items, 0, record, 14, items.length);

        JSONObject row = SysLogAuxiliary.assembleSysLog(record).getJSONObject("row");

        assertEquals(300, row.getInt("inx"));
        // 90061 = 86400 + 3600 + 60 + 1.
        assertEquals("1天1时1分1秒", row.getString("bmsTime"));
        assertEquals("总压:-12.34", row.getString("dataNameVal1"));
        assertEquals("123.4", row.getString("dataVal2"));
    }
}
