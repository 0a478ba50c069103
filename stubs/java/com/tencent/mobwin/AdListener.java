// Stand-in for the Tencent ad SDK's listener (com.tencent.mobwin.AdListener).
package com.tencent.mobwin;

public interface AdListener {
	void onReceiveFailed(int errorId);

	void onReceiveAd();
}
