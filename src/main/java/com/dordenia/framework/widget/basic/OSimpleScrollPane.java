package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.plaf.OSimpleScrollPaneUI;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * 简单滚动面板
 */
public class OSimpleScrollPane extends JScrollPane
{
	/**
	 * @Fields uiClassID : uiClassID
	 */ 
	private static final String uiClassID = "OSimpleScrollPaneUI";

	/**
	 * @Fields serialVersionUID : 序列化ID
	 */ 
	private static final long serialVersionUID = -6497888280847098839L;

	private Font defaultFont;

	/**
	 * Starts with no view; one can be set later through setViewportView.
	 */
	public OSimpleScrollPane()
	{
		init();
	}

	/**
	 * @param view
	 */
	public OSimpleScrollPane(Component view)
	{
		// Both scroll bars appear only when the view outgrows the viewport.
		super(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		init();
	}

	/**
	 * @Title： init
	 * @Description: 初始化函数
	 * @param 
	 * @return void
	 */
	private void init()
	{
		// Font and border apply to the pane itself, not to the view it scrolls.
		this.setOpaque(false);
		defaultFont = new Font("微软雅黑",Font.PLAIN,16);
		this.setFont(defaultFont);
		this.setBorder(BorderFactory.createEmptyBorder(8,6,8,6));
	}

	/**
	 * @Title： setUI
	 * @Description: 设置滚动面板的UI类
	 * @param @param ui 滚动面板的UI类
	 * @return void
	 */
	public void setUI(OSimpleScrollPaneUI ui)
	{
		super.setUI(ui);
	}

	/**
	 * @Title： getUI
	 * @Description: 获取UI类
	 * @param @return UI
	 * @return OSimpleScrollPaneUI
	 */
	public OSimpleScrollPaneUI getUI()
	{
		return (OSimpleScrollPaneUI) ui;
	}

	/**
	 * @Title： getUIClassID
	 * @Description: 获得ＵＩ名
	 * @param @return 类名称
	 * @return String
	 */
	public String getUIClassID()
	{
		return uiClassID;
	}
}
