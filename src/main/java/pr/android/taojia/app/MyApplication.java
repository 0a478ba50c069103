/*
 * One process-wide exit flag sits behind instance getters; volatile makes a value set on one
 * thread visible to reads on others.
 */
package pr.android.taojia.app;

import android.app.Application;

/**
 * The application class. The exit flag is static because callers read and set it on new
 * instances.
 */
public class MyApplication extends Application {
	private static volatile boolean sExit = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// a new application process starts not exiting
		sExit = false;
	}

	public boolean isExit() {
		return sExit;
	}

	public void setExit(boolean exit) {
		sExit = exit;
	}
}
