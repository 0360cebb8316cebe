package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the obfuscated support library's permission request, handing on to the platform.
 */
public class a {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
