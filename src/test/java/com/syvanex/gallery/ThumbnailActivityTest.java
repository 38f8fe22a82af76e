/*
 * Robolectric tests of ThumbnailActivity. start builds the activity and drains the main looper so
 * that posted work is done before the screen is read, and thumbnail pulls the bitmap out of a grid
 * cell's ImageView. One test checks the title, the hidden empty view, one cell per painting in
 * name order and the paint_index sent on a tap; the other checks the empty state.
 */
package com.syvanex.gallery;

import static com.syvanex.gallery.UserActions.savePainting;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bejoymobile.kidsdoodle.kaleido.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailActivityTest {

	static ThumbnailActivity start() {
		ThumbnailActivity activity = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static String title(ThumbnailActivity activity) {
		return ((TextView) activity.findViewById(R.id.thumbnail_view_title)).getText().toString();
	}

	public static Bitmap thumbnail(GridView grid, int cell) {
		// Assumes each grid child is an ImageView holding a BitmapDrawable; PaintorTest relies on
		// this as well.
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(cell)).getDrawable()).getBitmap();
	}

	@Test
	public void showsOneCellPerPaintingAndOpensTheTappedOne() throws Exception {
		savePainting("a.png", 400, 600, Color.RED);
		savePainting("b.png", 300, 300, Color.BLUE);
		ThumbnailActivity activity = start();

		// The title is the count followed by "Painting", with no plural form.
		assertEquals("2 Painting", title(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.no_images).getVisibility());
		GridView grid = activity.findViewById(R.id.albums);
		assertEquals(2, grid.getChildCount());
		// Red first and blue second show that cells follow file name order, a before b.
		assertEquals(Color.RED, thumbnail(grid, 0).getPixel(0, 0));
		assertEquals(Color.BLUE, thumbnail(grid, 1).getPixel(0, 0));

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
		// The tapped cell's position is passed on as paint_index, the index GalleryActivity opens
		// at.
		assertEquals(1, started.getIntExtra("paint_index", -1));
	}

	@Test
	public void withoutPaintingsTheNoImagesViewShows() {
		ThumbnailActivity activity = start();

		assertEquals("0 Painting", title(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_images).getVisibility());
	}
}
