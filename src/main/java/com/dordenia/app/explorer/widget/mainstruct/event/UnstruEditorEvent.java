/*
 * Swing change event carrying an unstructured editor's load outcome as one of four int codes; the
 * field defaults to failed, but the constructor overwrites it with the given state.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

import javax.swing.event.ChangeEvent;

/**
 * 非结构化编辑器加载事件
 *
 */
public class UnstruEditorEvent extends ChangeEvent {

	public static final int LOAD_SUCCESS = 0;
	public static final int LOAD_FAILED = 1;
	public static final int LOAD_PREV = 2;
	public static final int LOAD_NEXT = 3;

	private int loadState = LOAD_FAILED;

	public UnstruEditorEvent(final Object source, final int state) {
		super(source);
		this.loadState = state;
	}

	public int getLoadState() {
		return loadState;
	}

	public void setLoadState(final int loadState) {
		this.loadState = loadState;
	}
}
