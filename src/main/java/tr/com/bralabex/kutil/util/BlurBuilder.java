package tr.com.bralabex.kutil.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Makes a blurred picture of a view, e.g. as the background of a layer put over it.
 */
public class BlurBuilder {
    /** The picture is blurred at this fraction of the view's size; scaling it back up softens it further. */
    private static final float BITMAP_SCALE = 0.25f;
    /**
     * Each pass averages a window of 2 × 4 + 1 = 9 pixels. That is 9 pixels of the quarter-size
     * picture, about 36 of the view's.
     */
    private static final int BLUR_RADIUS = 4;
    /** Three box blurs in a row come close to a gaussian blur. */
    private static final int BLUR_PASSES = 3;

    /**
     * Draws the view as it is now into a bitmap and blurs it.
     *
     * @return a blurred bitmap, smaller than the view (at {@link #BITMAP_SCALE})
     */
    public static Bitmap blur(View view) {
        // Before layout a view can measure 0 by 0, and Bitmap.createBitmap throws on a zero size,
        // so each side is kept at 1 or more.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(full));

        // For example, a 1080 × 1920 view gives a 270 × 480 bitmap. A side never drops below 1.
        int w = Math.max(1, Math.round(width * BITMAP_SCALE));
        int h = Math.max(1, Math.round(height * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(full, w, h, true);
        // createScaledBitmap may hand back the source itself, so the source is recycled only when
        // it is a separate bitmap.
        if (small != full)
            full.recycle();
        // A scaled copy may share the source's config or be immutable, so work on a mutable copy.
        Bitmap output = small.isMutable() ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        if (output != small)
            small.recycle();

        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        output.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows from pixels into buffer and then the columns back into pixels,
        // so the result always ends in pixels.
        for (int i = 0; i < BLUR_PASSES; i++) {
            boxBlur(pixels, buffer, w, h, BLUR_RADIUS, true);
            boxBlur(buffer, pixels, w, h, BLUR_RADIUS, false);
        }
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * One box blur pass along the rows (horizontal) or the columns, from src into dst. Each
     * channel becomes the mean of the pixels within radius; the edge pixel stands in past the
     * border.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // Channel sums stay small: at most 255 × 9 = 2295 per channel, far inside an int. Integer
        // division rounds each mean down.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Fill the window around the first pixel of the line.
            for (int k = -radius; k <= radius; k++) {
                int c = src[start + clamp(k, length) * step];
                // The unsigned shift keeps the alpha byte from carrying the sign bit into the sum.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slide the window one pixel on: drop its first pixel, take the next one.
                int out = src[start + clamp(i - radius, length) * step];
                // Near either end, clamp repeats the border pixel, so the window always holds
                // exactly window pixels.
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
