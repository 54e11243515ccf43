/*
 * Shared constants: the mobile web start address and the preference keys for the stored messaging
 * token and the app version.
 */
package com.obbetec.tubefloat.common;

public class Define {
    public static String MAIN_URL = "https://m.youtube.com";

    //FCM PREFERENCES
    public static String KEY_PREF_DEVICE_TOKEN  = "KEY_PREF_DEVICE_TOKEN";
    public static String KEY_PREF_REG_ID	    = "KEY_PREF_REG_ID";
    public static String KEY_PREF_APP_VERSION   = "KEY_PREF_APP_VERSION";
}
