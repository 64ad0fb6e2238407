/*
 * Runs a settings page where the user enables or disables perception nodes, renames them, or
 * restores their original names. The two dimensions are the life domain (root "1") and the
 * information category (root "2"). One tab row picks the kind of content panel and a second picks
 * the dimension root, and both selections rebuild curPanel through resetCurPanel. Switching tabs
 * with unsaved edits first reverts the tab and asks whether to save, using the isCheck flag to let
 * the follow-up selection through. Saving runs on a SwingWorker: it writes node state or display
 * names through OISEditorProcessor, updates desktop shortcuts and path usage records, then selects
 * the pending tab or rebuilds the current panel. PipsSettingPageLayout places every child from the
 * shared model spacing and the adapter sizes.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.comp.LifeDomainItem;
import com.dordenia.app.explorer.percept.comp.NodeOriNamePanel;
import com.dordenia.app.explorer.percept.comp.NodeUsablePanel;
import com.dordenia.app.explorer.percept.setting.model.PipsSettingPageModel;
import com.dordenia.app.explorer.percept.shortcut.ExplorerShortcutSupport;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Listens to three sources. Action events come from Save, Back and the drill-down buttons of
 * top-level items. Item selection events come from both tab rows. Property change events come from
 * the current node pane and drive whether Save is enabled.
 */
public class PipsSettingPage extends OSettingBasePane implements ActionListener, ItemSelectionListener, PropertyChangeListener{
    private OTabbedList panelTypeTabbed;  //可使用字段，命名修改，别名修改
    private OTabbedList dimensionTabbed;   //生活域，信息类
    /**
     * Always holds the panel currently shown; resetCurPanel replaces it with a new instance rather
     * than updating it in place, so listeners must be attached to each new one.
     */
    private PipsSetNodePane curPanel;
    private OTitleLine title;
    private OButtonEx btnOk,btnBack;
    private JPanel line;
    private JLabel warmTips;
    /**
     * Created anew by each showWaitingPane call; closeWaitingPane hides only the most recent one.
     */
    private OWaitingGlassPane waittingPane;
    /**
     * The component that shows the wait cursor while resetCurPanel rebuilds the panel; callers set
     * it to the tab list, button or link that triggered the change before calling resetCurPanel.
     */
    private JComponent waitComp;  //当前等待的组件，正在进行某种操作
    /**
     * Supplies the spacing unit used throughout PipsSettingPageLayout.
     */
    private PipsSettingPageModel model;
    /**
     * The panel kind chosen in panelTypeTabbed; it decides which sub-panel PipsSetNodePane builds,
     * which save routine runs and how Save is labelled.
     */
    private PipsSetNodePane.ContentPanelType contentPanelType;
    /**
     * When true, a tab change with unsaved edits triggers the confirm dialog. The dialog's Yes and
     * No paths set it to false so the tab selection they make next passes straight through.
     * itemValueChanged and the dialog's Cancel set it back to true.
     */
    private boolean isCheck;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    protected static Logger log = OriLog.getLogger(PipsSettingPage.class);


    public PipsSettingPage() {
        super();
        // The model must exist before initCompnents, because the layout manager installed there
        // reads model.getSpace() on every layout pass.
        this.model = new PipsSettingPageModel();
        initCompnents();
    }

