// Stand-in for Smaato's Interstitial: loads asynchronously on the main looper, then reports that
// it is ready; show() tells the listener and writes a log line. Nothing goes to a network.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smaato.soma.AdSettings;

public class Interstitial {
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private boolean ready;

    public Interstitial(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onReadyToShow();
                }
            }
        });
    }

    public boolean isInterstitialReady() {
        return ready;
    }

    public void show() {
        Log.i("Smaato", "interstitial shown");
        if (listener != null) {
            listener.onWillShow();
        }
    }
}
