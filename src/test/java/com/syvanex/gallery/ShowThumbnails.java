/*
 * Runs ThumbnailActivity over a chosen set of PNG files and reports its screen as text instead of
 * asserting. launch copies the files in, builds the activity through its full lifecycle and drains
 * the main looper so that posted work has run. It then prints the title, followed by either the
 * empty-state message or the grid's cell count.
 */
package com.syvanex.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bejoymobile.kidsdoodle.kaleido.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The start, in the app's host here, Robolectric: copies the PNGs of -Dpaintings=DIR into the
 * app's paintings folder, launches ThumbnailActivity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowThumbnails {

	@Test
	public void launch() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getDir("paintings", Context.MODE_PRIVATE);
		// Without the property, the current directory is read; only names ending in .png are
		// copied.
		File[] pngs = new File(System.getProperty("paintings", ".")).listFiles((d, name) -> name.endsWith(".png"));
		for (File png : pngs) {
			// Files.copy throws if the target already exists, so the paintings folder must not
			// hold a file of the same name.
			Files.copy(png.toPath(), new File(dir, png.getName()).toPath());
		}

		ThumbnailActivity activity = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("title: " + ((TextView) activity.findViewById(R.id.thumbnail_view_title)).getText());
		if (activity.findViewById(R.id.no_images).getVisibility() == View.VISIBLE) {
			System.out.println("no-images view shows: no paintings yet");
		} else {
			System.out.println("grid cells: " + ((GridView) activity.findViewById(R.id.albums)).getChildCount());
		}
	}
}
