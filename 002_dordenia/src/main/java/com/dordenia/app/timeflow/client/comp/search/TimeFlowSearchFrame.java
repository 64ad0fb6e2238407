/*
 * Internal frame that shows a TimeFlowSearchPane as its work pane, with title and icon taken from
 * localized resources. Each time the frame is shown, a listener maximizes it and then turns off
 * its maximize control so it stays full-size; a vetoed maximize is only logged.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;

public class TimeFlowSearchFrame extends ONormalFrame {

    private TimeFlowSearchPane searchPane;

    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public TimeFlowSearchFrame() {
        super(adapter.getLocalString("TimeFlow_Search_Title"),
                "TimeFlowFrame", false, new boolean[]{false, false, true});
        setIconifiable(false);
        setFrameIcon(new ImageIcon(adapter
                .getLocalImage("/timeflow/app/timeflow.png")));

        // Runs on every show, not only the first, so the frame is maximized again whenever it
        // reappears.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                OBaseFrame frame = (OBaseFrame) e.getSource();
                try {
                    frame.setMaximum(true);
                } catch (PropertyVetoException ex) {
                    OriLog.getLogger(TimeFlowSearchFrame.class).error(OriLog.logStack(ex));
                }
                frame.setMaximizable(false);
            }

        });
        // The pane is created and installed once, after the listener is registered; setSearchPane
        // later replaces only this field, not the installed work pane.
        this.searchPane = new TimeFlowSearchPane();
        this.setWorkPane(searchPane);

    }

	/**
	 * @return the searchPane
	 */
	public TimeFlowSearchPane getSearchPane() {
		return searchPane;
	}

	/**
	 * @param searchPane the searchPane to set
	 */
	public void setSearchPane(TimeFlowSearchPane searchPane) {
		this.searchPane = searchPane;
	}
    
    

}
