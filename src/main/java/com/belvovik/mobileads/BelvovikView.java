package com.belvovik.mobileads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belvovik.mobileads.internal.BelvovikAdRequest;
import com.belvovik.mobileads.internal.BelvovikRequestStatusListener;
import com.belvovik.mobileads.internal.BelvovikRequestUrlBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * View that is placed on activity and contains banner ads, tablet banner ads
 * and interstitial ads<br>
 * 
 * 
 */
public abstract class BelvovikView extends FrameLayout {
	protected String adUnitId;

	/**
	 * Context that this view is added to
	 */
	public Context cxt;

	public BelvovikView(String adUnitId, Context cxt) {
		this(adUnitId, cxt, null);

	}

	@SuppressLint("NewApi") 
	public BelvovikView(String adUnitId, Context context, AttributeSet attributes) {
		super(context, attributes);
		this.adUnitId = adUnitId;
		this.cxt = context;
		// setWebContentsDebuggingEnabled is static and affects every WebView in the process. It is
		// enabled only for debuggable apps on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	/**
	 * Method must be called at least once to start ad fetching. If new ad
	 * should be loaded, loadAd must be called again. This ensures that user
	 * will have more control on when is server called to fetch new ads.
	 * Recommendation is that loadAd is called in Activity's onCreate method and
	 * every time when new ad is need. MUST BE CALLED IN MAIN THREAD
	 */
	protected void start() {
		// The only request parameter is r, the ad unit id, which is null until it has been set.
		// The built URL comes back through urlListener.
		Map<String, String> urlComponents = new HashMap<String, String>();
		urlComponents.put("r", adUnitId);
		BelvovikRequestUrlBuilder buildrequest = new BelvovikRequestUrlBuilder(
				urlComponents);
		buildrequest.buildUrl(this.urlListener, this.cxt);

	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return this.adUnitId;
	}

	/**
	 * Does nothing by default. Only the interstitial overrides it.
	 */
	public void showAd() {

	}

	public abstract void setAdListener(AdListener adListener);

	protected BelvovikRequestUrlBuilder.RequestUrlListener urlListener = new BelvovikRequestUrlBuilder.RequestUrlListener() {

		@Override
		public void onUrlgeneratedListener(String url) {
			Log.e("","URL ::: " + url);
			// Subclasses must assign requestStatusListener in their constructor, since it is read
			// here when each URL arrives.
			BelvovikAdRequest request = new BelvovikAdRequest(cxt, url,
					requestStatusListener);
			request.makeRequest();

		}

	};

	protected BelvovikRequestStatusListener requestStatusListener;

	/**
	 * AdListener for BelvovikView
	 * 
	 * 
	 */
	public abstract static class AdListener {
		/**
		 * Called when an ad is loaded
		 */
		public void onAdLoaded() {

		}

		/**
		 * 
		 * Called when an ad is dismissed and
		 * returning to the application.
		 */
		public void onAdClosed() {

		}

		/**
		 * Called when an ad opens an overlay
		 * that covers the screen.
		 */
		public void onAdOpened() {

		}

		/**
		 * Called when an ad is clicked and going to
		 * start a new Activity that will leave the application.
		 */
		public void onAdLeftApplication() {

		}

		/**
		 * Called when an ad request failed.
		 * 
		 * @param error
		 *            error code
		 * 
		 */
		public void onAdFailedToLoad(int error) {

		}
	}

}
