/*
 * A share-type choice dialog with Next and Cancel buttons that wraps a ChooseShareTypePane. While
 * open it is registered with VipFrameCache, which forwards VIP status changes to the pane; close
 * unregisters it. Callers read the user's choice through isDordeniaCloudType.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.cache.VipFrameCache;
import com.dordenia.app.explorer.widget.basic.event.VipStatusChangeListener;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * @ClassName: ChooseShareTypeFrame
 */
public class ChooseShareTypeFrame extends ONormalFrame implements VipStatusChangeListener{
	private ChooseShareTypePane panel;

	public ChooseShareTypeFrame(String tipContent, String tipItem) {
		super(UIAdapterUtil.getInstance().getLocalString(
				"Pips_Operation_Share"),
				"OriExplorer",
				true,
				new boolean[] { true, false, true }); // 启动时控制按钮的显示与否
		this.setSize(
				UIAdapterUtil.getInstance().getLocalBaseSize(
				"INFO_SHARE_TYPE_WIDTH"), 
				UIAdapterUtil.getInstance().getLocalBaseSize(
				"INFO_SHARE_TYPE_HEIGHT"));
		this.setIconifiable(false);
		this.setMaximizable(false);
		this.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Next"));
		this.getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));

		panel = new ChooseShareTypePane(tipContent, tipItem);
		setWorkPane(panel);
		// Registration is paired with the override of close below; without it the frame would stay
		// subscribed after being closed.
		VipFrameCache.getInstance().addVipStatusChangeListener(this);
	}
	
    @Override
	public void close() {
		super.close();
		// Unregisters after the frame itself has closed, so a closed frame no longer receives
		// status refreshes.
		VipFrameCache.getInstance().removeVipStatusChangeListener(this);
	}

	/**
     * @Title: isDordeniaCloudType
     * @Description: 选择的是否是cydow分享
     * @return boolean
     */
    public boolean isDordeniaCloudType(){
    	// Delegates to the pane, so the result reflects whatever the user has selected in the pane
    	// at call time.
    	return panel.isDordeniaCloudType();
    }
    
	@Override
	public void refreshVipStatus() {
		// Called through the listener registration when VIP status changes; the pane updates its
		// own display.
		panel.refreshVipStatus();
	}

}
