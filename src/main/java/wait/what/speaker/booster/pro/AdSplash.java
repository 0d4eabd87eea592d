/*
 * Shows a full-screen splash while an AdMob interstitial loads, then swaps the splash for the ad.
 * The constructor stores the activity, builds the ad and a non-cancelable splash dialog, and shows
 * the dialog only when a connected network exists. It then installs a listener and starts the
 * load. When the ad loads, the listener shows it and a one-shot Timer dismisses the splash 100 ms
 * later; a failed load dismisses the splash at once. The activity, dialog, ad and timer sit in
 * static fields, so each new instance replaces what the previous one set.
 */
package wait.what.speaker.booster.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdSplash {

    /**
     * Set by the constructor before isNetworkAvailable reads it, and shared by every instance.
     */
    private static Activity activity;
    private static Timer timer = null;
    public static Dialog splashDialog = null;
    public static InterstitialAd interstitialAd = null;
    public static boolean adReady;
    private ViewGroup rootView = null;

    public AdSplash(final Activity activity, ViewGroup rootView) {
        // Must come before the network check below, because isNetworkAvailable reads this static
        // field.
        AdSplash.activity = activity;
        this.rootView = rootView;
        AdSplash.interstitialAd = new InterstitialAd(activity);
        AdSplash.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdSplash.splashDialog = new Dialog(AdSplash.activity,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splashDialog.setContentView(R.layout.splash);
        // Back presses are ignored, so only the ad listener's callbacks dismiss the splash.
        splashDialog.setCancelable(false);
        // Without a connected network the splash is never shown, though the ad load below still
        // starts.
        if (isNetworkAvailable()) {
            splashDialog.show();
        }

        // ADMOB
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.v("TAG", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.v("TAG", "onAdFailedToLoad");
                splashDialog.dismiss();

                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                Log.v("TAG", "onAdOpened");
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                Log.v("TAG", "onAdLeftApplication");
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                Log.v("TAG", "onAdLoaded");
                super.onAdLoaded();
                interstitialAd.show();
                timer = new Timer();
                // The splash is dismissed after a 100 ms delay, once show has been called on the
                // ad.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        splashDialog.dismiss();
                        // Ends the Timer's thread once its only task has run.
                        timer.cancel();
                    }
                }, 100);
            }
        });

        loadAd();
    }

    private boolean isNetworkAvailable() {
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when no network is active, or when the active one is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    private static void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);

    }


}
