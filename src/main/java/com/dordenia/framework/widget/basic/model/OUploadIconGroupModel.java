package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

/**
 * 
 * @Notes 上传图像数据模型
 */
public class OUploadIconGroupModel extends OBaseModel {
	
	/** 选择的图像 */
	private BufferedImage bufferImageHead;
	/** 大尺寸图像 */
	private BufferedImage bufferImageBigHead;
	/** 中尺寸图像 */
	private BufferedImage bufferImageMidHead;
	/** 小尺寸图像 */
	private BufferedImage bufferImageSmallHead;

	/** 控件背影色 */
	private Color backGroundColor = UIAdapterUtil.getInstance()
			.getGlobalColor("WHITE_PER4");

	/**
	 * Zero by default, unlike the other models here, which read ROUND_CORNER_SIZE from the theme.
	 */
	private int roundCornerSize = 0;

	/**
	 * 边框颜色
	 */
	private Color borderColor = UIAdapterUtil.getInstance()
			.getGlobalColor("TEXT_LIGHT_GRAY");

	/**
	 * 边框尺寸
	 */
	private int borderSize = 1;

	/**
	 * 文本字体
	 */
	private Font textFont = UIAdapterUtil.getInstance().getGlobalFont(
			"DESCRIPTION_FONT");

	/**
	 * 文本颜色
	 */
	private Color textColor = UIAdapterUtil.getInstance()
			.getGlobalColor("BLACK");

	/** 大号尺寸 */
	private int bigSize = 210;
	/** 中尺寸 */
	private int midSize = 120;
	/** 小尺寸 */
	private int smallSize = 72;

	/**
	 * 尺寸描述1
	 */
	private String bigWord = 210 + "X" + 210
			+ UIAdapterUtil.getInstance().getGlobalString(
					"Widget_UploadIcon_Pixel");

	/**
	 * 尺寸描述2
	 */
	private String midWord = 120 + "X" + 120
			+ UIAdapterUtil.getInstance().getGlobalString(
					"Widget_UploadIcon_Pixel");

	/**
	 * 尺寸描述3
	 */
	private String smallWrod = 72 + "X" + 72
			+ UIAdapterUtil.getInstance().getGlobalString(
					"Widget_UploadIcon_Pixel");

	public BufferedImage getBufferImageHead() {
		return bufferImageHead;
	}

	/**
	 * The selected image and the three sized images are stored separately. Setting one does not
	 * derive or clear the others.
	 */
	public void setBufferImageHead(BufferedImage bufferImageHead) {
		this.bufferImageHead = bufferImageHead;
		this.fireStateChanged();
	}

	public BufferedImage getBufferImageBigHead() {
		return bufferImageBigHead;
	}

	public void setBufferImageBigHead(BufferedImage bufferImageBigHead) {
		this.bufferImageBigHead = bufferImageBigHead;
		this.fireStateChanged();
	}

	public BufferedImage getBufferImageMidHead() {
		return bufferImageMidHead;
	}

	public void setBufferImageMidHead(BufferedImage bufferImageMidHead) {
		this.bufferImageMidHead = bufferImageMidHead;
		this.fireStateChanged();
	}

	public BufferedImage getBufferImageSmallHead() {
		return bufferImageSmallHead;
	}

	public void setBufferImageSmallHead(BufferedImage bufferImageSmallHead) {
		this.bufferImageSmallHead = bufferImageSmallHead;
		this.fireStateChanged();
	}

	
	/**
	 * 
	 * @return 背影色
	 */
	public Color getBackGroundColor() {
		return backGroundColor;
	}

