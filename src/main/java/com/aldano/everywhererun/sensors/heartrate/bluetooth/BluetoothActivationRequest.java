/*
 * Makes sure Bluetooth is on and reports the outcome to its caller. If the adapter is already
 * enabled it returns RESULT_OK at once; otherwise it launches the system enable request and passes
 * that answer on. The static isBluetoothEnabled is also called by other screens without starting
 * this activity, and both paths share the manager and adapter cached in static fields.
 */
package com.aldano.everywhererun.sensors.heartrate.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;

public class BluetoothActivationRequest extends U4fitActivity {

	private static BluetoothManager bluetoothManager = null;
	private static BluetoothAdapter bluetoothAdapter = null;

	@TargetApi(18)
	private static BluetoothAdapter getBluetoothAdapter(Context context) {
		// The manager is fetched from the system service only while the cached value is null, and
		// the adapter is likewise fetched once and then reused.
		bluetoothManager = getBluetoothManager(context);
		if (bluetoothAdapter == null) {
			bluetoothAdapter = bluetoothManager.getAdapter();
		}
		return bluetoothAdapter;
	}

	private static BluetoothManager getBluetoothManager(Context context) {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
		}
		return bluetoothManager;
	}

	public static boolean isBluetoothEnabled(Context context) {
		try {
			bluetoothManager = getBluetoothManager(context);
			bluetoothAdapter = getBluetoothAdapter(context);
			// Any failure, including a missing Bluetooth service that leaves the manager null, is
			// caught and reported as false.
			if (bluetoothManager != null) {
				return bluetoothAdapter.isEnabled();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void requestBluetoothEnable() {
		try {
			bluetoothManager = getBluetoothManager(this);
			bluetoothAdapter = getBluetoothAdapter(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bluetoothManager != null && bluetoothAdapter.isEnabled()) {
			setResult(RESULT_OK);
			finish();
		} else {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 900 is matched in onActivityResult, which turns the user's answer into
			// this activity's own result and finishes.
			startActivityForResult(enableBtIntent, 900);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 900) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_activation_request_main);
		requestBluetoothEnable();
	}
}
