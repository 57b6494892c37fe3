// Stand-in for AndroidX Credential Manager (androidx.credentials:credentials), PasswordCredential (type tests only; never returned here).
package androidx.credentials;

import android.os.Bundle;

public final class PasswordCredential extends Credential {
    private PasswordCredential() {
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", new Bundle());
    }
}
