package com.aldano.everywhererun.service;

import android.location.Location;

/**
 * This applies a kalman filter to the predicted location of an object. For our
 * purposes the position is defined by lat/long, and speed by a scalar value (no
 * direction is used in this implementation).
 * 
 * This implementation only reacts to velocity changes if the velocity has been
 * measured by the GPS; otherwise a fixed process noise is used.
 */
public class LocationKalmanFilter {

	/**
	 * This is the last location returned by filter().
	 */
	private Location lastLocation = null;
	private double latitude;
	private double longitude;
	private double variance;
	/**
	 * Used as the speed term of process noise when a fix carries no measured speed.
	 */
	private double processNoise; // m/s
	private double lastSpeed = 0; // m/s
	private long timestamp;

	public LocationKalmanFilter(double meters_per_seconds) {
		processNoise = meters_per_seconds;
		// A negative variance marks the filter as uninitialised; the next fix seeds the estimate
		// instead of being blended.
		variance = -1;
	}

	private boolean isInaccurateFix(Location location) {
		if (lastLocation == null) {
			return false;
		}

		long dtMilliseconds = (location.getTime() - lastLocation.getTime());
		double dtSeconds = dtMilliseconds / 1000.0;
		
		// Fixes less than 5 s after the last accepted one and worse than 30 m accuracy are dropped
		// before touching the estimate.
		boolean isEarlyAndInaccurate = dtSeconds < 5 && location.getAccuracy() > 30;
		return isEarlyAndInaccurate;
	}

	public double getEstimatedAccuracy() {
		return Math.sqrt(variance);
	}

	public void reset() {
		// Returns the filter to the uninitialised state so the next fix is taken as is.
		variance = -1l;
		lastLocation = null;
		lastSpeed = 0;
	}

	public Location filter(Location original) {
		if (isInaccurateFix(original)) {
			// A null return means the fix was rejected; callers must handle it.
			return null;
		}
		
		// The estimate is updated before the outlier check; a rejected outlier's changes to
		// latitude, longitude, variance and timestamp are rolled back.
		double prevLatitude = latitude;
		double prevLongitude = longitude;
		double prevVariance = variance;
		long prevTimestamp = timestamp;
		update(original.getLatitude(), original.getLongitude(),
				original.getAccuracy(), original.getTime(), original.getSpeed(),
				original.hasSpeed());

		Location location = new Location(original);

		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy((float) getEstimatedAccuracy());
		location.setTime(timestamp);

		if (isOutlier(location)) {
			latitude = prevLatitude;
			longitude = prevLongitude;
			variance = prevVariance;
			timestamp = prevTimestamp;
			return null;
		}
		lastLocation = location;
		return location;
	}

	/**
	 * Returns true if reaching this location from the last one implies an
	 * implausibly large acceleration.
	 */
	private boolean isOutlier(Location location) {
		if (lastLocation == null) {
			return false;
		}
		long millisDiff = (location.getTime() - lastLocation.getTime());
		// dt is in fractional seconds, so fixes under 1 s apart keep their real gap.
		double dt = millisDiff / 1000.0;

		float distance = location.distanceTo(lastLocation);

		double currentSpeed = distance / dt;
		double deltaSpeed = currentSpeed - lastSpeed;
		double acceleration = Math.abs(deltaSpeed / dt);

		// Rejects a fix coming too fast with an acceleration that is too big.
		if (dt < 10 && acceleration > 3.5) {
			return true;
		}
		// lastSpeed only advances on accepted fixes, so acceleration is measured against the last
		// accepted speed.
		lastSpeed = currentSpeed;
		return false;
	}

	// K-fillter
	// in and out in degrees (lat/long)
	private void update(double latitude, double longitude, double accuracy,
			long timestamp, double plausibleSpeed, boolean hasSpeed) {

		// Accuracy is floored at 1 m so the variance and gain never use a zero measurement noise.
		if (accuracy < 1.0) {
			accuracy = 1.0;
		}

		if (this.variance < 0.0) {
			// if variance < 0, object is unitialised, so initialise with
			// current values
			this.timestamp = timestamp;
			this.latitude = latitude;
			this.longitude = longitude;
			this.variance = accuracy * accuracy;
		} else {
			// else apply kalman filter, first calculate the time difference
			long timestampDiff = timestamp - this.timestamp;

			if (timestampDiff > 0) {
				// time has moved on, so the uncertainty in the current position
				// increases

				double processNoise = hasSpeed ? plausibleSpeed
						: this.processNoise;
				// The gap is taken in fractional seconds. E.g. 3500 ms gives
				// 3.5 s; at 2 m/s variance grows by 3.5*2*3.5*2 = 49.
				double tmp = timestampDiff / 1000.0;
				variance += tmp * processNoise * tmp * processNoise;

				// update the timestamp
				this.timestamp = timestamp;
			}

			// so variance has increased due to the potential inaccuracy of the
			// new reading

			// Now the clever Kalman filter bit. Compare the "quality" of the
			// new reading with the quality of our current estimate (that is to
			// say, how much noise the reading has compared to the size of the
			// variance) and adjust the the current estimate accordingly

			// Mathematicaly:
			// K_gain = variance / (variance + accuracy * accuracy);
			// i.e. K_gain = variance / (variance + measurement_noise);
			// i.e. K_gain = measurement_uncertainty / (sum_of_uncertainties);

			double kGain = variance / (variance + accuracy * accuracy);
			// E.g. variance 36 and accuracy 6 give gain 0.5, so the estimate moves halfway to the
			// new reading.
			this.latitude += kGain * (latitude - this.latitude);
			this.longitude += kGain * (longitude - this.longitude);

			// And lastly adjust accordingly the variance / uncertainty to
			// reflect the fact that we have this new reading
			this.variance = (1.0 - kGain) * variance;
		}
	}

}
