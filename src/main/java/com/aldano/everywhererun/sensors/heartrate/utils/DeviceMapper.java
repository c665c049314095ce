/*
 * Keeps a list of remembered heart-rate devices as one JSON array string in private
 * SharedPreferences, using a single lazily created Jackson ObjectMapper. Every public method
 * reloads the whole list through the private getHeartRateSimpleInfos. The two writers change the
 * list in memory, then serialize and commit all of it back. New or updated devices go to the
 * front, so the list runs most recent first.
 */
package com.aldano.everywhererun.sensors.heartrate.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceMapper
{
    private static final String HEART_RATE_SIMPLE_INFO_DEVICES_SHARED_PREFS = "com.aldano.everywhererun.sensors.heartrate.simple_devices_info";
    private static ObjectMapper mapper;
    private static final String KEY_HEART_RATE_SIMPLE_INFO_POJO = "heart_rate_simple_info_pojo";
    private static final String LOG_TAG = "DeviceMapper";
    
    public static void addNewDevice(final Context context, final SimpleDeviceInfo simpleDeviceInfo) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(HEART_RATE_SIMPLE_INFO_DEVICES_SHARED_PREFS, Context.MODE_PRIVATE);
        final List<SimpleDeviceInfo> heartRateSimpleInfos = getHeartRateSimpleInfos(context, sharedPreferences);
        // Duplicates are found with SimpleDeviceInfo's equals. An existing device is neither moved
        // nor replaced, but the list is still written back.
        if (!heartRateSimpleInfos.contains(simpleDeviceInfo)) {
            heartRateSimpleInfos.add(0, simpleDeviceInfo);
        }
        final ObjectMapper objectMapperInstance = getObjectMapperInstance();
        // If serialization throws, the empty string is committed, and the next read treats it as
        // no stored devices.
        String string = "";
        try {
            string = objectMapperInstance.writeValueAsString((Object)heartRateSimpleInfos);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // commit writes synchronously on the calling thread and returns only after the write
        // finishes.
        sharedPreferences.edit().putString("heart_rate_simple_info_pojo", string).commit();
    }
    
    public static List<SimpleDeviceInfo> getHeartRateSimpleInfos(final Context context) {
        return getHeartRateSimpleInfos(context, context.getSharedPreferences(HEART_RATE_SIMPLE_INFO_DEVICES_SHARED_PREFS, Context.MODE_PRIVATE));
    }
    
    private static ObjectMapper getObjectMapperInstance() {
        if (DeviceMapper.mapper == null) {
            DeviceMapper.mapper = new ObjectMapper();
        }
        return DeviceMapper.mapper;
    }
    
    /**
     * Returns the first stored device whose identifier equals s, or null when none matches or
     * nothing is stored.
     */
    public static SimpleDeviceInfo getSimpleDeviceInfo(final Context context, final String s) {
        final Iterator<SimpleDeviceInfo> iterator = getHeartRateSimpleInfos(context, context.getSharedPreferences(HEART_RATE_SIMPLE_INFO_DEVICES_SHARED_PREFS, Context.MODE_PRIVATE)).iterator();
        while (iterator.hasNext()) {
            final SimpleDeviceInfo simpleDeviceInfo = iterator.next();
            if (simpleDeviceInfo.getIdentifier().equals(s)) {
                return simpleDeviceInfo;
            }
        }
        return null;
    }
    
    public static void updateDevice(final Context context, final SimpleDeviceInfo simpleDeviceInfo) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(HEART_RATE_SIMPLE_INFO_DEVICES_SHARED_PREFS, Context.MODE_PRIVATE);
        final List<SimpleDeviceInfo> heartRateSimpleInfos = getHeartRateSimpleInfos(context, sharedPreferences);
        // With nothing stored there is nothing to update, and nothing is written.
        if (heartRateSimpleInfos.size() == 0) {
            return;
        }
        final Iterator<SimpleDeviceInfo> iterator = heartRateSimpleInfos.iterator();
        int index = 0;
        int foundIndex;
        // Linear search by identifier. foundIndex ends as the matching position, or -1 when the
        // iterator runs out.
        while (true) {
            foundIndex = index;
            if (!iterator.hasNext()) {
                foundIndex = -1;
                break;
            }
            final SimpleDeviceInfo stored = iterator.next();
            if (stored.getIdentifier().equals(simpleDeviceInfo.getIdentifier())) {
                stored.setAutoConnect(simpleDeviceInfo.isAutoConnect());
                foundIndex = index;
                break;
            }
            ++index;
        }
        // The stored entry is replaced by the passed object and moved to the front, so [A, B, C]
        // updated with a new B becomes [B, A, C]. An unknown identifier leaves the order as it
        // was, though the list is still rewritten.
        if (foundIndex != -1) {
            heartRateSimpleInfos.remove(foundIndex);
            heartRateSimpleInfos.add(0, simpleDeviceInfo);
        }
        final ObjectMapper objectMapperInstance = getObjectMapperInstance();
        String string = "";
        try {
            string = objectMapperInstance.writeValueAsString((Object)heartRateSimpleInfos);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        sharedPreferences.edit().putString("heart_rate_simple_info_pojo", string).commit();
    }
    
    private static List<SimpleDeviceInfo> getHeartRateSimpleInfos(final Context context, final SharedPreferences sharedPreferences) {
        final String string = sharedPreferences.getString("heart_rate_simple_info_pojo", "");
        // A missing key yields the empty default, which returns a fresh empty list.
        if (string != null && string.length() != 0) {
            List<SimpleDeviceInfo> list = new ArrayList<SimpleDeviceInfo>();
            final ObjectMapper objectMapperInstance = getObjectMapperInstance();
            final CollectionType type = objectMapperInstance.getTypeFactory().constructCollectionType(List.class, SimpleDeviceInfo.class);
            try {
                // On a parse failure the exception is printed and the empty list created above is
                // returned instead.
                list = objectMapperInstance.readValue(string, type);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return list;
        }
        return new ArrayList<SimpleDeviceInfo>(0);
    }
}
