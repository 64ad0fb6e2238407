/*
 * Reads resolution-specific XML resources through JAXB into a Setting, and each getter pulls one
 * kind of element out of its mixed list: base sizes, Swing properties, fonts, colors or layouts.
 * Every getter first calls loadSetting and stores its result in the shared setting field, so the
 * field holds the last file read. A missing or unreadable file gives an empty map rather than an
 * exception. getVerFile reads a Version from a URL instead of the classpath and returns null on
 * failure.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.framework.utils.res.layout.Basesize;
import com.dordenia.framework.utils.res.layout.Layout;
import com.dordenia.framework.utils.res.layout.Ocolor;
import com.dordenia.framework.utils.res.layout.Ofont;
import com.dordenia.framework.utils.res.layout.Oplaf;
import com.dordenia.framework.utils.res.layout.Setting;
import com.dordenia.framework.utils.verupdate.layout.Version;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

/**
 * XML文件解析器
 */
class XmlParser{

  //配置Setting对象
  private Setting setting;

  //配置加载标志
  public static final String LOADFLAG_SETTING = "1"; //nostringcheck
  public static final String LOADFLAG_FONT = "2"; //nostringcheck
  public static final String LOADFLAG_COLOR = "3"; //nostringcheck
  public static final String LOADFLAG_PLAF = "4"; //nostringcheck

  /**
   * Shared by all instances; every failure in this class is logged here and not rethrown.
   */
  protected static Logger log = OriLog.getLogger(UIAdapterUtil.class);

  /**
   * 读取XML文件生成相应对象
   * @param level    分辨率
   * @param appName  应用名称
   * @param appPath  XML的相对路径
   * @param loadFlag 配置加载标志
   * @return
   */
  private Setting loadSetting(Etype.Level level, String appName,  String appPath, String loadFlag) {
    // These folder names match DordeniaConstants.LEVEL_*. level must be non-null because equals is
    // called on it.
    String path = null;
    // BIG maps to the "large" folder, not "big". A level outside these three leaves path null,
    // which String.format writes as "null".
    if (level.equals(Etype.Level.SMALL)) {
      path = "small"; //nostringcheck
    }
    else if (level.equals(Etype.Level.NORMAL)) {
      path = "normal"; //nostringcheck
    }
    else if (level.equals(Etype.Level.BIG)) {
      path = "large"; //nostringcheck
    }
    Setting ret = null;
    InputStream in = null;
    String xmlPath = "";
    // The flag decides how many values fill the template. SETTING gives app and folder (NORMAL
    // with app "mail" gives "/res/mail/layout/normal/layout.xml"). FONT adds an empty third value,
    // so the name ends in "font.xml". COLOR and PLAF use only the app name. Any other flag leaves
    // xmlPath empty.
    if(LOADFLAG_SETTING.equals(loadFlag)){
      xmlPath = String.format(appPath,appName,path);
    }
    else if(LOADFLAG_FONT.equals(loadFlag)){
      xmlPath = String.format(appPath,appName,path,"");
    }
    else if(LOADFLAG_COLOR.equals(loadFlag)){
      xmlPath = String.format(appPath,appName);
    }
    else if(LOADFLAG_PLAF.equals(loadFlag)){
      xmlPath = String.format(appPath,appName);
    }
    try {
      JAXBContext jc = JAXBContext.newInstance(Setting.class);
      Unmarshaller u = jc.createUnmarshaller();
      in = XmlParser.class.getResourceAsStream(xmlPath);
      // getResourceAsStream returns null for a missing resource; ret then stays null and the
      // callers return empty maps.
      if(in!=null){
        ret = (Setting)u.unmarshal(in);
        in.close();
      }
    }
    catch (Exception ex) {
      // Any failure, including a JAXB parse error or a failed cast, is logged and leaves ret null.
      log.error(null, ex);
    }
    finally {
      // Closes the stream when the try block stopped before reaching its own close.
      try {
        if(in!=null){
          in.close();
        }
      }
      catch (IOException ex) {
        log.error(null, ex);
      }
    }
    return ret;
  }

  /**
   * 解析对应分辨率的XML文件，获取其中基础尺寸属性
   * @param level   分辨率
   * @param appName 应用名称
   * @return 基础尺寸列表
   */
  protected Map<String,Object> getBasesize(Etype.Level level, String appName) {
    //读取相关的XML配置文件
    setting = loadSetting(level, appName, DordeniaConstants.RES_SETTINGPATH, LOADFLAG_SETTING);
    // Values are stored unconverted, keyed "appName_name".
    Map<String,Object> map = new HashMap<String,Object>();
    if (setting == null) {
      return map;
    }
    // The Setting list mixes all element kinds; only Basesize entries are kept here.
    for(Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()){
      if(o instanceof Basesize) {
        Basesize basesize = (Basesize)o;
        map.put(appName+"_"+basesize.getName(), basesize.getVal()); //nostringcheck
      }
    }
    return map;
  }

