package com.dordenia.app.explorer.widget.iseditor.event;

import javax.swing.event.ChangeEvent;

/**
 * The change type is a code. Start codes are negative and their completions are the positive
 * counterpart, e.g. START_AUTOSAVE -9 and COMPLETED_AUTOSAVE 9. BLOCK is 0; 6, 7, 8 and 10 have no
 * pair.
 */
public class ISEditorModelChangeEvent extends ChangeEvent {
	private int changeType; //事件类型
	public final static int START = -1;
	public final static int COMPLETED = 1;
	public final static int BLOCK = 0;
	
	public final static int START_SAVEAS = -2;
	public final static int COMPLETED_SAVEAS = 2;
	
	public final static int START_UPGRADEVERSION = -3;
	public final static int COMPLETED_UPGRADEVERSION = 3;
	
	public final static int START_LOADUNSTRUCDATA = -4;
	public final static int COMPLETED_LOADUNSTRUCDATA = 4;
	
	public final static int START_LOADINFOSNIPPET = -5;
	public final static int COMPLETED_LOADINFOSNIPPET = 5;
	
	//序列化保存信息条或附件
	public final static int SEQUENCESAVEINFOSNIPPET = 6;
	//解析信息条文件或附件
	public final static int RESOLVEISFILE = 7;
	//切换信息条
	public final static int SWITCH_INFOSNIPPET = 8;
	//自动保存
	public final static int START_AUTOSAVE = -9;
	public final static int COMPLETED_AUTOSAVE = 9;
	
	//取消
	public final static int CANCEL = 10;

	/**
	 * Constructs a prototypical Event.
	 *
	 * @param changeType int,事件类型
	 * @param source     The object on which the Event initially occurred.
	 * @throws IllegalArgumentException if source is null.
	 */
	public ISEditorModelChangeEvent(int changeType,Object source) {
		super(source);
		this.changeType = changeType;
	}

	public int getChangeType() {
		return changeType;
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

}
