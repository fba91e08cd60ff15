// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which is not served here. Nothing is
// fetched or drawn: loadAd makes it loaded, and show() tells the listener at once that the ad
// closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            // Called at once here; the SDK waits until the user closes the ad.
            listener.onAdClosed();
        }
    }
}
