/*
 * Shows a page of product search results handed over by the starting intent and lets the user
 * reorder them by popularity or price, narrow them through a filter screen, and load further pages
 * from a list footer. Sort buttons and a changed filter reset mPageCur and call requestProduct,
 * which fetches page 1 on a worker thread and replaces mList. The footer calls getMoreRecord,
 * which fetches page mPageCur + 1 and hands the rows over for appending. Worker threads update the
 * paging fields and then post a message, and handleMsg dismisses any progress dialog and redraws
 * the list and footer.
 */
package pr.android.taojia.ui;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.SearchResultAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaListHandler;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;

public class SearchResultActivity extends BarBaseActivity
{
	private static final String TAG = SearchResultActivity.class.getSimpleName();

	private RelativeLayout loadProgressBar;
	private TextView moreTextView;

	private View mFooterView;

	private Button mSearchByHotBtn;
	private Button mSearchByPriceBtn;
	private Button mFilterBtn;

	private ListView mListView;

	private SearchResultAdapter mListAdapter;

	private List<Map<String, Object>> mList;

	private String mSearchName = "";

	private String mLowPrice;

	private String mHighPrice;

	/**
	 * The footer offers another page only while mPageCur is below this count.
	 */
	private int mPageAll;// 总页数

	/**
	 * mIsPriceUp keeps its last direction while hot sort is active, so going back to price sort
	 * restores that direction.
	 */
	private boolean mIsPriceBtnFocused;

	private boolean mIsPriceUp;

	/**
	 * Last page loaded, numbered from 1 as the server reports it; 0 means nothing has been fetched
	 * under the current order or filter, so the next request asks for page mPageCur + 1 = 1.
	 */
	private int mPageCur = 0;

	/**
	 * Sort key sent with every request: "hot", "price_up" or "price_down".
	 */
	private String mType = "hot";

