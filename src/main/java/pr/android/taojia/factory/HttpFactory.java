/*
 * Hands out one shared TjHttpHelper, created on the first getInstance call and then reused.
 */
package pr.android.taojia.factory;

import pr.android.taojia.http.TjHttpHelper;

public class HttpFactory
{
	private static TjHttpHelper mHttpHelper = null;
	
	public static TjHttpHelper getInstance(){
		if(mHttpHelper == null){
			mHttpHelper = new TjHttpHelper();
		}
		return mHttpHelper;
	}
}
