/*
 * Callback handed one integer status through onConnectStatus.
 */
package com.pridelio.rinzzgplib.callback;

public interface UnlockAchBack {
    void onConnectStatus(int status);
}
