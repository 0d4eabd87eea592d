/*
 * Plain stand-in for the ad service's interstitial, which is not rebuilt here: there is no ad
 * server, so loadAd answers onAdLoaded on the main thread with an empty ad, and show() draws
 * nothing and reports onAdOpened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always loads; never onAdFailedToLoad, unlike the real service.
                adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        adListener.onAdOpened();
    }
}
