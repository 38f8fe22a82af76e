/*
 * Robolectric tests of GalleryActivity over three solid paintings of different sizes, so a shared
 * image's width tells which painting was sent. open builds the activity at a paint_index and lets
 * the Gallery's scrolling settle. The tests cover the n/N title across swipes, tapping to hide and
 * show both bars, deleting with a confirmation and how the thumbnail grid follows, the buttons
 * once nothing is left, and the limit on how often sharing works.
 */
package com.syvanex.gallery;

import static com.syvanex.gallery.UserActions.savePainting;
import static com.syvanex.gallery.UserActions.settle;
import static com.syvanex.gallery.UserActions.stroke;
import static com.syvanex.gallery.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bejoymobile.kidsdoodle.kaleido.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/**
	 * c.png, the last painting, which the delete test removes.
	 */
	File mThird;

	@Before
	public void saveThreePaintings() throws Exception {
		// Widths 300, 320 and 280 all differ, so shared(send).getWidth() identifies the painting.
		savePainting("a.png", 300, 400, Color.RED);
		savePainting("b.png", 320, 200, Color.GREEN);
		mThird = savePainting("c.png", 280, 300, Color.BLUE);
	}

	public static GalleryActivity open(int index) {
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
				new Intent().putExtra("paint_index", index)).setup().get();
		settle();
		return activity;
	}

	static String title(GalleryActivity activity) {
		return ((TextView) activity.findViewById(R.id.gallery_view_title)).getText().toString();
	}

	static void swipeToNext(GalleryActivity activity) {
		// Dragging from x=250 to x=50 moves the content left, which a Gallery reads as a move to
		// the next item.
		stroke(activity.findViewById(R.id.drawing_gallery), 250, 50, 200);
	}

	@Test
	public void opensAtTheIndexSwipesAndTogglesTheBars() {
		GalleryActivity activity = open(1);
		// Index 1 is the second of three; the title counts from 1.
		assertEquals("2/3", title(activity));

		swipeToNext(activity);
		assertEquals("3/3", title(activity));
		// A swipe changes the selection but, unlike a tap, leaves the menu bar shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_menu_bar).getVisibility());

		tap(activity.findViewById(R.id.drawing_gallery));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gallery_menu_bar).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gallery_view_topbar).getVisibility());
		tap(activity.findViewById(R.id.drawing_gallery));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_menu_bar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_view_topbar).getVisibility());
		assertEquals("3/3", title(activity));
	}

	@Test
	public void deleteAsksFirstAndTheGalleryAndGridFollow() {
		ActivityController<ThumbnailActivity> grid = Robolectric.buildActivity(ThumbnailActivity.class).setup();
		// The grid is paused and stopped so that restarting it later shows whether it picks up the
		// deletion.
		grid.pause().stop();
		GalleryActivity activity = open(2);

		activity.findViewById(R.id.gallery_button_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to delete this drawing?", shadowOf(dialog).getMessage().toString());
		// Cancelling must leave both the file and the counter alone.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(mThird.exists());
		assertEquals("3/3", title(activity));

		activity.findViewById(R.id.gallery_button_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// settle lets the Gallery lay itself out again after the item is removed, before the title
		// is read.
		settle();
		assertFalse(mThird.exists());
		// Deleting the last of three shows 2/2, so the selection moves to the new last item.
		assertEquals("2/2", title(activity));

		activity.finish();
		grid.restart().start().resume();
		settle();
		// After resuming, the grid has cells only for the two files that remain.
		assertEquals(2, ((GridView) grid.get().findViewById(R.id.albums)).getChildCount());
	}

	@Test
	public void buttonsDoNothingOnceEveryPaintingIsDeleted() {
		GalleryActivity activity = open(0);
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.gallery_button_delete).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
		}
		// With no paintings left, the counter reads 0/0.
		assertEquals("0/0", title(activity));
		Dialog lastAsked = ShadowAlertDialog.getLatestDialog();

		for (int button : new int[] {R.id.gallery_button_edit, R.id.gallery_button_movie, R.id.gallery_button_share, R.id.gallery_button_delete})
			activity.findViewById(button).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The latest dialog is unchanged, which shows delete opened no new confirmation.
		assertSame(lastAsked, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void shareSendsTheShownPaintingAtMostOncePerFourSeconds() throws Exception {
		GalleryActivity activity = open(0);

		activity.findViewById(R.id.gallery_button_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Painting", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("I drawed this painting"));
		// 300 wide is a.png, the painting at index 0.
		assertEquals(300, shared(send).getWidth());

		swipeToNext(activity);
		activity.findViewById(R.id.gallery_button_share).performClick();
		// A second share within four seconds starts nothing, even for a different painting.
		assertNull(shadowOf(activity).getNextStartedActivity());

		Thread.sleep(4000); // the rule reads the wall clock
		activity.findViewById(R.id.gallery_button_share).performClick();
		Bitmap second = shared((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
		// 320 wide and green is b.png, reached by the swipe, so a share sends the painting shown
		// at that moment.
		assertEquals(320, second.getWidth());
		assertEquals(Color.GREEN, second.getPixel(0, 0));
	}

	static Bitmap shared(Intent send) {
		// The stream Uri is a file Uri, so its path can be decoded directly.
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		return BitmapFactory.decodeFile(uri.getPath());
	}
}
