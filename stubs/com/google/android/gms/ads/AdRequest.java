// Stand-in for Google AdMob's AdRequest (the real SDK is not served by the registries here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
