/*
 * Runs the splash screen: it shows a stored or default loading image, opens the database, reads
 * saved login settings and then waits about three seconds before moving on to the next screen.
 * Three worker threads run in the background: an install count report, a loading image update and,
 * when auto login is on, a login request. These threads report back through sendMessage into
 * handleMsg on the activity handler. getLoadingPicDirectory must run before setLoadingImageView,
 * and that must run before pudateLoadingPic, because each later step reads the directory, version
 * and path fields set by the earlier one. MsgService and LogcatScanService are restarted on every
 * launch.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.app.MyApplication;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaInstallCountHandler;
import pr.android.taojia.handler.TaojiaLoadingPicUpdateHandler;
import pr.android.taojia.handler.TaojiaLoginBySNSHandler;
import pr.android.taojia.service.LogcatScanService;
import pr.android.taojia.service.MsgService;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DateTimeUtil;
import pr.android.taojia.util.FileUtil;
import pr.android.taojia.util.FileXUtil;
import pr.android.taojia.util.ImageUtil;
import pr.android.taojia.util.MyLog;
import pr.android.taojia.util.TjSharePreferences;

public class LoadingActivity extends BaseActivity {
	private static final String TAG = LoadingActivity.class.getSimpleName();
	/**
	 * Directory the loading images live in, ending with a separator, so that a file name can be
	 * appended to it directly.
	 */
	private String mLoadingPicDirectory;
	private String mLoadingPicVersion;
	/**
	 * End day string from preferences; parsed with DateTimeUtil.parse2Date to decide whether the
	 * custom image has expired.
	 */
	private String mLoadingPicEndDay;
	private String mLoadingPicPath;
	ImageView mLoadingImageView;
	/**
	 * True when preferences mark the current version code as a first load; intentTo then opens the
	 * help screen instead of search.
	 */
	Boolean mIsFirstLoad;
	Boolean mIsFirstInstalled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_loading);

		init();
	}

	private void init() {
		mContext = this;
		mHandler = new ActivityHandler();

		MyApplication mApp = new MyApplication();
		mApp.setExit(false);

		mLoadingPicDirectory = getLoadingPicDirectory();
		setLoadingImageView();

		AppSession.initApp();
		// get appDbHelper
		AppSession.appDbHelper = DatabaseFactory.getInstance();
		// create table
		DatabaseFactory.getInstance().CreateTable(mContext);

		AppSession.userId = TjSharePreferences.getSysUserId(mContext);
		String autoLogin = TjSharePreferences.getUserAutoLogin(mContext);
		// Keyed by version code, so installing a new version can count as a first load again.
		mIsFirstLoad = TjSharePreferences.isSysFirstLoad(mContext, AppSession.getVersionCode(mContext));
		MyLog.d(TAG, AppSession.userId);
		MyLog.d(TAG, autoLogin);

		appInstalledCount();
		
		pudateLoadingPic();

		// isAutoLogin
		if (AppSession.userId != 0) {

			if (autoLogin.equals("yes")) {

				AppSession.email = TjSharePreferences.getSysUserMail(mContext);
				String pwd = TjSharePreferences.getUserPwd(mContext);

				taojiaLogin(AppSession.email, pwd, autoLogin);

			} else {

				// set user id = 0;
				TjSharePreferences.saveSysUserId(mContext, 0);
				AppSession.userId = 0;

				// else intent to search page
				intentTo();
			}
		} else {
			// else intent to search page
			intentTo();
		}

		// start msg service
		if (AndroidUtil.serviceIsWorking(mContext, MsgService.class)) {
			this.stopService(new Intent(mContext, MsgService.class));
		}
		this.startService(new Intent(mContext, MsgService.class));

		// start logcat scan service
		if (AndroidUtil.serviceIsWorking(mContext, LogcatScanService.class)) {
			this.stopService(new Intent(mContext, LogcatScanService.class));
		}
		this.startService(new Intent(mContext, LogcatScanService.class));

	}

	private void appInstalledCount() {
		// Reports the install to the server only while the first-installed flag is set. The flag
		// is cleared only after the server answers "ok", so a failed or refused report is tried
		// again on the next launch.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Boolean isFirstInstalled = TjSharePreferences.isFirstInstalled(mContext);
				if(isFirstInstalled){
					TaojiaInstallCountHandler tjHandler = (TaojiaInstallCountHandler) HttpFactory.getInstance().appInstalledCount(mContext, "installed");
					if (tjHandler == null) {
						MyLog.d(TAG, "not installed");
						sendMessage(7);
						return;
					} else {
						String result = tjHandler.getResult();
						if (result.equals("ok")) {
							MyLog.d(TAG, "installed");
							TjSharePreferences.saveIsFirstInstalled(mContext);
						} else {
							MyLog.d(TAG, "not installed");
						}
						return;
					}
				}
				
			}

		}).start();
	}

	/**
	 * Picks the splash image. The built-in R.drawable.loading is used when the version is "0",
	 * when the file loading<version>.jpg is missing, or when compareDate of today against the end
	 * day is not negative. Otherwise the downloaded file is scaled to fill the view. For example,
	 * with version "3" the file read is <directory>loading3.jpg.
	 */
	private void setLoadingImageView() {
		mLoadingPicVersion = TjSharePreferences.getLoadingPicVersion(mContext);
		mLoadingPicEndDay = TjSharePreferences.getLoadingPicEndDay(mContext);

		MyLog.d(TAG, new Date() + "----" + DateTimeUtil.parse2Date(mLoadingPicEndDay));
		int isOvertime = DateTimeUtil.compareDate(new Date(), DateTimeUtil.parse2Date(mLoadingPicEndDay));
		MyLog.d(TAG, "isovertime" + isOvertime);

		mLoadingPicPath = mLoadingPicDirectory + "loading" + mLoadingPicVersion + ".jpg";
		mLoadingImageView = (ImageView) findViewById(R.id.iv_loading_pic);
		
		if (mLoadingPicVersion.equals("0") || !FileUtil.hasFile(mLoadingPicPath) || isOvertime >= 0) {
			mLoadingImageView.setBackgroundResource(R.drawable.loading);
		} else {
			mLoadingImageView.setImageBitmap(ImageUtil.getBitmapByPath(mLoadingPicPath));
			mLoadingImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	/**
	 * Asks the server for the current image url, end day and version, downloading it only when
	 * that version's file is not already there. A new image is only shown on a later launch,
	 * because setLoadingImageView has already run. The version and end day are saved only after
	 * the file is present. The old version's file is deleted at that point, so preferences never
	 * point at a file that was not fetched.
	 */
	private void pudateLoadingPic() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				TaojiaLoadingPicUpdateHandler tjHandler = (TaojiaLoadingPicUpdateHandler) HttpFactory.getInstance().loadingPicUpdateReq(mContext);
				if (tjHandler == null) {
					MyLog.d(TAG, "TaojiaLoadingPicUpdateHandler = null");
					sendMessage(7);
					return;
				} else {
					String url = tjHandler.getUrl();
					String endDay = tjHandler.getEndDay();
					String version = tjHandler.getVersion();
					if (version.equals(mLoadingPicVersion) && FileUtil.hasFile(mLoadingPicPath)){
						return;
					}

					String picPath = mLoadingPicDirectory + "loading" + version + ".jpg";
					// The version comes from the server; a value that makes the path resolve
					// outside the loading directory, such as one containing "../", is refused
					// before anything is written.
					if (!isInLoadingPicDirectory(picPath)) {
						MyLog.d(TAG, "invalid loading pic version");
						return;
					}
					if (!FileUtil.hasFile(picPath)) {
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(HttpFactory.getInstance().httpGetUrlPicture(url));
							ImageUtil.saveBitmapAsJPG(bitmap, picPath);
							MyLog.d(TAG, "PicSaved");
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

					} else {
						MyLog.d(TAG, "PicExist");
					}

					if(!version.equals(mLoadingPicVersion)&& FileUtil.hasFile(mLoadingPicPath)){
						FileUtil.delFile(mLoadingPicPath);
					}

					TjSharePreferences.saveLoadingPicEndDay(mContext, endDay);
					TjSharePreferences.saveLoadingPicVersion(mContext, version);

				}
			}
		}).start();
	}

	/**
	 * Compares canonical paths, with a separator added to the base so a sibling directory with a
	 * longer name such as "taojia2" does not match. Any IOException counts as outside.
	 */
	private boolean isInLoadingPicDirectory(String path) {
		try {
			String base = new File(mLoadingPicDirectory).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Uses app storage when there is no SD card; otherwise it uses a "taojia" folder on the SD
	 * card, creating it on demand.
	 */
	private String getLoadingPicDirectory() {
		String path = null;
		if (!FileUtil.hasSDCard()) {
			path = FileXUtil.getFilesPath(mContext);
		} else {
			path = FileXUtil.getSDPath(mContext) + "taojia" + "/";
			if (!FileUtil.hasDir(path)) {
				FileXUtil.creatSDDir(mContext, "taojia");
			}
			MyLog.d(TAG, "path=" + path);
		}

		return path;
	}

	/**
	 * Every path out of the splash ends here. On a background thread it sleeps 3000 ms, then
	 * finishes this activity and starts either FirstLoadHelpInfoActivity or SearchActivity,
	 * depending on mIsFirstLoad.
	 */
	public void intentTo() {
		MyLog.d(TAG, "intent to search");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);

					// intent
					Intent intent = new Intent();
					finish();
					if (mIsFirstLoad) {
						intent.setClass(mContext, FirstLoadHelpInfoActivity.class);
					} else {
						intent.setClass(mContext, SearchActivity.class);
					}
					startActivity(intent);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ImageView iv = (ImageView) findViewById(R.id.iv);
		AnimationDrawable animation = (AnimationDrawable) iv.getBackground();
		animation.start();
	}

	public void taojiaLogin(String email, String pwd, String autoLogin) {
		MyLog.d(TAG, "taojiaLogin");

		new Thread() {
			@Override
			public void run() {
				// Rereads the saved id on the worker thread before sending email, pwd and
				// autoLogin to the server. A null handler means no reply, and a status other than
				// "ok" passes the server result text on for the toast.
				AppSession.userId = TjSharePreferences.getSysUserId(mContext);
				MyLog.i(TAG, "userId=" + AppSession.userId);

				TaojiaLoginBySNSHandler tjHandle = (TaojiaLoginBySNSHandler) HttpFactory.getInstance().loginVerifyReq(mContext, email, pwd, autoLogin);

				if (tjHandle == null) {
					sendMessage(MSG_REQUEST_LOGIN_FALSE, null);
				} else {
					String status = tjHandle.getStatus();
					if (status.equals("ok")) {
						sendMessage(MSG_REQUEST_LOGIN_OK);
					} else {
						sendMessage(MSG_REQUEST_LOGIN_FALSE, tjHandle.getResult());
					}
				}
			}

		}.start();

	}

	@Override
	protected void handleMsg(Message message) {
		switch (message.what) {
		// Clears only the session id, not the saved one, and then still goes to the next screen so
		// that a failed auto login never blocks the splash.
		case MSG_REQUEST_LOGIN_FALSE:
			String toastStr = "无法连接到服务器或请求超时";
			if (message.obj != null) {
				toastStr = message.obj.toString();
			}
			toastMsg(toastStr, Toast.LENGTH_LONG);

			AppSession.userId = 0;
			intentTo();
			break;

		// Sent by both background update threads when the server gives no reply; it only shows a
		// toast and does not change navigation.
		case 7:
			toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_LONG);
			break;

		case MSG_REQUEST_LOGIN_OK:
			intentTo();
			break;

		}
	}

}
