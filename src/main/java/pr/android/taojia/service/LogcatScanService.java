/*
 * A service that holds no state and does nothing between being started and stopped.
 */
package pr.android.taojia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started and stopped by LoadingActivity at start-up. It does no work of its own.
 */
public class LogcatScanService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service can only be started.
		return null;
	}
}
