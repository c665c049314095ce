/*
 * Screen for one Bluetooth heart-rate device. It shows the device name, connection state and live
 * bpm, and lets the user connect or disconnect through a HeartRateGattManager. Name and address
 * come from intent extras on the first start and from saved state after that. onResume initializes
 * the manager, loads the stored device record and attaches the state and rate listeners. onStop
 * detaches them and releases the connection, onPause saves the auto-connect flag and connection
 * state through DeviceMapper, and listener-driven view updates are posted with runOnUiThread.
 */
package com.aldano.everywhererun.sensors.heartrate.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.sensors.heartrate.gatt.GattObservers;
import com.aldano.everywhererun.sensors.heartrate.gatt.HeartRateGattManager;
import com.aldano.everywhererun.sensors.heartrate.utils.DeviceMapper;
import com.aldano.everywhererun.sensors.heartrate.utils.SimpleDeviceInfo;
import com.aldano.miscellaneouswidgets.rowview.RowView;

import java.util.List;

public class BluetoothDeviceDetail extends U4fitActivity {

	private Button connectButton;
	private RowView deviceNameRow;
	private RowView connectionStateRow;
	private RowView instantRateRow;
	private CheckBox autoConnectBox;

	private boolean connected = false;
	/**
	 * Stays as this default when the extras carry no non-null address.
	 */
	private String deviceAddress = "no_address";
	private String deviceName = null;
	private SimpleDeviceInfo deviceInfo = null;
	/**
	 * Loaded from the stored record in onResume; when it is true and the user has not pressed the
	 * button, a drop to state 1 starts the background reconnect loop.
	 */
	private boolean wasConnected = false;
	/**
	 * After any button press, automatic reconnection stays off for the rest of this screen's life.
	 */
	private boolean userRequestedConnect = false;
	private static final String TAG = BluetoothDeviceDetail.class
			.getSimpleName();