    /**
     * Builds every child from scratch. refresh relies on this, so it also resets the page to the
     * life-domain root, the usable-node panel and a disabled Save button.
     */
    private void initCompnents(){
        this.setVisible(true);
        this.setOpaque(false);
        // Children are positioned only by PipsSettingPageLayout through the fields below, so the
        // order of the add calls does not affect placement.
        this.setLayout(new PipsSettingPageLayout());

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200,200));
        title.setNameText(adapter.getLocalString("Pips_SetNode_PageTitle"));
        title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
        title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));

        initTabbed();
        //默认显示生活域的可使用字段面板
        isCheck = true;
        contentPanelType = PipsSetNodePane.ContentPanelType.NODE_USEABLE;
        // The start state matches initTabbed's defaults. Index 0 of each tab row is the
        // usable-node panel and root "1".
        curPanel = new PipsSetNodePane("1",contentPanelType,true);
        // Dialogs and panels opened from here are locked to the settings frame that hosts this
        // page.
        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
        curPanel.setLockFrame(settingFrame);

        // Top-level items carry a children button whose action command starts with "NODEID_".
        // Registering this page lets actionPerformed drill into that node.
        List<LifeDomainItem> allitems = curPanel.getCurSetNodePane().getAllItems();
        Iterator<LifeDomainItem> it = allitems.iterator();
        while(it.hasNext()){
            LifeDomainItem item = it.next();
            if(item.getChildrenBtn() != null){
                item.getChildrenBtn().addActionListener(this);
            }
        }
        // The pane fires "selectStateChanged", and propertyChange uses that event to enable or
        // disable Save.
        curPanel.getCurSetNodePane().addPropertyChangeListener(this);

        warmTips = new JLabel(adapter.getLocalString("Pips_SetNode_NodeRenameTip"));
        warmTips.setVisible(false);  //只有命名修改面板，并且有选中节点时，warmtips才可见
        warmTips.setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
        warmTips.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        // Save stays disabled until propertyChange sees a changed selection.
        waitComp = curPanel;

        btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Save"),OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnBack = new OButtonEx(adapter.getGlobalString("Global_Button_Back"),OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        line = createLinePanel();

        btnOk.setActionCommand("OK");
        btnOk.addActionListener(this);
        btnOk.setEnabled(false);
        btnBack.setActionCommand("BACK");
        btnBack.addActionListener(this);
        btnBack.setEnabled(true);
        // Back is shown only below a root node; resetCurPanel toggles it by node id length.
        btnBack.setVisible(false);

        this.add(title);
        this.add(panelTypeTabbed);
        this.add(dimensionTabbed);
        this.add(curPanel);
        this.add(line);
        this.add(warmTips);
        this.add(btnOk);
        this.add(btnBack);

    }

    /**
     * The tab data values are how itemValueChanged tells the two rows apart. panelTypeTabbed
     * carries ContentPanelType values, and dimensionTabbed carries the strings "1" and "2", which
     * are also the root node ids passed to resetCurPanel.
     */
    private void initTabbed(){
        panelTypeTabbed = new OTabbedList();
        panelTypeTabbed.getModel().setRoundSize(0);
        // The insertion order fixes the index mapping used by dosetDone, itemValueChanged and
        // btnNoClick: 0 is usable, 1 is rename and 2 is original name.
        panelTypeTabbed.addTabItem(adapter.getLocalString("Pips_SetNode_NodeUseage"), PipsSetNodePane.ContentPanelType.NODE_USEABLE);
        panelTypeTabbed.addTabItem(adapter.getLocalString("Pips_SetNode_NodeRename"), PipsSetNodePane.ContentPanelType.NODE_RENAME);
        panelTypeTabbed.addTabItem(adapter.getLocalString("Pips_SetNode_NodeOriname"), PipsSetNodePane.ContentPanelType.NODE_ORINAME);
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
        panelTypeTabbed.getModel().setNoSelectBorderColor(adapter.getLocalColor("SETNODE_TAB_NOSELECT_BORDERCOLOR"));
        panelTypeTabbed.getModel().setBottomSpace(2);
        panelTypeTabbed.getModel().setHeaderSpace(2);
        panelTypeTabbed.getModel().setLeftSpace(2);
        panelTypeTabbed.getModel().setItemSpace(0);
        panelTypeTabbed.addItemSelectionListener(this);
        panelTypeTabbed.setPreferredSize(new Dimension(adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_WIDTH"),
                adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_HEIGHT")));

        dimensionTabbed = new OTabbedList();
        dimensionTabbed.getModel().setRoundSize(0);
        // The data strings are node ids of the two roots. Index 0 maps to "1" and index 1 maps to
        // "2".
        dimensionTabbed.addTabItem(adapter.getLocalString("Pips_SetNode_LifeTab"), "1");
        dimensionTabbed.addTabItem(adapter.getLocalString("Pips_SetNode_InfocatTab"), "2");
        dimensionTabbed.setSelectedIndex(0);
        dimensionTabbed.setOpaque(false);
        // Dimension tabs are one and a half times as wide, using integer arithmetic. For example
        // 80 becomes 120, and 81 becomes 243 / 2 = 121.
        itemWidth = itemWidth * 3 /2;
        dimensionTabbed.getModel().setItemWidth(itemWidth);
        dimensionTabbed.getModel().setItemNoSelectedBackColor(adapter.getLocalColor("SETNODE_TAB_NOSELECT_BGCOLOR"));
        dimensionTabbed.getModel().setItemHoverBackColor(adapter.getLocalColor("SETNODE_TAB_HOVER_BGCOLOR"));
        dimensionTabbed.getModel().setItemPressedBackColor(adapter.getLocalColor("SETNODE_TAB_PRESSED_BGCOLOR"));
        dimensionTabbed.getModel().setItemSelectedBackColor(adapter.getLocalColor("SETNODE_TAB_SELECT_BGCOLOR"));
        dimensionTabbed.getModel().setItemSelectedTxtColor(adapter.getGlobalColor("BLACK"));
        dimensionTabbed.getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
        dimensionTabbed.getModel().setBorderColor(adapter.getLocalColor("SETNODE_TAB_SELECT_BORDERCOLOR"));
        dimensionTabbed.getModel().setNoSelectBorderColor(adapter.getLocalColor("SETNODE_TAB_NOSELECT_BORDERCOLOR"));
        dimensionTabbed.getModel().setBottomSpace(2);
        dimensionTabbed.getModel().setHeaderSpace(2);
        dimensionTabbed.getModel().setLeftSpace(2);
        dimensionTabbed.getModel().setItemSpace(0);
        dimensionTabbed.addItemSelectionListener(this);
        dimensionTabbed.setPreferredSize(new Dimension(adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_WIDTH"),
                adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_HEIGHT")));

    }

    /**
     * Swaps in a new PipsSetNodePane for nodeid under the current contentPanelType. It also sets
     * Save's label and visibility and Back's visibility for that node, then relays out the page. A
     * one-character nodeid is treated as a root ("1" or "2"), and anything longer as a child node.
     */
    private void resetCurPanel(String nodeid){
        // btnOk is null until initCompnents creates it, so this guard keeps a selection event that
        // arrives before then from touching missing components.
        if(btnOk != null){
            waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            btnOk.setEnabled(false);
            this.remove(curPanel);
            warmTips.setVisible(false);
            // The rename panel has no Save button, so checkChange never reports edits on it.
            // Original-name mode relabels Save as the restore action, and the usable panel keeps
            // the global Save label.
            if(contentPanelType.equals(PipsSetNodePane.ContentPanelType.NODE_RENAME)){
                btnOk.setVisible(false);
            }else if(contentPanelType.equals(PipsSetNodePane.ContentPanelType.NODE_ORINAME)){
                btnOk.setText(adapter.getLocalString("Pips_SetNode_OriNameBtn"));
                btnOk.setVisible(true);
            }else{
                btnOk.setText(adapter.getGlobalString("Global_Button_Save"));
                btnOk.setVisible(true);
            }
            // For example, "1" hides Back, while a child id such as "105" shows it.
            if(nodeid.length() == 1){
                btnBack.setVisible(false);
            }else{
                btnBack.setVisible(true);
            }

            curPanel = new PipsSetNodePane(nodeid,contentPanelType,true);
            // The rename hint appears only when the rename panel has at least one selected entry.
            // The layout then reserves a row for it beside the buttons.
            if(contentPanelType.equals(PipsSetNodePane.ContentPanelType.NODE_RENAME) &&
                    !curPanel.getNodeRenamePanel().getSelectConfig().isEmpty()){
                warmTips.setVisible(true);
            }
            OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
            curPanel.setLockFrame(settingFrame);
            // Each new pane needs the listener again, because the old pane with its listener was
            // discarded along with curPanel.
            curPanel.getCurSetNodePane().addPropertyChangeListener(this);

            // Only root panels list drill-down items; child panels get no drill-down wiring.
            if(nodeid.length()==1){
                //顶层节点，需要给每个子项增加actionlistener
                List<LifeDomainItem> allitems = curPanel.getCurSetNodePane().getAllItems();
                Iterator<LifeDomainItem> it = allitems.iterator();
                while(it.hasNext()){
                    LifeDomainItem item = it.next();
                    if(item.getChildrenBtn() != null){
                        item.getChildrenBtn().addActionListener(this);
                    }
                }
            }
            // Clears the wait cursor on the triggering component. curPanel then becomes the
            // default cursor target for the next rebuild.
            waitComp.setCursor(null);
            waitComp = curPanel;
            this.add(curPanel);

            this.revalidate();
            this.repaint();
        }
    }

    public void refresh(){
        this.removeAll();
        initCompnents();
        this.repaint();
    }

    /**
     * A plain filled panel used as a separator; the layout gives it the full content width and a
     * height of 2.
     */
    private JPanel createLinePanel(){
        JPanel panel =new JPanel();
        panel.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        return panel;
    }

    /**
     * The updates run on a SwingWorker thread and done() runs on the event thread, so dosetDone
     * may touch Swing components. curPanel is read when the worker runs, not when Save was
     * pressed. done() runs even if the update throws; get() then shows the failure instead of
     * going on as if saved.
     */
    private void doSetnode(final boolean closeSetNodeFrame,final Object data){
        showWaitingPane(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));

        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                // getParentNodeid is the node the current panel was opened at, so the save covers
                // exactly the entries shown on screen.
                updateSensestru(curPanel.getNodeUsablePanel(),curPanel.getParentNodeid());
                return true;
            }

            @Override
            protected void done() {
                try{
                    get();
                }catch(Exception e){
                    saveFailed(e);
                    return;
                }
                dosetDone(closeSetNodeFrame,data);
            }
        };
        worker.execute();
    }

    /**
     * Works like doSetnode, but writes the entries of the original-name panel through
     * updateNodeNames. The SwingWorker, the failure path through saveFailed and the completion
     * through dosetDone are the same.
     */
    private void resetNodeName(final boolean closeSetNodeFrame,final Object data){
        showWaitingPane(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));

        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                updateNodeNames(curPanel.getNodeOriNamePanel(),curPanel.getParentNodeid());
                return true;
            }

            @Override
            protected void done() {
                try{
                    get();
                }catch(Exception e){
                    saveFailed(e);
                    return;
                }
                dosetDone(closeSetNodeFrame,data);
            }
        };
        worker.execute();
    }

    /**
     * A failed save keeps the current tab and its edits, arms the change check again as Cancel
     * does, and tells the user why.
     */
    private void saveFailed(Exception e){
        closeWaitingPane();
        isCheck = true;
        // SwingWorker.get wraps a failure of doInBackground in an ExecutionException, so the
        // wrapped cause is unwrapped to show the real message. String.valueOf turns a null message
        // into the text "null" rather than failing.
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), settingFrame.getFrameClass()
                , String.valueOf(cause.getMessage()), OConfirmFrame.ConfirmType.WARN);
        alert.open();
        alert.lockFrame(settingFrame);
    }

    /**
     * Finishes a successful save. A ContentPanelType selects that panel tab and a "1"/"2" string
     * selects that dimension tab. Both were left pending by the confirm dialog, and isCheck is
     * false then, so the selection rebuilds the panel without asking again. With no data, as after
     * a plain Save click, the current node is rebuilt so the panel reloads the saved state.
     */
    private void dosetDone(boolean closeSetNodeFrame,Object data){
        // For example, data NODE_RENAME selects index 1, and data "2" selects dimension index 1.
        if(data != null && data instanceof PipsSetNodePane.ContentPanelType){
            PipsSetNodePane.ContentPanelType temp = (PipsSetNodePane.ContentPanelType)data;
            if(temp.equals(PipsSetNodePane.ContentPanelType.NODE_USEABLE)){
                panelTypeTabbed.setSelectedIndex(0);
            }else if(temp.equals(PipsSetNodePane.ContentPanelType.NODE_RENAME)){
                panelTypeTabbed.setSelectedIndex(1);
            }else{
                panelTypeTabbed.setSelectedIndex(2);
            }
        }else if(data != null && data instanceof String){
            String temp = (String)data;
            if(temp.equals("1")){
                dimensionTabbed.setSelectedIndex(0);
            }else{
                dimensionTabbed.setSelectedIndex(1);
            }
        }else{
            // A plain Save stays on the same node and panel kind; only the content is reloaded.
            resetCurPanel(curPanel.getParentNodeid());
        }
        closeWaitingPane();
    }


    /**
     * Entries are node id to new display name; entries with a null or empty key or value are
     * skipped. For each kept entry the code does three things. It writes the display name, renames
     * the first desktop shortcut for that node, and rewrites the matching path usage records.
     * Afterwards the shortcut cache is cleared and the desktop reloaded so the new names appear.
     */
    private void updateNodeNames(NodeOriNamePanel setNodePanel,String parentNodeid){
       Map<String,String> configMap =  setNodePanel.getConfigMap();
        //key = nodeid,value = disname
        String nodeid = "";
        String diapName = "";
        String condition = "";
        boolean flag = false;

        boolean ret = false;

        Percnode node = null;
        // Fetched once with an empty condition before the loop. changeShortcutName updates entries
        // of this same list in place, so later entries see earlier renames.
        List<ExplorerShortcut> shortcutlist = OISEditorProcessor.queryExplorerShortcut("");

        for(Map.Entry<String, String> entry:configMap.entrySet())
        {
            nodeid = entry.getKey();
            diapName = entry.getValue();
            if(nodeid != null && diapName != null && !nodeid.isEmpty() && !diapName.isEmpty()){
                // The condition is the text "nodeid =" followed by the raw id, for example "nodeid
                // =105".
                condition = "nodeid =" + nodeid;
                flag = OISEditorProcessor.updateNodeDispName(condition,diapName);
                ret = changeShortcutName(shortcutlist,nodeid,diapName);

                node = OISEditorProcessor.getPercNode("", nodeid,false,false);
                if(node != null){
                    // Path usage records are looked up through the node's full path list, so a
                    // node id that no longer resolves leaves its records unchanged.
                    updatePathUsageRecord(node.getFullPathList(),diapName);
                }
            }
        }
        // Called with two empty lists after the renames; the same call is how updateSensestru
        // finishes its shortcut-failure branch.
        OISEditorProcessor.updateSensestru("",new ArrayList<>(),new ArrayList<>());
        ExplorerShortcutSupport.shortcutlist.clear();
        //重新加载快捷方式
        ODesktopManager.getInstance().refresh();
    }

    /**
     * Finds every usage record under the renamed node's info-category path or life path. It
     * replaces the renamed segment of each record's hyphen-separated full name with newName and
     * saves the record. Where the backend returns a non-empty id, it also refreshes ExplorerCache.
     * Which segment is replaced depends on curPanel's parent node id: at a root it is the segment
     * after the first hyphen, deeper it is a later one.
     */
    private void updatePathUsageRecord(List<String> fullpath,String newName){
        String lifepath = PercNodeHelper.getLifePath(fullpath);
        String infoClassPath = PercNodeHelper.getInfoCatPath(fullpath);
        // Matches records whose path starts with either prefix, using trailing % wildcards.
        // escapeLiteral doubles embedded single quotes so a quote in a path does not end the
        // literal early.
        String condition = " path like '" + escapeLiteral(infoClassPath) + "%"+ "' or path like '"+ escapeLiteral(lifepath) + "%" + "'";
        log.info("queryPathUsageRecord,condition = " + condition);
        List<PathUsageRecord> records = OISEditorProcessor.queryPathUsageRecord(condition);
        log.info("records = " + records);
        String fullname = "";
        String temp = "";
        StringBuilder stringBuilder = new StringBuilder();
        if(records != null && !records.isEmpty()){
            Iterator<PathUsageRecord> it = records.iterator();
            while(it.hasNext()){
                PathUsageRecord pathUsageRecord = it.next();
                // Info-category records are tried first. A path that starts with "2" but lacks
                // infoClassPath falls through to the life-domain test below.
                if(pathUsageRecord.getPath().startsWith("2") &&
                        pathUsageRecord.getPath().contains(infoClassPath)){
                    //信息类
                    fullname = pathUsageRecord.getFullname();
                    temp = "";
                    stringBuilder.setLength(0);
                    // At the root of the other dimension ("1"), temp stays empty, and the check
                    // below skips the record unchanged.
                    if(curPanel.getParentNodeid().length() == 1){
                        if(curPanel.getParentNodeid().equals("2")){
                            // With fullname "A-Old-Sub" and newName "New", the prefix is "A-" and
                            // the suffix starts at the hyphen found from index 2 (index 5), which
                            // is "-Sub". The result is "A-New-Sub".
                            temp = fullname.substring(0,fullname.indexOf("-")+1);
                            stringBuilder.append(temp);
                            stringBuilder.append(newName);
                            temp = fullname.substring(fullname.indexOf("-",2),fullname.length());
                            stringBuilder.append(temp);
                            temp = stringBuilder.toString();
                        }
                    }else{
                        // Below a root, the cut points are the first hyphen at or after index 2
                        // and the first at or after index 3. So the outcome depends on where the
                        // hyphens fall in the first characters of fullname.
                        temp = fullname.substring(0,fullname.indexOf("-",2)+1);
                        stringBuilder.append(temp);
                        stringBuilder.append(newName);
                        temp = fullname.substring(fullname.indexOf("-",3),fullname.length());
                        stringBuilder.append(temp);
                        temp = stringBuilder.toString();
                    }
                    // A record is written only when a new name was built; an empty temp leaves it
                    // unchanged.
                    if(temp != null && !temp.isEmpty()){
                        pathUsageRecord.setFullname(temp);
                        log.info("updatePathUsageRecord,pathUsageRecord = " + pathUsageRecord);
                        String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
                        log.info("retid = " + retid);
                        if(retid != null && !retid.equals("")){
                            log.info("ExplorerCache.updateByChangePath");
                            ExplorerCache.updateByChangePath(pathUsageRecord);
                        }
                    }
                }else if(pathUsageRecord.getPath().contains(lifepath)){
                    //生活域
                    fullname = pathUsageRecord.getFullname();
                    // Life-domain records are rewritten only when their path contains lifepath.
                    // Records that match neither branch are left unchanged.
                    temp = "";
                    stringBuilder.setLength(0);
                    if(curPanel.getParentNodeid().length() == 1){
                        if(curPanel.getParentNodeid().equals("1")){
                            // With fullname "A-Old-Sub", the prefix is "A-" and the suffix starts
                            // at the second hyphen, which is "-Sub". The result is "A-New-Sub".
                            temp = fullname.substring(0,fullname.indexOf("-")+1);
                            stringBuilder.append(temp);
                            stringBuilder.append(newName);
                            temp = fullname.substring(fullname.indexOf("-",fullname.indexOf("-")+1),fullname.length());
                            stringBuilder.append(temp);
                            temp = stringBuilder.toString();
                        }
                    }else{
                        // Below the root, the first two segments and their hyphens are kept.
                        // newName follows, then a hyphen and whatever PercNodeHelper.getSimpleName
                        // returns for the old full name.
                        temp = fullname.substring(0,fullname.indexOf("-",fullname.indexOf("-")+1)+1);
                        stringBuilder.append(temp);
                        stringBuilder.append(newName);
                        temp = PercNodeHelper.getSimpleName(fullname);
                        stringBuilder.append("-");
                        stringBuilder.append(temp);
                        temp = stringBuilder.toString();
                    }
                    if(temp != null && !temp.isEmpty()){
                        pathUsageRecord.setFullname(temp);
                        log.info("updatePathUsageRecord,pathUsageRecord = " + pathUsageRecord);
                        String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
                        log.info("retid = " + retid);
                        if(retid != null && !retid.equals("")){
                            log.info("ExplorerCache.updateByChangePath");
                            ExplorerCache.updateByChangePath(pathUsageRecord);
                        }
                    }
                }
            }
        }

    }

    /**
     * Doubles each single quote, so "it's" becomes "it''s"; a null input is returned as null.
     */
    private static String escapeLiteral(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Renames the shortcut for nodeid. Only the first matching entry is updated, and later entries
     * with the same node id keep their old names. The method returns the update's result, or true
     * when the inputs are null, the list is empty, or no shortcut matches.
     */
    private boolean changeShortcutName(List<ExplorerShortcut> shortcutlist,String nodeid,String dispName){
        boolean ret = true;
        ExplorerShortcut explorerShortcut = null;
        String shortcutNodeid = "";
        if(shortcutlist != null && nodeid != null && dispName != null &&
                shortcutlist != null && !shortcutlist.isEmpty()){
            for(int i = 0; i < shortcutlist.size();i++){
                explorerShortcut = shortcutlist.get(i);
                shortcutNodeid = explorerShortcut.getNodeId();
                if(nodeid.equals(shortcutNodeid)){
                    explorerShortcut.setNodeName(dispName);
                    ret = OISEditorProcessor.updateExplorerShortcut(explorerShortcut);
                    return ret;
                }
            }
        }
        return ret;
    }

    //保存节点可用状态，并删除已停用节点的快捷方式
    private void updateSensestru(NodeUsablePanel setNodePanel,String parentNodeid){
        // The map holds "setEnableList" and "setDisableList", the node ids whose active state the
        // user changed on this panel.
        Map<String,List<String>> configMap =  setNodePanel.getConfigMap();
        boolean flag = false;
        Percnode node = null;
        Percnode tempnode = null;
        // Reads the root of the other dimension twice, with the last getPercNode flag false and
        // then true. flag becomes true only when both reads return the same number of children. In
        // that case the pass that collects disabled parents to re-enable is skipped.
        if(parentNodeid.startsWith("1")){
            node = OISEditorProcessor.getPercNode("","2",false,false);
            tempnode = OISEditorProcessor.getPercNode("","2",false,true);
            if(node != null && tempnode != null && node.getChildren() != null &&
                    tempnode.getChildren() != null && node.getChildren().size() == tempnode.getChildren().size()){
                flag = true;
            }
        }else if(parentNodeid.startsWith("2")){
            node = OISEditorProcessor.getPercNode("","1",false,false);
            tempnode = OISEditorProcessor.getPercNode("","1",false,true);
            if(node != null && tempnode != null && node.getChildren() != null &&
                    tempnode.getChildren() != null && node.getChildren().size() == tempnode.getChildren().size()){
                flag = true;
            }
        }

        // Collects ids to switch back to enabled before the main update; it may hold the same id
        // more than once.
        List<String>  nodeIdList = new ArrayList<>();
        // Below a root, a parent node that is itself disabled is re-enabled, so the children being
        // enabled sit under an enabled node.
        if(parentNodeid.length()!= 1){
            node = OISEditorProcessor.getPercNode("",parentNodeid,false,true);
            if(node.isIsDisabled()){
                nodeIdList.add(parentNodeid);
            }
        }

        if(!flag){
            // tempnode here is the other dimension's root read with the last getPercNode flag
            // true. Its disabled direct children form the candidate set for calNodeIdList.
            List<Percnode> children = tempnode.getChildren();
            List<String>  disabledNodeIdList = new ArrayList<>();
            for(int i = 0; i < children.size();i++){
                Percnode percnode = children.get(i);
                if(percnode.isIsDisabled()){
                    disabledNodeIdList.add(percnode.getId());
                }
            }
            List<String> setEnableList = configMap.get("setEnableList");

            List<String> parentIdList = null;
            String nodeid = "";
            // Below a root, each node being enabled contributes its own parent ids. At a root,
            // each enabled node's children contribute theirs, and the enabled node is excluded as
            // curParentid.
            if(parentNodeid.length()!= 1){

                for(int i = 0; i < setEnableList.size();i++){
                    nodeid = setEnableList.get(i);
                    node = OISEditorProcessor.getPercNode("",nodeid,false,true);
                    parentIdList = node.getParentIdList();
                    calNodeIdList(parentIdList,nodeIdList,disabledNodeIdList,parentNodeid);
                }
            }else{
                for(int i = 0; i < setEnableList.size();i++){
                    nodeid = setEnableList.get(i);
                    node = OISEditorProcessor.getPercNode("",nodeid,false,true);
                    children = node.getChildren();
                    for(int j = 0; j < children.size();j++ ){
                        Percnode child = children.get(j);
                        parentIdList = child.getParentIdList();
                        calNodeIdList(parentIdList,nodeIdList,disabledNodeIdList,nodeid);
                    }
                }
            }
        }

        // Only when the panel shows the information-category root are shortcuts of nodes being
        // disabled deleted. The desktop is reloaded either way.
        if(parentNodeid.equals("2")){
          List<String> setDisableList =  configMap.get("setDisableList");
            boolean ret = true;
            ret = changeExplorerShortcut(setDisableList);
            ExplorerShortcutSupport.shortcutlist.clear();
            //重新加载快捷方式
            ODesktopManager.getInstance().refresh();
            // If any shortcut deletion failed, the method returns early. Parent re-enabling and
            // the enable/disable update below are both skipped, and only the empty-list update
            // runs.
            if(!ret){
                OISEditorProcessor.updateSensestru("",new ArrayList<>(),new ArrayList<>());
                return;
            }
        }

        // Parents are re-enabled before the final update, so the update sees them already active.
        if(!nodeIdList.isEmpty()){
            OISEditorProcessor.updateNodeIsDisabled(nodeIdList,false);
        }

        OISEditorProcessor.updateSensestru("",configMap.get("setEnableList"),configMap.get("setDisableList"));

    }

    /**
     * Deletes every shortcut whose node id is in setDisableList, each with the condition "nodeid="
     * plus the id. It stops at the first failed deletion and returns false. A null or empty list,
     * or no shortcuts at all, returns true without querying or deleting anything.
     */
    private boolean changeExplorerShortcut(List<String> setDisableList){
        boolean ret = true;
        List<ExplorerShortcut> shortcutlist = null;
        ExplorerShortcut explorerShortcut = null;
        String nodeid = "";
        String sql = "nodeid=";
        if(setDisableList != null && !setDisableList.isEmpty()){
            shortcutlist = OISEditorProcessor.queryExplorerShortcut("");
            if(shortcutlist != null && !shortcutlist.isEmpty()){
                for(int i = 0 ; i< shortcutlist.size();i++){
                    explorerShortcut = shortcutlist.get(i);
                    nodeid = explorerShortcut.getNodeId();
                    if(setDisableList.contains(nodeid)){
                        ret = OISEditorProcessor.deleteExplorerShortcut(sql + nodeid);
                        if(!ret){
                            return ret;
                        }
                    }

                }
            }
        }
        return ret;
    }

    /**
     * Appends each id in parentIdList that is also in disabledNodeIdList, skipping curParentid.
     * For example, parents ["2","201","20105"] with disabled ["201"] and curParentid "20105" add
     * "201". The list is not checked for ids already present.
     */
    private void calNodeIdList(List<String> parentIdList,List<String>  nodeIdList,
                                List<String>  disabledNodeIdList,String curParentid){
        String parentid = "";
        for(int j = 0; j < parentIdList.size();j++){
            parentid =parentIdList.get(j);
            if(!parentid.equals(curParentid)){
                if(disabledNodeIdList.contains(parentid)){
                    nodeIdList.add(parentid);
                }
            }
        }
    }

    /**
     * Returns true as soon as one entry differs between the panel's working copy and its saved
     * selection, comparing show name and active flag index by index. updateUserTempConfig runs
     * first so the working copy reflects the current widgets. Indexing by selectConfig's size
     * requires userTempConfig to be at least as long. Either list being null, or an empty
     * selectConfig, gives false.
     */
    private boolean selectStateChange(boolean isNodeUsable){
        boolean flag = false;
        List<Lifefield> userTempConfig = null;
        List<Lifefield> selectConfig = null;
        if(isNodeUsable){
            curPanel.getNodeUsablePanel().updateUserTempConfig();
            userTempConfig = curPanel.getNodeUsablePanel().getUserTempConfig();
            selectConfig = curPanel.getNodeUsablePanel().getSelectConfig();
        }else{
            curPanel.getNodeOriNamePanel().updateUserTempConfig();
            userTempConfig = curPanel.getNodeOriNamePanel().getUserTempConfig();
            selectConfig = curPanel.getNodeOriNamePanel().getSelectConfig();
        }

        if(userTempConfig != null && selectConfig != null){
            for(int i = 0; i < selectConfig.size();i++){
                if(!userTempConfig.get(i).getShowName().equals(selectConfig.get(i).getShowName()) ||
                        userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()){
                    flag = true;
                    return flag;
                }
               flag = false;
            }
        }

        return flag;
    }

    /**
     * Handles selections in both tab rows. If the current panel has unsaved edits and isCheck is
     * set, the selection is undone on the model and the confirm dialog is opened with the
     * requested tab as its data. Otherwise the panel is rebuilt for the new dimension root or
     * panel kind.
     */
    @Override
    public void itemValueChanged(ItemSelectionEvent ise) {
        Object data = ise.getData();
        if(data != null){
            boolean statechange = checkChange();
            // Since checkChange already returns false when isCheck is false, a selection made by
            // the dialog after Yes or No goes to the switching branch.
            if(statechange && isCheck){
                if(data instanceof PipsSetNodePane.ContentPanelType){
                    // Restores the tab matching the panel still shown, through the model's
                    // setSelectedIndex rather than the list's own. The user then stays on the
                    // current panel until the dialog is answered.
                    if(contentPanelType.equals(PipsSetNodePane.ContentPanelType.NODE_USEABLE)){
                        panelTypeTabbed.getModel().setSelectedIndex(0);
                    }else if(contentPanelType.equals(PipsSetNodePane.ContentPanelType.NODE_RENAME)){
                        panelTypeTabbed.getModel().setSelectedIndex(1);
                    }else{
                        panelTypeTabbed.getModel().setSelectedIndex(2);
                    }
                }else{
                    // The dimension tab is restored from the shown panel's node id prefix, so a
                    // child such as "105" maps back to index 0.
                    if(curPanel.getParentNodeid().startsWith("1")){
                        dimensionTabbed.getModel().setSelectedIndex(0);
                    }else{
                        dimensionTabbed.getModel().setSelectedIndex(1);
                    }
                }

                panelTypeTabbed.repaint();
                showConfirmDialog(false,data);
            }else{
                // Dimension data are root ids, so switching dimension always opens at that root. A
                // panel-kind switch instead keeps the current node and only changes
                // contentPanelType.
                if(data instanceof String){
                    //切换生活域和信息类
                    waitComp = dimensionTabbed;
                    resetCurPanel(data.toString());
                }else if(data instanceof PipsSetNodePane.ContentPanelType){
                    //切换面板类型，以当前节点为起始节点重置面板
                    waitComp = panelTypeTabbed;
                    String nodeid = curPanel.getParentNodeid();
                    contentPanelType = (PipsSetNodePane.ContentPanelType)data;
                    resetCurPanel(nodeid);
                }
            }
            // Re-armed after every event with data, so the bypass set by the dialog covers only
            // one selection.
            isCheck = true;
        }

    }

    /**
     * Reports unsaved edits for the current panel. The rename panel never counts, and when isCheck
     * is false no comparison is made.
     */
    private boolean checkChange(){
        boolean statechange = false;
        if(!contentPanelType.equals(PipsSetNodePane.ContentPanelType.NODE_RENAME)){
            if(isCheck){
                boolean isNodeUsable = false;
                if(contentPanelType.equals(PipsSetNodePane.ContentPanelType.NODE_USEABLE)){
                    isNodeUsable = true;
                }
                statechange = selectStateChange(isNodeUsable);
            }
        }
        return statechange;

    }

    /**
     * Save is enabled when either the usable-node panel or the original-name panel exists and
     * reports a changed selection. The && parts bind tighter than ||, so a null panel is never
     * asked.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        //根据面板选中状态启用或禁用保存按钮
        if(evt.getPropertyName().equals("selectStateChanged")){
            if(curPanel.getNodeUsablePanel() != null && curPanel.getNodeUsablePanel().isSelectStateChanged() ||
                    curPanel.getNodeOriNamePanel() != null && curPanel.getNodeOriNamePanel().isSelectStateChanged()){
                btnOk.setEnabled(true);
            }else{
                btnOk.setEnabled(false);
            }
        }

    }


    /**
     * Returns true only when exactly one frame is open, meaning this settings frame alone. With
     * two or more frames open, or a null frame list, it returns false and saving is refused.
     */
    private boolean checkCanSetNode(){
        List<OBaseFrame> allFrames =  FrameManager.getInstance().getAllFrames();
        boolean flag = false;
        if(allFrames != null){
            if(allFrames.size()==1){
                flag = true;
            }else{
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Dispatches on the action command. "OK" saves the current panel, "BACK" returns to the
     * selected dimension root, and "NODEID_" followed by an id drills into that node.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        Object obj = e.getSource();
        if(command.equals("OK")){

            boolean isNodeUsable = false;
            if(contentPanelType.equals(PipsSetNodePane.ContentPanelType.NODE_USEABLE)){
                isNodeUsable = true;
            }
            // A Save click with nothing changed does nothing, even though the button was enabled.
            boolean statechange = selectStateChange(isNodeUsable);
            if(!statechange){
                return;
            }

            //校验其他窗口及工具导入情况
            Object property = DordeniaSystem.getInstance().getProperty("istoolimportstartsave");
            boolean toolimport = false;
            if (property != null && (Boolean) property) {
                toolimport = (Boolean)property;
            }
            boolean checkCanSetNode = checkCanSetNode();
            if(!checkCanSetNode || toolimport){
                String tipmsg = adapter.getLocalString("Setting_TPTemplateNodePanel_Stop_TaskToolImport_Before_Modifiy_Field");
                // Choice of message: if only other frames are open, it is the stop-task text; in
                // every other refused case, import running with or without open frames, it is the
                // import text set above.
                if(!checkCanSetNode && toolimport){
                    //其他窗口未关闭且正在导入时，保持默认提示
                }else if(!checkCanSetNode){
                    tipmsg = adapter.getLocalString("Setting_TPTemplateNodePanel_Stop_Task_Before_Modifiy_Field");
                }
                OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
                OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), settingFrame.getFrameClass()
                        , tipmsg, OConfirmFrame.ConfirmType.WARN);
                alert.open();
                alert.lockFrame(settingFrame);
                return;
            }

            // The data is null, so after saving, dosetDone rebuilds the current node instead of
            // switching tabs.
            if(isNodeUsable){
                doSetnode(false,null);
            }else{
                resetNodeName(false,null);
            }

        }else if(command.equals("BACK")){
            //返回上级
            OTabbedListModel.TabbedItem item = dimensionTabbed.getSelectedItem();
            // Back returns to the root of the selected dimension tab, "1" or "2", not to the node
            // one level up.
            String nodeid = item.getData().toString();

            if(obj instanceof OButtonEx){
                waitComp = (OButtonEx)obj;
            }
            resetCurPanel(nodeid);

        }else if(command.contains("NODEID_")){
            // Takes everything after the first underscore, so "NODEID_105" gives node id "105".
            String nodeid = command.substring(command.indexOf("_")+1);

            if(obj instanceof OHref){
                waitComp = (OHref)obj;
            }

            resetCurPanel(nodeid);
        }
    }


    /**
     * The overlay is built only once the page sits in a container. Any exception while building it
     * is ignored, and the save goes ahead without the overlay.
     */
    private void showWaitingPane(String text){
        try{

            if(this.getParent() !=null){

                waittingPane = new OWaitingGlassPane(this);
                waittingPane.setText(text);
                waittingPane.setVisible(true);
            }
        }catch(Exception e){
        }
    }


    /**
     * Hides only the overlay created last; it does nothing if none was ever shown.
     */
    private void closeWaitingPane(){
        if(waittingPane!=null){
            waittingPane.setVisible(false);
        }
    }

    /**
     * Opens the save-or-discard dialog for a pending tab change, whose target is carried in data.
     * Yes saves and then dosetDone selects that tab. No discards the edits and selects it
     * directly. Cancel only re-arms isCheck, leaving the reverted tab in place.
     */
    private void showConfirmDialog(boolean closeSetNodeFrame,Object data){
            final OConfirmFrame confirmdialog = new OConfirmFrame(adapter.getLocalString("Pips_Operation_Dialog_Title"),""
                    ,adapter.getLocalString("Pips_SetNode_ChangeTip"),OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,true})
            {
                @Override
                public void btnOkClick() {
                    close();
                    boolean isNodeUsable = false;
                    if(contentPanelType.equals(PipsSetNodePane.ContentPanelType.NODE_USEABLE)){
                        isNodeUsable = true;
                    }

                    //校验是否还有其他窗口打开
                    boolean checkCanSetNode = checkCanSetNode();
                    // With other frames open, the save is refused and isCheck stays true, so the
                    // edits and the reverted tab remain.
                    if(!checkCanSetNode){
                        String tipmsg = adapter.getLocalString("Setting_TPTemplateNodePanel_Stop_Task_Before_Modifiy_Field");
                        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "OriExplorerFrame"
                                , tipmsg, OConfirmFrame.ConfirmType.WARN);
                        alert.open();
                        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
                        alert.lockFrame(settingFrame);
                        return;
                    }
                    // Clearing isCheck lets the tab selection that dosetDone makes after saving
                    // pass without a second prompt.
                    isCheck = false;
                    if(isNodeUsable){
                        doSetnode(closeSetNodeFrame,data);
                    }else{
                        resetNodeName(closeSetNodeFrame,data);
                    }

                }

                // Discarding works by selecting the target tab with isCheck cleared.
                // itemValueChanged then rebuilds the panel from stored data, which drops the
                // unsaved edits.
                public void btnNoClick(){
                    close();
                    isCheck = false;
                    //不保存，直接切换到目标tab
                    if(!closeSetNodeFrame){
                        // Same index mapping as dosetDone: panel kinds go to panelTypeTabbed and
                        // "1"/"2" go to dimensionTabbed.
                        if(data != null && data instanceof PipsSetNodePane.ContentPanelType){
                            PipsSetNodePane.ContentPanelType temp = (PipsSetNodePane.ContentPanelType)data;
                            if(temp.equals(PipsSetNodePane.ContentPanelType.NODE_USEABLE)){
                                panelTypeTabbed.setSelectedIndex(0);
                            }else if(temp.equals(PipsSetNodePane.ContentPanelType.NODE_RENAME)){
                                panelTypeTabbed.setSelectedIndex(1);
                            }else{
                                panelTypeTabbed.setSelectedIndex(2);
                            }
                        }else if(data != null && data instanceof String){
                            String temp = (String)data;
                            if(temp.equals("1")){
                                dimensionTabbed.setSelectedIndex(0);
                            }else{
                                dimensionTabbed.setSelectedIndex(1);
                            }
                        }
                    }
                }

                @Override
                public void close(){
                    super.close();
                }
            };

            confirmdialog.getBtnYes().setText(adapter.getGlobalString("Widget_Button_Yes"));
            confirmdialog.getBtnNo().setText(adapter.getGlobalString("Widget_Button_No"));
            confirmdialog.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
            // The close button's default listener is removed so that Cancel only closes the dialog
            // and re-arms isCheck, without running either the Yes or the No handler.
            confirmdialog.getBtnClose().removeActionListener(confirmdialog);
            confirmdialog.getBtnClose().addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    final String command = e.getActionCommand();
                    if(command.equals("CONFIRM_CLOSE")){
                        confirmdialog.close();
                        isCheck = true;
                    }
                }
            });
        // The dialog takes the settings frame's class and is locked to it, so the user must answer
        // it before going back to the page.
        OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
        confirmdialog.setFrameClass(settingFrame.getFrameClass());
            confirmdialog.open();
        confirmdialog.lockFrame(settingFrame);

            confirmdialog.toFront();
    }


    /**
     * Places the children in a single column: title, panel-kind tabs, dimension tabs, the node
     * panel, a separator, then the hint and buttons on one row. Positions come from the enclosing
     * page's size, the model spacing and adapter sizes.
     */
    public class PipsSettingPageLayout implements LayoutManager
    {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * The preferred and minimum sizes are fixed at 500 by 500, whatever the content.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(500, 500);
            return dim;
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        /**
         * Each block's top is the previous block's bottom plus gaps in multiples of
         * model.getSpace(). For example, with space 5, a title text height of 16 and COMP_HEIGHT
         * 30: the title starts at y 20 with height 36. The tab rows sit at y 66 and 96, and the
         * node panel starts at y 136.
         */
        public void layoutContainer(Container parent) {
            int offsetx = model.getSpace()*6;
            int offsety = model.getSpace()*4;
            // Reads the size of the enclosing page rather than the parent argument; a page with no
            // size yet is skipped.
            int width = getWidth();
            int height = getHeight();
            if(width <= 0 || height <=0){
                return;
            }
            // Both tab rows, the node panel and the separator share this width.
            int pageContentWidth = SettingUtil.getPageContentWidth()+100;
            int titleLineH = adapter.getStringH(title.getNameTextFont()) + 4*model.getSpace();
            title.setBounds(offsetx,offsety,width - offsetx*2,titleLineH);
            offsety = offsety + titleLineH;
            offsety = offsety + 2*model.getSpace();
            panelTypeTabbed.setBounds(offsetx,offsety,pageContentWidth,adapter.getGlobalBaseSize("COMP_HEIGHT"));
            offsety = offsety + adapter.getGlobalBaseSize("COMP_HEIGHT");
            dimensionTabbed.setBounds(offsetx,offsety,pageContentWidth,adapter.getGlobalBaseSize("COMP_HEIGHT"));
            offsety = offsety + adapter.getGlobalBaseSize("COMP_HEIGHT") + 2*model.getSpace();

            // The node panel takes what is left above the button row and 12 spacing units. With
            // height 600, a button height of 30, offsety 136 and space 5, this gives 600 - 30 -
            // 136 - 60 = 374.
            int scrollPaneHeight = height - adapter.getButtonH("FUNCTION") - offsety - 3*model.getSpace()*4;
            curPanel.setPreferredSize(new Dimension(pageContentWidth,scrollPaneHeight));
            // The node panel is indented by 2 spacing units, less than the 6 used by the other
            // rows.
            curPanel.setBounds(2*model.getSpace(),offsety,pageContentWidth,scrollPaneHeight);
            line.setPreferredSize(new Dimension(pageContentWidth,1));
            line.setBounds(offsetx,curPanel.getY() + curPanel.getHeight() + model.getSpace(),pageContentWidth,2);

            int btnOKW = adapter.getButtonW("FUNCTION",btnOk.getFont(),btnOk.getText());
            int btnBackW = adapter.getButtonW("FUNCTION",btnBack.getFont(),btnBack.getText());
            // The hint row starts 4 spacing units below the separator, level with the buttons, and
            // stops short of the button area.
            if(warmTips.isVisible()){
                int warmTipsHeight = adapter.getStringH(warmTips.getFont());
                warmTips.setBounds(offsetx,line.getY()+ 4*model.getSpace() ,pageContentWidth-2*offsetx-btnBackW,warmTipsHeight);
            }
            // With Back shown, Back sits flush with the content's right edge and Save sits to its
            // left with a 2-unit gap. Otherwise Save alone is right-aligned, inset by offsetx.
            if(btnBack.isVisible()){
                btnOk.setBounds(pageContentWidth - btnOKW - btnBackW - 2*model.getSpace(), line.getY() + 4*model.getSpace(), btnOKW,adapter.getButtonH("FUNCTION"));
                btnBack.setBounds(pageContentWidth - btnBackW, line.getY() + 4*model.getSpace(), btnBackW,adapter.getButtonH("FUNCTION"));
            }else{
                btnOk.setBounds(pageContentWidth - offsetx - btnOKW, line.getY() + 4*model.getSpace(), btnOKW,adapter.getButtonH("FUNCTION"));
            }
            // Each layout pass also revalidates and repaints the page and returns focus to the
            // current node pane.
            PipsSettingPage.this.revalidate();
            PipsSettingPage.this.repaint();
            curPanel.getCurSetNodePane().revalidate();
            curPanel.getCurSetNodePane().requestFocus();

        }
    }

}
