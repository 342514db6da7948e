// Stand-in for Google sign-in's GooglePlayServicesAvailabilityException (play-services-auth-base; sign-in
// services are not rebuilt here): the Google API client for Android wraps it and reads getConnectionStatusCode().
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
