package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.plaf.OSimpleTextFieldUI;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * 简单文本框
 */
public class OSimpleTextField extends JTextField
{
	/**
	 * @Fields uiClassID : uiClassID
	 */ 
	private static final String uiClassID = "OSimpleTextFieldUI";

	/**
	 * @serialVersionUID : 序列化ＩＤ
	 */
	private static final long serialVersionUID = -6497888280847098839L;

	private Font defaultFont;

	/**
	 * Only a no-argument constructor, so text is set afterwards through setText.
	 */
	public OSimpleTextField()
	{
			initComp();
	}
	/**
	 * @Title: initComp
	 * @Description: 初始化字体、颜色和边框
	 * @param 
	 * @return void
	 */
	private void initComp()
	{
		defaultFont = new Font("微软雅黑",Font.PLAIN,16);
		this.setFont(defaultFont);
		// The foreground comes from the global color table under the key "BLACK".
		this.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
		// Not opaque, so the UI paints the background. The empty border adds 8 px top and bottom
		// and 6 px at the sides.
		this.setOpaque(false);
		this.setBorder(BorderFactory.createEmptyBorder(8,6,8,6));
	}
	
	/**
	 * @Title： setUI
	 * @Description: 设置文本框的UI类
	 * @param @param ui 文本框的UI类
	 * @return void
	 */
	public void setUI(OSimpleTextFieldUI ui)
    {
		super.setUI(ui);
	}

	/**
	 * @Title： getUI
	 * @Description: 获取UI类
	 * @param @return UI
	 * @return OSimpleTextFieldUI
	 */
	public OSimpleTextFieldUI getUI()
	{
		return (OSimpleTextFieldUI) ui;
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
	
	/**
	 * @Title： setFont
	 * @Description: 设置字体
	 * @param @param f　字体
	 * @return void
	 */
	public void setFont(Font f)
	{
       // Plain delegation; initComp's setFont call passes through here.
       super.setFont(f);	
	}

	/**
	 * @Title： setText
	 * @Description: 设置文本框中的内容
	 * @param @param text 文本内容
	 * @return void
	 */
	public void setText(String text)
	{
		super.setText(text);
	}
}
