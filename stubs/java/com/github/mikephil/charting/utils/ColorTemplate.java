/*
 * Stand-in for com.github.mikephil.charting.utils.ColorTemplate of the MPAndroidChart 1.x API,
 * which no registry here serves. Own code with only the members the app uses: a few palettes of
 * colours that tell slices apart.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Soft pastel tones. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(200, 230, 160), Color.rgb(250, 240, 170), Color.rgb(250, 210, 160),
            Color.rgb(170, 220, 240), Color.rgb(250, 170, 170)
    };
    /** Bright, warm tones. */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(220, 50, 90), Color.rgb(250, 150, 60), Color.rgb(250, 220, 60),
            Color.rgb(100, 200, 100), Color.rgb(60, 170, 220)
    };
    /** Strong, saturated tones. */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(190, 40, 40), Color.rgb(240, 180, 0), Color.rgb(100, 160, 40),
            Color.rgb(30, 110, 180), Color.rgb(130, 60, 160)
    };
    /** Cool, muted tones. */
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 230, 230), Color.rgb(140, 200, 200), Color.rgb(100, 160, 170),
            Color.rgb(60, 120, 140), Color.rgb(40, 80, 110)
    };
    /** Light pastel tones. */
    public static final int[] PASTEL_COLORS = {
            Color.rgb(180, 160, 220), Color.rgb(240, 190, 210), Color.rgb(190, 230, 200),
            Color.rgb(250, 220, 180), Color.rgb(170, 200, 240)
    };

    /** Android's holo light blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
