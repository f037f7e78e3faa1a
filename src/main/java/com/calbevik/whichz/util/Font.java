package com.calbevik.whichz.util;

import android.graphics.Typeface;

import com.calbevik.whichz.App;

/**
 * Loads the Titillium fonts bundled under assets/font.
 */
@Deprecated
public class Font {

    public static String LIGHT = "Titillium-LightUpright.otf";
    public static String BOLD = "Titillium-SemiboldUpright.otf";
    public static Typeface getFont(String font) {
        // Each call creates a new Typeface from the asset; a missing file throws at runtime.
        Typeface typeFace = Typeface.createFromAsset(App.getInstance().getApplicationContext().getAssets(), "font/"+font);
        return typeFace;
    }

    public static Typeface getLightFont() {
        Typeface typeFace = getFont(LIGHT);
        return typeFace;
    }

    public static Typeface getBoldFont() {
        Typeface typeFace = getFont(BOLD);
        return typeFace;
    }

}
