// Stand-in for Smaato's InterstitialAdListener.
package com.smaato.soma.interstitial;

/**
 * Callbacks through which an interstitial reports its load, show and close events.
 */
public interface InterstitialAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
