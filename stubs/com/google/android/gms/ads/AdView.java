// Stand-in for Google AdMob's banner AdView: once loaded it shows a solid placeholder with the
// network's name. Nothing goes to a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * No ad size or unit id check, unlike AdMob.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(255, 193, 7));
        setTextColor(Color.BLACK);
        setText("AdMob");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
