/*
 * Declares one method through which callers mark an implementing editor as modified or unmodified.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

public interface IExternalSetDirtyEditor {
	/**
	 * 由外部设置脏数据标识的接口。
	 */
	public void setDirty(boolean dirty);
}
