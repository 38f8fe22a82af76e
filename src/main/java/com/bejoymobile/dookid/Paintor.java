/*
 * Shows one saved painting full screen, either as a surface to finger-paint on or as a timed
 * reveal. onCreate reads the name and action from the launching intent, loads the bitmap through
 * the ImageManager and wraps it in a PaintView, whose onDraw and onTouchEvent both branch on
 * mEdit. Strokes are drawn into the loaded bitmap itself through mCanvas, so onPause can write
 * that same bitmap back. The manager is released only in onDestroy.
 */
package com.bejoymobile.dookid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvanex.painting.file.ImageManager;

/**
 * Opens the painting named by the extra "paint_name". EDIT_PAINT lets finger strokes paint on
 * it and saves it back when the screen is left; MOVIE_PAINT draws it in from top to bottom.
 */
public class Paintor extends Activity {

	public static final String EDIT_PAINT = "com.bejoymobile.dookid.EDIT_PAINT";
	public static final String MOVIE_PAINT = "com.bejoymobile.dookid.MOVIE_PAINT";
	static final long MOVIE_MILLIS = 2000;

	ImageManager mImageManager;
	String mPaintName;
	boolean mEdit;
	PaintView mPaintView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mImageManager = new ImageManager(this);
		mPaintName = getIntent().getStringExtra("paint_name");
		// Any action other than EDIT_PAINT, MOVIE_PAINT included, leaves mEdit false and so plays
		// the reveal.
		mEdit = EDIT_PAINT.equals(getIntent().getAction());
		// loadBitmap decodes a mutable bitmap, which the Canvas built in PaintView needs to draw
		// on.
		mPaintView = new PaintView(this, mImageManager.loadBitmap(mPaintName));
		setContentView(mPaintView);
	}

	@Override
	public void onPause() {
		// Saving here rather than in onDestroy writes the strokes every time the screen is left,
		// even when the activity is never destroyed.
		if (mEdit)
			mImageManager.savePaintingAsPng(mPaintName, mPaintView.mBitmap);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mImageManager.destroy();
		super.onDestroy();
	}

	/* =========================================================================
	 *      the painting on screen
	 * =========================================================================
	 */
	class PaintView extends View {

		Bitmap mBitmap;
		Canvas mCanvas;
		Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Taken when the view is built, so the reveal is timed from the activity's creation.
		 */
		long mMovieStart = SystemClock.uptimeMillis();
		float mLastX, mLastY;

		PaintView(Context context, Bitmap bitmap) {
			super(context);
			mBitmap = bitmap;
			mCanvas = new Canvas(bitmap);
			mStroke.setColor(Color.RED);
			mStroke.setStrokeWidth(12);
			mStroke.setStrokeCap(Paint.Cap.ROUND);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			if (!mEdit) {
				// the movie: the painting is revealed row by row over MOVIE_MILLIS
				long elapsed = SystemClock.uptimeMillis() - mMovieStart;
				if (elapsed < MOVIE_MILLIS) {
					// The clip height grows linearly with time: 1000 ms into the 2000 ms reveal, a
					// 100-pixel-high painting shows rows 0 to 50 and the rest stays white. Once
					// elapsed reaches MOVIE_MILLIS, the whole bitmap is drawn unclipped and no
					// further frame is requested.
					canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight() * elapsed / MOVIE_MILLIS);
					postInvalidateOnAnimation();
				}
			}
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!mEdit)
				return false;
			// A new stroke starts at its touch-down point, so no line joins it to where the
			// previous stroke ended.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mLastX = event.getX();
				mLastY = event.getY();
			}
			// On touch-down this draws a zero-length line, which the round cap turns into a dot.
			mCanvas.drawLine(mLastX, mLastY, event.getX(), event.getY(), mStroke);
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			return true;
		}
	}
}
