/*
 * Carries a path and a flag from a file-selection window. It can also hold the selected info IDs,
 * an untyped infors payload, and an IsView group together with the inGroup marker.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class OPipsSelectFilesWindowEvent extends EventObject {
	
	private String path;
	
	private boolean flag;
	
	/**
	 * Starts as an empty list, so getInforIDs returns a non-null list until setInforIDs replaces
	 * it.
	 */
	private List<String> inforIDs = new ArrayList<String>();

	private Object infors;
    private boolean inGroup;
    /**
     * Stays null until setGroupView is called, and nothing here ties it to inGroup.
     */
    private IsView  groupView;
	
	public OPipsSelectFilesWindowEvent(Object source, String path,boolean flag) {
		super(source);
		this.path = path;
		this.flag = flag;
	}


	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public List<String> getInforIDs() {
		return inforIDs;
	}

	public void setInforIDs(List<String> inforIDs) {
		this.inforIDs = inforIDs;
	}

	public Object getInfors() {
		return infors;
	}

	public void setInfors(Object infors) {
		this.infors = infors;
	}


	public boolean isInGroup() {
		return inGroup;
	}

	public void setInGroup(boolean inGroup) {
		this.inGroup = inGroup;
	}


	public IsView getGroupView() {
		return groupView;
	}

	public void setGroupView(IsView groupView) {
		this.groupView = groupView;
	}
}
