/*
 * Builds directory paths inside the app's own storage, preferring the external files directory,
 * and creates subdirectories under it.
 */
package pr.android.taojia.util;

import android.content.Context;

import java.io.File;

/**
 * The app's directories. Each path ends with "/" so that names can be appended.
 */
public class FileXUtil {
	public static String getFilesPath(Context context) {
		return context.getFilesDir().getPath() + "/";
	}

	/**
	 * The app's directory on external storage, or the files directory when there is none.
	 */
	public static String getSDPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			return getFilesPath(context);
		}
		return dir.getPath() + "/";
	}

	public static File creatSDDir(Context context, String dirName) {
		File dir = new File(getSDPath(context) + dirName);
		// mkdirs creates missing parents and returns false when the directory already exists or
		// cannot be made; the result is ignored, so the returned File may not exist.
		dir.mkdirs();
		return dir;
	}
}
