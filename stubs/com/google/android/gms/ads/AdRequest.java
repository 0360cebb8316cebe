package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' request. Test devices mean something only to the real ad
 * service, so the builder takes and drops them.
 */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
