/*
 * Draws a split-pane divider as a coloured strip with one triangle button, and toggles the pane
 * between two stored divider positions when the button is clicked. The field right picks both the
 * icon set (right or left, each with normal, hover and pressed images) and which stored location
 * the next toggle restores. Mouse handlers swap the image by pointer state and repaint. A click
 * inside rect flips right, moves the divider and notifies OSplitPaneUI listeners with a
 * HorizontalFolderEvent.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

public class OSplitPaneDriver extends BasicSplitPaneDivider implements MouseInputListener {
	/**
	 * 小三角形图像,用于表示左边还是右边的图形
	 */
	private BufferedImage image;

	/**
	 * SplitPane左边区域占得位置，用于复原
	 */
	private int splitPaneLocation;
	/**
	 * SplitPane右边区域占得位置，用于复原
	 */
	private int splitPaneRight;

	/**
	 * 判断当前方向
	 */
	boolean right;

	/**
	 * 用户处理点击事件的矩形区域
	 */
	private Rectangle rect;

	private UIAdapterUtil uIAdapterUtil;
	
	private OSplitPaneUI ui;

	/**
	 * 绘图的Icon高度
	 */
	private int tabIconH;

	/**
	 * Registers itself for mouse and motion events; the hit rect built here uses the height at
	 * construction time and is rebuilt in setBounds once layout gives a real size.
	 */
	public OSplitPaneDriver(OSplitPaneUI ui, boolean right) {
		super(ui);
		this.ui=ui;
		uIAdapterUtil = UIAdapterUtil.getInstance();

		addMouseListener(this);
		addMouseMotionListener(this);
		this.setDividerSize(0);
		this.setBorder(null);
		this.right = right;

		//获取热点图像的高度
		Image tabIcon = uIAdapterUtil.getLocalImage("/explorer/content/trimark/last.png");
		tabIconH = tabIcon.getHeight(null);

		if (this.right) {
			image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right.png");
		} else {
			image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left.png");
		}

		int height = this.getHeight();
		// Places the button below the centre by half an icon height: height 200 and tabIconH 20
		// give (200 - 20) / 2 + 20 = 110, the same formula paint uses, so the hit rect lies on the
		// drawn image.
		int y = (height - tabIconH) / 2 + tabIconH;

		rect = new Rectangle(0, y, image.getWidth(), image.getHeight());
	}

	
	/**
	 * Rebuilds the hit rect for every new size so clicks still match where paint draws the image.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		int offsety = (height - tabIconH) / 2 + tabIconH;
			
		rect = new Rectangle(0, offsety, image.getWidth(), image.getHeight());
	}


	/**
	 * Fills the whole divider with BACKGROUND_CYAN and draws the current image at x 0; no
	 * base-class painting is done.
	 */
	public void paint(Graphics g) {
		int height = this.getHeight();
		int width = this.getWidth();

		g.setColor(uIAdapterUtil.getLocalColor("BACKGROUND_CYAN"));
		g.fillRect(0, 0, width, height);

		//绘制按钮
		int y = (height - tabIconH) / 2 + tabIconH;

		g.drawImage(image, 0, y, this);
	}

	/**
	 * 修改右边分隔方向
	 */
	public void setRight(Object source) {
		// Flipping to right restores splitPaneLocation and flipping to left restores
		// splitPaneRight; each is 0 until its setter is called, which moves the divider to
		// position 0.
		right = !right;
		if (right) {
			image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right.png");
			this.splitPane.setDividerLocation(splitPaneLocation);
		} else {
			image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left.png");
			this.splitPane.setDividerLocation(splitPaneRight);
		}
		// Listeners get the new direction after the divider has moved.
		ui.fireHorizontalFolded(new HorizontalFolderEvent(source,right));
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));

	}

	/**
	 * 如果在图片上点击,转换当前分隔模式，即从左到右切换，从右到左切换
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
		// isMetaDown is true for right-button events, so right clicks change nothing and don't
		// repaint.
		if (e.isMetaDown()) {
			return;
		}
		//按钮区域判断
		if (rect.contains(e.getPoint())) {
			// The driver itself is the event source.
			this.setRight(this);
		}
		this.repaint();
	}

	public void mousePressed(MouseEvent e) {
		//is to right mouse click
		if (e.isMetaDown()) {
			return;
		}
		// is in button  area
		if (rect.contains(e.getPoint())) {
			// from left to right push button
			if (right) {
				// The pressed image shows only while the press is inside the button; mouseReleased
				// then switches to the hover image.
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right_press.png");
			}
			// from right to left push button
			else {
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left_press.png");
			}
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		this.repaint();
	}

	public void mouseReleased(MouseEvent e) {
		// is  to right mouse click
		if (e.isMetaDown()) {
			return;
		}
		// is  in button area
		if (rect.contains(e.getPoint())) {
			// from left to right
			if (right) {
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right_hover.png");
			}
			// from right to left
			else {
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left_hover.png");
			}
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));

		}
		this.repaint();
	}

	public void mouseEntered(MouseEvent e) {
		// 移除分隔条上除自身以外的MouseListener和MouseMotionListener
		Component[] components = this.splitPane.getComponents();
		if (components != null && components.length > 0) {
			for (int i = 0; i < components.length; i++) {
				Component com1 = components[i];
				if (com1 instanceof OSplitPaneDriver) {
					MouseMotionListener[] mouseMotionListeners = com1.getMouseMotionListeners();
					MouseListener[] mouseListeners = com1.getMouseListeners();

					if (mouseMotionListeners != null && mouseMotionListeners.length > 0) {
						for (int j = 0; j < mouseMotionListeners.length; j++) {
							MouseMotionListener mouseMotionListener = mouseMotionListeners[j];
							if (!(mouseMotionListener instanceof OSplitPaneDriver)) {
								com1.removeMouseMotionListener(mouseMotionListener);
							}
						}
					}

					if (mouseListeners != null && mouseListeners.length > 0) {
						for (int j = 0; j < mouseListeners.length; j++) {
							MouseListener mouseListener = mouseListeners[j];
							if (!(mouseListener instanceof OSplitPaneDriver)) {
								com1.removeMouseListener(mouseListener);
							}
						}
					}

				}
			}
		}

		if (rect.contains(e.getPoint())) {//鼠标经过,没有点击按钮时
			// from left to right improve
			if (right) {
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right_hover.png");
			}
			// from right to left
			else {
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left_hover.png");
			}
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		this.repaint();
	}

	public void mouseExited(MouseEvent e) {
		//mouse exit        
		if (right) {//right img resotre
			image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right.png");
		} else {//left  img restore
			image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left.png");
		}

		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		this.repaint();
	}

	public void mouseDragged(MouseEvent e) {
	//do nothing     
	}

	public void mouseMoved(MouseEvent e) {
		// Hover image and hand cursor inside the button, normal image and default cursor
		// elsewhere, so crossing the rect edge updates the look.
		if (rect.contains(e.getPoint())) {
			// from left to right  improve
			if (right) {
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right_hover.png");
			}
			// right to left  improve
			else {
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left_hover.png");
			}
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		} else {
			//left to righ  normal
			if (right) {
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right.png");
			}
			//右到左 一般
			else {
				image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left.png");
			}
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		this.repaint();
	}


	/**
	 * 返回当前是否为右方向
	 */
	public boolean isRight() {
		return right;
	}

	/**
	 * 设置左分隔位置
	 */
	public void setSplitPaneLocation(int splitPaneLocation) {
		// Location that a toggle back to right restores.
		this.splitPaneLocation = splitPaneLocation;
	}

	/**
	 * 设置右分隔位置
	 */
	public void setSplitPaneRight(int splitPaneRight) {
		// Location that a toggle to left restores.
		this.splitPaneRight = splitPaneRight;
	}

}
