/*
 * Stand-in for the ad network, which is not rebuilt here: no ad is fetched or shown. banner gives a
 * plain placeholder view, and displayInterstitial has no ad to show, so it calls back at once.
 */
package com.si.videosts.custom;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class loadintertialads {
    private static loadintertialads instance;

    public interface MyCallback {
        void callbackCall();
    }

    public static loadintertialads getInstance() {
        if (instance == null) {
            instance = new loadintertialads();
        }
        return instance;
    }

    public View banner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        banner.setBackgroundColor(0xFFE0E0E0);
        return banner;
    }

    public void displayInterstitial(Activity activity, MyCallback callback) {
        callback.callbackCall();
    }
}
