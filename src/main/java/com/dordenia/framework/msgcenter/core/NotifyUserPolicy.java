/*
 * Mutable holder for how a message is shown to the user: one of the NOTIFYUSERPOLICY_* type codes,
 * defaulting to NO, plus a screen rectangle defaulting to 100x100 at the origin.
 */
package com.dordenia.framework.msgcenter.core;

import java.awt.Rectangle;

/**
 * 消息处理策略类
 */ 
public class NotifyUserPolicy {
	/** 不做任何处理 */
	public final static int NOTIFYUSERPOLICY_NO = 0;
	/** 消息处理：弹出对话框 */
	public final static int NOTIFYUSERPOLICY_DIALOG = 1;
	/** 消息处理：提示托盘菜单 */
	public final static int NOTIFYUSERPOLICY_MENU = 2;
	
	private int type = NOTIFYUSERPOLICY_NO;
	private Rectangle area = new Rectangle(0,0,100,100);
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Rectangle getArea() {
		return area;
	}
	public void setArea(Rectangle area) {
		this.area = area;
	}
}
