// Stand-in for AdMob's AdError (a service not rebuilt here): no ad is ever shown, so no error is ever made.
package com.google.android.gms.ads;

public class AdError {
}
