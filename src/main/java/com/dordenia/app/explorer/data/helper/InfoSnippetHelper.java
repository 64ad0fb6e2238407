/*
 * Static helpers that read settings from an Istemplate and values from an InfoSnippet; the class
 * keeps no state apart from a logger. Template helpers look in three places: the Propertytpl for
 * the fields holding the local title and target person, the Mainstructtpl for version, serialno,
 * dsize and dformat entries, and the Relationtpl list for user relations. The dformat validation
 * rule feeds a chain: getEnableFileTypes parses it into FileTypeEnum values, getEnableFileFormats
 * expands those to extensions through ToolManager, and getBestFormat picks the first one. Snippet
 * helpers read Property and MainStruct entries and treat JSONObject.NULL like null. Several of
 * them walk dotted keys such as a.b.c through nested MainStruct or template levels.
 */
package com.dordenia.app.explorer.data.helper;

import com.dordenia.app.explorer.data.constant.FileTypeEnum;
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
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 用于InfoSnippet信息对象的辅助处理方法;
 */
public class InfoSnippetHelper {

    protected static Logger log = OriLog.getLogger(InfoSnippetHelper.class);

    /**
     * 获得当前模版的localtitle关键字;
     */
    public static String getLocalTitleKey(Istemplate istemplate) {
        if (istemplate == null) {return null;}
        Propertytpl propertytples = istemplate.getPropertytpl();
        if (propertytples == null) {return null;}
        for (String dname : propertytples.keySet()) {
            if (dname.equals("localtitle")) {
                String valrule = propertytples.get(dname).getValue();
                // A missing or empty rule, or exactly "mainstruct()", means the title is stored
                // under the field named localtitle itself.
                if (valrule == null || valrule.isEmpty() || valrule.equals("mainstruct()")) {
                    return "localtitle";
                } else {
                    // Otherwise the first parenthesised word names the source field. For example,
                    // the rule "prop(title)" matches "(title)", and stripping the first and last
                    // characters gives "title".
                    Pattern pattern = Pattern.compile("\\(\\w+\\)");
                    Matcher matcher = pattern.matcher(valrule);
                    if (matcher.find()) {
                        String localtitle = matcher.group();
                        if (localtitle != null && localtitle.trim().length() > 0) {
                            return localtitle.substring(1, localtitle.trim().length() - 1);
                        }
                    }
                }
            }
        }
        // Null when the template has no localtitle property, or when its rule holds no (word)
        // group.
        return null;
    }

