// Stand-in for the Renren connect SDK's async client (com.renren.api.connect.android.AsyncRenren): sends nothing.
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

public class AsyncRenren {

	public AsyncRenren(Renren renren) {
	}

	public void publishStatus(StatusSetRequestParam param, AbstractRequestListener<StatusSetResponseBean> listener, boolean truncOption) {
		// Calls onComplete at once with an empty bean and sends nothing, where the Renren SDK
		// posts the status first.
		listener.onComplete(new StatusSetResponseBean());
	}
}
