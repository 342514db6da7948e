// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth; sign-in services are not rebuilt here):
// the signed-in account, which is the device's Google account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
