// Stand-in for Google sign-in's GoogleAuthException (play-services-auth-base; sign-in services are not rebuilt
// here): the Google API client for Android catches and wraps it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
