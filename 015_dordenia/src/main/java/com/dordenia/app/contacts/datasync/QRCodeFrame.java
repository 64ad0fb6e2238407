/*
 * Shows a QR code that a phone can scan to join a contact data sync, and can switch to a second
 * view with a download image. Each call to showWorkpane1 opens a new sync session and encodes the
 * module id, session id, transfer code and current user id as JSON into a JPEG in the temp
 * directory. It then reads the JPEG back and shows it scaled to a square. The buttons share one
 * listener, which switches between the two panes by action command. The download and return
 * actions flip which buttons are visible. Closing the frame aborts the session on a pool thread
 * unless a caller turned that off, and dataSyncChange replaces the code with a network error on a
 * type-3 event.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.QRCodeUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 类介绍：显示二维码的窗口
 */
public class QRCodeFrame extends ONormalFrame {

    private UIAdapterUtil mUIAdapter;

    private JPanel workpane1;
    private JPanel workpane2;

    private JLabel jlpic;// 二维码显示处
    private JLabel jlpic2;// 下载二维码显示处
    private JLabel tips;// 二维码显示窗口提示处
    private JPanel tips1;
    private JLabel tips2;// 下载二维码显示窗口提示处
    private JLabel failtip;// 生成二维码失败时候显示

    /**
     * Set by generateQrCode and read right after by showWorkpane1 to choose between the code and
     * failtip.
     */
    private boolean geneResult = true;// 是否生成二维码成功

    /**
     * The yes, no and close buttons of the base frame are reused as download, refresh and return.
     */
    private OButtonEx downloadBtn = super.getBtnYes();// 下载按钮
    private BtnActionListener listeners = new BtnActionListener();
    private OButtonEx refreshQRBtn = super.getBtnNo();// 刷新按钮
    private OButtonEx returnBtn = super.getBtnClose();// 返回按钮

    Dimension labelSize = new Dimension(600, 80);
    private MSICDataSynchronizer dataSynchronizer;

    /**
     * Set to true in init; callers can turn it off with the setter so that closing leaves the
     * session running.
     */
    private boolean needAbortSessionWhenClose;
    /**
     * Replaced on every generateQrCode call, so a close aborts only through the current session
     * check.
     */
    private String sessionId;// 同步的session的编号

    public QRCodeFrame(MSICDataSynchronizer dataSynchronizer) {

        // init must run before showWorkpane1 because it creates the panes, labels and button texts
        // that showWorkpane1 fills in.
        super("", "", true, new boolean[] { true, true, true });
        this.dataSynchronizer = dataSynchronizer;
        init();
        initFrameExecuter();
        showWorkpane1();
    }

    /**
     * Affects later session creation and the abort run on close, but not a QR code already shown.
     */
    public void setDataSynchronizer(MSICDataSynchronizer dataSynchronizer) {

        this.dataSynchronizer = dataSynchronizer;
    }

    private void init() {
        mUIAdapter = UIAdapterUtil.getInstance();
        // 设置窗口名称
        setTitle(mUIAdapter.getLocalString("Contacts_DataSync"));
        setFrameClass("ContactsIFrame");
        // 窗口属性定义
        setMaximizable(false);
        setIconifiable(false);
        setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/contacts/logo/contacts.png")));
        Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("CONTACTS.DATA_SYNC").width, mUIAdapter
                .getLocalBlockParams("CONTACTS.DATA_SYNC").height);
        setSize(size);

        workpane1 = new JPanel();
        workpane1.setLayout(new BorderLayout());
        workpane1.setOpaque(false);
        workpane1.setVisible(true);

        workpane2 = new JPanel();
        workpane2.setLayout(new BorderLayout());
        workpane2.setOpaque(false);
        workpane2.setVisible(true);

        downloadBtn.setText(mUIAdapter.getLocalString("Contacts_Warn_DataSync_download"));
        downloadBtn.setActionCommand("download");
        downloadBtn.addActionListener(listeners);

        refreshQRBtn.setText(mUIAdapter.getLocalString("Contacts_Warn_DataSync_generateNewQR"));
        refreshQRBtn.setActionCommand("refresh");
        refreshQRBtn.addActionListener(listeners);

