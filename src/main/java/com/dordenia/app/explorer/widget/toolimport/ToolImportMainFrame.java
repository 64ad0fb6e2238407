/*
 * Internal frame where the user picks a target node from a node list and gathers the files to
 * import them into, either by dropping them on the work pane or through the file table. Drops,
 * button clicks, node selections, table actions and explorer events all go to
 * ToolImportMainFrameController, which shares the ToolImportMainFrameModel holding the selected
 * node, the file list, fonts and spacing. Ok is enabled only when files are listed and the model's
 * node has height 4; getValue then checks every extension against the types the node's template
 * allows before copying the list into the model. Closing starts at closeTool, which either warns
 * that a save is running or asks for confirmation; the confirm dialog's close override then does
 * the manager's exit teardown, and the Ok listener closes this frame.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.toolimport.comp.JLabelDialog;
import com.dordenia.app.explorer.widget.toolimport.comp.OFileImportTablePane;
import com.dordenia.app.explorer.widget.toolimport.comp.OPercnodeListPane;
import com.dordenia.app.explorer.widget.toolimport.controller.ToolImportMainFrameController;
import com.dordenia.app.explorer.widget.toolimport.model.ToolImportMainFrameModel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 工具条导入
 *
 */
public class ToolImportMainFrame extends OBaseFrame {
    private ToolImportMainFrameController controller;
    private ToolImportMainFrameModel model = new ToolImportMainFrameModel();
    private UIAdapterUtil adapter;
    private JPanel workPane;

    private JLabel labelPercnodeSelect;
    private OPercnodeListPane listPathPane;
    private JLabel labelPercnodeSelectedTip;
    private JLabel labelPercnodeSelected;
    private JLabel labelFileSelect;
    private OFileImportTablePane fileTablePane;
    private OButtonEx btnOk;
    private OButtonEx btnCancel;
    private OBaseFrameExecuter executer;
    /**
     * True from closeTool() until that close is refused or cancelled; together with closeFrame it
     * decides inside the confirm dialog's close whether the tool is torn down.
     */
    private boolean closeTool;
    //前面提示显示关闭工具弹窗还是强制关闭弹窗，如果为true，强制关闭弹窗
    private boolean closeFrame;
    /**
     * Kept so that a second close request activates the open dialog instead of stacking a new one.
     */
    private OConfirmFrame confirm;
    /**
     * Kept so that repeated drops during a save reactivate the same warning.
     */
    private OAlertFrame dragAlertFrame;
    /**
     * Small always-on-top dialog holding the drop hint text; it is built here and handed out
     * through getTipIcon.
     */
    private JLabelDialog tipIcon;

    @SuppressWarnings("serial")
    public ToolImportMainFrame() {
        // The controller is built first because the drop target, buttons, file table, node list
        // and explorer registration below all use it as their listener.
        controller = new ToolImportMainFrameController(this, model);
        adapter = UIAdapterUtil.getInstance();
        setClosable(true);
        setIconifiable(true);
        setMaximizable(false);
        setSize(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_WIDTH"), adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_HEIGHT"));
        setTitle(adapter.getLocalString("ToolImportMainFrame_Title"));
        setTitleFont(adapter.getGlobalFont("SMALL_TITLE_FONT"));
        setHasIconBgColor(false);
        setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/toolimport/titleicon.png")));
        closeTool = false;
        closeFrame = false;


        workPane = new JPanel();
        workPane.setOpaque(false);
        workPane.setLayout(new WorkPaneLayout());
        // The controller handles drops on the whole work pane and accepts copy or move actions.
        DropTarget dropTarget = new DropTarget(workPane, DnDConstants.ACTION_COPY_OR_MOVE, controller, true);
        dropTarget.setActive(true);

        labelPercnodeSelect = new JLabel(adapter.getLocalString("ToolImportMainFrame_Label_SelectPercnode"));
        labelPercnodeSelect.setFont(model.getFontTip());
        labelPercnodeSelect.setHorizontalAlignment(SwingConstants.LEFT);
        Percnode percNode = OISEditorProcessor.getPercNode("", "[1]", false, false);
        // The model's current node supplies the default path, so the list opens with that node
        // preselected among the children of the fetched root.
        String defaultpath = PercNodeHelper.getLifePath(model.getPercnode().getFullPathList());
        listPathPane = new OPercnodeListPane(OPercnodeListPane.PercnodeType.INHERTITLE, percNode.getChildren(), defaultpath);

        labelPercnodeSelectedTip = new JLabel(adapter.getLocalString("ToolImportMainFrame_Label_SelectedPercnodeTip"));
        labelPercnodeSelectedTip.setFont(model.getFontTip());
        labelPercnodeSelectedTip.setHorizontalAlignment(SwingConstants.LEFT);

