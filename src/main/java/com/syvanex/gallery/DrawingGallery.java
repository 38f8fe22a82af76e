/*
 * Gallery subclass that listens to its own selection changes and forwards each of them to the
 * GalleryActivity held in mGalleryActivity.
 */
package com.syvanex.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * Full-screen gallery of paintings. When another painting is selected, by a swipe or otherwise,
 * it has the activity's "n/N" counter follow and leaves the bars as they are.
 */
public class DrawingGallery extends Gallery implements AdapterView.OnItemSelectedListener {

	GalleryActivity mGalleryActivity;

	public DrawingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(this);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// mGalleryActivity must be set before the first selection arrives, since it is
		// dereferenced here. Passing in the menu bar's current visibility is what keeps the bars
		// unchanged.
		mGalleryActivity.showMenuBar(mGalleryActivity.mMenuBar.getVisibility() == View.VISIBLE);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
