/*
 * Turns an insert statement shaped as "insert into T fields (cols) values (vals)" into an XML
 * document. The base constructor runs parseCols, parseTables and parseValues, which fill cols,
 * tables and values from the sql text. getData pairs each field with the value at the same index
 * and builds a database element holding one collection of elements from the shared
 * getFiledElement. If any of the three parts is null, toString and getParsedSqlList fall back to
 * the raw sql and getData returns null.
 */
package com.dordenia.data.util.parser;

import com.dordenia.data.util.SQLUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class InsertParser extends SQLParser {
    public InsertParser(String sql) {
        super(sql);
    }

    @Override
    public void parseCols() {
        String regex = "";
        // The middle group of the regex surrounds the column list; without a "fields (...) values"
        // clause the guard leaves cols as it was.
        if (PatternUtils.isContains(sql, "(\\s+fields\\s*\\()(.+)(\\)\\s+values)")) {
            regex = "(\\s+fields\\s*\\()(.+)(\\)\\s+values)";
            cols = PatternUtils.getMatchedString(regex, sql);
        }
    }

    @Override
    public void parseTables() {
        String regex = "";
        // The table text lies between " into " and the " fields" keyword, and the middle group
        // captures it.
        if (PatternUtils.isContains(sql, "(\\s+into\\s+)(.+)(\\s+fields\\s*)")) {
            regex = "(\\s+into\\s+)(.+)(\\s+fields\\s*)";
            tables = PatternUtils.getMatchedString(regex, sql);
        }
    }

    @Override
    public void parseValues() {
        // Unlike the other two hooks, this one has no isContains guard; the group runs up to the
        // parenthesis that closes the trimmed sql.
        String regex = "(\\s+values\\s*\\()(.*)(\\s*\\)\\s*$)";
        values = PatternUtils.getMatchedString(regex, sql);
    }

    @Override
    public String toString() {
        if (tables == null || cols == null || values == null) {
            return sql;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("old sql = \n").append(sql);
        sb.append("\n");
        sb.append("new SQL = \n");
        for (Map.Entry entry : getParsedSqlList().entrySet()) {
            sb.append(entry.getKey()).append(" ").append(entry.getValue());
        }
        sb.append("\n");
        return sb.toString();
    }

    public HashMap<String, String> getParsedSqlList() {
        // Keys are fixed labels; because this is a HashMap, toString may print them out of SQL
        // clause order.
        HashMap sqlList = new HashMap();
        if ((values == null) || (cols == null) || (tables == null)) {
            sqlList.put("sql", sql);
            return sqlList;
        }
        sqlList.put("Insert into ", tables);
        sqlList.put(" Fields ", cols);
        sqlList.put("values ", values);
        return sqlList;
    }

    @Override
    public String getData() {
        if (tables == null || cols == null || values == null)
            return null;
        String dbname = SQLUtils.getDBName(tables);
        // The table name is kept in a local, so tables keeps the parsed text for any later call.
        String tablename = SQLUtils.getTableName(tables);

        Element root = Utils.createElement("database", dbname.trim());
        Element collection = Utils.createElement("collection", tablename.trim());

        List fieldlist = PatternUtils.getValueList(cols, ',');
        List valuelist = PatternUtils.getValueList(values, ',');

        // The loop stops at the shorter list, so extra fields or values are dropped: fields
        // (a,b,c) values (1,2) yields only a and b.
        for (int i = 0; i < fieldlist.size() && i < valuelist.size(); i++) {
            Element fieldele = getFiledElement((String) fieldlist.get(i), (String) valuelist.get(i));
            if (fieldele != null)
                collection.add(fieldele);

        }

        root.add(collection);

        return root.asXML();
    }
}
