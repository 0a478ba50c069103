/*
 * Hands out one shared TjNotifyHelper, created lazily on the first getInstance call and returned
 * for every later call.
 */
package pr.android.taojia.factory;

import pr.android.taojia.notify.TjNotifyHelper;

public class NotificationFactory
{
	private static TjNotifyHelper mNotifyHelper = null;
	
	public static TjNotifyHelper getInstance(){
		if(mNotifyHelper == null){
			mNotifyHelper = new TjNotifyHelper();
		}
		return mNotifyHelper;
	}
}
