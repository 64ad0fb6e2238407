/*
 * Applies XML write requests to MongoDB and keeps stored binary files and the full-text index in
 * step with each write. The root element's name attribute gives the default database and each
 * child element describes one collection, optionally overriding the database with a dbname
 * attribute. insertOrupdate, update and delete each take the shared client from ConnPollManager,
 * handle the children in order, and stop at the first failed write. Each returns a JSON object
 * with returncode 1 on success, -1 with no connection, -2 with no root element, -3 on an exception
 * and -4 on a failed write, plus one result row per child handled. Because all three methods are
 * synchronized on the single instance, requests run one at a time.
 */
package com.dordenia.data.database;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.WriteResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.bson.types.ObjectId;
import org.dom4j.Element;

/**
 * 内容管理
 *
 */
public class DataManager {
	Logger log = OriLog.getLogger(this.getClass());
	private static DataManager manager = null;
	protected static synchronized DataManager getInstance(){
		if(manager==null)
			manager = new DataManager();
		return manager;
	}
	
	/**
	 * 插入或更新记录，已存在的_id为更新
	 * @param xml
	 * @param datakey  访问数据的密钥
	 * @throws JSONException
	 */
	protected synchronized JSONObject insertOrupdate(String xml,String datakey) throws JSONException{
		JSONObject returnroot = new JSONObject();
		// A null client means getConnect could not connect or log in, so the request is answered
		// without parsing the XML.
		Mongo m = ConnPollManager.getInstance().getConnect();
		if(m==null){
			returnroot.put("returnmsg", "connect db is failure.");
			returnroot.put("returncode",-1);
			return returnroot;
		}
		
		DBCursor cur = null; 
		// Becomes 0 on the first failed write; each later step checks it, so one failure skips the
		// remaining steps and ends the loop.
		int wret = 1;
		try{
			
			Element root = Utils.getRoot(xml);
			if(root==null){
				returnroot.put("returnmsg", "not find root element.");
				returnroot.put("returncode",-2);
				return returnroot;
			}
			
			// Each child is one record to write into the collection named by its name attribute.
			List<Element> collections = root.elements();
			String defdbname = root.attributeValue("name");
			
			JSONArray result = new JSONArray();
			returnroot.put("result", result);
			int recordnum = 0;
			for(Element element_coll : collections){
				String collname = element_coll.attributeValue("name");
				String dbname1 = element_coll.attributeValue("dbname");
				String dbname = (dbname1==null)?defdbname:dbname1;
				BasicDBObject fulltextdefine = FullTextManager.getFulltextDefine(dbname,collname);
			
				DBCollection coll = m.getDB(dbname).getCollection(collname);
					BasicDBObject newobj = DataProcess.fromElement(element_coll,fulltextdefine,datakey);
					// A child that yields no fields still gets a result row without an id, so
					// rownum keeps counting it: three children with an empty second one give rows
					// 0, 1 and 2 and a total of 3.
					if(newobj.size() ==0){
						log.debug("Collection field is null!");
						JSONObject retval = new JSONObject();
						retval.put("rownum", recordnum++);
						retval.put("dbname", dbname);
						retval.put("cname", collname);
						result.put(retval);
						continue;
					}
					DataProcess.setSubID(newobj, dbname,collname,"");
					
					Object _id = null;
					if(newobj.containsField("_id"))
						_id = newobj.get("_id");
					BasicDBObject newfilelist = new BasicDBObject();
					BasicDBObject oldfilelist = new BasicDBObject();
					// Collects the file references carried by the new record into newfilelist
					// before any write happens.
					DataProcess.buildOtherInfos(newobj, "", null, null, null, newfilelist, null);
					BasicDBObject query = null;
					BasicDBObject fulltextinfo =new BasicDBObject();
					String operation="insert";
					if(_id!=null){
						query = new BasicDBObject("_id",_id);
						// A supplied _id is only an update when a record with it already exists;
						// otherwise the record is inserted under that id.
						cur= coll.find(new BasicDBObject("_id",_id));//如果该记录存在，则为更新。
						if(cur.hasNext()){
							operation="update";
							//update the record
							BasicDBObject oldval = (BasicDBObject)cur.next();
							DataProcess.buildOtherInfos(oldval, "", null, null, null, oldfilelist, null);
							//newfilelist表示新的原始图片文件组，其中可能部分文件与oldfilelist中的文件重复，或者该内容没有发生变化，
							//需要删除newfilelist中重复的内容,这些内容无需再进行上传
							//如果newfilelist的内容为空，表示可能没有传递这些文件信息，重新获取一遍
							if(newfilelist.isEmpty())
								DataProcess.getAllIds(new BasicDBObject("_id",_id), newfilelist, coll,null);
						
							//返回非空值表示旧的已没有引用，需要删除的原始内容组的file_id
							BasicDBObject rollbacklists = new BasicDBObject();
							// Phase 1 of the file sync; a non-null result is an error, which
							// aborts the whole request with -4 before this record gets a result
							// row.
							String ret = FileManager.updateBinaryFile(newfilelist,oldfilelist,rollbacklists,dbname,datakey,1);
							if(ret!=null){
								wret = 0;
								break;//出错
							}
	
							//根据新的数据和旧的数据对比出新的数据，即为要更新的数据
							BasicDBObject newval =  DataProcess.compareDataObject(newobj,oldval,dbname,collname,"");
							
							if(newval.size()>0){
								BasicDBObject upddata = new BasicDBObject();
								DataProcess.buildUpdate(newval,"", upddata,false);
								DataProcess.buildOtherInfos(newval, "", null, fulltextinfo, fulltextdefine, null, null);	
								BasicDBObject pushs =(BasicDBObject)upddata.get("$pushAll");
								BasicDBObject pulls =(BasicDBObject)upddata.get("$pullAll");
								BasicDBObject subsets =(BasicDBObject)upddata.get("$set");
								BasicDBObject unsets =(BasicDBObject)upddata.get("$unset");	
								BasicDBObject incsets =(BasicDBObject)upddata.get("$inc");	
								// buildUpdate groups changes under operator keys; each operator is
								// taken out here so only plain field values are left for the first
								// $set, and the operators are then applied one by one.
								if( incsets!=null )
									upddata.remove("$inc");
								if(unsets!=null )
									upddata.remove("$unset");
								if(pushs!=null)
									upddata.remove("$pushAll");
								if(pulls!=null)
									upddata.remove("$pullAll");
								if(subsets!=null)	
									upddata.remove("$set");
								if(upddata.size()>0){
									com.mongodb.WriteResult wres1 = coll.updateMulti(query, new BasicDBObject("$set", upddata));
								
									if(wres1.getLastError().getErrorMessage()!=null){
										log.error("Error message = "+wres1.getLastError().getErrorMessage());		
										wret = 0;
									}
								}
															
								// Order is $set, $inc, $unset, removal of subdocuments, update of
								// subdocuments, then $pushAll, each only while every earlier step
								// has succeeded.
								if(wret==1&&incsets!=null && incsets.size()>0){
									com.mongodb.WriteResult wres2 = coll.updateMulti(query, new BasicDBObject("$inc", incsets));
								
									if(wres2.getLastError().getErrorMessage()!=null){
										log.error("Error message = "+wres2.getLastError().getErrorMessage());		
										wret = 0;
									}
								}
								if(wret==1&&unsets!=null && unsets.size()>0){
									com.mongodb.WriteResult wres2 = coll.updateMulti(query, new BasicDBObject("$unset", unsets));
								
									if(wres2.getLastError().getErrorMessage()!=null){
										log.error("Error message = "+wres2.getLastError().getErrorMessage());		
										wret = 0;
									}
								}
								if(wret==1&&pulls!=null && pulls.size()>0){
									wret = DataProcess.removeSubDocument(pulls, query, coll, _id, fulltextdefine, dbname);
								}
								if(wret==1&&subsets!=null && subsets.size()>0){
									wret = DataProcess.updateSubDocument(subsets, dbname, _id, fulltextdefine, fulltextinfo,coll);

								}
								if(wret==1&&pushs!=null && pushs.size()>0){
									com.mongodb.WriteResult wres3 = coll.updateMulti(query, new BasicDBObject("$pushAll", pushs));
								
									if(wres3.getLastError().getErrorMessage()!=null){
										log.error("Error message = "+wres3.getLastError().getErrorMessage());
										wret = 0;
									}
								}
								pulls=null;subsets=null;pushs=null;
							}
							// Phase 2 of the file sync runs after the writes with the same lists
							// and rollbacklists filled in phase 1.
							FileManager.updateBinaryFile(newfilelist,oldfilelist,rollbacklists,dbname,datakey,2);
							oldval = null;newval = null;
						}
						else{
							//从newobj中生成要更新的值
							DataProcess.buildInsert(newobj);
							DataProcess.buildOtherInfos(newobj, "", null, fulltextinfo, fulltextdefine, null, null);	
							BasicDBObject rollbacklists = new BasicDBObject();
							// Files are stored before the record is saved; a file error aborts the
							// loop and the record is never written.
							String ret = FileManager.updateBinaryFile(newfilelist,oldfilelist,rollbacklists,dbname,datakey);
							if(ret!=null){
								wret = 0;
								break;//出错
							}
							com.mongodb.WriteResult wres = coll.save(newobj);
							if(wres.getLastError().getErrorMessage()!=null){
								log.error("Error message = "+wres.getLastError().getErrorMessage());		
								wret = 0;
							}
						}
						// Closed here on the normal path; a break out of the loop leaves the
						// cursor open, and the finally block closes it.
						cur.close();
						cur = null;
					}else{
						// With no _id in the request, a new ObjectId is generated as a string so
						// the result row and the index can report it.
						_id = new org.bson.types.ObjectId().toStringMongod();
						query = new BasicDBObject("_id",_id);
						newobj.put("_id", _id);
						//生成要更新的值
						DataProcess.buildInsert(newobj);
						DataProcess.buildOtherInfos(newobj, "", null, fulltextinfo, fulltextdefine, null, null);
						
						BasicDBObject rollbacklists = new BasicDBObject();
						String ret = FileManager.updateBinaryFile(newfilelist,oldfilelist,rollbacklists,dbname,datakey);
						if(ret!=null){
							wret = 0;
							break;//出错
						}
						com.mongodb.WriteResult wres = coll.save(newobj);

						if(wres.getLastError().getErrorMessage()!=null){
							log.error("Error message = "+wres.getLastError().getErrorMessage());		
							wret = 0;
						}		
					}
				//返回一个响应
				JSONObject retval = new JSONObject();
				retval.put("rownum", recordnum++);
				retval.put("dbname", dbname);
				retval.put("cname", collname);
				retval.put("id", _id);
				result.put(retval);
				//以下更新索引
				if(wret!=1)
					break;
				log.debug("insert wret = "+wret+" , id="+_id);
				// operation is "update" only when an existing record was found, otherwise
				// "insert", so the index entry is changed or created to match.
				IndexManager.getInstance().updateFulltextDocument(fulltextdefine, dbname, collname, _id, fulltextinfo, operation,datakey);
				coll = null;
			}
			// total and size are both the number of children handled, counting empty ones.
			returnroot.put("total", recordnum);
			returnroot.put("size", recordnum);
		}catch(Exception e1){
			// A driver exception closes the shared client so the next request reconnects;
			// releaseConnect in the finally block then sees no cached client and does nothing.
			if(e1 instanceof MongoException)
				ConnPollManager.getInstance().closeConnect(m);
			returnroot.put("returnmsg", "exception!"+e1.getMessage());
			returnroot.put("returncode",-3);
			log.error(OriLog.logStack(e1));
			return returnroot;
		}
		finally{
		    if(cur!=null)
		    	cur.close();
		    if(m!=null)
		    	ConnPollManager.getInstance().releaseConnect(m);
		    m = null;
		}
	
		if(wret==1){
			returnroot.put("returncode",1);
			return returnroot;
		}else{
			returnroot.put("returncode",-4);
			returnroot.put("returnmsg","db operation is error!");
			return returnroot;
		}
	}
	
	
	/**
	 * Each child holds a filter element that selects the records and a collection element that
	 * names the target collection and carries the new values, and one child can change many
	 * records. Matching ids are read before any write so the file and index steps apply to the
	 * same record set. With two children matching 4 and 0 records, total is 4 and size is 2.
	 */
	protected synchronized JSONObject update(String xml,String datakey) throws JSONException{
		Mongo m = ConnPollManager.getInstance().getConnect();
		JSONObject returnroot = new JSONObject();
		int wret = 1;
		if(m==null){
			returnroot.put("returnmsg", "connect db is failure.");
			returnroot.put("returncode",-1);
			return returnroot;
		}
	
		try{		
			Element root = Utils.getRoot(xml);
			if(root==null){
				returnroot.put("returnmsg", "not find root element.");
				returnroot.put("returncode",-2);
				return returnroot;
			}
			
			List<Element> collections = root.elements();
			String defdbname = root.attributeValue("name");
			
			JSONArray result = new JSONArray();
			returnroot.put("result", result);
			int recordnum = 0;
			int totals = 0;
			for(Element element_coll : collections){
				Element eupdate =element_coll.element("collection");
				String dbname1 = element_coll.attributeValue("dbname");
				String dbname = (dbname1==null)?defdbname:dbname1;
				String collname = eupdate.attributeValue("name");
				int totalsize=0;
				DBCollection coll = m.getDB(dbname).getCollection(collname);
				BasicDBObject fulltextdefine = FullTextManager.getFulltextDefine(dbname,collname);
				
					//query是指更新的条件语句
				Element equery = element_coll.element("filter");
					BasicDBObject oldfileobj = new BasicDBObject();
				BasicDBObject query = DataProcess.queryFromElement(equery,fulltextdefine,null,dbname,collname,null,null);

				//获取符合条件的记录_id
				ArrayList docid = (ArrayList)DataProcess.getAllIds(query, oldfileobj,coll,null).get("_id");
			
				// No match gives a row with size 0 and moves on; this is not counted as a failure.
				if(docid==null || docid.isEmpty()){
					log.debug("====>not find record");
					JSONObject retval = new JSONObject();
					retval.put("rownum", recordnum++);
					retval.put("dbname", dbname);
					retval.put("cname", collname);
					retval.put("size", 0);
					result.put(retval);
					continue;
				}else
					totalsize = docid.size();
				
				//获得更新的信息
				BasicDBObject updobj = DataProcess.fromElement(eupdate,fulltextdefine,datakey);
				DataProcess.setSubID(updobj, dbname,collname,"");
				BasicDBObject fulltextinfo = new BasicDBObject();
				BasicDBObject updatefield = new BasicDBObject();
				
				//生成全文的更新信息
				DataProcess.buildOtherInfos(updobj, "", null, fulltextinfo, fulltextdefine, null, updatefield);
				//生成要更新的值
				BasicDBObject updobjs = new BasicDBObject();
				DataProcess.buildUpdate(updobj, "", updobjs,true);
				BasicDBObject unsets =(BasicDBObject)updobjs.get("$unset");	
				BasicDBObject incsets =(BasicDBObject)updobjs.get("$inc");	
				BasicDBObject pulls =(BasicDBObject)updobjs.get("$pullAll");
				if( incsets!=null)
					updobjs.remove("$inc");
				if(unsets!=null)
					updobjs.remove("$unset");
				if(pulls!=null)
					updobjs.remove("$pullAll");
				
				// Keeps _id out of the $set so a request cannot overwrite record ids.
				updobjs.remove("_id");//防止插入_id
				
				//删除子文档
				if(pulls!=null && pulls.size()>0){
					// Subdocument removal runs first, then $inc and $unset, each skipped once an
					// earlier step has failed.
					wret = DataProcess.removeSubDocument(pulls, query, coll, docid, fulltextdefine, dbname);
					
				}
				if(wret==1&&incsets!=null && incsets.size()>0){
					com.mongodb.WriteResult wres2 = coll.updateMulti(query, new BasicDBObject("$inc", incsets));
				
					if(wres2.getLastError().getErrorMessage()!=null){
						log.error("Error message = "+wres2.getLastError().getErrorMessage());		
						wret = 0;
					}
				}
				if(wret==1&&unsets!=null && unsets.size()>0){
					com.mongodb.WriteResult wres2 = coll.updateMulti(query, new BasicDBObject("$unset", unsets));
				
					if(wres2.getLastError().getErrorMessage()!=null){
						log.error("Error message = "+wres2.getLastError().getErrorMessage());		
						wret = 0;
					}
				}
				//处理子文档的更新
				BasicDBObject subdatas = new BasicDBObject();
				// Changes aimed at subdocuments are split out into subdatas; what remains in
				// updobjs is applied with a plain $set.
				BasicDBObject subfields = DataProcess.getSubDocumentFromData(subdatas,updobjs);
				if(subfields.size()>0){
					//更新子文档
					DBCursor cur = coll.find(query);
					ArrayList<BasicDBObject> objs = new ArrayList<BasicDBObject>();
					while(cur.hasNext()){
						BasicDBObject obj = (BasicDBObject)cur.next();
						DataProcess.setSubDocumentFromData(subdatas,obj);
						objs.add(obj);
					}
					cur.close();
					for(BasicDBObject obj : objs){
						coll.save(obj);
					}
				}
				
				if(updobjs.size()>0){
					log.debug("updobjs = "+updobjs);
					com.mongodb.WriteResult wres = coll.updateMulti(query, new BasicDBObject("$set", updobjs));
				
					if(wres.getLastError().getErrorMessage()!=null){
						log.error("Error message = "+wres.getLastError().getErrorMessage());		
						wret = 0;
					}
				}
				// A failed write adds a row with size 0 and ends the loop, so file and index sync
				// are skipped for this collection.
				if(wret!=1){
					JSONObject retval = new JSONObject();
					retval.put("rownum", recordnum++);
					retval.put("dbname", dbname);
					retval.put("cname", collname);
					retval.put("size", 0);
					result.put(retval);
					break;
				}
				//新的数据newfilelist，旧的数据oldfileobj,再更新FILE
				BasicDBObject newfilelist = new BasicDBObject();
				// The file references are re-read from the updated records by id and compared with
				// the ones captured before the writes.
				DataProcess.getAllIds(new BasicDBObject("_id",new BasicDBObject("$in",docid)), newfilelist, coll, null);
				//FILE更新,rollbacklists返回需要回滚的内容
				BasicDBObject rollbacklists = new BasicDBObject();
				FileManager.updateBinaryFile(newfilelist,oldfileobj,rollbacklists,dbname,datakey);
				if(rollbacklists.size()>0){
					// Files that could not be stored are reverted in the records through
					// rollbacklists.
					DataProcess.rollbackBinaryData(coll, rollbacklists, new BasicDBObject("_id",new BasicDBObject("$in",docid)));
				}
			
				//全文处理,先删除旧的索引，再增加新的
				IndexManager.getInstance().updateFulltextDocument(fulltextdefine, dbname, collname, docid, updatefield, "delete",null);
				IndexManager.getInstance().updateFulltextDocument(fulltextdefine, dbname, collname, docid, fulltextinfo, "insert",datakey);
				if(wret!=1)
					break;
				
				coll = null;
				log.debug("update ret ="+wret+",records = "+totalsize);
				JSONObject retval = new JSONObject();
				retval.put("dbname", dbname);
				retval.put("rownum", recordnum++);
				retval.put("cname", collname);
				retval.put("size", totalsize);
				result.put(retval);
				// total sums the records matched per child, while size counts the children.
				totals+=totalsize;
			}
			returnroot.put("total", totals);
			returnroot.put("size", recordnum);
		}
		catch(Exception e1){
			if(e1 instanceof MongoException)
				ConnPollManager.getInstance().closeConnect(m);
			returnroot.put("returnmsg", "exception!"+e1.getMessage());
			returnroot.put("returncode",-3);
			log.error(OriLog.logStack(e1));
			return returnroot;
		}
		finally{
	    	if(m!=null)
	    		ConnPollManager.getInstance().releaseConnect(m);
	    	m = null;
		}
		if(wret==1){
			returnroot.put("returncode",1);
			return returnroot;
		}else{
			returnroot.put("returnmsg","database operation is error!");
			returnroot.put("returncode","-4");
			return returnroot;
		}
	}
	
