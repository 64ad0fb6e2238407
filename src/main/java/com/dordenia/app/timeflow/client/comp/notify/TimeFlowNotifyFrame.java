/*
 * Internal frame that wraps one notification. The constructor sets a localized title and the app
 * icon and turns off iconifying and maximizing. toString reports the attached TimeFlowNotifyPanel,
 * or a localized placeholder when none is set.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

public class TimeFlowNotifyFrame extends ONormalFrame {
	
	private TimeFlowNotifyPanel notifyPanel;
	
	public TimeFlowNotifyFrame() {
        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Notify_Dialog_Title"), "TimeFlowFrame",false,new boolean[]{false,false,false});

        ImageIcon frameIcon = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/timeflow/app/timeflow.png"));
        setFrameIcon(frameIcon);
        //用户可设/不可设图标化
        setIconifiable(false);
        //用户可设/不可设最大化
        setMaximizable(false);
    }
	
	@Override
    public String toString(){
        if(notifyPanel != null)
        	return notifyPanel.toString();
        return UIAdapterUtil.getInstance().getLocalString("TimeFlow_Notify_Info_Null");
    }

	public TimeFlowNotifyPanel getNotifyPanel() {
		return notifyPanel;
	}

	/**
	 * getContent passes the same panel here and as the work pane, so toString describes what the
	 * frame shows.
	 */
	public void setNotifyPanel(TimeFlowNotifyPanel notifyPanel) {
		this.notifyPanel = notifyPanel;
	}
}
