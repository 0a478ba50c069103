/*
 * Small Android helpers: a network check, posting messages to a Handler, looking up a running
 * service and showing a toast.
 */
package pr.android.taojia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

public class AndroidUtil {
	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as offline; a network that exists but is
		// still connecting also counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void sendMessage(Handler handler, int what) {
		// obtainMessage takes a pooled Message already aimed at this handler, so handleMessage
		// receives this what, and also obj in the overload below.
		handler.sendMessage(handler.obtainMessage(what));
	}

	public static void sendMessage(Handler handler, int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	/**
	 * True when a service of this class is running in the app.
	 */
	public static boolean serviceIsWorking(Context context, Class<?> serviceClass) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void toastMsg(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
