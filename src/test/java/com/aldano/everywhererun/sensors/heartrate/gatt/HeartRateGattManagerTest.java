package com.aldano.everywhererun.sensors.heartrate.gatt;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.aldano.everywhererun.sensors.heartrate.bluetooth.GattUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeartRateGattManagerTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private BluetoothAdapter enableBluetoothLe(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    @Test
    public void measurementsAreReadIn8And16BitsAfterServiceDiscovery() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = enableBluetoothLe(context);
        HeartRateGattManager manager = new HeartRateGattManager(context);
        assertTrue(manager.initialize(context));
        final List<Integer> states = new ArrayList<>();
        final List<Integer> rates = new ArrayList<>();
        manager.addStateListener(new GattObservers.GattStateListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        });
        manager.addHeartRateListener(new GattObservers.HeartRateListener() {
            @Override
            public void onHeartRateChanged(int rate) {
                rates.add(rate);
            }
        });

        // A heart-rate service whose measurement can also be broadcast (property bit 0 set).
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(UUID.fromString(GattUuids.HEART_RATE_MEASUREMENT),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_BROADCAST, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG), 0));
        service.addCharacteristic(measurement);

        assertTrue(manager.connect(ADDRESS, context));
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).addDiscoverableService(service);
        // connected: the manager asks for the services, which the shadow discovers at once
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        assertEquals("[2, 0, 3]", states.toString());
        manager.enableNotification(manager.getServices().get(0).getCharacteristic(measurement.getUuid()), true);

        measurement.setValue(new byte[]{0x00, 72, 0x01});
        callback.onCharacteristicChanged(gatt, measurement);
        measurement.setValue(new byte[]{0x01, 0x2C, 0x01});
        callback.onCharacteristicChanged(gatt, measurement);
        assertEquals("[72, 300]", rates.toString());

        manager.disconnect();
        assertEquals(1, manager.getConnectionState());
        assertFalse(states.isEmpty());
    }
}
