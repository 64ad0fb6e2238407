/*
 * Reads settings and values out of information templates (Istemplate) and information records
 * (InfoSnippet) through static methods. Template-side methods inspect the property template, the
 * mainstruct template and the relation templates. They find which field holds a title or person
 * name and whether version, serial number, unstructured data or user relations are switched on.
 * Record-side methods read typed values from a record's property map and its nested MainStruct,
 * walking dot-separated key paths such as "a.b.c" one level at a time. Format helpers parse a
 * comma-separated list of "type:ext/ext" entries, taken from the dformat validation rule, to pick
 * a default extension or to match a file extension.
 */
package com.dordenia.app.explorer.data.helper;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.istpl.PropertytplVal;
import com.dordenia.app.explorer.data.istpl.Relationtpl;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Holds only static methods plus a static logger and keeps no state between calls, so its methods
 * can be called in any order.
 */
@SuppressWarnings("unchecked")
public class InfoSnippetHelper {
    protected static Logger log = OriLog.getLogger(InfoSnippetHelper.class);

    /**
     * 从模板的属性定义中获取localtitle对应的字段名
     * @param template
     * @return
     */
    public static String getLocalTitleKey(Istemplate template) {
        if (template == null) {
            return null;
        }
        // A null template, a missing property template, no "localtitle" entry, or a rule with no
        // "(word)" part all end in null.
        Propertytpl propertytples = template.getPropertytpl();
        if (propertytples == null) {
            return null;
        }
        Set<String> keys = propertytples.keySet();
        for (String dname : keys) {
            if (dname.equals("localtitle")) {
                String valrule = propertytples.get(dname).getValue();
                // An empty rule or "mainstruct()" means the value lives in a field literally named
                // localtitle.
                if (valrule == null || valrule.isEmpty() || valrule.equals("mainstruct()")) {
                    return "localtitle";
                } else {
                    // Only word characters may sit between the parentheses, so a rule such as
                    // "mainstruct(a.b)" finds no match, the loop continues and the method ends
                    // with null.
                    Pattern pattern = Pattern.compile("\\(\\w+\\)");
                    Matcher matcher = pattern.matcher(valrule);
                    if (matcher.find()) {
                        String localtitle = matcher.group();
                        if (localtitle != null && localtitle.trim().length() > 0) {
                            // Strips the enclosing parentheses from the match: a rule
                            // "mainstruct(title)" yields "(title)" and then "title".
                            return localtitle.substring(1, localtitle.trim().length() - 1);
                        } else {
                            continue;
                        }
                    }
                    continue;
                }
            }
        }
        return null;
    }

    /**
     * 从模板的属性定义中获取destpersonname对应的字段名
     * @param template
     * @return
     */
    public static String getDestPersonnameKey(Istemplate template) {
        if (template == null) {
            return null;
        }
        Propertytpl propertytples = template.getPropertytpl();
        if (propertytples == null) {
            return null;
        }
        Set<String> keys = propertytples.keySet();
        for (String dname : keys) {
            if (dname.equals("destpersonname")) {
                String valrule = propertytples.get(dname).getValue();
                // A missing rule or "mainstruct()" means the field is named destpersonname itself;
                // otherwise the first parenthesised word is used, as in getLocalTitleKey.
                if (valrule == null || valrule.equals("mainstruct()")) {
                    return "destpersonname";
                } else {
                    Pattern pattern = Pattern.compile("\\(\\w+\\)");
                    Matcher matcher = pattern.matcher(valrule);
                    // Unlike getLocalTitleKey, an empty rule reaches this branch, finds no match
                    // and falls through to null.
                    if (matcher.find()) {
                        String localtitle = matcher.group();
                        return localtitle.substring(1, localtitle.length() - 1);
                    }
                }
            }
        }
        return null;
    }

    public static boolean isEnableVersion(Istemplate template) {
        if (template == null) {
            return false;
        }
        Mainstructtpl mainstructtples = template.getMainstructtpl();
        if (mainstructtples == null) {
            return false;
        }
        if (mainstructtples == null) {
            return false;
        }
        // Version support is switched on by the presence of a "version" field in the mainstruct
        // template, whatever that field's definition says.
        if (mainstructtples.containsKey("version")) {
            return true;
        }
        return false;
    }

