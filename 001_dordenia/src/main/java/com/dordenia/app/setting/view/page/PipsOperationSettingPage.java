/*
 * Builds a settings page with two sections, database backup and database recovery, each made of a
 * label, a wrapped description and a button. The constructor registers the page as a listener on
 * its own model, gives the controller both page and model, then builds the components. Both
 * buttons report to that one controller through their action commands. The chooser methods store a
 * chosen path in the shared model and then open a confirmation dialog whose OK button calls the
 * model's startBackup or startRecover. Every dialog opens first and then locks the settings frame
 * taken from SettingCache.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.controller.PipsOperationPageController;
import com.dordenia.app.setting.event.ModelChangeEvent;
import com.dordenia.app.setting.event.ModelChangeListener;
import com.dordenia.app.setting.model.PipsOperationPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.sysmanage.util.BackupAndRestoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListTableFileFilter;
import com.dordenia.platform.util.Utils;

import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class PipsOperationSettingPage extends OSettingBasePane implements ModelChangeListener {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * The model is created here and shared with the controller; it holds the backup and recover
     * paths plus the spacing and component height that reLayout uses.
     */
    private PipsOperationPageModel model = new PipsOperationPageModel();
    private PipsOperationPageController controller;

    private OTitleLine title;
    private JLabel labelBackup;
    private JTextArea labelBackupDesc;
    private OButtonEx btnBackup;
    private JLabel labelRecover;
    private JTextArea labelRecoverDesc;
    private OButtonEx btnRecover;

    private Font bodyFont;
    private Font descFont;

    /**
     * The controller must exist before init runs, because initComponent registers it as the
     * buttons' action listener; a null listener there would leave the buttons inert.
     */
    public PipsOperationSettingPage() {
        model.addModelChangeListener(this);
        controller = new PipsOperationPageController();
        controller.setPage(this);
        controller.setModel(model);
        init();
    }

    /**
     * setPageEditable must come after initComponent, since it touches both buttons and they are
     * null until built.
     */
    private void init() {
        initComponent();
        addComponents();
        setPageEditable(model.canEdit());
    }

    public void initComponent() {
        // With a null layout no manager places the children, so reLayout must set every bound by
        // hand.
        setLayout(null);
        setOpaque(false);
        bodyFont = UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT");
        descFont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(
                adapter.getLocalString("Setting_SettingModel_Database_Backup_And_Recovery"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        labelBackup =
                new JLabel(adapter.getLocalString("Setting_PipsOperationSettingPage_Database_Backup"));
        labelBackup.setFont(bodyFont);
        labelBackup.setHorizontalAlignment(JLabel.LEFT);
        labelBackupDesc = new JTextArea(adapter
                .getLocalString("Setting_PipsOperationSettingPage_Backup_All_To_Location"));
        labelBackupDesc.setFont(descFont);
        labelBackupDesc.setForeground(adapter.getGlobalColor("TEXT_LIGHT_GRAY"));
        // Line wrapping lets the description flow inside the fixed width and computed height that
        // reLayout assigns.
        labelBackupDesc.setLineWrap(true);
        btnBackup = new OButtonEx(
                adapter.getLocalString("Setting_PipsOperationSettingPage_Start_Backup"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnBackup.addActionListener(controller);
        // The shared controller tells the two buttons apart only by this command string, so it
        // must match what the controller checks.
        btnBackup.setActionCommand("startBackup");


        labelRecover =
                new JLabel(adapter.getLocalString("Setting_PipsOperationSettingPage_Database_Recover"));
        labelRecover.setFont(bodyFont);
        labelRecover.setHorizontalAlignment(JLabel.LEFT);
        labelRecoverDesc = new JTextArea(adapter
                .getLocalString("Setting_PipsOperationSettingPage_Recover_Database_From_Backup"));
        labelRecoverDesc.setFont(descFont);
        labelRecoverDesc.setForeground(adapter.getGlobalColor("TEXT_LIGHT_GRAY"));
        labelRecoverDesc.setLineWrap(true);
        btnRecover = new OButtonEx(
                adapter.getLocalString("Setting_PipsOperationSettingPage_Start_Recover"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnRecover.addActionListener(controller);
        btnRecover.setActionCommand("startRecover");
    }

    public void addComponents() {
        add(title);
        add(labelBackup);
        add(labelBackupDesc);
        add(btnBackup);
        add(labelRecover);
        add(labelRecoverDesc);
        add(btnRecover);
    }

    /**
     * Positions all components top to bottom from model spacing; for example, with space 5 and a
     * title text height of 16, the title starts at (30, 20) and is 32 high, the first label row
     * starts at y 57, and the section content is indented to x 50.
     */
    protected void reLayout() {
        int offsetx = model.getSpace() * 6;
        int offsety = model.getSpace() * 4;
        int width = getWidth();
        int height = getHeight();
        // Before the page is first sized, width or height is 0, so layout is skipped rather than
        // producing negative widths.
        if (width <= 0 || height <= 0)
            return;
        int titleLineH = adapter.getStringH(title.getNameTextFont());
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2;
        offsety += model.getSpace();
        // section one
        offsetx += model.getSpace() * 4;
        int pageHeight = height - titleLineH * 2 - offsety;
        int pageContentWidth = LayoutUtil.getPageContentWidth();
        labelBackup.setBounds(offsetx, offsety,
                UIAdapterUtil.getInstance().getStringW(bodyFont, labelBackup.getText()),
                model.getCompH());
        offsety += model.getCompH();
        offsety += model.getSpace();
        int textW = adapter.getStringW(descFont, labelBackupDesc.getText());
        int textDescH = adapter.getStringH(descFont);
        // Integer division gives full lines and the increment adds one for the rest; text 700 wide
        // in a 300 wide area gives 700/300 = 2, then 3 lines.
        int lineCount = textW / pageContentWidth;
        lineCount++;
        labelBackupDesc.setBounds(offsetx, offsety, pageContentWidth, textDescH * lineCount);
        offsety += labelBackupDesc.getBounds().height;
        offsety += model.getSpace() * 2;
        // Centres the button inside a row of compH height; computed once from the backup button
        // and reused for the recover button.
        int btnOffsety = (model.getCompH() - btnBackup.getDefaultSize().height) / 2;
        btnBackup.setBounds(labelBackup.getBounds().x, offsety + btnOffsety,
                btnBackup.getDefaultSize().width, btnBackup.getDefaultSize().height);
        // section two
        offsety += model.getCompH() * 2;
        offsety += model.getSpace();

        // Resets x to the backup label so both sections line up in one column.
        offsetx = labelBackup.getBounds().x;
        labelRecover.setBounds(offsetx, offsety,
                UIAdapterUtil.getInstance().getStringW(bodyFont, labelRecover.getText()),
                model.getCompH());
        offsety += model.getCompH();
        offsety += model.getSpace();
        textW = adapter.getStringW(descFont, labelRecoverDesc.getText());
        lineCount = textW / pageContentWidth;
        lineCount++;
        labelRecoverDesc.setBounds(offsetx, offsety, pageContentWidth, textDescH * lineCount);
        offsety += labelRecoverDesc.getBounds().height;
        offsety += model.getSpace() * 2;
        btnRecover.setBounds(labelBackup.getBounds().x, offsety + btnOffsety,
                btnRecover.getDefaultSize().width, btnRecover.getDefaultSize().height);
    }

    @Override
    public void modelChanged(ModelChangeEvent e) {

    }

    /**
     * Both buttons follow the model's canEdit value, which is read once in init.
     */
    private void setPageEditable(boolean editable) {
        btnBackup.setEnabled(editable);
        btnRecover.setEnabled(editable);
    }

    /**
     * Opens a folder chooser: setReturnIsFile(false) returns a directory, and the file name label
     * and field are hidden because no name is typed.
     */
    public void chooseBackupPath() {
        OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(
                adapter.getLocalString("Setting_PipsOperationSettingPage_Choose_Backup_Path"));
        chooseFrame.setFrameClass("OriSetting");
        chooseFrame.setReturnIsFile(false);
        chooseFrame.getLabel().setVisible(false);
        chooseFrame.getFileTextField().setVisible(false);
        chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OLocalSelectFilesWindowEvent e) {

                // The chosen folder is stored before confirmation so that model.startBackup can
                // read it once the user agrees.
                String path = e.getPath();
                model.setBackupPath(path);
                backupConfirm();
            }
        });
        chooseFrame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        // The window opens before lockFrame ties it to the settings frame; the same open-then-lock
        // order is used by every dialog on this page.
        chooseFrame.open();
        chooseFrame.lockFrame(settingFrame);
    }

    /**
     * Opens a chooser for one existing file, listing only entries matching the ".cybak" filter and
     * starting at the chooser's default path.
     */
    public void chooseRecoverFile() {
        OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(
                adapter.getLocalString("Setting_PipsOperationSettingPage_Choose_Recover_File"));
        chooseFrame.setFrameClass("OriSetting");
        chooseFrame.setReturnIsFile(true);
        chooseFrame.setMultipleChoice(false);
        OFileListTableFileFilter filter = new OFileListTableFileFilter();
        filter.setDformat(".cybak");
        chooseFrame.getTablePane().getModel().addFilter(filter);
        chooseFrame.naviToDefaultPath();
        chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OLocalSelectFilesWindowEvent e) {
                String path = e.getPath();
                List<FileItem> files = e.getFiles();
                // Closing the chooser without selecting a file ends here silently.
                if (files == null || files.isEmpty()) return;
                // Joins folder and file name with the platform separator; folder "/data" and file
                // "x.cybak" give "/data" + separator + "x.cybak".
                String fullRecoverPath = path + Utils.FILE_SEPARATOR + files.get(0).getName();
                String checkRecoverPath = BackupAndRestoreUtil.checkRecoverPath(fullRecoverPath);
                // An empty result from checkRecoverPath lets recovery proceed; any other text is
                // shown to the user as the alert message and no path is stored.
                if (checkRecoverPath.isEmpty()) {
                    model.setRecoverPath(fullRecoverPath);
                    recoverConfirm();
                } else {
                    alert(checkRecoverPath);
                }
            }
        });
        chooseFrame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        chooseFrame.open();
        chooseFrame.lockFrame(settingFrame);
    }

    /**
     * Shows a confirmation dialog whose OK button closes the dialog first and then starts the
     * backup with the path already stored in the model.
     */
    public void backupConfirm() {
        OConfirmFrame confirm = new OConfirmFrame(
                adapter.getGlobalString("Global_Title_Alert"), "OriSetting",
                adapter.getLocalString("Setting_PipsOperationPageController_StartBackup_Confirm"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {true, true, false}) {
            @Override
            public void btnOkClick() {
                close();
                PipsOperationSettingPage.this.model.startBackup();
            }
        };
        confirm.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        // Replaces the default yes-button label with a backup-specific one.
        confirm.getBtnYes().setText(
                adapter.getLocalString("Setting_PipsOperationSettingPage_Button_Backup"));
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        confirm.open();
        confirm.lockFrame(settingFrame);
    }


    /**
     * Same as backupConfirm, but OK starts recovery using the recover path stored by
     * chooseRecoverFile.
     */
    public void recoverConfirm() {
        OConfirmFrame confirm = new OConfirmFrame(
                adapter.getGlobalString("Global_Title_Alert"), "OriSetting",
                adapter.getLocalString("Setting_PipsOperationPageController_StartRecover_Confirm"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {true, true, false}) {
            @Override
            public void btnOkClick() {
                close();
                PipsOperationSettingPage.this.model.startRecover();
            }
        };
        confirm.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        confirm.getBtnYes().setText(
                adapter.getLocalString("Setting_PipsOperationSettingPage_Button_Recover"));
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        confirm.open();
        confirm.lockFrame(settingFrame);
    }

    /**
     * Shows msg in an alert frame locked to the settings frame; chooseRecoverFile uses it to
     * report a rejected recovery file.
     */
    public void alert(String msg) {
        OAlertFrame alert =
                new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "OriSetting", msg);
        alert.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        alert.open();
        alert.lockFrame(settingFrame);
    }
}
