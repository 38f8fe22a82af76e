/*
 * Stores, lists, loads and shares paintings as PNG files. getAllPaints fills both the caller's
 * list and the internal mPaints map, and getThumb and deletePainting look items up in that map, so
 * getAllPaints must run before thumbnails are asked for. Full bitmaps are decoded anew on every
 * loadBitmap call, while thumbnails are decoded once and cached in their PaintItem. Every write
 * goes through writePng, and only a share image that was written successfully is reported to the
 * listener.
 */
package com.syvanex.painting.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.syvanex.app.manifest.AppManifest;
import com.syvanex.painting.PaintItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Saved paintings are PNG files in the app's private folder "paintings"; every call names a
 * painting by its file name, ".png" included.
 */
public class ImageManager {

	private static final String TAG = "ImageManager";

	public interface OnImageSavedListener {
		void onImageSaved();
	}

	private Context mContext;
	private File mPaintDir;
	// items of the last getAllPaints, by file name
	private HashMap<String, PaintItem> mPaints = new HashMap<String, PaintItem>();
	private OnImageSavedListener mImageSavedListener;
	private Uri mUri;

	public ImageManager(Context context) {
		mContext = context;
		mPaintDir = context.getDir("paintings", Context.MODE_PRIVATE);
	}

	/* =========================================================================
	 *      listing and loading
	 * =========================================================================
	 */
	/**
	 * Adds one item per saved painting, sorted by file name, so that every screen sees the same
	 * order.
	 */
	public void getAllPaints(ArrayList<PaintItem> items) {
		String[] names = mPaintDir.list();
		// File.list gives no guaranteed order, so the names are sorted before filtering to keep
		// the items in name order.
		Arrays.sort(names);
		// Drops the items of an earlier listing, so the map matches only what is on disk now.
		mPaints.clear();
		for (String name : names) {
			// Other files in the folder, such as a text file, are skipped.
			if (name.endsWith(".png")) {
				PaintItem item = new PaintItem(name);
				mPaints.put(name, item);
				items.add(item);
			}
		}
	}

	/**
	 * The whole painting, mutable, or null when it can't be read.
	 */
	public Bitmap loadBitmap(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inMutable lets Paintor's Canvas draw strokes straight onto the decoded bitmap.
		options.inMutable = true;
		return BitmapFactory.decodeFile(new File(mPaintDir, fileName).getPath(), options);
	}

	/**
	 * The painting scaled down to fit a thumbnail cell, kept in its item until freeThumbnail();
	 * null when the file won't decode.
	 */
	public Bitmap getThumb(String fileName) {
		PaintItem item = mPaints.get(fileName);
		if (item.getThumbnail() == null) {
			Bitmap bmp = loadBitmap(fileName);
			if (bmp == null)
				return null;
			int size = AppManifest.computeBestThumbnailWidth(mContext);
			// The longest side is fitted to the cell, and small paintings are never enlarged. A
			// cell of 270 and a 1000x500 painting give a scale of 0.27 and a 270x135 thumbnail; a
			// 50x50 painting keeps a scale of 1.
			float scale = Math.min(1f, (float) size / Math.max(bmp.getWidth(), bmp.getHeight()));
			// Math.max(1, ...) stops a very thin painting from rounding to a zero-pixel side,
			// which createScaledBitmap rejects.
			item.setThumbnail(Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
					Math.max(1, Math.round(bmp.getHeight() * scale)), true));
		}
		return item.getThumbnail();
	}

	/* =========================================================================
	 *      saving and deleting
	 * =========================================================================
	 */
	public void savePaintingAsPng(String fileName, Bitmap bmp) {
		writePng(new File(mPaintDir, fileName), bmp);
	}

	public void deletePainting(String fileName) {
		new File(mPaintDir, fileName).delete();
		// The item leaves the map and its thumbnail pixels are freed; a name that is not in the
		// map is ignored.
		PaintItem item = mPaints.remove(fileName);
		if (item != null)
			item.freeThumbnail();
	}

	/**
	 * Writes the share image where other apps can read it, then tells the listener.
	 */
	public void saveShareImageAsPng(Bitmap bmp) {
		// Every share overwrites this one file, so mUri always points at the latest image.
		File file = new File(mContext.getExternalCacheDir(), "share_painting.png");
		// When the write fails, mUri keeps its previous value and the listener is not called.
		if (writePng(file, bmp)) {
			mUri = Uri.fromFile(file);
			if (mImageSavedListener != null)
				mImageSavedListener.onImageSaved();
		}
	}

	public void setImageSavedListener(OnImageSavedListener listener) {
		mImageSavedListener = listener;
	}

	/**
	 * The last share image's Uri, null before one is saved.
	 */
	public Uri getUri() {
		return mUri;
	}

	public void destroy() {
		mPaints.clear();
		mImageSavedListener = null;
		// With the context gone, no further calls should follow; Paintor calls this last, from
		// onDestroy.
		mContext = null;
	}

	private boolean writePng(File file, Bitmap bmp) {
		// try-with-resources closes the stream even when compress throws. Quality 100 has no
		// effect, because PNG is lossless.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A false result from compress makes writePng report failure, just as an IOException
			// does.
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "can't write " + file, e);
			return false;
		}
	}
}
