package com.duowan.mobile.util;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpuStatsTest {

    @Test
    public void topWithoutOutputGivesNoStats() {
        // top prints nothing on its output without a terminal, as in a test process
        assertNull(CpuStats.parseCpuStats());
    }
}
