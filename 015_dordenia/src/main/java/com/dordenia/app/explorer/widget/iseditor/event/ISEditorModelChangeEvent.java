/*
 * Carries one integer change type for editor model notifications. For most operations, a negative
 * constant marks the start and the matching positive one marks completion, as in START_SAVEAS -2
 * and COMPLETED_SAVEAS 2. BLOCK, the sequence-save, resolve, switch and ERROR codes have no paired
 * start value.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import javax.swing.event.ChangeEvent;

public class ISEditorModelChangeEvent extends ChangeEvent {
	public static final int	START						= -1;
	public static final int	COMPLETED					= 1;
	public static final int	BLOCK						= 0;
	public static final int	START_SAVEAS				= -2;
	public static final int	COMPLETED_SAVEAS			= 2;

	public static final int	START_UPGRADEVERSION		= -3;
	public static final int	COMPLETED_UPGRADEVERSION	= 3;

	public static final int	START_LOADUNSTRUCDATA		= -4;
	public static final int	COMPLETED_LOADUNSTRUCDATA	= 4;

	public static final int	START_LOADINFOSNIPPET		= -5;
	public static final int	COMPLETED_LOADINFOSNIPPET	= 5;

	public static final int	SEQUENCESAVEINFOSNIPPET		= 6;
	public static final int	RESOLVEISFILE				= 7;								//插入isfiles中的图片之前解析完成；

	public static final int	SWITCH_INFOSNIPPET			= 8;

	public static final int	START_AUTOSAVE				= -9;								//自动保存的开始消息

	public static final int	COMPLETED_AUTOSAVE			= 9;								//自动保存的完成消息

	public static final int	CANCEL						= 10;								//自动保存的取消消息

	public static final int	START_CANCEL				= -10;								//自动保存的取消消息

	public static final int ERROR						= 11;								//自动保存出错

	/**
	 * The constructor and setter take any int, so nothing limits this to the constants above.
	 */
	private int				changeType;

	public ISEditorModelChangeEvent(int changeType, Object source) {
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
