package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * Mutable event for MaxEditorListener; max true asks for the maximised editor, false for the
 * normal one.
 */
public class MaxEditorEvent {

	/** 事件源 */
	private Object source;

	/** 是否最大化编辑器 */
	private boolean max;

	/**
	 * The <code>MaxEditorEvent</code> constructor.
	 * @param source 源
	 * @param max 是否最大化
	 */
	public MaxEditorEvent(Object source, boolean max) {
		this.source = source;
		this.max = max;
	}
	
	public boolean isMax() {
		return max;
	}

	public void setMax(boolean max) {
		this.max = max;
	}

	/**
	 * Getter for source.
	 * @return the source
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * Setter for source.
	 * @param source the source to set
	 */
	public void setSource(Object source) {
		this.source = source;
	}

}
