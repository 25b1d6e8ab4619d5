package com.velveza.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for the login screens.
 */
public class UITool {
    /** Screens up to this diagonal (inches) are phones: their screens stay in portrait. */
    public static final double ROTATE_DEVICE_INCH = 7.0;

    /** The diagonal of the screen in inches. */
    public static double getDeviceInch(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double width = dm.widthPixels / (double) dm.xdpi;
        double height = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
