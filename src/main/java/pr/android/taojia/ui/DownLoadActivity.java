/*
 * Offers an app upgrade: it shows the release notes passed as "data", builds an upgrade URL
 * carrying the stored version id, user id and version code, and hands it to DownLoadUtil to save
 * "Taojia.apk" in external storage root while a progress bar updates. When DownLoadUtil sends
 * MSG_DOWNLOAD_END, handleMsg restores the buttons, the upgrade notification is cancelled and the
 * APK is checked to have this app's package name and signatures before the installer opens. A
 * failed check deletes the file. The layout must be set before init and readExtras, which both
 * look up views.
 */
package pr.android.taojia.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.util.DownLoadUtil;
import pr.android.taojia.util.TjSharePreferences;

public class DownLoadActivity extends BaseActivity {
	private static String TAG=DownLoadActivity.class.getSimpleName();
	
	private DownLoadUtil mDownloadUtil;
	private ProgressBar mProgressBar;
	private Button mRemainBtn;
	private Button mDownloadBtn;
	
	private String mUrlString;//下载apk的url路径
	private String mApkFilePathName;//保存的包路径
	
	private void init() {
		mContext=this;
		mHandler = new ActivityHandler();
		
		mProgressBar = (ProgressBar) findViewById(R.id.download_progressbar);
		mRemainBtn=(Button)findViewById(R.id.remain_btn);
		mDownloadBtn=(Button)findViewById(R.id.download_btn);
		
		clearData();

		// The query carries the stored client version id, the session user id and the installed
		// version code.
		mUrlString = mContext.getResources().getString(R.string.taojia_url)
				+ "upgrade_with_notice?" 
				+ "client_version_id=" + TjSharePreferences.getVersionId(mContext);
		mUrlString += "&client_type=android_client"+
					"&user_id="+AppSession.userId+
					"&visit_version_number="+ AppSession.getVersionCode(mContext);

		mDownloadUtil = new DownLoadUtil(mContext);

		// mApkFilePathName stays null when there is no external storage root, which onDownload
		// reports as a missing SD card.
		File root = Environment.getExternalStorageDirectory();// 获取根目录
		if (root != null) {
			String filePath = root.getPath() + '/';
			String fileName = "Taojia.apk";
			mApkFilePathName = filePath + fileName;
		}
	}

	private void readExtras() {
		TextView tv_data = (TextView) findViewById(R.id.tv_data);
		// 获取传过来的数据
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Each "<br/>" in the notes becomes a line break, so "a<br/>b" shows on two lines.
			String str_temp = (String) bundle.getString("data").replaceAll(
					"<br\\/>", "\n");
			tv_data.setText(str_temp);
		}
	}

	private void clearData() {
		// Resets the bar to an empty range and hides it until a download starts.
		mProgressBar.setMax(0);
		mProgressBar.setProgress(0);
		// 进度条不可见
		mProgressBar.setVisibility(View.GONE);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_page);
		init();
		readExtras();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pressing back stops the running download before the default handling closes the
			// screen.
			mDownloadUtil.closeDownload();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 以后再下载
	public void onNotDownload(View view) {
		clearNotification();

		finish();
	}

	// 继续使用
	public void onRemain(View view) {
		clearNotification();

		finish();
	}

	// 开始下载
	public void onDownload(View view) {
		if (mApkFilePathName == null) {
			toastMsg("未检测到SD卡", Toast.LENGTH_LONG);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);// 让进度条可见
			// Both buttons stay disabled until MSG_DOWNLOAD_END re-enables them.
			mRemainBtn.setClickable(false);
			mDownloadBtn.setClickable(false);
			beginDownload();
		}
	}

	// 安装包须与当前应用同名且签名一致
	private boolean matchesInstalledApp(String fileName) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(fileName,
					PackageManager.GET_SIGNATURES);
			// An unreadable archive, or one without signatures, fails the check.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo current = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Both the package name and the full signature array must match the installed app,
			// with Arrays.equals comparing the entries in order.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, current.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装新版
	private void installApk(String fileName) {
		// A downloaded file that fails the check is deleted and the installer is not started.
		if (!matchesInstalledApp(fileName)) {
			new File(fileName).delete();
			toastMsg("安装包校验失败", Toast.LENGTH_LONG);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");

		startActivity(intent);
	}

	private void finishDownload() {
		Log.i(TAG, "下载完成");
		
		// The notification is cancelled and the installer started before this activity finishes.
		clearNotification();// 清除通知
		
		//安装apk包，即安装更新
		installApk(mApkFilePathName);

		finish();
	}

	private void clearNotification() {
		// 删除通知栏中的通知
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// The notification is identified by the id R.layout.ui_search, which must match the id it
		// was posted with.
		mNotificationManager.cancel(R.layout.ui_search);
	}

	private void beginDownload() {
		mDownloadUtil.startDownload(mUrlString, mApkFilePathName, mHandler,
				mProgressBar);
	}

	protected void handleMsg(Message msg) {
		switch (msg.what) {
		// The end message restores the UI first, then runs the install step.
		case DownLoadUtil.MSG_DOWNLOAD_END:
			mProgressBar.setVisibility(View.GONE);// 隐藏进度条
			mRemainBtn.setClickable(true);
			mDownloadBtn.setClickable(true);

			finishDownload();
			break;
		}
	}
}
