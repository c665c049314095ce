/*
 * Jackson mix-in that skips sync, session, point-list and activity-result properties in JSON.
 */
package com.aldano.everywhererun.db.synchronization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

    @JsonIgnoreProperties({"sync", "wsessionId", "wsessionExtId",
			"listOfPoints", "activityResults"})
    public interface WorkoutItemSerializationMixIn {

    }
