/*
 * Keeps the state of an image-cropping panel: the original image, a copy scaled to fit the panel,
 * where that copy sits in the panel, the crop rectangle and four corner handles. setWholeImage
 * must run first with the panel size; it scales and centres the image, then places a default
 * square crop. clipArea is in scaled-image coordinates while wholeOperArea is in panel
 * coordinates; setClipArea(int…) converts from panel to image coordinates and getLocalRectangle
 * converts back. getCutImage cuts the crop out of the scaled copy, not the original.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.sysplat.common.paint.OriImgProcer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 
 * @Notes 上传图片的数据模型BEAN
 */
public class OUploadIconModel extends OBaseModel {
	/** 整幅图片 */
	private BufferedImage wholeImage = null;
	/** 经过尺寸适应后的适合用于操作的图片 */
	private BufferedImage operImage;
	/** 可操作部分的尺寸信息 相对于whole进行计算 */
	private Rectangle clipArea;
	/** 图片可操作尺寸相对于面板的位置信息 相对于panel进行计算 */
	private Rectangle wholeOperArea;
	/** 角选择区域 */
	private Rectangle[] rectsA = new Rectangle[4];
	/** 角标大小 */
	private final static int EARSIZE = 5;
	/**
	 * 缩放率
	 */
	private Double ratio;

	/**
	 * 操作类型
	 * 
	 */
	public enum CutOperType {
		MOVE, RESIZE, NEWCUT, NONE
	}

	public OUploadIconModel() {
		for (int i = 0; i < rectsA.length; i++) {
			rectsA[i] = new Rectangle(0, 0, 0, 0);
		}

		clipArea = new Rectangle(0, 0, 0, 0);
		wholeOperArea = new Rectangle(0, 0, 0, 0);
		// 缩放率默认1
		ratio = 1.0;
	}

	/**
	 * 
	 * @return 缩放率
	 */
	public Double getRatio() {
		return ratio;
	}

	/**
	 * 
	 * @return 整幅图片
	 */
	public BufferedImage getWholeImage() {
		return wholeImage;
	}

	/**
	 * 
	 * @return 取得操作的图片
	 */
	public BufferedImage getOperImage() {
		return operImage;
	}

	/**
	 * 
	 * @return 剪切的图像
	 */
	public BufferedImage getCutImage() {
		if (clipArea == null || operImage == null || clipArea.isEmpty()) {
			return null;
		}
		// getSubimage shares pixel data with operImage, so drawing on the result alters operImage
		// as well.
		return operImage.getSubimage(clipArea.x, clipArea.y, clipArea.width,
				clipArea.height);
	}

	/**
	 * 设置整幅图片
	 * 
	 * @param wholeImage
	 *            整幅图片图片
	 * @param width
	 *            整幅图片操作区域宽度
	 * @param height
	 *            整幅图片操作区域高度
	 */
	public void setWholeImage(BufferedImage wholeImage, int width, int height) {
		this.wholeImage = wholeImage;
		this.setClipArea(0, 0, 0, 0);
		// 计算可操作尺寸
		this.calcClipVariances(width, height);
		// 默认操作区域为210*210
		int x = 0, y = 0, temporary = 210;
		// Example: a scaled image of 400×300 fits the 210 square, giving a crop at (95, 45); one
		// of 200×150 shrinks the square to 150 at (25, 0). These offsets are relative to the
		// scaled image, not the panel.
		if ((wholeOperArea.width > temporary)
				&& (wholeOperArea.height > temporary)) {
			// 居中显示
			x = (wholeOperArea.width - temporary) / 2;
			y = (wholeOperArea.height - temporary) / 2;
		} else {
			// 选较小的
			temporary = (wholeOperArea.width < wholeOperArea.height) ? wholeOperArea.width
					: wholeOperArea.height;
			x = (wholeOperArea.width - temporary) / 2;
			y = (wholeOperArea.height - temporary) / 2;
		}
		this.clipArea.setBounds(x, y, temporary, temporary);
		this.makeAngleRects();
		this.fireStateChanged();
	}

