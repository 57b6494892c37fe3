/*
 * Signs a user in with a Google ID token through the Android Credential Manager and clears that
 * credential state on logout. A start call stores the listener, builds a Google ID credential
 * request, and then asks a fresh CredentialManager for a credential asynchronously. The manager
 * delivers results on a shared single background thread, and each result is posted to the main
 * thread before the listener is called. handleSignIn accepts only a Google ID token custom
 * credential and reports its token; other outcomes report failure. When no credential is
 * available, the listener gets a separate callback so the caller can choose another login path.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Login by calling gms google-login-api Google.
 * V2 get credential from CredentialManager
 */
public class GoogleLoginV2 {
    /**
     * Bound to the main looper when the class is initialized; login results and cancellations are
     * posted through it so listener methods run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The one background thread that every login and logout call hands to the credential manager.
     */
    private static final Executor credentialExecutor = Executors.newSingleThreadExecutor();

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, which class initialization
     * makes thread-safe.
     */
    private static class SingleHolder {
        private static final GoogleLoginV2 INSTANCE = new GoogleLoginV2();
    }

    public static GoogleLoginV2 getInstance() {
        return SingleHolder.INSTANCE;
    }
    private GoogleLoginV2() {
    }

    /**
     * Replaced on every login and reused by logoutV2 when present.
     */
    private CredentialManager credentialManager;

    /**
     * Set by initRequestBeforeCallLogin, and null when that step throws, so login is not started.
     */
    private GetCredentialRequest mGetCredentialRequest;
    /**
     * Callbacks read this field when they run, so a second start call redirects a still-pending
     * first login's results to the new listener.
     */
    private OnGoogleLoginResultListenerV2 onGoogleLoginResultListenerV2;

    public void startGoogleLoginV2(Activity activity, String googleClientId,
                           OnGoogleLoginResultListenerV2 onGoogleLoginResultListenerV2) {
        this.onGoogleLoginResultListenerV2 = onGoogleLoginResultListenerV2;

        // Must run before login, which reads mGetCredentialRequest.
        initRequestBeforeCallLogin(googleClientId);
        // A null request means initRequestBeforeCallLogin threw and has already reported
        // onFailedV2.
        if (mGetCredentialRequest != null) {
            login(activity);
        }
    }
    
