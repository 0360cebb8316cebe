package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener: callers override what they need.
 */
public class a_2 {
    /** The ad loaded. */
    public void a() {
    }

    /** The ad failed to load. */
    public void a(int code) {
    }

    /** The ad closed. */
    public void b() {
    }
}
