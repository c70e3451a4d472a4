/*
 * Keeps the process-wide download queue in static state: an unfinished and a finished list of
 * DownloadInfo, loaded from the database by initDownloadinfo and written back to it on every
 * change. Tasks are addressed by their index in the unfinished list, and the Downloader reports
 * back through updateDownloadingTaskInfo and storeFinishedTask with that index, so removing an
 * entry shifts the indexes of every later task. A single Downloader reference is kept in
 * sDownloader; addTask, changeTaskStatus and startNextTask create and start it, while pause and
 * removal stop it. Status codes are plain ints: 3 downloading, 10 connecting, 4 waiting, 2 paused
 * and 5 finished, with 7 and 9 set when a download stops. initDownloadinfo must run before
 * startNextTask or autoStartAllDownload, which use sUnFinishedTaskList without a null check.
 */
package com.grid.client.download;

import android.content.Context;
import android.database.Cursor;

import com.grid.client.db.DBManager;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class DownloadManager
{
	/**
	 * Set only in initDownloadinfo and joined to DOWNLOAD_APP_PATH by plain concatenation, with no
	 * separator added between them.
	 */
	public static String DOWNLOAD_ROOT_PATH;
	public static String DOWNLOAD_APP_PATH ="ctmeeting/download/";
	
	/**
	 * The most recently started Downloader; pause, cancel and listener changes reach only this
	 * one.
	 */
	private static Downloader           sDownloader = null;
	private static Vector<DownloadInfo> sUnFinishedTaskList =null;
	private static Vector<DownloadInfo> sFinishedTaskList = null;
	private static DownloadListener     sDownloadListener = null;
	private static Context sContext = null;
	/**
	 * Lock for the lists and sDownloader in the methods that synchronize on it; startNextTask
	 * takes no lock of its own.
	 */
	private static Object sSyncObject =new Object();
	
	
	/*初始化配置下载*/
	public static void initDownloadinfo(Context context)
	{
		DownloadManager.sContext = context;
		
		//设置下载路径
		DOWNLOAD_ROOT_PATH =  Utily.getSDPath();
		
		//缺省路径不存在，则创建缺省目录
		WDLog.i(">>>>>>>>>>>download cache path:"+DownloadManager.DOWNLOAD_ROOT_PATH+DownloadManager.DOWNLOAD_APP_PATH);
		File downloadPathFile = new File(DOWNLOAD_ROOT_PATH+DOWNLOAD_APP_PATH);
        if(!downloadPathFile.exists())
        {
        	// mkdirs also creates missing parent directories; its result is not checked.
        	downloadPathFile.mkdirs();
        }
        
        // New lists replace any earlier ones, so a second call drops in-memory tasks and reloads
        // everything from the database.
        sUnFinishedTaskList = new Vector<DownloadInfo>();
		sFinishedTaskList = new Vector<DownloadInfo>();
        
        //先把所有的下载配置读取出来
		getAllDownloadInfo(sUnFinishedTaskList,sFinishedTaskList);
		
	}
	/**
	 * Reads columns by position (0 url, 1 path, 2 name, 3 length, 4 resume offset, 5 finished
	 * flag) and sorts each row into one of the two lists.
	 */
	private static void getAllDownloadInfo(Vector<DownloadInfo> unFinishedTaskList,Vector<DownloadInfo> finishedTaskList)
	{
		DownloadInfo downloadInfo = null;
		Cursor downloadInfoCursor = DBManager.getAllData(DBManager.TableType.DOWNLOAD_TABLE);
		if(downloadInfoCursor != null)
        {
             // On an empty cursor isAfterLast is already true, so the loop body never runs.
             downloadInfoCursor.moveToFirst();
             
             while (!downloadInfoCursor.isAfterLast()) 
             {
            	  downloadInfo = new DownloadInfo();
            	  downloadInfo.downloadUrl      = downloadInfoCursor.getString(0);
            	  downloadInfo.filePath         = downloadInfoCursor.getString(1);
            	  downloadInfo.fileName         = downloadInfoCursor.getString(2);
            	  downloadInfo.fileLength       = downloadInfoCursor.getLong(3);
            	  downloadInfo.startDownloadPos = downloadInfoCursor.getLong(4);
            	  int finishedFlag = downloadInfoCursor.getInt(5);
            	  downloadInfo.downloadFinished = ((finishedFlag == 0)?false:true);
            	  //等待下载
            	  downloadInfo.downloadStatus   = 4;
            	  if(downloadInfo.downloadFinished)
            	  {
            		  finishedTaskList.add(downloadInfo);
            	  }
            	  else
            	  {
            		  unFinishedTaskList.add(downloadInfo);
            	  }
            	  downloadInfoCursor.moveToNext();
             }
             downloadInfoCursor.close();
        }
	}
	
	/*自动开始下载*/
	public static void autoStartAllDownload()
	{
		// Starts only the first waiting task, because startNextTask stops after one.
		startNextTask();
		
	}
	/*中断所有下载*/
	public static void quitAllDownload()
	{
		//中断当前正在下载的任务
		if(sDownloader != null)
		{
			// Only sets the cancel flag and closes the stream; the Downloader thread writes status
			// 7 itself once it notices the flag.
			sDownloader.canceled();
		}
		
	}
	
	public static void setDownloadListener(DownloadListener downloadListener)
	{
		sDownloadListener= downloadListener;
		if(sDownloader != null)
		{
			// Pushes the new listener into the current Downloader so a download already running
			// also reports to it.
			sDownloader.setmDownloadListener(sDownloadListener);
		}
	}
	/*获取任务列表*/
	public static Vector<DownloadInfo> getUnFinishedTaskList()
	{
		// Returns the shared live Vector, not a copy; its positions are the indexes the other
		// methods expect.
		return DownloadManager.sUnFinishedTaskList;
	}
	public static Vector<DownloadInfo> getFinishedTaskList()
	{
		return DownloadManager.sFinishedTaskList;
	}
	/*添加任务*/
	public static int addTask(String downloadUrl,String downloadFileName)
	{
		boolean downloadIsRunning = false;
		
		synchronized(sSyncObject)
		{
		//加入新的下载内容
		if(sUnFinishedTaskList == null)
		{
			sUnFinishedTaskList = new Vector<DownloadInfo>();
		}
		if(sFinishedTaskList == null)
		{
			sFinishedTaskList = new Vector<DownloadInfo>();
		}
		
		int size =sFinishedTaskList.size();
		for (int i = 0; i < size; i++)
		{
			DownloadInfo downloadInfo = sFinishedTaskList.get(i);
			//已经下载完成
			if(downloadInfo.downloadUrl !=null && downloadInfo.downloadUrl.equals(downloadUrl))
				return 5;
		}
		
		// Scans the whole unfinished list both for a duplicate URL and for any task currently
		// running or connecting.
		size = sUnFinishedTaskList.size();
		for (int i = 0; i < size; i++)
		{
			DownloadInfo downloadInfo = sUnFinishedTaskList.get(i);
			//已经在下载列表中
			if(downloadInfo.downloadUrl !=null && downloadInfo.downloadUrl.equals(downloadUrl))
				return 3;
			// 10 is a download that is still connecting: it runs too
			if(downloadInfo.downloadStatus == 3 || downloadInfo.downloadStatus == 10)
			{
				downloadIsRunning = true;
			}
		}
		String targetFilePath = DOWNLOAD_ROOT_PATH+DOWNLOAD_APP_PATH+downloadFileName;
		// Example: a file name of "../x.apk" resolves to the parent of the download directory and
		// fails the prefix check, so 6 is returned before anything is stored.
		if(!isInsideDownloadPath(targetFilePath))
		{
			return 6;
		}
		//构造下载信息
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.downloadUrl      = downloadUrl;
		downloadInfo.downloadFinished = false;
		if(downloadIsRunning)
		{
			downloadInfo.downloadStatus = 4;
		}
		else
		{
			downloadInfo.downloadStatus = 3;
		}
		downloadInfo.fileLength       = 0;
		downloadInfo.fileName         = downloadFileName;
		downloadInfo.filePath         = targetFilePath;
		downloadInfo.startDownloadPos = 0;
		
		// Appended at the end, so its index is size-1, which is the index given to the Downloader
		// below.
		sUnFinishedTaskList.add(downloadInfo);
		
		//将任务保存下来，方便以后断点续传
		DBManager.insert(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
		
		//如果文件已经存在了，删掉
		File targetFile = new File(downloadInfo.filePath);
		// The Downloader resumes from the target file's current length, so a leftover file would
		// otherwise be taken as already downloaded bytes.
		if(targetFile.exists())
		{
			targetFile.delete();
		}
		
		// At most one task is started here. If another entry is already at status 3 or 10, the new
		// task stays waiting (4) until startNextTask picks it up.
		if(!downloadIsRunning)
		{
			//开始下载
			sDownloader =new Downloader(downloadInfo,(sUnFinishedTaskList.size()-1),sDownloadListener);
			sDownloader.download();
		}
		}
		
		return 8;
	}
	
	/*任务更新*/
	public static void updateDownloadingTaskInfo(int downloadIndex,DownloadInfo downloadInfo)
	{
		synchronized(sSyncObject)
		{
			// A cancelled download that was removed no longer owns its index.
			if(checkUnFinishedTaskValid(downloadIndex)==false || sUnFinishedTaskList.get(downloadIndex) != downloadInfo)
				return;
			
			sUnFinishedTaskList.set(downloadIndex, downloadInfo);
			DBManager.update(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
		}
	}
	
	
	
	
	/*任务移除*/
	public static void removeUnFinishedTask(int downloadIndex)
	{
		synchronized(sSyncObject)
		{
			if(checkUnFinishedTaskValid(downloadIndex) ==false)
				return;
			
			DownloadInfo downloadInfo = sUnFinishedTaskList.get(downloadIndex);
			// Assumes sDownloader is the downloader of this task whenever its status is 3 or 10.
			boolean running = (downloadInfo.downloadStatus == 3 || downloadInfo.downloadStatus == 10) && sDownloader != null;
			if(running)
			{
				sDownloader.canceled();
			}
			
			//从列表里面移除
			sUnFinishedTaskList.remove(downloadIndex);
			//从数据库中移除
			DBManager.remove(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
			
			//现在就要删除你的下载文件
			File targetFile = new File(downloadInfo.filePath);
			if(targetFile.exists())
			{
				targetFile.delete();
			}
			// The removed task was the one downloading: the next waiting one starts.
			if(running)
			{
				startNextTask();
			}
		}
		
	}
	
	/**
	 * Only a null or empty list is guarded; an index out of range makes Vector.get throw. With
	 * removeFile false the file stays on disk and only the record is forgotten.
	 */
	public static void removeFinishedTask(int downloadIndex,boolean removeFile)
	{
		synchronized(sSyncObject)
		{
			if(sFinishedTaskList == null || sFinishedTaskList.size() <= 0)
				return;
			
			DownloadInfo downloadInfo = sFinishedTaskList.get(downloadIndex);
			
			//从列表里面移除
			sFinishedTaskList.remove(downloadIndex);
			//从数据库中移除
			DBManager.remove(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
			
			if(removeFile)
			{
				//现在就要删除你的下载文件
				File targetFile = new File(downloadInfo.filePath);
				if(targetFile.exists())
				{
					targetFile.delete();
				}
			}
			
		}
		
	}
	
	
	/*任务保存*/
	public static void storeFinishedTask(int downloadIndex)
	{
		synchronized(sSyncObject)
		{
			DownloadInfo downloadInfo = sUnFinishedTaskList.get(downloadIndex);
			downloadInfo.downloadFinished =true;
			//下载完成
			downloadInfo.downloadStatus = 5;
			
			//从列表里面去掉
			sUnFinishedTaskList.remove(downloadIndex);
			//加入到已完成下载列表
			sFinishedTaskList.add(downloadInfo);
			//通知数据库，你的下载已经完全了
			DBManager.update(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
		}
		
	}
	
	/**
	 * Toggles the status: 3 goes to 2 and the next waiting task starts; 2 goes to 3 if nothing is
	 * downloading, else to 4; 4 goes to 2. Any other status, such as 10 or 7, is left unchanged
	 * and 8 is returned, as it is for an invalid index.
	 */
	public static int changeTaskStatus(int downloadIndex)
	{
		int downloadStatus = 8;
		synchronized(sSyncObject)
		{
			if(checkUnFinishedTaskValid(downloadIndex) == false)
			{
				return 8;
			}
			
			DownloadInfo downloadInfo = sUnFinishedTaskList.get(downloadIndex);
			//正在下载，转为暂停
			if(downloadInfo.downloadStatus == 3)
			{
				downloadInfo.downloadStatus = 2;
				downloadStatus =2;
				sUnFinishedTaskList.set(downloadIndex, downloadInfo);
				//刷新下载状态
				DBManager.update(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
				//停止下载
				if(sDownloader!=null)
				{
					// The Downloader's loop then writes status 2 itself and exits.
					sDownloader.pause();
				}
				
				//开始下一个任务
				startNextTask();
				return downloadStatus;
			}
			else if(downloadInfo.downloadStatus ==2)
			{
				boolean downloadIsRunning = false;
				
				int size = sUnFinishedTaskList.size();
				// Only status 3 counts as running here; a task still connecting (10) does not.
				for (int i = 0; i < size; i++)
				{
					DownloadInfo curDownloadInfo = sUnFinishedTaskList.get(i);
					if(curDownloadInfo.downloadStatus == 3)
					{
						downloadIsRunning = true;
						break;
					}
					
				}
				
				if(downloadIsRunning ==false)
				{
					downloadInfo.downloadStatus = 3;
					downloadStatus = 3;
					sUnFinishedTaskList.set(downloadIndex, downloadInfo);
					//刷新下载状态
					DBManager.update(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
					//开始下载
					sDownloader =new Downloader(downloadInfo,(downloadIndex),sDownloadListener);
				    sDownloader.download();
				    return downloadStatus;
				}
				else
				{
					//当前已经有任务在下载, 该任务转为等待
					downloadInfo.downloadStatus = 4;
					downloadStatus =4;
					sUnFinishedTaskList.set(downloadIndex, downloadInfo);
					//刷新下载状态
					DBManager.update(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
					return downloadStatus;
				}

			}
			else if(downloadInfo.downloadStatus == 4)
			{
				//转入暂停
				downloadInfo.downloadStatus = 2;
				downloadStatus =2;
				sUnFinishedTaskList.set(downloadIndex, downloadInfo);
				//刷新下载状态
				DBManager.update(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
				return downloadStatus;
			}
			
			return downloadStatus;
		}
			
	}
	
	/**
	 * Picks the first status-4 task in list order, marks it 3, persists it and starts a Downloader
	 * for it; always returns 0, even if no task was waiting.
	 */
	public static int startNextTask()
	{
		int size = sUnFinishedTaskList.size();
		for(int i=0;i<size;i++)
		{
			DownloadInfo downloadInfo = sUnFinishedTaskList.get(i);
			if(downloadInfo.downloadStatus != 4)
				continue;
			
			//找到了, 那你开始下载吧
			downloadInfo.downloadStatus = 3; 
			sUnFinishedTaskList.set(i,downloadInfo);
			DBManager.update(DBManager.TableType.DOWNLOAD_TABLE, downloadInfo);
			
			sDownloader = new Downloader(downloadInfo,i,sDownloadListener);
			sDownloader.download();
			break;
		}
		return 0;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. Requiring the
	 * trailing separator rejects the directory itself and sibling names such as "download2".
	 */
	private static boolean isInsideDownloadPath(String filePath)
	{
		try
		{
			String basePath = new File(DOWNLOAD_ROOT_PATH+DOWNLOAD_APP_PATH).getCanonicalPath();
			String targetPath = new File(filePath).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Locks on sSyncObject again, which works inside the callers' synchronized blocks because Java
	 * monitors are reentrant.
	 */
	private static boolean checkUnFinishedTaskValid(int index)
	{
		synchronized(sSyncObject)
		{
			if(sUnFinishedTaskList == null)
				return false;
			
			int size = sUnFinishedTaskList.size();
			if(index <0 || index >=size )
			{
				return false;
			}
			return true;
		}
	}

}
