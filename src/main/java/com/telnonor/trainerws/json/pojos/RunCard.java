package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The run card info of the user; its fields are not read, only its arrival.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RunCard {
}
