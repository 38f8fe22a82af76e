/*
 * Derives layout sizes from the app's resources and the display.
 */
package com.syvanex.app.manifest;

import android.content.Context;

import com.bejoymobile.kidsdoodle.kaleido.R;

public class AppManifest {

	/**
	 * Width in pixels of a square thumbnail cell, so that the grid's columns fill the screen.
	 */
	public static int computeBestThumbnailWidth(Context context) {
		int columns = context.getResources().getInteger(R.integer.thumbnail_columns);
		// Integer division: a 1080-pixel-wide screen with 4 columns gives 270.
		return context.getResources().getDisplayMetrics().widthPixels / columns;
	}
}
