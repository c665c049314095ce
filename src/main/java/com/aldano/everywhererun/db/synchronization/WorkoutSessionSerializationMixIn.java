/*
 * Jackson mix-in whose annotation skips the listed session id, group, done and sync properties in
 * JSON.
 */
package com.aldano.everywhererun.db.synchronization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

    @JsonIgnoreProperties({"wsession_id",
			"wsession_wgroup_id",
			"wsession_done",
			"wsession_sync"})
    public interface WorkoutSessionSerializationMixIn {

    }
