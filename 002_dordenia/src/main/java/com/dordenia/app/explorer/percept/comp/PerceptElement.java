/*
 * Holds one drawable element of a perception view: a centre point (x, y) with a depth z, a size,
 * images for the normal, hover and pressed states, an opacity, and a backing node whose name
 * serves as the topic text. paint draws the image centred on (x, y) at the clamped opacity and
 * then, on request, the topic. The topic is drawn through drawString, which does nothing here and
 * is overridden by subclasses. contains hit-tests against the same centred box. Topic fonts are
 * scaled from a global description font and kept in a static cache keyed by point size.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

public class PerceptElement {
	private Integer id;
	private Double x;
	private Double y;
	private Double z;

	/**
	 * Static, so one cache is shared by all elements and subclasses; getFont creates it lazily and
	 * setFontCache can replace it.
	 */
	private static Map<Integer, Font> fontCache;

	public static Map<Integer, Font> getFontCache() {
		return fontCache;
	}

	public static void setFontCache(Map<Integer, Font> aFontCache) {
		fontCache = aFontCache;
	}

	/**
	 * Values for mouseState as compared in paintImage; any other value draws the normal image.
	 */
	public static int NORMAL = 0;
	public static int HOVER = 1;
	public static int PRESS = 2;

	private int mouseState;

	private Boolean selected;
	
	/**是否是图标元素*/
	private boolean icon;

	private int width;
	private int height;
	private Image normal;
	private Image hover;
	private Image press;
	/**
	 * Stored raw and may lie outside 0..1; getAlph clamps it. It is never set in init, so it stays
	 * 0 (fully transparent, and no topic drawn) until setAlph is called.
	 */
	private float alph; // 透明度

	private Boolean showTopic; // 是否显示主题文本

	private Boolean enable; // 该元素是否有效

	/**
	 * 是否是假元素,假元素内部仅有一个真元素作为该元素的数据承载
	 */
	private boolean fakeEle;

	private Boolean visable;

	/**
	 * Source of the topic text; while it is null, getTopic returns null and no text is drawn.
	 */
	private DordeniaPercNode node;

	/**
	 * 这个成员可以用来记录全部正常显示时 点元素的显示大小
	 */
	private Dimension normalSize;

	/**
	 * init sets only the flags and position; mouseState, alph, size and images keep Java defaults
	 * until set.
	 */
	public PerceptElement() {
		init();
	}

	private void init() {
		x = 0.0;
		y = 0.0;
		z = 0.0;
		selected = false;
		showTopic = true;
		enable = true;
		visable = true;
		fakeEle = false;
		icon = false;
	}

	/**
	 * @param gtd
	 * @param paintText
	 */
	public void paint(Graphics2D gtd,Boolean paintText) {
		if (!visable) {
			return;
		}
		paintImage(gtd);
		// Anti-aliasing is switched on for the text here because paintImage leaves it off, and it
		// stays on afterwards.
		if(paintText){
			gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			paintTopic(gtd);
		}
	}

	protected void paintImage(Graphics2D g) {
		Image image = null;
		// Priority is pressed or selected, then hover, then normal, so a selected element that is
		// hovered still shows the pressed image.
		if (getMouseState() == PerceptElement.PRESS || isSelected()) {
			image = getPress();
		} else if (getMouseState() == PerceptElement.HOVER) {
			image = getHover();
		} else {
			image = getNormal();
		}
		// The old composite is saved and restored so this element's opacity does not affect later
		// drawing.
		Composite coms = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				getAlph()));
		// Converts the centre to the top-left corner: x 100 with width 40 draws from 80.
		int x = (int) (getX() - getWidth() / 2.0F);
		int y = (int) (getY() - getHeight() / 2.0F);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawImage(image, x, y, getWidth(), getHeight(), null);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setComposite(coms);
	}

	/**
	 * @param gtd
	 */
	private void paintTopic(Graphics2D gtd) {
		// No text is drawn when z is below -0.2, the topic is null or empty, showTopic is false,
		// or the opacity is below 0.3 (for example 0.25).
		if (Double.compare(getZ(), -0.2) < 0
				|| getTopic() == null
				|| getTopic().isEmpty()
				|| showTopic == false
				|| Float.compare(getAlph(), 0.3F) < 0) {
			return;
		}
		drawString(gtd);
	}

	protected void drawString(Graphics2D g) {
	}

	/**
	 * Returns the input unchanged when it fits; otherwise it sums character widths until the total
	 * reaches fontWidth minus the width of "...", keeps the characters before the one that
	 * crossed, and appends "...". Example: 10-pixel characters, width 50 and "..." of 12 give a
	 * threshold of 38, which is crossed at the fourth character, so three characters plus "..."
	 * are kept.
	 */
	public static String genSuitablePrintStr(String input, FontMetrics fmt,
			int fontWidth) {
		String ret = input;
		int maxLength = fontWidth;
		int sw = fmt.stringWidth(ret);
		if (sw <= maxLength) {
			return ret;
		} else {
			int length = 0;
			int i = 0;
			for (i = 0; i < input.length(); i++) {
				int charlength = fmt.charWidth(input.charAt(i));
				length += charlength;
				if (length >= maxLength - fmt.stringWidth("...")) {
					break;
				}
			}
			ret = input.substring(0, i) + "...";
			return ret;
		}
	}

	public float getAlph() {
		// Example: 1.4 is reported as 1 and -0.1 as 0, so AlphaComposite always gets a valid
		// value.
		if (Float.compare(alph, 0F) < 0) {
			return 0F;
		}
		if (Float.compare(alph, 1F) > 0) {
			return 1F;
		}
		return alph;
	}

	public void setAlph(float alph) {
		this.alph = alph;
	}

	public Boolean isSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setHover(Image hover) {
		this.hover = hover;
	}

	public void setMouseState(int mouseState) {
		this.mouseState = mouseState;
	}

	public void setNormal(Image normal) {
		this.normal = normal;
	}

	public void setPress(Image press) {
		this.press = press;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Double getX() {
		return x;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(Double y) {
		this.y = y;
	}

	public Double getZ() {
		return z;
	}

	public void setZ(Double z) {
		this.z = z;
	}

	public void setShowTopic(Boolean showTopic) {
		this.showTopic = showTopic;
	}

	public Image getHover() {
		return hover;
	}

	public int getMouseState() {
		return mouseState;
	}

	public Image getNormal() {
		return normal;
	}

	public Image getPress() {
		return press;
	}

	public String getTopic() {
		// Null when no node is attached; paintTopic treats that as nothing to draw.
		if(node==null)return null;
		return node.getSname();
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public Boolean contains(Point p) {
		// A disabled element is never hit, whatever the point.
		if (!enable)
			return false;
		// Half sizes use integer division and the bounds are inclusive: x 100 with width 41
		// accepts 80 through 120.
		if (p.x >= (getX().intValue() - getWidth() / 2)
				&& p.x <= (getX().intValue() + getWidth() / 2)) {
			if (p.y >= (getY().intValue() - getHeight() / 2)
					&& p.y <= (getY().intValue() + getHeight() / 2)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public Boolean getVisable() {
		return visable;
	}

	public void setVisable(Boolean visable) {
		this.visable = visable;
	}

	public DordeniaPercNode getNode() {
		return node;
	}

	public void setNode(DordeniaPercNode node) {
		this.node = node;
	}

	public Dimension getNormalSize() {
		return normalSize;
	}

	public void setNormalSize(Dimension normalSize) {
		this.normalSize = normalSize;
	}
	
	/**
	 * 返回普通字体
	 * 
	 * @param scoal
	 * @return
	 */
	protected Font getFont(float scoal) {
		// Builds the cache on first use.
		if(fontCache==null){
			fontCache = new HashMap<Integer,Font>(); 
		}
		Font standFont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
		int standSize = standFont.getSize();
		// Example: a standard size of 12 and a scale of 0.8 give (int) 9.6 + 3 = 12. The cache is
		// keyed only by this size, so the first font built for a size is reused afterwards.
		int size = (int)(standSize*scoal)+3;
		Font font = fontCache.get(size);
		if(font!=null)return font;
		font = new Font(standFont.getFontName(),standFont.getStyle(),size);
		fontCache.put(size, font);
		return font;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isFakeEle() {
		return fakeEle;
	}

	public void setFakeEle(boolean fakeEle) {
		this.fakeEle = fakeEle;
	}

	public boolean isIcon() {
		return icon;
	}

	public void setIcon(boolean icon) {
		this.icon = icon;
	}
}
