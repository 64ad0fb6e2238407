/*
 * Translates between dom4j XML request elements and MongoDB BasicDBObject documents, and builds
 * the query and update objects run against them. fromElement marks fields with a "$$" prefix for
 * increments and a "$" prefix for removals. compareDataObject diffs the result against the stored
 * document, tagging changed array items with _needupdate and giving new ones sequence ids.
 * buildUpdate folds the diff into $set, $pushAll, $pullAll, $unset and $inc sections, while
 * buildInsert strips the marked keys for plain inserts. queryFromElement builds filters and sends
 * full-text fields to FullTextManager; toElement renders stored documents back as XML. Sequence
 * ids come from a per-database "sequence" collection and are cached in the shared static
 * m_SequenceIds map, which the synchronized getSequenceId methods update.
 */
package com.dordenia.data.database;

import com.dordenia.data.util.SystemInfo;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.WriteResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DataProcess
{
	/**
	 * Maps "dbname.collname" to the last id handed out for that counter; only getSequenceId reads
	 * or writes it, under the class lock.
	 */
	public static HashMap<String, Long> m_SequenceIds = new HashMap<String, Long>();
	/**
	 * Size of the id block reserved per database round trip, read once at class initialization
	 * from the max_cache_size parameter; later changes to the parameter have no effect.
	 */
	public static long MAX_NUMBER = getMaxValue();
	
	// 获取sequence id
	protected static synchronized String getSequenceId(String dbname, String collname)
	{
		// With no pooled connection this returns an empty string instead of throwing, so callers
		// must be ready for an empty id.
		Mongo m = ConnPollManager.getInstance().getConnect();
		if(m == null)
			return "";
		return getSequenceId(m, dbname, collname);
	}

	// 获取sequence id
	protected static synchronized String getSequenceId(Mongo m, String dbname, String collname)
	{
		// A new block is fetched when nothing is cached yet or the cached id closes a block. With
		// MAX_NUMBER 100, ids 1..100 come from block 0; at 100 the remainder is zero, so block 1
		// is fetched and ids run 101..200. With MAX_NUMBER 1 every call goes to the database.
		Long id = m_SequenceIds.get(dbname + "." + collname);
		if (id == null || (id % MAX_NUMBER == 0L))
		{
			BasicDBObject query = new BasicDBObject();
			query.put("name", collname);
			// The counter lives in a "sequence" collection of the same database, with one document
			// per counter name holding the next block number in nextseq.
			DBCollection coll = m.getDB(dbname).getCollection("sequence");
			BasicDBObject obj = (BasicDBObject) coll.findOne(query);
			long nextseq = 0;
			if (obj == null)
			{
				obj = new BasicDBObject();
				obj.put("name", collname);
				obj.put("nextseq", 1L);
				// The first call creates the counter already at 1, because block 0 is taken by
				// this call and nextseq stays 0.
				coll.save(obj);
			}
			else
			{
				BasicDBObject val = new BasicDBObject();
				val.append("$inc", new BasicDBObject().append("nextseq", 1L));
				// findAndModify returns the document as it was before the $inc by default, so
				// nextseq is the block just reserved. For example, a stored 3 becomes 4 and this
				// call uses block 3, giving id 3 * MAX_NUMBER + 1.
				obj = (BasicDBObject) coll.findAndModify(query, val);
				nextseq = obj.getLong("nextseq");
			}
			// First id of block nextseq; with MAX_NUMBER 100 and nextseq 2 this gives 201.
			id = nextseq * MAX_NUMBER + 1;
		}
		else
			id++;

		// Caching the id lets the next call just increment it until the block runs out.
		m_SequenceIds.put(dbname + "." + collname, id);
		return id.toString();
	}
	
	// 获取查询条件中所有匹配的ID
	protected static BasicDBObject getAllIds(BasicDBObject query, BasicDBObject filelist, DBCollection coll, BasicDBObject sort)
	{
		// Returns {"_id": [ids]} in cursor order, honouring sort. When filelist is given, whole
		// documents are read so that binary file references can be gathered into it as a side
		// effect.
		List idList = new ArrayList();
	    BasicDBObject doc = new BasicDBObject();
		// Without a filelist only _id is projected, which avoids loading full documents just to
		// read their ids.
		DBCursor cur = filelist == null ? coll.find(query, new BasicDBObject("_id", 1)) : coll.find(query);
		if(sort != null)
			cur.sort(sort);
		while (cur.hasNext())
		{
			BasicDBObject obj = (BasicDBObject) cur.next();
			Object _id = obj.get("_id");
			idList.add(_id);
			// The three null arguments to buildOtherInfos turn off full-text collection, so only
			// binary file ids are recorded, keyed by value with the field path as the entry.
			if(filelist != null)
				buildOtherInfos(obj, "", null, null, null, filelist, null);
		}
		cur.close();
		doc.put("_id", idList);
		return doc;
	}
	
	// 数组循环修改值
	@SuppressWarnings("unchecked")
	protected static int updateSubDocument(BasicDBObject subsets, String dbname, Object _id, 
			BasicDBObject fulltextdefine, BasicDBObject fulltext_info, DBCollection coll)
	{
		// Each subsets key is "arrayPath.subId" and maps to field changes for one array element;
		// "items.17" becomes array "items" and element id "17". Changes are split into $set, $inc
		// and $unset and applied in that order. The method returns 0 at the first failed write,
		// leaving earlier writes applied, and returns 1 otherwise.
		int wret = 1;
		for (Map.Entry<String, Object> entry : subsets.entrySet())
		{
			String subkey = entry.getKey();
			Object subobj = entry.getValue();
			// The key is split at its last dot, so array paths may be nested ("a.b.17"). A key
			// with no dot makes substring(0, -1) throw.
			int idx = subkey.lastIndexOf(".");
			String _subid = subkey.substring(idx + 1);
			subkey = subkey.substring(0, idx);
			
			BasicDBObject subcond = new BasicDBObject();
			BasicDBObject subval = new BasicDBObject();
			BasicDBObject subincval = new BasicDBObject();
			BasicDBObject subunsetval = new BasicDBObject();
			subcond.put("_id", _id);
			// The element id is matched as a String, the form getSequenceId produces, so elements
			// whose _id is stored as a number do not match.
			subcond.put(subkey + "." + "_id", _subid);
			Set<Map.Entry<String, Object>> subentries = ((BasicDBObject) subobj).entrySet();
			for (Map.Entry<String, Object> subentry : subentries)
			{
				boolean isRemove = false;
				boolean isIncrease = false;
				String subkey1 = subentry.getKey();
				// "$$" must be tested before "$", because every increment key also starts with
				// "$".
				if (subkey1.startsWith("$$"))
				{
					isIncrease = true;
					subkey1 = subkey1.substring(2);
				}
				else if (subkey1.startsWith("$"))
				{
					isRemove = true;
					subkey1 = subkey1.substring(1);
				}
				Object subobj1 = subentry.getValue();
				if (isRemove)
				{
					// The positional operator addresses the matched element, so field "price" of
					// array "items" becomes "items.$.price". Removing a full-text field also drops
					// its index entry right away.
					subunsetval.put(subkey + ".$." + subkey1, subobj1);
					String newkey = subkey + "." + subkey1;
					// fulltextdefine maps a dotted field path to its full-text index path; only
					// fields with an entry are indexed.
					Object path = fulltextdefine.get(newkey);
					if (path != null)
						IndexManager.getInstance().deleteFulltextDocument((String) path, dbname, coll.getName(),
								newkey, _id.toString(), _subid);
				}
				else if (isIncrease)
					subincval.put(subkey + ".$." + subkey1, subobj1);
				else
				{
					subval.put(subkey + ".$." + subkey1, subobj1);
					String newkey = subkey + "." + subkey1;
					Object path = fulltextdefine.get(newkey);
					// New text for indexed fields is queued in fulltext_info under "path$subId",
					// for example "items.title$17", instead of being indexed here.
					if (path != null)
						fulltext_info.put(newkey + "$" + _subid, subobj1);
				}
			}
			if(subval.size() > 0)
			{
				BasicDBObject setval = new BasicDBObject("$set", subval);
				// updateMulti applies the change to every parent document matching the condition,
				// but the positional "$" changes only the first matching element in each one.
				WriteResult wres = coll.updateMulti(subcond, setval);
				// A non-null error message from getLastError is treated as failure: it is logged
				// and 0 is returned at once, so the $inc and $unset for this element are not
				// attempted.
				if(wres.getLastError().getErrorMessage() != null)
				{
					OriLog.getLogger(DataProcess.class).error("Error message = " + wres.getLastError().getErrorMessage());
					wret = 0;
				}
				if(wret != 1)
					return wret;
			}
			if(subincval.size() > 0)
			{
				WriteResult wres = coll.updateMulti(subcond, new BasicDBObject("$inc", subincval));
				if(wres.getLastError().getErrorMessage() != null)
				{
					OriLog.getLogger(DataProcess.class).error("Error message = " + wres.getLastError().getErrorMessage());
					wret = 0;
				}
				if(wret != 1)
					return wret;
			}
			if(subunsetval.size() > 0)
			{
				WriteResult wres = coll.updateMulti(subcond, new BasicDBObject("$unset", subunsetval));
				if(wres.getLastError().getErrorMessage() != null)
				{
					OriLog.getLogger(DataProcess.class).error("Error message = " + wres.getLastError().getErrorMessage());
					wret = 0;
				}
				if(wret != 1)
					break;
			}
		}
		return wret;
	}
	
	// 获取key下的所有全文索引配置
	// 配置name:path
	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> getSubPath(BasicDBObject fulltextdefine, String key)
	{
		// Collects every full-text entry nested below key. The trailing dot in the test means
		// "items" picks up "items.title" but not "itemsX.title".
		HashMap<String, Object> list = new HashMap<String, Object>();
		for(Map.Entry<String, Object> entry : fulltextdefine.entrySet())
		{
			String key1 = entry.getKey();
			Object val = entry.getValue();
			if(key1.startsWith(key + ".") && !list.containsKey(key1))
				list.put(key1, val);
		}
		return list;
	}
	
	// 删除数组中子数据
	@SuppressWarnings("unchecked")
	protected static int removeSubDocument(BasicDBObject pulls, BasicDBObject query, DBCollection coll, 
			Object docid, BasicDBObject fulltextdefine, String dbname)
	{
		OriLog.getLogger(DataProcess.class).debug("=============删除对象中包括的数组记录开始================");
		// pulls maps an array path to a list of element objects. Each element is pulled with its
		// own $pull over all documents matching query, after its full-text entries are deleted for
		// every indexed subpath. Entries whose value is not a list are skipped. The method stops
		// at the first failed write, returning 0; otherwise it returns 1.
		int wret = 1;
		for (Map.Entry<String, Object> entry : pulls.entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();
			// Entries here look like "items.title"; when there are any, each pulled item is cast
			// to DBObject to read its _id.
			HashMap<String, Object> paths = getSubPath(fulltextdefine, key);
			if(value instanceof List)
			{
				List objs = (ArrayList<Object>) value;
				for(Object item : objs)
				{
					BasicDBObject pullobj = new BasicDBObject();
					pullobj.put(key, item);
					for(Map.Entry<String, Object> path : paths.entrySet())
					{
						Object subid = ((DBObject) item).get("_id");
						String key1 = path.getKey();
						// docid may be one id or a list of ids, such as the list built by
						// getAllIds. Any other type skips index deletion, but the $pull below
						// still runs.
						if(docid instanceof String)
							IndexManager.getInstance().deleteFulltextDocument((String) path.getValue(), dbname, coll.getName(), key1, 
									(String) docid, (subid == null ? null : subid.toString()));
						else if(docid instanceof List)
						{
							List docids = (ArrayList<Object>) docid;
							for(Object id : docids)
								IndexManager.getInstance().deleteFulltextDocument((String) path.getValue(), dbname, coll.getName(), 
										key1, (String) id, (subid == null ? null : subid.toString()));
						}
					}
					// A $pull with a document removes array elements that match all of its fields,
					// so {_id: "17"}, as built for deletions by fromElement, removes the element
					// with that id.
					BasicDBObject remove = new BasicDBObject("$pull", pullobj);
					WriteResult wres = coll.updateMulti(query, remove);
					if(wres.getLastError().getErrorMessage() != null)
					{ 
						OriLog.getLogger(DataProcess.class).error("Error message = " + wres.getLastError().getErrorMessage());
						wret = 0;
					}
					if(wret != 1)
						break;
				}
			}
			if(wret != 1)
				break;
		}
		return wret;
	}
	
	// 判断_id是否存在于objs中
	@SuppressWarnings("unchecked")
	protected static BasicDBObject isExist(Object _id, List objs)
	{
		// Ids are compared through toString, so a String id matches an ObjectId or a number with
		// the same text form. The first match is returned, or null when there is none; elements
		// that are not BasicDBObject or lack _id are skipped, and _id itself must not be null.
		for(Object obj : objs)
		{
			if(obj instanceof BasicDBObject)
			{
				Object _id1 = ((BasicDBObject) obj).get("_id");
				if(_id1 != null)
				{
					if(_id.toString().equals(_id1.toString()))
						return (BasicDBObject) obj;
				}
			}
		}
		return null;
	}
	
	// 获取数据类型: int,long,float,datetime,binary,block,boolean,collection,string
	@SuppressWarnings("deprecation")
	protected static String getType(Object o)
	{
		// Test order matters: Integer and Long are checked before Number, so Double, Float and
		// BigDecimal report "float". null and every unlisted type, String and ObjectId included,
		// report "string". "block" and "collection" double as XML tag names in toElement.
		String type = "string";
		if(o == null)
			return type;
		else if (o instanceof Integer || o instanceof Short || o instanceof Byte
				|| o instanceof AtomicInteger)
			type = "int";
		else if (o instanceof Long || o instanceof AtomicLong)
			type = "long";
		else if (o instanceof Number)
			type = "float";
		else if (o instanceof Date)
			type = "datetime";
		else if (o instanceof byte[])
		    type = "binary";
		else if (o instanceof List)
			type = "block";
		else if (o instanceof Boolean)
			type = "boolean";
		else if(o instanceof DBObject)
			type = "collection";
		return type;
	}
	
	protected static long getMaxValue()
	{
		// A missing, blank or unparsable parameter gives 1, which makes getSequenceId go to the
		// database for every id.
		String max = SystemInfo.getInstance().getSystemParamter("max_cache_size");
		if(max == null || max.trim().length() == 0)
			return 1;
		try
		{
			return Long.parseLong(max);
		}
		catch(Exception e)
		{
		}
		return 1;
	}
	
	// 将XML转成BasicDBObject
	protected static BasicDBObject fromElement(Element in, BasicDBObject fulltextdefine, String datakey)
	{
		// Top-level entry point: no parent path, so full-text keys are plain field names, and no
		// default datatype.
		return fromElement(in, fulltextdefine, "", null, datakey);
	}
	
	// 获取排序对象
	protected static BasicDBObject getOrderbyObject(String str)
	{
		// Each item of str is "field [desc]". The first token is split on single whitespace
		// characters; "id" maps to "_id" and "x.id" to "x._id". For example "name desc" gives
		// {name: -1} and "user.id" gives {"user._id": 1}. BasicDBObject keeps insertion order, so
		// the order of items is the sort priority.
		BasicDBObject sort = new BasicDBObject();
		List<String> orderby = Utils.changeStringToList(str);
		for (int i = 0; i < orderby.size(); i++)
		{
			String[] fields = orderby.get(i).split("\\s");
			// An item whose first token is empty, such as one starting with whitespace, is skipped
			// entirely, even if a field name follows.
			if(fields[0].length() == 0)
				continue;
			
			if (fields[0].toLowerCase().equalsIgnoreCase("id"))
				fields[0] = "_id";
			else if (fields[0].toLowerCase().endsWith(".id"))
				fields[0] = fields[0].substring(0, fields[0].length() - 2) + "_id";
			
			// Anything other than "desc" in second position, including "asc" or a typo, sorts
			// ascending.
			if (fields.length > 1 && fields[1].equalsIgnoreCase("desc"))
				sort.put(fields[0], -1);
			else
				sort.put(fields[0], 1);
		}
		return sort;
	}
	
	// 将XML转成BasicDBObject
	@SuppressWarnings("unchecked")
	protected static BasicDBObject fromElement(Element in, BasicDBObject fulltextdefine, String fathername, 
			String defaulttype, String datakey)
	{
		// Children are handled by tag: "field" gives a scalar, "block" gives an array, and
		// "collection" gives a subdocument; other tags are ignored. Their paths are built from
		// fathername so that nested full-text keys such as "items.title" resolve.
		BasicDBObject doc = new BasicDBObject();
		if (in == null)
			return doc;
		List<Element> fields = in.elements();
		for (Element obj : fields)
		{
			String key = obj.attributeValue("name");
			// A missing name gives the key "", which is how a block holds bare scalar values; see
			// onlyvalue below.
			if (key == null)
				key = "";
			if (key.equals("id"))
				key = "_id";
			else if (key.toLowerCase().endsWith(".id"))
				key = key.substring(0, key.length() - 2) + "_id";

			String tag = obj.getName();
			String pathkey = (fathername.length() > 0 ? fathername + "." + key : key);
			Object path = fulltextdefine.get(pathkey);
			if("field".equalsIgnoreCase(tag))
			{
				String remove = obj.attributeValue("remove");
				String increase = obj.attributeValue("increase");
				// 判断该字段是否需要加密
				String type = obj.attributeValue("datatype");
				// An element without its own datatype inherits the one passed down from the
				// caller.
				if(type == null)
					type = defaulttype;
				String value = obj.getText().trim();
				Object val = ObjectUtils.ConvertString(key, value, type);
				// Values of full-text paths and every binary value go through
				// SecurityUtils.encrypt with datakey before being stored.
				if (path != null || (val instanceof byte[]))
					val = SecurityUtils.encrypt(val, datakey);
				// increase="1" takes precedence over remove="1" when both are set.
				if(increase != null && "1".equals(increase))
					doc.put("$$" + key, val);
				else if(remove != null && "1".equals(remove))
					doc.put("$" + key, 1);
				else
					doc.put(key, val);
			}
			else if("block".equalsIgnoreCase(tag))
			{ 
				List<Element> subfields = obj.elements();
				List lists = new ArrayList();
				List dellists = new ArrayList();
				for(Element subfield : subfields)
				{
					String subtag = subfield.getName();
					if("collection".equalsIgnoreCase(subtag))
					{
						// Recursion passes pathkey so that fields inside array items get paths
						// such as "items.title".
						BasicDBObject subdata = fromElement(subfield, fulltextdefine, pathkey, defaulttype, datakey);
						// A collection holding one unnamed field contributes its bare value, so a
						// block of such collections becomes a list of scalars.
						Object onlyvalue = subdata.get("");
						if(onlyvalue != null)
							lists.add(onlyvalue);
						else
						{
							// A collection with only an id, such as one field named "id" with text
							// 17, is read as a request to delete that element, not as new data.
							if(subdata.size() == 1 && subdata.containsKey("_id"))
								dellists.add(subdata);
							else
								lists.add(subdata);
						}
					}
				}
				// An empty block yields [""], so the array is still written. buildUpdate strips
				// this lone placeholder when overlaying, leaving an empty array. A block with
				// children but none of them collections sets nothing.
				if(subfields.isEmpty())
					lists.add("");
				if(lists.size() > 0)
					doc.put(key, lists);
				// The "$key" list later becomes a $pullAll in buildUpdate, or is pulled item by
				// item in removeSubDocument.
				if(dellists.size() > 0)
					doc.put("$" + key, dellists);
			}
			else if("collection".equalsIgnoreCase(tag))
			{
				BasicDBObject subdata = fromElement(obj, fulltextdefine, pathkey, defaulttype, datakey);
				doc.put(key, subdata);
			}
		}
		return doc;
	}

	// 条件语句
	@SuppressWarnings("unchecked")
	protected static BasicDBObject queryFromElement(Element in, BasicDBObject fulltextdefine,
			HashMap<String, Float> fulltextdocs, String dbname, String collname, Integer nPage, Integer nPerPage)
	{
		BasicDBObject query = new BasicDBObject();
		// A null or childless element gives an empty query, which matches every document.
		List<Element> fields = (in == null ? new ArrayList<Element>() : in.elements());
		if (fields.isEmpty())
			return query;
		// Each group reads its own join. "and" merges conditions into one object; any other value,
		// such as "or", gathers them into a list under "$" plus the join name.
		String join = in.attributeValue("join");
		if (join == null)
			join = "and";
		List lists = new ArrayList();
		for (Element obj : fields)
		{
			String name = obj.getName();
			BasicDBObject query1 = null;
			if ("group".equalsIgnoreCase(name))
				query1 = queryFromElement(obj, fulltextdefine, fulltextdocs, dbname, collname, nPage, nPerPage);
			else if ("rule".equalsIgnoreCase(name))
			{
				String type = obj.attributeValue("datatype");
				String operation = obj.attributeValue("operation");
				String score = obj.attributeValue("score");
				String separator = obj.attributeValue("separator");
				if (separator == null || separator.trim().length() == 0)
					separator = ",";
				if (type == null || type.trim().length() == 0)
					type = "string";
				else
					type = type.trim().toLowerCase();
				if (operation == null || operation.trim().length() == 0)
					operation = "equal";
				String value = obj.elementText("right");
				if (value == null)
					value = "";
				// Every rule must have a left element; without one, left.getText() throws.
				Element left = obj.element("left");
				String newkey = left.getText().trim();
				if (newkey.toLowerCase().equalsIgnoreCase("id"))
					newkey = "_id";
				else if (newkey.toLowerCase().endsWith(".id"))
					newkey = newkey.substring(0, newkey.length() - 2) + "_id";
				// An empty left side or "$where" makes the right text a JavaScript predicate
				// wrapped as function(){ return (...); }.
				Object path = null;
				if(newkey.length() > 0)
					path = fulltextdefine.get(newkey);
				// Full-text fields are not queried in MongoDB. FullTextManager returns the
				// matching document ids, paged by nPage and nPerPage, and the rule becomes {_id:
				// {$in: ids}}. Scores are merged into fulltextdocs for toElement.
				if(path != null)
				{
					// A score attribute that is not numeric makes parseFloat throw.
					float score1 = (score != null ? Float.parseFloat(score) : 1.0f);
					ArrayList docid = fetchMatchedDocument(fulltextdocs, value, score1, (String) path, dbname, collname, 
							newkey, type, operation, nPage, nPerPage);
					query1 = new BasicDBObject("_id", new BasicDBObject("$in", docid));
				}
				else if(newkey.length() == 0 || newkey.equalsIgnoreCase("$where"))
					query1 = new BasicDBObject("$where", "function(){ return (" + value + "); }");
				else
				{
					// 特殊操作
					if ("isnull".equalsIgnoreCase(operation))
						query1 = new BasicDBObject(newkey, null);
					else if ("containsIn".equalsIgnoreCase(operation)
							|| "containsNotIn".equalsIgnoreCase(operation)
							|| "containsAll".equalsIgnoreCase(operation))
					{
						// String.split takes separator as a regular expression, so separators such
						// as "|" must be escaped. With containsIn, "a,b,c" gives {key: {$in: [a,
						// b, c]}}.
						String[] values = value.split(separator);
						List values1 = new ArrayList();
						if (values != null)
						{
							for (int i = 0; values != null && i < values.length; i++)
							{ 
								Object val = ObjectUtils.ConvertString(newkey, values[i], type);
								values1.add(val);
							} 
							query1 = new BasicDBObject(newkey,
									new BasicDBObject(("containsIn".equalsIgnoreCase(operation) ? "$in"
											: ("containsNotIn".equalsIgnoreCase(operation) ? "$nin" : "$all")), values1));
						}
						else
							OriLog.getLogger(DataProcess.class).error("key=" + newkey + ",Not file values");
					}
					else if ("type".equalsIgnoreCase(operation))
						query1 = new BasicDBObject(newkey, new BasicDBObject("$type", ObjectUtils.ConvertString(newkey, value, "int")));
					else if ("exists".equalsIgnoreCase(operation))
						query1 = new BasicDBObject(newkey, new BasicDBObject("$exists", ObjectUtils.ConvertString(newkey, value, "boolean")));
					else
					{
						Object val = null;
						Object val1 = null;
						if ("between".equalsIgnoreCase(operation))
						{
							// between needs two parts: "1,10" gives {$gte: 1, $lte: 10}. With
							// fewer parts values[1] throws.
							String[] values = value.split(separator);
							val = ObjectUtils.ConvertString(newkey, values[0], type);
							val1 = ObjectUtils.ConvertString(newkey, values[1], type);
						}
						else
							val = ObjectUtils.ConvertString(newkey, value, type);
						
						if (operation.length() == 0 || "equal".equalsIgnoreCase(operation))
							query1 = new BasicDBObject(newkey, val);
						else if ("$ne".equalsIgnoreCase(operation)
								|| "$gt".equalsIgnoreCase(operation)
								|| "$gte".equalsIgnoreCase(operation)
								|| "$lt".equalsIgnoreCase(operation)
								|| "$lte".equalsIgnoreCase(operation))
						{
							BasicDBObject vals = new BasicDBObject();
							// The operation text is used as the MongoDB operator key exactly as
							// written.
							vals.put(operation, val);
							query1 = new BasicDBObject(newkey, vals);
						}
						else if ("between".equalsIgnoreCase(operation))
						{
							BasicDBObject vals = new BasicDBObject();
							vals.put("$gte", val);
							vals.put("$lte", val1);
							query1 = new BasicDBObject(newkey, vals);
						}
						else if ("before".equalsIgnoreCase(operation)	|| "after".equalsIgnoreCase(operation))
						{
							BasicDBObject vals = new BasicDBObject();
							if ("before".equalsIgnoreCase(operation))
								vals.put("$lte", val);
							else
								vals.put("$gte", val);
							query1 = new BasicDBObject(newkey, vals);
						}
						else
						{
							// Every other operation on strings becomes a case-insensitive regex
							// with the value inserted as is, so its metacharacters act as pattern
							// syntax. contains "ab" gives .*ab.* and startWith "ab" gives ^ab.*.
							// Rules with other datatypes are logged and dropped.
							if ("string".equals(type))
							{
								Pattern p = null;
								if ("not".equalsIgnoreCase(operation))
								{
									// "not" matches documents whose field does not match the
									// pattern.
									p = Pattern.compile(value.toString(), Pattern.CASE_INSENSITIVE);
									query1 = new BasicDBObject(newkey, new BasicDBObject("$not", p));
								}
								else
								{
									if ("contains".equalsIgnoreCase(operation))
										p = Pattern.compile(".*" + value.toString() + ".*", Pattern.CASE_INSENSITIVE);
									else if ("startWith".equalsIgnoreCase(operation))
										p = Pattern.compile("^" + value.toString() + ".*", Pattern.CASE_INSENSITIVE);
									else if ("endWith".equalsIgnoreCase(operation))
										p = Pattern.compile(".*" + value.toString() + "$", Pattern.CASE_INSENSITIVE);
									else
										p = Pattern.compile(value.toString(), Pattern.CASE_INSENSITIVE);
									if(p != null)
										query1 = new BasicDBObject(newkey, p);
								}
							}
							else
							{
								OriLog.getLogger(DataProcess.class).error("key:" + newkey + ",not support type:" + type);
							}
						}
					}
				}
				if(query1 != null)
				{
					// Two operator rules on the same field are merged, so age $gt 18 and age $lt
					// 65 give {age: {$gt: 18, $lt: 65}}. Without this, putAll would replace the
					// first rule. Under a non-"and" join query stays empty until the end, so
					// merging only happens for "and".
					Object existingCondition = query.get(newkey);
					Object newCondition = query1.get(newkey);
					if(newCondition instanceof BasicDBObject && existingCondition instanceof BasicDBObject)
					{
						((BasicDBObject) existingCondition).putAll(((BasicDBObject) newCondition).toMap());
						query1 = null;
					}
				}
			}
			if(query1 == null)
				continue;
			// Under "and", a later plain equality on a field already present replaces the earlier
			// condition.
			if ("and".equalsIgnoreCase(join))
				query.putAll(query1.toMap());
			else
				lists.add(query1);
		}
		// A single alternative is returned unwrapped; several are wrapped, so join="or" gives
		// {$or: [...]}.
		if (lists.size() == 1)
			query = (BasicDBObject) lists.get(0);
		else if (lists.size() > 0)
			query.put("$" + join.toLowerCase(), lists);
		return query;
	}
	
	// 比较两个DBObject，获取差异值
	@SuppressWarnings("unchecked")
	protected static BasicDBObject compareDataObject(BasicDBObject newval, BasicDBObject oldval, 
			String dbname, String collname, String fathername)
	{
		// Only entries of newval are examined, so keys missing from newval are never reported as
		// removed. A missing old value or a changed getType result puts the whole new value in the
		// diff; subdocuments recurse and keep only changed keys.
		BasicDBObject diff = new BasicDBObject();
		for (Map.Entry<String, Object> entry : newval.entrySet())
		{
			String key = entry.getKey();
			String pathkey = (fathername.length() > 0 ? fathername + "." + key : key);
			Object newobj = entry.getValue();
			Object oldobj = oldval.get(key);
			String newtype = getType(newobj);
			String oldtype = getType(oldobj);
			// Comparing getType results means that, for example, an int replaced by a long counts
			// as changed even when the numbers are equal.
			if (oldobj == null || !newtype.equals(oldtype))
				diff.put(key, newobj);
			else if ("collection".equalsIgnoreCase(newtype))
			{ 
				BasicDBObject subdiff = compareDataObject((BasicDBObject) newobj,
						(BasicDBObject) oldobj, dbname, collname, pathkey);
				if (subdiff.size() == 0)
					continue;
				diff.put(key, subdiff);
			}
			else if ("block".equals(newtype))
			{
				// Array items are matched to old items by _id. Unchanged items are left out,
				// changed ones carry only their differing fields, and new ones are included whole.
				// Old items that are no longer present are not detected here.
				List objs = (ArrayList) newobj;
				List oldobjs = (ArrayList) oldobj;
				List sublist = new ArrayList();
				for (Object item : objs)
				{
					if (item instanceof BasicDBObject)
					{
						Object _subid = ((BasicDBObject) item).get("_id");
						if (_subid != null)
						{ 
							BasicDBObject old = isExist(_subid, oldobjs);
							if (old != null)
							{ 
								BasicDBObject diffobj = compareDataObject((BasicDBObject) item, old, dbname, collname, pathkey);
								if (diffobj.size() > 0)
								{
									// These markers tell buildUpdate to route the item through
									// $set by id instead of $pushAll.
									diffobj.put("_needupdate", "1");
									diffobj.put("_id", _subid);
									sublist.add(diffobj);
								}
							}
							else
								sublist.add(item);
						}
						else
						{
							// Items without an id get one from the counter "collname.pathkey", for
							// example "orders.items", and are changed in place, so the caller's
							// document also gets the id.
							String id = getSequenceId(dbname, collname + "." + pathkey);// 对于数组添加sequence_id
							((BasicDBObject) item).put("_id", id);
							sublist.add(item);
						}
					}
					else
						sublist.add(item);
				}
				if (sublist.size() > 0)
					diff.put(key, sublist);
			}
			else if(newobj instanceof byte[])
			{
				// Binary values are compared by their Utils.binaryToString text, ignoring case.
				String newval1 = Utils.binaryToString((byte[]) newobj);
				String oldval1 = Utils.binaryToString((byte[]) oldobj);
				if (!newval1.equalsIgnoreCase(oldval1))
					diff.put(key, newobj);
			}
			else if (newobj instanceof Date)
			{
				Date oldDate = (Date) oldobj, newDate = (Date) newobj;
				// Dates are compared by milliseconds; other types fall through to toString
				// comparison below.
				if(newDate.getTime() == oldDate.getTime())  
					continue;
				diff.put(key, newobj);
			}
			else if (!newobj.toString().equals(oldobj.toString()))
				diff.put(key, newobj);
		}
		return diff;
	}
	
	// 设置新添加数组的sequence_id
	@SuppressWarnings("unchecked")
	protected static void setSubID(BasicDBObject obj, String dbname, String collname, String fathername)
	{
		// Walks a new document in place, giving every array subdocument without _id an id from the
		// counter "collname.pathkey", the same naming compareDataObject uses. Nested arrays get
		// their own counters, such as "items.parts".
		for (Map.Entry<String, Object> entry : obj.entrySet())
		{
			String key = entry.getKey();
			String pathkey = (fathername.length() > 0 ? fathername + "." + key : key);
			Object newobj = entry.getValue();
			String newtype = getType(newobj);
			if ("collection".equalsIgnoreCase(newtype))
				setSubID((BasicDBObject) newobj, dbname, collname, pathkey);
			else if ("block".equalsIgnoreCase(newtype))
			{
				List objs = (ArrayList) newobj;
				for (Object item : objs)
				{
					if (item instanceof BasicDBObject)
					{
						if(!((BasicDBObject) item).containsKey("_id"))
						{
							String _subid = getSequenceId(dbname, collname + "." + pathkey);
							((BasicDBObject) item).put("_id", _subid);
						}
						// Items are recursed into even when they already had an id, so deeper
						// arrays are still covered.
						setSubID((BasicDBObject) item, dbname, collname, pathkey);
					}
				}
			}
		}
	}

	// dbobject转成element
	@SuppressWarnings("unchecked")
	protected static Element toElement(DBObject data, String tagname, String fathername, 
			BasicDBObject fulltextdefine, HashMap<String, Float> fulltextdocs, String docid, String datakey)
	{
		// Inverse of fromElement. At the top level docid is taken from _id and _id becomes "0", so
		// score lookups use "path.docid.0". Nested subdocuments keep docid and use their own _id,
		// giving "path.docid.subId".
		Element element = DocumentHelper.createElement(tagname);
		Object _id = data.get("_id");
		if(docid == null && _id != null)
		{
			docid = _id.toString();
			_id = "0";
		}
		if (_id == null)
			_id = "0";

		// null values are left out, and so are empty subdocuments (see below).
		for (String key : data.keySet())
		{
			Object obj = data.get(key);
			if(obj == null)
				continue;
			String pathkey = (fathername.length() > 0 ? fathername + "." + key : key);
			Object path = fulltextdefine.get(pathkey);
			Object score = (path == null ? null : fulltextdocs.get(path + "." + docid + "." + _id));
			String type = getType(obj);
			Element sub = null;
			if ("block".equalsIgnoreCase(type))
			{
				sub = DocumentHelper.createElement("block");
				List objs = (ArrayList) obj;
				// The size attribute records the number of array items.
				sub.add(DocumentHelper.createAttribute(sub, "size", "" + objs.size()));
				for (Object item : objs)
				{ 
					String type1 = getType(item);
					Element val = null;
					// Subdocument items are rendered recursively with their getType name as tag.
					// Scalars are wrapped in a collection holding one unnamed field, which is the
					// shape fromElement reads back as a bare value.
					if(item instanceof DBObject)
						val = toElement((DBObject) item, type1, pathkey, fulltextdefine, fulltextdocs, docid, datakey);
					else
					{
						val = DocumentHelper.createElement("collection");
						Element val1 = DocumentHelper.createElement("field");
						if (item instanceof Date)
							val1.setText(Utils.getSDF().format((Date) item));
						else if(item instanceof byte[])
						{
							// Binary items are decrypted with datakey, and the datatype is worked
							// out again from the decrypted value.
							item = SecurityUtils.decrypt((byte[]) item, datakey);
							type1 = getType(item);
							if(item instanceof byte[])
								val1.setText(Utils.binaryToString((byte[]) item));
							else if (item instanceof Date)
								val1.setText(Utils.getSDF().format((Date) item));
							else
								val1.setText(item.toString());
						}
						else
							val1.setText(item.toString());
						// The datatype attribute lets a round trip through fromElement convert the
						// text back to the same type.
						val1.add(DocumentHelper.createAttribute(val1, "datatype", type1));
						val.add(val1);
					}
					if(val != null)
						sub.add(val);
				}
			}
			else if ("collection".equalsIgnoreCase(type))
			{
				if(((DBObject) obj).keySet().size() <= 0)
					continue;
				sub = toElement((DBObject) obj, type, pathkey, fulltextdefine, fulltextdocs, docid, datakey);
			}
			else
			{
				sub = DocumentHelper.createElement("field");
				if (obj instanceof Date)
					sub.setText(Utils.getSDF().format((Date) obj));
				else if(obj instanceof byte[])
				{
					// Same decryption as for array items: the reported datatype follows the
					// decrypted value, not the stored bytes.
					obj = SecurityUtils.decrypt((byte[]) obj, datakey);
					type = getType(obj);
					if(obj instanceof byte[])
						sub.setText(Utils.binaryToString((byte[]) obj));
					else if (obj instanceof Date)
						sub.setText(Utils.getSDF().format((Date) obj));
					else
						sub.setText(obj.toString());
				}
				else
					sub.setText(obj.toString());
				sub.add(DocumentHelper.createAttribute(sub, "datatype", type));
			}
			
			// "_id" is renamed "id", mirroring the mapping from "id" to "_id" on input.
			if (key.equals("_id"))
				key = "id";
			sub.add(DocumentHelper.createAttribute(sub, "name", key));
			if(score != null)
				sub.add(DocumentHelper.createAttribute(sub, "score", score.toString()));
			element.add(sub);
		}
		return element;
	}

	// 组成更新对象
	@SuppressWarnings("unchecked")
	protected static void buildUpdate(BasicDBObject data, String fathername, BasicDBObject set, boolean isOverlay)
	{
		// Fills set in place, reusing any operator sections it already holds and creating them
		// when first needed. Subdocuments are flattened into dotted paths, so {a: {b: 1}} writes
		// "a.b" = 1. Plain scalars are put straight into set under their path, and a prefix on a
		// subdocument key is stripped without being passed on to its children.
		if (set == null)
			return;
		BasicDBObject push = null;
		BasicDBObject pull = null;
		BasicDBObject subset = null;
		BasicDBObject unset = null;
		BasicDBObject incset = null;
		push = (BasicDBObject) set.get("$pushAll");
		pull = (BasicDBObject) set.get("$pullAll");
		subset = (BasicDBObject) set.get("$set");
		unset = (BasicDBObject) set.get("$unset");
		incset = (BasicDBObject) set.get("$inc");
		for (Map.Entry<String, Object> entry : data.entrySet())
		{
			String key = entry.getKey();
			Object newobj = entry.getValue();
			boolean isRemove = false;
			boolean isIncrease = false;
			if (key.startsWith("$$"))
			{
				isIncrease = true;
				key = key.substring(2);
			}
			else if (key.startsWith("$"))
			{
				isRemove = true;
				key = key.substring(1);
			}
			String pathkey = (fathername.length() > 0 ? fathername + "." + key
					: key);
			if (newobj instanceof BasicDBObject)
				buildUpdate((BasicDBObject) newobj, pathkey, set, isOverlay);
			else if (newobj instanceof List)
			{
				List objs = (ArrayList) newobj;
				if (isRemove)
				{
					// An array under a "$" key becomes $pullAll of those exact objects.
					if (pull == null)
					{
						pull = new BasicDBObject();
						set.put("$pullAll", pull);
					}
					pull.put(pathkey, newobj);
				}
				else
				{
					// In a merge (not overlay), items marked by compareDataObject move to $set and
					// the rest are appended with $pushAll. ObjectUtils.isSampleList decides which
					// lists skip this and are written whole.
					if (!isOverlay && !ObjectUtils.isSampleList(objs))
					{
						// Iterating backwards keeps the indexes of items not yet visited valid
						// while items are removed.
						for (int i = objs.size() - 1; i >= 0; i--)
						{
							Object item = objs.get(i);
							if (item instanceof BasicDBObject)
							{
								String _needupdate = (String) ((BasicDBObject) item)
										.get("_needupdate");
								Object _id = ((BasicDBObject) item).get("_id");
								if ("1".equals(_needupdate))
								{// 需要修改的值则使用$set替代，否则，容易在_id不同时存在多个相同id的数据
									// The markers are dropped before writing. The item is stored
									// under "path.id", so with _id "17" in "items" the key is
									// "items.17".
									objs.remove(i);
									((BasicDBObject) item).remove("_id");
									((BasicDBObject) item)
											.remove("_needupdate");
									if (subset == null)
									{
										subset = new BasicDBObject();
										set.put("$set", subset);
									}
									subset.put(
											pathkey + "." + _id.toString(),
											item);
								}
							}
						}
						if (objs.size() > 0)
						{
							if (push == null)
							{
								push = new BasicDBObject();
								set.put("$pushAll", push);
							}
							// Only new items remain here, for example those given ids in
							// compareDataObject.
							push.put(pathkey, objs);
						}
					}
					else
					{
						// 覆盖整个数组时，去掉数组对象中以$开头的标记字段
						for (int i = objs.size() - 1; i >= 0; i--)
						{
							// When overlaying, the whole array is written, so each item's
							// "$"-prefixed marker keys are removed first.
							Object item = objs.get(i);
							if (item instanceof BasicDBObject)
								buildInsert((BasicDBObject) item);
						}
						// The [""] placeholder of an empty block becomes an empty array.
						if (objs.size() == 1 && objs.get(0).equals(""))
							objs.remove(0);
						set.put(pathkey, objs);
					}
				}
			}
			else if (isRemove)
			{
				if (unset == null)
				{
					unset = new BasicDBObject();
					set.put("$unset", unset);
				}
				// Removal of a scalar ignores the value and unsets the path.
				unset.put(pathkey, 1);
			}
			else if (isIncrease)
			{
				if (incset == null)
				{
					incset = new BasicDBObject();
					set.put("$inc", incset);
				}
				// The increment amount is the converted value from the request.
				incset.put(pathkey, newobj);
			}
			else
				set.put(pathkey, newobj);
		}
	}
	
	// 组成插入对象
	@SuppressWarnings("unchecked")
	protected static void buildInsert(BasicDBObject data)
	{
		// Removes every "$" and "$$" key at every depth, so increments and removals are simply
		// dropped on insert. Keys are gathered first and removed after the loop, because removing
		// while iterating keySet would throw ConcurrentModificationException.
		List removes = new ArrayList();
		for (String key : data.keySet())
		{
			if(key.startsWith("$"))
				removes.add(key);
			else
			{
				Object newobj = data.get(key);
				if (newobj instanceof BasicDBObject)
					buildInsert((BasicDBObject) newobj);
				else if (newobj instanceof List)
				{
					List objs = (ArrayList) newobj;
					for (int i = objs.size() - 1; i >= 0; i--)
					{
						Object item = objs.get(i);
						if (item instanceof BasicDBObject)
							buildInsert((BasicDBObject) item);
					}
				}
			}
		}
		for(Object key : removes)
			data.remove(key.toString());
	}
	
	// 创建全文检索的内容
	@SuppressWarnings("unchecked")
	protected static void buildOtherInfos(DBObject data, String fathername, String subid, 
			BasicDBObject fulltextinfo, BasicDBObject fulltextdefine, BasicDBObject filelist, BasicDBObject updatefield)
	{
		// Walks a document with prefixes stripped. It records binary values that Utils.isObjectId
		// accepts into filelist, puts indexed text into fulltextinfo under "path" or "path$subId",
		// and marks changed indexed paths in updatefield. Whenever fulltextdefine is given,
		// fulltextinfo must not be null.
		for(String key : data.keySet())
		{
			Object newobj = data.get(key);
			boolean isRemove = false;
			if (key.startsWith("$$"))
				key = key.substring(2);
			else if (key.startsWith("$"))
			{
				isRemove = true;
				key = key.substring(1);
			}
			String pathkey = (fathername.length() > 0 ? fathername + "." + key : key);
			// The filelist key is the text form of the binary value and the entry is the field
			// path.
			if(newobj instanceof byte[] && filelist != null && Utils.isObjectId((byte[]) newobj))
			{
				String val = Utils.binaryToString((byte[]) newobj);
				filelist.put(val, pathkey);
			}
			if(newobj instanceof BasicDBObject)
				buildOtherInfos((BasicDBObject) newobj, pathkey, subid, fulltextinfo, fulltextdefine, filelist, 
						updatefield);
			else if (newobj instanceof List)
			{
				// Any array write marks every indexed path beneath it, because the array's items
				// may have been replaced.
				if(updatefield != null && fulltextdefine != null)
				{
					for(Map.Entry<String, Object> entry1 : fulltextdefine.entrySet())
					{
						String key1 = entry1.getKey();
						if(key1.startsWith(pathkey + ".") && !updatefield.containsKey(key1))
							updatefield.put(key1, "update");
					}
				}
				List objs = (ArrayList) newobj;
				for(int i = 0; i < objs.size(); i++)
				{
					Object item = objs.get(i);
					if(item instanceof BasicDBObject)
					{
						Object _id = ((BasicDBObject) item).get("_id");
						// Array items without _id are not visited, so their indexed text and file
						// references are not collected.
						if(_id != null)
							buildOtherInfos((BasicDBObject) item, pathkey, _id.toString(), fulltextinfo, fulltextdefine, 
									filelist, updatefield);
					}
					else if(item instanceof byte[] && filelist != null && Utils.isObjectId((byte[]) item))
					{
						String val = Utils.binaryToString((byte[]) item);
						// Binary items in an array are recorded as "path_index", for example
						// "files_2".
						filelist.put(val, pathkey + "_" + i);
					}
				}
			}
			else if(fulltextdefine != null)
			{
				boolean isFulltext = fulltextdefine.containsKey(pathkey);
				if(isFulltext)
				{
					// A removed field is marked for update but adds no text, so its index entry is
					// emptied rather than refilled.
					if(!isRemove)
						fulltextinfo.put(pathkey + (subid == null ? "" : "$" + subid), newobj);
					if(updatefield != null)
						updatefield.put(pathkey, "update");
				}
				else if(updatefield != null)
				{
					// A non-indexed scalar may replace a subdocument, so every indexed path
					// beneath it is marked.
					for(Map.Entry<String, Object> entry1 : fulltextdefine.entrySet())
					{
						String key1 = entry1.getKey();
						if(key1.startsWith(pathkey + ".") && !updatefield.containsKey(key1))
							updatefield.put(key1, "update");
					}
				} 
			}
		}
	}
	
	// 获取全文检索的匹配文档ID
	protected static ArrayList fetchMatchedDocument(HashMap fulltextdocs, String value, float score, String path, 
			String dbname, String collname, String newkey, String type, String operation, Integer nPage, Integer nPerPage)
	{
		// A fresh map is handed to FullTextManager and then merged into the caller's map, so
		// scores from several rules build up, with later keys replacing earlier ones.
		HashMap docs = new HashMap();
		ArrayList lists = FullTextManager.fetchMatchedDocument(docs, value, score, path, dbname, 
				collname, newkey, type, operation, nPage, nPerPage);
		fulltextdocs.putAll(docs);
		return lists;
	}
	
	// 同一个数据块中如果只修改其中的部分值,则将数据添加到同一个subdata中
	@SuppressWarnings("unchecked")
	protected static BasicDBObject getSubDocumentFromData(BasicDBObject subdata, BasicDBObject data)
	{
		// Keys containing "->" after their first character move from data into subdata, with "->"
		// turned into ".", so "items->price" becomes "items.price". The returned object lists the
		// moved keys, each with "1". Keys are gathered before removal so data is not changed while
		// it is being iterated.
		BasicDBObject fields = new BasicDBObject();
		for(String key : data.keySet())
		{
			if(key.indexOf("->") > 0)
				fields.put(key, data.get(key));
		}
		BasicDBObject ret = new BasicDBObject();
		for(String key : fields.keySet())
		{
			data.remove(key);
			Object val = fields.get(key);
			key = key.replaceAll("->", ".");
			subdata.put(key, val);
			ret.put(key, "1");
		}
		return ret;
	}
	
	// 如果同时改变数组中对象的某一属性的值及整个对象的值，则需要设置修改对象的值
	@SuppressWarnings("unchecked")
	protected static void setSubDocumentFromData(BasicDBObject subdata, BasicDBObject olddata)
	{
		// Each subdata key "top.path.field" is followed through olddata; when it reaches a list,
		// field is set on every element. For example, "items.price" = 5 sets price 5 on all items.
		// Each key must contain a dot, and intermediate values and list elements must be
		// BasicDBObject.
		for(String key : subdata.keySet())
		{
			int idx = key.indexOf(".");
			Object val = subdata.get(key);
			String subkey = key.substring(idx + 1);
			key = key.substring(0, idx);
			Object obj = olddata.get(key);
			if(obj == null)
				continue;
			// The path is followed one step at a time: for "a.b.c" it reads olddata.a, then .b,
			// leaving "c" as the field to set.
			for(idx = subkey.indexOf("."); idx > 0; idx = subkey.indexOf("."))
			{
				BasicDBObject subobj = (BasicDBObject) obj;
				String key1 = subkey.substring(0, idx);
				obj = subobj.get(key1);
				if(obj == null)
					break;
				subkey = subkey.substring(idx + 1);
			}
			if(obj != null && obj instanceof List)
			{
				for(int i = 0; i < ((List) obj).size(); i++)
				{ 
					BasicDBObject valobj = (BasicDBObject)((List) obj).get(i);
					valobj.put(subkey, val);
				} 
			}
		}
	}
	
	// 恢复存入数据库前的文件信息
	protected static void rollbackBinaryData(DBCollection coll, BasicDBObject filelist, BasicDBObject query)
	{
		// filelist maps the text form of a binary id to a replacement string. Matching documents
		// are collected while the cursor is open and saved after it is closed, with each replaced
		// value written as that string's bytes.
		if(filelist == null || filelist.size() == 0)
			return;
		ArrayList rolllist = new ArrayList();
		DBCursor cur = coll.find(query);
		while(cur.hasNext())
		{
			BasicDBObject obj = (BasicDBObject) cur.next();
			if(rollbackBinaryData(obj, filelist))
				rolllist.add(obj);
		}
		cur.close();
		
		for(int i = 0; i < rolllist.size(); i++)
		{
			BasicDBObject obj = (BasicDBObject) rolllist.get(i);
			coll.save(obj);
		}
	}
	
	/**
	 * Replaces matching binary values at any depth, including array items, with the mapped
	 * string's bytes in the platform default charset. It returns true if anything changed, so only
	 * changed documents are saved.
	 */
	@SuppressWarnings("unchecked")
	private static boolean rollbackBinaryData(DBObject data, BasicDBObject filelist)
	{
		boolean isRoll = false;
		for(String key : data.keySet())
		{
			Object newobj = data.get(key);
			if(newobj instanceof byte[] && Utils.isObjectId((byte[]) newobj))
			{
				String val = Utils.binaryToString((byte[]) newobj);
				if(filelist.containsField(val))
				{
					String oldval = filelist.getString(val);
					data.put(key, oldval.getBytes());
					isRoll = true;
				}
			}
			else if(newobj instanceof BasicDBObject)
			{
				boolean isRoll1 = rollbackBinaryData((BasicDBObject) newobj, filelist);
				if(isRoll1)
					isRoll = true;
			}
			else if (newobj instanceof List)
			{
				List objs = (ArrayList) newobj; 
				for(int i = 0; i < objs.size(); i++)
				{ 
					Object item = objs.get(i);
					if(item instanceof BasicDBObject)
					{
						boolean isRoll1 = rollbackBinaryData((BasicDBObject) item, filelist);
						if(isRoll1)
							isRoll = true;
					}
					else if(item instanceof byte[] && filelist != null && Utils.isObjectId((byte[]) item))
					{
						String val = Utils.binaryToString((byte[]) item);
						if(filelist.containsField(val))
						{
							String oldval = filelist.getString(val);
							objs.set(i, oldval.getBytes());
							isRoll = true;
						}
					}
				}
			}
		}
		return isRoll;
	}
}
