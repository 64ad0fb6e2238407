/*
 * Describes one database index by its name, uniqueness flag and field-to-value map, and serialises
 * it to dom4j XML. The index element is nested inside a collection element when a collection name
 * is set, and that inside a database element when a database name is also set. The outermost
 * element built is returned.
 */
package com.dordenia.platform.object;

import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class IndexObject {
	private String dbname = null;
	private String collname = null;
	private String indexname = "";
	private boolean isUnique = false;
	/**
	 * Keyed by field name, so adding the same name twice replaces its value; HashMap iteration
	 * order, not insertion order, decides the order of the field elements.
	 */
	private HashMap<String,String> fields = new HashMap<String,String>();
	public IndexObject() {
		this(null,null,"");
	}
	public IndexObject(String _dbname,String _collname,String _indexname) {
		dbname = _dbname;
		collname = _collname;
		indexname = _indexname;
	}
	public String getDatabaseName() {
		return dbname;
	}
	public String getCollectionName() {
		return collname;
	}
	public String getIndexName() {
		return indexname;
	}
	public boolean getUnique() {
		return isUnique;
	}
	/**
	 * Returns the live map, so a caller's changes alter this index directly.
	 */
	public HashMap<String,String> getFields(){
		return fields;
	}
	public void setDatabaseName(String databaseName) {
		dbname = databaseName;
	}
	public void setCollectionName(String collectionName) {
		collname = collectionName;
	}
	public void setIndexName(String indexName) {
		indexname = indexName;
	}
	public void setUnique(boolean unique) {
		isUnique = unique;
	}
	public void addIndexField(String fieldname,String value) {
		fields.put(fieldname,value);
	}
	public void removeIndexField(String fieldname) {
		fields.remove(fieldname);
	}
	public Element toElement() {
		Element db_ele = null;
		Element coll_ele = null;
		Element idx_ele = null;
		try {
			String db = getDatabaseName();
			String col = getCollectionName();
			if (col!=null) {
				coll_ele = DocumentHelper.createElement("collection");
				coll_ele.addAttribute("name",col);
				// A database element is made only when a collection name exists; a database name
				// given without a collection is left out of the XML.
				if (db != null) {
					db_ele = DocumentHelper.createElement("database");
					db_ele.addAttribute("name",db);
					db_ele.add(coll_ele);
				}
			}
			idx_ele = DocumentHelper.createElement("index");
			idx_ele.addAttribute("name",getIndexName());
			if (getUnique())
				idx_ele.addAttribute("unique","true");
			else
				idx_ele.addAttribute("unique","false");
			for (Map.Entry<String, String> entry : getFields().entrySet()) {
				String key = entry.getKey();
				Element field = DocumentHelper.createElement("field");
				field.addAttribute("name",key);
				field.setText(entry.getValue());
				idx_ele.add(field);
			}
			if (coll_ele != null)
				coll_ele.add(idx_ele);
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
		// Returns the outermost element: with database "shop" and collection "orders" the result
		// is database > collection > index; with neither set, only the index element.
		if (db_ele != null)
			return db_ele;
		else if (coll_ele != null)
			return coll_ele;
		else
			return idx_ele;
	}
}
