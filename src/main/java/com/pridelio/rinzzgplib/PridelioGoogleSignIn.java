/*
 * Signs the user into a Google account and supplies credentials for the Android Publisher API.
 * signIn launches interactive Google Sign-In; the host forwards onActivityResult, which trades the
 * account's ID token for a Firebase Auth sign-in and reports through LogInSuccessCallBack.
 * signInSilently tries games sign-in without UI, sets mIsSignInSuccessful and hands the account to
 * PridelioGPlaySDK.onConnected, which gates the leaderboard calls. authorization and getPublisher
 * load a service-account credential from app assets, scoped to the Android Publisher API, and
 * return an access token or a cached AndroidPublisher client; both read assets through mActivity,
 * which only signIn assigns. initGoogleApiClient builds a separate games client and reports
 * whether it connected.
 */
package com.pridelio.rinzzgplib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

public class PridelioGoogleSignIn {
    /**
     * Request code for the interactive sign-in intent; onActivityResult ignores every other code.
     */
    public static int RC_SIGN_IN = 1874;

    private static FirebaseAuth mAuth;
    private static LogInSuccessCallBack mLogInSuccessCallBack;
    private static Activity mActivity;

    private static AndroidPublisher mAndroidPublisher;
    /**
     * Written only by signInSilently; the interactive Firebase path leaves it unchanged.
     */
    private static boolean mIsSignInSuccessful = false;

    /**
     * Shared by authorization and getPublisher; getPublisher overwrites whatever authorization
     * cached.
     */
    private static GoogleCredential mGoogleCredential;

    private static GoogleApiClient mGoogleApiClient;

    /**
     * Single OAuth scope requested for the service-account credential.
     */
    private static final Collection<String> SCOPES =
            Collections.singleton("https://www.googleapis.com/auth/androidpublisher");

    /**
     * onLoginFail covers both a failed Google sign-in and a failed Firebase credential exchange.
     */
    public interface LogInSuccessCallBack{
        void onLogInSuccess(String userId,String userName,String email);
        void onLoginFail();
    }

    /**
     * Callback and Activity are static, so a second call replaces the first caller's; an existing
     * Firebase user is only logged and the sign-in screen is launched regardless.
     */
    public static void signIn(Activity activity,String webApiClientId,LogInSuccessCallBack logInSuccessCallBack){
        mLogInSuccessCallBack = logInSuccessCallBack;
        PridelioGoogleSignIn.mActivity = activity;
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser != null){
            Log.d("PridelioGoogleSignIn", "currentUser:" + currentUser.getUid());
        }


        //Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webApiClientId)//Web 应用程序 OAuth 2.0 客户端 ID
                .requestEmail()
                .build();

        //Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, gso);


