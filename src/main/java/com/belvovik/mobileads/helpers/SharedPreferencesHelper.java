package com.belvovik.mobileads.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class provides a method for retrieving a shared preferences object containing data used by belvovik library
 * 
 */
public final class SharedPreferencesHelper {

    public final static String BELVOVIK_SETTINGS_KEY = "belvovikSettings";

    public static SharedPreferences getSharedPreferences(Context context) {

        // All helper data lives in this one private file, so renaming it leaves the values stored
        // earlier behind.
        return context.getSharedPreferences(BELVOVIK_SETTINGS_KEY, Context.MODE_PRIVATE);
    }
}
