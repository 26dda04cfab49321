// Stand-in for the Google Mobile Ads SDK class LoadAdError. It serves no ad; every load fails with one.
package com.google.android.gms.ads;

/**
 * It has no code or message, unlike the SDK.
 */
public class LoadAdError {
}
