/*
 * Turns a Bitmap into a PNG file in one of two folders and returns that File, or null when
 * anything fails. Both public methods only choose the folder and share save, so callers test the
 * result for null.
 */
package com.meldarix.ecgbox.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/** Writes a screenshot to a PNG file for sharing. */
public class BmpHelper {

	/** Saves under the external files root; null when external storage is not writable. */
	public static File saveBmpToExternal(Bitmap bmp, String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// The file sits directly in the external storage root, under name exactly as given.
		return save(bmp, new File(Environment.getExternalStorageDirectory(), name));
	}

	/** Saves under the app's files dir, which the FileProvider hands out. */
	public static File saveBmpToInternal(Context context, Bitmap bmp, String name) {
		return save(bmp, new File(context.getFilesDir(), name));
	}

	private static File save(Bitmap bmp, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 has no effect. Try-with-resources closes the
			// stream whether compress returns or throws.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
