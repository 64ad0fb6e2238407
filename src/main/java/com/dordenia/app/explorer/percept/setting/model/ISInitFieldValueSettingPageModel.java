/*
 * Loads and saves the initial field values of a settings page, each on its own background thread,
 * and reports progress through model-change events named StartInit, CompleteInit and CompleteSave.
 * Loading walks a fixed list of five node ids, wraps every returned value in a row data object and
 * publishes the finished list. Saving writes the values one at a time and stops at the first
 * failure, leaving a result code and message that listeners read through the getters after
 * CompleteSave. The list, code and message are plain fields set on the worker threads.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.percept.event.ModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

public class ISInitFieldValueSettingPageModel extends OBaseSettingModel {

	/**
	 * This order sets the row order: all 2005 values come first, then 2003, 1583, 2007 and 2015.
	 */
	private String[] nodeids = {"2005","2003","1583","2007","2015"};
	private List<ISInitFieldValuePanelData> listISInitFieldValuePanelData;
	/**
	 * Set to 1 after a complete or empty save and to -1 after a failed update; it stays 0 until
	 * the first save runs.
	 */
	private int returncode;
	private String returnmsg;
	
	public ISInitFieldValueSettingPageModel() {
		listISInitFieldValuePanelData = new ArrayList<ISInitFieldValuePanelData>();
	}
	
	/**
	 * Each call starts a new thread that builds a fresh list and replaces the current one when it
	 * finishes, so a second call does not add rows again.
	 */
	public void startInitDataThread() {
		InitDataThread thread = new InitDataThread();
		thread.setName("ISInitFieldValueSettingPage_InitDataThread");
		thread.start();
	}

	public void startSaveDataThread(List<ISInitFieldValue> value) {
		SaveDataThread thread = new SaveDataThread();
		thread.setValue(value);
		thread.setName("ISInitFieldValueSettingPage_SaveDataThread");
		thread.start();
	}
	
	
	
	public List<ISInitFieldValuePanelData> getListISInitFieldValuePanelData() {
		return listISInitFieldValuePanelData;
	}



	public void setListISInitFieldValuePanelData(List<ISInitFieldValuePanelData> listISInitFieldValuePanelData) {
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



	class InitDataThread extends Thread {
		
		public void run() {
			//广播监听器 开始初始化
			fireModelChanged(new ModelChangeEvent(this,"StartInit"));
			// A node id that returns null or an empty list adds no rows; for example, if only 2003
			// and 2007 return values, the list holds the 2003 rows followed by the 2007 rows.
			List<ISInitFieldValuePanelData> loaded = new ArrayList<ISInitFieldValuePanelData>();
			for(int i=0;i<nodeids.length;i++) {
				List<ISInitFieldValue> aISInitFieldValue = OISEditorProcessor.getISInitFieldValue(nodeids[i]);
				if(aISInitFieldValue==null || aISInitFieldValue.isEmpty()) {
					continue;
				}
				for(int j=0;j<aISInitFieldValue.size();j++) {
					ISInitFieldValuePanelData viewdata = new ISInitFieldValuePanelData(aISInitFieldValue.get(j));
					loaded.add(viewdata);
				}
			}
			listISInitFieldValuePanelData = loaded;
			//广播监听器 结束初始化
			fireModelChanged(new ModelChangeEvent(this,"CompleteInit"));
		}

	}

	class SaveDataThread extends Thread {

		private List<ISInitFieldValue> value;
		
		public void run() {
			// Set to success before any work, so the empty-list path also reports 1; that path
			// leaves returnmsg as the previous save set it.
			returncode = 1;
			if(value==null ||value.isEmpty()) {
				//广播监听器 结束保存
				fireModelChanged(new ModelChangeEvent(this,"CompleteSave"));
				return;
			}
			// Updates written before a failure stay written: if the third of five fails, the first
			// two are saved and returncode is -1.
			for(int i=0;i<value.size();i++) {
				ISInitFieldValue item = value.get(i);
				boolean update = OISEditorProcessor.updateISInitFieldValue(item.getId(), item.getFieldvalue());
				if(!update) {
					returncode = -1;
					returnmsg = adapter.getLocalString("Setting_ISInitFieldValueSettingPage_SaveError");
					//广播监听器 结束保存
					fireModelChanged(new ModelChangeEvent(this,"CompleteSave"));
					return;
				}
			}

			returnmsg = adapter.getLocalString("Setting_ISInitFieldValueSettingPage_SaveSuccess");
			//广播监听器 结束保存
			fireModelChanged(new ModelChangeEvent(this,"CompleteSave"));
		}
		
		public List<ISInitFieldValue> getValue() {
			return value;
		}
		public void setValue(List<ISInitFieldValue> value) {
			this.value = value;
		}

	}
}
