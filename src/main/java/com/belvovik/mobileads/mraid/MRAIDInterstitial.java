/*
 * Wraps an MRAIDView built in interstitial mode and makes its web view the whole content of the
 * given activity. The view's loaded event is passed on to the interstitial listener. show() and
 * close() report to that same listener after they attach or detach the view.
 */
package com.belvovik.mobileads.mraid;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * An ad that covers its activity's screen once it is shown
 */
public class MRAIDInterstitial {
	private Activity activity;
	private MRAIDInterstitialListener listener;
	private MRAIDView mraidView;

	public MRAIDInterstitial(Activity activity, String baseUrl, String data, String[] supportedNativeFeatures,
			MRAIDInterstitialListener listener, MRAIDNativeFeatureListener nativeFeatureListener) {
		this.activity = activity;
		this.listener = listener;
		// Expand and close events from the view are ignored here, and resize requests are answered
		// with false. The two trailing flags build the view as an interstitial and not as a
		// banner.
		mraidView = new MRAIDView(activity, baseUrl, data, supportedNativeFeatures, new MRAIDViewListener() {

			@Override
			public void mraidViewLoaded(MRAIDView view) {
				MRAIDInterstitial.this.listener.mraidInterstitialLoaded(MRAIDInterstitial.this);
			}

			@Override
			public void mraidViewExpand(MRAIDView view) {
			}

			@Override
			public void mraidViewClose(MRAIDView view) {
			}

			@Override
			public boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY) {
				return false;
			}
		}, nativeFeatureListener, true, false);
	}

	public void show() {
		// Replaces whatever content the activity had with the ad's web view.
		activity.setContentView(mraidView.webView);
		listener.mraidInterstitialShow(this);
	}

	public void close() {
		// The parent check lets close() run before show(), or a second time, without failing.
		ViewGroup parent = (ViewGroup) mraidView.webView.getParent();
		if (parent != null) {
			parent.removeView(mraidView.webView);
		}
		listener.mraidInterstitialHide(this);
	}
}
