/*
 * Stand-in for Google Mobile Ads (see MobileAds): told when initializing is done.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
