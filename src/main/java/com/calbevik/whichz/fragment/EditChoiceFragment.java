/*
 * Lets the user add text to the choice the CreatePollActivity host currently holds. The choice is
 * fetched while the view is built, its image is loaded into the preview once the activity exists,
 * and submit stores the trimmed text, hides the keyboard and hands the choice back to the host.
 */
package com.calbevik.whichz.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;
import com.calbevik.whichz.activity.CreatePollActivity;
import com.calbevik.whichz.common.View.KEditText;
import com.calbevik.whichz.manager.FontManager;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Choice;
import com.calbevik.whichz.util.Util;

public class EditChoiceFragment extends Fragment implements View.OnClickListener {

	public static final String IMAGE = "image";
	public static final String IMAGE_PATH = "imagePath";
	public static final String IMAGE_TEXT = "imageText";

	private ImageView imageView;
	private Bitmap image;
	private Choice choice;
	private KEditText editText;
	private ImageButton submitBtn;
	private ImageButton cancelBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_edit_choice, container, false);
		initializeViews(v);
		initializeViewValues();
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The preview is only loaded under a CreatePollActivity host, using the choice's image
		// path and the app's created-image size.
		if (CreatePollActivity.class.isInstance(getActivity())) {
			ResourceManager.getInstance().loadBitmapFromGallery(choice.getImageUrl(), App.getInstance().getCreatedImageSize(), imageView);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_choice_ib_submit: {
				// The text is saved before the keyboard is hidden and the choice is returned, so
				// the host receives the edited value.
				choice.setText(getText());
				Util.hideKeyboard(editText);
				((CreatePollActivity)getActivity()).goBackWithNewChoice(choice);
			}
			break;
		}
	}

	private void initializeViews(View v) {
		imageView = (ImageView) v.findViewById(R.id.edit_choice_iw_image);
		editText = (KEditText) v.findViewById(R.id.edit_choice_et_text);
		submitBtn = (ImageButton) v.findViewById(R.id.edit_choice_ib_submit);
	}
	
	private void initializeViewValues() {
		// The host must be a CreatePollActivity; the choice fetched here is the one that
		// onActivityCreated and onClick work on.
		choice = ((CreatePollActivity)getActivity()).getCurrentChoice();
		editText.setTypeface(FontManager.getLightFont());
		submitBtn.setOnClickListener(this);
	}

	private String getText() {
		// Surrounding whitespace is dropped, e.g. "  red  " becomes "red".
		return editText.getText().toString().trim();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
