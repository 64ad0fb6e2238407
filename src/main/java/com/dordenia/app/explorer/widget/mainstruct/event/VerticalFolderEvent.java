package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * Event for VerticalFolderListener; isUp carries the fold or expand state, and both fields can be
 * replaced after construction.
 */
public class VerticalFolderEvent {

	/** 事件源 */
	private Object source;

	/** 折叠还是展开 */
	private boolean isUp;

	/**
	 * The <code>VerticalFolderEvent</code> constructor.
	 * @param source 源
	 * @param isUp 折叠还是展开
	 */
	public VerticalFolderEvent(Object source, boolean isUp) {
		this.source = source;
		this.isUp = isUp;
	}
	
	public boolean isUp() {
		return isUp;
	}

	public void setIsUp(boolean isUp) {
		this.isUp = isUp;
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
