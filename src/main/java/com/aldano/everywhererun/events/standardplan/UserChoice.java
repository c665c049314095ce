/*
 * Holds the state of the standard-plan flow and converts it to and from JSON with one shared
 * Jackson ObjectMapper, so fragments can pass it as a string argument. The class has no setters,
 * so each step builds a new instance instead of changing one.
 */
package com.aldano.everywhererun.events.standardplan;

import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The standard plan the user picked, the pace chosen for it and the promo code, carried between
 * the fragments of StandardPlanMain as JSON arguments.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final class UserChoice {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    static String toJson(UserChoice userChoice) {
        try {
            return MAPPER.writeValueAsString(userChoice);
        } catch (JsonProcessingException e) {
            // Serialization errors are rethrown unchecked with the message, so callers need no try
            // block.
            throw new RuntimeException(e.getMessage());
        }
    }

    static UserChoice fromJson(String jsonUserChoice) {
        try {
            return MAPPER.readValue(jsonUserChoice, UserChoice.class);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * With field visibility ANY, Jackson reads and writes these private fields directly; the
     * getters are package-private, so Jackson does not pick them up.
     */
    private Long eventId;
    private String contactInfo;
    private LocalizedEventWorkoutPlan workoutPlan;
    // The pace chosen by the user, as seconds per km; null for plans without a reference pace.
    private Double chosenPace;
    private String promoCode;

    UserChoice(Long eventId, String contactInfo, LocalizedEventWorkoutPlan workoutPlan) {
        // Pace and promo code start as null; a later step fills them through the five-argument
        // constructor.
        this(eventId, contactInfo, workoutPlan, null, null);
    }

    UserChoice(Long eventId, String contactInfo, LocalizedEventWorkoutPlan workoutPlan, Double chosenPace,
               String promoCode) {
        this.eventId = eventId;
        this.contactInfo = contactInfo;
        this.workoutPlan = workoutPlan;
        this.chosenPace = chosenPace;
        this.promoCode = promoCode;
    }

    // Jackson constructor.
    private UserChoice() {
    }

    Long getEventId() {
        return eventId;
    }

    String getContactInfo() {
        return contactInfo;
    }

    LocalizedEventWorkoutPlan getWorkoutPlan() {
        return workoutPlan;
    }

    Double getChosenPace() {
        return chosenPace;
    }

    String getPromoCode() {
        return promoCode;
    }

    /**
     * contactInfo is left out of this text.
     */
    @Override
    public String toString() {
        return "UserChoice{" + "eventId=" + eventId + ", workoutPlan=" + workoutPlan
                + ", chosenPace=" + chosenPace + ", promoCode='" + promoCode + '\'' + '}';
    }
}
