/*
 * Builds the PendingIntent a status-bar notification fires, which opens DownLoadActivity with the
 * notice text attached.
 */
package pr.android.taojia.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import pr.android.taojia.ui.DownLoadActivity;

/**
 * Builds what the status-bar notifications open.
 */
public class NotifyHelper {
	/**
	 * Opens DownLoadActivity with the notice text as the extra "data".
	 */
	protected PendingIntent makeIconIntent(Context context, String content) {
		Intent intent = new Intent(context, DownLoadActivity.class);
		intent.putExtra("data", content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and FLAG_UPDATE_CURRENT make every call reuse one PendingIntent and
		// replace its "data" extra, so only the latest text reaches the screen.
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
