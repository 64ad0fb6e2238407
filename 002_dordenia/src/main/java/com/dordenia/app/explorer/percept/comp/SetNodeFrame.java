/*
 * Dialog frame for editing the fields of a perception node, with three tabs: field usability,
 * renamed fields and original names. Each tab switch or save rebuilds a PipsSetNodePane for the
 * current tab type. Yes saves in a SwingWorker, through doSetnode/updateSensestru or
 * resetNodeName/updateNodeNames, and then dosetDone. Switching tabs or closing with unsaved edits
 * goes through checkChange and showConfirmDialog. The isCheck flag is shared by these paths and
 * stops a second prompt after the user has answered one. After the frame closes, the perception
 * frame is moved to the parent node's path.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.setting.PipsSetNodePane;
import com.dordenia.app.explorer.percept.setting.PipsSetNodePane.ContentPanelType;
import com.dordenia.app.explorer.percept.shortcut.ExplorerShortcutSupport;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class SetNodeFrame extends ONormalFrame implements ActionListener, ItemSelectionListener, PropertyChangeListener {

    /**
     * Tab strip whose item data is a ContentPanelType. itemValueChanged reads that data to decide
     * which pane to build.
     */
    private OTabbedList panelTypeTabbed;
    /**
     * Type of the tab that is currently shown. It decides which sub-panel selectStateChange reads,
     * which save routine Yes runs and which buttons resetCurPanel shows.
     */
    private PipsSetNodePane.ContentPanelType contentPanelType;
    /**
     * Pane for the current tab. resetCurPanel replaces it on every tab switch or reset, so
     * listeners must be registered again on each new instance.
     */
    private PipsSetNodePane curPanel;
    private OButtonEx btnOk, btnCancel;
    /**
     * Component that shows the wait cursor while resetCurPanel rebuilds the pane. It is the old
     * pane, or the tab strip when the rebuild comes from a tab click.
     */
    private JComponent waitComp;
    private OWaitingGlassPane waittingPane;

    private String parentNodeid;

    private JPanel contentPane;

    /**
     * True while unsaved edits should still trigger a confirm prompt. It is set to false once the
     * user chooses Yes or No in the dialog, so the follow-up tab selection or close is not checked
     * again. It is set back to true after a tab event, on Cancel and on a failed save.
     */
    private boolean isCheck;

    private JLabel warmTips;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Stores the parent node id before calling init, because init builds the first pane from it.
     */
    public SetNodeFrame(String title, String frameClass, Boolean hasFuctionPane,
                        String parentNodeid) {
        super(title, frameClass, hasFuctionPane, new boolean[]{true, true, false});
        this.parentNodeid = parentNodeid;
        init();
    }

    /**
     * Builds the frame in order: tabs, tip label, the first pane for NODE_USEABLE, buttons, then
     * the close hooks. The Yes button starts disabled, and propertyChange enables it once a
     * sub-panel reports a changed selection.
     */
    private void init() {
        contentPane = new JPanel(new BorderLayout(5, 5));
        contentPane.setBackground(Color.WHITE);
        if (getBtnYes() != null) {
            btnOk = getBtnYes();
        }
        if (getBtnNo() != null) {
            btnCancel = getBtnNo();
        }
        initTabbed();
        warmTips = new JLabel(adapter.getLocalString("Pips_SetNode_NodeRenameTip"));
        warmTips.setVisible(false);
        warmTips.setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
        warmTips.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        contentPanelType = ContentPanelType.NODE_USEABLE;
        setTitle(panelTypeTabbed.getSelectedItem().getSname());
        curPanel = new PipsSetNodePane(parentNodeid, contentPanelType, false);
        curPanel.setLockFrame(this);
        // The children buttons of each LifeDomainItem report to this frame's actionPerformed.
        List<LifeDomainItem> allitems = curPanel.getCurSetNodePane().getAllItems();
        Iterator<LifeDomainItem> it = allitems.iterator();
        while (it.hasNext()) {
            LifeDomainItem item = it.next();
            if (item.getChildrenBtn() != null) {
                item.getChildrenBtn().addActionListener(this);
            }
        }
        curPanel.getCurSetNodePane().addPropertyChangeListener(this);
        waitComp = curPanel;
        contentPane.add(panelTypeTabbed, BorderLayout.NORTH);
        contentPane.add(curPanel, BorderLayout.CENTER);
        setWorkPane(contentPane);
        setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/logo/pips.png")));
        setIconifiable(false);
        setMaximizable(false);
        if (btnOk != null) {
            // These action commands are the strings that actionPerformed matches.
            btnOk.setActionCommand("YES");
            btnOk.setEnabled(false);
            btnOk.addActionListener(this);
        }
        if (btnCancel != null) {
            btnCancel.setActionCommand("NO");
            btnCancel.addActionListener(this);
        }

        getFuncpane().add(warmTips);
        isCheck = true;
        OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {
            // When there are unchecked edits, closing is disabled and the confirm dialog opens
            // with closeSetNodeFrame true. The dialog's Yes, No or Cancel then closes the frame or
            // enables closing again.
            public void doBeforeClose() {
                boolean statechange = checkChange();
                if (statechange && isCheck) {
                    getFrame().setCloseEnabled(false);
                    showConfirmDialog(true, null);
                }
            }

            public void doAfterClose() {
                // Copies the out, in and cut categories from the navigation pane's ball to the
                // desktop ball.
                PerceptBall explorerBall = ((AnimationPane) PerceptFrame.getPerceptFrame().getNavigationPane()).getBall();
                PerceptBall.getDesktopBall().setCategorys(explorerBall.getOutCategory(), explorerBall.getInCategory(), explorerBall.getCutCategory());

                String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
                // Reloads the parent node for the current time period and builds its path with
                // getLifePath when the root id is "1" or getInfoCatPath when it is "2". Any other
                // root keeps the path "1". The perception frame is then located at that path.
                Percnode node = OISEditorProcessor.getPercNode(tpid, parentNodeid, false, true);
                String path = "1";
                if (node.getRootId().equals("1")) {
                    path = PercNodeHelper.getLifePath(node.getFullPathList());
                } else if (node.getRootId().equals("2")) {
                    path = PercNodeHelper.getInfoCatPath(node.getFullPathList());
                }

                PerceptFrame.getPerceptFrame().location(new Object[]{path});
            }
        };
        setFrameExecuter(frameExecuter);
    }

    /**
     * Places the rename tip at x = 5 spacing units and y = 2 spacing units. It is as wide as the
     * frame and one text line of its font high.
     */
    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        int warmTipsHeight = adapter.getStringH(warmTips.getFont());
        warmTips.setBounds(adapter.getGlobalBaseSize("SPACING") * 5,
                2 * adapter.getGlobalBaseSize("SPACING"), getWidth(), warmTipsHeight);
    }

    /**
     * Adds the three tabs in the order NODE_USEABLE, NODE_RENAME, NODE_ORINAME. Indexes 0, 1 and 2
     * are hard-coded elsewhere against this order.
     */
    private void initTabbed() {
        //初始化tabbed
        panelTypeTabbed = new OTabbedList();
        panelTypeTabbed.getModel().setRoundSize(0);
        panelTypeTabbed.addTabItem(adapter.getLocalString("Pips_SetNode_NodeUseage"),
                ContentPanelType.NODE_USEABLE);
        panelTypeTabbed.addTabItem(adapter.getLocalString("Pips_SetNode_NodeRename"),
                ContentPanelType.NODE_RENAME);
        panelTypeTabbed.addTabItem(adapter.getLocalString("Pips_SetNode_NodeOriname"),
                ContentPanelType.NODE_ORINAME);
        panelTypeTabbed.setSelectedIndex(0);
        panelTypeTabbed.setOpaque(false);
        int itemWidth = adapter.getGlobalBaseSize("TAB_WIDTH");
        panelTypeTabbed.getModel().setItemWidth(itemWidth);
        panelTypeTabbed.getModel().setItemNoSelectedBackColor(adapter.getLocalColor("SETNODE_TAB_NOSELECT_BGCOLOR"));
        panelTypeTabbed.getModel().setItemHoverBackColor(adapter.getLocalColor("SETNODE_TAB_HOVER_BGCOLOR"));
        panelTypeTabbed.getModel().setItemPressedBackColor(adapter.getLocalColor("SETNODE_TAB_PRESSED_BGCOLOR"));
        panelTypeTabbed.getModel().setItemSelectedBackColor(adapter.getLocalColor("SETNODE_TAB_SELECT_BGCOLOR"));
        panelTypeTabbed.getModel().setItemSelectedTxtColor(adapter.getGlobalColor("BLACK"));
        panelTypeTabbed.getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
        panelTypeTabbed.getModel().setBorderColor(adapter.getLocalColor("SETNODE_TAB_SELECT_BORDERCOLOR"));
        panelTypeTabbed.getModel().setNoSelectBorderColor(
                adapter.getLocalColor("SETNODE_TAB_NOSELECT_BORDERCOLOR"));
        panelTypeTabbed.getModel().setBottomSpace(2);
        panelTypeTabbed.getModel().setHeaderSpace(2);
        panelTypeTabbed.getModel().setLeftSpace(2);
        panelTypeTabbed.getModel().setItemSpace(0);
        panelTypeTabbed.addItemSelectionListener(this);
        panelTypeTabbed.setPreferredSize(new Dimension(
                adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_WIDTH"),
                adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_HEIGHT")));
    }

    /**
     * Rebuilds the content pane for contentPanelType and nodeid. It does nothing when the frame
     * has no Yes button. The rename tab hides both buttons, the original-name tab relabels Yes,
     * and the usability tab restores the standard Ok label.
     */
    private void resetCurPanel(String nodeid) {
        if (btnOk != null) {
            waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            btnOk.setEnabled(false);
            contentPane.remove(curPanel);
            warmTips.setVisible(false);

            if (contentPanelType.equals(ContentPanelType.NODE_RENAME)) {
                btnOk.setVisible(false);
                btnCancel.setVisible(false);
            } else if (contentPanelType.equals(ContentPanelType.NODE_ORINAME)) {
                btnOk.setText(adapter.getLocalString("Pips_SetNode_OriNameBtn"));
                btnOk.setVisible(true);
                btnCancel.setVisible(true);
            } else {
                btnOk.setText(adapter.getGlobalString("Global_Button_Ok"));
                btnOk.setVisible(true);
                btnCancel.setVisible(true);
            }
            curPanel = new PipsSetNodePane(nodeid, contentPanelType, false);
            // The rename tip is shown only on the rename tab when its panel already has a
            // non-empty selected config.
            if (contentPanelType.equals(ContentPanelType.NODE_RENAME) && !curPanel
                    .getNodeRenamePanel().getSelectConfig().isEmpty()) {
                warmTips.setVisible(true);
            }
            curPanel.setLockFrame(this);
            curPanel.getCurSetNodePane().addPropertyChangeListener(this);
            // Children buttons are wired only when nodeid is one character long, as the root ids
            // "1" and "2" are.
            if (nodeid.length() == 1) {
                List<LifeDomainItem> allitems = curPanel.getCurSetNodePane().getAllItems();
                Iterator<LifeDomainItem> it = allitems.iterator();
                while (it.hasNext()) {
                    LifeDomainItem item = it.next();
                    if (item.getChildrenBtn() != null) {
                        item.getChildrenBtn().addActionListener(this);
                    }
                }
            }

            // Clears the wait cursor on the component that received it above, then makes the new
            // pane the target for the next rebuild.
            waitComp.setCursor(null);
            waitComp = curPanel;
            contentPane.add(curPanel, BorderLayout.CENTER);
            revalidate();
            repaint();
        }

    }

    /**
     * Shows a waiting glass pane and runs updateSensestru off the event thread. The done method
     * runs on the event thread and calls get() so that an exception from the background step shows
     * up there. On failure the frame stays open with isCheck true; on success dosetDone decides
     * whether to close, switch tab or rebuild.
     */
    private void doSetnode(final boolean closeSetNodeFrame, final Object data) {
        waittingPane = new OWaitingGlassPane(this);
        waittingPane.setText(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
        waittingPane.setVisible(true);
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                updateSensestru(curPanel.getNodeUsablePanel(), curPanel.getParentNodeid());
                return true;
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (Exception ex) {
                    log.info("doSetnode failed: " + ex);
                    isCheck = true;
                    waittingPane.setVisible(false);
                    return;
                }
                dosetDone(closeSetNodeFrame, data);
            }
        };
        worker.execute();
    }

    /**
     * 更新节点字段可用性
     */
    private void updateSensestru(NodeUsablePanel setNodePanel, String parentNodeid) {
        // configMap supplies "setEnableList" and "setDisableList", the node ids that this save
        // enables and disables.
        Map<String, List<String>> configMap = setNodePanel.getConfigMap();

        // flag becomes true when the opposite root (root "2" for a parent under "1", and the
        // reverse) has the same number of children whether getPercNode is called with its last
        // argument false or true. In that case no disabled ancestors are collected.
        boolean flag = false;
        Percnode node = null;
        Percnode tempnode = null;
        if (parentNodeid.startsWith("1")) {
            node = OISEditorProcessor.getPercNode("", "2", false, false);
            tempnode = OISEditorProcessor.getPercNode("", "2", false, true);
            if (node != null && tempnode != null && (node.getChildren() != null && tempnode
                    .getChildren() != null) && (node.getChildren().size() == tempnode
                    .getChildren().size())) {
                flag = true;
            }
        } else if (parentNodeid.startsWith("2")) {
            node = OISEditorProcessor.getPercNode("", "1", false, false);
            tempnode = OISEditorProcessor.getPercNode("", "1", false, true);
            if (node != null && tempnode != null && (node.getChildren() != null && tempnode
                    .getChildren() != null) && (node.getChildren().size() == tempnode
                    .getChildren().size())) {
                flag = true;
            }
        }

        List<String> nodeIdList = new ArrayList<>();
        if (!flag) {
            // The ids of the opposite root's disabled children become the candidates that
            // calNodeIdList may add to nodeIdList.
            List<Percnode> children = tempnode.getChildren();
            List<String> disabledNodeIdList = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                Percnode percnode = children.get(i);
                if (percnode.isIsDisabled()) {
                    disabledNodeIdList.add(percnode.getId());
                }
            }
            List<String> setEnableList = configMap.get("setEnableList");
            List<String> parentIdList = null;
            String nodeid = "";
            // For a root parent, each enabled node's children are scanned and their parent ids,
            // other than the enabled node itself, are checked. For example, if enabled node E has
            // child C with parents [E, D] and D is disabled, D is added. For a deeper parent, the
            // enabled node's own parent ids other than parentNodeid are checked.
            if (parentNodeid.length() == 1) {//如果点击的是根节点，计算根的所有子孙节点
                for (int i = 0; i < setEnableList.size(); i++) {
                    nodeid = setEnableList.get(i);
                    node = OISEditorProcessor.getPercNode("", nodeid, false, true);
                    children = node.getChildren();
                    for (int j = 0; j < children.size(); j++) {
                        Percnode child = children.get(j);
                        parentIdList = child.getParentIdList();
                        calNodeIdList(parentIdList, nodeIdList, disabledNodeIdList, nodeid);
                    }
                }
            } else {
                for (int i = 0; i < setEnableList.size(); i++) {
                    nodeid = setEnableList.get(i);
                    node = OISEditorProcessor.getPercNode("", nodeid, false, true);
                    parentIdList = node.getParentIdList();
                    calNodeIdList(parentIdList, nodeIdList, disabledNodeIdList, parentNodeid);
                }
            }
        }
        // Only for the info root "2", shortcuts of disabled nodes are deleted and the shortcut
        // cache and desktop are refreshed. If a delete fails, updateSensestru runs with empty
        // lists and the method returns before any enable or disable list is applied.
        if (parentNodeid.equals("2")) {//如果点击的是信息分类根节点，查看explore_shortcut表是否有不可用的节点的数据，有则删除
            List<String> setDisableList = configMap.get("setDisableList");
            boolean ret = true;

            ret = changeExplorerShortcut(setDisableList);
            ExplorerShortcutSupport.shortcutlist.clear();
            ODesktopManager.getInstance().refresh();
            if (!ret) {
                OISEditorProcessor.updateSensestru(
                        "", new ArrayList<String>(),
                        new ArrayList<String>());
                return;
            }
        }
        // Collected ancestor ids are passed with false before the enable and disable lists are
        // written, so those ancestors are updated first.
        if (!nodeIdList.isEmpty()) {
            OISEditorProcessor.updateNodeIsDisabled(nodeIdList, false);
        }
        OISEditorProcessor.updateSensestru(
                "", configMap.get("setEnableList"),
                configMap.get("setDisableList"));
    }

    /**
     * 更新Explorer_shortcut
     */
    private boolean changeExplorerShortcut(List<String> setDisableList) {
        boolean ret = true;
        List<ExplorerShortcut> shortcutlist = null;
        ExplorerShortcut explorerShortcut = null;
        String nodeid = "";
        String sql = "nodeid=";
        if (setDisableList != null && !setDisableList.isEmpty()) {
            shortcutlist = OISEditorProcessor.queryExplorerShortcut("");
            if (shortcutlist != null && !shortcutlist.isEmpty()) {
                for (int i = 0; i < shortcutlist.size(); i++) {
                    explorerShortcut = shortcutlist.get(i);
                    nodeid = explorerShortcut.getNodeId();
                    if (setDisableList.contains(nodeid)) {
                        ret = OISEditorProcessor.deleteExplorerShortcut(sql + nodeid);
                        if (!ret) {
                            return ret;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Appends to nodeIdList each id in parentIdList that differs from curParentid and appears in
     * disabledNodeIdList. Duplicates across calls are not filtered.
     */
    private void calNodeIdList(List<String> parentIdList, List<String> nodeIdList,
                               List<String> disabledNodeIdList, String curParentid) {
        String parentid = "";
        for (int j = 0; j < parentIdList.size(); j++) {
            parentid = parentIdList.get(j);
            if (!parentid.equals(curParentid)) {
                if (disabledNodeIdList.contains(parentid)) {
                    nodeIdList.add(parentid);
                }
            }
        }
    }

    private void closeFrame() {
        this.close();
    }

    private void hideFrame() {
        this.setVisible(false);
    }

    /**
     * Returns the outer frame so that code inside the anonymous classes can reach it where this
     * would mean the inner object.
     */
    private ONormalFrame getFrame() {
        return this;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("selectStateChanged")) {
            if ((curPanel.getNodeUsablePanel() != null && curPanel
                    .getNodeUsablePanel().isSelectStateChanged())
                    || (curPanel.getNodeOriNamePanel() != null  && curPanel
                    .getNodeOriNamePanel().isSelectStateChanged())) {
                getBtnYes().setEnabled(true);
            } else {
                getBtnYes().setEnabled(false);
            }
        }

    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Yes does nothing unless selectStateChange finds a real difference for the current tab.
        if (command.equals("YES")) {
            boolean isNodeUsable = false;
            if (contentPanelType.equals(ContentPanelType.NODE_USEABLE)) {
                isNodeUsable = true;
            }
            boolean statechange = selectStateChange(isNodeUsable);
            if (!statechange) {
                return;
            }
            // The istoolimportstartsave system property counts only when it is a true Boolean.
            Object property = DordeniaSystem.getInstance().getProperty("istoolimportstartsave");
            boolean toolimport = false;
            if (property != null && (Boolean)property) {
                toolimport = (Boolean)property;
            }
            boolean checkCanSetNode = checkCanSetNode();
            // Saving is refused when checkCanSetNode fails or a tool import is running. The
            // tool-import message is the default. The stop-task message replaces it only when
            // checkCanSetNode fails and no import is running: false with false gives the stop-task
            // text, while false with true keeps the import text.
            if (!checkCanSetNode || toolimport) {
                String tipmsg = adapter
                        .getLocalString("Setting_TPTemplateNodePanel_Stop_TaskToolImport_Before_Modifiy_Field");
                if (checkCanSetNode || !toolimport) {
                    if (!checkCanSetNode) {
                        tipmsg = adapter
                                .getLocalString("Setting_TPTemplateNodePanel_Stop_Task_Before_Modifiy_Field");
                    }
                }
                OAlertFrame alert = new OAlertFrame(adapter
                        .getGlobalString("Global_Title_Alert"), "OriExplorerFrame", tipmsg,
                        ConfirmType.WARN);
                alert.open();
                alert.lockFrame(this);
                return;
            }
            // The usability tab saves through doSetnode. Every other tab reaching here saves
            // through resetNodeName, because the rename tab hides Yes.
            if (isNodeUsable) {
                doSetnode(false, null);
            } else {
                resetNodeName(false, null);
            }
        } else if (command.equals("NO")) {
            this.close();
        } else if (command.equals("CLOSE")) {
            this.close();
        }
    }

    /**
     * 字段名称或可用性是否改变
     */
    private boolean selectStateChange(boolean isNodeUsable) {
        boolean flag = false;
        List<Lifefield> userTempConfig = null;
        List<Lifefield> selectConfig = null;
        if (isNodeUsable) {
            curPanel.getNodeUsablePanel().updateUserTempConfig();
            userTempConfig = curPanel.getNodeUsablePanel().getUserTempConfig();
            selectConfig = curPanel.getNodeUsablePanel().getSelectConfig();
        } else {
            curPanel.getNodeOriNamePanel().updateUserTempConfig();
            userTempConfig = curPanel.getNodeOriNamePanel().getUserTempConfig();
            selectConfig = curPanel.getNodeOriNamePanel().getSelectConfig();
        }

        if (userTempConfig != null && selectConfig != null) {
            for (int i = 0; i < selectConfig.size(); i++) {
                if (!userTempConfig.get(i).getShowName().equals(selectConfig.get(i).getShowName())
                        || userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()) {
                    flag = true;
                    return flag;
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * Same flow as doSetnode, with updateNodeNames as the background step. done goes straight to
     * dosetDone without calling get(), so the glass pane is hidden the same way whether or not the
     * update threw.
     */
    private void resetNodeName(boolean closeSetNodeFrame, Object data) {
        waittingPane = new OWaitingGlassPane(this);
        waittingPane.setText(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
        waittingPane.setVisible(true);
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                updateNodeNames(curPanel.getNodeOriNamePanel(), curPanel.getParentNodeid());
                return true;
            }

            @Override
            protected void done() {
                dosetDone(closeSetNodeFrame, data);
            }
        };
        worker.execute();
    }

    /**
     * Called on the event thread after a save. When closing was requested, close is enabled again
     * before closing the frame. Otherwise a ContentPanelType in data selects its tab (0, 1 or 2),
     * and without one the current pane is rebuilt for the same node so it shows the saved state.
     */
    private void dosetDone(boolean closeSetNodeFrame, Object data) {
        if (closeSetNodeFrame) {
            getFrame().setCloseEnabled(true);
            closeFrame();
            waittingPane.setVisible(false);
        } else {
            if (data != null && data instanceof ContentPanelType) {
                ContentPanelType temp = (ContentPanelType) data;
                if (temp.equals(ContentPanelType.NODE_USEABLE)) {
                    panelTypeTabbed.setSelectedIndex(0);
                } else if (temp.equals(ContentPanelType.NODE_RENAME)) {
                    panelTypeTabbed.setSelectedIndex(1);
                } else {
                    panelTypeTabbed.setSelectedIndex(2);
                }
            } else {
                resetCurPanel(curPanel.getParentNodeid());
            }
            waittingPane.setVisible(false);
        }
    }

    /**
     * For each entry in configMap that maps a non-empty node id to a non-empty display name, the
     * method updates the node's display name, its shortcut name and its path usage records. It
     * then calls updateSensestru with empty lists, clears the shortcut cache and refreshes the
     * desktop once for the whole batch.
     */
    private void updateNodeNames(NodeOriNamePanel setNodePanel, String parentNodeid) {
        Map<String, String> configMap = setNodePanel.getConfigMap();
        String nodeid = "";
        String diapName = "";
        String condition = "";
        boolean flag = false;
        boolean ret = false;
        Percnode node = null;
        // The shortcut list is queried once and reused for every renamed node.
        List<ExplorerShortcut> shortcutlist = OISEditorProcessor
                .queryExplorerShortcut("");
        for (Map.Entry<String, String> entry : configMap.entrySet()) {
            nodeid = entry.getKey();
            diapName = entry.getValue();
            if (nodeid != null && diapName != null
                    && !nodeid.isEmpty() && !diapName.isEmpty()) {
                condition = "nodeid =" + nodeid;
                flag = OISEditorProcessor.updateNodeDispName(condition, diapName);
                ret = changeShortcutName(shortcutlist, nodeid, diapName);
                node = OISEditorProcessor.getPercNode("", nodeid, false, false);
                if (node != null) {
                    updatePathUsageRecord(node.getFullPathList(), diapName);
                }
            }
        }
        OISEditorProcessor.updateSensestru("", new ArrayList<String>(), new ArrayList<String>());
        ExplorerShortcutSupport.shortcutlist.clear();
        ODesktopManager.getInstance().refresh();
    }

    /**
     * 修改explorer_shortcut的名称
     */
    private boolean changeShortcutName(List<ExplorerShortcut> shortcutlist, String nodeid,
                                       String dispName) {
        boolean ret = true;
        ExplorerShortcut explorerShortcut = null;
        String shortcutNodeid = "";
        if (shortcutlist != null && nodeid != null && dispName != null
                && shortcutlist != null && !shortcutlist.isEmpty()) {
            for (int i = 0; i < shortcutlist.size(); i++) {
                explorerShortcut = shortcutlist.get(i);
                shortcutNodeid = explorerShortcut.getNodeId();
                if (nodeid.equals(shortcutNodeid)) {
                    explorerShortcut.setNodeName(dispName);
                    ret = OISEditorProcessor.updateExplorerShortcut(explorerShortcut);
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * 修改后，更新PathUsageRecord
     */
    private void updatePathUsageRecord(List<String> fullpath, String newName) {
        // Queries records whose path starts with the node's info-category path or its life path.
        // Single quotes are doubled so a quote stays inside the literal.
        String lifepath = PercNodeHelper.getLifePath(fullpath);
        String infoClassPath = PercNodeHelper.getInfoCatPath(fullpath);
        String condition = " path like '" + quoteLiteral(infoClassPath) + "%"
                + "' or path like '" + quoteLiteral(lifepath) + "%" + "'";
        log.info("queryPathUsageRecord,condition = " + condition);
        List<PathUsageRecord> records = OISEditorProcessor.queryPathUsageRecord(condition);
        log.info("records = " + records);
        String fullname = "";
        String temp = "";
        StringBuilder stringBuilder = new StringBuilder();
        if (records != null && !records.isEmpty()) {
            Iterator<PathUsageRecord> it = records.iterator();
            while (it.hasNext()) {
                PathUsageRecord pathUsageRecord = it.next();
                // Records under "2" that contain the info path have their full name rewritten by
                // splitting on dashes. Every other record that contains the life path is handled
                // in the branch below.
                if (pathUsageRecord.getPath().startsWith("2") && pathUsageRecord.getPath()
                        .contains(infoClassPath)) {
                    fullname = pathUsageRecord.getFullname();
                    temp = "";
                    stringBuilder.setLength(0);
                    // With the root "2" as parent, the second segment is replaced: "A-B-C-D" keeps
                    // "A-", appends the new name X, then continues from the dash found searching
                    // from index 2. That gives "A-X-C-D". A root parent other than "2" leaves temp
                    // empty and the record unchanged.
                    if (curPanel.getParentNodeid().length() == 1) {
                        if (curPanel.getParentNodeid().equals("2")) {
                            temp = fullname.substring(0, fullname.indexOf("-") + 1);
                            stringBuilder.append(temp);
                            stringBuilder.append(newName);
                            temp = fullname.substring(fullname.indexOf("-", 2), fullname.length());
                            stringBuilder.append(temp);
                            temp = stringBuilder.toString();
                        }
                    } else {
                        // Under a non-root parent the third segment is replaced. Searching from
                        // index 2 finds the dash at 3 in "A-B-C-D", so "A-B-" is kept, X is
                        // appended and "-D" follows, giving "A-B-X-D".
                        temp = fullname.substring(0, fullname.indexOf("-", 2) + 1);
                        stringBuilder.append(temp);
                        stringBuilder.append(newName);
                        // The part after the renamed segment starts at the third dash; a name
                        // that ends with the renamed segment has none.
                        int rest = fullname.indexOf("-", fullname.indexOf("-", 2) + 1);
                        temp = rest < 0 ? "" : fullname.substring(rest, fullname.length());
                        stringBuilder.append(temp);
                        temp = stringBuilder.toString();
                    }
                    // The record is saved only when a new name was built, and the explorer cache
                    // is updated only when the save returns a non-empty id.
                    if (temp != null && !temp.isEmpty()) {
                        pathUsageRecord.setFullname(temp);
                        log.info("updatePathUsageRecord,pathUsageRecord = " + pathUsageRecord);
                        String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
                        log.info("retid = " + retid);
                        if (retid != null && !retid.equals("")) {
                            log.info("ExplorerCache.updateByChangePath");
                            ExplorerCache.updateByChangePath(pathUsageRecord);
                        }
                    }
                } else if (pathUsageRecord.getPath().contains(lifepath)) {
                    fullname = pathUsageRecord.getFullname();
                    temp = "";
                    stringBuilder.setLength(0);
                    // With the root "1" as parent, the second segment is replaced: "A-B-C" becomes
                    // "A-X-C", keeping everything from the second dash onward.
                    if (curPanel.getParentNodeid().length() == 1) {
                        if (curPanel.getParentNodeid().equals("1")) {
                            temp = fullname.substring(0, fullname.indexOf("-") + 1);
                            stringBuilder.append(temp);
                            stringBuilder.append(newName);
                            temp = fullname.substring(fullname.indexOf("-",
                                    fullname.indexOf("-") + 1), fullname.length());
                            stringBuilder.append(temp);
                            temp = stringBuilder.toString();
                        }
                    } else {
                        // Under a non-root parent, the prefix up to and including the second dash
                        // is kept and the new name is appended. A dash and
                        // PercNodeHelper.getSimpleName of the old full name follow.
                        temp = fullname.substring(0,
                                fullname.indexOf("-", fullname.indexOf("-") + 1) + 1);
                        stringBuilder.append(temp);
                        stringBuilder.append(newName);
                        temp = PercNodeHelper.getSimpleName(fullname);
                        stringBuilder.append("-");
                        stringBuilder.append(temp);
                        temp = stringBuilder.toString();
                    }
                    if (temp != null && !temp.isEmpty()) {
                        pathUsageRecord.setFullname(temp);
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
     * Doubles each single quote so the value can sit inside a quoted literal. A null value is
     * returned as null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns true only when the FrameManager reports exactly two frames, and false for any other
     * count or a null list.
     */
    private boolean checkCanSetNode() {
        List<OBaseFrame> allFrames = FrameManager.getInstance().getAllFrames();
        boolean flag = false;
        if (allFrames != null) {
            if (allFrames.size() == 2) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public void itemValueChanged(ItemSelectionEvent ise) {
        Object data = ise.getData();
        if (data != null) {
            final boolean statechange = checkChange();
            if (statechange && isCheck) {
                if (contentPanelType.equals(ContentPanelType.NODE_USEABLE)) {
                    panelTypeTabbed.getModel().setSelectedIndex(0);
                } else if (contentPanelType.equals(ContentPanelType.NODE_RENAME)) {
                    panelTypeTabbed.getModel().setSelectedIndex(1);
                } else {
                    panelTypeTabbed.getModel().setSelectedIndex(2);
                }
                panelTypeTabbed.repaint();
                showConfirmDialog(false, data);

            } else {
                if (!(data instanceof String) && data instanceof ContentPanelType) {
                    setTitle(panelTypeTabbed.getSelectedItem().getSname());
                    waitComp = panelTypeTabbed;
                    String nodeid = curPanel.getParentNodeid();
                    contentPanelType = (ContentPanelType) data;
                    resetCurPanel(nodeid);
                }
            }
            isCheck = true;
        }
    }

    /**
     * 检测查看字段是否变化
     */
    private boolean checkChange() {
        boolean statechange = false;
        if (!contentPanelType.equals(ContentPanelType.NODE_RENAME) && isCheck) {
            boolean isNodeUsable = false;
            if (contentPanelType.equals(ContentPanelType.NODE_USEABLE)) {
                isNodeUsable = true;
            }
            statechange = selectStateChange(isNodeUsable);
        }
        return statechange;
    }

    /**
     * Asks whether to save pending edits before a close (closeSetNodeFrame true) or a tab switch
     * (data holding the target type). Yes saves when checkCanSetNode allows and otherwise shows
     * the stop-task alert. No discards the edits and carries on with the close or switch. Cancel
     * keeps the frame and tab as they are.
     */
    private void showConfirmDialog(final boolean closeSetNodeFrame, final Object data) {
        final OConfirmFrame confirmdialog = new OConfirmFrame(adapter
                .getLocalString("Pips_Operation_Dialog_Title"), "OriExplorerFrame", adapter
                .getLocalString("Pips_SetNode_ChangeTip"), ConfirmType.CONFIRM,
                new boolean[]{true, true, true}) {
            // isCheck is cleared before saving so that the tab selection or close done afterwards
            // by dosetDone does not prompt again.
            public void btnOkClick() {
                this.close();
                boolean isNodeUsable = false;
                if (contentPanelType.equals(ContentPanelType.NODE_USEABLE)) {
                    isNodeUsable = true;
                }
                boolean checkCanSetNode = checkCanSetNode();
                if (checkCanSetNode) {
                    isCheck = false;
                    if (isNodeUsable) {
                        doSetnode(closeSetNodeFrame, data);
                    } else {
                        resetNodeName(closeSetNodeFrame, data);
                    }
                } else {
                    OAlertFrame alert = new OAlertFrame(SetNodeFrame.this.adapter
                            .getGlobalString("Global_Title_Alert"), "OriExplorerFrame",
                            SetNodeFrame.this.adapter
                                    .getLocalString("Setting_TPTemplateNodePanel_Stop_Task_Before_Modifiy_Field"),
                            ConfirmType.WARN);
                    alert.open();
                    alert.lockFrame(SetNodeFrame.this.getFrame());
                }

            }

            @Override
            public void btnNoClick() {
                this.close();
                // Discarding also clears isCheck, so selecting the target tab or closing goes
                // ahead without another check.
                isCheck = false;
                if (closeSetNodeFrame) {
                    SetNodeFrame.this.getFrame().setCloseEnabled(true);
                    closeFrame();
                } else {
                    if (data != null && data instanceof ContentPanelType) {
                        ContentPanelType temp = (ContentPanelType) data;
                        if (temp.equals(ContentPanelType.NODE_USEABLE)) {
                            panelTypeTabbed.setSelectedIndex(0);
                        } else if (temp.equals(ContentPanelType.NODE_RENAME)) {
                            panelTypeTabbed.setSelectedIndex(1);
                        } else {
                            panelTypeTabbed.setSelectedIndex(2);
                        }
                    }
                }
            }

            @Override
            public void close() {
                super.close();
                SetNodeFrame.this.getFrame().setCloseEnabled(true);
            }
        };
        confirmdialog.getBtnYes().setText(adapter.getGlobalString("Widget_Button_Yes"));
        confirmdialog.getBtnNo().setText(adapter.getGlobalString("Widget_Button_No"));
        confirmdialog.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        // The dialog's default close handling is replaced. Cancel closes only the dialog, restores
        // isCheck and enables closing of the frame again.
        confirmdialog.getBtnClose().removeActionListener(confirmdialog);
        confirmdialog.getBtnClose().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String command = e.getActionCommand();
                if (command.equals("CONFIRM_CLOSE")) {
                    confirmdialog.close();
                    isCheck = true;
                    getFrame().setCloseEnabled(true);
                }
            }
        });
        confirmdialog.open();
        confirmdialog.lockFrame(this);
        confirmdialog.toFront();
    }
}
