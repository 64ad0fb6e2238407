/*
 * Base class that splits one SQL statement into public string fields and turns parsed field and
 * value pairs into dom4j elements. The constructor trims the text, strips ';' and calls the parse
 * hooks in a fixed order; subclasses override the hooks they need, plus getData, to build XML.
 * Paging, map and reduce functions and the file flag are set later through setters, and subclasses
 * read them when getData runs. getFiledElement, getValueType and getRightValue convert one field
 * with its value, recursing for nested collections and blocks.
 */
package com.dordenia.data.util.parser;

import com.dordenia.platform.object.BinaryObject;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.dom4j.Element;

public class SQLParser {
    /**
     * Each parsed part stays null when its clause is absent, and subclasses test these nulls to
     * decide whether parsing worked.
     */
    public String sql = null;
    public String cols = null;
    public String tables = null;
    public String values = null;
    public String conditions = null;
    public String groupCols = null;
    public String orderCols = null;

    public Integer nPerPage = null;
    public Integer nPageNum = null;

    public String mapfun = null;
    public String reducefun = null;

    /**
     * Kept as text; SelectParser acts on it only when it equals "true", ignoring case.
     */
    public String fetchfile = "false";

    public SQLParser(String sql) {
        // A null sql throws here, because trim runs before any check.
        this.sql = sql.trim();
        // parser() calls overridable hooks from the constructor, so they run before any subclass
        // field initializer; state the hooks need cannot come from initialized subclass fields.
        parser();
    }

    private void parser() {
        // Strips ';' from the ends of the text before parsing, so a trailing semicolon does not
        // end up inside the last captured clause.
        this.sql = PatternUtils.trim(this.sql, ";").trim();
        parseCols();
        parseTables();
        parseValues();
        parseConditions();
        parseGroupCols();
        parseOrderCols();
    }

    /**
     * Default result is an empty string; subclasses return XML, or null when parsing failed.
     */
    public String getData() {
        return "";
    }

    public void setPage(Integer perPage, Integer pageNum) {
        this.nPerPage = perPage;
        this.nPageNum = pageNum;
    }

    public void setFetchFile(String _fetch) {
        this.fetchfile = _fetch;
    }

    public String getFetchFile() {
        return this.fetchfile;
    }

    public void setFunction(String map, String reduce) {
        this.mapfun = map;
        this.reducefun = reduce;
    }

    /**
     * The hooks are left empty so each statement type overrides only the clauses it has.
     */
    public void parseCols() {
    }

    public void parseTables() {
    }

    public void parseValues() {
    }

    public void parseGroupCols() {
    }

    public void parseOrderCols() {
    }

    public String getSql() {
        return this.sql;
    }

    public void parseConditions() {
    }

    /**
     * Checks in order: single-quoted text is "string", then whatever PatternUtils.getCommonType
     * returns for the untrimmed value, then the type wrappers, and anything else falls back to
     * "string". For example, "long(5)" gives "long" unless getCommonType has already returned a
     * type.
     */
    public String getValueType(String val) {
        String val1 = val.trim();
        if ((val1.startsWith("'")) && (val1.endsWith("'")))
            return "string";
        String type = PatternUtils.getCommonType(val);
        if (type != null) {
            return type;
        }

        // Both binary(...) and file(...) map to "binary".
        if (PatternUtils.isContains(val1, "^(binary|file)\\s*(\\()(.*)(\\))"))
            return "binary";
        if (PatternUtils.isContains(val1, "^(date)\\s*(\\()(.*)(\\))"))
            return "datetime";
        if (PatternUtils.isContains(val1, "^(bool)\\s*(\\()(.*)(\\))"))
            return "boolean";

        if (PatternUtils.isContains(val1, "^(long)\\s*(\\()(.*)(\\))"))
            return "long";
        if (PatternUtils.isContains(val1, "^(float)\\s*(\\()(.*)(\\))"))
            return "float";
        if (PatternUtils.isContains(val1, "^(int)\\s*(\\()(.*)(\\))")) {
            return "int";
        }

        return "string";
    }

    /**
     * Strips a type wrapper and its quotes. "long(42)" gives "42", "7L" gives "7", and "'abc'"
     * gives "abc". Only the first matching branch applies. Each wrapper check is anchored to the
     * start of the value.
     */
    public String getRightValue(String val) {
        String val1 = val.trim();
        if (PatternUtils.isContains(val1, "^(date)\\s*(\\()(.*)(\\))")) {
            val1 = PatternUtils.getMatchedString("(date\\s*\\()(.*)(\\))", val1).trim();
        } else if (PatternUtils.isContains(val1, "^(long)\\s*(\\()(.*)(\\))")) {
            val1 = PatternUtils.getMatchedString("(long\\s*\\()(.*)(\\))", val1).trim();
        } else if (PatternUtils.isContains(val1, "^(bool)\\s*(\\()(.*)(\\))")) {
            val1 = PatternUtils.getMatchedString("(bool\\s*\\()(.*)(\\))", val1).trim();
        } else if (PatternUtils.isContains(val1, "^(int)\\s*(\\()(.*)(\\))")) {
            val1 = PatternUtils.getMatchedString("(int\\s*\\()(.*)(\\))", val1).trim();
        } else if (PatternUtils.isContains(val1, "^(float)\\s*(\\()(.*)(\\))")) {
            val1 = PatternUtils.getMatchedString("(float\\s*\\()(.*)(\\))", val1).trim();
        } else if (PatternUtils.isContains(val1, "^(string)\\s*(\\()(.*)(\\))")) {
            val1 = PatternUtils.getMatchedString("^(string\\s*\\()(.*)(\\))", val1).trim();
        } else if (PatternUtils.isContains(val1, "^(binary)\\s*(\\()(.*)(\\))")) {
            val1 = PatternUtils.getMatchedString("(binary\\s*\\()(.*)(\\))", val1).trim();
        } else if (PatternUtils.isContains(val1, "^(\\d+)(l|L)($)")) {
            val1 = val1.substring(0, val1.length() - 1);
        } else if (PatternUtils.isContains(val1, "^(file)\\s*(\\()(.*)(\\))")) {
            val1 = PatternUtils.getMatchedString("(file\\s*\\()(.*)(\\))", val1).trim();
            val1 = PatternUtils.trim(val1, "'");
            val1 = new String(BinaryObject.saveBinaryDataToCache(val1, Utils.getApplication(val1)));
        }

        // Runs after every branch, so quotes left inside a wrapper are removed too; for example,
        // string('x') ends as x.
        val1 = PatternUtils.trim(val1, "'");
        val1 = PatternUtils.trim(val1, "\"");
        return val1;
    }

