package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' request. Test devices mean something only to the real ad
 * service, so the builder takes and drops them.
 */
public class c_2 {
    public static class a {
        public a b(String testDevice) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
