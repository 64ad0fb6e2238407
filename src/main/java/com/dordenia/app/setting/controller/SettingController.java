/*
 * Keeps the selected settings id in the model in step with the left-menu clicks and asks the view
 * to redraw the right-hand panel.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.widget.basic.event.MenuItemListener;
import com.dordenia.framework.widget.basic.model.OMenuModel;

/**
 * 通用设置面板控制器<br>
 * 控制系统设置面板数据显示逻辑，与用户的交互操作等
 */
public class SettingController implements MenuItemListener {
	
	/**
	 * 系统设置面板数据模型
	 */
	private SettingModel model;
	
	/**
	 * 视图类引用
	 */
	private OSettingBasePane view;
	
	
	public SettingController(SettingModel model){
		this.model = model;
	}


	/**
	 * The menu bean's attached object must be a String id; the model is set only when the id
	 * changes, but the view is refreshed on every click, even when the same item is clicked again.
	 */
	@Override
	public void clickMenuItem(OMenuModel.MenuBean mb){
		
		String id = (String)mb.getAttachedObject();
		
		// 赋值，接下来会刷新右侧面板内容
		if(!id.equals(model.getCurSettingId())){
			model.setCurSettingId(id);
		}
		// Before setView is called, a click only updates the model.
		if(view != null){
			view.refreshByMenuItem();
		}
	}


	public void setView(OSettingBasePane view)
	{
		this.view = view;
	}
}
