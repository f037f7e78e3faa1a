// Stand-in for the photo-picker library (com.mirarel): the SELECT item, which returns the picks.
package com.mirarel.internal.ui.helper.options;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import com.mirarel.R;
import com.mirarel.internal.ui.PhotoSelectionActivity;

import java.util.List;

/**
 * Ends the picker with RESULT_OK: the result intent's data is the first picked image and its
 * ClipData holds every pick in the order picked. With no pick the intent carries no data.
 */
public class FinishSelectMenuHandler implements PhotoSelectionOptionsMenuHandler {

    @Override
    public Boolean handle(PhotoSelectionActivity activity, MenuItem item) {
        List<Uri> picks = activity.getSelectedUris();
        if (picks.size() < activity.getMinCount()) {
            Toast.makeText(activity, activity.getString(R.string.mirarel_error_under_count,
                    activity.getMinCount()), Toast.LENGTH_SHORT).show();
            return true;
        }
        Intent result = new Intent();
        if (!picks.isEmpty()) {
            result.setData(picks.get(0));
            ClipData clip = ClipData.newRawUri(null, picks.get(0));
            for (int i = 1; i < picks.size(); i++) {
                clip.addItem(new ClipData.Item(picks.get(i)));
            }
            result.setClipData(clip);
        }
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
        return true;
    }

}
