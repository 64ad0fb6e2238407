/*
 * Maps entity classes to table names, turns entities and filter maps into SQL text, runs that text
 * through a shared SQL storage service, and converts JSON result rows back into entities. Entities
 * pass through JsonUtil.entityToJson, whose keys become column names; getFilter and getSets render
 * the values into where and set clauses. Most message queries take a list of MessageStatus
 * templates, render each as an and-joined group, OR the groups together and apply them to the
 * status table, usually as a subquery that selects message ids. Each call treats a "returncode" of
 * 1 as success, and caught exceptions are logged and turned into false, an empty list, zero or
 * null. The single instance is created lazily by getInstance, and its constructor fills the static
 * service fields that the instance methods depend on.
 */
package com.dordenia.app.channel.access;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.JsonUtil;
import com.dordenia.framework.datastore.service.FileStorageService;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataAccess {
	/**
	 * Shared by every instance method to log caught exceptions.
	 */
	protected static Logger logger = OriLog.getLogger(DataAccess.class);
	/**
	 * Lazily created single instance, handed out only through getInstance.
	 */
	private static DataAccess inst = null;
	/**
	 * Static, but assigned only in the private constructor, so it is set once getInstance has run.
	 * The static helpers getFilter, getSets and getLike never touch it.
	 */
	private static SQLStorageService service;
	/**
	 * Used only by saveFile and getFile to move file content in and out of the data column of
	 * channel_file rows.
	 */
	private static FileStorageService fileStorageService;
	
	/**
	 * Keyed by the exact runtime class, so a subclass of a mapped entity finds no entry. Every
	 * query below builds its table name from this map.
	 */
	private HashMap<Class, String> tableName = new HashMap<Class, String>();

	/**
	 * Synchronized so that two threads calling this for the first time cannot build two instances
	 * and overwrite the static service fields twice.
	 */
	public static synchronized DataAccess getInstance() {
		if (inst == null){
			inst = new DataAccess();
		}
		
		return inst;
	}

	/**
	 * Private so that instances come only from getInstance. The constructor also fills the static
	 * service fields.
	 */
	private DataAccess() {
		
		service = SQLStorageService.getInstance();
		fileStorageService = FileStorageService.getInstance();
		
		// These names are used bare in executeSQL text, while service.query and service.delete
		// receive them with a "user." prefix.
		tableName.put(UserAccount.class, "channel_useraccount");
		tableName.put(Contact.class, "channel_contact");
		tableName.put(ContactAccount.class, "channel_contactaccount");
		tableName.put(ComMessage.class, "channel_message");
		tableName.put(MessageContent.class, "channel_msgcontent");
		tableName.put(MessageAttachment.class, "channel_msgattachment");
		tableName.put(MsgChnlProperty.class, "channel_msgchnlproperty");
		tableName.put(MessageStatus.class, "channel_msgstatus");
		tableName.put(EMailMeta.class, "channel_emailmeta");
        tableName.put(ChannelDef.class, "channel_channel");
	}

	/**
	 * 保存单个实体至数据库
	 * @param entity 实体
	 * @return 保存成功返回true，否则返回false
	 */
	public <T> Boolean saveEntity(T entity) {
        // Wraps the single entity in a one-element list so that it goes through the same batch
        // insert path.
        List<T> entities=new ArrayList<T>();
        entities.add(entity);
        return saveEntities(entities);
	}
	
	/**
	 * 保存多个实体至数据库
	 * @param entities 实体列表
	 * @return 保存成功返回true，否则返回false
	 */
	public <T> Boolean saveEntities(List<T> entities) {
        // Builds one multi-row insert for all entities, so all of them must be of the same mapped
        // class. The table is taken from the first element.
        Boolean ret = false;

        // A null or empty list counts as success and touches no database.
        if (entities == null ||
        	entities.isEmpty()) {
        	ret = true;
        	return ret;
        }
        
        try {
        	// Collects the union of JSON keys across all entities, so one column list covers
        	// entities that expose different properties. For example, {id, name} and {id, seen}
        	// give the columns id, name and seen.
        	Set<String> keySet = new HashSet<String>();
        	
        	for (Object object : entities) {
                JSONObject json = JsonUtil.entityToJson(object);
                keySet.addAll(json.getMap().keySet());
			}
        	        	
        	// Copying the set into a list fixes one key order, which both the column list and
        	// every value tuple follow, so the columns and values line up.
        	List<String> keys = new ArrayList<String>(keySet);
                	
        	String fields = " (";
        	for (String key : keys) {
				fields += key + ",";
			}
        	// Drops the trailing comma, so " (id,name," becomes " (id,name" before ") " closes the
        	// list.
        	fields = fields.substring(0, fields.length() - 1);
        	fields += ") ";
        	
			// Each entity adds one "(…)," tuple, giving a statement of the form values (..),(..).
			String values = "values ";

			for (Object object : entities) {
				// Converts the entity again so that each tuple is filled in the shared key order.
				JSONObject json = JsonUtil.entityToJson(object);
	        	
	        	values += "(";
	        	for (String key : keys) {
	        		// A key this entity reports as null is written as an empty string literal, not
	        		// SQL null. In the example above, the first entity gets '' for seen.
	        		if (json.isNull(key)) {
	    				values += "'',";
					} else if (json.opt(key) instanceof String) {
	    				values += "'"
	    						+ DataStoreUtil
	    						.sqlEscapeSingleQuote(json.optString(key))
	    						+ "',";
					} else if (json.opt(key) instanceof byte[]) {
	    				// Byte arrays are written as quoted text of the form binary(…), built by
	    				// Utils.binaryToString.
	    				values += "'binary("
	    						+ Utils.binaryToString((byte[])json.opt(key))
	    						+ ")',";
					} else if (json.opt(key) instanceof Integer) {
	    				// Only Integer values are left unquoted. Long, Double and Boolean fall to
	    				// the branch below and are written as quoted toString text, so a Boolean
	    				// becomes 'true' or 'false' here, while getFilter and getSets render it as
	    				// 1 or 0.
	    				values += json.opt(key) + ",";
					} else {
	    				values += "'"
	    						+ DataStoreUtil
	    						.sqlEscapeSingleQuote(json.opt(key).toString()) 
	    						+ "',";
					}
				}
	        	// Replaces the last comma of the tuple with its closing parenthesis.
	        	values = values.substring(0, values.length() - 1);
	        	values += "),";
			}
			// Removes the comma left after the final tuple.
			values = values.substring(0, values.length() - 1);
            
        	// The table name comes from the first entity only, which is why the list has to be
        	// homogeneous.
        	String sql = "insert into "
                    + tableName.get(entities.get(0).getClass())
                    + fields
                    + values;
        	
            // Success requires the service to report returncode 1 for the whole statement, so
            // either every row is accepted or the call reports false.
            JSONObject saveRet = service.executeSQL(sql);
            
            if (saveRet.getInt("returncode") == 1) {
                ret = true;
            }
        } catch (JSONException ex) {
            logger.error(ex);
            ret = false;
        }
        
        return ret;
	}
	
	/**
	 * 依据实体对象的非空属性删除数据库中符合要求的实体
	 * @param selective 实体对象
	 * @return 删除数据成功返回true,否则返回false
	 */
	public <T> Boolean delEntity(T selective) {
		// Each entry of the entity's JSON map becomes a key = value test, and the tests are joined
		// with and to form the delete condition.
		Boolean ret = false;
		
		try {
			// The delete goes through service.delete on the "user."-prefixed table, not through
			// raw SQL.
			JSONObject saveRet = service.delete("user."
							+ tableName.get(selective.getClass()), 
							getFilter(
									JsonUtil
									.entityToJson(selective)
									.getMap()));
			
			if (saveRet.getInt("returncode") == 1) {
				ret = true;
			}
		} catch (Exception ex) {
			logger.error(ex);
			ret = false;
		}
		
		return ret;
	}

	/**
	 * 依据selective实体对象的非空属性更新数据库中对应实体的属性为entity的相应属性值
	 * @param entity 实体
	 * @param selective 实体对象
	 * @return 更新数据成功返回true,否则返回false
	 */
	public <T> Boolean updateEntity(T entity, T selective) {
		Boolean ret = false;
		
		try {
			// The set clause comes from the entity's JSON. If it renders empty, the method reports
			// success without issuing any update.
			String sets = getSets(JsonUtil.entityToJson(entity));
	    	if (sets.isEmpty()) {
				return true;
			}
			
			// The where clause comes from the selective entity's JSON. If it renders empty, no
			// where is added and the update applies to every row of the table.
			String condition = getFilter(
					JsonUtil
					.entityToJson(selective)
					.getMap());
	    	
	    	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
	    	
	    	// The update runs as raw SQL on the bare table name, without the "user." prefix.
	    	JSONObject saveRet = service.executeSQL("update "
			            + tableName.get(entity.getClass()) 
			            + " set "
			            + sets
			            + condition);
			
			if (saveRet.getInt("returncode") == 1) {
				ret = true;
			}
		} catch (Exception ex) {
			logger.error(ex);
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * 依据给定量的检索条件查询相应实体并进行返回
	 * 变量的非空值及clazz类型决定对应数据表，非空值键名应与数据表属性名称对应
	 * @param clazz 实体类型
	 * @param filters 条件量集合
	 * @return 包含相应属性的实体集合列表，不包含数据则返回空列表
	 */
	public <T> List<T> get(Class<T> clazz, HashMap<String, Object> filters, String orderby) {
		// "*" asks for all columns.
		return get(clazz, "*", filters, orderby);
	}
	
	/**
	 * 依据给定量的检索条件查询相应实体并进行返回
	 * 变量的非空值及clazz类型决定对应数据表，非空值键名应与数据表属性名称对应
	 * @param clazz 实体类型
	 * @param fieldlists 数据字段列表
	 * @param filters 条件量集合
	 * @return 包含相应属性的实体集合列表，不包含数据则返回空列表
	 */
    public <T> List<T> get(Class<T> clazz, String fieldlists, HashMap<String, Object> filters, String orderby) {
    	// The map is rendered through getFilter, so list values become in (…) tests and other
    	// values become = tests.
    	return get(clazz, 
    			fieldlists, 
				getFilter(filters),
				orderby);
    }
	
	/**
	 * 依据给定量的检索条件查询相应实体并进行返回
	 * 变量的非空值及clazz类型决定对应数据表，非空值键名应与数据表属性名称对应
	 * @param clazz 实体类型
	 * @param fieldlists 数据字段列表
	 * @param condition 检索条件串
	 * @param orderby 排序方法
	 * @return 包含相应属性的实体集合列表，不包含数据则返回空列表
	 */
	public <T> List<T> get(Class<T> clazz, String fieldlists, String condition, String orderby) {
		// The condition passed in must not start with "where", because the service receives it
		// separately from the table and field list.
		List<T> entitys = new ArrayList<T>();

        try {
            // The field list, condition and order-by text are passed to service.query as separate
            // arguments, not joined into one SQL string.
            JSONObject query = service.query(
                    "user." + tableName.get(clazz),
                    fieldlists,
                    condition,
                    orderby);
            
            // Each result row is turned into an instance of clazz. A returncode other than 1, or a
            // missing result array, leaves the list empty.
            if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query
						.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(
                                dataArray.optJSONObject(i),
                                clazz));
                    }
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }

        return entitys;		
	}
	
	/**
	 * 对各msgStatus对应的消息按useraccid计数
	 */
    public Map<String, Integer> countMsgForUserAcc(List<MessageStatus> msgStatuses) {
    	// Builds one OR condition from the templates. For example, {useraccid:'u1', seen:false}
    	// and {useraccid:'u2'} give "where (useraccid = 'u1' and seen = 0)or (useraccid = 'u2')",
    	// with the key order inside a group following the HashMap.
    	Map<String, Integer> counts = new HashMap<String, Integer>();

        try {
        	String condition = "";
        	for (MessageStatus msgStatus : msgStatuses) {
        		
        		String filterString = 
        				getFilter(
            					JsonUtil
            					.entityToJson(msgStatus)
            					.getMap());
        		
        		// A template whose JSON renders no filter adds no group, so it does not widen the
        		// match to every row.
        		if (!filterString.isEmpty()) {
            		condition += "or ("
                			+ filterString
                			+ ")";
            		
				}
			}
        	// Every group is prefixed with "or", so the first occurrence in the string is always
        	// the leading one. Removing it leaves " (A)or (B)".
        	condition = condition.replaceFirst("or", "");
        	
        	// With no usable templates, no where is added and every status row is counted.
        	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
        	
        	condition += " group by useraccid";

            // Counting distinct messageid means that several status rows for one message in the
            // same user account count once.
            String sql = "select useraccid, count(distinct messageid) from "
            		+ tableName.get(MessageStatus.class)
            		+ condition;
            
            JSONObject query = service.executeSQL(sql);
            
            if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query
						.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                    	// The count is read under a key equal to the expression text in the select
                    	// list, so the two strings must be kept identical.
                    	counts.put(
                    			dataArray.optJSONObject(i).optString("useraccid"),
                    			dataArray.optJSONObject(i).optInt("count(distinct messageid)"));
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }

        return counts;		
    }
	
	/**
	 * 对各msgStatus对应的消息计数
	 */
    public Integer countMsgForStatus(List<MessageStatus> msgStatuses) {
        // Counts the distinct messages matched by the OR of the templates. Any failure, an empty
        // result or a caught exception gives 0.
        try {
        	String condition = "";
        	for (MessageStatus msgStatus : msgStatuses) {
        		
        		String filterString = 
        				getFilter(
            					JsonUtil
            					.entityToJson(msgStatus)
            					.getMap());
        		
        		if (!filterString.isEmpty()) {
            		condition += "or ("
                			+ filterString
                			+ ")";
            		
				}
			}
        	condition = condition.replaceFirst("or", "");

        	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
        	
            // The alias "count" is the key read back below.
            String sql = "select count(distinct messageid) as count from "
            		+ tableName.get(MessageStatus.class)
            		+ condition;
            
            JSONObject query = service.executeSQL(sql);
            
            if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query
						.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                	return dataArray.optJSONObject(0).optInt("count");
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }

        return 0;		
    }
	
	/**
	 * 对各msgStatus对应的消息按conaccid计数
	 */
    public Map<String, Integer> countMsgForConAcc(List<MessageStatus> msgStatuses) {
    	// The same ORed template condition as in countMsgForUserAcc, but the result is grouped per
    	// contact account.
    	Map<String, Integer> counts = new HashMap<String, Integer>();

        try {
        	String condition = "";
        	for (MessageStatus msgStatus : msgStatuses) {
        		
        		String filterString = 
        				getFilter(
            					JsonUtil
            					.entityToJson(msgStatus)
            					.getMap());
        		
        		if (!filterString.isEmpty()) {
            		condition += "or ("
                			+ filterString
                			+ ")";
            		
				}
			}
        	condition = condition.replaceFirst("or", "");

        	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
        	
        	condition += " group by conaccid";
        	
            // The map keys are the conaccid values as strings, and the values are distinct message
            // counts.
            String sql = "select conaccid, count(distinct messageid) from "
            		+ tableName.get(MessageStatus.class)
            		+ condition;
            
            JSONObject query = service.executeSQL(sql);
            
            if (query.getInt("returncode") == 1) {
				JSONArray dataArray = 
						query
						.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                    	counts.put(
                    			dataArray.optJSONObject(i).optString("conaccid"),
                    			dataArray.optJSONObject(i).optInt("count(distinct messageid)"));
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }

        return counts;		
    }
	
	/**
	 * 依据msgStatus获取对应的ContactAccount
	 * @param msgStatuses
	 * @return 包含相应属性的实体集合列表，不包含数据则返回空列表
	 */
	public List<ContactAccount> getContactAccounts(List<MessageStatus> msgStatuses) {
		// Finds the contact accounts referenced by the status rows that match the templates.
		List<ContactAccount> entitys = new ArrayList<ContactAccount>();

        try {
        	String condition = "";
        	for (MessageStatus msgStatus : msgStatuses) {
        		
        		String filterString = 
        				getFilter(
            					JsonUtil
            					.entityToJson(msgStatus)
            					.getMap());
        		
        		if (!filterString.isEmpty()) {
            		condition += "or ("
                			+ filterString
                			+ ")";
            		
				}
			}
        	condition = condition.replaceFirst("or", "");

        	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
        	
        	// The status condition, together with its own "where", is nested inside the subquery,
        	// and the outer where then tests conaccid against that subquery. An empty template
        	// list makes the subquery cover every status row.
        	condition = "conaccid in (select conaccid from "
        			+ tableName.get(MessageStatus.class)
        			+ condition
        			+ ")";
            
        	String sql = "select * from "
        			+ tableName.get(ContactAccount.class)
        			+ " where "
        			+ condition;
        	
            JSONObject query = service.executeSQL(sql);
            
            if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query
						.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(
                                dataArray.optJSONObject(i),
                                ContactAccount.class));
                    }
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }

        return entitys;		
	}
	
	/**
	 * 依据msgStatuses获取各联系人账号最新接收的消息
	 * @param msgStatuses
	 * @return 包含相应属性的实体集合列表，不包含数据则返回空列表
	 */
	public List<ComMessage> getNewestMsgForConAcc(List<MessageStatus> msgStatuses) {
		// Loads whole message rows for the message ids selected from status rows grouped by
		// contact account.
		List<ComMessage> entitys = new ArrayList<ComMessage>();

        try {
        	String condition = "";
        	for (MessageStatus msgStatus : msgStatuses) {
        		
        		String filterString = 
        				getFilter(
            					JsonUtil
            					.entityToJson(msgStatus)
            					.getMap());
        		
        		if (!filterString.isEmpty()) {
            		condition += "or ("
                			+ filterString
                			+ ")";
            		
				}
			}
        	condition = condition.replaceFirst("or", "");

        	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
        	
        	// The derived table picks one messageid per conaccid group alongside
        	// max(receiveddate), and the outer query then loads those messages from the message
        	// table.
        	JSONObject query = service.executeSQL(
                    "select * from "
            		+ tableName.get(ComMessage.class)
            		+ " where messageid in ("
        			+ "select messageid from ("
        			+ "select messageid, max(receiveddate) from "
            		+ tableName.get(MessageStatus.class)
            		+ condition
            		+ " group by conaccid))");
            
            if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(
                                dataArray.optJSONObject(i),
                                ComMessage.class));
                    }
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }

        return entitys;		
	}
	
	/**
	 * 依据msgStatuses按接收时间倒序分页获取Message
	 * @param msgStatuses
	 * @param offset
	 * @param limit
	 */
	public List<ComMessage> getMessages(List<MessageStatus> msgStatuses, int offset, int limit) {
		// A null or empty template list leaves the condition empty, so every status row qualifies.
		List<ComMessage> entitys = new ArrayList<ComMessage>();
		
        try {
        	String condition = "";
        	if (msgStatuses != null &&
        			!msgStatuses.isEmpty()) {
            	for (MessageStatus msgStatus : msgStatuses) {
            		
            		String filterString = 
            				getFilter(
                					JsonUtil
                					.entityToJson(msgStatus)
                					.getMap());
            		
            		if (!filterString.isEmpty()) {
                		condition += "or ("
                    			+ filterString
                    			+ ")";
                		
    				}
    			}
            	condition = condition.replaceFirst("or", "");
			}        	
        	
        	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
        	
        	// Paging runs inside the subquery over status rows ordered newest first. For example,
        	// limit 20 offset 40 takes status rows 41 to 60. The outer "in" then returns each
        	// matching message once, ordered again by the message table's receiveddate.
        	JSONObject query = service.executeSQL(
                    "select * from "
            		+ tableName.get(ComMessage.class)
            		+ " where messageid in ("
        			+ "select messageid from "
            		+ tableName.get(MessageStatus.class)
            		+ condition
            		+ " order by receiveddate desc limit " + limit + " offset " + offset
            		+ ") order by receiveddate desc");
            
            if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(
                                dataArray.optJSONObject(i),
                                ComMessage.class));
                    }
                }
            }
		} catch (Exception ex) {
			logger.error(ex);
		}

        return entitys;
	}
	
	/**
	 * 获取msgStatuses对应的messageid与conaccid并封装为MessageStatus返回
	 * @param msgStatuses
	 */
	public List<MessageStatus> getMessageIdsForConAcc(List<MessageStatus> msgStatuses) {
		// Returns bare MessageStatus objects, and only messageid and conaccid are selected, so
		// other properties come back unset.
		List<MessageStatus> entitys = new ArrayList<MessageStatus>();
		
        try {
        	String condition = "";
        	if (msgStatuses != null &&
        			!msgStatuses.isEmpty()) {
            	for (MessageStatus msgStatus : msgStatuses) {
            		
            		String filterString = 
            				getFilter(
                					JsonUtil
                					.entityToJson(msgStatus)
                					.getMap());
            		
            		if (!filterString.isEmpty()) {
                		condition += "or ("
                    			+ filterString
                    			+ ")";
                		
    				}
    			}
            	condition = condition.replaceFirst("or", "");
			}        	
        	
        	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
        	
        	// No distinct is applied, so a message matched by several status rows gives several
        	// entries.
        	JSONObject query = service.executeSQL(
                    "select messageid, conaccid from "
            		+ tableName.get(MessageStatus.class)
            		+ condition);
            
            if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(
                        		JsonUtil.jsonToEntity(
	                                dataArray.optJSONObject(i),
			                        MessageStatus.class));
                        
						
					}
                }
            }
		} catch (Exception ex) {
			logger.error(ex);
		}

        return entitys;
	}
	
	/**
	 * 依据messageIds对Message进行更新
	 * @param messageIds
	 * @param set
	 * @param selective
	 */
	public boolean updateMessageByIds(List<String> messageIds, ComMessage set, ComMessage selective) {
		// A null or empty id list counts as success and updates nothing.
		if (messageIds == null ||
				messageIds.isEmpty()) {
			return true;
		}
		
        try {
        	HashMap<String, Object> filter = new HashMap<String, Object>();

        	// A list value makes getFilter render messageid in ('a','b'). The putAll below runs
        	// afterwards, so a messageid key in the selective entity's JSON would replace this
        	// list.
        	filter.put("messageid", messageIds);
        	filter.putAll(JsonUtil
					.entityToJson(selective)
					.getMap());
        	
        	String condition = getFilter(filter);
        	
        	// If the set entity renders no assignments, neither table is updated and the call
        	// reports success.
        	String sets = getSets(JsonUtil.entityToJson(set));
        	if (sets.isEmpty()) {
				return true;
			}
            
        	JSONObject query = service.executeSQL(
					"update "
			        + tableName.get(ComMessage.class)
		            + " set " 
		            + sets
		            + " where "
		            + condition);
            
    		// The message table is updated first. If that fails, the status table is left
    		// untouched and false is returned.
    		boolean ret = query.getInt("returncode") == 1;
            if (!ret) {
                return ret;
            }
            
            // Only seen, draft and trashed are copied to MessageStatus, so that the status rows
            // mirror these message flags. If none of them renders a set clause, only the message
            // table changes.
            MessageStatus cs = new MessageStatus();
        	cs.setSeen(set.getSeen());
        	cs.setDraft(set.getDraft());
        	cs.setTrashed(set.getTrashed());
            sets = getSets(JsonUtil.entityToJson(cs));
            if (sets.isEmpty()) {
				return ret;
			}

    		// With a selective entity, the status filter is rebuilt from its seen, draft,
    		// transType and trashed values. Without one, the filter built for the message update
    		// is reused.
    		if (selective != null) {
            	cs = new MessageStatus();
                cs.setSeen(selective.getSeen());
                cs.setDraft(selective.getDraft());
                cs.setTransType(selective.getTransType());
                cs.setTrashed(selective.getTrashed());

    			filter = new HashMap<String, Object>();
    			filter.putAll(JsonUtil
    					.entityToJson(cs)
    					.getMap());
    	        	
    		}
            
    		// Re-adds the id list, because a rebuilt filter does not contain it.
    		filter.put("messageid", messageIds);
            condition = getFilter(filter);
            
            query = service.executeSQL(
        			"update "
        					+ tableName.get(MessageStatus.class)
        					+ " set "
        					+ sets
        					+ " where "
        					+ condition);
            return query.getInt("returncode") == 1;
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
	}
	
	/**
	 * 依据msgStatuses获取的消息列表对Message进行更新
	 * @param msgStatuses
	 * @param set
	 */
	public boolean updateMessageByStatus(List<MessageStatus> msgStatuses, ComMessage set) {
		// A null or empty template list counts as success, and the inner check repeats this test.
		if (msgStatuses == null ||
				msgStatuses.isEmpty()) {
			return true;
		}
		
        try {
        	String condition = "";
        	if (msgStatuses != null &&
        			!msgStatuses.isEmpty()) {
            	for (MessageStatus msgStatus : msgStatuses) {
            		
            		String filterString = 
            				getFilter(
                					JsonUtil
                					.entityToJson(msgStatus)
                					.getMap());
            		
            		if (!filterString.isEmpty()) {
                		condition += "or ("
                    			+ filterString
                    			+ ")";
                		
    				}
    			}
            	condition = condition.replaceFirst("or", "");
			}        	
        	
        	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
        	
        	// An empty set clause returns before any SQL is run.
        	String sets = getSets(JsonUtil.entityToJson(set));
        	if (sets.isEmpty()) {
				return true;
			}
            
        	// Updates every message whose id appears in a status row that matches the ORed
        	// templates.
        	JSONObject query = service.executeSQL(
					"update "
			        + tableName.get(ComMessage.class)
		            + " set " 
		            + sets
		            + " where messageid in ("
        			+ "select messageid from "
            		+ tableName.get(MessageStatus.class)
            		+ condition
		            + ")");
            
    		boolean ret = query.getInt("returncode") == 1;
            if (!ret) {
                return ret;
            }
            
            // Mirrors only the seen, draft and trashed flags onto the status table.
            MessageStatus cs = new MessageStatus();
        	cs.setSeen(set.getSeen());
        	cs.setDraft(set.getDraft());
        	cs.setTrashed(set.getTrashed());
            sets = getSets(JsonUtil.entityToJson(cs));
            if (sets.isEmpty()) {
				return ret;
			}

            // The condition string already begins with " where ", so it is appended directly to
            // the status update and hits the same status rows that selected the messages.
            query = service.executeSQL(
        			"update "
        			+ tableName.get(MessageStatus.class)
        					+ " set "
        					+ sets
        					+ condition);
            return query.getInt("returncode") == 1;
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
	}

	/**
	 * Deletes messages and every dependent row inside one transaction, in batches of ids.
	 * Attachments and property rows go before the tables they are looked up from, and the message
	 * rows go last.
	 */
	public boolean delMessageByIds(List<String> messageIds) {
		if (messageIds == null ||
				messageIds.isEmpty()) {
			return true;
		}
		
        try {
        	// Opens the transaction that is committed or rolled back at the end, according to ret.
        	service.executeSQL("begin;");
        	
        	// A single filter map is reused across batches. Each put replaces the messageid list.
        	HashMap<String, Object> filter = new HashMap<String, Object>();
			
        	boolean ret = true;
        	// 每批最多删除1000条消息
        	int toIndex = 1000;
        	for (int i = 0; i < messageIds.size(); i+=1000) {
        		// For 2500 ids, the batches are subList(0,1000), subList(1000,2000), and finally,
        		// because 2000+1000 > 2500, a length of 500 giving subList(2000,2500).
        		if (i+1000>messageIds.size()) {toIndex = messageIds.size()-i;}
                filter.put("messageid", 
                		messageIds.subList(i, i+toIndex));
                String condition = getFilter(filter);
                
                // The file rows have to be deleted while the attachment rows still point at them
                // through attachid.
                service.executeSQL("delete from channel_file"
                		+ " where id in (select attachid from "
                		+ tableName.get(MessageAttachment.class)
                		+ " where " + condition + ")", false);
    			
				service.executeSQL("delete from " 
						+ tableName.get(MessageAttachment.class)
						+ " where " + condition);

				service.executeSQL("delete from " 
						+ tableName.get(MessageContent.class)
						+ " where " + condition, false);

				service.executeSQL("delete from " 
						+ tableName.get(MessageStatus.class)
						+ " where " + condition);

				// The email metadata is located through the property table, so this delete has to
				// run before the property rows are removed.
				service.executeSQL("delete from " 
						+ tableName.get(EMailMeta.class)
						+ " where msgchnlproid in (select msgchnlproid from "
						+ tableName.get(MsgChnlProperty.class)
						+ " where " + condition + ")");

				service.executeSQL("delete from " 
						+ tableName.get(MsgChnlProperty.class)
						+ " where " + condition);

				// Only this final message delete feeds ret. The return codes of the earlier
				// deletes in the batch are not checked.
				JSONObject query = service.executeSQL(
						"delete from " 
						+ tableName.get(ComMessage.class)
						+ " where " + condition);
				
				// The result is ANDed across batches, so a single failed batch turns ret false for
				// the whole call.
				ret = query.getInt("returncode") == 1 && ret;
			}

        	// Commits when every batch's message delete succeeded, and otherwise rolls back every
        	// batch together.
        	service.executeSQL(ret ? "commit;" : "rollback;", false);
    			
        	return ret;
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
	}
	
	/**
	 * 通过消息状态列表删除消息
	 * @param msgStatuses
	 */
	public boolean delMessageByStatus(List<MessageStatus> msgStatuses) {
		// A null or empty template list counts as success.
		if (msgStatuses == null ||
				msgStatuses.isEmpty()) {
			return true;
		}
		
        try {
        	String condition = "";
        	if (msgStatuses != null &&
        			!msgStatuses.isEmpty()) {
            	for (MessageStatus msgStatus : msgStatuses) {
            		
            		String filterString = 
            				getFilter(
                					JsonUtil
                					.entityToJson(msgStatus)
                					.getMap());
            		
            		if (!filterString.isEmpty()) {
                		condition += "or ("
                    			+ filterString
                    			+ ")";
                		
    				}
    			}
            	condition = condition.replaceFirst("or", "");
			}        	
        	
        	if (!condition.isEmpty()) {
    			condition = " where " + condition;
			}
        	
        	// Collects the ids of messages that have a status row matching the templates. The same
        	// id may appear more than once, which the in list tolerates.
        	JSONObject query = service.executeSQL(
        			"select messageid from " 
					+ tableName.get(MessageStatus.class)
					+ condition);
        	
        	List<String> messageIds = new ArrayList<String>();
        	
			if (query.getInt("returncode") == 1) {
		        		        		
				JSONArray dataArray = query
						.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                    	messageIds.add(dataArray
                    			.optJSONObject(i)
                    			.optString("messageid"));
					}
                }
			}

        	// Runs the full dependent delete for those ids. The return value reflects only this
        	// step.
        	boolean delRet = delMessageByIds(messageIds);
        	
        	// Runs after every delete, whatever its result, to purge messages whose status rows
        	// point at user accounts that no longer exist.
        	checkAndClearMsgs();
        	
        	return delRet;
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
	}
	
	/**
	 * 删除不属于任何用户账号的消息
	 */
	private void checkAndClearMsgs() {
        try {
        	JSONObject query = service.executeSQL(
        			"select messageid from " 
					+ tableName.get(MessageStatus.class)
					+ " where useraccid not in " 
					+ "(select id from " 
					+ tableName.get(UserAccount.class)
					+ ")");
        	
        	List<String> messageIds = new ArrayList<String>();
        	
			if (query.getInt("returncode") == 1) {
		        		        		
				JSONArray dataArray = query
						.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                    	messageIds.add(dataArray
                    			.optJSONObject(i)
                    			.optString("messageid"));
					}
                }
			}

        	delMessageByIds(messageIds);
        	
        } catch (JSONException ex) {
            logger.error(ex);
        }
	}
	
	/**
	 * 通过消息状态列表筛选消息
	 * @param msgStatuses 消息状态 
	 * @param searchType 检索类型
	 * @param key 检索关键字
	 * @param offset 检索分页的偏移量
	 * @param limit 检索分页的限制数目
	 */
	public List<ComMessage> searchMessage(List<MessageStatus> msgStatuses,
			ChannelConstants.SearchType searchType,
			String key,
			int offset,
			int limit) {
		// The SQL comes from getSearchSql. The paging appended here applies to message rows,
		// ordered newest first by the message table's receiveddate.
		List<ComMessage> entitys = new ArrayList<ComMessage>();

        try {
        	String sql = getSearchSql(msgStatuses, searchType, key);
        	
        	// An unhandled search type yields empty SQL, so the result is an empty list and no
        	// query is run.
        	if (sql.isEmpty()) {
				return entitys;
			}
        	
        	// The built query ends with ")", so the order by clause can follow it without a
        	// separating space.
        	sql += "order by receiveddate desc limit " 
            		+ limit 
        			+ " offset " 
            		+ offset;
        	
            JSONObject query = service.executeSQL(sql);
            
            if (query.getInt("returncode") == 1) {
            	JSONArray dataArray = query.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(
                                dataArray.optJSONObject(i),
                                ComMessage.class));
                    }
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }

        return entitys;		
	}

	/**
	 * Returns "select * from" followed by the message table and a search clause for the given
	 * type, limited to messages reachable from the ORed status templates. For a type it does not
	 * handle, it returns an empty string.
	 */
	private String getSearchSql(List<MessageStatus> msgStatuses,
			ChannelConstants.SearchType searchType,
			String key) {
    	String condition = "";
    	if (msgStatuses != null &&
    			!msgStatuses.isEmpty()) {
        	for (MessageStatus msgStatus : msgStatuses) {
        		
        		String filterString = 
        				getFilter(
            					JsonUtil
            					.entityToJson(msgStatus)
            					.getMap());
        		
        		if (!filterString.isEmpty()) {
            		condition += "or ("
                			+ filterString
                			+ ")";
            		
				}
			}
        	condition = condition.replaceFirst("or", "");
		}
    	
    	if (!condition.isEmpty()) {
			condition = " where " + condition;
		}
    	
    	// 转义检索关键字中的单引号
    	String likeKey = key == null ? null : DataStoreUtil.sqlEscapeSingleQuote(key);
    	
    	String sql = "";

		switch (searchType) {
		// Matches the key anywhere in the subject, limited to message ids found in the matching
		// status rows.
		case STYPE_TITLE:
			// 标题
			sql = "select * from " 
					+ tableName.get(ComMessage.class)
					+ " where ("
					+ "subject like '%" + likeKey + "%') and messageid in ("
            		+ "select messageid from "
            		+ tableName.get(MessageStatus.class)
            		+ condition
            		+ ")";
			
			break;
		// Selects status rows by msgchnlproid when the email metadata's tos or ccs contain the
		// key, or contain the address of a contact account whose contact name contains the key.
		// The '%'||b.conaccount||'%' form builds that address pattern in SQL.
		case STYPE_RECEIVER:
			// 收件人
			sql = "select * from " 
					+ tableName.get(ComMessage.class)
					+ " where messageid in ("
            		+ "select messageid from "
            		+ tableName.get(MessageStatus.class)
            		+ " where msgchnlproid in ("
            		+ "select distinct a.msgchnlproid from "
            		+ tableName.get(EMailMeta.class)
            		+ " a, "
            		+ tableName.get(ContactAccount.class)
            		+ " b where msgchnlproid in (" 
            		+ "select distinct msgchnlproid from "
            		+ tableName.get(MessageStatus.class)
            		+ condition
            		+ ") and ("
            		+ "a.tos like '%" + likeKey + "%' or "
            		+ "a.ccs like '%" + likeKey + "%' or ("
            		+ "(a.tos like '%'||b.conaccount||'%' or a.ccs like '%'||b.conaccount||'%') and "
            		+ "b.contactid in (select contactid from "
            		+ tableName.get(Contact.class)
            		+ " where contactname like '%" 
            		+ likeKey + "%')))))";
			
			break;
		// Works the same way as the receiver search, but looks only at the froms field of the
		// email metadata.
		case STYPE_SENDER:
			// 发件人
			sql = "select * from "
					+ tableName.get(ComMessage.class)
					+ " where messageid in ("
            		+ "select messageid from "
            		+ tableName.get(MessageStatus.class)
            		+ " where msgchnlproid in ("
            		+ "select distinct a.msgchnlproid from "
            		+ tableName.get(EMailMeta.class)
            		+ " a, "
            		+ tableName.get(ContactAccount.class)
            		+ " b where msgchnlproid in (" 
            		+ "select distinct msgchnlproid from "
            		+ tableName.get(MessageStatus.class)
            		+ condition
            		+ ") and ("
            		+ "a.froms like '%" + likeKey + "%' or ("
            		+ "a.froms like '%'||b.conaccount||'%' and "
            		+ "b.contactid in (select contactid from "
            		+ tableName.get(Contact.class)
            		+ " where contactname like '%" 
            		+ likeKey + "%')))))";
			
			break;
		// Requires the message both to be reachable from the templates and to have content whose
		// simplebody contains the key.
		case STYPE_BODY:
			// 正文
			sql = "select * from " 
					+ tableName.get(ComMessage.class)
					+ " where messageid in ("
            		+ "select messageid from "
            		+ tableName.get(MessageStatus.class)
            		+ condition
            		+ ") and messageid in ("
            		+ "select messageid from "
            		+ tableName.get(MessageContent.class)
            		+ " where simplebody like '%"
            		+ likeKey
            		+ "%')";
			
			break;
		// Matches messages that have at least one attachment whose file name contains the key.
		case STYPE_ATTACH_NAME:
			// 附件名称
			sql = "select * from " 
					+ tableName.get(ComMessage.class)
					+ " where messageid in ("
            		+ "select messageid from "
            		+ tableName.get(MessageStatus.class)
            		+ condition
            		+ ") and messageid in ("
            		+ "select messageid from "
            		+ tableName.get(MessageAttachment.class)
            		+ " where filename like '%"
            		+ likeKey
            		+ "%')";
			
			break;

		default:
			break;
		}
		return sql;
	}
	
	/**
	 * 通过消息状态列表筛选消息计数
	 * @param msgStatuses 消息状态 
	 * @param searchType 检索类型
	 * @param key 检索关键字
	 */
	public int countSearchMessage(List<MessageStatus> msgStatuses,
            					  ChannelConstants.SearchType searchType,
            					  String key) {
		// Reuses the search SQL and swaps its leading "select *" for a count, so the count and
		// searchMessage always apply the same conditions.
		try {
        	String sql = getSearchSql(msgStatuses, searchType, key);
        	if (sql.isEmpty()) {
				return 0;
			}
        	
        	// The backslashes escape "*" for the regex. Only the first match is replaced, which is
        	// the outer select, since each built query starts with "select * from".
        	sql = sql.replaceFirst("select \\*", "select count(*)");
        	
            JSONObject query = service.executeSQL(sql);
            
            if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query
						.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                	// The count is read under the key "count(*)", the expression text produced by
                	// the replacement above.
                	return dataArray
                			.optJSONObject(0)
                			.optInt("count(*)");
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }

        return 0;		
	}
	
	/**
	 * 上传文件保持文件
	 * @param file URL地址
	 * @param id 文件ID
	 * @return 文件是否上传成功,成功返回true,失败返回false
	 */
	public boolean saveFile(String file, String id) {
		// Needs both a path and an id. A null for either returns false before any storage call.
		boolean set = false;
		
		try {
			if (file == null || id == null) {
				return set;
			}
			
			// A "file:" URI is turned into a local absolute path. Any other string is passed on as
			// it is.
			if (file.startsWith("file:")) {
				File filePath = new File(
						new URI(file));
	    		file = filePath.getAbsolutePath();
	    		filePath = null;
			}

            JSONObject save = new JSONObject();
            save.put("id", id);

            // The channel_file row with this id is inserted first, because the upload below
            // locates its target row through id. If the insert fails, no upload is attempted.
            JSONObject saveRet = service.insert(
                    "user.channel_file",
                    save);
            
            if (saveRet.getInt("returncode") != 1) {
                return false;
            }
            
            // Uploads the file content into the data column of the row matching the escaped id.
            JSONObject uploadRet = fileStorageService.uploadFile(
                    "channel_file",
                    "data",
                    "id='" + DataStoreUtil.sqlEscapeSingleQuote(id) + "'",
                    file);
            
            if (uploadRet.getInt("returncode") == 1) {
            	set = true;
            }
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		
		return set;
	}
	
	/**
	 * 获取保存的文件
	 * @param file URL地址
	 * @param id 文件ID
	 * @return 文件是否获取成功,成功返回true,失败返回false
	 */
	public boolean getFile(String file, String id) {
		// The reverse of saveFile: it writes the data column of the row with this id to the given
		// path.
		boolean set = false;
		
		try {
			if (file == null || id == null) {
				return set;
			}
			
			// The same "file:" URI handling as in saveFile, so both methods accept the same path
			// forms.
			if (file.startsWith("file:")) {
				File filePath = new File(
						new URI(file));
	    		file = filePath.getAbsolutePath();
	    		filePath = null;
			}

            JSONObject downloadRet = fileStorageService.downloadFile(
                    "channel_file",
                    "data",
                    "id='" + DataStoreUtil.sqlEscapeSingleQuote(id) + "'",
                    file);
            
            if (downloadRet.getInt("returncode") == 1) {
            	set = true;
            }
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		
		return set;
	}

	/**
	 * 获取过滤条件语句
	 * @param filters 过滤条件集合
	 * @param prefix 属性名前缀
	 * @return 过滤条件语句
	 */
	public static String getFilter(HashMap<String, Object> filters,
			String prefix) {
		// Without a prefix, this falls through to the plain overload.
		if (prefix == null ||
				prefix.isEmpty()) {
			return getFilter(filters);
		}
		
    	// Qualifies each key with an alias, so prefix "b" with {contactid:'c1'} renders
    	// "b.contactid = 'c1'".
    	HashMap<String, Object> newFilters = 
    			new HashMap<String, Object>();
    	
    	for (String key : filters.keySet()) {
    		newFilters.put(prefix + "." + key, filters.get(key));
		}
		
		return getFilter(newFilters);
	}

	/**
	 * 获取过滤条件语句
	 * @param filters 过滤条件集合
	 * @return 过滤条件语句
	 */
	public static String getFilter(HashMap<String, Object> filters) {
		// An empty or null map renders as "". Callers test for that, and either skip the where
		// clause or treat it as no filter.
		if (filters == null || filters.isEmpty()) {
			return "";
		}

		Set<String> keys = filters.keySet();
		StringBuilder filter = new StringBuilder();
		String and = " and ";
		for (String key : keys) {
			if (filter.length() > 0) {
				filter.append(and);
			}

			Object value = filters.get(key);
			// A List value selects "in" instead of "=". Any other value, including null, uses "=".
			if (value instanceof List) {
				filter.append(key).append(" in ");
			} else {
				filter.append(key).append(" = ");
			}

			// A null value is rendered literally as "key = null".
			if (value == null) {
				filter.append("null");
			} else {
				String val = null;
				if (value instanceof Integer) {
					val = (Integer) value + "";
				} else if (value instanceof Float) {
					val = (Float) value + "";
				} else if (value instanceof Double) {
					val = (Double) value + "";
				} else if (value instanceof Long) {
					val = (Long) value + "";
				} else if (value instanceof Date) {
					val = "'" + DataStoreUtil.getStringFromDate((Date) value) + "'";
				} else if (value instanceof Boolean) {
					// Booleans are rendered as 1 and 0, so {seen:true} becomes "seen = 1".
					val = ((Boolean) value).booleanValue() ? "1"
							: "0";
				} else if (value instanceof List) {
					// Each list element is cast to String, so the list may hold only strings.
					// ['a','b'] renders as ('a','b').
					@SuppressWarnings("all")
					List list = (List) value;
					val = "(";
					for (int i = 0; i < list.size(); i++) {
						String string = (String) list
								.get(i);
						if (i > 0) {
							val += ",";
						}
						val += "'" + (string == null ? null : DataStoreUtil.sqlEscapeSingleQuote(string)) + "'";
					}
					val += ")";
				} else {
					// Strings and any other types are appended directly as quoted, escaped
					// toString text, and val stays null so nothing is appended twice.
					filter.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(value.toString()))
							.append("'");
				}

				// Numeric, Date, Boolean and List renderings pass through val. The quoted fallback
				// has already been appended above.
				if (val != null) {
					filter.append(val.toString());
				}
			}
		}

		return filter.toString();
	}

	/**
	 * 获取set语句
	 * @param jsono 属性集合
	 * @return set语句
	 */
	public static String getSets(JSONObject jsono) {
		// Uses the same value rules as getFilter, but joins the assignments with " , " and has no
		// List case. An empty or null object gives "", which the update methods treat as "nothing
		// to change".
		if (jsono == null || jsono.length() == 0) {
			return "";
		}

		Set<String> keys = jsono.getMap().keySet();
		StringBuilder set = new StringBuilder("");
		String and = " , ";
		for (String key : keys) {
			if (set.length() > 0) {
				set.append(and);
			}

			set.append(key).append(" = ");

			Object value = jsono.opt(key);

			if (value == null) {
				set.append("null");
			} else {
				String val = null;
				if (value instanceof Integer) {
					val = (Integer) value + "";
				} else if (value instanceof Float) {
					val = (Float) value + "";
				} else if (value instanceof Double) {
					val = (Double) value + "";
				} else if (value instanceof Long) {
					val = (Long) value + "";
				} else if (value instanceof Date) {
					// Dates and byte arrays are appended directly in quotes. A byte array is
					// written as the plain binaryToString text, without the binary(…) wrapper that
					// saveEntities adds.
					set.append("'").append(DataStoreUtil
                            .getStringFromDate((Date) value)).append("'");
				} else if (value instanceof Boolean) {
					val = ((Boolean) value).booleanValue() ? "1"
							: "0";
				} else if (value instanceof byte[]) {
					set.append("'").append(Utils.binaryToString((byte[])value)).append("'");
				} else {
					set.append("'")
							.append(DataStoreUtil
                            		.sqlEscapeSingleQuote(value.toString()))
							.append("'");
				}

				if (val != null) {
					set.append(val.toString());
				}
			}
		}

		return set.toString();
	}
    
	/**
	 * 获取模糊过滤条件语句
	 * @param filters 过滤条件集合
	 * @return 过滤条件语句
	 */
	public static String getLike(HashMap<String, Object> filters) {
		// An empty or null map gives null here, not "" as in getFilter. If every value is skipped,
		// the result is "".
		if (filters == null || filters.isEmpty()) {
			return null;
		}

		Set<String> keys = filters.keySet();
		StringBuilder filter = new StringBuilder();
		String and = " or ";
		for (String key : keys) {
			Object value = filters.get(key);

			if (value == null) {
				continue;
			}
			
			// Strips double quotes and then square brackets from the value text, so a JSON array
			// string such as ["abc"] under key subject becomes "subject like '%abc%'".
			String like = value.toString().replaceAll("\"", "");
			like = like.replaceAll("[\\[\\]]", "");

			if (like.isEmpty()) {
				continue;
			}
			
			// The remaining conditions are joined with " or ", so a row matches when any one field
			// contains its value.
			if (filter.length() > 0) {
				filter.append(and);
			}

			filter.append(key).append(" like ");
					
			filter.append("'%").append(DataStoreUtil.sqlEscapeSingleQuote(like)).append("%'");
		}

		return filter.toString();
	}

	/**
	 * 获取表对象
	 */
    public HashMap<Class, String> getClazzMap() {
        // Returns the live map, not a copy, so changes a caller makes alter the table lookups of
        // this instance.
        return tableName;
    }

    /**
	 * 执行SQL语句返回结果
	 */
    public JSONArray excuteSql(String sql) {
		// Runs arbitrary SQL and returns the result array. A returncode other than 1, or a
		// JSONException, gives null, so callers can tell a failure from an empty result.
		try {
        	JSONObject query = service.executeSQL(sql);

        	if (query.getInt("returncode") == 1) {
        		JSONArray dataArray = query
						.optJSONArray("result");

        		return dataArray;
        	}
        	
        	return null;
        } catch (JSONException ex) {
            logger.error(ex);
        	return null;
        }
    }
}
