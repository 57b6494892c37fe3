// Stand-in for Sign in with Google for Credential Manager (com.google.android.libraries.identity.googleid:googleid), GoogleIdTokenCredential.
// Kotlin's companion is the static field Companion; createFrom reads the ID token from the credential data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    public static final Companion Companion = new Companion();

    private final String idToken;

    private GoogleIdTokenCredential(String idToken, Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public static final class Companion {
        private Companion() {
        }

        public GoogleIdTokenCredential createFrom(Bundle data) {
            String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
            if (idToken == null) {
                throw new IllegalArgumentException("Bundle has no Google ID token");
            }
            return new GoogleIdTokenCredential(idToken, data);
        }
    }
}
