/*
 * Helpers that act as a user under Robolectric. savePainting writes a solid PNG straight into the
 * app's paintings folder, and stroke and tap build MotionEvents timed by the shadow clock and
 * dispatch them to a view. Both gestures end in settle, which alternately advances the clock and
 * runs one main-looper task, so animations and posted callbacks have run before the caller
 * asserts.
 */
package com.syvanex.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** What a user does in the tests: saved paintings, taps and swipes. */
public class UserActions {

	public static File savePainting(String name, int width, int height, int color) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getDir("paintings", Context.MODE_PRIVATE), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Gallery re-posts its scrolling at once, so the clock must run between its frames. */
	public static void settle() {
		// 200 frames of 16 ms move the clock on by 3.2 seconds in total.
		for (int i = 0; i < 200; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	public static void stroke(View view, float fromX, float toX, float y) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, fromX, y, down);
		// Five moves, 40 ms apart and evenly spaced: going from 10 to 90, they land at 26, 42, 58,
		// 74 and 90.
		for (int i = 1; i <= 5; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(40));
			touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, down);
		}
		touch(view, MotionEvent.ACTION_UP, toX, y, down);
		settle();
	}

	public static void tap(View view) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, down);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, down);
		settle();
	}

	private static void touch(View view, int action, float x, float y, long down) {
		// Every event of one gesture shares the same down time; the meta state is 0.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// recycle hands the event back to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}
}
