/*
 * Holds one slot of an editor container: the editor instance, its factory type, whether it is the
 * active editor, and its index. Every member is a plain getter or setter with no checks, and the
 * defaults are Java's null, false and zero.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;

/**
 * OISEditorContainer的数据实体对象
 */
public class OISEditorContainerData {

	private OISEditorFactory.OISEditorType editorType;
	private OISEditor editor;
	private boolean active; // 当前活动的Editor
	private int index;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public OISEditor getEditor() {
		return editor;
	}

	public void setEditor(OISEditor editor) {
		this.editor = editor;
	}

	public OISEditorFactory.OISEditorType getEditorType() {
		return editorType;
	}

	public void setEditorType(OISEditorFactory.OISEditorType editorType) {
		this.editorType = editorType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
