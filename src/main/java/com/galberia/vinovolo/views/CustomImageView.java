package com.galberia.vinovolo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.vinovolo.R;

/**
 * This View class shows an image, loaded from a resource or a url, with a
 * progress bar while loading.
 */

public class CustomImageView extends RelativeLayout {
	private Context mContext = null;
	private ImageLoader imageLoader;
	protected LayoutInflater layoutInflater = null;

	private View mView = null;
	private ImageView mImageView;
	private ProgressBar mProgressBar = null;
	private String mUrl= null;
	private Bitmap mBitmap = null;
	private int mDefaultDrawableId = -1;

	public CustomImageView(Context context) {
		super(context);
		// This assignment is repeated in init, which both constructors call.
		mContext = context;
		init(context);
	}
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/*
	 * Initialize the layout.
	 */
	private void init(Context context) {
		mContext = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmap = null;
		imageLoader = ImageLoader.getInstance();
		// Inflating with this as root attaches the layout to this view, so mView is the layout's
		// root view.
		mView = layoutInflater.inflate(R.layout.view_image_view, this);
		mProgressBar = (ProgressBar)mView.findViewById(R.id.progress_image);
		mImageView = (ImageView)mView.findViewById(R.id.imgArtWork);
		mProgressBar.setIndeterminate(true);
		mDefaultDrawableId = R.drawable.shape_bg_gray;
	}

	/**
	 * Binds the image from the local source for the view.
	 * 
	 */
	public void bindImage(int imgId) {
		Drawable dr = mContext.getResources().getDrawable(imgId);
		// The cast assumes the resource is a bitmap; a shape or vector drawable causes a
		// ClassCastException.
		mBitmap = ((BitmapDrawable) dr).getBitmap();
		mImageView.setImageBitmap(mBitmap);
	}

	/**
	 * Binds the image from the url to the View.
	 * 
	 * @param url
	 *            : Url of the image
	 */
	public void bindImage(String url) {
		// mUrl is only recorded here and is not read back in this class.
		mUrl = url;
		imageLoader.displayImage(url, mImageView, new ImageLoadingListener() {
			

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				// show progress bar
				resetToDefault();
				showProgressBar();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Every terminal callback hides the spinner, so it never stays visible after a
				// load ends; failure leaves the image cleared.
				hideProgressBar();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideProgressBar();
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
                hideProgressBar();
			}
		});
	}

	public View getView(){
		return this;
	}
	
	public void hideProgressBar(){
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Clears the image shown in the view.
	 */
	public void resetToDefault() {
		mImageView.setImageDrawable(null);
	}

	/**
	 * Sets the given image to Default Image.
	 */
	public void setDefaultImage() {		
		// mDefaultDrawableId is set to shape_bg_gray in init.
		mImageView.setImageResource(mDefaultDrawableId);
	}

	public void showProgressBar(){
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
}
