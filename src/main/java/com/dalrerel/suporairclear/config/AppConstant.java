package com.dalrerel.suporairclear.config;

import android.graphics.Typeface;

/**
 * The app's three typefaces, loaded by MainApplication from assets/fonts/ under their names.
 */
public class AppConstant {
    public static Typeface pfRegular;
    public static Typeface pfMedium;
    public static Typeface notoscan;
}
