// Stand-in for the photo-picker library (com.mirarel): the builder that starts the picker.
package com.mirarel;

import android.app.Fragment;
import android.content.Intent;

import com.mirarel.internal.ui.PhotoSelectionActivity;

import java.util.Set;

/**
 * Collects the picker options into the intent of {@link PhotoSelectionActivity}; forResult starts
 * it from the fragment, so the picks come back to the fragment's onActivityResult.
 */
public final class Mirarel {

    private final Fragment mFragment;
    private final Intent mIntent;

    private Mirarel(Fragment fragment) {
        mFragment = fragment;
        mIntent = new Intent(fragment.getActivity(), PhotoSelectionActivity.class);
    }

    public static Mirarel from(Fragment fragment) {
        return new Mirarel(fragment);
    }

    public Mirarel choose(Set<MimeType> types) {
        String[] keys = new String[types.size()];
        int i = 0;
        for (MimeType type : types) {
            keys[i++] = type.getKey();
        }
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_MIME_TYPES, keys);
        return this;
    }

    /** Fewest and most images the user may pick. */
    public Mirarel count(int min, int max) {
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_MIN_COUNT, min);
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_MAX_COUNT, max);
        return this;
    }

    /** Smallest and largest image size offered, in pixels (width * height). */
    public Mirarel quality(int minPixels, int maxPixels) {
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_MIN_PIXELS, minPixels);
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_MAX_PIXELS, maxPixels);
        return this;
    }

    /** Whether the picker offers taking a new photo with the camera. */
    public Mirarel capture(boolean enable) {
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_CAPTURE, enable);
        return this;
    }

    /** Colour resources of the text and background of the picked-count view. */
    public Mirarel bindCountViewWith(int textColorRes, int backgroundColorRes) {
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_COUNT_TEXT_COLOR, textColorRes);
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_COUNT_BACKGROUND_COLOR, backgroundColorRes);
        return this;
    }

    /** Whether the picker shows a strip of the picked images. */
    public Mirarel enableSelectedView(boolean enable) {
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_SELECTED_VIEW, enable);
        return this;
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value for the picker screen. */
    public Mirarel restrictOrientation(int orientation) {
        mIntent.putExtra(PhotoSelectionActivity.EXTRA_ORIENTATION, orientation);
        return this;
    }

    public void forResult(int requestCode) {
        mFragment.startActivityForResult(mIntent, requestCode);
    }
}
