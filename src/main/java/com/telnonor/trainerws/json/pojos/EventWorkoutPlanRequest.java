/*
 * Immutable request body that binds four optional JSON keys (eventId, workoutPlanId,
 * userPaceAsSeconds and promocode) through the Jackson creator constructor. Unknown keys are
 * skipped, and any absent key leaves its field null, so callers must null-check every getter.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class EventWorkoutPlanRequest {

    private final Long eventId;
    private final Integer workoutPlanId;
    /**
     * A boxed Double accepts a fractional pace such as 312.5 and stays null, not 0, when the key
     * is missing.
     */
    private final Double userPaceAsSeconds;
    private final String promocode;

    @JsonCreator
    public EventWorkoutPlanRequest(@JsonProperty("eventId") Long eventId,
                                   @JsonProperty("workoutPlanId") Integer workoutPlanId,
                                   @JsonProperty("userPaceAsSeconds") Double userPaceAsSeconds,
                                   @JsonProperty("promocode") String promocode) {

        this.eventId = eventId;
        this.workoutPlanId = workoutPlanId;
        this.userPaceAsSeconds = userPaceAsSeconds;
        this.promocode = promocode;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getPromocode() {
        return promocode;
    }

    public Double getUserPaceAsSeconds() {
        return userPaceAsSeconds;
    }

    public Integer getWorkoutPlanId() {
        return workoutPlanId;
    }

    @Override
    public String toString() {
        return "EventWorkoutPlanRequest{" +
                "eventId=" + eventId +
                ", workoutPlanId=" + workoutPlanId +
                ", userPaceAsSeconds=" + userPaceAsSeconds +
                ", promocode='" + promocode + '\'' +
                '}';
    }
}
