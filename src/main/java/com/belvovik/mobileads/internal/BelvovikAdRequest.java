/*
 * Fetches ad markup over HTTP on a background AsyncTask and reports the outcome to a
 * BelvovikRequestStatusListener. makeRequest checks connectivity first, then RequestAd follows
 * permanent redirects, reads the body on a 200 response and maps other statuses or I/O errors to
 * failure codes. Its onPostExecute runs on the UI thread and picks the listener callback from a
 * three-slot result array.
 */
package com.belvovik.mobileads.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.belvovik.mobileads.BelvovikAdRequestFailedError;
import com.belvovik.mobileads.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BelvovikAdRequest {

    private Context cxt;
    BelvovikRequestStatusListener statusListener;
    private String requestUrl;
    /**
     * Shared by every instance: each request URL is this base followed directly by the per-request
     * string, so that string must carry its own separator, such as the query led by '?' that
     * BelvovikRequestUrlBuilder produces.
     */
    public static String BELVOVIK_BASEURL = "https://mob.adserver.example";

    public BelvovikAdRequest(Context cxt, String url, BelvovikRequestStatusListener listener) {
        this.cxt = cxt;
        requestUrl = url;
        statusListener = listener;
    }

    public void makeRequest() {
        // Without a network the failure is reported synchronously on the caller's thread, and no
        // task is started.
        if (!CommonUtils.networkAvailable(cxt)) {
            statusListener.onRequestFailedListener(BelvovikAdRequestFailedError.NO_NETWORK);
            Log.d("Belvovik", "No network access! Not loading atm!");
            return;
        }
        new RequestAd().execute(BELVOVIK_BASEURL + requestUrl);
    }

    private static final void disableConnectionReuseIfNecessary() {
        // Disables HTTP keep-alive on API levels below Froyo.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            // System.setProperty changes the setting for the whole process, not only this
            // connection.
            System.setProperty("http.keepAlive", "false");
        }
    }

    private class RequestAd extends AsyncTask<String, Void, Object[]> {

        @Override
        protected Object[] doInBackground(String... urls) {
            HttpURLConnection urlConnection = null;
            // onPostExecute treats slots 0 and 1 both being set as success, and otherwise falls
            // back to the code in slot 2.
            Object[] results = { null, null, null}; // url, content, code
            try {
                BelvovikAdRequest.disableConnectionReuseIfNecessary();
                URL url = new URL(urls[0]);

                urlConnection = (HttpURLConnection) url.openConnection();
               
                // Only 301 is followed here. Each hop closes the old connection and passes the
                // previous response's Set-Cookie value on as the Cookie header.
                while (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    String newUrl = urlConnection.getHeaderField("Location");
                    String cookies = urlConnection.getHeaderField("Set-Cookie");
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    urlConnection.setRequestProperty("Cookie", cookies);

                }

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String html = CommonUtils.readStream(in);
                    // getURL is read after the redirect loop, so a redirected request reports the
                    // address the ad actually came from.
                    results[0] = urlConnection.getURL().toString(); //returned url
                    results[1] = html;
                    results[2] = BelvovikAdRequestFailedError.NONE;
                    CommonUtils.belvovikLog("Result: ", "URL: " + results[0].toString() + " html: " + html);
                } else {
                    CommonUtils.belvovikLog("Result: ", "No ad found, done. Url was: " + urls[0] + "resp:"
                            + urlConnection.getResponseCode());
                    // 204 means the server had no ad, which is kept apart from every other non-200
                    // status, since those count as REQUEST_FAILED.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                        results[2] = BelvovikAdRequestFailedError.NO_AD;
                    } else {
                        results[2] = BelvovikAdRequestFailedError.REQUEST_FAILED;
                    }
                }
            } catch (IOException e) {
                CommonUtils.belvovikLog("Result: ", "No ad found, done: " + e.toString());
                // An I/O error, whether it comes from a redirect or from the read, leaves slots 0
                // and 1 null, so onPostExecute reports NETWORK_FAILURE.
                results[2] = BelvovikAdRequestFailedError.NETWORK_FAILURE;
            } finally {
                if (urlConnection != null) {
                    // Closes the last connection whether the request succeeded or threw.
                    urlConnection.disconnect();
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // Success needs both the URL and the body. Otherwise the code in slot 2 goes to the
            // failure callback, and if that slot is null no callback fires.
            if (result[0] != null && result[1] != null) {
                statusListener.onRequestReadyListener((String) result[0], (String) result[1]);
            } else {
                if (result[2] != null) {
                    statusListener.onRequestFailedListener((Integer) result[2]);
                }
            }
        }
    }
}
