package com.dordenia.app.explorer.percept.comp;

import com.dordenia.framework.widget.basic.ORadioButton;

/** 
 * RadioButton元素
 * @ClassName RadioButtonEle.java
 */
public class RadioButtonEle {
	
	/**RadioButton*/
	private ORadioButton radioButton;
	
	/**数据*/
	private Object data;
	
	/**
	 * Pairs a radio button with its data. The selection state is read live from the button, so
	 * replacing the button through setRadioButton changes what isSelected reports.
	 */
	public RadioButtonEle(String name, Object data){
		radioButton = new ORadioButton(name);
		this.data = data;
	}
	
	/** 
	 * RadioButton是否被选中
	 * @return 
	 * boolean
	 */
	public boolean isSelected(){
		return this.getRadioButton().isSelected();
	}

	/**
	 * @return the radioButton
	 */
	public ORadioButton getRadioButton() {
		return radioButton;
	}

	/**
	 * @param radioButton the radioButton to set
	 */
	public void setRadioButton(ORadioButton radioButton) {
		this.radioButton = radioButton;
	}

	/**
	 * @return the data
	 */
	public Object getData() {
		return data;
	}
}
