/*
 * Fetches one interstitial ad and shows it in a separate activity, reporting its life cycle back
 * through an AdListener. loadAd clears the ready flag and starts the base request; the request
 * listener stores the returned URL and HTML and marks the ad ready. showAd then registers a local
 * broadcast receiver and starts BelvovikInterstitialActivity, passing the HTML, URL and this
 * object's hash code. The activity signals close or leaving the app by a broadcast whose action
 * carries that hash code, and the receiver turns it into a listener callback.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belvovik.mobileads.internal.BelvovikRequestStatusListener;

/**
 * Interstitial ad that is used to show Interstitial ads. Ads are JS features.
 * Interstitial is advertising that will be shown in interstitial activity.
 * Activity can be full screen or normal size taking advantage of mMRAID ability
 * to scale Activity to fit mobile device dimensions.<br>
 * 
 * 
 */
public class BelvovikInterstitial extends BelvovikView {
	private String htmlData;
	private String urlData;
	private Activity act;

	public static final String INTERSTTITIAL_INTSANCE_ID = "com.belvovik.mobileads.InterstitialActivity.instanceid";
	public static final String INTERSTTITIAL_CLOSED = "com.belvovik.mobileads.InterstitialActivity.closed";
	public static final String INTERSTTITIAL_URL = "com.belvovik.mobileads.InterstitialActivity.url";
	public static final String INTERSTTITIAL_HTML = "com.belvovik.mobileads.InterstitialActivity.html";
	public static final String INTERSTTITIAL_LEFT_APP = "com.belvovik.mobileads.InterstitialActivity.leftapp";
	/**
	 * Captured once in the constructor and sent as the instance id, so the activity's broadcasts
	 * carry the same suffix the receiver compares against.
	 */
	private int currentHashCode;
	public boolean isReady;

	public BelvovikInterstitial(String adUnitId, Activity act) {
		super(adUnitId, act);
		this.adUnitId = adUnitId;
		this.act = act;
		// The base class's URL listener reads the base field, which this subclass field hides, so
		// the handler must be copied up; field initializers have already run by this point, so the
		// value is not null.
		super.requestStatusListener = requestStatusListener;
		currentHashCode = hashCode();
		
	}

	/**
	 * Load method for BelvovikInterstitial
	 */
	public void loadAd() {
		// Cleared first so a showAd call during a new fetch does nothing until this fetch
		// succeeds.
		isReady = false;
		super.start();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	protected BelvovikRequestStatusListener requestStatusListener = new BelvovikRequestStatusListener() {

		@Override
		public void onRequestReadyListener(String url, String html) {
			urlData = url;
			htmlData = html;
			isReady = true;
			if (adListener != null) {
				adListener.onAdLoaded();
			}

		}

		@Override
		public void onRequestFailedListener(int errorCode) {
			if (adListener != null) {
				adListener.onAdFailedToLoad(errorCode);
			}
		}

	};

	protected AdListener adListener;

	@Override
	public void showAd() {
		// When no ad has loaded yet, the call returns silently without any callback.
		if (isReady) {
			IntentFilter intentFilter = new IntentFilter();
			// The actions are the constant plus the hash code, for example the closed constant
			// followed by 12345, so separate interstitial objects each react only to their own
			// activity.
			intentFilter.addAction(INTERSTTITIAL_CLOSED + hashCode());
			intentFilter.addAction(INTERSTTITIAL_LEFT_APP + hashCode());
			LocalBroadcastManager
					.getInstance(act)
					.registerReceiver(messageReceiver, intentFilter);
			Intent intent = new Intent(this.act, BelvovikInterstitialActivity.class);

			intent.putExtra(INTERSTTITIAL_HTML, htmlData);
			intent.putExtra(INTERSTTITIAL_INTSANCE_ID, currentHashCode);
			intent.putExtra(INTERSTTITIAL_URL, urlData);
			// SINGLE_TOP means an activity already on top receives onNewIntent with these extras
			// instead of a new instance being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			try {
				this.act.startActivity(intent);
			} catch (ActivityNotFoundException exception) {
				// No activity will send a broadcast, so the receiver is removed here before the
				// early return, and onAdOpened is not called.
				LocalBroadcastManager.getInstance(act).unregisterReceiver(messageReceiver);
				Log.d("BelvovikInterstitial",
						"BelvovikActivity.class not found. Did you declare BelvovikActivity in your manifest?");
				return;
			}
			if (adListener != null) {
				adListener.onAdOpened();
			}
		}
	};

	/**
	 * Each branch unregisters the receiver, so it delivers at most one close or left-app event for
	 * each showAd call.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getAction();
			if (type.equals(BelvovikInterstitial.INTERSTTITIAL_CLOSED
					+ currentHashCode)) {
				if (adListener != null) {
					adListener.onAdClosed();
				}
				LocalBroadcastManager.getInstance(act).unregisterReceiver(
						this);
			} else if (type.equals(BelvovikInterstitial.INTERSTTITIAL_LEFT_APP + currentHashCode)){
				if (adListener != null) {
					adListener.onAdLeftApplication();
				}
				LocalBroadcastManager.getInstance(act).unregisterReceiver(
						this);
			}
		}
	};
}
