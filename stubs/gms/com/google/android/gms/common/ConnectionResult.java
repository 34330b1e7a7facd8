/*
 * Stand-in for Google Play services / Google Maps (com.google.android.gms), which Robolectric cannot
 * run: a plain replacement of just the members that Coast Weather calls. See README.md.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
}
