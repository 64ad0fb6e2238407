/*
 * Routes events from the personal-information pane back into that pane. Clearing the email or
 * mobile field resets that field's tip. Choosing from the "PROVIENCE" combo box refreshes the city
 * list. Ticking the service-agreement checkbox enables the Next button, and a further command
 * opens the service statement dialog.
 */
package com.dordenia.framework.init.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.base.event.DordeniaBaseObjectEvent;
import com.dordenia.framework.init.widget.view.OInitPerInfoPane;
import com.dordenia.framework.user.view.CloudUserServiceStatementPane;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;

import java.awt.event.ActionEvent;

public class OInitPerInfoPaneController extends DordeniaBasePanelController {

    private OInitPerInfoPane view;

    public OInitPerInfoPaneController(OInitPerInfoPane view) {
        this.view = view;
    }

    @Override
    public void inputCleared(DordeniaBaseObjectEvent ice) {
        // The source is compared by equals against the pane's own fields; a cleared event from any
        // other source does nothing.
        final Object source = ice.getSource();
        if (source.equals(view.getTtfEmail())) {
            view.resetEmailTip();
        } else if (source.equals(view.getTtfMobile()))
            view.resetMobileTip();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String actionCommand = e.getActionCommand();
        if (actionCommand.equals("PROVIENCE")) {
            OComboBox cb = (OComboBox) e.getSource();
            // Requires a selected item, whose toString text is what updateCity receives.
            view.updateCity(cb.getSelectedItem().toString());
        } else if (actionCommand.equals("agreeservice")) {
            OCheckBox cb = (OCheckBox) e.getSource();
            // The Next button's enabled state mirrors the checkbox exactly, so unticking disables
            // it again.
            if (cb.isSelected()) {
                view.getBtnNext().setEnabled(true);
            } else {
                view.getBtnNext().setEnabled(false);
            }
        } else if (actionCommand.equals("showservice")) {
            // Opened with a null parent.
            CloudUserServiceStatementPane.showDialog(null);
        }
    }
}
