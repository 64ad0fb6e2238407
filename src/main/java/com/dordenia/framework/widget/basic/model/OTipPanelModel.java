package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * 提示面板的数据模型
 */
public class OTipPanelModel extends OBaseModel {
	// 信息
	private String text;
	// 未换行的原始信息
	private String rawText;
	// 图标
	private Image image;
	// 背景图标
	private Image imageBgTop;
	private Image imageBgMid;
	private Image imageBgBottom;
	// 文本区域
	private Rectangle rectText;
	// 图片区域
	private Rectangle rectImage;
	// 背景图片区域
	private Rectangle rectImageTop;
	private Rectangle rectImageMid;
	private Rectangle rectImageBottom;
	// 组件宽度
	private int widthComp;
	// 组件高度
	private int heightComp;
	// 默认尺寸
	private Dimension defaultDimension;
	// 文字颜色
	private Color colorText;
	// 字体
	private Font fontText;
	// 组件距离四周的间隙
	private int space;
	//所占行数
	private int row= 0;
	
	/**
	 * text and image must be assigned before init, because init ends by laying out from them.
	 */
	public OTipPanelModel(String text, Image image) {
		this.text = text;
		this.rawText = text;
		this.image = image;
		init();
	}

	private void init() {
		colorText = UIAdapterUtil.getInstance().getGlobalColor("WHITE");
		fontText = UIAdapterUtil.getInstance().getGlobalFont(
				"DESCRIPTION_FONT");
		space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		imageBgTop = UIAdapterUtil.getInstance().getGlobalImage("/basic/tip/tip_top.png");
		imageBgMid = UIAdapterUtil.getInstance().getGlobalImage("/basic/tip/tip_mid.png");
		imageBgBottom = UIAdapterUtil.getInstance().getGlobalImage("/basic/tip/tip_bottom1.png");
		rectText = new Rectangle(0, 0, 0, 0);
		rectImage = new Rectangle(0, 0, 0, 0);
		rectImageTop = new Rectangle(0, 0, 0, 0);
		rectImageMid = new Rectangle(0, 0, 0, 0);
		rectImageBottom = new Rectangle(0, 0, 0, 0);
		// Component width follows the middle background image. Sizes are read with a null
		// observer, so the images must already be loaded; an unknown size reads as -1.
		widthComp = imageBgMid.getWidth(null);
		calDefaultDimension();
	}
	
	/**
	 * Stacks the top background, wrapped text, icon and bottom background vertically and stores
	 * the total as defaultDimension. Example: widthComp 300 gives baseW 228 and offsetx (300 -
	 * 228) / 2 - 2 = 34; the text box is then baseW + 20 = 248 wide.
	 */
	private void calDefaultDimension() {
		// 左右留出36空白
		final int baseW = widthComp - 6 * 12;
		// 文本框内偏移
		int offsetx = ((widthComp - baseW) / 2) - 2;
		// 文本框内垂直坐标偏移，文本和图片都会涉及
		int offsety = 0;
		offsety += imageBgTop.getHeight(null);
		rectImageTop.setBounds(0, 0, widthComp, imageBgTop.getHeight(null));
		rectImageMid.x = 0;
		rectImageMid.y = imageBgTop.getHeight(null);
		rectImageMid.width = widthComp;
		rectImageMid.height = 0;
		
		if(text != null && !text.trim().isEmpty()){
			// Starts at one line. getInnerText adds one for each break it inserts, so it must run
			// before row is used for heights.
			row = 1;
			int stringH = UIAdapterUtil.getInstance().getStringH(fontText);		
			// text is replaced by its wrapped HTML form, so getText returns the markup whenever
			// wrapping happened.
			text =getInnerText(rawText,baseW);
			rectImageMid.height = row*stringH;
			rectText.setBounds(offsetx, offsety,baseW+20, row*stringH);
			offsety += row*stringH;
		}
		if(image != null){
			// Centres the icon within the text width: with offsetx 34, baseW 228 and a 48-pixel
			// icon, x = 34 + (228 - 48) / 2 = 124.
			rectImage.setBounds(offsetx +(baseW-image.getWidth(null))/2, offsety, image.getWidth(null), image.getHeight(null));
			offsety += image.getHeight(null);
			rectImageMid.height += image.getHeight(null);
		}
		// The bottom piece uses its own image width, not widthComp.
		rectImageBottom.setBounds(0, offsety, imageBgBottom.getWidth(null), imageBgBottom.getHeight(null));
		offsety += imageBgBottom.getHeight(null);
		defaultDimension = new Dimension(widthComp, offsety);
	}
	/**
	 * Returns the text unchanged when null, empty or narrow enough; otherwise wraps it in html
	 * with br breaks. A break is added only once the pending line is already wider than maxWidth,
	 * so each broken line ends one character past the limit. The characters < and > are escaped so
	 * they are not read as tags, and line widths are measured on the escaped string.
	 */
	private String getInnerText(String innerText, int maxWidth) {
		if (innerText == null || innerText.isEmpty()){
			return innerText;
		}
		int innerW = UIAdapterUtil.getInstance().getStringW(fontText,innerText);
		if (innerW <= maxWidth){
			return innerText;
		}
		StringBuilder builder = new StringBuilder("<html>");
		StringBuilder apps = new StringBuilder(1024);
		char[] chs = innerText.toCharArray();
		for (char ch : chs) {
			if (UIAdapterUtil.getInstance().getStringW(fontText,apps.toString()) > maxWidth){
				apps.append("<br/>");
				builder.append(apps);
				apps = new StringBuilder(1024);
				row++;
			}
			// 对于<>特殊处理
			if ('<' == ch) {
				apps.append("&lt;");
			} else if ('>' == ch) {
				apps.append("&gt;");
			} else {
				apps.append(ch);
			}
		}
		builder.append(apps).append("</html>");
		innerText = builder.toString();
		return innerText;
	}

