/*
 * Lists the comments for a product id in pages of 20. The request thread stores every returned
 * entry in mListReq, and on success showListView starts a fresh mList and moves the first page
 * into it. When that page is full, a "more" footer is added. Each footer click moves the next
 * chunk from the front of mListReq; once 20 or fewer remain, a last-page toast shows, the rest is
 * moved, and reflashFoot removes the footer. mListReq thus works as a queue that only shrinks
 * while mList, which the adapter shows, only grows.
 */
package pr.android.taojia.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.CommentItemAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaCommentHandler;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;

public class CommentActivity extends BarBaseActivity {

    private static final String TAG = CommentActivity.class.getSimpleName();

    private int mPid;
    private String mName;
    private ListView mListView;
    private CommentItemAdapter mListAdapter;
    private List<Map<String, Object>> mList;
    /**
     * Entries fetched but not yet shown; chageListView drains it from the front.
     */
    private List<Map<String, Object>> mListReq;

    /**
     * Set only by addPageMore and removed before any new footer is added, so at most one is
     * attached.
     */
    private View mFooterView;
    private TextView moreTextView;
    private RelativeLayout loadProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_comment);
        init();

    }

    private void init() {

        mContext = CommentActivity.this;
        mHandler = new ActivityHandler();
        initBar();

        readExtras();

        mListView = (ListView) findViewById(R.id.comment_listview);
        TextView text = (TextView) findViewById(R.id.comment_poduct_name);

        requestComment(mPid);
        text.setText(mName);
    }

    private void showListView() {
        // Each success rebuilds the shown list from scratch instead of appending to old rows.
        mList = new ArrayList<Map<String, Object>>();
        chageListView();

        // Drops a footer left from an earlier result so two are not stacked.
        if (mFooterView != null)
            mListView.removeFooterView(mFooterView);
        // A size of exactly 20 means the first chunk was full. For example, 45 results leave 20
        // shown and 25 pending, so the footer is added; exactly 20 results also add it, with none
        // pending.
        if (mList.size() >= 20)
            addPageMore();
        MyLog.i(TAG, mList.size());

        if (mListAdapter == null) {
            mListAdapter = new CommentItemAdapter(mContext, mList);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.setAdapter(mList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mPid = bundle.getInt("pid");
            mName = bundle.getString("name");
        }
    }

    private void requestComment(final int pid) {
        mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...");

        new Thread(new Runnable() {

            @Override
            public void run() {

                TaojiaCommentHandler tjHandle = (TaojiaCommentHandler) HttpFactory.getInstance()
                        .getCommentReq(mContext, pid);

                if (tjHandle == null) {
                    sendMessage(MSG_REQ_COMMENT_FALSE, null);
                } else {
                    mListReq = tjHandle.returnList();
                    sendMessage(MSG_REQ_COMMENT_OK);
                }

            }
        }).start();
    }

    // Moves the next page (up to 20 entries) from the pending list into the displayed list
    private void chageListView() {
        // Worked example: 45 pending gives 20 moved and 25 left, then 20 moved and 5 left, then
        // all 5 moved and the list cleared.
        if (mListReq.size() <= 20) {
            for (int i = 0; i < mListReq.size(); i++) {
                Map<String, Object> map = mListReq.get(i);
                mList.add(map);
            }
            mListReq.clear();
        } else {
            for (int i = 0; i < 20; i++) {
                // Always takes index 0 and then removes it, so entries keep their server order.
                Map<String, Object> map = mListReq.get(0);
                mList.add(map);
                mListReq.remove(map);
            }
        }
    }

    private void addPageMore() {
        mFooterView = LayoutInflater.from(this).inflate(R.layout.list_item_loading_nobg, null);
        moreTextView = (TextView) mFooterView.findViewById(R.id.more_id);
        loadProgressBar = (RelativeLayout) mFooterView.findViewById(R.id.load_id);

        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while the text is hidden.
                if (moreTextView.getVisibility() == View.VISIBLE)
                    getMoreRecord();
            }
        });

        mListView.addFooterView(mFooterView);
    }

    private void getMoreRecord() {
        // At most 20 left means this click shows the final page.
        if (mListReq.size() <= 20) {
            toastMsg("已经是最后一页", Toast.LENGTH_SHORT);
            chageListView();
            reflashFoot();
        } else {
            moreTextView.setVisibility(View.GONE);
            chageListView();
            mListAdapter.notifyDataSetChanged();
            moreTextView.setVisibility(View.VISIBLE);
        }
    }

    private void reflashFoot() {
        moreTextView.setVisibility(View.GONE);
        loadProgressBar.setVisibility(View.GONE);

        // After the final chunk mListReq is empty, so the else branch removes the footer.
        if (mListReq.size() > 20) {
            moreTextView.setVisibility(View.VISIBLE);
        } else {
            mListView.removeFooterView(mFooterView);
            mFooterView.setVisibility(View.GONE);
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);

        // Closes the dialog before the switch so it goes away on both success and failure.
        if (mpDialog != null && mpDialog.isShowing())
            mpDialog.dismiss();

        switch (msg.what) {

        case MSG_REQ_COMMENT_OK:
            showListView();
            break;

        case MSG_REQ_COMMENT_FALSE:
            toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
            break;

        default:
            break;
        }
    }
}
