/*
 * Turns index definitions and document changes into MongoDB index changes and queued full-text
 * jobs. managerIndex reads an XML description in which the root names the database, its children
 * name collections, and their children describe indexes. It creates or drops ordinary indexes and,
 * for subfields marked "fulltext", records a definition in fulltext_define and queues a rebuild or
 * remove job. updateFulltextDocument handles changes to single documents: it expands a list of ids
 * into single ids and queues delete and/or create jobs per field. Every job goes through
 * FullTextManager.saveFullTextProcess, and callers share one instance from getInstance.
 */
package com.dordenia.data.database;

import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class IndexManager {

	/**
	 * Created lazily; getInstance is synchronized, so concurrent first calls still produce a
	 * single instance.
	 */
	private static IndexManager index = null;

	protected static synchronized IndexManager getInstance() {
		if (index == null)
			index = new IndexManager();

		return index;
	}

	/**
	 * fulltextdefine maps field key to index path, and fulltextinfo maps field key, optionally
	 * suffixed "$subid", to content. A docid that is neither a String nor a List is ignored, and
	 * so is a null define or null docid.
	 */
	protected void updateFulltextDocument(BasicDBObject fulltextdefine, String dbname, String collname, Object docid, BasicDBObject fulltextinfo,
			String operation, String datakey) {
		if (fulltextdefine == null || docid == null) {
			return;
		}

		if (docid instanceof String) {
			updateFulltextById(fulltextinfo, fulltextdefine, dbname, collname, (String) docid, operation, datakey);
		} else if (docid instanceof List) {
			updateFulltextByList((List) docid, fulltextdefine, fulltextinfo, dbname, collname, operation, datakey);
		}
	}

	/**
	 * Queues a delete job carrying no content and no datakey.
	 */
	protected void deleteFulltextDocument(String path, String dbname, String collname, String fieldname, String docid, String subid) {
		processFulltextDocument(path, dbname, collname, fieldname, docid, subid, null, "delete", null);
	}

	/**
	 * With fulltextinfo, "insert" queues only create, "delete" queues only delete, and any other
	 * operation queues delete then create, so the old entry is replaced. Without fulltextinfo,
	 * every defined field gets a delete job whatever the operation.
	 */
	private void updateFulltextById(BasicDBObject fulltextinfo, BasicDBObject fulltextdefine, String dbname, String collname, String docid, String operation,
			String datakey) {
		if (fulltextinfo != null) {
			for (Map.Entry<String, Object> entry : fulltextinfo.entrySet()) {
				String key = entry.getKey();
				Object content = entry.getValue();

				if (content == null) {
					continue;
				}

				String subid = null;

				// Example: "comments$42" gives subid "42" and key "comments". Because idx must be
				// above 0, a key that starts with "$" is kept whole.
				int idx = key.lastIndexOf("$");
				if (idx > 0) {
					subid = key.substring(idx + 1);
					key = key.substring(0, idx);
				}

				// The path is looked up by the key with the suffix removed; a field missing from
				// the definition yields a null path.
				String path = fulltextdefine.getString(key);
				if (!operation.equalsIgnoreCase("insert")) {
					processFulltextDocument(path, dbname, collname, key, docid, subid, content, "delete", datakey);
				}

				if (!operation.equalsIgnoreCase("delete")) {
					processFulltextDocument(path, dbname, collname, key, docid, subid, content, "create", datakey);
				}
			}
		} else {
			for (Map.Entry<String, Object> entry : fulltextdefine.entrySet()) {
				String key = entry.getKey();

				String subid = null;

				int idx = key.lastIndexOf("$");
				if (idx > 0) {
					subid = key.substring(idx + 1);
					key = key.substring(0, idx);
				}

				Object path = entry.getValue();

				processFulltextDocument((String) path, dbname, collname, key, docid, subid, null, "delete", datakey);
			}
		}
	}

	private void updateFulltextByList(List docids, BasicDBObject fulltextdefine, BasicDBObject fulltextinfo, String dbname, String collname, String operation,
			String datakey) {
		for (int i = 0; i < docids.size(); i++) {
			// Each element is turned into a String with toString; a null element would throw.
			String docid = docids.get(i).toString();
			updateFulltextById(fulltextinfo, fulltextdefine, dbname, collname, docid, operation, datakey);
		}
	}

	/**
	 * 索引管理
	 * return
	 * 1成功
	 * -1:连接失败
	 * -2:解析失败
	 * -4:未知错误
	 */
	protected int managerIndex(String xml, String datakey) {
		// The pooled connection is released in finally on every path, including the early -2
		// return.
		Mongo m = ConnPollManager.getInstance().getConnect();
		if (m == null)
			return -1;

		try {
			Element root = Utils.getRoot(xml);
			if (root == null)
				return -2;

			List<Element> collections = root.elements();
			String dbname = root.attributeValue("name");

			for (Element element_coll : collections) {
				String collname = element_coll.attributeValue("name");
				DBCollection coll = m.getDB(dbname).getCollection(collname);

				List<Element> fields = element_coll.elements();

				// Existing indexes are read once per collection, before any changes, so indexes
				// created later in this loop are not seen by the existence check.
				List<DBObject> indexs = coll.getIndexInfo();

				for (Element obj : fields) {

					String key = obj.attributeValue("name");
					String operation = obj.attributeValue("operation");
					String type = obj.attributeValue("unique");

					BasicDBObject idx = new BasicDBObject();
					List<Element> subfields = obj.elements();
					for (Element subfield : subfields) {
						String val = subfield.getText().trim();
						String name = subfield.attributeValue("name");
						// The text is either an integer direction, e.g. 1 or -1, or "fulltext".
						// Any other text makes parseInt throw, which ends the run with -4.
						// Fulltext subfields are never put into idx.
						if (!"fulltext".equalsIgnoreCase(val)) {
							idx.put(name, Integer.parseInt(val));
						} else {
							managerFulltextIndex(m, key, dbname, collname, name, operation, datakey);
						}
					}

					if (idx.size() > 0) {
						boolean isexist = false;
						// Existence is matched case-insensitively against the "name" of each
						// existing index.
						for (DBObject index : indexs) {
							String key1 = (String) index.get("name");
							if (key.equalsIgnoreCase(key1)) {
								isexist = true;
								break;
							}
						}

						// Only an exact "create" creates; any other value drops. A missing
						// operation attribute throws here, which returns -4.
						if (operation.equals("create")) {
							if (!isexist) {
								// The index is unique only when the "unique" attribute equals
								// "true", ignoring case.
								coll.ensureIndex(idx, key, "true".equalsIgnoreCase(type));
							}
						} else {
							if (isexist) {
								coll.dropIndex(key);
							}
						}
					}
				}

				coll = null;
			}
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
			return -4;
		} finally {
			if (m != null)
				ConnPollManager.getInstance().releaseConnect(m);

			m = null;
		}

		return 1;
	}

	/**
	 * Builds one job record for the queue. Errors are logged and swallowed, so one bad job does
	 * not stop the caller's loop.
	 */
	private void processFulltextDocument(String path, String dbname, String collname, String fieldname, String docid, String subid, Object content,
			String operation, String datakey) {
		try {
			BasicDBObject proc = new BasicDBObject();
			proc.put("path", path);
			proc.put("docid", docid);

			if (subid != null) {
				proc.put("subid", subid);
			}

			if (datakey != null) {
				// The datakey is stored encrypted; FullTextThread.rebuildFullText decrypts it with
				// the same second argument.
				proc.put("datakey", SecurityUtils.encryptBase64(datakey, "fulltext_process"));
			}

			if (content != null) {
				proc.put("content", content);
			}
			proc.put("operation", operation);
			proc.put("dbname", dbname);
			proc.put("cname", collname);
			proc.put("fname", fieldname);

			FullTextManager.saveFullTextProcess(proc);
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
	}

	/**
	 * Finds the definition by index name, collection and field.
	 */
	private void managerFulltextIndex(Mongo m, String indexname, String dbname, String collname, String fieldname, String operation, String datakey) {

		BasicDBObject full = new BasicDBObject();
		full.put("iname", indexname);
		full.put("cname", collname);
		full.put("fname", fieldname);

		DBCollection coll = m.getDB(dbname).getCollection("fulltext_define");

		DBObject obj = coll.findOne(full);

		Object _id = obj == null ? null : obj.get("_id");

		BasicDBObject proc = new BasicDBObject();
		proc.put("dbname", dbname);
		proc.put("cname", collname);
		proc.put("fname", fieldname);

		// When no path is stored, it defaults to database, collection and index name joined by
		// FILE_SEPARATOR, e.g. shop, items, byText becomes shop/items/byText with "/".
		String path = obj == null ? null : (String) obj.get("path");
		if (path == null) {
			path = dbname + Utils.FILE_SEPARATOR + collname + Utils.FILE_SEPARATOR + indexname;
		}

		if (operation.equals("create")) {
			// A definition is saved only when none exists, using an id from
			// DataProcess.getSequenceId.
			if (_id == null) {
				_id = DataProcess.getSequenceId(m, dbname, "fulltext_define");

				full.put("_id", _id);
				full.put("path", path);

				coll.save(full);
			}

			// A rebuild is queued even when the definition already existed, so a repeated create
			// re-indexes the collection.
			proc.put("operation", "rebuild");
			proc.put("path", path);

			if (datakey != null) {
				proc.put("datakey", SecurityUtils.encryptBase64(datakey, "fulltext_process"));
			}

			FullTextManager.saveFullTextProcess(proc);
		} else {
			// The remove job carries no datakey, and fulltext_define is not touched here;
			// FullTextThread deletes those rows when it runs the job.
			proc.put("operation", "remove");
			proc.put("path", path);
			FullTextManager.saveFullTextProcess(proc);
		}

		coll = null;
	}
}
