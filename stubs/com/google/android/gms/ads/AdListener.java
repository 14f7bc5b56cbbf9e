// Stand-in for the Google Mobile Ads SDK's AdListener, which no registry here serves: the
// callbacks the app overrides, empty by default. The stand-in AdView never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
