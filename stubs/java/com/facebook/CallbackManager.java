// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login / facebook-core), CallbackManager. Login results
// are delivered by the LoginManager stand-in itself, so onActivityResult has nothing left to route.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> true;
        }
    }
}
