// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2), GamesSignInClient (made by PlayGames).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {
    Task<AuthenticationResult> isAuthenticated();

    Task<AuthenticationResult> signIn();
}