    /**
     * A missing rule or the exact rule "mainstruct()" maps to "destpersonname". Any other rule
     * yields its first "(word)" group, or null when none matches.
     */
    public static String getDestPersonnameKey(Istemplate istemplate) {
        if (istemplate == null) {return null;}
        Propertytpl propertytples = istemplate.getPropertytpl();
        if (propertytples == null) {return null;}
        for (String dname : propertytples.keySet()) {
            if (dname.equals("destpersonname")) {
                String valrule = propertytples.get(dname).getValue();
                // Unlike getLocalTitleKey, an empty rule is not treated as missing: it falls
                // through to the pattern, finds no match and ends at null.
                if (valrule == null || valrule.equals("mainstruct()")) {
                    return "destpersonname";
                } else {
                    Pattern pattern = Pattern.compile("\\(\\w+\\)");
                    Matcher matcher = pattern.matcher(valrule);
                    if (matcher.find()) {
                        String localtitle = matcher.group();
                        return localtitle.substring(1, localtitle.length() - 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断Istmplate是否允许此信息使用版本;
     *
     * @param istemplate
     * @return true:执行模版支持版本;false:执行模版不支持版本;
     */
    public static boolean isEnableVersion(Istemplate istemplate) {
        if (istemplate == null) {return false;}
        Mainstructtpl mainstructtples = istemplate.getMainstructtpl();
        if (mainstructtples == null) {return false;}
        if (mainstructtples == null) {
            return false;
        }
        // Only the presence of a version key counts; its template value is not looked at.
        if (mainstructtples.containsKey("version")) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前执行模版是否支持系列号属性;
     *
     * @param istemplate
     * @return
     */
    public static boolean isEnableSerialno(Istemplate istemplate) {
        if (istemplate == null) {return false;}
        Mainstructtpl mainstructtples = istemplate.getMainstructtpl();
        if (mainstructtples == null) {return false;}
        // Support is decided purely by a serialno key in the main-structure template.
        if (mainstructtples.containsKey("serialno")) {
            return true;
        }
        return false;
    }

    /**
     * 判断模版配置是否支持非结构化数据处理;
     *
     * @param istemplate
     * @return
     */
    public static boolean isEnableUnstrucData(Istemplate istemplate) {
        if (istemplate == null) {return false;}
        Mainstructtpl mainstructtples = istemplate.getMainstructtpl();
        if (mainstructtples == null) {return false;}
        // A dsize key marks unstructured-data support, and getBestFormat gives no format without
        // it.
        if (mainstructtples.containsKey("dsize")) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前执行模版是否支持批注性数据处理;
     *
     * @param istemplate
     * @return
     */
    public static boolean isEnableAnnotation(Istemplate istemplate) {
        // Returns true for every template, including null.
        return true;
    }

    /**
     * Only the first relation template of type USER_DEFINED counts, and its isValid flag becomes
     * the result. With no such relation, or with a null template or list, the result is false.
     */
    public static boolean isEnableUserRelation(Istemplate istemplate) {
        if (istemplate == null) {return false;}
        boolean enableUser = false;
        List<Relationtpl> relationtples = istemplate.getRelationtples();
        if (relationtples == null) {return false;}
        for (int i = 0; i < relationtples.size(); i++) {
            Relationtpl rel = relationtples.get(i);
            if (rel.getType().equals(RelationType.USER_DEFINED)) {
                enableUser = rel.isValid();
                break;
            }
        }
        return enableUser;
    }

    public static List<FileTypeEnum> getEnableFileTypes(Istemplate istpl) {
        if (istpl == null) {return null;}
        Mainstructtpl mainstructtples = istpl.getMainstructtpl();
        if (mainstructtples == null) {return null;}
        MainstructtplVal mainstructVal = mainstructtples.get("dformat");
        if (mainstructVal == null) {return null;}
        // Null when the template, the dformat entry or its validation rule is missing or empty. A
        // rule naming no known type gives an empty list instead.
        String validation = mainstructtples.get("dformat").getValidation();
        if (validation == null || validation.isEmpty()) {
            return null;
        }
        // Collects each run of word characters directly followed by a colon. For example,
        // "pdf:A,html:B" yields "pdf" then "html". Each is mapped through
        // FileTypeEnum.getFileTypeEnum, and tokens it maps to null are dropped.
        Pattern pattern = Pattern.compile("(\\w)+(?=:)");
        Matcher matcher = pattern.matcher(validation);
        List<FileTypeEnum> ret = new ArrayList<FileTypeEnum>();
        while (matcher.find()) {
            String valid = matcher.group();
            FileTypeEnum fileTypeEnum = FileTypeEnum.getFileTypeEnum(valid);
            if (fileTypeEnum != null) {
                ret.add(fileTypeEnum);
            }
        }
        return ret;
    }

    /**
     * 获得当前模版定义的文件类型;
     * 根据文件格式类型进行转化;
     *
     * @param istpl
     * @return 允许的文件扩展名列表, 无可用类型时为null
     */
    public static List<String> getEnableFileFormats(Istemplate istpl) {
        List<FileTypeEnum> enableFileTypes = getEnableFileTypes(istpl);
        if (enableFileTypes == null || enableFileTypes.isEmpty()) {
            return null;
        }
        List<String> ret = new ArrayList<String>();
        FileTypeEnum filetype = null;
        for (int i = 0; i < enableFileTypes.size(); i++) {
            filetype = enableFileTypes.get(i);
            // Every enabled type's name is expanded to its extensions by ToolManager, and all are
            // appended in type order with duplicates kept.
            ret.addAll(ToolManager.getToolManager().getExtension(filetype.getName()));
        }
        return ret;
    }

    /**
     * Always returns a list: the template's extensions, or an empty list when there are none,
     * followed by the name of FileTypeEnum.IS. The IS name is therefore present even when the
     * template enables no file type.
     */
    public static List<String> getEnableFileFormatsWithIS(Istemplate istpl) {
        List<String> ret = getEnableFileFormats(istpl);
        if (ret == null) {
            ret = new ArrayList<String>();
        }
        ret.add(FileTypeEnum.IS.getName());
        return ret;
    }

    /**
     * @param info
     * @return inhertitle properties
     */
    public static String getPathInhertitle(InfoSnippet info) {
        // A null snippet or property map gives null, while a missing or JSON-null inhertitle gives
        // the empty string. Any other value is cast to String.
        if (info == null) {return null;}
        Property property = info.getProperty();
        if (property == null) {return null;}
        Object obj = property.get("inhertitle");
        if (obj == null || obj == JSONObject.NULL) {
            return "";
        }
        return (String) property.get("inhertitle");
    }

    /**
     * Same null rules as getPathInhertitle, applied to the infocat property.
     */
    public static String getPathInfocat(InfoSnippet info) {
        if (info == null) {return null;}
        Property property = info.getProperty();
        if (property == null) {return null;}
        Object obj = property.get("infocat");
        String infocat = "";
        if (obj == null || obj == JSONObject.NULL) {
            infocat = "";
        } else {
            infocat = (String) property.get("infocat");
        }
        return infocat;
    }

    /**
     * Drops the last "-" segment, e.g. "a-b-c" becomes "a-b". A top-level or missing infocat
     * gives "".
     */
    public static String getParentPathInfocat(InfoSnippet info) {
        if (info == null) {return null;}
        Property property = info.getProperty();
        if (property == null) {return null;}
        String infocat = getPathInfocat(info);
        // getPathInfocat returns a non-null string here, because both null checks have already
        // passed.
        if (infocat.lastIndexOf("-") < 0) {
            return "";
        }
        // Only the last segment is dropped. For example, "a-b-c" loses "-c", and the next call on
        // "a-b" would give "a".
        infocat = infocat.substring(0, infocat.lastIndexOf("-"));
        return infocat;
    }

    /**
     * 获得当前信息语义的结构;
     *
     * @param info 信息结构体;
     * @return
     */
    public static String getPathSemantic(InfoSnippet info) {
        if (info == null) {return null;}
        Property property = info.getProperty();
        if (property == null) {return null;}
        Object semobj = property.get("semantic");
        // A missing or JSON-null semantic value gives the empty string, as does a value whose text
        // is empty.
        if (semobj == null || semobj == JSONObject.NULL) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        String sem = semobj.toString();
        if (sem == null || sem.isEmpty()) {
            return "";
        }
        // The pieces returned by PercNodeHelper.parseNodePathList for the "}" argument are
        // rejoined with commas and no trailing comma. For example, pieces x and y give "x,y".
        List<String> list = PercNodeHelper.parseNodePathList(sem, "}");
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i);
            ret.append(str);
            if (i < list.size() - 1) {
                ret.append(",");
            }
        }
        return ret.toString();
    }

    /**
     * 从当前信息中获得其中LocalTitle字段属性;
     *
     * @param info
     * @return
     */
    public static String getLocalTitleByInfo(InfoSnippet info) {
        // Every failed precondition yields the empty string rather than null, so callers can
        // display the result directly.
        String ret = "";
        if (info == null) {return "";}
        MainStruct mainStruct = info.getMainstruct();
        if (mainStruct == null) {return "";}
        if (info.getIstemplate() == null) {return "";}
        String localtitleKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
        // When the template gives no local-title key, equals never matches and the result stays
        // empty. Values that are neither String nor Date also leave it empty.
        for (String fieldName : mainStruct.getFieldNames()) {
            if (fieldName.equals(localtitleKey)) {
                Object value = mainStruct.get(fieldName);
                if (value instanceof String) {
                    ret = (String) value;
                } else if (value instanceof Date) {
                    // The pattern has two spaces between the date and the time. Locale.US fixes
                    // the formatting regardless of the default locale. A new SimpleDateFormat is
                    // built per call, since that class is not thread-safe.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.US);
                    ret = format.format((Date) value);
                }

            }
        }
        return ret;
    }

    /**
     * 获得当前文件的存储格式;
     *
     * @return
     */
    public static String getDFormatByInfo(InfoSnippet info) {
        // Both info and its main structure must be non-null. The result is empty when no dformat
        // field exists. A String dformat is returned as it is, and any other value, null included,
        // falls back to "html".
        String ret = "";
        MainStruct maincontent = info.getMainstruct();
        for (String fieldName : maincontent.getFieldNames()) {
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

    /**
     * A missing, null or JSON-null serialno gives 0. Otherwise the value's text is parsed, so "12"
     * or 12 both give 12, and non-numeric text throws NumberFormatException.
     */
    public static Integer getSerialnoByInfo(InfoSnippet info) {
        Integer ret = null;
        MainStruct mainStruct = info.getMainstruct();
        if (mainStruct.containsKey("serialno")) {
            Object serobj = mainStruct.get("serialno");
            if (serobj == null || serobj == JSONObject.NULL) {
                ret = null;
            } else {
                ret = Integer.parseInt(serobj.toString());
            }
        }

        if (ret == null) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Only a Java null gives null. A JSON-null marker is not filtered here, unlike in
     * isShowVersion.
     */
    public static String getVersionByInfo(InfoSnippet info) {
        Object version = info.getMainstruct().get("version");
        if (version == null) {
            return null;
        } else {
            return version.toString();
        }
    }

    /**
     * Null unless the timeperiod property is present and is not the JSON null marker; the value is
     * then cast to String.
     */
    public static String getTimeperiodId(InfoSnippet is) {
        if (is == null || is.getProperty() == null || is.getProperty().get("timeperiod") == null ||
                is.getProperty().get("timeperiod") == JSONObject.NULL) {
            return null;
        } else {
            return (String) is.getProperty().get("timeperiod");
        }
    }

    /**
     * 通过Mainstructkey和MainstructTpl获得相应的PropertyTplVal属性;
     *
     * @param mainstructKey 元数据结构关键字;
     * @param istemplate    执行模版结构信息;
     * @return 属性模版值;
     */
    public static PropertytplVal getPropertytplVal(String mainstructKey, Istemplate istemplate) {
        // Scans the entries for an exact, case-sensitive key match and returns the first one
        // found. A null key or template gives null.
        if (mainstructKey == null || istemplate == null) {return null;}
        Propertytpl propertytpl = istemplate.getPropertytpl();
        if (propertytpl == null) {return null;}
        Set<Map.Entry<String, PropertytplVal>> entrySet = propertytpl.entrySet();
        for (Map.Entry<String, PropertytplVal> entry : entrySet) {
            if (entry.getKey().equals(mainstructKey)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * @param info
     * @return
     */
    public static String getUnstrucFormat(InfoSnippet info) {
        // Null when dformat is absent or null. A non-String value makes the cast throw
        // ClassCastException.
        Object dformat = info.getMainstruct().get("dformat");
        if (dformat == null) {return null;}
        return (String) dformat;
    }

    /**
     * 获得UnstrucTplVal按钮的样式
     *
     * @param istemplate
     * @return
     */
    public static String getUnstrucTplDstyle(Istemplate istemplate) {
        // Ignores the template and always returns the empty string.
        return "";
    }

    /**
     * 从信息管理对象中获得其相应项的值;
     * <p/>
     * 根据不同的数据格式属性,返回不同的相应属性值或者相应的结构化数据;
     *
     * @param key key值为相应的字段属性,
     *            如果key值为多级参数时,需要相应的拆分字段,如contact.name;
     * @param is  信息管理对象;
     * @return
     */
    public static Object getFieldData(String key, InfoSnippet is) {
        // The key, the snippet and its main structure must be non-null. The dotted key is split,
        // and the walk descends one level per segment. For example, "contact.name" reads contact
        // and then name inside it.
        String subkeys[] = key.split("\\.");
        MainStruct tempStruct = is.getMainstruct();
        Object val = null;
        for (int i = 0; i < subkeys.length; i++) {
            val = tempStruct.get(subkeys[i]);
            if (i == subkeys.length - 1) {
                break;
            }
            // Every segment except the last must resolve to a nested MainStruct, or the lookup
            // ends with null.
            if (!(val instanceof MainStruct)) {
                return null;
            }
            tempStruct = (MainStruct) val;
        }
        return val;
    }

    /**
     * @param key        单字段或多字段 info.content1.contactor;
     * @param mainStruct
     * @return
     */
    public static MainStruct getMainStruct(String key, MainStruct mainStruct) {
        // Returns the struct that directly holds the last segment, not that segment's value. For
        // "info.content1.contactor" it gives the content1 struct if contactor is a key there.
        MainStruct tempStruct = mainStruct;
        String subkeys[] = key.split("\\.");

        for (int i = 0; i < subkeys.length; i++) {
            // Uses containsKey, so a last key mapped to null still counts as present. A missing
            // segment, or an intermediate value that is not a MainStruct, gives null.
            boolean contains = tempStruct.containsKey(subkeys[i]);
            if (!contains) {
                return null;
            } else {
                // On the final segment the current struct is returned without reading the value.
                if (i == subkeys.length - 1) {
                    return tempStruct;
                } else {
                    Object struct = tempStruct.get(subkeys[i]);
                    if (struct == null || !(struct instanceof MainStruct)) {
                        return null;
                    } else {
                        tempStruct = (MainStruct) struct;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param key        单字段或多字段 info.content1.contactor;
     * @param mainStruct
     * @return
     */
    public static MainStruct createMainStruct(String key, MainStruct mainStruct) {
        // Works like getMainStruct but builds the path as it goes. Intermediate values that are
        // null or not a MainStruct are replaced by new empty structs, which overwrites any
        // non-struct value there. The struct holding the last key is returned, and that key is
        // left mapped to null if it was absent.
        MainStruct tempStruct = mainStruct;
        String subkeys[] = key.split("\\.");
        for (int i = 0; i < subkeys.length; i++) {
            boolean contains = tempStruct.containsKey(subkeys[i]);
            if (contains) {
                if (i == subkeys.length - 1) {
                    return tempStruct;
                } else {
                    Object struct = tempStruct.get(subkeys[i]);
                    if (struct == null || !(struct instanceof MainStruct)) {
                        MainStruct subStruct = new MainStruct();
                        tempStruct.put(subkeys[i], subStruct);
                        subStruct = (MainStruct) tempStruct.get(subkeys[i]);
                        tempStruct = subStruct;
                    } else {
                        tempStruct = (MainStruct) struct;
                    }
                }
            } else {
                // 先放入空键, 再以同一下标重新处理
                tempStruct.put(subkeys[i], null);
                // The decrement depends on containsKey reporting a key just put with a null value;
                // otherwise the same index would repeat forever.
                i--;
            }
        }
        return null;
    }

    /**
     * 获得元数据列表中当前key的值属性;
     * 如果当前key为多层次的值,比如goodtype.color, 则调用自身;
     *
     * @param key  关键字
     * @param list 源数据结构描述key-val
     * @return
     */
    public static MainstructtplVal getMainstructtpl(String key, Mainstructtpl list) {
        // Null for a null or empty key or template list. The first segment selects a template
        // entry by exact name.
        if (key == null || key.isEmpty() || list == null || list.isEmpty()) {return null;}
        Set<String> keySet = list.keySet();
        String subkeys[] = key.split("\\.");

        for (String dname : keySet) {
            if (dname.equals(subkeys[0])) {
                if (subkeys.length == 1) {
                    return list.get(dname);
                } else {
                    // The rest of the key after the first dot is looked up recursively in that
                    // entry's nested properties. For example, "goodtype.color" finds goodtype and
                    // then recurses with "color".
                    key = key.substring(key.indexOf(".") + 1, key.length());
                    return getMainstructtpl(key, list.get(dname).getProperties());
                }
            }
        }
        return null;
    }

    /**
     * 从属性描述中获得当前Key值的显示名称或者描述;
     *
     * @param key        关键字
     * @param structTpls 源数据结构描述key-val
     * @return
     */
    public static String getFieldShowName(String key, Mainstructtpl structTpls) {
        // Walks the template level by level like getMainstructtpl, but iteratively, and returns
        // the title of the last segment. A missing segment or missing nested properties give the
        // empty string rather than null.
        if (key == null || key.isEmpty() || structTpls == null || structTpls.isEmpty()) {
            return "";
        }
        String subkeys[] = key.split("\\.");
        for (int i = 0; i < subkeys.length; i++) {
            if (structTpls.containsKey(subkeys[i])) {
                if (i == subkeys.length - 1) {
                    return structTpls.get(subkeys[i]).getTitle();
                } else {
                    structTpls = structTpls.get(subkeys[i]).getProperties();
                    if (structTpls == null) {
                        return "";
                    }
                }
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * 通过某info对象中获得元数据显示模版列中属性的显示名称
     *
     * @param key  结构化数据与模版java格式体;
     * @param info 信息对象;
     * @return
     */
    public static String getFieldShowName(String key, InfoSnippet info) {
        if (info == null) {return "";}
        // Only info itself is null-checked, so a non-null info must carry a template.
        return getFieldShowName(key, info.getIstemplate().getMainstructtpl());
    }

    /**
     * 通过key和mainStruct获得相应的值;
     *
     * @param key        key值中可能含有多属性参数, 比如info.content1.contactor;
     * @param mainStruct MainStruct基础数据;
     * @return
     */
    public static Object getValueFromMainStruct(String key, MainStruct mainStruct) {
        // The same walk as getFieldData, but starting from a given struct. The last segment's
        // value is returned as stored and may be null, and a non-struct intermediate gives null.
        MainStruct tempStruct = mainStruct;
        String tembKeys[] = key.split("\\.");

        for (int i = 0; i < tembKeys.length; i++) {
            Object struct = tempStruct.get(tembKeys[i]);
            if (i == tembKeys.length - 1) {
                return tempStruct.get(tembKeys[i]);
            } else {
                if (!(struct instanceof MainStruct)) {
                    return null;
                } else {
                    tempStruct = (MainStruct) struct;
                }
            }
        }
        return null;
    }

    /**
     * 获得当前info的适合系统的最佳的存储格式
     * <p/>
     * 根据文件存储类型进行获得;
     *
     * @return html, pdf, doc生对应的文件类型;
     */
    public static String getBestFormat(Istemplate istpl) {
        // Only templates with the dsize flag get a best format; everything else gives null.
        if (istpl == null || !InfoSnippetHelper.isEnableUnstrucData(istpl)) {
            return null;
        }
        List<FileTypeEnum> filetypes = InfoSnippetHelper.getEnableFileTypes(istpl);
        return calcuBestFormat(filetypes);
    }

    /**
     * 根据文件存储类型进行获得;
     *
     * @param filetypes
     * @return
     */
    public static String calcuBestFormat(List<FileTypeEnum> filetypes) {
        if (filetypes == null || filetypes.isEmpty()) {
            return null;
        }
        // Only the first enabled type and its first extension are used, lower-cased. For example,
        // extensions ["HTM", "html"] give "htm".
        List<String> extensions = ToolManager.getToolManager().getExtension(filetypes.get(0).getName());
        if (extensions == null || extensions.isEmpty()) {
            return null;
        }
        return extensions.get(0).toLowerCase();
    }


    /**
     * Compares after trimming and lower-casing both sides, so " PDF" matches "pdf ". A null or
     * empty list or name gives false.
     */
    public static boolean isFormatMatch(List<String> dformats, String extname) {
        if (dformats == null || dformats.isEmpty() || extname == null || extname.isEmpty()) {
            return false;
        }
        boolean ret = false;
        extname = extname.trim().toLowerCase();
        for (int i = 0; i < dformats.size(); i++) {
            if (dformats.get(i).trim().toLowerCase().equals(extname)) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    /**
     * 根据MainStruct[version]是否为空确定是否显示版本;
     *
     * @param info
     * @return
     */
    public static boolean isShowVersion(InfoSnippet info) {
        // Null, the JSON null marker or an empty text means hidden.
        MainStruct mainstruct = info.getMainstruct();
        String fieldNames[] = mainstruct.getFieldNames();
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
     * 根据MainStruct[serialno]是否为空或0确定是否显示系列号;
     *
     * @param info
     * @return
     */
    public static boolean isShowSerialno(InfoSnippet info) {
        // Null, the JSON null marker, empty, or anything whose text is "0" (string or number) means
        // hidden.
        MainStruct mainstruct = info.getMainstruct();
        String fieldNames[] = mainstruct.getFieldNames();
        for (String str : fieldNames) {
            if (str.equals("serialno")) {
                Object verobj = mainstruct.get(str);
                // A numeric 0.0 or the text "00" still counts as shown, because only the exact
                // text "0" is hidden.
                if (verobj != null && verobj != JSONObject.NULL && !verobj.toString().isEmpty() && !verobj.toString().equals("0")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same null checks as getEnableFileTypes, but returns the raw text of the rule rather
     * than parsed types.
     */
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
        // The greedy pattern spans from the first "(" to the last ")", so "x(a:1,b:2)y" gives
        // "a:1,b:2". The result is null when the rule has no parenthesised part.
        Pattern pattern = Pattern.compile("\\(([\\s\\S]*)\\)");
        Matcher matcher = pattern.matcher(validation);
        if (matcher.find()) {
            String valid = matcher.group();
            return valid.substring(1, valid.length() - 1);
        }
        return null;
    }
}
