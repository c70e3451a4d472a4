/*
 * Mutable record of one download task: source URL, target file, total length, resume offset,
 * status code and completion flag.
 */
package com.grid.client.download;

public class DownloadInfo
{
	public String downloadUrl;
	public boolean downloadFinished;
	public int downloadStatus;
	public String filePath;
	public String fileName;
	public long fileLength;
	public long startDownloadPos;
}