	/**
	 * 计算图像尺寸对于整个尺寸区域内的尺寸要求
	 * 
	 * @param width
	 *            面板宽度
	 * @param height
	 *            面板高度
	 */
	private void calcClipVariances(int width, int height) {
		// On a null image or a zero panel size nothing is recomputed, so operImage and
		// wholeOperArea keep their earlier values.
		if ((wholeImage == null) || (width == 0) || (height == 0)) {
			return;
		}
		// 依照面板的尺寸要求对整幅图像进行缩放
		int imgWidth = wholeImage.getWidth(), imgHeight = wholeImage.getHeight();
		int imgRWidth, imgRHeight, x, y;
		Double xp, yp;
		Double scale = 1.0;
		// 尺寸符合要求
		if ((imgWidth < width) && (imgHeight < height)) {
			// 无缩放
			scale = 1.0;
		} else {
			// 依照面积
			xp = (wholeImage.getWidth() * 1.0) / width;
			yp = (wholeImage.getHeight() * 1.0) / height;

			// Dividing by the larger ratio makes both sides fit. Example: a 1000×500 image on a
			// 400×300 panel gives ratios 2.5 and 1.67, scale 0.4 and size 400×200, placed at (0,
			// 50).
			scale = (Double.compare(xp, yp) > 0) ? xp : yp;
			scale = 1 / scale;
		}

		imgRWidth = (int) (imgWidth * scale);
		imgRHeight = (int) (imgHeight * scale);
		// 计算得到图片居中位置
		x = (width - imgRWidth) / 2;
		y = (height - imgRHeight) / 2;
		if (operImage != null) {
			operImage = null;
		}
		operImage = OriImgProcer.scaleImage(wholeImage, imgRWidth, imgRHeight);
		wholeOperArea.setBounds(x, y, operImage.getWidth(),
				operImage.getHeight());
	}

	/**
	 * 
	 * @return 角选择区域
	 */
	public Rectangle[] getRectsA() {
		return rectsA;
	}

	/**
	 * 
	 * @return 取得剪切尺寸
	 */
	public Rectangle getClipArea() {
		return clipArea;
	}

	/**
	 * 
	 * 将矩形平移到面板坐标
	 * 
	 * @param rect
	 *            相对于操作图片的矩形区域
	 * @return 返回本地矩形区域
	 */
	public Rectangle getLocalRectangle(Rectangle rect) {
		// Works on a clone, so the caller's rectangle is not moved. Example: a crop at (95, 45) on
		// an image placed at (0, 50) maps to (95, 95).
		Rectangle lrect = (Rectangle) rect.clone();

		lrect.translate(wholeOperArea.x, wholeOperArea.y);
		return lrect;
	}

	/**
	 * 指定剪切尺寸 相对于整幅图片的大小
	 * 
	 * @param clipArea
	 */
	public void setClipArea(Rectangle clipArea) {
		// Stores the given object as-is, with no panel offset subtracted, unlike the int overload;
		// later in-place edits by that overload change the caller's rectangle.
		this.clipArea = clipArea;
		// 生成角选择区域
		this.makeAngleRects();
		this.fireStateChanged();
	}

	/**
	 * 生成角选择区域
	 */
	private void makeAngleRects() {
		if (clipArea.isEmpty()) {
			return;
		}
		int xpanding, ypadding;
		int x = clipArea.x, y = clipArea.y, w = clipArea.width, h = clipArea.height;
		for (int i = 0; i < rectsA.length; i++) {
			xpanding = 0;
			ypadding = 0;

			// Odd indexes take the right edge and indexes 2 and 3 the bottom edge, giving
			// top-left, top-right, bottom-left and bottom-right. EARSIZE / 2 is 2 in integer
			// division, so each 5×5 handle centres on its corner; a crop at (95, 45, 210, 210)
			// puts handle 3 at (303, 253).
			if (i % 2 == 1) {
				xpanding = w;
			}
			if (i / 2 > 0) {
				ypadding = h;
			}

			rectsA[i].setBounds(x + xpanding - OUploadIconModel.EARSIZE / 2, y
					+ ypadding - OUploadIconModel.EARSIZE / 2,
					OUploadIconModel.EARSIZE, OUploadIconModel.EARSIZE);
		}
	}

	public void setClipArea(int x, int y, int width, int height) {
		// 面板坐标转换为相对于操作图片的坐标
		int lx = x - wholeOperArea.x, ly = y - wholeOperArea.y;

		clipArea.setBounds(lx, ly, width, height);
		this.makeAngleRects();
		this.fireStateChanged();
	}

	/**
	 * @return 取得整体的操作区域
	 */
	public Rectangle getWholeOperArea() {
		return wholeOperArea;
	}

	/**
	 * 设置整体的操作区域
	 * 
	 * @param wholeOperArea
	 *            操作区域
	 */
	public void setWholeOperArea(Rectangle wholeOperArea) {
		this.wholeOperArea = wholeOperArea;
		this.fireStateChanged();
	}

	/**
	 * @param x
	 *            图像的位置
	 * @param y
	 *            图片的位置
	 * @param width
	 *            整体操作的区域宽度
	 * @param height
	 *            整体操作的区域高度
	 */
	public void setWholeOperArea(int x, int y, int width, int height) {
		this.wholeOperArea.setBounds(x, y, width, height);
		this.fireStateChanged();
	}

}
