/*
 * Stand-in for Google Mobile Ads (see MobileAds): the state of the ad networks after initializing.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
