/*
 * Keeps a shared cache of full-text field definitions for each database and collection, keyed
 * "dbname_collname" and mapping each field name to its index path, and hands full-text queries to
 * the configured searcher. Saving a process first loads the stored definition so a cache entry
 * exists, writes the process record to sysdb, then swaps in a copy of the entry with the new field
 * and signals the full-text service. Query calls accept a string, or bytes that are either the
 * document itself or an object id naming stored stream data. Every cache access locks the map
 * itself.
 */
package com.dordenia.data.database;

import com.dordenia.data.fulltext.FullTextConfig;
import com.dordenia.data.fulltext.FullTextSearcher;
import com.dordenia.platform.bus.kernel.ServiceChannel;
import com.dordenia.platform.object.StreamData;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.file.FileExchange;
import com.dordenia.platform.util.log.OriLog;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @see  定义查询数据库全文索引相关工作
 */
public class FullTextManager {
	// 全文索引表
	private static HashMap<String,BasicDBObject> fulltextdefines=new HashMap<String,BasicDBObject>();
	
	/**
	 * @see 存储一个全文索引查询过程
	 * @param proc 查询过程
	 */
	protected static void saveFullTextProcess(BasicDBObject proc) {
		// These casts run before the try block, so a non-string value throws ClassCastException to
		// the caller with nothing saved.
		String fname=(String)proc.get("fname");
		String dbname=(String)proc.get("dbname");
		String collname=(String)proc.get("cname");
		String path=(String)proc.get("path");

		// For dbname "shop" and cname "items" the key is "shop_items", the same form
		// getFulltextDefine and dropTable build.
		String key=dbname+"_"+collname;
		proc.put("status", 1);			// 先置为正确状态
		// Loading here normally creates the cache entry that the update below needs. If the load
		// fails, no entry exists, the update is skipped, and a later read reloads from the
		// database.
		getFulltextDefine(dbname,collname);		// 先装入已存储的全文索引定义
		Mongo mongo = ConnPollManager.getInstance().getConnect();
		
		if (mongo==null) {
			OriLog.getLogger(FullTextManager.class).error("Cannot connect to mongodb!");
			return;
		}
		try {	
			DB sysdb=mongo.getDB("sysdb");
			DBCollection collproc=sysdb.getCollection("fulltext_process");
			// The id comes from the sequence before saving, so the stored record gets that id
			// rather than one chosen by the driver.
			String id=DataProcess.getSequenceId(mongo,"sysdb","fulltext_process");
			proc.put("_id",id);
			collproc.save(proc);		
			synchronized (fulltextdefines) {
				BasicDBObject fdefine=fulltextdefines.get(key);
				if (fdefine!=null) {
					// The entry is copied before the field is added, so definition objects already
					// returned to callers do not change under them.
					fdefine=new BasicDBObject(fdefine);
					fdefine.put(fname, path);
					fulltextdefines.put(key, fdefine);
				}
			}
			
			// 启动全文事务处理
			ServiceChannel.SendMsg("FullTextService","updatefulltext",null);		
		} 
		catch (Exception e) {
			// Only driver errors close the connection; every path still releases it in finally.
			if (e instanceof MongoException) {
				ConnPollManager.getInstance().closeConnect(mongo);	
			}
			OriLog.getLogger(FullTextManager.class).error(OriLog.logStack(e));
		}
		finally {
			if (mongo!=null)			
				ConnPollManager.getInstance().releaseConnect(mongo);	
			mongo=null;
		}
	}
	
	/**
	 * @see  获得相关数据库的全文索引字段
	 * @param dbname  数据库名
	 * @param collname 表名
	 * @return BasicDBObject 返回一个全文索引字段的HashMap
	 */
	protected static BasicDBObject getFulltextDefine(String dbname,String collname) {
		String key=dbname+"_"+collname;
		synchronized (fulltextdefines) {
			// A hit returns the shared cached instance itself, not a copy.
			if (fulltextdefines.containsKey(key))			// 优先从缓存区取
				return fulltextdefines.get(key);
		}
		BasicDBObject fdefine=new BasicDBObject();
		Mongo mongo = ConnPollManager.getInstance().getConnect();
		// With no connection, an empty definition is returned and not cached, so the next call
		// tries again.
		if (mongo==null)
			return fdefine;
		try {
			// A missing fulltext_define collection also yields an uncached empty definition.
			if (!mongo.getDB(dbname).collectionExists("fulltext_define"))
				return fdefine;
	
			BasicDBObject full=new BasicDBObject();
			full.put("cname",collname);
			DBCollection coll=mongo.getDB(dbname).getCollection("fulltext_define");
			DBCursor cur=coll.find(full);
			try {
				while (cur.hasNext()) {
					DBObject obj=cur.next();
					String path=(String)obj.get("path");
					String fname=(String)obj.get("fname");
					// Records without fname are skipped. A repeated fname keeps the path of the
					// last record read, and a missing path is stored as null.
					if (fname==null)
						continue;
					fdefine.put(fname, path);
				}   
			}
			finally {
				cur.close();
			}
		} 
		catch (Exception e) {
			if (e instanceof MongoException) {
				ConnPollManager.getInstance().closeConnect(mongo);
			}
			OriLog.getLogger(FullTextManager.class).error(OriLog.logStack(e));
			// A definition that is partial at the point of error is returned but never cached.
			return fdefine;
		}
		finally {
			if (mongo!=null)	
				ConnPollManager.getInstance().releaseConnect(mongo);	
			mongo=null;
		}
		// Only a result read without error is cached; one already cached by another call is kept.
		synchronized (fulltextdefines) {
			BasicDBObject cached=fulltextdefines.get(key);
			if (cached!=null)
				return cached;
			fulltextdefines.put(key, fdefine);
		}
		return fdefine;
	}
	
