// Stand-in for AndroidX Credential Manager (androidx.credentials:credentials), CredentialOption (base of GetGoogleIdOption).
package androidx.credentials;

public abstract class CredentialOption {
}
