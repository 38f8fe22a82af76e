/*
 * Robolectric tests of Paintor as reached from the gallery. Each test saves three solid 100x100
 * paintings, opens GalleryActivity at index 1 and clicks one button, then checks that the gallery
 * finished and that its intent starts Paintor with b.png. The edit test strokes across the view
 * and checks both the file and the grid thumbnail after a pause. The movie test checks the
 * half-way reveal, and checks that touches neither paint nor change the file.
 */
package com.bejoymobile.dookid;

import static com.syvanex.gallery.UserActions.savePainting;
import static com.syvanex.gallery.ThumbnailActivityTest.thumbnail;
import static com.syvanex.gallery.UserActions.stroke;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.GridView;

import com.bejoymobile.kidsdoodle.kaleido.R;
import com.syvanex.gallery.GalleryActivity;
import com.syvanex.gallery.ThumbnailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PaintorTest {

	/**
	 * b.png, the painting at index 1 that both tests open.
	 */
	File mSecond;

	@Before
	public void saveThreePaintings() throws Exception {
		savePainting("a.png", 100, 100, Color.GREEN);
		mSecond = savePainting("b.png", 100, 100, Color.BLUE);
		savePainting("c.png", 100, 100, Color.GREEN);
	}

	ActivityController<Paintor> fromGallery(int button) {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				new Intent().putExtra("paint_index", 1)).setup().get();
		gallery.findViewById(button).performClick();
		assertTrue(gallery.isFinishing());
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Paintor.class.getName(), intent.getComponent().getClassName());
		assertEquals("b.png", intent.getStringExtra("paint_name"));
		// Returned without setup so that each test drives its own lifecycle.
		return Robolectric.buildActivity(Paintor.class, intent);
	}

	@Test
	public void editPaintsStrokesAndSavesThemWhenLeft() {
		ActivityController<Paintor> paintor = fromGallery(R.id.gallery_button_edit).setup();
		assertEquals(Paintor.EDIT_PAINT, paintor.get().getIntent().getAction());

		// A horizontal stroke from x=10 to x=90 at y=50 crosses (50,50) and leaves row 10
		// untouched.
		stroke(paintor.get().mPaintView, 10, 90, 50);
		// Pausing is what triggers the save.
		paintor.pause();

		Bitmap saved = BitmapFactory.decodeFile(mSecond.getPath());
		assertEquals(Color.RED, saved.getPixel(50, 50));
		assertEquals(Color.BLUE, saved.getPixel(50, 10));
		ThumbnailActivity grid = Robolectric.setupActivity(ThumbnailActivity.class);
		// Cell 1 holds b.png in name order; the freshly built grid reads the saved file, so red
		// there shows the stroke reached disk.
		assertEquals(Color.RED, thumbnail((GridView) grid.findViewById(R.id.albums), 1).getPixel(50, 50));
	}

	@Test
	public void movieRevealsThePaintingFromTopToBottomAndLeavesTheFile() throws Exception {
		ActivityController<Paintor> paintor = fromGallery(R.id.gallery_button_movie).setup();
		assertEquals(Paintor.MOVIE_PAINT, paintor.get().getIntent().getAction());
		byte[] before = Files.readAllBytes(mSecond.toPath());
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

		// Half of MOVIE_MILLIS puts the clip at row 50, so row 10 shows the painting and row 90
		// the white background.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		paintor.get().mPaintView.draw(new Canvas(screen));
		assertEquals(Color.BLUE, screen.getPixel(50, 10));
		assertEquals(Color.WHITE, screen.getPixel(50, 90));

		// In movie mode onTouchEvent returns false, so nothing is painted. The stroke's moves and
		// settle also advance the clock by 200 + 3200 ms, which ends the reveal, so the next draw
		// shows the whole painting.
		stroke(paintor.get().mPaintView, 10, 90, 50);
		paintor.get().mPaintView.draw(new Canvas(screen));
		assertEquals(Color.BLUE, screen.getPixel(50, 90));
		assertEquals(Color.BLUE, screen.getPixel(50, 50));
		paintor.pause();
		// Byte-for-byte equality shows that onPause wrote nothing outside edit mode.
		assertArrayEquals(before, Files.readAllBytes(mSecond.toPath()));
	}
}