	/**
	 * Removes the records matched by each child's filter element, then their files and index
	 * entries. Matching ids and file references are collected before removal, since they can no
	 * longer be read afterwards. With children matching 3 and 0 records, the rows have sizes 3 and
	 * 0, total is 3 and size is 2.
	 */
	protected synchronized JSONObject delete(String xml) throws JSONException{
		Mongo m = ConnPollManager.getInstance().getConnect();
		JSONObject returnroot = new JSONObject();
		int wret = 1;
		if(m==null){
			returnroot.put("returnmsg", "connect db is failure.");
			returnroot.put("returncode",-1);
			return returnroot;
		}
	
		try{
			
			Element root = Utils.getRoot(xml);
			if(root==null){
				returnroot.put("returnmsg", "not find root element.");
				returnroot.put("returncode",-2);
				return returnroot;
			}
			
			List<Element> collections = root.elements();
			String defdbname = root.attributeValue("name");
			
			JSONArray result = new JSONArray();
			returnroot.put("result", result);
			int recordnum = 0;
			int totals = 0;
			for(Element element_coll : collections){
	
				String collname = element_coll.attributeValue("name");
				String dbname1 = element_coll.attributeValue("dbname");
				String dbname = (dbname1==null)?defdbname:dbname1;
				DBCollection coll = m.getDB(dbname).getCollection(collname);
				BasicDBObject fulltextdefine = FullTextManager.getFulltextDefine(dbname,collname);
			
					//获得删除条件
					Element equery = element_coll.element("filter");
					BasicDBObject fileobj = new BasicDBObject();
					BasicDBObject query = DataProcess.queryFromElement(equery,fulltextdefine,null,dbname,collname,null,null);
				
					ArrayList docid = (ArrayList)DataProcess.getAllIds(query, fileobj,coll,null).get("_id");

					// A filter that matches nothing gives a row with size 0 and is not an error.
					if(docid==null || docid.isEmpty()){
						log.debug("====> not find record.");
						JSONObject retval = new JSONObject();
						retval.put("dbname", dbname);
						retval.put("cname", collname);
						retval.put("rownum", recordnum++);
						retval.put("size", 0);
						result.put(retval);
						continue;
					}
				
					//删除数据，删除原始图片
					com.mongodb.WriteResult wres = coll.remove(query);
				
					if(wres.getLastError().getErrorMessage()!=null){
						log.error("Error message = "+wres.getLastError().getErrorMessage());		
						wret =0;
					}
					// A failed remove ends the loop before this child gets a result row or any
					// file or index change.
					if(wret!=1)
						break;
					// An empty new file list is passed against the removed records' file list, so
					// none of their files are kept as references.
					FileManager.updateBinaryFile(new BasicDBObject(),fileobj,new BasicDBObject(),dbname,null);
					
					//索引处理
					IndexManager.getInstance().updateFulltextDocument(fulltextdefine, dbname, collname, docid, null, "delete",null);
				log.debug("delete ret ="+wret);
				JSONObject retval = new JSONObject();
				retval.put("dbname", dbname);
				retval.put("cname", collname);
				retval.put("rownum", recordnum++);
				retval.put("size", docid.size());
				result.put(retval);
				totals+=docid.size();
			}
			returnroot.put("total",totals);
			returnroot.put("size", recordnum);
		}
		catch(Exception e1){
			if(e1 instanceof MongoException)
				ConnPollManager.getInstance().closeConnect(m);
			returnroot.put("returnmsg", "exception!"+e1.getMessage());
			returnroot.put("returncode",-3);
			log.error(OriLog.logStack(e1));
			return returnroot;
		}
		finally{
	    	if(m!=null)
	    		ConnPollManager.getInstance().releaseConnect(m);
	    	m = null;
		}
		if(wret==1){
			returnroot.put("returncode",1);
			return returnroot;
		}else{
			returnroot.put("returnmsg","db operation is error!");
			returnroot.put("returncode",-4);
			return returnroot;
		}
	}
	
}
