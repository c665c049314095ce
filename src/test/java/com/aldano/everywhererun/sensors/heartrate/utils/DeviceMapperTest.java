/*
 * Stores heart rate devices through DeviceMapper in the app's storage, then reads them back. It
 * checks that a second add with a known identifier keeps the first entry, that the list is ordered
 * most recent first, and that updateDevice saves changed flags and moves the device to the front.
 * It runs on a plain Application so that only DeviceMapper touches storage.
 */
package com.aldano.everywhererun.sensors.heartrate.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceMapperTest {

    @Test
    public void devicesAreStoredOnceMostRecentFirstWithTheirFlags() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceMapper.addNewDevice(context, new SimpleDeviceInfo("Band A", "00:11:22:33:44:55", true, 1, true));
        DeviceMapper.addNewDevice(context, new SimpleDeviceInfo("Band B", "66:77:88:99:AA:BB", false, 1, false));
        // Same identifier as the first add, with another name and both flags false; the asserts
        // below show this add leaves the stored entry as it was.
        DeviceMapper.addNewDevice(context, new SimpleDeviceInfo("Band A again", "00:11:22:33:44:55", false, 1, false));

        List<SimpleDeviceInfo> devices = DeviceMapper.getHeartRateSimpleInfos(context);
        assertEquals(2, devices.size());
        // Band B comes first because the repeated add of Band A did not count as more recent.
        assertEquals("66:77:88:99:AA:BB", devices.get(0).getIdentifier());
        SimpleDeviceInfo bandA = DeviceMapper.getSimpleDeviceInfo(context, "00:11:22:33:44:55");
        assertEquals("Band A", bandA.getName());
        assertTrue(bandA.isConnected());
        assertTrue(bandA.isAutoConnect());

        // Both flags are cleared on the object read back, so only updateDevice can carry them into
        // storage.
        bandA.setAutoConnect(false);
        bandA.setIsConnected(false);
        DeviceMapper.updateDevice(context, bandA);
        devices = DeviceMapper.getHeartRateSimpleInfos(context);
        // After the update Band A leads the list again, which shows that an update counts as the
        // latest use.
        assertEquals("00:11:22:33:44:55", devices.get(0).getIdentifier());
        assertFalse(devices.get(0).isAutoConnect());
        assertFalse(devices.get(0).isConnected());
    }
}
