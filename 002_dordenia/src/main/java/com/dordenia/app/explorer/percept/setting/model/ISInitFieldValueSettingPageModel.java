/*
 * Loads and saves the initial field values for the settings page, each on its own background
 * thread, and reports through model change events. The init thread fires StartInit and queries
 * values for four fixed node IDs in turn. It wraps each value in a panel data object, adds it to
 * the shared list and then fires CompleteInit. The save thread writes each value back and sets
 * returncode and returnmsg before it fires CompleteSave, so listeners should read those fields
 * after that event. All events fire on the worker threads, not on the caller's thread.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.percept.event.ModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * ISEditor
 * 
 */
public class ISInitFieldValueSettingPageModel extends OBaseSettingModel {

	/**
	 * listISInitFieldValuePanelData
	 */
	private List<ISInitFieldValuePanelData> listISInitFieldValuePanelData;

	/**
	 * 需要加载初始值的节点ID
	 */
	private String[] nodeids = new String[] { "2005", "2003", "2007", "2015" };

	/**
	 * 保存数据时的回传wrapper
	 */
	private int returncode;
	/**
	 * Set by the save thread: returncode 1 means success or nothing to save, and -1 means an
	 * update failed; returnmsg holds the localized result text.
	 */
	private String returnmsg;

	public ISInitFieldValueSettingPageModel() {
		listISInitFieldValuePanelData = new ArrayList<ISInitFieldValuePanelData>();
	}

	/**
	 * 开启初始化数据的线程
	 */
	public void startInitDataThread() {
		// The list is not cleared first, so a second call appends the same entries again.
		InitDataThread InitDataThread = new InitDataThread();
		InitDataThread.setName("ISInitFieldValueSettingPage_InitDataThread");
		InitDataThread.start();
	}

	/**
	 * 开启保存数据的线程
	 */
	public void startSaveDataThread(List<ISInitFieldValue> value) {
		// The caller's list is passed by reference, so changing it before the thread reads it
		// changes what gets saved.
		SaveDataThread saveDataThread = new SaveDataThread();
		saveDataThread.setValue(value);
		saveDataThread.setName("ISInitFieldValueSettingPage_SaveDataThread");
		saveDataThread.start();
	}

	/**
	 * 初始化页面Panel相关数据的线程类
	 */
	class InitDataThread extends Thread {

		@Override
		public void run() {

			// 启动整个初始化的时的事件
			fireModelChanged(new ModelChangeEvent(this, "StartInit"));

			// 循环各节点的初始值数据
			ISInitFieldValue iSInitFieldValue = null;
			ISInitFieldValuePanelData viewdata = null;
			// Nodes are queried in array order 2005, 2003, 2007, 2015, so entries are grouped by
			// node in that order; a null or empty result adds nothing.
			for (int i = 0; i < nodeids.length; i++) {
				List<ISInitFieldValue> list = OISEditorProcessor.getISInitFieldValue(nodeids[i]);
				if (list != null && !list.isEmpty()) {
					for (int j = 0; j < list.size(); j++) {
						iSInitFieldValue = list.get(j);
						viewdata = new ISInitFieldValuePanelData(iSInitFieldValue);
						listISInitFieldValuePanelData.add(viewdata);
					}
				}
			}

			// 完成了整个初始化的时的事件
			fireModelChanged(new ModelChangeEvent(this, "CompleteInit"));
		}
	}

	/**
	 * 保存数据的线程
	 */
	class SaveDataThread extends Thread {
		
		/**
		 * value
		 */
		private List<ISInitFieldValue> value;
		
		public List<ISInitFieldValue> getValue() {
			return value;
		}

		public void setValue(List<ISInitFieldValue> value) {
			this.value = value;
		}

		@Override
		public void run() {

			// 初始化返回值
			returncode = 1;
			// With no values, returncode is 1 and returnmsg keeps whatever value it had before.
			if (this.value == null || this.value.isEmpty()) {
				fireModelChanged(new ModelChangeEvent(this, "CompleteSave"));
				return;
			}
			
			boolean update = true;
			ISInitFieldValue item = null;
			// Stops at the first failure: with three items where the second fails, the first stays
			// written, the third is skipped and returncode becomes -1.
			for (int i = 0; i < this.value.size(); i++) {
				item = this.value.get(i);
				update = OISEditorProcessor.updateISInitFieldValue(item.getId(), 
						item.getFieldvalue());
				
				if (!update) {
					returncode = -1;
					returnmsg = adapter.getLocalString("Setting_ISInitFieldValueSettingPage_SaveError");
					fireModelChanged(new ModelChangeEvent(this, "CompleteSave"));
					return;
				}
			}
			
			returnmsg = adapter.getLocalString("Setting_ISInitFieldValueSettingPage_SaveSuccess");
			// 完成最后的保存时的事件
			fireModelChanged(new ModelChangeEvent(this, "CompleteSave"));
		}
	}

	public List<ISInitFieldValuePanelData> getListISInitFieldValuePanelData() {
		return listISInitFieldValuePanelData;
	}

	public void setListISInitFieldValuePanelData(
			List<ISInitFieldValuePanelData> listISInitFieldValuePanelData) {
		this.listISInitFieldValuePanelData = listISInitFieldValuePanelData;
	}

	public int getReturncode() {
		return returncode;
	}

	public void setReturncode(int returncode) {
		this.returncode = returncode;
	}

	public String getReturnmsg() {
		return returnmsg;
	}

	public void setReturnmsg(String returnmsg) {
		this.returnmsg = returnmsg;
	}
}
