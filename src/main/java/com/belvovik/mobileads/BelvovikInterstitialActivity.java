/*
 * Shows a single interstitial ad from the HTML, URL and instance id in its starting intent, and
 * reports its end to BelvovikInterstitial by local broadcast. setupAd builds an MRAIDInterstitial,
 * which is shown once it reports loaded. Hiding the ad or opening a link in the browser calls
 * closeAd and ends the ad, and onDestroy calls closeAd as well. The closing flag makes closeAd
 * send at most one broadcast, so the first of these paths decides whether the ad is reported as
 * closed or as leaving the app.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.belvovik.mobileads.mraid.MRAIDInterstitial;
import com.belvovik.mobileads.mraid.MRAIDInterstitialListener;
import com.belvovik.mobileads.mraid.MRAIDNativeFeatureListener;
import com.belvovik.mobileads.utils.CommonUtils;

/**
 * Interstitial activity that is used by Belvovik SDK to open interstitial
 * advertisement
 * 
 * 
 */
public class BelvovikInterstitialActivity extends Activity {
	private MRAIDInterstitial mraidInterstitial;
	private boolean closing = false;
	private Context context;
	private int interstitialInstance;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = BelvovikInterstitialActivity.this;
		CommonUtils.belvovikLog("interstitial", "new");
		setupAd();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (mraidInterstitial != null) {
			// The old ad object is dropped before setupAd builds a new one from the new intent.
			mraidInterstitial = null;
		}
		CommonUtils.belvovikLog("interstitial", "old");
		// getIntent in setupAd would otherwise return the intent that first started the activity.
		setIntent(intent);
		setupAd();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// Sends the closed broadcast only if no earlier closeAd call has already sent one.
		closeAd(BelvovikInterstitial.INTERSTTITIAL_CLOSED);
		super.onDestroy();
	}

	private void setupAd() {
		final Intent intent = getIntent();
		final String html = intent
				.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_HTML);
		final String url = intent
				.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_URL);
		interstitialInstance = intent.getIntExtra(
				BelvovikInterstitial.INTERSTTITIAL_INTSANCE_ID, 0);

		// An id of 0 is the default returned when the extra is absent, so it counts as missing
		// data, as does absent HTML.
		if ((html == null) || (interstitialInstance == 0)) {
			throw new NullPointerException("Missing data");
		}
		String[] supportedNativeFeatures = new String[] { "calendar",
				"inlineVideo", "sms" };
		this.mraidInterstitial = new MRAIDInterstitial(
				BelvovikInterstitialActivity.this, url, html,
				supportedNativeFeatures, mraidInterstitialListener,
				mraidNativeListener);

	}

	private MRAIDInterstitialListener mraidInterstitialListener = new MRAIDInterstitialListener() {

		@Override
		public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial) {
		}

		@Override
		public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial) {
			mraidInterstitial.show();
		}

		@Override
		public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial) {
			closeAd(BelvovikInterstitial.INTERSTTITIAL_CLOSED);
			BelvovikInterstitialActivity.this.finish();

		}
	};
	
	private MRAIDNativeFeatureListener mraidNativeListener = new MRAIDNativeFeatureListener() {
		
		@Override
		public void mraidNativeFeatureSendSms(String url) {
			
		}
		
		@Override
		public void mraidNativeFeatureOpenBrowser(String url) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(browserIntent);
			// The left-app broadcast is sent before closing, so it sets the flag and later closeAd
			// calls, including the one in onDestroy, send nothing.
			closeAd(BelvovikInterstitial.INTERSTTITIAL_LEFT_APP);
			mraidInterstitial.close();
		}
		
		@Override
		public void mraidNativeFeatureStorePicture(String url) {
			
		}
		
		@Override
		public void mraidNativeFeaturePlayVideo(String url) {
			
		}
		
		@Override
		public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
			
		}
		
		@Override
		public void mraidNativeFeatureCallTel(String url) {
			
		}
	};

	private void closeAd(String action) {
		if (!this.closing) {
			// The action is the given constant plus the instance id, for example the closed
			// constant plus 12345, matching the filter registered in showAd.
			Intent intent = new Intent(action + interstitialInstance);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			this.closing = true;
			CommonUtils.belvovikLog("interstitial", "closing");
		}
	}

}
