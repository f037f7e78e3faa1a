/*
 * Reports the default display's size in pixels. It uses the older Display.getWidth and getHeight
 * calls up to and including HONEYCOMB_MR2, and Display.getSize above it. On old versions
 * getDisplaySize assembles a Point from the two per-axis methods; otherwise it fills the Point
 * with one getSize call. The Activity and Context overloads only obtain a WindowManager and
 * delegate.
 */
package com.dalsaren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils {

	private DisplayUtils() {
		super();
	}

	@SuppressLint("NewApi")
	public static final Point getDisplaySize(final WindowManager windowManager) {
		final Display display = windowManager.getDefaultDisplay();
		final Point point;

		// The comparison includes HONEYCOMB_MR2 itself, so that level takes the per-axis path. The
		// NewApi suppression covers the getSize branch.
		if (android.os.Build.VERSION_CODES.HONEYCOMB_MR2 >= android.os.Build.VERSION.SDK_INT) {
			point = new Point();
			point.x = getDisplayWidth(windowManager);
			point.y = getDisplayHeight(windowManager);
		} else {
			point = new Point();
			display.getSize(point);
		}

		return point;
	}

	@SuppressLint("NewApi")
	public static final int getDisplayWidth(final WindowManager windowManager) {
		final Display display = windowManager.getDefaultDisplay();
		final int width;

		// The same version split as getDisplaySize, returning only the x axis.
		if (android.os.Build.VERSION_CODES.HONEYCOMB_MR2 >= android.os.Build.VERSION.SDK_INT) {
			width = display.getWidth();
		} else {
			final Point point = new Point();
			display.getSize(point);
			width = point.x;
		}

		return width;
	}

	public static final int getDisplayWidth(final Activity activity) {
		return getDisplayWidth(activity.getWindowManager());
	}

	public static final int getDisplayWidth(final Context context) {
		// The WINDOW_SERVICE system service is cast to WindowManager before delegating.
		return getDisplayWidth((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
	}

	@SuppressLint("NewApi")
	public static final int getDisplayHeight(final WindowManager windowManager) {
		final Display display = windowManager.getDefaultDisplay();
		final int height;

		// The same version split, returning only the y axis.
		if (android.os.Build.VERSION_CODES.HONEYCOMB_MR2 >= android.os.Build.VERSION.SDK_INT) {
			height = display.getHeight();
		} else {
			final Point point = new Point();
			display.getSize(point);
			height = point.y;
		}

		return height;
	}

	public static final int getDisplayHeight(final Activity activity) {
		return getDisplayHeight(activity.getWindowManager());
	}

	public static final int getDisplayHeight(final Context context) {
		return getDisplayHeight((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
	}

}
