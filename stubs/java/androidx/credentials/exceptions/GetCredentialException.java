// Stand-in for AndroidX Credential Manager (androidx.credentials:credentials), GetCredentialException.
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
    GetCredentialException(CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
    }
}
