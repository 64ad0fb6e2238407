/*
 * Builds SQL statements for insert, update, delete and select, plus PostgreSQL catalog checks,
 * from a "schema.table" path and JSON data, then runs them. Each public method checks its
 * arguments, assembles the statement text and runs it. It reports the outcome in a JSONObject with
 * "returncode" and "returnmsg" instead of throwing. Plain variants put each value into the text
 * through LocalDBUtil.getSqlStr and pass it to the adapter. The ByPS variants use "?"
 * placeholders, bind values in key order on a pooled connection and release that connection in
 * finally. The two check methods run count queries through executeSQL and read "count" from the
 * first result row.
 */
package com.dordenia.framework.datastore.sql;

import com.dordenia.framework.datastore.util.LocalDBUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class LocalSQLManager {
	/**
	 * Runs raw statement text for the plain variants. On success its result object is returned to
	 * the caller as it is.
	 */
	private LocalSQLAdapter adapter;
	/**
	 * One logger per instance, obtained through OriLog for the runtime class.
	 */
	private Logger logger = OriLog.getLogger(this.getClass());
	public LocalSQLManager()
	{
		// Each manager owns its own adapter, created once here and shared by every call on this
		// instance.
		adapter =  new LocalSQLAdapter();
	}
	
	/**
	 * 执行sql语句
	 * */
	public JSONObject executeSQL(String sqlinfo, int dbTypeCode){
		// On success this object is replaced by the adapter's result, so the keys seen by callers
		// then come from the adapter. Only the failure paths fill in "returncode" here.
		JSONObject retObj = new JSONObject();
		try{
			if (sqlinfo == null || sqlinfo.isEmpty())
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "sqlinfo is null");    		
				logger.error("sqlinfo is null");    		
				return retObj;
			}
			logger.debug("execute sql ===》" + sqlinfo);
			retObj = adapter.execute(sqlinfo, dbTypeCode);
		}catch(Throwable ex){
			// The inner try keeps a failure while building the error reply from escaping; that
			// failure is only logged.
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "sql execute throws exception");    		
				logger.error("execute sql throws exception ===》" + sqlinfo);
				logger.error( OriLog.logStack(ex));
			}catch(Exception e){
				logger.error( OriLog.logStack(e));
			}
		}
		return retObj;
	}
	
	/**
	 * insert操作
	 * */
	public JSONObject executeInsert(String tablePath, JSONObject data, int dbTypeCode){
		JSONObject retObj = new JSONObject();
		String dataStr = null;
		Connection conn = null;
		try{
			String results = new String();				
			// "result" starts as an empty string, so callers that read it after an early
			// validation failure find "" rather than a missing key.
			retObj.put("result", results);
			
			if (tablePath == null || tablePath.isEmpty())//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is null");    		
				logger.error("insert tablepath is null");    		
				return retObj;
			}
			if (data == null || data.length() == 0)//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert data is null");    		
				logger.error("insert data is null");    		
				return retObj;
			}
			// The path must split on a literal dot into exactly two non-empty parts. "s.t" passes
			// and "s.t.u" gives three parts and fails. "s." splits to ["s"] because split drops
			// trailing empty strings, so it fails. ".t" splits to ["", "t"] and is caught by the
			// isEmpty check.
			String[] array = tablePath.split("\\.");
			if (array.length != 2 || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty())))//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is invalidate");    		
				logger.error("insert tablepath is invalidate");    		
				return retObj;
			}

			dataStr = data.toString();
			logger.debug("execute insert ===》table:" + tablePath + " data:" + dataStr);
			
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("insert into ").append(tablePath).append("(");
			
			// Keys are read once and kept in listKey, so the values are appended later in exactly
			// the same order as the column names.
			Iterator<?> keys = data.keys();
			List<String> listKey = new ArrayList<String>();
			String nextKey = "";
			while(keys.hasNext())
			{
				nextKey = keys.next().toString();
				listKey.add(nextKey);
				sqlBuilder.append(nextKey).append(",");
			}
			
			// Data was checked to be non-empty, so the column list always ends with a comma here.
			// "insert into s.t(id,name," becomes "insert into s.t(id,name".
			if (sqlBuilder.toString().endsWith(","))//去掉逗号
			{
				sqlBuilder.delete(sqlBuilder.length()-1, sqlBuilder.length());
			}
			
			sqlBuilder.append(") values(");
			
			Object nextValue ;
			for(int i=0;i<listKey.size();i++)
			{
				nextKey = listKey.get(i);
				nextValue = data.opt(nextKey);
				// getSqlStr turns each value into the text placed directly in the statement.
				// Columns and values line up only because both loops walk listKey in the same
				// order.
				sqlBuilder.append(LocalDBUtil.getSqlStr(nextValue));
				sqlBuilder.append(",");
			}
			
			if (sqlBuilder.toString().endsWith(","))//去掉逗号
			{
				sqlBuilder.delete(sqlBuilder.length()-1, sqlBuilder.length());
			}
			
			sqlBuilder.append(");");
			String sqlStr = sqlBuilder.toString();
					
			logger.debug("execute insert ===》:" + sqlStr);
			// The assembled text goes to the adapter, whose result object becomes the return
			// value.
			retObj = adapter.executeUpdate(sqlStr, dbTypeCode);
		}catch(Exception ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert execute throws exception");    		
				logger.error("execute insert throws exception ===》table:" + tablePath+" data:" + dataStr);
				logger.error( OriLog.logStack(ex));
			}catch(Exception e){
				logger.error( OriLog.logStack(e));
			}
		}finally{
			// finally also runs after the early validation returns inside try. The release call
			// must therefore accept whatever conn holds at that point.
			LocalDataSourceManager.getInstance().releaseConnection(conn, dbTypeCode);
		}
		return retObj;
	}

	public JSONObject executeInsertByPS(String tablePath, JSONObject data,
			int dbTypeCode) {
		JSONObject retObj = new JSONObject();
		String dataStr = null;
		Connection conn = null;
		try {
			String results = new String();
			retObj.put("result", results);

			if (tablePath == null || tablePath.isEmpty())// 验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is null");
				logger.error("insert tablepath is null");
				return retObj;
			}
			if (data == null || data.length() == 0)// 验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert data is null");
				logger.error("insert data is null");
				return retObj;
			}
			String[] array = tablePath.split("\\.");
			if (array.length != 2
					|| (array.length == 2 && (array[0].isEmpty() || array[1]
							.isEmpty()))) {// 验证参数
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is invalidate");
				logger.error("insert tablepath is invalidate");
				return retObj;
			}

			dataStr = data.toString();
			logger.debug("execute insert ===》table:" + tablePath + " data:"
					+ dataStr);

			StringBuilder sql = new StringBuilder();
			sql.append("insert into ").append(tablePath).append("(");

			Iterator<?> keys = data.keys();
			List<String> listKey = new ArrayList<String>();
			String key = "";
			while (keys.hasNext()) {
				key = keys.next().toString();
				listKey.add(key);
				sql.append(key).append(",");
			}

			if (sql.toString().endsWith(","))// 去掉逗号
			{
				sql.delete(sql.length() - 1, sql.length());
			}

			sql.append(") values(");


			for (int i = 0; i < listKey.size(); i++) {
				key = listKey.get(i);
				
				// One placeholder per key. For keys id and name the statement becomes "insert into
				// s.t(id,name) values(?,?);".
				sql.append("?,");
			}

			if (sql.toString().endsWith(","))// 去掉逗号
			{
				sql.delete(sql.length() - 1, sql.length());
			}

			sql.append(");");
			
			// The connection is taken only after the statement text is complete, so validation
			// failures never acquire one. The finally block gives it back.
			conn = LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
			
			//PreparedStatement
			logger.debug( "execute PreparedStatement insert ===》:" + sql.toString());
			PreparedStatement prepareStatement = conn.prepareStatement(sql.toString());
			// The inner try/finally closes the statement even when binding or execute throws. The
			// exception then reaches the outer catch and becomes returncode -3.
			try {
			for (int i = 0; i < listKey.size(); i++) {
				key = listKey.get(i); 
				// JDBC parameter indexes start at 1, so listKey entry i binds to placeholder i+1.
				// getSqlObject converts each JSON value before binding.
				prepareStatement.setObject(i+1, LocalDBUtil.getSqlObject(data.opt(key)));
			}
			prepareStatement.execute();
			} finally {
			prepareStatement.close();
			}

			// returncode 1 is set only after execute returns without throwing. "result" stays the
			// empty string, so no update count is reported.
			retObj.put("returncode", 1);//成功
			
		} catch (Exception ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert execute throws exception");
				logger.error("execute insert throws exception ===》table:"
						+ tablePath + " data:" + dataStr);
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		} finally {
			LocalDataSourceManager.getInstance().releaseConnection(conn, dbTypeCode);
		}

		return retObj;
	}
	/**
	 * update操作
	 * */
	public JSONObject executeUpdate(String tablePath, JSONObject data, String condition, int dbTypeCode)
	{
		JSONObject retObj = new JSONObject();
		String dataStr = null;
		Connection conn = null;
		try{
			String results = new String();				
			retObj.put("result", results);
			
			if (tablePath == null || tablePath.isEmpty())//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is null");    		
				logger.error("update tablepath is null");    		
				return retObj;
			}
			if (data == null || data.length() == 0)//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update data is null");    		
				logger.error("update data is null");    		
				return retObj;
			}
			// A null condition becomes "", and the where check below then adds no clause. The
			// update then applies to every row of the table.
			if (condition == null)//验证参数
			{
				condition = "";    		
			}
			String[] array = tablePath.split("\\.");
			if (array.length != 2 || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty())))//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is invalidate");    		
				logger.error("update tablepath is invalidate");    		
				return retObj;
			}
			
			dataStr = data.toString();
			logger.debug("execute update ===》table:" + tablePath + " data:" + dataStr);
			
			StringBuilder sqlBuilder = new StringBuilder();
			
			Iterator<?> keys = data.keys();
			conn = LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
			
			sqlBuilder.append("update ").append(tablePath).append(" set ");
			while(keys.hasNext()) 
			{ 
				String key = keys.next().toString();
				// Each assignment ends with the two-character separator ", ". That is why the trim
				// below removes two characters: {"a":1} gives "update s.t set a=<value>, " before
				// trimming.
				sqlBuilder.append(key.toString()).append("=").append(LocalDBUtil.getSqlStr(data.opt(key))).append(", ");
			}
			
			if (sqlBuilder.toString().endsWith(", "))//去掉逗号
			{
				sqlBuilder.delete(sqlBuilder.length()-2, sqlBuilder.length());
			}
			
			// The condition is appended as given after " where ". The caller must supply a
			// complete predicate, including any quoting of its literals.
			if (condition != null && !condition.isEmpty())
			{
				sqlBuilder.append(" where ").append(condition);
			}
			
			String sqlStr = sqlBuilder.toString();
			
			logger.debug("execute update ===》"+sqlStr);
			retObj = adapter.executeUpdate(sqlStr, dbTypeCode);
		}catch(Exception ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update execute throws exception");    		
				logger.error("execute update throws exception ===》table:" + tablePath+" data:" + dataStr);
				logger.error( OriLog.logStack(ex));
			}catch(Exception e){
				logger.error( OriLog.logStack(e));
			}
		}finally{
			LocalDataSourceManager.getInstance().releaseConnection(conn, dbTypeCode);
		}
		return retObj;
	}

	public JSONObject executeUpdateByPS(String tablePath, JSONObject data, String condition, int dbTypeCode) {
		JSONObject retObj = new JSONObject();
		String dataStr = null;
		Connection conn = null;
		try {
			String results = new String();
			retObj.put("result", results);

			if (tablePath == null || tablePath.isEmpty())// 验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is null");
				logger.error("update tablepath is null");
				return retObj;
			}
			if (data == null || data.length() == 0)// 验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update data is null");
				logger.error("update data is null");
				return retObj;
			}
			if (condition == null)// 验证参数
			{
				condition = "";
			}
			String[] array = tablePath.split("\\.");
			if (array.length != 2
					|| (array.length == 2 && (array[0].isEmpty() || array[1]
							.isEmpty())))// 验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is invalidate");
				logger.error("update tablepath is invalidate");
				return retObj;
			}

			dataStr = data.toString();
			logger.debug("execute update ===》table:" + tablePath + " data:"
					+ dataStr);

			StringBuilder builder = new StringBuilder();
			Iterator<?> keys = data.keys();
			// A connection is taken here even though execution goes through the adapter. It is
			// handed back in finally.
			conn = LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
			PreparedStatement prepareStatement = null;
			List<String> listKey = new ArrayList<String>();

			builder.append("update ").append(tablePath).append(" set ");
			while (keys.hasNext()) {
				String key = keys.next().toString();
				listKey.add(key);
				// Only the SET values become placeholders. The bound parameters are exactly the
				// data keys, in listKey order.
				builder.append(key.toString()).append("=?, ");
			}

			if (builder.toString().endsWith(", "))// 去掉逗号
			{
				builder.delete(builder.length() - 2, builder.length());
			}

			if (condition != null && !condition.isEmpty()) {
				builder.append(" where ").append(condition);
			}
			
			logger.debug( "execute prepareStatement update ===》" + builder.toString());
			// The statement is prepared from the full text, including any where clause. Binding
			// below fills only the SET placeholders, 1 to listKey.size().
			prepareStatement = conn.prepareStatement(builder.toString());
			try {
			for (int i = 0; i < listKey.size(); i++) {
				String key = listKey.get(i);
				prepareStatement.setObject(i+1, LocalDBUtil.getSqlObject(data.opt(key)));
			}
			prepareStatement.execute();
			} finally {
			prepareStatement.close();
			}

			// Success is marked only after execute and close complete. Any exception skips this
			// line and leaves returncode -3.
			retObj.put("returncode", 1);//成功
			
		} catch (Exception ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update execute throws exception");
				logger.error("execute update throws exception ===》table:"
						+ tablePath + " data:" + dataStr);
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		} finally {
			LocalDataSourceManager.getInstance().releaseConnection(conn, dbTypeCode);
		}

		return retObj;
	}
	/**
	 * delete操作
	 * */
	public JSONObject executeDelete(String tablePath, String condition, int dbTypeCode)
	{
		JSONObject retObj = new JSONObject();
		try{
			String results = new String();				
			retObj.put("result", results);
			
			if (tablePath == null || tablePath.isEmpty())//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "delete tablepath is null");    		
				logger.error("delete tablepath is null");    		
				return retObj;
			}
			String[] array = tablePath.split("\\.");
			if (array.length != 2 || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty())))//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "delete tablepath is invalidate");    		
				logger.error("delete tablepath is invalidate");    		
				return retObj;
			}
			
			// There is no null check on condition. Null or empty yields "delete from s.t", which
			// removes all rows.
			logger.debug("execute delete ===》table:" + tablePath + " condition:" + condition);
			
			StringBuilder sqlBuilder = new StringBuilder();
			// Unlike the insert builders, the delete and select statements get no trailing
			// semicolon.
			sqlBuilder.append("delete from ").append(tablePath);
			if (condition != null && !condition.isEmpty())
			{
				sqlBuilder.append(" where ").append(condition);
			}
			String sqlStr = sqlBuilder.toString();
			logger.debug("execute delete ===》:"+sqlStr);
			retObj = adapter.executeUpdate(sqlStr, dbTypeCode);
		}catch(Exception ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "delete execute throws exception");    		
				logger.error("execute delete throws exception ===》table:" + tablePath+" condition:" + condition);
				logger.error( OriLog.logStack(ex));
			}catch(Exception e){
				logger.error( OriLog.logStack(e));
			}
		}
		return retObj;
	}
	
	/**
	 * 查询操作
	 * */
	public JSONObject executeQuery(String tablePath, String fields, String condition, String orderby, int dbTypeCode)
	{
		JSONObject retObj = new JSONObject();
		try{
			String results = new String();				
			retObj.put("result", results);
			
			if (tablePath == null || tablePath.isEmpty())//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query tablepath is null");    		
				logger.error("query tablepath is null");    		
				return retObj;
			}
			// fields is inserted verbatim between select and from, for example "id,name" or "*".
			// Empty is rejected because "select  from" would not parse.
			if (fields == null || fields.isEmpty())//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query fields is null");    		
				logger.error("query fields is null");    		
				return retObj;
			}
			String[] array = tablePath.split("\\.");
			if (array.length != 2 || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty())))//验证参数
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query tablepath is invalidate");    		
				logger.error("query tablepath is invalidate");    		
				return retObj;
			}
			
			logger.debug("execute query ===》table:" + tablePath + " fields:" + fields+" condition:"+condition+" orderby:"+orderby);
		
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("select ").append(fields).append(" from ");
			
			sqlBuilder.append(tablePath);
			if (condition != null && !condition.isEmpty())
			{
				sqlBuilder.append(" where ").append(condition);
			}
			
			// Trace: table "s.t", fields "id", condition "id>1", orderby "id desc" gives "select
			// id from s.t where id>1 order by id desc".
			if (orderby != null && !orderby.isEmpty())
			{
				sqlBuilder.append(" order by ").append(orderby);
			}
			
			String sqlStr = sqlBuilder.toString();
			
			logger.debug("execute query ===》:"+sqlStr);
			// The adapter's result is returned as it is. The check methods below expect "result"
			// to be an array of row objects.
			retObj = adapter.executeQuery(sqlStr, dbTypeCode);
		}catch(Exception ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query execute throws exception");    		
				logger.error("execute query throws exception ===》table:" + tablePath+" fields:" + fields
						+" condition:"+condition+" orderby:"+orderby);
				logger.error( OriLog.logStack(ex));
			}catch(Exception e){
				logger.error( OriLog.logStack(e));
			}
		}
		return retObj;
	}
	
	/**
	 * 检查表是否存在，仅用于Postgres
	 * */
	public boolean checkTableExists(String tablePath, int dbTypeCode)
	{
		// false is returned on validation failure, query failure and exception alike. A false
		// result does not tell "table absent" apart from "check failed".
		boolean ret = false;
		try{			
			if (tablePath == null || tablePath.isEmpty())//验证参数
			{
				logger.error("checktableexists tablepath is null");    		
				return ret;
			}
			String[] array = tablePath.split("\\.");
			if (array.length != 2 || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty())))//验证参数
			{
				logger.error("checktableexists tablepath is invalidate");    		
				return ret;
			}
			logger.debug("check table exists ===》table:" + tablePath);
		
			// 单引号转义，防止拼接的字符串字面量被截断
			JSONObject retObj = this.executeSQL("select count(*) from pg_tables where schemaname='"+ array[0].toLowerCase().replace("'", "''")+
					"' and tablename='"+ array[1].toLowerCase().replace("'", "''")+"';", dbTypeCode);
			
			// The schema and table names were lowercased because PostgreSQL stores unquoted
			// identifiers in lowercase in pg_tables. Only returncode 1 from executeSQL is treated
			// as a usable answer.
			if (retObj.optInt("returncode") == 1)
			{
				// count(*) always returns one row, and PostgreSQL names its column "count". A
				// reply such as [{"count":1}] therefore reads as 1.
				JSONArray retArray = retObj.optJSONArray("result");
				if (retArray.length() > 0)//精确匹配
				{
					JSONObject countObj = retArray.getJSONObject(0);
					int count = countObj.optInt("count");
					// Any positive count means the table exists. A missing "count" key reads as 0
					// through optInt and gives false.
					ret = count > 0 ? true : false;
				}
			}else{
				logger.error("check table exists failed ===》table:" + tablePath);    		
			}
		}catch(Exception ex){
		
			logger.error("check table exists throws exception ===》table:" + tablePath);
			logger.error( OriLog.logStack(ex));
		}
		return ret;
	}
	/**
	 * 检查表的字段是否存在
	 * */
	public boolean checkTableColumnExists(String tablePath, String colName, int dbTypeCode)
	{
		boolean ret = false;
		try{			
			if (tablePath == null || tablePath.isEmpty())//验证参数
			{
				logger.error("checktablecolumnexists tablepath is null");    		
				return ret;
			}
			// Both names are required. A missing column name returns false before any query is
			// built.
			if (colName == null || colName.isEmpty()){
				logger.error("checktablecolumnexists colname is null");    		
				return ret;
			}
			String[] array = tablePath.split("\\.");
			if (array.length != 2 || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty())))//验证参数
			{
				logger.error("checktablecolumnexists tablepath is invalidate");    		
				return ret;
			}
			logger.debug("check tablecolumn exists ===》table:" + tablePath);
		
			// 单引号转义，防止拼接的字符串字面量被截断
			StringBuilder sql = new StringBuilder();
			// information_schema.columns is queried with schema, table and column all lowercased,
			// matching how unquoted identifiers are stored.
			sql.append("select count(*) from information_schema.columns where table_schema='");
			sql.append(array[0].toLowerCase().replace("'", "''"));
			sql.append("' and table_name='").append(array[1].toLowerCase().replace("'", "''"));
			sql.append("' and column_name='").append(colName.toLowerCase().replace("'", "''")).append("';");
			// Running through executeSQL gives the same empty-text check and Throwable handling as
			// direct callers get.
			JSONObject retObj = this.executeSQL(sql.toString(), dbTypeCode);
			
			if (retObj.optInt("returncode") == 1)
			{
				JSONArray retArray = retObj.optJSONArray("result");
				if (retArray.length() > 0)//精确匹配
				{
					JSONObject countObj = retArray.getJSONObject(0);
					// As in checkTableExists, the first row's "count" decides. A count of 0 or an
					// empty result array leaves ret false.
					int count = countObj.optInt("count");
					ret = count > 0 ? true : false;
				}
			}else{
				logger.error("check tablecolumn exists failed ===》table:" + tablePath);    		
			}
		}catch(Exception ex){
		
			logger.error("check tablecolumn exists throws exception ===》table:" + tablePath);
			logger.error( OriLog.logStack(ex));
		}
		return ret;
	}
}
