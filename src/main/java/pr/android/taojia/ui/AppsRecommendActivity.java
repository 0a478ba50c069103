package pr.android.taojia.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import pr.android.taojia.R;

public class AppsRecommendActivity extends BaseActivity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_apps);
	    init();
	}
	
	private void init() {
		mContext = this;
	}
	
	public void onClickGoDownload(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri .parse("http://m.mumayi.com/search.php?q=%E4%B8%AD%E6%84%8FTa"));  
		// This pins the stock browser activity. If it is not installed, any app that views the
		// page opens it.
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setComponent(null);
			startActivity(intent);
		}
	}
}