	/**
	 * @see 删除相应的数据库全文索引
	 * @param dbname 数据库名
	 * @param collname 表名
	 */
	protected static void dropTable(String dbname,String collname) {
		String key=dbname+"_"+collname;
		synchronized (fulltextdefines) {
			// Only the cache is cleared; the next getFulltextDefine rereads fulltext_define.
			if (fulltextdefines.containsKey(key)) {
				// 先删除缓冲
				fulltextdefines.remove(key);
			}
		}
	}
	
	/**
	 * @see  衡量输入的词条在全文索引库中出现的频率
	 * @param word  输入词语/语句
	 * @param score 相匹配的评价分数
	 * @param path 词条存放的全文搜索目录
	 * @param dbname 数据库名
	 * @param collname 表名
	 * @param fieldname 列名
	 * @param type 全文索引存储类型
	 * @param operation 特殊操作符
	 * @return  返回衡量的种子数
	 */
	protected static int measureFrequency(Object word,float score,String path,String dbname,String collname,String fieldname,String type,String operation) {
		// Null, missing data, no searcher or a word that is neither String nor byte[] all give a
		// frequency of 0.
		if (word==null)
			return 0;
		if (word instanceof String) {	// String短句
			FullTextSearcher searcher=FullTextConfig.getSearcher();
			if (searcher==null)
				return 0;
			return  searcher.measureFrequency((String)word, score, path, dbname, collname, fieldname, type, operation);
		}
		else if (word instanceof byte[])	// 二进制文档
		{	  
			FullTextSearcher searcher=null;
			byte[] datas=null;
			// Bytes that pass the object id check are turned into a file name using the platform
			// default charset, and the stored stream data is what gets measured.
			if (Utils.isObjectId((byte[])word)) {
				String filename = new String((byte[])word);
				searcher=FullTextConfig.getSearcher();
				StreamData data=FileExchange.getInstance().getContextVariable(filename, false);
				if (data==null) {
					OriLog.getLogger(FullTextManager.class).debug("not find query condition data.");
					return 0;
				}
				datas=data.getData();
			}
			else {
				searcher=FullTextConfig.getSearcher();
				datas=(byte[])word;
			}
			// The searcher lookup happens in both branches, but a null searcher is only caught
			// here, after any data has been loaded.
			if (searcher==null)
				return 0;
			return  searcher.measureFrequency(datas, score, path, dbname, collname, fieldname, type, operation);
		}
		else
			return 0;
	}
	
	/**
	 * @see  取得全文索引查询到的相关数据对象
	 * @param docs 需要依赖的文本数据对象
	 * @param word 输入的文本词条或二进制文档流
	 * @param score 匹配的评价查询门限
	 * @param path  全文搜索索引存储目录
	 * @param dbname 表所属的数据库名字
	 * @param collname 表名
	 * @param fieldname 列名
	 * @param type    全文搜索索引类型
	 * @param operation 特殊操作符
	 * @param nPage   准备获取的页面
	 * @param nPerPage 每页记录数
	 * @return 返回数据集合
	 */
	protected static ArrayList fetchMatchedDocument(HashMap<String,Float> docs,Object word,float score,String path,String dbname,String collname,String fieldname,String type,String operation,Integer nPage,Integer nPerPage) {
		// This empty list is what every early exit returns: null word, unsupported type, missing
		// data or no searcher.
		ArrayList ret=new ArrayList();
		if (word==null)
			return ret;
		FullTextSearcher searcher=null;
		if (word instanceof String) {	// String短句
			searcher=FullTextConfig.getSearcher();
			if (searcher==null)
				return ret;
			return  searcher.fetchMatchedDocument(docs,word, score, path, dbname, collname, fieldname, type, operation,nPage,nPerPage);
		}
		else if (word instanceof byte[]) {	// 二进制文档
			byte[] datas=null;
			if (Utils.isObjectId((byte[])word)) {
				String filename = new String((byte[])word);
				searcher=FullTextConfig.getSearcher();
				// Here the single-argument lookup is used, unlike the call with false in
				// measureFrequency.
				StreamData data=FileExchange.getInstance().getContextVariable(filename);
				if (data==null) {
					OriLog.getLogger(FullTextManager.class).debug("not find query condition data.");
					return ret;
				}
				datas=data.getData();
			}
			else {
				searcher=FullTextConfig.getSearcher();
				datas=(byte[])word;
			}
			if (searcher==null)
				return ret;
			// docs, the score threshold and the paging values nPage and nPerPage are passed to the
			// searcher unchanged.
			return  searcher.fetchMatchedDocument(docs,datas, score, path, dbname, collname, fieldname, type, operation,nPage,nPerPage);
		}
		else
			return ret;
	}

}
