/*
 * Callback pair through which an ad request reports either its loaded page or a failure code.
 */
package com.belvovik.mobileads.internal;

public abstract class BelvovikRequestStatusListener {

    public abstract void onRequestReadyListener(String url, String htmltag);

    public abstract void onRequestFailedListener(int reason);

}
