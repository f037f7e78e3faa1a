/*
 * Loads the app's typefaces from the assets "font" folder by file name.
 */
package com.calbevik.whichz.util;

import android.graphics.Typeface;

import com.calbevik.whichz.App;

@Deprecated
public class Font {

    public static String LIGHT = "Titillium-LightUpright.otf";
    public static String BOLD = "Titillium-SemiboldUpright.otf";
    public static Typeface getFont(String font) {
        // Creates a new Typeface on every call; getLightFont reads
        // "font/Titillium-LightUpright.otf".
        return Typeface.createFromAsset(App.getInstance().getApplicationContext().getAssets(), "font/"+font);
    }

    public static Typeface getLightFont() {
        return getFont(LIGHT);
    }

    public static Typeface getBoldFont() {
        return getFont(BOLD);
    }

}