    /**
     * 信息模板是否启用序号
     * @param template
     * @return
     */
    public static boolean isEnableSerialno(Istemplate template) {
        if (template == null) {
            return false;
        }
        Mainstructtpl mainstructtples = template.getMainstructtpl();
        if (mainstructtples == null) {
            return false;
        }
        // Serial numbers are on whenever the mainstruct template defines a "serialno" field.
        if (mainstructtples.containsKey("serialno")) {
            return true;
        }
        return false;
    }

    public static boolean isEnableUnstrucData(Istemplate template) {
        if (template == null) {
            return false;
        }
        Mainstructtpl mainstructtples = template.getMainstructtpl();
        if (mainstructtples == null) {
            return false;
        }
        // Unstructured data counts as enabled when the template defines "dsize". That field is
        // separate from the "dformat" field that getEnableUnstrucTypes reads.
        if (mainstructtples.containsKey("dsize")) {
            return true;
        }
        return false;
    }

    /**
     * 信息模板是否添加批注
     * @param template
     * @return
     */
    public static boolean isEnableAnnotation(Istemplate template) {
        // Returns true for every template, including null.
        return true;
    }

    /**
     * 信息模板是否开放用户定义关系
     * @param template
     * @return
     */
    public static boolean isEnableUserRelation(Istemplate template) {
        if (template == null) {
            return false;
        }
        boolean enableUser = false;
        List<Relationtpl> relationtples = template.getRelationtples();
        if (relationtples == null) {
            return false;
        }
        // Only the first USER_DEFINED relation counts: its isValid flag is the result and later
        // ones are ignored. With no such relation the result is false.
        for (int i = 0; i < relationtples.size(); i++) {
            Relationtpl rel = relationtples.get(i);
            if (rel.getType().equals(RelationType.USER_DEFINED)) {
                enableUser = rel.isValid();
                break;
            }
        }
        return enableUser;
    }

    public static String getEnableUnstrucTypes(Istemplate istpl) {
        if (istpl == null) {
            return null;
        }
        Mainstructtpl mainstructtples = istpl.getMainstructtpl();
        if (mainstructtples == null) {
            return null;
        }
        MainstructtplVal mainstructVal = mainstructtples.get("dformat");
        if (mainstructVal == null) {
            return null;
        }
        String validation = mainstructtples.get("dformat").getValidation();
        if (validation == null || validation.isEmpty()) {
            return null;
        }
        // The greedy pattern spans from the first "(" to the last ")", across line breaks. So a
        // validation "list(doc:docx/doc,pdf:pdf)" gives "doc:docx/doc,pdf:pdf", the list that
        // calcuBestFormat and the match helpers parse.
        Pattern pattern = Pattern.compile("\\(([\\s\\S]*)\\)");
        Matcher matcher = pattern.matcher(validation);
        if (matcher.find()) {
            String valid = matcher.group();
            return valid.substring(1, valid.length() - 1);
        }
        return null;
    }

    public static String getPathInhertitle(InfoSnippet info) {
        if (info == null) {
            return null;
        }
        Property property = info.getProperty();
        if (property == null) {
            return null;
        }
        Object obj = property.get("inhertitle");
        // An absent or JSON-null value gives "", while a null record or property map gives null.
        // Any other value is cast to String, so a non-string value throws ClassCastException.
        if (obj == null || obj == JSONObject.NULL) {
            return "";
        } else {
            return (String) property.get("inhertitle");
        }
    }

    public static String getPathInfocat(InfoSnippet info) {
        if (info == null) {
            return null;
        }
        Property property = info.getProperty();
        if (property == null) {
            return null;
        }
        Object obj = property.get("infocat");
        String infocat = "";
        // Same convention as getPathInhertitle: a missing or JSON-null infocat becomes "".
        if (obj == null || obj == JSONObject.NULL) {
            infocat = "";
        } else {
            infocat = (String) property.get("infocat");
        }
        return infocat;
    }

