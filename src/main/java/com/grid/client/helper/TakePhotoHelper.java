/*
 * Makes sure a camera capture ends up as a file at a fixed path under external storage. When the
 * camera app did not write that file, onActivityResult falls back to what the result Intent
 * carries. That is either a Bitmap in the "data" extra, saved as JPEG, or a Uri whose real file
 * path getRealFilePath resolves so the bytes can be copied. Each step and failure is written to
 * FileLogger; nothing is reported back to the caller.
 */
package com.grid.client.helper;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.grid.client.GridApplication;
import com.grid.client.log.FileLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TakePhotoHelper {
  public static void onActivityResult(String imagePath, int requestCode, int resultCode, Intent data) {
    FileLogger.getInstance().log("take photo return with requestCode = " + requestCode + ", resultCode = " + resultCode);

    File photoFile = new File(Environment.getExternalStorageDirectory(), imagePath);

    // requestCode and resultCode are only logged; an existing file is taken as success whatever
    // they are.
    if (photoFile.exists()) {
      return;
    }

    FileLogger.getInstance().log("photo file not exist, system camera didn't create image file into requested path!");
    Uri uri = data.getData();
    if (uri == null) {
      FileLogger.getInstance().log("system returned with null image Uri, try to load image from bundle data");
      Bundle bundle = data.getExtras();
      if (bundle == null) {
        FileLogger.getInstance().log("none bundle found, what the fuck, throw this fucking phone away!");
        return;
      }
      // If the extras hold no "data" Bitmap, photo is null and compress throws, which the catch
      // below logs.
      Bitmap photo = (Bitmap) bundle.get("data");
      try {
        FileLogger.getInstance().log("try decoding image data from bundle!");
        BufferedOutputStream bos = new BufferedOutputStream(
            new FileOutputStream(photoFile.getAbsoluteFile(), false));
        try {
          // Quality 100 keeps the most detail JPEG allows; the finally closes the stream even if
          // compress fails.
          photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
          bos.flush();
        } finally {
          bos.close();
        }
        FileLogger.getInstance().log("Thank god, image data saved into file " + photoFile.getAbsoluteFile());
      } catch (Exception e) {
        e.printStackTrace();
        FileLogger.getInstance().log("exception on saving photo into file " + photoFile.getAbsoluteFile());
        FileLogger.getInstance().log(e);
      }
    } else {
      FileLogger.getInstance().log("try loading image from uri = " + uri);
      FileLogger.getInstance().log("for this shit app, directly copy file from uri = " + uri + " to path = " + photoFile.getAbsoluteFile());
      // BUFFER SIZE
      int bufferSize = 1444;
      // 输入流
      InputStream inStream = null;
      // 输出文件流
      FileOutputStream fs = null;
      try {
        // If the Uri can't be resolved, getRealFilePath returns null and new File(null) throws, so
        // the catch logs it and nothing is copied.
        inStream = new FileInputStream(new File(getRealFilePath(uri)));
        fs = new FileOutputStream(photoFile.getAbsoluteFile());
        byte[] buffer = new byte[bufferSize];
        // 字节数
        int byteread = 0;
        // 一边读一边写
        while ((byteread = inStream.read(buffer)) != -1) {
          fs.write(buffer, 0, byteread);
        }
        inStream.close();
        fs.flush();
        fs.close();

        FileLogger.getInstance().log("It seems that we've already successfully copying photo file from uri = " + uri + " to photo path = " + photoFile.getAbsoluteFile());
      } catch (Exception e) {
        e.printStackTrace();
        FileLogger.getInstance().log(e);
      } finally {
        try {
          if (inStream != null) {
            inStream.close();
          }
          if (fs != null) {
            fs.close();
          }
        } catch (IOException e) {
          FileLogger.getInstance().log(e);
        }
      }
    }
  }

  /**
   * File Uris and Uris without a scheme give their path directly; content Uris are looked up in
   * the MediaStore DATA column of the first row; any other scheme, or a lookup with no row or
   * column, returns null.
   */
  public static String getRealFilePath(Uri uri) {
    if (null == uri) return null;
    final String scheme = uri.getScheme();
    String data = null;
    if (scheme == null) data = uri.getPath();
    else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
      data = uri.getPath();
    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
      Cursor cursor = GridApplication.getInstance().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
      if (null != cursor) {
        try {
          if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (index > -1) {
              data = cursor.getString(index);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          FileLogger.getInstance().log(e);
        } finally {
          // The cursor is closed on every path so the query's resources are released.
          if (cursor != null) {
            cursor.close();
          }
        }

      }
    }
    return data;
  }
}
