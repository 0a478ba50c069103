package pr.android.taojia.constant;

/**
 * @ClassName: MsgConstant 全局消息常量
 * 
 */
public interface MsgConstant extends Constant {
	/**
	 * Codes reach a receiver only as numbers, so each must differ from the others one receiver
	 * tells apart. The REQ_ codes below reuse 1 to 10, so keep the two kinds apart. This one, 322,
	 * is the highest of the 288 to 322 group.
	 */
	public static final int MSG_MPDIALOG_DISMISS = 322;

	/**
	 * @Field MSG_SINA_BIND : 绑定到新浪微博
	 */
	public static final int MSG_SINA_BIND = 307;

	/**
	 * @Field MSG_SHARE_OK : 分享成功
	 */
	public static final int MSG_SHARE_OK = 313;

	/**
	 * @Field MSG_SHARE_FALSE : 分享失败
	 */
	public static final int MSG_SHARE_FALSE = 321;

	/**
	 * @Field MSG_SHARE_BLOG_OK : 分享到微博成功
	 */
	public static final int MSG_SHARE_BLOG_OK = 288;

	/**
	 * @Field MSG_SHARE_BLOG_FALSE : 分享到微博失败
	 */
	public static final int MSG_SHARE_BLOG_FALSE = 289;

	/**
	 * @Field MSG_WRONG_PRICE_RANGE : 错误的价格区间
	 */
	public static final int MSG_WRONG_PRICE_RANGE = 306;

	/**
	 * @Field MSG_REQ_BRAND_SELECT_FALSE : 品牌筛选时失败
	 */
	public static final int MSG_REQ_BRAND_SELECT_FALSE = 305;

	/**
	 * @Field MSG_REQ_BRAND_SELECT_OK : 品牌筛选成功
	 */
	public static final int MSG_REQ_BRAND_SELECT_OK = 304;

	/**
	 * @Field MSG_REQUEST_AUTHORIZE_OK :　快绑成功
	 */
	public static final int MSG_REQUEST_AUTHORIZE_OK = 311;

	/**
	 * @Field MSG_REQUEST_LOGIN_BY_QQ_OK : ＱＱ登录
	 */
	public static final int MSG_REQUEST_LOGIN_BY_QQ_OK = 312;

	/**
	 * @Field MSG_REQUEST_BIND_FALSE : 绑定失败
	 */
	public static final int MSG_REQUEST_BIND_FALSE = 308;

	/**
	 * @Field MSG_REQUEST_BIND_OK : 绑定成功的信息
	 */
	public static final int MSG_REQUEST_BIND_OK = 312;

	/**
	 * @Field MSG_REQUEST_UNBIND_FALSE : 解绑定失败
	 */
	public static final int MSG_REQUEST_UNBIND_FALSE = 309;
	/**
	 * @Field MSG_REQUEST_UNBIND_OK : 解绑定成功
	 */
	public static final int MSG_REQUEST_UNBIND_OK = 310;

	/**
	 * @Field MSG_SUBMIT_ADVISOR_OK : 意见提交成功
	 */
	public static final int MSG_SUBMIT_ADVISOR_OK = 16;
	/**
	 * @Field MSG_SUBMIT_ADVISOR_FALSE : 意见提交失败
	 */
	public static final int MSG_SUBMIT_ADVISOR_FALSE = 17;
	/**
	 * Codes 1 to 14 run as a plain counter. 15 is the next free small value, since 16 and 17 are
	 * taken by the advisor codes.
	 */
	public final static int MSG_FINISH_ACTIVITY = 14;
	/**
	 * Separate from MSG_REQ_SEARCH_FALSE (4), so a handler needs a branch for each.
	 */
	public final static int MSG_REQ_SEARCH_LIST_NULL = 13;
	/**
	 * @Fields MSG_SELECT_AN_ITEM : 搜索界面的选择
	 */
	public final static int MSG_SELECT_AN_ITEM = 11;
	public final static int MSG_REQ_SUGGESTION_OK = 10;
	public final static int MSG_NOTIFY_ANDROID_UPGRADE = 9;
	public final static int MSG_NOTIFY_NORMAL = 8;
	public final static int MSG_REQ_BRAND_FALSE = 7;
	/**
	 * MSG_NOTIFY_NO_UPGRADE (6), MSG_NOTIFY_NORMAL (8) and MSG_NOTIFY_ANDROID_UPGRADE (9) are not
	 * adjacent; 7 belongs to MSG_REQ_BRAND_FALSE.
	 */
	public final static int MSG_NOTIFY_NO_UPGRADE = 6;
	public final static int MSG_REQ_PIC_OK = 5;
	public final static int MSG_REQ_SEARCH_FALSE = 4;
	public final static int MSG_CLEAR_HISTORY_OK = 3;
	public final static int MSG_DEL_ATTENTION = 2;
	public final static int MSG_DEL_HISTORY_ITEM = 1;
	/**
	 * Listed last but holds 12, between MSG_SELECT_AN_ITEM (11) and MSG_REQ_SEARCH_LIST_NULL (13).
	 */
	public final static int MSG_REQ_MORE_PAGE_OK = 12;

