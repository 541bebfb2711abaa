// Stand-in for AppBrain's SDK entry point; init has nothing to set up here.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    public static void init(Context context) {
    }
}
