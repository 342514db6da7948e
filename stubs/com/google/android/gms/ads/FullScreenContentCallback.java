// Stand-in for AdMob's FullScreenContentCallback (a service not rebuilt here): since no ad ever loads, no ad is
// shown and this is never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