	// 一些约定俗成的订义
	public static final String PROGRESS_LOADING = "Loading...";
	/**
	 * These dialog texts are shown as written; only PROGRESS_LOADING above is in English.
	 */
	public static final String PROGRESS_DLG_SAVING = "正在保存，请稍等...";
	public static final String PROGRESS_DLG_LOADING = "请稍等...";
	public static final String PROGRESS_DLG_CATCHING = "正在获取，请稍等...";
	public static final String PROGRESS_DLG_DELETING = "正在删除，请稍等...";
	public static final String PROGRESS_DLG_BINDING = "正在授权，请稍等...";
	public static final String PROGRESS_DLG_SEARCHING = "正在搜索，请稍等...";

	public static final String PROGRESS_DLG_DEL_ATTENTION = "正在取消关注，请稍等...";
	public static final String PROGRESS_DLG_ADD_ATTENTION = "正在添加关注，请稍等...";
	public static final String PROGRESS_DLG_SENDING = "正在发送，请稍等...";
	/**
	 * Same text as PROGRESS_DLG_SENDING but a separate constant, so editing one leaves the other
	 * unchanged.
	 */
	public static final String PROGRESS_REMIND_PRICE = "正在发送，请稍等...";

	public static final String PROGRESS_DLG_REGSTERING = "正在注册，请稍等...";

	public static final String PROGRESS_DLG_LOGINNING = "正在登录，请稍等...";

	public static final String PROGRESS_DLG_PSWDCHANGE = "正在修改，请稍等...";

	public static final String TOAST_CANNOT_EMPTY = "搜索内容不能为空";

	public static final String TOAST_HASNOT_LOGIN = "还未登陆，请先登陆";

	public static final String TOAST_REGISTER_OK = "注册成功";

	public static final String TOAST_SUCCESS_SEND = "发送成功";
	public static final String TOAST_BIND_OK = "绑定成功";

	/**
	 * One message covers both an unreachable server and a timed-out request, so the user cannot
	 * tell them apart.
	 */
	public static final String TOAST_CANNOT_CONN_SER = "无法连接到服务器或请求超时";
	public static final String TOAST_WRONG_PRICE_RANGE = "价格区间输入有误";
	public static final String TOAST_NO_PRODUCT = "暂无产品";
	/**
	 * Kept apart from TOAST_CANNOT_CONN_SER: this text speaks of the network itself, not the
	 * server.
	 */
	public static final String TOAST_CANNOT_INTRANET = "无法连接网络";
	public static final String TOAST_ALREADY_NEW = "当前已经是最新版本";

	/**
	 * @Field MSG_REQUEST_LOGIN_FALSE ：登录失败
	 */
	public static final int MSG_REQUEST_LOGIN_FALSE = 65;

	/**
	 * @Field MSG_REQUEST_LOGIN_OK : 登录成功
	 */
	public static final int MSG_REQUEST_LOGIN_OK = 64;

	/**
	 * @Field REQ_VOICE_RECOGNITION : 语音识别
	 */
	public final static int REQ_VOICE_RECOGNITION = 1;

