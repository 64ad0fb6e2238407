/*
 * Routes the time-flow toolbar's button commands, search-field events and history-menu events to
 * the dialogs, editors and settings pages they open. Every dialog it opens is locked to the
 * toolbar's main frame. It keeps the search frame, message list frame, report frame, festival
 * panel and history menu in fields, so later calls can reuse, refresh or replace them. The
 * showHistory flag is shared between showSearchFrame and showSearchHistory. Clearing the search
 * field after a search therefore suppresses the history popup exactly once.
 */
package com.dordenia.app.timeflow.client.view.toolbar;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.pane.ImportFrame;
import com.dordenia.app.timeflow.client.comp.pane.ReportFrame;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchFrame;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchModel;
import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowFestivalPanel;
import com.dordenia.app.timeflow.cloud.cloudinfo.MessageListFrame;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.event.SearchFieldEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.event.DocumentEvent;

import org.apache.commons.lang.StringUtils;

/**
 * One instance serves as the toolbar's action, search-field and history-menu listener, so all
 * three event streams share the fields below.
 */
public class ToolBarController implements ActionListener, SearchFieldListener, HistoryMenuListener {
    private UIAdapterUtil adapter;
    private int space;
    private TimeFlowToolBar toolBar;
    TimeFlowFestivalPanel mFestivalsPanel;
    TimeFlowSearchFrame searchFrame;
    MessageListFrame messageListFrame;
    OHistoryMenu historyMenu;
    /**
     * Starts true; showSearchFrame sets it false just before clearing the search field, and
     * showSearchHistory resets it to true on every call.
     */
    boolean showHistory;

    public ToolBarController(TimeFlowToolBar toolBar) {
        this.toolBar = toolBar;
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        showHistory = true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Matching is exact for the NEW_*, SHOW_FESTIVALS and SEARCH_BUTTON commands but
        // case-insensitive for REPORT, IMPORT, SHOW_CLOUDMESSAGE and SETTING_BUTTON; an unmatched
        // command does nothing.
        String cmd = e.getActionCommand();
        if ("NEW_TODO".equals(cmd) || "NEW_NOTICE".equals(cmd)
                || "NEW_MEMORIAL".equals(cmd)) {
            doNew(e.getSource());
        } else if ("NEW_LESSON".equals(cmd)) {
            doNewLesson();
        } else if ("REPORT".equalsIgnoreCase(cmd)) {
            doReport();
        } else if ("IMPORT".equalsIgnoreCase(cmd)) {
            // The same function code is used both to test access and to show the rights prompt, so
            // the two calls must stay in step.
            if (VipUtils.hasFuncAccess("002004002")) {
                doImport();
            } else {
                VipUtils.lookVipRights("002004002");
            }
        } else if ("SHOW_FESTIVALS".equals(cmd)) {
            doShowFestivals();
        } else if ("SHOW_CLOUDMESSAGE".equalsIgnoreCase(cmd)) {
            doCloudMessage(e.getSource());
        } else if ("SEARCH_BUTTON".equals(cmd)) {
            // The user check is made against the toolbar's parent frame; if it fails, no search
            // frame opens.
            if (!TimeFlowUtils.checkUser(
                    FrameUtil.getParentFrame(toolBar))) {
                return;
            }
            doSearch();
        } else if ("SETTING_BUTTON".equalsIgnoreCase(cmd)) {
            doSettingApp();
        }
    }

    /**
     * Only events from an OToolBarButton are handled, and the button's own action command picks
     * which template list is loaded. An empty or null list either returns silently or, for
     * notices, shows the node-disabled dialog instead of the menu.
     */
    private void doNew(Object source) {
        if (source instanceof OToolBarButton) {
            OToolBarButton toolButton = (OToolBarButton) source;
            String type = toolButton.getActionCommand();

            List<String> list = null;
            if ("NEW_TODO".equals(type)) {
                list = TfExplorerProcessor.getTodoList();
                if (list == null || list.isEmpty()) {
                    return;
                }
            } else if ("NEW_NOTICE".equals(type)) {
                list = TfExplorerProcessor.getNotifyList();
                if (list == null || list.isEmpty()) {
                    String noticeParentPath = "2015";
                    String noticePath = "1070";

                    Percnode disabledNode = OISEditorProcessor
                            .getPercNode(null, noticeParentPath, false, true);

                    // Passes the notice path, so showNodeDisabledFrame picks the notice warning
                    // text and later looks for a parent id starting with "2".
                    showNodeDisabledFrame(disabledNode.getDispName(), noticePath);
                    return;
                }
            } else if ("NEW_MEMORIAL".equals(type)) {
                list = TfExplorerProcessor.getMemorialList();
                if (list == null || list.isEmpty()) {
                    return;
                }
            }

            // Guards the case where the type matched no branch and list is still null.
            if (list != null && !list.isEmpty()) {
                showToolMenu(toolButton, list);
            }
        }
    }

