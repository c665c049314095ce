/*
 * Lists Bluetooth LE devices found by a scan that runs only between onResume and onPause. Scan
 * results are posted to the main thread and passed to addDevice, which keeps devices and the list
 * adapter in step with one row per address. Tapping a row looks up the device at the same position
 * and opens BluetoothDeviceDetail with that device's name and address.
 */
package com.aldano.everywhererun.sensors.heartrate.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Bluetooth Smart devices while shown and lists each one once; a tap opens its detail
 * screen, where it is connected.
 */
@TargetApi(21)
public class BluetoothMainActivity extends U4fitActivity {

	/**
	 * Parallel to the adapter's rows: row i shows devices.get(i), and the click handler relies on
	 * that.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private BluetoothLeScanner scanner;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			final BluetoothDevice device = result.getDevice();
			// Both lists are changed only on the main thread, where the ListView reads them.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addDevice(device);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_rate_bluetooth_devices);

		HeaderBasic header = findViewById(R.id.header);
		header.setTitle(getString(R.string.heart_rate_bt_smart_type));
		header.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new ArrayAdapter<>(this, R.layout.heart_rate_device_row, R.id.title, new ArrayList<String>());
		ListView list = findViewById(R.id.btDevicesList);
		// The scanning text shows until the first device is added.
		list.setEmptyView(findViewById(R.id.tvBtScanning));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = devices.get(position);
				Intent intent = new Intent(BluetoothMainActivity.this, BluetoothDeviceDetail.class);
				intent.putExtra("KEY_DEVICE_NAME", device.getName());
				intent.putExtra("KEY_DEVICE_ADDRESS", device.getAddress());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Either the adapter or its scanner can be null; then no scan starts and the list stays on
		// its empty view.
		scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.startScan(scanCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (scanner != null) {
			// Stopping with the same callback object ends this scan, and clearing scanner lets the
			// next onResume fetch a fresh one.
			scanner.stopScan(scanCallback);
			scanner = null;
		}
	}

	private void addDevice(BluetoothDevice device) {
		// Devices are matched by address, so repeated advertisements from one device add no new
		// row.
		for (BluetoothDevice known : devices) {
			if (known.getAddress().equals(device.getAddress())) {
				return;
			}
		}
		devices.add(device);
		String name = device.getName();
		// A device with no name shows as "-" above its address.
		adapter.add((name == null || name.length() == 0 ? "-" : name) + "\n" + device.getAddress());
	}
}
