/*
 * Shows the garbage cleanup settings page: an icon, a sentence giving the current garbage size,
 * and a Clean button enabled only when at least 1 MiB is reported. Pressing the button opens a
 * waiting dialog and starts a background thread that refreshes the size and asks
 * StorageManageService whether there is enough disk space. If space is short it closes the waiting
 * dialog and shows a warning whose text depends on a cross-partition config flag. Otherwise it
 * closes the dialog and shows a confirmation whose Yes button exits the application with a fixed
 * code.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.service.StorageManageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.os.fs.FileSystemUtils;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The page acts as its own listener for the Clean button and routes on the button's action
 * command.
 */
public class GarbageCleanPage extends BaseSettingPage implements ActionListener {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    public static final String ID = "OriSetting.GarbageCleanPage";
    /**
     * The Clean button carries only this command; COMMAND_CLEAN_NOW is not handled by
     * actionPerformed.
     */
    public static final String COMMAND_CLEAN_BEFORE = "clean_before";// 清理之前检查空间
    public static final String COMMAND_CLEAN_NOW = "clean_now";

    private OTitleLine title;

    private Image image;

    private JLabel labelImage;
    private JLabel labelTip1;
    private JLabel labelTipSize;
    private JLabel labelTip2;

    private int space;

    private OButtonEx buttonClean;
    private ONormalFrame waitingFrame;
    /**
     * Holds the latest check thread; each click starts a new one and overwrites this reference.
     */
    private CheckDiskSizeThread checkDiskSize;

    public GarbageCleanPage() {
        super(ID);
        init();
    }

    private void init() {
        initComponents();
        addComponents();

        // Labels get their texts only here, after they are added, so the first layout already sees
        // the tip texts and the button state.
        refreshGarbageSize();
    }

