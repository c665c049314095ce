/*
 * Shows the heart-rate sensor types this device supports. It builds the list and shows an error
 * panel when the list is empty. Otherwise it hides the error panel and adds a
 * HeartRateDevicesFragment that holds the list.
 */
package com.aldano.everywhererun.sensors.heartrate;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentTransaction;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.sensors.Sensor;
import com.aldano.everywhererun.settings.Settings;

import java.util.ArrayList;

public class HeartRateActivity extends U4fitActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_rate_main_activity);

		ArrayList<Sensor> supportedSensors = buildSensorList();
		setHeader();
		// An empty list means neither Bluetooth Smart nor any other type is available, so only the
		// error panel is shown.
		boolean noDevice = supportedSensors.size() == 0;
		((ScrollView) findViewById(R.id.errorInfoContainer)).setVisibility(
				noDevice ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.fragmentContainer))
				.setVisibility(noDevice ? View.GONE : View.VISIBLE);
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the earlier fragment and adding again would stack a second one.
		if (!noDevice && savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			HeartRateDevicesFragment fragment = HeartRateDevicesFragment
					.newInstance(supportedSensors);
			transaction.add(R.id.fragmentContainer, fragment);
			transaction.commit();
		}
	}

	/**
	 * @return a list of sensors based on the supported sensors on device
	 */
	private ArrayList<Sensor> buildSensorList() {
		// add Bluetooth Smart, if available
		if (Settings.isBluetoothLeSupported(this)) {
			ArrayList<Sensor> sensorList = new ArrayList<Sensor>();
			// The single entry has a null address and description, type 0 and rate 1;
			// HeartRateDevicesFragment switches on that rate value 1 to start the Bluetooth flow.
			sensorList.add(new HeartRateSensor(getString(R.string.heart_rate_bt_smart_type), null, null, 0, 1));
			return sensorList;
		}
		return new ArrayList<Sensor>(0);
	}

	/**
	 * Sets up header.
	 */
	private void setHeader() {
		HeaderBasic header = findViewById(R.id.header);
		header.setTitle(getString(R.string.heart_rate_sensors_type_title));
		header.setBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
