/*
 * Loads an application's language properties file from the classpath into one static Properties
 * object. It then copies each entry into a new map keyed "appName_key", re-decoding each value
 * from ISO-8859-1 to UTF-8. The Properties object is shared and cleared at the start of each call,
 * so every call replaces what the previous call loaded.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.platform.util.log.OriLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * properties文件读取器
 */
class PropertyReader{
  static Properties prop = new Properties();    //全局静态，应用切换时要重新load属性文件，加载前先清空原内容
  /**
   * 根据properties文件应用名获取字符串
   *
   * @param appName 应用名称
   * @return 字符串Map
   */
  protected Map<String,Object> getString(String appName){
    try {
      if(!prop.isEmpty()){
        prop.clear();
      }
      // A missing resource gives a null stream, which leaves prop empty, so the returned map is
      // empty.
      try (InputStream in = PropertyReader.class.getResourceAsStream(String.format(DordeniaConstants.RES_PROPERTIESPATH, appName))) {
        if (in != null) {
          prop.load(in);
        }
      }
    } catch ( IOException ex) {
      OriLog.getLogger(PropertyReader.class.getName()).error(ex);
    }
    Map<String,Object> map = new HashMap<String,Object>();
    Enumeration en = prop.keys();
    while(en.hasMoreElements()){
      String id = en.nextElement().toString();
      String ret = getDecodedPropValue(prop.getProperty(id));
      map.put(appName+"_"+id, ret); //nostringcheck
    }
    return map;
  }

  // 将按ISO8859-1读入的属性值重新按UTF-8解码
  private String getDecodedPropValue(String value) {
    String charset = "UTF-8";  //nostringcheck
    String sourceCharset = "ISO8859-1";  //nostringcheck
    try {
        if ((null != value && !value.isEmpty()) && value.equals(new String(value.getBytes(sourceCharset), sourceCharset)))
            value = new String(value.getBytes(sourceCharset), charset);
    } catch (UnsupportedEncodingException ex) {
    }
    return value;
  }
}
