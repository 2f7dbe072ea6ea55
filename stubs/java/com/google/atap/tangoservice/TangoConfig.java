/* Stand-in for the Tango SDK (Google Tango devices and their service, not to be had here): only the
 * members that TangoBridge uses. */
package com.google.atap.tangoservice;

import java.util.HashMap;
import java.util.Map;

public class TangoConfig {
    public static final int CONFIG_TYPE_DEFAULT = 0;
    public static final int CONFIG_TYPE_RUNTIME = 4;
    public static final String KEY_BOOLEAN_COLORCAMERA = "config_enable_color_camera";
    public static final String KEY_BOOLEAN_LOWLATENCYIMUINTEGRATION = "config_enable_low_latency_imu_integration";
    public static final String KEY_BOOLEAN_DRIFT_CORRECTION = "config_enable_drift_correction";

    private final Map<String, Object> values = new HashMap<>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }
}
