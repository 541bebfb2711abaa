// Stand-in for Google AdMob's InterstitialAd: loads asynchronously on the main looper, then reports
// that it is loaded; show() tells the listener and writes a log line. Nothing goes to a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens even if never loaded and keeps loaded set, unlike AdMob.
     */
    public void show() {
        Log.i("AdMob", "interstitial shown " + adUnitId);
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
