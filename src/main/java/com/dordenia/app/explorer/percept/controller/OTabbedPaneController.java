/*
 * Manages the label tabs of the explorer's tabbed pane; each tab corresponds to a child of model
 * node 3, and the node at index 4 is treated as the current label. Tab selection re-points the
 * model path, while the ADDTAB, updatetitle and remove commands open dialogs whose confirmations
 * lead to addLabel, reNameLabel or deleteLabel. Those three run off the calling thread behind the
 * frame's waiting indicator. A rename stores the new name and annotation in fields and collects
 * other nodes with the same name and annotation into listOtherNode. When such nodes exist, their
 * Yes button comes back through actionPerformed, and the same values are then applied to each of
 * them.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.widget.basic.nodeanno.NodeAnnoData;
import com.dordenia.app.explorer.widget.basic.nodeanno.OUpdateSameNameAndAnnoFrame;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ONodeNameAnnoDialog;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * One instance serves as both the tab selection listener and the action listener. It is added to
 * the delete confirm's Yes button and to the update frame's Yes button, so those confirmations
 * also arrive in actionPerformed.
 */
public class OTabbedPaneController implements ItemSelectionListener, ActionListener
{
    
    /**
     * Host frame: it supplies the model, the waiting indicator, the icon and the frame class, and
     * every dialog opened here locks onto it.
     */
    private PerceptFrame frame;
    
    private OTabbedPane tabbedPane;
    /**
     * Its selected table's data list holds the rows of the current label, which the remove command
     * checks for open editors.
     */
    private TableShowPane tableShowPane;
    
    private ExplorerModel model;
    
    /**
     * Built on first use and reused afterwards, whereas deleteDialog is rebuilt on every remove.
     */
    private ONodeNameAnnoDialog newDialog;
    private OConfirmFrame deleteDialog;
    
    /**
     * Built on first use and reused; the rename thread reads its input and annotation type after
     * it closes.
     */
    private ONodeNameAnnoDialog reNameDialog;
    
    /**
     * Rebuilt on each rename that finds matching nodes; updateOtherNodes locks its confirm onto it
     * and closes it on OK.
     */
    private OUpdateSameNameAndAnnoFrame updateFrame;
    
    /**
     * Filled by the rename thread with the nodes whose name and annotation key match the renamed
     * node's old key. Both updateOtherNodes and doUpdateOtherNodes read it, so it always reflects
     * the most recent rename.
     */
    private List<NodeAnnoData> listOtherNode;
    
    /**
     * Written by the rename thread and read by updateOneNodename, both for the renamed node and
     * later for each node in listOtherNode.
     */
    private String newLabel;
    /**
     * Annotation type chosen in the rename dialog, passed together with newLabel to
     * updateNodeDispNameAndAnno; addLabel uses its own local of the same name instead.
     */
    private String annoType;
    
    /**
     * Display name captured when the delete confirm opens; deleteLabel formats it into the waiting
     * tip after confirmation.
     */
    private String deletedLabel;
    
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    
    protected static Logger log = OriLog.getLogger(OTabbedPaneController.class);
    
