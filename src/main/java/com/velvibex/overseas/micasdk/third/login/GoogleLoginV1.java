/*
 * Signs a user in with a Google account through the Play services sign-in client and reports the
 * account id, email and ID token to a listener. A start call first tries the cached signed-in
 * account and calls back at once if it still has an unexpired ID token. Otherwise it builds a
 * client and launches the sign-in screen, and the host activity must forward its result to
 * onActivityResultWhenGoogleLoginResultV1. The singleton keeps the client, request code and
 * listener between those calls, and each new start overwrites them. Logout reuses the stored
 * client or builds one with the same options.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;
import com.safedk.android.utils.Logger;

/**
 * 调用 gms google-login-api Google登录谷歌账号。
 * V1 get credential from GoogleSignInClient
 */
public class GoogleLoginV1 {
    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM's
     * class initialization makes that creation thread-safe without locking.
     */
    private static class SingleHolder {
        private static final GoogleLoginV1 INSTANCE = new GoogleLoginV1();
    }

    public static GoogleLoginV1 getInstance() {
        return SingleHolder.INSTANCE;
    }
    private GoogleLoginV1() {

    }

    /**
     * Built by createGoogleClient or lazily by logoutV1, and shared by login and logout.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Placeholder until the first start call; results are matched against it in
     * onActivityResultWhenGoogleLoginResultV1.
     */
    private int requestCodeForOnActivityResult = -12345;
    /**
     * Only the latest start call's listener receives results, including those of a sign-in screen
     * opened by an earlier call.
     */
    private OnGoogleLoginResultListenerV1 onGoogleLoginResultListenerV1;

