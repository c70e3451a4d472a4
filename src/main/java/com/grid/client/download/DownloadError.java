/*
 * Holds a download's outcome as a flag plus an error kind; setErrorOccur maps true to the generic
 * unknown kind and false to none.
 */
package com.grid.client.download;

public class DownloadError
{
	public enum ErrorType
	{
		NONE,
		ERROR_FILE_NOT_FOUND,
		ERROR_UNKNOW
	}
	
	public boolean isError = false;
	
	public ErrorType errorType = ErrorType.NONE;
	public DownloadError()
	{
		isError =false;
		errorType = ErrorType.NONE;
	}
	public void setErrorOccur(boolean isOccur)
	{
		isError =isOccur;
		errorType = isError?ErrorType.ERROR_UNKNOW:ErrorType.NONE;
	}
    
}
