package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OSimpleButtonModel;
import com.dordenia.framework.widget.basic.plaf.OSimpleButtonUI;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * JButton using its own UI class ID and its own button model, which holds the two paint colors.
 */
public class OSimpleButton extends JButton
{
	/**
	 * @Fields uiClassID : uiClassID
	 */ 
	private static final String uiClassID = "OSimpleButtonUI";
	
	/**
	 * @Fields serialVersionUID : 序列化ID
	 */ 
	private static final long serialVersionUID = -6497888280847098839L;

	private Font defaultFont;

	/**
	 * @Fields cmodel : 按钮模型
	 */
	private OSimpleButtonModel cmodel = new OSimpleButtonModel();

	public OSimpleButton()
	{
		this(null, null, 0);
	}

	/**
	 * @param text
	 * @param type
	 */
	public OSimpleButton(String text,int type)
	{
		this(text, null, type);
	}

	/**
	 * @param icon
	 */
	public OSimpleButton(Icon icon)
	{
		this(null, icon, 0);
	}

	/**
	 * @param text
	 * @param icon
	 * @param type
	 */
	public OSimpleButton(String text, Icon icon,int type)
	{
		super(text, icon);
		
		init(type);
	}
	
	/**
	 * @Title： init
	 * @Description: 初始化函数
	 * @param @param type 0---默认按钮，1---灰色按钮
	 */
	private void init(int type)
	{
		// Replaces the model the JButton constructor installed, so the UI and getModel both use
		// cmodel.
		this.setModel(cmodel);
		this.setForeground(Color.WHITE);
		// Type 1 gives the gray colors. Any other value, including 0, gives the default colors.
		if(type == 1){
			cmodel.setColor(new Color(168, 161, 161), new Color(137,137,137));
		}else{
			cmodel.setColor(new Color(73, 200, 249), new Color(68, 181, 223));
		}
		
		// No painted border and not opaque, so the UI alone draws the button shape.
		this.setBorderPainted(false);
		this.setOpaque(false);
		
		// Fixed 16-point plain font; callers may override it with setFont.
		defaultFont = new Font("微软雅黑",Font.PLAIN,16);
		this.setFont(defaultFont);

		// Empty border only pads the content: 8 px top and bottom, 6 px left and right.
		this.setBorder(BorderFactory.createEmptyBorder(8,6,8,6));
	}

	/**
	 * @Title： setColor
	 * @Description: 设置按钮颜色，背景色
	 * @param @param btnColor 按钮颜色
	 * @param @param btnBackColor 背景
	 * @return void
	 */
	public void setColor(Color btnColor, Color btnBackColor)
	{
		cmodel.setColor(btnColor, btnBackColor);
	}

	/**
	 * @Title： getModel
	 * @Description: 获取模版
	 * @param @return
	 * @return OSimpleButtonModel
	 */
	public OSimpleButtonModel getModel()
	{
		return cmodel;
	}

	/**
	 * @Title： setUI
	 * @Description: 设置按钮UI
	 * @param @param ui
	 * @return void
	 */
	public void setUI(OSimpleButtonUI ui)
	{
		super.setUI(ui);
	}

	/**
	 * @Title： getUI
	 * @Description: 获取按钮UI
	 * @param @return
	 * @return OSimpleButtonUI
	 */
	public OSimpleButtonUI getUI()
	{
		return (OSimpleButtonUI) ui;
	}

	/**
	 * @Title： getUIClassID
	 * @Description: 获取按钮的UI类名
	 * @param @return
	 * @return String
	 */
	public String getUIClassID()
	{
		return uiClassID;
	}
}
