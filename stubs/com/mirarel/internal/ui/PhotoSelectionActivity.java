// Stand-in for the photo-picker library (com.mirarel): the screen that lists and picks images.
package com.mirarel.internal.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirarel.R;
import com.mirarel.internal.ui.helper.options.PhotoSelectionOptionsMenu;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the device's images (MediaStore) of the chosen mime types and size as a grid; a tap
 * toggles an image within the max count. The SELECT menu item returns the picks (see
 * FinishSelectMenuHandler). Options come as the EXTRA_* extras that com.mirarel.Mirarel sets.
 */
public class PhotoSelectionActivity extends Activity {

    public static final String EXTRA_MIME_TYPES = "com.mirarel.extra.MIME_TYPES";
    public static final String EXTRA_MIN_COUNT = "com.mirarel.extra.MIN_COUNT";
    public static final String EXTRA_MAX_COUNT = "com.mirarel.extra.MAX_COUNT";
    public static final String EXTRA_MIN_PIXELS = "com.mirarel.extra.MIN_PIXELS";
    public static final String EXTRA_MAX_PIXELS = "com.mirarel.extra.MAX_PIXELS";
    public static final String EXTRA_CAPTURE = "com.mirarel.extra.CAPTURE";
    public static final String EXTRA_COUNT_TEXT_COLOR = "com.mirarel.extra.COUNT_TEXT_COLOR";
    public static final String EXTRA_COUNT_BACKGROUND_COLOR = "com.mirarel.extra.COUNT_BACKGROUND_COLOR";
    public static final String EXTRA_SELECTED_VIEW = "com.mirarel.extra.SELECTED_VIEW";
    public static final String EXTRA_ORIENTATION = "com.mirarel.extra.ORIENTATION";

    private static final String STATE_SELECTED = "com.mirarel.state.SELECTED";
    private static final String STATE_CAPTURE = "com.mirarel.state.CAPTURE";
    private static final int REQUEST_CAPTURE = 1;

