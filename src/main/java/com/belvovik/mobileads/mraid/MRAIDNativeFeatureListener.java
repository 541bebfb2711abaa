/*
 * Native actions an ad can ask for; five take a url, and the calendar event takes JSON text.
 */
package com.belvovik.mobileads.mraid;

public interface MRAIDNativeFeatureListener {

	public void mraidNativeFeatureCallTel(String url);

	public void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

	public void mraidNativeFeaturePlayVideo(String url);

	public void mraidNativeFeatureOpenBrowser(String url);

	public void mraidNativeFeatureStorePicture(String url);

	public void mraidNativeFeatureSendSms(String url);
}