	/**
	 * @Field REQ_LOGIN_AND_GO_MY_ATTENTION : 跳转到关注前需要登录
	 */
	public final static int REQ_LOGIN_AND_GO_MY_ATTENTION = 2;
	/**
	 * @Field REQ_LOGIN_AND_GO_MY_INFO : 跳转到我的信息前需要登录
	 */
	public final static int REQ_LOGIN_AND_GO_MY_INFO = 3;
	/**
	 * @Field REQ_REGISTER : 打开（跳转到）登录注册界面
	 */
	public final static int REQ_REGISTER = 4;

	/**
	 * @Field REQ_LOGIN : 用户登录
	 */
	public final static int REQ_LOGIN = 5;

	/**
	 * @Field REQ_PRICE : 价格筛选
	 */
	public final static int REQ_PRICE = 6;

	/**
	 * @Field REQ_BRAND : 品牌筛选
	 */
	public final static int REQ_BRAND = 7;

	/**
	 * @Field REQ_FILTER : 完全筛选
	 */
	public final static int REQ_FILTER = 8;

	/**
	 * @Field REQ_CATEGORY : 推荐产品
	 */
	public final static int REQ_CATEGORY = 9;

	/**
	 * @Field REQ_SHARE : 分享
	 */
	public final static int REQ_SHARE = 10;

	/**
	 * @Fields MSG_REQ_PARAM_OK : 获取参数信息
	 */
	public final static int MSG_REQ_PARAM_OK = 176;
	/**
	 * @Fields MSG_REQ_PARAM_FALSE : 获取参数信息
	 */
	public final static int MSG_REQ_PARAM_FALSE = 177;

	/**
	 * @Fields MSG_REQUEST_REGISTER_OK : 注册
	 */
	public final static int MSG_REQUEST_REGISTER_OK = 48;
	/**
	 * @Fields MSG_REQUEST_REGISTER_FALSE : 注册
	 */
	public final static int MSG_REQUEST_REGISTER_FALSE = 49;

	/**
	 * @Field MSG_REQUEST_HOT_OK ： 热点消息OK
	 */
	public static final int MSG_REQUEST_HOT_OK = 32;

	/**
	 * @Field MSG_REQUEST_HOT_FALSE ： 热点消息LOAD_FALSE
	 */
	public static final int MSG_REQUEST_HOT_FALSE = 33;

	/**
	 * @Field MSG_REQUEST_HOT_ATTENTION_OK ： 关注的消息OK
	 */
	public static final int MSG_REQUEST_HOT_ATTENTION_OK = 81;

	/**
	 * Request results mostly pair OK with FALSE one above it, e.g. 240/241, 64/65, 176/177. This
	 * group adds a third code, 242.
	 */
	public static final int MSG_REQ_CATE_LIST_OK = 240;

	public static final int MSG_REQ_CATE_LIST_FALSE = 241;

	/**
	 * A third outcome beside OK and FALSE, so a handler for the category list needs a branch for
	 * 242 too.
	 */
	public static final int MSG_REQ_CATE_LIST_NO = 242;

	/**
	 * @Field MSG_REQ_SEND_EMAIL_ADDR_OK : 发送邮件地址成功
	 */
	public static final int MSG_REQ_SEND_EMAIL_ADDR_OK = 272;

	/**
	 * @Field MSG_REQ_SEND_EMAIL_ADDR_FALSE : 发送邮件地址失败
	 */
	public static final int MSG_REQ_SEND_EMAIL_ADDR_FALSE = 273;

	/**
	 * @Fields MSG_REQ_CHANGE_EMAIL_OK : 请求，改变邮箱
	 */
	public static final int MSG_REQ_CHANGE_EMAIL_OK = 256;

	/**
	 * @Fields MSG_REQ_CHANGE_EMAIL_FALSE : 请求改变邮箱地址
	 */
	public static final int MSG_REQ_CHANGE_EMAIL_FALSE = 257;

	/**
	 * @Fields MSG_REQ_CHANGE_NICK_OK : 修改昵称成功
	 */
	public static final int MSG_REQ_CHANGE_NICK_OK = 128;

