/*
 * Checks that BmsInfoDescription copes with a reading that lacks temperature and cell lists, then
 * reformats the reading after updateDescription.
 */
package com.raltalia.bms.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class BmsInfoDescriptionTest {

    @Test
    public void aReadingWithoutTemperaturesOrCellsIsDescribedWithEmptyLists() {
        BmsInfo info = new BmsInfo();
        info.setRunningTime(3601);
        BmsInfoDescription description = new BmsInfoDescription(info);
        assertTrue(description.getTemperatures().isEmpty());
        assertTrue(description.getSingleVoltages().isEmpty());

        // A cell of 3312 is shown as "3.312 V", and 3601 running seconds as one hour and one
        // second.
        info.setSingleVoltages(List.of(3312));
        description.updateDescription(info);
        assertEquals(List.of("3.312 V"), description.getSingleVoltages());
        assertEquals("01小时01秒", description.getRunningTime());
    }
}
