// Stand-in for AndroidX Credential Manager (androidx.credentials:credentials), NoCredentialException: no credential to offer.
package androidx.credentials.exceptions;

public final class NoCredentialException extends GetCredentialException {
    public NoCredentialException(CharSequence errorMessage) {
        super(errorMessage);
    }
}
