/*
 * Shows one tutorial page: an image, a title and a description, each passed as a resource ID in
 * the fragment arguments under the TUTORIAL_ keys. A missing key reads as 0, which means "not
 * supplied".
 */
package com.calbevik.whichz.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevik.whichz.R;
import com.calbevik.whichz.manager.FontManager;

public class TutorialFragment extends Fragment {

    public static final String TUTORIAL_IMAGE = "image";
    public static final String TUTORIAL_DESC = "description";
    public static final String TUTORIAL_TITLE = "title";

    private TextView tvTitle;
    private TextView tvDescription;
    private ImageView image;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial,container, false);

        Bundle bundle = getArguments();
        // Resource IDs are non-zero, so 0 marks an absent entry in all three reads.
        int imageId = bundle.getInt(TUTORIAL_IMAGE,0);
        int textId = bundle.getInt(TUTORIAL_DESC,0);
        int titleId = bundle.getInt(TUTORIAL_TITLE,0);

        // With no image ID, the ImageView keeps whatever the layout declares, and the image field
        // stays null.
        if(imageId != 0) {
            image = (ImageView) rootView.findViewById(R.id.tutorial_imageView);
            image.setImageResource(imageId);
        }

        tvTitle = (TextView)rootView.findViewById(R.id.tutorial_text_header);
        tvDescription = (TextView) rootView.findViewById(R.id.tutorial_text_description);
        // The bold and light fonts are applied before any text is set, even when the text ends up
        // empty.
        tvTitle.setTypeface(FontManager.getBoldFont());
        tvDescription.setTypeface(FontManager.getLightFont());

        if(textId != 0){
            tvDescription.setText(getString(textId));
        } else {
            // Missing text is set to empty rather than left alone, so any placeholder text in the
            // layout is cleared.
            tvDescription.setText("");
        }

        if(titleId != 0){
            tvTitle.setText(getString(titleId));
        } else {
            tvTitle.setText("");
        }

        return rootView;
    }
}
