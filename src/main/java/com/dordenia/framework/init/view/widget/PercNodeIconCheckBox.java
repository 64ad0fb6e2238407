/*
 * Builds a panel that shows a node's icon with the node name below it, either as a checkbox label
 * or as a plain label. The constructor with arguments stores the node and its flags, then calls
 * init, which loads a clicked and a normal icon, adds the child components and computes itemWidth
 * and itemHeight. The inner layout manager places the children using those sizes and the shared
 * space value. Checkbox toggles go through itemStateChanged into setSelected, which swaps the
 * shown icon and mirrors the state into the node parameter, then call the selectChanged hook.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.widget.model.PercNodeParam;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PercNodeIconCheckBox extends JPanel implements ItemListener
{
	private PercNodeParam nodeParam;
	private String name ;

	private java.awt.Image icon ;
	/**
	 * Index 0 holds the clicked image and index 1 the normal image; imageIcons is built from these
	 * in the same order, so the two arrays must stay aligned.
	 */
	private java.awt.Image[] icons;
	private ImageIcon[] imageIcons;// 由Image转换成的ImageIcon，[0]为选中图标，[1]为未选中图标

	private OCheckBox active;

	private JLabel iconLabel;
	private JLabel showItemName; // 显示节点名称（不显示checkbox时使用）
	private int itemWidth;
	private int itemHeight;
	private boolean selected;
	private boolean enable;
	private boolean showCheckBox;

	private Color textColor;
	/**
	 * Gap used for padding in the size math and the layout; it is the global SPACING size plus
	 * one.
	 */
	private int space;

	private UIAdapterUtil adapter;
	private String iconPath;
	/**
	 * Does not call init, so nodeParam, icons, labels and the checkbox stay null and the layout
	 * and setSelected cannot be used on an instance built this way.
	 */
	public PercNodeIconCheckBox()
	{
		adapter=UIAdapterUtil.getInstance();
	}

	/**
	 * 创建节点图标选择项.
	 *
	 * @param nodeParam
	 * @param selected
	 * @param enable
	 * @param showCheckBox
	 */
	public PercNodeIconCheckBox(PercNodeParam nodeParam,
			boolean selected,boolean enable,boolean showCheckBox)
	{
		adapter=UIAdapterUtil.getInstance();
		this.nodeParam=nodeParam;
		this.selected=selected;
		this.showCheckBox=showCheckBox;
		this.enable=enable;
		init();
	}

	/**
	 * Must run after nodeParam and the selected, enable and showCheckBox flags are set, because it
	 * reads all of them.
	 */
	private void init()
	{
		// 根据节点id格式化图标路径
		iconPath="init/setnode/%s.png";
		name=nodeParam.getNodeName();

		icons=new Image[2];
		icons[0]=adapter.getGlobalImage(String.format(iconPath, nodeParam.getNodeId()+"_click"));//获取点击时的节点图标
		icons[1]=adapter.getGlobalImage(String.format(iconPath, nodeParam.getNodeId()));//获取没点击时的节点图标
		if (selected)
		{
			icon=icons[0];
		}else
		{
			icon=icons[1];
		}
		// Set before the layout is installed because layoutContainer and the size computation
		// below both read it.
		space = adapter.getGlobalBaseSize("SPACING") + 1;

		this.setLayout(new LifeDomainItemLayout());
		this.setBackground(null);
		this.setOpaque(false);

		// 由Image转换成ImageIcon
		imageIcons=new ImageIcon[]{	new ImageIcon(icons[0]),new ImageIcon(icons[1])};

		iconLabel=new JLabel();
		ImageIcon imageicon = null;
		if(selected)
		{
			imageicon=imageIcons[0];
		}
		else
		{
			imageicon=imageIcons[1];
		}
		iconLabel.setIcon(imageicon);

		iconLabel.setOpaque(false);
		this.add(iconLabel);

		// The checkbox is always created, even when it is not added, because the width and height
		// math below reads its icon size.
		active = new OCheckBox();
		if (showCheckBox) {
			active.setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
			active.setText(name);
			active.setSelected(selected);
			active.setEnabled(enable);
			active.setOpaque(false);
			active.addItemListener(this);
			this.add(active);
		}else {
			setShowItemName(new JLabel(name));
			getShowItemName().setOpaque(false);
			getShowItemName().setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
			this.add(getShowItemName());
		}

		FontMetrics fm = getFontMetrics(adapter
				.getGlobalFont("BODY_FONT"));

		// Width example: name width 40, checkbox icon 16, space 5 gives 40+16+10=66; with a
		// 48-wide icon 66 wins and itemWidth becomes 66+10=76, otherwise the icon width plus
		// 2*space is used.
		int activeWidth = 0;
		activeWidth = fm.stringWidth(name)
				+ active.getIcon().getIconWidth() + 2 * space;

		if (activeWidth > icon.getWidth(null)) {

			setItemWidth(activeWidth + 2 * space);

		} else {

			setItemWidth(icon.getWidth(null) + 2 * space);

		}
		// The taller of the text line and the checkbox icon sits under the image: text height 17
		// against icon 16 with a 48-high image and space 5 gives 48+17+10=75.
		if (fm.getHeight() > active.getIcon().getIconHeight()) {

			setItemHeight(icon.getHeight(null) + fm.getHeight()
					+ 2 * space);

		} else {

			setItemHeight(icon.getHeight(null)
					+ active.getIcon().getIconHeight() + 2 * space);

		}
	}

	/*
	 * 监听checkbox事件的改变
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// For a checkbox the event item is the checkbox itself, so this check drops events from
		// any other source registered on this listener.
		Object obj = e.getItem();
		// 只处理本组件的checkbox事件
		if(!obj.equals(getActive())){
			return;
		}
		if (getActive().isSelected())
		{
			setSelected(true);
		}
		else
		{
			setSelected(false);
		}
			selectChanged();
	}

	/**
	 * Empty hook called after each checkbox toggle, after setSelected has updated the icon and the
	 * node parameter; subclasses override it to react.
	 */
	public void selectChanged()
	{
	}

	public java.awt.Image getIcon() {
		return icon;
	}
	public void setIcon(java.awt.Image icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Writes the selection into nodeParam as its enabled flag and swaps the label icon; it does
	 * not change the checkbox's own state or the icon field.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		nodeParam.setEnabled(selected);
		if (selected)
		{
			// 选中时显示点击图标
			iconLabel.setIcon(imageIcons[0]);

		}
		else
		{
			// 未选中时显示普通图标
			iconLabel.setIcon(imageIcons[1]);
		}
	}
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
		if (getActive()!=null) {
			getActive().setEnabled(enable);
		}
	}
	public int getItemWidth() {
		return itemWidth;
	}
	public int getItemHeight() {
		return itemHeight;
	}
	public PercNodeParam getNodeParam() {
		return nodeParam;
	}
	public OCheckBox getActive() {
		return active;
	}
	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}


	//自定义该类的layout实现自定义的layout布局
	public class LifeDomainItemLayout implements LayoutManager
	{

		public void addLayoutComponent(String name, Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		/**
		 * Reports a fixed 1000 by 1000 size whatever the children are; minimumLayoutSize returns
		 * the same value.
		 */
		public Dimension preferredLayoutSize(Container parent) {

			// 返回指定窗体优先的大小
			Dimension dim = new Dimension(1000,1000);

			return dim;
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return preferredLayoutSize(parent);
		}

		/**
		 * Positions children absolutely: with the example sizes the icon label sits at y=5 with
		 * height 48, and the name component at y=48+10=58 with height 75-48-10=17, both as wide as
		 * itemWidth.
		 */
		public void layoutContainer(java.awt.Container parent)
		{
			// 设置图标面板的位置
			iconLabel.setLocation(0, space);
			iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
			iconLabel.setSize(getItemWidth(), icon.getHeight(null));
			iconLabel.setPreferredSize(new Dimension(getItemWidth(), icon
					.getHeight(null)));
			if (showCheckBox) {
				// 设置名称面板的位置
				getActive().setLocation(0,icon.getHeight(null) + 2 * space);
				getActive().setHorizontalAlignment(SwingConstants.CENTER);
				getActive().setSize(getItemWidth(),itemHeight- icon.getHeight(null)- 2* space);
				getActive().setPreferredSize(new Dimension(getItemWidth(), itemHeight- icon.getHeight(null)- 2
						* space));
			}else {
				// 设置名称面板的位置
				getShowItemName().setLocation(0,
						icon.getHeight(null) + 2 * space);
				getShowItemName().setHorizontalAlignment(SwingConstants.CENTER);
				getShowItemName().setSize(getItemWidth(),
						itemHeight - icon.getHeight(null) - 2 * space);
			}

			revalidate();
			repaint();
		}

	}

	public JLabel getShowItemName() {
		return showItemName;
	}

	public void setShowItemName(JLabel showItemName) {
		this.showItemName = showItemName;
	}

}
