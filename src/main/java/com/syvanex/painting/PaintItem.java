/*
 * Pairs a painting's file name with a thumbnail that ImageManager sets lazily and frees.
 */
package com.syvanex.painting;

import android.graphics.Bitmap;

/**
 * One saved painting: its file name and, once loaded, its thumbnail.
 */
public class PaintItem {

	private String mFileName;
	private Bitmap mThumbnail;

	public PaintItem(String fileName) {
		mFileName = fileName;
	}

	public String getFileName() {
		return mFileName;
	}

	public Bitmap getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		mThumbnail = thumbnail;
	}

	public void freeThumbnail() {
		if (mThumbnail != null) {
			// recycle releases the pixels, so the bitmap must not be drawn afterwards; clearing
			// the field makes a second call do nothing.
			mThumbnail.recycle();
			mThumbnail = null;
		}
	}
}
