/*
 * Holds process-wide static session state: the database helper, the user's email and ID, and two
 * helpers created on first use. Every activity and version method checks its helper for null and
 * creates it before delegating, so they can be called in any order. initApp nulls all of it,
 * dropping the tracked activities, so the next activity call starts with an empty manager.
 */
package pr.android.taojia.app;

import android.app.Activity;
import android.content.Context;

import pr.android.taojia.constant.Constant;
import pr.android.taojia.db.TjDbHelper;

public class AppSession implements Constant {

	public static TjDbHelper appDbHelper; // 数据库对象 
	private static AppHelper appHelper; // 版本辅助工具
	private static TjActivityManager activityManager; // 活动管理器
	
	public static String email;  // 用户全局email账号
	public static int userId;    // 用户全局ID
	
	/**
	 * Resets to the logged-out state, with a null email and user ID 0.
	 */
	public static void initApp(){
		appDbHelper = null;
		appHelper = null;
		activityManager = null;
		email = null;
		userId = 0;
	}
	
	
	/**
	 * 添加一个Activity
	 * 
	 * @param activityClassSimpleName
	 * @param activity
	 */
	public static void addActivity(String activityClassSimpleName, Activity activity) {
		if (activityManager == null) {
			activityManager = new TjActivityManager();
		}
		activityManager.addActivity(activityClassSimpleName, activity);
	}

	/**
	 * 移除一个Activity
	 * 
	 * @param activityClassSimpleName
	 */
	public static void delActivity(String activityClassSimpleName) {
		if (activityManager == null) {
			activityManager = new TjActivityManager();
		}
		activityManager.delActivity(activityClassSimpleName);
	}

	/**
	 * Finishes every tracked activity and then ends the process.
	 */
	public static void exitClient() {
		if (activityManager == null) {
			activityManager = new TjActivityManager();
		}
		activityManager.exitClient();
	}

	public static int getVersionCode(Context context) {
		if (appHelper == null) {
			appHelper = new AppHelper();
		}
		return appHelper.getVesionCode(context);
	}
	
	public static String getVersionName(Context context) {
		if (appHelper == null) {
			appHelper = new AppHelper();
		}
		return appHelper.getVersionName(context);
	}

	public static final String weiBoAppKey = "YOUR_WEIBO_APP_KEY";
	public static final String weiBoAppSecret = "YOUR_WEIBO_APP_SECRET";
}
