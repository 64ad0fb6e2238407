/*
 * Swing toolbar that starts with a left-aligned flow layout and, on the first addItem call,
 * switches to a two-column MigLayout holding a left panel and a right panel. Each public addItem
 * overload builds a MigLayout constraint string and passes it to the private addItem, which
 * creates the panels once and routes the component by alignment. How removeAll behaves depends on
 * whether those panels exist yet.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 *
 * <pre>
 * OToolBar
 * </pre>
 *
 * <pre>
 * 工具条：用addItem时分左、右两个区域，按对齐方式(SwingConstants.LEFT/RIGHT)把控件依次放入对应区域
 * </pre>
 *
 *
 */
@SuppressWarnings("serial")
public class OToolBar extends JToolBar {

	/** 左侧区域，控件自左向右排列 */
	private JPanel leftPane;
	/** 右侧区域，控件靠右排列 */
	private JPanel rightPane;
	private Image backgroundImage;

	/** addItem时两侧区域的列宽 */
	private String columns = "[grow,fill][fill]";

	public OToolBar() {
		init();
	}

	/**
	 * @param leftPercent 左侧区域所占宽度的百分比
	 * @param rightPercent 右侧区域所占宽度的百分比
	 */
	public OToolBar(int leftPercent, int rightPercent) {
		init();
		// Runs after init, but the panels are only built on the first addItem call, so these
		// percentages still apply; e.g. 70 and 30 give "[70%,fill][30%,fill]".
		columns = "[" + leftPercent + "%,fill][" + rightPercent + "%,fill]";
	}

	public void init() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
		setOpaque(false);
		setFloatable(false);
		setBorderPainted(false);
	}

	/**
	 * 第一次addItem时换成左右两个区域的布局；直接add的工具条保持流式布局
	 */
	private void initPanes() {
		// The column spec is read here, at the first addItem call.
		setLayout(new MigLayout("insets 0, gap 0, hidemode 3", columns, "[grow,fill]"));
		leftPane = new JPanel(new MigLayout("insets 0, gap 0, hidemode 3", "", "[grow,center]"));
		leftPane.setOpaque(false);
		rightPane = new JPanel(new MigLayout("insets 0, gap 0, hidemode 3, align right", "", "[grow,center]"));
		rightPane.setOpaque(false);
		// Cell 0 0 and cell 1 0 put the left and right panels into the first and second columns of
		// the column spec.
		super.addImpl(leftPane, "cell 0 0", -1);
		super.addImpl(rightPane, "cell 1 0", -1);
	}

	public void addItem(Component comp, int alignType) {
		addItem(comp, alignType, 0);
	}

	/**
	 * @param comp 控件
	 * @param alignType SwingConstants.RIGHT放入右侧区域，其余放入左侧区域
	 * @param space 与前一控件的间距
	 */
	public void addItem(Component comp, int alignType, int space) {
		addItem(comp, alignType, "gapleft " + space);
	}

	/**
	 * @param width 控件宽度，如"40%"，null为控件首选宽度
	 * @param height 控件高度，null为控件首选高度
	 */
	public void addItem(Component comp, int alignType, String width, String height) {
		addItem(comp, alignType, 0, width, height);
	}

	public void addItem(Component comp, int alignType, int space, String width, Object height) {
		// E.g. space 4, width "40%" and a null height give "gapleft 4, w 40%".
		String constraint = "gapleft " + space;
		if (width != null) {
			constraint += ", w " + width;
		}
		if (height != null) {
			constraint += ", h " + height;
		}
		addItem(comp, alignType, constraint);
	}

	public void addItem(Component comp, int alignType, int space, int width, String height) {
		addItem(comp, alignType, space, String.valueOf(width), height);
	}

	private void addItem(Component comp, int alignType, String constraint) {
		// A null leftPane means addItem has not run yet; both panels are created together.
		if (leftPane == null) {
			initPanes();
		}
		(alignType == SwingConstants.RIGHT ? rightPane : leftPane).add(comp, constraint);
		revalidate();
	}

	/**
	 * 清除两侧区域中的控件
	 */
	@Override
	public void removeAll() {
		// Before any addItem call, components sit directly on the bar. After it, only the panels'
		// contents are cleared, so the panels stay for later addItem calls.
		if (leftPane == null) {
			super.removeAll();
			return;
		}
		leftPane.removeAll();
		rightPane.removeAll();
		revalidate();
		repaint();
	}

	/**
	 * 背景图，按工具条尺寸缩放绘制
	 */
	public void setBackgroundImage(Image backgroundImage) {
		this.backgroundImage = backgroundImage;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (backgroundImage != null) {
			// Drawn after the default painting, stretched to the bar's current size.
			g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
		}
	}

	/**
	 * Any background color makes the bar opaque so the color is painted. init leaves the bar
	 * transparent.
	 */
	@Override
    public void setBackground(Color bg) {
        setOpaque(true);
        super.setBackground(bg);
    }

}
