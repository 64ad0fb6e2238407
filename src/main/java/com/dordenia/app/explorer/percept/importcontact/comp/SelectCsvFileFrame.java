/*
 * Lets the user pick a CSV file for contact import, or save a blank contact template into a chosen
 * folder. The work pane holds a prompt, a choose-file button, a download-template link and a
 * hidden waiting overlay, and the function pane holds a help button. Every button and the link
 * report to actionPerformed, which branches on action command strings. Each dialog it builds goes
 * through openSubFrame, so it shares this frame's class and icon and locks it. Files picked in the
 * selector are passed to chooseFileCompleted, and showWaiting swaps the controls for the overlay.
 */
package com.dordenia.app.explorer.percept.importcontact.comp;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.percept.apputil.FileListTableFilter;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilterImpl;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SelectCsvFileFrame extends ONormalFrame implements ActionListener {

    private JLabel chooseFileLabel;
    private OButtonEx chooseFileBtn;
    private OHref downloTplHref;
    private OButtonEx showHelpBtn;
    /**
     * Sized to cover the whole work pane by the layout. It stays hidden until showWaiting.
     */
    private OWaiting waiting;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * May be null. It is used only to decide whether the file selector allows several files to be
     * picked.
     */
    private ExplorerModel explorerModel;

    /**
     * Opened outside the explorer frame (the desktop's CSV import): no folder model, one file.
     */
    public SelectCsvFileFrame() {
        this(null);
    }

    public SelectCsvFileFrame(ExplorerModel explorerModel) {
        // The empty title given here is replaced in init by the localized title.
        super("", "", true, new boolean[]{false, true, false});
        this.explorerModel = explorerModel;
        init();
    }

    private void init() {
        setIconifiable(false);
        setMaximizable(false);
        setTitle(adapter.getLocalString("Pips_ImportContact_ImportCSV_Frame_Title"));
        waiting = new OWaiting(adapter.getLocalString("Pips_Tip_ImportCsv_Waiting"));
        waiting.setVisible(false);
        chooseFileLabel = new JLabel(adapter.getLocalString("Pips_ImportContact_ImportCSV_Tip_ChooseFile"));
        chooseFileLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        // 选择文件
        chooseFileBtn = new OButtonEx(adapter.getLocalString("Pips_ImportContact_ImportCSV_Btn_ChooseFile"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        chooseFileBtn.setActionCommand("chooseFile");
        chooseFileBtn.addActionListener(this);

        downloTplHref = new OHref(adapter.getLocalString("Pips_ImportContact_ImportCSV_Href_DownloadTpl"));
        downloTplHref.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        downloTplHref.setHorizontalAlignment(SwingConstants.CENTER);
        downloTplHref.setActionCommand("downloTpl");
        downloTplHref.addActionListener(this);

        // 显示帮助
        showHelpBtn = new OButtonEx(adapter.getLocalString("Pips_ImportContact_ShowHelp"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        showHelpBtn.setActionCommand("showHelp");
        showHelpBtn.addActionListener(this);

        // Routes the no button through actionPerformed under the close command instead of giving
        // it its own listener.
        getBtnNo().setActionCommand("close");
        getBtnNo().addActionListener(this);

        getWorkpane().setLayout(new SelectCsvFileLayout());
        // The overlay is added first, so Swing paints it above the later work-pane components once
        // it is made visible.
        getWorkpane().add(waiting);
        getWorkpane().add(chooseFileLabel);
        getWorkpane().add(chooseFileBtn);
        getWorkpane().add(downloTplHref);
        getFuncpane().add(showHelpBtn);

    }

    protected void layoutComponents() {
        // The superclass lays out first. The help button is then placed twice the spacing from the
        // left, centred in the bottom strip.
        super.layoutComponents();
        int showHelpW = adapter.getButtonW("FUNCTION", showHelpBtn.getFont(), showHelpBtn.getText());
        int btnoffsety = (getBottomh() - getButtonh()) / 2;
        showHelpBtn.setBounds(getSpace() * 2, btnoffsety, showHelpW, getButtonh());
    }

    public void actionPerformed(ActionEvent e) {
        // Each branch matches a command set in init, and any other command falls through with no
        // effect.
        String command = e.getActionCommand();
        if (command.equals("showHelp")) {
            int width = adapter.getLocalBaseSize("DIALOG_SHOWHELP_WIDTH");
            int height = adapter.getLocalBaseSize("DIALOG_SHOWHELP_HEIGHT");
            HtmlViewerFrame showHelpFrame = new HtmlViewerFrame(adapter.getLocalString("Pips_ImportContact_ShowHelp"), width, height, adapter.getLocalDocument("csvhelp.htmlx"));
            // Each click builds a new viewer, and no reference to it is kept.
            openSubFrame(showHelpFrame);
        } else if (command.equals("chooseFile")) {
            OLocalSelectFilesWindow localFileWindow = new OLocalSelectFilesWindow(
                    adapter.getLocalString("Pips_ImportContact_ImportCSV_FileSelectFrame_Title_Select"),
                    adapter.getLocalString("Pips_Operation_Window_ImportAndExport_LabelText"),
                    false, null, null, adapter.getLocalString("Pips_Operation_Next"),
                    OLocalSelectFilesWindow.ChooseDataType.FILE, false, "", true, false);

            // Restates the FILE mode already passed to the constructor.
            localFileWindow.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
            ArrayList<String> dformat = new ArrayList<>();
            dformat.add("csv");
            // The checkbox is kept only when an explorer model is present and InfoSnippetHelper
            // enables serial numbers for its istpl value. With the no-argument constructor it is
            // therefore always turned off.
            if (explorerModel == null || !InfoSnippetHelper.isEnableSerialno(explorerModel.getIstpl())) {
                localFileWindow.setIsHasCheckBox(false); // 此处只能单选文件
            }
            // Restricts the table listing to entries matching the csv format.
            FileListTableFilter filter = new FileListTableFilter();
            filter.setDformat(dformat);

            localFileWindow.getTablePane().getModel().addFilter(filter);
            localFileWindow.naviToDefaultPath();
            openSubFrame(localFileWindow);
            // The listener is registered after the window is opened, and the file items it reports
            // go straight to chooseFileCompleted.
            localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {
                public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
                    List<FileItem> files = olsfwe.getFiles();
                    chooseFileCompleted(files);
                }
            });
        } else if (command.equals("close")) {
            close();
        } else if (command.equals("downloTpl")) {
            // The suggested name for the saved template is the localized prefix plus the .csv
            // extension.
            final String fileName = adapter.getLocalString("Pips_ImportContact_ImportCSV_DownloadTpl_FileNamePerfix") + ".csv";
            // Opened in PATH mode, so the completion event reports the chosen folder rather than a
            // file.
            final OLocalSelectFilesWindow localFileWindow = new OLocalSelectFilesWindow(
                    adapter.getLocalString("Pips_ImportContact_ImportCSV_FileSelectFrame_Title_Save"),
                    adapter.getLocalString("Pips_ImportContact_ImportCSV_FileSelectFrame_Tip_TplName"),
                    true, fileName, null, adapter.getLocalString("Pips_Operation_Next"),
                    OLocalSelectFilesWindow.ChooseDataType.PATH, false, "", false, false);

            OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();
            localFileWindow.getTablePane().getModel().addFilter(fileListPhoneFilter);

            OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
            localFileWindow.getFileTree().addLocalFileTreeFilter(treefilter);

            openSubFrame(localFileWindow);
            localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {
                public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
                    String dirPath = olsfwe.getPath();
                    // A relative path, which java.io resolves against the process working
                    // directory.
                    File tplFile = new File("config/contact_tpl.csv");
                    String destFilePath = dirPath + File.separator + fileName;
                    try {
                        // An existing file of the same name is not overwritten. The target becomes
                        // the path that OFileTool.getNewFilePathByNextNumber returns.
                        if (new File(destFilePath).exists()) {
                            destFilePath = OFileTool.getNewFilePathByNextNumber(destFilePath);
                        }
                        OFileTool.copyFile(tplFile, new File(destFilePath));
                    } catch (Exception ex) {
                        OAlertFrame errordialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "",
                                String.valueOf(ex.getMessage()), OConfirmFrame.ConfirmType.OK);
                        openSubFrame(errordialog);
                        return;
                    }
                    // Reached only after a successful copy. The bottom tip shows the path actually
                    // written, which may carry the added number.
                    OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "",
                            adapter.getLocalString("Pips_ImportContact_ImportCSV_DownloadTpl_Tip_Suc"), OConfirmFrame.ConfirmType.OK);
                    alertdialog.setMsgRowCount(2);
                    alertdialog.setBottomTipMsg(adapter.getLocalString("Pips_ImportContact_ImportCSV_DownloadTpl_Tip_Path") + destFilePath, 1);
                    openSubFrame(alertdialog);

                }
            });


        }
    }

    /**
     * Called from the selector window's completion event with the file items it reports.
     */
    public void chooseFileCompleted(List<FileItem> files) {

    }

    /**
     * Shows the overlay across the work pane and hides the close and help buttons. The choose
     * button and the link remain beneath the overlay.
     */
    public void showWaiting() {
        waiting.setVisible(true);
        getBtnNo().setVisible(false);
        showHelpBtn.setVisible(false);
    }

    private void openSubFrame(OBaseFrame subFrame) {
        // Looks up the frame that holds the help button. The sub-frame copies its class and icon,
        // is opened, and then locks that frame.
        OBaseFrame parent = com.dordenia.framework.internalframe.util.FrameUtil.getParentFrame(showHelpBtn);
        subFrame.setFrameClass(parent.getFrameClass());
        subFrame.setFrameIcon(parent.getFrameIcon());
        subFrame.open();
        subFrame.lockFrame(parent);
    }

    class SelectCsvFileLayout extends DefaultLayoutManager {
        /**
         * Places the prompt and the choose button side by side about the horizontal centre, with
         * the link under the button and the overlay over everything.
         */
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            int textWidth = adapter.getStringW(chooseFileLabel.getFont(), chooseFileLabel.getText());
            int textHeight = adapter.getStringH(chooseFileLabel.getFont());
            // The label's right edge sits twice the spacing left of the centre line, and its
            // bottom sits on the vertical centre.
            chooseFileLabel.setBounds(width / 2 - textWidth - SelectCsvFileFrame.this.getSpace() * 2, height / 2 - textHeight, textWidth, textHeight);

            int btnX = width / 2;
            int offsetY = (adapter.getButtonH("FUNCTION") - textHeight) / 2;
            // Lines up the button's vertical centre with the label's. For example, with height
            // 200, button height 30 and text height 16, offsetY is 7 and btnY is 77. The button
            // then spans 77 to 107 and the label 84 to 100, both centred at 92.
            int btnY = height / 2 - adapter.getButtonH("FUNCTION") + offsetY;
            int btnWidth = adapter.getButtonW("FUNCTION", chooseFileBtn.getFont(), chooseFileBtn.getText());
            int btnHeight = adapter.getButtonH("FUNCTION");
            chooseFileBtn.setBounds(btnX, btnY, btnWidth, btnHeight);

            int hrefWidth = adapter.getStringW(downloTplHref.getFont(), downloTplHref.getText());
            int hrefHeight = adapter.getStringH(downloTplHref.getFont());
            // The link starts at the button's x, twice the spacing below the button's bottom edge.
            downloTplHref.setBounds(btnX, btnY + btnHeight + SelectCsvFileFrame.this.getSpace() * 2, hrefWidth, hrefHeight);

            waiting.setBounds(0, 0, width, height);
        }
    }
}
