/*
 * Turns an image id, resolution level and app name into the classpath path
 * "/res/<app>/image/<folder>/<id>". It either returns that path or loads the image from it. A null
 * id or level gives null, and a failed load is logged and also gives null.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * 图片读取器
 */
class ImageReader{

  // 图片路径
  private String imagePath =  "/" ; //nostringcheck

  /**
   * 根据图片ID，分辨率，应用名获取图片Image
   *
   * @param id      图片ID
   * @param level   分辨率类型
   * @param appName 应用名称
   * @return Image
   */
  public Image getImage(String id, Etype.Level level, String appName){
    Image img = null;
    if (id == null || level == null) {
      return null;
    }

    // Only one leading slash is stripped, so the id joins the template's trailing slash without
    // doubling it. Example: "/btn/ok.png" with BIG and app "mail" gives
    // "/res/mail/image/large/btn/ok.png".
    if (id.startsWith("/")) {
      id = id.substring(1);
    }
    if (level.equals(Etype.Level.BIG)) {
      id = imagePath + String.format(DordeniaConstants.RES_IMAGEPATH_BIG, appName) + id;
    }
    else if(level.equals(Etype.Level.NORMAL)){
      id = imagePath + String.format(DordeniaConstants.RES_IMAGEPATH_NORMAL, appName) + id;
    }
    else{
      // SMALL and any other level use the small folder.
      id = imagePath + String.format(DordeniaConstants.RES_IMAGEPATH_SMALL, appName) + id;
    }
    try {
      URL imgURL = ImageReader.class.getResource(id);
      //判断图片类型，如果是GIF图片，就用Toolkit.createImage来读取，如果不是就用ImageIO.read读取
      if (id.toLowerCase().endsWith(".gif")) { //nostringcheck
        Toolkit tk= Toolkit.getDefaultToolkit();
        img = tk.createImage(imgURL);
        tk.prepareImage(img, -1, -1, null);
      }
      else {
        img = ImageIO.read(imgURL);
      }
      // ImageIO.read returns null when no reader fits and throws when the resource was not found;
      // both cases end in the log line below.
      if (img == null)
        throw new Exception("cannot find image --- " + id);
    }
    catch (Exception e) {
      OriLog.getLogger(this.getClass()).error("cannot find image --- " + id, e);//nostringcheck
    }
    return img;
  }

  /**
   * 根据图片ID获取图片ImageIcon
   *
   * @param id      图片ID
   * @return ImageIcon
   */
  private ImageIcon getImageIcon(String id){
    ImageIcon icon = null;
    return icon;
  }

  /**
   * 根据图片ID，分辨率，应用名获取图片路径
   *
   * @param id      图片ID
   * @param level   分辨率类型
   * @param appId   应用名称
   * @return 图片路径
   */
  public String getImagePath(String id, Etype.Level level, String appId){
    // Builds the same path as getImage without loading anything.
    String result = "";
    if(id == null || level == null){
      return null;
    }

    if (id.startsWith("/")) { //nostringcheck
      result = id.substring(1);
    }
    else {
      result = id;
    }
    if (level.equals(Etype.Level.BIG)) {
      result = imagePath + String.format(DordeniaConstants.RES_IMAGEPATH_BIG, appId) + result;
    }
    else if(level.equals(Etype.Level.NORMAL)){
      result = imagePath + String.format(DordeniaConstants.RES_IMAGEPATH_NORMAL, appId) + result;
    }
    else{
      result = imagePath + String.format(DordeniaConstants.RES_IMAGEPATH_SMALL, appId) + result;
    }
    return result;
  }
}
