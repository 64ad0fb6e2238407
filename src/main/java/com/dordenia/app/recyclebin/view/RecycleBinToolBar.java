/*
 * Builds a transparent strip with clear, delete and restore buttons on the left and a
 * right-aligned tip label, taking texts, images, fonts, colours and spacing from the shared
 * UIAdapterUtil instance. init creates and adds the components and installs ToolBarLayoutManager,
 * whose layoutContainer reads the same fields to place each one by absolute bounds whenever the
 * panel is laid out. addListener attaches one ActionListener to all three buttons.
 */
package com.dordenia.app.recyclebin.view;

import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 类名称：RecycleBinToolBar<br>
 * 内容摘要：回收站工作条
 */
public class RecycleBinToolBar extends JPanel {

	private JLabel labelTip;// 提示信息
	private OToolBarButton btnClear;// 清空按钮
	private OToolBarButton btnDel;// 删除按钮
	private OToolBarButton btnRestore;// 还原按钮
	private UIAdapterUtil adapterUtil;
	/**
	 * Base spacing unit; the left margin, the gaps between buttons and the right margin are each
	 * four of these.
	 */
	private int space;
	Font tipFont;

	/**
	 * 初始化界面
	 */
	public RecycleBinToolBar() {
		init();
	}

	/**
	 * 初始化面板组件
	 */
	private void init() {
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		tipFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		setLayout(new ToolBarLayoutManager());
		setOpaque(false);

		// 创建按钮
		btnClear = LayoutUtil.createCtrlButton(
				adapterUtil.getLocalString("Button_Clear"),
				new Image[] { adapterUtil.getLocalImage("/clear_enabled.png"),
						adapterUtil.getLocalImage("/clear_disabled.png") },
				"clear");
		btnDel = LayoutUtil.createCtrlButton(
				adapterUtil.getLocalString("Button_Del_Permant"),
				new Image[] { adapterUtil.getLocalImage("/delete_enabled.png"),
						adapterUtil.getLocalImage("/delete_disabled.png") },
				"delete");
		btnRestore = LayoutUtil.createCtrlButton(
				adapterUtil.getLocalString("Button_Restore"),
				new Image[] {
						adapterUtil.getLocalImage("/restore_enabled.png"),
						adapterUtil.getLocalImage("/restore_disabled.png") },
				"restore");

		// The localized tip is a format pattern into which the retention day count is filled, so
		// that count also affects the label width computed in layoutContainer.
		labelTip = new JLabel(String.format(adapterUtil.getLocalString("Recycle_Tip_DeleteData"),OISEditorProcessor.getRecycleBinMaxRetentionDays()));
		labelTip.setIcon(new ImageIcon(adapterUtil.getLocalImage("tip.png")));
		labelTip.setHorizontalAlignment(JLabel.RIGHT);
		labelTip.setFont(tipFont);
		labelTip.setForeground(adapterUtil.getGlobalColor("BLACK"));
		// 添加组件
		add(btnClear);
		add(btnDel);
		add(btnRestore);
		add(labelTip);
	}

	/**
	 * 添加监听
	 *
	 * @param l
	 */
	public void addListener(EventListener l) {
		// The argument must implement ActionListener or the cast throws ClassCastException; the
		// same instance receives events from all three buttons.
		btnClear.addActionListener((ActionListener)l);
		btnDel.addActionListener((ActionListener)l);
		btnRestore.addActionListener((ActionListener)l);
	}

	/**
	 * 类描述：自定义布局管理器
	 *
	 *            用户除了要实现addLayoutComponent和removeLayoutComponent方法，layoutContainer方法，另外还要实现preferredLayoutSize和minimumLayoutSize方法。这两个方法的区别在于一个定义理想布局，另一个定义最小布局。
	 */
	class ToolBarLayoutManager implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		/**
		 * 默认为preferredLayoutSize，返回一个大小的实例，不能为空
		 */
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// A 0x0 size is reported as preferred and, through minimumLayoutSize, as minimum, so
			// the toolbar's size is set by its parent container rather than by its contents.
			return new Dimension();
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			// Example with space 5: the clear button starts at x 20, and if it is 80 wide, delete
			// starts at 20 + 80 + 20 = 120. All three buttons take btnClear's preferred height and
			// are centred vertically on it.
			int width = parent.getWidth();
			//按钮前间距
			int offsetx = space * 4;
			//按钮垂直居中
			int offsety = (parent.getHeight() - btnClear.getPreferredSize().height) / 2;
			//清空按钮
			btnClear.setBounds(offsetx, offsety, btnClear.getPreferredSize().width, btnClear.getPreferredSize().height);
			offsetx += btnClear.getPreferredSize().width;
			//间距
			offsetx += space * 4;

			btnDel.setBounds(offsetx, offsety, btnDel.getPreferredSize().width, btnClear.getPreferredSize().height);
			offsetx += btnDel.getPreferredSize().width;
			//间距
			offsetx += space * 4;

			btnRestore.setBounds(offsetx, offsety, btnRestore.getPreferredSize().width, btnClear.getPreferredSize().height);
			offsetx += btnRestore.getPreferredSize().width;
			//间距
			offsetx += space * 4;

			// The label's width is the measured text width plus 100 pixels and its height is the
			// font height plus two spacing units. It is placed from the right edge and centred on
			// its own height, independent of where the buttons end.
			int labelW = adapterUtil.getStringW(tipFont, labelTip.getText()) + 100;
			int labelH = adapterUtil.getStringH(tipFont) + space * 2;
			offsety = (parent.getHeight() - labelH) / 2;
			labelTip.setBounds(width - space * 4 - labelW, offsety, labelW, labelH);
		}

	}
}
