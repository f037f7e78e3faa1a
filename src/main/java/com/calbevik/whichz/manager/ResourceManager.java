package com.calbevik.whichz.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.calbevik.whichz.App;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import tr.com.bralabex.kutil.util.Log;
import tr.com.bralabex.kutil.util.Size;

/**
 * This class manage resources remote or local and helps caching methods.
 */
public class ResourceManager {

    /**
     * path of images
     */
    public static final String WHICHZ_CACHE_IMAGE = "/Images/";
    /**
     * thumbnail properties used to determine thumbnail image
     */
    public static final String THUMBNAIL = "thumbnail";
    /**
     * scroll properties used to determine scroll state
     */
    public static final String SCROLL_STATE = "isOnScroll";
    /**
     * dont add cache folder if path already exist
     */
    public static final String DONT_CONVERT_IMAGE_PATH = "dontConvertImagePath";
    /**
     * default image width
     */
    private static final int IMAGE_WIDTH = 1000;
    /**
     * image fade in duration
     */
    private static final int FADE_IN_TIME = 200;
    /**
     * This is a lazily created singleton with no locking, so the first getInstance() call is
     * expected to come from one thread.
     */
    private static ResourceManager instance;
    private LruCache<String, Bitmap> memoryCache;
    private boolean isScrolling = false;
    /**
     * Maps an image URL to the ImageViews waiting on a download already in progress; weak
     * references let those views be garbage collected.
     */
    private HashMap<String, ArrayList<WeakReference<ImageView>>> processList;

    /**
     * Constructor with memory options
     */
    public ResourceManager() {
        // Sizes are counted in KB; the cache may use half of the max heap, e.g. a 256 MB heap
        // gives 262144 KB and a 131072 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 2;

        Log.i("Max M:" + maxMemory + ", cacheSize: " + cacheSize);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit (KB) as the cache size given to the constructor.
                return bitmap.getByteCount() / 1024;
            }
        };

        processList = new HashMap<String, ArrayList<WeakReference<ImageView>>>();
    }

