/*
 * Describes one guide page: background, tip and button images, their positions in background-image
 * pixels, and the button's hover state. Setting the background fixes the ratios from background
 * size to screen size, and the rectangle getters scale the stored points and image sizes by those
 * ratios, building each rectangle once on first request. The guide controller hit-tests mouse
 * points against the button rectangle.
 */
package com.dordenia.framework.desktop.guide.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * 定义引导页面的一个元素包括图片，位置等信息
 */
public class PageElement {

	private UIAdapterUtil adapter;

	/** tip原始坐标 */
	private Point pOriTip;

	/** 按钮原始坐标 */
	private Point pOriBtn;

	/** tip 矩形 */
	private Rectangle rectTip;

	/** 按钮 矩形 */
	private Rectangle rectBtn;

	/** 背景图 */
	private Image imageBg;

	/** tip提示图 */
	private Image imageTip;

	/** 按钮图 */
	private Image imageBtn;

	/** 按钮图鼠标悬停样式 */
	private Image imageBtnHover;

	/** 按钮是否被悬停 */
	private boolean hover;

	/** 坐标转化比例 */
	private Double rx;
	private Double ry;

	/**
	 * Leaves both points null; they must be set through the setters before either rectangle getter
	 * runs.
	 */
	public PageElement() {
		this(null, null);
	}

	public PageElement(Point pOriTip, Point pOriBtn) {
		this.pOriTip = pOriTip;
		this.pOriBtn = pOriBtn;
		// 默认不悬停
		this.hover = false;

		// 屏幕工具类
		adapter = UIAdapterUtil.getInstance();
	}

	/**
	 * 获取背景图
	 * 
	 * @return
	 */
	public Image getImageBg() {
		return imageBg;
	}

	/**
	 * 设置背景图
	 * 
	 * @param imageBg
	 */
	public void setImageBg(Image imageBg) {
		this.imageBg = imageBg;
		// For a 1920x1080 screen and a 1280x720 background, rx = 1920/1280 = 1.5 and ry = 1080/720
		// = 1.5; since rx and ry start out null, this must run before any rectangle is requested.
		this.rx = (double) adapter.screenWidth / (double) imageBg.getWidth(null);// 横坐标转换比例
		this.ry = (double) adapter.screenHeight / (double) imageBg.getHeight(null);// 纵坐标转换比例
	}

	/**
	 * 获取按钮图
	 * 
	 * @return
	 */
	public Image getImageBtn() {
		return imageBtn;
	}

	/**
	 * 设置按钮图
	 * 
	 * @param imageBtn
	 */
	public void setImageBtn(Image imageBtn) {
		this.imageBtn = imageBtn;
	}

	/**
	 * 获取tip提示图
	 * 
	 * @return
	 */
	public Image getImageTip() {
		return imageTip;
	}

	/**
	 * 设置tip提示图
	 */
	public void setImageTip(Image imageTip) {
		this.imageTip = imageTip;
	}

	/**
	 * 获悉按钮原始坐标
	 * 
	 * @return
	 */
	public Point getpOriBtn() {
		return pOriBtn;
	}

	/**
	 * 设置按钮原始坐标
	 * 
	 * @param pOriBtn
	 */
	public void setpOriBtn(Point pOriBtn) {
		this.pOriBtn = pOriBtn;
	}

	/**
	 * 获取tip原始坐标
	 * 
	 * @return
	 */
	public Point getpOriTip() {
		return pOriTip;
	}

	/**
	 * 设置tip原始坐标
	 * 
	 * @param pOriTip
	 */
	public void setpOriTip(Point pOriTip) {
		this.pOriTip = pOriTip;
	}

	/**
	 * 获取截断小数部分后的整数
	 * 
	 * @param val
	 * @return
	 */
	private int getIntValue(double val) {
		// intValue truncates toward zero, so 112.8 becomes 112.
		return Double.valueOf(val).intValue();
	}

	/**
	 * 获取按钮矩形
	 * 
	 * @return
	 */
	public Rectangle getRectBtn() {

		// Built on first call and kept, so points, images or ratios changed afterward do not reach
		// it. With pOriBtn (100, 40), a 120x30 button image and rx = ry = 1.5, the result is (150,
		// 60, 180, 45).
		if (rectBtn == null) {
			rectBtn = new Rectangle(getIntValue(pOriBtn.x * rx), getIntValue(pOriBtn.y * ry), getIntValue(imageBtn
					.getWidth(null) * rx), getIntValue(imageBtn.getHeight(null) * ry));
		}

		return rectBtn;
	}

	/**
	 * 获取tip矩形
	 * 
	 * @return
	 */
	public Rectangle getRectTip() {

		if (rectTip == null) {

			// Same scaling and caching as the button rectangle, using the tip point and the tip
			// image size.
			rectTip = new Rectangle(getIntValue(pOriTip.x * rx), getIntValue(pOriTip.y * ry), getIntValue(imageTip
					.getWidth(null) * rx), getIntValue(imageTip.getHeight(null) * ry));
		}

		return rectTip;
	}

	/**
	 * 按钮是否被悬停
	 * 
	 * @return
	 */
	public boolean isHover() {
		return hover;
	}

	/**
	 * 设置按钮是否被悬停
	 * 
	 * @param hover
	 */
	public void setHover(boolean hover) {
		// Only the flag is stored; the controller repaints the view after changing it.
		this.hover = hover;
	}

	/**
	 * 获取按钮悬停图
	 * 
	 * @return
	 */
	public Image getImageBtnHover() {
		return imageBtnHover;
	}

	/**
	 * 设置按钮悬停图
	 * 
	 * @param imageBtnHover
	 */
	public void setImageBtnHover(Image imageBtnHover) {
		this.imageBtnHover = imageBtnHover;
	}

}
