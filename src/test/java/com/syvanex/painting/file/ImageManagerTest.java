/*
 * Robolectric tests of ImageManager's listing and thumbnails against files written to the
 * paintings folder. The first test saves PNGs out of name order plus a non-PNG file, then checks
 * the sorted, filtered list and the scaling to the cell width. The second checks that a corrupt
 * PNG gives null from both getThumb and loadBitmap.
 */
package com.syvanex.painting.file;

import static com.syvanex.gallery.UserActions.savePainting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syvanex.app.manifest.AppManifest;
import com.syvanex.painting.PaintItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	@Test
	public void listsPngsByNameAndScalesThumbnailsToTheCell() throws Exception {
		savePainting("c.png", 50, 50, Color.RED);
		File a = savePainting("a.png", 1000, 500, Color.GREEN);
		savePainting("b.png", 50, 50, Color.BLUE);
		Files.write(new File(a.getParentFile(), "notes.txt").toPath(), new byte[] { 1 });
		ImageManager manager = new ImageManager(RuntimeEnvironment.getApplication());
		ArrayList<PaintItem> items = new ArrayList<PaintItem>();

		manager.getAllPaints(items);

		assertEquals(3, items.size());
		assertEquals("a.png", items.get(0).getFileName());
		assertEquals("b.png", items.get(1).getFileName());
		assertEquals("c.png", items.get(2).getFileName());
		Bitmap thumb = manager.getThumb("a.png");
		int cell = AppManifest.computeBestThumbnailWidth(RuntimeEnvironment.getApplication());
		assertEquals(cell, thumb.getWidth());
		// Scaled to the cell, 1000x500 keeps its 2:1 shape; the delta of 1 allows for rounding
		// when the cell width is odd.
		assertEquals(cell / 2, thumb.getHeight(), 1);
		// Stays 50 wide because the scale is capped at 1, which holds as long as the cell is at
		// least 50 pixels.
		assertEquals(50, manager.getThumb("b.png").getWidth());
	}

	@Test
	public void aFileThatWontDecodeHasNoThumbnail() throws Exception {
		File a = savePainting("a.png", 10, 10, Color.RED);
		Files.write(a.toPath(), new byte[] { 1, 2, 3 });
		ImageManager manager = new ImageManager(RuntimeEnvironment.getApplication());
		// getAllPaints must run first so that getThumb finds the item in the map.
		manager.getAllPaints(new ArrayList<PaintItem>());

		assertNull(manager.getThumb("a.png"));
		assertNull(manager.loadBitmap("a.png"));
	}
}
