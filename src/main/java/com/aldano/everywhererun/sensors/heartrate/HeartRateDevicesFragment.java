/*
 * Lists the sensors passed in its arguments. Tapping a heart-rate sensor whose rate is 1 opens the
 * Bluetooth device screen, going through BluetoothActivationRequest first when Bluetooth is off.
 * The list travels as a parcelable ArrayList under one argument key, and a missing key or an empty
 * list closes the host activity.
 */
package com.aldano.everywhererun.sensors.heartrate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.sensors.Sensor;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.BluetoothActivationRequest;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.BluetoothMainActivity;

import java.util.ArrayList;

public class HeartRateDevicesFragment extends ListFragment {
	public static HeartRateDevicesFragment newInstance(
			ArrayList<Sensor> supportedSensors) {
		HeartRateDevicesFragment fragment = new HeartRateDevicesFragment();
		Bundle args = new Bundle();
		// This key must match the one read in onActivityCreated, otherwise the host activity
		// finishes at once.
		args.putParcelableArrayList("KEY_SUPPORTED_SENSORS_LIST",
				supportedSensors);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.heart_rate_devices_list,
				container, false);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() == null
				|| !getArguments().containsKey("KEY_SUPPORTED_SENSORS_LIST")) {
			getActivity().finish();
			return;
		}
		ArrayList<Sensor> sensors = getArguments().getParcelableArrayList(
				"KEY_SUPPORTED_SENSORS_LIST");
		if (sensors.size() == 0) {
			getActivity().finish();
			return;
		}
		setListAdapter(new DeviceAdapter(getActivity(), sensors));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Sensor selSensor = (Sensor) l.getItemAtPosition(position);
		// Plain Sensor entries are ignored, because only HeartRateSensor carries the rate that
		// selects an action; rates other than 1 do nothing.
		if (selSensor instanceof HeartRateSensor) {
			int rate = ((HeartRateSensor) selSensor).getRate();
			if (rate != 0) {
				switch (rate) {
				case 1:
					if (BluetoothActivationRequest
							.isBluetoothEnabled(getActivity())) {
						openBluetoothDevices();
					} else {
						// Request code 100 is matched in onActivityResult, which opens the device
						// screen only when activation returns RESULT_OK; a cancelled activation
						// leaves the list shown.
						startActivityForResult(new Intent(getActivity(),
								BluetoothActivationRequest.class), 100);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Adapter that populates the devices list view
	 */
	private class DeviceAdapter extends BaseAdapter {
		private ArrayList<Sensor> sensors;
		private Context context;

		public DeviceAdapter(Context context, ArrayList<Sensor> sensors) {
			this.context = context;
			this.sensors = sensors;
		}

		@Override
		public int getCount() {
			return sensors.size();
		}

		@Override
		public Object getItem(int i) {
			return sensors.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the id, since sensors have no id of their own.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View v = convertView;
			// A recycled convertView is reused, and the title is set on every call, so a reused
			// row never keeps a stale name.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.heart_rate_device_row, null, false);
			}
			TextView text = v.findViewById(R.id.title);
			String title = ((Sensor) getItem(i)).getName();
			// A null or empty name is shown as a dash.
			text.setText((title == null || title.length() == 0) ? "-" : title);
			return v;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				openBluetoothDevices();
			}
		}
	}

	private void openBluetoothDevices() {
		Intent appIntent = new Intent(getActivity(),
				BluetoothMainActivity.class);
		appIntent.setAction("ACTION_SHOW_BT_SMART_DEVICES");
		startActivity(appIntent);
	}
}
