/*
 * Keeps the browsing history in its own WebHistoryModel and shows it in an OHistoryMenu under the
 * address field. addHistoryUrl stores each visit as a new HistoryRecord, and showHistoryPanel
 * fills the menu with at most getRecordCount addresses. Picks come back through the listener set
 * in the constructor: id 0 opens the address through the browser model, 1 removes that record, and
 * 2 removes all.
 */
package com.dordenia.app.webbrowser.view;

import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.model.WebBrowserModel;
import com.dordenia.app.webbrowser.model.WebHistoryModel;
import com.dordenia.app.webbrowser.widget.OWebBrowserUrl;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The browsing history: records each visited page and shows the latest under the address box,
 * where a record is opened, deleted, or all are cleared.
 */
public class WebHistory {

    private final WebBrowserModel browserModel;
    private final OWebBrowserUrl urlInput;
    private final WebHistoryModel historyModel = new WebHistoryModel();
    private final OHistoryMenu menu = new OHistoryMenu();

    public WebHistory(WebBrowserModel browserModel, OWebBrowserUrl urlInput) {
        this.browserModel = browserModel;
        this.urlInput = urlInput;
        menu.addHistoryMenuListener(new HistoryMenuListener() {
            @Override
            public void menuPerformed(HistoryMenuEvent e) {
                if (e.getId() == 0) {
                    menu.setVisible(false);
                    browserModel.setUrlText(e.getRecord());
                    browserModel.setActionType("action_load");
                } else if (e.getId() == 1) {
                    historyModel.removeHistoryRecord(e.getRecord());
                } else if (e.getId() == 2) {
                    historyModel.removeAllHistory();
                }
            }
        });
    }

    public void addHistoryUrl(String url, String title) {
        // Builds a new record on each call, with no id and accessTime set to now; whether an
        // existing entry is updated is left to the model.
        historyModel.addOrUpdateRecord(new HistoryRecord(url, title));
    }

    public void showHistoryPanel() {
        List<String> urls = new ArrayList<String>();
        for (HistoryRecord record : historyModel.getHistories()) {
            // The loop keeps walking but adds nothing once getRecordCount addresses are in. With a
            // count of 10, only the first 10 in getHistories order are shown; a count of 0 shows
            // none.
            if (urls.size() < historyModel.getRecordCount()) {
                urls.add(record.getUrl());
            }
        }
        menu.setRecords(urls);
        menu.show(urlInput, 0, urlInput.getHeight());
    }
}
