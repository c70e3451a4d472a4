/*
 * Appends timestamped lines to a single log file on external storage through a lazily created,
 * process-wide instance. getInstance builds the path once, and the constructor opens the file in
 * append mode. log(Exception) turns a stack trace into text and passes it to log(String). Writes
 * happen only while the static enabled flag is on, and I/O errors are printed rather than thrown.
 */
package com.grid.client.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class FileLogger {
	private FileWriter logFileWriter;
	private static boolean logEnabled = false;

	private static FileLogger fileLogger;

	private FileLogger(String fileFullName) {
		// The file is opened only if logging is already on, so enableFileLogging(true) must come
		// before the first getInstance. Otherwise the writer stays null and log() writes nothing.
		if(logEnabled && (fileFullName != null) && fileFullName.trim().length() >= 1) {
			try {
				logFileWriter = new FileWriter(fileFullName, true);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static synchronized FileLogger getInstance() {
		String fileFullPath = null;
		if(fileLogger == null) {
			// Without mounted external storage the path stays null, and the instance is created
			// with no file for the rest of the process.
			boolean hasExternal = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
			if(hasExternal) {
				File sdDir = Environment.getExternalStorageDirectory();
				fileFullPath = sdDir.getAbsolutePath() + "/grid.log";
			}
			Log.w("grid", "logfile path = " + fileFullPath);
			fileLogger = new FileLogger(fileFullPath);
		}
		return fileLogger;
	}
	
	public static void enableFileLogging(boolean enabled) {
		logEnabled = enabled;
	}
	
	public void log(String msg) {
		try {
			if(logEnabled && (logFileWriter != null)) {
				// Locking on the writer keeps the header, message and line break of concurrent
				// callers together, and flushing each entry writes it to disk at once.
				synchronized (logFileWriter) {
					logFileWriter.write(String.format("[%s,%d,%d]:", new Date().toString(), 
							Thread.currentThread().getId(), System.currentTimeMillis()));
					logFileWriter.write(msg);
					logFileWriter.write("\r\n");
					logFileWriter.flush();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void log(Exception e) {
		PrintWriter pw = null;
        StringWriter sw = null;
        try {
                sw = new StringWriter();
                pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                pw.flush();
                sw.flush();
                this.log(sw.toString());
        } finally {
                if (sw != null) {
                        try {
                                sw.close();
                        } catch (IOException e1) {
                                e1.printStackTrace();
                        }
                }
                if (pw != null) {
                        pw.close();
                }
        }
	}
}
