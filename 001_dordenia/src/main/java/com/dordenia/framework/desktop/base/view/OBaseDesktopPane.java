/*
 * Transparent desktop pane that holds the DordeniaUser it is shown for; the user stays null until
 * setUser is called.
 */
package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.user.data.DordeniaUser;

/**
 * the desktop pane.
 * 
 */
public class OBaseDesktopPane extends DordeniaBaseDesktopPane {

    private DordeniaUser user;

    public OBaseDesktopPane() {
        // Non-opaque, so whatever lies behind the pane shows through.
        setOpaque(false);
    }

    public DordeniaUser getUser() {
        return user;
    }

    public void setUser(DordeniaUser user) {
        this.user = user;
    }

}
