/*
 * Draws a waiting spinner of eight dots around a circle, animated by an 80 ms Swing Timer that
 * advances curI and repaints. The timer is started from paintComponent whenever it is not running.
 * Ancestor removal, a hierarchy change that stops showing, componentHidden and an
 * ancestor-property change away from a non-null old value all call stopFlash. As a result the
 * animation runs only while the component is actually being painted.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class OWaitCycle extends JPanel {

	private Color bgColor = new Color(0xd9d9d9);

	// 圆圈颜色
	private Color foreColor = Color.WHITE;

	/**
	 * POINT_CYCLE lights the single dot at curI. SINGLE_CYCLE lights every dot below curI, and its
	 * 9 frames step from no dots to all eight.
	 */
	private CycleMode mode = CycleMode.POINT_CYCLE;

	// 当前转到第几个圈圈
	private int curI = 0;

	private Timer timer;

	/** Smoothes the font for various resolutions */
	protected RenderingHints hints = null;

	private BufferedImage bgImage;

	// 圆圈尺寸，默认使用组件大小
	private int cycleSize;

	public OWaitCycle() {
		init();
	}

	public OWaitCycle(Color bgColor, Color foreColor) {
		super();
		this.bgColor = bgColor;
		this.foreColor = foreColor;
		init();
	}

	private void init() {
		setOpaque(false);
		timer = new Timer(80, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// curI wraps after the mode's last frame. In POINT_CYCLE, 7 becomes 8, which gives
				// 8 % 8 = 0.
				curI++;
				if (curI > mode.frameNum - 1) {
					curI = curI % mode.frameNum;
				}
				repaint();
			}
		});

		addAncestorListener(new AncestorListener() {

			@Override
			public void ancestorAdded(AncestorEvent event) {
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
				stopFlash();
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}
		});

		addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					if (!e.getComponent().isShowing()) {
						stopFlash();
					}
				}
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				stopFlash();
			}
		});

		addPropertyChangeListener("ancestor", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getOldValue() != null) {
					stopFlash();
				}
			}
		});

		hints = new RenderingHints(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);

	}

	/**
	 * The index is reset only when a running timer is stopped, so the next paint restarts the
	 * animation from the first frame.
	 */
	private void stopFlash() {
		if (timer.isRunning()) {
			timer.stop();

			curI = 0;
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// The spinner fits the smaller side; a zero-size component paints nothing and never starts
		// the timer.
		int size = getWidth() < getHeight() ? getWidth() : getHeight();

		if (size <= 0)
			return;

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHints(hints);

		if (0 < cycleSize && cycleSize < size) {
			size = cycleSize;
		}

		// These offsets centre the square in the component.
		int baseX = (getWidth() - size) / 2;
		int baseY = (getHeight() - size) / 2;

		if (bgImage != null) {
			g2d.drawImage(bgImage, 0, 0, null);
		}

		// The side is reduced by one, r is the dot diameter and o is half the side; dot centres
		// sit on a circle of radius o - r/2. For a 40-pixel side, the values are size 39, r 9 and
		// o 19, and the top dot is drawn at (baseX+15, baseY+0).
		size--;

		int r = size / 4;
		int o = size / 2;
		double dt = 1 / Math.sqrt(2);
		// Unit offsets for eight positions clockwise from the top; dt is the diagonal component of
		// a unit vector at 45 degrees.
		double xOff[] = new double[] { 0, dt, 1, dt, 0, -dt, -1, -dt };
		double yOff[] = new double[] { -1, -dt, 0, dt, 1, dt, 0, -dt };

		if (this.mode == CycleMode.SINGLE_CYCLE) {
			for (int i = 0; i < 8; i++) {
				Color c = (i < curI) ? foreColor : bgColor;
				// A null colour leaves that dot undrawn.
				if (c != null) {
					g2d.setColor(c);

					int oneX = baseX
							+ (int) (o + (o - r / 2) * xOff[i] - r / 2);
					int oneY = baseY
							+ (int) (o + (o - r / 2) * yOff[i] - r / 2);
					g2d.fillOval(oneX, oneY, r, r);
				}
			}
		} else {
			for (int i = 0; i < 8; i++) {
				Color c = (i == curI) ? foreColor : bgColor;
				if (c != null) {
					g2d.setColor(c);

					int oneX = baseX
							+ (int) (o + (o - r / 2) * xOff[i] - r / 2);
					int oneY = baseY
							+ (int) (o + (o - r / 2) * yOff[i] - r / 2);
					g2d.fillOval(oneX, oneY, r, r);
				}
			}
		}

		// Starting here means each repaint after a stop resumes the animation.
		if (!(timer.isRunning())) {
			timer.start();
		}
	}

	public enum CycleMode {
		POINT_CYCLE(8), SINGLE_CYCLE(9);

		int frameNum;

		private CycleMode(int frameNum) {
			this.frameNum = frameNum;
		}

		public int getFrameNum() {
			return frameNum;
		}

	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public Color getForeColor() {
		return foreColor;
	}

	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
	}

	public CycleMode getMode() {
		return mode;
	}

	public void setMode(CycleMode mode) {
		this.mode = mode;
	}

	public int getCycleSize() {
		return cycleSize;
	}

	public void setCycleSize(int cycleSize) {
		this.cycleSize = cycleSize;
	}

}
