/*
 * Runs one download at a time on a new worker thread, copying the response to savePath and posting
 * byte counts to the bar's UI thread. mThread is the token of the current download: startDownload
 * replaces it, closeDownload clears it, and each worker compares itself with it to learn that it
 * was superseded, then stops copying, deletes its file and sends nothing.
 */
package pr.android.taojia.util;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a worker thread, shows the progress on a ProgressBar and sends
 * MSG_DOWNLOAD_END to the handler when the download has ended. A failed download leaves no file,
 * so the receiver's own check of the file refuses it. closeDownload stops a running download
 * without a message.
 */
public class DownLoadUtil {
	private static final String TAG = DownLoadUtil.class.getSimpleName();
	public static final int MSG_DOWNLOAD_END = 2;

	private Context mContext;
	// The running download; a worker that is no longer this thread has been closed.
	private volatile Thread mThread;

	public DownLoadUtil(Context context) {
		mContext = context;
	}

	public synchronized void startDownload(final String url, final String savePath, final Handler handler,
			final ProgressBar progressBar) {
		// Closing first interrupts any running worker and clears the token before the new thread
		// is stored, so the old worker sees itself closed.
		closeDownload();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = download(url, savePath, progressBar);
				if (!done) {
					new File(savePath).delete();
				}
				// A closed or superseded worker sends nothing; the current one sends
				// MSG_DOWNLOAD_END after success and after failure alike, with nothing in the
				// message telling them apart.
				if (!isClosed()) {
					AndroidUtil.sendMessage(handler, MSG_DOWNLOAD_END);
				}
			}
		});
		mThread.start();
	}

	/**
	 * Safe to call when no download runs.
	 */
	public synchronized void closeDownload() {
		Thread thread = mThread;
		mThread = null;
		if (thread != null) {
			thread.interrupt();
		}
	}

	private boolean isClosed() {
		// mThread is volatile, so a worker sees a closeDownload or a newer startDownload at its
		// next check; a null token also counts as closed.
		return mThread != Thread.currentThread();
	}

	private boolean download(String url, String savePath, final ProgressBar progressBar) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.e(TAG, "download answered " + conn.getResponseCode());
				return false;
			}
			// The length is -1 when the server sends none; clamping it to 0 keeps the bar from
			// getting a negative max, and the bar then stays empty.
			final int total = conn.getContentLength();
			progressBar.post(new Runnable() {
				public void run() {
					progressBar.setMax(Math.max(total, 0));
				}
			});
			in = conn.getInputStream();
			out = new FileOutputStream(savePath);
			byte[] buffer = new byte[8192];
			int len;
			int count = 0;
			// The closed check comes before each read, so a closed download stops after at most
			// one 8 KB buffer or one read timeout.
			while (!isClosed() && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				final int progress = count;
				progressBar.post(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			// A close that lands after the last read still turns a complete file into a failure,
			// and the file is deleted.
			return !isClosed();
		} catch (IOException e) {
			MyLog.e(TAG, "download failed: " + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				MyLog.e(TAG, e);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
