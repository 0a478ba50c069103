/*
 * File checks that accept a null path and give false for it instead of throwing; delFile gives
 * false when nothing was deleted, and hasSDCard is true only when external storage is mounted for
 * reading and writing.
 */
package pr.android.taojia.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasFile(String path) {
		return path != null && new File(path).isFile();
	}

	public static boolean hasDir(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean delFile(String path) {
		return path != null && new File(path).delete();
	}
}
