/*
 * Turns a path selection into a PerPath built from the event's path, with the full name used for
 * both name arguments, and pushes it and the raw path into the file window. It then clears the
 * pips name and recomputes the OK button state last, after all other window values are updated.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;

/**
 * 路径选择器的控制器
 */
public class OPathSelectorControl implements OPathSelectorListener{
	private OPipsSelectFilesWindow window;
	
	public OPathSelectorControl(OPipsSelectFilesWindow window){
		this.window=window;
	}
	
	@Override
	public void pathSelected(OPathSelectorEvent e) {
		String path = e.getPath(); // 获得选择的path
		String fullname = e.getFullname();// 获得全名称
		PerPath perPath = new PerPath(path, fullname, fullname);// 获得感知路径

		this.window.changePerPath(perPath);
		this.window.setPath(path);// 将选择的路径存诸于文件选择器之中，
		this.window.setPerPath(perPath); // 显示的路径
		this.window.setPipsName(null);

		this.window.btnOKIsEnable();

	}

}
