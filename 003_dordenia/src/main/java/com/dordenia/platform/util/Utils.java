/*
 * Static helpers for parsing XML strings with external entities and external DTDs switched off,
 * for building dom4j elements that carry name and datatype attributes, and for moving values
 * between bytes, text, lists and enum constants. No state is shared apart from three constants
 * read from system properties when the class loads. getRoot is the single parsing entry point:
 * getReturnMsg and getJSONArrayFromElements both go through it and treat its null result as a
 * parse failure. Every createElement overload ends in the four-argument version. get_charset
 * guesses a byte array's encoding from a byte order mark or from the shape of its UTF-8-like byte
 * sequences.
 */
package com.dordenia.platform.util;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 工具类
 *
 */
public class Utils {

    /**
     * Read once, when the class initializes; later changes to these system properties are not seen
     * here.
     */
    public static final String TEMP_DIR = System.getProperty("java.io.tmpdir");
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    public static final String USER_DIR = System.getProperty("user.dir");

    /**
     * 返回一个SimpleDateFormat
     *
     * @return SimpleDateFormat实例
     */
    public static SimpleDateFormat getSDF() {
        // A new instance is built on each call because SimpleDateFormat keeps mutable parsing
        // state. The pattern has millisecond precision.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * 获取返回的报错信息，如果没有报错返回null
     *
     * @param ret 返回的xml串
     * @return 返回的报错信息
     */
    public static String getReturnMsg(String ret) {
        // When the root carries a returnmsg attribute, the whole input XML is returned, not the
        // attribute's value. Unparseable XML, or a root without that attribute, gives null.
        Element retele = getRoot(ret);
        if (retele != null && retele.attributeValue("returnmsg") != null) {
            return ret;
        }
        return null;
    }

    /**
     * 判断byte数组是否为OID
     *
     * @param val byte数组
     * @return true 如果是OID,否则返回false
     */
    static public boolean isObjectId(byte[] val) {
        // Only the first 24 bytes are checked, so a longer array whose 24-byte prefix is a valid
        // ObjectId also counts.
        if (val == null || val.length < 24) {
            return false;
        }

        byte[] val1 = new byte[24];
        System.arraycopy(val, 0, val1, 0, 24);
        return ObjectId.isValid(new String(val1));
    }

    /**
     * 将byte数组变成字符串，如果是oid，直接返回oid
     *
     * @param val byte数组
     * @return byte数组的字符串
     */
    static public String binaryToString(byte[] val) {
        if (isObjectId(val)) {
            // The whole array becomes text, including any bytes past the first 24, decoded with
            // the platform default charset.
            return new String(val);
        } else {
            return new String(Base64.encodeBase64(val));
        }

    }

    /**
     * 将字符串变成byte数组，如果是OID直接返回
     *
     * @param val 字符串
     * @return byte数组
     */
    static public byte[] stringToBinary(String val) {
        // This mirrors binaryToString: text that starts with a valid 24-character ObjectId is kept
        // as its raw bytes, and anything else is treated as Base64. val must not be null.
        if (isObjectId(val.getBytes())) {
            return val.getBytes();
        } else {
            return Base64.decodeBase64(val.getBytes());
        }

    }

    /**
     * 获取xml的根节点
     *
     * @param xml xml字符串
     * @return 根节点
     */
    public static Element getRoot(String xml) {
        Element root = null;
        try {
            // 禁止加载外部实体和外部DTD
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The text first goes through changeXML so that control-character references are
            // stripped before the parser sees them.
            Document doc1 = reader.read(new StringReader(changeXML(xml)));
            root = doc1.getRootElement();
            return root;
        } catch (Exception e) {
            // Every failure, from malformed XML to an unsupported reader feature, is logged under
            // the XMLUtils logger and turned into a null return instead of an exception.
            OriLog.getLogger(XMLUtils.class).error("xml=" + xml);
            OriLog.getLogger(XMLUtils.class).error(OriLog.logStack(e));
            return null;
        }
    }

    /**
     * 替换xml中的非法字符
     *
     * @param xml xml串
     * @return 替换过的xml串
     */
    public static String changeXML(String xml) {
        // This is a quick pre-check, so the 31-step replacement loop runs only when some decimal
        // character reference is present. replaceAll reads v as a regex, but "&#" digits ";"
        // contains no metacharacters, so it matches literally.
        boolean ismatch = PatternUtils.isContains(xml, "&#\\d+\\d*;");
        if (ismatch) {
            // Removes the decimal references &#1; to &#31;, including tab, line feed and carriage
            // return. Hex forms such as &#x1; and zero-padded forms are kept. The trailing
            // semicolon keeps &#1; from matching inside &#10;.
            for (int i = 1; i < 32; i++) {
                String v = "&#" + i + ";";
                if (xml.indexOf(v) >= 0) {
                    xml = xml.replaceAll(v, "");
                }
            }
        }
        return xml;
    }

    /**
     * 将xml串中的所有节点转换为jsonarray
     *
     * @param xml xml串
     * @return 转换的jsonarray
     */
    public static JSONArray getJSONArrayFromElements(String xml) throws JSONException {
        Element root = getRoot(xml);
        if (root == null) {
            return null;
        }
        JSONArray datas = new JSONArray();
        // Only the root's direct children are converted, one JSONObject each. A root with no
        // children gives an empty array, while unparseable XML gives null.
        for (Element ele : root.elements()) {
            JSONObject dbObject = new JSONObject(ele);
            datas.put(dbObject);
        }
        return datas;
    }

    /**
     * 创建xml节点
     *
     * @param tagname 节点名
     * @return 无name属性，无type属性空节点
     */
    public static Element createElement(String tagname) {
        return createElement(tagname, null);
    }

    /**
     * 创建节点
     *
     * @param tagname 节点名
     * @param name    name属性
     * @return 无type属性的空节点
     */
    public static Element createElement(String tagname, String name) {
        // The (String) cast makes the call resolve to the String overload rather than the Object
        // overload, so no type inference runs and no datatype is set.
        return createElement(tagname, name, (String) null);
    }

    /**
     * 创建节点
     *
     * @param tagname 节点名
     * @param name    name属性
     * @param value   值
     * @return 有name属性的节点及节点值
     */
    public static Element createElement(String tagname, String name, String value) {
        return createElement(tagname, name, value, null);
    }

    /**
     * 创建节点，自动根据值判断类型
     *
     * @param tagname 节点名
     * @param name    name属性
     * @param value   值
     * @return 有name属性、值、type属性的节点
     */
    public static Element createElement(String tagname, String name, Object value) {
        String val = "";
        String type = "";
        // Maps the runtime type to a datatype name, for example Integer 5 gives text "5" and
        // datatype "int", and Double is also labelled "float". A null value falls to the last
        // branch as a null String with type "string". Any other type must be a String, or the cast
        // fails.
        if (value instanceof Integer) {
            val = "" + ((Integer) value).intValue();
            type = "int";
        } else if (value instanceof Float) {
            val = "" + ((Float) value).floatValue();
            type = "float";
        } else if (value instanceof Double) {
            val = "" + ((Double) value).doubleValue();
            type = "float";
        } else if (value instanceof Long) {
            val = "" + ((Long) value).longValue();
            type = "long";
        } else if (value instanceof Date) {
            val = getSDF().format(((Date) value));
            type = "datetime";
        } else {
            val = (String) value;
            type = "string";
        }
        return createElement(tagname, name, val, type);
    }

    /**
     * 创建节点
     *
     * @param tagname  节点名
     * @param name     name属性
     * @param value    节点值
     * @param datatype 节点类型
     * @return 有name属性、值、type属性的节点
     */
    static public Element createElement(String tagname, String name, String value, String datatype) {
        Element root = DocumentHelper.createElement(tagname);
        // A name equal to "null" in any letter case is treated as absent.
        if (name != null && !name.equalsIgnoreCase("null")) {
            root.addAttribute("name", name);
        }
        if (value != null) {
            // A null value leaves the element without text.
            root.setText(value);
        }
        if (datatype != null) {
            // The type is stored in an attribute named "datatype".
            root.addAttribute("datatype", datatype);
        }
        return root;
    }

    /**
     * 将name的第一个字母变成大写
     *
     * @param name 原串
     * @return 将name的第一个字母变成大写后的串
     */
    public static String firstToUpperCase(String name) {
        // An empty string comes back as it is. A null name throws.
        if (name.length() == 0) {
            return name;
        }
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * 将name的第一个字母变成小写
     *
     * @param name 原串
     * @return 将name的第一个字母变成小写后的串
     */
    public static String firstToLowerCase(String name) {
        if (name.length() == 0) {
            return name;
        }
        return name.substring(0, 1).toLowerCase() + name.substring(1);
    }

    /**
     * Finds the first private declared field whose name does not start with "$", then calls its
     * public no-argument getter, "get" plus the capitalized field name. For an enum with a private
     * field code and a getCode() method, the result is getCode(). If the getter is missing or the
     * call fails, the exception is ignored and val is returned unchanged. The name parameter is
     * not read.
     */
    public static Object getEnumValue(String name, Object val) {
        Field[] enums = val.getClass().getDeclaredFields();

        int loc = 0;
        for (int nn = 0; nn < enums.length; nn++) {
            int modifier1 = enums[nn].getModifiers();
            if (Modifier.isPrivate(modifier1)) {
                if (!enums[nn].getName().startsWith("$")) {
                    loc = nn;
                    break;
                }
            }
        }
        if (loc == enums.length) {
            return val;
        }
        String mname = "get" + Utils.firstToUpperCase(enums[loc].getName());
        Class c1 = val.getClass();
        Method m = null;
        try {
            m = c1.getMethod(mname, new Class[]{});
            val = m.invoke(val);
        } catch (Exception ex) {

        }
        return val;
    }

    /**
     * Compares each constant's getter value, through toString, with val and returns the first
     * constant that matches, or null when none does.
     */
    public static Object getEnumValue(Class e, String val) {
        for (Object o : e.getEnumConstants()) {
            Object o1 = getEnumValue(e.getName(), o);
            if (o1.toString().equals(val)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns the lowercased text after the last dot, so "a.PDF" gives "pdf", a trailing dot gives
     * "", and a name with no dot gives "txt".
     */
    public static String getApplication(String filename) {
        int idx = filename.lastIndexOf(".");
        if (idx < 0) {
            return "txt";
        } else {
            return filename.substring(idx + 1).toLowerCase();
        }
    }

    /**
     * Adds the jar to the system class loader by calling URLClassLoader's protected addURL through
     * reflection. This requires the system loader to be a URLClassLoader. Failures are logged,
     * never thrown.
     */
    public static void loadJAR(String jarfile) {

        URLClassLoader loader = (URLClassLoader) ClassLoader.getSystemClassLoader();

        Method addURL = null;
        try {
            addURL = URLClassLoader.class.getDeclaredMethod("addURL", new Class[]{URL.class});
            addURL.setAccessible(true);
        } catch (Exception ex) {
            OriLog.getLogger(Utils.class).error(OriLog.logStack(ex));
        }
        File jarFile1 = new File(jarfile);
        Object[] url = null;
        try {
            // The URL is "file:" followed by the absolute path.
            url = new Object[]{new URL("file:" + jarFile1.getAbsolutePath())};
            addURL.invoke(loader, url);
        } catch (Exception ex) {
            OriLog.getLogger(Utils.class).error(OriLog.logStack(ex));
        }

    }

    /**
     * 获取字符串 结果不为null
     *
     * @param string 待转换对象 （为null时候返回”“）
     * @return 转换后结果
     */
    public static String getString(Object string) {
        String returnString = "";

        // null gives ""; any other value must be a String for the cast to succeed.
        if (string == null) {
            return returnString;
        }

        returnString = (String) string;
        return returnString;
    }

    public static String getRandomString(int length) {
        // The alphabet includes a full-width comma among its punctuation. SecureRandom picks each
        // character independently, and a length of 0 gives "".
        String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()_-+=;:<，>./?|[]{}`~";
        Random random = new SecureRandom();
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            ret.append(base.charAt(number));
        }
        return ret.toString();
    }

    /**
     * 将集合转换成字符串用特定符号分割开
     *
     * @param datas 原集合
     * @return 按特定分割得到的字符串
     */
    public static String changeListToString(List datas) {
        // Quotes each element with ' and joins them with commas, so [a, b] gives 'a','b'.
        return changeListToString(datas, "'", ",");
    }

    /**
     * 将集合转换成字符串用特定符号（sep2）分割开
     *
     * @param datas 原集合
     * @param sep1  包裹每个元素的字符串
     * @param sep2  用于分割每2个元素的字符串
     * @return 按特定分割得到的字符串
     */
    public static String changeListToString(List datas, String sep1, String sep2) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < datas.size(); i++) {
            ids.append(sep1).append(datas.get(i)).append(sep1).append(sep2);
        }
        // Drops the final character, which is the trailing separator when sep2 is one character
        // long: 'a','b', becomes 'a','b'. An empty list yields "".
        if (ids.length() > 0) {
            ids = ids.deleteCharAt(ids.length() - 1);
        }
        return ids.toString();
    }

    /**
     * 根据分隔符获取list
     *
     * @param val 源字符串
     * @return 分割得到list
     */
    public static List changeStringToList(String val) {
        // The default regex is a character class that splits on ASCII and full-width commas and
        // semicolons, on 、, and also on '|'.
        return changeStringToList(val, "[,|，|;|；|、]");
    }

    /**
     * 根据分隔符获取list
     *
     * @param val 源字符串
     * @param sep 分隔符
     * @return 分割得到list
     */
    public static List changeStringToList(String val, String sep) {
        // sep is a regex. Each piece is trimmed, empty pieces are dropped, and duplicates keep
        // only their first occurrence, so "a, b;a" gives [a, b]. Using contains makes this
        // quadratic in the number of pieces.
        String[] vals = val.split(sep);
        ArrayList list = new ArrayList();
        for (int j = 0; j < vals.length; j++) {
            String v = vals[j].trim();
            if (v.length() == 0) {
                continue;
            }
            if (!list.contains(v)) {
                list.add(v);
            }
        }
        return list;
    }

    /**
     * Returns at most three trimmed parts: the text before the first sep, the text between the
     * first and second sep, and everything after the second. For example, "a/b/c/d" with "/" gives
     * [a, b, c/d]. Offsets move past sep by one character.
     */
    public static List splitPath(String path, String sep) {
        ArrayList list = new ArrayList();
        int idx = path.indexOf(sep);
        if (idx == -1) {
            list.add(path.trim());
            return list;
        }
        int idx1 = path.indexOf(sep, idx + 1);
        list.add(path.substring(0, idx).trim());
        if (idx1 == -1) {
            list.add(path.substring(idx + 1).trim());
        } else {
            list.add(path.substring(idx + 1, idx1).trim());
            list.add(path.substring(idx1 + 1).trim());
        }
        return list;
    }

    public static String get_charset(byte[] data) {
        // GBK is the fallback for empty input, for input with no clear UTF-8 evidence, and for any
        // exception, including null data.
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        try {
            boolean checked = false;
            BufferedInputStream bis = new BufferedInputStream(new java.io.ByteArrayInputStream(data));
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1) {
                return charset;
            }
            // The checks cover byte order marks for UTF-16LE (FF FE), UTF-16BE (FE FF) and UTF-8
            // (EF BB BF).
            if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE
                    && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF
                    && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8";
                checked = true;
            }
            // reset returns to the marked start, so the scan below looks at the data from its
            // first byte.
            bis.reset();
            if (!checked) {
                int loc = 0;
                // ASCII bytes are skipped. A byte of 0xF0 or above, or a stray continuation byte,
                // ends the scan with GBK. A two-byte lead followed by a continuation byte keeps
                // scanning. The first three-byte lead settles the result: E4 B8 AD gives UTF-8,
                // and an incomplete sequence leaves GBK. The loc counter is never read.
                while ((read = bis.read()) != -1) {
                    loc++;

                    if (read >= 0xF0) {
                        break;
                    }
                    if (0x80 <= read && read <= 0xBF) // 单独出现BF以下的，也算是GBK
                    {
                        break;
                    }
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) // 双字节 (0xC0 - 0xDF)
                        // (0x80
                        // - 0xBF),也可能在GB编码内
                        {
                            continue;
                        } else {
                            break;
                        }
                    } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出错，但是几率较小
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = "UTF-8";
                            }
                        }
                        break;
                    }
                }
            }
            bis.close();
        } catch (Exception e) {

        }
        return charset;
    }

}
