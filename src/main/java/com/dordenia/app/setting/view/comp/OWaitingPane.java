/*
 * Covers the parent JFrame with an overlay filled with the BACKGROUND_BLUE color, showing a
 * centered message above a progress bar and blocking input to what lies below while shown. The
 * constructor sizes it to the frame size from UIAdapterUtil, adds it hidden to the frame's layered
 * pane and places its children. Callers show it with setVisible(true), update text or progress
 * through the accessors, and hide it, which also removes it from the layered pane.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OProgressBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * @title OWaitingPane
 * @description 等待指示器面板
 */
public class OWaitingPane extends JComponent
{
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private JFrame parentFrame = null;

	private String text = "";
	private JLabel label;

	private OProgressBar progressBar;
	private int space;
	private Color bgColor;

	/**
	 * c must already be inside a JFrame, since its window ancestor is cast to JFrame and used
	 * right away.
	 */
	public OWaitingPane(Component c)
	{
		text = adapter.getLocalString("Setting_OWaitingPane_Waiting");

		Dimension dim = UIAdapterUtil.getInstance().getFrameSize();
		parentFrame = (JFrame) SwingUtilities.getWindowAncestor(c);
		setLayout(null);
		setOpaque(false);
		setMinimumSize(dim);
		// Bounds are set before the children are placed, because their positions come from
		// getWidth and getHeight.
		setBounds(0, 0, (int) dim.getWidth(), (int) dim.getHeight());
		setVisible(false);
		// Layer 30000 is above the layered pane's standard layers, so the overlay paints over the
		// frame content.
		parentFrame.getLayeredPane().add(this, new Integer(30000));
		Font bodyfont = UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT");
		space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		bgColor = UIAdapterUtil.getInstance()
				.getGlobalColor("BACKGROUND_BLUE");

		Color colorTextFore = UIAdapterUtil.getInstance().getGlobalColor(
				"WHITE");
		Color colorProBg = UIAdapterUtil.getInstance().getGlobalColor(
				"SOFT_BLUE1");

		// 加载进度条
		progressBar = new OProgressBar();
		progressBar.setHasBorder(true);
		progressBar.getUIModel().setForegroundColor(colorTextFore);
		progressBar.getUIModel().setBackgroundColor(colorProBg);
		// The bar is half the width rounded down to a multiple of 4, centered, 6 pixels tall and
		// with its top at mid-height; an 800-pixel pane gives a 400-pixel bar at x 200.
		int maxWidth = getWidth() / 8 * 4;
		int offsetx = (getWidth() - maxWidth) / 2;
		int offsety = getHeight() / 2;
		progressBar.setBounds(offsetx, offsety, maxWidth, 6);
		// 标签
		label = new JLabel(text);
		label.setForeground(colorTextFore);
		label.setFont(bodyfont);
		label.setHorizontalAlignment(JLabel.CENTER);
		// The label sits directly above the bar at the same width, and its height is one text line
		// plus four spaces.
		int labelH = UIAdapterUtil.getInstance().getStringH(bodyfont);
		labelH += space * 4;
		label.setBounds(offsetx, offsety - labelH, maxWidth, labelH);
		add(label);
		add(progressBar);
		// 组件事件
		addMouseListener(new MouseAdapter()
		{
		});
		// With the empty mouse listener above, these empty listeners make this pane the target of
		// mouse and motion events over its area, so components beneath it get none while it is
		// shown.
		addMouseMotionListener(new MouseMotionAdapter()
		{
		});
		addKeyListener(new KeyAdapter()
		{
		});
		// Keeps Tab from moving focus out of the pane, which requests focus each time it is shown.
		setFocusTraversalKeysEnabled(false);
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent evt) {
				// 获得焦点
				requestFocusInWindow();
			}
		});
	}

	/**
	 * Hiding also detaches the pane from the layered pane; nothing in this class adds it back.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible)
		{
			parentFrame.getLayeredPane().remove(this);
		}
	}

	protected void paintComponent(Graphics g) {
		// The fill uses a copy of the Graphics so its color and hint changes stay local; children
		// are then painted on the original.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(bgColor);
		g2.fillRect(getX(), getY(), getWidth(), getHeight());
		g2.dispose();
		super.paintChildren(g);

	}

	public OProgressBar getProgressBar() {
		return progressBar;
	}

	public JLabel getLabel() {
		return label;
	}

	/**
	 * Keeps the text field and the label in step.
	 */
	public void setText(String text) {
		this.text = text;
		label.setText(text);
	}

}
