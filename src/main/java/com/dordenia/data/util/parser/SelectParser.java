/*
 * Parses a select statement into its columns, table, where, group-by and order-by parts and
 * renders it as a database and collection XML query. Each parse hook picks its regex by looking
 * ahead for the next clause keyword, so a clause stops where the following one begins. Callers may
 * set paging, map and reduce functions and the file flag on the instance before getData. getData
 * reads these with the parsed parts, separates aggregate columns from plain ones and hands the
 * where text to ConditionParser for the filter.
 */
package com.dordenia.data.util.parser;

import com.dordenia.data.util.SQLUtils;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class SelectParser extends SQLParser {
    public SelectParser(String sql) {
        super(sql);
    }

    @Override
    public void parseCols() {
        // The columns are everything between "select " and " from ".
        String regex = "(select\\s+)(.+)(\\s+from\\s+)";
        cols = PatternUtils.getMatchedString(regex, sql);
    }

    @Override
    public void parseTables() {
        String regex = "";
        // The table ends at the first clause found in this order: where, group by, order by, else
        // the end of the text. For example, "select a from db.t order by a" has no where or group
        // by, so the order-by pattern applies.
        if (PatternUtils.isContains(sql, "(\\s+from\\s+)(.+)(\\s+where\\s+)"))
            regex = "(\\s+from\\s+)(.+)(\\s+where\\s+)";
        else if (PatternUtils.isContains(sql, "(\\s+from\\s+)(.+)(\\s+group\\s+by)"))
            regex = "(\\s+from\\s+)(.+)(\\s+group\\s+by)";
        else if (PatternUtils.isContains(sql, "(\\s+from\\s+)(.+)(\\s+order\\s+by\\s+)"))
            regex = "(\\s+from\\s+)(.+)(\\s+order\\s+by\\s+)";
        else {
            regex = "(\\s+from\\s+)(.+)($)";
        }
        tables = PatternUtils.getMatchedString(regex, sql);
    }

    @Override
    public void parseConditions() {
        String regex = "";
        // conditions is set only when a where clause exists; it stops before group by, else before
        // order by, else it runs to the end.
        if (PatternUtils.isContains(sql, "\\s+where\\s+")) {
            if (PatternUtils.isContains(sql, "(\\s+where\\s+)(.+)(\\s+group\\s+by\\s+)")) {
                regex = "(\\s+where\\s+)(.+)(\\s+group\\s+by\\s+)";
            } else if (PatternUtils.isContains(sql, "(\\s+where\\s+)(.+)(\\s+order\\s+by\\s+)")) {
                regex = "(\\s+where\\s+)(.+)(\\s+order\\s+by\\s+)";
            } else {
                regex = "(\\s+where\\s+)(.+)($)";
            }

            conditions = PatternUtils.getMatchedString(regex, sql);
        }
    }

    @Override
    public void parseGroupCols() {
        String regex = "";
        if (PatternUtils.isContains(sql, "\\s+group\\s+by")) {
            // The group-by text ends just before "order by". This pattern has no \s+ after "by",
            // so the captured text can keep surrounding spaces, which getData trims.
            if (PatternUtils.isContains(sql, "(\\s+group\\s+by)(.+)(order\\s+by\\s+)")) {
                regex = "(\\s+group\\s+by)(.+)(order\\s+by\\s+)";
            } else {
                regex = "(\\s+group\\s+by\\s+)(.+)($)";
            }
            groupCols = PatternUtils.getMatchedString(regex, sql);
        }
    }

    @Override
    public void parseOrderCols() {
        String regex = "";
        // The order-by text runs to the end, so it must be the last clause.
        if (PatternUtils.isContains(sql, "(\\s+order\\s+by\\s+)(.+)($)")) {
            regex = "(\\s+order\\s+by\\s+)(.+)($)";
            orderCols = PatternUtils.getMatchedString(regex, sql);
        }
    }

    @Override
    public String toString() {
        if (cols == null || tables == null) {
            return sql;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("old sql = \n").append(sql);
        // The limit suffix is added only when setPage gave a page size, and it is added to both
        // the old and the rebuilt text.
        if (this.nPerPage != null)
            sb.append(" limit ").append(this.nPerPage).append(",").append(this.nPageNum);
        sb.append("\n");
        sb.append("new SQL = \n");

        for (Map.Entry entry : getParsedSqlList().entrySet()) {
            sb.append(entry.getKey()).append(" ").append(entry.getValue()).append(" ");
        }
        if (this.nPerPage != null)
            sb.append(" limit ").append(this.nPerPage).append(",").append(this.nPageNum);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Null clauses are left out; because this is a HashMap, toString need not print the clauses in
     * SQL order.
     */
    public HashMap<String, String> getParsedSqlList() {
        HashMap sqlList = new HashMap();
        if (cols == null || tables == null) {
            sqlList.put("sql", sql);
            return sqlList;
        }
        sqlList.put("select", cols);
        sqlList.put("from", tables);
        if (conditions != null) {
            sqlList.put("where", conditions);
        }
        if (groupCols != null) {
            sqlList.put("group by", groupCols);
        }
        if (orderCols != null) {
            sqlList.put("Order by", orderCols);
        }

        return sqlList;
    }

    @Override
    public String getData() {
        if (tables == null || cols == null)
            return null;
        String dbname = SQLUtils.getDBName(this.tables);
        // Overwrites tables with the bare table name from SQLUtils, so toString and
        // getParsedSqlList show that name after getData, and a second getData call starts from it.
        this.tables = SQLUtils.getTableName(this.tables);

        Element root = Utils.createElement("database", dbname.trim());
        Element collection = Utils.createElement("collection", this.tables.trim());

        // A column list of exactly "*" adds no fetch or aggregate elements.
        if (!cols.equals("*")) {
            Element fetchele = Utils.createElement("fetch");

            List colss = PatternUtils.getValueList(cols.trim(), ',');
            StringBuilder sumfields = new StringBuilder();
            StringBuilder argfields = new StringBuilder();
            StringBuilder maxfields = new StringBuilder();
            StringBuilder minfields = new StringBuilder();
            int fetchnum = 0;
            for (Object col : colss) {
                String col1 = col.toString().trim();
                String col2 = col1.toLowerCase();
                // The column is lowercased only for the prefix test; substring(4, len-1) drops the
                // four-character prefix and the closing parenthesis from the original text, so
                // "SUM(price)" gives "price".
                if (col2.startsWith("sum(")) {
                    col1 = col1.substring(4, col1.length() - 1).trim();

                    if (sumfields.length() > 0) {
                        sumfields.append(",");
                    }
                    sumfields.append(col1);
                } else if (col2.startsWith("arg(")) {
                    col1 = col1.substring(4, col1.length() - 1).trim();
                    if (argfields.length() > 0) {
                        argfields.append(",");
                    }
                    argfields.append(col1);
                } else if (col2.startsWith("min(")) {
                    col1 = col1.substring(4, col1.length() - 1).trim();
                    if (minfields.length() > 0) {
                        minfields.append(",");
                    }
                    minfields.append(col1);
                } else if (col2.startsWith("max(")) {
                    col1 = col1.substring(4, col1.length() - 1).trim();
                    if (maxfields.length() > 0) {
                        maxfields.append(",");
                    }
                    maxfields.append(col1);
                } else {
                    // Every other column becomes a field element created with "1"; fetchnum counts
                    // these so that an empty fetch element is never added.
                    Element one = Utils.createElement("field", col1, "1");
                    fetchele.add(one);
                    fetchnum++;
                }
            }

            // Elements are added in a fixed order: fetch, sum, min, max, arg. For example, "name,
            // sum(price), max(qty), sum(tax)" gives fetch with name, sum "price,tax" and max
            // "qty".
            if (fetchnum > 0)
                collection.add(fetchele);
            if (sumfields.length() > 0)
                collection.add(Utils.createElement("sum", null, sumfields.toString()));
            if (minfields.length() > 0)
                collection.add(Utils.createElement("min", null, minfields.toString()));
            if (maxfields.length() > 0) {
                collection.add(Utils.createElement("max", null, maxfields.toString()));
            }
            if (argfields.length() > 0)
                collection.add(Utils.createElement("arg", null, argfields.toString()));
        }
        if (groupCols != null)
            collection.add(Utils.createElement("groupby", null, groupCols.trim()));
        if (orderCols != null)
            collection.add(Utils.createElement("sort", null, orderCols.trim()));

        // Both paging elements depend only on nPerPage; setPage sets the pair together.
        if (this.nPerPage != null) {
            collection.add(Utils.createElement("nPerPage", null, "" + this.nPerPage));
            collection.add(Utils.createElement("pageNumber", null, "" + this.nPageNum));
        }

        if (this.mapfun != null) {
            collection.add(Utils.createElement("map", null, this.mapfun));
        }
        if (this.reducefun != null) {
            collection.add(Utils.createElement("reduce", null, this.reducefun));
        }
        // The flag counts only when it is "true" in any case, and any other text is ignored.
        if ((this.fetchfile != null) && (this.fetchfile.equalsIgnoreCase("true"))) {
            collection.add(Utils.createElement("getFile", null, "true"));
        }
        // ConditionParser turns the where text into a GroupObject, which goes under a filter
        // element.
        if (conditions != null) {
            Element filterele = Utils.createElement("filter");
            GroupObject filter = new ConditionParser(this.conditions).createGroupObject();
            filterele.add(filter.toElement());
            collection.add(filterele);
        }

        root.add(collection);

        return root.asXML();
    }
}
