package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;

/**
 * Google / Facebook login: the third-party credential is sent to the account server, then it goes
 * on as LoginP does (its request closes the loading dialog GoogleLoginTool left showing).
 */
public class LoginThirdP extends LoginP {

    /**
     * @param idToken the Google ID token from the credential manager
     */
    public void googleLoginV2(String idToken) {
        thirdLogin(User.ThirdPlatformEnum.GOOGLE, "", idToken);
    }

    public void googleLoginV1(String googleId, String idToken) {
        thirdLogin(User.ThirdPlatformEnum.GOOGLE, googleId, idToken);
    }

    public void facebookLogin(String facebookUserId, String accessToken) {
        thirdLogin(User.ThirdPlatformEnum.FACEBOOK, facebookUserId, accessToken);
    }

    private void thirdLogin(User.ThirdPlatformEnum platform, String thirdUserId, String thirdToken) {
        login(ApiClientAccount.getInstance().thirdLogin(getFragment(), platform.getName(), thirdUserId, thirdToken));
    }
}
