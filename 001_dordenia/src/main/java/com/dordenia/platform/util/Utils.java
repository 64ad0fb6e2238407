/*
 * Gathers static helpers used across the platform: dom4j XML parsing and element building,
 * byte/string conversion, list and path splitting, reflective enum lookup, jar loading, host MAC
 * lookup and charset sniffing. Parsing goes through getRoot, which first strips numeric character
 * references below 32 with changeXML. getReturnMsg, getJSONArrayFromElements and the converters in
 * XMLUtils all build on getRoot. The createElement overloads funnel into the four-argument form,
 * which alone touches the dom4j element. Apart from the three system-property constants read at
 * class load, the class holds no fields.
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
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLClassLoader;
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

public class Utils
{
    public static final String TEMP_DIR = System.getProperty("java.io.tmpdir");

    public static final String FILE_SEPARATOR = System.
				getProperty("file.separator");

    public static final String USER_DIR = System.getProperty("user.dir");

    /**
     * Builds a new formatter on each call, so callers never share one mutable SimpleDateFormat;
     * createElement(Object) uses it to format Date values.
     */
    public static SimpleDateFormat getSDF() {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	return sdf;
    }

    /**
     * Returns the input text itself when its root element carries a returnmsg attribute, and null
     * when the attribute is absent or the text does not parse.
     */
    public static String getReturnMsg (String ret) {
	Element retele = Utils.getRoot(ret);
	if (retele != null && retele.attributeValue("returnmsg")!=null) {
	    return ret;
	}
	return null;
    }
    
    /**
     * Only the first 24 bytes are tested, so a longer array whose prefix is a valid ObjectId
     * string also counts; null or arrays shorter than 24 bytes give false.
     */
    public static boolean isObjectId(byte[] val) {
	if (val!=null && val.length >=24) {
	    byte[] val1 = new byte[24];
	    System.arraycopy(val, 0, val1, 0, 24);
	    
	    return ObjectId.isValid(new String(val1));
	}
	return false;
    } 
    
    /**
     * Bytes that begin with an ObjectId are turned into text directly with the platform charset;
     * anything else becomes Base64. stringToBinary reverses the choice by the same test.
     */
    public static String binaryToString(byte[] val) {
	String sval = "";
	if (Utils.isObjectId(val)) {
	    sval = new String(val);
	}
	else {
	    sval = new String(Base64.encodeBase64(val));
	}
	return sval;
    }
    
    /**
     * A string whose bytes start with a valid ObjectId is returned as those bytes; otherwise it is
     * Base64-decoded. A null val throws at getBytes.
     */
    public static byte[] stringToBinary(String val) {
	byte[] bval = null;
	if (Utils.isObjectId(val.getBytes())) {
	    bval = val.getBytes();
	}
	else {
	    bval = Base64.decodeBase64(val.getBytes());
	}
	return bval;
    }

    public static Element getRoot(String xml) {
	Element root = null;
	try {
	    // external entities are not resolved
	    SAXReader reader = new SAXReader();
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    Document doc1 = reader.read(new StringReader(Utils.changeXML(xml)));
	    root = doc1.getRootElement();
	    return root;
	} catch (Exception e) {
	    // Parse failures are logged under the XMLUtils logger together with the input, and the
	    // method returns null, which callers test for.
	    OriLog.getLogger(XMLUtils.class).error("xml="+xml);
	    OriLog.getLogger(XMLUtils.class).error(OriLog.logStack(e));
	    return null;
	}
    }
    public static String changeXML (String xml) {
	// The regex pre-check skips the 31 scans when the text holds no numeric reference. Hex forms
	// such as "&#x1;" are left as they are.
	boolean ismatch = PatternUtils.isContains(xml, "&#\\d+\\d*;");
	if (ismatch) {
	    // Only decimal references 1 to 31 are removed; because each pattern ends with ';', "&#1;"
	    // never matches part of "&#10;".
	    for (int i=1;i<32;i++) {
		String v = "&#"+i+";";
		if(xml.indexOf(v)>=0) {
		    xml = xml.replaceAll(v, "");
		}
	    }
	}
	return xml;
    }

    /**
     * Each direct child of the root becomes one JSONObject through its Element constructor, so a
     * root with three children gives a three-entry array; unparsable text gives null rather than
     * an empty array.
     */
    public static JSONArray getJSONArrayFromElements(String xml) throws JSONException {
	Element root = getRoot(xml);
	if (root==null) {
	    return null;
	}
	JSONArray datas = new JSONArray();

	for (Element ele : (List<Element>)root.elements())
	{
	    JSONObject dbObject = new JSONObject(ele);
	    datas.put(dbObject);
	}
	return datas;
    }

    public static Element createElement(String tagname) {
	return createElement(tagname, null);
    }

    public static Element createElement(String tagname, String name) {
	return createElement(tagname, name, null);
    }

    public static Element createElement(String tagname,
					String name,
					String value) {
	return createElement(tagname, name, value, null);
    }

    /**
     * Picks the datatype from the runtime type: Integer gives "int", Float and Double give
     * "float", Long gives "long", and Date gives the getSDF text with "datetime". Anything else is
     * cast to String and marked "string". An Integer 5 yields a tag with datatype="int" and text
     * 5. A null value gives datatype "string" with no text, and other non-String objects throw
     * ClassCastException. A String argument binds to the String overload, which writes no
     * datatype.
     */
    public static Element createElement(String tagname,
					String name,
					Object value) {
	String val = "";
	String type = "";
	if (value instanceof Integer) {
	    val = ""+(Integer)value;
	    type = "int";
	}
	else if (value instanceof Float) {
	    val = ""+(Float)value;
	    type = "float";
	}
	else if (value instanceof Double) {
	    val = ""+(Double)value;
	    type = "float";
	}
	else if (value instanceof Long) {
	    val = ""+(Long)value;
	    type = "long";
	}
	else if (value instanceof Date) {
	    val = getSDF().format((Date)value);
	    type = "datetime";
	}
	else {
	    val = (String)value;
	    type = "string";
	}
	return createElement(tagname, name, val, type);
    }

    public static Element createElement(String tagname,
					String name,
					String value,
					String datatype) {
	Element root = DocumentHelper.createElement(tagname);
	// A name of "null" in any letter case is treated as a missing name, and no name attribute is
	// written.
	if (name!=null && !name.equalsIgnoreCase("null")) {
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
     * Empty strings pass through unchanged; a null name throws.
     */
    public static String firstToUpperCase(String name) {
	if (name.length()==0) {
	    return name;
	}
	return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public static String firstToLowerCase(String name) {
	if (name.length()==0) {
	    return name;
	}
	return name.substring(0, 1).toLowerCase() + name.substring(1);
    }

    /**
     * Takes the first declared field that is private and not "$"-prefixed, which skips synthetic
     * fields such as an enum's value array. It then calls the public getter "get" plus that name,
     * so field code gives getCode(). Any reflective failure returns val as given.
     */
    public static Object getEnumValue(String name, Object val) {
	Field[] enums = val.getClass().getDeclaredFields();

	int loc = 0;
	for (int nn=0;nn<enums.length;nn++) {
	    int modifier1 = enums[nn].getModifiers();
	    if (Modifier.isPrivate(modifier1) &&
		!enums[nn].getName().startsWith("$"))
	    {
		loc = nn;
		break;
	    }
	}
	if (loc == enums.length) {
	    return val;
	}
        String mname = "get"+firstToUpperCase(enums[loc].getName());
	Method m = null;
	try {
	    m = val.getClass().getMethod(mname);
	    val = m.invoke(val);
	}
	catch(Exception ex) {

	}
	return val;
    }

    /**
     * Returns the first constant of e whose getter value, as text, equals val, or null when none
     * match. A class that is not an enum has no constants array, so the loop throws.
     */
    public static Object getEnumValue(Class e, String val) {
	for (Object o : e.getEnumConstants()) {
	    Object o1 = Utils.getEnumValue(e.getName(), o);
	    if (o1.toString().equals(val)) {
		return o;
	    }
	}
	return null;
    }

    /**
     * Returns the lower-cased text after the last dot, so "a.TAR.GZ" gives "gz" and "report."
     * gives "". Names with no dot default to "txt".
     */
    public static String getApplication(String filename) {
	int idx = filename.lastIndexOf(".");
	if (idx<0) {
	    return "txt";
	}
	return filename.substring(idx+1).toLowerCase();
    }

    /**
     * Appends the jar to the system class loader by calling the protected URLClassLoader.addURL
     * through reflection. The cast needs the system loader to be a URLClassLoader. Errors are
     * logged, not rethrown; if the lookup fails, addURL stays null and the invoke below lands in
     * the second catch.
     */
    public static void loadJAR(String jarfile) {
	URLClassLoader loader = (URLClassLoader) ClassLoader.
						getSystemClassLoader();
	Class urlClass = URLClassLoader.class;
	Method addURL = null;
	try {
	    addURL = urlClass.getDeclaredMethod("addURL", URL.class);
	    addURL.setAccessible(true);
	}
	catch(Exception ex) {
	    OriLog.getLogger(Utils.class).error(OriLog.logStack(ex));
	}

	File jarFile1 = new File(jarfile);
	Object[] url = null;
	try {
	    url = new Object[] {new URL("file:" + jarFile1.getAbsolutePath())};
	    addURL.invoke(loader, url);
	}
	catch(Exception ex) {
	    OriLog.getLogger(Utils.class).error(OriLog.logStack(ex));
	}
    }
    
    /**
     * null becomes ""; any other object must be a String, or the cast throws ClassCastException.
     */
    public static String getString(Object string)
    {
	String returnString = "";
	
	if (string == null)
	{
	    return "";
	}
	
	returnString = (String)string;
	
	return returnString;
    }
   /**
    * Each position is drawn independently from base by a new Random, so characters can repeat; a
    * length of 0 or less gives "".
    */
   public static String getRandomString(int length){
       String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()_-+=;:<\uff0c>./?|[]{}`~";
       Random random = new Random();
       StringBuilder ret = new StringBuilder();
       for (int i = 0; i < length; i++) {
           int number = random.nextInt(base.length());
           ret.append(base.charAt(number));
       }
       return ret.toString();
   }
    
   /**
    * Looks up the interface bound to the local host address and formats its hardware address; any
    * exception, including a null interface or address, yields "".
    */
   public static String getMac() {

       try {
	   NetworkInterface byInetAddress = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
	   byte[] hardwareAddress = byInetAddress.getHardwareAddress();
	   return getMacFromBytes(hardwareAddress);
       } catch (Exception e) {
	   return "";
       } 

   }

    /**
     * Writes each byte as two hex digits, high nibble first, joined by "-" and upper-cased, so
     * bytes 0x00, 0xAB give "00-AB". Masking the int-promoted byte with 240 and 15 keeps negative
     * bytes within digits 0 to F.
     */
    private static String getMacFromBytes(byte[] bytes) {
	StringBuilder mac = new StringBuilder();

	boolean first = false;
	for (byte b : bytes) {
	    if (first) {
		mac.append("-");
	    } 
	    byte currentByte;
	    currentByte = (byte) ((b & 240) >> 4);
	    mac.append(Integer.toHexString(currentByte));
	    currentByte = (byte) (b & 15);
	    mac.append(Integer.toHexString(currentByte));

	    first = true;
	} 

	return mac.toString().toUpperCase();
    }
    
    public static String changeListToString(List datas) {
	return changeListToString(datas, "'", ",");
    }
	    
    /**
     * Wraps each item in sep1, follows it with sep2, then deletes one trailing character, so [a,
     * b] with the defaults gives 'a','b'. Only one character is deleted, which removes a
     * one-character sep2 entirely. An empty list gives "".
     */
    public static String changeListToString(List datas, String sep1, String sep2) {
	StringBuilder ids = new StringBuilder();
	for (int i=0;i<datas.size();i++)
	{
	    ids.append(sep1).append(datas.get(i)).append(sep1).append(sep2);
	}
	if (ids.length()>0) {
	    ids = ids.deleteCharAt(ids.length()-1);
	}
	return ids.toString();
    }
    
    public static List changeStringToList(String val) {
	// The bracketed pattern is a character class, so it splits on ASCII and full-width commas and
	// semicolons, on the ideographic comma, and also on '|'.
	return changeStringToList(val, "[,|\uff0c|;|\uff1b|\u3001]");
    }
    
    /**
     * sep is a regex. Items are trimmed, empty ones are dropped, and duplicates are kept once in
     * first-seen order, so "a, b;;a" gives [a, b].
     */
    public static List changeStringToList(String val, String sep) {
	String[] vals = val.split(sep);
	List list = new ArrayList();
	for (int j=0;j<vals.length;j++) {
	    String v = vals[j].trim();
	    if (v.length()==0) {
		continue;
	    }
	    if (!list.contains(v)) {
		list.add(v);
	    }
	}
	return list;
    }
    
    /**
     * Returns at most three trimmed parts, the last holding the rest: "a.b.c.d" with "." gives [a,
     * b, c.d], and text with no separator gives one part. Each later part starts one character
     * past the separator's index, which matches a one-character sep.
     */
    public static List splitPath(String path, String sep) {
	List list = new ArrayList();
	int idx = path.indexOf(sep);
	if (idx==-1) {
	    list.add(path.trim());
	    return list;
	}
	else {
	    int idx1 = path.indexOf(sep, idx+1);
	    list.add(path.substring(0, idx).trim());
	    if (idx1 == -1) {
		list.add(path.substring(idx+1).trim());
	    }
	    else {
		 list.add(path.substring(idx+1, idx1).trim());
		 list.add(path.substring(idx1+1).trim());
	    }
	}
	return list;
    }
    
    /**
     * Defaults to GBK, and empty data returns GBK at once. A byte-order mark picks UTF-16LE (FF
     * FE), UTF-16BE (FE FF) or UTF-8 (EF BB BF); without one, the stream is rewound and scanned
     * below.
     */
    public static String get_charset(byte[] data) {
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        try {
            boolean checked = false;
            BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream((byte[])data));
            // Marks the start so reset can rewind after the three-byte mark check.
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1) {
                return charset;
            }
            if (first3Bytes[0] == -1 && first3Bytes[1] == -2) {
                charset = "UTF-16LE";
                checked = true;
            } else if (first3Bytes[0] == -2 && first3Bytes[1] == -1) {
                charset = "UTF-16BE";
                checked = true;
            } else if (first3Bytes[0] == -17 && first3Bytes[1] == -69 && first3Bytes[2] == -65) {
                charset = "UTF-8";
                checked = true;
            }
            bis.reset();
            // The scan stops at a byte of 240 or more, or at a stray continuation byte (128 to
            // 191). A two-byte lead followed by a continuation lets it go on. A three-byte lead
            // followed by two continuations sets UTF-8 and ends the scan. So E4 B8 AD gives UTF-8,
            // while pure ASCII or only two-byte sequences keep GBK.
            if (!checked) {
                int loc = 0;
                while ((read = bis.read()) != -1) {
                    ++loc;
                    if (read >= 240 || 128 <= read && read <= 191) break;
                    if (192 <= read && read <= 223) {
                        read = bis.read();
                        if (128 <= read && read <= 191) continue;
                        break;
                    }
                    if (224 <= read && read <= 239) {
                        read = bis.read();
                        if (128 <= read && read <= 191) {
                            read = bis.read();
                            if (128 > read || read > 191) break;
                            charset = "UTF-8";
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
