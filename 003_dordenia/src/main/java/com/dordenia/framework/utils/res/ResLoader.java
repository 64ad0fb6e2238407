/*
 * Acts as the single entry point for an app's resources: images, strings, documents, sizes, fonts,
 * colors, look-and-feel entries and block layouts, each read from the classpath by a helper
 * reader. One lazily created instance captures the screen size and the display level when it is
 * constructed. Every level-dependent lookup passes that stored level on, so the level stays fixed
 * for the life of the instance. The screen getters re-read the Toolkit and overwrite the public
 * fields, while getParams uses whatever values those fields hold. getParams turns the parsed
 * layouts into absolute pixel rectangles keyed by app, layout and block name.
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

import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class ResLoader {

	private static ResLoader instance = null;

	public int screenWidth;

	public int screenHeight;

	public int taskBarHeight;
	
	public Insets screenInsets;
	
	/**
	 * Created only so that its graphics configuration can be passed to getScreenInsets; it is
	 * never shown.
	 */
	private JDialog dialog;

	private ImageReader imageReader = new ImageReader();

	private DocumentReader docReader = new DocumentReader();

	private PropertyReader propertyReader = new PropertyReader();

	private XmlParser xmlParser = new XmlParser();

	private Etype.Level level;

	private List<String> plafAppNameList = new ArrayList<String>();

	private ResLoader() {
		screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		level = DordeniaUtil.calcLevel();
	    dialog = new JDialog();
		screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration());
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances. The constructor
	 * queries the AWT Toolkit, so the first call needs a non-headless environment.
	 */
	public synchronized static ResLoader getInstance() {
		if (instance == null)
			instance = new ResLoader();
		return instance;
	}

	public int getScreenHeight() {
		screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		return screenHeight;
	}

	public Insets getScreenInsets() {
		screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration());
		return screenInsets;
	}

	public int getScreenWidth() {
		screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		return screenWidth;
	}

	public Image getImage(String id, String appName) {
		return imageReader.getImage(id, level, appName);
	}

	public String getImagePath(String id, String appName) {
		return imageReader.getImagePath(id, level, appName);
	}

	public Map<String, Object> getString(String appName) {
		return propertyReader.getString(appName);
	}

	public Map<String, Object> getBasesize(String appName) {
		return xmlParser.getBasesize(level, appName);
	}

	/**
	 * Copies every name/value pair of the app's plaf XML into the Swing UIManager defaults,
	 * replacing existing keys. Components created afterwards pick up the new values.
	 */
	public void loadOplaf(String appName) {
		if (!plafAppNameList.contains(appName)) {
			Map<String, String> plafMap = xmlParser.getOplaf(level, appName);
			UIDefaults defaults = UIManager.getDefaults();
			for (Map.Entry<String, String> entry : plafMap.entrySet()) {
				defaults.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public Map<String, Object> getFont(String appName) {
		return xmlParser.getFont(level, appName);
	}

	public Map<String, Object> getColor(String appName) {
		return xmlParser.getColor(level, appName);
	}

	public URL getDocument(String id, String appName) {
		return docReader.getDocument(id, appName);
	}

	public Map<String, Object> getLayout(String appName) {
		return xmlParser.getLayout(level, appName);
	}

	/**
	 * resParams must hold an Integer under framework_TASKBAR_HEIGHT, or the unboxing cast fails;
	 * the value is also kept in taskBarHeight. With removeTaskbar, the usable height shrinks by
	 * that amount. Each block of each layout yields {x, y, w, h} under the key
	 * appName_layoutName.blockName.
	 */
	public Map<String, int[]> getParams(boolean removeTaskbar, String appName, Map<String, Object> resParams) {

		taskBarHeight = (int) resParams.get("framework_" + DordeniaConstants.TASKBAR_HEIGHT_ID);

		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		int width = screenWidth;
		int height = screenHeight;

		if (removeTaskbar)
			height -= taskBarHeight;

		Map<String, int[]> map = new HashMap<String, int[]>();
		Map<String, Object> layout = getLayout(appName);
		Iterator<Map.Entry<String, Object>> layoutIt = layout.entrySet().iterator();
		while (layoutIt.hasNext()) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) layoutIt.next();
			String layoutName = ((Layout) entry.getValue()).getName();
			List<Block> blockList = ((Layout) entry.getValue()).getBlock();
			for (Block block : blockList) {
				w = calcRealPixelSize(block.getWidth(), width);
				h = calcRealPixelSize(block.getHeight(), height);

				Referencepoint pt = block.getReferencepoint();

				Referencetype type = pt.getReferencetype();
				x = pt.getX();
				y = pt.getY();

				// Reference points are offsets from a corner, and corners other than top-left are
				// converted to top-left coordinates. Example: width 1920, RIGHTTOP, x 10 and w 960
				// give x = 1920 - 10 - 960 = 950.
				if (type.equals(Referencetype.LEFTBOTTOM))
					y = height - y - h;
				else if (type.equals(Referencetype.RIGHTTOP))
					x = width - x - w;
				else if (type.equals(Referencetype.RIGHTBOTTOM)) {
					x = width - x - w;
					y = height - y - h;
				}

				// Padding moves the origin inward and shrinks the size by both sides. With left
				// and right padding of 5, the example above becomes x 955, w 950. Padding larger
				// than the size can make w or h negative.
				Padding padding = block.getPadding();
				x = x + padding.getLeft().intValue();
				y = y + padding.getTop().intValue();
				w = w - padding.getLeft().intValue() - padding.getRight().intValue();
				h = h - padding.getTop().intValue() - padding.getBottom().intValue();
				map.put(appName + "_" + layoutName + "." + block.getName(), new int[] { x, y, w, h });
			}
		}
		return map;
	}

	/**
	 * PERCENT values are a share of the reference size, truncated by integer division: 33% of 1366
	 * is 45078 / 100 = 450. Any other value type is a fixed size adjusted by the global scale.
	 */
	private int calcRealPixelSize(Size size, int referenceSize) {
		int ret = 0;
		Valtype type = size.getValtype();

		if (type.equals(Valtype.PERCENT)) {
			ret = size.getVal().intValue() * referenceSize / 100;
		} else {
			ret = DordeniaUtil.handleByScale(size.getVal());
		}
		return ret;
	}
}
