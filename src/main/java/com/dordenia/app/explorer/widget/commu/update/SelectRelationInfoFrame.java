/*
 * Hosts SelectRelationInfoPane for one room in a medium fixed-size frame whose OK button is
 * disabled at first, and forwards getSelectInfo to that pane. The caller attaches its own OK
 * listener to read the selection once the button is enabled.
 */
package com.dordenia.app.explorer.widget.commu.update;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

/**
 * 选择与另一资料建立关联
 * 
 */
public class SelectRelationInfoFrame extends ONormalFrame {

	private SelectRelationInfoPane panel;

	/**
	 * 构造
	 * 
	 * @param roomid
	 * 
	 */
	public SelectRelationInfoFrame(Integer roomid) {
		super(UIAdapterUtil.getInstance().getLocalString("Commu_SelectRelationInfo_Title"), "MessageListFrame", true, new boolean[] { true, false, true } /* 是否允许关闭/扩展/最小化 */);
		setFrameIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("/desktop/msgcenter/msgcenter_frameicon.png")));
		setSize(LayoutUtil.getMediumDialogWidth(), LayoutUtil.getMediumDialogHeight());
		setIconifiable(false);
		setMaximizable(false);
		// OK starts disabled; the pane is given this frame as its second argument.
		getBtnYes().setEnabled(false);
		getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));
		panel = new SelectRelationInfoPane(roomid, this);
		setWorkPane(panel);
	}

	/**
	 * Only delegates to the parent close.
	 */
	@Override
	public void close() {
		super.close();
	}

	/**
	 * 获取选择的资料
	 * 
	 * @return
	 */
	public InfoSnippet getSelectInfo() {
		return panel.getSelectInfo();
	}
}
