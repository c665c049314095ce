/*
 * Carries a user account record as Jackson binds it from JSON. Each String setter trims
 * surrounding whitespace and passes null through unchanged, so values read back never have leading
 * or trailing spaces. Date, Boolean and Integer fields are stored as given. Because every field is
 * an object type, any field absent from the JSON stays null, and unknown JSON keys are dropped.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
public class User {

	/**
	 * Birthdate and last login are java.util.Date, so their JSON form is whatever the Jackson
	 * mapper in use accepts for dates; this class does no parsing.
	 */
	private Date userBirthdate;
    private String userCity;
    private Boolean userConsent;
    private String userEmail;
    private String userFullname;
    private String userGender;
    private Integer userId;
    /**
     * userIsTrainer and userStatus are boxed, so each has three possible states: true, false, or
     * null when the key was absent.
     */
    private Boolean userIsTrainer;
    private String userKey;
    private String userLanguage;
    private Date userLastlogin;
    private String userPassword;
    private String userPicture;
    private Boolean userStatus;

    public Date getUserBirthdate() {
        return userBirthdate;
    }
    public String getUserCity() {
        return userCity;
    }
    public Boolean getUserConsent() {
        return userConsent;
    }
    public String getUserEmail() {
        return userEmail;
    }
    public String getUserFullname() {
        return userFullname;
    }
    public String getUserGender() {
        return userGender;
    }
    public Integer getUserId() {
        return userId;
    }
    public Boolean getUserIsTrainer() {
        return userIsTrainer;
    }
    public String getUserKey() {
        return userKey;
    }
    public String getUserLanguage() {
        return userLanguage;
    }
    public Date getUserLastlogin() {
        return userLastlogin;
    }
    public String getUserPassword() {
        return userPassword;
    }
    public String getUserPicture() {
        return userPicture;
    }
    public Boolean getUserStatus() {
        return userStatus;
    }
    public void setUserBirthdate(Date userBirthdate) {
        this.userBirthdate = userBirthdate;
    }
    public void setUserCity(String userCity) {
        // The null check comes first because trim on null would throw. For example, " Rome " is
        // stored as "Rome", and a value of only spaces becomes the empty string, not null.
        this.userCity = userCity == null ? null : userCity.trim();
    }
    public void setUserConsent(Boolean userConsent) {
        this.userConsent = userConsent;
    }
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail == null ? null : userEmail.trim();
    }
    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname == null ? null : userFullname.trim();
    }
    public void setUserGender(String userGender) {
        this.userGender = userGender == null ? null : userGender.trim();
    }
    public void setUserId(Integer userId) {
        this.userId = userId;
    }
    public void setUserIsTrainer(Boolean userIsTrainer) {
        this.userIsTrainer = userIsTrainer;
    }
    public void setUserKey(String userKey) {
        this.userKey = userKey == null ? null : userKey.trim();
    }
    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage == null ? null : userLanguage.trim();
    }
    public void setUserLastlogin(Date userLastlogin) {
        this.userLastlogin = userLastlogin;
    }
    public void setUserPassword(String userPassword) {
        // The password gets the same trim as the other strings, so spaces at either end of it are
        // lost before it is read back.
        this.userPassword = userPassword == null ? null : userPassword.trim();
    }
    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture == null ? null : userPicture.trim();
    }
    public void setUserStatus(Boolean userStatus) {
        this.userStatus = userStatus;
    }
}
