// Stand-in for the photo-picker library (com.mirarel): the action behind one options menu item.
package com.mirarel.internal.misc.ui.helper.options;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Runs the action of one {@link android.view.MenuItem} of an {@link OptionsMenu} on its activity.
 *
 * @param <A> the activity that shows the menu
 * @param <R> what the action returns to the activity
 */
public interface OptionsMenuHandler<A extends Activity, R> {

    R handle(A activity, MenuItem item);

}
