/*
 * Moves an image across the screen in a straight line, drawn by a transparent panel that converts
 * screen coordinates into its own. A startAnimate overload stops any run in progress and records
 * the points and image; start() begins only once start, end and image are all set, creating a
 * fresh Swing timer that fires every 50 ms. Each tick computes the next position from the step
 * count and stops once it would pass the end. The timer field is static, so every instance shares
 * it.
 */
package com.dordenia.app.timeflow.client.comp.animate;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

public class MoveAnimate extends JPanel {

	/** 开始位置 */
	private Point startOnScreen;
	/** 实际终止位置，包含图片的计算 */
	private Point realEnd;
	/** 终止位置 */
	private Point endOnScreen;
	/** 动画的图片 */
	private BufferedImage animateImage;
	/** 当前位置 */
	private Point currentPoint;
	/** 当前步数 */
	private int index;
	/** 每步时长 */
	private final int DELAY = 50;
	/** 底层计时器 */
	private static Timer timer;
	/** 是否超时 */
	private boolean timeOver;

	public MoveAnimate() {
		setOpaque(false);
		timer = new Timer(DELAY, new TimerHandler());
	}

	/**
	 * 开始动画，起点
	 * 
	 * @param start
	 *            起点
	 */
	public void startAnimate(Point start) {
		// Needs the end point and image to be set beforehand, through setEndOnScreen and
		// setAnimateImage or an earlier call, otherwise start() does nothing.
		if (isVisible() || timer.isRunning()) {
			// 停下之前的动画
			stopAnimate();
		}
		startOnScreen = start;
		start();
	}

	/**
	 * 开始动画，起点，并添加图标
	 * 
	 * @param start
	 *            起点
	 * @param animateImage
	 *            动画实际的图标
	 */
	public void startAnimate(Point start, BufferedImage animateImage) {
		if (isVisible() || timer.isRunning()) {
			// 停下之前的动画
			stopAnimate();
		}
		startOnScreen = start;
		this.animateImage = animateImage;
		start();
	}

	/**
	 * 开始动画，起点和终点都设置完成
	 * 
	 * @param start
	 *            起点
	 * @param end
	 *            终点
	 * @param animateImage
	 *            动画实际的图标
	 */
	public void startAnimate(Point start, Point end, BufferedImage animateImage) {
		if (isVisible() || timer.isRunning()) {
			// 停下之前的动画
			stopAnimate();
		}
		endOnScreen = end;
		this.animateImage = animateImage;
		startOnScreen = start;
		start();
	}

	/** 实际开始动画 */
	private void start() {
		if (endOnScreen != null && startOnScreen != null && animateImage != null) {
			currentPoint = startOnScreen;
			// The image is drawn with its top-left at the current point, so raising the end by
			// half the image height centres it vertically on the requested end; e.g. end (500,
			// 300) with a 40-pixel-high image gives realEnd (500, 280).
			realEnd = new Point(endOnScreen.x, endOnScreen.y
					- animateImage.getHeight() / 2);
			timeOver = false;
			index = 0;
			setVisible(true);
			timer = new Timer(DELAY, new TimerHandler());
			timer.start();
		}
	}

	/** 停止动画 */
	public void stopAnimate() {
		setVisible(false);
		timer.stop();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Point locationOnScreen = getLocationOnScreen();
		// Shifting by the panel's screen position lets the image be drawn at screen coordinates
		// directly.
		g2d.translate(-locationOnScreen.x, -locationOnScreen.y);
		if (currentPoint != null)
			g2d.drawImage(animateImage, currentPoint.x, currentPoint.y, this);
		g2d.dispose();
	}

	/** 计算实际动画路径长度 */
	private int calculateLength(int step) {
		return step * 60;
	}

	/** 计算实际动画当前坐标 */
	private Point calculatePoint(int step) {
		final int lenght = calculateLength(step);

		if (startOnScreen.x == realEnd.x) {
			// 如果路径在同一x轴上
			int y = 0;
			if (realEnd.y - startOnScreen.y > 0)
				y = startOnScreen.y + lenght;
			else
				y = startOnScreen.y - lenght;
			return new Point(startOnScreen.x, y);
		} else if (startOnScreen.y == realEnd.y) {
			// 如果路径在同一y轴上
			int x = 0;
			if (realEnd.x - startOnScreen.x > 0)
				x = startOnScreen.x + lenght;
			else
				x = startOnScreen.x - lenght;
			return new Point(x, startOnScreen.y);
		} else {
			// 斜线路径
			int x = 0;
			// On a slanted path x advances 60 px per step and y follows the line through start and
			// realEnd, so steep lines move more than 60 px per step; e.g. start (0,0), realEnd
			// (100,200): step 1 gives (60,120), with y truncated by integer division.
			if (realEnd.x - startOnScreen.x > 0)
				x = startOnScreen.x + lenght;
			else
				x = startOnScreen.x - lenght;
			// (x-x0)/(x1-x0) = (y-y0)/(y1-y0)
			int y = (x - startOnScreen.x) * (realEnd.y - startOnScreen.y)
					/ (realEnd.x - startOnScreen.x) + startOnScreen.y;
			return new Point(x, y);
		}
	}

	/** 动画每步处理 */
	private class TimerHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			index++;
			Point tPoint = calculatePoint(index);
			int oldDiffX = realEnd.x - startOnScreen.x;
			int oldDiffY = realEnd.y - startOnScreen.y;
			int newDiffX = realEnd.x - tPoint.x;
			int newDiffY = realEnd.y - tPoint.y;
			// Each axis test requires the remaining distance to keep the sign of the original one,
			// zero allowed; an original distance of 0 must stay 0. In the example above, step 2
			// gives x 120, leaving -20 against an original 100, so the timer stops.
			if (!timeOver
					&& (oldDiffX < 0 || newDiffX >= 0) && (oldDiffX > 0 || newDiffX <= 0)
					&& (oldDiffY < 0 || newDiffY >= 0) && (oldDiffY > 0 || newDiffY <= 0)) {
				// 尚未越过终点
				currentPoint = tPoint;
			} else {
				// 已越过终点
				timer.stop();
				// Null makes paintComponent draw nothing, but the panel stays visible until
				// stopAnimate is called.
				currentPoint = null;
			}
			repaint();
		}
	}

	public BufferedImage getAnimateImage() {
		return animateImage;
	}

	public void setAnimateImage(BufferedImage animateImage) {
		this.animateImage = animateImage;
	}

	public void setEndOnScreen(Point endOnScreen) {
		this.endOnScreen = endOnScreen;
	}

	public Point getEndOnScreen() {
		return endOnScreen;
	}

	public void setStartOnScreen(Point startOnScreen) {
		this.startOnScreen = startOnScreen;
	}
}
