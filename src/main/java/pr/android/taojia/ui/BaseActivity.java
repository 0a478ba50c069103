/*
 * Base screen that keeps process-wide social-login state in static fields and offers helpers for
 * login, account binding and status sharing on Sina Weibo, Tencent Weibo and Renren. The state
 * includes the bound flags, the current SNS type, the user id, the tokens and the Tencent OAuth
 * object. Network work runs on new threads or on the SDKs' async runners. Results come back as
 * Message codes sent to mHandler, or as toasts posted to the UI thread. Subclasses must assign
 * mContext and mHandler (normally an ActivityHandler) before using these helpers, and override
 * handleMsg to act on the codes.
 */
package pr.android.taojia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;

import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.app.MyApplication;
import pr.android.taojia.constant.ActivityGroupConstant;
import pr.android.taojia.constant.DbConstant;
import pr.android.taojia.constant.MsgConstant;
import pr.android.taojia.constant.SNSConstant;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaLoginBySNSHandler;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;
import pr.android.taojia.util.TjSharePreferences;

public abstract class BaseActivity extends Activity implements MsgConstant,
		DbConstant, ActivityGroupConstant,SNSConstant {
	/**
	 * These fields are static, so one screen can read what another stored: BindAccountActivity
	 * passes the mThisSNSUserId and mThisSNSType set during snsLogin on to requestBind.
	 */
	public static Renren renren;
	public static boolean isBindQWeibo = false;
	public static boolean isBindSinaWeibo = false;
	public static boolean isBindRenRen = false;
	public static String mThisSNSType="";
	public static String mThisSNSUserId="";
	public static String mThisAccessToken="";
	public static String mThisAccessTokenSecret="";
	public static OAuth oauth = new OAuth();
	public static OAuthClient auth =new OAuthClient();
	public static String clientIp="";
	public static String mQWeiboId="";
	
	/**
	 * flagShare picks the target in shareDialog: 0 Sina, 1 Tencent, 2 Renren. Any other value,
	 * including the initial -1, gives an empty title and a confirm button that shares nothing.
	 * mContent prefills the dialog's text box.
	 */
	public  static int flagShare=-1;
	public 	static String mContent="";
	
	/**
	 * mContext is used by the toasts, the dialogs and the HTTP calls, so a subclass has to assign
	 * it before calling these helpers, as BindAccountActivity does in init.
	 */
	protected Context mContext;
	protected ProgressDialog mpDialog;

	protected Handler mHandler;
	/**
	 * Called from worker threads in loginBySNS and requestBind; the message runs on mHandler's
	 * thread, and it is silently dropped while mHandler is null.
	 */
	protected void sendMessage(int what) {
		Message msg=new Message();
		msg.what=what;
		if (mHandler!=null) {
			mHandler.sendMessage(msg);
		}
	}
	protected void sendMessage(int what, Object obj) {
		Message msg=new Message();
		msg.what=what;
		msg.obj=obj;
		if (mHandler!=null) {
			mHandler.sendMessage(msg);
		}
	}

	final String descript="Android";
	/**
	 * Each instance gets its own Umeng social service, which snsLogin uses for OAuth verification.
	 */
	final UMSocialService controller = UMServiceFactory.getUMSocialService(
			descript,RequestType.SOCIAL);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Umeng app key is set globally on every onCreate, so it is in place before any
		// snsLogin uses controller.
		SocializeConstants.APPKEY="YOUR_UMENG_APPKEY"; 
	}
	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp=new MyApplication();
		// close this screen when the app is exiting
		if (mApp.isExit()) {
			finish();
		}
	}
	protected void onPause() {
	    super.onPause();
	    // Umeng session tracking needs onPause and onResume reported in pairs, so subclasses
	    // overriding these must call super.
	    MobclickAgent.onPause(this);
	}
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	public void onDestroy() {
		// The progress dialog is dismissed while the window still exists; the Sina SDK cookies are
		// cleared on every destroy.
		if (mpDialog!=null&&mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		Utility.clearCookies(this);
 		super.onDestroy();
 	}
	/**
	 * Sends every message to handleMsg, which is how subclass overrides receive the codes passed
	 * to sendMessage.
	 */
	protected class ActivityHandler extends Handler {
		public void handleMessage(Message msg) {
			handleMsg(msg);
			super.handleMessage(msg);
		}
	}
	protected void toastMsg(String msg, int duration) {
		Toast.makeText(mContext, msg, duration).show();
	}
	protected void toastMsg(int resId, int duration) {
		Toast.makeText(mContext, getResources().getString(resId),
				duration).show();
	}
	protected void toastMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	protected void toastMsg(int resId) {
		Toast.makeText(mContext, getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}
	public BaseActivity() {
	}
	/**
	 * Opens CompareActivity with the product id under the "pid" extra.
	 */
	public void goToDetail(int pid){
		Intent intent =new Intent();
		intent.setClass(this, CompareActivity.class);
		Bundle bundle= new Bundle();
		bundle.putInt("pid", pid);
		intent.putExtras(bundle);
    	startActivity(intent);
	}
	/**
	 * Clears the in-memory user id, unbinds each platform whose flag is set, then stores user id 0
	 * through TjSharePreferences.
	 */
	public void taojiaLogout() {
		AppSession.userId = 0;
		if (isBindQWeibo) {
			qWeiboLogout();
		}
		if (isBindRenRen) {
			renrenLogout();
		}
		if (isBindSinaWeibo) {
			sinaLogout();
		}
		TjSharePreferences.saveSysUserId(mContext, 0);
	}
	//--------------------------------QWeibo-----------------------------------//
	public void getIP(){
		// Converts the Wi-Fi address int to text with Utils.intToIp; share2QWeibo passes this
		// clientIp to T_API.add.
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		Configuration.wifiIp = Utils.intToIp(ipAddress);
		clientIp=Configuration.wifiIp;
	}
	public void initQWeibo(String callback){		
		getIP();
		 // Replaces the shared oauth, discarding any earlier Tencent session, so the callback URL
		 // given here is the one used.
		 oauth=  new OAuth("YOUR_QWEIBO_APP_KEY","YOUR_QWEIBO_APP_SECRET",callback);	
	}
	/**
	 * On success with a non-empty uid, the uid is stored first. With no app user (userId <= 0) it
	 * maps the platform to "sina", "qq" or "rr" and logs in through loginBySNS with empty tokens.
	 * With a logged-in user it only sends MSG_REQUEST_AUTHORIZE_OK. A missing bundle or an empty
	 * uid gets the same failure toast as onError.
	 */
	public void snsLogin(final SHARE_MEDIA snsMedia){
		controller.doOauthVerify(mContext, snsMedia, new SocializeListeners.OauthCallbackListener() {
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				if (value != null
						&& !TextUtils.isEmpty(value.getString("uid"))) {
					// kept for the bind that follows (BindAccountActivity, or MSG_REQUEST_AUTHORIZE_OK
					// when logged in)
					mThisSNSUserId = value.getString("uid");
					if (AppSession.userId <= 0) {
						// Any other platform leaves snsType empty, and loginBySNS is still called.
						String snsType = "";
						if (platform == SHARE_MEDIA.SINA) {
							snsType = "sina";
						} else if (platform == SHARE_MEDIA.TENCENT) {
							snsType = "qq";
						}else if (platform==SHARE_MEDIA.RENREN) {
							snsType="rr";
						}
						mThisSNSType = snsType;
						loginBySNS(value.getString("uid"), snsType, "",""); 
					} else {
						sendMessage(MSG_REQUEST_AUTHORIZE_OK);
					}
				} else {
					Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public void onClickQWeibo(String callback) {
		initQWeibo(callback);
		snsLogin(SHARE_MEDIA.TENCENT);
	}
	/**
	 * Reads oauth_verifier and oauth_token from the data Uri that reopened this screen. The data
	 * is then cleared so that a later onResume, where BindAccountActivity calls this, does not
	 * exchange the same token again.
	 */
	public void callbackFromQWeibo() {
		Uri  uri = getIntent().getData();        
        if (uri != null) {        	
        	MyLog.d("baseactivity", uri.toString());
        	String oauth_verifier=uri.getQueryParameter("oauth_verifier");
        	String oauth_token=uri.getQueryParameter("oauth_token");
        	getToken(oauth_verifier,oauth_token);
        }
        getIntent().setData(null);
	}
	/**
	 * Exchanges the verifier for an access token through OAuthClient.accessToken, which replaces
	 * the shared oauth. The token also serves as the SNS user id and as mQWeiboId. A status of 2
	 * toasts a failure; any other status sends MSG_REQUEST_AUTHORIZE_OK.
	 */
	public void getToken(String oauth_verifier,String oauth_token) {
		oauth.setOauth_verifier(oauth_verifier);
		oauth.setOauth_token(oauth_token);
		clientIp=Configuration.wifiIp;
		try {
			oauth = auth.accessToken(oauth);
			mThisSNSType="qq";
			mThisAccessToken=""+oauth.getOauth_token();
			mThisAccessTokenSecret=oauth.getOauth_token_secret();
			mThisSNSUserId=mThisAccessToken;
			mQWeiboId=mThisSNSUserId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (oauth.getStatus() == 2) {
			toastMsg("腾讯微博授权失败", Toast.LENGTH_SHORT);
		}else {
			sendMessage(MSG_REQUEST_AUTHORIZE_OK);
		}
	}
	/**
	 * Posts in json format with the current client IP; empty text is replaced by a default
	 * message. The success toast appears whenever add returns without throwing.
	 */
	public void share2QWeibo(final String content){
		getIP();
		 MyLog.d("base", oauth.toString()+"----"+clientIp);
		T_API tapi= new T_API();
		String s=content;
		if (s.equals("")) {
			s="发表文字微博";
		}
		try {
			String json=tapi.add(oauth, "json", s , clientIp, "", "");
			MyLog.d("base", json);
			toastMsg("腾讯微博分享成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void qWeiboLogout(){
		mQWeiboId="";
		oauth=new OAuth();
		isBindQWeibo=false;
	}
	
	//-------------------SinaWeibo------------------------------//
	public void onClickSinaWeibo(Context context) {
		snsLogin(SHARE_MEDIA.SINA);
	}
	/**
	 * Posts only when the Sina SDK singleton holds a non-empty token; otherwise a long toast asks
	 * the user to log in.
	 */
	public void share2sina(String content) {	
		Weibo weibo=Weibo.getInstance();
		try {
			if (!TextUtils.isEmpty(weibo.getAccessToken().getToken())) {
				update(weibo, Weibo.getAppKey(), content, "", "");
			}else {
				Toast.makeText(this, getString(R.string.please_login), Toast.LENGTH_LONG).show();
			}
		}catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the POST parameters for statuses/update.json and hands them to AsyncWeiboRunner. It
	 * returns "" at once, and the real outcome reaches requestListener.
	 */
	private String update(Weibo weibo, String source,String status, String lon, String lat)
			throws MalformedURLException, IOException, WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		bundle.add("access_token", weibo.getAccessToken().getToken());

		// Empty coordinates are left out, so no location is sent; share2sina always passes "" for
		// both.
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String rlt = "";

		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", requestListener);

		return rlt;
	}
	/**
	 * Each outcome toast is wrapped in runOnUiThread, so it shows whichever thread the runner
	 * calls back on.
	 */
	AsyncWeiboRunner.RequestListener requestListener = new AsyncWeiboRunner.RequestListener() {
		@Override
		public void onIOException(IOException e) {
			 e.printStackTrace();
			 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toastMsg("新浪微博分享失败");
					}
				});
		}
		@Override
		public void onError(WeiboException e) {			
			 e.printStackTrace();
			 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toastMsg("新浪微博分享失败");
					}
				});
		}
		@Override
		public void onComplete(String response) {
				MyLog.d("base",response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toastMsg("新浪微博分享成功", Toast.LENGTH_SHORT);
					}
				});	
		}	
	};
	/**
	 * Drops the token from the Sina SDK singleton and clears the bound flag.
	 */
	public void sinaLogout(){
		Weibo.getInstance().setAccessToken(null);
		isBindSinaWeibo = false;
	}
	//------------------------renren-------------------------------//
	public void onClickRenRen(Context context) {
		snsLogin(SHARE_MEDIA.RENREN);
	}
	/**
	 * A Renren client is created only when none exists, so logout always has one. It is then
	 * discarded and the flag cleared.
	 */
	public void renrenLogout(){
		if (renren==null) {
			renren=new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", this);
		}
		renren.logout(mContext);
		renren=null;
		isBindRenRen=false;
	}
	private Handler handler;
	/**
	 * The Handler is rebuilt on the calling thread on each call, and the listener posts its toasts
	 * through it. Publishing goes through AsyncRenren using the static renren client.
	 */
	public void share2RenRen(String content) {
		handler= new Handler();
		AbstractRequestListener<StatusSetResponseBean> listener= new AbstractRequestListener<StatusSetResponseBean>() {
				@Override
				public void onRenrenError(RenrenError renrenError) {
					int errorcode=renrenError.getErrorCode();
					handler.post(new Runnable(){
						public void run() {
							toastMsg("人人网分享失败", Toast.LENGTH_SHORT);
						}	 
					 });
				}
				@Override
				public void onFault(Throwable fault) {
					handler.post(new Runnable(){
						public void run() {
							toastMsg("人人网分享失败", Toast.LENGTH_SHORT);
						}	 
					 });
				}
				@Override
				public void onComplete(StatusSetResponseBean bean) {
					handler.post(new Runnable(){
						public void run() {
							toastMsg("人人网分享成功", Toast.LENGTH_SHORT);
					 }					 
					});
				}
			};
			StatusSetRequestParam param=new StatusSetRequestParam(content);
			AsyncRenren asyncRenren=new AsyncRenren(renren);
			asyncRenren.publishStatus(param, listener, true);
	}
	
	//login
	public void loginBySNS(final String snsUserId, final String snsType,
			final String accessToken, final String accessTokenSecret) {
		mpDialog = DialogUtil.getProgressDialog(mContext, "请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaLoginBySNSHandler tjHandle = (TaojiaLoginBySNSHandler) HttpFactory
						.getInstance().loginBySNS(mContext, snsUserId, snsType,
								accessToken, accessTokenSecret);
				if (tjHandle == null) {
					sendMessage(MSG_REQUEST_LOGIN_FALSE, null);
				} else {
					if (tjHandle.getStatus().equals("ok")) {
						if (snsType.equals("qq")) {
							sendMessage(MSG_REQUEST_LOGIN_BY_QQ_OK);
						}else {
							sendMessage(MSG_REQUEST_LOGIN_OK);
						}
					} else {
						sendMessage(MSG_SINA_BIND,
								tjHandle.getResult());
					}
				}
			}
		}).start();
	}
	/**
	 * The title and the share call both come from flagShare. The click handler reads it again at
	 * click time and takes the edited text, not mContent.
	 */
	public void shareDialog(){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_share,(ViewGroup) findViewById(R.id.dialog_share));
		 final EditText editText=(EditText)layout.findViewById(R.id.et_share);	
		 String title="";
		switch (flagShare) {
		case 0:
			title="分享到新浪微博";
			break;
		case 1:
			title="分享到腾讯微博";
			break;
		case 2:
			title="分享到人人网";
			break;
		default:
			break;
		}
		editText.setText(mContent);
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setView(layout)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {		
		public void onClick(DialogInterface dialog, int which) {
			String contentStr=editText.getText().toString();		
			switch (flagShare) {
			case 0:
				share2sina(contentStr);
				break;
			case 1:
				share2QWeibo(contentStr);
				break;
			case 2:
				share2RenRen(contentStr);
				break;
			default:
				break;
			}
		}})
		.setNegativeButton("取消", null)
		.show();
	}
	/**
	 * A null response sends MSG_REQUEST_BIND_FALSE with a null obj, and a non-"ok" status sends it
	 * with the server result, so handlers can tell the two apart. The dialog is built before the
	 * thread starts, so handleMsg always finds it to dismiss.
	 */
	protected void requestBind(final String snsUserId, final String snsType,
			final String access_token, final String access_token_secret,
			final String mail, final String pwd) {
		Thread clienThread = new Thread(new Runnable() {

			@Override
			public void run() {
				TaojiaLoginBySNSHandler tjHandle = (TaojiaLoginBySNSHandler) HttpFactory
						.getInstance().reqBind(mContext, snsUserId, snsType,
								access_token, access_token_secret, mail, pwd);
				if (tjHandle == null) {
					sendMessage(MSG_REQUEST_BIND_FALSE, null);
				} else {
					if (tjHandle.getStatus().equals("ok")) {
						sendMessage(MSG_REQUEST_BIND_OK);
					} else {
						sendMessage(MSG_REQUEST_BIND_FALSE,
								tjHandle.getResult());
					}
				}
			}
		});
		mpDialog = DialogUtil.getProgressDialog(mContext, "请稍等...", clienThread);
		clienThread.start();
	}

	/**
	 * Only dismisses the progress dialog; subclasses call super and then switch on msg.what.
	 */
	protected void handleMsg(Message msg) {
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
	}
}
