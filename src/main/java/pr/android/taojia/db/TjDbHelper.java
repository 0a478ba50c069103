/*
 * Keeps the app's local SQLite data in four tables (brands, versions, histories and attentions).
 * It builds on the inherited DbHelper calls save, update, delete and executeQuery, which take
 * column maps or raw SQL text. CreateTable has to have run before the other methods, since they
 * all read or write these tables. Several update methods act as upserts: they first query for a
 * matching row, update it when the result is non-null, and otherwise insert a new row. History
 * inserts trim the table, and getServerAttentionId reads attentions through the shared
 * DatabaseFactory instance.
 */
package pr.android.taojia.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.model.TaojiaAttentionClass;
import pr.android.taojia.model.TaojiaBrandClass;
import pr.android.taojia.model.TaojiaHistoryClass;
import pr.android.taojia.model.TaojiaVersionClass;
import pr.android.taojia.util.DateTimeUtil;

public class TjDbHelper extends DbHelper
{
	/**
	 * Log tag used by updateBrand to record which branch ran.
	 */
	private static String TAG = TjDbHelper.class.getSimpleName();
	
	@Override
	public void onUpdate(Context context)
	{
	}

	@Override
	public void CreateTable(Context context) 
	{
		// Opening first sets mDatabase before the transaction begins. IF NOT EXISTS lets repeat
		// calls leave existing tables and rows as they are, and the four creations commit
		// together.
		openDatabase(context);
		mDatabase.beginTransaction();
		createTables(context, "CREATE TABLE IF NOT EXISTS brands(_id Integer primary key autoincrement,  server_id Integer not null, pinyin text, name text, abbr text, synonym text, intro text)");
		createTables(context, "CREATE TABLE IF NOT EXISTS versions(_id Integer primary key autoincrement, name text, version_number Integer)");
		createTables(context, "CREATE TABLE IF NOT EXISTS histories(_id Integer primary key autoincrement, pid Integer not null, pname text, price_range text, updated_at text)");
		createTables(context, "CREATE TABLE IF NOT EXISTS attentions(_id Integer primary key autoincrement, pid Integer not null, server_id Integer, user_id Integer, pname text, change_type text, price_range text, price_updated_at text)");
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}
	
	// brands table
	public long createBrand(Context context, TaojiaBrandClass taojiaBand){
		return save(context, "brands", taojiaBand.getMap());
	}
	
	public void deleteBrandRecords(Context context)
	{
		// A null where clause removes every brand row.
		delete(context, "brands", null);
	}
	
	public List<Map<String, Object>> getBrandByID(Context context, int server_id){
		StringBuffer sql = new StringBuffer();
		// server_id is an int, so appending it directly still gives a well-formed query.
		sql.append("SELECT * FROM ").append("brands").append(" WHERE ").
			append("server_id").append(" = ").append(server_id);
		return executeQuery(context, sql.toString());
	}
	
	// brands table
	public List<Map<String, Object>> getAllBrands(Context context){
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ").append("brands");
		return executeQuery(context, sql.toString());
	}
	
