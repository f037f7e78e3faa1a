package com.calbevik.whichz.manager;

import android.content.Context;
import android.graphics.Typeface;

import com.calbevik.whichz.App;

import java.util.HashMap;

import tr.com.bralabex.kutil.util.Font;

/**
 * Manage font resources and sets
 */
public class FontManager {

    /**
     * Font name for titillium semi bold
     */
    public static String BOLD = "Titillium-SemiboldUpright.otf";
    /**
     * Font name for titillium light
     */
    public static String LIGHT = "Titillium-LightUpright.otf";

    /**
     * Fonts directory name
     */
    private static String FOLDER = "font";

    /**
     * Initialize font family with registry names
     */
    public static void setup(Context context) {
        // Each font file name is registered under its own name as the key, so getFont() lookups
        // use the file name.
        HashMap<String, String> fontList = new HashMap<String, String>();

        fontList.put(BOLD, BOLD);
        fontList.put(LIGHT, LIGHT);

        // Setup must run before getLightFont or getBoldFont, since both look fonts up by the names
        // registered here.
        new Font(context, FOLDER, fontList);
    }

    /**
     * Gets light font
     */
    public static Typeface getLightFont() {
        return Font.getFont(App.getInstance(), LIGHT);
    }

    /**
     * Gets bold font
     */
    public static Typeface getBoldFont() {
        return Font.getFont(App.getInstance(), BOLD);
    }
}
