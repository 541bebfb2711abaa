// Stand-in for AppBrain's banner: it loads as it is made and shows a solid placeholder with the
// network's name. Nothing goes to a network.
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AppBrainBanner extends TextView {

    public AppBrainBanner(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumWidth((int) (320 * context.getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.rgb(106, 27, 154));
        setTextColor(Color.WHITE);
        setText("AppBrain");
    }
}
