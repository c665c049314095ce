/*
 * Mutable Jackson bean that carries aggregate totals for workouts, time, calories and distance,
 * plus a list of ResultResponseIdMapping entries. Jackson creates it with the implicit no-argument
 * constructor and fills it through the setters, skipping unknown keys.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultsResponse {

    /**
     * idList stays null when its key is absent, while the numeric totals fall back to 0, so
     * callers iterating it must null-check.
     */
    private List<ResultResponseIdMapping> idList;
    /**
     * Calories are an int, time and workout count are longs, and distance is a double, so a
     * fractional distance such as 5.2 is kept.
     */
    private int totalCalories;
    private double totalDistance;
    private long totalTime;
    private long totalWorkouts;

    public List<ResultResponseIdMapping> getIdList() {

        return idList;
    }

    public int getTotalCalories() {

        return totalCalories;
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

    public void setIdList(List<ResultResponseIdMapping> idList) {

        this.idList = idList;
    }

    public void setTotalCalories(int totalCalories) {

        this.totalCalories = totalCalories;
    }

    public void setTotalDistance(double totalDistance) {

        this.totalDistance = totalDistance;
    }

    public void setTotalTime(long totalTime) {

        this.totalTime = totalTime;
    }

    public void setTotalWorkouts(long totalWorkouts) {

        this.totalWorkouts = totalWorkouts;
    }

    @Override
    public String toString() {

        return "SendResultsResponse [totalWorkouts = " + totalWorkouts + ", " +
               "totalTime = " + totalTime + ", " +
               "totalCalories = " + totalCalories + ", " +
               "totalDistance = " + totalDistance + ", " +
               "idList = " + idList + "]";
    }

}
