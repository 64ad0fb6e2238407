/*
 * Transparent desktop pane, since it is set non-opaque, that adds only a getter and setter for a
 * DordeniaCloudUser.
 */
package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.user.data.DordeniaCloudUser;

public class OBaseDesktopPane extends DordeniaBaseDesktopPane {

    private DordeniaCloudUser user;

    public OBaseDesktopPane() {
        setOpaque(false);
    }

    public DordeniaCloudUser getUser() {
        return user;
    }

    public void setUser(DordeniaCloudUser user) {
        this.user = user;
    }
}
