/*
 * Keeps the state of a path switch button for a dimension path of type LIFE, INFORMATION or
 * SEMANTIC. changeCurrent swaps the colors and arrow images and reorders sort so the current
 * dimension comes first. setDefault parses a path into showPahes, and reaching level 3 notifies
 * each registered OPercPathSwitchListener with the current path. Nodes sit in a flat list whose
 * parents record child names, and hit testing scans the named areas in rects, while
 * genSuitablePrintStr is a standalone helper that trims text to a width with an ellipsis.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchEvent;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class OPercPathSwitchButtonModel {
	//维度类型
	public static final Integer LIFE = 1;
	/**
	 * The == comparisons below on these Integer constants match because autoboxed values from -128
	 * to 127 are shared cached instances.
	 */
	public static final Integer SEMANTIC = 3;
	public static final Integer INFORMATION = 2;

	private String path;// 根据传进来的dimNode获取type,dimName,nodeId
	private String title;// 弹出框的标题
	private ArrayList<String> showPahes;// left,leftCenter,right
	private Integer compWidth;
	private Integer compHeight;
	private Integer current;// 1:life,2:Information,3:Semantic
	private Integer level;//路径显示的级别
	private Color lineColor;// 下划线颜色和箭头颜色
	private float lineWidth;//OPercPathSwitchLine
	private Color fontColor;// 字体颜色
	private Color bgColor;// 背景色(带三角形的区域)
	private Image circleImage;
	private Font font;
	private Image image;//当前箭头的图片显示
	private Image imageDefault;
	private Image imageHover;
	private Image imagePress;
	private Rectangle imageRect;
	private UIAdapterUtil adapter;

	private HashMap<Integer, ArrayList<String>> showName;
	private HashMap<String,Area> rects;
	private ArrayList<OPercNode> nodes;
	private ArrayList<Integer> sort;
	//component enable
	private boolean enable;

	private ArrayList<OPercPathSwitchListener> pathSwitchListeners;

	public OPercPathSwitchButtonModel() {
		init();
	}

	private void init() {
		pathSwitchListeners = new ArrayList<OPercPathSwitchListener>();
		adapter = UIAdapterUtil.getInstance();
		font = adapter.getGlobalFont("DESCRIPTION_FONT");
		lineWidth = adapter.getLocalBaseSize("OPercPathSwitchLine");
		bgColor = Color.RED;
		image = adapter.getLocalImage("/isEditor/pathSwitch-default.png");
		imageDefault = adapter.getLocalImage("/isEditor/pathSwitch-default.png");
		imageHover = adapter.getLocalImage("/isEditor/pathSwitch-move.png");
		imagePress = adapter.getLocalImage("/isEditor/pathSwitch-click.png");
		circleImage = adapter.getLocalImage("/isEditor/LIFE.png");
		// Sized from the default image loaded above; later image swaps in changeCurrent do not
		// resize it.
		imageRect = new Rectangle(1, 1, image.getWidth(null),
				image.getHeight(null));
		nodes = new ArrayList<OPercNode>();
		showName = new HashMap<Integer, ArrayList<String>>();
		rects = new HashMap<String, Area>();
		// sort must exist before changeCurrent runs, because changeCurrent calls resetSort, which
		// here finds it empty and fills it with 1, 2, 3.
		sort = new ArrayList<Integer>();
		changeCurrent(LIFE);
		enable = true;
	}
	
	private void changeCurrent(Integer current) {
		this.current = current;
		// LIFE takes the INFORMATION colors and circle image and INFORMATION takes the LIFE ones;
		// each branch then points image at its default arrow.
		if (current == LIFE) {
			fontColor = adapter.getLocalColor("INFORMATION_COLOR");
			lineColor = adapter.getLocalColor("INFORMATION_COLOR");
			circleImage = adapter.getLocalImage("/isEditor/INFORMATION.png");
			imageDefault = adapter
					.getLocalImage("/isEditor/pathSwitch-default-life.png");
			imageHover = adapter
					.getLocalImage("/isEditor/pathSwitch-hover-life.png");
			imagePress = adapter
					.getLocalImage("/isEditor/pathSwitch-click-life.png");
			image = imageDefault;
		} else if (current == INFORMATION) {
			fontColor = adapter.getLocalColor("LIFE_COLOR");
			lineColor = adapter.getLocalColor("LIFE_COLOR");
			circleImage = adapter.getLocalImage("/isEditor/LIFE.png");
			imageDefault = adapter
					.getLocalImage("/isEditor/pathSwitch-default.png");
			imageHover = adapter.getLocalImage("/isEditor/pathSwitch-move.png");
			imagePress = adapter
					.getLocalImage("/isEditor/pathSwitch-click.png");
			image = imageDefault;
		} else if (current ==SEMANTIC) {
			fontColor = adapter.getLocalColor("SEMANTIC_COLOR");
			lineColor = adapter.getLocalColor("SEMANTIC_COLOR");
			circleImage = adapter.getLocalImage("/isEditor/SEMANTIC.png");
			imageDefault = adapter
					.getLocalImage("/isEditor/pathSwitch-default-semantic.png");
			imageHover = adapter
					.getLocalImage("/isEditor/pathSwitch-hover-semantic.png");
			imagePress = adapter
					.getLocalImage("/isEditor/pathSwitch-click-semantic.png");
			image = imageDefault;
		}
		// Any other value, such as the 0 set by setDefault for an unrecognized path, keeps the
		// previous colors and images but is still stored and passed on.
		resetSort(current);
	}
	
	/**
	 * 创建路径，只有等级为3的路径需要在这里进行区分，是否为Semantic
	 * @param path
	 */
	public void setDefault(String path) {
		Integer current = 0;
		// Checked in the order life, information category, semantic; the first match wins and a
		// path matching none gives 0.
		if (PercNodeHelper.isLifeDimension(path)) {
			current = LIFE;
		} else if (PercNodeHelper.isInfoCatDimension(path)) {
			current = INFORMATION;
		} else if (PercNodeHelper.isSementicDimension(path)) {
			current = SEMANTIC;
		}
		this.path = path;
		changeCurrent(current);
		this.showPahes = splitPath("-",path);
		// For a semantic path the simple name is appended as an extra last segment.
		if (current == SEMANTIC) {
			showPahes.add(PercNodeHelper.getSimpleName(path));
		}
	}
	
	public void setDefault(Integer current,ArrayList<String>showPathes,Integer level) {
		// Only a level 3 call changes the dimension and rebuilds path by joining with dashes, so
		// [a, b, c] gives a-b-c; other levels only update level, and a null level throws when
		// unboxed.
		if (level == 3) {
			changeCurrent(current);
			this.showPahes = showPathes;
			this.path = appendPath("-",showPahes);
		}
		setLevel(level);
	}
	
	public void setLevel(Integer level) {
		this.level = level;
		//currentLevel在3级的时候，就去通知队列进行刷新信息列表
		if (level == 3) {
			firePathSwitchListeners();
		}
	}
	
	public void add(OPercNode node) {
		// isContains returns true when no equal node is stored, so duplicates return here.
		if (!isContains(node)) {
			return;
		}
		// Linking runs before the node is appended, so it cannot match itself as parent; a node
		// with no stored parent is still added.
		addChildNode(node);
		nodes.add(node);
	}
	
	public boolean isContains(OPercNode node) {
		String name = node.getName();
		for (int i = 0;i < nodes.size();i++) {
			// Equality needs name, level, parent name and full name all to match; stored nodes
			// need non-null names because equals is called on them.
			if (nodes.get(i).getName().equals(name) && nodes.get(i).getLevel() == node.getLevel() && nodes.get(i).getParentName().equals(node.getParentName()) && nodes.get(i).getFullName().equals(node.getFullName())) {
				return false;
			}
		}
		return true;
	}
	
	public boolean addChildNode(OPercNode node) {
		String parentName = node.getParentName();
		for (int i = 0;i < nodes.size();i++) {
			// Only the first node whose full name equals the parent name gets the child, and a
			// name already listed is not added twice.
			if (nodes.get(i).getFullName().equals(parentName) && !nodes.get(i).getChildren().contains(node.getName())) {
				nodes.get(i).getChildren().add(node.getName());
				return true;
			}
		} 
		return false;
		
	}
	
	public String getMouseLocation(Point p) {
		Set<String> keys = rects.keySet();
		Iterator<String>iterator = keys.iterator();
		// HashMap order decides which area wins when areas overlap, and null means no hit; entries
		// reach rects only through the live map from getRects.
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (rects.get(key).contains(p)) {
				return key;
			}
		}
		return null;
	}
	
	public Area getCurRect(Point p) {
		Set<String> keys = rects.keySet();
		Iterator<String>iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (rects.get(key).contains(p)) {
				return rects.get(key);
			}
		}
		return null;
	}
	
	/**
	 * 按分隔符将路径拆分为各级名称
	 * @param splitStr
	 * @param path
	 * @return
	 */
	public ArrayList<String> splitPath(String splitStr,String path) {
		ArrayList<String> pathes = new ArrayList<String>();
		//1.获取路径的级别(详见PercNodeHelper的方法)
		int i = 1;
		// With level 3, a-b-c-d gives [a, b, c-d]: each pass cuts one leading segment and, once i
		// reaches level, adds the rest whole. Level 1 or less gives an empty list, and a-b with
		// level 3 gives only [a].
		int level = PercNodeHelper.getFullNameLevel(path);
		while (path.contains(splitStr) && i < level) {
			String childpath = path.substring(0, path.indexOf(splitStr));
			pathes.add(childpath);
			path = path.substring(path.indexOf(splitStr) + 1, path.length());
			i++;
			if (i == level) {
				pathes.add(path);
			}
		}
		return pathes;
	}

	public String appendPath(String splitStr,ArrayList<String>strs) {
		StringBuilder builder = new StringBuilder();
		// An empty list gives an empty string; no separator follows the last item.
		for (int i = 0;i < strs.size();i++) {
			builder.append(strs.get(i));
			if (i != strs.size() - 1) {
				builder.append(splitStr);
			}
		}
		return builder.toString();
	}

	//刷新排序，以current为基准，current为left
	public void resetSort(Integer current) {
		// On the first call from init the empty list becomes [1, 2, 3].
		if (current == null || sort.isEmpty()) {
			sort.add(1);
			sort.add(2);
			sort.add(3);
			return;
		}
		// If current is not in sort, the order stays as it is. Otherwise a new list replaces the
		// old one, so lists taken earlier from getSort go stale. With no SEMANTIC entry in
		// showName, current 2 gives [2, 1]; current 3 always gives [3, 1, 2].
		int index = sort.indexOf(current);
		//left
		if (index != -1) {
			sort = new ArrayList<Integer>();
			sort.add(current);
			//分类讨论
			if (current == 1) {
				sort.add(2);
				//如果有semantic,就添加进去
				if (showName.get(SEMANTIC) != null) {
					sort.add(3);
				}
			} else if (current == 2) {
				if (showName.get(SEMANTIC) != null) {
					sort.add(3);
				}
				sort.add(1);
			} else if (current == 3) {
				sort.add(1);
				sort.add(2);
			}
		}
	}
	
	public boolean isHasChildren(String name) {
		// Only the first node with this name is checked, and it counts only with more than one
		// child; a single child gives false.
		for (OPercNode node : nodes) {
			if (node.getName().equals(name)) {
				if (node.getChildren().size() > 1) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	public String getPath() {
		return path;
	}

	public Integer getCurrent() {
		return current;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(Integer lineWidth) {
		this.lineWidth = lineWidth;
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Rectangle getImageRect() {
		return imageRect;
	}

	public ArrayList<String> getShowPahes() {
		return showPahes;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public HashMap<Integer, ArrayList<String>> getShowName() {
		return showName;
	}

	public ArrayList<OPercPathSwitchListener> getPathSwitchListeners() {
		return pathSwitchListeners;
	}

	public void addPathSwitchListener(OPercPathSwitchListener listener) {
		this.pathSwitchListeners.add(listener);
	}

	public void removePathSwitchListener(OPercPathSwitchListener listener) {
		this.pathSwitchListeners.remove(listener);
	}

	public ArrayList<OPercNode> getNodes() {
		return nodes;
	}

	/**
	 * 根据level,parentName,nodeName定位一个Node
	 * 
	 * @param name
	 * @param parentName
	 * @param level
	 * @return
	 */
	public OPercNode getNodeByName(String name, String parentName,
			int level) {
		// Full name is not compared, so the first of several nodes sharing name, parent and level
		// is returned; null if none.
		for (OPercNode node : nodes) {
			if (node.getName().equals(name) && node.getLevel() == level
					&& node.getParentName().equals(parentName)) {
				return node;
			}
		}
		return null;
	}

	public ArrayList<Integer> getSort() {
		return sort;
	}

	public Image getCircleImage() {
		return circleImage;
	}

	public Image getImageDefault() {
		return imageDefault;
	}

	public Image getImageHover() {
		return imageHover;
	}

	public Image getImagePress() {
		return imagePress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public HashMap<String, Area> getRects() {
		return rects;
	}

	public void setShowPahes(ArrayList<String> showPahes) {
		this.showPahes = showPahes;
	}

	public void firePathSwitchListeners() {
		//将当前的选取的path给传过去
		OPercPathSwitchEvent e = new OPercPathSwitchEvent(this);
		e.setPath(path);
		
		// The live list is iterated, so a listener that adds or removes listeners during
		// pathSwitch makes the ArrayList iterator throw ConcurrentModificationException.
		for (OPercPathSwitchListener listener : pathSwitchListeners) {
			listener.pathSwitch(e);
		}
	}

	public Integer getCompWidth() {
		return compWidth;
	}

	public void setCompWidth(Integer compWidth) {
		this.compWidth = compWidth;
	}

	public Integer getCompHeight() {
		return compHeight;
	}

	public void setCompHeight(Integer compHeight) {
		this.compHeight = compHeight;
	}

	
	/**
	 * 对粗粒度的省略处理,根据指定宽度来计算需要处理的字符串
	 * 
	 * @param input
	 * @param fmt
	 * @param fontWidth
	 * @return
	 */
	public static String genSuitablePrintStr(String input, FontMetrics fmt,
			int fontWidth) {
		String ret; // variable for the method return

		ret = input;

		int maxLength = fontWidth;
		int sw = fmt.stringWidth(input);

		// if the string width is greater than fontWidth, which
		// represents the maximum allowed for this string,
		// then generate the return string
		if (sw > maxLength) {

			int length = 0;
			int charlength = 0;
			int i = 0;

			// begin iterating over the string one character at a time
			for (i = 0; i < input.length(); i++) {

				// add width of each character to the length variable until
				// the maximum length is reached (leaving room for an
				// ellipsis), then break
				charlength = fmt.charWidth(input.charAt(i));
				length = length + charlength;

				// Example: each char 10 wide, ellipsis 30, fontWidth 100, twelve chars: the sum
				// reaches 70 at index 6, so six chars plus the ellipsis are kept, 90 pixels in
				// all, and the char that crossed the limit is dropped. If the sum never reaches
				// the limit, the whole input gets the ellipsis.
				if (length >= maxLength - fmt.stringWidth("...")) {
					break;
				}

			}

			// substring the input up to the maximum length, and append the
			// ellipsis to the return value
			ret = input.substring(0, i) + "...";
		}

		return ret;
	}

    public void setEnable(boolean enable){
    	// Only stored; this class never reads it.
    	this.enable = enable;
    }

	public boolean isEnable() {
		return enable;
	}

}
