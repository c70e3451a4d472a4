/*
 * Callback that receives a task's index, status code, percent and file path for each reported
 * change.
 */
package com.grid.client.download;

public interface DownloadListener 
{
    public void onDownloadStatusChanged(Object obj,int index,int status,int percent,String filePath);
    
}
