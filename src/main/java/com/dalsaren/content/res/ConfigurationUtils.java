/*
 * Orientation tests on a Configuration. Each compares against one constant, so undefined or other
 * orientations make both methods return false.
 */
package com.dalsaren.content.res;

import android.content.res.Configuration;

public final class ConfigurationUtils {
	
	private ConfigurationUtils() {
		super();
	}
	
	public static final boolean isLandscape(final Configuration configuration) {
		return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	public static final boolean isPortrait(final Configuration configuration) {
		return (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	
}
