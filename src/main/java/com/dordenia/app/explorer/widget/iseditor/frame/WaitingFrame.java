/*
 * A small frame with the alert title that wraps an OWaiting widget showing a message. setMsg swaps
 * the text through the widget's model and repaints. A null or empty message is ignored, so the
 * previous text stays.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

/**
 * 等待界面
 */
public class WaitingFrame extends ONormalFrame {

    private OWaiting waiting;

    public WaitingFrame(String msg) {
        super(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "", true,
                new boolean[] { false, true, false });
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        setFrameIconShowed(false);
        setMaximizable(false);
        setIconifiable(false);
        setClosable(true);
        setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));

        waiting = new OWaiting(msg);
        setWorkPane(waiting);
    }

    public void setMsg(String msg) {

        // An empty or null message would leave the tip blank, so the old one is kept.
        if (msg == null || msg.isEmpty()) {
            return;
        }

        waiting.getModel().setTips(msg);
        waiting.repaint();
    }
}
