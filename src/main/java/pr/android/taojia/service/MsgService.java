/*
 * Background service that fetches pending notifications from the server on a worker thread each
 * time it is started, and relays them to the main thread through mHandler. Normal entries become
 * long toasts and android_upgrade entries become an update notification; the worker then stops the
 * service. handleMsg also stops the service for any message code it does not recognise.
 */
package pr.android.taojia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import pr.android.taojia.app.AppSession;
import pr.android.taojia.constant.MsgConstant;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.factory.NotificationFactory;
import pr.android.taojia.handler.TaojiaNotifyHandler;
import pr.android.taojia.model.TaojiaNotificationClass;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.MyLog;
import pr.android.taojia.util.TjSharePreferences;

public class MsgService extends Service implements MsgConstant {
	private static final String TAG = MsgService.class.getSimpleName();
	private Context mContext;
	
	/**
	 * Created in onCreate on the main thread, so handleMsg runs there, where toasts and
	 * notifications can be shown.
	 */
	protected Handler mHandler;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		MyLog.i(TAG, "onCreate");
		mContext = this;
		mHandler = new ServiceHandler();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		MyLog.i(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		MyLog.i(TAG, "onStart");
		// Each start spawns a fresh worker, so overlapping starts can fetch at the same time.
		new Thread(new NotifyThread()).start();
		super.onStart(intent, startId);
	}
	
	protected class ServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
			super.handleMessage(msg);
		}
	}
	
	protected void sendMessage(int what) {
		AndroidUtil.sendMessage(mHandler, what);
	}
	
	protected void sendMessage(int what, Object obj) {
		AndroidUtil.sendMessage(mHandler, what, obj);
	}
	
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case MSG_NOTIFY_NORMAL:
			AndroidUtil.toastMsg(mContext.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG);
			break;
		case MSG_NOTIFY_ANDROID_UPGRADE:
			NotificationFactory.getInstance().notifyUpdate(mContext, msg.obj.toString(), 
					AppSession.getVersionName(mContext));
			break;
		default:
			stopSelf();
			break;
		}
	}
	
	class NotifyThread implements Runnable {
		@Override
		public void run() {
			TaojiaNotifyHandler tjHandler = (TaojiaNotifyHandler) HttpFactory.getInstance().reqNotification(
					mContext, TjSharePreferences.getNotifyId(mContext));
			if (tjHandler != null) {
				List<TaojiaNotificationClass> list = tjHandler.returnNotifyList();
				if (list != null) {
					// The returned notification id is stored before any entry is shown, so the
					// next start requests from it even if this loop stops early.
					TjSharePreferences.saveNotifyId(mContext, tjHandler.returnNId());
					for (TaojiaNotificationClass i : list) {
						try {
							// A one-second pause before each entry spaces out the toasts; an
							// interrupt only cuts the pause short.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MyLog.i(TAG, i.getNType() + i.getNId() + i.getNContent());
						// Entries of any other type are only logged.
						if (i.getNType().equals("normal")) {
							sendMessage(MSG_NOTIFY_NORMAL, i.getNContent());
						} else if(i.getNType().equals("android_upgrade")) {
							// The client version id comes from the whole response, not from the
							// entry, and is stored before the notification is posted.
							int vid = tjHandler.returnClientVersionId();
							TjSharePreferences.saveVersionId(mContext, vid);
							sendMessage(MSG_NOTIFY_ANDROID_UPGRADE, i.getNContent());
						}
					}
				}
			} else {
				MyLog.e(TAG, "Can't Connect Server!");
			}
			// Runs on every path, including a failed connection.
			stopSelf();
		}
	 }
}
