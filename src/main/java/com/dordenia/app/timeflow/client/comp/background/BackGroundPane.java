/*
 * Paints a background image stretched over the panel, with an optional slow zoom-in and a darker
 * tint at night. While the zoom runs, each paint enlarges the image by 0.001 and requests another
 * repaint, so it advances as fast as Swing repaints rather than on a timer; at 1.15 it stops and
 * holds that size.
 */
package com.dordenia.app.timeflow.client.comp.background;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Calendar;

import javax.swing.JPanel;

/**
 * 背景面板
 */
public class BackGroundPane extends JPanel {

	/** 背景图片 */
	private BufferedImage bgImage;
	/** 扩散动画开关 */
	private boolean openAnimation;
	/** 最大缩放 */
	private final double animateMaxScale = 1.15;
	/** 当前缩放 */
	private double animateScale;
	/** 每次绘制的缩放增量 */
	private final double animateScaleRatio = 0.001;
	/** 扩散动画运行 */
	private boolean animateRun;

	public BackGroundPane() {
		bgImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
				"/timeflow/background/background.jpg");
		openAnimation = true;
		animateScale = 1.0;
		animateRun = true;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (bgImage != null) {
			boolean bRepaint = false;
			int width = getWidth();
			int height = getHeight();
			double paintWidth = 0;
			double paintHeight = 0;
			if (openAnimation) {
				if (animateRun && animateScale < animateMaxScale) {
					paintWidth = width * animateScale;
					paintHeight = height * animateScale;
					animateScale += animateScaleRatio;
					bRepaint = true;
				} else {
					animateRun = false;
					animateScale = 1.0;
					// After finishing, the image is held at 1.15 and animateScale goes back to
					// 1.0, so startAnimate restarts the zoom from full size; e.g. a 1000-pixel
					// width paints 1150 wide.
					paintWidth = (int) (width * animateMaxScale);
					paintHeight = (int) (height * animateMaxScale);
				}
			} else {
				paintWidth = width;
				paintHeight = height;
			}
			Graphics2D g2d = (Graphics2D) g;
			// Centring a larger image gives negative offsets that crop equal margins; at 1150 wide
			// in a 1000-pixel panel, locX is -75.
			double locX = (width - paintWidth) / 2;
			double locY = (height - paintHeight) / 2;
			Object hint = g2d
					.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.drawImage(bgImage, (int) locX, (int) locY, (int) paintWidth,
					(int) paintHeight, this);
			// The hint and, below, the composite are restored because g is the caller's Graphics,
			// not a copy.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
			// Hours 0 to 6 and 18 to 23 count as night; the overlay fills the panel with the
			// Graphics' current colour at 20% opacity.
			int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// 晚上时遮暗背景
			if (hours <= 6 || hours >= 18) {
				Composite aComposite = g2d.getComposite();
				g2d.setComposite(AlphaComposite.SrcOver.derive(0.2f));
				g2d.fillRect(0, 0, getWidth(), getHeight());
				g2d.setComposite(aComposite);
			}
			if (bRepaint) {
				repaint();
			}
		}
	}

	/**
	 * 开始动画
	 */
	public void startAnimate() {
		animateRun = true;
		repaint();
	}

	/**
	 * 停止动画
	 */
	public void stopAnimate() {
		animateRun = false;
		repaint();
	}

	public void clear() {
		// With the image null, paintComponent draws nothing.
		bgImage = null;
	}
}
