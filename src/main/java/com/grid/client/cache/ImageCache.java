/*
 * cacheImage stores the listener, target and URL in fields and starts a worker running run(),
 * which sends one result Message per request to a Handler built with the instance. Decoded
 * drawables go into a static soft-reference pool keyed by URL and shared by every instance.
 * Network bytes are also handed to CacheManager.saveImage. The Handler sets the drawable as the
 * target's background, then passes the code, target and drawable to the listener.
 */
package com.grid.client.cache;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.grid.client.GridApplication;
import com.grid.client.listener.ImageCacheListener;
import com.grid.client.util.NetWork;
import com.grid.client.util.WDLog;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Looks up an image in this order: the in-memory pool, then CacheManager, then the network with at
 * most two tries. It reports an ImageCacheError value on the Handler's thread.
 */
public class ImageCache implements Runnable{
	
	
	private String mImageUrl;
	private ImageCacheListener mImageCacheListener;
	private Object mTarget;
	/**
	 * Soft references let the collector reclaim drawables under memory pressure, so a key may
	 * remain with no drawable left; lookups then fall through to CacheManager.
	 */
	private static HashMap<String, SoftReference<Drawable>> sBitmapPools = new HashMap<String, SoftReference<Drawable>>();  
	/**
	 * Both pool helpers are static synchronized, since worker threads from many instances reach
	 * the one map.
	 */
	private static synchronized void addBitmapDrawable(String imgUrl,Drawable d){
		if (sBitmapPools == null) {
			sBitmapPools = new HashMap<String, SoftReference<Drawable>>();
		}
		sBitmapPools.put(imgUrl, new SoftReference<Drawable>(d));
	}
	private static synchronized Drawable getBitmapDrawable(String imgUrl){
		Drawable drawable = null;
		if (sBitmapPools != null) {
			SoftReference<Drawable> bmdSoftReference = sBitmapPools.get(imgUrl);
			if (bmdSoftReference != null) {
				drawable = bmdSoftReference.get();
			}
		}
		return drawable;
	}
	/**
	 * Checked only at the start of each network try, so pool and CacheManager hits are reported
	 * even after cancel. The listener is kept, so CANCELED reaches it.
	 */
	private boolean bCanceled = false;
	public void cancel(){
		bCanceled = true;
	}
	
	public void cacheImage(ImageCacheListener imageCacheListener,Object target,String url){
		this.mImageCacheListener = imageCacheListener;
		this.mTarget = target;
		mImageUrl = url;
		bCanceled = false;
		new Thread(this).start();
	}
	
	/**
	 * Success sets the background, not the image content. The listener is called for every
	 * outcome, with a null drawable on FAIL or CANCELED.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ImageCacheError.SUCCESS && mTarget != null && msg.obj != null) {
				//只处理类型恰好为ImageButton或ImageView的目标，不包括子类。
				if (mTarget.getClass() == ImageButton.class) {
					ImageButton ib = (ImageButton) mTarget;
					ib.setBackgroundDrawable((Drawable)msg.obj);
				}else if (mTarget.getClass() == ImageView.class) {
					ImageView ic = (ImageView) mTarget;
					ic.setBackgroundDrawable((Drawable)msg.obj);
				}
			}
			if (mImageCacheListener != null) {
				mImageCacheListener.getImageFinished(msg.what, mTarget,(Drawable) msg.obj,ImageCache.this);
			}
		}
	};
	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		// A null URL reports FAIL at once without touching the pool, the cache or the network.
		if (mImageUrl == null) {
			msg.what = ImageCacheError.FAIL;
			msg.obj = null;
			mHandler.sendMessage(msg);
		}else {
			WDLog.i("check from bitmap pool " + mImageUrl);
			Drawable image = getBitmapDrawable(mImageUrl);
			if (image != null) {
				WDLog.i("get from bitmap pool " + mImageUrl);
				msg.what = ImageCacheError.SUCCESS;
				msg.obj = image;
				mHandler.sendMessage(msg);
			}else{
				WDLog.i("check from cache " + mImageUrl);
				image = CacheManager.getImage(mImageUrl);
				if (image == null) {
					int retryCount = 0;
					// One client and one HttpGet serve both tries.
					HttpClient httpClient = new DefaultHttpClient();
					if (NetWork.isDefaultWap(GridApplication.getInstance())) {
						HttpHost httpHost = new HttpHost(NetWork.getDefaultWapProxy(),NetWork.getDefaultWapPort());
						httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
					}
					
					httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
					httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
					
					HttpGet httpGet = new HttpGet(mImageUrl);
					// retryCount goes 0 then 1, so there are two tries. After two failures
					// ++retryCount gives 2 and FAIL is sent.
					do {
						msg = mHandler.obtainMessage();
						WDLog.i("get from net retry count " + retryCount + " " + mImageUrl);
						if (bCanceled) {
							msg.what = ImageCacheError.CANCELED;
							msg.obj = null;
							mHandler.sendMessage(msg);
							return;
						}
						msg = mHandler.obtainMessage();
						try {
							HttpResponse response = httpClient.execute(httpGet);
							// An error status carries an error page, not the image: it counts as a failed try.
							if (response.getStatusLine().getStatusCode() != 200) {
								// Consuming the error body releases the connection so the same
								// client can make the second try.
								EntityUtils.consume(response.getEntity());
								throw new IOException("http status " + response.getStatusLine().getStatusCode());
							}
							byte[] imageByte = EntityUtils.toByteArray(response.getEntity());
							// The raw bytes are saved before decoding, so later runs find them in
							// CacheManager.
							CacheManager.saveImage(mImageUrl, imageByte);
							Drawable d = new BitmapDrawable(BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length));
							addBitmapDrawable(mImageUrl, d);
							msg.what = ImageCacheError.SUCCESS;
							msg.obj = d;
							mHandler.sendMessage(msg);
							return;
						} catch (OutOfMemoryError e) {
							WDLog.i("!!!!!!!!!!OutOfMemoryError!!!!!!!!!!!!!");
							msg.what = ImageCacheError.FAIL;
							msg.obj = null;
							mHandler.sendMessage(msg);
							return;
						} catch (IllegalStateException e2) {
							// These exceptions, including the status IOException above, end only
							// this try; the loop then retries.
							e2.printStackTrace();
						} catch (ClientProtocolException e2) {
							e2.printStackTrace();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					} while (++retryCount < 2);
					msg.what = ImageCacheError.FAIL;
					msg.obj = null;
					mHandler.sendMessage(msg);
				}else {
					WDLog.i("get from cache " + mImageUrl);
					msg.what = ImageCacheError.SUCCESS;
					msg.obj = image;
					mHandler.sendMessage(msg);
					// A CacheManager hit is put in the pool after sending, so the next request for
					// this URL skips CacheManager.
					addBitmapDrawable(mImageUrl, image);
				}
			}
		}
	}
}
