package com.dordenia.app.timeflow.cloud.cloudinfo.model;

import java.awt.Rectangle;
import java.util.Date;

/**
 * One message row of the drawer list: its data, where it is drawn, and its hover, pressed and
 * checked state.
 */
public class OItem {

	private String ID;
	private String subject;
	private Date date;
	private String sender;
	private Rectangle area;
	private boolean check;
	private boolean hover;
	private boolean pressed;

	/**
	 * area and check may be null: no place yet, not checked.
	 */
	public OItem(String ID, String subject, Date date, String sender, Rectangle area, Boolean check) {
		this.ID = ID;
		this.subject = subject;
		this.date = date;
		this.sender = sender;
		this.area = area == null ? new Rectangle() : area;
		this.check = check != null && check;
	}

	public String getID() {
		return ID;
	}

	public String getSubject() {
		return subject;
	}

	public Date getDate() {
		return date;
	}

	public String getSender() {
		return sender;
	}

	public Rectangle getArea() {
		return area;
	}

	public void setArea(int x, int y, int width, int height) {
		area.setBounds(x, y, width, height);
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean getHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	public boolean getPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
}
