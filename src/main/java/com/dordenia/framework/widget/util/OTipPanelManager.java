/*
 * Holds a single current tip listener. Setting a non-null listener sizes its popup menu's
 * preferred size to the tip panel's default size when both exist.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.widget.basic.OTipPanel;
import com.dordenia.framework.widget.basic.event.ComplexTipListener;

import javax.swing.JPopupMenu;

public class OTipPanelManager {

    private static OTipPanelManager ince;
    private ComplexTipListener listener;

    private OTipPanelManager() {
    }

    public static OTipPanelManager getInstance() {
        if (ince == null) {
            ince = new OTipPanelManager();
        }
        return ince;
    }

    public ComplexTipListener getListener() {
        return listener;
    }

    public void setListener(ComplexTipListener listener) {
	this.listener = listener;
	if (this.listener == null) {
	    // A null listener is stored but no sizing happens.
	    return;
	}
	OTipPanel tipPanel = this.listener.getTipPanel();
	JPopupMenu popupMenu = this.listener.getPopupMenu();
	if (tipPanel != null && popupMenu != null) {
	    popupMenu.setPreferredSize(tipPanel.getDefaultSize());
	}
    }
}
