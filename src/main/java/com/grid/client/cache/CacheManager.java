package com.grid.client.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.grid.client.GridApplication;
import com.grid.client.util.WDLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The images and data fetched from the server, kept as files in the app's cache folder, one file
 * a url.
 */
public class CacheManager {

	private static File cacheFile(String folder, String url) {
		File dir = new File(GridApplication.getInstance().getCacheDir(), folder);
		dir.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored image of url, or null when none is stored or it does not decode. */
	public static Drawable getImage(String url) {
		File file = cacheFile("images", url);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		return bitmap == null ? null : new BitmapDrawable(GridApplication.getInstance().getResources(), bitmap);
	}

	public static void saveImage(String url, byte[] image) {
		try (FileOutputStream out = new FileOutputStream(cacheFile("images", url))) {
			out.write(image);
		} catch (Exception e) {
			WDLog.i("save image cache failed: " + e);
		}
	}

	/** The stored data of url, or null when none is stored or it does not read. */
	public static DataCacheModel getData(String url) {
		File file = cacheFile("data", url);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (DataCacheModel) in.readObject();
		} catch (Exception e) {
			WDLog.i("read data cache failed: " + e);
			return null;
		}
	}

	public static void saveData(String url, DataCacheModel data) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile("data", url)))) {
			out.writeObject(data);
		} catch (Exception e) {
			WDLog.i("save data cache failed: " + e);
		}
	}
}