    public static String getParentPathInfocat(InfoSnippet info) {
        if (info == null) {
            return null;
        }
        Property property = info.getProperty();
        if (property == null) {
            return null;
        }
        // Never null here, because the record and its property map were checked above.
        String infocat = getPathInfocat(info);
        // Drops the last "-" segment: "a-b-c" becomes "a-b". A top-level or missing infocat gives "".
        if (infocat.lastIndexOf("-") < 0) {
            return "";
        }
        infocat = infocat.substring(0, infocat.lastIndexOf("-"));
        return infocat;
    }

    /**
     * 获取语义标签或者标签名字
     * @param info
     * @return
     */
    public static String getPathSemantic(InfoSnippet info) {
        if (info == null) {
            return null;
        }
        Property property = info.getProperty();
        if (property == null) {
            return null;
        }
        Object semobj = property.get("semantic");
        if (semobj == null || semobj == JSONObject.NULL) {
            return "";
        } else {
            StringBuilder ret = new StringBuilder();
            // The stored value is read through its string form and then split into node names by
            // PercNodeHelper, using "}" as the separator.
            String sem = semobj.toString();
            if (sem == null || sem.isEmpty()) {
                return "";
            }
            List<String> list = PercNodeHelper.parseNodePathList(sem, "}");
            // Joins the parsed names with commas and adds no trailing comma: a list of x and y
            // becomes "x,y".
            for (int i = 0; i < list.size(); i++) {
                String str = list.get(i);
                ret.append(str);
                if (i < (list.size() - 1)) {
                    ret.append(",");
                }
            }
            return ret.toString();
        }
    }

    /**
     * 根据模板中的localtitle字段获取信息的本地标题，日期值会被格式化
     * @param info
     * @return
     */
    public static String getLocalTitleByInfo(InfoSnippet info) {
        String ret = "";
        if (info == null) {
            return "";
        }
        MainStruct mainStruct = info.getMainstruct();
        if (mainStruct == null) {
            return "";
        }
        if (info.getIstemplate() == null) {
            return "";
        }
        // When the template has no localtitle key this is null, no field name equals it, and the
        // method returns "".
        String localtitleKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
        String[] fieldNames = mainStruct.getFieldNames();
        for (String fieldName : fieldNames) {
            if (fieldName.equals(localtitleKey)) {
                Object value = mainStruct.get(fieldName);
                // Only String and Date values produce a title; numbers and other types leave the
                // result as "".
                if (value instanceof String) {
                    ret = (String) value;
                } else if (value instanceof Date) {
                    // A new formatter is built on each call. The pattern puts two spaces between
                    // date and time and uses the US locale.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.US);
                    Date date = (Date) value;
                    ret = format.format(date);
                }
            }
        }
        return ret;
    }

    public static String getDFormatByInfo(InfoSnippet info) {
        String ret = "";
        // The record and its MainStruct must be non-null.
        MainStruct maincontent = info.getMainstruct();
        String[] fieldNames = maincontent.getFieldNames();
        for (String fieldName : fieldNames) {
            // With no dformat field the result is "". A dformat value that is not a String,
            // including a null one, is reported as "html".
            if (fieldName.equals("dformat")) {
                Object value = maincontent.get(fieldName);
                if (value instanceof String) {
                    ret = (String) value;
                } else {
                    ret = "html";
                }
            }
        }
        return ret;
    }

    public static Integer getSerialnoByInfo(InfoSnippet info) {
        Integer ret = null;
        MainStruct mainStruct = info.getMainstruct();
        // A missing key or a null/JSON-null value gives null. Otherwise the value's text is parsed
        // as an int: "12" gives 12, while "1.5" or "" throws NumberFormatException.
        if (mainStruct.containsKey("serialno")) {
            Object serobj = mainStruct.get("serialno");
            if (serobj == null || serobj == JSONObject.NULL) {
                return ret;
            } else {
                Integer value = Integer.parseInt(serobj.toString());
                return value;
            }
        }
        return ret;
    }

