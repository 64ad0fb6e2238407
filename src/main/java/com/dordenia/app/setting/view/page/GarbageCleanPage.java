/*
 * A settings page that shows how many days have passed since the last cleanup and offers a clean
 * button. Clicking the button opens a waiting dialog and starts a CheckDiskSizeThread, which asks
 * StorageManageService whether there is enough disk space. The thread then closes the dialog and,
 * on the Swing event thread, shows either a space warning or a confirm dialog; confirming calls
 * DordeniaSystem exit. refreshByMenuItem fills the label texts, and reLayout sizes each label from
 * the width of its current text.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.util.LayoutUtil;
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
import javax.swing.SwingUtilities;

public class GarbageCleanPage extends BaseSettingPage implements ActionListener {

    /**
     * Shared helper singleton that supplies the fonts, sizes, colours, local strings and images
     * used throughout the page.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public static final String ID = "OriSetting.GarbageCleanPage";
    /**
     * The button carries this command, and it is the only command actionPerformed reacts to.
     */
    public static final String COMMAND_CLEAN_BEFORE = "clean_before";
    public static final String COMMAND_CLEAN_NOW = "clean_now";

    private OTitleLine title;
    private Image image;
    private JLabel labelImage;
    private JLabel labelTipTop;
    private JLabel labelTipLeft;
    private JLabel labelTipSize;
    private JLabel labelTipRight;
    /**
     * Base spacing unit, read once in initComponents; reLayout multiplies it to get every margin
     * and gap.
     */
    private int space;
    private OButtonEx buttonClean;

    /**
     * Replaced on each showWaitingDialog call, so closeWaitingDialog closes only the most recently
     * opened dialog.
     */
    private ONormalFrame waitingFrame;
    /**
     * A new thread is created for every click; earlier instances are not tracked.
     */
    private CheckDiskSizeThread checkDiskSize;

    public GarbageCleanPage() {
        super(ID);
        // initComponents must run before addComponents, because addComponents adds the fields that
        // initComponents creates.
        init();
    }

    private void init() {
        initComponents();
        addComponents();
    }

    @Override
    public void initComponents() {
        log = OriLog.getLogger(this.getClass());

        Font bodyFont = adapter.getGlobalFont("APPLICATIOIN_FONT");
        Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        space = adapter.getGlobalBaseSize("SPACING");

        title = new OTitleLine();
        // Because addComponents sets a null layout, reLayout's setBounds decides the title's real
        // size, not this preferred size.
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_GarbageClean"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        // Loaded once; reLayout reads its width and height to place the labels and the button.
        image = adapter.getLocalImage("/setting/content/clean.png");
        labelImage = new JLabel(new ImageIcon(image));
        labelTipTop = new JLabel();
        labelTipTop.setFont(desFont);
        labelTipLeft = new JLabel();
        labelTipLeft.setFont(desFont);
        labelTipSize = new JLabel();
        labelTipSize.setFont(bodyFont);
        labelTipSize.setForeground(adapter.getGlobalColor("DEEP_BLUE"));
        labelTipRight = new JLabel();
        labelTipRight.setFont(desFont);

        buttonClean = new OButtonEx(adapter.getLocalString("Setting_GarbageCleanPage_Button_Clean"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        buttonClean.setActionCommand(COMMAND_CLEAN_BEFORE);
        buttonClean.addActionListener(this);
    }

    @Override
    public void addComponents() {
        // With no layout manager, children get positions only from reLayout's setBounds calls.
        this.setLayout(null);
        this.add(title);
        this.add(labelImage);
        this.add(labelTipTop);
        this.add(labelTipLeft);
        this.add(labelTipSize);
        this.add(labelTipRight);
        this.add(buttonClean);
    }

    @Override
    protected void reLayout() {
        // Example: with space 5 the title starts at x 30, y 20.
        int offsetx = space * 6;
        int offsety = space * 4;

        int width = this.getWidth();
        // The width is zero or less before the page is shown, which would give the title a
        // negative width, so nothing is placed.
        if (width <= 0) return;

        int titleLineH = adapter.getStringH(title.getNameTextFont());
        // The title spans the page minus both margins, for example 800 - 60 = 740, and is two text
        // lines tall.
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2;
        offsety += space;

        // Content below the title is indented four more spacing units than the title.
        offsetx += space * 4;

        // The button's right edge is aligned to this content width, not to the page width.
        int rwidth = LayoutUtil.getPageContentWidth();

        int imgw = image.getWidth(null);
        int imgh = image.getHeight(null);

        labelImage.setBounds(offsetx, offsety, imgw, imgh);

        offsetx += imgw;
        offsetx += space * 2;

        int height = adapter.getStringH(labelTipTop.getFont());
        // Centres the top label in the upper half of the image: for imgh 64 and text height 16,
        // (32 - 16) / 2 = 8.
        int stroffsety = (imgh / 2 - height) / 2;
        int topStrWidth = adapter.getStringW(labelTipTop.getFont(), labelTipTop.getText());
        labelTipTop.setBounds(offsetx, offsety + stroffsety, topStrWidth, height);

        int leftStrWidth = adapter.getStringW(labelTipLeft.getFont(), labelTipLeft.getText());
        int sizeStrWidth = adapter.getStringW(labelTipSize.getFont(), labelTipSize.getText());
        int rightStrWidth = adapter.getStringW(labelTipRight.getFont(), labelTipRight.getText());

        height = adapter.getStringH(labelTipLeft.getFont());
        // Same centring in the lower half: (32 - 16) / 2 + 32 = 40.
        stroffsety = (imgh / 2 - height) / 2 + (imgh / 2);
        labelTipLeft.setBounds(offsetx, offsety + stroffsety, leftStrWidth, height);
        offsetx += leftStrWidth;

        int heightVal = adapter.getStringH(labelTipSize.getFont());
        // The size label uses the larger body font; raising it by the difference in ascents puts
        // its baseline on the left label's baseline, for example 18 - 13 = 5 pixels up.
        int stroffsetyVal = labelTipSize.getFontMetrics(labelTipSize.getFont()).getAscent()
                - labelTipLeft.getFontMetrics(labelTipLeft.getFont()).getAscent();
        labelTipSize.setBounds(offsetx, labelTipLeft.getBounds().y - stroffsetyVal, sizeStrWidth, heightVal);
        offsetx += sizeStrWidth;

        // Reuses the left label's height and offset, because initComponents gives both labels the
        // same description font.
        labelTipRight.setBounds(offsetx, offsety + stroffsety, rightStrWidth, height);

        // Centres the button on the image: for imgh 64 and button height 32, the offset is 16.
        int btnoffsety = (imgh - buttonClean.getDefaultSize().height) / 2;
        buttonClean.setBounds(rwidth - buttonClean.getDefaultSize().width, offsety + btnoffsety,
                buttonClean.getDefaultSize().width, buttonClean.getDefaultSize().height);
    }

    @Override
    public void refreshByMenuItem() {
        doRefreshUncleanedDays();
    }

    /**
     * With days > 0 the three lower labels read as prefix, number and postfix; otherwise the left
     * label holds the no-garbage text, and the other two are emptied so that reLayout measures
     * them as zero width.
     */
    private void doRefreshUncleanedDays() {
        labelTipTop.setText(adapter.getLocalString("Setting_GarbageCleanPage_Tip_Clean"));
        int days = StorageManageService.getInstance().calculateDaysForUnclean();
        if (days > 0) {
            labelTipLeft.setText(adapter.getLocalString("Setting_GarbageCleanPage_Tip_LastPrefix"));
            labelTipSize.setText(String.valueOf(days));
            labelTipRight.setText(adapter.getLocalString("Setting_GarbageCleanPage_Tip_LastPostfix"));
        } else {
            labelTipLeft.setText(adapter.getLocalString("Setting_GarbageCleanPage_Tip_NoGarbage"));
            labelTipSize.setText("");
            labelTipRight.setText("");
        }
        revalidate();
        repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(COMMAND_CLEAN_BEFORE)) {
            // The waiting dialog is created before the thread starts, so waitingFrame is already
            // set when the thread asks to close it.
            showWaitingDialog(adapter.getLocalString("Setting_GarbageCleanPage_CheckDiskSize"));
            checkDiskSize = new CheckDiskSizeThread();
            checkDiskSize.setName("CheckDiskSizeThread");
            checkDiskSize.start();
        }
    }

    private void showWaitingDialog(String tip) {
        waitingFrame = new ONormalFrame(adapter.getGlobalString("Global_Title_Alert"), "OriSetting", true, new boolean[]{true, false, false});
        waitingFrame.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        waitingFrame.setIconifiable(false);
        waitingFrame.setMaximizable(false);
        waitingFrame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Cancel"));
        // Cancel only closes the dialog; the running CheckDiskSizeThread keeps going and will
        // still show its result dialog.
        waitingFrame.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                waitingFrame.close();
            }

        });
        OWaiting waiting = new OWaiting(tip);
        waitingFrame.setWorkPane(waiting);
        LayoutUtil.showFrame(waitingFrame, true);
    }

    private void closeWaitingDialog() {
        if (waitingFrame != null) {
            // Called from the worker thread, so the close is posted to the Swing event thread
            // rather than done directly.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    waitingFrame.close();
                }
            });
        }
    }

    private boolean checkSystemDiskSpace() {
        // Runs on the worker thread, so the event thread is not blocked while the waiting dialog
        // is shown.
        return StorageManageService.getInstance().isSpaceEnoughForCleanUp();
    }

    private void confirmClean() {
        OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "",
                adapter.getLocalString("Setting_GarbageCleanPage_Confirm_Clean"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {
                        true, false, true
                }, false, true);
        // Wrapped in html tags, matching the way the warning text is built in CheckDiskSizeThread.
        confirm.setBottomTipMsg("<html>"
                + adapter.getLocalString("Setting_GarbageCleanPage_Confirm_CleanBottomTip") + "</html>");
        confirm.getBtnYes().setText(adapter.getLocalString("Setting_GarbageCleanPage_Confirm_CleanBtn"));
        confirm.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Confirming does not clean anything on this page. It closes the dialog and calls
                // DordeniaSystem.exit with this code.
                confirm.close();
                DordeniaSystem.getInstance().exit(2211);
            }

        });
        confirm.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));

        LayoutUtil.showFrame(confirm, true);
    }

    class CheckDiskSizeThread extends Thread {
        @Override
        public void run() {
            boolean checkSystemDiskSpace = checkSystemDiskSpace();
            if (!checkSystemDiskSpace) {
                // Collects the partition description and the needed extra space, turned into a
                // readable size string, for the warning text.
                String diskDesc = FileSystemUtils.getCurrentDiskPartition();
                String needsize = DataStoreUtil
                        .byteCountToDisplaySize(StorageManageService.getInstance().getNeedExSpaceForCleanUp());
                String bottomTipmsg = "<html>"
                        + adapter.getLocalString("Setting_GarbageCleanPage_Warning_NeedDiskSpace_Bottom") + "</html>";
                // The localized pattern receives the partition first and the size second.
                String tipMsg = String.format(
                        adapter.getLocalString("Setting_GarbageCleanPage_Warning_NeedDiskSpace"), diskDesc, needsize);

                // Both the close and the warning are posted with invokeLater, so the event thread
                // closes the waiting dialog before the warning appears.
                closeWaitingDialog();

                showSpaceNotEnougthFrame(bottomTipmsg, tipMsg);

                // Returning here keeps the confirm dialog from also being shown when space is
                // short.
                return;
            }

            closeWaitingDialog();

            // Posted after the close request, so the confirm dialog opens only once the waiting
            // dialog has closed.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    confirmClean();
                }
            });

        }

        private void showSpaceNotEnougthFrame(String bottomTipmsg, String tipMsg) {
            // Builds and shows the warning on the event thread, because this method is called from
            // the worker thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "",
                            "<html>" + tipMsg + "</html>", OConfirmFrame.ConfirmType.WARN, new boolean[] {
                                    true, false, false
                            }, true, true);
                    alert.setBottomTipMsg(bottomTipmsg);
                    LayoutUtil.showFrame(alert, true);
                }
            });
        }
    }
}
