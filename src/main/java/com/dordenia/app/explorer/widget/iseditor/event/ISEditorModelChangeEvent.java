/*
 * Carries an int change type and an optional data object to editor model listeners. Most start
 * codes are the negatives of their completion codes, such as START_SAVEAS -2 and COMPLETED_SAVEAS
 * 2. START_SAVE_GROUP (15) and the remaining positive codes have no negative partner.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import javax.swing.event.ChangeEvent;

public class ISEditorModelChangeEvent extends ChangeEvent {
	public static final int START=-1;
	public static final int COMPLETED = 1;
	public static final int BLOCK = 0;
	public static final int START_SAVEAS=-2;
	public static final int COMPLETED_SAVEAS=2;
	public static final int START_UPGRADEVERSION=-3;
	public static final int COMPLETED_UPGRADEVERSION=3;
	public static final int START_LOADUNSTRUCDATA=-4;
	public static final int COMPLETED_LOADUNSTRUCDATA=4;
	public static final int START_LOADINFOSNIPPET=-5;
	public static final int COMPLETED_LOADINFOSNIPPET=5;

	public static final int SEQUENCESAVEINFOSNIPPET = 6;
	public static final int RESOLVEISFILE = 7;
	public static final int SWITCH_INFOSNIPPET = 8;
	public static final int START_AUTOSAVE=-9;
	public static final int COMPLETED_AUTOSAVE=9;
	public static final int CANCEL=10;
	public static final int START_CANCEL=-10;
	public static final int ERROR=11;
	
	/**
	 * Set by the constructor and changeable later; no value is checked against the constants.
	 */
	private int changeType;
	public static final int START_INIT=-12;
	public static final int COMPLETED_INIT=12;
	public static final int COMPLETED_LOADRELATIONATA=13;
	public static final int START_REMOVE=-14;
	public static final int COMPLETED_REMOVE=14;
	public static final int START_SAVE_GROUP=15;
	public static final int START_DELETE=-16;
	public static final int COMPLETED_DELETE=16;
	public static final int SHOW_CHECKCYDOWCLOUD_RESULT = 17;
	public static final int CREATE_OR_LOOK_COMMU = 18;
	public static final int CREATE_COMMU = 19;
	public static final int LOOK_COMMU = 20;
	public static final int OPEN_COMMUROOM_AND_INVITE = 21;
	public static final int LOOK_THAT_COMMU = 22;
	public static final int AFTER_GET_VALUE = 23;
	/**
	 * Null unless setData is called. It is untyped, so listeners must cast it according to the
	 * change type.
	 */
	private Object data;

	/**
	 * The source goes to EventObject, which rejects a null source with IllegalArgumentException.
	 */
	public ISEditorModelChangeEvent(int changeType,  Object source) {
		super(source);
		this.changeType = changeType;
		
	}
	public int getChangeType() {
		return changeType;
	}
	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}

}
