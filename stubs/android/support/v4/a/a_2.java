package android.support.v4.a;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the obfuscated support library's permission check, handing on to the platform.
 */
public class a_2 {
    /**
     * Returns 0 (PackageManager.PERMISSION_GRANTED) when this process holds the permission.
     */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
