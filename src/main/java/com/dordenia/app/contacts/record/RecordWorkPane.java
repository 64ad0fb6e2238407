/*
 * Holds the record list pane and the search pane in the same layout cell and shows one at a time;
 * hidemode 3 lets the hidden pane take no space. The dosearch and cancelsearch commands switch
 * between them, and initData loads record data off the event thread.
 */
package com.dordenia.app.contacts.record;

import com.dordenia.app.contacts.common.comp.BaseWorkPane;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class RecordWorkPane extends BaseWorkPane {
    private RecordContentPane contentPane;
    private RecordSearchContentPane searchContentPane;

    public RecordWorkPane() {
        super();

        searchField.setCaption(adapterUtil.getLocalString("Contacts_Record_Label_SearchCaption"));

        contentPane = new RecordContentPane();
        searchContentPane = new RecordSearchContentPane();
        searchContentPane.setVisible(false);

        add(contentPane, "cell 0 1,grow,hidemode 3");
        add(searchContentPane, "cell 0 1,grow,hidemode 3");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final String cmd = e.getActionCommand();

        if ("dosearch".equals(cmd)) {
            // The listener is registered on every search, but only the first search swaps panes
            // and clears old results; later ones just reload.
            searchContentPane.registerAppModelListener();

            if (!searchContentPane.isVisible()) {
                contentPane.setVisible(false);
                returnBtn.setVisible(true);
                searchContentPane.setVisible(true);
                searchContentPane.preSearch();
            }
            searchContentPane.searchData(searchField.getText());
        } else if ("cancelsearch".equals(cmd)) {
            // Unregistering first stops model events from rerunning a search that is no longer
            // shown.
            searchContentPane.unRegisterAppModelListener();

            clearSearchFieldSilently();
            contentPane.setVisible(true);
            returnBtn.setVisible(false);
            searchContentPane.setVisible(false);
        }
    }

    @Override
    public void initData() {
        // Data is loaded on a pool thread, and the list is filled back on the Swing event thread.
        FixedThreadPool.getInstance().execute(() -> {
            ContactsCacheManager.getAppModel().loadSocialRecordData();
            SwingUtilities.invokeLater(() -> contentPane.loadData());
        });
    }
}
