/*
 * Single entry point for an application's resources. One lazily built instance holds the screen
 * size and a resolution level, both computed once, and passes that level with the app name to
 * ImageReader, PropertyReader or XmlParser. Most getters return maps keyed by "appName_name".
 * getParams turns the parsed layout blocks into pixel rectangles for the current screen, reading
 * the taskbar height from a params map and storing it in taskBarHeight.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.framework.utils.res.layout.Block;
import com.dordenia.framework.utils.res.layout.Layout;
import com.dordenia.framework.utils.res.layout.Padding;
import com.dordenia.framework.utils.res.layout.Referencepoint;
import com.dordenia.framework.utils.res.layout.Referencetype;
import com.dordenia.framework.utils.res.layout.Size;
import com.dordenia.framework.utils.res.layout.Valtype;
import com.dordenia.framework.utils.verupdate.layout.Version;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * 应用资源加载
 */
public class ResLoader{

  private static ResLoader instance = null;
  public int screenWidth;
  public int screenHeight;
  public int taskBarHeight;

  private ImageReader imageReader = new ImageReader(); // 图片读取器
  private PropertyReader propertyReader = new PropertyReader(); // 字符串读取器
  private XmlParser xmlParser = new XmlParser(); // 设置读取器
  /**
   * Computed once in the constructor and used by every image and XML lookup, so this instance does
   * not pick up a later screen change.
   */
  private Etype.Level level; // 分辨率
  private List<String> plafAppNameList = new ArrayList<String>();  // 已加载plaf的应用名列表

  // 私有化构造函数
  private ResLoader(){
    // Screen size is read once here, and getParams measures every block against these values.
    screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
    // 根据屏幕分辨率设置图片类型
    level = DordeniaUtil.calcLevel();
  }

  /**
   * 获取资源加载器单例
   *
   * @return 资源加载器
   */
  public static synchronized ResLoader getInstance(){
    // Synchronized so that concurrent first calls build only one instance.
    if(instance == null){
      instance = new ResLoader();
    }
    return instance;
  }

  /**
   * 根据图片ID获取图片
   * @param id 图片ID
   * @param appName 应用名称
   * @return image
   */
  public Image getImage(String id, String appName){
    return imageReader.getImage(id, level, appName);
  }

  /**
   * 根据图片ID获取对应应用目录下的图片路径
   * @param id 图片ID
   * @param appName 应用名称
   * @return  图片路径
   */
  public String getImagePath(String id, String appName){
    return imageReader.getImagePath(id, level, appName);
  }

  /**
   * 根据应用名获取字符串
   * @param appName 应用名称
   * @return
   */
  public Map<String,Object> getString(String appName){
    return propertyReader.getString(appName);
  }

  /**
   * 根据应用名获取数字
   * @param appName 应用名称
   * @return
   */
  public Map<String,Object> getBasesize(String appName){
    return xmlParser.getBasesize(level, appName);
  }

