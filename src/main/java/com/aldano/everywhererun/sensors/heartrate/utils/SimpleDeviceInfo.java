/*
 * A plain bean that Jackson reads and writes through its no-argument constructor, getters and
 * setters. Equality and hashing use only the identifier.
 */
package com.aldano.everywhererun.sensors.heartrate.utils;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A known sensor as DeviceMapper stores it in JSON; two entries are the same device when their
 * identifiers (Bluetooth addresses) match.
 */
public class SimpleDeviceInfo {

	private String name;
	private String identifier;
	private boolean autoConnect;
	private int type;
	private boolean connected;

	public SimpleDeviceInfo() {
	}

	public SimpleDeviceInfo(String name, String identifier, boolean autoConnect, int type, boolean connected) {
		this.name = name;
		this.identifier = identifier;
		this.autoConnect = autoConnect;
		this.type = type;
		this.connected = connected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Jackson would map setIsConnected to "isConnected"; this annotation binds it to "connected",
	 * the name the isConnected getter writes.
	 */
	@JsonProperty("connected")
	public void setIsConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SimpleDeviceInfo)) {
			return false;
		}
		// Name, type and both flags are ignored, so entries with one identifier compare equal; two
		// null identifiers are equal too.
		String other = ((SimpleDeviceInfo) o).identifier;
		return identifier == null ? other == null : identifier.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null identifier hashes to 0, so every entry with a null identifier
		// hashes alike.
		return identifier == null ? 0 : identifier.hashCode();
	}
}
