/*
 * Lets the user pick a product type and hands the choice back to the caller as an activity result.
 * Depending on the extras, it requests types either for a search name plus brand or for a category
 * pid, each with the default price bounds held in fields. Both request methods run on a worker
 * thread, insert a leading "all" row and post code 304 on success or 305 on failure. handleMsg
 * then shows the list or a toast. Tapping a row stores its "p_type_id" and "p_type_name" in the
 * launching intent and finishes with RESULT_OK.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.CategorySelectItemAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaCategorySelectHandler;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;

public class CategorySelectActivity extends BaseActivity {

    private ListView mListView;
    private CategorySelectItemAdapter mListAdapter;
    /**
     * Filled by whichever request ran, with the "all" row at index 0; rows are read by position on
     * click.
     */
    private List<Map<String, Object>> mList;

    private int mPid;
    private String mCategoryId;
    private String mCategoryName;
    /**
     * Default filter values sent with every request; nothing in this class changes them.
     */
    private String mLowPrice = "0";
    private String mHighPrice = "infinite";
    private String mBrandId = "0";
    private String mSearchName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_category_select);
        init();
        // Runs after init but before the branch below, which depends on mSearchName and mPid.
        readExtras();

        // A non-null search name chooses the search request; otherwise the pid request runs. mPid
        // is -1 if no extras were passed, or 0 if the extras lack "pid".
        if (mSearchName != null)
            getCategorySelectForSearchResultReq(mSearchName, mLowPrice, mHighPrice, mBrandId);
        else
            getCategorySelectForFourthReq(mPid, mLowPrice, mHighPrice);

    }

    private void init() {
        mContext = CategorySelectActivity.this;
        mHandler = new ActivityHandler();

        mListView = (ListView) findViewById(R.id.category_select_listview);
        mListView.setOnItemClickListener(mListItemClickListener);
    }

    private void readExtras() {
        // Reset to sentinels so that a missing bundle leaves -1 and null.
        mPid = -1;
        mSearchName = null;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mPid = bundle.getInt("pid");
            mSearchName = bundle.getString("search_name");
        }
    }

    private void showListView() {
        if (mListAdapter == null) {
            mListAdapter = new CategorySelectItemAdapter(mContext, mList);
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

            // Stored in fields so returnSelectedCategory can read them after the connectivity
            // check.
            mCategoryId = map.get("p_type_id").toString();
            mCategoryName = map.get("p_type_name").toString();

            // When offline, the selection is dropped and the screen stays open.
            if (!AndroidUtil.isInternetConnected(mContext)) {
                toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_LONG);
                return;
            }

            returnSelectedCategory();

        }
    };

    private void returnSelectedCategory() {
        // Reuses the launching intent, so the caller receives its original extras plus the two
        // selection keys.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();

        bundle.putString("p_type_id", mCategoryId);
        bundle.putString("p_type_name", mCategoryName);

        intent.putExtras(bundle);
        // RESULT_OK tells the caller the extras hold a choice. A back press leaves the result
        // unset.
        setResult(RESULT_OK, intent);

        finish();
    }

    private void getCategorySelectForFourthReq(final int pid, final String lprice, final String hprice) {
        mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...");

        new Thread(new Runnable() {

            @Override
            public void run() {

                TaojiaCategorySelectHandler tjHandle = (TaojiaCategorySelectHandler) HttpFactory.getInstance()
                        .getCategorySelectForFourthReq(mContext, pid, lprice, hprice);

                if (tjHandle == null) {
                    // Code 305 means failure and 304 means success; handleMsg matches these
                    // literals.
                    sendMessage(305, null);
                } else {
                    mList = tjHandle.returnList();
                    Map<String, Object> map = new HashMap<String, Object>();

                    // Prepend an "all" entry with id 0
                    map.put("p_type_id", "0");
                    map.put("p_type_name", "全部");
                    // Inserting at index 0 keeps this row first, so tapping the top row returns
                    // p_type_id "0".
                    mList.add(0, map);

                    sendMessage(304);
                }
            }
        }).start();
    }

    private void getCategorySelectForSearchResultReq(final String name, final String lprice,
                                                     final String hprice, final String brandId) {
        mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...");

        new Thread(new Runnable() {

            @Override
            public void run() {

                TaojiaCategorySelectHandler tjHandle = (TaojiaCategorySelectHandler) HttpFactory.getInstance()
                        .getCategorySelectForSearchResultReq(mContext, name, lprice, hprice, brandId);

                if (tjHandle == null) {
                    // Uses the same failure and success codes as the pid request, so handleMsg
                    // serves both paths.
                    sendMessage(305, null);
                } else {
                    mList = tjHandle.returnList();
                    Map<String, Object> map = new HashMap<String, Object>();

                    // Prepend an "all" entry with id 0
                    map.put("p_type_id", "0");
                    map.put("p_type_name", "全部");
                    mList.add(0, map);

                    sendMessage(304);
                }
            }
        }).start();
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);

        if (mpDialog != null && mpDialog.isShowing())
            mpDialog.dismiss();

        // These literal cases must stay in step with the values posted by both request methods.
        switch (msg.what) {

        case 304:
            showListView();
            break;

        case 305:
            toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
            break;

        default:
            break;
        }
    }

}
