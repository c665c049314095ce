/*
 * Holds the server's version report: the API version, and the latest and oldest supported client
 * versions for Android and iOS, all as strings. It also carries two account flags. Version strings
 * are stored exactly as received, and this class does no comparison or parsing of them. The
 * primitive booleans read as false when their keys are missing.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class VersionsResponse {
	
	private String apiVersion;
	private String androidClientVersion;
	private String iosClientVersion;
	/**
	 * Jackson fills userIsACustomer through setUserIsACustomer; its reader at the end of the class
	 * uses the plain name userIsACustomer() rather than a get or is prefix.
	 */
	private boolean userIsACustomer;
	private String androidOldestSupportedClientVersion;
	private String iosOldestSupportedClientVersion;
	/**
	 * businessAffiliationActive has a getter here but no setter, unlike the other fields.
	 */
	private boolean businessAffiliationActive;

	// Getters and setters

	public String getAndroidClientVersion() {
		return androidClientVersion;
	}

	public String getAndroidOldestSupportedClientVersion() {
		return androidOldestSupportedClientVersion;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public String getIosClientVersion() {
		return iosClientVersion;
	}

	public String getIosOldestSupportedClientVersion() {
		return iosOldestSupportedClientVersion;
	}

	public boolean isBusinessAffiliationActive() {
		return businessAffiliationActive;
	}

	public void setAndroidClientVersion(String androidClientVersion) {
		this.androidClientVersion = androidClientVersion;
	}

	public void setAndroidOldestSupportedClientVersion(
			String androidOldestSupportedClientVersion) {
		this.androidOldestSupportedClientVersion = androidOldestSupportedClientVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setIosClientVersion(String iosClientVersion) {
		this.iosClientVersion = iosClientVersion;
	}

	public void setIosOldestSupportedClientVersion(
			String iosOldestSupportedClientVersion) {
		this.iosOldestSupportedClientVersion = iosOldestSupportedClientVersion;
	}

	public void setUserIsACustomer(boolean userIsACustomer) {
		this.userIsACustomer = userIsACustomer;
	}

	@Override
	public String toString() {
		return "VersionsResponse{" +
				"apiVersion='" + apiVersion + '\'' +
				", androidClientVersion='" + androidClientVersion + '\'' +
				", iosClientVersion='" + iosClientVersion + '\'' +
				", userIsACustomer=" + userIsACustomer +
				", androidOldestSupportedClientVersion='" + androidOldestSupportedClientVersion + '\'' +
				", iosOldestSupportedClientVersion='" + iosOldestSupportedClientVersion + '\'' +
				", businessAffiliationActive=" + businessAffiliationActive +
				'}';
	}
	
	/**
	 * Plain accessor under a non-bean name; returns false when the JSON carried no such key.
	 */
	public boolean userIsACustomer() {
		return this.userIsACustomer;
	}
}
