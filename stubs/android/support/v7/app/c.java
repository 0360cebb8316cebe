package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the obfuscated support library's activity base class, which no registry serves
 * under this name: the platform's Activity does all that MainActivity asks of it.
 */
public class c extends Activity {
}