        labelPercnodeSelected = new JLabel();
        labelPercnodeSelected.setFont(model.getFontTip());
        labelPercnodeSelected.setHorizontalAlignment(SwingConstants.LEFT);

        labelFileSelect = new JLabel(adapter.getLocalString("ToolImportMainFrame_Label_SelectedFiles"));
        labelFileSelect.setFont(model.getFontTip());
        labelFileSelect.setHorizontalAlignment(SwingConstants.LEFT);

        fileTablePane = new OFileImportTablePane();
        fileTablePane.addActionListener(controller);

        Font minlFont = adapter.getGlobalFont("MIN_FONT");
        JLabel labelTip = new JLabel(adapter.getLocalString("ToolImport_SuspendFrame_TipCursor_Drop"));
        labelTip.setFont(minlFont);
        labelTip.setOpaque(true);
        labelTip.setBackground(adapter.getGlobalColor("WHITE"));
        tipIcon = new JLabelDialog(labelTip);
        tipIcon.setAlwaysOnTop(true);
        // Sized to fit the text exactly: the string width plus 2 px by one line of height.
        tipIcon.setSize(adapter.getStringW(minlFont, labelTip.getText()) + 2, adapter.getStringH(minlFont));

        btnOk = new OButtonEx(adapter.getLocalString("ToolImportMainFrame_Button_Save"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnOk.setActionCommand("ok");
        btnOk.addActionListener(controller);
        btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCancel.setActionCommand("cancel");
        btnCancel.addActionListener(controller);

        listPathPane.addPercnodeSelectListener(controller);
        // Must follow the creation of fileTablePane and both buttons, because it calls
        // setButtonState, which reads them.
        setSelectPercnode(model.getPercnode());

        workPane.add(labelPercnodeSelect);
        workPane.add(listPathPane);
        workPane.add(labelPercnodeSelectedTip);
        workPane.add(labelPercnodeSelected);
        workPane.add(labelFileSelect);
        workPane.add(fileTablePane);
        workPane.add(btnOk);
        workPane.add(btnCancel);
        getContentPane().add(workPane, BorderLayout.CENTER);
        setButtonState();
        //注册监听
        OISEditorProcessor.addExplorerListener(controller);
    }

    /**
     * Button state follows the model's node, not the argument. Only height-4 nodes, the same ones
     * Ok accepts, get a label; the name loses everything up to its first '-', so "A-B-C" shows
     * "B-C" and a name without '-' shows whole (indexOf gives -1, plus one gives 0).
     */
    public void setSelectPercnode(Percnode percnode) {
        setButtonState();
        if (percnode.getHeight() != 4) {
            labelPercnodeSelected.setText("");
            return;
        }
        String inhertitleName = percnode.getInhertitleName();
        inhertitleName = inhertitleName.substring(inhertitleName.indexOf("-") + 1);
        labelPercnodeSelected.setText(inhertitleName);
    }

    public void refreshPercnodeList() {
        // Deferred to the event thread; it skips the refresh while the list is already refreshing
        // or when no root node is returned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (listPathPane.isRefresh()) {
                    return;
                }
                Percnode percNode = OISEditorProcessor.getPercNode("", "[1]", false, false);
                if (percNode == null) {
                    return;
                }
                listPathPane.refreshAllList(percNode.getChildren());
            }
        });
    }

    /**
     * An empty file list disables both buttons; with files present Cancel is on, and Ok also needs
     * a selected node of height 4.
     */
    public void setButtonState() {
        if (fileTablePane.getListFile().isEmpty()) {
            btnOk.setEnabled(false);
            btnCancel.setEnabled(false);
            return;
        }
        btnCancel.setEnabled(true);
        //检测是否选择节点
        if (model.getPercnode() != null && model.getPercnode().getHeight() ==
                4) {
            btnOk.setEnabled(true);

        } else {
            btnOk.setEnabled(false);
        }
    }

    /**
     * Clears the table and the model's list together so that they stay in step.
     */
    public void clearFileList() {
        fileTablePane.clearFiles();
        model.getListFile().clear();
    }

    /**
     * Stacks the rows top to bottom at full content width, separated by the model's spacing, with
     * the two buttons right-aligned on the last row; the preferred size is a fixed 600x800.
     */
    class WorkPaneLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {

        }

        public void removeLayoutComponent(Component comp) {

        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(600, 800);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            int w = parent.getWidth();
            int h = parent.getHeight();
            int space = model.getSpace();
            int labelH = adapter.getStringH(model.getFontTip());
            int offsetx = model.getLeftSpace();
            int offsety = model.getTopSpace();
            // Subtracting the left margin twice leaves equal margins on both sides.
            int contentW = w - model.getLeftSpace() * 2;

            labelPercnodeSelect.setBounds(offsetx, offsety, contentW, labelH);
            offsety += labelPercnodeSelect.getBounds().height;
            offsety += space;

            listPathPane.setBounds(offsetx, offsety, contentW, adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_PERCPATH_HEIGHT"));
            offsety += listPathPane.getBounds().height;
            offsety += space;
            int strW = adapter.getStringW(model.getFontTip(), labelPercnodeSelectedTip.getText());
            labelPercnodeSelectedTip.setBounds(offsetx, offsety, strW, labelH);
            // The selected-node label starts right after the tip text on the same row; with a tip
            // 80 px wide and contentW 500 it gets 420 px.
            labelPercnodeSelected.setBounds(offsetx + strW, offsety, contentW - strW, labelH);

            offsety += labelPercnodeSelectedTip.getBounds().height;
            offsety += space * 2;
            labelFileSelect.setBounds(offsetx, offsety, contentW, labelH);
            offsety += labelFileSelect.getBounds().height;
            offsety += space;

            fileTablePane.setBounds(offsetx, offsety, contentW, adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_FILEPATH_HEIGHT"));
            offsety += fileTablePane.getBounds().height;
            offsety += space * 2;

            // Ok sits against the right margin and Cancel to its left, with a gap of four spaces.
            // Example: w 600, button 90, margin 20 and space 5 put Ok at x 490 and Cancel at 380.
            // Both buttons use Ok's default size.
            offsetx = w - btnOk.getDefaultSize().width - model.getLeftSpace();
            btnOk.setBounds(offsetx, offsety, btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);
            offsetx -= btnOk.getBounds().width;
            offsetx -= space * 4;
            btnCancel.setBounds(offsetx, offsety, btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);
        }
    }

    public OFileImportTablePane getFileTablePane() {
        return fileTablePane;
    }

    public JLabelDialog getTipIcon() {
        return tipIcon;
    }

    /**
     * 关闭前提示时
     */
    private void doBeforeCloseTool() {
        // Reset on every attempt so that a confirmation from an earlier dialog cannot carry over.
        closeFrame = false;
        Object property = DordeniaSystem.getInstance().getProperty("istoolimportsaving");
        // While a save is running, closing is refused: an alert that is already visible is
        // reactivated, otherwise a new one is shown and stored in the manager; either way
        // closeTool is reset.
        if (property != null && (Boolean) property) {
            if (ToolImportManager.getInstance().getAlertMainFrame() != null &&
                    ToolImportManager.getInstance().getAlertMainFrame().isVisible()) {
                ToolImportManager.getInstance().getAlertMainFrame().active();
                closeTool = false;
                return;
            }
            OAlertFrame showToolAlertFrame = ToolImportUtil.showToolAlertFrame(adapter.getLocalString("ToolImportMainFrame_Tip_CloseTool_Saving"), OConfirmFrame.ConfirmType.WARN);
            ToolImportManager.getInstance().setAlertMainFrame(showToolAlertFrame);
            closeTool = false;
            return;
        }

        String tipMsg = "";
        if (!fileTablePane.getListFile().isEmpty()) {
            tipMsg = adapter.getLocalString("ToolImportMainFrame_Tip_CloseTool_ExitHasFile");
        } else {
            tipMsg = adapter.getLocalString("ToolImportMainFrame_Tip_CloseTool_Eixt");
        }

        //如果已经弹出，则激活，不再弹出新窗口
        if (confirm != null && confirm.isVisible()) {
            confirm.active();
            return;
        }

        tipMsg = String.format("<html>%s</html>", tipMsg);
        confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
                "", tipMsg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{false, true, true}, true, true) {
            @Override
            public void close() {
                super.close();
                if (closeFrame && closeTool) {
                    ToolImportSettingFrame setFrame = ToolImportManager.getInstance().getSetFrame();
                    if (setFrame != null && setFrame.isVisible()) {
                        setFrame.close();
                    }
                    ToolImportManager.getInstance().closeToolImportSuspendFrame();
                    ToolImportTrayIconManager.getInstance().removeToolImportTrayIcon();
                    DordeniaSystem.getInstance().putProperty("istoolimportstarted", false);
                    ToolImportManager.getInstance().notifyMessageCenter(ToolImportManager.CMD_EXIT_TOOLIMPORT);
                    ToolImportManager.getInstance().setMainframe(null);
                } else {
                    closeTool = false;
                }
            }
        };
        confirm.setBottomTipMsg(adapter.getLocalString("ToolImportMainFrame_Tip_CloseTool_ReOpen"));
        // The close button becomes Cancel and the No button becomes Ok, so Ok is the button that
        // confirms the exit.
        confirm.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        confirm.getBtnNo().setText(adapter.getGlobalString("Global_Button_Ok"));
        confirm.getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // closeFrame must be set before confirm.close() so that the override sees it and
                // runs the teardown; only afterwards is this frame closed.
                closeFrame = true;
                confirm.close();
                ToolImportMainFrame.this.doClose();
            }
        });
        ToolImportUtil.showToolBaseFrame(confirm);
    }

    public void doClose() {
        close();
    }

    /**
     * Entry point used by ToolImportManager.exitToolImport; the flag marks the dialog that follows
     * as an exit request.
     */
    public void closeTool() {
        closeTool = true;
        doBeforeCloseTool();
    }

    /**
     * 保存数据前进行检测
     */
    public boolean getValue() {
        // Returns true only when files are listed, the node's template can be found, and every
        // extension is allowed. An empty list also disables both buttons.
        boolean ret = false;
        List<File> listFile = fileTablePane.getListFile();
        if (listFile == null || listFile.isEmpty()) {
            btnOk.setEnabled(false);
            btnCancel.setEnabled(false);
            return ret;
        }
        Percnode percnode = model.getPercnode();
        //判断节点类型，是否允许导入非结构化数据

        Istemplate template = percnode.getIstemplate();
        if (template == null) {
            // A template missing on the node is looked up by node id and cached on it, so later
            // checks skip the lookup.
            template = OISEditorProcessor.getInfoSnippetFormat(percnode.getId());
            percnode.setIstemplate(template);
        }
        if (template == null) {
            return ret;
        }
        String enableUnstrucTypes = InfoSnippetHelper.getEnableUnstrucTypes(template);
        //is文件是用来标识非结构化类型说明的文件。需要过滤
        if (enableUnstrucTypes != null) {
            // "is" has no colon, so containsType takes the whole entry as one extension.
            enableUnstrucTypes = enableUnstrucTypes.concat(",is");
        } else {
            enableUnstrucTypes = "is";
        }
        StringBuilder tipstr = new StringBuilder();
        List<String> listExistStr = new ArrayList<String>();
        // Each disallowed extension is collected once. Duplicates are matched by the extension as
        // written, while the allowed check uses its lower-case form.
        for (int i = 0; i < listFile.size(); i++) {
            File file = listFile.get(i);
            String path = file.getPath();
            String extensionName = OFileTool.getExtensionName(path);
            //收集不允许的文件类型
            if (enableUnstrucTypes == null || !containsType(enableUnstrucTypes, extensionName.toLowerCase())) {
                if (!listExistStr.contains(extensionName)) {
                    listExistStr.add(extensionName);
                    tipstr.append(extensionName);
                    tipstr.append("，");
                }
            }
        }
        //提示用户
        if (!listExistStr.isEmpty()) {
            // The trailing full-width comma is removed before the list goes into the warning text.
            if (tipstr.toString().endsWith("，")) {
                tipstr.deleteCharAt(tipstr.length() - 1);
            }
            ToolImportUtil.showToolAlertFrame(String.format(adapter.getLocalString("ToolImportMainFrame_FormatErr_PercpathNoSupport"), tipstr.toString()), OConfirmFrame.ConfirmType.WARN);
            return ret;
        }
        // Only a list that passes every check reaches the model.
        model.setListFile(listFile);
        ret = true;
        return ret;
    }

    /**
     * Example: with types "html:htmlx/html/htm/txt,is" and extension "htm", the first entry yields
     * htmlx, html, htm and txt and matches. The entry "is" has no colon, so substring(0) keeps
     * "is". Entries are trimmed but not lower-cased; the caller lower-cases the extension.
     */
    private static boolean containsType(String types, String extension) {
        // "html:htmlx/html/htm/txt,is": the extensions follow each type's colon
        for (String type : types.split(",")) {
            for (String ext : type.substring(type.indexOf(':') + 1).split("/")) {
                if (ext.trim().equals(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops are refused while a drag warning is open or while a save is running; otherwise the
     * files go straight to the table.
     */
    public void addFiles(List<File> files) {
        if (dragAlertFrame != null && dragAlertFrame.isVisible()) {
            dragAlertFrame.active();
            return;
        }

        Object property = DordeniaSystem.getInstance().getProperty("istoolimportsaving");
        if (property != null && (Boolean) property) {
            dragAlertFrame = ToolImportUtil.showToolAlertFrame(UIAdapterUtil.getInstance().getLocalString("ToolImportMainFrame_Tip_Saving_DragFile"), OConfirmFrame.ConfirmType.WARN);
            dragAlertFrame.open();
            return;
        }
        fileTablePane.addFiles(files);
    }
}
