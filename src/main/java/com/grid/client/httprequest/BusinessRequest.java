/*
 * Sends one form-encoded HTTP POST on a background thread and reports its outcome back through a
 * Handler. request() stores the URL, parameters and listener, adds the device id, then starts
 * run() on a new thread. run() makes at most three attempts and posts a SUCCESS, FAIL or CANCELED
 * message, and the handler passes it to the listener. cancel() may be called from another thread:
 * it sets the volatile flag, drops the listener and aborts any live post.
 */
package com.grid.client.httprequest;

import android.os.Handler;
import android.os.Message;

import com.grid.client.GridApplication;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.log.FileLogger;
import com.grid.client.util.NetWork;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BusinessRequest implements Runnable {

	/**
	 * Form fields for the next post; request() may replace this with the caller's own list, which
	 * then itself gains the imei entry.
	 */
	private List<NameValuePair> mParams = new Vector<NameValuePair>();
	/**
	 * Volatile because cancel() writes it on the caller's thread while run() reads it on the
	 * worker thread.
	 */
	private volatile boolean bCanceled = false;
	private BusinessRequestListener mRequestListener;
	private BusinessRequestCode mListenerID;
	/**
	 * Shared with cancel() so an in-flight execute can be aborted; run() sets it to null after a
	 * cancel or after the retry limit, but not after a success.
	 */
	private volatile HttpPost mHttpPost;
	private StringBuffer mRequestUrl = new StringBuffer();

	public void request(BusinessRequestListener listener, BusinessRequestCode listenerID, String requestUrl,
			List<NameValuePair> params) {
		// Clearing comes before the swap, so it empties the list left from the previous call; when
		// params is null that emptied list is reused.
		mParams.clear();
		mRequestUrl = new StringBuffer(requestUrl);
		if (params != null) {
			mParams = params;
		}
		mRequestListener = listener;
		mListenerID = listenerID;
		mParams.add(new BasicNameValuePair("imei", Utily.getDeviceUID()));
		// Reset so that a cancel of an earlier request does not stop this one.
		bCanceled = false;
		// Each call starts a fresh thread that reads the fields set above.
		new Thread(this).start();
	}

	public void cancel() {
		bCanceled = true;
		mRequestListener = null;
		if (mHttpPost != null) {
			mHttpPost.abort();
		}
	}

	@Override
	public void run() {
		FileLogger logger = FileLogger.getInstance();
		logger.log("business request thread started, url = " + mRequestUrl);

		HttpResponse httpResp;
		mHttpPost = new HttpPost(mRequestUrl.toString());
		// If cancel() ran before the post existed it had nothing to abort, so abort here; execute
		// then fails and the loop reports CANCELED.
		if (bCanceled) { // cancelled before the post was made
			mHttpPost.abort();
		}

		if (mParams != null) {
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mParams, HTTP.UTF_8);
				mHttpPost.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				logger.log("set http post entity exception!");
				logger.log(e);
			}
		}

		HttpClient httpClient = new DefaultHttpClient();
		if (NetWork.isDefaultWap(GridApplication.getInstance())) { // 如果是wap，则开启代理
			logger.log("default wap, using proxy, ip = " + NetWork.getDefaultWapProxy() + ", port = " + NetWork.getDefaultWapPort());
			HttpHost proxy = new HttpHost(NetWork.getDefaultWapProxy(), NetWork.getDefaultWapPort());
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		logger.log("set http params so timeout = 10000, connection timeout = 10000");
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10 * 1000); // 套接字超时，设置等待数据超时时间——10秒钟   
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10 * 1000); // 连接超时

		String result;
		int retryCount = 0;

		// At most three attempts: retryCount goes 0, 1, 2, and the third failure makes it 3, which
		// passes the > 2 test. Any exception or non-200 status counts as a failure, and
		// cancellation is checked before the retry limit.
		while (true) {
			logger.log("try conncetion, url = " + mRequestUrl + ", retry counter = " + retryCount);
			WDLog.i("get from net retry count " + retryCount + " " + mRequestUrl);
			try {
				httpResp = httpClient.execute(mHttpPost);
				logger.log("http post response = " + httpResp.getStatusLine());
				// Only 200 counts as success; for any other code, such as 404, no body is read and
				// control falls through to the cancel and retry checks.
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
					Message msg = mHandler.obtainMessage();
					// 当Message msg=handler.obtainMessage(what)时会给msg.what赋值；
					// 当Message msg=handler.obtainMessage(what, obj)时会给msg.what和msg.obj赋值  ;
					// 当Message msg=hander.obtainMessage(what, arg1, arg2)时 会给
					// msg.what、msg.arg1、msg.arg2赋值 ；
					// 当Message msg=hander.obtainMessage(what, arg1, arg2, obj)时会给
					// msg.what、msg.arg1、msg.arg2、msg.obj赋值；
					msg.what = BusinessRequestError.SUCCESS;
					msg.obj = result;
					// A null body is reported as FAIL with a null obj.
					if (result == null) {
						msg.what = BusinessRequestError.FAIL;
					}
					mHandler.sendMessage(msg);
					break;
				}
			} catch (Exception e) {
				logger.log("http post request exception");
				logger.log(e);
			}

			// Reached only after a failed attempt, so a cancel that lands during a successful 200
			// read still posts SUCCESS; the listener was already cleared by cancel(), so nothing
			// is delivered.
			if (bCanceled) {
				logger.log("http post request cancelled!");
				Message msg = mHandler.obtainMessage();
				msg.what = BusinessRequestError.CANCELED;
				msg.obj = null;
				mHandler.sendMessage(msg);
				mHttpPost = null;
				break;
			}

			if (++retryCount > 2) {
				logger.log("http post request exceeds retry limitation!");
				Message msg = mHandler.obtainMessage();
				msg.what = BusinessRequestError.FAIL;
				msg.obj = null;
				mHandler.sendMessage(msg);
				mHttpPost = null;
				break;
			}
		}
	}

	/**
	 * Built during construction, so it binds to the Looper of the constructing thread and
	 * handleMessage runs there, not on the worker. It reads mRequestListener at delivery time, so
	 * a cancel() before delivery silences the result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (mRequestListener != null) {
				mRequestListener.businessRequestDidFinish(msg.what, mListenerID, result);
			}
		}
	};

}
