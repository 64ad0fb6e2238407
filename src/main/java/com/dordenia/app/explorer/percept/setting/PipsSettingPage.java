/*
 * Shows a settings page for perception-tree nodes, where the user can view an introduction, choose
 * which nodes can be used, rename nodes, show original names and choose which nodes sync. Two tab
 * strips feed itemValueChanged: one with Integer content types and one with String root node ids.
 * A switch first checks for unsaved edits (checkChange, then showConfirmDialog), then runs a
 * login, device-role and network check (checkAndChangeContent), and finally rebuilds the node pane
 * (resetCurPanel). Saves write through OISEditorProcessor off the event thread, start a sync and
 * close a waiting glass pane. The methods share contentType, curPanel, isCheck, waitComp and
 * isEnableChecking, and call each other in that order.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.percept.apputil.ExplorerAppPropertyUtil;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.comp.LifeDomainItem;
import com.dordenia.app.explorer.percept.comp.NodeIntroducePanel;
import com.dordenia.app.explorer.percept.comp.NodeOriNamePanel;
import com.dordenia.app.explorer.percept.setting.model.PipsSettingPageModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class PipsSettingPage extends OSettingBasePane implements ActionListener, ItemSelectionListener, PropertyChangeListener, ExplorerListener {

    /**
     * Content-type strip; its item data are Integers, which is how itemValueChanged tells it apart
     * from the dimension strip.
     */
    private OTabbedList panelTypeTabbed;
    /**
     * Root-dimension strip; its item data are the root node id strings "1", "2" and "3", passed
     * straight to resetCurPanel as node ids.
     */
    private OTabbedList dimensionTabbed;
    /**
     * The node pane on show; resetCurPanel replaces or re-roots it, and its parent node id decides
     * the dimension tab, the Back button and the path-usage rewrite rules.
     */
    private PipsSetNodePane curPanel;
    private OTitleLine title;
    private OButtonEx btnOk;
    private OButtonEx btnBack;
    private JPanel line;
    private JLabel warmTips;
    /**
     * A new glass pane is created on each showWaitingPane call made while the page has a parent;
     * closeWaitingPane hides only the most recent one.
     */
    private OWaitingGlassPane waittingPane;
    /**
     * Component that shows the wait cursor while resetCurPanel swaps panes; callers point it at
     * whatever triggered the switch, and it is then moved to the new pane.
     */
    private JComponent waitComp;
    private PipsSettingPageModel model;
    /**
     * Content type of curPanel: 1 introduction, 2 original name, 3 rename, 4 usage, 5 sync. The
     * tab order differs: tab indexes 0 to 4 hold types 1, 4, 3, 2, 5.
     */
    private int contentType;
    /**
     * When false, checkChange reports no unsaved edits. The confirm dialog's Yes and No clear it
     * so the callback that re-enters a switch does not prompt twice; resetCurPanel and Cancel set
     * it back to true.
     */
    private boolean isCheck;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    protected static Logger log = OriLog.getLogger(PipsSettingPage.class);
    /**
     * Set while a permission check is running; a new request that arrives meanwhile is dropped,
     * callback included, not queued.
     */
    private boolean isEnableChecking;

    /**
     * Listener registration here must stay paired with the removal in doBeforeClosed, or a closed
     * page would keep getting explorer and property events.
     */
    public PipsSettingPage() {
        super();

        // The model is created before the components because the layout manager installed in
        // initCompnents reads its space and height values.
        model = new PipsSettingPageModel();
        initCompnents();

        /**监听数据工具包的变化**/
        OISEditorProcessor.addExplorerListener(this);
        ExplorerAppPropertyUtil.addPropertyChangeListener(this);
    }

    @Override
    public void doBeforeClosed() {
        super.doBeforeClosed();

        OISEditorProcessor.removeExplorerListener(this);
        ExplorerAppPropertyUtil.removePropertyChangeListener(this);
    }
    /**
     * Builds every child and starts on the introduction pane for root "1". refresh calls it again,
     * so it also resets contentType and isCheck.
     */
    private void initCompnents() {
        setVisible(true);
        setOpaque(false);
        setLayout(new PipsSettingPageLayout());

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Pips_SetNode_PageTitle"));
        title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
        title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));

        initTabbed();
        isCheck = true;
        contentType = 1;
        // Root id "1", type 1 and editable: the same state the content-type strip shows at index
        // 0.
        curPanel = new PipsSetNodePane("1", contentType, true);
        /**传锁定窗体**/
        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
        curPanel.setLockFrame(settingFrame);

        // Each life-domain item that has a children button reports that button to actionPerformed.
        List<LifeDomainItem> allitems = curPanel.getCurSetNodePane().getAllItems();
        Iterator<LifeDomainItem> it = allitems.iterator();
        LifeDomainItem item = null;
        while (it.hasNext()) {
            item = it.next();
            if (item.getChildrenBtn() != null) {
                item.getChildrenBtn().addActionListener(this);
            }
        }
        // The inner pane sends itemClick, selectStateChanged, linkToUseable, renamed and
        // openExpAndLocate here; propertyChange handles them.
        curPanel.getCurSetNodePane().addPropertyChangeListener(this);
        warmTips = new JLabel(adapter.getLocalString("Pips_SetNode_NodeRenameTip"));
        // Stays hidden until resetCurPanel picks a tip for the rename or sync content.
        warmTips.setVisible(false);

        warmTips.setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
        warmTips.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

        // The first pane is the first wait-cursor target; later switches point this at the
        // triggering control.
        waitComp = curPanel;
        btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnBack = new OButtonEx(adapter.getGlobalString("Global_Button_Back"), OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        line = createLinePanel();

        btnOk.setActionCommand("OK");
        btnOk.addActionListener(this);
        // Save starts hidden and disabled. selectStateChanged events enable it, and resetCurPanel
        // decides its visibility by content type.
        btnOk.setEnabled(false);
        btnOk.setVisible(false);

        btnBack.setActionCommand("BACK");
        btnBack.addActionListener(this);
        btnBack.setEnabled(true);
        // Back starts hidden because the first pane sits at a root id; resetCurPanel shows it for
        // longer ids.
        btnBack.setVisible(false);

        // Order of adding does not affect position, because PipsSettingPageLayout sets explicit
        // bounds for each child.
        add(title);
        add(panelTypeTabbed);
        add(dimensionTabbed);
        add(curPanel);
        add(line);
        add(warmTips);
        add(btnOk);
        add(btnBack);
    }

    /**
     * 初始化tab按钮
     */
    private void initTabbed() {
        // Tab data are content types, so positions 0 to 4 hold types 1, 4, 3, 2 and 5. The
        // if-chains elsewhere that restore the selection use this same mapping.
        panelTypeTabbed = new OTabbedList();
        panelTypeTabbed.addTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_NodeIntroduce"), 1);
        panelTypeTabbed.addTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_NodeUseage"), 4);
        panelTypeTabbed.addTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_NodeRename"), 3);
        panelTypeTabbed.addTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_NodeOriname"), 2);
        panelTypeTabbed.addTabItem(uIAdapterUtil.getLocalString("Sync_Setting_Node_Tab"), 5);
        panelTypeTabbed.setSelectedIndex(0);
        OTabbedListModel tabModel = panelTypeTabbed.getModel();
        tabModel.setItemWidth(adapter.getGlobalBaseSize("TAB_WIDTH"));

        Color deepBlue = adapter.getGlobalColor("DEEP_BLUE");
        Color white = adapter.getGlobalColor("WHITE");
        Color lightBlue = adapter.getGlobalColor("BRIGHT_BLUE");

        tabModel.setBackGroundColor(deepBlue);

        tabModel.setItemNoSelectedBackColor(deepBlue);
        tabModel.setItemHoverBackColor(lightBlue);
        tabModel.setItemPressedBackColor(lightBlue);
        tabModel.setItemSelectedBackColor(white);
        tabModel.setItemSelectedTxtColor(deepBlue);
        // Selected tabs use the bold form of the strip's own text font rather than a separate
        // global font.
        tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
        tabModel.setTxtColor(white);
        tabModel.setBorderColor(deepBlue);
        tabModel.setNoSelectBorderColor(white);

        tabModel.setItemSpace(2);
        tabModel.setRoundSize(4);
        tabModel.setHeaderSpace(3);
        tabModel.setBottomSpace(0);
        tabModel.setLeftSpace(4);

        panelTypeTabbed.addItemSelectionListener(this);

        panelTypeTabbed.setPreferredSize(new Dimension(0, adapter.getGlobalBaseSize("COMP_HEIGHT")));

        // Unlike the first strip, these items carry String data; the third one exists only while
        // content type is 1 and is removed or added by the switch callbacks.
        dimensionTabbed = new OTabbedList();
        dimensionTabbed.addTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_LifeTab"), "1");
        dimensionTabbed.addTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_InfocatTab"), "2");
        dimensionTabbed.addTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_SemanticTab"), "3");
        dimensionTabbed.setSelectedIndex(0);
        tabModel = dimensionTabbed.getModel();
        tabModel.setItemWidth(adapter.getGlobalBaseSize("TAB_WIDTH"));

        // lightBlue is reassigned here, so the second strip uses a different accent colour than
        // the first.
        lightBlue = adapter.getGlobalColor("LIGHT_BLUE");
        Color black = adapter.getGlobalColor("BLACK");

        tabModel.setBackGroundColor(white);

        tabModel.setItemNoSelectedBackColor(white);
        tabModel.setItemHoverBackColor(white);
        tabModel.setItemHoverTxtColor(lightBlue);
        tabModel.setItemPressedBackColor(white);
        tabModel.setItemSelectedBackColor(white);
        tabModel.setItemSelectedTxtColor(lightBlue);
        tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
        tabModel.setTxtColor(black);
        tabModel.setSelectedLineColor(lightBlue);
        tabModel.setBorderColor(white);
        tabModel.setNoSelectBorderColor(white);

        tabModel.setItemSpace(2);
        tabModel.setRoundSize(0);
        tabModel.setHeaderSpace(0);
        tabModel.setBottomSpace(0);
        tabModel.setLeftSpace(4);

        dimensionTabbed.addItemSelectionListener(this);
        dimensionTabbed.setPreferredSize(new Dimension(0, adapter.getGlobalBaseSize("COMP_HEIGHT")));
    }

    /**
     * 重置当前面板
     *
     * @param nodeid
     */
    private void resetCurPanel(String nodeid) {
        // Does nothing until btnOk exists. It removes the current pane, sets up the buttons and
        // tip for contentType, re-roots or rebuilds the pane for nodeid, and adds it back in that
        // order.
        if (btnOk != null) {
            waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            btnOk.setEnabled(false);
            remove(curPanel);
            warmTips.setVisible(false);

            if (contentType == 1) { //当前为节点简介面板
                btnOk.setVisible(false);
            } else if (contentType == 3) { //当前为节点重命名面板
                btnOk.setVisible(false);
            } else if (contentType == 2) {//当前为原名称显示面板
                btnOk.setText(adapter.getLocalString("Pips_SetNode_OriNameBtn"));
                // Save is shown only while the page is enabled, that is when the last
                // checkAndChangeContent result allowed editing; types 1 and 3 never show it.
                btnOk.setVisible(isEnabled());
            } else {
                btnOk.setText(adapter.getGlobalString("Global_Button_Save"));
                btnOk.setVisible(isEnabled());
            }

            // A one-character id is a root dimension such as "1"; any longer id is a child node,
            // and Back then returns to the selected root.
            if (nodeid.length() == 1) {//表示根目录下的节点点击树触发
                btnBack.setVisible(false);
            } else {
                btnBack.setVisible(true);
            }

            // The introduction pane is re-rooted in place when it is already showing. Any other
            // case builds a new pane, which picks up the current enabled state as its editable
            // flag.
            if (contentType == 1
                    && (curPanel.getCurSetNodePane() instanceof NodeIntroducePanel)) {
                curPanel.changeIntroduceRooid(nodeid);
            } else {
                curPanel = new PipsSetNodePane(nodeid, contentType, isEnabled());
            }

            if (contentType == 3) {
                // The rename tip appears only when the new rename pane has selected config
                // entries; sync always shows its own tip.
                if (!curPanel.getNodeRenamePanel().getSelectConfig().isEmpty()) {
                    warmTips.setText(adapter.getLocalString("Pips_SetNode_NodeRenameTip"));
                    warmTips.setVisible(true);
                }
            } else if (contentType == 5) {
                warmTips.setText(adapter.getLocalString("Sync_Setting_Node_Tip"));
                warmTips.setVisible(true);
            }

            // Remove-then-add keeps a reused introduction pane from being registered twice, which
            // would deliver each event twice.
            curPanel.getCurSetNodePane().removePropertyChangeListener(this);
            curPanel.getCurSetNodePane().addPropertyChangeListener(this);
            OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
            /**传锁定窗体**/
            curPanel.setLockFrame(settingFrame);
            // The cursor is restored on the old trigger before waitComp moves to the new pane, so
            // that the wait cursor is not left on the old control.
            waitComp.setCursor(null);
            waitComp = curPanel;
            add(curPanel);
            // After each pane swap the next tab switch checks for unsaved edits again.
            isCheck = true;
            revalidate();
            repaint();
        }
    }

    /**
     * 刷新面板
     */
    public void refresh() {
        // Full rebuild back to the introduction pane at root "1". The explorer and property
        // listeners from the constructor stay registered and are not added again.
        removeAll();
        initCompnents();
        repaint();
    }

    private JPanel createLinePanel() {
        JPanel panel = new JPanel();
        panel.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        return panel;
    }

    /**
     * 确定当前设置
     *
     * @param callable  回调
     */
    private void doSetnode(final Callable callable) {

        // The permission check runs first, for the current contentType. Only types 4 and 5 write
        // anything; for other types the pool task just hands back to the event thread.
        checkAndChangeContent(contentType, new Callable() {
            @Override
            public Object call() throws Exception {

                // A denied device saves nothing; the step that asked for the save still goes on.
                if (!isEnabled()) {
                    return callable != null ? callable.call() : 0;
                }
                showWaitingPane(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
                // The write runs on a pool thread so the event thread stays free behind the
                // waiting pane; its results go back through invokeLater.
                FixedThreadPool.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {

                        boolean enableNodes = false;
                        boolean updateNodeEnableSync = false;
                        if (PipsSettingPage.this.contentType == 4) {
                            /**----updateNodeEnable-----**/
                            Map<String, List<String>> configMap = PipsSettingPage.this.curPanel.getNodeUsablePanel().getConfigMap();
                            // The pane's map gives the nodes to enable and to disable; either list
                            // may be null, since the code checks setEnableList for null after the
                            // call.
                            boolean updateNodeEnable = OISEditorProcessor.updateNodeEnable("", configMap.get("setEnableList"), configMap.get("setDisableList"));
                            if (updateNodeEnable) {
                                doSyncNow();
                                // True only when the write succeeded and at least one node was
                                // newly enabled; the user is then offered a jump to the sync
                                // settings for those nodes.
                                enableNodes = configMap.get("setEnableList") != null && !configMap.get("setEnableList").isEmpty();
                            }
                        } else if (PipsSettingPage.this.contentType == 5) {
                            /**----updateNodeEnableSync-----**/
                            Map<String, List<String>> configMap = PipsSettingPage.this.curPanel.getNodeSyncPanel().getConfigMap();
                            updateNodeEnableSync = OISEditorProcessor.updateNodeEnableSync("", configMap.get("setEnableList"), configMap.get("setDisableList"));
                            if (updateNodeEnableSync) {
                                doSyncNow();
                            }
                        }

                        final boolean tipEnableSync = enableNodes;
                        final boolean tipSyncNow = updateNodeEnableSync;
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // The waiting pane closes before the next dialog opens.
                                // tipGotoEnableSync runs the callback only when the user declines;
                                // choosing Go switches to type 5 instead.
                                if (tipEnableSync) {
                                    PipsSettingPage.this.closeWaitingPane();
                                    tipGotoEnableSync(callable);
                                } else if (callable != null) {
                                    // dosetDone runs the callback and then closes the waiting
                                    // pane.
                                    dosetDone(callable);
                                } else {
                                    PipsSettingPage.this.closeWaitingPane();
                                }

                                // After a successful sync-setting write the user may start a sync
                                // at once; null means that dialog only closes the pane.
                                if (tipSyncNow) {
                                    tipGotoSyncNow(null);
                                }
                            }
                        });
                    }
                });
                // checkAndChangeContent ignores the return value; the real completion happens
                // later on the event thread.
                return 0;
            }
        });
    }

    /**
     * 重命名节点名称
     * @param callable  回调方法
     */
    private void resetNodeName(final Callable callable) {
        // The waiting pane is shown on the event thread before the worker starts, so the user
        // cannot act while names are written.
        showWaitingPane(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));

        // SwingWorker calls done on the event thread whether doInBackground returns or throws, so
        // the waiting pane always closes and the callback always runs.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                /**---updateNodeNames-----**/
                updateNodeNames(curPanel.getNodeOriNamePanel(), curPanel.getParentNodeid());
                return true;
            }

            @Override
            protected void done(){
                dosetDone(callable);
            }
        };
        worker.execute();
    }

    /**
     * 完成设置
     * @param callable
     */
    private void dosetDone(Callable callable){
        // Callback exceptions are caught and dropped here so that closeWaitingPane is still
        // reached.
        if (callable != null) {
            try {
                callable.call();
            } catch (Exception e) {
            }
        }
        closeWaitingPane();
    }

    /**
     * 更新节点名称
     *
     * @param setNodePanel
     * @param parentNodeid
     */
    private void updateNodeNames(NodeOriNamePanel setNodePanel, String parentNodeid) {
        // The map holds node id to new display name. Each pair with a non-empty key and value is
        // written; a successful write starts a sync and rewrites the matching recent-usage
        // records.
        Map<String, String> configMap = setNodePanel.getConfigMap();

        String nodeid = "";
        String diapName = "";
        boolean flag = false;
        boolean ret = false;
        Percnode node = null;
        for (Map.Entry<String, String> entry : configMap.entrySet()) {
            nodeid = entry.getKey();
            diapName = entry.getValue();

            if (nodeid != null && diapName != null
                    && !nodeid.isEmpty() && !diapName.isEmpty()) {
                flag = OISEditorProcessor.updateNodeDispName(nodeid, diapName);
                if (flag) {
                    // A sync is started for each successful rename, so renaming three nodes
                    // submits three sync groups.
                    doSyncNow();

                    // The node is read back after the rename so its full path list can build the
                    // usage-record path prefixes.
                    node = OISEditorProcessor.getPercNode("", nodeid, false, false);
                    if (node != null) {
                        updatePathUsageRecord(node.getFullPathList(), diapName);
                    }
                }
            }
        }
    }

    /**
     * 查询存在当前nodeid的path_usage_record记录 ，更新该nodefullname
     *
     * @param fullpath
     * @param newName
     */
    private void updatePathUsageRecord(List<String> fullpath, String newName) {

        // Both prefixes come from the renamed node's full path. A record is handled by the
        // info-category branch or by the life-path branch, never by both.
        String lifepath = PercNodeHelper.getLifePath(fullpath);
        String infoClassPath = PercNodeHelper.getInfoCatPath(fullpath);

        // Each LIKE pattern ends with %, so a record matches when its path starts with either
        // prefix.
        String condition = " path like '" + infoClassPath + "%' or path like '" + lifepath + "%'";
        log.info("queryPathUsageRecord,condition = " + condition);
        List<PathUsageRecord> records = OISEditorProcessor.queryPathUsageRecord(condition);
        log.info("records = " + records);

        String fullname = "";
        String temp = "";
        StringBuilder stringBuilder = new StringBuilder();
        if (records != null && !records.isEmpty()) {
            for (PathUsageRecord pathUsageRecord : records) {

                // Records whose path starts with "[2]" and contains the info-category path go to
                // this branch. All other matching records go to the life-path branch below.
                if (pathUsageRecord.getPath().startsWith("[2]") && pathUsageRecord.getPath().contains(infoClassPath)) {
                    fullname = pathUsageRecord.getFullname();
                    temp = "";
                    stringBuilder.setLength(0);

                    // The rule follows curPanel's parent id, not the renamed node. A one-character
                    // parent means the node sits directly under a root, so its name is the second
                    // dash-separated part of fullname.
                    if (curPanel.getParentNodeid().length() == 1) {
                        // temp stays empty when the root parent is not "2", and the isEmpty check
                        // below then skips the write. Example: "a-old-x" with newName "N" gives
                        // prefix "a-" (first dash at 1), the tail from the second dash (5) is
                        // "-x", and the result is "a-N-x"; "a-old" gives "a-N".
                        if (curPanel.getParentNodeid().equals("2")) {//信息类别
                            temp = fullname.substring(0, fullname.indexOf("-") + 1);
                            stringBuilder.append(temp);
                            stringBuilder.append(newName);
                            int nextDash = fullname.indexOf("-", fullname.indexOf("-") + 1);
                            temp = nextDash < 0 ? "" : fullname.substring(nextDash, fullname.length());
                            stringBuilder.append(temp);
                            temp = stringBuilder.toString();
                        }
                    } else {
                        // Deeper node: keeps fullname through its second dash, adds the new name,
                        // then keeps the rest from the next dash. Example "a-b-old-x" with newName
                        // "N": the second dash is at 3, so the prefix is "a-b-" (length 4), the
                        // next dash from index 4 is at 7, and the result is "a-b-N-x".
                        temp = fullname.substring(0, fullname.indexOf("-", fullname.indexOf("-") + 1) + 1);
                        stringBuilder.append(temp);
                        stringBuilder.append(newName);
                        int nextDash = fullname.indexOf("-", temp.length());
                        temp = nextDash < 0 ? "" : fullname.substring(nextDash, fullname.length());
                        stringBuilder.append(temp);
                        temp = stringBuilder.toString();
                    }

                    if (temp != null && !temp.isEmpty()) {
                        pathUsageRecord.setFullname(temp);
                        /**更新最近使用详细信息项**/
                        log.info("updatePathUsageRecord,pathUsageRecord = " + pathUsageRecord);
                        // The record is written back first; the explorer cache is updated only
                        // when the write returns a non-empty id.
                        String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
                        log.info("retid = " + retid);
                        if (retid != null && !retid.equals("")) {
                            log.info("ExplorerCache.updateByChangePath");
                            ExplorerCache.updateByChangePath(pathUsageRecord);
                        }
                    }
                }else if (pathUsageRecord.getPath().contains(lifepath)) {
                    fullname = pathUsageRecord.getFullname();
                    temp = "";
                    stringBuilder.setLength(0);

                    if (curPanel.getParentNodeid().length() == 1) {
                        // Keeps everything up to the first dash, then the new name, then
                        // everything from the second dash on. Example: "life-old-x" with newName
                        // "N" gives "life-N-x", and "life-old" gives "life-N".
                        if (curPanel.getParentNodeid().equals("1")) {
                            temp = fullname.substring(0, fullname.indexOf("-") + 1);
                            stringBuilder.append(temp);
                            stringBuilder.append(newName);
                            int nextDash = fullname.indexOf("-", (fullname.indexOf("-") + 1));
                            temp = nextDash < 0 ? "" : fullname.substring(nextDash, fullname.length());
                            stringBuilder.append(temp);
                            temp = stringBuilder.toString();
                        }
                    } else {
                        // Deeper life-path record: keeps fullname through the second dash and adds
                        // the new name, then "-" and PercNodeHelper's simple name. Unlike the info
                        // branch, the tail is not cut from the old string.
                        temp = fullname.substring(0, fullname.indexOf("-", (fullname.indexOf("-") + 1)) + 1);
                        stringBuilder.append(temp);
                        stringBuilder.append(newName);
                        temp = PercNodeHelper.getSimpleName(fullname);
                        stringBuilder.append("-");
                        stringBuilder.append(temp);
                        temp = stringBuilder.toString();
                    }

                    // temp stays empty when the parent is a root other than "1", so such records
                    // are not written.
                    if (temp != null && !temp.isEmpty()) {
                        pathUsageRecord.setFullname(temp);
                        /**更新最近使用详细信息项**/
                        log.info("updatePathUsageRecord,pathUsageRecord = " + pathUsageRecord);
                        String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
                        log.info("retid = " + retid);
                        if (retid != null && !retid.equals("")) {
                            log.info("ExplorerCache.updateByChangePath");
                            ExplorerCache.updateByChangePath(pathUsageRecord);
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查启用状态是否发生改变
     *
     * @return
     */
    private boolean selectStateChange() {

        // Only types 4, 2 and 5 can report a change; for 1 and 3 both lists stay null and the
        // result is false.
        boolean flag = false;
        List<Lifefield> userTempConfig = null;
        List<Lifefield> selectConfig = null;
        if (contentType == 4) {
            // The pane refreshes its temp config before it is read, so the comparison sees the
            // current checkbox state.
            curPanel.getNodeUsablePanel().updateUserTempConfig();
            userTempConfig = curPanel.getNodeUsablePanel().getUserTempConfig();
            selectConfig = curPanel.getNodeUsablePanel().getSelectConfig();
        } else if (contentType == 2) {
            curPanel.getNodeOriNamePanel().updateUserTempConfig();
            userTempConfig = curPanel.getNodeOriNamePanel().getUserTempConfig();
            selectConfig = curPanel.getNodeOriNamePanel().getSelectConfig();
        } else if (contentType == 5) {
            curPanel.getNodeSyncPanel().updateUserTempConfig();
            userTempConfig = curPanel.getNodeSyncPanel().getUserTempConfig();
            selectConfig = curPanel.getNodeSyncPanel().getSelectConfig();
        }

        if (userTempConfig != null && selectConfig != null) {
            // Positional compare over selectConfig's length: a different node id or active flag at
            // any index counts as a change. Example: selected [A on, B off] against temp [A on, B
            // on] differs at index 1, so the result is true.
            for (int i = 0; i < selectConfig.size(); i++) {
                if (!userTempConfig.get(i).getNodeid().equals(selectConfig.get(i).getNodeid())
                        || userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * 进行是否允许修改内容的校验
     * @param checkContentType
     * @param callable
     */
    private void checkAndChangeContent(final int checkContentType, final Callable callable) {

        //节点简介面板不需要进行权限验证
        if (checkContentType == 1) {
            // The introduction pane runs its callback at once on the caller's thread, with no
            // login or device check and no change to the enabled state.
            try {
                callable.call();
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            }
            return;
        }

        // A check is already running; this request and its callback are dropped, so the click has
        // no effect.
        if (isEnableChecking) {
            return;
        }
        isEnableChecking = true;

        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // way 0 allows the change, 1 needs a login (only for sync content with no
                    // user), 2 is a secondary device, and 3 is a master device with no internet.
                    // Any role other than 1 or 2, or no user on other content, stays 0.
                    int way = 0;

                    if (CloudUserManageService.getInstance().getCurrentUser() == null) {
                        //没有登录用户
                        //如果当前是同步设置，则必须显示登录框
                        if (checkContentType == 5) {
                            way = 1;
                        }
                    } else {
                        int deviceRoleType = CloudUserManageService.getInstance().getDeviceRoleType();
                        if (deviceRoleType != 3) {
                            if (deviceRoleType == 2) {
                                //如果是副设备，则进行提示
                                way = 2;
                            } else if (deviceRoleType == 1) {
                                //如果是主设备，就判断是否能联网
                                if (NetWorkManager.isInternetReachable() == false) {
                                    //无网络
                                    way = 3;
                                }
                            }
                        }
                    }
                    final int retWay = way;
                    // Enabling the page, dialogs and the callback have to run on the event thread,
                    // so the result is handed back through invokeLater.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (retWay == 0) {
                                setEnabled(true);
                            } else {
                                setEnabled(false);

                                if (retWay == 1) {
                                    //需要显示登录框
                                    alertNeedLoginForSync();
                                    //需要再将界面放开，否则后面的一系列按钮操作无法进行
                                    setEnabled(true);
                                } else if (retWay == 2) {
                                    //如果是副设备，需要显示提示：无权修改
                                    alertCantSetNodeByDevice(checkContentType);
                                } else if (retWay == 3) {
                                    //无网络
                                    alertSetNodeNeedNet();
                                }
                            }

                            //需要显示登录框的情况下，直接忽略回调。
                            if (retWay != 1 && callable != null) {
                                try {
                                    callable.call();
                                } catch (Exception e) {
                                    log.error(OriLog.logStack(e));
                                }
                            }
                            // Cleared on the event thread after the callback, so a new check can
                            // start only after this one has finished.
                            isEnableChecking = false;
                        }
                    });
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
        });
    }

    /**
     * 显示副设备下无权修改提示
     */
    private void alertCantSetNodeByDevice(int checkContentType) {
        // Builds a warning that names the current device and the master device, each in quotes or
        // empty when unknown. The OK button leads the user to the account page to manage devices.
        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);

        String curDeviceName = DeviceUtils.getDeviceName();
        if (curDeviceName == null) {
            curDeviceName = "";
        }
        if (!curDeviceName.isEmpty()) {
            curDeviceName = "“" + curDeviceName + "”";
        }

        String masterDeviceName = "";
        UserDevice masterDevice = CloudUserManageService.getInstance().getMasterDevice();
        if (masterDevice != null && masterDevice.getDeviceName() != null) {
            masterDeviceName = masterDevice.getDeviceName();
        }
        if (!masterDeviceName.isEmpty()) {
            masterDeviceName = "“" + masterDeviceName + "”";
        }

        // The message key ends with the content type, so each content type has its own text; the
        // two %s receive the current and master device names in that order.
        String tipmsg = String.format(adapter.getLocalString("Sync_Setting_Node_CantSet_Tip_" + checkContentType), curDeviceName, masterDeviceName);
        OConfirmFrame confirmdialog = new OConfirmFrame(adapter.getLocalString("Pips_Operation_Dialog_Title"),
                "", tipmsg, OConfirmFrame.ConfirmType.WARN, new boolean[]{true, false, true}, false, false) {
            @Override
            public void btnOkClick() {
                close();
                HashMap<String, Object> msg = new HashMap<String, Object>();
                msg.put("itemid", "OriSetting.AccountSettingPage");

                HashMap<String, Object> refreshData = new HashMap<String, Object>();
                refreshData.put("action", "check_device");
                msg.put("refreshPage", refreshData);

                // Asks the OriSetting app to select its account page and pass it a check_device
                // refresh action.
                OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
            }
        };
        confirmdialog.getBtnYes().setText(adapter.getLocalString("Sync_Setting_Node_CantSet_GotoDevices"));
        confirmdialog.setFrameClass(settingFrame.getFrameClass());
        confirmdialog.open();
        confirmdialog.lockFrame(settingFrame);
        confirmdialog.toFront();
    }

    /**
     * Shown when a master device has no internet; it informs the user and takes no further action.
     */
    private void alertSetNodeNeedNet() {
        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
        OConfirmFrame confirmdialog = new OConfirmFrame(adapter.getLocalString("Pips_Operation_Dialog_Title"),
                "", adapter.getLocalString("Sync_Setting_Node_CantSet_NeedNet"),
                OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true}, false, false);
        confirmdialog.setFrameClass(settingFrame.getFrameClass());
        confirmdialog.open();
        confirmdialog.lockFrame(settingFrame);
        confirmdialog.toFront();
    }

    @Override
    public void itemValueChanged(final ItemSelectionEvent ise) {
        // Both strips report here: Integer data come from the content-type strip, String data from
        // the dimension strip. With unsaved edits and isCheck set, the strip's selection is put
        // back to the current state and the user is asked first.
        Object data = ise.getData();
        if (data != null) {
            boolean statechange = checkChange();
            if (statechange == true && isCheck) {
                if (data instanceof Integer) {
                    if (contentType == 1) { //当前为节点简介面板
                        panelTypeTabbed.getModel().setSelectedIndex(0);
                    } else if (contentType == 4) { //当前为可使用模板配置面板
                        panelTypeTabbed.getModel().setSelectedIndex(1);
                    } else if (contentType == 3) { //当前为节点重命名面板
                        panelTypeTabbed.getModel().setSelectedIndex(2);
                    } else if (contentType == 2) { //当前为原名称显示面板
                        panelTypeTabbed.getModel().setSelectedIndex(3);
                    } else if (contentType == 5) { //当前为节点同步设置
                        panelTypeTabbed.getModel().setSelectedIndex(4);
                    }
                } else {
                    // The dimension strip is put back by the parent id's first character: a "1"
                    // prefix selects index 0, anything else index 1.
                    if (curPanel.getParentNodeid().startsWith("1")) {
                        dimensionTabbed.getModel().setSelectedIndex(0);//生活域
                    } else {
                        dimensionTabbed.getModel().setSelectedIndex(1);//信息分类树或语义本体树
                    }
                }
                panelTypeTabbed.repaint();
                /**---------------为统一逻辑入口，所有取消当前页面行为，都交给showConfirmDialog去处理-----------------------**/
                showConfirmDialog(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        if (ise.getData() instanceof Integer) {
                            // After the dialog's save or discard, the clicked item is selected
                            // again.
                            panelTypeTabbed.getModel().setSelectedIndex(ise.getIndex());
                        } else {
                            dimensionTabbed.getModel().setSelectedIndex(ise.getIndex());
                        }

                        // Re-entry: the dialog button set isCheck to false, so checkChange now
                        // returns false and this pass does the switch without a prompt.
                        itemValueChanged(ise);
                        return 0;
                    }
                });
            } else {
                // A dimension click rebuilds the pane at that root directly, with no permission
                // check and the same content type.
                if (data instanceof String) {
                    waitComp = dimensionTabbed;
                    resetCurPanel(data.toString());
                } else if (data instanceof Integer) {

                    // Before the permission check the strip goes back to the current type, so a
                    // dropped or denied check leaves it matching the pane; the callback then
                    // selects the new type.
                    if (contentType == 1) { //当前为节点简介面板
                        panelTypeTabbed.getModel().setSelectedIndex(0);
                    } else if (contentType == 4) { //当前为可使用模板配置面板
                        panelTypeTabbed.getModel().setSelectedIndex(1);
                    } else if (contentType == 3) { //当前为节点重命名面板
                        panelTypeTabbed.getModel().setSelectedIndex(2);
                    } else if (contentType == 2) { //当前为原名称显示面板
                        panelTypeTabbed.getModel().setSelectedIndex(3);
                    } else if (contentType == 5) { //当前为节点同步设置
                        panelTypeTabbed.getModel().setSelectedIndex(4);
                    }
                    panelTypeTabbed.repaint();

                    /**--------------检查内容是否允许修改，如果允许，再交给回调去处理实际内容变化--------------**/
                    final Object fData = data;
                    checkAndChangeContent((Integer) fData, new Callable() {
                        @Override
                        public Object call() throws Exception {

                            waitComp = panelTypeTabbed;
                            contentType = (Integer) fData;
                            if (contentType == 1) { //当前为节点简介面板
                                panelTypeTabbed.getModel().setSelectedIndex(0);
                            } else if (contentType == 4) { //当前为可使用模板配置面板
                                panelTypeTabbed.getModel().setSelectedIndex(1);
                            } else if (contentType == 3) { //当前为节点重命名面板
                                panelTypeTabbed.getModel().setSelectedIndex(2);
                            } else if (contentType == 2) { //当前为原名称显示面板
                                panelTypeTabbed.getModel().setSelectedIndex(3);
                            } else if (contentType == 5) { //当前为节点同步设置
                                panelTypeTabbed.getModel().setSelectedIndex(4);
                            }
                            panelTypeTabbed.repaint();

                            // The semantic dimension tab exists only for introduction content: any
                            // other type removes it and type 1 adds it back.
                            if (contentType != 1) {
                                dimensionTabbed.removeTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_SemanticTab"));
                            } else {
                                dimensionTabbed.addTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_SemanticTab"), "3");
                            }
                            // Any content-type switch restarts at the first dimension and root
                            // "1".
                            dimensionTabbed.getModel().setSelectedIndex(0);

                            resetCurPanel("1");

                            return 0;
                        }
                    });
                }
            }
            // Set on the event thread right away, although checkAndChangeContent and the dialog
            // callbacks finish later and set their own state.
            isCheck = true;
        }
    }

    /**
     * Asks a logged-out user to log in before editing sync settings; OK closes the alert and opens
     * the login frame locked to the settings frame.
     */
    private void alertNeedLoginForSync() {
        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);

        OConfirmFrame alertFrame = new OConfirmFrame(uIAdapterUtil.getLocalString("Sync_Alert_Title"), settingFrame.getFrameClass(),
                uIAdapterUtil.getLocalString("Sync_Action_NeedLogin"), OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true}) {
            @Override
            public void btnOkClick() {
                // Closes the alert through the No path before the login frame opens.
                super.btnNoClick();

                LoginRegisterFrame loginRegisterFrame = new LoginRegisterFrame();
                loginRegisterFrame.lockFrame(settingFrame);
                loginRegisterFrame.open();
            }
        };

        alertFrame.getMsg().setFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
        alertFrame.getBtnYes().setText(uIAdapterUtil.getLocalString("Sync_Action_Btn_Login"));
        alertFrame.getBtnClose().setText(uIAdapterUtil.getLocalString("Sync_Action_Btn_NotLogin"));
        alertFrame.open();
        alertFrame.lockFrame(settingFrame);

    }

    /**
     * Rename content never reports unsaved edits, and neither does a cleared isCheck; otherwise
     * selectStateChange decides.
     */
    private boolean checkChange() {
        boolean statechange = false;

        if (contentType != 3 && isCheck) {
            statechange = selectStateChange();
        }
        return statechange;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        //如果前提参数设置属性发生改变
        if (evt.getSource().equals(ExplorerAppPropertyUtil.class)) {
            if (evt.getPropertyName().equals("prokey_sync_showsign")
                    && curPanel != null && (contentType == 4 || contentType == 5)) {
                //当前是子节点设置页
                if (curPanel.getParentNodeid().length() > 1) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            curPanel.getCurSetNodePane().showSyncSign(ExplorerAppPropertyUtil.isShowSyncSign());
                        }
                    });
                }
            }
        } else if (evt.getPropertyName().equals("selectStateChanged")) {
            // Save is enabled when any node pane reports a changed selection; each getter may
            // return null, as the checks allow.
            if ((curPanel.getNodeUsablePanel() != null && curPanel.getNodeUsablePanel().isSelectStateChanged())
                    || (curPanel.getNodeOriNamePanel() != null && curPanel.getNodeOriNamePanel().isSelectStateChanged())
                    || (curPanel.getNodeSyncPanel() != null && curPanel.getNodeSyncPanel().isSelectStateChanged())) {
                btnOk.setEnabled(true);
            } else {
                btnOk.setEnabled(false);
            }
        } else if (evt.getPropertyName().equals("linkToUseable")) {
            // A link to the usage page for the same parent asks first when there are unsaved
            // edits, then switches to type 4.
            boolean statechange = checkChange();
            if (statechange == true && isCheck) {
                showConfirmDialog(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        toSubPage(4, curPanel.getParentNodeid());
                        return 0;
                    }
                });
            } else {
                toSubPage(4, curPanel.getParentNodeid());
            }
        } else if (evt.getPropertyName().equals("itemClick")) {
            ActionEvent e = (ActionEvent) evt.getNewValue();
            // The node id is the text after the first underscore of the command, so "item_12"
            // gives "12"; with no underscore, indexOf is -1 and the whole command is kept.
            String nodeid = e.getActionCommand().substring(e.getActionCommand().indexOf("_") + 1);

            if (e.getSource() instanceof JComponent) {
                waitComp = (JComponent) e.getSource();
            }
            resetCurPanel(nodeid);
            return;
        } else if (evt.getPropertyName().equals("renamed")) {
            // A rename made inside the pane only needs a sync; no pane swap follows.
            doSyncNow();
            return;
        } else if (evt.getPropertyName().equals("openExpAndLocate")) {
            Object newValue = evt.getNewValue();
            if (newValue == null || newValue.toString().isEmpty()) {
                return;
            }
            ToolImportUtil.callExplorerLocate(newValue.toString());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        Object obj = e.getSource();
        if (command.equals("OK")) {
            // Save does nothing when no selection changed; the null callbacks leave the user on
            // the same pane after saving.
            boolean statechange = selectStateChange();
            if (statechange == false) {
                return;
            }

            Object property = DordeniaSystem.getInstance().getProperty("istoolimportstartsave");
            boolean toolimport = false;
            if (property != null) {
                if ((Boolean)property) {
                    toolimport = (Boolean)property;
                }
            }

            // Each editable type has its own save path; usage first asks about disabled nodes.
            if (contentType == 4) {//可使用配置面板
                sureDisableNode(null);

            } else if (contentType == 2) {//节点原名称显示面板
                resetNodeName(null);
            } else if (contentType == 5) {//同步设置面板
                doSetnode(null);
            }
        } else if (command.equals("BACK")) {
            // Back returns to the root id carried by the dimension tab that is selected now.
            OTabbedListModel.TabbedItem item = dimensionTabbed.getSelectedItem();

            String nodeid = item.getData().toString();
            if (obj instanceof OButtonEx) {
                waitComp = (OButtonEx) obj;
            }
            resetCurPanel(nodeid);
            return;
        }
    }

    private void showWaitingPane(String text) {
        try {
            // Shown only when the page is attached to a container; otherwise waittingPane keeps
            // whatever it held. Any exception while showing is swallowed.
            if (getParent() == null) {
                //无父容器，未显示在窗口上
            } else {
                waittingPane = new OWaitingGlassPane(this);
                waittingPane.setText(text);
                waittingPane.setVisible(true);
            }
        } catch (Exception e) {
        }
    }

    private void closeWaitingPane() {
        // Only hides the last pane created; it is recreated on the next showWaitingPane.
        if (waittingPane != null) {
            waittingPane.setVisible(false);
        }
    }

    /**
     * 不可使用模板确定
     *
     * @param callable
     */
    private void sureDisableNode(final Callable callable) {
        //如果有不可用的节点设置，需要弹出提示框
        Map<String, List<String>> configMap = curPanel.getNodeUsablePanel().getConfigMap();
        // Disabling at least one node needs confirmation. Yes saves through doSetnode; No saves
        // nothing but still runs the callback and closes the waiting pane.
        if (configMap.get("setDisableList") != null && !configMap.get("setDisableList").isEmpty()) {
            OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
            OConfirmFrame confirmdialog = new OConfirmFrame(adapter.getLocalString("Pips_Operation_Dialog_Title"),
                    "", adapter.getLocalString("Pips_SetNode_NodeUseage_Disable_Tip"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}) {
                @Override
                public void btnOkClick() {
                    close();
                    doSetnode(callable);
                }

                @Override
                public void btnNoClick() {
                    close();
                    dosetDone(callable);
                }
            };
            confirmdialog.setFrameClass(settingFrame.getFrameClass());
            confirmdialog.open();
            confirmdialog.lockFrame(settingFrame);
            confirmdialog.toFront();

        } else {
            doSetnode(callable);
        }
    }

    /**
     * 提示是否前往同步设置
     * @param callable  回调方法
     */
    private void tipGotoEnableSync(final Callable callable) {
        // Offered after nodes were enabled. Go switches to the sync page for the same parent
        // without running the callback; No runs the callback and closes the waiting pane.
        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
        OConfirmFrame confirmdialog = new OConfirmFrame(adapter.getLocalString("Pips_Operation_Dialog_Title"),
                "", adapter.getLocalString("Pips_SetNode_NodeUseage_GotoSync_Tip"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}) {
            @Override
            public void btnOkClick() {
                close();
                toSubPage(5, curPanel.getParentNodeid());
            }

            @Override
            public void btnNoClick() {
                close();
                dosetDone(callable);
            }
        };

        confirmdialog.getBtnYes().setText(adapter.getLocalString("Pips_SetNode_NodeUseage_GotoSync_Go"));
        confirmdialog.setFrameClass(settingFrame.getFrameClass());
        confirmdialog.open();
        confirmdialog.lockFrame(settingFrame);
        confirmdialog.toFront();
    }

    /**
     * 提示是否立即同步
     * @param callable  回调方法
     */
    private void tipGotoSyncNow(final Callable callable) {
        //没有登录状态，不能提示同步
        if (CloudUserManageService.getInstance().getCurrentUser() == null) {
            return;
        }

        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
        OConfirmFrame confirmdialog = new OConfirmFrame(adapter.getLocalString("Pips_Operation_Dialog_Title"),
                "", adapter.getLocalString("Sync_Setting_Node_SyncNow_Tip"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}, false, true) {
            @Override
            public void btnOkClick() {
                close();
                /**---启动同步--**/
                OAppManager.getInstance().execAction("OriExplorer", "startDataSync", new Object[]{}, true);

                dosetDone(callable);
            }

            @Override
            public void btnNoClick() {
                close();
                dosetDone(callable);
            }
        };

        confirmdialog.getBtnYes().setText(adapter.getLocalString("Sync_Setting_Node_SyncNow_Go"));
        confirmdialog.getMsgBottom().setText(adapter.getLocalString("Sync_Setting_Node_SyncNow_Mark"));
        confirmdialog.setFrameClass(settingFrame.getFrameClass());
        confirmdialog.open();
        confirmdialog.lockFrame(settingFrame);
        confirmdialog.toFront();
    }

    /**
     * Skips the sync when no user is logged in. Otherwise it builds, on a pool thread, a group
     * with a download task under key 1 and an upload task under key 2, both for the same module
     * id, and passes it to the cloud sync service.
     */
    private void doSyncNow() {
        //没有登录状态，不能提示同步
        if (CloudUserManageService.getInstance().getCurrentUser() == null) {
            return;
        }
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SyncTaskGroup taskGroup = new SyncTaskGroup();
                taskGroup.setSyncType(1);

                taskGroup.setModuleId("76c295a8-c1e7-406f-8842-05149d4867af");
                /**---创建下载同步任务---**/
                SyncTask pipsDownloadSyncTask = OISEditorProcessor.createSyncTask("76c295a8-c1e7-406f-8842-05149d4867af", 1);
                pipsDownloadSyncTask.setModuleId("76c295a8-c1e7-406f-8842-05149d4867af");
                taskGroup.addSyncTask(1, pipsDownloadSyncTask);

                /**---创建上传同步任务---**/
                SyncTask pipsUploadSyncTask = OISEditorProcessor.createSyncTask("76c295a8-c1e7-406f-8842-05149d4867af", 2);
                pipsUploadSyncTask.setModuleId("76c295a8-c1e7-406f-8842-05149d4867af");
                // The upload task is set to skip the cloud space check.
                pipsUploadSyncTask.setNeedCheckCloudSpace(false);

                taskGroup.addSyncTask(2, pipsUploadSyncTask);

                CloudDataSyncService.getInstance().startSync(taskGroup);
            }
        });
    }

    /**
     * Three choices for unsaved edits: Yes saves the current type and then runs the callback
     * through the save chain, No discards and runs the callback, Cancel stays put. Types 1 and 3
     * never reach here, because checkChange reports no change for them.
     */
    private void showConfirmDialog(final Callable callable) {

        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);

        OConfirmFrame confirmdialog = new OConfirmFrame(adapter.getLocalString("Pips_Operation_Dialog_Title"),
                "", adapter.getLocalString("Pips_SetNode_ChangeTip"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, true}) {

            @Override
            public void btnOkClick() {
                close();
                // Cleared before the save so the callback's re-entry into itemValueChanged or
                // toSubPage does not prompt again.
                isCheck = false;
                if (contentType == 4) {//可使用配置面板
                    sureDisableNode(callable);

                } else if (contentType == 2) {//节点原名称显示面板
                    resetNodeName(callable);
                } else if (contentType == 5) {//同步设置面板
                    doSetnode(callable);
                }
            }

            @Override
            public void btnNoClick() {
                close();
                isCheck = false;
                dosetDone(callable);
            }

            @Override
            public void close() {
                super.close();
            }
        };
        confirmdialog.getBtnYes().setText(adapter.getGlobalString("Widget_Button_Yes"));
        confirmdialog.getBtnNo().setText(adapter.getGlobalString("Widget_Button_No"));
        confirmdialog.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));

        // The dialog's own close handling is replaced; only the CONFIRM_CLOSE command closes it
        // here, and isCheck is restored so the next switch still checks.
        confirmdialog.getBtnClose().removeActionListener(confirmdialog);
        confirmdialog.getBtnClose().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String command = e.getActionCommand();
                if (command.equals("CONFIRM_CLOSE")) {
                    confirmdialog.close();
                    isCheck = true;
                }
            }
        });

        confirmdialog.setFrameClass(settingFrame.getFrameClass());
        confirmdialog.open();
        confirmdialog.lockFrame(settingFrame);
        confirmdialog.toFront();
    }

    /**
     * Places the children top to bottom with explicit bounds: title, the two tab strips, the node
     * pane filling the remaining height, a divider, then the tip and right-aligned buttons below
     * it.
     */
    public class PipsSettingPageLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {

            // A fixed preferred size; the parent container sets the real size.
            return new Dimension(500, 500);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            // Margins come from the model spacing: with space 5, x is 30 and y starts at 20.
            int offsetx = model.getSpace() * 6;
            int offsety = model.getSpace() * 4;

            // Reads the page's own size, which is the container this layout is installed on.
            int width = getWidth();
            int height = getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }

            int pageContentWidth = SettingUtil.getPageContentWidth();

            int titleLineH = adapter.getStringH(title.getNameTextFont()) + model.getSpace() * 4;
            title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH);
            offsety += titleLineH;
            offsety += model.getSpace() * 2;

            panelTypeTabbed.setBounds(offsetx, offsety, pageContentWidth, model.getCompH());
            offsety += model.getCompH() + model.getSpace();

            dimensionTabbed.setBounds(offsetx, offsety, pageContentWidth, model.getCompH());
            offsety += model.getCompH() + model.getSpace();

            int buttonH = adapter.getButtonH("FUNCTION");

            // The pane gets the height left after the tabs, the button row and twelve spacing
            // units. Example: height 600, offsety 150, buttonH 30, space 5 gives 600 - 30 - 150 -
            // 60 = 360.
            int scrollPaneHeight = height - buttonH - offsety - model.getSpace() * 3 * 4;

            //滚动面板
            curPanel.setPreferredSize(new Dimension(pageContentWidth, scrollPaneHeight));
            curPanel.setBounds(offsetx, offsety, pageContentWidth, scrollPaneHeight);

            line.setPreferredSize(new Dimension(pageContentWidth, 1));
            line.setBounds(offsetx, curPanel.getY() + curPanel.getHeight() + model.getSpace(), pageContentWidth, 2);

            int btnOKW = adapter.getButtonW("FUNCTION", btnOk.getBtnFont(), btnOk.getText());
            int btnBackW = adapter.getButtonW("FUNCTION", btnBack.getBtnFont(), btnBack.getText());
            if (warmTips.isVisible()) {
                warmTips.setBounds(offsetx, line.getY() + model.getSpace() * 4, pageContentWidth - 2 * offsetx - btnBackW, buttonH);
            }
            if (btnBack.isVisible()) {

                // With Back shown, OK sits to its left. Example: offsetx 30, content width 500,
                // both buttons 60 wide, space 5 gives OK at x 390 and Back at x 460, with a
                // 10-pixel gap.
                btnOk.setBounds(offsetx + pageContentWidth - btnOKW - btnBackW - model.getSpace() * 4, line.getY() + +model.getSpace() * 4, btnOKW, buttonH);
                btnBack.setBounds(offsetx + pageContentWidth - btnBackW - model.getSpace() * 2, line.getY() + +model.getSpace() * 4, btnBackW, buttonH);
            } else {
                btnOk.setBounds(offsetx + pageContentWidth - btnOKW - model.getSpace() * 2, line.getY() + +model.getSpace() * 4, btnOKW, buttonH);
            }

            PipsSettingPage.this.revalidate();
            PipsSettingPage.this.repaint();

            // The inner pane is revalidated and asked for focus on every layout pass.
            curPanel.getCurSetNodePane().revalidate();
            curPanel.getCurSetNodePane().requestFocus();
        }
    }

    public void refreshPage(Object o) {
        // External entry with keys contentType (Integer) and optional parentId (String); a missing
        // contentType is ignored.
        final HashMap<String, Object> data = (HashMap<String, Object>) o;
        final Integer type = (Integer) data.get("contentType");
        final String parentId = (String) data.get("parentId");

        if (type == null) {
            return;
        }

        // The user is asked only when there are unsaved edits and the target differs in type or
        // parent; otherwise toSubPage runs at once and does nothing if nothing differs.
        boolean statechange = checkChange();
        if (statechange == true
                && (contentType != type || (parentId != null && !parentId.equals(curPanel.getParentNodeid())))) {
            showConfirmDialog(new Callable() {
                @Override
                public Object call() throws Exception {
                    toSubPage(type, parentId);
                    return null;
                }
            });
        } else {
            toSubPage(type, parentId);
        }
    }

    private void toSubPage(final int type, final String parentId) {
        // Acts only when the type changes or a given parent differs from the current one; a null
        // parentId with the same type does nothing.
        if (contentType != type || (parentId != null && !parentId.equals(curPanel.getParentNodeid()))) {

            checkAndChangeContent(type, new Callable() {
                @Override
                public Object call() throws Exception {
                    //重置所有选择
                    waitComp = panelTypeTabbed;
                    // Remembered before contentType changes, so the semantic tab is added only
                    // when coming from another type and is never added twice.
                    boolean wasIntro = contentType == 1;
                    contentType = type;
                    if (contentType == 1) { //当前为节点简介面板
                        panelTypeTabbed.getModel().setSelectedIndex(0);
                    } else if (contentType == 4) { //当前为可使用模板配置面板
                        panelTypeTabbed.getModel().setSelectedIndex(1);
                    } else if (contentType == 3) { //当前为节点重命名面板
                        panelTypeTabbed.getModel().setSelectedIndex(2);
                    } else if (contentType == 2) { //当前为原名称显示面板
                        panelTypeTabbed.getModel().setSelectedIndex(3);
                    } else if (contentType == 5) { //当前为节点同步设置
                        panelTypeTabbed.getModel().setSelectedIndex(4);
                    }

                    if (contentType != 1) {
                        dimensionTabbed.removeTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_SemanticTab"));
                    } else if (!wasIntro) {
                        dimensionTabbed.addTabItem(uIAdapterUtil.getLocalString("Pips_SetNode_SemanticTab"), "3");
                    }
                    // Without a parentId the page starts at the root node "1", as a tab switch does.
                    String nodeid = parentId != null ? parentId : "1";
                    // A parent id starting with "1" belongs to the first dimension, any other to
                    // the second; the selection is set only when it differs.
                    if (nodeid.startsWith("1")) {
                        if (dimensionTabbed.getModel().getSelectedIndex() != 0) {
                            dimensionTabbed.getModel().setSelectedIndex(0);
                        }
                    } else {
                        if (dimensionTabbed.getModel().getSelectedIndex() != 1) {
                            dimensionTabbed.getModel().setSelectedIndex(1);
                        }
                    }

                    // The pane is rebuilt at the requested parent, or at root "1" when none was
                    // given.
                    resetCurPanel(nodeid);

                    return 0;
                }
            });

        }
    }

    @Override
    public void explorerStateChanged(ExplorerEvent ee) {
        // Only explorer event types 3, 4 and 5 are handled, and only while a node pane exists.
        if (ee.getEventType() != 3
                && ee.getEventType() != 4
                && ee.getEventType() != 5) {
            return;
        }
        if (curPanel == null || curPanel.getCurSetNodePane() == null) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs on the event thread; the inner pane decides whether the event changed it,
                // and only then is the page revalidated.
                boolean handleNodeUpdate = curPanel.getCurSetNodePane().handleNodeUpdate(ee);
                if (handleNodeUpdate) {
                    revalidate();
                }
            }
        });
    }

}
