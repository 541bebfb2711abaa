package com.belvovik.mobileads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.belvovik.mobileads.helpers.SharedPreferencesHelper;
import com.belvovik.mobileads.internal.BelvovikRequestUrlBuilder;
import com.belvovik.mobileads.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Class that is used to track conversions. Class can be used either in tracking
 * Belvovik orignated conversions throw request in browser, or it can be used to
 * track App opens when it it installed
 * 
 * 
 */
public class BelvovikConversionTracker implements BelvovikRequestUrlBuilder.RequestUrlListener {
	/**
	 * Context of the activity that is used to track conversion
	 */
	public Context cxt;
	public String currentTracked;
	public boolean trackingInstall = false;

	/**
	 * Conversion request url
	 */
	public static final String CONVERSION_TRACK = "http://m.belvovik.com/open.php";
	/**
	 * Install Conversion request url
	 */
	public static final String INSTALL_TRACK = "http://m.belvovik.com/open.php";
	public static final String INSTALL_TRACKING_PARAM = "belvovik_tid";
	public static final String INSTALL_TRACKING_FIRSTIME = "open_";

	/**
	 * conversion constructor that is used to track Belvovik originated campaign
	 * conversions
	 * 
	 * @param cxt
	 */
	public BelvovikConversionTracker(Context cxt) {
		this.cxt = cxt;
	}

		/**
		 * Tracks App Install. It checks if this is the first time the app has
		 * been opened and if so reports the install in a background thread
		 */
		public void reportAppOpen() {
			final Runnable openTracker = new Runnable() {

				public void run() {
					try {
						// Waits three seconds before building the request. An interrupt only ends
						// the wait early.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
					String fo = "0";
					Map<String, String> urlComponents = new HashMap<String, String>();
					// Set so that a 200 response marks the install as tracked. reportConversion
					// clears it, and the flag is shared by every request this tracker makes.
					trackingInstall = true;
					// The flag is checked again after the delay. If it was set in the meantime,
					// the open is sent with fo 0 instead of 1.
					if (!isInstallTracked()) {
						fo = "1";
					}
					urlComponents.put("id", getPackageName());
					urlComponents.put("fo", fo);
					// Falls back to an empty tid when no tracking id is stored.
					urlComponents.put("tid", SharedPreferencesHelper
							.getSharedPreferences(cxt).getString(
									INSTALL_TRACKING_PARAM, ""));
					BelvovikRequestUrlBuilder buildrequest = new BelvovikRequestUrlBuilder(
							urlComponents);
					buildrequest.buildUrl(BelvovikConversionTracker.this, cxt);

				}

			};
			// The flag is written only after a 200 response, so a failed report is tried again on
			// a later call.
			if (!isInstallTracked()) {
				CommonUtils.belvovikLog("Install tracker", "Tracking Install");
				new Thread(openTracker).start();
				
			} else {
				CommonUtils.belvovikLog("Install tracker", "Not tracking, allready done");
			}
		}

	private boolean isInstallTracked() {
		return SharedPreferencesHelper.getSharedPreferences(cxt).getBoolean(
				INSTALL_TRACKING_FIRSTIME + getPackageName(), false);
	}

	/**
	 * The key is the prefix plus the package name, for example open_com.example.app.
	 */
	private void setInstallTracked() {
		SharedPreferencesHelper
				.getSharedPreferences(cxt)
				.edit()
				.putBoolean(INSTALL_TRACKING_FIRSTIME + getPackageName(), true)
				.commit();
	}

	/**
	 * Method that is used to track conversions from different modules to Belvovik
	 * REST API<br>
	 * campaign is the campaign id, payout is used to report payout
	 * metrics<br>
	 * tid is the transaction id, sent only when not null
	 * 
	 * @param tid
	 */
	public void reportConversion(String campaign, String payout, String tid) {
		trackingInstall = false;
		Map<String, String> urlComponents = new HashMap<String, String>();
		urlComponents.put("campaign", campaign);
		urlComponents.put("payout", payout);
		if (tid != null) {
			urlComponents.put("tid", tid);
		}

		BelvovikRequestUrlBuilder buildrequest = new BelvovikRequestUrlBuilder(
				urlComponents);
		buildrequest.buildUrl(this, cxt);
	}

	public String getPackageName() {
		return cxt.getPackageName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUrlgeneratedListener(String url) {

		// Install and conversion reports both go to CONVERSION_TRACK, with the builder's output
		// appended directly.
		new ReportConversion().execute(new String[] { CONVERSION_TRACK + url });
	
	}

	
	public class ReportConversion extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... urls) {
			URL url;
			HttpURLConnection urlConnection = null;

			try {
				disableConnectionReuseIfNecessary();
				CommonUtils.belvovikLog("Result: ", urls[0]);

				url = new URL(urls[0]);

				urlConnection = (HttpURLConnection) url.openConnection();
				CommonUtils.belvovikLog("Install tracker: ", urlConnection.getResponseMessage());
				// Only HTTP 200 counts as tracked. Any other status or an IOException leaves the
				// install flag unset.
				if (urlConnection.getResponseCode() == 200) {
					CommonUtils.belvovikLog("Install tracker: ",
							"Conversion tracked");
					if (trackingInstall) {
						setInstallTracked();
					}
					

				} else {
					CommonUtils.belvovikLog("Install tracker: ",
							"Conversion tracking failed, bad response");
				}

				

			} catch (IOException e) {
				CommonUtils.belvovikLog("Install tracker: ",
						"Conversion tracking failed, error: " + e.toString());
				
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return null;
		}

	}

	private static final void disableConnectionReuseIfNecessary() {
		// The property is process-wide. Build.VERSION.SDK is a string, so it is parsed before the
		// comparison.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

}
