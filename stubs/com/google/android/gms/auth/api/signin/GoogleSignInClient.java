// Stand-in for Play services' sign-in client: its sign-in Intent is the Device's sign-in screen;
// silent sign-in grants the options' scopes to the account signed in, and fails without one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return Device.signInScreen(options.scopes, options.serverClientId);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = Device.account;
        if (account == null) return new Task<>(null, new ApiException(ConnectionResult.SIGN_IN_REQUIRED));
        account.scopes.addAll(options.scopes);
        return new Task<>(account, null);
    }
}
