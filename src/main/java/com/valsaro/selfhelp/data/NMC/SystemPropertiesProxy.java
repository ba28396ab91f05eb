package com.valsaro.selfhelp.data.NMC;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads Android system properties. android.os.SystemProperties is hidden from the SDK, so it is
 * loaded by name through the context's class loader and called by reflection.
 */
public class SystemPropertiesProxy {

    private SystemPropertiesProxy() {
    }

    /**
     * Returns the value of the system property key, for example "ro.gsm.imei". A property that is
     * not set gives "", and so does any failure to reach SystemProperties; this never returns null
     * and never throws.
     */
    public static String get(Context context, String key) {
        String value = "";
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> systemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object result = get.invoke(null, key);
            if (result != null) {
                value = result.toString();
            }
        }
        catch (Exception e) {
            value = "";
        }
        return value;
    }
}
