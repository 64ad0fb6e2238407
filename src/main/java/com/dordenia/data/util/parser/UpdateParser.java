/*
 * Parses "update T set a = 1, b = 'x' where ..." into the table, the assignment list and the
 * condition text, then builds an XML update request. getData splits the assignment list on commas,
 * splits each assignment on '=' and converts it with the shared getFiledElement, so nested, null
 * and increment forms work as they do for inserts. Under the database element sits an update
 * element that holds the ConditionParser filter first and the collection of changed fields after
 * it.
 */
package com.dordenia.data.util.parser;

import com.dordenia.data.util.SQLUtils;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class UpdateParser extends SQLParser {
    public UpdateParser(String sql) {
        super(sql);
    }

    @Override
    public void parseTables() {
        String regex = "(update\\s+)(.+)(\\s+set\\s+)";
        tables = PatternUtils.getMatchedString(regex, sql);
    }

    @Override
    public void parseValues() {
        // Without a where clause the assignments run to the end of the text; with one they stop
        // just before it.
        String regex = "(set\\s+)(.+)($)";
        if (PatternUtils.isContains(sql, "(set\\s+)(.+)(\\s+where\\s+)"))
            regex = "(set\\s+)(.+)(\\s+where\\s+)";
        values = PatternUtils.getMatchedString(regex, sql);
    }

    @Override
    public void parseConditions() {
        String regex = "";
        // The condition runs to the end of the text, since no later clause is parsed for an
        // update.
        if (PatternUtils.isContains(sql, "\\s+where\\s+")) {
            regex = "(\\s+where\\s+)(.+)($)";
            conditions = PatternUtils.getMatchedString(regex, sql);
        }
    }

    @Override
    public String toString() {
        if (tables == null || values == null) {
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
        // LinkedHashMap keeps insertion order, so toString prints update, set and where in SQL
        // order.
        HashMap sqlList = new LinkedHashMap();
        if ((tables == null) || (values == null)) {
            sqlList.put("sql", sql);
            return sqlList;
        }
        sqlList.put("Update  ", tables);
        sqlList.put(" set  ", values);
        if (conditions != null)
            sqlList.put(" where ", conditions);

        return sqlList;
    }

    private Element getFields(String val) {
        // Splits one assignment on '=' and the spaces around it; fewer than two parts yields null,
        // which getData skips. When "n = n + 1" splits into n and "n + 1", the value takes the
        // increment path of getFiledElement.
        List vals = PatternUtils.getMatchValues(val, "\\s*(=)\\s*");
        if (vals.size() < 2) {
            return null;
        }
        return getFiledElement((String) vals.get(0), (String) vals.get(1));
    }

    @Override
    public String getData() {
        if (tables == null || values == null)
            return null;
        String dbname = SQLUtils.getDBName(tables);
        // Unlike SelectParser, this method leaves tables unchanged.
        String tablename = SQLUtils.getTableName(tables);
        Element root = Utils.createElement("database", dbname.trim());
        Element update = Utils.createElement("update");
        root.add(update);
        // The comma split comes before the '=' split, so each list item is one whole assignment.
        List valuelist = PatternUtils.getValueList(values, ',');
        Element collection = Utils.createElement("collection", tablename.trim());
        for (Object fieldval : valuelist) {
            Element fieldele = getFields((String) fieldval);
            if (fieldele != null) {
                collection.add(fieldele);
            }
        }
        if (conditions != null) {
            Element filterele = Utils.createElement("filter");
            GroupObject filter = new ConditionParser(this.conditions).createGroupObject();
            filterele.add(filter.toElement());
            update.add(filterele);
        }
        update.add(collection);

        return root.asXML();
    }
}
