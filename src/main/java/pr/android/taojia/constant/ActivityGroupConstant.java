package pr.android.taojia.constant;

import pr.android.taojia.R;

/**
 * ActivityGroup 底栏相关常量
 */
public interface ActivityGroupConstant extends Constant {
	/**
	 * @Field BASE_BAR_NUM : 每一个BAR中的按钮个数
	 */
	public static final int BASE_BAR_NUM = 5;
	
	/**
	 * @Fields mBarBtnOnId :底栏被按下的按钮
	 */
	public static final int[] mBarBtnOnId = {
		//mainpage
		R.drawable.main_btn_on, 							// 0 搜索
		R.drawable.hot_on, 									// 1 热点
		R.drawable.my_attention_btn_on, 					// 2 关注
		R.drawable.history_btn_on, 							// 3 历史
		R.drawable.more_on, 								// 4 更多
		
		//more
		R.drawable.share_btn_on, 							// 5 分享
		R.drawable.my_data_btn_on, 							// 6 我的资料
		R.drawable.feed_back_on,							// 7 意见反馈
		R.drawable.about_on,								// 8 关于
		R.drawable.update_on								// 9 更新
	};
	
	/**
	 * @Fields mBarBtnOffId :底栏没有被按下的按钮
	 */
	public static final int[] mBarBtnOffId = {
		R.drawable.main_btn_off, 							// 0 搜索
		R.drawable.hot_off, 								// 1 热点
		R.drawable.my_attention_btn_off, 					// 2 关注
		R.drawable.history_btn_off, 						// 3 历史
		R.drawable.more_off, 								// 4 更多
		
		R.drawable.share_btn_off,							// 5 分享
		R.drawable.my_data_btn_off,							// 6 我的信息		
		R.drawable.feed_back_off,							// 7 意见反馈
		R.drawable.about_off,								// 8 关于
		R.drawable.update_off								// 9 更新
	};
	
	/**
	 * @Fields mBarBtnId :底栏按钮的id集合
	 */
	public static final int[] mBarBtnId = {
		//mainpage
		R.id.mainpage_btn, 							// 0 搜索
		R.id.hot_btn, 									// 1 热点
		R.id.my_attention_btn, 					// 2 关注
		R.id.history_btn, 							// 3 历史
		R.id.more_btn, 								// 4 更多
		
		//more
		R.id.share_btn, 							// 5 分享
		R.id.my_data_btn, 							// 6 我的资料
		R.id.feed_back_btn,							// 7 意见反馈
		R.id.about_btn,								// 8 关于
		R.id.update_btn							// 9 更新
	};
	
	/**
	 * INDEX_ values index mBarBtnOnId, mBarBtnOffId and mBarBtnId, whose entries at one position
	 * belong to one button. Positions 0 to 4 are the main bar; 5 to 9 are the more bar.
	 */
	public static final int INDEX_SEARCH = 0;
	
	/**
	 * @Fields INDEX_HOT : 热点
	 */
	public static final int INDEX_HOT = 1;
	
	public static final int INDEX_MY_ATTENTION = 2;
	
	public static final int INDEX_HISTORY = 3;	
	
	public static final int INDEX_MORE = 4;	
	
	
	
	/**
	 * BTN_ values repeat the INDEX_ numbers. With BASE_BAR_NUM 5, button k of bar b sits at b*5+k,
	 * e.g. more bar button 1 is 5+1=6.
	 */
	public static final int BTN_MAIN = 0;
	
	public static final int BTN_HOT = 1;
	
	public static final int BTN_MY_ATTENTION = 2;
	
	public static final int BTN_HISTORY = 3;
	
	public static final int BTN_MORE = 4;
	
	/**
	 * @Fields INDEX_SHARE : 分享
	 */
	public static final int INDEX_SHARE = 5;
	
	/**
	 * Position 6 holds my_data_btn, and it must stay aligned across all three arrays.
	 */
	public static final int INDEX_MY_INFO = 6;
	
	/**
	 * @Fields INDEX_ADVISOR : 意见反馈
	 */
	public static final int INDEX_ADVISOR = 7;
	
	public static final int INDEX_ABOUT = 8;
	
	public static final int INDEX_UPDATE = 9;
	
	/**
	 * @Fields BTN_SHARE : 分享
	 */
	public static final int BTN_SHARE = 5;
	
	public static final int BTN_MY_INFO = 6;
	
	/**
	 * @Fields BTN_ADVISOR : 意见反馈
	 */
	public static final int BTN_ADVISOR = 7;
	
	/**
	 * Declared before BTN_ABOUT but still 9, matching update_btn at position 9.
	 */
	public static final int BTN_UPDATE = 9;
	
	public static final int BTN_ABOUT = 8;
	
	
	
	/**
	 * @Fields mFirstLoadHelpInfoPicId : 第一次加载helpInfo的图片
	 */
	public final static Integer[] mFirstLoadHelpInfoPicId = {
		R.drawable.p1,
		R.drawable.p2,
		R.drawable.p3
	};
}
