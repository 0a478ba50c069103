// Stand-in for the Renren connect SDK's status request (com.renren.api.connect.android.status.StatusSetRequestParam).
package com.renren.api.connect.android.status;

public class StatusSetRequestParam {

	public StatusSetRequestParam(String status) {
	}
}
