/*
 * Lists the business events inside the editor: save, share, export, communication, attached info,
 * contacts, group info and initial records.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

/**
 * 编辑器内的事件
 */
public enum OISEditorBusinessEvent {
	SAVE,
	SHARE,
	EXPORT,
	COMMU,
	COMMU_INVITE,
	COMMU_INIT,
	COMMU_LOOK,
	COMMU_LOOK_THAT,
	ATTACH_INFO_NEW,
	ATTACH_INFO_SELECT,
	ATTACH_INFO_IMPORT,
	ADD_CONTACT,
	GROUP_INFO_ADD,
	GROUP_INFO_REMOVE,
	GROUP_INFO_SORT,
	ADD_INITIAL_RECORD;
}
