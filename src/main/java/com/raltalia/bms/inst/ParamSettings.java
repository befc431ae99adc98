/*
 * Turns raw 16-bit register values into display descriptors and packs them back into bytes.
 * getParamsArray pulls the values out of a response frame. A getParamsFor… method then walks those
 * values from its section's start offset, adding 2 to the address per value, and sets each
 * BmsParams' scale, number format and unit by address. A caller must pass a section's values
 * starting at its offset, or the addresses do not line up. getGprsParams and
 * getLongParamsForFactory build fixed field layouts instead.
 */
package com.raltalia.bms.inst;

import com.raltalia.bms.utils.BitUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public final class ParamSettings {
    /**
     * Section selectors: each is a distinct power of two from 1 to 1024, so several can be OR-ed
     * into one mask.
     */
    public static final int PARAMS_TYPE_VOL = 1;
    public static final int PARAMS_TYPE_TEMP = 2;
    public static final int PARAMS_TYPE_CURRENT = 4;
    public static final int PARAMS_TYPE_BALANCE = 8;
    public static final int PARAMS_TYPE_SYS = 16;
    public static final int PARAMS_TYPE_BATTERY = 32;
    public static final int PARAMS_TYPE_OTHER = 64;
    public static final int PARAMS_TYPE_FAST_SET = 128;
    public static final int PARAMS_TYPE_BATTERY_ID = 256;
    public static final int PARAMS_TYPE_FACTORY = 512;
    public static final int PARAMS_TYPE_FACTORY_LONG = 1024;
    /**
     * Start addresses of the sections, two apart per register: VOL spans 0 to 54 (28 registers),
     * TEMP 56 to 102 (24), CURRENT 104 to 138 (18), BALANCE 140 to 150 (6).
     */
    public static final int VOL_PARAMS_OFFSET = 0;
    public static final int TEMP_PARAMS_OFFSET = 56;
    public static final int CURRENT_PARAMS_OFFSET = 104;
    public static final int BALANCE_PARAMS_OFFSET = 140;
    public static final int BATTERY_PARAMS_OFFSET = 152;
    public static final int BATTERY_NO_PARAMS_OFFSET = 154;
    /**
     * Address 166 is the second of the three two-register capacity fields decoded in
     * getParamsBatteryPack.
     */
    public static final int BATTERY_PARAMS_LEFT_CAPACITY_OFFSET = 166;
    public static final int BATTERY_ID_PARAMS_OFFSET = 262;
    public static final int SYS_PARAMS_OFFSET = 298;
    public static final int OTHER_PARAMS_OFFSET = 378;
    public static final int FACTORY_LONG_PARAMS_OFFSET = 512;
    public static final int FACTORY_PARAMS_OFFSET = 592;
    /**
     * These addresses are matched against the running address in getLongParamsForFactory to pick
     * which multi-register field to copy.
     */
    public static final int BOOT_VERSION_OFFSET = 528;
    public static final int SYSTEM_VERIFY_CODE = 544;
    public static final int USER_ID_OFFSET = 560;
    public static final int SYSTEM_ID_OFFSET = 576;
    public static final int HARDWARE_VERSION_OFFSET = 620;
    public static final int SOFTWARE_VERSION_OFFSET = 636;
    public static final int UNIQUE_CODE_OFFSET = 652;
    public static final int PARAMS_END_OFFSET = 714;

    /**
     * Packs len 16-bit values from data[start] onward into 2*len bytes, low byte first, and drops
     * any bits above 16. For example, 0x1234 becomes 0x34, 0x12. Throws
     * ArrayIndexOutOfBoundsException if start + len runs past the end of data.
     */
    public static byte[] getParamsBytes(int[] data, int start, int len) {
        ByteBuffer buffer = ByteBuffer.allocate(len * 2);
        for (int i = 0; i < len; ++i) {
            buffer.put((byte) (data[start + i] & 0xFF));
            buffer.put((byte) ((data[start + i] >> 8) & 0xFF));
        }
        return buffer.array();
    }

    /**
     * Reads a frame whose byte count sits at offset 5 and whose 16-bit values follow from offset
     * 6, two bytes each; unsigned picks getUInt16 over getShort. An odd count drops its last byte:
     * a count of 9 yields 4 values, from offsets 6, 8, 10 and 12.
     */
    public static int[] getParamsArray(byte[] data, boolean unsigned) {
        int len = (BitUtils.getUInt8(data, 5));
        int[] values = new int[len / 2];
        // register values start right after the length byte
        int index = 6;
        try {
            for (int i = 0; i < len / 2; ++i) {
                values[i] = unsigned ? BitUtils.getUInt16(data, index) : BitUtils
                  .getShort(data, index);
                index += 2;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return values;
    }

    /**
     * Current section from address 104. Indices 8, 9, 16 and 17 (addresses 120, 122, 136, 138) get
     * no entry, but addr still advances, so later entries keep their true addresses. The default
     * is A at scale 10 with one decimal; 116, 132 and 134 stay in A at scale 1; 106 and 110 become
     * seconds, 114 milliseconds and 118 microseconds.
     */
    public static List<BmsParams> getParamsForCurrent(int[] values) {
        List<BmsParams> params = new ArrayList<>();
        BmsParams param;
        int addr = CURRENT_PARAMS_OFFSET;
        for (int i = 0; i < values.length; ++i, addr += 2) {
            if (i == 8 || i == 9 || i == 16 || i == 17) {
                continue;
            }
            param = new BmsParams();
            param.address = addr;
            param.value = values[i];
            if (addr == 116 || addr == 132 || addr == 134) {
                param.format = "%.0f";
                param.multiple = 1.0f;
            } else {
                param.multiple = 10.0f;
                param.format = "%.1f";
            }
            param.symbol = "A";
            // These checks come after the A assignment, so they override the unit as well as the
            // scale set above.
            if (addr == 106 || addr == 110) {
                param.format = "%.0f";
                param.symbol = "s";
                param.multiple = 1.0f;
            }
            if (addr == 114 || addr == 118) {
               param.format = "%.0f";
               param.symbol = addr == 114 ? "ms" : "us";
               param.multiple = 1.0f;
            }
            params.add(param);
        }
        return params;
    }

    /**
     * Temperature section from address 56: every kept entry is in ℃ at scale 1 with no decimals.
     * Indices 10, 11, 22 and 23 (addresses 76, 78, 100, 102) are skipped while addr keeps
     * counting.
     */
    public static List<BmsParams> getParamsForTemperature(int[] values) {
        List<BmsParams> params = new ArrayList<>();
        BmsParams param;
        int addr = TEMP_PARAMS_OFFSET;
        for (int i = 0; i < values.length; ++i, addr += 2) {
            if (i == 10 || i == 11 || i == 22 || i == 23) {
                continue;
            }
            param = new BmsParams();
            param.address = addr;
            param.value = values[i];

            param.multiple = 1f;
            param.format = "%.0f";
            param.symbol = "℃";

            params.add(param);

        }
        return params;
    }

    /**
     * Voltage section from address 0. Indices 14, 15, 26 and 27 (addresses 28, 30, 52, 54) are
     * skipped. The eight listed addresses use scale 10 with one decimal; all the others use scale
     * 1000 with three decimals, and every entry is in V.
     */
    public static List<BmsParams> getParamsForVoltage(int[] values) {
        List<BmsParams> params = new ArrayList<>();
        BmsParams param;
        int addr = VOL_PARAMS_OFFSET;
        for (int i = 0; i < values.length; ++i, addr += 2) {
            if (i == 14 || i == 15  || i == 26 || i == 27) {
                continue;
            }
            param = new BmsParams();
            param.address = addr;
            param.value = values[i];
            if (addr == 8 ||
                addr == 10 ||
                addr == 20 ||
                addr == 22 ||
                addr == 36 ||
                addr == 38 ||
                addr == 44 ||
                addr == 46) {
                param.multiple = 10f;
                param.format = "%.1f";
            } else {
                param.multiple = 1000f;
                param.format = "%.3f";
            }
            param.symbol = "V";
            params.add(param);
        }
        return params;
    }

    /**
     * Balance section from 140, with nothing skipped. Addresses 140 to 146 are V at scale 1000,
     * 148 is a count in N, and 150 is A at scale 10. An entry past 150 is still added, but only
     * its address and value are set.
     */
    public static List<BmsParams> getParamsForBalance(int[] values) {
        List<BmsParams> params = new ArrayList<>();
        BmsParams param;
        int addr = BALANCE_PARAMS_OFFSET;
        for (int i = 0; i < values.length; ++i, addr += 2) {
            param = new BmsParams();
            param.address = addr;
            param.value = values[i];
            if (addr <= 146) {
                param.multiple = 1000f;
                param.format = "%.3f";
                param.symbol = "V";
            } else if (addr == 148) {
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "N";
            } else if (addr == 150) {
                param.multiple = 10f;
                param.format = "%.1f";
                param.symbol = "A";
            }
            params.add(param);
        }
        return params;
    }

    /**
     * Other section from 378: every entry is in N at scale 1, except the first at 378 itself,
     * whose unit is MM.
     */
    public static List<BmsParams> getParamsForOther(int[] values) {
        List<BmsParams> params = new ArrayList<>();
        BmsParams param;
        int addr = OTHER_PARAMS_OFFSET;
        for (int i = 0; i < values.length; ++i, addr += 2) {
            param = new BmsParams();
            param.address = addr;
            param.value = values[i];
            param.multiple = 1f;
            param.format = "%.0f";
            param.symbol = "N";
            if (addr == OTHER_PARAMS_OFFSET) {
                param.symbol = "MM";
            }
            params.add(param);
        }
        return params;
    }

    /**
     * System section from 298. Indices 15, 38 and 39 (addresses 328, 374, 376) are skipped. Each
     * address in the chain gets its own scale and unit. Kept addresses from 330 on match no
     * branch, so they carry only address and value.
     */
    public static List<BmsParams> getParamsForSys(int[] values) {
        List<BmsParams> params = new ArrayList<>();
        BmsParams param;
        int addr = SYS_PARAMS_OFFSET;
        for (int i = 0; i < values.length; ++i, addr += 2) {
            if (i == 15 || i == 38 || i == 39) {
                continue;
            }
            param = new BmsParams();
            param.address = addr;
            param.value = values[i];
            if (addr == SYS_PARAMS_OFFSET) {
                param.multiple = 10f;
                param.format = "%.1f";
                param.symbol = "A";
            } else if (addr == 300) {
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "S";
            } else if (addr == 302 ||
                addr == 306 ||
                addr == 312) {
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "N";
            } else if (addr == 304) {
                param.multiple = 10f;
                param.format = "%.1f";
                param.symbol = "MA";
            } else if (addr == 308) {
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "A";
            } else if (addr == 310) {
                param.multiple = 1000f;
                param.format = "%.3f";
                param.symbol = "V";
            } else if (addr == 314) {
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "D";
            } else if (addr >= 316 && addr <= 322) {
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "M";
            } else if (addr == 324 || addr == 326) {
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "N";
            }
            params.add(param);
        }
        return params;
    }

    /**
     * Always returns exactly two entries and needs values to start at address 154 with at least
     * six items. values[0] is the count at 154, and values[4] and values[5] are the low and high
     * halves of the capacity at 162 (154 + 2*4).
     */
    public static List<BmsParams> getParamsFastSet(int[] values) {
        List<BmsParams> params = new ArrayList<>();
        BmsParams param;
        for (int i = 0; i < 2; ++i) {
            param = new BmsParams();
            if (i == 0) {
                param.address = BATTERY_NO_PARAMS_OFFSET;
                param.value = values[i];
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "S";
            } else {
                param.address = 162;
                // The high word is masked to 16 bits and shifted up by 16 before the low word is
                // added. For example, values[4] = 34464 and values[5] = 1 give 65536 + 34464 =
                // 100000, shown at scale 1000000.
                param.longValue = values[4] + ((long)(values[5] & 0xFFFF) << 16);
                param.multiple = 1000000f;
                param.format = "%.1f";
                param.symbol = "AH";
            }
            params.add(param);
        }
        return params;
    }

    /**
     * Battery section from 152, where each address picks a scale and unit and three fields span
     * two registers. Entries past 260 are added with only their address set.
     */
    public static List<BmsParams> getParamsBatteryPack(int[] values) {
        List<BmsParams> params = new ArrayList<>();
        BmsParams param;
        int addr = BATTERY_PARAMS_OFFSET;
        Timber.i("params size: %d", values.length);
        for (int i = 0; i < values.length; ++i, addr += 2) {
            param = new BmsParams();
            param.address = addr;
            boolean add = true;
            if (addr == BATTERY_PARAMS_OFFSET) {
                param.value = values[i];
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "";
            } else if (addr == BATTERY_NO_PARAMS_OFFSET) {
                param.value = values[i];
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "S";
            } else if (addr == BATTERY_PARAMS_OFFSET + 4) {
                param.value = values[i];
                param.multiple = 10f;
                param.format = "%.1f";
                param.symbol = "MR";
            } else if (addr == BATTERY_PARAMS_OFFSET + 6) {
                param.value = values[i];
                param.multiple = 1000f;
                param.format = "%.3f";
                param.symbol = "V";
            } else if (addr == BATTERY_PARAMS_OFFSET + 8) {
                param.value = values[i];
                param.multiple = 10f;
                param.format = "%.1f";
                param.symbol = "A";
            } else if (addr == BATTERY_PARAMS_OFFSET + 10 ||
                addr == BATTERY_PARAMS_LEFT_CAPACITY_OFFSET ||
                addr == BATTERY_PARAMS_OFFSET + 18) {
                // Reads this register as the low half and the next one as the high half. ++i
                // consumes that next value and addr += 2 keeps addr in step, so 164, 168 and 172
                // never get entries of their own. For example, at i = 5 (addr 162) it reads
                // values[5] and values[6], and the loop resumes at i = 7, addr 166. If the array
                // ends right after a low half, values[++i] throws.
                param.longValue = values[i] + ((long)(values[++i] & 0xFFFF) << 16);
                param.multiple = 1000000f;
                param.format = "%.1f";
                param.symbol = "AH";
                addr += 2;
            } else if (addr >= BATTERY_PARAMS_OFFSET + 22 &&
                addr <= BATTERY_PARAMS_OFFSET + 42) {
                param.value = values[i];
                param.multiple = 1000f;
                param.format = "%.3f";
                param.symbol = "V";
            } else if (addr == BATTERY_PARAMS_OFFSET + 44) {
                param.value = values[i];
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "N";
                // The count at 196 is inserted at list position 8: after the five single fields
                // and the three capacity entries, and ahead of the voltages from 174 to 194. At
                // least 8 entries must already be in the list, which holds when the values begin
                // at 152.
                params.add(8, param);
                add = false;
            } else if (addr >= BATTERY_PARAMS_OFFSET + 46
                && addr <= BATTERY_PARAMS_OFFSET + 108) {
                param.value = values[i];
                param.multiple = 10f;
                param.format = "%.1f";
                param.symbol = "MR";
            }
            if (add) {
                params.add(param);
            }
        }
        return params;
    }

    /**
     * Builds an 11-slot array of multi-register fields from the block starting at 512. When addr
     * hits a known offset, that slot gets 8 registers (16 bytes) or 4 registers (8 bytes) copied
     * from index i; slot 1, at 512 itself, gets an empty byte array. Slots whose address is never
     * reached stay null, and getParamsBytes throws if fewer registers remain than it copies. For
     * example, 576 is reached at i = (576 - 512) / 2 = 32, so slot 0 takes registers 32 to 39.
     */
    public static BmsLongParams[] getLongParamsForFactory(int[] values) {
        BmsLongParams[] longParams = new BmsLongParams[11];
        BmsLongParams param;
        int addr = FACTORY_LONG_PARAMS_OFFSET;
        for (int i = 0; i < values.length; ++i, addr += 2) {
            param = new BmsLongParams();
            param.address = addr;
            if (addr == SYSTEM_ID_OFFSET) {
                param.len = 8;
                param.values = getParamsBytes(values, i, 8);
                longParams[0] = param;
            }
            if (addr == FACTORY_LONG_PARAMS_OFFSET) {
                param.len = 8;
                param.values = new byte[0];
                longParams[1] = param;
            }
            if (addr == HARDWARE_VERSION_OFFSET) {
                param.len = 8;
                param.values = getParamsBytes(values, i, 8);
                longParams[2] = param;
            }
            if (addr == SOFTWARE_VERSION_OFFSET) {
                param.len = 8;
                param.values = getParamsBytes(values, i, 8);
                longParams[3] = param;
            }
            if (addr == UNIQUE_CODE_OFFSET) {
                param.len = 8;
                param.values = getParamsBytes(values, i, 8);
                longParams[4] = param;
            }
            // Addresses 668, 676 and 684 fill slots 5, 6 and 7; the first two copy only 4
            // registers.
            if (addr == UNIQUE_CODE_OFFSET + 16) {
                param.len = 4;
                param.values = getParamsBytes(values, i, 4);
                longParams[5] = param;
            }
            if (addr == HARDWARE_VERSION_OFFSET + 56) {
                param.len = 4;
                param.values = getParamsBytes(values, i, 4);
                longParams[6] = param;
            }
            if (addr == HARDWARE_VERSION_OFFSET + 64) {
                param.len = 8;
                param.values = getParamsBytes(values, i, 8);
                longParams[7] = param;
            }
            if (addr == BOOT_VERSION_OFFSET) {
                param.len = 8;
                param.values = getParamsBytes(values, i, 8);
                longParams[8] = param;
            }
            // 528 + 32 is 560, the same address as USER_ID_OFFSET.
            if (addr == BOOT_VERSION_OFFSET + 32) {
                param.len = 8;
                param.values = getParamsBytes(values, i, 8);
                longParams[9] = param;
            }
            if (addr == SYSTEM_VERIFY_CODE) {
                param.len = 8;
                param.values = getParamsBytes(values, i, 8);
                longParams[10] = param;
            }
        }
        return longParams;
    }

    /**
     * Factory section from 592. Addresses up to 604, plus 610, 614 and 618, are counts in N; 606
     * and 616 are A at scale 10; 608 is S at scale 1; 612 is V at scale 1000. Later addresses get
     * no scale, format or unit.
     */
    public static List<BmsParams> getParamsForFactory(int[] values) {
        List<BmsParams> params = new ArrayList<>();
        BmsParams param;
        int addr = FACTORY_PARAMS_OFFSET;
        for (int i = 0; i < values.length; ++i, addr += 2) {
            param = new BmsParams();
            param.address = addr;
            param.value = values[i];
            if (addr <= FACTORY_PARAMS_OFFSET + 12 ||
                addr == FACTORY_PARAMS_OFFSET + 18 ||
                addr == FACTORY_PARAMS_OFFSET + 22 ||
                addr == FACTORY_PARAMS_OFFSET + 26) {
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "N";
            }
            if (addr == FACTORY_PARAMS_OFFSET + 14 ||
                addr == FACTORY_PARAMS_OFFSET + 24) {
                param.multiple = 10f;
                param.format = "%.1f";
                param.symbol = "A";
            }
            if (addr == FACTORY_PARAMS_OFFSET + 16) {
                param.multiple = 1f;
                param.format = "%.0f";
                param.symbol = "S";
            }
            if (addr == FACTORY_PARAMS_OFFSET + 20) {
                param.multiple = 1000f;
                param.format = "%.3f";
                param.symbol = "V";
            }
            params.add(param);
        }
        return params;
    }

    /**
     * Returns 26 new GPRS field descriptors with empty values. Sorted by address, each address
     * plus len equals the next address, so the fields cover 0 to 696 with no gap or overlap.
     * Callers get the list in insertion order, not address order; for example, 692 comes before
     * 690.
     */
    public static List<GprsParams> getGprsParams() {
        List<GprsParams> params = new ArrayList<>();
        GprsParams param = new GprsParams(0, GprsParams.TYPE_CHAR, "", 16);
        params.add(param);
        param = new GprsParams(16, GprsParams.TYPE_CHAR, "", 16);
        params.add(param);
        param = new GprsParams(32, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(554, GprsParams.TYPE_CHAR, "", 64);
        params.add(param);
        param = new GprsParams(618, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(620, GprsParams.TYPE_CHAR, "", 64);
        params.add(param);
        param = new GprsParams(684, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(692, GprsParams.TYPE_NUMBER, "", 4);
        params.add(param);
        param = new GprsParams(690, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(422, GprsParams.TYPE_CHAR, "", 64);
        params.add(param);
        param = new GprsParams(486, GprsParams.TYPE_CHAR, "", 32);
        params.add(param);
        param = new GprsParams(518, GprsParams.TYPE_CHAR, "", 32);
        params.add(param);
        param = new GprsParams(550, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(552, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(686, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(34, GprsParams.TYPE_CHAR, "", 64);
        params.add(param);
        param = new GprsParams(98, GprsParams.TYPE_CHAR, "", 32);
        params.add(param);
        param = new GprsParams(130, GprsParams.TYPE_CHAR, "", 32);
        params.add(param);
        param = new GprsParams(162, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(164, GprsParams.TYPE_CHAR, "", 64);
        params.add(param);
        param = new GprsParams(688, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(228, GprsParams.TYPE_CHAR, "", 64);
        params.add(param);
        param = new GprsParams(292, GprsParams.TYPE_CHAR, "", 32);
        params.add(param);
        param = new GprsParams(324, GprsParams.TYPE_CHAR, "", 32);
        params.add(param);
        param = new GprsParams(356, GprsParams.TYPE_NUMBER, "", 2);
        params.add(param);
        param = new GprsParams(358, GprsParams.TYPE_CHAR, "", 64);
        params.add(param);
        return params;
    }
}
