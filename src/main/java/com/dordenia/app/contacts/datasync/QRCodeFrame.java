/*
 * Shows a sync QR code in an internal frame and lets the user switch to a page with a download QR
 * image. The constructor runs init to build the panes, labels and buttons, then calls
 * showWorkpane1. That method asks the synchronizer for its server address as JSON, adds the module
 * id, encodes it into an image file in the temp directory and shows it, or shows failtip when any
 * step fails. A single BtnActionListener routes by action command: refresh rebuilds page one with
 * a new code, download clears page one and shows page two with a bundled image, and return clears
 * page two and shows page one again. initButton and resetButton swap button visibility to match
 * the page.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.QRCodeUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class QRCodeFrame extends ONormalFrame {

    private UIAdapterUtil mUIAdapter;

    private JPanel workpane1;

    private JPanel workpane2;

    private JLabel jlpic;

    private JLabel jlpic2;

    private JLabel tips;

    private JPanel tips1;

    private JLabel tips2;

    private JLabel failtip;

    /**
     * Result of the last generateQrCode call; showWorkpane1 reads it to choose between the QR
     * picture and failtip.
     */
    private boolean geneResult = true;

    /**
     * The frame's yes, no and close buttons are reused as download, refresh and return; all three
     * share one listener and differ only by action command.
     */
    private OButtonEx downloadBtn = super.getBtnYes();

    private BtnActionListener listeners = new BtnActionListener();

    private OButtonEx refreshQRBtn = super.getBtnNo();

    private OButtonEx returnBtn = super.getBtnClose();

    Dimension labelSize = new Dimension(600, 80);

    private MobileDataSynchronizer dataSynchronizer;

    public QRCodeFrame(MobileDataSynchronizer dataSynchronizer) {
        super("", "", true, new boolean[] { true, true, true });
        this.dataSynchronizer = dataSynchronizer;
        init();
        // init must come first because it creates the labels and panes that showWorkpane1 adds.
        showWorkpane1();
    }

    // 初始化数据
    private void init() {
        mUIAdapter = UIAdapterUtil.getInstance();
        this.setTitle(mUIAdapter.getLocalString("Contacts_DataSync"));
        this.setFrameClass("ContactsIFrame");
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/contacts/logo/contacts.png")));
        Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("CONTACTS.DATA_SYNC").width, mUIAdapter
            .getLocalBlockParams("CONTACTS.DATA_SYNC").height);
        this.setSize(size);

        // 初始化工作面板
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
        // Clears whatever listeners the close button already has, so pressing it runs only the
        // return action added next.
        removeAllListeners();
        returnBtn.setActionCommand("return");
        returnBtn.addActionListener(listeners);

        tips = new JLabel();
        // The app name is wrapped in a coloured font tag and inserted into the scan and download
        // tips through their format strings.
        String mobileAppName = "<font color='#FC9C1E'>"
            + mUIAdapter.getLocalString("Contacts_DataSync_tip_mobiletimeflow") + "</font>";
        String scanTip = String.format(mUIAdapter.getLocalString("Contacts_DataSync_tip_scan"), mobileAppName);
        String downloadTip = mUIAdapter.getLocalString("Contacts_DataSync_tip_download");
        int space = mUIAdapter.getGlobalBaseSize("SPACING");
        // Padding is top 0, right 4×spacing, bottom spacing, left 4×spacing; a spacing of 5 gives
        // 0 20px 5px 20px, used for both paragraphs.
        String pStyle = "<p style='padding: 0 " + 4 * space + "px " + space + "px " + 4 * space + "px'>";
        tips.setText("<html>" + pStyle + scanTip + pStyle + downloadTip + "</html>");
        tips.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));

        tips2 = new JLabel();
        // Reused for the download page, with bottom padding only (4×spacing).
        pStyle = "<p style='padding-bottom: " + 4 * space + "px'>";
        tips2.setText("<html>" + pStyle
            + String.format(mUIAdapter.getLocalString("Contacts_Download_tip_scan"), mobileAppName) + "</html>");
        tips2.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
        tips2.setHorizontalAlignment(SwingConstants.CENTER);

        failtip = new JLabel();
        failtip.setText(mUIAdapter.getLocalString("Contacts_Warn_DataSync_IPNULL"));
        failtip.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
        failtip.setHorizontalAlignment(SwingConstants.CENTER);
    }

    // 初始化按钮
    private void initButton() {
        downloadBtn.setVisible(true);
        refreshQRBtn.setVisible(true);
        // The return button is hidden on the QR page and shown only on the download page, by
        // resetButton.
        returnBtn.setVisible(false);
    }

    /**
     * 移除返回按钮所有监听器
     * 
     */
    private void removeAllListeners() {
        ActionListener[] acs = returnBtn.getActionListeners();
        for (int i = 0; i < acs.length; i++) {
            returnBtn.removeActionListener(acs[i]);
        }
    }

    // 生成二维码信息
    private void generateQrCode() {
        // A new label is created on every call, so a refresh never shows the previous picture.
        jlpic = new JLabel();
        String filePath = "";
        String fileName = "";
        ImageIcon icon = null;
        String ipAndPort = dataSynchronizer.getServerIpAndPort();
        // An empty address string skips encoding; geneResult false makes showWorkpane1 show
        // failtip instead of the picture.
        if (ipAndPort.equals("")) {
            geneResult = false;
        } else {
            try {
                // The address string must parse as a JSON object; a parse error goes to the catch
                // below.
                JSONObject obj = new JSONObject(ipAndPort);

                obj.put("moduleid", "d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
                filePath = Utils.TEMP_DIR;
                fileName = "contact_ip_qrcode";
                // 动态的二维码
                QRCodeUtil.encode(obj.toString(), filePath, fileName, true);
                // Read back from the temp directory under the fixed name plus .jpg, so every
                // refresh uses the same path.
                File iconImage = new File(filePath + File.separator + fileName + ".jpg");
                icon = new ImageIcon(ImageIO.read(iconImage));
            } catch (Exception ex) {
                log.error(ex);
                // On any failure the method returns with jlpic left without an icon and geneResult
                // false.
                geneResult = false;
                return;
            }
            // Scaled to a square: the block's width is used for both dimensions.
            icon.setImage(icon.getImage().getScaledInstance(
                mUIAdapter.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width,
                mUIAdapter.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT));

            jlpic.setHorizontalAlignment(SwingConstants.CENTER);
            jlpic.setIcon(icon);
            geneResult = true;
        }
    }

    // 通过页面切换显示二维码
    private void showWorkpane1() {
        initButton();
        generateQrCode();
        if (geneResult) {
            // Callers clear workpane1 before calling again (refresh and return do), so each call
            // fills an empty panel.
            workpane1.add(jlpic, BorderLayout.CENTER);
        } else {
            workpane1.add(failtip, BorderLayout.CENTER);
        }

        workpane1.add(tips, BorderLayout.SOUTH);
        this.setWorkPane(workpane1);
    }

    // 显示下载二维码页面
    public void showWorkpane2() {
        resetButton();
        // Builds jlpic2, which is added just below.
        showDownLoadQrCode();
        workpane2.add(jlpic2, BorderLayout.CENTER);
        workpane2.add(tips2, BorderLayout.SOUTH);
        this.setWorkPane(workpane2);
    }

    // 重置按钮
    private void resetButton() {
        refreshQRBtn.setVisible(false);
        downloadBtn.setVisible(false);
        returnBtn.setVisible(true);
    }

    // 加载下载二维码图片
    private void showDownLoadQrCode() {
        jlpic2 = new JLabel();
        ImageIcon icon = null;
        try {
            // The download image is a bundled resource, scaled to the same square size as the sync
            // code.
            icon = new ImageIcon(mUIAdapter.getLocalImage("/contacts/datasync/download.png"));
        } catch (Exception ex) {
            log.error(ex);
        }
        icon.setImage(icon.getImage().getScaledInstance(
            mUIAdapter.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width,
            mUIAdapter.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT));

        jlpic2.setHorizontalAlignment(SwingConstants.CENTER);
        jlpic2.setIcon(icon);

    }

    // 监听器
    class BtnActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            @SuppressWarnings("unused")
            Object o = e.getSource();
            if ("refresh".equals(cmd)) {
                // Refresh clears page one and rebuilds it, which requests the address again and
                // writes a new QR file.
                workpane1.removeAll();
                showWorkpane1();
                QRCodeFrame.this.revalidate();
            } else if ("download".equals(cmd)) {
                workpane1.removeAll();
                // Page one is cleared here so that return can fill it again.
                showWorkpane2();
            } else if ("return".equals(cmd)) {
                // Return clears page two so showWorkpane2 can fill it again on the next download.
                workpane2.removeAll();
                showWorkpane1();
            }
            // Every command ends with revalidate and repaint on the whole frame, so the swapped
            // work pane is laid out and redrawn.
            QRCodeFrame.this.revalidate();
            QRCodeFrame.this.repaint();
        }
    }
}
