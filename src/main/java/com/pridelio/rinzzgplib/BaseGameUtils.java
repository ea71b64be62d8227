/*
 * Turns a failed Google Play services connection or a failed activity result into an alert for the
 * player. resolveConnectionFailure first tries the result's own resolution screen, whose outcome
 * returns to the activity under requestCode. When there is no resolution, or it cannot start, both
 * public methods end in showAlert, which shows a string resource's text with one OK button and no
 * click handler.
 */
package com.pridelio.rinzzgplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    //有解决方案就启动它并返回 true；没有或启动失败就显示 fallbackErrorMessage 并返回 false
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, int fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                Log.w("BaseGameUtils", "resolution could not start", e);
            }
        }
        showAlert(activity, activity.getString(fallbackErrorMessage));
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorDescription) {
        // Only the log gets the codes; the player sees just errorDescription's text.
        Log.w("BaseGameUtils", "activity result error: request " + requestCode + ", result " + resultCode);
        showAlert(activity, activity.getString(errorDescription));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }
}
