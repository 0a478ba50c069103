/*
 * Keeps activities in a map keyed by a caller-chosen string so they can be finished together. The
 * map is created on the first add, and delActivity and finishAll do nothing before that.
 * exitClient finishes all tracked activities, clears the map and exits the process with status 0.
 */
package pr.android.taojia.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import pr.android.taojia.util.MyLog;

/**
 * 用于管理多ActivityGroup的Activity
 * 
 */
public class TjActivityManager {
	private static final String TAG = TjActivityManager.class.getSimpleName();

	private Map<String, Activity> mActivityMap;

	/**
	 * 添加一个Activity
	 * 
	 * @param activityClassSimpleName
	 * @param activity
	 */
	public void addActivity(String activityClassSimpleName, Activity activity) {
		if (mActivityMap == null) {  //如果mActivityMap还没有创建则初始化
			mActivityMap = new HashMap<String, Activity>();
		}
		// A repeated key replaces the earlier activity, which finishAll then no longer finishes.
		mActivityMap.put(activityClassSimpleName, activity);
		
		MyLog.d(TAG, activity.getClass().getSimpleName());
	}

	/**
	 * 移除一个Activity
	 * 
	 * @param activityClassSimpleName
	 */
	public void delActivity(String activityClassSimpleName) {
		if (mActivityMap != null) {
			mActivityMap.remove(activityClassSimpleName);
		} 
	}

	private void finishAll() {
		if (mActivityMap == null) {
			return;
		}
		for (String activityClassSimpleName : mActivityMap.keySet()) {
			Activity activity = mActivityMap.get(activityClassSimpleName);
			
			if (activity != null) {
				activity.finish();
			}
		}
		
		mActivityMap.clear();
	}

	public void exitClient() {
		finishAll();
		System.exit(0);
	}
}
