/*
 * Bluetooth GATT identifiers, kept both as strings and as UUID objects.
 */
package com.aldano.everywhererun.sensors.heartrate.bluetooth;

import java.util.UUID;

/**
 * Bluetooth SIG assigned numbers used by the heart rate profile.
 */
public class GattUuids {

	public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";

	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	public static final UUID HR_ADVERTISEMENT_DATA_UUID = UUID.fromString(HEART_RATE_MEASUREMENT);

	/**
	 * The same UUID object as HR_ADVERTISEMENT_DATA_UUID, under a second name.
	 */
	public static final UUID heartRateCharacteristicUuid = HR_ADVERTISEMENT_DATA_UUID;
}
