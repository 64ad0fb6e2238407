package com.dordenia.data.util;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL Tools
 */
public class SQLUtils {
	/**
	 * Get the real Table Name
	 * 
	 * @param tbname
	 *           : fullname of the table.
	 * @return return the real Table Name
	 */
	public static String getTableName(String tbname) {
		// Splits at the first dot only, so "db.a.b" gives table "a.b". A name without a dot comes
		// back untrimmed.
		int idx = tbname.indexOf(".");
		if (idx == -1) {
			return tbname;
		} else {
			return tbname.substring(idx + 1).trim();
		}
	}

	/**
	 * Get the real Database Name
	 * 
	 * @param tbname
	 *           : fullname of the table.
	 * @return return the real Database Name
	 */
	public static String getDBName(String tbname) {
		int idx = tbname.indexOf(".");

		// A name without a database prefix falls back to the "tempdb" database.
		if (idx == -1) {
			return "tempdb";
		} else {
			return tbname.substring(0, idx).trim();
		}
	}

	/**
	 * Parse the SQL script to a List Object
	 * 
	 * @param sql
	 *           : SQL Script
	 */
	public static List sqlReader(String sql) {
		ArrayList sqllist = new ArrayList();
		// A null script gives an empty list rather than null.
		if (sql == null) {
			return sqllist;
		}
		String[] sqls = sql.split("\n");
		boolean isNote = false;
		StringBuilder newsql = new StringBuilder();
		for (int i = 0; i < sqls.length; i++) {
			String line = sqls[i].trim();
			if (isNote && line.endsWith("*/")) {
				isNote = false;
			} else if (line.startsWith("/*")) {
				// a block comment closed on the same line does not start a note
				isNote = line.length() < 4 || !line.endsWith("*/");
			} else if (isNote || sql.length() == 0) {
				continue;
			} else if (line.startsWith("--") || line.startsWith("//")) {
				continue;
			} else {
				newsql.append(line).append(" ");

				// A statement ends at a line ending in ";" or at the last line. The trailing ";"
				// is dropped and empty statements are skipped, so "a;\nb" gives ["a", "b"].
				if (newsql.toString().endsWith("; ") || i == sqls.length - 1) {
					String temp = newsql.toString().trim();
					if (temp.endsWith(";")) {
						temp = temp.substring(0, temp.length() - 1);
					}
					if (temp.length() > 0) {
						sqllist.add(temp);
					}
					newsql = new StringBuilder();
				}
			}
		}
		return sqllist;
	}
}
