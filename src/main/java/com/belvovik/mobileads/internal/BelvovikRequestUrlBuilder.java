/*
 * Assembles the query string of an ad request from device, identity and network data and hands it
 * to a RequestUrlListener. buildUrl captures the listener and the TelephonyManager, then
 * GenerateUrl fills the parameter map on a background thread. Its onPostExecute, on the UI thread,
 * encodes the map into a "?key=value&..." string. The telephony getters depend on buildUrl having
 * set the TelephonyManager first.
 */
package com.belvovik.mobileads.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belvovik.mobileads.helpers.GpsHelper;
import com.belvovik.mobileads.utils.CommonUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class BelvovikRequestUrlBuilder {

    public static final String UDID_PREFIX = "ifa:";
    public static final String SHA_PREFIX = "sha:";
    public Map<String, String> urlComponents;
    private TelephonyManager telephony;
    public RequestUrlListener urlReady;

    public BelvovikRequestUrlBuilder(Map<String, String> urlParams) {
        if (urlParams == null) {
            urlComponents = new HashMap<String, String>();
        } else {
            // The caller's map is kept, not copied, so generated keys such as udid or did are
            // written into it and overwrite any caller values under those names.
            urlComponents = urlParams;
        }
    }

    public void buildUrl(RequestUrlListener listener, Context cxt) {
        this.urlReady = listener;
        telephony = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        // The context must be an Activity, because the banner size provider casts it to read
        // display metrics.
        new GenerateUrl().execute(urlComponents, cxt);
    }

    /**
     * 
     * @param cxt
     *            Application context
     * @return The advertising id with the UDID prefix if available, otherwise the SHA-1 hashed Android id with the SHA prefix.
     */
    protected String getUdid(Context cxt) {
        String udid = null;
        String adId = GpsHelper.getAdvertisingId(cxt);
        // A null id means Play services is unavailable or no id is stored, so the Android id is
        // hashed through CommonUtils.sha1 instead.
        if (adId != null) {
            udid = UDID_PREFIX + adId;
        } else {
            String sha = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A missing Android id gives the bare prefix "sha:" with no hash after it.
            if (sha == null) {
                sha = "";
            } else {
                sha = CommonUtils.sha1(sha);
            }
            udid = SHA_PREFIX + sha;
        }
        return udid;
    }

    protected String getPackageNameFromContext(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }
        return packageName;
    }

    @SuppressLint("SimpleDateFormat")
    protected String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Pattern "Z" gives the RFC 822 offset, e.g. "+0100" for one hour east of UTC, taken for
        // the current date so that daylight saving applies.
        SimpleDateFormat format = new SimpleDateFormat("Z");
        format.setTimeZone(tz);
        return format.format(new Date());
    }

    protected String getActiveNetworkType(Context cxt) {
        try {
            int hasAccess = cxt.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);

            if (hasAccess == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager conMan = (ConnectivityManager) cxt
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo active_network = conMan.getActiveNetworkInfo();
                // With no active network, getActiveNetworkInfo returns null. The caught
                // NullPointerException then falls through to "3", as a missing permission or a
                // non-Wi-Fi network also does.
                if (active_network.getType() == (ConnectivityManager.TYPE_WIFI)) {
                    return "2";
                }
            }
        } catch (NullPointerException e) {
        }

        return "3";
    }

    protected String getNetworkOperator() {
        String operator = "";
        try {
            operator = telephony.getNetworkOperator();
            // On CDMA phones with a ready SIM, the SIM operator code replaces the network operator
            // code.
            if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                    && telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
                operator = telephony.getSimOperator();
            }
        } catch (NullPointerException e) {
            // Reached, among other cases, when buildUrl has not yet set telephony.
            operator = "";
        }
        return operator;
    }

    /**
     * Operator codes are the MCC followed by the MNC, so "310260" gives MCC "310" and MNC "260".
     * An empty operator gives "na" for both.
     */
    protected String getMnc(String operator) {
        return operator.equals("") ? "na" : operator.substring(3);
    }

    protected String getMcc(String operator) {
        return operator.equals("") ? "na" : operator.substring(0, 3);
    }

    /**
     * Requires buildUrl to have set telephony first.
     */
    protected String getCarrierName() {
        return telephony.getNetworkOperatorName();
    }

    protected String getIsoCountryName() {
        return telephony.getNetworkCountryIso();
    }

    protected void buildUrlForResult(Map<String, String> urlfinal) {
        // Returns without notifying the listener.
        if (urlfinal == null || urlfinal.size() < 1) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;
        // The order follows the map's key iteration, which a HashMap leaves unspecified. For
        // example, {a=1, b=x y} can give "?a=1&b=x+y".
        for (String o : urlfinal.keySet()) {
            if (i == 0) {
                builder.append("?");
            } else {
                builder.append("&");
            }
            builder.append(o);
            builder.append("=");
            // Keys are appended as they are and only values are form-encoded, so spaces become "+"
            // and the commas in dn become "%2C".
            String value = URLEncoder.encode(urlfinal.get(o));
            builder.append(value);
            i++;
        }
        urlReady.onUrlgeneratedListener(builder.toString());
    }
    public interface RequestUrlListener {
        public void onUrlgeneratedListener(String urlPartly);
    }
    private class GenerateUrl extends AsyncTask<Object, Void, Map<String, String>> {
        @Override
        protected Map<String, String> doInBackground(Object... params) {
            // params[0] is the builder's own urlComponents, so this fills the caller's map in
            // place.
            Map<String, String> urlfinal = (HashMap<String, String>) params[0];
            Context cxt = (Context) params[1];
            // Read once, so mnc and mcc both come from the same operator string.
            String carrier = getNetworkOperator();

            // getUdid and getDnt each call into GpsHelper, which fetches the advertising info
            // again and rewrites the stored id and dnt flag before reading them.
            urlfinal.put("udid", getUdid(cxt));
            urlfinal.put("dnt", Integer.toString(GpsHelper.getDnt(cxt)));           
            urlfinal.put("sdk", "1.3.0");            
            BelvovikBannerViewSizeProvider vSize = new BelvovikBannerViewSizeProvider();            
            // did, o and sc come from BelvovikBannerViewSizeProvider, which casts cxt to Activity.
            // did is a type letter followed by a resolution, e.g. "thd" for a tablet at density 2.
            urlfinal.put("did", vSize.getDeviceDid(cxt));
            urlfinal.put("o", vSize.getDeviceOrientation(cxt));
            urlfinal.put("sc", String.valueOf(vSize.getDensity(cxt)));
            urlfinal.put("bn", getPackageNameFromContext(cxt));            
            urlfinal.put("tz", getTimeZone());
            urlfinal.put("dn", Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE);
            urlfinal.put("ct", getActiveNetworkType(cxt));
            urlfinal.put("mnc", getMnc(carrier));
            urlfinal.put("mcc", getMcc(carrier));
            urlfinal.put("cn", getCarrierName());
            urlfinal.put("iso", getIsoCountryName());
            return urlfinal;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // Runs on the UI thread, so the listener is called there.
            buildUrlForResult(result);
        }

    }
}
