/*
 * Handles the time-flow toolbar's buttons and search field. actionPerformed routes each action
 * command to a handler that opens a frame, a popup menu or a settings page, and most opened frames
 * are locked to the toolbar's main frame. Mouse clicks and document edits on the search field
 * drive a lazily built history menu, and that menu's select and delete events come back through
 * menuPerformed. The showHistory flag links these paths: showSearchFrame clears it before emptying
 * the field, and showSearchHistory always sets it back. The search, report and message-list frames
 * and the festival panel are kept in fields so later calls can reuse, refresh or close them.
 */
package com.dordenia.app.timeflow.client.view.toolbar;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.pane.ImportFrame;
import com.dordenia.app.timeflow.client.comp.pane.ReportFrame;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchFrame;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchModel;
import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowFestivalPanel;
import com.dordenia.app.timeflow.cloud.cloudinfo.MessageListFrame;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One instance serves as action, mouse, document and history-menu listener, so every callback
 * works on the same toolBar and history-menu state.
 */
public class ToolBarController extends MouseAdapter implements ActionListener, DocumentListener,
        HistoryMenuListener {
    private UIAdapterUtil adapter;
    private int space;
    private TimeFlowToolBar toolBar;
    TimeFlowFestivalPanel mFestivalsPanel;
    TimeFlowSearchFrame searchFrame;
    MessageListFrame messageListFrame;
    OHistoryMenu historyMenu;
    /**
     * When false, the next showSearchHistory call skips the popup; it starts true and that call
     * always resets it to true.
     */
    boolean showHistory;
    /**
     * Kept so refreshShowVip can reach the last opened report frame; import frames are not kept.
     */
    ReportFrame reportFrame;

    public ToolBarController(TimeFlowToolBar toolBar) {
        this.toolBar = toolBar;
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        showHistory = true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands are compared case-sensitively except REPORT, IMPORT, SHOW_CLOUDMESSAGE and
        // SETTING_BUTTON, which use equalsIgnoreCase; an unknown command does nothing.
        String cmd = e.getActionCommand();
        if ("NEW_TODO".equals(cmd) || "NEW_NOTICE".equals(cmd)
                || "NEW_MEMORIAL".equals(cmd)) {
            doNew(e.getSource());
        } else if ("NEW_LESSON".equals(cmd)) {
            doNewLesson();
        } else if ("REPORT".equalsIgnoreCase(cmd)) {
            doReport();
        } else if ("IMPORT".equalsIgnoreCase(cmd)) {
            // Import depends on a function-access code; without access, the VIP-rights view for
            // the same code is shown instead of the import frame.
            if (VipUtils.hasFuncAccess("002004002")) {
                doImport();
            } else {
                VipUtils.lookVipRights("002004002");
            }
        } else if ("SHOW_FESTIVALS".equals(cmd)) {
            doShowFestivals();
        } else if ("SHOW_CLOUDMESSAGE".equalsIgnoreCase(cmd)) {
            doCloudMessage(e.getSource());
        } else if ("SEARCH_FIELD".equals(cmd)) {
            doSearchField();
        } else if ("SEARCH_BUTTON".equals(cmd)) {
            doSearch();
        } else if ("SETTING_BUTTON".equalsIgnoreCase(cmd)) {
            doSettingApp();
        }

    }

    /**
     * Reads the type from the button itself, so a source that is not an OToolBarButton is ignored.
     * Each type loads its own entry list and shows a drop-down under the button. A null or empty
     * list returns without a menu, and only for notices does it first show a disabled-node alert
     * built from the display name of node path 2015 and path 1070.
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
                    String noticePath = "2015";
                    String disabledPath = "1070";
                    Percnode node = OISEditorProcessor.getPercNode(null, noticePath,
                            false, true);
                    if (node != null) {
                        showNodeDisabledFrame(node.getDispName(), disabledPath);
                    }
                    return;
                }
            } else if ("NEW_MEMORIAL".equals(type)) {
                list = TfExplorerProcessor.getMemorialList();
                if (list == null || list.isEmpty()) {
                    return;
                }
            }
            if (list != null && !list.isEmpty()) {
                showToolMenu(toolButton, list);
            }
        }

    }

    private void showToolMenu(OToolBarButton comp, List<String> list) {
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
        toolMenu.show(comp, 0, comp.getHeight());
    }

    /**
     * A missing lesson node does nothing. A disabled lesson node gets an alert naming it as the
     * parent's display name, a hyphen, then the lesson's name; for example, parent "A" and lesson
     * "B" give "A-B". Otherwise the list node is looked up and an imglist editor is opened on
     * listPath only when that node is found.
     */
    private void doNewLesson() {
        String parentPath = "1012";
        String lessonPath = "1583";
        String listPath = "1584";
        Percnode lessonNode = OISEditorProcessor.getPercNode(null, lessonPath,
                false, true);
        if (lessonNode != null) {
            if (lessonNode.isIsDisabled()) {
                String dispName = lessonNode.getDispName();
                Percnode parentNode = OISEditorProcessor.getPercNode(null, parentPath, false, true);
                dispName = parentNode.getDispName() + "-" + dispName;
                showNodeDisabledFrame(dispName, lessonPath);
            } else {
                Percnode memoNode = OISEditorProcessor.getPercNode("", listPath,
                        false, false);
                if (memoNode != null) {
                    TfExplorerProcessor.newIsEditor(listPath, "imglist");
                }
            }
        }
    }

    /**
     * Creates a new report frame on each call and replaces the field, so refreshShowVip only
     * reaches the latest one.
     */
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
     * Forwards the flag only while the stored report frame exists and is visible; otherwise the
     * call has no effect.
     */
    public void refreshShowVip(final boolean showVip) {
        if (reportFrame != null && reportFrame.isVisible()) {
            reportFrame.refreshShowVip(showVip);
        }
    }

    private List<TimeCard> getRecentTimeFlows(Date start, Date last, String lable) {
        return TimeFlowServiceUtils.getTimeCardByDate(start, last, lable);
    }

    /**
     * Builds a use record for the info snippet with the current user's full name and the present
     * time. It copies applyevent, applyproc and destorganization only when the snippet's property
     * map holds them, then stores the record locally under the snippet's id. It returns silently
     * when the snippet cannot be loaded.
     */
    @SuppressWarnings("unused")
    private void addLocalRecord(String isid) {
        InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid, null, false);
        if (info == null) {
            return;
        }
        UseRecord record = new UseRecord();
        record.setDestpersonname(PipsUserManageService.getInstance().getCurrentUser().getFullName());
        record.setLabeltime(new Date());
        if (info.getProperty().get("applyevent") != null) {
            record.setApplyevent((String) info.getProperty().get("applyevent"));
        }
        if (info.getProperty().get("applyproc") != null) {
            record.setApplyproc((String) info.getProperty().get("applyproc"));
        }
        if (info.getProperty().get("destorganization") != null) {
            record.setDestorganization((String) info.getProperty().get("destorganization"));
        }
        record.setSyscall(SysCallType.SYSTEM_3_CREATE_WORKPROGRAM);
        record.setUseFormat(0);

        OISEditorProcessor.addIsLocalRecord(info.getId(), record);

    }

    /**
     * Picks the warning text by the path the node string contains, checked in the order 1583,
     * 1074, 1070, and formats the display name into it. Button labels are set on the frame after
     * it opens: Close becomes Cancel, and Yes is relabelled to enable the node and leads to the
     * settings app.
     */
    @SuppressWarnings("serial")
    private void showNodeDisabledFrame(String name, final String node) {
        String text = "";
        if (node.contains("1583")) {
            text = adapter.getLocalString("TimeFlow_Warn_Memo_LesssonNodeDisabled");
            text = String.format(text, name);
        } else if (node.contains("1074")) {
            text = adapter.getLocalString("TimeFlow_Warn_Memo_ReportNodeDisabled");
            text = String.format(text, name);
        } else if (node.contains("1070")) {
            text = adapter.getLocalString("TimeFlow_Warn_Memo_NoticeNodeDisabled");
            text = String.format(text, name);
        }
        final OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", text, OConfirmFrame.ConfirmType.CONFIRM,
                new boolean[]{true, false, true}) {

        };
        alert.setSize(adapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Width"),
                adapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Height"));
        alert.open();
        alert.lockFrame(toolBar.getMainFrame());
        alert.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        alert.getBtnYes().setText(adapter.getLocalString("TimeFlow_Warn_SetEnable"));
        alert.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                HashMap<String, Object> msg = new HashMap<String, Object>();
                msg.put("itemid", "OriExplorer.PipsSettingPage");
                String pre = "1";
                // Nodes whose path contains 1070 look for a parent id starting with 2, all others
                // for one starting with 1. The first match becomes the refresh target with content
                // type 4; for example, parents ["10", "20"] with prefix 2 pick "20". With no
                // match, msg carries only the item id.
                if (node.contains("1070")) {
                    pre = "2";
                }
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
                alert.close();
                OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
            }
        });
    }

    private void doShowFestivals() {
        List<TimeFlowFestivals> days;
        Date start = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Sets the day of month past the month's end; Calendar is lenient by default and rolls the
        // excess into later months. For example, March 10 gives day 160 of March, normalised to
        // August 7, which is 150 days ahead.
        calendar.set(Calendar.DAY_OF_MONTH, day + 150);
        Date end = calendar.getTime();
        days = TimeFlowServiceUtils.getTimeFlowFestivals(start, end);
        TimeFlowFestivals tff = TimeFlowServiceUtils.getRecentFestivals();
        showFestivalsFrame(days, tff, TimeFlowServiceUtils.getToday());
    }

    /**
     * Builds a fixed-size frame that can be neither maximized nor iconified, and gives its panel
     * the same size; the panel replaces mFestivalsPanel on every call. A null today string leaves
     * the panel's today festival unset.
     */
    public void showFestivalsFrame(List<TimeFlowFestivals> days,
                                   TimeFlowFestivals recentFestivals, String today) {
        ONormalFrame frame = new ONormalFrame(
                adapter.getLocalString("TimeFlow_View_Label_Festival"), "TimeFlowFrame", false, null);
        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.setFrameIcon(new ImageIcon(adapter
                .getLocalImage("/timeflow/app/timeflow.png")));
        Dimension size = new Dimension(
                adapter.getLocalBaseSize("TIME_FESTIVALS_WIDTH"),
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
     * Treats the source as an OToolBarButton and shows a wait cursor on it, and every exit path
     * resets the cursor. Any message list opened earlier from here is closed first. The checks run
     * in order: internet reachable, cloud user present, message list non-empty; each failure shows
     * its own alert and stops.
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
            showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.WARN);
            return;
        }
        DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
        if (cloudUser == null) {
            btn.setCursor(null);
            CloudUtils.showNoCloudIdAlert(toolBar.getMainFrame());
            return;
        }
        List<TransMessage> list = CloudUtils.queryMessageListFromCloud();
        if (list.isEmpty()) {
            btn.setCursor(null);
            showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_NoMsg"), OConfirmFrame.ConfirmType.WARN);
            return;
        }
        messageListFrame = new MessageListFrame(toolBar.getMainFrame(),
                adapter.getLocalBaseSize("TF_MSG_FRAME_WIDTH"),
                adapter.getLocalBaseSize("TF_MSG_FRAME_HEIGHT"));
        // Each queried message is fetched again by its message id through
        // getCyChnlMessageFromCloud before display, one lookup per message.
        messageListFrame.showMessageList(list.stream().map(m -> CloudUtils.getCyChnlMessageFromCloud(m.getMsgid())).collect(java.util.stream.Collectors.toList()));
        btn.setCursor(null);
    }

    /**
     * When the history menu is open, its highlighted record, if any, replaces the field text and
     * the menu is hidden before the search. This way the field's action searches for the
     * highlighted entry.
     */
    private void doSearchField() {
        if (getHistoryMenu().isVisible()) {
            String lightText = getHistoryMenu().getSelectedRecord();
            if (lightText != null) {
                toolBar.getSearchField().setText(lightText);
            }
            getHistoryMenu().setVisible(false);
        }
        showSearchFrame();
    }

    private void doSearch() {
        showSearchFrame();
    }

    /**
     * When no frame exists or the last one was closed, opens a new one and registers the main
     * frame's controller on its search pane. When a frame is open but not selected, re-searches
     * and activates it. Both paths search TimeFlowSearchModel.ALL for the field text, then clear
     * showHistory before emptying the field, so the next history popup attempt, such as one from
     * that emptying edit, is skipped. An already selected frame is left alone and the field keeps
     * its text.
     */
    public void showSearchFrame() {
        if (searchFrame == null || searchFrame.isClosed()) {
            searchFrame = new TimeFlowSearchFrame();
            searchFrame.getSearchPane()
                    .addActionListener(toolBar.getMainFrame().getMainController());
            searchFrame.getSearchPane().searchData(TimeFlowSearchModel.ALL,
                    toolBar.getSearchField().getText());
            searchFrame.open();
            searchFrame.lockFrame(toolBar.getMainFrame());
            showHistory = false;
            toolBar.getSearchField().setText(null);
        } else if (!searchFrame.isSelected()) {
            searchFrame.getSearchPane().searchData(TimeFlowSearchModel.ALL,
                    toolBar.getSearchField().getText());
            searchFrame.active();
            searchFrame.lockFrame(toolBar.getMainFrame());
            showHistory = false;
            toolBar.getSearchField().setText(null);
        }
    }

    /**
     * Asks the OriSetting app to select the OriExplorer.ISInitFieldValueSettingPage item, through
     * the same selectLeftMenuItem action the disabled-node alert uses.
     */
    private void doSettingApp() {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("itemid", "OriExplorer.ISInitFieldValueSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
    }

    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", msg, type);
        alertdialog.open();
        alertdialog.lockFrame(toolBar.getMainFrame());
    }

    /**
     * Lists the content of every stored history record under the field unless showHistory was
     * cleared. Either way the flag is set back to true, so one clear suppresses exactly one popup.
     */
    private void showSearchHistory(OSearchField field) {
        if (showHistory) {
            List<String> records = new ArrayList<String>();
            for (HistoryRecord record : HistoryRecordManager.getInstance().getHistoryRecords()) {
                records.add(record.getContent());
            }
            getHistoryMenu().setRecords(records);
            getHistoryMenu().show(field, 0, field.getHeight());
        }
        showHistory = true;
    }

    /**
     * Only clicks on the search field count. The history shows only when the field is empty and
     * the menu is not already visible, and focus then goes back to the field.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == toolBar.getSearchField()) {
            if (!toolBar.getSearchField().getText().isEmpty()) {
                return;
            }
            if (getHistoryMenu().isVisible()) {
                return;
            }
            showSearchHistory(toolBar.getSearchField());
            toolBar.getSearchField().requestFocus();
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        textUpdate();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Only show the history when an edit removal emptied the field
        if (toolBar.getSearchField().getText().isEmpty()) {
            // Matches the event's string form against the GapContent removal-undo class name, so
            // other document events that leave the field empty do not open the menu.
            if (e.toString().startsWith("[javax.swing.text.GapContent$RemoveUndo")) {
                showSearchHistory(toolBar.getSearchField());
                toolBar.getSearchField().requestFocus();
            }
        }

    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textUpdate();

    }

    /**
     * While an input method holds uncommitted composed text, the committed length differs from the
     * field length and the menu is left alone. Once all text is committed, any insert or change
     * hides the history menu.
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
     * Creates the menu on first use, installs it as the field's popup and registers this
     * controller for its events. Later calls return the same instance, so the listener is added
     * only once.
     */
    private OHistoryMenu getHistoryMenu() {
        if (historyMenu == null) {
            historyMenu = new OHistoryMenu();
            toolBar.getSearchField().setPopupMenu(historyMenu);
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
     * Event id 0 selects a record: it fills the field, runs the search and hides the menu. Ids 1
     * and 2 delete one record or all records as tasks on the shared fixed thread pool rather than
     * on the calling thread. Other ids are ignored.
     */
    @Override
    public void menuPerformed(HistoryMenuEvent hme) {
        if (hme.getId() == 0) {
            toolBar.getSearchField().setText(hme.getRecord());
            showSearchFrame();
            getHistoryMenu().setVisible(false);
        } else if (hme.getId() == 1) {
            String record = hme.getRecord();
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
