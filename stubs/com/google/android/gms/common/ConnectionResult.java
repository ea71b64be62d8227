// Stand-in for Play services' failed connection: its resolution, when it has one, is the sign-in
// screen, started for result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final String errorMessage;
    private final Intent resolution;

    public ConnectionResult(int errorCode, String errorMessage, Intent resolution) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts a plain Intent with startActivityForResult, while the real class holds a
     * PendingIntent and starts its IntentSender.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) throw new IntentSender.SendIntentException("no resolution");
        activity.startActivityForResult(resolution, requestCode);
    }
}
