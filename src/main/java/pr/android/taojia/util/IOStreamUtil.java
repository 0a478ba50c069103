/*
 * Drains an InputStream into a byte array; the finally block closes the stream even when a read
 * throws, so callers must not use the stream afterwards.
 */
package pr.android.taojia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOStreamUtil {
	/**
	 * Reads the stream to its end, closes it and returns its bytes.
	 */
	public static byte[] readInputStream(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