        returnBtn.setText(mUIAdapter.getLocalString("Contacts_Warn_DataSync_return"));
        // Removes every listener already on the close button before ours is added, so pressing it
        // only switches back to the QR pane.
        removeAllListeners();
        returnBtn.setActionCommand("return");
        returnBtn.addActionListener(listeners);

        // 扫描的提示字
        tips = new JLabel();
        String mobileAppName = "<font color='#FC9C1E'>"
                + mUIAdapter.getLocalString("Contacts_DataSync_tip_mobiletimeflow") + "</font>";
        String scanTip = String.format(mUIAdapter.getLocalString("Contacts_DataSync_tip_scan"), mobileAppName);
        String downloadTip = mUIAdapter.getLocalString("Contacts_DataSync_tip_download");
        int space = mUIAdapter.getGlobalBaseSize("SPACING");
        // With SPACING 5 this gives padding 0 20px 5px 20px (top, right, bottom, left); both tip
        // paragraphs use it.
        String pStyle = "<p style='padding: 0 " + space * 4 + "px " + space + "px " + space * 4 + "px'>";
        tips.setText("<html>" + pStyle + scanTip + pStyle + downloadTip + "</html>");

        tips.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));

        // 下载的提示字
        tips2 = new JLabel();
        // The download tip gets only a bottom padding of four spacings, 20 px when SPACING is 5.
        pStyle = "<p style='padding-bottom: " + space * 4 + "px'>";
        tips2.setText("<html>" + pStyle
                + String.format(mUIAdapter.getLocalString("Contacts_Download_tip_scan"), mobileAppName) + "</html>");

        tips2.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
        tips2.setHorizontalAlignment(JLabel.CENTER);

        // 失败提示
        failtip = new JLabel();
        failtip.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
        failtip.setHorizontalAlignment(JLabel.CENTER);
        needAbortSessionWhenClose = true;
    }

    /**
     * QR view: download and refresh are shown and return is hidden; resetButton does the reverse.
     */
    private void initButton() {

        downloadBtn.setVisible(true);
        refreshQRBtn.setVisible(true);
        returnBtn.setVisible(false);
    }

    private void initFrameExecuter() {

        OBaseFrameExecuter executer = new OBaseFrameExecuter() {

            public void doBeforeClose() {
            }

            public void doAfterClose() {
                // Aborts only when a session was actually created, and runs the abort on the
                // shared pool so the close does not wait on it.
                if (needAbortSessionWhenClose && sessionId != null && !sessionId.isEmpty()) {
                    FixedThreadPool.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            dataSynchronizer.abortSync();
                        }
                    });
                }
            }
        };

        this.setFrameExecuter(executer);
    }

    public void setNeedAbortSessionWhenClose(boolean needAbortSessionWhenClose) {
        this.needAbortSessionWhenClose = needAbortSessionWhenClose;
    }

    private void removeAllListeners() {
        ActionListener[] acs = this.returnBtn.getActionListeners();
        for (int i = 0; i < acs.length; i++) {
            this.returnBtn.removeActionListener(acs[i]);
        }
    }

    private void generateQrCode() {
        jlpic = new JLabel();
        String filePath = "";// 生成图片路径
        String fileName = "";// fileName
        ImageIcon icon = null;
        // Each call opens a new session, so refresh and return both give a new code.
        sessionId = dataSynchronizer.createSession();
       
        if (sessionId != null && !sessionId.isEmpty()) {
            try {

                // 二维码相关内容定义
                JSONObject obj = new JSONObject();
                obj.put("mid", "d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
                obj.put("sid", sessionId);
                obj.put("tcode", DataSyncService.getInstance().getTransCode());

                // If there is no current user, the null dereference throws inside the try, is
                // logged, and leaves icon null, which counts as a failed generation.
                DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
                obj.put("uid", cloudUser.getUserId());

                // 二维码保存路径
                filePath = Utils.TEMP_DIR;
                fileName = "tf_ip_qrcode";// 二维码为jpg格式图片
                // The file name is fixed, so each generation overwrites the last image; the read
                // below expects the encoder to have added a .jpg extension.
                QRCodeUtil.encode(obj.toString(), filePath, fileName, true);

                // 读取生成的二维码图片
                File iconImage = new File(filePath + File.separator + fileName + ".jpg");
                icon = new ImageIcon(ImageIO.read(iconImage));
            } catch (Exception ex) {
                log.error(ex);
            }

            // Any exception in the block above leaves icon null, so every failure ends here
            // without a label.
            if (icon == null) {
                geneResult = false;
                return;
            }

            // 二维码图片显示处
            icon.setImage(icon
                    .getImage()
                    .getScaledInstance(mUIAdapter.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width,
                            mUIAdapter.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT));
            jlpic.setHorizontalAlignment(JLabel.CENTER);
            jlpic.setIcon(icon);
            geneResult = true;
        } else {
            // An empty or null session id also shows failtip, with the same text used for a
            // generation failure.
            geneResult = false;
        }
    }

    /**
     * 
     * method: showWorkpane1
     * 
     * 方法功能：显示二维码窗口
     * 
     */
    public void showWorkpane1() {
        // Adds to workpane1 without clearing it; the listener empties the pane before it calls
        // this again.
        initButton();
        generateQrCode();// 生成二维码
        // 如果生成二维码成功
        if (geneResult) {
            workpane1.add(jlpic, BorderLayout.CENTER);
        } else {
            failtip.setText(mUIAdapter.getLocalString("Contacts_Warn_DataSync_IPNULL"));
            workpane1.add(failtip, BorderLayout.CENTER);
        }
        workpane1.add(tips, BorderLayout.SOUTH);
        setWorkPane(workpane1);

    }

    /**
     * 
     * method: showWorkpane2
     * 
     * 方法功能：显示下载二维码窗口
     * 
     */
    public void showWorkpane2() {
        // Like showWorkpane1, this adds to workpane2 without clearing it; the return action clears
        // the pane.
        resetButton();
        showDownLoadQrCode();
        workpane2.add(jlpic2, BorderLayout.CENTER);
        workpane2.add(tips2, BorderLayout.SOUTH);

        setWorkPane(workpane2);

    }

    private void resetButton() {

        refreshQRBtn.setVisible(false);
        downloadBtn.setVisible(false);
        returnBtn.setVisible(true);
    }

    /**
     * Loads a fixed image from resources and scales it to the same square size as the QR code.
     */
    private void showDownLoadQrCode() {
        jlpic2 = new JLabel();
        ImageIcon icon = null;

        try {
            icon = new ImageIcon(mUIAdapter.getLocalImage("/contacts/datasync/download.png"));
        } catch (Exception ex) {
            log.error(ex);
        }

        // 二维码图片
        icon.setImage(icon
                .getImage()
                .getScaledInstance(mUIAdapter.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width,
                        mUIAdapter.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT));
        jlpic2.setHorizontalAlignment(JLabel.CENTER);
        jlpic2.setIcon(icon);
    }

    /**
     * class: BtnActionListener
     * 
     * desc: 监听器类
     */
    class BtnActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {

            String cmd = e.getActionCommand();

            Object obj = e.getSource();

            if ("refresh".equals(cmd)) {
                // The wait cursor covers the synchronous session creation and encoding, which run
                // on the event thread.
                refreshQRBtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                workpane1.removeAll();
                showWorkpane1();
                revalidate();
                refreshQRBtn.setCursor(Cursor.getDefaultCursor());
            } else if ("download".equals(cmd)) {
                workpane1.removeAll();
                showWorkpane2();

            } else if ("return".equals(cmd)) {
                // Returning goes through showWorkpane1 again, so a new session and code replace
                // the ones shown before the download view.
                workpane2.removeAll();
                showWorkpane1();
            }
            revalidate();
            repaint();
        }
    }

    /**
     * method: dataSyncChange
     * 
     * @param event
     *            方法功能：网络错误时显示错误提示
     */
    public void dataSyncChange(DataSyncEvent event) {
        // Only type 3 is handled; it drops the QR label and shows the network error in its place.
        if (event.getEventType() == 3) {
            failtip.setText(mUIAdapter.getLocalString("Contacts_Warn_DataSync_NetErr"));
            workpane1.remove(jlpic);
            workpane1.add(failtip, BorderLayout.CENTER);

            this.revalidate();
            this.repaint();
        }

    }

}
