// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login / facebook-core), FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
}
