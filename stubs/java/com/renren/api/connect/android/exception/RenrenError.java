// Stand-in for the Renren connect SDK's error (com.renren.api.connect.android.exception.RenrenError).
package com.renren.api.connect.android.exception;

public class RenrenError {

	private final int errorCode;

	public RenrenError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
