// Stand-in for Firebase Auth: signs in the Google account whose id token the device issued, and
// fails for any other token. No Firebase server is reached.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.Device;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = Device.accountOfIdToken(credential.idToken);
        if (account == null) return new Task<>(null, new IllegalArgumentException("The id token is not valid"));
        String uid = UUID.nameUUIDFromBytes(("firebase:" + account.getId()).getBytes(StandardCharsets.UTF_8)).toString();
        FirebaseUser user = new FirebaseUser(uid, account.getDisplayName(), account.getEmail());
        currentUser = user;
        return new Task<>(() -> user, null);
    }
}
