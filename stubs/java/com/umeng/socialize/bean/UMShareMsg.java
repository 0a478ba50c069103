// Stand-in for the Umeng social SDK's share message bean (com.umeng.socialize.bean.UMShareMsg).
package com.umeng.socialize.bean;

public class UMShareMsg {
	public String text;
}
