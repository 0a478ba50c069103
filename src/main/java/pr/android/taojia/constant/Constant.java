package pr.android.taojia.constant;

/**
 * SharedPreferences file names and keys. Renaming one leaves data already saved under the old
 * string unread.
 */
public interface Constant {
	/* SharedPreference 用于数据存储　*/
	/**
	 * @Fields USRPROFILE : 用户资料
	 */
	public static final String USRPROFILE = "UsrProfile";
	/**
	 * @Fields SYSPROFILE : 系统数据
	 */
	public static final String SYSPROFILE = "sysprofile";
	
	/**
	 * @Fields SP_USER_ID : 用户ID
	 */
	public static final String SP_USER_ID = "user_id";
	
	/**
	 * @Fields SP_USER_MAIL : 用户的默认收信地址
	 */
	public static final String SP_USER_MAIL = "user_mail";
}
