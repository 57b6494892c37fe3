// Stand-in for AndroidX Credential Manager (androidx.credentials:credentials), ClearCredentialStateRequest.
package androidx.credentials;

public final class ClearCredentialStateRequest {
}
