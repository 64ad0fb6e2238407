/*
 * Shows ChooseSaveTypePane in a fixed-size alert frame with minimize and maximize turned off and
 * the close button relabelled as cancel, and exposes the pane's radio choice through isUpdate.
 */
package com.dordenia.app.explorer.widget.commu.save;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 选择保存类型窗口
 * 
 */
public class ChooseSaveTypeFrame extends ONormalFrame {

	private ChooseSaveTypePane panel;

	/**
	 * 构造
	 * 
	 * @param tipContent
	 * 
	 */
	public ChooseSaveTypeFrame(String tipContent) {
		super(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "OriExplorer", true, new boolean[] { true, false, true } /* 是否允许关闭/扩展/最小化 */);
		setSize(UIAdapterUtil.getInstance().getLocalBaseSize("INFO_SHARE_TYPE_WIDTH"), UIAdapterUtil.getInstance().getLocalBaseSize("INFO_SHARE_TYPE_HEIGHT"));
		setIconifiable(false);
		setMaximizable(false);
		getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));
		panel = new ChooseSaveTypePane(tipContent);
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
	 * 是否保存到云端
	 * 
	 * @return
	 */
	public boolean isUpdate() {
		// True when the pane's first radio option, which starts selected, is still chosen.
		return panel.isDordeniaCloudType();
	}
}