	private HeartRateGattManager connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean autoConnectChecked = true;
		setContentView(R.layout.heart_rate_bluetooth_device_detail);
		if (savedInstanceState != null) {
			autoConnectChecked = savedInstanceState
					.getBoolean("KEY_AUTO_CONNECT_FLAG");
			deviceAddress = savedInstanceState.getString("KEY_DEVICE_ADDRESS");
			deviceName = savedInstanceState.getString("KEY_DEVICE_NAME");
		} else {
			// Without extras there is no device to show, so the screen reports an error and
			// closes; the return skips the view setup below.
			if (getIntent().getExtras() == null) {
				Toast.makeText(this, getString(R.string.error),
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			if (getIntent().getExtras().containsKey("KEY_DEVICE_NAME")) {
				// Null values are skipped, so the fields keep their defaults.
				if (getIntent().getExtras().getString("KEY_DEVICE_NAME") != null) {
					deviceName = getIntent().getExtras().getString(
							"KEY_DEVICE_NAME");
				}
			}
			if (getIntent().getExtras().containsKey("KEY_DEVICE_ADDRESS")) {
				if (getIntent().getExtras().getString("KEY_DEVICE_ADDRESS") != null) {
					deviceAddress = getIntent().getExtras().getString(
							"KEY_DEVICE_ADDRESS");
				}
			}
		}
		connectButton = findViewById(R.id.btnConnect);
		connectButton.setOnClickListener(connectClickListener);
		deviceNameRow = findViewById(R.id.deviceName);
		deviceNameRow
				.setTitleText(getString(R.string.heart_rate_device_name));
		deviceNameRow.setValueText(deviceName);
		connectionStateRow = findViewById(R.id.deviceConnectionState);
		connectionStateRow
				.setTitleText(getString(R.string.heart_rate_device_connection_state));
		connectionStateRow
				.setValueText(getString(R.string.heart_rate_state_not_connected));
		instantRateRow = findViewById(R.id.deviceInstantRate);
		instantRateRow.setTitleText(getString(R.string.heart_rate_device_instant_heart_rate)
				+ " ("
				+ getString(R.string.bpm)
				+ ")");
		instantRateRow.setValueText("-");
		autoConnectBox = findViewById(R.id.cbAutoConnect);
		autoConnectBox.setChecked(autoConnectChecked);
		setHeader();
		deviceNameRow
				.setTitleText(getString(R.string.heart_rate_device_name));
		// Created here, and created again in onResume if onStop has cleared it.
		connection = new HeartRateGattManager(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The first pause with no stored record creates one with type 1; later pauses update the
		// record loaded in onResume.
		if (deviceInfo != null) {
			deviceInfo.setAutoConnect(autoConnectBox.isChecked());
			deviceInfo.setIsConnected(connected);
			DeviceMapper.updateDevice(this, deviceInfo);
		} else {
			deviceInfo = new SimpleDeviceInfo(deviceName, deviceAddress,
					autoConnectBox.isChecked(),
					1, connected);
			DeviceMapper.addNewDevice(this, deviceInfo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (connection == null) {
			connection = new HeartRateGattManager(this);
		}
		// If initialize fails, the manager is dropped, so the button handler returns early and the
		// listeners are never attached.
		if (!connection.initialize(this)) {
			connection = null;
		} else {
			// Looked up by address; a stored record overrides the checkbox, including a value
			// restored from saved state.
			deviceInfo = DeviceMapper.getSimpleDeviceInfo(this, deviceAddress);
			if (deviceInfo != null) {
				autoConnectBox.setChecked(deviceInfo.isAutoConnect());
				wasConnected = deviceInfo.isConnected();
			}
			connection.addStateListener(connectionCallback);
			connection.addHeartRateListener(rateCallback);
			updateConnectionState();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("KEY_AUTO_CONNECT_FLAG",
				autoConnectBox.isChecked());
		outState.putString("KEY_DEVICE_ADDRESS", deviceAddress);
		outState.putString("KEY_DEVICE_NAME", deviceName);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (connection != null) {
			connection.removeStateListener(connectionCallback);
			connection.removeHeartRateListener(rateCallback);
			try {
				connection.disconnect();
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing the field makes onResume build a fresh manager and leaves a running reconnect
		// loop waiting.
		connection = null;
	}

	private View.OnClickListener connectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			userRequestedConnect = true;
			if (connection == null) {
				return;
			}
			// A disconnect leaves the button as it is; the state-1 callback then resets the UI
			// because userRequestedConnect is set.
			if (connected) {
				connection.disconnect();
			} else {
				connected = false;
				connection.connect(deviceAddress, BluetoothDeviceDetail.this);
				// The button stays disabled until a state callback enables it again.
				connectButton.setEnabled(false);
				connectButton.setText(R.string.heart_rate_state_connecting);
				connectionStateRow
						.setValueText(getString(R.string.heart_rate_state_connecting));
			}
		}
	};

	private GattObservers.GattStateListener connectionCallback = new GattObservers.GattStateListener() {
		@Override
		public void onStateChanged(int state) {
			String stateName;
			// The code treats 0 and 3 as connected, 1 as disconnected and 2 as connecting; any
			// other code shows an empty state text.
			switch (state) {
			case 0:
				stateName = getString(R.string.heart_rate_state_connected);
				connected = true;
				setButtonState(connectButton, true,
						getString(R.string.heart_rate_disconnect_device));
				break;
			case 1:
				stateName = getString(R.string.heart_rate_state_not_connected);
				connected = false;
				// reconnect automatically if the device was connected before
				if (!userRequestedConnect && wasConnected) {
					new ConnectTask(deviceAddress).execute();
				} else {
					showDisconnectedState();
				}
				break;
			case 2:
				stateName = getString(R.string.heart_rate_state_connecting);
				connected = false;
				setButtonState(connectButton, false,
						getString(R.string.heart_rate_state_connecting));
				break;
			case 3:
				stateName = getString(R.string.heart_rate_state_connected);
				connected = true;
				BluetoothGattCharacteristic hrmc = findHeartRateCharacteristic(connection
						.getServices());
				if (hrmc != null) {
					// PROPERTY_NOTIFY is a nonzero bit that is ORed in, so flag is always positive
					// and notification is enabled whenever the characteristic is found.
					final int flag = hrmc.getProperties()
							| BluetoothGattCharacteristic.PROPERTY_NOTIFY;
					if (flag > 0) {
						connection.enableNotification(hrmc, true);
					}
				}
				break;
			default:
				stateName = "";
				break;
			}
			final String cs = stateName;
			setRowText(connectionStateRow, cs);
		}
	};

	private GattObservers.HeartRateListener rateCallback = new GattObservers.HeartRateListener() {
		@Override
		public void onHeartRateChanged(int rate) {
			setRowText(instantRateRow, String.valueOf(rate));
		}
	};

	private class ConnectTask extends AsyncTask<Void, Void, Void> {

		private String deviceAddress = null;

		public ConnectTask(String address) {
			deviceAddress = address;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (connection == null)
				return null;

			if (deviceAddress == null || deviceAddress.length() == 0)
				return null;

			// Retries every 15 seconds while Bluetooth stays enabled and connect keeps failing;
			// while stopped (connection released) it only waits, and it ends when the screen is destroyed.
			HeartRateGattManager current;
			while (BluetoothActivationRequest.isBluetoothEnabled(BluetoothDeviceDetail.this)
					&& !isDestroyed()
					&& ((current = connection) == null
							|| !current.connect(deviceAddress,
									BluetoothDeviceDetail.this))) {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop goes on checking.
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	private void showDisconnectedState() {
		setRowText(connectionStateRow,
				getString(R.string.heart_rate_state_not_connected));
		setRowText(instantRateRow, "-");
		setButtonState(connectButton, true,
				getString(R.string.heart_rate_connect_device));
	}

	private void updateConnectionState() {
		connectionStateRow
				.setTitleText(getString(R.string.heart_rate_device_connection_state));
		String buttonText = getString(R.string.heart_rate_connect_device);
		String connectionState = getString(R.string.heart_rate_state_not_connected);
		boolean buttonEnabled = true;
		if (connection != null) {
			// Only a stored record for this same address drives the state; otherwise the default
			// not-connected texts remain.
			if (deviceInfo != null
					&& deviceInfo.getIdentifier().equals(deviceAddress)) {
				// A record saved as connected triggers a connect before the state is read.
				if (deviceInfo.isConnected()) {
					connection.connect(deviceAddress, this);
				}
				switch (connection.getConnectionState()) {
				case 0:
					connectionState = getString(R.string.heart_rate_state_connected);
					buttonText = getString(R.string.heart_rate_disconnect_device);
					break;
				case 2:
					connectionState = getString(R.string.heart_rate_state_connecting);
					buttonText = getString(R.string.heart_rate_state_connecting);
					buttonEnabled = false;
					break;
				case 1:
					connectionState = getString(R.string.heart_rate_state_not_connected);
					buttonText = getString(R.string.heart_rate_connect_device);
					break;
				default:
					break;
				}
			}
		} else {
			connectionState = getString(R.string.heart_rate_state_connection_failed);
		}
		connectionStateRow.setValueText(connectionState);
		instantRateRow.setValueText("-");
		connectButton.setText(buttonText);
		connectButton.setEnabled(buttonEnabled);
	}

	private void setHeader() {
		HeaderBasic header = findViewById(R.id.header);
		header.setTitle(getString(R.string.heart_rate_connect_your_band));
		header.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@TargetApi(18)
	private BluetoothGattCharacteristic findHeartRateCharacteristic(
			List<BluetoothGattService> supportedGattServices) {
		if (supportedGattServices == null) {
			Log.i(TAG, "supportedGattServices is null");
			return null;
		}
		for (BluetoothGattService gattService : supportedGattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				// UUIDs are compared in string form, the first match across all services wins, and
				// null means no service offers the characteristic.
				String uuid = gattCharacteristic.getUuid().toString();
				if (uuid.equals(GattUuids.heartRateCharacteristicUuid
						.toString())) {
					return gattCharacteristic;
				}
			}
		}
		return null;
	}

	private void setRowText(final RowView row, final String text) {
		// Callers include GATT listener callbacks, so the view change is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				row.setValueText(text);
			}
		});
	}

	private void setButtonState(final Button button, final boolean enabled,
			final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				button.setEnabled(enabled);
				button.setText(text);
			}
		});
	}
}
