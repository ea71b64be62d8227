// Stand-in for Google Play services on this device: one device, with no Google account signed in
// at first. The app starts the sign-in screen (signInScreen's Intent) for result; whoever plays that
// screen, a run or a test, calls chooseAccount with the screen's Intent, which signs the chosen
// account in with the scopes that the screen asked for and gives the screen's result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Device {
    static final String EXTRA_ACCOUNT_ID = "accountId";
    static GoogleSignInAccount account;
    private static final Map<String, GoogleSignInAccount> ID_TOKENS = new HashMap<>();

    public static Intent signInScreen(Collection<Scope> scopes, String serverClientId) {
        ArrayList<String> uris = new ArrayList<>();
        for (Scope scope : scopes) uris.add(scope.toString());
        return new Intent("com.google.android.gms.auth.SIGN_IN")
                .putStringArrayListExtra("scopes", uris)
                .putExtra("serverClientId", serverClientId);
    }

    public static Intent chooseAccount(Intent screen, String email, String displayName) {
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String uri : screen.getStringArrayListExtra("scopes")) scopes.add(new Scope(uri));
        String idToken = screen.getStringExtra("serverClientId") == null ? null : UUID.randomUUID().toString();
        String id = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        account = new GoogleSignInAccount(id, displayName, scopes.contains(new Scope("email")) ? email : null, idToken, scopes);
        if (idToken != null) ID_TOKENS.put(idToken, account);
        return new Intent().putExtra(EXTRA_ACCOUNT_ID, id);
    }

    public static GoogleSignInAccount accountOfIdToken(String idToken) {
        return idToken == null ? null : ID_TOKENS.get(idToken);
    }

    public static void signOut() {
        account = null;
    }
}
