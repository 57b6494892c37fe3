// Stand-in for legacy Google Sign-In (com.google.android.gms:play-services-auth), GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Starts nothing by itself: the host answers it through onActivityResult and getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        GoogleSignIn.pendingServerClientId = options.getServerClientId();
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }
}
