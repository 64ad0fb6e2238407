/*
 * Describes one guide page: a background, a tip image and a button image with normal and hover
 * variants, each placed from an original top-left point. There are two layouts. With a background,
 * points and sizes scale by the frame-to-image ratios rx and ry. Without one, images keep their
 * size and shift by offsets derived in setImageBtn. Tip and button rectangles are computed on
 * first request and then cached, so images, points and offsets must be set before getRectTip or
 * getRectBtn is first called.
 */
package com.dordenia.framework.desktop.guide.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * 引导页基本元素类
 */
public class PageElement {
	// 适应style
	public static final int SHOW_STYLE_ADAPTE_XY = 1;
	// 按照x位置定位
	public static final int SHOW_STYLE_FIXED_X = 2;
	// 按照y位置定位
	public static final int SHOW_STYLE_FIXED_Y = 3;
	// 按照右侧定位
	public static final int SHOW_STYLE_FIXED_RIGHT = 4;
	// 按照底部定位
	public static final int SHOW_STYLE_FIXED_BOTTOM = 5;
	// 背景图片
	private Image imageBg;
	// 提示区域图标
	private Image imageTip;
	// 按钮图标
	private Image imageBtn;
	// 按钮鼠标悬停图标
	private Image imageBtnHover;
	// 提示区域原始位置坐标
	private Point pOriTip;
	// 按钮区域原始位置坐标
	private Point pOriBtn;
	// 提示区域显示区域
	private Rectangle rectTip;
	// 按钮区域显示区域
	private Rectangle rectBtn;
	private UIAdapterUtil adapter;
	/**
	 * Horizontal scale from layout space to the frame; it starts as frame width over preferred
	 * screen width and is replaced by setImageBg.
	 */
	private Float rx;
	private Float ry;
	// 鼠标是否悬停
	private boolean hover;
	private int offsetx;
	private int offsety;
	/**
	 * Chooses between the scaled and the offset layout in getRectTip and getRectBtn; changing it
	 * after a rectangle is cached does not alter that rectangle.
	 */
	private boolean showBgImg;// 是否使用背景图片
	/**
	 * Starts empty; addShowStyle skips duplicates and recreates the list if it was set to null.
	 */
	private List<Integer> showStyles;// 引导页的图片按照什么方式适应
	private Dimension preferSize;

	public PageElement(boolean shouBgImg) {
		this(null, null, shouBgImg);
	}

	public PageElement(Point pOriTip, Point pOriBtn) {
		this(pOriTip, pOriBtn, true);
	}

	/**
	 * @param pOriTip
	 *            提示区域原始位置坐标，该区域的位置为提示文字图片的左上角
	 * @param pOriBtn
	 *            按钮区域原始位置坐标，该区域的位置为按钮图片的左上角
	 * @param showBgImg
	 *            是否使用背景图片
	 */
	public PageElement(Point pOriTip, Point pOriBtn, boolean showBgImg) {
		super();
		this.pOriTip = pOriTip;
		this.pOriBtn = pOriBtn;
		this.hover = false;
		this.showBgImg = showBgImg;
		this.showStyles = new ArrayList<Integer>();
		adapter = UIAdapterUtil.getInstance();

		preferSize = adapter.getPreferScreenSize();
		// Float division: a frame 1920 wide over a preferred width of 1280 gives rx = 1.5.
		rx = adapter.getFrameWidth() / (float) preferSize.width;
		ry = adapter.getFrameHeight() / (float) preferSize.height;
	}

	public Image getImageBg() {
		return imageBg;
	}

	public void setImageBg(Image imageBg) {
		this.imageBg = imageBg;
		// Rescales against the image's own size: frame 1920 over image 960 gives rx = 2.0, so a
		// button at x 100 lands at 200. The size must already be known, since getWidth returns -1
		// while it is not.
		rx = adapter.getFrameWidth() / (float) this.imageBg.getWidth(null);
		ry = adapter.getFrameHeight() / (float) this.imageBg.getHeight(null);

	}

	public Image getImageBtn() {
		return imageBtn;
	}

