/*
 * Provides the search screen: a text box with live suggestions, optional voice input and two
 * shortcuts to recently viewed products. Each edit starts a background suggestion request, and
 * replies come back through sendMessage to handleMsg, which shows them in a drop-down PopupWindow.
 * mSuggestFor is the shared marker that decides which reply may still display. A search closes the
 * popup and runs startSearch on a worker thread. The server status then picks one of three screens
 * to open: a result list, a product comparison or a no-result page.
 */
package pr.android.taojia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mobwin.AdListener;
import com.tencent.mobwin.AdView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.SuggestionAdapter;
import pr.android.taojia.app.MyApplication;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaListHandler;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;
import pr.android.taojia.util.TjSharePreferences;

public class SearchActivity extends BarBaseActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();

    private Button mYuyinBtn;
    private EditText mContentEditText;
    private TextView historyText1;
    private TextView historyText2;

    private boolean mIsShowList;

    private PopupWindow mPopup;
    private ListView mListView;

    private SuggestionAdapter mAutoAdapter;

    private String[] mListData;

    /** The text whose suggestions may still show; null once a search starts. */
    private String mSuggestFor;

    /**
     * Fixed search parameters sent with every request: sort type, price range from 1 to
     * "infinite", first page and brand "0". None of the shown code changes them.
     */
    private String mType = "hot";
    private String mLowPrice = "1";
    private String mHighPrice = "infinite";
    private int mPage = 1;
    private String mBrandId = "0";

    private List<Map<String, Object>> mHistoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search);
      
        // 增加AdView的广告
        AdView adView = (AdView) findViewById(R.id.adview);
        adView.setAdListener(new AdListener() {
             @Override
             public void onReceiveFailed(int errorId) {
                  switch (errorId) {
                 case 1:
                        MyLog.d(TAG, "网络原因,广告请求失败！");
                        break;
                  case 10:
                        MyLog.d(TAG, "广告服务不可用,广告请求失败！");
                        break;
                  case 11:
                        MyLog.d(TAG, "GIF动画解码失败,广告请求失败！");
                        break;
                  case 12:
                       MyLog.d(TAG, "图片拉取错误,广告请求失败！");
                       break;
                  case 13:
                        MyLog.d(TAG, "服务器数据异常,广告请求失败！");
                       break;
                  default:
                       MyLog.d(TAG, "未知原因,广告请求失败！");
                       break;
                 }
              }
                 @Override
                 public void onReceiveAd() {
                       MyLog.d(TAG, "接收广告成功!");
                 }
        });
        
        init();
        MyLog.i("tag", "search onCreate");
    }

    @Override
    public void onResume() {
        // Assigned before super.onResume(), so the value is already in place when the inherited
        // resume runs.
        mCurIndex = INDEX_SEARCH;
        super.onResume();
        mHistoryList  = DatabaseFactory.getInstance().getHistoryByLimit(mContext);
        // When the database gives back no history, two built-in products fill the list, so both
        // shortcut labels still have something to show and open.
        if (mHistoryList == null || mHistoryList.size() == 0) {
            if (mHistoryList == null) {
                mHistoryList = new ArrayList<Map<String, Object>>();
            }

            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("pname", "摩托罗拉 WE811(Droid X)");
            map1.put("pid", 835);
            mHistoryList.add(map1);

            Map<String, Object> map2 = new HashMap<String, Object>();
            map2.put("pname", "苹果 iPhone 4(16GB)");
            map2.put("pid", 7477);
            mHistoryList.add(map2);
        }

        // Names are wrapped in <u> tags and rendered with Html.fromHtml, so they appear underlined
        // like links. With one entry the second label is hidden. Lists of any other size leave
        // both labels as they were.
        if (mHistoryList.size() == 2) {
            historyText1.setVisibility(View.VISIBLE);
            historyText2.setVisibility(View.VISIBLE);
            historyText1.setText(Html.fromHtml("<u>" + mHistoryList.get(0).get("pname").toString() + "</u>"));
            historyText2.setText(Html.fromHtml("<u>" + mHistoryList.get(1).get("pname").toString() + "</u>"));
        }
        else if (mHistoryList.size() == 1) {
            historyText1.setText(Html.fromHtml("<u>" + mHistoryList.get(0).get("pname").toString() + "</u>"));
            historyText1.setVisibility(View.VISIBLE);
            historyText2.setVisibility(View.GONE);
        }
    }

    private void init() {
        mContext = this;
        mHandler = new ActivityHandler();

        initBar();

        mYuyinBtn = (Button) findViewById(R.id.main_yuyin);
        mContentEditText = (EditText) findViewById(R.id.main_edit);

        mIsShowList = false;

        historyText1 = (TextView) findViewById(R.id.historytext1);
        historyText2 = (TextView) findViewById(R.id.historytext2);
        historyText1.setOnClickListener(listener);
        historyText2.setOnClickListener(listener);

        PackageManager pm = getPackageManager();
        // The voice button is wired up only if some installed activity handles
        // ACTION_RECOGNIZE_SPEECH. Otherwise it is hidden, so a tap can never start an intent
        // nothing can answer.
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if(activities.size() != 0) {
            mYuyinBtn.setOnClickListener(listener);
        } else {
            mYuyinBtn.setVisibility(View.GONE);
        }
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainpagelayout);
        // A tap on the background layout closes an open suggestion popup.
        layout.setOnClickListener(listener);

        mContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setText from voice or a picked suggestion, starts its own
                // request thread. Only the reply for the latest text is used, and none once a
                // search has started.
                final String content = s.toString();
                mSuggestFor = content;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is tagged with the text it was asked for. If the user types
                        // "ip" and then "iph", a late answer for "ip" no longer matches
                        // mSuggestFor and is ignored.
                        final String[] listData = HttpFactory.getInstance().getSuggestion(mContext, content);
                        if(listData == null || listData.length == 0) {
                            // 弹出框只能在UI线程关闭
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (content.equals(mSuggestFor)) {
                                        destroyPopup();
                                    }
                                }
                            });
                            return;
                        }
                        // The popup is shown from handleMsg on the UI thread after MSG_REQ_SUGGESTION_OK.
                        sendMessage(MSG_REQ_SUGGESTION_OK, new Object[] { content, listData });
                    }
                }).start();
            }
        });
        mContentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank input and a missing connection are rejected first. Returning false lets
                // the editor's default action handling carry on afterwards.
                if(mContentEditText.getText().toString().equals("")) {
                    toastMsg("搜索内容不能为空", Toast.LENGTH_LONG);
                }
                else if(!AndroidUtil.isInternetConnected(mContext)) {
                    toastMsg("无法连接网络", Toast.LENGTH_LONG);
                }
                else {
                    onContentAction(actionId);
                }
                return false;
            }
        });
    }

    // 监听回车确认
    private void onContentAction(int actionId) {
        int action = EditorInfo.IME_ACTION_SEARCH;
        // Only the keyboard's search action starts a search. Other editor actions, such as done or
        // next, are ignored.
        if (actionId == action) {
            onClickSearchBtn(null);
            return;
        }
    }

    // 搜索
    public void onClickSearchBtn(View view) {
        if(mContentEditText.getText().toString().equals("")) {
            toastMsg("搜索内容不能为空", Toast.LENGTH_SHORT);
            return;
        }
        // The suggestion popup is closed before the search thread starts, so it is not left over
        // the result screens, and suggestions still on their way are dropped.
        mSuggestFor = null;
        // The progress dialog is shown on the UI thread before the worker starts. It is closed
        // again from startSearch once the request returns.
        mpDialog = DialogUtil.getProgressDialog(mContext,"正在搜索，请稍候...");
        destroyPopup();

        new Thread(new Runnable() {
            @Override
            public void run() {
                startSearch();
            }
        }).start();
    }

    View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.main_yuyin) {
                startVoiceRecognitionActivity();
            }
            else if(id == R.id.historytext1) {
                if((mHistoryList != null) && (mHistoryList.size() > 0)) {
                    // The pid is parsed from the stored value's string form, so the Integer pids
                    // of the built-in entries (835, 7477) work the same as stored ones. The size
                    // guards stop a tap on the second label when only one entry exists.
                    int pid = Integer.parseInt(mHistoryList.get(0).get("pid").toString());
                    goToDetail(pid);
                }
            }
            else if(id == R.id.historytext2) {
                if((mHistoryList != null) && (mHistoryList.size() > 1)) {
                    int pid = Integer.parseInt(mHistoryList.get(1).get("pid").toString());
                    goToDetail(pid);
                }
            }
            else if(id == R.id.mainpagelayout) {
                destroyPopup();
            }
        }
    };

    // 语音识别相关
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Speech recognition demo");
        // REQ_VOICE_RECOGNITION ties the recognizer's answer to the check in onActivityResult.
        startActivityForResult(intent, REQ_VOICE_RECOGNITION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_VOICE_RECOGNITION && resultCode == RESULT_OK) {
            ArrayList<String> matches = data
            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition match is used. The cursor is moved to its end so the user
            // can keep typing after it.
            mContentEditText.setText(matches.get(0));
            mContentEditText.setSelection(matches.get(0).length());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the worker thread started by onClickSearchBtn and makes a blocking network call. It
     * reads the box text again when building the request.
     */
    protected void startSearch() {

        String content = mContentEditText.getText().toString();
        TaojiaListHandler tjHandle = (TaojiaListHandler)HttpFactory.getInstance().searchProductReq(mContext, content, mType, mLowPrice, mHighPrice, mPage, mBrandId);
        if (mpDialog != null && mpDialog.isShowing()) {
            mpDialog.dismiss();
        }

        if (tjHandle == null) {
            // A null handler means the request failed. handleMsg turns this code into a toast.
            sendMessage(MSG_REQ_SEARCH_FALSE);
        }
        else {
            final String status = tjHandle.returnStatus();
            MyLog.d(TAG, status);
            // The status string chooses the next screen. "LIST" passes the result list with the
            // total and current page numbers. "DETAIL" passes one product's data, with its pid
            // parsed to an int. "NULL" passes the search record id. Any other status opens
            // nothing.
            if( status.equals("LIST")) {
                Intent intent = new Intent();
                intent.setClass(mContext, SearchResultActivity.class);
                final String search_name = mContentEditText.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("search_name",search_name);
                bundle.putSerializable("list", (Serializable) tjHandle.returnList());
                bundle.putInt("page_all", tjHandle.returnPageAll());
                bundle.putInt("now_page", tjHandle.returnNowPage());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(status.equals("DETAIL")) {

                Intent intent = new Intent();
                intent.setClass(this, CompareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", tjHandle.returnName());
                bundle.putString("intro",tjHandle.returnIntro());
                bundle.putString("priceRegion", tjHandle.returnPriceRange());
                bundle.putSerializable("list", (Serializable) tjHandle.returnList());
                bundle.putString("picture",tjHandle.returnPic_url());
                bundle.putString("no_of_comments",tjHandle.returnCount());
                bundle.putInt("pid",  Integer.parseInt(tjHandle.returnPId()));
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (status.equals("NULL")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                final String search_name = mContentEditText.getText().toString();
                bundle.putString("search_name", search_name);
                bundle.putString("search_record_id", tjHandle.returnSearchRecordId());
                intent.putExtras(bundle);
                intent.setClass(this, SearchResultNullActivity.class);
                startActivity(intent);

            }
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);

        switch (msg.what) {
            case MSG_REQ_SEARCH_FALSE: // 搜索请求失败
                toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
                break;
            case MSG_REQ_SUGGESTION_OK: // 获取到联想词
                Object[] reply = (Object[]) msg.obj;
                // Drops replies whose text is no longer the current box text, and every reply
                // after a search has set mSuggestFor to null.
                if (!reply[0].equals(mSuggestFor)) {
                    break;
                }
                mListData = (String[]) reply[1];
                mAutoAdapter = new SuggestionAdapter(mContext, mListData, mHandler);
                // One ListView is built once and reused. Each reply only swaps in a new adapter,
                // and a showing popup updates in place through it.
                if(mListView == null) {
                    mListView = new ListView(mContext);
                    mListView.setCacheColorHint(0);
                    mListView.setBackgroundColor(0xddffffff);
                }
                mListView.setAdapter(mAutoAdapter);

                // A new popup, as wide as the text box and 100 pixels tall, is created only when
                // none is showing. That keeps the drop-down from being stacked on every keystroke.
                if(mPopup == null || !mPopup.isShowing()) {
                    mPopup = new PopupWindow(mListView,
                                             mContentEditText.getWidth(),
                                             100);
                    mPopup.showAsDropDown(mContentEditText);
                }
                mIsShowList = true;
                break;
            case MSG_SELECT_AN_ITEM: // 点击联想词
                // msg.obj holds the chosen row's position in mListData. setText below starts a
                // suggestion request for the chosen text, but the search started next clears
                // mSuggestFor, so that reply is dropped.
                int pos = Integer.parseInt(msg.obj.toString());
                mContentEditText.setText(mListData[pos]);
                // destroy popup
                destroyPopup();
                onClickSearchBtn(null);
                break;
            default:
                break;
        }
    }

    /**
     * mPopup is set to null after dismissal so the next suggestion reply builds a fresh popup.
     * mIsShowList tells onBackPressed whether a back press should only close the list.
     */
    public void destroyPopup() {
        if(mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            mPopup = null;
        }
        if(mIsShowList) {
            mIsShowList = false;
        }
    }

    @Override
    public void onPause() {
        // Closes the popup when the screen loses focus, for example when a result activity opens,
        // so it does not outlive its window.
        destroyPopup();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open suggestion list. Only a back press with no list open
        // asks whether to leave the app.
        if(mIsShowList) {
            destroyPopup();
        }
        else {
            exitAppWarning();
        }
    }

    public void onClickGetPresent(View v) {
        Intent intent = new Intent(mContext, PresentActivity.class);
        startActivity(intent);
    }

    protected void exitAppWarning() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle("退出应用程序？");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 注销登入信息
                if (!TjSharePreferences.getUserAutoLogin(mContext).equals("yes")) {
                    taojiaLogout();
                }
                new MyApplication().setExit(true);

                SearchActivity.this.finish();
            }
        });
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }
}
