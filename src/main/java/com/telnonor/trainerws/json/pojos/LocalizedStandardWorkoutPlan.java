/*
 * Immutable wrapper, built by Jackson, that ties an event id and contact text to the list of
 * LocalizedEventWorkoutPlan entries offered for that event.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class LocalizedStandardWorkoutPlan {

    private final Long eventId;
    private final String contactInfo;
    private final List<LocalizedEventWorkoutPlan> localizedWorkoutplanInformationList;

    /**
     * All three properties are marked required, so Jackson rejects JSON that omits any of them.
     * The check covers presence only, so an explicit null still gets through.
     */
    @JsonCreator
    public LocalizedStandardWorkoutPlan(@JsonProperty(required = true, value = "eventId") Long eventId,
                                        @JsonProperty(required = true, value = "contactInfo") String contactInfo,
                                        @JsonProperty(required = true, value = "localizedWorkoutplanInformationList") List<LocalizedEventWorkoutPlan> localizedWorkoutplanInformationList) {

        this.eventId = eventId;
        this.contactInfo = contactInfo;
        // The list is kept exactly as passed and the getter returns that same reference, so a
        // caller that modifies the returned list changes this object's contents.
        this.localizedWorkoutplanInformationList = localizedWorkoutplanInformationList;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public Long getEventId() {
        return eventId;
    }

    public List<LocalizedEventWorkoutPlan> getLocalizedWorkoutplanInformationList() {
        return localizedWorkoutplanInformationList;
    }

    @Override
    public String toString() {
        return "LocalizedStandardWorkoutPlan{" +
                "eventId=" + eventId +
                ", contactInfo='" + contactInfo + '\'' +
                ", localizedWorkoutplanInformationList=" + localizedWorkoutplanInformationList +
                '}';
    }
}
