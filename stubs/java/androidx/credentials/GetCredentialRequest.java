// Stand-in for AndroidX Credential Manager (androidx.credentials:credentials), GetCredentialRequest.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public final class GetCredentialRequest {
    private final List<CredentialOption> credentialOptions;

    private GetCredentialRequest(List<CredentialOption> credentialOptions) {
        this.credentialOptions = credentialOptions;
    }

    public List<CredentialOption> getCredentialOptions() {
        return credentialOptions;
    }

    public static final class Builder {
        private final List<CredentialOption> credentialOptions = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption credentialOption) {
            credentialOptions.add(credentialOption);
            return this;
        }

        public GetCredentialRequest build() {
            // An empty option list is accepted here, while the library's GetCredentialRequest
            // rejects one with IllegalArgumentException.
            return new GetCredentialRequest(new ArrayList<>(credentialOptions));
        }
    }
}
