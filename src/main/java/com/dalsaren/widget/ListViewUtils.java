package com.dalsaren.widget;

import android.widget.ListView;

/**
 * isEmpty is true only for a non-null ListView whose item count is zero; null gives false.
 */
public final class ListViewUtils {
	
	private ListViewUtils() {
		super();
	}
	
	public static final boolean isEmpty(final ListView listView) {
		return ((listView != null) && (listView.getCount() == 0));
	}
	
}
