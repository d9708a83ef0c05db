/*
 * A RelativeLayout that inflates an image view and an indeterminate progress bar from
 * view_image_view, then loads remote images into them with Universal Image Loader. loadImage
 * records the URL and hands it to the ImageLoader singleton. Its listener clears the old picture
 * and shows the spinner when loading starts. It hides the spinner when loading completes, fails or
 * is cancelled. Both constructors run init, so the child views exist before any load.
 */
package com.galberia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.R;

public class CustomImageView extends RelativeLayout {
	protected ImageLoader imageLoader;
	protected LayoutInflater inflater = null;
	protected View layoutView = null;
	protected ProgressBar progressBar = null;
	protected ImageView imageView;
	protected String imageUrl = null;
	protected Bitmap bitmap = null;
	protected int placeholderResId = -1;
	private Context mContext = null;
	
	public CustomImageView(Context context) {
		super(context);
		init(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	protected void init(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		bitmap = null;
		imageLoader = ImageLoader.getInstance();
		// Passing this as root attaches the inflated layout to this view, so the lookups below
		// search it. The layout must contain progress_image and imgArtWork, or the calls on them
		// below throw.
		layoutView = inflater.inflate(R.layout.view_image_view, this);
		progressBar = (ProgressBar) layoutView.findViewById(R.id.progress_image);
		imageView = (ImageView) layoutView.findViewById(R.id.imgArtWork);
		progressBar.setIndeterminate(true);
		placeholderResId = R.drawable.shape_bg_gray;
	}
	
	protected void loadImage(String url) {
		imageUrl = url;
		imageLoader.displayImage(imageUrl, imageView, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Clearing first keeps the previous image from showing while the new one loads.
				clearImage();
				showProgress();
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				hideProgress();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				hideProgress();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				hideProgress();
			}
		});
	}
	
	protected void showProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	protected void clearImage() {
		imageView.setImageDrawable(null);
	}
	
	protected View getView() {
		return this;
	}
	
}
