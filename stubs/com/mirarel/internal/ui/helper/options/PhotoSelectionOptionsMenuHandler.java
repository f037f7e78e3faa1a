// Stand-in for the photo-picker library (com.mirarel): handlers of the picker's options menu.
package com.mirarel.internal.ui.helper.options;

import com.mirarel.internal.misc.ui.helper.options.OptionsMenuHandler;
import com.mirarel.internal.ui.PhotoSelectionActivity;

/**
 * Handler of a {@link PhotoSelectionOptionsMenu} item; it returns whether it consumed the item,
 * as onOptionsItemSelected does.
 */
public interface PhotoSelectionOptionsMenuHandler extends OptionsMenuHandler<PhotoSelectionActivity, Boolean> {
}
