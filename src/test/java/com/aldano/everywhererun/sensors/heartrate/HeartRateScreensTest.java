/*
 * Runs the heart-rate screens on Robolectric's Bluetooth shadows: the sensor list, the activation
 * request, the scanned device list, and the device screen connecting to a shadow GATT and decoding
 * heart-rate notifications. bluetooth declares Bluetooth LE support and sets the adapter state,
 * tapRow clicks a real row view and runs the looper, and shown reads a row's secondary text. Two
 * shorter tests check that a recreated sensor screen holds a single fragment and that a SensorList
 * keeps each sensor's data through a Parcel.
 */
package com.aldano.everywhererun.sensors.heartrate;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.sensors.Sensor;
import com.aldano.everywhererun.sensors.SensorList;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.BluetoothActivationRequest;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.BluetoothDeviceDetail;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.BluetoothMainActivity;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.GattUuids;
import com.aldano.everywhererun.sensors.heartrate.utils.DeviceMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The heart-rate settings screen, the Bluetooth Smart device list and the device screen, on the
 * Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateScreensTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();

    private BluetoothAdapter bluetooth(boolean on) {
        // The feature is declared before the adapter is fetched, so the screens see Bluetooth LE
        // as supported.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    private static void tapRow(ListView list, int position) {
        // The row view comes from the adapter, so the click listener gets a real view, with the
        // position doubling as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Activity activity, int rowId) {
        // Each row holds a secondary_text view, and the value is read from it.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.secondary_text)).getText().toString();
    }

    @Test
    public void bluetoothOffAsksToTurnItOnThenTheScannedBandIsListedConnectedAndShowsItsBeats() {
        BluetoothAdapter adapter = bluetooth(false);
        BluetoothDevice band = adapter.getRemoteDevice(ADDRESS);
        shadowOf(band).setName("Chest strap");
        // One scan result with RSSI -60 and a null scan record, so the device list later has
        // exactly one entry.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(band, null, -60, 0L));

        HeartRateActivity sensors = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        tapRow((ListView) sensors.findViewById(android.R.id.list), 0);   // Bluetooth Smart
        Intent request = shadowOf(sensors).getNextStartedActivity();
        assertEquals(BluetoothActivationRequest.class.getName(), request.getComponent().getClassName());
        BluetoothActivationRequest activation = Robolectric.buildActivity(BluetoothActivationRequest.class, request).setup().get();
        // The activation screen in turn asks the system to enable Bluetooth.
        Intent systemPrompt = shadowOf(activation).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, systemPrompt.getAction());
        shadowOf(adapter).setEnabled(true);   // the user turns it on
        shadowOf(activation).receiveResult(systemPrompt, Activity.RESULT_OK, null);
        // The activation screen passes the OK on as its own result, which is then delivered to the
        // sensor screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        shadowOf(sensors).receiveResult(request, Activity.RESULT_OK, null);

        Intent listIntent = shadowOf(sensors).getNextStartedActivity();
        // After the OK, the sensor screen opens the Bluetooth Smart device list.
        assertEquals("ACTION_SHOW_BT_SMART_DEVICES", listIntent.getAction());
        BluetoothMainActivity devices = Robolectric.buildActivity(BluetoothMainActivity.class, listIntent).setup().get();
        ListView list = devices.findViewById(R.id.btDevicesList);
        assertEquals(1, list.getCount());
        // Each row shows the device name and its address on two lines.
        assertEquals("Chest strap\n" + ADDRESS, list.getItemAtPosition(0));
        tapRow(list, 0);

        ActivityController<BluetoothDeviceDetail> controller = Robolectric.buildActivity(BluetoothDeviceDetail.class,
                shadowOf(devices).getNextStartedActivity()).setup();
        BluetoothDeviceDetail detail = controller.get();
        assertEquals("Chest strap", shown(detail, R.id.deviceName));
        // Connecting creates the GATT client that getBluetoothGatts returns below.
        detail.findViewById(R.id.btnConnect).performClick();

        // The band: a heart-rate service, found once connected
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(GattUuids.heartRateCharacteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The measurement characteristic notifies and carries the client configuration descriptor
        // that notifications are switched on through.
        measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG), 0));
        service.addCharacteristic(measurement);
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // The connection callback is called by hand with a connected state, since no real band
        // answers.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.heart_rate_state_connected), shown(detail, R.id.deviceConnectionState));

        measurement.setValue(new byte[]{0x00, 72, 0x01});           // flag bit 0 clear: 8-bit value, a byte follows
        callback.onCharacteristicChanged(gatt, measurement);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("72", shown(detail, R.id.deviceInstantRate));
        // The 16-bit value is little-endian: 0x2C + 0x01 × 256 = 44 + 256 = 300.
        measurement.setValue(new byte[]{0x01, 0x2C, 0x01});         // flag bit 0 set: 16-bit value
        callback.onCharacteristicChanged(gatt, measurement);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("300", shown(detail, R.id.deviceInstantRate));

        controller.pause();   // the band is kept for the race screen
        // DeviceMapper still records the band as connected after the pause.
        assertTrue(DeviceMapper.getSimpleDeviceInfo(app, ADDRESS).isConnected());
    }

    @Test
    public void aRecreatedSensorScreenListsTheSensorsOnce() {
        bluetooth(true);
        ActivityController<HeartRateActivity> controller = Robolectric.buildActivity(HeartRateActivity.class).setup();
        controller.recreate();
        // One fragment after the recreate means the restored fragment was not added a second time.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aParcelledSensorListKeepsEachHeartRateSensorsRate() {
        SensorList sensors = new SensorList();
        // The last constructor argument, 2, is the rate that getRate returns after the round trip.
        sensors.add(new HeartRateSensor("Band", ADDRESS, "chest", 1, 2));
        sensors.add(new Sensor("Phone", "", "gps", 0));
        Parcel parcel = Parcel.obtain();
        sensors.writeToParcel(parcel, 0);
        // The read position must be reset to 0 before the list is recreated from the parcel.
        parcel.setDataPosition(0);
        SensorList back = SensorList.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The first entry comes back as a HeartRateSensor, not as a plain Sensor, and the second
        // keeps its name.
        assertEquals(2, ((HeartRateSensor) back.get(0)).getRate());
        assertEquals("Phone", back.get(1).getName());
    }
}
