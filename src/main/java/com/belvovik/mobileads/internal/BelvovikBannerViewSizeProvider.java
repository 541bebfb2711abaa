package com.belvovik.mobileads.internal;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

/**
 * The class is responsible for creating an instance of the required LayoutParams object and for describing the
 * device type, resolution and orientation.
 */
public class BelvovikBannerViewSizeProvider {

    public enum bannerHeight {
        /**
         * Heights are in dp and become pixels in getBannerSize.
         */
        phone(50), tablet(90);
        public int height = 0;

        bannerHeight(int val) {
            height = val;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * This method creates an instance of LayoutParams
     */
    public FrameLayout.LayoutParams getBannerSize(Context cxt) {
        float density = getDensity(cxt);
        int heightVal = bannerHeight.phone.getHeight(); // default height for
                                                        // phone device

        bannerHeight device = deviceType(cxt);
        if (device != null) {
            heightVal = device.getHeight();
        }
        // For example, a phone at density 2.0 gets 50 * 2.0 = 100 px; the fraction is truncated by
        // the cast.
        float calculated = heightVal * density;
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) calculated);
    }

    /**
     * 
     * @param cxt
     *            Activity context
     * @return phone or tablet device type.
     */
    protected bannerHeight deviceType(Context cxt) {
        float density = getDensity(cxt);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) cxt).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // For example, 1920 px at density 2.0 is 960 dp, which is above 720, so the device counts
        // as a tablet. heightPixels follows the current orientation, so a rotation can change the
        // result.
        float heightInDP = height / density;

        return heightInDP > 720 ? bannerHeight.tablet : bannerHeight.phone;
    }

    /**
     * 
     * @param cxt
     *            Application Context
     * @return logical density of the screen
     */
    public float getDensity(Context cxt) {
        return cxt.getResources().getDisplayMetrics().density;
    }

    /**
     * Method that returns the device orientation
     * 
     * @param cxt
     *            Activity context
     * @return portrait "p" or landscape "l"
     */
    public String getDeviceOrientation(Context cxt) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) cxt).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A square screen counts as landscape.
        return metrics.heightPixels > metrics.widthPixels ? "p" : "l";
    }

    /**
     * @param cxt
     *            Activity context
     * @return a string descriptor of the device type ("p" or "t") followed by its resolution ("hd" or "sd")
     */
    public String getDeviceDid(Context cxt) {
    	float density = getDensity(cxt);
        String deviceDid = "p"; // default phone
        bannerHeight device = deviceType(cxt);
        if (device != null) {
            switch (device) {
            case phone:
                deviceDid = "p";
                break;
            case tablet:
                deviceDid = "t";
                break;
            default:
                break;
            }
        }       
        // determine device resolution
        if (density >=2) {
                deviceDid += "hd";
        } else {
                deviceDid += "sd";
        }
        
        return deviceDid;
    }
}