    public static String getVersionByInfo(InfoSnippet info) {
        // The record and its MainStruct must be non-null. Any non-null value is returned through
        // toString, so a number 3 becomes "3".
        Object version = info.getMainstruct().get("version");
        if (version == null) {
            return null;
        }
        return version.toString();
    }

    public static String getTimeperiodId(InfoSnippet is) {
        if (is != null
                && is.getProperty() != null
                && is.getProperty().get("timeperiod") != null
                && is.getProperty().get("timeperiod") != JSONObject.NULL) {
            // Null and JSON-null both map to null. Any other value is cast to String.
            return (String) is.getProperty().get("timeperiod");
        } else {
            return null;
        }
    }

    /**
     * 根据key（字段名）获取PropertytplVal
     * @param mainstructKey
     * @return
     */
    public static PropertytplVal getPropertytplVal(String mainstructKey, Istemplate template) {
        if (mainstructKey == null || template == null) {
            return null;
        }
        Propertytpl propertytpl = template.getPropertytpl();
        if (propertytpl == null) {
            return null;
        }

        // Compares each entry key by equals and returns the first match, or null when the key is
        // not defined.
        Set<Map.Entry<String, PropertytplVal>> entrySet = propertytpl.entrySet();
        for (Map.Entry<String, PropertytplVal> entry : entrySet) {
            if (entry.getKey().equals(mainstructKey)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 获取非结构数据中的类型，例如pdf等
     * @param info InfoSnippet
     * @return 格式的类型
     */
    public static String getUnstrucFormat(InfoSnippet info) {

        // The record and its MainStruct must be non-null. A present dformat value is cast to
        // String, so any other type throws ClassCastException.
        Object dformat = info.getMainstruct().get("dformat");

        if (dformat == null) {
            return null;
        }
        String format = (String) dformat;
        return format;
    }

    public static String getUnstrucTplDstyle(Istemplate template) {
        // Returns "" for any template, including null.
        return "";
    }

    public static Object getFieldData(String key, InfoSnippet is) {
        // Walks the dot path from the record's MainStruct. For "a.b.c", the values under "a" and
        // then "b" must each be MainStructs, and the value under "c" is returned. A non-struct at
        // any earlier level gives null.
        String subkeys[] = key.split("\\.");
        Object val = null;
        MainStruct tempStruct = is.getMainstruct();
        for (int i = 0; i < subkeys.length; i++) {
            val = tempStruct.get(subkeys[i]);
            if (i == subkeys.length - 1) {
                return val;
            }
            if (val instanceof MainStruct) {
                tempStruct = (MainStruct) val;
                continue;
            } else {
                return null;
            }
        }
        return val;
    }

    /**
     * 按"."分隔的key路径查找最后一级字段所在的MainStruct，路径不存在时返回null
     * @param key
     * @param mainStruct
     * @return
     */
    public static MainStruct getMainStruct(String key, MainStruct mainStruct) {
        // Returns the struct that holds the last path segment, not that segment's value. For "a.b"
        // it returns the struct stored under "a", provided it contains "b".
        MainStruct tempStruct = mainStruct;
        String subkeys[] = key.split("\\.");
        for (int i = 0; i < subkeys.length; i++) {
            // Uses containsKey, so a last-level key stored with a null value still counts as
            // present, while a missing key at any level gives null.
            boolean contains = tempStruct.containsKey(subkeys[i]);
            if (!contains) {
                return null;
            }
            if (i == subkeys.length - 1) {
                return tempStruct;
            } else {
                Object struct = tempStruct.get(subkeys[i]);
                if (struct == null) {
                    return null;
                } else if (struct instanceof MainStruct) {
                    tempStruct = (MainStruct) struct;
                    continue;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Builds any missing path levels and returns the struct holding the last segment. For "a.b" on
     * an empty struct it adds a=null, retries, replaces that null with a new MainStruct and
     * descends. It then adds b=null and returns the struct under "a".
     */
    public static MainStruct createMainStruct(String key, MainStruct mainStruct) {
        MainStruct tempStruct = mainStruct;
        String subkeys[] = key.split("\\.");
        for (int i = 0; i < subkeys.length; i++) {
            boolean contains = tempStruct.containsKey(subkeys[i]);
            if (contains) {
                if (i == subkeys.length - 1) {
                    return tempStruct;
                } else {
                    Object struct = tempStruct.get(subkeys[i]);
                    // An existing non-struct value at an intermediate level is overwritten with an
                    // empty MainStruct, so that level's former value is lost.
                    if (struct != null && struct instanceof MainStruct) {
                        tempStruct = (MainStruct) struct;
                    } else {
                        tempStruct.put(subkeys[i], new MainStruct());
                        tempStruct = (MainStruct) tempStruct.get(subkeys[i]);
                    }
                }
            } else {
                // 先写入空字段，再重新处理当前层级
                tempStruct.put(subkeys[i], null);
                i--;
            }
        }
        // Reached only when the key splits into no segments, as a key made only of dots does.
        return null;
    }

    /**
     * 根据字段名获取对应的mainstrucctTplVal
     * @param key  字段名
     * @param list MainstructTpl第一层
     * @return 对应的MainstructtplVal
     */
    public static MainstructtplVal getMainstructtpl(String key, Mainstructtpl list) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        if (list == null || list.isEmpty()) {
            return null;
        }
        Set<String> keySet = list.keySet();
        String subkeys[] = key.split("\\.");
        for (String dname : keySet) {
            // Matches the first segment at this level and recurses on the rest. "a.b.c" finds "a",
            // then looks up "b.c" in a's nested properties.
            if (dname.equals(subkeys[0])) {
                if (subkeys.length == 1) {
                    return list.get(dname);
                } else {
                    // Cuts at the first dot only, so the remainder keeps its deeper segments for
                    // the next call.
                    key = key.substring(key.indexOf(".") + 1, key.length());
                    return getMainstructtpl(key, list.get(dname).getProperties());
                }
            }
        }
        return null;
    }

    /**
     * 根据"."分隔的字段key获取模板中定义的字段显示名
     * @param key
     * @param structTpls
     * @return
     */
    public static String getFieldShowName(String key, Mainstructtpl structTpls) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        if (structTpls == null || structTpls.isEmpty()) {
            return "";
        }
        // Descends through nested property templates one segment at a time and returns the title
        // defined for the last segment. A missing segment or a level with no nested properties
        // gives "".
        String subkeys[] = key.split("\\.");
        for (int i = 0; i < subkeys.length; i++) {
            if (structTpls.containsKey(subkeys[i])) {
                if (i == subkeys.length - 1) {
                    String title = structTpls.get(subkeys[i]).getTitle();
                    return title;
                } else {
                    structTpls = structTpls.get(subkeys[i]).getProperties();
                    if (structTpls == null) {
                        return "";
                    } else {
                        continue;
                    }
                }

            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * 根据信息所属模板获取字段显示名
     * @param key
     * @param info
     * @return
     */
    public static String getFieldShowName(String key, InfoSnippet info) {
        if (info == null) {
            return "";
        }
        // The record's template must be non-null. Null or empty keys and templates without fields
        // are handled by the overload.
        return getFieldShowName(key, info.getIstemplate().getMainstructtpl());
    }

    /**
     * 从MainStruct中读取以"."分隔的key路径下的值
     * @param key        字段key
     * @param mainStruct mainstruct
     * @return 对应的值
     */
    public static Object getValueFromMainStruct(String key, MainStruct mainStruct) {
        // Returns the value under the last path segment. Each earlier segment must hold a
        // MainStruct, otherwise the result is null, and a null or missing last value also comes
        // back as null.
        MainStruct tempStruct = mainStruct;
        String subkeys[] = key.split("\\.");
        for (int i = 0; i < subkeys.length; i++) {
            Object struct = (Object) tempStruct.get(subkeys[i]);
            if (i == subkeys.length - 1) {
                return tempStruct.get(subkeys[i]);
            }
            if (struct instanceof MainStruct) {
                tempStruct = (MainStruct) struct;
            } else {
                return null;
            }
        }
        return null;
    }

    public static String getBestFormat(Istemplate istpl) {
        // Needs both the "dsize" field (unstructured data enabled) and a dformat validation list
        // before a default format can be picked.
        if (istpl == null || !isEnableUnstrucData(istpl)) {
            return null;
        }
        String formatString = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
        if (formatString == null) {
            return null;
        }
        String format = calcuBestFormat(formatString);
        return format;
    }

    public static String calcuBestFormat(String dformat) {
        // Takes the first comma entry and returns the text after ":" up to the first "/".
        // "doc:docx/doc,pdf:pdf" gives "docx", and "pdf:pdf" gives "pdf".
        String[] formats = dformat.split(",");

        String format = formats[0];

        // Without a ":" the index is -1, so the cut starts at position 0. Case and surrounding
        // spaces are kept, unlike in isFormatMatch.
        if (format.contains("/")) {
            format = format.substring(format.indexOf(":") + 1, format.indexOf("/"));
        } else {
            format = format.substring(format.indexOf(":") + 1, format.length());
        }
        return format;
    }

    public static boolean isFormatMatch(String dformat, String extname) {
        // Lowercases and trims both inputs, so the list "doc:docx/doc,pdf:pdf" matches the
        // extension " DOCX ".
        dformat = dformat.trim().toLowerCase();
        extname = extname.trim().toLowerCase();
        String[] formats = dformat.split(",");
        for (int i = 0; i < formats.length; i++) {
            String format = formats[i];
            // Keeps only the extension list after the ":". Each "/"-separated extension is
            // compared whole, so "doc" does not match "docx".
            format = format.substring(format.indexOf(":") + 1, format.length());
            String[] subFormats = format.split("/");
            for (int j = 0; j < subFormats.length; j++) {
                if (subFormats[j].equals(extname)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getFormatType(String dformat, String extname) {
        dformat = dformat.trim().toLowerCase();
        extname = extname.trim().toLowerCase();
        String[] formats = dformat.split(",");
        // Returns the type before ":" of the first entry that lists the extension: "pdf" in
        // "doc:docx/doc,pdf:pdf" gives "pdf". When nothing matches, the type of the last entry
        // read is returned rather than "".
        String result = "";
        for (int i = 0; i < formats.length; i++) {
            String format = formats[i];
            // Every entry needs a ":", because with none this becomes substring(0, -1) and throws
            // StringIndexOutOfBoundsException.
            result = format.substring(0, format.indexOf(":"));
            format = format.substring(format.indexOf(":") + 1, format.length());
            String[] subFormats = format.split("/");
            for (int j = 0; j < subFormats.length; j++) {
                if (subFormats[j].equals(extname)) {
                    return result;
                }
            }
        }
        return result;
    }

    public static boolean isShowVersion(InfoSnippet info) {
        // Looks at the record's value, not the template: the version shows only when the field
        // holds a non-empty, non-JSON-null value. This differs from isEnableVersion, which only
        // checks that the field is defined.
        MainStruct mainstruct = info.getMainstruct();
        String[] fieldNames = mainstruct.getFieldNames();
        for (String str : fieldNames) {
            if (str.equals("version")) {
                Object verobj = mainstruct.get(str);
                if (verobj != null && verobj != JSONObject.NULL && !verobj.toString().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 得到该信息是否显示显示序号
     * @param info InfoSnippet
     * @return boolean
     */
    public static boolean isShowSerialno(InfoSnippet info) {
        MainStruct mainstruct = info.getMainstruct();
        String[] fieldNames = mainstruct.getFieldNames();
        for (String str : fieldNames) {
            if (str.equals("serialno")) {
                Object verobj = mainstruct.get(str);
                // Like isShowVersion, but a value whose text is "0" also hides the serial number.
                if (verobj != null && verobj != JSONObject.NULL && !verobj.toString().isEmpty() && !verobj.toString().equals("0")) {
                    return true;
                }
            }
        }
        return false;
    }
}