	/**
	 * @return the colorText
	 */
	public Color getColorText() {
		return colorText;
	}

	/**
	 * @param colorText
	 *            the colorText to set
	 */
	public void setColorText(Color colorText) {
		this.colorText = colorText;
	}

	/**
	 * @return the fontText
	 */
	public Font getFontText() {
		return fontText;
	}

	/**
	 * @param fontText
	 *            the fontText to set
	 */
	public void setFontText(Font fontText) {
		this.fontText = fontText;
	}

	/**
	 * @return the heightComp
	 */
	public int getHeightComp() {
		return heightComp;
	}

	/**
	 * @param heightComp
	 *            the heightComp to set
	 */
	public void setHeightComp(int heightComp) {
		this.heightComp = heightComp;
	}

	/**
	 * @return the image
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(Image image) {
		// Re-lays out before notifying so listeners see the new defaultDimension.
		this.image = image;
		calDefaultDimension();
		this.fireStateChanged();
	}

	/**
	 * @return the imageSize
	 */
	public Rectangle getRectImage() {
		return rectImage;
	}

	/**
	 * @param imageSize
	 *            the imageSize to set
	 */
	public void setRectImage(Rectangle imageSize) {
		this.rectImage = imageSize;
	}

	/**
	 * @return the rectText
	 */
	public Rectangle getRectText() {
		return rectText;
	}

	/**
	 * @param rectText
	 *            the rectText to set
	 */
	public void setRectText(Rectangle rectText) {
		this.rectText = rectText;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
		this.rawText = text;
		calDefaultDimension();
		this.fireStateChanged();
	}

	/**
	 * @return the widthComp
	 */
	public int getWidthComp() {
		return widthComp;
	}

	/**
	 * @param widthComp
	 *            the widthComp to set
	 */
	public void setWidthComp(int widthComp) {
		// Does not re-lay out; the next setText or setImage uses this width.
		this.widthComp = widthComp;
	}

	/**
	 * @return the defaultDimension
	 */
	public Dimension getDefaultDimension() {
		return defaultDimension;
	}

	/**
	 * @param defaultDimension
	 *            the defaultDimension to set
	 */
	public void setDefaultDimension(Dimension defaultDimension) {
		// Overwritten by the next setText or setImage.
		this.defaultDimension = defaultDimension;
	}

	/**
	 * @return the space
	 */
	public int getSpace() {
		return space;
	}

	/**
	 * @param space
	 *            the space to set
	 */
	public void setSpace(int space) {
		this.space = space;
	}

	/**
	 * @return the imageBgBottom
	 */
	public Image getImageBgBottom() {
		return imageBgBottom;
	}

	/**
	 * @return the imageBgMid
	 */
	public Image getImageBgMid() {
		return imageBgMid;
	}

	/**
	 * @return the imageBgTop
	 */
	public Image getImageBgTop() {
		return imageBgTop;
	}

	/**
	 * @return the rectImageBottom
	 */
	public Rectangle getRectImageBottom() {
		return rectImageBottom;
	}

	/**
	 * @return the rectImageTop
	 */
	public Rectangle getRectImageTop() {
		return rectImageTop;
	}


	/**
	 * @return the rectImageMid
	 */
	public Rectangle getRectImageMid() {
		return rectImageMid;
	}


}
