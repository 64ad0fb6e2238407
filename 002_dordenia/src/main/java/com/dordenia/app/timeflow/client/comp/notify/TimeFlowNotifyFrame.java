/*
 * Internal frame that holds one notify panel, with a localized title and no iconify or maximize
 * controls; its toString reads the alert rows from that panel.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class TimeFlowNotifyFrame extends ONormalFrame
{

    public TimeFlowNotifyFrame()
    {
        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Notify_Dialog_Title"),
              "TimeFlowView", false, new boolean[] { false, false, false });
        setIconifiable(false);
        setMaximizable(false);
    }

    private TimeFlowNotifyPanel notifyPanel;

    /**
     * Gives the panel's row text, or a localized placeholder before a panel has been attached.
     */
    @Override
    public String toString()
    {
        if (notifyPanel != null)
        {
            return notifyPanel.toString();
        }
        return UIAdapterUtil.getInstance().getLocalString("TimeFlow_Notify_Info_Null");
    }

    public TimeFlowNotifyPanel getNotifyPanel()
    {
        return notifyPanel;
    }

    public void setNotifyPanel(TimeFlowNotifyPanel notifyPanel)
    {
        this.notifyPanel = notifyPanel;
    }

}
