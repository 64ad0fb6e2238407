/*
 * Animated busy indicator that draws eight dots on a circle centred in the panel. Each paint draws
 * the current frame and starts an 80 ms Swing Timer if it is stopped. Each tick advances curI,
 * wraps it by the mode's frame count and repaints. Removing the panel from its ancestor, a
 * hierarchy change that hides it, hiding the component or any change away from an old ancestor
 * stops the timer and resets the frame. The next paint starts the timer again.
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

/**
 * 等待界面转圈动画控件
 * 
 * 
 */
public class OWaitCycle extends JPanel {
	private Color bgColor;  // 底色
	private Color foreColor;  // 前景色

	private CycleMode mode;  // 显示模式

	/**
	 * Ranges from 0 to the mode's frame count minus one.
	 */
	private int curI;  // 标识帧编号

	private Timer timer;

	protected RenderingHints hints = null;  // 显示效果的设置

	private BufferedImage bgImage;  // 背景图片
	
	/**
	 * Applies only when positive and smaller than the panel's short side.
	 */
	private int cycleSize;  // 控件显示直径(默认为控件短边长)
	/**
	 * When null, the dot diameter is a quarter of the circle size.
	 */
	private Integer pointSize;  // 点直径(默认为控件短边长/4)

	/**
	 * 构造函数
	 */
	public OWaitCycle() {
		this.bgColor = new Color(217, 217, 217);
		this.foreColor = Color.WHITE;
		this.mode = CycleMode.POINT_CYCLE;
		this.curI = 0;

		init();
	}

	/**
	 * 构造函数
	 * @param bgColor 底色
	 * @param foreColor 前景色
	 */
	public OWaitCycle(Color bgColor, Color foreColor) {
		this.bgColor = bgColor;
		this.foreColor = foreColor;
		this.mode = CycleMode.POINT_CYCLE;
		this.curI = 0;

		init();
	}

	/**
	 * 初始化函数
	 */
	private void init() {
		setOpaque(false);  // 不绘制背景
		timer = new Timer(80, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				curI++;
				// In POINT_CYCLE, curI 7 becomes 8 and wraps to 8 % 8 = 0.
				if (curI > mode.frameNum - 1) {  // 依帧方式显示，到达最后一帧后重新开始
					curI = curI % mode.frameNum;
				}
				repaint();
			}
		});

		this.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
			}

			public void ancestorRemoved(AncestorEvent event) {
				stopFlash();
			}

			public void ancestorMoved(AncestorEvent event) {
			}
		});
		this.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				// 控件不再显示时停止动画
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !e.getComponent().isShowing()) {
					stopFlash();
				}
			}
		});
		this.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				stopFlash();
			}
		});
		// A non-null old value means the panel left a parent.
		this.addPropertyChangeListener("ancestor", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getOldValue() != null) {
					stopFlash();
				}
			}
		});

		hints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	/**
	 * The frame is reset only when the timer was actually running.
	 */
	private void stopFlash() {
		if (this.timer.isRunning()) {
			this.timer.stop();
			curI = 0;
		}
	}

	/**
	 * 绘制
	 */
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);

		int size = this.getWidth() < this.getHeight() ? this.getWidth() : this.getHeight();
		if (size <= 0)
			return;

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHints(hints);
		
		if (0 < this.cycleSize && this.cycleSize < size) {
			size = this.cycleSize;
		}
		int baseX = (this.getWidth() - size) / 2;
		int baseY = (this.getHeight() - size) / 2;
		// 绘制底图
		if (this.bgImage != null) {
			g2d.drawImage(bgImage, 0, 0, null);
		}

		// One pixel is taken off so the outermost dots stay inside the size square.
		size = size - 1;
		int r = pointSize != null ? pointSize : size / 4; // 点的直径
		int o = size / 2; // 圆心
		double dt = 1 / Math.sqrt(2); // 45度角
		double[] xOff = { 0, dt, 1, dt, 0, -dt, -1, -dt };
		double[] yOff = { -1, -dt, 0, dt, 1, dt, 0, -dt };
		
		if (mode == CycleMode.SINGLE_CYCLE) {
			for (int i = 0; i < 8; i++) {
				// In SINGLE_CYCLE the first curI dots are lit: frame 0 lights none, and frame 8
				// lights all eight.
				Color c = i < curI ? this.foreColor : this.bgColor;
				// A null colour skips the dot, leaving the panel transparent there.
				if (c == null)
					continue;
				g2d.setColor(c);

				// Each dot centre sits on a radius of o - r/2. For size 100 (99 after the cut), r
				// = 24 and o = 49, so dot 0 lands at (37,0).
				int oneX = baseX + (int) (o + (o - r / 2) * xOff[i] - r / 2);
				int oneY = baseY + (int) (o + (o - r / 2) * yOff[i] - r / 2);
				g2d.fillOval(oneX, oneY, r, r);
			}
		} else {
			for (int i = 0; i < 8; i++) {
				Color c = i == curI ? this.foreColor : this.bgColor;
				if (c == null)
					continue;
				g2d.setColor(c);

				int oneX = baseX + (int) (o + (o - r / 2) * xOff[i] - r / 2);
				int oneY = baseY + (int) (o + (o - r / 2) * yOff[i] - r / 2);
				g2d.fillOval(oneX, oneY, r, r);
			}
		}
		// The animation starts only after the panel has been painted once.
		if (!this.timer.isRunning()) {
			this.timer.start();
		}
	}
	
	/**
	 * 获取底色
	 * @return 底色
	 */
	public Color getBgColor() {
		return bgColor;
	}
	
	
	/**
	 * 设置底色
	 * @param bgColor
	 */
	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * 获取前景色
	 * @return 前景色
	 */
	public Color getForeColor() {
		return foreColor;
	}

	/**
	 * 设置前景色
	 * @param foreColor 设置前景色
	 */
	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
	}

	/**
	 * 获取显示模式
	 * @return 显示模式
	 */
	public CycleMode getMode() {
		return mode;
	}

	/**
	 * 设置显示模式
	 * @param mode 显示模式
	 */
	public void setMode(CycleMode mode) {
		this.mode = mode;
	}
	
	public int getCycleSize() {
		return cycleSize;
	}
	
	public void setCycleSize(int cycleSize) {
		this.cycleSize = cycleSize;
	}

	public Integer getPointSize() {
		return pointSize;
	}
	
	public void setPointSize(Integer pointSize) {
		this.pointSize = pointSize;
	}

	/**
	 * 显示模式：点绕圈、单点绕圈
	 */
	public enum CycleMode {
		POINT_CYCLE(8),
		/**
		 * Nine frames let the ring show zero to eight lit dots.
		 */
		SINGLE_CYCLE(9);

		int frameNum;

		CycleMode(int frameNum) {
			this.frameNum = frameNum;
		}

		public int getFrameNum() {
			return frameNum;
		}
	}
}
