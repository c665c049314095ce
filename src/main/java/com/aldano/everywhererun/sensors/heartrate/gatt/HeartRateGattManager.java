/*
 * Manages one Bluetooth LE GATT link to a heart-rate sensor and republishes its readings and link
 * state through the observers inherited from GattObservers. Callers construct it, call initialize
 * to obtain the adapter, then connect by address. The callback from createGattCallback then moves
 * connectionState through connected and services discovered, notifying state listeners at each
 * step. After discovery the caller picks the heart-rate characteristic from getServices and passes
 * it to enableNotification, and each later notification is parsed in broadcastCharacteristic and
 * pushed to heart-rate listeners. When Bluetooth LE is unsupported, enabled stays false and the
 * callback, listener registration and initialize do nothing.
 */
package com.aldano.everywhererun.sensors.heartrate.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.GattUuids;

import java.util.List;
import java.util.UUID;

@TargetApi(18)
public class HeartRateGattManager extends GattObservers
{
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothManager bluetoothManager;
    // 0 = connected, 1 = disconnected, 2 = connecting, 3 = services discovered
    private int connectionState;
    private String deviceAddress;
    private boolean enabled;
    /**
     * Null when Bluetooth LE is unsupported. It is built once in the constructor and shared by
     * every connectGatt call, so all GATT events for this manager arrive in the same object.
     */
    private final BluetoothGattCallback gattCallback;
    /**
     * Carries the connectionState codes to GattStateListeners. It is created even when disabled,
     * but listeners can only be added while enabled.
     */
    private GattStateObservable stateObservable;
    private HeartRateData heartRateData;
    private static final UUID HEART_RATE_UUID = UUID.fromString(GattUuids.HEART_RATE_MEASUREMENT);
    private static final String TAG = "a";
    
    public HeartRateGattManager(final Context context) {
        this.bluetoothManager = null;
        this.bluetoothAdapter = null;
        this.connectionState = 1;
        this.heartRateData = new HeartRateData();
        this.stateObservable = new GattStateObservable();
        this.enabled = false;
        // Must be set before createGattCallback runs below, since the callback is built only when
        // this flag is true.
        this.enabled = Settings.isBluetoothLeSupported(context);
        this.gattCallback = this.createGattCallback();
    }
    
    private BluetoothGattCallback createGattCallback() {
        if (!this.enabled) {
            return null;
        }
        return new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
                HeartRateGattManager.this.broadcastCharacteristic("com.aldano.everywhererun.sensors.service.ACTION_DATA_AVAILABLE", bluetoothGattCharacteristic);
            }
            
            @Override
            public void onCharacteristicRead(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int n) {
                // Status 0 is GATT success; failed reads are dropped without notifying anyone.
                if (n == 0) {
                    HeartRateGattManager.this.broadcastCharacteristic("com.aldano.everywhererun.sensors.service.ACTION_DATA_AVAILABLE", bluetoothGattCharacteristic);
                }
            }
            
