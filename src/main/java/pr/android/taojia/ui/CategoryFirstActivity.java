/*
 * Loads the top-level category list and opens CategorySecondActivity for the tapped category.
 * init, called from onCreate, sets up the bar and the list and starts requestCategory. The worker
 * thread stores the rows in mList and posts an OK or a failure message. handleMsg dismisses the
 * progress dialog and either shows the list or a toast. A tap passes the row's "sid" as "pid" and
 * its "name" as "path".
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.CategoryItemAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaCategoryFirstHandler;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;

public class CategoryFirstActivity extends BarBaseActivity{

	private CategoryItemAdapter mListAdapter ;
	private ListView mListView ;
	private List<Map<String , Object>> mList ;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_category);

        init();

    }
	
	@Override
    public void onResume()
    {
    	// Assigned before super.onResume, so any use of mCurIndex inside the base class's onResume
    	// already sees INDEX_HOT.
    	mCurIndex = INDEX_HOT ;
		super.onResume();
    }
	
	private void init()
    {	
    	mContext = this ;
    	mHandler = new ActivityHandler() ;
    	
    	initBar();
    	mListView = (ListView)findViewById(R.id.category_listview);
    	mListView.setOnItemClickListener(mListItemClickListener);
    	
    	// Started from init, so the list is fetched once per onCreate, not again on every resume.
    	requestCategory();
    }
	
	private void showListView()
    {
    	// The first load creates and attaches the adapter; later loads reuse it with the new list.
    	if(mListAdapter == null){
    		mListAdapter = new CategoryItemAdapter(mContext , mList) ;
    		mListView.setAdapter(mListAdapter) ;
    		
    	}else{
    		mListAdapter.setAdapter(mList) ;
    		mListAdapter.notifyDataSetChanged() ;
    	}
    }
	
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String , Object>  temp = mList.get(position);
			// "sid" must hold an integer string, or parseInt throws NumberFormatException; for
			// example "12" sends pid 12 to the next screen.
			final int pid = Integer.parseInt(temp.get("sid").toString());
			final String path = temp.get("name").toString();
			if(!AndroidUtil.isInternetConnected(mContext))
			{
				toastMsg("无法连接到服务器或请求超时" , Toast.LENGTH_LONG) ;	
			}
			else
			{
				// The start Intent is built and launched from a new thread, carrying the tapped
				// row's pid and path.
				new Thread(){

					@Override
					public void run() {
						Intent start = new Intent();
						start.setClass(mContext, CategorySecondActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("pid", pid);
						bundle.putString("path", path);
						start.putExtras(bundle);
						startActivity(start);
					}
					
				}.start();
				
				
			}
		}
		
	};
	
	private void requestCategory(){
        mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...") ;
        
        new Thread(new Runnable() {
            public void run() {
                    TaojiaCategoryFirstHandler tjHandle = (TaojiaCategoryFirstHandler)HttpFactory.getInstance().getCategoryFirstReq(mContext) ;

                    // A null result from the factory is reported as a failure; otherwise the rows
                    // are stored before the OK message is posted, so handleMsg finds them in
                    // mList.
                    if(tjHandle == null)
                    {
                    	sendMessage(MSG_REQ_CATE_LIST_FALSE , null) ;
                    }
                    else{
                    	     mList = tjHandle.returnList() ;
                             sendMessage(MSG_REQ_CATE_LIST_OK) ;
                    }
            }
        }).start();
}
	
	protected void handleMsg(Message msg)
	 {
	 	super.handleMsg(msg) ;
	 	// Dismissed for any message, before the switch decides between showing the list and the
	 	// toast.
	 	if (mpDialog != null && mpDialog.isShowing()) 
		{
			mpDialog.dismiss();
		}
	 	
	 	switch(msg.what) {		 	
	 	
        case MSG_REQ_CATE_LIST_OK : // categories loaded
        	showListView() ;
        	break ;
        case MSG_REQ_CATE_LIST_FALSE : // request failed
        	toastMsg("无法连接到服务器或请求超时" , Toast.LENGTH_SHORT) ;
        	break ;
	 	}
	 	
	 }
	
	
	
}
