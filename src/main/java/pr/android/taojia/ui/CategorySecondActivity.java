/*
 * Shows one level of a category tree: it reads a parent id and path from the launching intent,
 * fetches that parent's child categories on a worker thread, and lists them. The worker stores the
 * parsed rows in mList and posts a message. handleMsg then dismisses the progress dialog and
 * either binds the rows or shows a toast. Tapping a row opens CategoryThirdActivity with that
 * row's "sid" as the new pid and the path extended by the row's name.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.CategoryItemAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaCategorySecondHandler;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;

public class CategorySecondActivity extends BarBaseActivity {

    private static final String TAG = CategorySecondActivity.class.getSimpleName();

    private ListView mListView;
    private CategoryItemAdapter mListAdapter;
    /**
     * Rows from the category handler. Each map is read for its "sid" and "name" keys on click. The
     * request thread assigns this list, and the UI thread reads it after the OK message.
     */
    private List<Map<String, Object>> mList;

    private TextView mPathName;
    /**
     * Stays 0, and mPath stays null, when the intent carries no extras.
     */
    private int mPid;
    private String mPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_category);
        init();
        initBar();
    }

    private void init() {

        mContext = CategorySecondActivity.this;
        mHandler = new ActivityHandler();

        // Must run before requestCategory below, which sends mPid; otherwise the request goes out
        // with the default 0.
        readExtras();

        mListView = (ListView) findViewById(R.id.category_listview);
        mPathName = (TextView) findViewById(R.id.path);

        mListView.setOnItemClickListener(mListItemClickListener);

        requestCategory(mPid);
        mPathName.setText(mPath);
    }

    /**
     * The first result creates and binds the adapter. Later results reuse it, swapping its data
     * and notifying it so the list redraws.
     */
    private void showListView() {
        if (mListAdapter == null) {
            mListAdapter = new CategoryItemAdapter(mContext, mList);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.setAdapter(mList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String, Object> map = mList.get(position);
            // The "sid" value is parsed as an int, so a non-numeric value throws
            // NumberFormatException here.
            final int pid = Integer.parseInt(map.get("sid").toString());
            final String path = map.get("name").toString();

            // With no connection, a long toast shows and no screen opens.
            if (!AndroidUtil.isInternetConnected(mContext)) {
                toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_LONG);
                return;
            }

            new Thread() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CategoryThirdActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("pid", pid);
                    // The path grows by one segment per level: for example, "A" plus row "B" gives
                    // "A/B" for the next screen to display.
                    bundle.putString("path", mPath + "/" + path);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            }.start();
        }
    };

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mPid = bundle.getInt("pid");
            mPath = bundle.getString("path");
        }
    }

    private void requestCategory(final int pid) {
        // The dialog stays up until handleMsg dismisses it, on either result message.
        mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...");

        new Thread(new Runnable() {

            @Override
            public void run() {

                TaojiaCategorySecondHandler tjHandle = (TaojiaCategorySecondHandler) HttpFactory.getInstance()
                        .getCategorySecondReq(mContext, pid);

                // A null handler means the request produced nothing; the failure message carries
                // no payload, and mList keeps any earlier rows.
                if (tjHandle == null) {
                    sendMessage(MSG_REQ_CATE_LIST_FALSE, null);
                    if (mList != null)
                        MyLog.i(TAG, mList.size());
                } else {
                    mList = tjHandle.returnList();
                    MyLog.i(TAG, mList.size());
                    sendMessage(MSG_REQ_CATE_LIST_OK);
                }

            }
        }).start();
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);

        // Dismissing before the switch closes the dialog whether the request succeeded or failed.
        if (mpDialog != null && mpDialog.isShowing())
            mpDialog.dismiss();

        switch (msg.what) {

        case MSG_REQ_CATE_LIST_OK:
            showListView();
            break;

        case MSG_REQ_CATE_LIST_FALSE:
            toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
            break;

        default:
            break;
        }
    }

}