    private void showToolMenu(OToolBarButton comp, List<String> list) {
        // The button's command is given to the menu, which hands it back as type on selection, so
        // one menu class can serve all three buttons.
        ToolMenu toolMenu = new ToolMenu(list, comp.getActionCommand()) {

            @Override
            public void menuItemSelected(String name, String type) {
                if ("NEW_TODO".equals(type)) {
                    TimeFlowEditorFactory.newProcessEditor(name);
                } else if ("NEW_NOTICE".equals(type)) {
                    TfExplorerProcessor.newIsEditor(name, "html");
                } else if ("NEW_MEMORIAL".equals(type)) {
                    TimeFlowEditorFactory.newProcessEditor(name);
                }
            }

        };
        // Placing the menu at (0, button height) in the button's coordinates drops it directly
        // below the button.
        toolMenu.show(comp, 0, comp.getHeight());
    }

    /**
     * When the lesson node is missing, nothing happens. When it is disabled, the node-disabled
     * dialog opens. Otherwise an "imglist" editor opens on the image node, but only if that node
     * can be found.
     */
    private void doNewLesson() {
        String parentPath = "1012";
        String lessonPath = "1583";
        String imgPath = "1584";

        Percnode lessonNode = OISEditorProcessor.getPercNode(null, lessonPath, false, true);
        if (lessonNode != null) {
            if (lessonNode.isIsDisabled()) {
                String dispName = lessonNode.getDispName();
                Percnode parentNode = OISEditorProcessor.getPercNode(null, parentPath, false, true);
                // Builds a label from the parent and lesson names, for example a parent "Memo" and
                // a lesson "Lesson" give "Memo-Lesson".
                dispName = parentNode.getDispName() + "-" + dispName;

                showNodeDisabledFrame(dispName, lessonPath);

            } else {
                // This lookup passes "" and false where the lesson lookup passes null and true, so
                // it is not interchangeable with the calls above.
                Percnode imgNode = OISEditorProcessor.getPercNode("", imgPath, false, false);
                if (imgNode != null) {
                    TfExplorerProcessor.newIsEditor(imgPath, "imglist");
                }
            }
        }
    }

    /**
     * Held in a field so that refreshShowVip can reach the most recent report frame; ImportFrame
     * has no such field.
     */
    ReportFrame reportFrame;

    private void doReport() {
        reportFrame = new ReportFrame();
        reportFrame.open();
        reportFrame.lockFrame(toolBar.getMainFrame());
    }

    private void doImport() {
        ImportFrame importFrame = new ImportFrame();
        importFrame.open();
        importFrame.lockFrame(toolBar.getMainFrame());
    }

    /**
     * Only a report frame that is still visible is updated; a closed or never-opened one is
     * skipped.
     */
    public void refreshShowVip(boolean showVip) {
        if (reportFrame != null && reportFrame.isVisible()) {
            reportFrame.refreshShowVip(showVip);
        }
    }

