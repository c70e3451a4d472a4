/*
 * Downloads one URL into a local file on a background thread and reports each status change to a
 * DownloadListener through a Handler. download stores the request, resets the flags and starts a
 * thread running run. run opens the file and connects, through the default WAP proxy when NetWork
 * reports one. It then streams 8 KB chunks into the file and posts a numbered status code with the
 * current percent. pause and canceled only set volatile flags that the loop checks between reads.
 * A failed connect or read is retried twice from scratch before error status 6.
 */
package com.grid.client.download;

import android.os.Handler;
import android.os.Message;

import com.grid.client.GridApplication;
import com.grid.client.util.NetWork;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class UpdateDownloader implements Runnable {
	private static final int BUFFER_SIZE = 1024 * 8; // 8k buffer

	private Object mUpdateTag;
	private String mFilePath;
	private String mUrl;
	private DownloadListener mDownloadListener;
	private volatile InputStream mDownloadInputStream = null;
	private volatile boolean bPaused;
	private volatile boolean bCanceled = false;
	private int mDownloadPercent;
	private int mPreDownloadPercent;
	/**
	 * A Handler built with no Looper binds to the thread that constructs this object, so the
	 * listener runs there, not on the download thread; msg.what carries the status code and
	 * msg.obj the percent.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (mDownloadListener != null)
				mDownloadListener.onDownloadStatusChanged(mUpdateTag, 0,
						msg.what, (Integer) msg.obj, mFilePath);
		}
	};

	public void download(Object updateTag, String url,
			DownloadListener downloadListener, String filePath) {
		mUpdateTag = updateTag;
		this.mUrl = url;
		this.mDownloadListener = downloadListener;
		this.mFilePath = filePath;
		this.bCanceled = false;
		this.bPaused = false;
		this.mDownloadPercent = 0;
		this.mPreDownloadPercent = 0;

		new Thread(this).start();
	}

	/**
	 * Closing the stream makes a read blocked in run throw; the catch there counts it as a retry,
	 * but the bCanceled check right after it sends status 7 and ends the loop.
	 */
	public void canceled() {
		bCanceled = true;
		try {
			if (mDownloadInputStream != null)
				mDownloadInputStream.close();
		} catch (Exception e) {

		}
	}

	/**
	 * The loop sends status 2 at its next pass and exits, so the thread ends; resume only clears
	 * the flag.
	 */
	public void pause() {
		bPaused = true;
	}

	public void resume() {
		bPaused = false;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		String sdPath = Utily.getSDPath();
		if (sdPath == null) {
			// no sd card mounted
			msg.what = 1;
			msg.obj = mDownloadPercent;
			mHandler.sendMessage(msg);
			return;
		}

		File file = new File(mFilePath);
		RandomAccessFile accessFile;
		try {
			// "rwd" mode makes each write reach the storage device synchronously; if the file
			// can't be opened the run ends with status 6.
			accessFile = new RandomAccessFile(file, "rwd");
		} catch (Exception e) {
			e.printStackTrace();
			msg = mHandler.obtainMessage();
			msg.what = 6;
			msg.obj = mDownloadPercent;
			mHandler.sendMessage(msg);
			return;
		}

		// download begins
		msg = mHandler.obtainMessage();
		msg.what = 10;
		msg.obj = mDownloadPercent;
		mHandler.sendMessage(msg);

		byte[] buffer = new byte[BUFFER_SIZE];
		int realReadCnt;
		long readTotalCnt = 0;
		boolean errorOccur = false;
		boolean bInitConnection = false;

		HttpURLConnection conn = null;
		int retryCount = 0;
		int fileSize = 0;
		while (true) {
			try {
				// On a retry the earlier stream, file and connection are closed and the partial
				// file deleted, so the new response is written from byte 0.
				if (bInitConnection == false) {
					if (accessFile != null)
						accessFile.close();
					if (mDownloadInputStream != null)
						mDownloadInputStream.close();
					if (conn != null)
						conn.disconnect();
					if (file.exists())
						file.delete();
					accessFile = new RandomAccessFile(file, "rwd");
					URL connectUrl = new URL(mUrl);
					if (NetWork.isDefaultWap(GridApplication.getInstance())) {
						Proxy proxy = new Proxy(Proxy.Type.HTTP,
								new InetSocketAddress(
										NetWork.getDefaultWapProxy(),
										NetWork.getDefaultWapPort()));

						conn = (HttpURLConnection) connectUrl
								.openConnection(proxy);
					} else {
						conn = (HttpURLConnection) connectUrl.openConnection();
					}

					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.connect();

					mDownloadInputStream = conn.getInputStream();
					fileSize = conn.getContentLength();
					WDLog.i(">>>>download file length:" + fileSize);
					if (!Utily.checkSDStorageAvailable(fileSize)) {
						// not enough space on sd card
						msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = mDownloadPercent;
						mHandler.sendMessage(msg);

						if (mDownloadInputStream != null)
							mDownloadInputStream.close();
						if (conn != null)
							conn.disconnect();
						if (accessFile != null)
							accessFile.close();
						return;
					}
					bInitConnection = true;
				} else {
					msg = mHandler.obtainMessage();
					if (bPaused) {
						msg.what = 2;
						msg.obj = mDownloadPercent;
						mHandler.sendMessage(msg);
						break;
					}

					realReadCnt = mDownloadInputStream.read(buffer);
					if (realReadCnt == -1) {
						retryCount = 0;
						// download succeed
						msg.what = 5;
						msg.obj = mDownloadPercent;
						mHandler.sendMessage(msg);
						break;
					} else {
						retryCount = 0;
						readTotalCnt += realReadCnt;
						accessFile.write(buffer, 0, realReadCnt);
						// The product is long, so it cannot overflow: 409600 of 819200 bytes gives
						// 50. With no known length (-1 or 0) the percent stays 0.
						mDownloadPercent = fileSize > 0 ? (int) ((100 * readTotalCnt) / fileSize) : 0;
						msg.what = 3;
						msg.obj = mDownloadPercent;
						if (mDownloadPercent > 100) {
							mDownloadPercent = 100;
							mPreDownloadPercent = 100;
						}

						// Progress is sent only when the whole percent changes: an 819200-byte
						// file read in full 8192-byte chunks moves 1% per read and sends 100
						// messages, while a chunk adding under 1% sends none.
						if (this.mPreDownloadPercent != mDownloadPercent) {
							mPreDownloadPercent = mDownloadPercent;
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				WDLog.i(">>>>>download exception:" + e.toString());
				// retryCount resets after each successful read, so only three failures in a row
				// (the first plus two retries) set errorOccur.
				if (retryCount >= 2) {
					errorOccur = true;
					break;
				} else {
					WDLog.i(">>>>download process will retry for :"
							+ (retryCount + 1));
					retryCount++;
					bInitConnection = false;
				}
			}
			// Checked after every pass, including one that ended in an exception, so a cancel
			// takes effect before any reconnect.
			if (bCanceled) {
				msg = mHandler.obtainMessage();
				msg.what = 7;
				msg.obj = mDownloadPercent;
				mHandler.sendMessage(msg);
				break;
			}
		}

		try {
			if (mDownloadInputStream != null) {
				mDownloadInputStream.close();
				mDownloadInputStream = null;
			}
			if (accessFile != null)
				accessFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (conn != null)
			conn.disconnect();

		if (errorOccur) {
			msg = mHandler.obtainMessage();
			msg.what = 6;
			msg.obj = mDownloadPercent;
			mHandler.sendMessage(msg);
			return;
		}
	}
}
