/*
 * Keeps running heart-rate figures from the samples passed to addSample: last, min, max, running
 * average and latest timestamp. Every method is synchronized, so a writer thread and a reader see
 * the fields updated together.
 */
package com.aldano.everywhererun.sensors.heartrate;

public class HeartRateStatistics {

    private int count = 0;
    private double average = 0;
    private int min = 0;
    private int max = 0;
    private int last = 0;
    private int sum = 0;
    private long timestamp = 0;

    private synchronized void updateAverage() {
        sum += last;
        // Example: samples 60 then 80 give sum 140 and count 2, so the average is 70.0.
        average = sum / (double) count;
    }

    /**
     * Adds heart rate values and timestamp.
     * <p/>
     * May compute average, max, min, etc.
     */
    public synchronized void addSample(int hr, long timestamp) {
        // Zero readings are dropped entirely and change neither count, timestamp nor min.
        if (hr == 0)
            return;

        last = hr;
        ++count;
        this.timestamp = timestamp;
        // min starts at 0, so the first sample seeds it; otherwise no positive reading would ever
        // be below it.
        if (min == 0)
            min = last;
        if (last < min)
            min = last;
        if (last > max)
            max = last;
        updateAverage();
    }

    public synchronized int getLast() {
        return last;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getMin() {
        return min;
    }

    public synchronized long getTimestamp() {
        return timestamp;
    }

    public synchronized double getAverage() {
        return average;
    }
}