        // The ID token requested with the web client ID is what firebaseAuthWithGoogle needs
        // later.
        Intent signInIntent = signInClient.getSignInIntent();
        // The result reaches the host's onActivityResult, which must pass it to onActivityResult
        // here.
        PridelioGoogleSignIn.mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }



    public static void onActivityResult(int requestCode,int resultCode,Intent data){
        // Result returned from launching
        // The Intent to getSignInIntent().
        // This method uses the Google Sign In API's helper method to extract sign-in information.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // getResult throws ApiException when sign-in was cancelled or failed, which lands
                // in the catch and reports onLoginFail.
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Log.w("PridelioGoogleSignIn", "signInResult:failed code=" + e.getStatusCode());
                mLogInSuccessCallBack.onLoginFail();
            }
        }
    }

    private static void firebaseAuthWithGoogle(String idToken) {
        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // The listener is scoped to mActivity, so it is removed if that Activity stops before the
        // task completes.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            // Hands the Firebase user's uid, display name and email to the caller.
                            mLogInSuccessCallBack.onLogInSuccess(user.getUid(),user.getDisplayName(),user.getEmail());
                            Log.d("PridelioGoogleSignIn", "signInWithCredential:success:"+user.getUid());

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("PridelioGoogleSignIn", "signInWithCredential:failure", task.getException());
                            mLogInSuccessCallBack.onLoginFail();
                        }
                    }
                });
    }


    /**
     * Returns a freshly refreshed OAuth access token, or an empty string when the key asset cannot
     * be opened or loading or refreshing the credential throws; the credential is built once and
     * refreshed on every call.
     */
    public static String authorization(){
        AssetManager assetManager = mActivity.getAssets();
        try {
            // Opened only to check that the asset exists and closed at once; the credential itself
            // comes from the JSON asset below.
            assetManager.open("FirebaseTest-ba2bddccf8df.p12").close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        try {
            if(mGoogleCredential == null){
                HttpTransport httpTransport = new NetHttpTransport();
                JsonFactory jsonFactory = new JacksonFactory();
                // First call builds the credential from the JSON asset, scopes it and fetches a
                // token before returning.
                mGoogleCredential = GoogleCredential.fromStream(assetManager.open("FirebaseTest-23c74a49d62c.json"),
                        httpTransport, jsonFactory).createScoped(SCOPES);
                mGoogleCredential.refreshToken();
            }else{
                mGoogleCredential.refreshToken();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return mGoogleCredential.getAccessToken();
    }


    /**
     * Lazily builds and caches the publisher client; it returns null while building fails, and
     * since null is not cached, the next call tries again.
     */
    public static AndroidPublisher getPublisher() {

        AssetManager assetManager = mActivity.getAssets();
        if(mAndroidPublisher != null){
            return mAndroidPublisher;
        }

        InputStream json = null;
        try {
            json = assetManager.open("FirebaseTest-23c74a49d62c.json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            HttpTransport httpTransport = new NetHttpTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // Replaces the credential shared with authorization.
            mGoogleCredential = GoogleCredential.fromStream(json).createScoped(SCOPES);
            mAndroidPublisher = new AndroidPublisher.Builder(httpTransport, jsonFactory,
                    mGoogleCredential)
                    .setApplicationName("P.Muse")
                    .setRootUrl(System.getProperty("androidpublisher.rootUrl", AndroidPublisher.DEFAULT_ROOT_URL))
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAndroidPublisher;
    }

    public static boolean getIsSignInSuccessful(){
        return mIsSignInSuccessful;
    }

    public static void signInSilently(Activity activity) {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount googleSignInAccount =
                GoogleSignIn.getLastSignedInAccount(activity);
        // Fast path: when the last signed-in account already holds every default games scope, no
        // network call is made.
        if (GoogleSignIn.hasPermissions(
                googleSignInAccount,
                signInOption.getScopeArray())) {
            // 已经登录了。继续操作。
            mIsSignInSuccessful = true;
            PridelioGPlaySDK.onConnected(activity,googleSignInAccount);
        } else {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOption);
            // Silent sign-in shows no UI; the listener is tied to the Activity's lifecycle.
            signInClient.silentSignIn().addOnCompleteListener(activity,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            // The flag follows the task result, and onConnected runs only on
                            // success, so a failure leaves mLeaderboardsClient as it was.
                            mIsSignInSuccessful = task.isSuccessful();
                            if (mIsSignInSuccessful) {
                                PridelioGPlaySDK.onConnected(activity, task.getResult());
                            }
                        }
                    });
        }
    }

    public interface onApiClientBack{
        void onComplete(Boolean isSuccess);
    }

    public static void initGoogleApiClient(Activity activity,final onApiClientBack onApiClientBack){
        Log.i("PridelioGoogleSignIn","initGoogleApiClient");
        // Each call replaces the previous client of this class, which is separate from the one in
        // PridelioGPlaySDK.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Games.API)//api
                .addScope(Games.SCOPE_GAMES_LITE)//Scope
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.i("PridelioGoogleSignIn","onConnected");
                        // 连接成功
                        onApiClientBack.onComplete(true);
                    }
                    @Override
                    public void onConnectionSuspended(int i) {
                        // Suspension is only logged here; nothing reconnects and the callback is
                        // not told.
                        Log.i("PridelioGoogleSignIn","onConnectionSuspended");
                        // 连接丢失
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.i("PridelioGoogleSignIn", "链接失败了："+connectionResult.getErrorCode());
                        Log.i("PridelioGoogleSignIn", "链接失败了："+connectionResult.getErrorMessage());
                        // A failure is reported as false with no resolution attempt; the error
                        // code and message are only logged.
                        onApiClientBack.onComplete(false);
                    }
                }).build();

        if(mGoogleApiClient != null){
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        }
    }
}
