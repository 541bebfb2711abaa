// Stand-in for Smaato's BannerView: once loaded it shows a solid placeholder with the network's
// name. Nothing goes to a network.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void asyncLoadNewBanner() {
        setBackgroundColor(Color.rgb(0, 121, 107));
        setTextColor(Color.WHITE);
        setText("Smaato");
    }
}
