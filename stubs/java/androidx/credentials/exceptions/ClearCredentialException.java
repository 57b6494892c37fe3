// Stand-in for AndroidX Credential Manager (androidx.credentials:credentials), ClearCredentialException (never raised here).
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {
}
