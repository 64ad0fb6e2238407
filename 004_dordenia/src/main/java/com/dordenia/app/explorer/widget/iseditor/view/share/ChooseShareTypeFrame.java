/*
 * Dialog asking whether to share through the cloud channel or by email, with ChooseShareTypePane
 * as its content. It registers itself with VipFrameCache when built and unregisters in close(). It
 * forwards the channel choice and the VIP badge refresh to the pane.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.cache.VipFrameCache;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 *	选择分享渠道
 */
public class ChooseShareTypeFrame extends ONormalFrame {

	private ChooseShareTypePane panel;

	public ChooseShareTypeFrame(String tipContent, String tipItem) {
		super(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Share"), "OriExplorer", true, new boolean[] {true, false, true});
		this.setSize(UIAdapterUtil.getInstance().getLocalBaseSize("INFO_SHARE_TYPE_WIDTH"), UIAdapterUtil.getInstance().getLocalBaseSize("INFO_SHARE_TYPE_HEIGHT"));
		this.setIconifiable(false);
		this.setMaximizable(false);
		this.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Next"));
		this.getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));
		panel = new ChooseShareTypePane(tipContent, tipItem);
		this.setWorkPane(panel);

		// The frame stays in VipFrameCache until the overridden close() removes it, so closing by
		// any other route leaves it registered.
		VipFrameCache.getInstance().addVipFrame(this);
	}

	@Override
	public void close() {
		super.close();
		VipFrameCache.getInstance().removeVipFrame(this);
	}

	/**
	 *	是否选择分享至CydowCloud
	 */
	public boolean isDordeniaCloudType() {
		// True only while the cloud radio button is selected.
		return panel.isDordeniaCloudType();
	}
	
	/**
	 * 刷新vip 显示状态
	 */
	public void refreshVipStatus() {
		panel.refreshVipStatus();
	}

}
