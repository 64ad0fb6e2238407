/*
 * Holds one row of a notification's detail list: a display name and a value.
 * TimeFlowNotifyEngine's getContent fills these with localized labels and formatted strings. The
 * class also keeps two JLabel slots, which it only stores through accessors and never creates or
 * reads itself.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import javax.swing.JLabel;

public class AlertData {
    /**
     * 提示信息的显示名称
     */
    private String showname;
    /**
     * 提示信息值
     */
    private Object value;
    
    /**
     * Label slot for the display name; nothing in this class sets it except its setter.
     */
    private JLabel labelShowname;
    
    /**
     * Label slot for the value, handled the same way as the name label.
     */
    private JLabel labelValue;
    
    /**
     * 构造方法
     */
    public AlertData(){}
    /**
     * 构造方法
     * @param showname 提示信息显示名称
     * @param value    提示信息值
     */
    public AlertData(String showname,Object value){
        this.showname = showname;
        this.value = value;
    }
    /**
     * 得到提示信息显示名称
     * @return 提示信息显示名称
     */
    public String getShowname() {
        return showname;
    }
    /**
     * 设置提示信息显示名称
     * @param showname 提示信息显示名称
     */
    public void setShowname(String showname) {
        this.showname = showname;
    }
    /**
     * 得到提示信息里面的值
     * @return 提示信息里面的值
     */
    public Object getValue() {
        return value;
    }
    /**
     * 设置提示信息里面的值
     * @param value 提示信息里面的值
     */
    public void setValue(Object value) {
        this.value = value;
    }
	public JLabel getLabelShowname() {
		return labelShowname;
	}
	public void setLabelShowname(JLabel labelShowname) {
		this.labelShowname = labelShowname;
	}
	public JLabel getLabelValue() {
		return labelValue;
	}
	public void setLabelValue(JLabel labelValue) {
		this.labelValue = labelValue;
	}
    
    
}
