/*
 * Stand-in for support-v13's ActivityCompat, which no registry serves: it hands on to
 * support-compat's android.support.v4.app.ActivityCompat, which holds the same static calls.
 */
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