    /**
     * frame.getDataShowPane() is cast to TableShowPane twice, so the frame must hold a
     * TableShowPane or construction fails with a ClassCastException.
     */
    public OTabbedPaneController(PerceptFrame frame)
    {
        this.frame = frame;
        
        this.tableShowPane = (TableShowPane)frame.getDataShowPane();
        
        this.tabbedPane = ((TableShowPane)frame.getDataShowPane()).getTabbedpane();
        
        this.model = frame.getModel();
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        log.info("actionPerformed start");
        // Each command is matched by exact string; a command matching no branch does nothing
        // beyond the first log line.
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals("ADDTAB"))
        {
            log.info("actionCommand = ADDTAB");
            showNewDialog();
        }
        else if (actionCommand.equals("updatetitle"))
        {
            log.info("actionCommand = updatetitle");
            showReNameDialog();
        }
        else if (actionCommand.equals("remove"))
        {
            log.info("actionCommand = remove");
            // Only the rows of the currently selected table are examined, so removal is refused
            // while any of its snippets, or any member of its groups, has an editor open.
            List<IsView> dataList = tableShowPane.getSelectedTable().getModel().getDataList();
            boolean flag = isHasOpenInfo(dataList);
            if (flag)
            {
                log.info("isHasOpenInfo = true");
                // The alert replaces the delete confirm, and the label stays untouched.
                nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Dialog_Title"),
                    UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_NullAlertDialog_DeleteConfirm"));
            }
            else
            {
                log.info("isHasOpenInfo = false,showDeleteDialog");
                showDeleteDialog();
            }
        }
        else if (actionCommand.equals("CONFIRM_YES"))
        {
            log.info("actionCommand = CONFIRM_YES,deleteLabel");
            deleteLabel();
        }
        else if (actionCommand.equals("UPDATE_OTHER_NODENAME"))
        {
            // This command is set on the update frame's Yes button by reNameLabel, so it only
            // occurs after a rename found matching nodes.
            log.info("actionCommand = UPDATE_OTHER_NODENAME");
            // 添加补充弹出窗，再操作
            updateOtherNodes();
        }
    }
    
    @Override
    public void itemValueChanged(ItemSelectionEvent ise)
    {
        // 由OTabbedPane.addItem触发的选中事件不处理
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace)
        {
            if (stackTraceElement.getClassName().contains("OTabbedPane"))
            {
                if (stackTraceElement.getMethodName().equals("addItem"))
                {
                    return;
                }
            }
        }
        
        log.info("label change,itemValueChanged start ");
        
        int index = ise.getIndex();
        // Ignores event indexes outside the tab list, such as -1 or an index equal to the item
        // count.
        if (index < 0 || index >= tabbedPane.getTablist().getItemSize())
        {
            log.info("index Beyond the normal range,index = " + index);
            return;
        }
        
        // The tab's display text, not its data id, is what resetPath matches against the label
        // nodes.
        String label = tabbedPane.getTablist().getModel().getItems().get(index).getSname();
        log.info("label = " + label);
        
        resetPath(label);
    }
    
    /**
     * Finds the child of model node 3 whose display name equals the tab text, then keeps the
     * current path up to level 3 and appends that child's id in brackets. For example, a match
     * with id n7 yields cutPathByLevel(path, 3) + "[n7]". The first match wins, so duplicate names
     * resolve to the earliest child; with no match the path is left unchanged and only a log line
     * is written.
     */
    private void resetPath(String labelname)
    {
        List<Percnode> nodes = this.model.getNodes().get(3).getChildren();
        String nodeid = "";
        boolean flag = false;
        for (Percnode percnode : nodes)
        {
            if (percnode.getDispName().equals(labelname))
            {
                nodeid = percnode.getId();
                this.model.changePath(PercNodeHelper.cutPathByLevel(this.model.getPath(), 3) + "["
                    + nodeid + "]");
                flag = true;
                break;
            }
        }
        if (flag == false)
        {
            log.info("resetPath not found labelname =" + labelname);
        }
    }
    
    /**
     * Runs from the new dialog's OK handler: it shows the waiting indicator and reads the input on
     * the caller's thread, then builds and saves the node on FixedThreadPool.
     */
    private void addLabel()
    {
        log.info("addLabel start");
        
        // 异步处理label添加
        this.frame.getWaiting().getModel().setTips(adapter.getLocalString("Pips_OTabbedPane_OWaiting_NewLabel"));
        this.frame.getWaiting().setVisible(true);
        
        // The input is trimmed, so leading and trailing spaces never reach the saved name.
        final String labeName = newDialog.getInput().trim();// 从dialog获取输入的label名
        final String annoType = newDialog.getAnnoType();
        log.info("saveUserLabel,labeName = " + labeName + ",tpid = " + this.model.getTpid() + "path = " + this.model.getCurPath());
        FixedThreadPool.getInstance().execute(new Runnable()
        {
            
            public void run()
            {
                try
                {
                    // The new label is a deep clone of node 4, so it inherits that node's other
                    // fields, including the full path list rewritten below.
                    Percnode node = model.getNodes().get(4).deepClone();
                    String nodeid = OISEditorProcessor.nextAvailableNodeId();
                    node.setId(nodeid);
                    node.setName(labeName);
                    node.setDispName(labeName);
                    // A null, empty or "none" annotation stores an empty string, which
                    // getAnnotationType later reads as NONE; any other value is stored as a JSON
                    // object with an "annotation" key.
                    if (annoType != null && !annoType.isEmpty() && !annoType.equals("none"))
                    {
                        JSONObject annojson = new JSONObject();
                        annojson.put("annotation", annoType);
                        node.setAdditionalInfo(annojson.toString());
                    }
                    else
                    {
                        node.setAdditionalInfo("");
                    }
                    node.setIsUserDefined(true);
                    // Each inherited path keeps its parent part and swaps its last segment for the
                    // new id, giving getParentPath(path) + "[" + id + "]"; the results go into a
                    // new CopyOnWriteArrayList instead of editing the old list.
                    List<String> fullpathList = node.getFullPathList();
                    CopyOnWriteArrayList<String> pathlist = new CopyOnWriteArrayList<String>();
                    Iterator<String> it = fullpathList.iterator();
                    while (it.hasNext())
                    {
                        String path = it.next();
                        path = PercNodeHelper.getParentPath(path) + "[" + node.getId() + "]";
                        pathlist.add(path);
                    }
                    node.setFullPathList(pathlist);
                    OISEditorProcessor.addPercNode(node);
                    // The indicator is hidden through invokeLater on both success and failure, so
                    // a failed save does not leave it on screen.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            frame.getWaiting().setVisible(false);
                        }
                    });
                    log.info("addLabel end");
                }
                catch (Exception e)
                {
                    log.error("addLabel failed", e);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            frame.getWaiting().setVisible(false);
                        }
                    });
                }
            }
        });
        
    }
    
    /**
     * Called after the delete confirm is accepted. On the calling thread it removes the tab and
     * selects tab 0; a new thread named deleteLabel then deletes the label's content, its path
     * usage records and finally the node, and re-points the path to the tab now selected.
     */
    private void deleteLabel()
    {
        log.info("deleteLabel start");
        // 异步处理label删除
        // 当有选中的label时，删除对应label下的所有信息headline
        Percnode node = model.getNodes().get(4);
        // Labels not marked user-defined are refused before the tab, the indicator or any data is
        // touched.
        if (node.isIsUserDefined() == false)
        {
            log.error("delete cant be delete: " + node.getId());
            return;
        }
        
        final String label = node.getId();
        final List<IsView> isViews = new ArrayList<IsView>();
        // The label's views are looked up by node id and copied into a new list, which the
        // background loop then iterates.
        isViews.addAll(model.getIsViews().get(label));
        
        log.info("removeItem ,label = " + label);
        String labelName = node.getDispName();
        // The life path is captured before the tab is removed and tab 0 is selected, because that
        // selection can change the model path through itemValueChanged.
        final String lifePath = model.getCurPath();
        tabbedPane.removeItem(labelName);
        
        tabbedPane.selectItem(0);
        // The name of tab 0 after the removal is where the path is re-pointed once the background
        // work ends.
        final String newlabel = tabbedPane.getTablist().getModel().getSelectedItem().getSname();
        String tip = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_OWaiting_DeleteLabel"), deletedLabel);
        this.frame.getWaiting().getModel().setTips(tip);
        this.frame.getWaiting().setVisible(true);
        
        Thread thread = new Thread()
        {
            public void run()
            {
                // A single operation id is shared by every delete call in this run.
                String operid = DataStoreUtil.createGlobalSimpleID();
                for (IsView isView : isViews)
                {
                    // For a group, its members are deleted first from a copied list, then the
                    // group itself is deleted as a serial group or, otherwise, as a version group;
                    // a plain view is deleted as a single snippet.
                    if (isView.isGroup())
                    {
                        // 删除版本组时先删除组内的所有信息
                        if (!isView.getIsViews().isEmpty())
                        {
                            List<IsView> children = new ArrayList<IsView>();
                            children.addAll(isView.getIsViews());
                            
                            for (IsView child : children)
                            {
                                log.info("delete info in group by id ,id =" + child.getId());
                                OISEditorProcessor.deleteInfoSnippet(child.getId(), false, operid);
                            }
                        }
                        // 删除串联组或版本组
                        if (isView.isSerialGroup())
                        {
                            log.info("delete SerialGroup by id ,id =" + isView.getId());
                            OISEditorProcessor.deleteSerialGroup(isView.getId(), false, operid);
                        }
                        else
                        {
                            log.info("delete VersionGroup by id ,id =" + isView.getId());
                            OISEditorProcessor.deleteVersionGroup(isView.getId(), false, operid);
                        }
                    }
                    else
                    {
                        log.info("delete info by id ,id =" + isView.getId());
                        OISEditorProcessor.deleteInfoSnippet(isView.getId(), false, operid);
                    }
                }
                // 将节点对应的pathusage信息表里的相应记录清除
                String infoClassPath = OISEditorTool.translatePath(lifePath);
                String condition = " path='" + infoClassPath + "' or path='" + lifePath + "'";
                log.info("deletePathUsageRecord,condition = " + condition);
                boolean flag = OISEditorProcessor.deletePathUsageRecord(condition);
                if (flag)
                {
                    log.info("ExplorerCache.deletePathUsage");
                    ExplorerCache.deletePathUsage(infoClassPath);
                    ExplorerCache.deletePathUsage(lifePath);
                }
                // 从数据库删除label
                OISEditorProcessor.deletePercNode(label);
                // 将路径重新定位到当前选中的label
                SwingUtilities.invokeLater(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        resetPath(newlabel);
                        frame.getWaiting().setVisible(false);
                    }
                });
                log.info("deleteLabel end");
                
            }
            
        };
        thread.setName("deleteLabel");
        thread.start();
    }
    
    /**
     * The first call builds the dialog with its name check and OK behaviour; later calls clear and
     * reset that same instance. Both paths set a null node id and refresh the sibling list from
     * node 3 before opening the dialog locked to the frame.
     */
    public void showNewDialog()
    {
        log.info("showNewDialog start");
        if (this.newDialog == null)
        {
            // 标签添加按钮,new dialog
            this.newDialog = new ONodeNameAnnoDialog(adapter.getLocalString("Pips_NewLabel_Title"),
                adapter.getLocalString("Pips_NewLabel_Confirm"), adapter.getLocalString("Pips_NewLabel_CheckText_SameName"))
            {
                @Override
                public boolean checkString(String str)
                {
                    if (Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", str) == false)
                    {
                        getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_WrongName"));
                        return false;
                    }
                    
                    // An exact, case-sensitive match against any existing label's display name
                    // rejects the input as a duplicate.
                    List<Percnode> nodes = model.getNodes().get(3).getChildren();
                    String name = "";
                    for (Percnode label : nodes)
                    {
                        name = label.getDispName();
                        if (name.equals(str))
                        {
                            getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_SameName"));
                            return false;
                        }
                    }
                    return true;
                }
                
                @Override
                public void btnOkClick()
                {
                    // Runs the base class's btnNoClick, then addLabel, which still reads the input
                    // and annotation type from this dialog.
                    super.btnNoClick();
                    addLabel();
                }
            };
            this.newDialog.setNodeid(null);
            this.newDialog.setNodes(this.model.getNodes().get(3).getChildren());
            this.newDialog.setFrameIcon(frame.getFrameIcon());
            this.newDialog.setFrameClass(frame.getFrameClass());
            this.newDialog.open();
            this.newDialog.lockFrame(frame);
        }
        else
        {
            this.newDialog.clearCompState();
            this.newDialog.setNodeid(null);
            this.newDialog.setNodes(this.model.getNodes().get(3).getChildren());
            this.newDialog.resetDialog();
            this.newDialog.open();
            this.newDialog.lockFrame(frame);
        }
        log.info("showNewDialog end");
    }
    
    private void nullSelectedAlert(String title, String message)
    {
        // Each call opens a new alert locked to the frame; nothing waits for it to close.
        OAlertFrame alertdialog = new OAlertFrame(title, "OriExplorerFrame", message);
        log.info("open alertdialog,title = " + title + ",message = " + message);
        alertdialog.open();
        alertdialog.lockFrame(frame);
    }
    
    /**
     * Returns true at the first non-group view, or the first member of a group, whose id has an
     * editor in OISEditorCache. Group ids themselves are never looked up, and an empty list gives
     * false.
     */
    private Boolean isHasOpenInfo(List<IsView> isViews)
    {
        log.info("isHasOpenInfo start ,isViews = " + isViews.size());
        for (IsView isv : isViews)
        {
            if (!isv.isGroup())
            {
                Object obj = OISEditorCache.getISEditorFromCache(isv.getId());
                if (null != obj)
                {
                    log.info("isHasOpenInfo is true");
                    return true;
                }
            }
            else
            {
                for (IsView isView : isv.getIsViews())
                {
                    Object obj = OISEditorCache.getISEditorFromCache(isView.getId());
                    if (null != obj)
                    {
                        log.info("isHasOpenInfo is true");
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    private void showDeleteDialog()
    {
        log.info("showDeleteDialog start");
        // Records node 4's name for the confirm text and later for the waiting tip in deleteLabel.
        deletedLabel = model.getNodes().get(4).getDispName();
        String tip = String.format(
            UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_OWaiting_DeleteLabelConfirm"), deletedLabel);
        // A new confirm is created on each remove, and this controller is added to its Yes button.
        this.deleteDialog = new OConfirmFrame(adapter.getLocalString("Pips_DeleteLabel_Title"), "OriExplorerFrame", tip,
            OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {true, true, false});
        this.deleteDialog.getBtnYes().addActionListener(this);
        this.deleteDialog.open();
        this.deleteDialog.lockFrame(frame);
        log.info("showDeleteDialog end");
    }
    
    /**
     * Builds the rename dialog on first use and resets it later. On each open it pre-fills the
     * selected tab's text and binds the node id from the tab's data, so the name check can exempt
     * that node.
     */
    private void showReNameDialog()
    {
        log.info("showReNameDialog start");
        if (this.reNameDialog == null)
        {
            // 标签重命名按钮
            this.reNameDialog = new ONodeNameAnnoDialog(adapter.getLocalString("Pips_RenameLabel_Title"),
                adapter.getLocalString("Pips_SetNode_RenameFrameTip"), adapter.getLocalString("Pips_NewLabel_CheckText_SameName"))
            {
                @Override
                public boolean checkString(String str)
                {
                    if (Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", str) == false)
                    {
                        getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_WrongName"));
                        return false;
                    }
                    List<Percnode> nodes = model.getNodes().get(3).getChildren();
                    String name = "";
                    for (Percnode label : nodes)
                    {
                        name = label.getDispName();
                        if (name.equals(str))
                        {
                            // A duplicate name is accepted only when it belongs to the node bound
                            // to the selected tab, so keeping the current name, for example to
                            // change only the annotation, passes the check.
                            if (!label.getId().equals(tabbedPane.getTablist().getSelectedItem().getData()))
                            {
                                getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_SameName"));
                                return false;
                            }
                        }
                    }
                    return true;
                }
                
                @Override
                public void btnOkClick()
                {
                    super.btnNoClick();
                    // As with the new dialog, btnNoClick runs first and reNameLabel then reads the
                    // input from this dialog.
                    reNameLabel();
                }
            };
            this.reNameDialog.setFrameIcon(frame.getFrameIcon());
            this.reNameDialog.setFrameClass(frame.getFrameClass());
        }
        else
        {
            this.reNameDialog.resetDialog();
        }
        this.reNameDialog.setInput(tabbedPane.getTablist().getSelectedItem().getSname());
        this.reNameDialog.setNodeid(tabbedPane.getTablist().getSelectedItem().getData().toString());
        this.reNameDialog.setNodes(this.model.getNodes().get(3).getChildren());
        this.reNameDialog.clearCompState();
        this.reNameDialog.open();
        this.reNameDialog.lockFrame(frame);
        log.info("showReNameDialog end");
    }
    
    /**
     * Runs on a new thread named renameLabel and hides the waiting indicator at either exit.
     * newLabel and annoType are set first because updateOneNodename reads them from the fields.
     */
    public void reNameLabel()
    {
        log.info("reNameLabel start");
        // 重命名当前节点后，展示其他同名同注释的节点供一并更新
        
        this.frame.getWaiting().getModel().setTips(adapter.getLocalString("Pips_OTabbedPane_OWaiting_RenameLabel"));
        this.frame.getWaiting().setVisible(true);
        
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                newLabel = reNameDialog.getInput().trim();// 从dialog获取输入的label名
                annoType = reNameDialog.getAnnoType();
                // 根据选中的label项，获取对应的nodeid
                String id = null;
                id = model.getNodes().get(4).getId();
                if (id != null)
                {
                    log.info("saveUserLabel,id = " + id + ",newLabel = " + newLabel + ",tpid = " + model.getTpid() + ",path = "
                        + model.getCurPath());
                    
                    // 记录原节点名、注释类型及唯一键，用于匹配其他相同节点和展示
                    Percnode node = model.getNodes().get(4);
                    // The old name, annotation and key are captured before updateOneNodename
                    // changes the node; they drive both the matching and the tip text.
                    String oldLabel = node.getDispName();
                    AnnotationType oldAnnotationType = getAnnotationType(node);
                    String oldUniqueKey = getUniqueKey(node);
                    
                    // update 当前要修改的节点
                    updateOneNodename(id, model.getCurPath());
                    
                    // 查询其他相同节点
                    List<Percnode> otherNodes = OISEditorProcessor.queryOtherSameNameAndAnnoNode(id, oldLabel);
                    if (otherNodes != null && !otherNodes.isEmpty())
                    {
                        listOtherNode = new ArrayList<NodeAnnoData>();
                        for (int i = 0; i < otherNodes.size(); i++)
                        {
                            if (oldUniqueKey.equals(getUniqueKey(otherNodes.get(i))))
                            {
                                NodeAnnoData nodeAnnoData = new NodeAnnoData();
                                String inhertitleName = otherNodes.get(i).getInhertitleName();
                                // Shows the part of the inherited title after its first "-"; with
                                // no "-", indexOf gives -1 and the whole title is shown.
                                nodeAnnoData.setNodename(inhertitleName.substring(inhertitleName.indexOf("-") + 1));
                                nodeAnnoData.setKeyword(oldLabel);
                                nodeAnnoData.setId(otherNodes.get(i).getId());
                                listOtherNode.add(nodeAnnoData);
                            }
                        }
                        
                        if (!listOtherNode.isEmpty())
                        {
                            // With matches, the thread hides the indicator and returns after
                            // opening the update frame, skipping the end log line.
                            frame.getWaiting().setVisible(false);
                            String title = adapter.getLocalString("Pips_UpdateSameNodename");
                            updateFrame = new OUpdateSameNameAndAnnoFrame(title, frame.getFrameClass());
                            updateFrame.setFrameIcon(frame.getFrameIcon());
                            updateFrame.setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"),
                                adapter.getLocalBaseSize("DIALOG_NEWLABEL_ANNO_HEIGHT"));
                            
                            // Both names are shortened to fit the ten-word width measured with the
                            // count label's font before they are formatted into the tip.
                            String showOldLabel = OPaintTool.fetchReadStringInArea(oldLabel,
                                adapter.getLocalBaseSize("ISEDITOR_TEN_WORD_WIDTH"),
                                updateFrame.getFontMetrics(updateFrame.getLabelTipCount().getFont()));
                            String showNewLabel = OPaintTool.fetchReadStringInArea(newLabel,
                                adapter.getLocalBaseSize("ISEDITOR_TEN_WORD_WIDTH"),
                                updateFrame.getFontMetrics(updateFrame.getLabelTipCount().getFont()));
                            
                            updateFrame.setTip(String.format(adapter.getLocalString("Pips_UpdateSameNodename_Tip"),
                                listOtherNode.size(), showOldLabel, getAnnotypeShow(oldAnnotationType), showNewLabel,
                                getAnnotypeShow(AnnotationType.getTypeByName(annoType))));
                            
                            updateFrame.getLabelTipCount().setText(
                                String.format(adapter.getLocalString("Pips_UpdateSameNodename_TipCount"), listOtherNode.size()));
                            updateFrame.setListData(listOtherNode.toArray());
                            // Yes re-enters actionPerformed with UPDATE_OTHER_NODENAME; No only
                            // closes the frame, leaving the other nodes with their old name.
                            updateFrame.getBtnYes().setActionCommand("UPDATE_OTHER_NODENAME");
                            updateFrame.getBtnYes().addActionListener(OTabbedPaneController.this);
                            updateFrame.getBtnNo().addActionListener(e -> updateFrame.close());
                            updateFrame.open();
                            updateFrame.lockFrame(frame);
                            return;
                        }
                    }
                }
                
                log.info("reNameLabel end");
                frame.getWaiting().setVisible(false);
            }
        };
        thread.setName("renameLabel");
        thread.start();
    }
    
    /**
     * Takes the new name and annotation from the fields newLabel and annoType, so every call
     * applies the same values. It loads the node and its first parent, and stops if a sibling
     * other than this node already has newLabel. Otherwise it updates the name and annotation and
     * rewrites matching path usage records. Each missing node, parent list or parent logs and
     * returns before anything is written.
     */
    private void updateOneNodename(String id, String curpath)
    {
        // update current node
        Percnode percNode = OISEditorProcessor.getPercNode("", id, false, false, true);
        if (percNode == null)
        {
            log.error("updateOneNodename percNode not exist, nodeid: " + id);
            return;
        }
        
        // 检测兄弟节点名称
        List<String> parentIdList = percNode.getParentIdList();
        if (parentIdList == null || parentIdList.isEmpty())
        {
            log.error("updateOneNodename parentIdList not exist, nodeid: " + id);
            return;
        }
        
        // Only the first parent id is used for the sibling name check.
        Percnode percNodeParent = OISEditorProcessor.getPercNode("", percNode.getParentIdList().get(0), false, false, false);
        if (percNodeParent == null)
        {
            log.error("updateOneNodename percNodeParent not exist, nodeid: " + percNode.getParentIdList().get(0));
            return;
        }
        
        boolean nameExist = false;
        // 检测树内兄弟节点是否存在相同名称
        List<Percnode> children = percNodeParent.getChildren();
        for (Percnode node : children)
        {
            if (node.getDispName().equals(newLabel))
            {
                if (!node.getId().equals(id))
                {
                    nameExist = true;
                    break;
                }
            }
        }
        if (nameExist)
        {
            log.error("updateOneNodename exist other same dispname node, nodeid: " + id);
            return;
        }
        
        OISEditorProcessor.updateNodeDispNameAndAnno(id, newLabel, annoType);
        
        // Nodes from listOtherNode are passed a null path, so their life path is derived from
        // their own full path list.
        if (curpath == null)
        {
            curpath = PercNodeHelper.getLifePath(percNode.getFullPathList());
        }
        if (curpath == null)
        {
            log.error("updateOneNodename curpath is null, nodeid: " + id);
            return;
        }
        
        String infoClassPath = OISEditorTool.translatePath(curpath);
        // 更新节点相关联的路径信息
        String condition = " path='" + infoClassPath + "' or path='" + curpath + "'";
        log.info("queryPathUsageRecord,condition = " + condition);
        List<PathUsageRecord> records = OISEditorProcessor.queryPathUsageRecord(condition);
        log.info("records = " + records);
        String fullname = "";
        if (records != null && !records.isEmpty())
        {
            Iterator<PathUsageRecord> it = records.iterator();
            while (it.hasNext())
            {
                PathUsageRecord pathUsageRecord = it.next();
                // Records whose path contains the translated path are handled first, others
                // containing the raw path second; both set the full name to
                // getParentName(fullname) + "-" + newLabel. The cache is updated only when the
                // update returns a non-empty id.
                if (pathUsageRecord.getPath().contains(infoClassPath))
                {
                    fullname = pathUsageRecord.getFullname();
                    pathUsageRecord.setFullname(PercNodeHelper.getParentName(fullname) + "-" + newLabel);
                    log.info("updatePathUsageRecord,pathUsageRecord = " + pathUsageRecord);
                    String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
                    log.info("retid = " + retid);
                    if (retid != null && !retid.equals(""))
                    {
                        // 如果缓存中有记录，更新缓存中的值
                        log.info("ExplorerCache.updateByChangePath");
                        ExplorerCache.updateByChangePath(pathUsageRecord);
                    }
                }
                else if (pathUsageRecord.getPath().contains(curpath))
                {
                    fullname = pathUsageRecord.getFullname();
                    pathUsageRecord.setFullname(PercNodeHelper.getParentName(fullname) + "-" + newLabel);
                    log.info("updatePathUsageRecord,pathUsageRecord = " + pathUsageRecord);
                    String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
                    log.info("retid = " + retid);
                    if (retid != null && !retid.equals(""))
                    {
                        // 如果缓存中有记录，更新缓存中的值
                        log.info("ExplorerCache.updateByChangePath");
                        ExplorerCache.updateByChangePath(pathUsageRecord);
                    }
                }
            }
        }
    }
    
    /**
     * Asks for confirmation showing the number of matched nodes, locked onto updateFrame. OK
     * closes both dialogs, shows the indicator and starts the batch.
     */
    private void updateOtherNodes()
    {
        String title = adapter.getGlobalString("Global_Title_Alert");
        String tip = String.format(adapter.getLocalString("Pips_UpdateSameNodename_Confirm"), listOtherNode.size());
        OConfirmFrame confirm = new OConfirmFrame(title, frame.getFrameClass(), tip, OConfirmFrame.ConfirmType.CONFIRM,
            new boolean[] {true, true, false})
        {
            @Override
            public void btnOkClick()
            {
                this.close();
                updateFrame.close();
                frame.getWaiting().getModel().setTips(adapter.getLocalString("Pips_OTabbedPane_OWaiting_UpdateOtherNode"));
                frame.getWaiting().setVisible(true);
                doUpdateOtherNodes();
            }
        };
        confirm.open();
        confirm.lockFrame(updateFrame);
    }
    
    /**
     * Updates the matched nodes one after another on FixedThreadPool, then hides the indicator. A
     * node whose sibling already carries newLabel is skipped by updateOneNodename while the rest
     * continue.
     */
    private void doUpdateOtherNodes()
    {
        // 异步处理
        FixedThreadPool.getInstance().execute(() ->
        {
            for (int i = 0; i < listOtherNode.size(); i++)
            {
                updateOneNodename(listOtherNode.get(i).getId(), null);
            }
            frame.getWaiting().setVisible(false);
        });
    }
    
    private String getAnnotypeShow(AnnotationType annotationType)
    {
        // A null type and NONE both display the localized none text.
        if (annotationType == null || annotationType.equals(AnnotationType.NONE))
        {
            return adapter.getLocalString("Pips_AnnoType_None");
        }
        else
        {
            return annotationType.getShowName();
        }
    }
    
    private String getUniqueKey(Percnode node)
    {
        return getUniqueKey(node.getDispName(), getAnnotationType(node));
    }
    
    /**
     * Joins the name and annotation name with "_", substituting "none" for a null type; "Risk"
     * with null gives "Risk_none".
     */
    private String getUniqueKey(String nodename, AnnotationType annotationType)
    {
        String annotype = "none";
        if (annotationType != null)
        {
            annotype = annotationType.getName();
        }
        return nodename + "_" + annotype;
    }
    
    /**
     * A null node gives null, and empty info gives NONE. JSON with a non-empty "annotation" value
     * is resolved by getTypeByName. A missing key or unparsable text, logged, falls back to NONE.
     */
    private AnnotationType getAnnotationType(Percnode node)
    {
        if (node == null)
        {
            return null;
        }
        
        String additionalInfo = node.getAdditionalInfo();
        if (additionalInfo == null || additionalInfo.isEmpty())
        {
            return AnnotationType.NONE;
        }
        try
        {
            JSONObject json = new JSONObject(additionalInfo);
            String annotation = json.optString("annotation");
            if (!annotation.isEmpty())
            {
                return AnnotationType.getTypeByName(annotation);
            }
        }
        catch (Exception e)
        {
            log.error("getAnnotationType error");
        }
        return AnnotationType.NONE;
    }
    
}