    /**
     * Builds one element from a field spec and its value text, picking the shape from the field:
     * "name{a,b}" gives a nested collection, "name[{a,b}]" gives a block of repeated collections,
     * and anything else gives a single field. Both nested shapes recurse into this method for
     * their parts.
     */
    public Element getFiledElement(String field, String fieldval) {
        Element fieldele = null;
        field = field.trim();
        fieldval = fieldval.trim();
        int idxblock = field.indexOf("[");
        int idxcollection = field.indexOf("{");
        OriLog.getLogger(SQLParser.class).debug("====>field;" + field + ",value;" + fieldval);
        // A brace counts only when it is not the first character and comes before any bracket, so
        // "addr{city,[x]}" is a collection while "items[{a,b}]" is a block.
        if ((idxcollection > 0) && ((idxcollection < idxblock) || (idxblock == -1))) {
            fieldele = Utils.createElement("collection", field.substring(0, idxcollection).trim());
            List subfields = PatternUtils.getValueList(PatternUtils.getMatchedString("(\\{)(.+)(\\}\\s*$)", field), ',');
            List subvals = PatternUtils.getValueList(PatternUtils.getMatchedString("(\\{)(.+)(\\}\\s*$)", fieldval), ',');
            // The loop runs over the subfields, so the value braces must hold at least as many
            // items; field addr{city,zip} with value {Paris,75001} yields collection addr with
            // fields city and zip.
            for (int i = 0; i < subfields.size(); i++) {
                Element subele = getFiledElement((String) subfields.get(i), (String) subvals.get(i));
                fieldele.add(subele);
            }
        } else if (idxblock > 0) {
            String blockname = field.substring(0, idxblock).trim();
            fieldele = Utils.createElement("block", blockname);
            String subfield = PatternUtils.getMatchedString("(\\[)(.+)(\\])", field);
            List subvals = PatternUtils.getValueList(PatternUtils.getMatchedString("(\\[)(.+)(\\])", fieldval), ',');
            // size counts the value entries, so [{a,1},{b,2}] gives 2, with one collection for
            // each entry.
            fieldele.addAttribute("size", "" + subvals.size());
            List subfields = PatternUtils.getValueList(PatternUtils.getMatchedString("(\\{)(.+)(\\}\\s*)", subfield), ',');
            for (int i = 0; i < subvals.size(); i++) {
                String subval1 = (String) subvals.get(i);
                // Each entry loses its braces and is paired with the subfields by index, stopping
                // at the shorter list.
                subval1 = PatternUtils.trim(subval1, "{");
                subval1 = PatternUtils.trim(subval1, "}");
                List valuelist = PatternUtils.getValueList(subval1, ',');
                Element subele = Utils.createElement("collection", blockname);
                for (int j = 0; (j < subfields.size()) && (j < valuelist.size()); j++) {
                    Element fieldele1 = getFiledElement((String) subfields.get(j), (String) valuelist.get(j));
                    subele.add(fieldele1);
                }

                fieldele.add(subele);
            }
        } else {
            fieldele = Utils.createElement("field", field);
            // A literal null, in any case, becomes a string field marked remove="1".
            if (fieldval.equalsIgnoreCase("null")) {
                fieldele.addAttribute("datatype", "string");
                fieldele.addAttribute("remove", "1");
                fieldele.setText("null");
            } else if (PatternUtils.isContains(fieldval, "^\\s*(" + field + ")\\s*(\\+|\\-)")) {
                String val1 = PatternUtils.getMatchedString("(" + field + ")(.+)($)", fieldval).trim();
                boolean isAdd = false;
                if (val1.startsWith("+")) {
                    isAdd = true;
                }
                val1 = val1.substring(1).trim();
                fieldele.addAttribute("increase", "1");
                fieldele.addAttribute("datatype", getValueType(val1));
                fieldele.setText((isAdd ? "" : "-") + getRightValue(val1));
            } else {
                // A plain value takes its datatype from getValueType and its text from
                // getRightValue, both applied to the trimmed value.
                fieldele.addAttribute("datatype", getValueType(fieldval));
                fieldele.setText(getRightValue(fieldval));
            }
        }

        return fieldele;
    }
}
