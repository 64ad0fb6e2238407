/*
 * Renders a JSON object as the text of one insert statement of the form insert into db.tb
 * fields(...) values(...);. Nested objects and arrays are written in brace and bracket forms. The
 * public method creates two builders, and the private overload fills them in step, entry by entry
 * and recursively for nested values, so field names and values stay in the same order. A non-null
 * preStr switches to a multi-line layout that indents by preStr, plus four spaces for each nesting
 * level.
 */
package com.dordenia.platform.util;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FormatUtil {

    /**
     * Example with preStr null and entries name="a" and n=5L: insert into d.t fields(name , n)
     * values('a' , 5L); followed by a newline. Entries follow the map's iteration order.
     */
    public static String ObjectToSQL(JSONObject obj, String dbname, String tbname, String preStr)
            throws JSONException {
        StringBuilder outstr = new StringBuilder();
        outstr.append("insert into ").append(dbname).append(".").append(tbname) ;
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();
        ObjectToSQL(obj.getMap(), fields, values, preStr);
        if (preStr != null) {
            outstr.append("\n");
        }
        outstr.append(" fields(") ;
        if (preStr != null) {
            outstr.append("\n").append(preStr);
        }
        outstr.append(fields.toString()).append(") ");
        if (preStr != null) {
            outstr.append("\n");
        }
        outstr.append(" values(") ;
        if (preStr != null) {
            outstr.append("\n").append(preStr);
        }
        outstr.append(values).append(");\n");
        return outstr.toString();
    }

    /**
     * Separators are added only once a builder is non-empty, so the caller must pass empty
     * builders. A key "_id" is written as "id" in the field list.
     */
    private static void ObjectToSQL(Map map, StringBuilder fields, StringBuilder values,
                                    String preStr) throws JSONException {
        String preStr1 = null;
        if (preStr != null) {
            preStr1 = preStr + "    ";
        }
        for (Object rawKey : map.keySet()) {
            String name = (String) rawKey;
            Object val = map.get(name);
            if(name.equals("_id")){
                name = "id" ;
            }
            if (fields.length() > 0){
                fields.append(" , ");
                if (preStr != null) {
                    fields.append("\n").append(preStr);
                }
            }
            if (values.length() > 0){
                values.append(" , ");
                if (preStr != null) {
                    values.append("\n").append(preStr);
                }
            }

            // A nested object becomes name{subfields} in fields and {subvalues} in values, built
            // with preStr1 for one more level of indent.
            if (val instanceof JSONObject) {
                StringBuilder subfields = new StringBuilder();
                StringBuilder subvalues = new StringBuilder();
                ObjectToSQL(((JSONObject) val).getMap(), subfields, subvalues, preStr1);
                fields.append(name).append("{").append(subfields.toString()).append("}");
                values.append("{").append(subvalues.toString()).append("}");
                subfields = null;
                subvalues = null;
            } else if (val instanceof JSONArray) {
                List vals = ((JSONArray) val).getList();
                StringBuilder subfields = new StringBuilder();
                StringBuilder subvalues = new StringBuilder();
                // The field part shows the layout of a single element. It starts as "null" and is
                // replaced by each object element's field list in turn, so it ends with the last
                // object's list, or as name[{null}] when no element is an object.
                subfields.append("null");
                // Each element value is wrapped in braces and joined by a bare comma, so elements
                // 3L and "x" yield [{3L},{'x'}].
                for (Object subval : vals) {
                    if (subval instanceof JSONObject) {
                        StringBuilder subfields1 = new StringBuilder();
                        StringBuilder subvalues1 = new StringBuilder();
                        ObjectToSQL(((JSONObject) subval).getMap(), subfields1, subvalues1, preStr1);
                        if (subvalues.length() > 0) {
                            subvalues.append(",");
                        }
                        subvalues.append("{").append(subvalues1.toString()).append("}");
                        subfields = subfields1;
                        subfields1 = null;
                        subvalues1 = null;
                    } else if (subval instanceof byte[]) {
                        if (subvalues.length() > 0) {
                            subvalues.append(",");
                        }
                        if (Utils.isObjectId((byte[]) subval)) {
                            subvalues.append("{file(").append(Utils.binaryToString((byte[]) subval))
                                    .append(")}");
                        } else {
                            subvalues.append("{binary(").append(Utils.binaryToString((byte[]) subval))
                                    .append(")}");
                        }
                    } else if (subval instanceof Date) {

                        if (subvalues.length() > 0) {
                            subvalues.append(",");
                        }
                        subvalues.append("{date(").append(Utils.getSDF().format((Date) subval))
                                .append(")}");
                    } else if (subval instanceof Long) {
                        if (subvalues.length() > 0) {
                            subvalues.append(",");
                        }
                        subvalues.append("{").append(subval.toString()).append("L}");
                    } else if (subval instanceof String) {
                        if (subvalues.length() > 0) {
                            subvalues.append(",");
                        }
                        subvalues.append("{'").append(subval.toString()).append("'}");
                    } else {
                        if (subvalues.length() > 0) {
                            subvalues.append(",");
                        }
                        subvalues.append("{").append(subval.toString()).append("}");
                    }
                }
                fields.append(name).append("[{").append(subfields.toString()).append("}]");
                values.append("[").append(subvalues.toString()).append("]");
                subfields = null;
                subvalues = null;
            } else if (val instanceof byte[]) {
                fields.append(name);
                // Byte arrays that Utils.isObjectId accepts are written as file(...), others as
                // binary(...), both using the Utils.binaryToString text.
                if (Utils.isObjectId((byte[]) val)) {
                    values.append("file(").append(Utils.binaryToString((byte[]) val)).append(")");
                } else {
                    values.append("binary(").append(Utils.binaryToString((byte[]) val)).append(")");
                }
            } else if (val instanceof Date) {
                // Dates are formatted with Utils.getSDF(), Long values get an L suffix, strings
                // are put in single quotes, and anything else is written as its toString text.
                fields.append(name);
                values.append("date(").append(Utils.getSDF().format((Date) val)).append(")");
            } else if (val instanceof Long) {
                fields.append(name);
                values.append(val.toString()).append("L");
            } else if (val instanceof String) {
                fields.append(name);
                values.append("'").append(val.toString()).append("'");
            } else {
                fields.append(name);
                values.append(val.toString());
            }
        }
    }

}
