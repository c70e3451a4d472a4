package com.grid.client.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.grid.client.cache.ImageCache;
import com.grid.client.cache.ImageCacheError;
import com.grid.client.listener.ImageCacheListener;

/**
 * An ImageView that shows the image at a url, loaded through ImageCache.
 */
public class SynchroImageView extends ImageView implements ImageCacheListener {
	private Bitmap bitmap;

	public SynchroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		new ImageCache().cacheImage(this, this, url);
	}

	/** The loaded image, or null while none is loaded. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void getImageFinished(int errorCode, Object data, Drawable drawable, ImageCache cache) {
		if (errorCode == ImageCacheError.SUCCESS && drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			setImageDrawable(drawable);
		}
	}
}