    public void startGoogleLoginV1(Activity activity, String googleClientId,
                           int requestCodeForOnActivityResult,
                           OnGoogleLoginResultListenerV1 onGoogleLoginResultListenerV1) {

        // Stored before any work so the later activity result and the failure paths inside
        // createGoogleClient use this call's code and listener.
        this.requestCodeForOnActivityResult = requestCodeForOnActivityResult;
        this.onGoogleLoginResultListenerV1 = onGoogleLoginResultListenerV1;

        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

            // The cached account is reused only when it exists, holds an ID token and is not
            // expired; any other case goes through the interactive sign-in.
            if (account == null ||
                    account.getIdToken() == null || account.isExpired()) {
                createGoogleClient(activity,googleClientId);
                // A failed build has already reported onFailedV1 and left no client.
                if (mGoogleSignInClient == null) {
                    return;
                }

                // The answer comes back later through the activity's onActivityResult with this
                // request code, not through this method.
                loggedStartActivityForResult(activity,
                        mGoogleSignInClient.getSignInIntent(),
                        requestCodeForOnActivityResult);
            } else {
                // Fast path: no screen is shown and the listener gets the cached account's id,
                // email and token directly.
                if (onGoogleLoginResultListenerV1 != null) {
                    onGoogleLoginResultListenerV1.onSuccessV1(account.getId(),
                            account.getEmail(), account.getIdToken());
                }
            }
        } catch (Exception e) {
            // Any runtime failure while reading the cached account or launching sign-in ends as a
            // single onFailedV1.
            LogCatU.w("MT-Google V1 google-login-error(WARN):" + e);
            if (onGoogleLoginResultListenerV1 != null) {
                //-->callback login failed
                onGoogleLoginResultListenerV1.onFailedV1();
            }
        }
    }

    public void onActivityResultWhenGoogleLoginResultV1(int requestCode, int resultCode, Intent data) {
        try {
            // Results with other request codes are ignored, so the activity can forward every
            // result here.
            if (requestCode == requestCodeForOnActivityResult) {

                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(data);

                // Each null-task, ApiException or other exception path below ends in onFailedV1,
                // so a caller sees exactly one callback per handled result.
                if (task == null) {
                    Log.e("MT-Google V1", "google-login-error: task is null");

                    if (onGoogleLoginResultListenerV1 != null) {
                        //-->callback login failed
                        onGoogleLoginResultListenerV1.onFailedV1();
                    }
                } else {
                    LogCatU.i("MT-Google V1 onActivityResultWhenGoogleLoginResultV1, " +
                            "task: " + task.isSuccessful() + " | isCanceled:" + task.isCanceled());

                    try {
                        // getResult(ApiException.class) throws the ApiException itself when
                        // sign-in failed or was cancelled; any other failure surfaces as a runtime
                        // exception caught by the outer catch.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        if (onGoogleLoginResultListenerV1 != null) {
                            onGoogleLoginResultListenerV1.onSuccessV1(account.getId(),
                                    account.getEmail(), account.getIdToken());
                        }
                    } catch (ApiException e) {
                        String msg = e.getMessage();
                        Log.e("MT-Google V1", "google-login-api-exception:" + msg);

                        if (onGoogleLoginResultListenerV1 != null) {
                            //-->callback login failed
                            onGoogleLoginResultListenerV1.onFailedV1();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogCatU.w("MT-Google V1 google-login-error(WARN):" + e);

            if (onGoogleLoginResultListenerV1 != null) {
                //-->callback login failed
                onGoogleLoginResultListenerV1.onFailedV1();
            }
        }
    }

    /**
     * Google登出谷歌账号
     * @param activity 界面Activity
     * @param googleClientId 项目配置的谷歌客户端ID
     */
    public void logoutV1(Activity activity, String googleClientId) {
        // An empty client id ends logout at once without touching the stored client.
        if (StringU.isNullOrEmpty(googleClientId)) return;

        try {
            // Logout may run before any login in this process, so a client with the same options
            // as createGoogleClient is built here.
            if (mGoogleSignInClient == null) {
                GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(googleClientId)
                        .build();

                mGoogleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
                LogCatU.i("MT-Google V1 Google Account GoogleLoginOut, " +
                        "mGoogleSignInClient is null, create it for logout call.");
            }

            Task<Void> task = mGoogleSignInClient.signOut();
            // The listener is tied to the activity and is dropped if that activity stops before
            // signOut completes; either outcome is only logged and no listener callback is made.
            task.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        LogCatU.i("MT-Google V1 Google Account GoogleLoginOut, logout success.");
                    } else {
                        // Did not logout
                        LogCatU.i("MT-Google V1 Google Account GoogleLoginOut, " +
                                "logout failed. Probably because " +
                                "the user isn't logged in to google");
                    }
                }
            });
            // Written right after signOut is dispatched, before its result is known.
            LogCatU.i("MT-Google V1 Google Account GoogleLoginOut, logout called");
        } catch (Exception e) {
            LogCatU.w("MT-Google V1 google-logout-error(WARN):" + e);
        }
    }

    /**
     * Replaces mGoogleSignInClient on every call. On failure it reports onFailedV1 to the current
     * listener and leaves no client.
     */
    public void createGoogleClient(Activity activity, String googleClientId) {
        try{

            // Default sign-in plus the email and an ID token issued for this server client id.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(googleClientId)
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(activity,
                    googleSignInOptions);
        }catch (Exception e){
            LogCatU.w("MT-Google V1 google-login-error(WARN):" + e);
            // Cleared so startGoogleLoginV1 sees null and stops instead of using a client from an
            // earlier call.
            mGoogleSignInClient = null;

            if (onGoogleLoginResultListenerV1 != null) {
                //-->callback login failed
                onGoogleLoginResultListenerV1.onFailedV1();
            }
        }
    }

    // Logged wrapper around startActivityForResult that skips a null intent
    public static void loggedStartActivityForResult(Activity activity,
            Intent intent, int requestCode) {
        // This debug line is written even when the intent turns out to be null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * onSuccessV1 receives the account id, email and ID token in that order; onFailedV1 carries no
     * detail.
     */
    public interface OnGoogleLoginResultListenerV1 {
        void onSuccessV1(String googleId, String email, String token);
        void onFailedV1();
    }
}
