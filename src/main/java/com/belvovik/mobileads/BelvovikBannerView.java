package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belvovik.mobileads.internal.BelvovikBannerViewSizeProvider;
import com.belvovik.mobileads.internal.BelvovikRequestStatusListener;
import com.belvovik.mobileads.mraid.MRAIDNativeFeatureListener;
import com.belvovik.mobileads.mraid.MRAIDView;
import com.belvovik.mobileads.mraid.MRAIDViewListener;
import com.belvovik.mobileads.utils.CommonUtils;

/**
 * View that is placed on activity and contains banner ads<br>
 * 
 * 
 */
public class BelvovikBannerView extends BelvovikView {
	protected String adUnitId;
	/**
	 * Activity that this view is added to
	 */
	protected Activity act;
	protected BelvovikBannerViewSizeProvider size;
	/**
	 * The context must be an Activity, because the cast below fails for any other context. The ad
	 * unit id starts as null until setAdUnitId is called.
	 */
	public BelvovikBannerView(Context context, AttributeSet attrs) {
		super(null, context, attrs);
		act = (Activity) context;
		CommonUtils.belvovikLog("Result: ", "starting" + context.toString()+"|"+super.toString());
		CommonUtils.belvovikLog("New object: ", "New object");
		size = new BelvovikBannerViewSizeProvider();
		// Field initializers have already run at this point, so the banner's listener is set. The
		// base class passes it to every ad request.
		super.requestStatusListener = requestStatusListener;
	}

	@Override
	public void setAdUnitId(String adUnitId) {
		super.setAdUnitId(adUnitId);
		// This class's own adUnitId field hides the base field of the same name, so both are kept
		// in step here.
		this.adUnitId = adUnitId;
	}
	
	/**
	 * Method must be called at least once to start ad fetching. If new ad
	 * should be loaded, loadAd must be called again. This ensures that user
	 * will have more control on when is server called to fetch new ads.
	 * Recommendation is that loadAd is called in Activity's onCreate method and
	 * every time when new ad is need. MUST BE CALLED IN MAIN THREAD
	 */

	public void loadAd() {
		// Removes the previous ad's web view first. Each successful request adds a new one, so
		// without this banners would pile up.
		this.removeAllViews();
		CommonUtils.belvovikLog("New object: ", "New load");
		super.start();
	}
	
	protected BelvovikRequestStatusListener requestStatusListener = new BelvovikRequestStatusListener() {

		@Override
		public void onRequestReadyListener(String url, String html) {
			String [] supportedNativeFeatures = {"calendar", "inlineVideo", "sms", "storePicture", "tel"};
			MRAIDView footer = new MRAIDView(act, url, html, supportedNativeFeatures, mraidViewListener, mraidNativeFeatureListener, false, true);
			FrameLayout.LayoutParams lp = size.getBannerSize(act);
			BelvovikBannerView.this.addView(footer.webView,lp);

		}

		@Override
		public void onRequestFailedListener(int errorCode) {
			if(adListener != null){
				adListener.onAdFailedToLoad(errorCode);
			}
		}

	};
	
	MRAIDViewListener mraidViewListener = new MRAIDViewListener() {
		
		@Override
		public void mraidViewLoaded(MRAIDView view) {
			// onAdLoaded fires when the MRAID view finishes loading, not when the server request
			// returns.
			if(adListener != null){
				adListener.onAdLoaded();
			}
			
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
	};
	MRAIDNativeFeatureListener mraidNativeFeatureListener = new MRAIDNativeFeatureListener() {
		
		@Override
		public void mraidNativeFeatureSendSms(String url) {
			
		}
		
		@Override
		public void mraidNativeFeatureOpenBrowser(String url) {
			if(adListener != null){
				adListener.onAdOpened();
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			act.startActivity(browserIntent);
			// A click that opens the browser also starts loading a fresh banner.
			// onAdLeftApplication fires only after startActivity returns.
			loadAd();
			if(adListener != null){
				adListener.onAdLeftApplication();
			}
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
	
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	protected AdListener adListener;

}
