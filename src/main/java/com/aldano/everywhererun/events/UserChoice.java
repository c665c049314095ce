/*
 * Value passed between the event fragments: the event, the chosen plan, the pace and an optional
 * promo code. It travels as a JSON string in fragment arguments, written by toJson and read by
 * fromJson with Jackson. Each constructor chains to the shorter one, so each step of the flow adds
 * one field. The class has no setters, so changing a choice means building a new instance.
 */
package com.aldano.everywhererun.events;

import com.telnonor.trainerws.json.pojos.LocalizedEvent;
import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Field visibility ANY lets Jackson read and write the private fields directly. The
 * package-private getters are not picked up by Jackson's default detection.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final class UserChoice {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Jackson failures are rethrown unchecked with only the message, so callers never handle a
     * checked exception.
     */
    static String toJson(UserChoice userChoice) {
        try {
            return MAPPER.writeValueAsString(userChoice);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    /**
     * Jackson builds the object through the private no-argument constructor and fills the fields
     * directly.
     */
    static UserChoice fromJson(String jsonUserChoice) {
        try {
            return MAPPER.readValue(jsonUserChoice, UserChoice.class);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private LocalizedEvent event;
    // The user's selected workout plan.
    private LocalizedEventWorkoutPlan plan;
    // The pace chosen by the user, as seconds per km.
    private double pace;
    /**
     * Stays null unless PromoCodeFragment sets it.
     */
    private String promoCode;

    LocalizedEvent getEvent() {
        return event;
    }

    LocalizedEventWorkoutPlan getPlan() {
        return plan;
    }

    double getPace() {
        return pace;
    }

    String getPromoCode() {
        return promoCode;
    }

    @Override
    public String toString() {
        return "UserChoice{" + "localizedEvent=" + event + ", localizedEventWorkoutPlan=" + plan
                + ", userChosenPaceAsSecondsPerKm=" + pace + ", promoCode='" + promoCode + '\'' + '}';
    }

    /**
     * Base of the constructor chain: only the event is set, the plan and promo code are null and
     * the pace is 0.
     */
    UserChoice(LocalizedEvent event) {
        this.event = event;
        this.plan = null;
        this.pace = 0;
        this.promoCode = null;
    }

    // Jackson constructor.
    private UserChoice() {
    }

    UserChoice(LocalizedEvent event, LocalizedEventWorkoutPlan plan) {
        this(event);
        this.plan = plan;
    }

    /**
     * Used once a pace has been chosen; the plan comes through the two-argument constructor.
     */
    UserChoice(LocalizedEvent event, LocalizedEventWorkoutPlan plan, double pace) {
        this(event, plan);
        this.pace = pace;
    }

    /**
     * Longest form, built by PromoCodeFragment with the trimmed code.
     */
    UserChoice(LocalizedEvent event, LocalizedEventWorkoutPlan plan, double pace, String promoCode) {
        this(event, plan, pace);
        this.promoCode = promoCode;
    }
}
