/*
 * Caches UI resources (fonts, colors, base sizes, strings, rectangles, images and document URLs)
 * in one shared map, loading each application's set from ResLoader the first time it is needed.
 * Each getter picks an application name, either from the caller's stack (local) or fixed to
 * framework (global), and calls loadResource so that set is merged into resParams. It then reads
 * the key appName + "_" + id. Images and document URLs missing from the map are fetched from
 * ResLoader and stored under that key. Button and text sizes come from font metrics measured on a
 * one-pixel offscreen image.
 */
package com.dordenia.framework.utils;

import com.dordenia.framework.utils.res.ResLoader;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @description：应用UI界面资源字段配置（本类为单例）
 */
public class UIAdapterUtil {
	/**
	 * The single instance, created lazily by getInstance and shared by all callers.
	 */
	private static UIAdapterUtil adapter = null;
	/**
	 * Source of every value merged into resParams, and of image paths, images, documents and
	 * screen metrics.
	 */
	private ResLoader resLoader;
	/**
	 * Never drawn on; it only supplies a Graphics so font metrics can be read without an on-screen
	 * component.
	 */
	private BufferedImage bi;
	/**
	 * Serves both as the application prefix of global keys and as the name getAppName returns for
	 * framework packages.
	 */
	private static final String FRAME_WORK_NAME = "framework";
	/** 屏幕宽度 */
	public int screenWidth;
	/** 屏幕高度 */
	public int screenHeight;
	/** 任务栏尺寸 */
	public Insets screenInsets;
	/** 任务栏高度 */
	public int taskBarHeight;
	/** 资源参数 */
	public Map<String, Object> resParams = 	new HashMap<String, Object>();
	/**
	 * Applications whose resources are already in resParams. An entry is added even when
	 * loadResObject caught an error, so a failed load is not retried.
	 */
	private List<String> loadedAppList = new ArrayList<String>();

	protected static Logger log = OriLog
			.getLogger(UIAdapterUtil.class);

	/**
	 * 取单例对象
	 * 
	 * @return
	 */
	public static synchronized UIAdapterUtil getInstance() {
		// Because the method is synchronized, threads racing on the first call still get one
		// shared instance.
		if (adapter == null) {
			adapter = new UIAdapterUtil();
		}
		return adapter;
	}

	/**
	 * 构造函数，进行参数初始化
	 * 
	 */
	private UIAdapterUtil() {
		this.bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
		resLoader = ResLoader.getInstance();
		// The screen values are copied once here, while the getScreen* methods ask ResLoader on
		// every call.
		screenWidth = resLoader.screenWidth;
		screenHeight = resLoader.screenHeight;
		taskBarHeight = resLoader.taskBarHeight;
		screenInsets = resLoader.screenInsets;
	}

	/**
	 * 加载当前窗口的资源对象（自动识别当前加载的资源）
	 */
	public void loadDefaultResource() {
		try {
			// 先取得要加载的资源名
			String appName = getAppName();
			// getAppName runs from inside this method, so the name comes from whoever called
			// loadDefaultResource. An empty name (non-com caller) is loaded like any other.
			loadResource(appName);
		} catch (Exception ex) {
			// Errors are only logged, so callers carry on with whatever was loaded before.
			log.error(ex);
		}
	}
	
	/***
	 * 给定字体的FontMetrics
	 * 
	 * 
	 */
	private FontMetrics createFontMetrics(Font font){
		 // Each call takes a fresh Graphics from the shared image and disposes it once the metrics
		 // are read.
		 Graphics g = bi.getGraphics();
		 FontMetrics fm = g.getFontMetrics(font);
		 g.dispose();
		 return fm;
	}
	
	/**
	 * 加载应用相关数据
	 * 
	 * @param appName
	 */
	private void loadResource(String appName) {	
		// Repeat calls for the same name return at once, so the getters can call this before every
		// lookup.
		if(!loadedAppList.contains(appName)){
			loadResObject(appName);
			loadedAppList.add(appName);
		}
	}
	
	/**
	 * Values are merged in a fixed order: fonts, colors, base sizes and strings come first, then
	 * rectangles. This way makeRectangleRes passes ResLoader a map that already holds them. A
	 * later putAll replaces any entry with the same key.
	 */
	private void loadResObject(String appName) {
		try {
			resParams.putAll(resLoader.getFont(appName));
			resParams.putAll(resLoader.getColor(appName));

			// 基础数据
			resParams.putAll(resLoader.getBasesize(appName));
			// 初始化资源文件中的字符串
			resParams.putAll(resLoader.getString(appName));

			// 计算得出：长方形
			resParams.putAll(makeRectangleRes(false, appName));

			// 加载油彩图，油彩数据
			resLoader.loadOplaf(appName);
		} catch (Exception ex) {
			// An exception stops the remaining steps. Values merged before it stay in resParams.
			log.error(ex);
		}
	}

