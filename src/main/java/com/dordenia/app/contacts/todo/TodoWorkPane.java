package com.dordenia.app.contacts.todo;

import com.dordenia.app.contacts.common.comp.BaseWorkPane;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class TodoWorkPane extends BaseWorkPane {

    private TodoContentPane contentPane;

    private TodoSearchContentPane searchContentPane;

    public TodoWorkPane() {
        searchField.setCaption(adapterUtil.getLocalString("Contacts_Todo_Label_SearchCaption"));

        searchContentPane = new TodoSearchContentPane();
        searchContentPane.addActionListener(this);
        searchContentPane.setVisible(false);

        contentPane = new TodoContentPane();
        add(contentPane, "cell 0 1,grow,hidemode 3");
        add(searchContentPane, "cell 0 1,grow,hidemode 3");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("dosearch".equals(cmd)) {
            searchContentPane.registerAppModelListener();
            // Only the first search of a session swaps panes, shows the return button and calls
            // preSearch; later searches just rerun searchData.
            if (!searchContentPane.isVisible()) {
                contentPane.setVisible(false);
                returnBtn.setVisible(true);
                searchContentPane.setVisible(true);
                searchContentPane.preSearch();
            }
            searchContentPane.searchData(searchField.getText());
        } else if ("cancelsearch".equals(cmd)) {
            // Unregistering stops model events from refreshing the hidden search results.
            searchContentPane.unRegisterAppModelListener();
            clearSearchFieldSilently();
            contentPane.setVisible(true);
            returnBtn.setVisible(false);
            searchContentPane.setVisible(false);
        }
    }

    @Override
    public void initData() {
        FixedThreadPool.getInstance().execute(() -> {
            ContactsCacheManager.getAppModel().loadTodoData();
            SwingUtilities.invokeLater(() -> {
                contentPane.loadData();
            });
        });
    }
}