	/**
	 * @Fields MSG_REQ_CHANGE_NICK_FALSE : 修改昵称失败
	 */
	public static final int MSG_REQ_CHANGE_NICK_FALSE = 129;

	/**
	 * @Fields MSG_REQ_CHANGE_PWD_OK : 修改密码成功
	 */
	public static final int MSG_REQ_CHANGE_PWD_OK = 112;

	/**
	 * @Fields MSG_REQ_CHANGE_PWD_FALSE : 修改密码失败
	 */
	public static final int MSG_REQ_CHANGE_PWD_FALSE = 113;

	/**
	 * @Field MSG_REQ_PRICE_RANGE_OK ：请求产品的价格区间OK
	 */
	public static final int MSG_REQ_PRICE_RANGE_OK = 224;

	/**
	 * @Field MSG_REQ_PRICE_RANGE_FALSE：请求产品的价格区间FALSE
	 */
	public static final int MSG_REQ_PRICE_RANGE_FALSE = 225;

	/**
	 * @Field MSG_REQ_SIMILAR_OK : 请求 相似商品OK
	 */
	public static final int MSG_REQ_SIMILAR_OK = 192;

	/**
	 * @Field MSG_REQ_SIMILAR_FALSE : 请求 相似商品FALSE
	 */
	public static final int MSG_REQ_SIMILAR_FALSE = 193;

	/**
	 * @Field MSG_REQUEST_PRESENT_OK ： 请求赠送 OK
	 */
	public static final int MSG_REQUEST_PRESENT_OK = 211;

	/**
	 * @Field MSG_REQUEST_PRESENT_FALSE : 请求赠送 FALSE
	 */
	public static final int MSG_REQUEST_PRESENT_FALSE = 210;
	/**
	 * @Field MSG_REQUEST_PRESENT_NULL : 请求赠送成功响应为空
	 */
	public static final int MSG_REQUEST_PRESENT_NULL = 212;

	/**
	 * @Fields MSG_REQUEST_REMIND_PRICE_OK : 通知降价
	 */
	public final static int MSG_REQUEST_REMIND_PRICE_OK = 208;
	/**
	 * @Fields MSG_REQUEST_REMIND_PRICE_FALSE : 通知降价
	 */
	public final static int MSG_REQUEST_REMIND_PRICE_FALSE = 209;

	/**
	 * @Fields MSG_REQUEST_DEL_ATTENTION_OK : 取消关注
	 */
	public final static int MSG_REQUEST_DEL_ATTENTION_OK = 96;
	/**
	 * @Fields MSG_REQUEST_DEL_ATTENTION_FALSE : 取消关注
	 */
	public final static int MSG_REQUEST_DEL_ATTENTION_FALSE = 97;

	/**
	 * @Fields MSG_REQUEST_ADD_ATTENTION_OK : 添加关注
	 */
	public final static int MSG_REQUEST_ADD_ATTENTION_OK = 80;
	/**
	 * @Fields MSG_REQUEST_ADD_ATTENTION_FALSE : 添加关注
	 */
	public final static int MSG_REQUEST_ADD_ATTENTION_FALSE = 81;

	/**
	 * @Fields MSG_REQ_COMMENT_OK : 评论
	 */
	public final static int MSG_REQ_COMMENT_OK = 144;
	/**
	 * @Fields MSG_REQ_COMMENT_FALSE : 评论
	 */
	public final static int MSG_REQ_COMMENT_FALSE = 145;

	/**
	 * @Fields MSG_REQ_PRODUCT_OK : 产品列表
	 */
	public final static int MSG_REQ_PRODUCT_OK = 160;
	/**
	 * @Fields MSG_REQ_PRODUCT_FALSE : 产品列表
	 */
	public final static int MSG_REQ_PRODUCT_FALSE = 161;

	/**
	 * @Fields MSG_REQUSET_CATEGORY_LIST_OK : 分类列表
	 */
	public final static int MSG_REQUSET_CATEGORY_LIST_OK = 160;
	/**
	 * @Fields MSG_REQUSET_CATEGORY_LIST_FALSE : 分类列表
	 */
	public final static int MSG_REQUSET_CATEGORY_LIST_FALSE = 161;
}
