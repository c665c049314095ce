/*
 * Mutable Jackson bean that pairs a long session id with a list of items of type T. Because T is
 * erased at runtime, the element type has to come from the caller's type reference, or Jackson
 * builds plain maps for the elements.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Result<T> {

    private long sessionId;
    private List<T> workoutItemList;

    public long getSessionId() {

        return sessionId;
    }

    public List<T> getWorkoutItemList() {

        return workoutItemList;
    }

    public void setSessionId(long sessionId) {

        this.sessionId = sessionId;
    }

    public void setWorkoutItemList(List<T> workoutItemList) {

        this.workoutItemList = workoutItemList;
    }

    @Override
    public String toString() {

        return "ResultsRequest [sessionId = " + sessionId + ", " +
               "workoutItemList = " + workoutItemList + "]";
    }

}
