/*
 * Holds one radio option: an ORadioButton built from the display name, the value it stands for,
 * and two labels that callers attach through setters. isSelected reads from whichever button is
 * currently set, so replacing it with setRadioButton also changes what isSelected reports.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.widget.basic.ORadioButton;

import javax.swing.JLabel;

/**
 * 类描述:抽象RadioButton选项卡的数据结构.
 */
public class RadioButtonEle {
	
	private ORadioButton radioButton;
	private JLabel labelIcon;
	private JLabel label;
	private Object data;
	
	/**构造类*/
	public RadioButtonEle(String name,Object data){
		radioButton = new ORadioButton(name);
		// data is fixed at construction, since there is no setter for it.
		this.data = data;
	}

	/**
	 * 描述：是否被选择.
	 *
	 * @return true-被选择，false-未被选择
	 */
	public boolean isSelected(){
		return getRadioButton().isSelected();
	}
	
	/**
	 * 描述：获取值为data的RadioButton.
	 *
	 * @return
	 */
	public ORadioButton getRadioButton() {
		return radioButton;
	}

	public void setRadioButton(ORadioButton radioButton) {
		this.radioButton = radioButton;
	}

	/**
	 * 描述：获取顶部或底部的标签.
	 *
	 * @return
	 */
	public JLabel getLabel() {
		return label;
	}

	public void setLabel(JLabel label) {
		this.label = label;
	}

	/**
	 * 描述：获取代表RadioButton状态的圆形标签.
	 *
	 * @return
	 */
	public JLabel getLabelIcon() {
		return labelIcon;
	}

	public void setLabelIcon(JLabel labelIcon) {
		this.labelIcon = labelIcon;
	}
	
	/**
	 * 描述：获取radioButton的值.
	 *
	 * @return
	 */
	public Object getData() {
		return data;
	}
	
	

}
