package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user of a valid session (the session check of the chat screen); its fields are not read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleUserInfo {
}
