// Stand-in for the Umeng social SDK's request result holder (com.umeng.socom.net.o).
package com.umeng.socom.net;

public class o {
	public enum a {
		SUCCESS, FAIL
	}
}