	/**
	 * 取得调用方所属的应用名：包名第三段为framework时返回framework，否则返回包名第四段；
	 * 包名不以com开头时返回空串
	 * 
	 * @return
	 */
	private String getAppName() {
		// Walks the call stack to the first frame outside this class that directly follows a frame
		// inside it, and splits that frame's text on dots. For
		// com.dordenia.apps.isdata.View.init(View.java:9) the parts are com, dordenia, apps, isdata,
		// View, so the name is isdata; with framework as the third part the name is framework.
		String appName = "";
		String pageName = "";
		String checkClassName = "";
		String checkClassNameBefor = "";
		String[] appNameList = null;
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			appNameList = stack[i].toString().split("\\.");
			// Frames with fewer than five dot-separated parts are skipped and do not update
			// checkClassNameBefor.
			if (appNameList.length >= 5) {
				checkClassName = appNameList[4];
				// The match is the first frame outside this class that directly follows one inside
				// it. That frame is the code that called the public getter. For a getter it is the
				// frame after getAppName and the getter itself.
				if (!checkClassName.contains("UIAdapterUtil")
						&& checkClassNameBefor.contains("UIAdapterUtil")) {
					// For com.dordenia.framework.ui.Panel the fourth part would be ui, so
					// framework is returned in its place.
					if (FRAME_WORK_NAME.equals(appNameList[2])) {//基础框架名统一为 framework
						appName = FRAME_WORK_NAME;
					}else{
						appName = appNameList[3];
					}
					pageName = appNameList[0];
					break;
				}
				checkClassNameBefor = checkClassName;
			}
		}
		// If no frame matched, pageName is still empty and the result is empty too, as it is for a
		// match such as org.example.apps.x.View.
		if (!pageName.equals("com")) {
			appName = "";
		}
		return appName;
	}

	/**
	 * 取得长方形（Rectangle）资源对象
	 * 
	 * @return
	 */
	private Map<String, Object> makeRectangleRes(boolean withTaskBar,
			String appName) {
		// Built fresh on each call and merged by the caller. Here withTaskBar is always false,
		// because loadResObject is the only caller.
		Map<String, Object> map = new HashMap<String, Object>();
		int[] data = null;
		Rectangle ret = null;
		// 取动态调整后的参数
		Map<String, int[]> dataMap = resLoader.getParams(withTaskBar, appName,
				resParams);

		// Each value is read as x, y, width, height, so every array needs at least four elements.
		// Keys are copied unchanged through toString.
		Iterator dataIt = dataMap.entrySet().iterator();
		while (dataIt.hasNext()) {
			// 取得key-value
			Map.Entry entry = (Map.Entry) dataIt.next();
			// 得到 x,y,w,h(带*+计算后的数据）
			data = (int[]) entry.getValue();
			ret = new Rectangle(data[0], data[1], data[2], data[3]);
			map.put(entry.getKey().toString(), ret);
		}
		return map;
	}

	/**
	 * 取得按钮的宽（根据文字长度后返回正确的按钮宽）
	 * 
	 * @param level
	 *            范围等级（FUNCTION,PAGE）
	 * @param font
	 *            文字字体
	 * @param text
	 *            文字内容
	 * @return 按钮宽
	 */
	public int getButtonW(String level, Font font, String text) {
		int ret = 0;
		int padSpace = 0;// 空白距离
		int btnWidth = 0;// 按钮最小宽
		int textSpace = 0;// 文字距离
		String resSpaceId;
		String resMinWidthId;
		// level is compared with equals, so a null level throws. Any value other than FUNCTION or
		// PAGE uses the OTHER resource ids.
		if (level.equals("FUNCTION")) {
			resSpaceId = "BUTTON_FUNCTION_SPACING";
			resMinWidthId = "BUTTON_FUNCTION_MIN_WIDTH";
		} else if (level.equals("PAGE")) {			
			resSpaceId = "BUTTON_PAGE_SPACING";
			resMinWidthId = "BUTTON_PAGE_MIN_WIDTH";
		} else {
			resSpaceId = "BUTTON_OTHER_SPACING";
			resMinWidthId = "BUTTON_OTHER_MIN_WIDTH";
		}
		loadResource(FRAME_WORK_NAME);
		// Sizes are stored as Float and truncated by intValue. A missing key throws
		// NullPointerException here, because this method has no catch.
		padSpace = ((Float) resParams.get(FRAME_WORK_NAME + "_" + resSpaceId)).intValue();
		btnWidth = ((Float) resParams.get(FRAME_WORK_NAME + "_" + resMinWidthId)).intValue();

		FontMetrics fmt = createFontMetrics(font);		
		textSpace = fmt.stringWidth(text);
		fmt = null;
		// Example: text 40 wide with spacing 8 gives 56. With a minimum width of 60, the result is
		// 60.
		ret = textSpace + (padSpace * 2);
		// 比较后返回
		return (ret > btnWidth) ? ret : btnWidth;
	}

	/**
	 * 取得按钮的高
	 * 
	 * @param level
	 *            含义（FUNCTION，PAGE）
	 * @return 高
	 */
	public int getButtonH(String level) {
		int btnHeight = 0;
		String resMinHeightId = "";
		if (level.equals("FUNCTION")) {
			resMinHeightId = "BUTTON_FUNCTION_MIN_HEIGHT";
		} else if(level.equals("PAGE")){
			resMinHeightId = "BUTTON_PAGE_MIN_HEIGHT";
		}else{
			resMinHeightId = "BUTTON_OTHER_MIN_HEIGHT";
		}
		loadResource(FRAME_WORK_NAME);
		// A missing height id throws NullPointerException, as in getButtonW.
		btnHeight = ((Float) resParams.get(FRAME_WORK_NAME + "_" + resMinHeightId)).intValue();
		return btnHeight;
	}

	/**
	 * 取得指定字体的文字高
	 * 
	 * @param font
	 * @return
	 */
	public int getStringH(Font font) {
		// A null font yields 0 instead of an exception.
		if (font == null) {
			return 0;
		}
		
		FontMetrics fmt = createFontMetrics(font);
		
		// FontMetrics height is ascent plus descent plus leading, the line height of the font.
		int ret = fmt.getHeight();
		fmt = null;
		return ret;
	}

	/**
	 * 取得指定字体和文字的宽
	 * 
	 * @param font
	 * @param str
	 * @return
	 */
	public int getStringW(Font font, String str) {
		// Either argument being null yields 0.
		if (font == null || str == null) {
			return 0;
		}
		
		FontMetrics fmt = createFontMetrics(font);
		
		int ret = fmt.stringWidth(str);
		fmt = null;
		return ret;
	}

	/**
	 * 取得指定资源ID的位于当前应用区域的图片资源
	 * 
	 * @param id
	 *            资源ID
	 * @return 图片资源（Image）
	 */
	public Image getLocalImage(String id) {
		try {
			// The name comes from the caller of getLocalImage, because getAppName looks past the
			// frames of this class.
			String appName = getAppName();
			// 临时加载一次
			loadResource(appName);
			// 先找缓存
			Object res = resParams.get(appName + "_" + id);
			// If a value of another type was stored under the same key, the cast below fails and
			// the catch returns null.
			if (res == null) {
				// 没有的话再用加载方法取图片。
				Image image = resLoader.getImage(id, appName);
				// A null result is not cached, so each later request for the same id asks
				// ResLoader again.
				if (image == null) {

					log.error("------------>load LocalImage " + id + " null");
					return null;
				}
				// 先放入缓存，便于下次读取
				resParams.put(appName + "_" + id, image);
				return image;
			}
			return (Image) res;
		} catch (Exception ex) {
			log.error("------------>load LocalImage " + id + " failed", ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于全局（framework）区域的图片资源
	 * 
	 * @param id
	 *            资源ID
	 * @return 图片资源（Image）
	 */
	public Image getGlobalImage(String id) {
		try {
			// The lookup is the same as getLocalImage, but always under the framework prefix.
			String appName = FRAME_WORK_NAME;
			// 临时加载一次
			loadResource(appName);
			// 先找缓存
			Object res = resParams.get(appName + "_" + id);
			if (res == null) {
				// 没有的话再用加载方法取图片。
				Image image = resLoader.getImage(id, appName);
				if (image == null) {

					log.error("------------>load GlobalImage " + id + " null");
					return null;
				}
				// 先放入缓存，便于下次读取
				resParams.put(appName + "_" + id, image);
				return image;
			}
			return (Image) res;
		} catch (Exception ex) {
			log.error("------------>load GlobalImage " + id + " failed", ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于本地（当前应用）区域的图片路径
	 * 
	 * @param id
	 *            资源ID
	 * @return 图片路径
	 */
	public String getLocalImagePath(String id) {
		try {
			String appName = getAppName();
			// 临时加载一次
			loadResource(appName);
			// Paths are not cached. Each call asks ResLoader.
			return resLoader.getImagePath(id, appName);
		} catch (Exception ex) {
			log.error("------------>load LocalImagePath " + id + " failed", ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于全局（framework）区域的图片路径
	 * 
	 * @param id
	 *            资源ID
	 * @return 图片路径
	 */
	public String getGlobalImagePath(String id) {
		try {
			String appName = FRAME_WORK_NAME;
			// 临时加载一次
			loadResource(appName);
			return resLoader.getImagePath(id, appName);
		} catch (Exception ex) {
			log.error("------------>load GlobalImagePath " + id + " failed", ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于当前应用区域的字符串资源
	 * 
	 * @param id
	 *            资源ID
	 * @return 字符串资源
	 */
	public String getLocalString(String id) {
		try {
			String appName = getAppName();
			// 临时加载一次
			loadResource(appName);
			Object res = resParams.get(appName + "_" + id);

			// A missing id is thrown only to reach the shared catch, which logs it and returns
			// null.
			if (res == null) {
				throw new Exception("------------>load LocalString " + id
						+ " null");
			}
			return (String) res;
		} catch (Exception ex) {
			log.error(null, ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于全局（framework）区域的字符串资源
	 * 
	 * @param id
	 *            资源ID
	 * @return 字符串资源
	 */
	public String getGlobalString(String id) {
		try {
			// 临时加载一次
			loadResource(FRAME_WORK_NAME);
			Object res = resParams.get(FRAME_WORK_NAME + "_" + id);

			if (res == null) {
				throw new Exception("------------>load GlobalString " + id
						+ " null");
			}
			return (String) res;
		} catch (Exception ex) {
			log.error(null, ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于当前应用区域的长方体资源
	 * 
	 * @param id
	 *            资源ID
	 * @return Rectangle
	 */
	public Rectangle getLocalBlockParams(String id) {
		try {
			String appName = getAppName();
			// 临时加载一次
			loadResource(appName);
			Object res = resParams.get(appName + "_" + id);

			if (res == null) {
				throw new Exception("------------>load localBlockParams " + id
						+ " null");
			}
			return (Rectangle) res;
		} catch (Exception ex) {
			log.error(null, ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于全局（framework）区域的长方体资源
	 * 
	 * @param id
	 *            资源ID
	 * @return Rectangle
	 */
	public Rectangle getGlobalBlockParams(String id) {
		try {
			// 临时加载一次
			loadResource(FRAME_WORK_NAME);
			Object res = resParams.get(FRAME_WORK_NAME + "_" + id);

			if (res == null) {
				throw new Exception("------------>load GlobalBlock " + id
						+ " null");
			}
			return (Rectangle) res;
		} catch (Exception ex) {
			log.error(null, ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于当前应用区域的基础尺寸
	 * 
	 * @param id
	 *            资源ID
	 * @return int
	 */
	public int getLocalBaseSize(String id) {
		try {
			String appName = getAppName();
			// 临时加载一次
			loadResource(appName);
			Object res = resParams.get(appName + "_" + id);

			if (res == null) {
				throw new Exception("------------>load LocalBaseSize " + id
						+ " null");
			}
			// Base sizes are stored as Float and truncated: 12.7 becomes 12.
			return ((Float) res).intValue();
		} catch (Exception ex) {
			log.error(null, ex);
			// Missing ids and failures also return 0, so 0 cannot be told apart from a configured
			// zero.
			return 0;
		}
	}

	/**
	 * 取得指定资源ID的位于全局（framework）区域的基础尺寸
	 * 
	 * @param id
	 *            资源ID
	 * @return int
	 */
	public int getGlobalBaseSize(String id) {
		try {
			// 临时加载一次
			loadResource(FRAME_WORK_NAME);
			Object res = resParams.get(FRAME_WORK_NAME + "_" + id);

			if (res == null) {
				throw new Exception("------------>load GlobalBaseSize " + id
						+ " null");
			}
			return ((Float) res).intValue();
		} catch (Exception ex) {
			log.error(null, ex);
			return 0;
		}
	}

	/**
	 * 判断制定ID的资源在全局空间里是否存在，用于动态找资源
	 * 
	 * @param id
	 * @return
	 */
	public boolean isGlobalResource(String id) {
		loadResource(FRAME_WORK_NAME);
		// Only presence is checked, not the value's type. Errors from loading are not caught here.
		Object res = resParams.get(FRAME_WORK_NAME +"_"+ id);
		return (res != null);
	}

	/**
	 * 取得指定资源ID的位于当前应用区域的字体
	 * 
	 * @param id
	 *            资源ID
	 * @return 字体（Font）
	 */
	public Font getLocalFont(String id) {
		try {
			String appName = getAppName();
			// 临时加载一次
			loadResource(appName);
			Object res = resParams.get(appName + "_" + id);

			if (res == null) {
				throw new Exception("------------>load LocalFont " + id
						+ " null");
			}
			// A value of another type under this key fails the cast and returns null through the
			// catch.
			return (Font) res;
		} catch (Exception ex) {
			log.error(null, ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于全局（framework）区域的字体
	 * 
	 * @param id
	 *            资源ID
	 * @return 字体（Font）
	 */
	public Font getGlobalFont(String id) {
		try {
			// 临时加载一次
			loadResource(FRAME_WORK_NAME);
			Object res = resParams.get(FRAME_WORK_NAME + "_" + id);

			if (res == null) {
				throw new Exception("------------>load GlobalFont " + id
						+ " null");
			}
			return (Font) res;
		} catch (Exception ex) {
			log.error(null, ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于当前应用区域的颜色
	 * 
	 * @param id
	 *            资源ID
	 * @return 颜色（Color）
	 */
	public Color getLocalColor(String id) {
		try {
			String appName = getAppName();
			// 临时加载一次
			loadResource(appName);
			Object res = resParams.get(appName + "_" + id);

			if (res == null) {
				throw new Exception("------------>load LocalColor " + id
						+ " null");
			}
			// Colors follow the same lookup, and a wrong type also ends in the catch and returns
			// null.
			return (Color) res;
		} catch (Exception ex) {
			log.error(null, ex);
			return null;
		}
	}

	
	/**
	 * 取得指定资源ID的位于全局（framework）区域的颜色
	 * 
	 * @param id
	 *            资源ID
	 * @return 颜色（Color）
	 */
	public Color getGlobalColor(String id) {
		try {
			// 临时加载一次
			loadResource(FRAME_WORK_NAME);
			Object res = resParams.get(FRAME_WORK_NAME + "_" + id);

			if (res == null) {
				throw new Exception("------------>load GlobalColor " + id
						+ " null");
			}
			return (Color) res;
		} catch (Exception ex) {
			log.error(null, ex);
			return null;
		}
	}

	/**
	 * 取得指定资源ID的位于全局（framework）区域的文档对象
	 * 
	 * @param id
	 *            资源ID
	 * @return 文档对象
	 */
	public URL getGlobalDocument(String id) {
		// Works like getGlobalImage: a URL found through ResLoader is cached, while a null one is
		// not.
		try {
			String appName = FRAME_WORK_NAME;
			// 临时加载一次
			loadResource(appName);
			// 先找缓存
			Object res = resParams.get(appName + "_" + id);
			if (res == null) {
				// 没有的话再用加载方法取文档。
				URL url = resLoader.getDocument(id, appName);
				if (url == null) {
					log.error("------------>load GlobalDocument " + id + " null");
					return null;
				}
				// 先放入缓存，便于下次读取
				resParams.put(appName + "_" + id, url);
				return url;
			}
			return (URL) res;
		} catch (Exception ex) {
			log.error("------------>load GlobalDocument " + id + " failed", ex);
			return null;
		}
	}

	/**
	 * 取得屏幕高度
	 * 
	 * @return
	 */
	public int getScreenHeight() {
		// Each call reads ResLoader, so the result can differ from the screenHeight field copied
		// at construction.
		return resLoader.getScreenHeight();
	}

	/**
	 * 取得屏幕的各边边距
	 * 
	 * @return
	 */
	public Insets getScreenInsets() {
		return resLoader.getScreenInsets();
	}

	/**
	 * 取得屏幕宽度
	 * 
	 * @return
	 */
	public int getScreenWidth() {
		return resLoader.getScreenWidth();
	}
}