    /**
     * The warning text is chosen by which path fragment node contains, checked in this order; if
     * none match, the dialog shows an empty message. The Yes button opens the settings page for
     * the node, closing this dialog first.
     */
    private void showNodeDisabledFrame(String name, final String node) {
        String text = "";
        if (node.contains("1583")) {
            text = adapter.getLocalString("TimeFlow_Warn_Memo_LesssonNodeDisabled");
            // Each localized text is a format string whose placeholder receives the display name.
            text = String.format(text, name);
        } else if (node.contains("1074")) {
            text = adapter.getLocalString("TimeFlow_Warn_Memo_ReportNodeDisabled");
            text = String.format(text, name);
        } else if (node.contains("1070")) {
            text = adapter.getLocalString("TimeFlow_Warn_Memo_NoticeNodeDisabled");
            text = String.format(text, name);
        }

        // The three booleans are passed unchanged to OConfirmFrame; the dialog is given a fixed
        // size from local base sizes.
        final OConfirmFrame alert = new OConfirmFrame(
                adapter.getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", text, OConfirmFrame.ConfirmType.CONFIRM,
                new boolean[] { true, false, true }) {
        };
        alert.setSize(adapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Width"),
                adapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Height"));
        alert.open();
        alert.lockFrame(toolBar.getMainFrame());
        // Button captions are set after open(), replacing the defaults with Cancel and the
        // localized "set enable" text.
        alert.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        alert.getBtnYes().setText(adapter.getLocalString("TimeFlow_Warn_SetEnable"));
        alert.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The message always names the settings page. A refreshPage entry is added only if
                // a matching parent id is found, so the settings page may receive the message
                // without one.
                HashMap<String, Object> msg = new HashMap<>();
                msg.put("itemid", "OriExplorer.PipsSettingPage");

                String pre = "1";
                // Notice nodes look for a parent id beginning with "2", all others for one
                // beginning with "1". Only the first matching parent id is used, because of the
                // break.
                pre = node.contains("1070") ? "2" : pre;
                Percnode percNode = OISEditorProcessor.getPercNode("1", node, false, true);
                for (String pId : percNode.getParentIdList()) {
                    if (pId.startsWith(pre)) {
                        HashMap<String, Object> refreshData = new HashMap<>();
                        refreshData.put("contentType", 4);
                        refreshData.put("parentId", pId);
                        msg.put("refreshPage", refreshData);
                        break;
                    }
                }
                // The dialog closes before the settings action runs, so it never stays open behind
                // the settings page.
                alert.close();
                OAppManager.getInstance().execAction("OriSetting",
                        "selectLeftMenuItem", new Object[] { msg }, true);
            }
        });
    }

    /**
     * Loads festivals from now to about 150 days ahead, plus the nearest festival and today's
     * festival text, and shows them in one frame.
     */
    private void doShowFestivals() {
        Date start = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar is lenient by default, so an overflowing day rolls into later months. For
        // example, the 20th of a month becomes day 170, which lands about five months on.
        calendar.set(Calendar.DAY_OF_MONTH, day + 150);
        Date end = calendar.getTime();

        List<TimeFlowFestivals> days = TimeFlowServiceUtils.getTimeFlowFestivals(start,
                end);
        TimeFlowFestivals tff = TimeFlowServiceUtils.getRecentFestivals();
        showFestivalsFrame(days, tff, TimeFlowServiceUtils.getToday());
    }

    /**
     * Public so callers can show festival data they already hold. A new panel replaces
     * mFestivalsPanel on every call, and a null today leaves the panel's today entry unset.
     */
    public void showFestivalsFrame(List<TimeFlowFestivals> days,
            TimeFlowFestivals recentFestivals, String today) {
        final ONormalFrame frame = new ONormalFrame(
                adapter.getLocalString("TimeFlow_View_Label_Festival"),
                "TimeFlowFrame", false, null);
        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/app/timeflow.png")));
        Dimension size = new Dimension(adapter.getLocalBaseSize("TIME_FESTIVALS_WIDTH"),
                adapter.getLocalBaseSize("TIME_FESTIVALS_HEIGHT"));
        frame.setSize(size);
        mFestivalsPanel = new TimeFlowFestivalPanel(size);
        mFestivalsPanel.setFestivals(days);
        mFestivalsPanel.setRecentFestival(recentFestivals);
        if (today != null) {
            mFestivalsPanel.setTodayFestival(today);
        }
        frame.setWorkPane(mFestivalsPanel);
        frame.open();
        frame.lockFrame(toolBar.getMainFrame());
    }

    /**
     * The button shows a wait cursor for the whole call, and each exit path resets it to null. Any
     * earlier message list frame is closed and dropped first, so at most one is kept. The network,
     * user and cloud-query steps run in order, and each can stop the call early.
     */
    private void doCloudMessage(Object source) {
        OToolBarButton btn = (OToolBarButton) source;
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (messageListFrame != null) {
            messageListFrame.close();
            messageListFrame = null;
        }
        boolean connect = NetWorkManager.isInternetReachable();
        if (!connect) {
            btn.setCursor(null);
            showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_NetWork_Failed"),
                    OConfirmFrame.ConfirmType.WARN);
            return;
        }

        if (!TimeFlowUtils.checkUser(
                toolBar.getMainFrame())) {
            btn.setCursor(null);
            return;
        }

        // If no messages come back, a warning is shown and no frame is created, so
        // messageListFrame stays null.
        List<TransMessage> list = CloudUtils.queryMessageListFromCloud();
        if (list.isEmpty()) {
            btn.setCursor(null);
            showAlertFrame(
                    adapter.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_NoMsg"),
                    OConfirmFrame.ConfirmType.WARN);
            return;
        }
        messageListFrame = new MessageListFrame(toolBar.getMainFrame(),
                adapter.getLocalBaseSize("TF_MSG_FRAME_WIDTH"),
                adapter.getLocalBaseSize("TF_MSG_FRAME_HEIGHT"));
        // Each listed message is fetched again from the cloud by its msgid, so n messages cost n
        // more queries before the frame fills.
        messageListFrame.showMessageList(list.stream().map(m -> CloudUtils.getCyChnlMessageFromCloud(m.getMsgid())).collect(java.util.stream.Collectors.toList()));
        btn.setCursor(null);
    }

    private void doSearch() {
        showSearchFrame();
    }

    /**
     * Creates the frame when none exists or the last one was closed. It re-runs the search and
     * activates an existing frame only when that frame is not selected. When it is already
     * selected, nothing happens and the field keeps its text.
     */
    public void showSearchFrame() {
        if (searchFrame == null || searchFrame.isClosed()) {
            searchFrame = new TimeFlowSearchFrame();
            // The main controller is registered only on a newly created frame, so a reused frame
            // is not given a duplicate listener.
            searchFrame.getSearchPane().addActionListener(toolBar.getMainFrame().getMainController());
            searchFrame.getSearchPane().searchData(TimeFlowSearchModel.ALL, toolBar.getSearchField().getText());
            searchFrame.open();
            searchFrame.lockFrame(toolBar.getMainFrame());
            // Clearing the field can raise a removal event that reaches showSearchHistory. The
            // flag makes that one call skip the popup, so history does not appear right after a
            // search.
            showHistory = false;
            toolBar.getSearchField().setText(null);
        } else if (!searchFrame.isSelected()) {
            searchFrame.getSearchPane().searchData(TimeFlowSearchModel.ALL, toolBar.getSearchField().getText());
            searchFrame.active();
            searchFrame.lockFrame(toolBar.getMainFrame());
            showHistory = false;
            toolBar.getSearchField().setText(null);
        }
    }

    private void doSettingApp() {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("itemid", "OriExplorer.ISInitFieldValueSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",
                new Object[] { msg }, true);
    }

    /**
     * Opens a modal-style alert locked to the main frame, using the given text and confirm type.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame(
                adapter.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, type);
        alertdialog.open();
        alertdialog.lockFrame(toolBar.getMainFrame());
    }

    /**
     * Shows the stored history record contents under the field when the flag allows. The flag is
     * reset to true afterwards either way, so the suppression lasts a single call.
     */
    private void showSearchHistory(OSearchField field) {
        if (showHistory) {
            List<String> records = new ArrayList<String>();
            for (HistoryRecord record : HistoryRecordManager.getInstance().getHistoryRecords()) {
                records.add(record.getContent());
            }

            getHistoryMenu().setRecords(records);
            // The menu is placed at (0, field height) relative to the field, just below it.
            getHistoryMenu().show(field, 0, field.getHeight());
        }
        showHistory = true;
    }

    @Override
    public void searchFieldEventPerformed(SearchFieldEvent event) {
        OSearchField searchField = toolBar.getSearchField();
        // Called for its side effect: it creates historyMenu if needed, so the cases below can use
        // the field directly.
        getHistoryMenu();
        switch (event.getEventType()) {
        // A user who is not logged in is sent to the login or register frame and focus moves to
        // the toolbar. Otherwise history is shown only when the field is empty and the menu is not
        // already showing.
        case 1: {
            if (!TimeFlowUtils.isLogin()) {
                toolBar.requestFocus();
                TimeFlowUtils
                        .showLoginRegisterFrame(FrameUtil.getParentFrame(toolBar));
                return;
            }
            if (StringUtils.isEmpty(searchField.getText()) && !historyMenu.isVisible()) {
                showSearchHistory(searchField);
                searchField.requestFocus();
            }
        }
            break;
        // Events of type 4 carry a KeyEvent. Enter first copies the highlighted history record, if
        // any, into the field and hides the menu, then searches. Up and down only move the
        // selection while the menu is visible.
        case 4: {
            KeyEvent keyEvent = (KeyEvent) event.getData();
            if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                if (historyMenu.isVisible()) {
                    String lightText = historyMenu.getSelectedRecord();
                    if (lightText != null) {
                        searchField.setText(lightText);
                    }
                    historyMenu.setVisible(false);
                }
                doSearch();
            } else if ((keyEvent.getKeyCode() == KeyEvent.VK_UP
                    || keyEvent.getKeyCode() == KeyEvent.VK_DOWN) && historyMenu != null) {
                // Down moves the selection forward and Up moves it back, through the boolean
                // passed to selectItem.
                if (historyMenu.isVisible() && !historyMenu.isFocusTraversable()) {
                    historyMenu.selectItem(keyEvent.getKeyCode() == KeyEvent.VK_DOWN);
                }
            }
        }
            break;
        // Events of type 7 carry a DocumentEvent. A removal that leaves the field empty brings the
        // history back; any other edit goes to textUpdate.
        case 7: {
            DocumentEvent documentEvent = (DocumentEvent) event.getData();
            if (documentEvent.getType().equals(DocumentEvent.EventType.REMOVE)) {
                if (searchField.getText().isEmpty() && documentEvent.getType() == DocumentEvent.EventType.REMOVE) {
                    showSearchHistory(searchField);
                    searchField.requestFocus();
                }
            } else {
                textUpdate();
            }
        }
            break;
        }
    }

    /**
     * When the input method's committed text length differs from the field's text length, text is
     * still being composed, so the menu is left alone. Otherwise the history menu is hidden
     * because the user is typing.
     */
    private void textUpdate() {
        if (toolBar.getSearchField().getInputMethodRequests()
                .getCommittedTextLength() != toolBar.getSearchField().getText().length()) {
            return;
        }

        if (getHistoryMenu().isVisible()) {
            getHistoryMenu().setVisible(false);
        }
    }

    /**
     * Lazily creates the single history menu and registers this controller as its listener once,
     * so events are not delivered twice.
     */
    private OHistoryMenu getHistoryMenu() {
        if (historyMenu == null) {
            historyMenu = new OHistoryMenu();
            historyMenu.addHistoryMenuListener(this);
        }
        return historyMenu;
    }

    public TimeFlowSearchFrame getSearchFrame() {
        return searchFrame;
    }

    public MessageListFrame getMessageListFrame() {
        return messageListFrame;
    }

    /**
     * Id 0 puts the chosen record in the field, runs the search, then hides the menu. Ids 1 and 2
     * delete one record or all records on the shared thread pool, so the listener returns before
     * deletion finishes. Any other id is ignored.
     */
    @Override
    public void historyMenuEventPerformed(HistoryMenuEvent hme) {
        if (hme.getId() == 0) {
            toolBar.getSearchField().setText(hme.getRecord());
            showSearchFrame();

            getHistoryMenu().setVisible(false);
        } else if (hme.getId() == 1) {
            // Copied into a final local so the Runnable can use it after this method returns.
            final String record = hme.getRecord();
            FixedThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    HistoryRecordManager.getInstance().deleteHistoryRecord(record);
                }
            });
        } else if (hme.getId() == 2) {
            FixedThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    HistoryRecordManager.getInstance().deleteAllHistoryRecord();
                }
            });
        }
    }
}
