// Stand-in for Play services' API client: connect() connects when an account is signed in on the
// device, else fails with a ConnectionResult whose resolution is the sign-in screen.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.Device;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Set<Scope> scopes;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        scopes = builder.scopes;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    /**
     * Calls the callbacks before returning, while the real client connects asynchronously; here it
     * succeeds whenever any account is signed in, whatever scopes were asked for.
     */
    public void connect() {
        connected = GoogleSignIn.getLastSignedInAccount(context) != null;
        if (connected) {
            if (callbacks != null) callbacks.onConnected(null);
        } else if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    "Sign in required", Device.signInScreen(scopes, null)));
        }
    }

    /**
     * Ignores the sign-in mode, though the real client uses it when connecting.
     */
    public void connect(int signInMode) {
        connect();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected && GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public static final class Builder {
        private final Context context;
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Does not record the Api, while the real builder adds it to the client.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            callbacks = connectionCallbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
