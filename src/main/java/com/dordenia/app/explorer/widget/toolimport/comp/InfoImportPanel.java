/*
 * Builds a Swing panel for importing local files into a chosen leaf node of a node tree, with a
 * history combo, a collapsible node list, a file table and Add/Clear/Save buttons. A single
 * InfoImportController receives every user action, through action commands, item events, node
 * selection events and explorer events, and it also listens to the shared InfoImportModel. The
 * model holds the current node, the file list and the layout metrics, which both this panel and
 * the controller read. The panel rebuilds the combo from cached usage records and sorts the node
 * tree by recent use. It checks file extensions against the node's template before the files are
 * handed to the model.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.explorer.widget.toolimport.controller.InfoImportController;
import com.dordenia.app.explorer.widget.toolimport.model.InfoImportModel;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import sun.swing.SwingUtilities2;

public class InfoImportPanel extends JPanel {

    /**
     * Receives every action command set in init ("add_file", "ok", "cancel", "change_path",
     * "ShowNodeHistory"), the combo's item events and the node list's selection events.
     */
    private InfoImportController controller;

    private InfoImportModel model;

    private UIAdapterUtil adapter;

    private JLabel labelPercnodeSelect;

    private OPercnodeListPane listPathPane;

    private JLabel labelPercnodeSelectedTip;

    private JLabel labelPercnodeSelected;

    /**
     * Item i of this combo always matches entry i of listHistory; refreshComboPercnode keeps both
     * in step.
     */
    private OComboBoxNoBorder comboPercnodeSelected;

    private OHref hrefChangePath;

    private JLabel labelFileSelect;

    private OFileImportTablePane fileTablePane;

    private OButtonEx btnAddFile;

    private OButtonEx btnOk;

    private OButtonEx btnCancel;

    /**
     * Kept so that a second drop while the "saving" warning is still open brings that warning
     * forward instead of opening another one.
     */
    private OAlertFrame dragAlertFrame;

    /**
     * Small always-on-top label shown as a drop hint; only built and sized here, and handed out
     * through getTipIcon.
     */
    private JLabelDialog tipIcon;

    /**
     * Node ids in the same order as the combo items, so a selected combo index can be turned back
     * into a node id.
     */
    private List<String> listHistory;

    /**
     * Outside listeners for events this panel raises, such as "max_import"; the list is created at
     * the end of init.
     */
    private List<ActionListener> listeners;

    public InfoImportPanel() {
        init();
    }

    /**
     * Order matters here: the model and controller must exist before any component registers the
     * controller as listener, and the model's current node must be set before the default path and
     * the combo are derived from it.
     */
    private void init() {
        adapter = UIAdapterUtil.getInstance();
        model = new InfoImportModel();
        listHistory = new ArrayList<>();
        controller = new InfoImportController(this, model);
        model.addChangeListener(controller);
        setOpaque(false);
        setLayout(new InfoImportPaneLayout());
        labelPercnodeSelect = new JLabel(adapter
                .getLocalString("ToolImportMainFrame_Label_SelectPercnode"));
        labelPercnodeSelect.setFont(model.getFontTip());
        labelPercnodeSelect.setHorizontalAlignment(JLabel.LEFT);
        // Loads the root node "[1]" without forcing a reload; its children feed the node list,
        // which opens at the path of the model's current node.
        Percnode percNode = OISEditorProcessor.getPercNode("", "[1]", false, false);
        String defaultpath = PercNodeHelper.getLifePath(model.getPercnode().getFullPathList());
        listPathPane = new OPercnodeListPane(OPercnodeListPane.PercnodeType.INHERTITLE, percNode.getChildren(),
                defaultpath);
        labelPercnodeSelectedTip = new JLabel(adapter.getLocalString("ToolImportMainFrame_Label_SelectedPercnodeTip"));
        labelPercnodeSelectedTip.setFont(model.getFontTip());
        labelPercnodeSelectedTip.setHorizontalAlignment(JLabel.LEFT);
        labelPercnodeSelected = new JLabel();
        labelPercnodeSelected.setFont(model.getFontTip());
        labelPercnodeSelected.setHorizontalAlignment(JLabel.LEFT);

        comboPercnodeSelected = new OComboBoxNoBorder();
        // Clips an entry to the popup's width so long node paths do not overflow. Icons pass
        // through unchanged, and clipping waits until the popup's parent is wider than one pixel,
        // which means it has been laid out.
        comboPercnodeSelected.setRenderer(new BasicComboBoxRenderer() {
            @Override public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                if (value != null && !(value instanceof Icon)) {
                    if (list.getParent() != null && list.getParent().getWidth() > 1) {
                        FontMetrics fm = list.getFontMetrics(list.getFont());
                        if (fm.stringWidth(value.toString()) > list.getParent().getWidth()) {
                            value = SwingUtilities2
                                    .clipString(list, fm, value.toString(), list.getParent().getWidth());
                        }
                    }
                }

                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        comboPercnodeSelected.setHasBorder(true);
        comboPercnodeSelected.addItemListener(controller);
        comboPercnodeSelected.getInnerButton().setActionCommand("ShowNodeHistory");
        comboPercnodeSelected.getInnerButton().addActionListener(controller);
        hrefChangePath = new OHref();
        hrefChangePath.setText(adapter.getLocalString("ToolImport_Button_ChangePath"));
        hrefChangePath.setShowLine(false);
        hrefChangePath.setFont(model.getFontTip());
        hrefChangePath.setActionCommand("change_path");
        hrefChangePath.addActionListener(controller);

        labelFileSelect = new JLabel(adapter
                .getLocalString("ToolImportMainFrame_Label_SelectedFiles"));
        labelFileSelect.setFont(model.getFontTip());
        labelFileSelect.setHorizontalAlignment(JLabel.LEFT);
        fileTablePane = new OFileImportTablePane();
        fileTablePane.addActionListener(controller);

        Font minlFont = adapter.getGlobalFont("MIN_FONT");
        JLabel labelTip = new JLabel(adapter.getLocalString("ToolImport_SuspendFrame_TipCursor_Drop"));
        labelTip.setFont(minlFont);
        labelTip.setOpaque(true);
        labelTip.setBackground(adapter.getGlobalColor("WHITE"));
        tipIcon = new JLabelDialog(labelTip);
        tipIcon.setAlwaysOnTop(true);
        // Sized to the text's width plus two pixels and to one line of the small font.
        tipIcon.setSize(adapter.getStringW(minlFont, labelTip.getText()) + 2, adapter.getStringH(minlFont));

        btnAddFile = new OButtonEx(
                adapter.getLocalString("ToolImportMainFrame_Button_AddFile"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnAddFile.setActionCommand("add_file");
        btnAddFile.addActionListener(controller);
        btnOk = new OButtonEx(
                adapter.getLocalString("ToolImportMainFrame_Button_Save"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnOk.setActionCommand("ok");
        btnOk.addActionListener(controller);
        btnCancel = new OButtonEx(
                adapter.getLocalString("ToolImportMainFrame_Button_ClearAll"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCancel.setActionCommand("cancel");
        btnCancel.addActionListener(controller);
        listPathPane.addPercnodeSelectListener(controller);
        // Sorts the tree by recent use on the event thread before the list is filled;
        // setSelectPercnode then updates the buttons and the combo once the event queue reaches
        // it.
        doRefreshPercnode(percNode);
        setSelectPercnode(model.getPercnode());
        // Starts disabled because the file table is still empty.
        btnOk.setEnabled(false);
        OISEditorProcessor.addExplorerListener(controller);
        add(listPathPane);
        add(comboPercnodeSelected);
        add(hrefChangePath);
        add(fileTablePane);
        add(btnAddFile);
        add(btnOk);
        add(btnCancel);
        refreshComboPercnode();
        listeners = new ArrayList<>();
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /**
     * Walks the list by index in registration order; a listener added during dispatch is also
     * called in the same pass.
     */
    public void fireActionPerformed(ActionEvent e) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).actionPerformed(e);
        }
    }

    /**
     * Records the choice in the model because the layout reads it to decide whether the node list
     * takes up space; the link text toggles between "fold" and "change".
     */
    public void setShowPercnodeList(boolean showPercnodeList) {
        model.setShowPercnodeList(showPercnodeList);
        listPathPane.setVisible(showPercnodeList);
        if (showPercnodeList) {
            hrefChangePath.setText(adapter.getLocalString("ToolImport_Button_FoldPath"));
        } else {
            hrefChangePath.setText(adapter.getLocalString("ToolImport_Button_ChangePath"));
        }
    }

    /**
     * Rebuilds the combo from the ten newest usage records whose node still resolves, with names
     * stripped of the root name. Only a leaf node (height 4) is selected. If its name is already
     * among the entries, that entry is chosen; if not, it is inserted at index 0 and its id at
     * listHistory index 0 so that both lists stay aligned. When there is no leaf node the
     * selection is cleared.
     */
    public void refreshComboPercnode() {
        listHistory.clear();
        comboPercnodeSelected.removeAllItems();
        String fullnameSelect = "";
        if (model.getPercnode() != null && model.getPercnode().getHeight() == 4) {
            fullnameSelect = model.getPercnode().getInhertitleName();
            fullnameSelect = ToolImportUtil.loseLifeRootName(fullnameSelect);
        }

        boolean selectInHistory = false;
        ArrayList<PathUsageRecord> lifecontentRecord = ExplorerCache.getLifecontentRecord();
        if (lifecontentRecord != null && !lifecontentRecord.isEmpty()) {
            String fullname = "";
            //只取最新的10条记录
            for (int i = 0; i < lifecontentRecord.size() && listHistory.size() < 10; i++) {
                Percnode percNode = OISEditorProcessor.getPercNode("", lifecontentRecord.get(i).getNodeid(),
                        false, false);
                if (percNode != null) {
                    fullname = lifecontentRecord.get(i).getFullname();
                    fullname = ToolImportUtil.loseLifeRootName(fullname);
                    // An empty name never counts as a match, so a non-leaf current node cannot
                    // select a history entry.
                    if (!fullnameSelect.equals("") && fullnameSelect.equals(fullname)) {
                        selectInHistory = true;
                    }
                    comboPercnodeSelected.addItem(fullname);
                    listHistory.add(lifecontentRecord.get(i).getNodeid());
                }
            }
        }
        if (selectInHistory) {
            comboPercnodeSelected.setSelectedItem(fullnameSelect);
        } else if (!fullnameSelect.equals("")) {
            comboPercnodeSelected.insertItemAt(fullnameSelect, 0);
            // Same index as the combo insert just above; without it, later combo indexes would
            // point at the wrong node id.
            listHistory.add(0, model.getPercnode().getId());
            comboPercnodeSelected.setSelectedIndex(0);
        } else {
            comboPercnodeSelected.setSelectedItem(null);
        }
    }

    /**
     * 获取历史下拉框中选中的生命划分
     */
    public Percnode getComboSelectPercnode() {
        // Returns null for an empty history or when no item is selected. Otherwise the combo index
        // is used directly into listHistory, and the node is looked up with both loading flags
        // set.
        if (listHistory == null || listHistory.isEmpty()) {
            return null;
        }
        int selectedIndex = comboPercnodeSelected.getSelectedIndex();
        if (selectedIndex < 0) {
            return null;
        }
        String nodeid = listHistory.get(selectedIndex);
        return OISEditorProcessor.getPercNode("1", nodeid, true, true);
    }

    /**
     * Returns a sorted copy ordered by the first usage record whose path mentions each node.
     * Collections.sort is stable, so nodes with equal rank keep their old order. For example, if
     * record 0 contains "[7]" and record 1 contains "[3]", the nodes 3, 5, 7 rank 1, 1000, 0 and
     * become 7, 3, 5. With a null record list the input is returned unchanged.
     */
    private List<Percnode> sortPercnodesByLastuse(final ArrayList<PathUsageRecord> lifecontentRecord,
            List<Percnode> listPercnode) {
        if (lifecontentRecord == null) {
            return listPercnode;
        }
        Comparator comparator = new Comparator() {
            @Override public int compare(Object o1, Object o2) {
                Percnode percnode1 = (Percnode) o1;
                Percnode percnode2 = (Percnode) o2;
                Integer index1 = getIndexOfPercnode(lifecontentRecord, percnode1.getId());
                Integer index2 = getIndexOfPercnode(lifecontentRecord, percnode2.getId());
                return (index1.compareTo(index2));
            }
        };
        List arrayList = new ArrayList<Percnode>(listPercnode);
        Collections.sort(arrayList, comparator);
        return arrayList;
    }

    /**
     * Matches the id wrapped in brackets, such as "[12]", inside each record's path, so an id that
     * is part of a longer id does not match. Nodes found in no record rank 1000, after every
     * record index below 1000.
     */
    private int getIndexOfPercnode(ArrayList<PathUsageRecord> lifecontentRecord, String nodeid) {
        nodeid = "[" + nodeid + "]";
        for (int i = 0; i < lifecontentRecord.size(); i++) {
            if (lifecontentRecord.get(i).getPath().contains(nodeid)) {
                return i;
            }
        }
        return 1000;
    }

    /**
     * Runs on the event thread after pending events; the buttons and the combo are rebuilt from
     * the model's current node.
     */
    public void setSelectPercnode(final Percnode percnode) {
        SwingUtilities.invokeLater(() -> {
            setButtonState();
            refreshComboPercnode();
        });
    }

    public OPercnodeListPane getListPathPane() {
        return listPathPane;
    }

    /**
     * Fetches the root node on a pool thread to keep the event thread free, and skips the work
     * while the node list reports that it is already refreshing. A null root leaves the list
     * unchanged.
     */
    public void refreshPercnodeList() {
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override public void run() {
                if (!listPathPane.isRefresh()) {
                    Percnode percNode = OISEditorProcessor.getPercNode("", "[1]", false, false);
                    if (percNode == null) {
                        return;
                    }
                    doRefreshPercnode(percNode);
                }
            }
        });
    }

    /**
     * Only posts work to the event thread, so the sorting and the list refresh run there, in the
     * order they were posted.
     */
    private synchronized void doRefreshPercnode(final Percnode percNode) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                if (percNode == null) {
                    return;
                }
                ArrayList<PathUsageRecord> lifecontentRecord = ExplorerCache.getLifecontentRecord();
                if (lifecontentRecord != null) {
                    refreshPercnodeData(lifecontentRecord, percNode);
                }
                listPathPane.refreshAllList(percNode.getChildren());
            }
        });
    }

    /**
     * Reorders the children of each node, depth first, replacing each child list with a sorted
     * CopyOnWriteArrayList. Only lists already of that type are sorted or descended into. A node
     * with no children or a single child returns at once, so that child's own children are not
     * visited.
     */
    private void refreshPercnodeData(ArrayList<PathUsageRecord> lifecontentRecord, Percnode percnode) {
        List<Percnode> children = percnode.getChildren();
        if (children == null || children.size() <= 1) {
            return;
        }
        if (children instanceof CopyOnWriteArrayList) {
            List<Percnode> sortPercnodesByLastuse = sortPercnodesByLastuse(lifecontentRecord, children);
            CopyOnWriteArrayList<Percnode> newNodes = new CopyOnWriteArrayList<>(sortPercnodesByLastuse);
            percnode.setChildren(newNodes);
            for (int i = 0; i < newNodes.size(); i++) {
                refreshPercnodeData(lifecontentRecord, newNodes.get(i));
            }
        }
    }

    /**
     * Save needs at least one file and a leaf node (height 4). Clear is switched off only when the
     * table is empty; otherwise its state is left as it is.
     */
    public void setButtonState() {
        if (fileTablePane.getListFile().isEmpty()) {
            btnOk.setEnabled(false);
            btnCancel.setEnabled(false);
        } else {
            //只有在本地节点（末级节点）才能进行文件的导入操作
            if (model.getPercnode() != null && model.getPercnode().getHeight() == 4) {
                btnOk.setEnabled(true);
            } else {
                btnOk.setEnabled(false);
            }
        }
    }

    /**
     * Empties both the table and the model's copy of the list, then lets the controller delete its
     * temporary files.
     */
    public void clearFileList() {
        fileTablePane.clearFiles();
        model.getListFile().clear();
        btnCancel.setEnabled(false);
        controller.deleteTempFiles();
    }

    public OFileImportTablePane getFileTablePane() {
        return fileTablePane;
    }

    public JLabelDialog getTipIcon() {
        return tipIcon;
    }

    public InfoImportController getController() {
        return controller;
    }

    /**
     * Checks the table's files before saving; returns true only after it has stored them in the
     * model. It needs a current node in the model. That node's template is fetched once and cached
     * on the node, and without a template the method returns false with no message.
     */
    public boolean getValue() {
        boolean ret = false;
        List<File> listFile = fileTablePane.getListFile();
        if (listFile == null || listFile.isEmpty()) {
            btnOk.setEnabled(false);
            btnCancel.setEnabled(false);
            return ret;
        }

        Percnode percnode = model.getPercnode();
        Istemplate template = percnode.getIstemplate();
        if (template == null) {
            template = OISEditorProcessor.getInfoSnippetFormat(percnode.getId());
            percnode.setIstemplate(template);
        }
        if (template == null) {
            return ret;
        }
        // Allowed extensions come from the template, plus the local format that is always
        // accepted.
        List<String> enableUnstrucTypes = InfoSnippetHelper.getEnableFileFormats(template);
        if (enableUnstrucTypes==null){
        	enableUnstrucTypes=new ArrayList<String>();
        }
        enableUnstrucTypes.add(ToolUtility.LOCAL_DFORMAT);
        StringBuilder tipstr = new StringBuilder();
        List<String> listExistStr = new ArrayList<String>();
        for (int i = 0; i < listFile.size(); i++) {
            File file = listFile.get(i);
            String path = file.getPath();
            String extensionName = OFileTool.getExtensionName(path);
            // Extensions are compared in lower case, but duplicates are tracked with their
            // original case, so "DOC" and "doc" are both reported. For example, a.xyz, b.xyz and
            // c.abc give the tip "xyz，abc".
            if (enableUnstrucTypes == null || !enableUnstrucTypes.contains(extensionName.toLowerCase())) {
                if (!listExistStr.contains(extensionName)) {
                    listExistStr.add(extensionName);
                    tipstr.append(extensionName);
                    tipstr.append("，");
                }
            }
        }
        if (!listExistStr.isEmpty()) {
            // Drops the trailing full-width separator before the list goes into the localized
            // warning.
            if (tipstr.toString().endsWith("，")) {
                tipstr.deleteCharAt(tipstr.length() - 1);
            }
            ToolImportUtil.showToolAlertFrame(
                    String.format(
                            adapter
                                    .getLocalString("ToolImportMainFrame_FormatErr_PercpathNoSupport"),
                            tipstr.toString()), OConfirmFrame.ConfirmType.WARN);
            return ret;
        }

        model.setListFile(listFile);
        ret = true;
        return ret;
    }

    /**
     * Files are ignored in two cases: while an earlier drop warning is still open, or while the
     * system property "istoolimportstartsave" is true. In the second case a warning is opened and
     * remembered.
     */
    public void addFiles(List<File> files) {
        if (dragAlertFrame != null && dragAlertFrame.isVisible()) {
            dragAlertFrame.active();
            return;
        }
        Object property = DordeniaSystem.getInstance().getProperty("istoolimportstartsave");
        if (property != null && (Boolean)property) {
            dragAlertFrame = ToolImportUtil.showToolAlertFrame(UIAdapterUtil.getInstance()
                    .getLocalString("ToolImportMainFrame_Tip_Saving_DragFile"), OConfirmFrame.ConfirmType.WARN);
            dragAlertFrame.open();
            return;
        }
        // When the table holds any files after this call, Clear is enabled and listeners get
        // "max_import".
        fileTablePane.addFiles(files);
        if (!fileTablePane.getListFile().isEmpty()) {
            btnCancel.setEnabled(true);
            fireActionPerformed(new ActionEvent(this, 0, "max_import"));
        }
    }

    /**
     * Stacks the parts top to bottom: the combo with the link on its right, then the node list
     * when it is shown, then the file table filling the height that is left, then the button row.
     * Every gap is twice the model's space.
     */
    class InfoImportPaneLayout implements LayoutManager {

        @Override public void addLayoutComponent(String name, Component comp) {
        }

        @Override public void removeLayoutComponent(Component comp) {
        }

        /**
         * Both the preferred and the minimum size are a fixed 600 by 800, whatever the children's
         * sizes.
         */
        @Override public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(600, 800);
        }

        @Override public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override public void layoutContainer(Container parent) {
            int w = parent.getWidth();
            int h = parent.getHeight();
            int space = model.getSpace();
            int compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
            adapter.getStringH(model.getFontTip());
            int offsetx = model.getLeftSpace();
            int offsety = model.getTopSpace();
            int contentW = w - model.getLeftSpace() * 2;
            int hrefW = adapter.getStringW(hrefChangePath.getFont(),hrefChangePath.getText());
            // Leaves room for the link at the right edge plus a gap of two spaces between the
            // combo and the link.
            comboPercnodeSelected
                    .setBounds(offsetx, offsety, contentW - hrefW - space * 2, compH);
            hrefChangePath.setBounds(w - model.getLeftSpace() - hrefW, offsety, hrefW, compH);
            offsety += comboPercnodeSelected.getBounds().height;
            offsety += space * 2;
            if (model.isShowPercnodeList()) {
                listPathPane.setBounds(offsetx, offsety, contentW,
                        adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_PERCPATH_HEIGHT"));
                offsety += listPathPane.getBounds().height;
                offsety += space * 2;
            }
            // The table takes whatever height is left after a gap above the buttons, the buttons,
            // and a gap of the same size below them. For example, with a top space of 10, a
            // component height of 30, a space of 5, buttons 30 high and the list hidden, the table
            // starts at 50 and is 800-50-20-30=700 high, and the buttons sit at 760.
            int fileTablePaneH = h - offsety - space * 4 - btnOk.getDefaultSize().height;
            fileTablePane.setBounds(offsetx, offsety, contentW, fileTablePaneH);
            offsety += fileTablePane.getBounds().height;
            offsety += space * 2;
            offsetx = model.getLeftSpace();
            // Add File and Clear are placed left to right, and Save is aligned to the right edge
            // at the same height.
            btnAddFile.setBounds(offsetx, offsety, btnAddFile.getDefaultSize().width,
                    btnAddFile.getDefaultSize().height);
            offsetx += space * 2;
            offsetx += btnAddFile.getDefaultSize().width;
            btnCancel.setBounds(offsetx, offsety, btnCancel.getDefaultSize().width,
                    btnCancel.getDefaultSize().height);
            offsetx = w - btnOk.getDefaultSize().width - model.getLeftSpace();
            btnOk.setBounds(offsetx, offsety, btnOk.getDefaultSize().width,
                    btnOk.getDefaultSize().height);
        }

    }

}
