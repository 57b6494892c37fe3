// Stand-in for AndroidX Credential Manager (androidx.credentials:credentials), CredentialManager with the Google
// provider folded in: a GetGoogleIdOption is answered from stubs.StubDevice's Google account with a
// CustomCredential of TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, or NoCredentialException when there is none.
// Kotlin's companion is the static field Companion. Callbacks run on the given executor.
package androidx.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

import stubs.StubDevice;

public interface CredentialManager {
    Companion Companion = new Companion();

    final class Companion {
        private Companion() {
        }

        public CredentialManager create(Context context) {
            return new CredentialManager() {
            };
        }
    }

    /**
     * Here the context and cancellation signal are ignored and no account picker appears. The
     * library shows its UI and honours cancellation through the signal.
     */
    default void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                    Executor executor,
                                    CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        String email = StubDevice.googleAccount();
        GetGoogleIdOption option = null;
        for (CredentialOption o : request.getCredentialOptions()) {
            if (o instanceof GetGoogleIdOption) {
                option = (GetGoogleIdOption) o;
            }
        }
        if (email == null || option == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("No credentials available")));
            return;
        }
        Bundle data = new Bundle();
        data.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN",
                StubDevice.googleIdToken(email, option.getServerClientId()));
        Credential credential = new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    default void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                           Executor executor,
                                           CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Here the call always succeeds without reading the request. The library clears state
        // through the credential providers and can fail with a ClearCredentialException.
        executor.execute(() -> callback.onResult(null));
    }
}
