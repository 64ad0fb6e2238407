/*
 * Tracks open editors per type so the next editor of a type can be placed relative to the one
 * currently active. addContainer numbers each editor with a per-type counter and makes it the only
 * active one of its type; removeContainer reactivates the highest-numbered remaining editor of
 * that type; getContainerLocation cascades from the active editor.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * 视图容器管理,管理活动视图,便于合理安置下一视图显示的位置.
 * 
 */
public class ContainerManager {

    private static ContainerManager instance;
    private List<ContainerData> containerDatas = new ArrayList<ContainerData>();
    /**
     * Per-type counter that never decreases, even on removal or clearData.
     */
    private Map<String, Integer> mapContainerIndex = new HashMap<String, Integer>();
    private int offset;
    private int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
    private int maxWidth;
    private int maxHeight;

    public ContainerManager() {
	offset = UIAdapterUtil.getInstance().getGlobalBaseSize("TITLEBAR_HEIGHT") + 2 * space;
	maxWidth = UIAdapterUtil.getInstance().getScreenWidth();
	maxHeight = UIAdapterUtil.getInstance().getScreenHeight();
    }

    public static ContainerManager getInstance() {
	if (instance == null) {
	    instance = new ContainerManager();
	}
	return instance;
    }

    public void addContainer(String editortype, JComponent editor) {
	if (editortype == null) {
	    return;
	}
	Integer index = mapContainerIndex.get(editortype);

	if (index == null) {
	    index = 0;
	}
	ContainerData data = new ContainerData();
	// First editor of a type gets index 1, the next 2; after removing index 2, the next add gets
	// 3.
	data.setIndex(++index);
	mapContainerIndex.put(editortype, index);
	data.setId(editortype);
	data.setActive(true);
	data.setEditor(editor);

	for (int i = 0; i < containerDatas.size(); i++) {
	    ContainerData dataTemp = containerDatas.get(i);
	    if (dataTemp.getId().equals(editortype)) {
		dataTemp.setActive(false);
	    }
	}
	containerDatas.add(data);

    }

    public void removeContainer(String editortype, JComponent editor) {

	ContainerData dataRemoved = null;
	for (int i = 0; i < containerDatas.size(); i++) {
	    ContainerData data = containerDatas.get(i);
	    if (data.getEditor().equals(editor)) {
		dataRemoved = data;
		break;
	    }
	}
	if (dataRemoved != null) {
	    containerDatas.remove(dataRemoved);
	}
	ContainerData dataActive = null;
	int index = 0;
	for (int i = 0; i < containerDatas.size(); i++) {
	    ContainerData data = containerDatas.get(i);
	    // Indexes start at 1, so any remaining entry of the type beats the initial 0.
	    if (data.getId().equals(editortype) && data.getIndex() > index) {
		index = data.getIndex();
		dataActive = data;
	    }
	}

	if (dataActive != null) {
	    dataActive.setActive(true);
	}
    }

    public Point getContainerLocation(String editortype) {
	for (int i = 0; i < containerDatas.size(); i++) {
	    ContainerData data = containerDatas.get(i);
	    if (data.isActive() && data.getId().equals(editortype)) {
		JComponent editor = data.getEditor();
		int newX = editor.getLocation().x + this.offset;
		int newY = editor.getLocation().y + this.offset;
		// Offset is title bar height plus two spacings; if the new point leaves less than a
		// quarter of the editor's width or height on screen, placement restarts at ten spacings
		// from the corner.
		if (maxWidth - newX < editor.getWidth() / 4 || maxHeight - newY < editor.getHeight() / 4) {
		    newX = space * 10;
		    newY = space * 10;
		}
		return new Point(newX, newY);
	    }
	}
	// Null when no active editor of that type is tracked.
	return null;
    }

    public void setContainerActive(String editortype, JComponent editor, boolean active) {
	for (int i = 0; i < containerDatas.size(); i++) {
	    ContainerData data = containerDatas.get(i);
	    if (data.getId().equals(editortype)) {
		if (data.getEditor().equals(editor)) {
		    data.setActive(active);
		} else {
		    // Other editors of the type get the opposite flag, so passing false activates them
		    // all.
		    data.setActive(!active);
		}
	    }
	}
    }

    public List<ContainerData> getContainerCatches() {
	return containerDatas;
    }

    public void clearData() {
	this.containerDatas.clear();
    }
}
