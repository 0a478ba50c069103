// Stand-in for the Renren connect SDK's status request (com.renren.api.connect.android.status.StatusSetRequestParam).
package com.renren.api.connect.android.status;

public class StatusSetRequestParam {

	private final String status;

	public StatusSetRequestParam(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
