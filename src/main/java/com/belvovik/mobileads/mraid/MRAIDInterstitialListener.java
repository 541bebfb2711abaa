/*
 * Events an MRAIDInterstitial reports: its page loaded, it was shown, it was hidden.
 */
package com.belvovik.mobileads.mraid;

public interface MRAIDInterstitialListener {

	public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial);

	public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial);

	public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial);
}
