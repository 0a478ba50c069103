/*
 * Keeps app-wide values (notification id, client version id, stored user id and mail, first-load
 * and first-install flags, loading picture version and end day) in the preference file
 * "sysprofile", and per-user values (email, id, password, nickname, auto-login) in a file named
 * from AppSession.userId plus "UsrProfile". Every system method opens the shared file into a
 * static field on first use with whatever Context it receives, so any of them may be called first.
 * User methods read and write only while AppSession.userId is nonzero; with id 0 getters return ""
 * and setters do nothing. All writes use commit(), which saves synchronously before returning.
 */
package pr.android.taojia.util;

import android.content.Context;
import android.content.SharedPreferences;

import pr.android.taojia.app.AppSession;
import pr.android.taojia.constant.Constant;

public class TjSharePreferences implements Constant {

	/**
	 * 系统配置文件
	 */
	private static SharedPreferences mSysProfile;
	
	/**
	 * 用户配置文件
	 * (opened on each use for the current AppSession.userId, so another user never writes into an earlier user's file)
	 */
	private static SharedPreferences mUserProfile;

	/**
	 * 获取通知ID
	 * @param context
	 * @return
	 */
	public static int getNotifyId(Context context) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		// Returns 0 when no notification id has been saved yet.
		int nId = mSysProfile.getInt("notify_id", 0);
		return nId;
	}

	/**
	 * 保存通知ID
	 * @param context
	 * @param num
	 */
	public static void saveNotifyId(Context context, int num) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		// commit() writes on the calling thread and returns only when done; its boolean result is
		// not checked here.
		mSysProfile.edit().putInt("notify_id", num).commit();
		MyLog.i("saveNotifyId", num);

	}

	/**
	 * 获取版本ID
	 * @param context
	 * @return
	 */
	public static int getVersionId(Context context) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		// Returns 0 until saveVersionId has stored a value.
		int vid = mSysProfile.getInt("client_version_id", 0);
		return vid;
	}

	/**
	 * 保存版本ID
	 * @param context
	 * @param vid
	 */
	public static void saveVersionId(Context context, int vid) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		mSysProfile.edit().putInt("client_version_id", vid).commit();
	}

	/**
	 * 获取用户ID
	 * @param context
	 * @return
	 */
	public static int getSysUserId(Context context) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		// Returns 0 when nothing has been saved under "user_id".
		int userId = mSysProfile.getInt("user_id", 0);
		return userId;
	}

	/**
	 * 获取用户邮箱
	 * @param context
	 * @return
	 */
	public static String getSysUserMail(Context context) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		// A missing mail gives an empty string rather than null.
		String mail = mSysProfile.getString("user_mail", "");
		return mail;
	}

	/**
	 * 保存用户ID
	 * @param context
	 * @param userId
	 */
	public static void saveSysUserId(Context context, int userId) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		mSysProfile.edit().putInt("user_id", userId).commit();

	}

	/**
	 * 保存用户邮箱
	 * @param context
	 * @param userMail
	 */
	public static void saveSysUserMail(Context context, String userMail) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		mSysProfile.edit().putString("user_mail", userMail).commit();

	}

	/**
	 * 保存第一次加载
	 * @param context
	 */
	public static void saveIsSysFirstLoad(Context context) {
		// Stores both the flag and the current version code from AppSession.getVersionCode, so
		// isSysFirstLoad reports true again once the version passed to it differs from this stored
		// one.
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		// the version the tour was seen for; client_version_id holds the upgrade on offer
		mSysProfile.edit().putInt("is_firstload", 1).putInt("firstload_version_id", AppSession.getVersionCode(context)).commit();

	}

	/**
	 * 是否是第一次加载
	 * @param context
	 * @param vid
	 * @return
	 */
	public static boolean isSysFirstLoad(Context context, int vid) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		int is_firstload = mSysProfile.getInt("is_firstload", 0);
		// True if the flag was never set or vid differs from the stored version; e.g. stored
		// version 5 with vid 6 gives true, vid 5 gives false.
		if (is_firstload == 0 || vid != mSysProfile.getInt("firstload_version_id", 0)) {
			MyLog.d(TjSharePreferences.class.getSimpleName(), vid
					+ "-" + getVersionId(context) + "-" + is_firstload);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 保存是否第一次安装
	 * @param context
	 */
	public static void saveIsFirstInstalled(Context context) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		mSysProfile.edit().putInt("is_firstinstalled", 1).commit();

	}
	
	/**
	 * 是否第一次安装
	 * @param context
	 * @return
	 */
	public static boolean isFirstInstalled(Context context) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		// Only whether a nonzero value was stored matters: true until saveIsFirstInstalled has
		// written 1.
		int is_firstload = mSysProfile.getInt("is_firstinstalled", 0);
		if (is_firstload == 0) {
			return true;
		} else {
			return false;
		}
	}
	

	public static void saveLoadingPicVersion(Context context, String loading_pic_version) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		mSysProfile.edit().putString("loading_pic_version", loading_pic_version).commit();
	}
	
	public static String getLoadingPicVersion(Context context) {

		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		// Defaults to "0" when no picture version has been saved.
		String version = mSysProfile.getString("loading_pic_version", "0");
		return version;
	}
	
	public static void saveLoadingPicEndDay(Context context, String loading_pic_end_day) {
		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		mSysProfile.edit().putString("loading_pic_end_day", loading_pic_end_day).commit();
	}
	
	public static String getLoadingPicEndDay(Context context) {

		if (mSysProfile == null) {
			mSysProfile = context.getSharedPreferences("sysprofile",
					Context.MODE_PRIVATE);
		}
		// Returns a fixed fallback string when no end day has been saved.
		String enday = mSysProfile.getString("loading_pic_end_day", "2000-2-2");
		return enday;
	}

	/**
	 * 获取用户昵称
	 * @param context
	 * @return
	 */
	public static String getUserNickName(Context context) {
		String value = "";
		// A user id of 0 counts as no user, so "" is returned without opening any file.
		if (AppSession.userId == 0) {
			value = "";
		} else {
			// The file name is the id followed by "UsrProfile", e.g. user 42 reads "42UsrProfile";
			// the static field is replaced with this file on every call.
			mUserProfile = context.getSharedPreferences(AppSession.userId
					+ "UsrProfile", Context.MODE_PRIVATE);
			value = mUserProfile.getString("nickname", "");
		}
		return value;
	}
	
	/**
	 * 获取用户邮箱
	 * @param context
	 * @return
	 */
	public static String getUserEmail(Context context) {
		String value = "";
		if (AppSession.userId == 0) {
			value = "";
		} else {
			mUserProfile = context.getSharedPreferences(AppSession.userId
					+ "UsrProfile", Context.MODE_PRIVATE);
			value = mUserProfile.getString("email", "");
		}
		return value;
	}
	
	/**
	 * 获取用户密码
	 * @param context
	 * @return
	 */
	public static String getUserPwd(Context context) {
		String value = "";
		if (AppSession.userId == 0) {
			value = "";
		} else {
			mUserProfile = context.getSharedPreferences(AppSession.userId
					+ "UsrProfile", Context.MODE_PRIVATE);
			value = mUserProfile.getString("password", "");
		}
		return value;
	}
	
	/**
	 * 获取是否自动登录
	 * @param context
	 * @return
	 */
	public static String getUserAutoLogin(Context context) {
		String value = "";
		if (AppSession.userId == 0) {
			value = "";
		} else {
			mUserProfile = context.getSharedPreferences(AppSession.userId
					+ "UsrProfile", Context.MODE_PRIVATE);
			// Unlike the other getters, a signed-in user with no stored choice gets "yes", while
			// having no user gives "".
			value = mUserProfile.getString("auto_login", "yes");
		}
		return value;
	}
	
	/**
	 * 保存用户信息
	 * @param context
	 * @param email
	 * @param pwd
	 * @param nick
	 * @param autoLogin
	 */
	public static void saveUserInfo(Context context, String email, String pwd, String nick, String autoLogin) {
		// Puts all five values into a single edit so they are committed together, and also records
		// the id inside the file; with userId 0 nothing is written and no error is raised.
		if (AppSession.userId != 0) {
			mUserProfile = context.getSharedPreferences(AppSession.userId
					+ "UsrProfile", Context.MODE_PRIVATE);
			mUserProfile.edit().putString("email", email)
				.putInt("id", AppSession.userId)
				.putString("password", pwd)
				.putString("nickname",nick)
				.putString("auto_login",autoLogin).commit();
		}
	}
	
	/**
	 * 保存用户昵称
	 * @param context
	 * @param nick
	 */
	public static void saveUserNickName(Context context, String nick) {
		// Changes only the nickname, leaving the other keys written by saveUserInfo as they were.
		if (AppSession.userId != 0) {
			mUserProfile = context.getSharedPreferences(AppSession.userId
					+ "UsrProfile", Context.MODE_PRIVATE);
			mUserProfile.edit().putString("nickname", nick).commit();
		}
	}
	
	/**
	 * 保存用户邮箱
	 * @param context
	 * @param email
	 */
	public static void saveUserEmail(Context context, String email) {
		if (AppSession.userId != 0) {
			mUserProfile = context.getSharedPreferences(AppSession.userId
					+ "UsrProfile", Context.MODE_PRIVATE);
			mUserProfile.edit().putString("email", email).commit();
		}
	}
	
	/**
	 * 保存用户密码
	 * @param context
	 * @param newPassWord
	 */
	public static void saveUserPassWord(Context context, String newPassWord) {
		if (AppSession.userId != 0) {
			mUserProfile = context.getSharedPreferences(AppSession.userId
					+ "UsrProfile", Context.MODE_PRIVATE);
			mUserProfile.edit().putString("password", newPassWord).commit();
		}
	}
	
}
