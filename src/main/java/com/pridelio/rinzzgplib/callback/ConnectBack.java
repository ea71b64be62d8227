/*
 * Reports a connection's success, with a Bundle, or its failure, with a ConnectionResult.
 */
package com.pridelio.rinzzgplib.callback;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectBack {
    void onSuccess(Bundle bundle);
    void onFailed(ConnectionResult connectionResult);
}
