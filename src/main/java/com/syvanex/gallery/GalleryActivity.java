/*
 * Shows saved paintings one at a time, full screen, in a horizontal DrawingGallery. A title bar
 * shows "position/count", and a menu bar holds delete, edit, movie and share buttons. onCreate
 * reads the starting index into mSelection. Each onResume reloads the painting list through
 * ImageManager, binds it to the adapter and restores that selection, and onPause frees the items'
 * thumbnails. A button click copies the gallery's selected position into mSelection, then either
 * confirms a delete, exports a PNG for a share chooser, or hands the file name to Paintor and
 * finishes.
 */
package com.syvanex.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.painting.PaintItem;
import com.syvanex.painting.file.ImageManager;
import com.bejoymobile.dookid.Paintor;
import com.bejoymobile.kidsdoodle.kaleido.R;

import java.util.ArrayList;
import java.util.Iterator;

public class GalleryActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "GalleryPicker";
	DrawingGallery mGalleryView;
	ArrayList<PaintItem> mPaintingItems = new ArrayList<PaintItem>();
	ImageAdapter mAdapter;
	private View mNoImagesView;
	Drawable mCellOutline;
	Drawable mVideoOverlay;
	Drawable mFrameGalleryMask;

	/* =========================================================================
	 *             activity life cycle
	 * =========================================================================
	 */
	@Override
	public void onCreate(Bundle icicle) {
	
		super.onCreate(icicle);

		/*
		 * hide system bar and title bar
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.gallery);
		mGalleryView = (DrawingGallery) findViewById(R.id.drawing_gallery);
		mGalleryView.mGalleryActivity = this;
		
		mAdapter = new ImageAdapter(this);
		
		// ThumbnailActivity sends the tapped grid position under this key, and the default 0
		// selects the first painting. The list is still empty here, so the value is only stored
		// and applied in onResume after loading.
		mSelection = getIntent().getIntExtra("paint_index", 0);
		mTitleBar = findViewById(R.id.gallery_view_topbar);
		mMenuBar = findViewById(R.id.gallery_menu_bar);
		// The "position/count" title shown now is rewritten in onResume once the adapter holds the
		// loaded list.
		showMenuBar(true);
		
		View button = findViewById(R.id.gallery_button_delete);
		button.setOnClickListener(this);
		button = findViewById( R.id.gallery_button_edit);
		button.setOnClickListener(this);
		button = findViewById( R.id.gallery_button_movie);
		button.setOnClickListener(this);
		button = findViewById( R.id.gallery_button_share);
		button.setOnClickListener(this);
		
		mImageManager = new ImageManager(this);
		// Zero lets the first share through, because the current time in milliseconds is far more
		// than 4000 past it.
		mTimeOfPreviousSave = 0;
	}

	public void onClick( View button ) {
		
		// Once every painting is deleted nothing is selected, and no button has a painting to act on.
		if( mGalleryView.getSelectedItemPosition() == AdapterView.INVALID_POSITION )
			return;
		// Each case copies the selection into mSelection first. The delete dialog's callback reads
		// that field later, so it acts on the painting that was selected when the button was
		// pressed.
		switch (button.getId()) {
		//
		// delete button
		//
		case R.id.gallery_button_delete:
			mSelection = mGalleryView.getSelectedItemPosition();
			dialogToDeletePaint( null );
			break;
		//
		// share button
		//
		case R.id.gallery_button_share:
			mSelection = mGalleryView.getSelectedItemPosition();
			sharePainting( mSelection );
			break;
		//
		// movie button
		//
		case R.id.gallery_button_movie:
			mSelection = mGalleryView.getSelectedItemPosition();
			startDoodle( mSelection, false );
			break;

        // 
        // edit button
		//
		case R.id.gallery_button_edit:
			mSelection = mGalleryView.getSelectedItemPosition();
			startDoodle( mSelection, true );
			break;
		default:
			break;
		}
	}
	
	
	/* =========================================================================
	 *      sharing painting
	 * =========================================================================	
	 */
	ImageManager mImageManager;
	long mTimeOfPreviousSave;
	SharedPreferences mPrefs;
	/**
	 * Calls less than 4000 ms after the last accepted one are dropped. For example, accepted at
	 * t=10000, a call at 12500 (2500 elapsed) is ignored and one at 14000 is accepted.
	 */
	private void sharePainting( int pos ){
		
		// limit saving to at most one per 4 seconds
		if (System.currentTimeMillis() - mTimeOfPreviousSave >= 4000) {
			mTimeOfPreviousSave = System.currentTimeMillis();
			
			// The listener is registered again on every accepted share and reads the URI only once
			// saving reports completion. No chooser opens when getUri returns null.
			mImageManager.setImageSavedListener( new ImageManager.OnImageSavedListener() {
				public void onImageSaved() {     		
					Uri uri = mImageManager.getUri();
			         // start the intent
		            if (uri != null) {
		               Log.i(TAG, "share painting at url " + uri.toString());
		               Intent intent = new Intent();
		               intent.setAction(Intent.ACTION_SEND);
		               intent.setType("image/png");
		               intent.putExtra(Intent.EXTRA_STREAM, uri);
		               intent.putExtra(Intent.EXTRA_TEXT, "\n\nI drawed this painting with 'Paint Joy' on my Android phone:-)");
		               startActivity(Intent.createChooser(intent, "Share Painting"));
		            }

				}	
			});
			
			// The full painting is decoded by file name and written as a PNG. The share intent is
			// built later in the listener, not here.
			Bitmap bmp = mImageManager.loadBitmap( mPaintingItems.get(pos).getFileName() );
			mImageManager.saveShareImageAsPng( bmp );
		}
	}

	/* =========================================================================
	 *                view the painting animated 
	 * =========================================================================
	 */
	private void startDoodle( int paintIndex, boolean bEdit){
		// The action chooses between editing and replaying the painting, and Paintor receives only
		// the file name under "paint_name". finish() takes the gallery off the back stack, so
		// leaving Paintor does not return here.
		Intent intent = new Intent();
		intent.setClass(this, Paintor.class);
		if( bEdit ){
		    intent.setAction(Paintor.EDIT_PAINT);
		}else {
			intent.setAction(Paintor.MOVIE_PAINT);
		}
		intent.putExtra("paint_name", mPaintingItems.get(paintIndex).getFileName());
	    startActivity(intent);
	    finish();
	}
	
	
	/* =========================================================================
	 *      loading/freeing painting list 
	 * =========================================================================	
	 */
	private void loadPaintingList(){
		
		// Clearing first leaves the list holding only what getAllPaints supplies on this load.
		mPaintingItems.clear();
		mImageManager.getAllPaints( mPaintingItems);
	}
	private void freePaintingList(){
		
		// Only each item's thumbnail is released. The items and their file names stay in the list,
		// and onResume replaces them on the next load.
		Iterator<PaintItem> iter = mPaintingItems.iterator();
		while (iter.hasNext()) {
			PaintItem thumbnail = iter.next();
			thumbnail.freeThumbnail();
		}	
	}
	
	/* =========================================================================
	 *                  display the number of paint
	 * =========================================================================
	 */
	private void showPaintIndex(){
		// Positions start at zero, so with the third of five paintings selected the title reads
		// "3/5".
		int pos = mGalleryView.getSelectedItemPosition();
		
		TextView title = (TextView) findViewById(R.id.gallery_view_title );
		title.setText( Integer.toString(pos+1) + "/" + mPaintingItems.size() );
	}
	
	/* =========================================================================
	 *                       	  Top Title Bar
	 * =========================================================================
	 */
	View mTitleBar;
	View mMenuBar;
	/**
	 * Refreshes the counter on every call, so hiding or showing the bars also brings the title up
	 * to date. Both bars always share the same visibility.
	 */
	public void showMenuBar( boolean bShow ){
		showPaintIndex();
		
		if( bShow ){
			mMenuBar.setVisibility(View.VISIBLE);
			mTitleBar.setVisibility(View.VISIBLE);
		}else {
			mMenuBar.setVisibility(View.INVISIBLE);
			mTitleBar.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * A visible menu bar hides both bars, and any other state shows them. Tapping a painting flips
	 * them this way.
	 */
	public void toggleMenuBar(){
		boolean bShow = false;
		if( mMenuBar.getVisibility() == View.VISIBLE ) 
			bShow = true;
		showMenuBar( !bShow );
	}
	
	
	
	/* =========================================================================
	 *                       	  Extend Activity 
	 * =========================================================================
	 */
	@Override
	public void onResume(){
		
		// The list must be loaded and the adapter set before setSelection, so the stored index
		// refers to the freshly loaded items.
		loadPaintingList();
		mAdapter.setItemList(mPaintingItems);
		mGalleryView.setAdapter(mAdapter);
		mGalleryView.setSelection(mSelection);
		// The tap listener only toggles the bars. Opening a painting goes through the edit and
		// movie buttons.
		mGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	toggleMenuBar();
		    	
		    }
		});
		 
		mGalleryView.invalidate();
		showMenuBar(true);
		
		super.onResume();
	}
	
	@Override
	public void onPause(){
		
		// Thumbnails are released whenever the activity leaves the foreground, and onResume loads
		// the list again.
		freePaintingList();
		
		super.onPause();
	}

	@Override
	public void onDestroy(){
		/*
		 * free memory
		 */
		mImageManager.destroy();
		// Dropping these references after destroying ImageManager leaves the bitmaps and views
		// unreachable, and the gc call then requests a collection.
		mImageManager = null;
		mPaintingItems = null;
		mAdapter = null;
		mGalleryView = null;
		System.gc();
		
		super.onDestroy();
	}

	/* =========================================================================
	 *                       	 Deleting painting 
	 * =========================================================================
	 */
	int mSelection;
	MenuItem mFlipItem;
	Dialog mMediaScanningDialog;
	/**
	 * The dialog's title and text are fixed strings. "Delete" removes the painting at mSelection,
	 * read when the button is pressed, and "Cancel" closes the dialog without changing anything.
	 */
	private void dialogToDeletePaint( String title){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete");
		builder.setMessage("Do you want to delete this drawing?")
		       .setCancelable(true)
		       .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
		           public void onClick( DialogInterface dialog, int id) {
		        	   deletePaint(mSelection);
		        	   dialog.dismiss();
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Deletes the file, removes the item from the list and sets the adapter again so the gallery
	 * rebuilds from the shorter list. The selection is then pulled back if it now points past the
	 * end. For example, deleting index 2 of three paintings leaves size 2, so mSelection drops to
	 * 1. Deleting the only painting leaves it at -1.
	 */
	private void deletePaint(int position) {
	
		mImageManager.deletePainting( mPaintingItems.get(position).getFileName() );
		mPaintingItems.remove(mSelection);
		mGalleryView.setAdapter(mAdapter);
		if( mSelection >= mPaintingItems.size() ) 
			mSelection--;
		mGalleryView.setSelection(mSelection);
		
		
		showPaintIndex();
	}
	
	
	/* =========================================================================
	 *                       	 Data Adaptor 
	 * =========================================================================
     */
    public class ImageAdapter extends BaseAdapter {
    	 
        private Context mContext;
        private ArrayList<PaintItem> mItems;
 
        public ImageAdapter(Context context) {

            mContext = context;
        }
        public void setItemList( ArrayList<PaintItem> items ){
        	mItems = items;
        }
 
        public int getCount() {
        	return mItems.size();
        }
 
        public Object getItem(int position) {
            // Returns the boxed position, not the PaintItem. Item data comes from mItems by index.
            return position;
        }
 
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position,View convertView, ViewGroup parent) {
        	ImageView i;
        	if (convertView == null) {
            	i = new ImageView(mContext);
            }else {
            	i = (ImageView) convertView;
            }
        	// WRAP_CONTENT with CENTER_INSIDE sizes each cell to its bitmap, shrinking only images
        	// larger than the gallery.
        	Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
            i.setLayoutParams(lp);
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE); 
            // Every bind decodes the full painting from its file again. Recycled views are reused,
            // but their bitmaps are not cached.
            i.setImageBitmap( mImageManager.loadBitmap( mItems.get(position).getFileName() ) );
            return i;
        }
    }
    
}