	/**
	 * 可以对背影色进行扩展
	 * @param backGroundColor
	 */
	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
		this.fireStateChanged();
	}

	/**
	 * 取得控件圆角尺寸
	 * 
	 * @return 控件圆角尺寸
	 */
	public int getRoundCornerSize() {
		return roundCornerSize;
	}

	/**
	 * 设置控件圆角尺寸
	 * 
	 * @param roundCornerSize
	 *            the roundCornerSize to set
	 */
	public void setRoundCornerSize(int roundCornerSize) {
		this.roundCornerSize = roundCornerSize;
		this.fireStateChanged();
	}

	/**
	 * 取得边框颜色
	 * 
	 * @return 边框颜色
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * 设置边框颜色
	 * 
	 * @param borderColor
	 *            the borderColor to set
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		this.fireStateChanged();
	}

	/**
	 * 取得边框尺寸
	 * 
	 * @return 边框尺寸
	 */
	public int getBorderSize() {
		return borderSize;
	}

	/**
	 * 设置边框尺寸
	 * 
	 * @param borderSize
	 *            the borderSize to set
	 */
	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
		this.fireStateChanged();
	}

	/**
	 * 取得文本字体
	 * 
	 * @return 文本字体
	 */
	public Font getTextFont() {
		return textFont;
	}

	/**
	 * 设置文本字体
	 * 
	 * @param textFont
	 *            the textFont to set
	 */
	public void setTextFont(Font textFont) {
		this.textFont = textFont;
		this.fireStateChanged();
	}

	/**
	 * 取得 文本字体颜色
	 * 
	 * @return 文本颜色
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * 设置文本颜色
	 * 
	 * @param textColor
	 *            the textColor to set
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		this.fireStateChanged();
	}

	/**
	 * 
	 * @return 大尺寸
	 */
	public int getBigSize() {
		return bigSize;
	}

	
	/**
	 * 可以大尺寸进行扩展
	 * @param bigSize
	 */
	public void setBigSize(int bigSize) {
		// Does not rebuild bigWord, which was built once from the literal 210, so change both
		// together. The same holds for the mid and small sizes.
		this.bigSize = bigSize;
		this.fireStateChanged();
	}

	/**
	 * 
	 * @return 取得中尺寸
	 */
	public int getMidSize() {
		return midSize;
	}

	/**
	 * 
	 * 设置中尺寸
	 * @param midSize
	 */
	public void setMidSize(int midSize) {
		// No check keeps big above mid above small; any int, including zero or a negative value,
		// is stored.
		this.midSize = midSize;
		this.fireStateChanged();
	}

	/**
	 * 
	 * @return 取得小尺寸
	 */
	public int getSmallSize() {
		return smallSize;
	}

	/**
	 * 
	 * 设置小尺寸
	 * @param smallSize
	 */
	public void setSmallSize(int smallSize) {
		this.smallSize = smallSize;
		this.fireStateChanged();
	}

	
	/**
	 * 
	 * @return 从全局配置中取得的 字符描述
	 */
	public String getBigWord() {
		// Built at construction as the size, "X", the size again, then the localized
		// Widget_UploadIcon_Pixel string, e.g. "210X210" plus that suffix.
		return bigWord;
	}

	/**
	 * 
	 * 设置从全局配置中取得的 字符描述
	 * @param bigWord
	 */
	public void setBigWord(String bigWord) {
		// Unlike the other setters, the three word setters do not call fireStateChanged.
		this.bigWord = bigWord;
	}

	/**
	 * 
	 * @return 从全局配置中取得的 中字符描述
	 */
	public String getMidWord() {
		return midWord;
	}

	
	/**
	 * 
	 * 
	 * 设置从全局配置中取得的 中字符描述
	 * @param midWord
	 */
	public void setMidWord(String midWord) {
		this.midWord = midWord;
	}

	
	/**
	 * 
	 * @return 从全局配置中取得的 小字符描述
	 */
	public String getSmallWrod() {
		return smallWrod;
	}

	
	/**
	 * 
	 * 设置从全局配置中取得的 小字符描述
	 * @param smallWrod
	 */
	public void setSmallWrod(String smallWrod) {
		this.smallWrod = smallWrod;
	}
	

}
