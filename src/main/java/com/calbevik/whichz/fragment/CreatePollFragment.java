/*
 * Builds the screen for making a new poll: a vertical list of image choices that always ends in a
 * row of create buttons, plus a timer picker and a submit button. Touching the gallery or camera
 * button in that row starts an external activity. The returned image is scaled to the app's
 * created-image size, saved, wrapped in a Choice, added to the list and passed to the host's
 * sendChoice. Picking a timer entry shows it on the timer button and passes the minutes to the
 * host. The host must be a CreatePollActivity; the fragment registers with it as the item listener
 * so the host can add choices and read them back.
 */
package com.calbevik.whichz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;
import com.calbevik.whichz.activity.CreatePollActivity;
import com.calbevik.whichz.adapter.CreateRecyclerAdapter;
import com.calbevik.whichz.listener.ButtonState;
import com.calbevik.whichz.listener.ItemListener;
import com.calbevik.whichz.listener.OnTouchListener;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Choice;
import com.mirarel.Mirarel;
import com.mirarel.MimeType;

import java.util.ArrayList;
import java.util.List;

import tr.com.bralabex.kutil.listener.ListInnerOnClickListener;
import tr.com.bralabex.kutil.util.Log;
import tr.com.bralabex.kutil.util.Size;

public class CreatePollFragment extends Fragment
        implements View.OnClickListener, ListInnerOnClickListener<Choice>, OnTouchListener, ItemListener, AdapterView.OnItemClickListener, ButtonState {

	/**
	 * Gallery and camera results are handled the same way in onActivityResult except for where the
	 * image Uri comes from; REQUEST_EDIT_CHOICE has no case there.
	 */
	public static final int REQUEST_SELECT_IMAGE = 1;
	public static final int REQUEST_TAKE_PHOTO = 2;
	public static final int REQUEST_EDIT_CHOICE = 3;

    /**
     * Each entry is "<number> <unit>" and is split on the space by onItemClick and
     * TimerArrayAdapter; positions 0 to 4 must stay in the same order as the switch in
     * onItemClick.
     */
    private String[] timerSets = {
            "10 minute", "30 minute", "60 minute", "6 hours", "24 hours"
    };

    private ImageButton cancelBtn;
	private Button submitBtn;
	private RecyclerView recyclerView;
    private View timerBtn;
    private TextView timerDigit, timerText;
    private Context context;
    private ListPopupWindow popupList;
    private CreateRecyclerAdapter adapter;
    /**
     * Target size read from App in onCreateView and handed to createBitmap for every picked or
     * captured image.
     */
    private Size createdImageSize;
	private CreatePollActivity activity;
	/**
	 * Where the camera writes the photo it takes: a new media store entry.
	 */
	private Uri photoUri;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_poll, container, false);
		// The cast fails unless the host is a CreatePollActivity; registering here lets the host
		// call addItem and getItems.
		activity = (CreatePollActivity)getActivity();
		activity.setItemListener(this);
		createdImageSize = App.getInstance().getCreatedImageSize();
		// initializeViews must run first, because it sets context and the view fields that
		// initializeViewValues configures.
		initializeViews(v);
		initializeViewValues();
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The title is reset whenever the hint changes, whether the fragment became visible or
		// hidden.
		activity.setToolbarTitle(R.string.poll_new);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored. A picked image comes as the Uri in data (only a
		// null Uri inside it is tolerated); a photo taken is at photoUri.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_SELECT_IMAGE:
				case REQUEST_TAKE_PHOTO: {
					// A camera result carries no data Uri, so the one reserved in onTouch is used;
					// a gallery result supplies its own.
					Uri uriData = requestCode == REQUEST_TAKE_PHOTO ? photoUri : data.getData();
					if (uriData != null) {
						handleSelectedImage(uriData);
					}
				}
				break;
                default:
                    break;
			}

		}

	}
	
	/**
	 * Resolves the Uri to a file path, decodes a bitmap scaled to createdImageSize, saves it, and
	 * builds the Choice from the saved image's path rather than the original, then shows it and
	 * gives it to the host.
	 */
	private void handleSelectedImage(Uri uri) {
		ResourceManager manager = ResourceManager.getInstance();
		String currentImagePath = manager.getRealPathFromURI(context, uri);
		Bitmap bitmap = manager.createBitmap(currentImagePath, createdImageSize);
		String imagePath = manager.saveImage(bitmap, null);
		Choice choice = new Choice(imagePath);
		addItem(choice);
		((CreatePollActivity)context).sendChoice(choice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.create_poll_ib_cancel: {
				activity.onBackPressed();
			}
			break;
			case R.id.create_poll_rl_time: {
				popupList.show();
			}
			break;
            case R.id.create_poll_btn_submit: {
                // Submit stays inert until the adapter activates it through changeButtonState;
                // only then does the flow move on to choosing friends.
                if (submitBtn.isActivated()) {
                    activity.beginTransaction(CreatePollActivity.FRIENDS_FRAGMENT);
                }
            } break;
            default: { }
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popupList.dismiss();
        CreatePollActivity createPollActivity = (CreatePollActivity)getActivity();
        int time;

        // Converts the row into minutes for setTimer, e.g. position 3 gives 6 * 60 = 360 and
        // position 4 gives 24 * 60 = 1440.
        switch (position) {
            case 0:
                time = 10;
                break;
            case 1:
                time = 30;
                break;
            case 2:
                time = 60;
                break;
            case 3:
                time = 6 * 60;
                break;
            case 4:
                time = 24 * 60;
                break;
            default:
                time = 60;
                break;
        }

        // The button shows the number and only the first letter of the unit, e.g. "6 hours"
        // becomes "6" and "h", and "30 minute" becomes "30" and "m".
        String s[] = timerSets[position].split(" ");
        timerDigit.setText(s[0]);
        timerText.setText(String.valueOf(s[1].charAt(0)));

        createPollActivity.setTimer(time);
    }

	@Override
	public void listInnerOnClick(int viewId, Choice model) {
		switch (viewId) {
			// Fired by the cancel button on a choice row; the matching Choice is removed from the
			// adapter.
			case R.id.create_choice_ib_cancel: {
				((CreateRecyclerAdapter)recyclerView.getAdapter()).remove(model);
			}
		}
	}
	
	@Override
	public boolean onTouch(int viewId, MotionEvent event) {
		Intent intent;
		
		// The adapter reports touches on the create-buttons row here; returning false leaves the
		// touch event unconsumed.
		switch (viewId) {
			case R.id.create_ib_use_gallery:
				intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_SELECT_IMAGE);
				break;
			case R.id.create_ib_use_camera:
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Inserting empty ContentValues reserves a new media store entry; its Uri goes to
				// the camera as EXTRA_OUTPUT and is read back from photoUri when the result
				// arrives.
				photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				break;
		}
		Log.i("Touched CREATE POOL");
		return false;
	}
	
	/**
	 * Configures an image picker limited to JPEG, 0 to 10 picks, a quality range, camera capture,
	 * a selection counter and portrait orientation, returning under REQUEST_SELECT_IMAGE.
	 */
	private void getImages() {
		Mirarel.from(this)
		         .choose(MimeType.of(MimeType.JPEG))
		         .count(0, 10)
		         .quality(300000, Integer.MAX_VALUE)
		         .capture(true)
		         .bindCountViewWith(android.R.color.white, R.color.l_background_count)
		         .enableSelectedView(true)
		         .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		         .forResult(REQUEST_SELECT_IMAGE);
	}
	
	private void initializeViews(View v) {

        context = getActivity();
        recyclerView = (RecyclerView) v.findViewById(R.id.create_poll_recycle_view);
        cancelBtn = (ImageButton) v.findViewById(R.id.create_poll_ib_cancel);
        submitBtn = (Button)v.findViewById(R.id.create_poll_btn_submit);
        timerBtn = v.findViewById(R.id.create_poll_rl_time);
        // Created here but only configured in initializeViewValues.
        popupList = new ListPopupWindow(getActivity());
        timerDigit = (TextView)v.findViewById(R.id.create_timer_btn_digit);
        timerText = (TextView)v.findViewById(R.id.create_timer_btn_text);
	}

	private void initializeViewValues() {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // The list starts with just the create-buttons row; getItems depends on that row staying
        // last.
        Choice choice = new Choice(Choice.ChoiceType.FOR_CREATE_BUTTONS);
		ArrayList<Choice> choices = new ArrayList<>();
		choices.add(choice);
        adapter = new CreateRecyclerAdapter(context, choices);
		// The adapter routes gallery and camera touches back to onTouch and enables submit through
		// changeButtonState.
		adapter.setOnTouchListener(this);
		adapter.setButtonState(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        cancelBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        timerBtn.setOnClickListener(this);
        // Submit starts inactive, so a tap does nothing until the adapter activates it.
        submitBtn.setActivated(false);
        popupList.setAdapter(new TimerArrayAdapter(getActivity(), R.layout.layout_timer, timerSets));
        popupList.setOnItemClickListener(this);
        // The popup opens under the timer button, is modal, and takes its width and left offset
        // from dimension resources.
        popupList.setAnchorView(timerBtn);
        popupList.setModal(true);
        popupList.setWidth(getActivity().getResources().getDimensionPixelSize(R.dimen.create_poll_timer_list_width));
        popupList.setHorizontalOffset(getActivity().getResources().getDimensionPixelSize(R.dimen.create_poll_timer_list_margin_left));
	}

	@Override
	public void addItem(Choice choice) {
		// A null choice is ignored.
		if (choice != null) {
			((CreateRecyclerAdapter)recyclerView.getAdapter()).add(choice);
		}
	}

    // The last item is the create-buttons row, so it is left out
    @Override
    public List<Choice> getItems() {
        ArrayList<Choice> choices = ((CreateRecyclerAdapter)recyclerView.getAdapter()).getItems();
        // Drops the trailing create-buttons row, e.g. two choices plus the row gives size 3 and
        // subList(0, 2); the result is a view backed by the adapter's list.
        return choices.subList(0, choices.size() - 1);
    }

    /**
     * Renders each timer entry into separate number and unit TextViews, keeping its own reference
     * to the array.
     */
    class TimerArrayAdapter extends ArrayAdapter<String> {

        Context context;
        int layout;
        String[] strings;

        public TimerArrayAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.context = context;
            this.layout = resource;
            this.strings = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only a missing one is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            }

            TextView tvDigit = (TextView) convertView.findViewById(R.id.timer_tv_digit);
            TextView tvText = (TextView) convertView.findViewById(R.id.timer_tv_text);

            String[] array = strings[position].split(" ");

            tvDigit.setText(array[0]);
            // The list shows the whole unit word, while the timer button shows only its first
            // letter.
            tvText.setText(array[1]);
            return convertView;
        }
    }

    @Override
    public void changeButtonState(boolean isActive) {
        submitBtn.setActivated(isActive);
    }
}
