// Stand-in for the Renren connect SDK's async client (com.renren.api.connect.android.AsyncRenren): keeps the status, sends nothing.
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

public class AsyncRenren {

	/** the last published status */
	public static String lastStatus;

	public AsyncRenren(Renren renren) {
	}

	public void publishStatus(StatusSetRequestParam param, AbstractRequestListener<StatusSetResponseBean> listener, boolean truncOption) {
		synchronized (AsyncRenren.class) {
			lastStatus = param.getStatus();
		}
		listener.onComplete(new StatusSetResponseBean());
	}
}
