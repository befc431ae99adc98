/*
 * Checks how ParamSettings turns register arrays into BmsParams lists for the voltage and
 * battery-pack blocks, and how it packs registers into bytes and reads them back from a reply
 * frame.
 */
package com.raltalia.bms.inst;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class ParamSettingsTest {

    @Test
    public void voltageBlockSkipsItsGapsAndScalesByAddress() {
        List<BmsParams> params = ParamSettings.getParamsForVoltage(new int[28]);
        assertEquals(24, params.size());
        assertEquals(32, params.get(14).address);                   // 28 and 30 have no entry
        assertEquals(1000f, params.get(0).multiple, 0);
        assertEquals("%.1f", params.get(4).format);                 // byte 8
        assertEquals("V", params.get(4).symbol);
    }

    @Test
    public void batteryPackJoinsItsCapacitiesLowWordFirst() {
        int[] values = new int[55];
        // 0x000F4240 = 1,000,000: index 5 holds the low word and index 6 the high word, so the
        // capacity at address 162 takes both and 164 gets no entry of its own.
        values[5] = 0x4240;
        values[6] = 0x000F;
        List<BmsParams> params = ParamSettings.getParamsBatteryPack(values);
        BmsParams capacity = params.stream().filter(p -> p.address == 162).findFirst().get();
        assertEquals(1_000_000L, capacity.longValue);
        assertEquals("AH", capacity.symbol);
        assertEquals(0, params.stream().filter(p -> p.address == 164).count());
    }

    @Test
    public void registersPackLowByteFirstAndParseBack() {
        int[] registers = {0x1234, 0xFFFE};
        byte[] bytes = ParamSettings.getParamsBytes(registers, 0, 2);
        // getParamsArray reads the data length from byte 5 and the data from byte 6, so the packed
        // bytes go into a frame of that shape; 0xFFFE reads back as 65534 unsigned or -2 signed.
        byte[] frame = new byte[6 + bytes.length];
        frame[5] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, 6, bytes.length);
        assertEquals(0x34, bytes[0]);
        assertEquals(0xFFFE, ParamSettings.getParamsArray(frame, true)[1]);
        assertEquals(-2, ParamSettings.getParamsArray(frame, false)[1]);
    }
}
