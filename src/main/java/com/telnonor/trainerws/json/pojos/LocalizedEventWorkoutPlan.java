/*
 * Immutable description, built by Jackson, of one workout plan offered for an event. It holds
 * price and currency, invitation and speed modes, race date, length in weeks, distance in metres,
 * a pace range with its step, and a localized name, description and summary. All fourteen values
 * come from the creator constructor and are exposed only through getters. The two nested enums fix
 * which strings are accepted for "type" and "speedType".
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.model.Currency2;

import java.math.BigDecimal;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class LocalizedEventWorkoutPlan {

    private final Integer workoutPlanId;
    /**
     * BigDecimal keeps the JSON decimal exactly as written, so a price of 9.90 keeps both its
     * value and its two-digit scale instead of becoming a binary double.
     */
    private final BigDecimal price;
    private final Currency2 currency;
    /**
     * type and raceDateTimeUTC are not final, unlike the other fields, but nothing in the class
     * assigns them after construction.
     */
    private InvitationType type;
    private Date raceDateTimeUTC;
    private final Integer durationAsWeeks;
    private final Integer distanceAsMeters;
    /**
     * Minimum, maximum and step pace are independent integers in seconds, and any relation between
     * them is left to the code that reads them.
     */
    private final Integer minimumPaceAsSeconds;
    private final Integer maximumPaceAsSeconds;
    private final Integer stepIncrementAsSeconds;
    private final SpeedType speedType;
    private final String name;
    private final String description;
    private final String summary;

    /**
     * Every parameter is optional, so an absent key arrives as null, including the price and both
     * enums.
     */
    @JsonCreator
    public LocalizedEventWorkoutPlan(@JsonProperty("workoutPlanId") Integer workoutPlanId,
                                     @JsonProperty("price") BigDecimal price,
                                     @JsonProperty("currency") Currency2 currency,
                                     @JsonProperty("type") InvitationType type,
                                     @JsonProperty("raceDateTimeUTC") Date raceDateTimeUTC,
                                     @JsonProperty("durationAsWeeks") Integer durationAsWeeks,
                                     @JsonProperty("distanceAsMeters") Integer distanceAsMeters,
                                     @JsonProperty("minimumPaceAsSeconds") Integer minimumPaceAsSeconds,
                                     @JsonProperty("maximumPaceAsSeconds") Integer maximumPaceAsSeconds,
                                     @JsonProperty("stepIncrementAsSeconds") Integer stepIncrementAsSeconds,
                                     @JsonProperty("speedType") SpeedType speedType,
                                     @JsonProperty("name") String name,
                                     @JsonProperty("description") String description,
                                     @JsonProperty("summary") String summary) {

        this.workoutPlanId = workoutPlanId;
        this.price = price;
        this.currency = currency;
        this.type = type;
        this.raceDateTimeUTC = raceDateTimeUTC;
        this.durationAsWeeks = durationAsWeeks;
        this.distanceAsMeters = distanceAsMeters;
        this.minimumPaceAsSeconds = minimumPaceAsSeconds;
        this.maximumPaceAsSeconds = maximumPaceAsSeconds;
        this.stepIncrementAsSeconds = stepIncrementAsSeconds;
        this.speedType = speedType;
        this.name = name;
        this.description = description;
        this.summary = summary;
    }

    public Currency2 getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDistanceAsMeters() {
        return distanceAsMeters;
    }

    public Integer getDurationAsWeeks() {
        return durationAsWeeks;
    }

    public Integer getMaximumPaceAsSeconds() {
        return maximumPaceAsSeconds;
    }

    public Integer getMinimumPaceAsSeconds() {
        return minimumPaceAsSeconds;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Date getRaceDateTimeUTC() {
        return raceDateTimeUTC;
    }

    public SpeedType getSpeedType() {
        return speedType;
    }

    public Integer getStepIncrementAsSeconds() {
        return stepIncrementAsSeconds;
    }

    public String getSummary() {
        return summary;
    }

    public InvitationType getType() {
        return type;
    }

    public Integer getWorkoutPlanId() {
        return workoutPlanId;
    }

    @Override
    public String toString() {
        return "LocalizedEventWorkoutPlan{" +
                "workoutPlanId=" + workoutPlanId +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", type=" + type +
                ", raceDateTimeUTC=" + raceDateTimeUTC +
                ", durationAsWeeks=" + durationAsWeeks +
                ", distanceAsMeters=" + distanceAsMeters +
                ", minimumPaceAsSeconds=" + minimumPaceAsSeconds +
                ", maximumPaceAsSeconds=" + maximumPaceAsSeconds +
                ", stepIncrementAsSeconds=" + stepIncrementAsSeconds +
                ", speedType=" + speedType +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }

    /**
     * Jackson matches the "type" string to a constant name exactly, for example
     * "OPEN_WITH_PROMOCODE". A string that matches no constant fails deserialization by default,
     * because ignoreUnknown covers unknown keys, not unknown enum values.
     */
    public static enum InvitationType {

        NO_PROMOCODE,
        OPEN_WITH_PROMOCODE,
        CLOSED_PROMOCODE_BY_INVITATION
    }

    /**
     * "speedType" binds by constant name in the same way, so renaming a constant changes the JSON
     * value this class accepts.
     */
    public static enum SpeedType {

        REFERENCE_PACE,
        NO_REFERENCE_PACE
    }
}
