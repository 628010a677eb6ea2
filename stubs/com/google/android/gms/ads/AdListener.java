// Stand-in for the ad service's listener (not the real ad library): callbacks that the AdView
// stand-in never calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
