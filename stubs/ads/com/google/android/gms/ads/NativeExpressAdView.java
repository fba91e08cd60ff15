// Stand-in for the Google Mobile Ads SDK's NativeExpressAdView, which is not served here: a plain
// View that layouts can hold. loadAd fetches and draws nothing; it only makes the view loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {

    private boolean loaded;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Loaded at once; the SDK's view first requests an ad.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
