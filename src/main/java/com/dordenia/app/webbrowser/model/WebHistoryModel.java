/*
 * Keeps browsing history as an in-memory list of HistoryRecord, loaded from
 * WebBrowserServiceProcessor, and saves each change back to that service before calling the
 * inherited fireStateChanged. addOrUpdateRecord first runs addOrUpdateFilter, which rejects empty
 * URLs, error and blank page titles, IP pages titled with their own URL, and pages whose title
 * matches a stored record with an overlapping URL. A URL that passes is formatted and either
 * refreshes the record with the same URL or becomes a new one. getRecordCount is capped at
 * MAX_COUNT even when the list holds more.
 */
package com.dordenia.app.webbrowser.model;

import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.util.WebBrowserServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class WebHistoryModel extends OBaseModel {
    private static Logger logger = Logger.getLogger(WebHistoryModel.class);
    private List<HistoryRecord> histories;
    /**
     * Limits only the count getRecordCount reports; the histories list itself is never trimmed
     * here.
     */
    private static final int MAX_COUNT = 10;
    private int recordHeight = 50;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public WebHistoryModel() {
        histories = WebBrowserServiceProcessor.getInstance().getHistories();
    }

    /**
     * The passed record supplies only its url and title; a new HistoryRecord is created when the
     * URL is not yet stored.
     */
    public void addOrUpdateRecord(HistoryRecord history) {
        String url = history.getUrl();
        String title = history.getTitle();
        url = addOrUpdateFilter(url, title);
        // An empty string is the filter's rejection signal.
        if (url.isEmpty()) {
            return;
        }
        url = UrlFormat.formatUrl(url);
        HistoryRecord record = getRecordByUrl(url);
        // For a known URL, only the access time and title actually change; the record is saved
        // again and no new entry is added.
        if (record != null) {
            record.setAccessTime(new Date());
            record.setUrl(url);
            record.setTitle(title);
            WebBrowserServiceProcessor.getInstance().addOrUpdateHistory(record);
            fireStateChanged();
            return;
        } else {
            HistoryRecord historyRecord = new HistoryRecord(url, title);
            histories.add(historyRecord);
            String id = WebBrowserServiceProcessor.getInstance().addOrUpdateHistory(historyRecord);
            // The id is stored only when the service returns a non-null value.
            if (id != null) {
                historyRecord.setId(id);
            }
            fireStateChanged();

            return;
        }
    }

    /**
     * Returns "" to reject the page, or else the URL after UrlFormat.filter but before formatUrl.
     */
    private String addOrUpdateFilter(String url, String title) {
        url = UrlFormat.filter(url);
        if (url.isEmpty()) {
            return "";
        }
        // Compares against localized strings, so which titles are rejected depends on the
        // adapter's current locale text.
        if (adapter.getLocalString("WebBrowser_Internet_Explorer_Display_Page_Failed").equals(title)
                || "about:blank".equals(title)
                || adapter.getLocalString("WebBrowser_Certificate_Error_Navigate_Stopped").equals(
                        title)) {
            return "";
        }
        if (UrlFormat.isIPFormt(url)) {
            if (url.trim().equals(title.trim())) {
                // 如果是IP并且title与url一致
                return "";
            }
        }
        HistoryRecord record = getRecordByTitle(title);
        if (record != null && (record.getUrl().contains(url) || url.contains(record.getUrl()))) {
            return "";
        }
        return url;
    }

    private HistoryRecord getRecordByUrl(String url) {
        for (HistoryRecord webInfo : histories) {
            if (webInfo.getUrl().equals(url)) {
                return webInfo;
            }
        }
        return null;
    }

    private HistoryRecord getRecordByTitle(String title) {
        for (HistoryRecord webInfo : histories) {
            if (webInfo.getTitle().equals(title)) {
                return webInfo;
            }
        }
        return null;
    }

    public List<HistoryRecord> getHistories() {
        // Sorts in place by HistoryRecord's natural order and returns the live list, not a copy.
        Collections.sort(histories);
        return histories;
    }

    public void setHistories(List<HistoryRecord> histories) {
        this.histories = histories;
    }

    public int getRecordHeight() {
        return recordHeight;
    }

    public void setRecordHeight(int recordHeight) {
        this.recordHeight = recordHeight;
    }

    /**
     * For example, 15 records report 10, while 3 records report 3.
     */
    public int getRecordCount() {
        if (histories.size() > MAX_COUNT) {
            return MAX_COUNT;
        } else {
            return histories.size();
        }
    }

    /**
     * The URL is compared exactly, as stored after formatting.
     */
    public void removeHistoryRecord(String url) {
        HistoryRecord recordByUrl = getRecordByUrl(url);
        WebBrowserServiceProcessor.getInstance().deleteHistory(recordByUrl);
        histories.remove(recordByUrl);
        fireStateChanged();
    }

    /**
     * Deletes each record from the service in turn, then clears the list and fires a single
     * change.
     */
    public void removeAllHistory() {
        for (HistoryRecord history : histories) {
            WebBrowserServiceProcessor.getInstance().deleteHistory(history);
        }
        histories.clear();
        fireStateChanged();
    }
}
