// Stand-in for Google sign-in's GoogleAuthUtil (play-services-auth-base; sign-in services are not rebuilt here):
// the token for an account and scope is made here from the two, without network, and carries no state to clear.
// Called by the Google API client for Android (GoogleAccountCredential).
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        byte[] grant = (accountName + " " + scope).getBytes(StandardCharsets.UTF_8);
        return "standin." + Base64.encodeToString(grant, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
