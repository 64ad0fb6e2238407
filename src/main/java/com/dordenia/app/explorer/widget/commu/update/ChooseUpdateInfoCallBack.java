/*
 * Callback through which the update dialogs hand back the chosen InfoSnippet.
 */
package com.dordenia.app.explorer.widget.commu.update;

import com.dordenia.app.explorer.data.entity.InfoSnippet;

public interface ChooseUpdateInfoCallBack {
	/**
	 * 选择更新的信息
	 * @param info
	 */
	void chooseInfo(InfoSnippet info);
}
