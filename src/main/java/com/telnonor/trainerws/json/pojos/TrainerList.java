/*
 * Wraps the top-level list response: the trainers with their offers, a count of active users
 * carried as a string, a motivational message and a flag for whether prices may be shown. Jackson
 * fills it through the setters and drops unknown keys.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TrainerList {

	/**
	 * The count is held as a String, so any arithmetic on it needs the caller to parse it first.
	 */
	private String currentActiveUsers ;		// Current number of app's active users

	private boolean canShowPrices;

	private List<Trainer> trainersOffers;	// List of trainers offers
	
	private String motivationalMsg;

	// Getters and setters

	public String getCurrentActiveUsers() {
		return currentActiveUsers;
	}
	
	public String getMotivationalMsg() {
		return motivationalMsg;
	}
	
	public List<Trainer> getTrainersOffers() {
		return trainersOffers;
	}
	
	/**
	 * The is-prefixed getter still binds to the JSON key canShowPrices; a missing key leaves it
	 * false.
	 */
	public boolean isCanShowPrices() {
		return canShowPrices;
	}
	public void setCanShowPrices(boolean canShowPrices) {
		this.canShowPrices = canShowPrices;
	}
		
	public void setCurrentActiveUsers(String currentActiveUsers) {
		this.currentActiveUsers = currentActiveUsers;
	}
	
	public void setMotivationalMsg(String motivationalMsg) {
		this.motivationalMsg = motivationalMsg;
	}
	
	public void setTrainersOffers(List<Trainer> trainersOffers) {
		this.trainersOffers = trainersOffers;
	}
	
	// toString() method
	
	@Override
	public String toString() {
		return "TrainerList{" +
				"currentActiveUsers='" + currentActiveUsers + '\'' +
				", trainersOffers=" + trainersOffers +
				", motivationalMsg='" + motivationalMsg + '\'' +
				", canShowPrices=" + canShowPrices +
				'}';
	}

}
