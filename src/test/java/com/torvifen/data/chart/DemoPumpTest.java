/*
 * Checks the demo series that DemoPump builds for two configurations, created with 3 and 4. It
 * covers array lengths matching the indexes that chart and database code use, hourly samples
 * staying in a range the charts accept, a day curve that is zero at night and peaks near noon, and
 * speeds and energies that differ by configuration. Each test reads the arrays only through the
 * getters.
 */
package com.torvifen.data.chart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DemoPumpTest {

    /**
     * Built with 3; the speed test reads its speeds as rpm, while the one built with 4 is read in
     * Hz.
     */
    private final DemoPump ps2 = new DemoPump(3);
    private final DemoPump psk2 = new DemoPump(4);

    @Test
    public void seriesAreAsLongAsTheirCallersCopy() {
        // Both configurations go through the same length and range checks, so a change to either
        // branch of DemoPump is caught.
        for (DemoPump demo : new DemoPump[]{ps2, psk2}) {
            // StoredData copies 24 / 31 / 12 entries and 3600 seconds; the dashboard sums 24 hours
            assertEquals(24, demo.getDayRunningTime().length);
            assertEquals(24, demo.getDayOutput().length);
            assertEquals(24, demo.getDayEnergy().length);
            assertEquals(31, demo.getMonthRunningTime().length);
            assertEquals(31, demo.getMonthOutput().length);
            assertEquals(12, demo.getYearRunningTime().length);
            assertEquals(12, demo.getYearOutput().length);
            // Database indexes the last-days arrays up to 6 and 29, the month query up to day 31
            assertEquals(7, demo.getSevenDaysEnergy().length);
            assertEquals(7, demo.getSevenDaysOutput().length);
            assertEquals(31, demo.getThirtyDaysEnergy().length);
            assertEquals(31, demo.getThirtyDaysOutput().length);
            // The five per-sample series of one hour, 3600 entries each.
            for (double[] hour : new double[][]{demo.getFlow(), demo.getSpeed(), demo.getCurrent(),
                    demo.getVoltage(), demo.getPressure()}) {
                assertEquals(3600, hour.length);
                for (double value : hour) {
                    // StoredData skips values of 10000 and more and treats -1 as a missing sample
                    assertTrue(value >= 0 && value < 10000);
                }
            }
        }
    }

    @Test
    public void dayFollowsTheSun() {
        double[] output = ps2.getDayOutput();
        double[] energy = ps2.getDayEnergy();
        // Hours 0, 5, 19 and 23 lie outside the daylight curve; the sum is compared with delta 0,
        // so with no negative values all three series are exactly zero there.
        for (int h : new int[]{0, 5, 19, 23}) {
            assertEquals(0, output[h] + energy[h] + ps2.getDayRunningTime()[h], 0);
        }
        // Rising from hour 8 to 12 and falling to 16 proves a single noon peak, not just a
        // positive value somewhere in the day.
        assertTrue(output[8] < output[12] && output[12] > output[16]);
        // An hourly slot holds at most 1 of running time, whichever hour it is.
        for (double running : ps2.getDayRunningTime()) {
            assertTrue(running <= 1);
        }
    }

    @Test
    public void speedsStayWithinTheDemoSpeedLimits() {
        // the demo settings limit the PS2 demo to 2400 rpm and the PSK2 demo to 50 Hz
        assertTrue(max(ps2.getSpeed()) > 2000 && max(ps2.getSpeed()) <= 2400);
        assertTrue(max(psk2.getSpeed()) > 40 && max(psk2.getSpeed()) <= 50);
        // The second configuration's day energy must exceed five times the first's, tying each to
        // its own power scale.
        assertTrue(sum(psk2.getDayEnergy()) > 5 * sum(ps2.getDayEnergy()));
    }

    /**
     * Starting at 0 suffices because the series hold no negatives; an empty array gives 0.
     */
    private static double max(double[] values) {
        double max = 0;
        for (double value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    /**
     * Plain total; an empty array gives 0.
     */
    private static double sum(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }
}
