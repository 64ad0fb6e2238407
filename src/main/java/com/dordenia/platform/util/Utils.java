/*
 * Static helpers used across the platform: XML parsing and element building with dom4j, a text
 * codec for binary values (ObjectId text or Base64), enum lookup through reflection, list and
 * string splitting and joining, runtime JAR loading, and a byte-level guess at a text encoding.
 * getRoot runs input through changeXML first, and both getReturnMsg and getJSONArrayFromElements
 * depend on getRoot returning null for unparseable text. The createElement overloads all end in
 * the four-argument form, which alone builds the node. No state is shared between calls.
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

public class Utils {
	/**
	 * 获取系统的临时路径
	 */
	public static final String TEMP_DIR = System.getProperty("java.io.tmpdir");
	/**
	 * 获取系统的路径分隔符
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * 当前的工作目录
	 */
	public static final String USER_DIR = System.getProperty("user.dir");

	/**
	 * 获取标准的时间格式
	 * 
	 * @return SimpleDate类
	 */
	public static SimpleDateFormat getSDF() {
		// A new formatter is built on every call, so each caller gets its own instance with
		// millisecond precision and the default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * 取得返回消息
	 * 
	 * @param ret
	 * @return
	 */
	public static String getReturnMsg(String ret) {
		// The input string comes back unchanged only when it parses as XML and its root carries a
		// returnmsg attribute; unparseable text or a missing attribute gives null.
		Element retele = getRoot(ret);

		if (retele != null && retele.attributeValue("returnmsg") != null) {
			return ret;
		}
		return null;
	}

	/**
	 * 判断给定的值是否为OjbectId
	 * 
	 * @param val
	 * @return
	 */
	public static boolean isObjectId(byte[] val) {
		// Only the first 24 bytes are decoded, with the platform charset, and checked, so a longer
		// array whose prefix is a valid id also counts.
		if (val != null && val.length >= 24) {
			byte[] prefix = new byte[24];
			System.arraycopy(val, 0, prefix, 0, 24);
			return ObjectId.isValid(new String(prefix));
		}
		return false;
	}

	/**
	 * 将二进制转换成String类型
	 * @param val
	 * @return
	 */
	public static String binaryToString(byte[] val) {
		if (val == null) {
			return "";
		}
		// Id-like bytes stay readable text and everything else is Base64, so for example bytes
		// {1,2,3} become "AQID"; stringToBinary reverses this using the same id check.
		if (isObjectId(val)) {
			return new String(val);
		}
		return new String(Base64.encodeBase64(val));
	}

	/**
	 * A null argument throws a NullPointerException here, unlike binaryToString, which maps null
	 * to an empty string.
	 */
	public static byte[] stringToBinary(String val) {
		if (isObjectId(val.getBytes())) {
			return val.getBytes();
		}
		return Base64.decodeBase64(val.getBytes());
	}

	/**
	 * 取得xml的root节点
	 * 
	 * @param xml
	 * @return Element
	 */
	public static Element getRoot(String xml) {
		Document doc;
		Element root = null;
		try {
			// Control-character references are stripped before parsing; any parse failure is
			// logged with the offending text and turned into a null return.
			doc = DocumentHelper.parseText(changeXML(xml));
			root = doc.getRootElement();
		}
		catch (Exception e) {
			OriLog.getLogger(XMLUtils.class).error("xml=" + xml);
			OriLog.getLogger(XMLUtils.class).error(OriLog.logStack(e));
			return null;
		}

		return root;
	}

	public static String changeXML(String xml) {
		// &#1;&#2;&#3;&#4;&#5;&#6;&#7;&#8;&#9;&#10;&#11;&#12;
		// &#13;&#14;&#15;&#16;&#17;&#18;&#19;&#20;&#21;&#22;&#23;
		// &#24;&#25;&#26;&#27;&#28;&#29;&#30;&#31;
		boolean ismatch = PatternUtils.isContains(xml, "&#\\d+\\d*;");

		if (ismatch) {
			for (int i = 0x01; i < 0x20; i++) {
				String v = "&#" + i + ";";

				if (xml.indexOf(v) >= 0) {
					xml = xml.replaceAll(v, "");
				}
			}
		}
		return xml;
	}

	/**
	 * @param xml
	 *            XML文本
	 * @return
	 * @throws JSONException
	 *             将XML文本转换成 JSONArray对象
	 */
	public static JSONArray getJSONArrayFromElements(String xml) throws JSONException {
		Element root = getRoot(xml);

		if (root == null) {
			return null;
		}

		JSONArray datas = new JSONArray();

		// Each direct child of the root becomes one JSONObject in document order; the root's own
		// attributes and text are not copied.
		for (Element ele : root.elements()) {
			JSONObject dbObject = new JSONObject(ele);
			datas.put(dbObject);
		}

		return datas;
	}

	/**
	 * 描述：创建一个xml节点，这个是只有节点名称无属性而且没有值的节点信息。<br>
	 * 具体范例： <br>
	 * 
	 * @param tagname
	 * @return
	 * 
	 *         <br>
	 *         预期结果 <br>
	 *         比如:这里接收的参数t_user。 <br>
	 *         接着这里会返回<t_user></t_user> 。
	 */
	public static Element createElement(String tagname) {
		return createElement(tagname, null);
	}

	/**
	 * 描述：创建一个xml节点，这个是只有节点名称有属性值对而且没有值的节点信息。<br>
	 * 具体范例： <br>
	 * 
	 * @param tagname
	 * @param name
	 * @return
	 * 
	 *         <br>
	 *         预期结果 <br>
	 *         比如:这里接收的参数t_user和name。 <br>
	 *         接着这里会返回<t_user name="name" > </t_user> 。
	 */
	public static Element createElement(String tagname, String name) {
		return createElement(tagname, name, null);
	}

	/**
	 * 描述：创建一个节点，这个是只有节点名称有属性值对而且有属性值。<br>
	 * 方法具体范例： <br>
	 * 
	 * @param tagname
	 * @param name
	 * @param value
	 * @return
	 * 
	 *         <br>
	 *         预期结果 <br>
	 *         比如:这里接收的参数是t_user，name，value。 <br>
	 *         接着这里会返回<t_user name="name" >value</t_user>。
	 */
	public static Element createElement(String tagname, String name, String value) {
		return createElement(tagname, name, value, null);
	}

	/**
	 * 描述：创建一个节点，这个是只有节点名称有属性值对而且有属性值。<br>
	 * 方法具体范例： <br>
	 * 
	 * @param tagname
	 * @param name
	 * @param value
	 * @return
	 * 
	 *         <br>
	 *         预期结果 <br>
	 *         比如:这里接收的参数是t_user，name，value。 <br>
	 *         接着这里会返回<t_user name="name" >value</t_user>。
	 */
	public static Element createElement(String tagname, String name, Object value) {
		// Double maps to the same "float" datatype as Float, and a Date is written in the getSDF
		// pattern; a null value gives datatype "string" with no text.
		String val = "";
		String type = "";

		if (value instanceof Integer) {
			val = "" + (Integer) value;
			type = "int";
		}
		else if (value instanceof Float) {
			val = "" + (Float) value;
			type = "float";
		}
		else if (value instanceof Double) {
			val = "" + (Double) value;
			type = "float";
		}
		else if (value instanceof Long) {
			val = "" + (Long) value;
			type = "long";
		}
		else if (value instanceof Date) {
			val = getSDF().format((Date) value);
			type = "datetime";
		}
		else {
			val = value != null ? value.toString() : null;
			type = "string";
		}

		return createElement(tagname, name, val, type);
	}

	/**
	 * 创建一个节点
	 * 
	 * @param tagname
	 * @param name
	 * @param value
	 * @param datatype
	 * @return
	 */
	public static Element createElement(String tagname, String name, String value, String datatype) {
		Element root = DocumentHelper.createElement(tagname);

		// The literal word "null", in any letter case, is treated the same as a missing name and
		// adds no attribute.
		if (name != null && !name.equalsIgnoreCase("null")) {
			root.addAttribute("name", name);
		}

		if (value != null) {
			root.setText(value);
		}

		if (datatype != null) {
			root.addAttribute("datatype", datatype);
		}

		return root;
	}

	/**
	 * 将值的第一个字母变成大写
	 * 
	 * @param name
	 * @return
	 */
	public static String firstToUpperCase(String name) {
		// An empty string is returned as is; a null argument throws.
		if (name.length() == 0) {
			return name;
		}
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	/**
	 * 将值的第一个字母变成小写
	 * 
	 * @param name
	 * @return
	 */
	public static String firstToLowerCase(String name) {
		if (name.length() == 0) {
			return name;
		}
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}

	/**
	 * 获取枚举类型的值
	 * 
	 * @param name
	 * @return
	 */
	public static Object getEnumValue(String name, Object val) {
		// The first private declared field whose name does not start with "$" is chosen, and its
		// getter "get" plus the capitalized field name is invoked; for an enum with a private
		// field code this calls getCode(). The name parameter is not read, and any reflection
		// failure returns val unchanged.
		Field[] enums = val.getClass().getDeclaredFields();
		int loc = 0;

		for (int index = 0; index < enums.length; index++) {
			int modifier = enums[index].getModifiers();

			if (Modifier.isPrivate(modifier)

			&& !enums[index].getName().startsWith("$")) {
				loc = index;
				break;
			}
		}

		if (loc == enums.length) {
			return val;
		}

		String mname = "get" + Utils.firstToUpperCase(enums[loc].getName());
		Method m = null;

		try {
			m = val.getClass().getMethod(mname);
			val = m.invoke(val);
		}
		catch (Exception e) {
		}

		return val;
	}

	/**
	 * 根据给定的枚举类及Key值，返回值的Obj信息
	 * 
	 * @param e
	 * @param val
	 * @return
	 */
	public static Object getEnumValue(Class e, String val) {
		// Constants are checked in declaration order by the string form of their getter result,
		// and the first match wins; null means no match.
		for (Object o : e.getEnumConstants()) {
			Object enumName = getEnumValue(e.getName(), o);

			if (enumName.toString().equals(val)) {
				return o;
			}
		}

		return null;
	}

	/**
	 * 根据文件名，获取文件的扩展名
	 * 
	 * @param filename
	 * @return
	 */
	public static String getApplication(String filename) {
		// "Report.PDF" gives "pdf", "a.tar.gz" gives "gz", a trailing dot gives an empty string,
		// and a name with no dot defaults to "txt".
		int idx = filename.lastIndexOf(".");
		if (idx < 0) {
			return "txt";
		}
		return filename.substring(idx + 1).toLowerCase();
	}

	/**
	 * 加载指定的JAR包到当前类中
	 * 
	 * @param jarfile
	 */
	public static void loadJAR(String jarfile) {
		// The JAR is added by calling the class loader's protected addURL through reflection,
		// which needs the system loader to be a URLClassLoader; errors are logged, not thrown.
		URLClassLoader loader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Method addURL = null;

		try {
			addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			addURL.setAccessible(true);
		}
		catch (Exception ex) {
			OriLog.getLogger(Utils.class).error(OriLog.logStack(ex));
		}

		File jarFile = new File(jarfile);
		Object[] url = null;

		try {
			url = new Object[] { new URL("file:" + jarFile.getAbsolutePath()) };
			addURL.invoke(loader, url);
		}
		catch (Exception ex) {
			OriLog.getLogger(Utils.class).error(OriLog.logStack(ex));
		}
	}

	/**
	 * 取得字符串，如果传过来的字符串为null，则返回为""
	 * 
	 * @param string
	 * @return
	 */
	public static String getString(Object string) {
		// The argument must be null or a String, since any other type fails the cast.
		String returnString = "";

		if (string == null) {
			return "";
		}
		else {
			returnString = (String) string;
		}

		return returnString;
	}

	/**
	 * 创建一个随机字串，以参数传入要创建的字符串长度，返回最终的结果。
	 */
	public static String getRandomString(int length) {
		String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()_-+=;:<，>./?|[]{}`~";
		// Each character is picked uniformly from the base set with SecureRandom; a length of zero
		// or less gives an empty string.
		Random random = new SecureRandom();
		StringBuilder ret = new StringBuilder();

		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			ret.append(base.charAt(number));
		}

		return ret.toString();
	}

	/**
	 * 将list转换成用逗号分隔、单引号包围的字符串
	 * 
	 * @param datas
	 * @return
	 */
	public static String changeListToString(List datas) {
		return changeListToString(datas, "'", ",");
	}

	/**
	 * 将list转换成字符串，每个值用sep1包围，值之间用sep2分隔
	 * 
	 * @param datas
	 * @param sep1
	 * @param sep2
	 * @return
	 */
	public static String changeListToString(List datas, String sep1, String sep2) {
		StringBuilder ids = new StringBuilder();

		for (int i = 0; i < datas.size(); i++) {
			// For ["a","b"] with "'" and "," this builds "'a','b',", and the trailing separator is
			// then cut to give "'a','b'"; an empty list gives "".
			ids.append(sep1).append(datas.get(i)).append(sep1).append(sep2);
		}

		if (ids.length() > 0) {
			ids.setLength(ids.length() - sep2.length());
		}

		return ids.toString();
	}

	/**
	 * 将字符串变成List
	 * 
	 * @param val
	 * @return
	 */
	public static List changeStringToList(String val) {
		// The default separators form a regex character class: ASCII and full-width commas and
		// semicolons, the enumeration comma, and '|'.
		return changeStringToList(val, "[,|，|;|；|、]");
	}

	/**
	 * 使用分隔符将字符串变成List
	 * 
	 * @param val
	 * @return
	 */
	public static List changeStringToList(String val, String sep) {
		// sep is a regular expression; pieces are trimmed, empty pieces dropped and repeats
		// skipped, so "a, b;a,,c" with the default separators gives [a, b, c].
		String[] vals = val.split(sep);
		ArrayList list = new ArrayList();

		for (int j = 0; j < vals.length; j++) {
			String v = vals[j].trim();

			if (v.length() != 0 && !list.contains(v)) {
				list.add(v);
			}
		}

		return list;
	}

	/**
	 * 按分隔符将路径拆分成最多三段
	 * 
	 * @param path
	 * @param sep
	 * @return
	 */
	public static List splitPath(String path, String sep) {
		ArrayList list = new ArrayList();
		// Offsets step over one character after each match, so the separator is expected to be a
		// single character; "a/b/c/d" with "/" gives ["a", "b", "c/d"].
		int idx = path.indexOf(sep);
		if (idx == -1) {
			list.add(path.trim());
			return list;
		}
		int idx1 = path.indexOf(sep, idx + 1);
		list.add(path.substring(0, idx).trim());

		if (idx1 == -1) {
			list.add(path.substring(idx + 1).trim());
		}
		else {
			list.add(path.substring(idx + 1, idx1).trim());
			list.add(path.substring(idx1 + 1).trim());
		}
		return list;
	}

	/**
	 * 取得流的编码方式
	 * 
	 * @param data
	 * @return
	 */
	public static String get_charset(byte[] data) {
		// GBK is the default whenever no rule below decides otherwise, including for empty input
		// or when an exception is thrown.
		String charset = "GBK";
		byte[] first3Bytes = new byte[3];

		try {
			boolean checked = false;
			BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(data));
			bis.mark(0);
			int read = bis.read(first3Bytes, 0, 3);

			if (read == -1) {
				return charset;
			}
			// Byte order marks decide first: FF FE gives UTF-16LE, FE FF gives UTF-16BE and EF BB
			// BF gives UTF-8; missing bytes in input shorter than three stay zero.
			if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
				charset = "UTF-16LE";
				checked = true;
			}
			else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
				charset = "UTF-16BE";
				checked = true;
			}
			else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB && first3Bytes[2] == (byte) 0xBF)
			{
				charset = "UTF-8";
				checked = true;
			}

			// Rewinds to the first byte so the scan below sees the whole input.
			bis.reset();
			if (!checked) {
				int loc = 0;

				while ((read = bis.read()) != -1) {
					loc++;
					// ASCII bytes just move on; a lead byte of F0 or above, or a stray
					// continuation byte, ends the scan and leaves GBK.
					if (read >= 0xF0 || (0x80 <= read && read <= 0xBF)) {
						// 单独出现BF以下的，也算是GBK
						break;
					}
					else if (0xC0 <= read && read <= 0xDF) {
						// A two-byte lead followed by a continuation byte is accepted but does not
						// switch to UTF-8, so text with only such pairs still reports GBK.
						read = bis.read();
						if (0x80 <= read && read <= 0xBF) {
							// 双字节 (0xC0 - 0xDF)
							// (0x80
							// - 0xBF),也可能在GB编码内
							continue;
						} else {
							// 不安规则 承GBK 或ISO-8859-1
							break;
						}
					}
					else if (0xE0 <= read && read <= 0xEF) {
						// 也有可能出错，但是 几率很小
						read = bis.read();
						// Only a full three-byte sequence, such as E4 B8 AD for one CJK character,
						// sets UTF-8; any other byte after a three-byte lead ends the scan as GBK.
						if (0x80 <= read && read <= 0xBF) {
							read = bis.read();
							if (0x80 <= read && read <= 0xBF) {
								charset = "UTF-8";
								break;
							}
						}
						break;
					}
				}
			}
			bis.close();
		}
		catch (Exception e) {
		}

		return charset;
	}
}
