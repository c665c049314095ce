/*
 * Checks that HeartRateStatistics leaves a zero reading out of the minimum and the average, while
 * the maximum, last value and timestamp follow the samples as fed.
 */
package com.aldano.everywhererun.sensors.heartrate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HeartRateStatisticsTest {

    @Test
    public void zeroReadingsAreLeftOutOfMinimumAndAverage() {
        HeartRateStatistics stats = new HeartRateStatistics();
        stats.addSample(140, 1000);
        stats.addSample(0, 2000);
        stats.addSample(151, 3000);
        stats.addSample(129, 4000);
        assertEquals(129, stats.getMin());
        assertEquals(151, stats.getMax());
        // Only the three non-zero readings count here: (140 + 151 + 129) / 3 = 420 / 3 = 140.0,
        // and the minimum is 129 rather than 0.
        assertEquals(140.0, stats.getAverage(), 0.001);
        assertEquals(129, stats.getLast());
        assertEquals(4000, stats.getTimestamp());
    }
}
