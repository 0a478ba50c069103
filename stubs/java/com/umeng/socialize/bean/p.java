// Stand-in for the Umeng social SDK's platform state bean (com.umeng.socialize.bean.p).
package com.umeng.socialize.bean;

public class p {
	/** platform name */
	public String a;
	/** authorized */
	public boolean e;
	/** default platform */
	public boolean f;
	/** user id on the platform (usid) */
	public String g;
	/** the account */
	public SnsAccount h;

	public p(String name) {
		this.a = name;
	}
}
