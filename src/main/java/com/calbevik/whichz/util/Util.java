package com.calbevik.whichz.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calbevik.whichz.R;

import tr.com.bralabex.kutil.util.AppUtil;

/**
 * Sizes of the app's lists and keyboard handling.
 */
public class Util {

    /**
     * Height of a choice row: a third of the screen left under the status bar and the toolbar,
     * as DeprecatedBaseRecyclerAdapter sizes its rows.
     */
    public static int getRecyclerViewItemHeight(Context context) {
        int toolBarHeight = context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        return (AppUtil.getAppScreenHeight(context) - toolBarHeight) / 3;
    }

    /**
     * Hides the soft keyboard opened for the view.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
