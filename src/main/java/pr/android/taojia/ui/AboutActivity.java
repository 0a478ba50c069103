/*
 * About screen that appends the installed version name to its text, checks the server for an
 * update on a worker thread, and opens the recommended-apps screen. Results are sent as message
 * codes that BarBaseActivity.handleMsg turns into a toast or the update notification after closing
 * the progress dialog.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaNotifyHandler;
import pr.android.taojia.model.TaojiaNotificationClass;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.TjSharePreferences;

public class AboutActivity extends BarBaseActivity{
	private TextView mAbountContentTv;
	RelativeLayout layout;
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_about);
	    init();
	}
	
	@Override
	public void onResume() {
		// Set before super.onResume so the base class records and highlights this screen's tab on
		// first resume.
		mCurIndex = INDEX_ABOUT;
		super.onResume();
	}
    
    private void init() {
    	mContext = this;
    	// The context and handler must be ready before a click starts the update thread that uses
    	// them.
    	mHandler = new ActivityHandler();
		initBar();
    	mAbountContentTv = (TextView) findViewById(R.id.about_content);
    	mAbountContentTv.setText(mAbountContentTv.getText().toString()+"\n\n当前版本："+AppSession.getVersionName(mContext));
    }
	   
    /**
     * Only the first "android_upgrade" entry is used, and its version id is saved before posting
     * code 9. Code 6 means no upgrade was listed, 7 that the server gave no reply.
     */
    public void onClickCheckUpdate(View v) {
    	// Kept in mpDialog so the base handler can dismiss it when the result arrives.
    	mpDialog = DialogUtil.getProgressDialog(mContext, "检查更新中...");
    	new Thread(new Runnable() {					
			@Override
			public void run() {
				TaojiaNotifyHandler tjHandler = (TaojiaNotifyHandler) HttpFactory.getInstance().reqNotification(
						mContext, TjSharePreferences.getNotifyId(mContext));
				if (tjHandler != null) {
					List<TaojiaNotificationClass> list = tjHandler.returnNotifyList();
					if (list != null) {
						for (TaojiaNotificationClass i : list) {
							if (i.getNType().equals("android_upgrade")) {
								int vid = tjHandler.returnClientVersionId();
								TjSharePreferences.saveVersionId(mContext, vid);
								sendMessage(MSG_NOTIFY_ANDROID_UPGRADE, i.getNContent());
								return;
							}
						}
					}
					sendMessage(MSG_NOTIFY_NO_UPGRADE);
				} else {
					sendMessage(7);
				}
			}
		}).start();
    }
    
    public void onClickApps(View view) {
    	Intent intent = new Intent(this, AppsRecommendActivity.class);
		startActivity(intent);
    }
}