  /**
   * 从res/appName/plaf/DordeniaLookAndFeel.xml中获取SwingUIManager使用的属性设置
   * @param level   分辨率
   * @param appName 应用名称
   * @return 属性设置列表
   */
  protected Map<String,String> getOplaf(Etype.Level level, String appName){
    //读取相关的XML配置文件
    setting = loadSetting(level, appName, DordeniaConstants.RES_PLAFPATH, LOADFLAG_PLAF);
    // Keys carry no app prefix; ResLoader.loadOplaf writes them straight into UIDefaults.
    Map<String,String> map = new HashMap<String,String>();
    if (setting == null) {
      return map;
    }
    for(Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()){
      if(o instanceof Oplaf) {
        Oplaf oplaf = (Oplaf)o;
        map.put(oplaf.getName(), oplaf.getVal());
      }
    }
    return map;
  }

  /**
   * 解析对应分辨率的XML文件，获取其中字体属性
   * @param level   分辨率
   * @param appName 应用名称
   * @return 字体Font列表
   */
  protected Map<String,Object> getFont(Etype.Level level, String appName){
    //获取字体列表
    setting = loadSetting(level, appName, DordeniaConstants.RES_FONTPATH, LOADFLAG_FONT);
    Map<String,Object> map = new HashMap<String,Object>();
    if (setting == null) {
      return map;
    }
    for(Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()){
      if(o instanceof Ofont) {
        Ofont font = (Ofont)o;
        // Each Ofont becomes a java.awt.Font built from family, style and point size.
        Font f = new Font(font.getFamilyname(),
            font.getStyle(),font.getSize());
        map.put(appName+"_"+font.getName(), f); //nostringcheck
      }
    }
    return map;
  }

  /**
   * 解析XML文件，获取其中颜色属性
   * @param level   分辨率
   * @param appName 应用名称
   * @return 颜色Color列表
   */
  protected Map<String,Object> getColor(Etype.Level level, String appName){
    //获取颜色列表
    setting = loadSetting(level, appName, DordeniaConstants.RES_COLORPATH, LOADFLAG_COLOR);
    Map<String,Object> map = new HashMap<String,Object>();
    if (setting == null) {
      return map;
    }
    for(Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()){
      if(o instanceof Ocolor) {
        Ocolor color = (Ocolor)o;
        // Alpha is a fraction scaled to 0–255 and truncated: 0.5 gives 127. Color throws
        // IllegalArgumentException when any part lies outside 0–255, and that exception escapes
        // this method.
        Color c = new Color(color.getRed(),
            color.getGreen(),color.getBlue(),(int)(color.getAlpha()*255));
        map.put(appName+"_"+color.getName(), c); //nostringcheck
      }
    }
    return map;
  }

  /**
   * 解析对应分辨率的XML文件，获取其中具体布局
   * @param level   分辨率
   * @param appName 应用名称
   * @return 布局Layout列表
   */
  protected Map<String,Object> getLayout(Etype.Level level, String appName){
    //获取布局属性
    setting = loadSetting(level, appName, DordeniaConstants.RES_SETTINGPATH, LOADFLAG_SETTING);
    // Reads the same layout.xml as getBasesize but keeps the Layout entries, keyed "appName_name".
    // ResLoader.getParams reads only their names and blocks.
    Map<String,Object> map = new HashMap<String,Object>();
    if (setting == null) {
      return map;
    }
    for(Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()){
      if(o instanceof Layout) {
        Layout l = (Layout)o;
        map.put(appName+"_"+l.getName(), l); //nostringcheck
      }
    }
    return map;
  }

  /**
   * 读取version.xml文件生成Version对象
   * @param verPath version.xml的URL
   * @return Version对象
   */
  protected Version getVerFile(String verPath){
    URL url = null;
    InputStream is = null;
    Version ret = null;
    try {
      JAXBContext jc = JAXBContext.newInstance(Version.class);
      Unmarshaller u = jc.createUnmarshaller();
      // verPath must be a full URL, such as the file: or http: forms in DordeniaConstants;
      // openStream reads either.
      url = new URL(verPath);
      is = url.openStream();
      ret = (Version)u.unmarshal(is);
      is.close();
    }
    catch (MalformedURLException ex) {
      // Malformed URL, I/O and JAXB failures are logged and give null; other runtime exceptions
      // reach the caller.
      log.error(null, ex);
    }
    catch (IOException ex) {
      log.error(null, ex);
    }
    catch (JAXBException ex) {
      log.error(null, ex);
    }
    finally {
      try {
        if(is!=null){
          is.close();
        }
      }
      catch (IOException ex) {
        log.error(null, ex);
      }
    }
    return ret;
  }
}
