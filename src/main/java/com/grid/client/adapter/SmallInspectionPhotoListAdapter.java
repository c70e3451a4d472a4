/*
 * Lists an inspection's photos, titled "附件" plus the 1-based position. A photo that has no bitmap
 * yet is fetched on a new thread from DOCUMENT_SERVER_DOMAIN plus its savedName. The result is
 * stored on the Photo on the main thread, and then the list redraws, so the next getView shows it.
 */
package com.grid.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.model.Photo;
import com.grid.client.util.HttpHelper;

/**
 * One row a photo of an inspection: the photo, loaded from the server once and kept in the
 * Photo, and its title.
 */
public class SmallInspectionPhotoListAdapter extends RowListAdapter<Photo> {
	/**
	 * Posts each downloaded bitmap back to the main thread, where the Photo and the adapter are
	 * updated.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SmallInspectionPhotoListAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.view_small_inspection_photo_list_item, convertView, parent);
		final Photo photo = data.get(position);
		((TextView) convertView.findViewById(R.id.admin_small_inspection_photo_title)).setText("附件" + (position + 1));
		ImageView image = (ImageView) convertView.findViewById(R.id.admin_small_inspection_photo_image);
		image.setImageBitmap(photo.bitmap);
		// Each getView call made while the bitmap is still null starts another download; a failed
		// download leaves it null, so a later redraw tries again.
		if (photo.bitmap == null) {
			new Thread() {
				@Override
				public void run() {
					final Bitmap bitmap = HttpHelper.getBitmap(GlobalConfig.DOCUMENT_SERVER_DOMAIN + photo.savedName);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A null result changes nothing and triggers no redraw.
							if (bitmap != null) {
								photo.bitmap = bitmap;
								notifyDataSetChanged();
							}
						}
					});
				}
			}.start();
		}
		return convertView;
	}
}
