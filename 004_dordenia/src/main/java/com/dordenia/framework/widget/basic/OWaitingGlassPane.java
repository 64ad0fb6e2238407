/*
 * Covers a JFrame's layered pane with a half-transparent dark sheet and a rounded box showing a
 * loading message, while stopping input from reaching the components beneath. The constructor
 * sizes the pane to the adapter's frame size and adds it to the layered pane of the given
 * component's window. It then installs empty listeners so mouse and key events end here. Calling
 * setVisible(false) also takes the pane out of the layered pane.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class OWaitingGlassPane extends JComponent {

	private JFrame parentFrame = null;

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private String text = adapterUtil.getGlobalString("Widget_Wait_Loading");

	/**
	 * 构造函数
	 * 
	 * @param c
	 */
	public OWaitingGlassPane(Component c) {
		Dimension dim = adapterUtil.getFrameSize();
		// The given component must already sit inside a JFrame; otherwise the cast here or the add
		// below throws.
		parentFrame = (JFrame) SwingUtilities.getWindowAncestor(c);
		this.setLayout(null);
		setOpaque(false);
		setMinimumSize(dim);
		setBounds(0, 0, (int) dim.getWidth(), (int) dim.getHeight());
		setBackground(Color.DARK_GRAY);
		setVisible(false);

		// Layer 30000 lies above every standard JLayeredPane layer (the highest, DRAG_LAYER, is
		// 400), so the sheet also covers popups in this layered pane.
		parentFrame.getLayeredPane().add(this, new Integer(0x7530));
		// 防止鼠标事件的传递
		this.addMouseListener(new MouseAdapter() {
		});
		this.addMouseMotionListener(new MouseMotionAdapter() {
		});
		this.addKeyListener(new KeyAdapter() {
		});
		// With Tab traversal off and focus taken on show, key strokes land in the empty key
		// listener instead of moving focus to covered fields.
		this.setFocusTraversalKeysEnabled(false);
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				requestFocusInWindow();
			}
		});
	}

	/**
	 * 重载setVisible，隐藏时从父视图移除
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible) {
			// Hiding detaches the pane from the frame's layered pane.
			parentFrame.getLayeredPane().remove(this);
		}
	}

	/**
	 * 绘制玻璃板，像是图片放到逻辑层上面
	 * 
	 * @param g
	 *            java.awt.Graphics
	 */
	protected void paintComponent(Graphics g) {
		// 设置半透明次层效果
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// 创建一个半透明的AlphaComposite对象
		AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.5f);
		// 获取原始的Composite对象
		Composite composite = g2.getComposite();
		// 设置新的Composite对象
		g2.setComposite(alpha);
		// 绘制半透明的矩形
		g2.setColor(getBackground());
		// The pane is placed at 0,0, so its own x and y equal the origin and the fill covers the
		// whole pane.
		g2.fillRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
		// 设置回原始的Composite对象
		g2.setComposite(composite);
		// Only the copy is disposed; the message box below is drawn on the caller's Graphics
		// without the half-alpha composite.
		g2.dispose();

		// The box uses integer thirds and eighths; on 1200x900 it sits at (400,300) and is 400
		// wide by 112 high.
		RoundRectangle2D r2d = new RoundRectangle2D.Double(this.getWidth() / 3, this.getHeight() / 3, this.getWidth() / 3, this.getHeight() / 8, 10, 10);
		Area showText = new Area(r2d);
		OriPainter.fillAreaWithSingleColor(g, showText, UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		OriPainter.drawStringInArea(g, UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"), showText, this.getText(), UIAdapterUtil.getInstance().getGlobalColor(
				"WHITE"));

		// 绘制子控件
		super.paintChildren(g);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
