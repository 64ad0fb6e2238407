package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.data.FileItem;

import java.util.EventObject;
import java.util.List;

/**
 * 本地文件选择窗口事件：完成或取消时发出，携带选中的路径、文件与复选框状态
 */
public class OLocalSelectFilesWindowEvent extends EventObject {

	public static final int COMPLETE = 1;
	public static final int CANCEL = 2;

	private int eventType;
	private String path;
	private boolean checked;
	private List<FileItem> files;

	public OLocalSelectFilesWindowEvent(Object source, int eventType, String path, boolean checked) {
		super(source);
		this.eventType = eventType;
		this.path = path;
		this.checked = checked;
	}

	public int getEventType() {
		return eventType;
	}

	public String getPath() {
		return path;
	}

	public boolean isChecked() {
		return checked;
	}

	public List<FileItem> getFiles() {
		return files;
	}

	public void setFiles(List<FileItem> files) {
		this.files = files;
	}
}
