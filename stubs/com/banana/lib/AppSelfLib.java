// Stand-in for the maker's store, rating and ads library (not the real library). It opens the
// store page through a market: link, lets every banner show on the AdView stand-in, and asks
// for no rating.
package com.banana.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppSelfLib {

    private AppSelfLib() {
    }

    public static void openGooglePlayNewApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isEnableBannerAds(Context context, String key, String since, int days) {
        return true;
    }

    public static void showRateActivityNewStyleHighScore(Context context, int score, String mail,
            String appName) {
    }
}
