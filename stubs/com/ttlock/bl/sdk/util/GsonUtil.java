/* Stand-in for the TTLock Bluetooth SDK (it drives a real lock device, and no registry here serves it): only the members that the plug-in calls. */
package com.ttlock.bl.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtil {
    /** json read as clazz, or null when it can't be. */
    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
