/*
 * Handles the backup and recovery buttons on the pips operation settings page. It calls the page's
 * chooser methods while the clicked component shows a wait cursor. setPage must be called before
 * any action, because the page reference starts out null.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.model.PipsOperationPageModel;
import com.dordenia.app.setting.view.page.PipsOperationSettingPage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class PipsOperationPageController implements ActionListener {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private PipsOperationSettingPage page;

    private PipsOperationPageModel model;

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The event source is cast to JComponent, so only Swing components can register this
        // listener.
        JComponent comp = (JComponent) e.getSource();
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals("chooseBackup")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            page.chooseBackupPath();
            // Setting the cursor to null makes the component show its parent's cursor again.
            comp.setCursor(null);
        } else if (actionCommand.equals("chooseRecover")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            page.chooseRecoverFile();
            comp.setCursor(null);
        } else if (actionCommand.equals("startBackup")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            page.chooseBackupPath();
            comp.setCursor(null);
        } else if (actionCommand.equals("startRecover")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            page.chooseRecoverFile();
            comp.setCursor(null);
        }
    }


    public void setModel(final PipsOperationPageModel model) {
        this.model = model;
    }

    public void setPage(final PipsOperationSettingPage page) {
        this.page = page;
    }

}
