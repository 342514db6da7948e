// Stand-in for AdMob's InterstitialAdLoadCallback (a service not rebuilt here): InterstitialAd.load never loads an
// ad, so this is never called.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