    private final List<Uri> mImages = new ArrayList<>();
    private final ArrayList<Uri> mSelected = new ArrayList<>();
    private LruCache<Uri, Bitmap> mThumbnails;
    private int mThumbSize;
    private int mMinCount;
    private int mMaxCount;
    private boolean mSelectedView;
    private Uri mCaptureUri;
    private BaseAdapter mAdapter;
    private TextView mCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        setContentView(R.layout.mirarel_activity_photo_selection);
        setTitle(R.string.mirarel_title);
        mMinCount = intent.getIntExtra(EXTRA_MIN_COUNT, 0);
        mMaxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 1);
        mSelectedView = intent.getBooleanExtra(EXTRA_SELECTED_VIEW, false);
        mThumbSize = getResources().getDisplayMetrics().widthPixels / 3;
        mThumbnails = new LruCache<Uri, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(Uri key, Bitmap value) {
                return value.getByteCount();
            }
        };
        if (savedInstanceState != null) {
            ArrayList<Uri> selected = savedInstanceState.getParcelableArrayList(STATE_SELECTED);
            if (selected != null) {
                mSelected.addAll(selected);
            }
            mCaptureUri = savedInstanceState.getParcelable(STATE_CAPTURE);
        }

        mCountView = (TextView) findViewById(R.id.mirarel_count);
        int textColor = intent.getIntExtra(EXTRA_COUNT_TEXT_COLOR, 0);
        int backgroundColor = intent.getIntExtra(EXTRA_COUNT_BACKGROUND_COLOR, 0);
        if (textColor != 0) {
            mCountView.setTextColor(getResources().getColor(textColor));
        }
        if (backgroundColor != 0) {
            mCountView.setBackgroundColor(getResources().getColor(backgroundColor));
        }
        if (intent.getBooleanExtra(EXTRA_CAPTURE, false)) {
            View captureButton = findViewById(R.id.mirarel_capture);
            captureButton.setVisibility(View.VISIBLE);
            captureButton.setOnClickListener(v -> capture());
        }
        findViewById(R.id.mirarel_selected_scroll).setVisibility(mSelectedView ? View.VISIBLE : View.GONE);

        GridView grid = (GridView) findViewById(R.id.mirarel_grid);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setEmptyView(findViewById(R.id.mirarel_empty));
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(mImages.get(position)));
        loadImages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_SELECTED, mSelected);
        outState.putParcelable(STATE_CAPTURE, mCaptureUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mirarel_photo_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item's action is its PhotoSelectionOptionsMenu handler; what it leaves goes on.
        return PhotoSelectionOptionsMenu.valueOf(item).getHandler().handle(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || mCaptureUri == null) {
            return;
        }
        Uri uri = mCaptureUri;
        mCaptureUri = null;
        if (resultCode != RESULT_OK) {
            // The row made for the photo stays empty: drop it.
            getContentResolver().delete(uri, null, null);
            return;
        }
        loadImages();
        if (mImages.contains(uri) && mSelected.size() < mMaxCount) {
            toggle(uri);
        }
    }

    /**
     * @return the picked images, in the order picked.
     */
    public List<Uri> getSelectedUris() {
        return Collections.unmodifiableList(mSelected);
    }

    public int getMinCount() {
        return mMinCount;
    }

    /** Queries the store for the chosen mime types, newest first, and keeps the sizes asked for. */
    private void loadImages() {
        Intent intent = getIntent();
        String[] types = intent.getStringArrayExtra(EXTRA_MIME_TYPES);
        String selection = null;
        if (types != null && types.length > 0) {
            StringBuilder in = new StringBuilder(MediaStore.Images.Media.MIME_TYPE).append(" IN (");
            for (int i = 0; i < types.length; i++) {
                in.append(i == 0 ? "?" : ",?");
            }
            selection = in.append(')').toString();
        } else {
            types = null;
        }
        long minPixels = intent.getIntExtra(EXTRA_MIN_PIXELS, 0);
        long maxPixels = intent.getIntExtra(EXTRA_MAX_PIXELS, Integer.MAX_VALUE);
        String[] projection = {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT
        };

        mImages.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, types, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                while (cursor.moveToNext()) {
                    long pixels = widthColumn < 0 || heightColumn < 0
                            ? 0 : cursor.getLong(widthColumn) * cursor.getLong(heightColumn);
                    // Images whose size the store does not know (0) are offered.
                    if (pixels > 0 && (pixels < minPixels || pixels > maxPixels)) {
                        continue;
                    }
                    mImages.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(idColumn)));
                }
            } finally {
                cursor.close();
            }
        }
        mSelected.retainAll(mImages);
        updateSelection();
    }

    private void toggle(Uri uri) {
        if (!mSelected.remove(uri)) {
            if (mSelected.size() >= mMaxCount) {
                Toast.makeText(this, getString(R.string.mirarel_error_over_count, mMaxCount),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mSelected.add(uri);
        }
        updateSelection();
    }

    /** Shows the picks: the count view, the grid's frames and, if enabled, the strip of picks. */
    private void updateSelection() {
        mCountView.setText(getString(R.string.mirarel_count, mSelected.size(), mMaxCount));
        mAdapter.notifyDataSetChanged();
        if (!mSelectedView) {
            return;
        }
        LinearLayout strip = (LinearLayout) findViewById(R.id.mirarel_selected);
        strip.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.mirarel_selected_size);
        for (Uri uri : mSelected) {
            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageBitmap(thumbnail(uri));
            view.setOnClickListener(v -> toggle(uri));
            strip.addView(view, new LinearLayout.LayoutParams(size, size));
        }
    }

    /** Makes an empty store row for the camera to write into, and starts the camera on it. */
    private void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            mCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (mCaptureUri == null) {
            Toast.makeText(this, R.string.mirarel_error_capture, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /** Decodes the image scaled down to about a grid cell, or null if it cannot be read. */
    private Bitmap thumbnail(Uri uri) {
        Bitmap bitmap = mThumbnails.get(uri);
        if (bitmap != null) {
            return bitmap;
        }
        ContentResolver resolver = getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= mThumbSize
                    && options.outHeight / (options.inSampleSize * 2) >= mThumbSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap != null) {
            mThumbnails.put(uri, bitmap);
        }
        return bitmap;
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Uri getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ContentUris.parseId(mImages.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(PhotoSelectionActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThumbSize));
            }
            Uri uri = mImages.get(position);
            view.setImageBitmap(thumbnail(uri));
            // A picked image gets a coloured frame.
            boolean picked = mSelected.contains(uri);
            int frame = picked ? getResources().getDimensionPixelSize(R.dimen.mirarel_selected_frame_width) : 0;
            view.setPadding(frame, frame, frame, frame);
            view.setBackgroundColor(picked ? getResources().getColor(R.color.mirarel_selected_frame) : Color.TRANSPARENT);
            return view;
        }
    }
}
