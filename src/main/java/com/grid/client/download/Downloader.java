/*
 * Runs one download on a background thread and reports on it through an Android Handler.
 * download() copies the URL and path from the DownloadInfo, clears the flags and starts run(),
 * which opens the target file in "rwd" mode, resumes from the file's current length, asks for the
 * remaining bytes with an HTTP Range header and appends 1 KB reads. After each step it writes the
 * shared DownloadInfo back through DownloadManager using the index it was given. Handler messages
 * carry the status code in what and the percent in obj; messages 5 and 9 make the handler start
 * the next waiting task. pause() and canceled() set volatile flags and close the input stream from
 * another thread, so a blocked read ends and the loop sees the flag.
 */
package com.grid.client.download;

import android.os.Handler;
import android.os.Message;

import com.grid.client.GridApplication;
import com.grid.client.util.NetWork;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class Downloader implements Runnable
{
   
	private String mUrl =null;
	private String mFilePath =null;
	/**
	 * Volatile because pause() and canceled() write these flags on the caller's thread while run()
	 * reads them on the download thread.
	 */
	private volatile boolean bCanceled = false;
	private volatile boolean bPaused =false;
	private int mDownloadPercent = 0;
	/**
	 * Last percent sent, so a progress message is posted only when the whole-number percent
	 * changes.
	 */
	private int mPreDownloadPercent = 0;
	private DownloadInfo mDownloadInfo =null;
	/**
	 * Position in DownloadManager's unfinished list, fixed at construction; DownloadManager
	 * compares the object at this index before accepting an update.
	 */
	private int mDownloadInfoIndex = -1;
	
	private static final int BUFFER_SIZE = 1024;
	/**
	 * A field rather than a local so pause() and canceled() can close it from another thread.
	 */
	private InputStream mDownloadInputStream =null;
	private DownloadListener mDownloadListener =null;
	
	private Handler mHandler = null;
	
	public Downloader(DownloadInfo downloadInfo,int downloadInfoIndex,DownloadListener downloadListener)
	{
		mDownloadInfo      = downloadInfo;
		mDownloadInfoIndex = downloadInfoIndex;
		mDownloadListener  = downloadListener;
		bCanceled = false;
		
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// listener and startNextTask run on that thread; construction on a thread without a Looper
		// throws.
		mHandler = new Handler()
		{
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                
                if(mDownloadListener !=null)
                {
                	// obj is unboxed as Integer; every message sent by run() sets obj to an int
                	// percent.
                	mDownloadListener.onDownloadStatusChanged(null, mDownloadInfoIndex, msg.what, (Integer)msg.obj, mFilePath);
                }
                
                //下载完成或文件不存在时，开始下一个任务
                switch(msg.what)
                {
                // Only finished (5) and file-not-found (9) advance the queue; paused, cancelled,
                // storage-full and error messages do not.
                case 5:
                case 9:
                	DownloadManager.startNextTask();
                	break;
                }
                
            }
		};
	}
	
	public void setmDownloadListener(DownloadListener downloadListener)
	{
		mDownloadListener  = downloadListener;
	}
	
	/**
	 * Each call starts a new thread; run() synchronizes on this object, so two calls on the same
	 * Downloader run one after the other.
	 */
	public void download()
	{
		mUrl = mDownloadInfo.downloadUrl;
		mFilePath = mDownloadInfo.filePath;
		bCanceled = false;
		bPaused =false;
		mDownloadPercent = 0;
		mPreDownloadPercent =0;
		new Thread(this).start();
	}
	
	/*取消下载*/
	public void canceled()
	{
		// A read blocked on the closed stream throws, and the loop then hits the bCanceled check,
		// ending with status 7 instead of retrying.
		bCanceled = true;
		try
		{
			if(mDownloadInputStream!=null)
			{
				mDownloadInputStream.close();
				mDownloadInputStream =null;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/*暂停下载*/
	public void pause()
	{
		// The run loop checks bPaused only while a connection is open, then reports status 2 and
		// exits.
		bPaused = true;
		//终止当前的下载连接,否则无法提供下载
		try
		{
			if(mDownloadInputStream !=null)
			{
				mDownloadInputStream.close();
				mDownloadInputStream = null;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void run()
	{
		synchronized(this)
		{
			// Without a storage path it sends status 1 and returns without changing the
			// DownloadInfo.
			if(Utily.getSDPath() == null)
			{
				 //没有SD卡
				 Message message = mHandler.obtainMessage();
				 message.what = 1;
				 message.obj =0; 
				 mHandler.sendMessage(message);
				 return;
			}
			
			//字节读写位置
			RandomAccessFile             downloadFile            = null;
			File                         targetFile              = null;
			URL                          url                     = null;
			HttpURLConnection            httpUrlConnection       = null;
			int                          defaultTryCount         = 2;
			int                          curTryCount             = 0;
			
			long                readTotalCnt    = 0;
			boolean             bInitConnection = false;
			Message             updateResMsg    = null;
			DownloadError       errorOccur      = new DownloadError();
			// Preset to failure so any exit from the loop that does not clear it is reported as an
			// error; finishing, pausing and cancelling clear it.
			errorOccur.setErrorOccur(true);
			 
			targetFile = new File(mFilePath);
			try
			{
					downloadFile             = new RandomAccessFile(targetFile, "rwd");
					// The resume point is the file's actual length on disk, which replaces any
					// stored offset.
					mDownloadInfo.startDownloadPos = downloadFile.length();

					readTotalCnt = mDownloadInfo.startDownloadPos;
					
					//先计算完成下属百分占比
					if(mDownloadInfo.fileLength != 0)
					{
						// Integer division, e.g. 40960 bytes on disk of 102400 gives
						// 40960*100/102400 = 40.
						mDownloadPercent =  (int)(mDownloadInfo.startDownloadPos*100/mDownloadInfo.fileLength);
					}
					else
					{
						mDownloadPercent = 0;
					}
					//刷新当前状态
					mDownloadInfo.downloadStatus = 10;
					DownloadManager.updateDownloadingTaskInfo(mDownloadInfoIndex,mDownloadInfo);
					 updateResMsg = mHandler.obtainMessage();
					 updateResMsg.what = 3;
					 updateResMsg.obj = mDownloadPercent; 
					 //点亮相应进度条
					 mHandler.sendMessage(updateResMsg);
					 
					//开始下载 (download() has cleared the cancel and pause flags before this thread)
					while(true)
					{
						try
						{		
							// Two phases: with no connection open, the else branch connects; once
							// bInitConnection is true, each pass reads one buffer.
							if(bInitConnection)
							{
								updateResMsg=null;
								
								if(bPaused == false)
								{
									byte[]  buffer          = new byte[BUFFER_SIZE];
									// A read may return fewer than BUFFER_SIZE bytes; only
									// realReadCnt bytes are written.
									int     realReadCnt    = mDownloadInputStream.read(buffer);

									if (-1 != realReadCnt)
									{
										//读取成功，重置重试次数
										curTryCount = 0;
										readTotalCnt += realReadCnt;
										downloadFile.write(buffer, /*offset*/0, realReadCnt);
										
										updateResMsg = mHandler.obtainMessage();
										// Counts resumed bytes too: 51200 of 102400 gives 50. A
										// length of -1 from the server gives 0.
										mDownloadPercent= mDownloadInfo.fileLength > 0 ? (int)(100*readTotalCnt/mDownloadInfo.fileLength) : 0;
										
										updateResMsg.what = 3;
										updateResMsg.obj = mDownloadPercent; 
										if(mPreDownloadPercent != mDownloadPercent)
										{
											mPreDownloadPercent = mDownloadPercent;
											mHandler.sendMessage(updateResMsg);
										}
										
										//刷新当前状态
										mDownloadInfo.downloadStatus = 3;
										// The offset is persisted after every read, so a retry or
										// a restart resumes right after the last written buffer.
										mDownloadInfo.startDownloadPos = readTotalCnt;
										DownloadManager.updateDownloadingTaskInfo(mDownloadInfoIndex,mDownloadInfo);
									}
									else  //读取完毕
									{
										//读取成功，重置重试次数
										curTryCount = 0;
										//刷新当前状态
										mDownloadInfo.downloadStatus = 5;
										DownloadManager.updateDownloadingTaskInfo(mDownloadInfoIndex,mDownloadInfo);
										//保存下载文件，并删除下载信息
										DownloadManager.storeFinishedTask(mDownloadInfoIndex);
										
										updateResMsg = mHandler.obtainMessage();
										updateResMsg.what = 5;
										updateResMsg.obj = mDownloadPercent; 
										mHandler.sendMessage(updateResMsg);
										errorOccur.setErrorOccur(false);
										break;
									}
								}
								else
								{
									//刷新当前状态
									mDownloadInfo.downloadStatus = 2;
									DownloadManager.updateDownloadingTaskInfo(mDownloadInfoIndex,mDownloadInfo);

									updateResMsg = mHandler.obtainMessage();
									updateResMsg.what = 2;
									updateResMsg.obj = mDownloadPercent; 
									mHandler.sendMessage(updateResMsg);
									errorOccur.setErrorOccur(false);
									break;
								}
							}
							else
							{
								// Reconnecting closes the previous file, stream and connection
								// first; on the first pass this closes the file opened for the
								// length check.
								if(downloadFile !=null)
								{
									downloadFile.close();
								}
								
								if(mDownloadInputStream !=null)
								{
									mDownloadInputStream.close();
								}
								if(httpUrlConnection!=null)
								{
									httpUrlConnection.disconnect();
								}
								
								downloadFile    = new RandomAccessFile(targetFile, "rwd");
								// Seeks to the offset of the last good write so appended bytes
								// line up after a retry.
								downloadFile.seek(mDownloadInfo.startDownloadPos);
								url             = new URL(mUrl);
								//如果默认apn是wap，就需要特殊处理
								if(NetWork.isDefaultWap(GridApplication.getInstance()))
								{
									Proxy proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(NetWork.getDefaultWapProxy(),NetWork.getDefaultWapPort())); 
									httpUrlConnection = (HttpURLConnection) url.openConnection(proxy);
								}
								else
								{
									httpUrlConnection =  (HttpURLConnection) url.openConnection();
								}
								
								httpUrlConnection.setConnectTimeout(10000 /* milliseconds */);
								httpUrlConnection.setReadTimeout(10000 /* milliseconds */);

								//断点续传

								// With no known length (-1) the range is left open: "bytes=N-".
								if (mDownloadInfo.fileLength != 0)	
								{
									httpUrlConnection.setRequestProperty("Range","bytes=" + mDownloadInfo.startDownloadPos + "-" + (mDownloadInfo.fileLength > 0 ? mDownloadInfo.fileLength : ""));
								}
						
								httpUrlConnection.connect();
								
								mDownloadInputStream = httpUrlConnection.getInputStream();
								// getContentLength returns -1 when unknown. The first connection
								// sends no Range, so there it is the whole size; after an open
								// Range it is the remaining length, which then becomes fileLength.
								long contentLength  = httpUrlConnection.getContentLength();
								WDLog.i(">>>>download file length:"+contentLength);
								if(mDownloadInfo.fileLength<=0)
								{
									mDownloadInfo.fileLength = contentLength;
									//更新当前长度
									DownloadManager.updateDownloadingTaskInfo(mDownloadInfoIndex,mDownloadInfo);
								}
								
								// Returns directly, so no final error message is sent and the
								// handler does not start another task; the listener gets what 0
								// while the stored status is 7.
								if(Utily.checkSDStorageAvailable(contentLength) ==false)
								{
									 //置位状态
									 mDownloadInfo.downloadStatus = 7;
									 DownloadManager.updateDownloadingTaskInfo(mDownloadInfoIndex,mDownloadInfo);
									 
									 //存储空间不足
									 updateResMsg = mHandler.obtainMessage();
									 updateResMsg.what = 0;
									 updateResMsg.obj = mDownloadPercent; 
									 mHandler.sendMessage(updateResMsg);
									 //不需要再重试了
									 if(mDownloadInputStream !=null)
									 {
										mDownloadInputStream.close();
									 }
									 if(httpUrlConnection != null)
									 {
										 httpUrlConnection.disconnect();
									 }
									 if(downloadFile !=null)
									 {
										downloadFile.close();
									 }
									return;
								}
								bInitConnection = true;
							}
						}
						catch(FileNotFoundException exFileNotFound)
						{
							WDLog.i(">>>>>download exception FileNotFoundException:"+exFileNotFound.toString());
							errorOccur.setErrorOccur(true);
							errorOccur.errorType = DownloadError.ErrorType.ERROR_FILE_NOT_FOUND;
							break;
						}catch(Exception ex)
						{
							WDLog.i(">>>>>download exception:"+ex.toString());
							// With defaultTryCount 2, failures one and two reconnect, and the
							// third consecutive failure ends the loop as an error.
							if(curTryCount >= defaultTryCount)
							{
								errorOccur.setErrorOccur(true);
								break;
							}
							else
							{
								WDLog.i(">>>>download process will retry for :" + (curTryCount + 1));
								
								curTryCount++;
								bInitConnection = false;
							}
						}
						
						//下载被取消
						if(bCanceled)
						{
							mDownloadInfo.downloadStatus = 7;
							DownloadManager.updateDownloadingTaskInfo(mDownloadInfoIndex,mDownloadInfo);
							
							updateResMsg = mHandler.obtainMessage();
							updateResMsg.what = 7;
							updateResMsg.obj = mDownloadPercent; 
							mHandler.sendMessage(updateResMsg);
							errorOccur.setErrorOccur(false);
							break;
						}
					}
					
					// Runs on every exit from the loop except the storage-full return, which
					// already closed everything.
					try
					{
						if(mDownloadInputStream !=null)
						{
							mDownloadInputStream.close();
							mDownloadInputStream =null;
						}
						if(downloadFile !=null)
						{
							downloadFile.close();
						}
						
					} catch (IOException ex)
					{
						ex.printStackTrace();
					}
					
					if(httpUrlConnection != null)
					{
						httpUrlConnection.disconnect();
					}
					
					// Not-found sends 9, which advances the queue; any other failure stores status
					// 7 but sends what 6.
					if(errorOccur.isError ==true)
					{
						updateResMsg = mHandler.obtainMessage();
						//中断时没有下载完毕，立即中断以释放相应资源
						switch(errorOccur.errorType)
						{
						case ERROR_FILE_NOT_FOUND:
							updateResMsg.what = 9;
							mDownloadInfo.downloadStatus = 9;
							break;
						case NONE:
						case ERROR_UNKNOW:
						default:
							mDownloadInfo.downloadStatus = 7;
							updateResMsg.what = 6;
							break;
						}
						
						updateResMsg.obj = mDownloadPercent; 
						//文件还没有下载完
						DownloadManager.updateDownloadingTaskInfo(mDownloadInfoIndex,mDownloadInfo);
						 
						mHandler.sendMessage(updateResMsg);
					}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				//防止创建文件失败\（一般文件路径不正确,没有sdcard情况
				mDownloadInfo.downloadStatus = 7;
		        DownloadManager.updateDownloadingTaskInfo(mDownloadInfoIndex,mDownloadInfo);
		        
		        updateResMsg = mHandler.obtainMessage();
		        updateResMsg.what = 6;
		        updateResMsg.obj = 0; 
		        //点亮相应进度条
		        mHandler.sendMessage(updateResMsg);
			}
		}
	}
}
