/*
 * Lists saved paintings as a full-screen grid of square thumbnails, with the count in a title
 * view. onCreate wires the views, creates ImageManager and computes the cell width once. Each
 * onResume frees the old thumbnails, reloads the list, rebinds the adapter and shows the no-images
 * view when the list is empty. onStop and onDestroy release thumbnails again. Tapping a cell opens
 * GalleryActivity at that position.
 */
package com.syvanex.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.app.manifest.AppManifest;
import com.syvanex.painting.PaintItem;
import com.syvanex.painting.file.ImageManager;
import com.bejoymobile.kidsdoodle.kaleido.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ThumbnailActivity extends Activity {

	private static final String TAG = "GalleryPicker";
	GridView mGridView;
	ArrayList<PaintItem> mThumbnailItems = new ArrayList<PaintItem>();
	ImageAdapter mAdapter;
	int mImageViewWidth;
	private View mNoImagesView;
	Drawable mCellOutline;
	Drawable mVideoOverlay;
	Drawable mFrameGalleryMask;
	BroadcastReceiver mReceiver;
	MenuItem mFlipItem;
	Dialog mMediaScanningDialog;
	ImageManager mImageManager;

	
	/**
	 * The empty body discards every message, though callers still build their message strings.
	 */
	private void MyDbgLog( String tag, String log){
	}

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
		/*
		 * set layout
		 */
		setContentView(R.layout.thumbnail);
		mNoImagesView = findViewById(R.id.no_images);
		mGridView = (GridView) findViewById(R.id.albums);
		mTitleBar = (TextView) findViewById(R.id.thumbnail_view_title );
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
				// Building this message calls mThumbnailItems.get(position), so it runs on every
				// tap even though nothing is logged.
				MyDbgLog(TAG, "Grid View click imte " + position + " " + mThumbnailItems.get(position).getFileName()  );
				showDrawingInGallery( position );
			}
		});
		
		String action = getIntent().getAction();
		// A pick request is only logged and is otherwise handled like a normal launch.
		if (Intent.ACTION_PICK.equals(action)) {
			MyDbgLog(TAG, "pick a image");
		}
		
		mImageManager = new ImageManager(this);
		
		mAdapter = new ImageAdapter(this);
		/*
		 * compute the thumbnail width
		 */
		mImageViewWidth = AppManifest.computeBestThumbnailWidth( this );
	}

	
	
	/* =========================================================================
	 *                view the painting in the gallery 
	 * =========================================================================
	 */
	private void showDrawingInGallery( int paintIndex ){
		Intent intent = new Intent();
		intent.setClass(this, GalleryActivity.class);
		// GalleryActivity reads this under "paint_index" and applies it to the list it loads
		// itself through ImageManager.
		intent.putExtra("paint_index", paintIndex);
		
		/* start the activity */
	    startActivity(intent);
	}
	
	/* =========================================================================
	 *                       	  Top Title Bar
	 * =========================================================================
	 */
	TextView mTitleBar;
	
	
	/* =========================================================================
	 *      loading/freeing painting list 
	 * =========================================================================	
	 */
	private void loadThumbnails(){
		// The old items' thumbnails are freed before the list is cleared, while the items can
		// still be reached.
		freeThumbnails();
		
		mThumbnailItems.clear();
		mImageManager.getAllPaints( mThumbnailItems);
		// The count is plain text with a fixed suffix, so three paintings show "3 Painting".
		mTitleBar.setText( Integer.toString(mThumbnailItems.size()) + " Painting");
	}
	private void freeThumbnails(){
		
		Iterator<PaintItem> iter = mThumbnailItems.iterator();
		while (iter.hasNext()) {
			PaintItem thumbnail = iter.next();
			thumbnail.freeThumbnail();
		}	
	}
	
	
	/* =========================================================================
	 *                       	  Extend Activity 
	 * =========================================================================
	 */
	@Override
	public void onResume(){
		
		loadThumbnails();
		mAdapter.setItemList(mThumbnailItems);
		mGridView.setAdapter(mAdapter);
		setBackgrounds(getResources());
		// The view is hidden first so that it stays hidden after a resume that finds paintings. It
		// becomes visible only when the count is zero.
		mNoImagesView.setVisibility(View.GONE);
		// mAdapter.mItems is the same list object as mThumbnailItems, so this is the count just
		// loaded.
		final int numItems = mAdapter.mItems.size();
		if (numItems == 0) {
			mNoImagesView.setVisibility(View.VISIBLE);
		}
		mGridView.invalidateViews();
		 
		
        MyDbgLog(TAG, "GridView w, h " + mGridView.getWidth() + mGridView.getHeight() );
		super.onResume();
	}
	
	@Override
	public void onPause(){
		MyDbgLog(TAG, "free thumbnails");

		super.onPause();
	}

	@Override
	public void onStop(){
		// Thumbnails are freed here rather than in onPause, so they stay loaded while another
		// activity only partly covers this one.
		Log.i(TAG, "onStop");
		/*
		 * free thumbnail
		 */
		freeThumbnails();
		
		super.onStop();
		
		// The collection is requested after super.onStop, once the thumbnails above are released.
		System.gc();
	}
	
	@Override
	public void onDestroy(){
		// Thumbnails are released before ImageManager is destroyed and the references are dropped.
		freeThumbnails();
		mImageManager.destroy();
		mImageManager = null;
		mThumbnailItems = null;
		mAdapter = null;
		System.gc();
		super.onDestroy();
	}
	
	
	
	/* =========================================================================
	 *                       	 Data Adaptor 
	 * =========================================================================
     **/
    private class ImageAdapter extends BaseAdapter {
    	 
        private String TAG = "GalleryPickerAdapter";
        Context mContext;
        ArrayList<PaintItem> mItems;
        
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
            // Unlike the gallery's adapter, this returns the PaintItem itself.
            return mItems.get(position);
        }
 
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position,View convertView, ViewGroup parent) {
        	ImageView v;
        	/*
        	 *  if it's not recycled, create a new view
        	 */
        	MyDbgLog(TAG, "getView " + position);
        	if (convertView == null) {
        		MyDbgLog(TAG, "getView convertView == null, pos " + position);
        		v = new ImageView(mContext);
            }else{
            	v = (ImageView) convertView;
            }
        	
        	// Every cell is a mImageViewWidth square. CENTER does not scale, so a thumbnail larger
        	// than the cell is cropped around its middle.
        	AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mImageViewWidth, mImageViewWidth);
        	v.setLayoutParams(lp);
			v.setScaleType(ImageView.ScaleType.CENTER); 
			
			/*
			 * loading thumbnail
			 */
			Bitmap bmp = mImageManager.getThumb( mItems.get(position).getFileName() );
			if( null != bmp )
			    v.setImageBitmap( bmp );
           
            return v;
        }
        
    }
    
    /* =========================================================================
	 *                 Miscellaneous
	 * =========================================================================
     */
    private void setBackgrounds(Resources r) {
        // Both drawables are fetched again on every resume.
        mFrameGalleryMask =
                r.getDrawable(R.drawable.frame_gallery_preview_album_mask);
        mCellOutline = r.getDrawable(android.R.drawable.gallery_thumb);
    }
    
    
    SharedPreferences mPrefs;
}