    private void login(Activity activity) {
        try {
            LogCatU.i("MT-Google V2 GoogleLoginHelper-login() start");

            // If this signal is cancelled, the cancel listener posts onFailedV2 to the main
            // thread.
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogCatU.i("MT-Google V2 google-login-cancel");
                            if (onGoogleLoginResultListenerV2 != null) {
                                //-->callback login cancel
                                onGoogleLoginResultListenerV2.onFailedV2();
                            }
                        }
                    });
                }
            });
            // Created from the activity for each login.
            credentialManager = CredentialManager.Companion.create(activity);
            // Returns at once; onResult or onError runs later on credentialExecutor, which is why
            // both post their work to mainHandler.
            credentialManager.getCredentialAsync(activity,
                    mGetCredentialRequest, cancellationSignal,
                    credentialExecutor,
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onResult(final GetCredentialResponse result) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogCatU.i("MT-Google V2 CredentialManagerCallback onResult");
                                    handleSignIn(result);
                                }
                            });
                        }

                        @Override
                        public void onError(final GetCredentialException error) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Without a listener the error is only logged.
                                    LogCatU.e("MT-Google V2 CredentialManagerCallback Error = " + error);
                                    if (onGoogleLoginResultListenerV2 != null) {
                                        // NoCredentialException means no matching Google
                                        // credential was offered, and it gets its own callback;
                                        // every other GetCredentialException becomes onFailedV2.
                                        if (error instanceof NoCredentialException) {
                                            LogCatU.w("MT-Google V2 google-login-V2-error, " +
                                                    "type is a NoCredentialException, so, " +
                                                    "then callback to onNeedV1LoginOrFailed");
                                            onGoogleLoginResultListenerV2.onIfNeedV1LoginOrFailedV2();
                                        } else {
                                            LogCatU.e("MT-Google V2 google-login-V2-error, " +
                                                    "type is not a NoCredentialException, " +
                                                    "then callback to onFailed");
                                            onGoogleLoginResultListenerV2.onFailedV2();
                                        }
                                    }
                                }
                           });
                        }
                    });
            LogCatU.i("MT-Google V2 GoogleLoginHelper-login() getCredentialAsync run");
        } catch (Exception e) {
            LogCatU.e("MT-Google V2 GoogleLoginHelper-login(), try-catch-exception:" + e);
            if (onGoogleLoginResultListenerV2 != null) {
                //-->callback login failed
                onGoogleLoginResultListenerV2.onFailedV2();
            }
        }
    }

    private void handleSignIn(GetCredentialResponse result) {
        try {
            // Runs on the main thread, posted from onResult.
            Credential credential = result.getCredential();
            // Passkey and password credentials are only logged here, so no listener callback
            // follows for them.
            if (credential instanceof PublicKeyCredential) {
                LogCatU.i("MT-Google V2 google-login-ok: PublicKeyCredential");
            } else if (credential instanceof PasswordCredential) {
                LogCatU.i("MT-Google V2 google-login-ok: PasswordCredential");
            } else if (credential instanceof CustomCredential) {

                LogCatU.i("MT-Google V2 google-login-ok: CustomCredential, pre to analysis it");

                // The type string is checked before parsing, because createFrom expects the data
                // of a Google ID token credential; a parse failure lands in the outer catch as
                // onFailedV2.
                if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {

                    GoogleIdTokenCredential googleIdTokenCredential =
                            GoogleIdTokenCredential.Companion.createFrom(
                                    ((CustomCredential) credential).getData()
                            );

                    final String idToken = googleIdTokenCredential.getIdToken();

                    if (onGoogleLoginResultListenerV2 != null) {
                        // A null or empty token counts as failure, so onSuccessV2 always receives
                        // a non-empty token.
                        if (StringU.isNullOrEmpty(idToken)) {
                            LogCatU.e("MT-Google V2 google-login-error: idToken is null");
                            onGoogleLoginResultListenerV2.onFailedV2();
                            return;
                        }
                        // Only the ID token is passed on; unlike the V1 flow, no account id or
                        // email is reported.
                        onGoogleLoginResultListenerV2.onSuccessV2(idToken);
                    }

                    // Use googleIdTokenCredential and extract id to validate and
                    // authenticate on your server.
                } else {
                    // A custom credential of another type is treated as a failed login.
                    LogCatU.e("MT-Google V2 google Unexpected type of credential 1");
                    if (onGoogleLoginResultListenerV2 != null) {
                        //-->callback login failed
                        onGoogleLoginResultListenerV2.onFailedV2();
                    }
                }
            } else {
                LogCatU.e("MT-Google V2 google Unexpected type of credential 2");
                if (onGoogleLoginResultListenerV2 != null) {
                    //-->callback login failed
                    onGoogleLoginResultListenerV2.onFailedV2();
                }
            }
        } catch (Exception e) {
            // Any exception in reading or parsing the credential becomes onFailedV2 when a
            // listener is set.
            LogCatU.e("MT-Google V2 GoogleLoginHelper-handleSignIn() , try-catch-exception:" + e);
            if (onGoogleLoginResultListenerV2 != null) {
                //-->callback login failed
                onGoogleLoginResultListenerV2.onFailedV2();
            }
        }
    }

    public void logoutV2(Activity activity, String googleClientId) {
        LogCatU.i("MT-Google V2 GoogleLoginOut");

        // The client id only gates the call here; the clear request carries no id.
        if (StringU.isNullOrEmpty(googleClientId)) {
            LogCatU.w("MT-Google V2 GoogleLoginOut onError：googleClientId is null");
            return;
        }

        try {
            ClearCredentialStateRequest clearCredentialStateRequest =
                    new ClearCredentialStateRequest();

            // Cancellation of logout is only logged.
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    LogCatU.w("MT-Google V2 GoogleLoginOut onCancel");
                }
            });
            // Reuses the manager from the last login, or creates one when logout runs first in
            // this process.
            if (credentialManager == null) {
                credentialManager = CredentialManager.Companion.create(activity);
                LogCatU.i("MT-Google V2 Google Account GoogleLoginOut, " +
                        "credentialManager is null, create it for logout call.");
            }

            LogCatU.i("MT-Google V2 clearCredentialStateAsync");
            // Its callbacks run on credentialExecutor and only log; nothing is posted to the main
            // thread and no listener is told the outcome.
            credentialManager.clearCredentialStateAsync(
                    clearCredentialStateRequest, cancellationSignal,
                    credentialExecutor,
                    new CredentialManagerCallback<Void, ClearCredentialException>() {
                        @Override
                        public void onResult(Void result) {
                            LogCatU.i("MT-Google V2 Google Account GoogleLoginOut onSuccess");
                        }

                        @Override
                        public void onError(ClearCredentialException e) {
                            LogCatU.w("MT-Google V2 Google Account GoogleLoginOut onError:" + e);
                            LogCatU.i("MT-Google V2 Google Account GoogleLoginOut, " +
                                    "logout failed. Probably because " +
                                    "the user isn't logged in to google");
                        }
                    });
            // Written right after the request is dispatched, before its result is known.
            LogCatU.i("MT-Google V2 Google Account GoogleLoginOut, logout called");
        } catch (Exception e) {
            LogCatU.w("MT-Google V2 GoogleLoginHelper-logout(), try-catch-exception:" +
                    e);
        }
    }

    private void initRequestBeforeCallLogin(String googleClientId) {
        try {
            // Offers every Google account on the device rather than only previously authorized
            // ones, and with auto-select off the user must pick an account.
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(googleClientId)
                    .setAutoSelectEnabled(false)
                    .build();

            mGetCredentialRequest = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();

            LogCatU.i("MT-Google V2 google-login-initRequest run done");
        } catch (Exception e) {
            LogCatU.e("MT-Google V2 GoogleLoginHelper-initRequest(), try-catch-exception:" + e);
            // Cleared so startGoogleLoginV2 skips login instead of reusing a request built by an
            // earlier call.
            mGetCredentialRequest = null;
            if (onGoogleLoginResultListenerV2 != null) {
                //-->callback login failed
                onGoogleLoginResultListenerV2.onFailedV2();
            }
        }
    }

    /**
     * onSuccessV2 gets a non-empty ID token; onIfNeedV1LoginOrFailedV2 fires only for
     * NoCredentialException, and onFailedV2 covers the other failures and cancellation.
     */
    public interface OnGoogleLoginResultListenerV2 {
        void onSuccessV2(String idToken);
        void onFailedV2();
        void onIfNeedV1LoginOrFailedV2();
    }
}
