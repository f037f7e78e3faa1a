// Stand-in for the photo-picker library (com.mirarel): items the picker's menu does not know.
package com.mirarel.internal.ui.helper.options;

import android.view.MenuItem;

import com.mirarel.internal.ui.PhotoSelectionActivity;

/**
 * Consumes nothing, so the activity hands the item on to the framework (e.g. the up button).
 */
public class UnknownMenuHandler implements PhotoSelectionOptionsMenuHandler {

    @Override
    public Boolean handle(PhotoSelectionActivity activity, MenuItem item) {
        return false;
    }

}