	/**
	 * Ids of "0", with low price "0" and high price "infinite", are the unfiltered defaults that
	 * changeFilterButton tests for.
	 */
	private String mBrandId = "0";
	private String mBrandName = "全部";
	private String mCategoryId = "0";
	private String mCategoryName = "全部";


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_search_result);
		// These start unfiltered and must not be null, because isFilterDetailsChanged and
		// changeFilterButton call equals on them.
		this.mLowPrice = "0";
		this.mHighPrice = "infinite";
		init();
	}

	private void init()
	{
		mContext = this;
		mHandler = new ActivityHandler();
		initBar();

		mListView = (ListView) findViewById(R.id.listpage_list);
		mSearchByHotBtn = (Button) findViewById(R.id.search_by_hot);
		mSearchByPriceBtn = (Button) findViewById(R.id.search_by_price);
		mFilterBtn = (Button) findViewById(R.id.filter_btn);

		mListView.setOnItemClickListener(mListItemClickListener);
		mSearchByHotBtn.setOnClickListener(mHotBtnClickListener);
		mSearchByPriceBtn.setOnClickListener(mPriceBtnClickListener);

		// 取得上一个界面继承过来的数据
		readExtras();

		mType = "hot";
		mIsPriceBtnFocused = false;
		mIsPriceUp = true;
		switchState();// 状态初始化

		showView();
	}

	private void readExtras()
	{
		Bundle bundle = getIntent().getExtras();

		if ( bundle != null )
		{
			this.mList = (List<Map<String, Object>>) getIntent()
					.getSerializableExtra("list");

			this.mSearchName = bundle.getString("search_name");
			// Bundle.getInt returns 0 for a missing key, which leaves the footer hidden.
			this.mPageAll = bundle.getInt("page_all");
			this.mPageCur = bundle.getInt("now_page");// 查询是第几页

			MyLog.i(TAG, "mPageAll " + this.mPageAll);
			MyLog.i(TAG, "mPageCur " + this.mPageCur);
		}
	}

	/**
	 * Removes the old footer before adding a new one, so the list keeps exactly one footer. An
	 * empty or null list hides the ListView behind the no-result background; rows show it again.
	 */
	private void showView()
	{
		if ( mFooterView != null )
		{
			mListView.removeFooterView(mFooterView);
		}

		addPageMore();

		if ( mListAdapter == null )
		{
			mListAdapter = new SearchResultAdapter(mContext, mList);
			mListView.setAdapter(mListAdapter);
		} else
		{
			mListAdapter.setAdapter(mList);
			mListView.setAdapter(mListAdapter);
			mListAdapter.notifyDataSetChanged();
		}

		// Runs after the adapter exists, because reflashFoot calls notifyDataSetChanged on it.
		reflashFoot();
		mListView.requestFocus();

		if ( mList == null || mList.size() == 0 )
		{
			((RelativeLayout) findViewById(R.id.listpage_layout))
					.setBackgroundResource(R.drawable.no_result_found);
			mListView.setVisibility(View.GONE);
		} else
		{
			((RelativeLayout) findViewById(R.id.listpage_layout)).setBackgroundResource(0);
			mListView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Picks one of four price-button images from focus and direction, and the hot image from
	 * mType; call it after changing any of those fields.
	 */
	private void switchState()
	{
		// 价格按钮样式
		if ( mIsPriceBtnFocused )
		{
			if ( mIsPriceUp )
				mSearchByPriceBtn.setBackgroundResource(R.drawable.price_up_on);
			else
				mSearchByPriceBtn.setBackgroundResource(R.drawable.price_down_on);
		} else
		{
			if ( mIsPriceUp )
				mSearchByPriceBtn
						.setBackgroundResource(R.drawable.price_up_off);
			else
				mSearchByPriceBtn
						.setBackgroundResource(R.drawable.price_down_off);
		}
		// 热度按钮样式
		if ( mType.equals("hot") )
			mSearchByHotBtn.setBackgroundResource(R.drawable.by_hot_on);
		else
			mSearchByHotBtn.setBackgroundResource(R.drawable.by_hot_off);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch ( requestCode )
		{
		// Only a confirmed result that differs from the current filter starts a new search, and
		// mPageCur is reset so page 1 is requested.
		case REQ_FILTER:/* 接收筛选界面参数 */
			if ( resultCode == RESULT_OK )
			{
				Bundle b = data.getExtras(); 
				// 重新刷新界面
				if (isFilterDetailsChanged(b))
				{
					mLowPrice = b.getString("low_price");
					mHighPrice = b.getString("high_price");
					mBrandId = b.getString("brand_id");
					mBrandName = b.getString("brand_name");
					mCategoryId = b.getString("p_type_id");
					mCategoryName = b.getString("p_type_name");
					
					Log.d("Brand_id=", mBrandId);			
					// 重置页面当前状态
					mPageCur = 0;					
					requestProduct(mContext, mSearchName, mType, mLowPrice, mHighPrice, mPageCur + 1, mBrandId, mCategoryId);			
				}
			}	
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Compares low price, high price, brand id and category id in that order and returns true at
	 * the first difference; the names are not compared, and a missing key reads as null and counts
	 * as changed.
	 */
	private boolean isFilterDetailsChanged(Bundle b)//比较筛选数据 true：数据有变；false：数据未变
	{
		if (!mLowPrice.equals(mLowPrice=b.getString("low_price")))  return true ;
		if (!mHighPrice.equals(b.getString("high_price")))  return true ;
		if (!mBrandId.equals(b.getString("brand_id")))  return true ;
		if (!mCategoryId.equals(b.getString("p_type_id")))  return true ;	
		return false;
	}
	
	
	
	/**
	 * Page numbers sent to the server start at 1. Results come back as messages: 240 replaces the
	 * list, 13 means no data and 241 means no response. On 13 and 241 the kept list no longer
	 * matches the asked order or filter, so no further page of it is offered.
	 */
	private void requestProduct(Context c, String se, String t, String l, String h,  int pn, String brand_id, String pTypeId)
	{
		// Every outcome posts a message, and handleMsg dismisses this dialog on any message.
		this.mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...");

		new Thread(new Runnable() {
			public void run()
			{
				TaojiaListHandler tjHandle = (TaojiaListHandler) HttpFactory
						.getInstance().searchProductReqX(mContext,  se,  t,  l, h,  pn, brand_id, pTypeId);

				// A null handler is treated as a failed request.
				if ( tjHandle == null )
				{
					mPageAll = 0;
					sendMessage(MSG_REQ_CATE_LIST_FALSE, null);

					MyLog.i(TAG, mList == null ? 0 : mList.size());
				} else
				{
					List<Map<String, Object>> list = tjHandle.returnList();

					if ( list != null && list.size() != 0 )
					{

						mList = tjHandle.returnList();
						// Paging comes from the server; for example, page 1 of 5 leaves the footer
						// offering more.
						mPageCur = tjHandle.returnNowPage();
						mPageAll = tjHandle.returnPageAll();
						MyLog.i(TAG, mList.size());

						sendMessage(MSG_REQ_CATE_LIST_OK);

					} else
					{
						mPageAll = 0;
						sendMessage(MSG_REQ_SEARCH_LIST_NULL);
					}
				}

			}
		}).start();
	}

	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Only positions that index into mList are handled; the footer, added after the rows,
			// has its own click listener.
			if ( position < mList.size() )
			{
				// Reads the "pid" entry through toString; a value that is not an integer throws
				// NumberFormatException.
				final int pid = Integer.parseInt(mList.get(position)
						.get("pid").toString());

				if ( !AndroidUtil.isInternetConnected(mContext) )
				{
					toastMsg("无法连接到服务器或请求超时", 1);
				} else
				{
					new Thread() {
						public void run()
						{
							goToDetail(pid);
						}
					}.start();
				}
			}
		}

	};

	private View.OnClickListener mHotBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// Switches to hot sort from page 0 but leaves mIsPriceUp alone; the footer is swapped
			// for a fresh one before the request, and showView swaps it again if the request
			// succeeds.
			mPageCur = 0;
			mType = "hot";
			mIsPriceBtnFocused = false;

			if ( mFooterView != null )
			{
				mListView.removeFooterView(mFooterView);
			}

			switchState();
			addPageMore();

			requestProduct(mContext, mSearchName, mType, mLowPrice, mHighPrice,
					mPageCur + 1, mBrandId, mCategoryId);
		}
	};

	private View.OnClickListener mPriceBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			mPageCur = 0;

			// A first press switches to price sort in the remembered direction, and each later
			// press reverses it: from the initial state the presses give price_up, price_down,
			// price_up.
			if ( mIsPriceBtnFocused )
			{
				if ( mIsPriceUp )
				{
					mIsPriceUp = false;
					mType = "price_down";
				} else
				{
					mIsPriceUp = true;
					mType = "price_up";
				}
			} else
			{
				mIsPriceBtnFocused = true;
				if ( mIsPriceUp )
				{
					mType = "price_up";
				} else
				{
					mType = "price_down";
				}
			}

			if ( mFooterView != null )
			{
				mListView.removeFooterView(mFooterView);
			}

			switchState();
			addPageMore();

			requestProduct(mContext, mSearchName, mType, mLowPrice, mHighPrice,
					mPageCur + 1, mBrandId, mCategoryId);
		}
	};

	/**
	 * Adds the new page's rows after the existing ones, in order; callers notify the adapter
	 * afterwards.
	 */
	private void chageListView(List<Map<String, Object>> l)
	{
		for (Map<String, Object> map : l)
		{
			this.mList.add(map);
		}
	}

	private void addPageMore()
	{
		// Each call inflates a new footer and rebinds moreTextView and loadProgressBar to it, so
		// callers remove the previous footer first.
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.list_item_loading, null);

		moreTextView = (TextView) mFooterView.findViewById(R.id.more_id);
		loadProgressBar = (RelativeLayout) mFooterView
				.findViewById(R.id.load_id);

		mFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Acts only while the "more" text shows, so taps during a load are ignored.
				if ( moreTextView.getVisibility() == View.VISIBLE )
				{
					getMoreRecord();
				}
			}
		});

		mListView.addFooterView(mFooterView);
	}

	private void getMoreRecord()
	{
		// For example, with mPageCur 3 and mPageAll 3 the user gets a toast and the footer is
		// removed instead of a request being made.
		if ( mPageCur >= mPageAll )
		{
			toastMsg("已经是最后一页", 0);
			reflashFoot();
		} else
		{
			// Swaps the footer text for the progress view until handleMsg calls reflashFoot.
			moreTextView.setVisibility(View.GONE);
			loadProgressBar.setVisibility(View.VISIBLE);

			new Thread(new Runnable() {
				public void run()
				{
					// Uses the current sort and filter fields so the appended page continues the
					// same result set.
					TaojiaListHandler tjHandle = (TaojiaListHandler) HttpFactory
							.getInstance().searchProductReqX(mContext,
									mSearchName, mType, mLowPrice, mHighPrice,
									mPageCur + 1, mBrandId, mCategoryId);

					if ( tjHandle == null )
					{
						sendMessage(MSG_REQ_CATE_LIST_FALSE, null);

						MyLog.i(TAG, mList.size());
					} else
					{
						List<Map<String, Object>> list = tjHandle.returnList();

						if ( list != null && list.size() != 0 )
						{
							mPageAll = tjHandle.returnPageAll();
							mPageCur = tjHandle.returnNowPage();
							sendMessage(MSG_REQ_MORE_PAGE_OK, list);
						} else
						{
							// nothing to append; the footer offers the page again
							sendMessage(MSG_REQ_MORE_PAGE_OK, new ArrayList<Map<String, Object>>());
						}
					}
				}
			}).start();
		}
	}

	private void reflashFoot()
	{
		// Hides both footer parts, then shows the text only if pages remain; otherwise the footer
		// leaves the list.
		moreTextView.setVisibility(View.GONE);
		loadProgressBar.setVisibility(View.GONE);

		if ( mPageCur < mPageAll )
		{
			moreTextView.setVisibility(View.VISIBLE);
		} else
		// 隐藏footer
		{
			mListView.removeFooterView(mFooterView);
			mFooterView.setVisibility(View.GONE);
		}

		mListAdapter.notifyDataSetChanged();
	}

	public void onClickFilter(View v)
	{
		Intent intent = new Intent(mContext, FilterDetailsActivity.class);
		
		
		Bundle bundle = new Bundle();
		// The prices go out under "lprice" and "hprice", but onActivityResult reads them back as
		// "low_price" and "high_price".
		bundle.putString("lprice", mLowPrice);
		bundle.putString("hprice", mHighPrice);
		bundle.putString("brand_id", mBrandId);
		bundle.putString("search_name", mSearchName);
		bundle.putString("brand_name", mBrandName);
		bundle.putString("p_type_id", mCategoryId);
		bundle.putString("p_type_name", mCategoryName);
	
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_FILTER);
	}

	public void changeFilterButton()
	{
		// A filtered style shows when any of the four filter fields differs from its default.
		if ( !mBrandId.equals("0") || !mHighPrice.equals("infinite")
				|| !mLowPrice.equals("0") || !mCategoryId.equals("0") )
		{
			this.mFilterBtn
					.setBackgroundResource(R.drawable.filtered_btn_style);
		} else
		{
			this.mFilterBtn.setBackgroundResource(R.drawable.filter_btn_style);
		}

		MyLog.i(TAG, mBrandId + "  " + mBrandName + "  " + mHighPrice + "  " + mLowPrice);
	}

	protected void handleMsg(Message msg)
	{
		super.handleMsg(msg);

		// Each request path ends in a message, so closing the dialog here ends every progress
		// display.
		if ( mpDialog != null && mpDialog.isShowing() )
		{
			mpDialog.dismiss();
		}

		switch ( msg.what )
		{
		// msg.obj is the fetched page, or an empty list when the server returned no rows.
		case MSG_REQ_MORE_PAGE_OK:
			chageListView((List<Map<String, Object>>) msg.obj);
			mListAdapter.notifyDataSetChanged();
			reflashFoot();
			break;

		case MSG_REQ_SEARCH_LIST_NULL:
			toastMsg("该条件暂无数据，请重新过滤", 1);
			reflashFoot();
			break;

		// A fresh search replaces the list, so the whole view and footer are rebuilt through
		// showView.
		case MSG_REQ_CATE_LIST_OK:
			changeFilterButton();
			showView();
			break;

		case MSG_REQ_CATE_LIST_FALSE:
			// also ends a next page's loading state
			toastMsg("无法连接到服务器或请求超时", 0);
			reflashFoot();
			break;

		default:
			break;
		}
	}
}
