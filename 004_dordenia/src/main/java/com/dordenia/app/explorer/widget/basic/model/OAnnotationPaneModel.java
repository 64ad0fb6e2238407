/*
 * Collects the look of an annotation panel in one place: the constructor reads the title text,
 * title height, font, colors and spacing once from the shared UIAdapterUtil, and the getters hand
 * them to whatever draws the panel. When the panel has a title, it also loads a normal and a hover
 * tip icon and works out the rectangle where the icon sits beside the title text. The icon
 * currently shown can be swapped through setImageTip, for example between the two loaded images.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * 附注面板信息封装类
 */
public class OAnnotationPaneModel extends OBaseModel {
	/**
	 * 风格标题字体
	 */
	Font topicFont;

	/**
	 * 风格标题字体的字体指标
	 */
	FontMetrics fontMetrics;

	/**
	 * 通用间隔值
	 */
	int space;

	/**
	 * 风格标题字体颜色
	 */
	Color topicColor;

	/**
	 * 风格外轮廓颜色
	 */
	Color borderColor;

	/**
	 * 风格标题背景颜色
	 */
	Color topicBackGroundColor;

	/**
	 * 背景颜色
	 */
	Color backGroundColor;

	/**
	 * 深分割线颜色
	 */
	Color sepDeepColor;

	/**
	 * 浅分割线颜色
	 */
	Color sepSoftColor;

	/**
	 * 标题高度
	 */
	int topicHeight;

	/**
	 * 弧度大小
	 */
	int cornersize = 0;

	/**
	 * 标题
	 */
	String topic;

	/**
	 * Shared adapter that supplies every localized string, size, font, color and image read in the
	 * constructor.
	 */
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

	/**
	 * 是否有主题
	 */
	Boolean hasTopic;

	/**
	 * Icon currently shown; it starts as imageTipNormal and stays null when there is no title.
	 */
	private Image imageTip;
	private Image imageTipNormal;
	private Image imageTipHover;
	private Rectangle rectTip;
	
	/**
	 * 构造函数
	 * 
	 * @param hasTopic
	 *            是否有标题
	 */
	public OAnnotationPaneModel(Boolean hasTopic) {
		topic = uIAdapterUtil.getLocalString("ISEditor_Title_Anno");
		topicHeight = uIAdapterUtil.getLocalBlockParams(
				"PIPS_ANNO_PANEL.ANNO_TOPIC").height;
		topicFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		topicColor = uIAdapterUtil.getGlobalColor("WHITE");
		borderColor = uIAdapterUtil.getLocalColor("BORDER_CYAN");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		topicBackGroundColor = uIAdapterUtil.getLocalColor("TITLE_CYAN");
		backGroundColor = uIAdapterUtil.getLocalColor("BACKGROUND_CYAN");
		sepDeepColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		sepSoftColor = uIAdapterUtil.getGlobalColor("BRIGHT_BLUE");
		// hasTopic must not be null, since the test below unboxes it.
		this.hasTopic = hasTopic;
		if (this.hasTopic) {
			int stringW = uIAdapterUtil.getStringW(topicFont, topic);
			imageTipNormal = uIAdapterUtil.getLocalImage("/isEditor/anno/tip.png");
			imageTipHover = uIAdapterUtil.getLocalImage("/isEditor/anno/tip_hover.png");
			imageTip = imageTipNormal; // 默认使用非高亮状态的标题提示图标
			// The icon box starts after the title text: with text width 40, space 5, height 24 and
			// a 16x16 icon it is x 52, y 4, width 21, height 24.
			rectTip = new Rectangle(stringW + 2 * space + 2, (topicHeight - imageTip.getHeight(null)) / 2, imageTip.getWidth(null) + space, topicHeight);
		}
	}

	public Color getTopicBackGroundColor() {
		return topicBackGroundColor;
	}

	public Color getBackGroundColor() {
		return backGroundColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public Color getSepDeepColor() {
		return sepDeepColor;
	}

	public Color getSepSoftColor() {
		return sepSoftColor;
	}

	public int getCornerSize() {
		return cornersize;
	}

	/**
	 * Without a title the strip collapses to a fixed height of 2.
	 */
	public int getTopicHeight() {
		if (hasTopic)
			return this.topicHeight;
		else
			return 2;
	}

	public int getSpace() {
		return space;
	}

	public String getTopic() {
		return topic;
	}

	public Color getTopicColor() {
		return topicColor;
	}

	public Font getTopicFont() {
		return topicFont;
	}

	public Boolean hasTopic() {
		return hasTopic;
	}

	public Image getImageTip() {
		return imageTip;
	}

	public void setImageTip(Image imageTip) {
		this.imageTip = imageTip;
	}

	public Rectangle getRectTip() {
		return rectTip;
	}

	public void setRectTip(Rectangle rectTip) {
		this.rectTip = rectTip;
	}

	public Image getImageTipNormal() {
		return imageTipNormal;
	}

	public Image getImageTipHover() {
		return imageTipHover;
	}
}
