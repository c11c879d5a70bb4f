/* Stand-in for Google Play services: the services are reported present unless a test says otherwise. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    /** The device's part: what the services report; a test may set SERVICE_MISSING. */
    public static int result = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        return result;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
