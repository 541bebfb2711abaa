package com.belvovik.mobileads.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

/**
 * 
 *         Provides methods for retrieving data from google play services client library
 * 
 */
public class GpsHelper {
    /**
     * Zero is the status the reflected isGooglePlayServicesAvailable call must return for the
     * services to count as usable.
     */
    public static final int GOOGLE_PLAY_SUCCESS_CODE = 0;

    /**
     * Both classes are loaded by name, so this compiles without the play services library; when it
     * is absent the lookups throw and get caught.
     */
    private static String sPlayServicesUtilClassName = "com.google.android.gms.common.GooglePlayServicesUtil";
    private static String sAdvertisingIdClientClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /**
     * Retrieves the advertising client id
     * 
     * @param cxt
     *            Application Context
     * @return Advertising id
     */
    public static String getAdvertisingId(Context cxt) {
        String result = null;
        // When the services are unavailable, no fetch is tried, and null is returned even if an id
        // was stored earlier.
        if (isGpsAvailable(cxt)) {
            fetchId(cxt);
            // This reads the stored value, so a failed fetch returns the id from an earlier
            // successful fetch, or null if there never was one.
            result = SharedPreferencesHelper.getSharedPreferences(cxt).getString("advertisingID", result);
        }
        return result;
    }

    /**
     * 
     * @param cxt
     *            Application Context
     * @return 1 if Do-not-track is true, 0 otherwise
     */
    public static int getDnt(Context cxt) {
        int dnt = 0;
        if (isGpsAvailable(cxt)) {
            fetchId(cxt);
            // 1 means the user turned on limit-ad-tracking.
            dnt = SharedPreferencesHelper.getSharedPreferences(cxt).getBoolean("dnt", false) ? 1 : 0;
        }
        return dnt;
    }

    /**
     * 
     * @param cxt
     *            Application Context
     * @return true if GooglePlayServicesUtil class has been initialized
     *         succesfully and google play services are available on the device,
     *         false otherwise
     */
    static boolean isGpsAvailable(Context cxt) {
        boolean gpsAvailable = false;

        try {
            Class<?> playServicesUtil = Class.forName(sPlayServicesUtilClassName);
            
            Method isGpsAvailable = playServicesUtil.getDeclaredMethod("isGooglePlayServicesAvailable", Context.class);
            Object result = isGpsAvailable.invoke(null, cxt);
            // Any other status code, or a null result, leaves the method returning false.
            if (result != null && (Integer) result == GOOGLE_PLAY_SUCCESS_CODE) {
                gpsAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gpsAvailable;
    }
    /**
     * Retrieves the advertising info and stores it in the shared preferences, so that a reset id or
     * a changed limit-ad-tracking choice is seen; the stored values stay when it can't be retrieved
     * @param cxt
     *            Application Context
     */
    static void fetchId(Context cxt) {
        // getAdvertisingIdInfo blocks and refuses to run on the main thread; the shown callers
        // reach it from doInBackground.
        Object o = getAdvertisingIdObj(cxt);
        parseAdvertisingInfo(o, cxt);
    }
    
    /**
     * @param cxt
     *            Application Context
     * @return true if both the advertising id and the dnt flag are stored in the shared preferences
     */
    public static boolean isFetched(Context cxt) {
        SharedPreferences prefs = SharedPreferencesHelper.getSharedPreferences(cxt);
        // Both keys are written in one commit, so this path never stores just one of them.
        return prefs.contains("advertisingID") && prefs.contains("dnt");
    }
    
    /**
     * This method is used for getting the advertising id from the google play services
     * @param cxt
     *            Application Context
     * @return An object of AdvertisingId if a valid object has been retrieved, null otherwise
     */
    static Object getAdvertisingIdObj(Context cxt) {
        Object advertisingIdInfo = null;
        try {
            Class<?> AdvertisingIdClient = Class.forName(sAdvertisingIdClientClassName);
            Method getAdvertisingIdInfo = AdvertisingIdClient.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            advertisingIdInfo = getAdvertisingIdInfo.invoke(null, cxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisingIdInfo;
    }

    /**
     * 
     * @param Info
     *            An object of type AdvertisingId
     * @param cxt
     *            Application Context
     */
    static void parseAdvertisingInfo(Object Info, Context cxt) {
        try {
            // A null Info throws here and ends in the catch, so the stored values stay unchanged.
            Class<?> AdvertisingIdInfo = Info.getClass();
            Method getId = AdvertisingIdInfo.getDeclaredMethod("getId");
            Method isLimitAdTrackingEnabled = AdvertisingIdInfo.getDeclaredMethod("isLimitAdTrackingEnabled");
            Object resId = getId.invoke(Info);
            Object resDnt = isLimitAdTrackingEnabled.invoke(Info);
            setSharedPreferences((String) resId, (Boolean) resDnt, cxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void setSharedPreferences(String id, boolean dnt, Context cxt) {
        // commit writes synchronously before returning; its boolean result is ignored.
        SharedPreferencesHelper.getSharedPreferences(cxt).edit().putString("advertisingID", id).putBoolean("dnt", dnt).commit();

    }

}
