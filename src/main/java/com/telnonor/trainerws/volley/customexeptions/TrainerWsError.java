package com.telnonor.trainerws.volley.customexeptions;

import com.android.volley.VolleyError;

/**
 * An error answered by the web service: the message is the error key (the wrapper's status),
 * matched by ErrorCode.
 */
public class TrainerWsError extends VolleyError {

    /**
     * The server's numeric code is not kept: callers tell errors apart by the key alone.
     */
    public TrainerWsError(int code, String status) {
        // The key becomes the message, which ErrorCode.fromError matches whatever its case.
        super(status);
    }
}