	public void setImageBtn(Image imageBtn) {
		this.imageBtn = imageBtn;
		// The scaled layout needs no offsets, so they are computed only when no background is
		// used.
		if (this.showBgImg) {
			return;
		}

		// Difference between where the button falls in the frame and in the preferred size, in
		// scaled units. With scale 1, frame 1920, preferred 1280, button x 100 and width 50:
		// (1920-100-50-(1280-100-50))/1 = 640, so the page shifts right by the extra width.
		// pOriBtn must be non-null here.
		offsetx = getIntValue((adapter.getFrameWidth() - this.pOriBtn.x - this.imageBtn
				.getWidth(null) - (preferSize.width
				- getIntValue(pOriBtn.x / adapter.getScale()) - getIntValue(this.imageBtn
				.getWidth(null) / adapter.getScale()))) / adapter.getScale());
		offsety = getIntValue((adapter.getFrameHeight() - this.pOriBtn.y - this.imageBtn
				.getHeight(null) - (preferSize.height
				- getIntValue(pOriBtn.y / adapter.getScale()) - getIntValue(this.imageBtn
				.getHeight(null) / adapter.getScale()))) / adapter.getScale());
	}

	public Image getImageTip() {
		return imageTip;
	}

	public void setImageTip(Image imageTip) {
		this.imageTip = imageTip;
		if (this.showBgImg) {
			return;
		}
	}

	public Point getpOriBtn() {
		return pOriBtn;
	}

	public void setpOriBtn(Point pOriBtn) {
		this.pOriBtn = pOriBtn;
	}

	public Point getpOriTip() {
		return pOriTip;
	}

	public void setpOriTip(Point pOriTip) {
		this.pOriTip = pOriTip;
	}

	/**
	 * Math.round on a float gives the nearest int, with halves rounding up.
	 */
	private int getIntValue(float val) {
		return Math.round(val);
	}

	public Rectangle getRectBtn() {
		if (this.rectBtn == null) {
			if (this.showBgImg) {
				this.rectBtn = new Rectangle(
						getIntValue(pOriBtn.x * rx.floatValue()),
						getIntValue(pOriBtn.y * ry.floatValue()),
						getIntValue(imageBtn.getWidth(null) * rx.floatValue()),
						getIntValue(imageBtn.getHeight(null) * ry.floatValue()));
			} else {
				// Offset layout: the position is shifted by offsetx and offsety, and the image
				// size is kept.
				this.rectBtn = new Rectangle(getIntValue(pOriBtn.x + offsetx),
						getIntValue(pOriBtn.y + offsety),
						getIntValue(imageBtn.getWidth(null)),
						getIntValue(imageBtn.getHeight(null)));
			}
		}

		return rectBtn;
	}

	public Rectangle getRectTip() {
		if (this.rectTip == null) {
			if (this.showBgImg) {
				this.rectTip = new Rectangle(
						getIntValue(pOriTip.x * rx.floatValue()),
						getIntValue(pOriTip.y * ry.floatValue()),
						getIntValue(imageTip.getWidth(null) * rx.floatValue()),
						getIntValue(imageTip.getHeight(null) * ry.floatValue()));
			} else {
				// Uses the button's offsets, so setImageBtn must run before the first call for the
				// tip to move with the button.
				this.rectTip = new Rectangle(getIntValue(pOriTip.x + offsetx),
						getIntValue(pOriTip.y + offsety),
						getIntValue(imageTip.getWidth(null)),
						getIntValue(imageTip.getHeight(null)));

			}
		}
		return rectTip;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	public Image getImageBtnHover() {
		return imageBtnHover;
	}

	public void setImageBtnHover(Image imageBtnHover) {
		this.imageBtnHover = imageBtnHover;
	}

	public boolean isShowBgImg() {
		return showBgImg;
	}

	public void setShowBgImg(boolean showBgImg) {
		this.showBgImg = showBgImg;
	}

	public List<Integer> getShowStyle() {
		return showStyles;
	}

	public void setShowStyle(List<Integer> showStyles) {
		this.showStyles = showStyles;
	}

	/**
	 * 添加展现样式
	 * 
	 * @param showStyle
	 */
	public void addShowStyle(Integer showStyle) {
		if (showStyles == null) {
			showStyles = new ArrayList<Integer>();
		}

		if (!showStyles.contains(showStyle)) {
			showStyles.add(showStyle);
		}

		// Pins an axis by zeroing its offset. setImageBtn recomputes both offsets, so this call
		// must follow it for the zero to stay.
		if (showStyle == PageElement.SHOW_STYLE_FIXED_X) {
			offsetx = 0;
		}

		if (showStyle == PageElement.SHOW_STYLE_FIXED_Y) {
			offsety = 0;
		}

	}

	/**
	 * 释放图片资源
	 */
	public void clearUIResource() {
		// Only images are released; points and cached rectangles remain.
		this.imageBg = null;
		this.imageBtn = null;
		this.imageBtnHover = null;
		this.imageTip = null;
	}
}
