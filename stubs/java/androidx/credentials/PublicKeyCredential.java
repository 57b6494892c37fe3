// Stand-in for AndroidX Credential Manager (androidx.credentials:credentials), PublicKeyCredential (type tests only; never returned here).
package androidx.credentials;

import android.os.Bundle;

public final class PublicKeyCredential extends Credential {
    private PublicKeyCredential() {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", new Bundle());
    }
}
