/*
 * Holds display state for one taskbar entry: window icon and name, entry id, rollover and selected
 * flags, an hours string, and the time widget OTaskbarController writes to. Background colour and
 * paint are built on each call, not stored.
 */
package com.dordenia.framework.desktop.taskbar.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarTimeperiod;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Paint;

/**
 * OTaskbar窗口的模型
 * 处理模型层的对象
 *
 */

public class OTaskbarModel extends DordeniaBasePanelModel {
	
	private Image frameIcon = null;
	
	/**
	 * 任务栏Java控件的id
	 */
	private String id;
	
	/**
	 * 窗口的名称
	 */
	private String frameName;
	
	private boolean rollover = false;
	
	private String hours = "";
	
	private OTaskbarTimeperiod taskbarTime;
	
	private boolean selected = false;
	
	private OTaskbar taskbar;
	
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * getBackgroundPaint reads this taskbar's height; the no-argument constructor leaves it unset.
	 */
	public OTaskbarModel(OTaskbar taskbar) {
		this.taskbar = taskbar;
	}
	
	public OTaskbarModel() {
		
	}
	
	public Color getBackgroundColor() {
		return new Color(58,152,203);
	}
	
	public Paint getBackgroundPaint() {
		// The gradient runs from the top to the taskbar's height with the same global colour at
		// both ends, so the fill is uniform.
		return new GradientPaint(0, 0, adapter.getGlobalColor("SOFT_BLUE5"), 0, (float)taskbar.getHeight(),adapter.getGlobalColor("SOFT_BLUE5"));
	}
	
	/**
	 * 设置图标
	 * @param image
	 */
	public void setFrameIcon(Image image) {
		frameIcon = image;
	}
	
	/**
	 * 获取窗口的图标
	 * @return
	 */
	public Image getFrameIcon() {
		return frameIcon;
	}

	/**
	 * 设置任务栏Java控件的id
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * 获取任务栏Java控件的id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * 设置窗口的名字
	 * @param frameName
	 */
	public void setFrameName(String frameName) {
		this.frameName = frameName;
	}
	
	/**
	 * 获取窗口的名字
	 * @return
	 */
	public String getFrameName() {
		return frameName;
	}
	
	public boolean isRollover() {
		return rollover;
	}

	public void setRollover(boolean rollover) {
		this.rollover = rollover;
	}
	
	/**
	 * 是否选中
	 * @return
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * 设置是否选中
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}
	
	public OTaskbarTimeperiod getTaskbarTime() {
		return taskbarTime;
	}

	public void setTaskbarTime(OTaskbarTimeperiod taskbarTime) {
		// Must be set before OTaskbarController handles a property change, because it calls
		// setTimeText on this widget.
		this.taskbarTime = taskbarTime;
	}

}
