/*
 * Holds a URL together with two rectangles, one for the immediate-run area and one for the delete
 * area, exposed only through getters and setters.
 */
package com.dordenia.app.webbrowser.view;

import java.awt.Rectangle;

public class RecordBlock {
	private Rectangle funcarea; //立即执行
	private Rectangle delarea; //删除
	private String url;
	
	public Rectangle getDelarea() {
		return delarea;
	}
	public void setDelarea(Rectangle delarea) {
		this.delarea = delarea;
	}
	public Rectangle getFuncarea() {
		return funcarea;
	}
	public void setFuncarea(Rectangle funcarea) {
		this.funcarea = funcarea;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}	
}
