/*
 * Callback that receives one integer status after an activity result.
 */
package com.pridelio.rinzzgplib.callback;

public interface ActivityResultBack {
    void onActivityResultStatus(int status);
}
