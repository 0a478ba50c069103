// Stand-in for the Umeng social SDK's user bean (com.umeng.socialize.bean.SocializeUser).
package com.umeng.socialize.bean;

import java.util.List;

public class SocializeUser {
	public List<SnsAccount> accounts;
	public SHARE_MEDIA default_platform;
	public SnsAccount loginAccount;
}
