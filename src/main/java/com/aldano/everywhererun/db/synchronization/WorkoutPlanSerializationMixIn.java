/*
 * Jackson mix-in whose annotation skips the listed plan id, schedule and sync properties in JSON.
 */
package com.aldano.everywhererun.db.synchronization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

    @JsonIgnoreProperties({"wplan_id", "wplan_next_session",
			"wplan_training_start_date", "wplan_sync"})
    public interface WorkoutPlanSerializationMixIn {

    }
