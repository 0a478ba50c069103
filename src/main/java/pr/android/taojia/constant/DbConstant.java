package pr.android.taojia.constant;

/**
* @ClassName: DbConstant 数据库信息常量类
*
*/
public interface DbConstant extends Constant{
	/**
	 * @Fields DATABASE_VERSION : 数据库版本
	 */
	public static final int DATABASE_VERSION = 1;
	/**
	 * @Fields DB_NAME : 数据库名
	 */
	public static final String DB_NAME = "tj.db";
	
	/* 关注表 */	
	/**
	 * @Fields KEY_ROWID : 自动增列
	 */
	public static final String KEY_ROWID = "_id";	
	/**
	 * @Fields KEY_PID : 产品id
	 */
	public static final String KEY_PID = "pid";
	/**
	 * @Fields KEY_CHANGE_TYPE : 价格变化类型
	 */
	public static final String KEY_CHANGE_TYPE = "change_type";
	/**
	 * @Fields KEY_PRICE_RANGE : 关注的产品上次被搜索的价格区间
	 */
	public static final String KEY_PRICE_RANGE = "price_range";
	/**
	 * @Fields KEY_PRICE_UPDATED_AT : 该产品服务器最近更新时间的更新时间
	 */
	public static final String KEY_PRICE_UPDATED_AT = "price_updated_at";
	
	
	/* 版本表 */
	/**
	 * @Fields DB_VERSION_TABLE : 数据库表--—版本表
	 */
	public static final String DB_VERSION_TABLE = "versions";
	/**
	 * @Fields KEY_NAME : 名称
	 */
	public static final String KEY_NAME = "name";
	/**
	 * The create statements use IF NOT EXISTS, so renaming a column here does not alter a table
	 * that already exists on a device. KEY_NAME is shared by the versions and brands tables.
	 */
	public static final String KEY_VERSION_NUMBER = "version_number";
	
	
	/* 品牌表 */
	/**
	 * @Fields DB_BRAND_TABLE : 品牌表
	 */
	public static final String DB_BRAND_TABLE = "brands";
	/**
	 * Not null in the brands table but may be null in the attentions table.
	 */
	public static final String KEY_SERVER_ID = "server_id";
	/**
	 * The column is named pinyin alone and stores text.
	 */
	public static final String KEY_BRAND_PINYIN = "pinyin";
	/**
	 * Like KEY_SYNONYM and KEY_INTRO, this is a text column that may be null, used only in the
	 * brands table.
	 */
	public static final String KEY_ABBR = "abbr";
	public static final String KEY_SYNONYM = "synonym";
	public static final String KEY_INTRO = "intro";
	
	
	/* 搜索历史表 */
	/**
	 * @Fields DB_HISTORY_TABLE : 历史纪录表
	 */
	public static final String DB_HISTORY_TABLE = "histories";
	/**
	 * @Fields KEY_PNAME : 产品名
	 */
	public static final String KEY_PNAME = "pname";
	/**
	 * @Fields KEY_UPDATED_AT : 搜索时间
	 */
	public static final String KEY_UPDATED_AT = "updated_at";
	
	/* 数据库关注表 */
	/**
	 * @Fields DB_ATTENTION_TABLE : 关注
	 */
	public static final String DB_ATTENTION_TABLE = "attentions";
	/**
	 * @Fields KEY_USER_ID : 用户ID
	 */
	public static final String KEY_USER_ID = "user_id";
	
	
	
	/**
	 * @Fields DB_CREATE_VERSION : 创建数据库表--版本表
	 */
	public static final String DB_CREATE_VERSION = "CREATE TABLE IF NOT EXISTS "
		+ DB_VERSION_TABLE + "("
		+ KEY_ROWID + " Integer primary key autoincrement, " 
		+ KEY_NAME + " text, "
		+ KEY_VERSION_NUMBER + " Integer)";
	
	/**
	 * @Fields DB_CREATE_BRAND : 创建本地品牌表
	 */
	public static final String DB_CREATE_BRAND = "CREATE TABLE IF NOT EXISTS "
		+ DB_BRAND_TABLE + "("
		+ KEY_ROWID + " Integer primary key autoincrement,  " 
		+ KEY_SERVER_ID + " Integer not null, "
		+ KEY_BRAND_PINYIN + " text, "
		+ KEY_NAME + " text, "
		+ KEY_ABBR + " text, "
		+ KEY_SYNONYM + " text, "
		+ KEY_INTRO + " text)";
	
	/**
	 * @Fields DB_CREATE_HISTORY : 创建搜索历史记录表
	 */
	public static final String DB_CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS "
		+ DB_HISTORY_TABLE + "("
		+ KEY_ROWID + " Integer primary key autoincrement, "
		+ KEY_PID + " Integer not null, "
		+ KEY_PNAME + " text, "
		+ KEY_PRICE_RANGE + " text, "
		+ KEY_UPDATED_AT + " text)";
	
	/**
	 * @Fields DB_CREATE_ATTENTION : 创建数据库关注表
	 */
	public static final String DB_CREATE_ATTENTION = "CREATE TABLE IF NOT EXISTS "
		+ DB_ATTENTION_TABLE + "("
		+ KEY_ROWID + " Integer primary key autoincrement, "
		+ KEY_PID + " Integer not null, "
		+ KEY_SERVER_ID + " Integer, " 
		+ KEY_USER_ID + " Integer, "
		+ KEY_PNAME + " text, "        // 产品名
		+ KEY_CHANGE_TYPE + " text, "
		+ KEY_PRICE_RANGE + " text, "
		+ KEY_PRICE_UPDATED_AT + " text)";
}
