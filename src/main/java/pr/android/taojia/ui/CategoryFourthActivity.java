/*
 * Shows a paged product list for one category and lets the user sort by popularity or price,
 * filter by price range and brand, load more pages and open a product. init reads "pid" and
 * "name", sets the sort state and requests page 1. Each request runs on a worker thread that
 * stores the page counters and rows, then posts a message. handleMsg turns that message into a
 * list refresh, a toast followed by finish, or an append of the next page. mPageCur and mPageAll
 * are shared by the requests, the footer and getMoreRecord, and decide whether the "load more"
 * footer stays. Filters come back from FilterDetailsActivity through onActivityResult and start a
 * fresh page-1 request when any value differs.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.CategoryFourthAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaCategoryFourthHandler;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;

public class CategoryFourthActivity extends BarBaseActivity {
	
	private static final String TAG = CategoryFourthActivity.class.getSimpleName();
	private ListView mListView ;
	private CategoryFourthAdapter mListAdapter ;
	private Button mOrderByPriceBtn , mOrderByHotBtn ;
	private Button mFilterBtn ;
	/**
	 * mIsPriceBtnFocused tells whether price sorting is active; mIsPriceUp keeps the last
	 * direction even while hot sorting is active, so pressing price again resumes that direction.
	 */
	private boolean mIsPriceBtnFocused ;
	private boolean mIsPriceUp ;
	private int mPid ;
	private String mCategoryName ;
	/**
	 * Filter defaults; changeFilterButton treats exactly this set of values as unfiltered.
	 */
	private String mLowPrice = "0" ;
	private String mHighPrice = "infinite" ;
	private String mBrandName="全部";
	private String mBrandId="0";
	private String mCategoryId="0" ;
	private View mFooterView = null ;
	private TextView moreTextView ;
	private RelativeLayout loadProgressBar ;
	/**
	 * Sort key sent to the server: "hot", "price_up" or "price_down".
	 */
	private String mType = "hot" ;
	/**
	 * Last page number the server reported; requests ask for mPageCur + 1, so 0 means page 1 comes
	 * next.
	 */
	private int mPageCur = 0 ;
	private int mPageAll ;
	private List<Map<String , Object>> mList = new ArrayList<Map<String,Object>>() ; 
	
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search_result);

        init();  
        // initBar runs after init, so the first request has already started before the bar is set
        // up.
        initBar();
    } 
	
	private void init()
    {
    	mContext = this ;
    	mHandler = new ActivityHandler() ;
    	
    	readExtras() ;
    	
    	mListView = (ListView) findViewById(R.id.listpage_list);
    	mOrderByPriceBtn = (Button) findViewById(R.id.search_by_price) ;
    	mOrderByHotBtn = (Button) findViewById(R.id.search_by_hot) ;
    	mOrderByPriceBtn.setOnClickListener(mOrderByPriceClickListener) ;
    	mOrderByHotBtn.setOnClickListener(mOrderByHotClickListener) ;
    	mFilterBtn = (Button) findViewById(R.id.filter_btn);
    	mListView.setOnItemClickListener(mListItemClickListener) ;
    	
    	
    	
    	mType = "hot" ;
        mIsPriceBtnFocused  = false ;
        mIsPriceUp = true;
        // Paints both sort buttons from the flags just set, before the first page arrives.
        switchState() ;
        mPageCur = 0;
        requestCategory(mPid , mType , mLowPrice , mHighPrice , mPageCur + 1 , mBrandId) ;
                
    }
	
	/**
	 * Chooses one of four price backgrounds from focus and direction, and the hot background from
	 * whether mType is "hot".
	 */
	private void switchState() {
		if(mIsPriceBtnFocused){
			if(mIsPriceUp){
				mOrderByPriceBtn.setBackgroundResource(R.drawable.price_up_on) ;
			}else{
				mOrderByPriceBtn.setBackgroundResource(R.drawable.price_down_on) ;
			}
		}else{
			if(mIsPriceUp){
				mOrderByPriceBtn.setBackgroundResource(R.drawable.price_up_off) ;
			}else{
				mOrderByPriceBtn.setBackgroundResource(R.drawable.price_down_off) ;
			}
		}
		 
		if(mType.equals("hot")){
			mOrderByHotBtn.setBackgroundResource(R.drawable.by_hot_on) ;
		}else{
			mOrderByHotBtn.setBackgroundResource(R.drawable.by_hot_off) ;
		}
	}

	private void showListView()
    {
    	// The previous footer is removed and a fresh one inflated on each refresh, so footers from
    	// earlier loads do not pile up under the list.
    	if(mFooterView != null)
    		mListView.removeFooterView(mFooterView);
    	
    	addPageMore();
    	
    	if(mListAdapter == null){
    		mListAdapter = new CategoryFourthAdapter(mContext , mList) ;
    		mListView.setAdapter(mListAdapter) ;
    		
    	}else{
    		mListAdapter.setAdapter(mList) ;
    		mListView.setAdapter(mListAdapter) ;
    		mListAdapter.notifyDataSetChanged() ;
    	}
    	
    	// Decides from the page counters whether the new footer stays and shows its "more" text.
    	reflashFoot() ;
    }
	
	private void readExtras() {
		Bundle extras = getIntent().getExtras() ;
		// Without extras, mPid stays 0 and mCategoryName stays null.
		if(extras == null)
			return ;
		mPid = extras.getInt("pid");
		mCategoryName = extras.getString("name");
		
	}
	
	private View.OnClickListener mOrderByPriceClickListener = new View.OnClickListener() {

		private String type;
		@Override
		public void onClick(View v) {
			if(mFooterView != null)
	    		mListView.removeFooterView(mFooterView);
			
			// Toggles the price order when the price button is already selected
			if(mIsPriceBtnFocused){
				if(mIsPriceUp){
					mIsPriceUp = false ;
					type = "price_down" ;
				}else{
					mIsPriceUp = true ;
					type = "price_up" ;
				}
			}else{
				// For example, the first press after hot sorting keeps the stored direction: with
				// mIsPriceUp true the type becomes "price_up", and a second press flips it to
				// "price_down".
				mIsPriceBtnFocused = true ;
				if(mIsPriceUp){
					type = "price_up" ;
				}else{
					type = "price_down" ;
				}
			}
			
			mType = type ;			
			switchState() ;
			// Resetting to 0 makes the request fetch page 1, whose rows replace mList instead of
			// being appended.
			mPageCur = 0;
			addPageMore();
	
	        requestCategory(mPid , mType , mLowPrice , mHighPrice , mPageCur + 1 , mBrandId) ;
		}
		
	} ;
	
	private View.OnClickListener mOrderByHotClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mFooterView != null)
	    		mListView.removeFooterView(mFooterView);
			
			
			// Switching to hot clears price focus but leaves mIsPriceUp as it was.
			mType = "hot";
			mIsPriceBtnFocused = false ;
			switchState() ;
			mPageCur = 0;
	    	addPageMore();
	    	 
	        requestCategory(mPid , mType , mLowPrice , mHighPrice , mPageCur + 1 , mBrandId) ;
		}
		
	};
	
	 
	private  AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignore clicks on the footer view
			if (position < mList.size()) 
			{
				Map<String , Object> temp = mList.get(position);
				// "pid" must parse as an int, or the tap throws NumberFormatException.
				int pid = Integer.parseInt(temp.get("pid").toString());
				
				if(!AndroidUtil.isInternetConnected(mContext))
				{
					toastMsg("无法连接到服务器或请求超时" , Toast.LENGTH_LONG) ;	
				}else
				{
					goToDetail(pid);			
				}
			}
		}
	};
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQ_FILTER is handled; other request codes and non-OK results only reach super. On
		// RESULT_OK, data is expected to be non-null.
		switch(requestCode){
		case REQ_FILTER: // filter details
			if(resultCode == RESULT_OK){
				
				Bundle bundle = data.getExtras();
				// Unchanged filters skip the reload, so confirming the same values keeps the
				// current list and page.
				if (isFilterDetailsChanged(bundle)) 
				{
					mLowPrice = bundle.getString("low_price") ;
					mHighPrice = bundle.getString("high_price") ;
					mBrandId = bundle.getString("brand_id");
					mBrandName = bundle.getString("brand_name");
					Log.d("Brand_id=",mBrandId);
					
					mPageCur = 0;
					requestCategory(mPid , mType , mLowPrice , mHighPrice , mPageCur + 1 , mBrandId) ;				
				}
			}
			
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean isFilterDetailsChanged(Bundle b)
	{
		// A key missing from the bundle yields null, and equals(null) is false, so missing keys
		// count as a change; for example, "0", "infinite", "0", "0" against the defaults returns
		// false.
		if (!mLowPrice.equals(b.getString("low_price")) ||
			!mHighPrice.equals(b.getString("high_price")) ||
			!mBrandId.equals(b.getString("brand_id")) ||
			!mCategoryId.equals(b.getString("p_type_id"))
			)
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Replaces mList wholesale and stores both page counters. A null or empty page posts
	 * MSG_REQ_CATE_LIST_NO, which finishes the activity, so a filter that matches nothing closes
	 * this screen.
	 */
	private void requestCategory(final int pid ,final String type ,final String lprice ,final String hprice ,final int page ,final String brand_id){
        mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...") ;
        
        new Thread(new Runnable() {
            public void run() {
                    TaojiaCategoryFourthHandler tjHandle = (TaojiaCategoryFourthHandler)HttpFactory.getInstance().getCategoryFourthReq(mContext, pid , type , lprice , hprice , page , brand_id) ;

                    if(tjHandle == null)
                    {
                    	sendMessage(MSG_REQ_CATE_LIST_FALSE , null) ;
                    }
                    else{
                    	     mPageCur = tjHandle.returnNowPage() ;
                    	     mPageAll = tjHandle.returnPageAll() ;
                    	     mList = tjHandle.returnList() ;
                    	     MyLog.i(TAG, mList == null ? 0 : mList.size());
                    	     if(mList != null && (mList.size()) != 0){
                    	    	 sendMessage(MSG_REQ_CATE_LIST_OK) ;
                    	     }else{
                    	    	 sendMessage(MSG_REQ_CATE_LIST_NO) ;
                    	     }
                            
                    }
            }
        }).start();
}
	
	private void chageListView(List<Map<String , Object>> list){
		
		// Rows are appended in order, so earlier pages keep their positions and a row position
		// still indexes mList.
		for(Map<String , Object> m : list){
			mList.add(m) ;	
		}
		
	}
	
	// Adds the "load more" footer to the list
	private void addPageMore(){
		
		// Inflated without a parent; the text and progress views are kept in fields for
		// getMoreRecord and reflashFoot.
		mFooterView = LayoutInflater.from(this).inflate(R.layout.list_item_loading, null);
		moreTextView = (TextView) mFooterView.findViewById(R.id.more_id);
		loadProgressBar = (RelativeLayout) mFooterView.findViewById(R.id.load_id);
		
		mFooterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only while the text is visible; getMoreRecord hides it during a load, so
				// taps during a load start no second request.
				if(moreTextView.getVisibility() == View.VISIBLE){
					getMoreRecord();
				}
				
			}
		});
		mListView.addFooterView(mFooterView) ;
	}
	
	private void getMoreRecord() {
		// For example, with mPageCur 2 and mPageAll 3 it requests page 3; at 3 of 3 it does
		// nothing.
		if(mPageCur < mPageAll){
			
			moreTextView.setVisibility(View.GONE);
			loadProgressBar.setVisibility(View.VISIBLE) ;
			
			new Thread(new Runnable(){

				@Override
				public void run() {
					// Reads the fields when the thread runs rather than copies taken earlier, so
					// it uses whatever sort and filters are current at that moment.
					TaojiaCategoryFourthHandler tjHandle =(TaojiaCategoryFourthHandler) HttpFactory.getInstance().getCategoryFourthReq(mContext, mPid, mType, mLowPrice, mHighPrice, mPageCur + 1, mBrandId) ;
					if(tjHandle == null)
                    {
                    	sendMessage(MSG_REQ_CATE_LIST_FALSE , null) ;
                    	MyLog.i(TAG, mList.size());
                    }
                    else{
                    	     mPageAll = tjHandle.returnPageAll() ;
                    	     mPageCur = tjHandle.returnNowPage();
                    	     // Later pages are appended to mList, not swapped in, on the UI thread
                    	     // (MSG_REQ_MORE_PAGE_OK). returnList() must not be null, or that loop throws.
                    	     sendMessage(MSG_REQ_MORE_PAGE_OK , tjHandle.returnList()) ;
                    }
				}
				
			}).start();
			
		}
		
	}
	
	private void reflashFoot(){
		
		// Both views are hidden first, then the text is shown only when pages remain. For example,
		// after page 1 of 1 the footer is removed and hidden.
		moreTextView.setVisibility(View.GONE);
		loadProgressBar.setVisibility(View.GONE) ;
		
		if(mPageCur < mPageAll){
			moreTextView.setVisibility(View.VISIBLE);
		}else{
			mListView.removeFooterView(mFooterView);
			mFooterView.setVisibility(View.GONE);
		}
		
		// mListAdapter is non-null here when called from showListView, which creates it first.
		mListAdapter.notifyDataSetChanged() ;		
	}
	
	public void onClickFilter(View v) {
		// Passes the current filter state and category to FilterDetailsActivity, with the result
		// coming back under REQ_FILTER. The outgoing price keys are "lprice" and "hprice", while
		// onActivityResult reads "low_price" and "high_price".
		Intent intent = new Intent(mContext, FilterDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pid", mPid);
		bundle.putString("lprice", mLowPrice);
		bundle.putString("hprice", mHighPrice);
		bundle.putString("brand_id", mBrandId);
        bundle.putString("brand_name", mBrandName);
        bundle.putString("p_type_id", mCategoryId);
        bundle.putString("p_type_name", mCategoryName);
        intent.putExtras(bundle);
        startActivityForResult(intent,REQ_FILTER);
	}
	
	public void changeFilterButton() {
		// The plain style is used only when all four values equal their defaults; any one
		// differing switches to the filtered style.
		if (mBrandId.equals("0") && mHighPrice.equals("infinite") && mLowPrice.equals("0") && mCategoryId.equals("0")) {
			mFilterBtn.setBackgroundResource(R.drawable.filter_btn_style);
		} else {
			mFilterBtn.setBackgroundResource(R.drawable.filtered_btn_style);
		}
		MyLog.i(TAG, mBrandId + "  " + mPid + "  " + mHighPrice + "  " + mLowPrice);
	}

	protected void handleMsg(Message msg)
	 {
	 	super.handleMsg(msg) ;
        if (mpDialog != null && mpDialog.isShowing()) 
		{
			mpDialog.dismiss();
		}
	 	switch(msg.what) {		 	
	 	case MSG_REQ_CATE_LIST_OK : // first page loaded
	 		changeFilterButton();
        	showListView() ;
        	reflashFoot() ;
        	break ;
        case MSG_REQ_CATE_LIST_FALSE : // request failed
        	toastMsg("无法连接到服务器或请求超时" , Toast.LENGTH_SHORT) ;
        	// A failure from the first-page request, a later page or a filter reload finishes the
        	// activity after the toast.
        	this.finish();
        	break ;
        case MSG_REQ_CATE_LIST_NO: // no products
        	toastMsg("暂无产品" , Toast.LENGTH_SHORT);
        	this.finish();
        	break;
        // The page's rows are appended here, then the adapter is refreshed and the footer state
        // updated.
        case MSG_REQ_MORE_PAGE_OK: // next page
        	chageListView((List<Map<String , Object>>) msg.obj) ;
        	mListAdapter.notifyDataSetChanged() ;
        	reflashFoot() ;
        	break;

	 	}
	 	
	 }
}
