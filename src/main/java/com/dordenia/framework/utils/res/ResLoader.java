/*
 * Singleton front for the image, document, property and XML readers. It fixes the display level
 * once, at construction, from DisplayAdapter and passes it to every level-dependent lookup.
 * getParams combines an app's XML layout with the frame size to produce a pixel rectangle for each
 * layout block.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.constants.Etype.Level;
import com.dordenia.framework.utils.res.layout.Block;
import com.dordenia.framework.utils.res.layout.Layout;
import com.dordenia.framework.utils.res.layout.Padding;
import com.dordenia.framework.utils.res.layout.Referencepoint;
import com.dordenia.framework.utils.res.layout.Referencetype;
import com.dordenia.framework.utils.res.layout.Size;
import com.dordenia.framework.utils.res.layout.Valtype;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class ResLoader {
	private static ResLoader instance = null;
	private ImageReader imageReader = new ImageReader();
	private DocumentReader docReader = new DocumentReader();
	private PropertyReader propertyReader = new PropertyReader();
	private XmlParser xmlParser = new XmlParser();
	private Level level;
	private List<String> plafAppNameList = new ArrayList<>();
	private DisplayAdapter displayAdapter = DisplayAdapter.getInstance();

	private ResLoader() {
		// The level is read only here, so every later lookup uses the level that applied when the
		// singleton was first created.
		level = displayAdapter.getLevel();
	}

	public static synchronized ResLoader getInstance() {
		if (instance == null) {
			instance = new ResLoader();
		}
		return instance;
	}

	/**
	 * 获取图片Image
	 * 
	 * @param id
	 */
	public Image getImage(String id, String appName) {
		return imageReader.getImage(id, level, appName);
	}

	/**
	 * 获取图片存放的路径
	 * 
	 * @param id
	 */
	public String getImagePath(String id, String appName) {
		return imageReader.getImagePath(id, level, appName);
	}

	/**
	 * 获取文本
	 * 
	 * @param appName
	 */
	public Map<String, Object> getString(String appName) {
		return propertyReader.getString(appName);
	}

	/**
	 * 获取BaseSize
	 * 
	 * @param appName
	 */
	public Map<String, Object> getBasesize(String appName) {
		return xmlParser.getBasesize(level, appName);
	}

	/**
	 * 应用OPLAF界面
	 * 
	 * @param appName
	 */
	public void loadOplaf(String appName) {
		// An app already in plafAppNameList is skipped. Otherwise each key/value pair from the
		// app's plaf XML replaces the matching Swing UIDefaults entry.
		if (!plafAppNameList.contains(appName)) {
			Map<String, String> plafMap = xmlParser.getOplaf(level, appName);
			UIDefaults defaults = UIManager.getDefaults();
			for (Entry<String, String> entry : plafMap.entrySet()) {
				defaults.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 获取字体，大小
	 * 
	 * @param appName
	 */
	public Map<String, Object> getFont(String appName) {
		return xmlParser.getFont(level, appName);
	}

	/**
	 * 获取颜色
	 * 
	 * @param appName
	 */
	public Map<String, Object> getColor(String appName) {
		return xmlParser.getColor(level, appName);
	}

	/**
	 * 获取外部文件资源
	 * 
	 * @param id
	 */
	public URL getDocument(String id,String appName) {
		return docReader.getDocument(id,appName);
	}

	public Map<String, Object> getLayout(String appName) {
		return xmlParser.getLayout(level, appName);
	}

	/**
	 * 获得图层区域的大小及位置
	 * 
	 * @param appName
	 */
	public Map<String, int[]> getParams(boolean removeTaskbar, String appName,
			Map<String, Object> resParams) {
		// The taskbar height must be stored under framework_TASKBAR_HEIGHT as an Integer; a
		// missing key fails when it is unboxed to int.
		int taskBarHeight = (int) resParams.get("framework_"
				+ DordeniaConstants.TASKBAR_HEIGHT_ID);
		int x = 0, y = 0, w = 0, h = 0;

		int width = displayAdapter.getFrameWidth();
		// With removeTaskbar, the usable height shrinks; a 1080 frame with a 40 taskbar gives
		// 1040.
		int height = removeTaskbar ? (displayAdapter.getFrameHeight() - taskBarHeight)
				: displayAdapter.getFrameHeight();
		Map<String, int[]> map = new HashMap<>();
		Map<String, Object> layout = getLayout(appName);
		for (Iterator<Entry<String, Object>> layoutIt = layout.entrySet()
				.iterator(); layoutIt.hasNext();) {
			Entry<String, Object> entry = layoutIt.next();
			String layoutName = ((Layout) entry.getValue()).getName();
			List<Block> blockList = ((Layout) entry.getValue()).getBlock();
			for (Block block : blockList) {
				w = calcRealPixelSize(block.getWidth(), width);
				h = calcRealPixelSize(block.getHeight(), height);
				Referencepoint pt = block.getReferencepoint();
				Referencetype type = pt.getReferencetype();
				x = pt.getX();
				y = pt.getY();
				// Offsets measured from the named corner are converted to top-left coordinates;
				// any other reference type keeps x and y as given. Example: a 1920x1040 area with
				// a 50%-by-100px block at RIGHTBOTTOM (10, 20) gives x = 1920 - 10 - 960 = 950 and
				// y = 1040 - 20 - 100 = 920.
				if (type.equals(Referencetype.LEFTBOTTOM)) {
					y = height - y - h;
				} else if (type.equals(Referencetype.RIGHTTOP)) {
					x = width - x - w;
				} else if (type.equals(Referencetype.RIGHTBOTTOM)) {
					x = width - x - w;
					y = height - y - h;
				}
				// Padding then shrinks the rectangle inward: 5 left and right and 2 top and bottom
				// turn (950, 920, 960, 100) into (955, 922, 950, 96).
				Padding padding = block.getPadding();
				x += padding.getLeft();
				y += padding.getTop();
				w -= padding.getLeft() + padding.getRight();
				h -= padding.getTop() + padding.getBottom();
				// Keys take the form app_layout.block; a repeated block name within one layout
				// overwrites the earlier rectangle.
				map.put(appName + "_" + layoutName + "." + block.getName(),
						new int[] { x, y, w, h });
			}
		}
		return map;
	}

	/**
	 * 计算实际像素大小
	 * 
	 * @param size
	 * @param referenceSize
	 */
	private int calcRealPixelSize(Size size, int referenceSize) {
		int ret = 0;
		Valtype type = size.getValtype();
		// Percentages use integer division, so 33% of 1040 is 343; fixed values are passed through
		// the display scale instead.
		if (type.equals(Valtype.PERCENT)) {
			ret = size.getVal() * referenceSize / 100;
		} else {
			ret = displayAdapter.handleByScale(size.getVal());
		}
		return ret;
	}

}