	public List<Map<String, Object>> getAutoCompleteList(Context context) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ").append("brands");
		// Reads the cursor itself instead of using executeQuery, so each row can be reduced to a
		// search string and a display name; the whole read holds the lock of the open database
		// object.
		mDatabase = openDatabase(context);
		synchronized (mDatabase) {
			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
			Cursor cursor = mDatabase.rawQuery(sql.toString(), null);
			for(cursor.moveToFirst();!cursor.isAfterLast(); cursor.moveToNext()) { 
				Map<String, Object> resultMap = new HashMap<String, Object>();
				// Builds "abbr pinyin synonym" with single spaces, so abbr ab, pinyin xy and
				// synonym z give "ab xy z". A null column comes out as the text null through
				// String.valueOf and StringBuilder.append.
				StringBuilder brandSearchText = new StringBuilder(String.valueOf(cursor.getString(cursor
						.getColumnIndexOrThrow("abbr"))));

				brandSearchText.append(" ").append(cursor.getString(cursor
						.getColumnIndexOrThrow("pinyin")));
				brandSearchText.append(" ").append(cursor.getString(cursor
						.getColumnIndexOrThrow("synonym")));
				resultMap.put("brandSearchText", brandSearchText.toString());

				resultMap.put("brandName", cursor.getString(cursor
						.getColumnIndexOrThrow("name")));

				resultList.add(resultMap);
			}
			
			cursor.close();
			// Returns null instead of an empty list when the table has no rows, so callers have to
			// check for null.
			return resultList != null && resultList.size() > 0 ? resultList
					: null;
		}
	}
	
	public void updateBrand(Context context, TaojiaBrandClass taojiaBand, int server_id){
		// Upsert keyed on server_id: a non-null lookup means the row exists and is overwritten
		// from the brand's map. Otherwise the id is set on the object first, so the inserted row
		// carries the key that later lookups match.
		List<Map<String, Object>> resultList = getBrandByID(context, server_id);
		if(resultList != null){
			Log.d(TAG, "1");
			update(context, "brands", taojiaBand.getMap(), "server_id" + " = " + server_id);
		}else{
			Log.d(TAG, "2");
			taojiaBand.setServerId(server_id);
			createBrand(context, taojiaBand);
		}
	}

	//versions table
	public long createVersion(Context context, TaojiaVersionClass taojiaVersion){
		return save(context, "versions", taojiaVersion.getMap());
	}
	
	public boolean updateVersion(Context context, TaojiaVersionClass taojiaVersion){
		String name = taojiaVersion.getName();
		// quotes are doubled so the name stays a single SQL literal
		int res = update(context, "versions", taojiaVersion.getMap(), "name" + " = '" + (name == null ? null : name.replace("'", "''")) + "'");
		// True only when update reports a count above zero; a name with no existing row gives
		// false, and nothing is inserted.
		if(res > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public List<Map<String, Object>> getVersion(Context context, String text){
		StringBuffer sql = new StringBuffer();
		// quotes are doubled so the name stays a single SQL literal
		sql.append("SELECT * FROM ").append("versions").append(" WHERE ").
			append("name").append(" = '").append(text == null ? null : text.replace("'", "''")).append("'");
		return executeQuery(context, sql.toString());
	}
	
	//histories table
	public long createHistory(Context context, TaojiaHistoryClass taojiaHistory){
		// When more than 20 rows exist, the last row of the updated_at-descending list, which is
		// the oldest, is deleted before the insert. Only one row goes per call, so 21 rows drop to
		// 20 and return to 21; the table settles at 21.
		List<Map<String, Object>> list = getAllHistory(context);
		if (list != null && list.size() > 20) {
			int rowId = Integer.parseInt(list.get(list.size() - 1).get(
					"_id").toString());
			deleteHistory(context, rowId);
		}
		// Stamps the current time so the new row sorts first in the updated_at-descending queries.
		taojiaHistory.setUpdatedAt(DateTimeUtil.getNowTime());
		return save(context, "histories", taojiaHistory.getMap());
	}
	
	public void updateHistory(Context context, TaojiaHistoryClass taojiaHistory){
		// Upsert keyed on pid: every row with that pid gets a fresh updated_at, which moves it to
		// the top of the history order. Otherwise createHistory inserts the row and applies its
		// trimming.
		List<Map<String, Object>> resultList = getHistory(context, taojiaHistory.getPid());
		if(resultList != null){
			taojiaHistory.setUpdatedAt(DateTimeUtil.getNowTime());
			update(context, "histories", taojiaHistory.getMap(), "pid" + " = " + taojiaHistory.getPid());
		}else{
			createHistory(context, taojiaHistory);
		}
	}
	
	public List<Map<String, Object>> getHistory(Context context, int pid){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append("histories").append(" WHERE ").
			append("pid").append(" = ").append(pid).append(" order by ").
			append("updated_at").append(" desc");
		
		return executeQuery(context, sql.toString());
	}
	
	public List<Map<String, Object>> getAllHistory(Context context){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append("histories").append(" order by ").
			append("updated_at").append(" desc");
		return executeQuery(context, sql.toString());
	}
	
	public List<Map<String, Object>> getHistoryByLimit(Context context){
		StringBuffer sql = new StringBuffer();
		// Same order as getAllHistory, cut to the two most recent rows.
		sql.append("select * from ").append("histories").append(" order by ")
				.append("updated_at").append(" desc").append(" limit 2");
				
		return executeQuery(context, sql.toString());
	}
	
	public void deleteHistory(Context context, int id){
		// Removes one row by its local _id, as createHistory does when trimming.
		delete(context, "histories", "_id" + " = " + id);
	}
	
	public void clearHistory(Context context){
		delete(context, "histories", null);
	}
	
	public void deleteHistoryByPId(Context context, int pid) {
		delete(context, "histories", "pid" + " = " + pid);
	}
	
	//Attentions table
	public long createAttention(Context context, TaojiaAttentionClass taojiaAttention){
		return save(context, "attentions", taojiaAttention.getMap());
	}
	
	public List<Map<String, Object>> getAttention(Context context, int userId){
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ").append("attentions").append(" WHERE ").
			append("user_id").append(" = ").append(userId);
		return executeQuery(context, sql.toString());
	}
	
	public List<Map<String, Object>> getAttention(Context context, int pid, int userId){
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ").append("attentions").append(" WHERE ").
			append("user_id").append("=").append(userId).append(" and ").
				append("pid").append("=").append(pid);
		return executeQuery(context, sql.toString());
	}
	
	public void deleteAttention(Context context, int id){
		// The id is matched against server_id, not the local _id.
		delete(context, "attentions", "server_id" + " = " + id);
	}
	
	public void deleteAllAttention(Context context){
		delete(context, "attentions", "");
	}
	
	public void updateAttention(Context context, TaojiaAttentionClass taojiaAttention) {
		// Upsert keyed on pid and user_id; both values go in as bound arguments for the two
		// placeholders, in that order.
		List<Map<String, Object>> resultList = getAttention(context, taojiaAttention.getPid(), taojiaAttention.getUserId());
		if(resultList != null){
			update(context, "attentions", taojiaAttention.getMap(), "pid = ? and user_id = ?",
					String.valueOf(taojiaAttention.getPid()), String.valueOf(taojiaAttention.getUserId()));
		}else{
			createAttention(context, taojiaAttention);
		}
	}
	
	public int getServerAttentionId(Context context, int pid, int userId){
		// Looks the row up through the shared DatabaseFactory instance and returns the first
		// match's server_id, or 0 when nothing matches. parseInt throws if that column is not
		// numeric.
		List<Map<String, Object>> list = DatabaseFactory.getInstance().getAttention(context, pid, userId);
		if(list != null && list.size() > 0){
			return Integer.parseInt(list.get(0).get("server_id").toString());
		}else{
			return 0;
		}
	}
}
