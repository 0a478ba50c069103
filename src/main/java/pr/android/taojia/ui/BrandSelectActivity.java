/*
 * Shows a list of brands and hands the one the user taps back to the activity that started it.
 * onCreate reads the launch extras and, depending on whether a "search_name" extra is present,
 * fetches brands for a search term or for a category id on a worker thread. That worker stores the
 * rows in mList, puts a row with brand_id "0" in front of them and posts a message. handleMsg then
 * dismisses the progress dialog and fills the list, or shows a toast on failure. A tap copies that
 * row's id and name into the result Intent and finishes with RESULT_OK.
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
import pr.android.taojia.adapter.BrandSelectAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaBrandSelectHandler;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;

public class BrandSelectActivity extends BaseActivity {

	private ListView mListView ;
	private BrandSelectAdapter mListAdapter ;
	private List<Map<String , Object>> mList ;
	private int mPid ;
	private String mSearchName ;
	/**
	 * Price bounds sent with each brand request; readExtras never changes them, so every request
	 * here uses "0" and "infinite".
	 */
	private String mLowPrice = "0";
    private String mHighPrice = "infinite";
    /**
     * Replaced by the "p_type_id" extra whenever extras exist, which gives null if the caller left
     * that key out.
     */
    private String mPTypeId = "0";
    private String mBrandName;
    private String mBrandId;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_brand);
        
        init();
        // readExtras has to run before the branch below, because it sets the fields that choose
        // which request runs.
        readExtras();
        
        // A non-null search name takes priority; otherwise the brands are looked up by mPid.
        if(mSearchName != null)
        	getBrandSelectForSearchResultReq(mSearchName , mLowPrice , mHighPrice , mPTypeId);
        else
        	getBrandSelectForFourthReq(mPid , mLowPrice , mHighPrice , mPTypeId);
        
    }
    
    private void init()
    {
    	mContext = this ;
    	mHandler = new ActivityHandler() ;
    	
    	mListView = (ListView) findViewById(R.id.brand_page_listview);
    	mListView.setOnItemClickListener(mListItemClickListener) ;
    }
    
    private void readExtras() {
    	// Defaults for a launch without extras, which leads onCreate to request brands for pid -1;
    	// when extras exist but lack "pid", getInt gives 0 instead.
    	mPid = -1 ;
    	mSearchName = null ;
    	
    	Bundle extras = getIntent().getExtras() ;
    	if(extras != null){
    		mPid = extras.getInt("pid") ;
    		mSearchName = extras.getString("search_name") ;
    		mPTypeId = extras.getString("p_type_id");
    	}
	}
    
    private void showListView()
    {
    	// The adapter is created on the first load only; later loads hand it the new list and
    	// refresh it.
    	if(mListAdapter == null){
    		mListAdapter = new BrandSelectAdapter(mContext , mList) ;
    		mListView.setAdapter(mListAdapter) ;
    		
    	}else{
    		mListAdapter.setAdapter(mList) ;
    		mListAdapter.notifyDataSetChanged() ;
    	}
    }
    
    private  AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 // position indexes mList directly; no header or footer views are added to this list,
			 // so both stay aligned.
			 Map<String , Object>  temp = mList.get(position);
			 mBrandId = temp.get("brand_id").toString();
			 mBrandName = temp.get("brand_name").toString();
			 // The connectivity check only gates returning the choice; without a connection the
			 // activity stays open and shows a toast.
			 if(!AndroidUtil.isInternetConnected(mContext))
				{
					toastMsg("无法连接到服务器或请求超时" , Toast.LENGTH_LONG) ;	
				}else{
					returnSelectedBrand();
				}
		}
	};
	
	// Returns the chosen brand to the calling activity
	private void returnSelectedBrand() {
		// Reuses the launching Intent as the result, so the caller gets its own extras back
		// together with brand_id and brand_name.
		Intent intent = getIntent();
		Bundle temp = new Bundle();
		temp.putString("brand_id", mBrandId);
		temp.putString("brand_name", mBrandName);
		intent.putExtras(temp);
		setResult(RESULT_OK,intent);
		this.finish();
	}

	/**
	 * The dialog is kept in mpDialog so handleMsg can dismiss it once the worker thread posts its
	 * result.
	 */
	private void getBrandSelectForFourthReq(final int pid ,final  String lprice ,final  String hprice , final String pTypeId)
    {
    	mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...") ;
    	new Thread(new Runnable(){

			@Override
			public void run() {
				TaojiaBrandSelectHandler tjHandle = (TaojiaBrandSelectHandler) HttpFactory.getInstance().getBrandSelectForFourthReq(mContext , pid , lprice , hprice , pTypeId) ;
                if(tjHandle == null){
                	sendMessage(MSG_REQ_BRAND_SELECT_FALSE , null) ;
                }else{
                	mList = tjHandle.returnList() ;	
                	Map<String , Object> temp = new HashMap<String, Object>();
                	temp.put("brand_id", "0");
                	temp.put("brand_name", "全部");
                	// Inserting at index 0 puts a row with brand_id "0" ahead of the fetched
                	// brands, so tapping the first row returns id "0"; the returned list must
                	// accept add.
                	mList.add(0, temp);
                	sendMessage(MSG_REQ_BRAND_SELECT_OK) ;
                }
			}
    		
    	}).start() ;
    }
    
    /**
     * Same flow as the category request, but keyed by the search name.
     */
    private void getBrandSelectForSearchResultReq(final String name ,final  String lprice ,final  String hprice , final String pTypeId)
    {
    	mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...") ;
    	new Thread(new Runnable(){

			@Override
			public void run() {
				TaojiaBrandSelectHandler tjHandle = (TaojiaBrandSelectHandler) HttpFactory.getInstance().getBrandSelectForSearchResultReq(mContext , name , lprice , hprice , pTypeId) ;
                if(tjHandle == null){
                	sendMessage(MSG_REQ_BRAND_SELECT_FALSE , null) ;
                }else{
                	mList = tjHandle.returnList() ;
                	Map<String , Object> temp = new HashMap<String, Object>();
                	temp.put("brand_id", "0");
                	temp.put("brand_name", "全部");
                	mList.add(0, temp);
                	sendMessage(MSG_REQ_BRAND_SELECT_OK) ;
                }
			}
    		
    	}).start() ;
    }
    
    @Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		// Dismissed before the switch, so success and failure both close the dialog.
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		
		switch(msg.what){
		case MSG_REQ_BRAND_SELECT_OK: // brand list loaded
			showListView();
			break;
		case MSG_REQ_BRAND_SELECT_FALSE: // request failed
			toastMsg("无法连接到服务器或请求超时" , Toast.LENGTH_SHORT) ;
			break;
		}
	}
    
		
}
