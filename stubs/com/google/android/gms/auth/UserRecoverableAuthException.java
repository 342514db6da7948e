// Stand-in for Google sign-in's UserRecoverableAuthException (play-services-auth-base; sign-in services are not
// rebuilt here): an auth failure the user can resolve through the intent it carries; the Google API client for
// Android wraps it in UserRecoverableAuthIOException and reads getIntent().
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
