/*
 * Hands out one shared TjDbHelper, created lazily on the first getInstance call and reused
 * afterwards.
 */
package pr.android.taojia.factory;

import pr.android.taojia.db.TjDbHelper;

public class DatabaseFactory
{
	private static TjDbHelper mBusinessHelper = null;
	
	public static TjDbHelper getInstance(){
		if(mBusinessHelper == null){
			mBusinessHelper = new TjDbHelper();
		}
		return mBusinessHelper;
	}
}
