/*
 * Carries one snapshot of summary figures over a set of workouts: totals of distance, time and
 * workouts, the maximum, minimum and average of speed, distance and time, the dates of the first
 * and last workout, and total burned kilocalories. The constructor fixes every value, and the
 * kilocalorie total is the only one a setter can change afterwards. The two Date values are kept
 * as the references passed in and handed back as they are by their getters, so changing one from
 * outside also changes this object.
 */
package com.aldano.everywhererun.db;

import java.util.Date;

/**
 * Turns off every IDE and compiler warning for this class, so unused-member and similar hints do
 * not show here.
 */
@SuppressWarnings("ALL")
public class AggregatedStatistics {
    private double totalDistance;
    private long totalTime;
    private long totalWorkouts;
    private double speedMax;
    private double speedMin;
    private double speedAvg;
    private double distanceMax;
    private double distanceMin;
    private double distanceAvg;
    private long timeMax;
    private long timeMin;
    private long timeAvg;
    private Date firstWorkout;
    private Date lastWorkout;
    private int totalBurnedKcalories;

    /**
     * Stores each argument as given. Nothing checks that minimum, average and maximum are in
     * order, or that averages equal the totals divided by the workout count, so the caller must
     * pass consistent values.
     */
    public AggregatedStatistics(double totalDistance, long totalTime,
                                long totalWorkouts, double speedMax, double speedMin,
                                double speedAvg, double distanceMax, double distanceMin,
                                double distanceAvg, long timeMax, long timeMin,
                                long timeAvg, Date firstWorkout, Date lastWorkout,
                                int totalBurnedKcalories) {
        this.totalDistance = totalDistance;
        this.totalTime = totalTime;
        this.totalWorkouts = totalWorkouts;
        this.speedMax = speedMax;
        this.speedMin = speedMin;
        this.speedAvg = speedAvg;
        this.distanceMax = distanceMax;
        this.distanceMin = distanceMin;
        this.distanceAvg = distanceAvg;
        this.timeMax = timeMax;
        this.timeMin = timeMin;
        this.timeAvg = timeAvg;
        this.firstWorkout = firstWorkout;
        this.lastWorkout = lastWorkout;
        this.totalBurnedKcalories = totalBurnedKcalories;
    }

    public double getDistanceAvg() {
        return distanceAvg;
    }

    public double getDistanceMax() {
        return distanceMax;
    }

    public double getDistanceMin() {
        return distanceMin;
    }

    public Date getFirstWorkout() {
        return firstWorkout;
    }

    public Date getLastWorkout() {
        return lastWorkout;
    }

    public double getSpeedAvg() {
        return speedAvg;
    }

    public double getSpeedMax() {
        return speedMax;
    }

    public double getSpeedMin() {
        return speedMin;
    }

    public long getTimeAvg() {
        return timeAvg;
    }

    public long getTimeMax() {
        return timeMax;
    }

    public long getTimeMin() {
        return timeMin;
    }

    public int getTotalBurnedKcalories() {
        return totalBurnedKcalories;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getTotalWorkouts() {
        return totalWorkouts;
    }

    /**
     * The only mutator in the class, so the kilocalorie total can be filled in after the other
     * figures are built.
     */
    public void setTotalBurnedKcalories(int totalBurnedKcalories) {
        this.totalBurnedKcalories = totalBurnedKcalories;
    }


    /**
     * Lists all fifteen fields in constructor order; the dates go through Date.toString and print
     * as null when absent.
     */
    @Override
    public String toString() {
        return "AggregatedStatistics [totalDistance = " + totalDistance
                + ", totalTime = " + totalTime + ", totalWorkouts = "
                + totalWorkouts + ", speedMax = " + speedMax + ", speedMin = "
                + speedMin + ", speedAvg = " + speedAvg + ", distanceMax = "
                + distanceMax + ", distanceMin = " + distanceMin
                + ", distanceAvg = " + distanceAvg + ", timeMax = " + timeMax
                + ", timeMin = " + timeMin + ", timeAvg = " + timeAvg
                + ", firstWorkout = " + firstWorkout + ", lastWorkout = "
                + lastWorkout + ", totalBurnedKcalories = "
                + totalBurnedKcalories + "]";
    }
}
