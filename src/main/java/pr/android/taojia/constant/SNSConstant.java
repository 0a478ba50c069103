/*
 * Holds keys and secrets for the Sina, Tencent and Renren social APIs, available along with
 * Constant's preference names to any class implementing this interface.
 */
package pr.android.taojia.constant;

/**
 * @ClassName: SNSConstant 社交网络的常量定义
 * 
 * 
 */
public interface SNSConstant extends Constant {
	/**
	 * @Fields SINA_CONSUMER_KEY : SinaAPI的接入密钥
	 */
	public static final String SINA_CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";

	public static final String SINA_CONSUMER_SECRET = "YOUR_SINA_CONSUMER_SECRET";
	
	
	/**
	 * @Fields QWEIBO_APP_KEY : TecentAPI的应用密钥
	 */
	public static final String QWEIBO_APP_KEY = "YOUR_QWEIBO_APP_KEY";
	
	public static final String QWEIBO_APP_SECRET = "YOUR_QWEIBO_APP_SECRET";
	
	
	/**
	 * @Fields RENREN_APP_ID : RenrenAPI的应用密钥
	 */
	public static final String RENREN_APP_ID = "YOUR_RENREN_APP_ID";
	
	/**
	 * Renren takes three values: an app ID, an API key and a secret key.
	 */
	public static final String RENREN_API_KEY = "YOUR_RENREN_API_KEY";
	
	public static final String RENREN_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
}