// region Bitmap methods

    /**
     * Creates bitmap from local path with less memory consumption
     *
     * @param imagePath local file path
     * @return if size specified resize image; null if the file does not decode
     */
    public Bitmap createBitmap(String imagePath, Size size) {
        // Decodes at a reduced sample size first, then applies the EXIF rotation, then scales so
        // the shorter side is the target width (default 1000).
        Bitmap rawBitmap = decodeSampledBitmapFromFile(imagePath, null);
        if (rawBitmap == null)
            return null;
        rawBitmap = checkBitmapForRotate(rawBitmap, imagePath);
        return createBitmap(rawBitmap, (size == null ? new Size(IMAGE_WIDTH, IMAGE_WIDTH) : size).getWidth());
    }

    public Bitmap createThumbnail(String imagePath, Size size) {
        Bitmap bitmap = createBitmap(imagePath, size);
        // Here size must not be null, unlike in createBitmap, because its width and height are
        // read directly.
        return ThumbnailUtils.extractThumbnail(bitmap, size.getWidth(), size.getHeight());
    }

    public Bitmap createBitmap(Bitmap rawBitmap, int targetW) {
        int rawBitmapWidth = rawBitmap.getWidth();
        int rawBitmapHeight = rawBitmap.getHeight();

        int newWidth = rawBitmapWidth;
        int newHeight = rawBitmapHeight;

        // scale so the shorter side matches targetW, only when both sides reach it
        if (rawBitmapHeight < targetW || rawBitmapWidth < targetW) {
        } else {
            // Example with targetW 1000: a 4000x3000 bitmap becomes 1333x1000, keeping the aspect
            // ratio.
            if (rawBitmapWidth > rawBitmapHeight) {
                float scaleRatio = (float) targetW / (float) rawBitmapHeight;
                newWidth = (int) ((float) rawBitmapWidth * scaleRatio);
                newHeight = targetW;
            } else {
                float scaleRatio = (float) targetW / (float) rawBitmapWidth;
                newWidth = targetW;
                newHeight = (int) ((float) rawBitmapHeight * scaleRatio);
            }
        }

        // Always returns a new scaled bitmap, even when the size is unchanged because a side is
        // below targetW.
        return Bitmap.createScaledBitmap(rawBitmap, newWidth, newHeight, true);
    }

    /**
     * Check if photo needs to rotate
     *
     * @return angle of rotation
     */
    public int checkBitmapForRotate(String imagePath) {
        int rotate = 0;
        int orientation = 0;
        try {
            // If EXIF cannot be read, orientation stays 0 and the image is not rotated.
            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.i("Image orientation: " + orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the pure rotations are handled; mirrored and other EXIF orientations give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        return rotate;
    }

    /**
     * Check if photo needs to rotate
     *
     * @return rotated bitmap, or the given one if no rotation is needed
     */
    public Bitmap checkBitmapForRotate(Bitmap bitmap, String imagePath) {
        int rotate = 0;
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.i("Image orientation: " + orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        // Rotating by 90 or 270 swaps width and height in the new bitmap.
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Creates bitmap from local path with less memory consumption
     *
     * @param filename local file path
     */
    public Bitmap decodeSampledBitmapFromFile(String filename, Size size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        size = size != null ? size : new Size(IMAGE_WIDTH, IMAGE_WIDTH);
        // Example: a 4000x3000 image with a 1000x1000 target gives ratios 4 and 3; the smaller, 3,
        // is used as inSampleSize.
        options.inSampleSize = calculateInSampleSize(options, size.getWidth(), size.getHeight());
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // The ratios are rounded, not floored, so a dimension can end up slightly below the
            // requested size.
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            if (halfHeight < halfWidth) {
                inSampleSize = halfHeight;
            } else {
                inSampleSize = halfWidth;
            }
        }
        return inSampleSize;
    }

// endregion

// region Disk cache

    /**
     * Gets image local path from content uri
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // Reads only the first row; the cursor is closed in finally even if reading it throws.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Create image from bitmap
     */
    public String saveImage(Bitmap bitmapImage, String customImageName) {
        File imageFile;
        if (customImageName == null) {
            // With no name given, the file is named by the current millisecond timestamp, so two
            // saves in the same millisecond would share a file.
            Long tsLong = System.currentTimeMillis();
            customImageName = tsLong.toString() + ".jpg";
        }
        imageFile = createFile(customImageName);

        try {
            FileOutputStream os = new FileOutputStream(imageFile);
            // The image is saved as JPEG at quality 100; the path is returned even if the write
            // failed.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (IOException e) {
            android.util.Log.w("saveImage", "Error writing", e);
        }

        Log.i("Image saved: " + imageFile.toString());
        return imageFile.toString();
    }

    /**
     * Create file with name
     */
    public File createFile(String fileName) {
        File folder = getFolder();
        // create dir if not exists
        if (!folder.exists()) {
            folder.mkdir();
        }
        return new File(folder, fileName);
    }

    /**
     * Create file with resource and file types
     */
    public File createFile(FileType fileType, String fileName) {
        // no name given, use a timestamp
        if (fileName == null) {
            Long tsLong = System.currentTimeMillis();
            // With a name given, the file type's extension is appended to it; with none, a
            // timestamp name is used.
            fileName = tsLong.toString() + fileType.getType();
        }
        // append extension
        else {
            fileName += fileType.getType();
        }
        File folder = getFolder();
        // create folder if not exists
        if (!folder.exists()) {
            folder.mkdir();
        }
        return new File(folder, fileName);
    }

    /**
     * Gets cache folder
     */
    public File getFolder() {
        // Uses the external cache when present and falls back to internal cache when external
        // storage is unavailable.
        File extCacheDir = App.getInstance().getApplicationContext().getExternalCacheDir();
        if (extCacheDir == null) {
            extCacheDir = App.getInstance().getApplicationContext().getCacheDir();
        }
        File cache = new File(extCacheDir, WHICHZ_CACHE_IMAGE);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Gets image name from Web URL
     */
    public String getImageNameFromWebUrl(String imageURL) {
        int startIndex = -1;
        int lastIndex = -1;
        for (int i = imageURL.length() - 1; i >= 0; i--) {
            char ch = imageURL.charAt(i);
            if (ch == '?') {
                lastIndex = i;
            }
            if (lastIndex > -1) {
                if (imageURL.charAt(i) == '/') {
                    startIndex = i + 1;
                    break;
                }
            }
        }

        // A URL without '?' has the whole last path segment as its name.
        if (lastIndex == -1)
            return getImageNameFromWebUrlOrLocalPath(imageURL);
        return imageURL.substring(startIndex, lastIndex);
    }

    /**
     * Gets local path from Web URL
     */
    public String getLocalPathFromWebUrl(String imageURL) {
        String imageName = getImageNameFromWebUrlOrLocalPath(imageURL);

        File path = getFolder();
        File file = new File(path, imageName);

        return file.toString();
    }

    /**
     * Gets image name from given path
     */
    public String getImageNameFromWebUrlOrLocalPath(String imagePath) {
        // Takes the last path segment; for URLs that contain "http", anything from the last '?' on
        // is cut off.
        String[] array = imagePath.split("/");
        String result = array[array.length - 1];

        if (imagePath.contains("http")) {
            int lastIndex = result.length();
            int startIndex = 0;

            for (int i = result.length() - 1; i >= 0; i--) {
                char ch = result.charAt(i);
                if (ch == '?') {
                    lastIndex = i;
                    break;
                }
            }

            result = result.substring(startIndex, lastIndex);
        }
        return result;
    }

    /**
     * Gets device path from entity image name
     */
    public String getPathFromName(String imageName) {
        File path = getFolder();
        File file = new File(path, imageName);

        return file.toString();
    }

    /**
     * Renames file
     *
     * @return new path
     */
    public String changeName(String oldPath, String newName) {
        String newPath = null;

        // gets old name
        String[] array = oldPath.split("/");
        String oldName = array[array.length - 1];

        // gets parent file
        File parentOfOldFile = new File(oldPath).getParentFile();

        if (parentOfOldFile.exists()) {
            File oldFile = new File(parentOfOldFile, oldName);
            File newFile = new File(parentOfOldFile, newName);
            // rename file
            if (oldFile.exists()) {
                // A failed rename gives null, as a missing folder does.
                if (!oldFile.renameTo(newFile))
                    return null;
            }
            newPath = new File(parentOfOldFile, newName).toString();
        }

        return newPath;
    }

// endregion

// region Memory cache

    /**
     * Add bitmap to memory cache
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept; a second bitmap under the same key is not stored.
        if (getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * Get bitmap from memory cache
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

// endregion

// region Image loader

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public boolean getScrollState() {
        return isScrolling;
    }

    public void setScrollState(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    /**
     * Add an ImageView to process list
     */
    private synchronized void add2ProcessList(String imageUrl, ImageView imageView) {
        ArrayList<WeakReference<ImageView>> processes;

        // The first waiter creates the list; later waiters for the same URL are added to it.
        if (isProcessExist(imageUrl)) {
            processes = getProcess(imageUrl);
            processes.add(new WeakReference<>(imageView));
        } else {
            processes = new ArrayList<>();
            processes.add(new WeakReference<>(imageView));
        }

        processList.put(imageUrl, processes);
    }

    /**
     * Check if exist which ImageView associated with given imageUrl
     */
    private synchronized boolean isProcessExist(String imageUrl) {
        return processList.containsKey(imageUrl);
    }

    /**
     * Gets process list
     */
    private synchronized ArrayList<WeakReference<ImageView>> getProcess(String imageUrl) {
        return processList.get(imageUrl);
    }

    /**
     * Removes image from process list
     *
     * @return the ImageViews that waited on it, or null
     */
    private synchronized ArrayList<WeakReference<ImageView>> killProcesses(String imageUrl) {
        return processList.remove(imageUrl);
    }

    /**
     * Loads bitmap from gallery
     */
    public synchronized void loadBitmapFromGallery(String imageUrl, Size size, ImageView imageView) {
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, imageUrl, size);
        // This marker makes the worker use imageUrl directly as a local file path instead of
        // mapping it into the cache folder.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DONT_CONVERT_IMAGE_PATH);
    }

    /**
     * Load bitmap from local reference or remote
     */
    public synchronized void loadBitmap(String imageUrl, Size size, ImageView imageView) {
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, imageUrl, size);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
    }

    /**
     * Loads thumbnail bitmap
     */
    public synchronized void loadThumbnail(String imageUrl, Size size, ImageView imageView) {
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, imageUrl, size);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, THUMBNAIL);
    }

    /**
     * Sets Image drawable and animates it
     */
    private void setImageDrawable(ImageView imageView, Bitmap bitmap) {
        final BitmapDrawable drawable = new BitmapDrawable(App.getInstance().getResources(), bitmap);

        // Fades from transparent to the image; a RoundedImageView gets the plain drawable, so
        // there is no fade for it.
        final TransitionDrawable td =
                new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT),
                        drawable
                });

        if (imageView instanceof RoundedImageView) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageDrawable(td);
        }

        if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
        }
        // The transition is started even when td was not attached to the view.
        td.startTransition(FADE_IN_TIME);
    }

    /**
     * Enums to determine file types
     */
    public enum FileType {
        IMAGE(".jpg"),
        VIDEO(".mp4"),
        AUDIO(".mp3");

        private String type;

        FileType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

    }

    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private final String imageUrl;
        private final Size size;

        public BitmapWorkerTask(ImageView imageView, String imageUrl, Size size) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<>(imageView);
            this.imageUrl = imageUrl;
            this.size = size;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            String width = "";
            String height = "";
            String name = imageUrl;
            if (size != null) {
                if (size.getWidth() > 0) {
                    width = String.valueOf(size.getWidth());
                }
                if (size.getHeight() > 0) {
                    height = String.valueOf(size.getHeight());
                }
                // The cache key includes the size, e.g. "url" + "200x200", so each size of one
                // image is cached separately.
                name += width + "x" + height;
            }

            bitmap = getBitmapFromMemCache(name);

            try {
                if (bitmap != null) {
                    Log.i("Image come from cache: " + name);
                } else {
                    Log.i("Image is not in cache: " + name);
                    // If a load for this URL is already running, the view joins its waiters and
                    // this task cancels, so onPostExecute never runs for it; otherwise this task
                    // registers the URL, in the same step, for later loads to wait on.
                    boolean isRunning;
                    synchronized (ResourceManager.this) {
                        isRunning = isProcessExist(imageUrl);
                        if (isRunning)
                            add2ProcessList(imageUrl, imageViewReference.get());
                        else
                            processList.put(imageUrl, new ArrayList<WeakReference<ImageView>>());
                    }
                    if (isRunning) {
                        this.cancel(true);
                        bitmap = null;
                    } else {
                        String localImagePath;
                        // local path image
                        if (params[0] == DONT_CONVERT_IMAGE_PATH) {
                            localImagePath = imageUrl;
                        }
                        else {
                            localImagePath = getLocalPathFromWebUrl(imageUrl);
                        }

                        File file = new File(localImagePath);
                        if (file.exists()) {
                            bitmap = params[0] == THUMBNAIL ? createThumbnail(localImagePath, size) : createBitmap(localImagePath, size);
                        }
                        if (bitmap != null) {
                            // cache image
                            addBitmapToMemoryCache(name, bitmap);
                            Log.i("Image come from disk: " + name);
                        }
                        // remote image, also when the file on disk does not decode
                        else {
                            URL url = new URL(imageUrl);
                            URLConnection conn = url.openConnection();
                            conn.connect();
                            InputStream is = new BufferedInputStream(conn.getInputStream(), 8192);
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();

                            // A remote bitmap is cached and saved at full size, without resizing
                            // or rotation.
                            if (bitmap != null) {
                                // cache image
                                addBitmapToMemoryCache(name, bitmap);

                                // save local storage
                                saveImage(bitmap, getImageNameFromWebUrl(imageUrl));

                                Log.i("Image come from remote: " + imageUrl);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("Exception on load image: " + imageUrl);
            }

            return bitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The URL leaves the process list whether or not its load succeeded.
            ArrayList<WeakReference<ImageView>> process = ResourceManager.this.killProcesses(imageUrl);
            // A null bitmap means the load failed or joined another task; waiting views then stay
            // unset.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    ResourceManager.this.setImageDrawable(imageView, bitmap);
                    Log.i("ImageView is not null");
                } else {
                    Log.i("ImageView is null");
                }
            } else {
                Log.i("ImageView or bitmap  is null");
            }

            if (bitmap != null) {
                // Views that queued on this URL get the same bitmap.
                if (process != null && process.size() > 0) {
                    Log.i("Process is not empty" + process.size());

                    for (WeakReference<ImageView> ref : process) {
                        ImageView imageView = ref.get();
                        if (imageView != null) {
                            ResourceManager.this.setImageDrawable(imageView, bitmap);
                        }
                    }
                } else {
                    Log.i("Process is empty");
                }
            }
        }
    }

// endregion
}
