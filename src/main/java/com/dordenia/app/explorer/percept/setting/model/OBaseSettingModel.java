/*
 * Base model for settings pages. It reads spacing and common component height from the shared
 * UIAdapterUtil when an instance is built. It also keeps the change listeners that subclasses
 * notify through fireModelChanged. The adapter field has package access, and subclasses use it for
 * localized strings.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.percept.event.ModelChangeEvent;
import com.dordenia.app.explorer.percept.event.ModelChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面Model的基类
 * 
 */
public class OBaseSettingModel extends OBaseModel {

	/**
	 * 从全局Util类中获取必要的布局信息参数
	 */
	UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * 方案页面间距
	 */
	private int space = adapter.getGlobalBaseSize("SPACING");

	/**
	 * 方案页面的一些通用组件高度
	 */
	private int compH = adapter.getGlobalBaseSize("COMP_HEIGHT");

	/**
	 * Model事件监听控制集合
	 * 
	 */
	protected List<ModelChangeListener> modelListeners = new ArrayList<ModelChangeListener>();

	/**
	 * 构造方法
	 */
	public OBaseSettingModel() {
		super();
	}

	/**
	 * 添加Model事件监听
	 * 
	 * @param l
	 */
	public void addModelChangeListener(ModelChangeListener l) {
		modelListeners.add(l);
	}

	/**
	 * 移除Model事件监听
	 * 
	 * @param l
	 */
	public void removeModelChangeListener(ModelChangeListener l) {
		modelListeners.remove(l);
	}

	/**
	 * 事件广播
	 * 
	 * @param evt
	 */
	public void fireModelChanged(ModelChangeEvent evt) {
		// Calls listeners newest first, on whatever thread fires the event; because the loop runs
		// backwards, a listener can remove itself during the call without another being skipped.
		for (int i = modelListeners.size() - 1; i >= 0; i--) {
			modelListeners.get(i).modelChanged(evt);
		}
	}

	public int getCompH() {
		return compH;
	}

	public void setCompH(int compH) {
		this.compH = compH;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}
}
