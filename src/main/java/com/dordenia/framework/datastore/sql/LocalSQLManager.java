/*
 * Builds and runs SQL for insert, update, delete, query and raw statements against a data source
 * chosen by dbTypeCode, and reports each outcome as a JSONObject instead of throwing. Each public
 * method first validates its inputs. It then either hands a finished SQL string to the shared
 * LocalSQLAdapter or, in the ByPS variants, prepares and binds a statement on a connection
 * borrowed from LocalDataSourceManager. Failures are logged and signalled by returncode -3 with a
 * returnmsg; the ByPS methods set returncode 1 on success, while the other paths return whatever
 * the adapter builds. The two check methods query PostgreSQL catalog views through executeSQL and
 * reduce the count to a boolean.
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

public class LocalSQLManager
{
	/**
	 * Single adapter created in the constructor and shared by every call on this instance; it runs
	 * the SQL strings built here.
	 */
	private LocalSQLAdapter adapter;
	private Logger logger=null;
	
	public LocalSQLManager() {
		super();
		logger=OriLog.getLogger(this.getClass());
		adapter=new LocalSQLAdapter();
	}
	
	/**
	 * Runs arbitrary SQL through the adapter and returns its JSONObject unchanged; a null or empty
	 * string returns returncode -3 without touching the database. Catching Throwable means even
	 * Errors raised inside the adapter come back as a -3 result rather than propagating.
	 */
	public JSONObject executeSQL(String sqlinfo,int dbTypeCode)
	{
		JSONObject retObj=new JSONObject();
		try
		{
			if (sqlinfo==null||sqlinfo.isEmpty())	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "sqlinfo is null");
				logger.error("sqlinfo is null");
				return retObj;
			}
			retObj=adapter.execute(sqlinfo,dbTypeCode);
		}
		catch (Throwable ex)
		{
			// If writing the failure fields itself throws, only that second exception is logged
			// and the partly filled object is still returned.
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "sql execute throws exception");
				logger.error("execute sql throws exception ===》"+sqlinfo);
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e)
			{
				logger.error(OriLog.logStack(e));
			}
		}
		
		return retObj;
	}

	/**
	 * Batch counterpart of executeSQL: the list and transaction flag go to the adapter as is, and
	 * a null or empty list is rejected with -3 before any database work.
	 */
	public JSONObject executeBatchSQLs(List<String> sqls, int dbTypeCode, boolean isTransaction) {
		JSONObject retObj=new JSONObject();
		try
		{
			if (sqls==null||sqls.isEmpty())	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "sqls is null");
				logger.error("sqlinfo is null");
				return retObj;
			}
			retObj=adapter.executeBatch(sqls,dbTypeCode,isTransaction);
		}
		catch (Throwable ex)
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "sql execute throws exception");
				logger.error("execute sql throws exception ===》"+sqls);
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e)
			{
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}


	
	/**
	 * Generates the insert text with LocalDBUtil.getInsertSql and executes that string through the
	 * adapter's executeUpdate, whose result object replaces retObj on success.
	 */
	public JSONObject executeInsert(String tablePath,JSONObject data,int dbTypeCode)
	{

		JSONObject retObj=new JSONObject();
		String dataStr=null;
		String sqlStr=null;
		Connection conn=null;
		try
		{
			String results=new String();

			// Pre-seeds result with an empty string so early validation failures still carry a
			// result key; a successful adapter call replaces the whole object.
			retObj.put("result", results);
			if (tablePath==null||tablePath.isEmpty())	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is null");
				logger.error("insert tablepath is null");
				return retObj;
			}
			
			if (data==null||data.length()==0)	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert data is null");
				logger.error("insert data is null");
				return retObj;
			}
			
			// The path must be schema.table with both parts non-empty: "public.users" passes,
			// "users" splits to one part, "a.b.c" to three, ".users" has an empty schema, and
			// "public." also yields one part because split drops trailing empty strings.
			String array[]=tablePath.split("\\.");
			if (array.length!=2||(array.length==2&&(array[0].isEmpty()||array[1].isEmpty())))
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is invalidate");
				logger.error("insert tablepath is invalidate");
				return retObj;
			}

			// Kept in a local declared outside the try so the catch block can log the data that
			// was being inserted.
			dataStr=data.toString();

			sqlStr=LocalDBUtil.getInsertSql(tablePath, data);
			logger.debug("execute insert ===》:"+sqlStr);
			retObj = adapter.executeUpdate(sqlStr, dbTypeCode);
		}
		catch (Exception ex)
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert execute throws exception");
				logger.error("execute insert throws exception ===》table:"+tablePath+" data:"+dataStr);
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e)
			{
				logger.error(OriLog.logStack(e));
			}
		}
		finally
		{
			// Runs on every exit, including the validation returns above.
			LocalDataSourceManager.getInstance().releaseConnection(conn,dbTypeCode);
		}
		return retObj;
	
	}
	
	/**
	 * Same validation as executeInsert, but builds a parameterised insert itself and runs it on a
	 * connection borrowed from LocalDataSourceManager, binding each value through
	 * LocalDBUtil.getSqlObject.
	 */
	public JSONObject executeInsertByPS(String tablePath,JSONObject data,int dbTypeCode)
	{
		JSONObject retObj=new JSONObject();
		String dataStr=null;
		Connection conn=null;
		try
		{
			String results=new String();

			retObj.put("result", results);
			if (tablePath==null||tablePath.isEmpty())	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is null");
				logger.error("insert tablepath is null");
				return retObj;
			}
			
			if (data==null||data.length()==0)	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert data is null");
				logger.error("insert data is null");
				return retObj;
			}
			
			String array[]=tablePath.split("\\.");
			if (array.length!=2||(array.length==2&&(array[0].isEmpty()||array[1].isEmpty())))
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is invalidate");
				logger.error("insert tablepath is invalidate");
				return retObj;
			}

			dataStr=data.toString();
			StringBuilder sql=new StringBuilder();
			sql.append("insert into ").append(tablePath).append("(");
			Iterator keys=data.keys();
			// Records the key order from the iterator so that placeholder i+1 below is bound to
			// the same column that was written at position i in the column list.
			List<String> listKey=new ArrayList<String>();
			while (keys.hasNext())
			{
				String key=keys.next().toString();
				listKey.add(key);
				sql.append(key).append(",");
			}
			// Drops the trailing comma left by the loop; data is known non-empty here, so there is
			// always one. For {"id":1,"name":"a"} on public.users the finished text is insert into
			// public.users(id,name) values(?,?); with columns in whatever order keys() yields.
			if (sql.toString().endsWith(","))
			{
				sql.delete(sql.length()-1, sql.length());
			}
			sql.append(") values(");
			for (int i = 0; i < listKey.size(); i++)
			{
				String key=listKey.get(i);
				sql.append("?,");
			}
			if (sql.toString().endsWith(","))
			{
				sql.delete(sql.length()-1, sql.length());
			}
			sql.append(");");
			// The connection is taken only after the SQL is built, so validation failures never
			// borrow one.
			conn=LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
			PreparedStatement prepareStatement=conn.prepareStatement(sql.toString());
			try
			{
			for (int i=0; i < listKey.size(); i++)
			{
				String key=listKey.get(i);
				prepareStatement.setObject(i+1, LocalDBUtil.getSqlObject(data.opt(key)));
			}
			
			prepareStatement.execute();
			}
			finally
			{
			// Closed even when binding or execute throws; the exception then reaches the outer
			// catch and becomes returncode -3.
			prepareStatement.close();
			}
			// Success is reported only as returncode 1 alongside the empty result; no affected-row
			// count is returned.
			retObj.put("returncode", 1);
		}
		catch (Exception ex)
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert execute throws exception");
				logger.error("execute insert throws exception ===》table:"+tablePath+" data:"+dataStr);
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e)
			{
				logger.error(OriLog.logStack(e));
			}
		}
		finally
		{
			LocalDataSourceManager.getInstance().releaseConnection(conn,dbTypeCode);
		}
		return retObj;
	
	}
	
	/**
	 * Update through a generated SQL string: a null condition becomes an empty string before
	 * LocalDBUtil.getUpdateSql builds the statement, which the adapter then runs.
	 */
	public JSONObject executeUpdate(String tablePath,JSONObject data,String condition,int dbTypeCode)
	{
		JSONObject retObj=new JSONObject();
		String dataStr=null;
		String sqlStr=null;
		Connection conn=null;
		try
		{
			String results=new String();
			retObj.put("result", results);

			if (tablePath==null||tablePath.isEmpty())	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is null");
				logger.error("update tablepath is null");
				return retObj;
			}
			
			if (data==null||data.length()==0)	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update data is null");
				logger.error("update data is null");
				return retObj;
			}
			
			if (condition==null)	
			{
				condition="";
			}
			String array[]=tablePath.split("\\.");
			if (array.length!=2||(array.length==2&&(array[0].isEmpty()||array[1].isEmpty())))
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is invalidate");
				logger.error("update tablepath is invalidate");
				return retObj;
			}
			dataStr=data.toString();
			// A connection is borrowed here and handed back in the finally block; the statement
			// itself is executed by the adapter, not on this connection.
			conn=LocalDataSourceManager.getInstance().getConnection(dbTypeCode);

			sqlStr=LocalDBUtil.getUpdateSql(tablePath, data, condition);

			retObj = adapter.executeUpdate(sqlStr, dbTypeCode);
		}
		catch (Exception ex)
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update execute throws exception");
				logger.error("execute update throws exception ===》table:"+tablePath+" data:"+dataStr);
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e)
			{
				logger.error(OriLog.logStack(e));
			}
		}
		finally
		{
			LocalDataSourceManager.getInstance().releaseConnection(conn,dbTypeCode);
		}
		
		return retObj;
	
	}
	
	/**
	 * Parameterised update: only the data values are bound, while tablePath and the condition text
	 * are appended to the SQL verbatim.
	 */
	public JSONObject executeUpdateByPS(String tablePath,JSONObject data,String condition,int dbTypeCode)
	{
		JSONObject retObj=new JSONObject();
		String dataStr=null;
		Connection conn=null;
		try
		{
			String results=new String();
			retObj.put("result", results);

			if (tablePath==null||tablePath.isEmpty())	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is null");
				logger.error("update tablepath is null");
				return retObj;
			}
			
			if (data==null||data.length()==0)	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update data is null");
				logger.error("update data is null");
				return retObj;
			}
			
			if (condition==null)	
			{
				condition="";
			}
			String array[]=tablePath.split("\\.");
			if (array.length!=2||(array.length==2&&(array[0].isEmpty()||array[1].isEmpty())))
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is invalidate");
				logger.error("update tablepath is invalidate");
				return retObj;
			}
			dataStr=data.toString();
			StringBuilder builder=new StringBuilder();
			Iterator keys=data.keys();
			conn=LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
			PreparedStatement prepareStatement=null;
			List<String> listKey=new ArrayList<String>();
			builder.append("update ").append(tablePath).append(" set ");
			while (keys.hasNext())
			{
				String key=keys.next().toString();
				listKey.add(key);
				builder.append(key).append("=?, ");
			}
			// Removes the final ", " separator, two characters; {"name":"a","age":3} on s.t with
			// condition id=5 gives update s.t set name=?, age=? where id=5.
			if (builder.toString().endsWith(", "))
			{
				builder.delete(builder.length()-2, builder.length());
			}
			// An empty condition leaves out the where clause, so the update applies to every row
			// of the table.
			if (condition!=null&&!condition.isEmpty())
			{
				builder.append(" where ").append(condition);
			}
			logger.debug("execute prepareStatement update ===》"+builder.toString());
			prepareStatement=conn.prepareStatement(builder.toString());
			try
			{
			for (int i=0; i < listKey.size(); i++)
			{
				String key=listKey.get(i);
				prepareStatement.setObject(i+1,LocalDBUtil.getSqlObject(data.opt(key)));
			}
			
			prepareStatement.execute();
			}
			finally
			{
			// Closed whether or not execute succeeds; any exception still reaches the outer catch
			// and is reported as -3.
			prepareStatement.close();
			}
			retObj.put("returncode", 1);
		}
		catch (Exception ex)
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update execute throws exception");
				logger.error("execute update throws exception ===》table:"+tablePath+" data:"+dataStr);
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e)
			{
				logger.error(OriLog.logStack(e));
			}
		}
		finally
		{
			LocalDataSourceManager.getInstance().releaseConnection(conn,dbTypeCode);
		}
		
		return retObj;
	
	}
	
	/**
	 * Builds the delete text directly and runs it through the adapter; no connection is borrowed
	 * in this method.
	 */
	public JSONObject executeDelete(String tablePath,String condition,int dbTypeCode)
	{
		JSONObject retObj=new JSONObject();
		try
		{
			String results=new String();
			retObj.put("result", results);
			if (tablePath==null||tablePath.isEmpty())	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "delete tablepath is null");
				logger.error("delete tablepath is null");
				return retObj;
			}
			
			String array[]=tablePath.split("\\.");
			if (array.length!=2||(array.length==2&&(array[0].isEmpty()||array[1].isEmpty())))
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "delete tablepath is invalidate");
				logger.error("delete tablepath is invalidate");
				return retObj;
			}

			StringBuilder sqlBuilder=new StringBuilder();
			sqlBuilder.append("delete from ").append(tablePath);
			// A null or empty condition produces an unconditioned delete that removes every row in
			// the table.
			if (condition!=null&&!condition.isEmpty())
			{
				sqlBuilder.append(" where ").append(condition);
			}
			String sqlStr=sqlBuilder.toString();
			logger.debug("execute delete ===》:"+sqlStr);
			retObj = adapter.executeUpdate(sqlStr, dbTypeCode);
		}
		catch (Exception ex)
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "delete execute throws exception");
				// The table and condition are logged rather than the SQL because sqlStr is scoped
				// inside the try block.
				logger.error("execute delete throws exception ===》table:"+tablePath+" condition:"+condition);
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e)
			{
				logger.error(OriLog.logStack(e));
			}
		}
		
		return retObj;
	
	}
	
	/**
	 * Assembles select fields from tablePath, then optional where and order by clauses, and
	 * returns the adapter's query result object as is; fields is required, condition and orderby
	 * may be null or empty.
	 */
	public JSONObject executeQuery(String tablePath,String fields,String condition,String orderby,int dbTypeCode)
	{
		JSONObject retObj=new JSONObject();
		try
		{
			String results=new String();
			retObj.put("result", results);
			if (tablePath==null||tablePath.isEmpty())	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query tablepath is null");
				logger.error("query tablepath is null");
				return retObj;
			}
			
			if (fields==null||fields.isEmpty())	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query fields is null");
				logger.error("query fields is null");
				return retObj;
			}
			
			String array[]=tablePath.split("\\.");
			if (array.length!=2||(array.length==2&&(array[0].isEmpty()||array[1].isEmpty())))
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query tablepath is invalidate");
				logger.error("query tablepath is invalidate");
				return retObj;
			}

			StringBuilder sqlBuilder=new StringBuilder();
			// fields is inserted verbatim, so a list such as "id, name" or "count(*)" is passed
			// straight to the database.
			sqlBuilder.append("select ").append(fields).append(" from ");
			sqlBuilder.append(tablePath);
			
			if (condition!=null&&!condition.isEmpty())
			{
				sqlBuilder.append(" where ").append(condition);
			}
			if (orderby!=null&&!orderby.isEmpty())
			{
				sqlBuilder.append(" order by ").append(orderby);
			}

			String sqlStr=sqlBuilder.toString();
			
			retObj=adapter.executeQuery(sqlStr, dbTypeCode);
		}
		catch (Exception ex)
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query execute throws exception");
				logger.error("execute query throws exception ===》table:"+tablePath+" fields:"+fields+" condition:"+condition+" orderby:"+orderby);
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e)
			{
				logger.error(OriLog.logStack(e));
			}
		}
		
		return retObj;
	
	}
	
	/**
	 * Returns true only when the PostgreSQL catalog view pg_tables counts at least one table with
	 * the given schema and name; invalid input, a failed query or an exception all yield false.
	 */
	public boolean checkTableExists(String tablePath,int dbTypeCode)
	{
		boolean ret=false;
		try
		{
			if (tablePath==null||tablePath.isEmpty())	
			{
				logger.error("checktableexists tablepath is null");
				return ret;
			}
			
			String array[]=tablePath.split("\\.");
			if (array.length!=2||(array.length==2&&(array[0].isEmpty()||array[1].isEmpty())))
			{
				logger.error("checktableexists tablepath is invalidate");
				return ret;
			}
			
			// single quotes are doubled so names cannot break out of the SQL literals
			String sql="select count(*) from pg_tables where schemaname='"+array[0].toLowerCase().replace("'", "''")+"' and tablename='"+array[1].toLowerCase().replace("'", "''")+"';";
			// Goes through executeSQL, so database failures arrive as a returncode other than 1
			// instead of an exception.
			JSONObject retObj=executeSQL(sql, dbTypeCode);
			if (retObj.optInt("returncode")==1)
			{
				// Expects the result as an array of row objects; count(*) without an alias is
				// labelled count, which is why that key is read from the first row.
				JSONArray retArray=retObj.optJSONArray("result");
				if (retArray.length()>0)
				{
					JSONObject countObj=retArray.getJSONObject(0);
					int count=countObj.optInt("count");
					ret = count>0;
				}
			}
			else
			{
				logger.error("check table exists failed ===》table:"+tablePath);
			}
		}
		catch (Exception ex)
		{
			logger.error("check table exists throws exception ===》table:"+tablePath);
			logger.error(OriLog.logStack(ex));
		}
		
		return ret;
	}
	
	/**
	 * Column counterpart of checkTableExists, counting matching rows in information_schema.columns
	 * for the schema, table and column name; the same failure cases all return false.
	 */
	public boolean checkTableColumnExists(String tablePath,String colName,int dbTypeCode)
	{
		boolean ret=false;
		try
		{
			if (tablePath==null||tablePath.isEmpty())	
			{
				logger.error("checktablecolumnexists tablepath is null");
				return ret;
			}
			
			if (colName==null||colName.isEmpty())	
			{
				logger.error("checktablecolumnexists colname is null");
				return ret;
			}
			
			String array[]=tablePath.split("\\.");
			if (array.length!=2||(array.length==2&&(array[0].isEmpty()||array[1].isEmpty())))
			{
				logger.error("checktablecolumnexists tablepath is invalidate");
				return ret;
			}
			
			// single quotes are doubled so names cannot break out of the SQL literals
			StringBuilder sql=new StringBuilder();
			sql.append("select count(*) from information_schema.columns where table_schema='");
			// All three names are lower-cased, so the lookup matches the lower-case form in which
			// PostgreSQL stores unquoted identifiers.
			sql.append(array[0].toLowerCase().replace("'", "''"));
			sql.append("' and table_name='").append(array[1].toLowerCase().replace("'", "''"));
			sql.append("' and column_name='").append(colName.toLowerCase().replace("'", "''")).append("';");
			JSONObject retObj=executeSQL(sql.toString(), dbTypeCode);
			if (retObj.optInt("returncode")==1)
			{
				JSONArray retArray=retObj.optJSONArray("result");
				if (retArray.length()>0)
				{
					JSONObject countObj=retArray.getJSONObject(0);
					// A count above zero means the column exists; an empty result array leaves ret
					// false.
					int count=countObj.optInt("count");
					ret = count>0;
				}
			}
			else
			{
				logger.error("check tablecolumn exists failed ===》table:"+tablePath);
			}
		}
		catch (Exception ex)
		{
			logger.error("check tablecolumn exists throws exception ===》table:"+tablePath);
			logger.error(OriLog.logStack(ex));
		}
		
		return ret;
	}

}
