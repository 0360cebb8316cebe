package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener: callers override what they need.
 */
public class AdListener {
    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(int code) {
    }

    /** The ad closed. */
    public void onAdClosed() {
    }
}
