package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One pending chat message; only the number of messages is counted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PendingChatMessageItem {
}
