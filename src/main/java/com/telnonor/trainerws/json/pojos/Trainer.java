/*
 * Holds one trainer's profile as Jackson binds it from JSON. It has string fields for identity,
 * profile text and experience, two flags, and a nested list of TrainerOffer objects. Jackson fills
 * it through the setters, and because unknown properties are ignored, JSON keys with no matching
 * property are dropped instead of failing the read. Apart from get, set and toString there is no
 * logic, so each value is exactly what the JSON supplied, and absent keys leave object fields
 * null.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Without ignoreUnknown, any extra key in the payload would make deserialization throw; with it,
 * such keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Trainer {
	
	private Long trainerUserId;
	
	// generic trainer info
	
	private String trainerFullname;
	/**
	 * The birthdate is kept as the raw JSON string; no date parsing or format check happens here.
	 */
	private String trainerBirthdate;
	private String trainerGender;
	private String trainerLanguage;
	private String trainerCity;
	private String trainerPicture;

	private String trainerDescription;
	private String trainerSlogan;
	private String trainerCertifications;
	private String trainerDetails;
	
	private String trainerExperience;
	
	/**
	 * trainerIsFull is a boxed Boolean, so a missing key leaves it null, while the primitive
	 * trainerIsFidal below defaults to false; callers that unbox getTrainerIsFull have to allow
	 * for null.
	 */
	private Boolean trainerIsFull;
	private boolean trainerIsFidal;
	
	private String trainerAlphanumId;
	
	/**
	 * Jackson binds the nested offers element by element into TrainerOffer; a missing key leaves
	 * the list null, not empty.
	 */
	private List<TrainerOffer> offerList;		// List of offers

	// Getters and setters

	public List<TrainerOffer> getOfferList() {
		return offerList;
	}

	public String getTrainerAlphanumId() {
		return trainerAlphanumId;
	}

	public String getTrainerBirthdate() {
		return trainerBirthdate;
	}

	public String getTrainerCertifications() {
		return trainerCertifications;
	}

	public String getTrainerCity() {
		return trainerCity;
	}

	public String getTrainerDescription() {
		return trainerDescription;
	}

	public String getTrainerDetails() {
		return trainerDetails;
	}

	public String getTrainerExperience() {
		return trainerExperience;
	}
	
	public String getTrainerFullname() {
		return trainerFullname;
	}

	public String getTrainerGender() {
		return trainerGender;
	}

	/**
	 * The getter uses the get prefix on a primitive boolean, and Jackson still maps it to the
	 * trainerIsFidal property.
	 */
	public boolean getTrainerIsFidal() {
		return trainerIsFidal;
	}

	public Boolean getTrainerIsFull() {
		return trainerIsFull;
	}

	public String getTrainerLanguage() {
		return trainerLanguage;
	}

	public String getTrainerPicture() {
		return trainerPicture;
	}

	public String getTrainerSlogan() {
		return trainerSlogan;
	}

	public Long getTrainerUserId() {
		return trainerUserId;
	}

	public void setOfferList(List<TrainerOffer> offerList) {
		this.offerList = offerList;
	}

	public void setTrainerAlphanumId(String trainerAlphanumId) {
		this.trainerAlphanumId = trainerAlphanumId;
	}

	public void setTrainerBirthdate(String trainerBirthdate) {
		this.trainerBirthdate = trainerBirthdate;
	}

	public void setTrainerCertifications(String trainerCertifications) {
		this.trainerCertifications = trainerCertifications;
	}

	public void setTrainerCity(String trainerCity) {
		this.trainerCity = trainerCity;
	}

	public void setTrainerDescription(String trainerDescription) {
		this.trainerDescription = trainerDescription;
	}

	public void setTrainerDetails(String trainerDetails) {
		this.trainerDetails = trainerDetails;
	}

	public void setTrainerExperience(String trainerExperience) {
		this.trainerExperience = trainerExperience;
	}

	public void setTrainerFullname(String trainerFullname) {
		this.trainerFullname = trainerFullname;
	}

	public void setTrainerGender(String trainerGender) {
		this.trainerGender = trainerGender;
	}

	public void setTrainerIsFidal(boolean trainerIsFidal) {
		this.trainerIsFidal = trainerIsFidal;
	}

	public void setTrainerIsFull(Boolean trainerIsFull) {
		this.trainerIsFull = trainerIsFull;
	}

	public void setTrainerLanguage(String trainerLanguage) {
		this.trainerLanguage = trainerLanguage;
	}

	public void setTrainerPicture(String trainerPicture) {
		this.trainerPicture = trainerPicture;
	}

	public void setTrainerSlogan(String trainerSlogan) {
		this.trainerSlogan = trainerSlogan;
	}

	public void setTrainerUserId(Long trainerUserId) {
		this.trainerUserId = trainerUserId;
	}
	
	// toString() method
	
	@Override
	public String toString() {
		
		// Null fields print as the text null, and offerList is rendered through each
		// TrainerOffer.toString, so the output nests every offer.
		return "Trainer [trainerUserId = " + trainerUserId + ", " +
					"trainerFullname = " + trainerFullname + ", " +
					"trainerBirthdate = " + trainerBirthdate + ", " +
					"trainerGender = " + trainerGender + ", " +
					"trainerLanguage = " + trainerLanguage + ", " +
					"trainerCity = " + trainerCity + ", " +
					"trainerPicture = " + trainerPicture + ", " +
					"trainerDescription = " + trainerDescription + ", " +
					"trainerSlogan = " + trainerSlogan + ", " +
					"trainerCertifications = " + trainerCertifications + ", " +
					"trainerDetails = " + trainerDetails + ", " +
					"trainerExperience = " + trainerExperience + ", " +
					"trainerIsFull = " + trainerIsFull + ", " +
					"trainerIsFidal = " + trainerIsFidal + ", " +
					"trainerAlphanumId = " + trainerAlphanumId + ", " +
					"offerList = " + offerList + "]";
	}
}
