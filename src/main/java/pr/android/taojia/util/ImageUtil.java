/*
 * Decodes pictures from a file or from bytes, saves them as JPEG, and draws a five-star rating
 * strip from one full and one empty star image.
 */
package pr.android.taojia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	private static final int STAR_COUNT = 5;

	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Null when the bytes are no picture.
	 */
	public static Bitmap parse2Bitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Writes the picture as JPEG. A missing picture or a failed write leaves no file behind.
	 */
	public static void saveBitmapAsJPG(Bitmap bitmap, String path) throws IOException {
		if (bitmap == null) {
			throw new IOException("no picture to save");
		}
		File file = new File(path);
		// The file is created or emptied here, before compressing, which is why a failed compress
		// has to delete it.
		FileOutputStream out = new FileOutputStream(file);
		boolean saved = false;
		try {
			// Quality is 90 of 100; compress returns false when the picture cannot be encoded, and
			// the saved flag carries that into the cleanup.
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
			if (!saved) {
				file.delete();
			}
		}
		if (!saved) {
			throw new IOException("picture not written: " + path);
		}
	}

	/**
	 * A row of five stars for a mark from 0 to 5: each star is drawn empty, then filled from the
	 * left by its share of the mark (4.5 gives four full stars and half of the fifth).
	 */
	public static Bitmap getRatingByMarks(float marks, Bitmap full, Bitmap empty) {
		int w = empty.getWidth();
		int h = Math.max(empty.getHeight(), full.getHeight());
		// Each slot is as wide as the empty star, and the height is that of the taller image, so
		// neither star is clipped vertically.
		Bitmap rating = Bitmap.createBitmap(w * STAR_COUNT, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rating);
		for (int i = 0; i < STAR_COUNT; i++) {
			int left = i * w;
			canvas.drawBitmap(empty, left, 0, null);
			// share is the part of star i the mark covers: for 3.2, stars 0 to 2 get 1, star 3
			// gets 0.2 and star 4 gets 0, clamped up from -0.8.
			float share = Math.max(0f, Math.min(1f, marks - i));
			if (share > 0f) {
				Rect src = new Rect(0, 0, Math.round(full.getWidth() * share), full.getHeight());
				Rect dst = new Rect(left, 0, left + Math.round(w * share), full.getHeight());
				canvas.drawBitmap(full, src, dst, null);
			}
		}
		return rating;
	}
}
