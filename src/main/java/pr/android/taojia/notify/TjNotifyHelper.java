/*
 * Posts an update-available notification with a sound, whose title is the given content and whose
 * text shows the installed version name; tapping it fires the intent from the inherited
 * makeIconIntent.
 */
package pr.android.taojia.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import pr.android.taojia.R;

public class TjNotifyHelper extends NotifyHelper {
	public void notifyUpdate(Context context, String content, String oldVersionName) {
		String versionContent = "您目前的版本为: " + oldVersionName;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = makeIconIntent(context,
				content);
		Notification notification = new Notification();
		notification.icon = R.drawable.logo_icon;
		notification.tickerText = "新版本通知";
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context, content, versionContent, pendingIntent);
		// A fixed id is reused, so each new update notice replaces the previous one instead of
		// stacking.
		mNotificationManager.notify(R.layout.ui_search, notification);
	}
}
