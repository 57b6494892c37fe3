/*
 * Wraps Facebook login behind one shared instance that reports success, failure or cancel to a
 * caller's listener. startFacebookLogin first reuses the SDK's current access token when it is
 * unexpired and carries the email permission. Otherwise it registers a callback on LoginManager
 * through the helper's CallbackManager and launches login asking for public_profile and email.
 * That result arrives only if the hosting activity forwards its onActivityResult to
 * onActivityResultWhenFacebookLoginResult, which passes it to the same CallbackManager.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velvibex.baselib.utils.LogCatU;

import java.util.Arrays;

public class FacebookLoginHelper {

    /**
     * Created in the constructor and shared by every login attempt; this same object must receive
     * the forwarded activity results that the registered callback waits on.
     */
    private CallbackManager callbackManager;

    public interface OnFacebookResultListener {
        void onSuccess(String facebookUserId, String accessToken, long expiredTime);
        void onFailed();
        void onCancel();
    }

    private static final String FB_LOGIN_PERMISSION_PUBLIC_PROFILE = "public_profile";
    private static final String FB_LOGIN_PERMISSION_EMAIL = "email";

    public static FacebookLoginHelper getInstance()
    {
        return SingleHolder.INSTANCE;
    }

    private FacebookLoginHelper()
    {
        //1 Register Facebook callback
        callbackManager = CallbackManager.Factory.create();
    }

    private static class SingleHolder
    {
        private static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();
    }

    public void startFacebookLogin(Activity activity, final OnFacebookResultListener onFacebookResultListener) {

        //Get local login info from SDK directly.
        AccessToken localLoginAccessToken = AccessToken.getCurrentAccessToken();
        // Every condition must hold to skip the login screen; a valid token without the email
        // permission still falls through to a fresh login that requests it.
        if (localLoginAccessToken!=null
                && localLoginAccessToken.getToken()!=null
                && !localLoginAccessToken.isExpired()
                && localLoginAccessToken.getPermissions().contains(FB_LOGIN_PERMISSION_EMAIL)
            )
        {
            String userId = localLoginAccessToken.getUserId();
            String token = localLoginAccessToken.getToken();
            // Date.getTime gives the expiry as epoch milliseconds, the same unit the fresh-login
            // success path passes on.
            long userExpiredTime = localLoginAccessToken.getExpires().getTime();
            if (onFacebookResultListener != null)
            {
                // The listener is called synchronously here, before startFacebookLogin returns,
                // whereas the login path reports later from the callback.
                onFacebookResultListener.onSuccess(userId, token, userExpiredTime);
            }
            return;
        }

        // Obtain login expired time per "AccessToken.getCurrentAccessToken().getExpires().getTime()", ND get facebook UserId per "AccessToken.getCurrentAccessToken().getUserId()"

        //1 Login if necessary
        if (callbackManager == null)
        {
            callbackManager = CallbackManager.Factory.create();
        }

        //2 SDK CallbackManager save three result
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null result or a null token is reported as onFailed, the same as an SDK error,
                // so the listener cannot tell these cases apart.
                if (loginResult == null)
                {
                    Log.d("MT-Facebook", "facebook-login-failed: loginResult is null");
                    if (onFacebookResultListener != null)
                    {
                        onFacebookResultListener.onFailed();
                    }
                }
                else
                {
                    AccessToken accessToken = loginResult.getAccessToken();
                    if (accessToken==null)
                    {
                        Log.d("MT-Facebook", "facebook-login-failed: accessToken is null");
                        if (onFacebookResultListener != null)
                        {
                            onFacebookResultListener.onFailed();
                        }
                    }
                    else
                    {
                        String userId = accessToken.getUserId();//facebook-user, not device-ID
                        String token = accessToken.getToken();//access token
                        long userExpiredTime = accessToken.getExpires().getTime();
                        if (onFacebookResultListener != null)
                        {
                            onFacebookResultListener.onSuccess(userId, token, userExpiredTime);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                Log.i("MT-Facebook", "facebook-login-cancel");
                if (onFacebookResultListener != null)
                {
                    onFacebookResultListener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                // The exception message only goes to the log; the listener receives a plain
                // onFailed.
                Log.e("MT-Facebook", "facebook-login-api-exception:" + e.getMessage());
                if (onFacebookResultListener != null)
                {
                    onFacebookResultListener.onFailed();
                }
            }
        });

        //3 Start Facebook-login
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(FB_LOGIN_PERMISSION_PUBLIC_PROFILE, FB_LOGIN_PERMISSION_EMAIL));
    }

    /**
     * Clears the SDK login state, so the next startFacebookLogin finds no current token and shows
     * the login screen; a failure is logged and not rethrown.
     */
    public void logout(Activity activity)
    {
        try
        {
            LoginManager.getInstance().logOut();
        }
        catch (Exception e)
        {
            //Logout exception is only logged as a warning
            LogCatU.w("MT-Facebook facebook-logout-exception(WARN):" + e.toString());
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult; the CallbackManager picks out
     * the results that belong to Facebook login.
     */
    public void onActivityResultWhenFacebookLoginResult(int requestCode, int resultCode, Intent data)
    {
        if (callbackManager != null)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
