/*
 * Holds two long ids, clientLocalId and serverLocalId, read from or written to JSON. Either one
 * defaults to 0 when its key is absent.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultResponseIdMapping {

    private long clientLocalId;
    private long serverLocalId;

    /**
     * The private constructor stops other classes from calling new. Jackson can still reach it by
     * reflection and then fill the fields through the setters.
     */
    private ResultResponseIdMapping() {

    }

    public long getClientLocalId() {

        return clientLocalId;
    }

    public long getServerLocalId() {

        return serverLocalId;
    }

    public void setClientLocalId(long clientLocalId) {

        this.clientLocalId = clientLocalId;
    }

    public void setServerLocalId(long serverLocalId) {

        this.serverLocalId = serverLocalId;
    }

    @Override
    public String toString() {

        return "SendResultResponseIdMapping [serverLocalId = " + serverLocalId + ", clientLocalId = " + clientLocalId + "]";
    }

}
