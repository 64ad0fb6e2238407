package com.dordenia.data.util.parser;

import com.dordenia.data.util.SQLUtils;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * Delete SQL Parser procesor
 */
public class DeleteParser extends SQLParser {
	/**
	 * Create a Delete Parser object
	 * 
	 * @param sql
	 *           : SQL Script
	 */
	public DeleteParser(String sql) {
		super(sql);
	}

	/**
	 * Get the table name list
	 */
	public void parseTables() {
		String regex = "";

		// The table text runs from "from" to "where" when a where clause exists, otherwise to the
		// end of the statement.
		if (PatternUtils.isContains(sql, "(\\s+from\\s+)(.+)(\\s+where\\s+)")) {
			regex = "(\\s+from\\s+)(.+)(\\s+where\\s+)";
		} else {
			regex = "(\\s+from\\s+)(.+)($)";
		}

		tables = PatternUtils.getMatchedString(regex, sql);
	}

	/**
	 * Get the conditions
	 */
	public void parseConditions() {
		String regex = "";
		// Without a where clause, conditions stays null and no filter is produced.
		if (PatternUtils.isContains(sql, "\\s+where\\s+")) {
			regex = "(\\s+where\\s+)(.+)($)";
			conditions = PatternUtils.getMatchedString(regex, sql);
		}
	}
	
	public String toString() {
		// With no table parsed, the raw sql is reported as is.
		if (tables == null) {
			return sql;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("old sql = \n").append(sql);
		sb.append("\n");
		sb.append("new SQL = \n");

		for (Map.Entry<String, String> entry : getParsedSqlList().entrySet()) {
			sb.append(entry.getKey()).append(" ").append(entry.getValue());
		}

		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Get the parsed SQL List, where the parameter is the key of the list, and
	 * the value is the real string
	 * 
	 * @return return parsed SQL List
	 */
	public HashMap<String, String> getParsedSqlList() {
		HashMap<String, String> sqlList = new HashMap<String, String>();
		// With no table parsed, the whole statement is returned under the key "sql".
		if (tables == null) {
			sqlList.put("sql", sql);
			return sqlList;
		}

		sqlList.put("delete from ", tables);
		if (conditions != null) {
			sqlList.put("where ", conditions);
		}

		return sqlList;
	}

	/**
	 * Get the data object in XML string
	 * 
	 * @return return the XML string of the data object
	 */
	public String getData() {
		// Returns null when no table was parsed.
		if (tables == null) {
			return null;
		}

		// A name without a database prefix goes to "tempdb"; "db.tb" splits into database "db" and
		// collection "tb".
		String dbname = SQLUtils.getDBName(tables);
		String tablename = SQLUtils.getTableName(tables);
		Element root = Utils.createElement("database", dbname.trim());
		Element collection = Utils.createElement("collection", tablename.trim());
		
		if (conditions != null) {
			Element filterele = Utils.createElement("filter");
			// The where text is turned into a condition group and nested as a filter element
			// inside the collection element.
			GroupObject filter = new ConditionParser(conditions).createGroupObject();
			filterele.add(filter.toElement());
			collection.add(filterele);
		}

		root.add(collection);
		return root.asXML();
	}
}
