/*
 * Fetches a JSON document for a URL, reports it parsed, and saves new replies through CacheManager
 * under that URL. cacheData fills the request fields and starts a thread running run(). cancel
 * raises a volatile flag, drops the listener and aborts any POST in flight. With bFromCache and a
 * stored entry, run reports the cached JSON first and refreshes the entry silently when the
 * server's "cache-header" has changed. Otherwise it POSTs through updateCache, then reports and
 * possibly saves the reply.
 */
package com.grid.client.cache;

import android.os.Handler;
import android.os.Message;

import com.grid.client.GridApplication;
import com.grid.client.listener.DataCacheListener;
import com.grid.client.util.NetWork;
import com.grid.client.util.WDLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads JSON for one URL on a worker thread. The listener gets a DataCacheError value, on the
 * thread that created this object.
 */
public class DataCache implements Runnable{
	private String mDataUrl;
	private DataCacheListener mDataCacheListener;
	/**
	 * Written by cancel on the caller's thread and read by the worker, hence volatile.
	 */
	private volatile boolean bCanceled;
	/**
	 * Holds the request in flight so cancel can abort it from another thread; it is set back to
	 * null once updateCache finishes.
	 */
	private volatile HttpPost mHttpPost;
	private int mListenerID;
	private List<NameValuePair> mParams;
	private boolean bFromCache;
	/**
	 * Returns true when no header was stored. Otherwise it issues a plain GET and compares the
	 * stored header with the current "cache-header" response header, both taken through
	 * Header.toString.
	 */
	private boolean checkCacheNeedUpdate(DataCacheModel dcm){
		boolean needUpdate;
		
		//没有最后请求头时，需要从网络获取。
		if (dcm.lastHeader == null) {
			needUpdate = true;
		}else {
			//有最后请求头的话，就来获取本次请求头。
			HttpClient httpClient = new DefaultHttpClient();
			if (NetWork.isDefaultWap(GridApplication.getInstance())) {
				HttpHost httpHost = new HttpHost(NetWork.getDefaultWapProxy(),NetWork.getDefaultWapPort());
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
			}
			
			httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			HttpGet httpGet = new HttpGet(mDataUrl);
			String nowHeader = null;
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					Header cacheHeader = httpResponse.getFirstHeader("cache-header");
					// A non-200 status, a missing header or a thrown exception leaves nowHeader
					// null, which never equals the non-null stored header, so any failed check
					// asks for an update.
					nowHeader = cacheHeader != null ? cacheHeader.toString() : null;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			//将最后请求头和现在请求头比较。如果有不同，表示需要更新
			if (!dcm.lastHeader.equals(nowHeader)) {
				needUpdate = true;
			}else {
				needUpdate = false;
			}
		}
		return needUpdate;
	}
	/**
	 * 从网络请求数据，最多尝试两次。
	 * 服务器返回304时，needUpdate为false，内容为缓存的内容。
	 * 请求失败或取消时，返回的内容可能为空。
	 * @param dataUrl
	 * @param dcm
	 * @return
	 */
	private DataCacheModel updateCache(String dataUrl,DataCacheModel dcm){
		DataCacheModel dataCacheModel = new DataCacheModel();
		HttpHost httpHost = null;
		HttpClient httpClient = new DefaultHttpClient();
		if (NetWork.isDefaultWap(GridApplication.getInstance())) {
			httpHost = new HttpHost(NetWork.getDefaultWapProxy(),NetWork.getDefaultWapPort());
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
		}
		
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
		mHttpPost = new HttpPost(dataUrl);
		if (bCanceled) { // cancelled before the post was made
			mHttpPost.abort();
		}
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(mParams,"utf-8");
			mHttpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		HttpResponse httpResponse;
		String jsonData = null;
		int retryCount = 0;
		int responseCode = 200;
		do {
			WDLog.i("update from net retry count " + (retryCount + 1) + " " + dataUrl);
			try {
				// The stored time is sent on every try. A model saved without a Last-Modified
				// reply header has time 0, so the request carries the epoch in GMT form.
				if (dcm != null) {
					Date date = new Date(dcm.lastModifiedTime);
					String modifiedTime = date.toGMTString();
					mHttpPost.setHeader("Last-Modified", modifiedTime);
				}
				httpResponse = httpClient.execute(mHttpPost);
				responseCode = httpResponse.getStatusLine().getStatusCode();
				WDLog.i(">>>>>http response code: " + responseCode);
				// A 304 returns the cached content with needUpdate false, so callers never save it.
				if (responseCode == 304) {
					dataCacheModel.needUpdate = false;
					if (dcm != null) {
						dataCacheModel.content.append(dcm.content);
					}
					httpClient = null;
					mHttpPost = null;
					return dataCacheModel;
				}else {
					jsonData = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					// EntityUtils.toString gives null when the entity has no content. Treating
					// that as empty makes the retry check below count this try as failed.
					if (jsonData == null) {
						jsonData = "";
					}
					dataCacheModel.content.append(jsonData);
					Header modifiedTime = httpResponse.getFirstHeader("Last-Modified");
					Header cacheHeader = httpResponse.getFirstHeader("cache-header");
					if (modifiedTime != null) {
						dataCacheModel.lastModifiedTime = Date.parse(modifiedTime.getValue());
					}
					dataCacheModel.lastHeader = cacheHeader != null ? cacheHeader.toString() : null;
					dataCacheModel.needUpdate = true;
				}
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bCanceled) {
				mHttpPost = null;
				return dataCacheModel;
			}
			// Only a null or empty body triggers a retry; any non-empty body ends the loop even if
			// it is not JSON. Example: the first try throws IOException and retryCount becomes 1;
			// if the second try also fails, retryCount becomes 2 and the loop ends with empty
			// content.
			if (jsonData == null || jsonData.length() <= 0) {
				retryCount++;
			}else {
				break;
			}
		} while (retryCount < 2);
		mHttpPost = null;
		return dataCacheModel;
		
	}
	/**
	 * 静默地从网络更新缓存，数据是合法的json时才保存。
	 * @param url
	 * @param dcm
	 */
	private void updateCacheSilence(String url,DataCacheModel dcm){
		DataCacheModel ret = updateCache(url, dcm);
		JSONObject jsonObject;
		try {
			WDLog.i(">>>>updateCacheSilence<<<");
			// A 304 or a failed fetch leaves needUpdate false, so nothing is saved. The JSONObject
			// is built only to reject non-JSON bodies through JSONException.
			if (ret.needUpdate && ret != null) {
				jsonObject = new JSONObject(ret.content.toString());
				WDLog.i(">>>>updateCacheSilence save update<<<");
				ret.saveTime = new Date().getTime();
				CacheManager.saveData(url, ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Because the listener is cleared, the Handler drops every later message from this run,
	 * including CANCELED.
	 */
	public void cancel(){
		WDLog.i(">>>>>>>data cache cancel.....");
		bCanceled = true;
		mDataCacheListener = null;
		if (mHttpPost != null) {
			mHttpPost.abort();
		}
	}
	
	/**
	 * The worker reads these fields, so one instance serves one request at a time.
	 */
	public void cacheData(DataCacheListener dcl,int listenerID,boolean bFromCache,String dataUrl,List<NameValuePair> params){
		mDataCacheListener = dcl;
		this.bFromCache = bFromCache;
		mDataUrl = dataUrl;
		mListenerID = listenerID;
		mParams = params;
		bCanceled = false;
		new Thread(this).start();
	}
	/**
	 * msg.what carries a DataCacheError code and msg.obj the parsed JSONObject or null. The
	 * listener also receives this DataCache instance.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mDataCacheListener != null) {
				mDataCacheListener.getDataFinished(msg.what, mListenerID,(JSONObject) msg.obj,DataCache.this);
			}
		}
	};
	@Override
	public void run() {
		Message msg;
		DataCacheModel ret = CacheManager.getData(mDataUrl);
				// The cached branch needs bFromCache and a stored entry. Its content is reported
				// first, and a parse failure reports FAIL but still runs the update check.
				if (bFromCache && ret != null && ret.content != null) {
					WDLog.i("get from cache " + mDataUrl);
					msg = mHandler.obtainMessage();
					msg.what = DataCacheError.SUCCESS;
					try {
						msg.obj = new JSONObject(ret.content.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = DataCacheError.FAIL;
					}
					mHandler.sendMessage(msg);
					
					boolean bNeedUpdate = checkCacheNeedUpdate(ret);
					if (bNeedUpdate) {
						updateCacheSilence(mDataUrl, ret);
					}
				}else {
					WDLog.i("get from net " + mDataUrl);
					WDLog.i("json data string:");
					msg = mHandler.obtainMessage();
					// Passing the cached entry, possibly null, lets updateCache send its
					// modification time and fall back to its content on a 304.
					ret = updateCache(mDataUrl, ret);
					if (bCanceled) {
						msg.what = DataCacheError.CANCELED;
						mHandler.sendMessage(msg);
					}else {
						// This fallback gives empty content. Parsing it then fails and reports
						// FAIL.
						if (ret == null || ret.content == null) {
							ret = new DataCacheModel();
							ret.content.append("");
						}
						msg.what = DataCacheError.SUCCESS;
						msg.obj = null;
						try {
							msg.obj = new JSONObject(ret.content.toString());
							// After a 304 needUpdate is false, so the reply is reported but the
							// cache entry is not rewritten.
							if (ret.needUpdate) {
								WDLog.i(">>>>get from net success<<<<<<<");
								ret.saveTime = new Date().getTime();
								CacheManager.saveData(mDataUrl, ret);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Empty content, as left by two failed tries, lands here and is
							// reported as FAIL with a null obj.
							msg.what = DataCacheError.FAIL;
						}
						mHandler.sendMessage(msg);
					}
				}
	}

}