            @Override
            public void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int n, final int connectionState) {
                Log.i(HeartRateGattManager.TAG, "onConnectionStateChange, status = " + n + ", newState = " + connectionState);
                // newState 2 and 0 are the Android connected and disconnected profile states. They
                // are translated into this class's own codes, so 2 becomes 0 and 0 becomes 1.
                if (connectionState == 2) {
                    HeartRateGattManager.this.connectionState = 0;
                    HeartRateGattManager.this.stateObservable.notifyState(0);
                    // Service discovery starts automatically on connect. Its result arrives in
                    // onServicesDiscovered, which is the point where characteristics can be
                    // fetched and notifications enabled.
                    HeartRateGattManager.this.bluetoothGatt.discoverServices();
                }
                else if (connectionState == 0) {
                    HeartRateGattManager.this.connectionState = 1;
                    HeartRateGattManager.this.stateObservable.notifyState(1);
                }
            }
            
            @Override
            public void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int n) {
                // Only a successful discovery advances the state to 3. On failure the state stays
                // at connected (0) and no listener is told.
                if (n == 0) {
                    HeartRateGattManager.this.connectionState = 3;
                    HeartRateGattManager.this.stateObservable.notifyState(3);
                }
            }
        };
    }
    
    private void broadcastCharacteristic(final String s, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        new Intent(s);
        // Only the heart-rate measurement characteristic updates heartRateData; any other
        // characteristic passing through here is ignored.
        if (HeartRateGattManager.HEART_RATE_UUID.equals(bluetoothGattCharacteristic.getUuid())) {
            // Bit 0 of the flags byte at offset 0 selects the value width, and the value is read
            // from offset 1 in both cases. A clear bit means an unsigned 8-bit value (format 17)
            // and a set bit means unsigned 16-bit (format 18), read little-endian. For example,
            // bytes 0x00 0x48 give 72 bpm, while 0x01 0x2C 0x01 give 300.
            this.heartRateData.setValue(bluetoothGattCharacteristic.getIntValue(((bluetoothGattCharacteristic.getIntValue(17, 0) & 0x1) != 0x0) ? 18 : 17, 1));
        }
    }
    
    public synchronized int getConnectionState() {
        return this.connectionState;
    }
    
    public List<BluetoothGattService> getServices() {
        if (this.bluetoothGatt == null) {
            return null;
        }
        return this.bluetoothGatt.getServices();
    }
    
    public void disconnect() {
        // Needs both a successful initialize and a GATT from connect; otherwise nothing happens.
        // The state is set to disconnected at once rather than waiting for the callback.
        if (this.bluetoothAdapter != null && this.bluetoothGatt != null) {
            this.bluetoothGatt.disconnect();
            this.connectionState = 1;
            this.stateObservable.notifyState(1);
        }
    }
    
    public void addHeartRateListener(final HeartRateListener heartRateListener) {
        if (this.enabled) {
            this.heartRateData.addObserver(heartRateListener);
        }
    }
    
    public void addStateListener(final GattStateListener gattStateListener) {
        if (this.enabled) {
            this.stateObservable.addObserver(gattStateListener);
        }
    }
    
    /**
     * Releases the GATT handle and clears it, so the next connect, even to the same address, goes
     * through connectGatt again instead of reconnecting.
     */
    public void close() {
        if (this.bluetoothGatt == null) {
            return;
        }
        this.bluetoothGatt.close();
        this.bluetoothGatt = null;
        this.connectionState = 1;
        this.stateObservable.notifyState(1);
    }
    
    public void enableNotification(final BluetoothGattCharacteristic bluetoothGattCharacteristic, final boolean b) {
        if (this.bluetoothAdapter == null || this.bluetoothGatt == null) {
            return;
        }
        // Switches local delivery of onCharacteristicChanged for this characteristic. For the
        // heart-rate measurement the sensor also has to be told, through its client configuration
        // descriptor below.
        this.bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, b);
        if (HeartRateGattManager.HEART_RATE_UUID.equals(bluetoothGattCharacteristic.getUuid())) {
            final BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            this.bluetoothGatt.writeDescriptor(descriptor);
        }
    }
    
    /**
     * Returns false when disabled or when either lookup yields null, and connect refuses to work
     * until this has returned true. The BluetoothManager is fetched once and reused, while the
     * adapter is looked up again on every call.
     */
    public boolean initialize(final Context context) {
        if (!this.enabled) {
            return false;
        }
        if (this.bluetoothManager == null) {
            this.bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (this.bluetoothManager == null) {
                return false;
            }
        }
        return (this.bluetoothAdapter = this.bluetoothManager.getAdapter()) != null;
    }
    
    public void removeHeartRateListener(final HeartRateListener heartRateListener) {
        if (this.enabled) {
            this.heartRateData.deleteObserver(heartRateListener);
        }
    }
    
    public void removeStateListener(final GattStateListener gattStateListener) {
        if (this.enabled) {
            this.stateObservable.deleteObserver(gattStateListener);
        }
    }
    
    /**
     * Returns true when a connection attempt was started, not when the link is up; the outcome
     * comes later through the state listeners.
     */
    public boolean connect(final String deviceAddress, final Context context) {
        if (this.bluetoothAdapter == null || deviceAddress == null) {
            return false;
        }
        // For the same address with a live GATT, the existing handle is asked to reconnect and no
        // state is announced. A different address, or a GATT cleared by close, builds a new handle
        // below.
        if (this.deviceAddress != null && deviceAddress.equals(this.deviceAddress) && this.bluetoothGatt != null) {
            if (this.bluetoothGatt.connect()) {
                return true;
            }
            return false;
        }
        else {
            final BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (remoteDevice == null) {
                return false;
            }
            // autoConnect false asks for a direct connection attempt rather than waiting in the
            // background for the device to appear.
            this.bluetoothGatt = remoteDevice.connectGatt(context, false, this.gattCallback);
            this.deviceAddress = deviceAddress;
            // Connecting (2) is announced here because the callback reports only connected and
            // disconnected.
            this.connectionState = 2;
            this.stateObservable.notifyState(2);
            return true;
        }
    }
}
