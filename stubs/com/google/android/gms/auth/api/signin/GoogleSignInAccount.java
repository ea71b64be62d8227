// Stand-in for a Google account signed in on the device, with the scopes it has granted.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;
    /**
     * Unlike Play services, there is no getGrantedScopes, and silentSignIn adds to this mutable
     * set.
     */
    final Set<Scope> scopes;

    GoogleSignInAccount(String id, String displayName, String email, String idToken, Set<Scope> scopes) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
        this.scopes = scopes;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
