/*
 * Observer callbacks for a MailTabPanel: one reports the newly selected tab component, and the
 * other four receive the panel itself.
 */
package com.dordenia.app.channel.event;

import com.dordenia.app.channel.view.create.MailTabPanel;

import javax.swing.JComponent;

public interface MailTabPanelListener {

    public void tabChanged(JComponent selectedTab);
    
    public void lastTabClosed(MailTabPanel tabPanel);

    public void willMinimize(MailTabPanel tabPanel);

    public void willMaximize(MailTabPanel tabPanel);

    public void willRestore(MailTabPanel tabPanel);
}