  /**
   * 根据应用名加载SwingUIManager用的属性
   * @param appName 应用名称
   */
  public void loadOplaf(String appName){
    // Skips apps named in plafAppNameList. Every entry is written into the shared Swing UIDefaults
    // table, so a key already present is replaced and components created afterwards read the new
    // value.
    if(!plafAppNameList.contains(appName)){
      Map<String,String> plafMap = xmlParser.getOplaf(level, appName);
      UIDefaults defaults = UIManager.getDefaults();
      for(Map.Entry<String,String> entry:plafMap.entrySet()){
        defaults.put(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * 根据应用名获取字体
   * @param appName 应用名称
   * @return
   */
  public Map<String,Object> getFont(String appName){
    return xmlParser.getFont(level, appName);
  }

  /**
   * 根据应用名获取颜色
   * @param appName 应用名称
   * @return
   */
  public Map<String,Object> getColor(String appName){
    return xmlParser.getColor(level, appName);
  }

  /**
   * 根据应用名获取layout
   * @param appName 应用名称
   * @return
   */
  public Map<String,Object> getLayout(String appName){
    return xmlParser.getLayout(level, appName);
  }

  /**
   * 获取本地version.xml文件对象
   * @return
   */
  public Version getLocalVerFile(){
    return xmlParser.getVerFile(DordeniaConstants.LOCAL_VER_FILE_URL);
  }

  /**
   * 读取服务器version.xml文件对象
   * @return
   */
  public Version getServerVerFile(){
    return xmlParser.getVerFile(DordeniaConstants.SERVER_URL+DordeniaConstants.SERVER_VER_FILE_NAME);
  }

  /**
   * 获取布局信息
   * @param removeTaskbar 是否减去任务栏高度
   * @param appName 应用名称
   * @param resParams  初始化参数
   * @return
   */
  @SuppressWarnings("unchecked")
  public Map<String,int[]> getParams(boolean removeTaskbar, String appName, Map<String, Object> resParams){
    // resParams must hold a Float under "framework_TASKBAR_HEIGHT", or this line throws. intValue
    // drops the fraction.
    taskBarHeight = ((Float)resParams.get("framework_"+DordeniaConstants.TASKBAR_HEIGHT_ID)).intValue();
    int x = 0; // 左上角x
    int y = 0; // 左上角y
    int w = 0; // 宽度
    int h = 0; // 高度
    int width = screenWidth; // 屏幕宽度
    int height;
    // With removeTaskbar set, percentage heights and bottom anchors are measured against the
    // screen height minus the taskbar.
    if(removeTaskbar){
      height = screenHeight-taskBarHeight; // 减去任务栏高度
    }
    else{
      height = screenHeight;
    }
    Map<String,int[]> map = new HashMap<String,int[]>();
    // The layout map's keys are not used; each result key is built from the Layout and Block
    // names, e.g. "mail_main.title".
    Map<String, Object> layout = getLayout(appName);
    for(Iterator<Map.Entry<String, Object>> layoutIt = layout.entrySet().iterator();layoutIt.hasNext();){
      Map.Entry<String, Object> entry = layoutIt.next();
      String layoutName = ((Layout)entry.getValue()).getName();
      List<Block> blockList = ((Layout)entry.getValue()).getBlock();
      for(Block block:blockList){
        // 计算宽度
        w = calcRealPixelSize(block.getWidth(), width);
        // 计算高度
        h = calcRealPixelSize(block.getHeight(), height);
        // 根据参考点算出实际坐标
        Referencepoint pt = block.getReferencepoint();
        // Reference offsets are measured from the named corner and converted here to a top-left
        // origin; any other type keeps x and y as given. Example: with width 1920 and w 960,
        // RIGHTTOP with x 10 gives x = 1920 - 10 - 960 = 950.
        Referencetype type = pt.getReferencetype();
        x = pt.getX();
        y = pt.getY();
        if(type.equals(Referencetype.LEFTBOTTOM)){
          y = height - y - h;
        }
        else if(type.equals(Referencetype.RIGHTTOP)){
          x = width - x - w;
        }
        else if(type.equals(Referencetype.RIGHTBOTTOM)){
          x = width - x - w;
          y = height - y - h;
        }
        // 根据padding计算出最终坐标
        Padding padding = block.getPadding();
        // Padding moves the origin inward and shrinks the size on both sides. For example, left 5
        // and right 5 on w 960 give x + 5 and w 950. Padding larger than the block makes w or h
        // negative.
        x +=padding.getLeft();
        y +=padding.getTop();
        w -=(padding.getLeft()+padding.getRight());
        h -=(padding.getTop()+padding.getBottom());
        map.put(appName+"_"+layoutName+"."+block.getName(), new int[]{x,y,w,h}); //nostringcheck
      }
    }
    return map;
  }

  /**
   * 根据屏幕像素和实际尺寸计算实际像素
   * @param size 画面尺寸
   * @param referenceSize 参考画面尺寸
   * @return
   */
  private int calcRealPixelSize(Size size, int referenceSize) {
    int ret = 0;
    Valtype type = size.getValtype();
    // PERCENT values are integer percentages of referenceSize, truncated: 33 of 1080 gives 35640 /
    // 100 = 356. Any other type is taken as pixels unchanged.
    if (type.equals(Valtype.PERCENT)) {
      ret = size.getVal() * referenceSize / 100;
    }
    else {
      ret = size.getVal();
    }
    return ret;
  }

}
