package com.belvovik.mobileads.mraid;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an ad's html in a web view. Reports when the page has loaded, and hands
 * each link that the ad opens to the native feature listener instead of loading
 * it in place.
 */
public class MRAIDView {
	public WebView webView;

	public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
			final MRAIDViewListener listener, final MRAIDNativeFeatureListener nativeFeatureListener,
			boolean isInterstitial, boolean isBanner) {
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Called each time a page finishes, so the listener can hear of a load more than
				// once.
				listener.mraidViewLoaded(MRAIDView.this);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
				// Returning true keeps the web view on the ad; the link goes only to the listener.
				return true;
			}
		});
		// Relative links in the ad's html resolve against baseUrl; no history URL is recorded.
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
	}
}
