/*
 * Builds the header shown above a product's comparison list, with the name, intro, comment count
 * and a picture fetched on a background thread. One button toggles whether the signed-in user
 * follows the product. The local database's stored server id decides whether a tap adds or removes
 * the follow, and a successful add opens a dialog for a price reminder. Network calls run on plain
 * threads and report back through mHandler with MSG_ codes, and handleMsg then closes the progress
 * dialog, updates the button or picture and shows toasts. The share button hands getShareText to
 * the sharing screen through a static field.
 */
package pr.android.taojia.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.constant.DbConstant;
import pr.android.taojia.constant.MsgConstant;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaAttentionHandler;
import pr.android.taojia.handler.TaojiaRemindPriceHandler;
import pr.android.taojia.model.TaojiaAttentionClass;
import pr.android.taojia.ui.BaseActivity;
import pr.android.taojia.ui.CompareActivity;
import pr.android.taojia.ui.LoginActivity;
import pr.android.taojia.ui.Share2SNSActivity;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.IOStreamUtil;
import pr.android.taojia.util.ImageUtil;
import pr.android.taojia.util.MyLog;
import pr.android.taojia.util.TjSharePreferences;

public class TjListHeaderView extends RelativeLayout implements MsgConstant,DbConstant{
	protected static final String TAG = TjListHeaderView.class.getSimpleName();
	private View mView;
	private Context mContext;
	private Activity mActivity;
	private ImageView mImageView;
	private TextView mProductNameTv,	mIntroContentTv;
	private Button mAddOrCancelBtn;
	private String mPicUrl;
	private TextView mCommentCount;
	private Handler mHandler;
	private Button mShareBtn = null;
	private Dialog mDlg;
	private EditText mEditPrice;
	private Button mSureBtn,mCancelBtn;
	private CheckBox mCheckBox;
	private RelativeLayout mRelayout;
	private int mPid;
	/**
	 * Server id of the follow record created by the last successful add on this view. The reminder
	 * dialog uploads against it, so it is only meaningful after addAttention has succeeded; until
	 * then it stays 0.
	 */
	private int mAttentionId;
	private float mLowest;
	/**
	 * Progress dialog for the latest request. Each request overwrites it, and handleMsg dismisses
	 * whichever one it holds when any message arrives.
	 */
	private ProgressDialog mpDialog;
	public TjListHeaderView(Activity activity,Context context,int pid,String productName,String IntroContent,String commentNum,String picUrl,float lowest) {
		super(context);
		mContext = context;
		mActivity = activity;
		mPid = pid;
		// Built without a Looper argument, so messages are handled on the thread that constructs
		// this view. Worker threads post their results here so that widget changes happen on that
		// thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				TjListHeaderView.this.handleMsg(msg);
				super.handleMessage(msg);
			}
		};
		initialize(productName, IntroContent, commentNum, picUrl, lowest);
	}

	private void initialize(String productName, String IntroContent, String commentNum, String picUrl,float lowest) {
		// Inflated with no parent and added to this layout at the end of initialize, so the header
		// content lives inside this RelativeLayout.
		View view = LayoutInflater.from(mContext).inflate(R.layout.compare_list_header, null);
		mLowest = lowest;
		mProductNameTv = (TextView)view.findViewById(R.id.product_name);
		mIntroContentTv = (TextView)view.findViewById(R.id.intro_text);
		mImageView = (ImageView)view.findViewById(R.id.picture);
		mAddOrCancelBtn = (Button)view.findViewById(R.id.add_attention);
		mCommentCount = (TextView)view.findViewById(R.id.total_count_txt);
		mShareBtn = (Button) view .findViewById(R.id.share_to_sina_btn);

		mProductNameTv.setText(productName);
		mCommentCount.setText("共"+commentNum+"条评论");
		// A null intro and an empty intro both fall back to the placeholder text.
		if(IntroContent == null || IntroContent.equals("")){
			mIntroContentTv.setText("暂无介绍");
		}else {
			mIntroContentTv.setText(IntroContent);
		}
		mPicUrl = picUrl;
		mAddOrCancelBtn.setOnClickListener(mAddAttentionListener);
		mShareBtn.setOnClickListener(mShareListener);
		// The bitmap arrives later through mHandler. If decoding yields null, setPictureSrc hides
		// the image view.
		requestPicture();
		addView(view);
		this.setFocusable(true);
		this.setClickable(true);
	}

	private void setPictureSrc(Bitmap b) {
		// GONE rather than INVISIBLE, so a missing picture frees its space in the header.
		if (b == null) {
			mImageView.setVisibility(View.GONE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setImageBitmap(b);
		}
	}

	public void setBtnBg(int style) {
		mAddOrCancelBtn.setBackgroundResource(style);
	}

	private void requestPicture() {
		new Thread(new Runnable() {
			Bitmap bitmap;

			@Override
			public void run() {
				try {
					// 获取InputStream流对象
					InputStream is = null;
					is = HttpFactory.getInstance().httpGetUrlPicture(mPicUrl);
					// 将InputStream流对象转化为二进制数据
					byte[] data;
					data = IOStreamUtil.readInputStream(is);
					// 将二进制数据解析成Bitmap
					bitmap = ImageUtil.parse2Bitmap(data);
					// Any exception from fetching, reading or parsing is only printed. In that
					// case no message is sent and the image view keeps its layout state.
					AndroidUtil.sendMessage(mHandler, MSG_REQ_PIC_OK, bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	private OnClickListener mAddAttentionListener = new OnClickListener() {
		public void onClick(View v) {
			// Checks run in order: network first, then login (a stored user id of 0 means not
			// signed in), and only then does the local database choose the action.
			if (!AndroidUtil.isInternetConnected(mContext)) {
				AndroidUtil.toastMsg(mContext, "无法连接网络", Toast.LENGTH_LONG);
			} else if (TjSharePreferences.getSysUserId(mContext) == 0) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				((CompareActivity)mContext).startActivityForResult(intent, REQ_LOGIN);
			} else {
				int serverId = 0;
				serverId = DatabaseFactory.getInstance().getServerAttentionId(mContext, mPid,AppSession.userId);
				// The local record decides the follow state. A value of 0 means nothing is stored
				// for this pid and user, so the tap adds; any other value is the server id to
				// remove.
				if (serverId == 0) {
					// 添加关注
					addAttention();
				} else {
					// 取消关注
					delAttention(mContext, serverId);
				}
			}
		}
	};
	
	/**
	 * This product's share text. For example, a lowest price of 99 renders as "99.0" between
	 * text2 and text3, with the pid at the end of the link.
	 */
	public String getShareText() {
		String url = "http://shop.example/wsearch/detail/" + mPid;
		Resources res = mContext.getResources();
		String text1 = res.getString(R.string.txt_share_compare1);
		String text2 = res.getString(R.string.txt_share_compare2);
		String text3 = res.getString(R.string.txt_share_compare3);
		String title = mProductNameTv.getText().toString();
		return text1 + title + text2+ mLowest + text3 + url;
	}

	private OnClickListener mShareListener = new OnClickListener() {
		public void onClick(View v) {
			// Share2SNSActivity reads the text from this static field, so it must be set before
			// that activity starts.
			BaseActivity.mContent = getShareText();
			
			mpDialog = DialogUtil.getProgressDialogNotShow(mContext, "正在分享");
			
			// An AppSession.userId of 0 sends the user to log in instead of sharing; the share
			// text has already been stored either way.
			if(AppSession.userId == 0){
				Intent intent = new Intent(mActivity, LoginActivity.class);
				mActivity.startActivity(intent);
				Toast.makeText(mContext, "请先登录淘价", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(mActivity, Share2SNSActivity.class);
				mActivity.startActivityForResult(intent, REQ_SHARE);
			}
		}
	};

	private void addAttention() {
		List<Map<String ,Object>> items = DatabaseFactory.getInstance() .getAttention(mContext, AppSession.userId);
		// The limit is checked against the local list before any request. With 30 or more stored
		// items (size > 29) the add is refused; with 29 one more is allowed.
		if (items != null && items.size() > 29){
			AndroidUtil.toastMsg(mContext, "关注的产品超过上限", Toast.LENGTH_LONG);
		}else {
			mpDialog = DialogUtil.getProgressDialog(mContext, "正在添加关注，请稍等...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					TaojiaAttentionHandler tjHandle = null;
					MyLog.i(TAG, "userId="+AppSession.userId);
					tjHandle = (TaojiaAttentionHandler) HttpFactory .getInstance().addAttentionReq(mContext,
							AppSession.userId, mPid);
					// A null handler counts as a failed request with no server message, so
					// handleMsg shows its default error text.
					if (tjHandle == null) {
						AndroidUtil.sendMessage(mHandler, MSG_REQUEST_ADD_ATTENTION_FALSE, null);
					} else {
						if (tjHandle.returnFlag().equals("false")) {
							AndroidUtil .sendMessage(mHandler,
									MSG_REQUEST_ADD_ATTENTION_FALSE,
									tjHandle.returnMessage());
						} else {
							// 将关注数据保存到数据库
							synchronized (mContext) {
								// delAttention is also called with mContext, so both database
								// writes lock the same object. The server id stored here becomes
								// mAttentionId for the reminder upload.
								TaojiaAttentionClass info = tjHandle .returnInfo();
								info.setUserId(AppSession.userId);
								info.setPname(mProductNameTv.getText().toString());
								DatabaseFactory.getInstance() .createAttention(mContext, info);
								mAttentionId = info.getServerId();
							}
							// This message carries no object. handleMsg switches the button to the
							// cancel style and opens the reminder dialog.
							AndroidUtil.sendMessage(mHandler, MSG_REQUEST_ADD_ATTENTION_OK);
						}
					}
				}
			}).start();
		}

	}

	private void delAttention(final Context context, final int serverId) {
		mpDialog = DialogUtil.getProgressDialog(context, "正在取消关注，请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaAttentionHandler tjHandle = null;
				// The local row is deleted only after the server confirms. A failed request
				// therefore leaves the local record and the button style unchanged.
				tjHandle = (TaojiaAttentionHandler) HttpFactory.getInstance() .removeAttentionReq(context, serverId);

				if (tjHandle == null) {
					AndroidUtil.sendMessage(mHandler,
							MSG_REQUEST_DEL_ATTENTION_FALSE, null);
				} else {
					if (tjHandle.returnFlag().equals("false")) {
						AndroidUtil.sendMessage(mHandler,
								MSG_REQUEST_DEL_ATTENTION_FALSE, tjHandle.returnMessage());
					} else {
						synchronized (context) {
							DatabaseFactory.getInstance().deleteAttention(context, serverId);
						}
						AndroidUtil.sendMessage(mHandler, MSG_REQUEST_DEL_ATTENTION_OK);
					}
				}
			}
		}).start();
	}

	public void createDialog() {
		// Each call builds a fresh dialog and rebinds the dialog fields, replacing the references
		// from any earlier call.
		mDlg = new Dialog(mContext, R.style.dialog);
		mView = getView(R.layout.dialog_item);
		mDlg.setContentView(mView);
		mDlg.show();
		mCheckBox = (CheckBox) mView.findViewById(R.id.isadd_check);
		mRelayout = (RelativeLayout) mView.findViewById(R.id.layout2);
		mEditPrice = (EditText) mView.findViewById(R.id.edit_price);
		mSureBtn = (Button) mView.findViewById(R.id.enter_btn);
		mCancelBtn = (Button) mView.findViewById(R.id.cancel_btn);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the price row and the cancel button. Unchecked hides them, and the
				// confirm button then just closes the dialog.
				if (mCheckBox.isChecked()) {
					mRelayout.setVisibility(View.VISIBLE);
					mCancelBtn.setVisibility(View.VISIBLE);
				} else {
					mRelayout.setVisibility(View.GONE);
					mCancelBtn.setVisibility(View.GONE);
				}
			}
		});

		mSureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mCheckBox.isChecked()) {
					mDlg.dismiss();
				} else if (mEditPrice.getText().toString() == null || mEditPrice.getText().toString().equals("")) {
					AndroidUtil.toastMsg(mContext, "需要提醒的价格不能为空！", Toast.LENGTH_SHORT);
				} else {
					// Empty input is rejected above, and so is text that is not a whole number or
					// is larger than Integer.MAX_VALUE.
					int money;
					try {
						money = Integer.parseInt(mEditPrice.getText(). toString());
					} catch (NumberFormatException e) {
						AndroidUtil.toastMsg(mContext, "请输入正确的价格！", Toast.LENGTH_SHORT);
						return;
					}
					// For example, "120" parses to 120 and is sent with mAttentionId, while "12.5"
					// or "abc" shows the toast and leaves the dialog open.
					uploadRemindPrice(mContext, mAttentionId, money);
				}
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDlg.dismiss();
			}
		});
	}
	
	private void uploadRemindPrice(final Context context, final int serverId, final int money) {
		mpDialog = DialogUtil.getProgressDialog(context, "正在发送，请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaRemindPriceHandler tjHandle = null;
				tjHandle = (TaojiaRemindPriceHandler) HttpFactory.getInstance() .uploadRemindPriceReq(context, serverId, money);

				if (tjHandle == null) {
					AndroidUtil.sendMessage(mHandler,
							MSG_REQUEST_REMIND_PRICE_FALSE, null);
				} else {
					// Only the flag "false" counts as failure; any other flag value is treated as
					// success, and its message is toasted by handleMsg.
					if (tjHandle.returnFlag().equals("false")) {
						AndroidUtil.sendMessage(mHandler,
								MSG_REQUEST_REMIND_PRICE_FALSE, tjHandle.returnMessage());
					} else {
						AndroidUtil.sendMessage(mHandler, MSG_REQUEST_REMIND_PRICE_OK, tjHandle.returnMessage());
					}
				}
			}
		}).start();

	}
	
	/**
	 * 获取View
	 */
	protected View getView(int viewId) {
		// With a null root, the layout's own root parameters are not applied from a parent. The
		// dialog sets this view as its content.
		return ((LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE)) .inflate(viewId, null);
	}

	protected void handleMsg(Message msg) {
		String errorStr = "无法连接到服务器或请求超时";
		// Every message, including the picture result, first closes the progress dialog if it is
		// showing.
		if(mpDialog != null && mpDialog.isShowing()){
			mpDialog.dismiss();
		}
		switch (msg.what) {
		case MSG_REQ_PIC_OK:
			setPictureSrc((Bitmap) msg.obj);
			break;
		// The reminder dialog is opened only here, after the add has stored mAttentionId.
		case MSG_REQUEST_ADD_ATTENTION_OK:
			setBtnBg(R.drawable.cancel_attention_style);
			createDialog();
			break;
		case MSG_REQUEST_ADD_ATTENTION_FALSE:
			if (msg.obj != null) {
				errorStr = msg.obj.toString();
			}
			AndroidUtil.toastMsg(mContext, errorStr, Toast.LENGTH_SHORT);
			break;
		case MSG_REQUEST_DEL_ATTENTION_OK:
			AndroidUtil.toastMsg(mContext, "取消关注成功", Toast.LENGTH_SHORT);
			setBtnBg(R.drawable.add_attention_style);
			break;
		case MSG_REQUEST_DEL_ATTENTION_FALSE:
			if (msg.obj != null) {
				errorStr = msg.obj.toString();
			}
			AndroidUtil.toastMsg(mContext, errorStr, Toast.LENGTH_SHORT);
			break;
		case MSG_REQUEST_REMIND_PRICE_OK:
			// The object is the server message from uploadRemindPrice. The dialog closes only on
			// success, so a failure leaves it open for another attempt.
			AndroidUtil.toastMsg(mContext, msg.obj.toString(), Toast.LENGTH_SHORT);
			mDlg.dismiss();
			break;
		case MSG_REQUEST_REMIND_PRICE_FALSE:
			if (msg.obj != null) {
				errorStr = msg.obj.toString();
			}
			AndroidUtil.toastMsg(mContext, errorStr, Toast.LENGTH_SHORT);
			break;
		// None of the threads in this class send the two share codes; they are handled here only
		// if something else delivers them to handleMsg.
		case MSG_SHARE_BLOG_OK:
			AndroidUtil.toastMsg(mContext, "分享成功", Toast.LENGTH_SHORT);
			break;
		case MSG_SHARE_BLOG_FALSE:
			AndroidUtil.toastMsg(mContext, "分享失败", Toast.LENGTH_SHORT);
			break;
		}
	}

}