    @Override
    public void initComponents() {
        // The inherited log field is assigned here, and the check thread later uses it when
        // reading the config fails.
        log = OriLog.getLogger(this.getClass());

        Font bodyFont = adapter.getGlobalFont("APPLICATIOIN_FONT");
        Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_GarbageClean"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        // Layout sizes come from this image's own width and height, so replacing the file changes
        // the row height.
        image = adapter.getLocalImage("/setting/content/clean.png");
        labelImage = new JLabel(new ImageIcon(image));

        labelTip1 = new JLabel();
        labelTip1.setFont(desFont);

        labelTipSize = new JLabel();
        labelTipSize.setFont(bodyFont);
        labelTipSize.setForeground(adapter.getGlobalColor("DEEP_BLUE"));

        labelTip2 = new JLabel();
        labelTip2.setFont(desFont);

        buttonClean = new OButtonEx(adapter.getLocalString("Setting_GarbageCleanPage_Button_Clean"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        buttonClean.setActionCommand(COMMAND_CLEAN_BEFORE);
        buttonClean.addActionListener(this);
    }

    @Override
    public void addComponents() {
        setLayout(null);
        add(title);
        add(labelImage);
        add(labelTip1);
        add(labelTipSize);
        add(labelTip2);

        add(buttonClean);
    }

    /**
     * Places the title, then one row: the image, three text labels in sequence, and the button
     * right-aligned at the content width.
     */
    @Override
    protected void reLayout() {
        int offsetx = space * 6;
        int offsety = space * 4;
        int width = getWidth();
        // An unsized page is skipped; layout runs again once it has a width.
        if (width <= 0) {
            return;
        }

        int titleLineH = adapter.getStringH(title.getNameTextFont());
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2;

        offsety += space;
        offsetx += space * 4;

        int rwidth = LayoutUtil.getPageContentWidth();

        // image,tip
        int imgw = image.getWidth(null);
        int imgh = image.getHeight(null);
        // Image dimensions are read with a null observer, so they are only correct once the image
        // has loaded.
        labelImage.setBounds(offsetx, offsety, imgw, imgh);

        offsetx += imgw;
        offsetx += space * 2;

        int height = adapter.getStringH(labelTip1.getFont());
        // Centers the text line on the image: with imgh 64 and a text height of 20 the text starts
        // 22 pixels down.
        int stroffsety = (imgh - height) / 2;
        int strWidth = adapter.getStringW(labelTip1.getFont(), labelTip1.getText());
        labelTip1.setBounds(offsetx, offsety + stroffsety, strWidth, height);
        offsetx += strWidth;

        strWidth = adapter.getStringW(labelTipSize.getFont(), labelTipSize.getText());
        int heightVal = adapter.getStringH(labelTipSize.getFont());
        // Moves the larger size label up by the ascent difference so its baseline matches
        // labelTip1; with ascents 16 and 12 it sits 4 pixels higher.
        int stroffsetyVal = labelTipSize.getFontMetrics(labelTipSize.getFont()).getAscent() - labelTip1.getFontMetrics(labelTip1.getFont()).getAscent();
        labelTipSize.setBounds(offsetx, labelTip1.getBounds().y - stroffsetyVal, strWidth, heightVal);

        offsetx += strWidth;
        strWidth = adapter.getStringW(labelTip2.getFont(), labelTip2.getText());
        labelTip2.setBounds(offsetx, offsety + stroffsety, strWidth, height);

        // button
        int btnoffsety = (imgh - buttonClean.getDefaultSize().height) / 2;
        // The button is right-aligned at the content width and vertically centered on the image's
        // height.
        buttonClean.setBounds(rwidth - buttonClean.getDefaultSize().width, offsety + btnoffsety, buttonClean.getDefaultSize().width, buttonClean.getDefaultSize().height);
    }

    /**
     * Selecting this page from the menu recomputes the size, so the text follows garbage created
     * since construction.
     */
    @Override
    public void refreshByMenuItem() {
        refreshGarbageSize();
    }

    /**
     * Called at init, on menu refresh, and from the check thread; every call revalidates and
     * repaints the page.
     */
    private void refreshGarbageSize() {
        // 计算垃圾大小
        Long garbageSize = getGarbageSize();
        // Under 1 MiB (1048576 bytes) counts as no garbage: only the first tip is rewritten and
        // the button is disabled.
        if (garbageSize < 1024 * 1024) {
            labelTip1.setText(adapter.getLocalString("Setting_GarbageCleanPage_Tip_NoGarbage"));
            buttonClean.setEnabled(false);
        } else {
            labelTip1.setText(adapter.getLocalString("Setting_GarbageCleanPage_Tip_CleanF"));
            labelTipSize.setText(DataStoreUtil.byteCountToDisplaySize(garbageSize));
            labelTip2.setText(adapter.getLocalString("Setting_GarbageCleanPage_Tip_CleanT"));
            buttonClean.setEnabled(true);
        }

        revalidate();
        repaint();
    }

    /**
     * The service result is used directly as the byte count that refreshGarbageSize compares and
     * formats.
     */
    public long getGarbageSize() {

        return StorageManageService.getInstance().getGarbageSize();
    }

    /**
     * Runs the disk-space check off the caller's thread, so the waiting dialog shown before start
     * can be displayed while the check runs.
     */
    class CheckDiskSizeThread extends Thread {
        @Override
        public void run() {
            // 1.重新刷新垃圾文件大小,垃圾可能生成
            refreshGarbageSize();
            // 2.检查是否有足够的磁盘空间
            boolean checkSystemDiskSpace = checkSystemDiskSpace();
            // Both branches close the waiting dialog before opening the next frame, so only one
            // dialog is on screen.
            if (!checkSystemDiskSpace) {
                closeWaitingDialog();

                // The flag stays false when the config is missing or reading it throws, which
                // selects the message naming the current partition.
                boolean crossPartition = false;
                try {
                    ParamConfig config = ParamConfigService.getInstance().getParamConfig("DbCleanUpCrossPartition");
                    if (config != null) {
                        crossPartition = Boolean.parseBoolean(config.getValue());
                    } else {
                        log.error("dbcleanupcrosspartition config is null");
                    }
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }

                String diskDesc = FileSystemUtils.getCurrentDiskPartition();
                String needsize = DataStoreUtil.byteCountToDisplaySize(StorageManageService.getInstance().getNeedExSpaceForCleanUp());

                String tipmsg = "";
                String bottomTipmsg = "<html>" + adapter.getLocalString("Setting_GarbageCleanPage_Warning_NeedDiskSpace_Bottom") + "</html>";
                // The cross-partition text takes only the needed size; the other takes the
                // partition description and then the size, matching the argument order of each
                // format string.
                if (crossPartition) {
                    tipmsg = String.format(adapter.getLocalString("Setting_GarbageCleanPage_Warning_NeedDiskSpace_EnableOtherDisk"), needsize);
                } else {
                    tipmsg = String.format(adapter.getLocalString("Setting_GarbageCleanPage_Warning_NeedDiskSpace"), diskDesc, needsize);
                }

                // The warning offers only its first button, so the user can just dismiss it and no
                // cleanup starts.
                OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", "<html>" + tipmsg + "</html>", OConfirmFrame.ConfirmType.WARN, new boolean[] { true, false, false },
                        true, true);
                alert.setBottomTipMsg(bottomTipmsg);
                LayoutUtil.showFrame(alert, true);
                return;
            } else {
                // 3.关闭等待对话框
                closeWaitingDialog();

                // 4.弹框提示清理
                confirmClean();
            }
        }
    }

    /**
     * Creates a fresh modal-style frame on each call and stores it so closeWaitingDialog can close
     * the most recent one.
     */
    private void showWaitingDialog() {
        // 显示等待框
        waitingFrame = new ONormalFrame(adapter.getGlobalString("Global_Title_Alert"), "OriSetting", true, new boolean[] { true, false, false });
        waitingFrame.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        waitingFrame.setIconifiable(false);
        waitingFrame.setMaximizable(false);
        waitingFrame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Cancel"));
        // Cancel only closes the frame; the check thread keeps running and still shows its warning
        // or confirmation afterwards.
        waitingFrame.getBtnYes().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                waitingFrame.close();
            }
        });

        OWaiting waiting = new OWaiting(adapter.getLocalString("Setting_GarbageCleanPage_CheckDiskSize"));
        waitingFrame.setWorkPane(waiting);
        LayoutUtil.showFrame(waitingFrame, true);
    }

    private void closeWaitingDialog() {
        if (waitingFrame != null) {
            waitingFrame.close();
        }
    }

    // 检测是否有足够的磁盘空间
    private boolean checkSystemDiskSpace() {
        // Returns the service's own judgement; the amount it requires is what the warning reports
        // as needsize.
        return StorageManageService.getInstance().isSpaceEnoughForCleanUp();
    }

    private void confirmClean() {
        OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", adapter.getLocalString("Setting_GarbageCleanPage_Confirm_Clean"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, false, true }, false, true);
        confirm.setBottomTipMsg("<html>" + adapter.getLocalString("Setting_GarbageCleanPage_Confirm_CleanBottomTip") + "</html>");
        confirm.getBtnYes().setText(adapter.getLocalString("Setting_GarbageCleanPage_Confirm_CleanBtn"));
        // Confirming closes the dialog and then calls exit with 2211, so cleanup proceeds only
        // through the shutdown path that code triggers.
        confirm.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirm.close();

                DordeniaSystem.getInstance().exit(2211);
            }
        });
        // The close button is relabelled Cancel and gets no extra listener, so cancelling just
        // dismisses the confirmation.
        confirm.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));

        LayoutUtil.showFrame(confirm, true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the pre-clean command is handled; other commands do nothing.
        if (e.getActionCommand().equals(COMMAND_CLEAN_BEFORE)) {
            // 1.显示等待对话框
            showWaitingDialog();

            // 2.在另一个线程中检查磁盘空间
            this.checkDiskSize = new CheckDiskSizeThread();
            // Naming the thread makes it identifiable in thread dumps; the dialog is shown before
            // start so it exists when the thread closes it.
            this.checkDiskSize.setName("CheckDiskSizeThread");
            this.checkDiskSize.start();
        }
    }
}
