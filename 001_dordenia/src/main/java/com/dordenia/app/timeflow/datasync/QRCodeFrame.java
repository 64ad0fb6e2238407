/*
 * Shows a data-sync dialog with two panes that are swapped in the same frame. The first pane shows
 * a QR code of the sync server address, or a failure message if no code could be made. The second
 * pane shows a fixed download QR image. init must run before showWorkpane1 because it builds the
 * panes, labels and button texts that the show methods fill in. Button visibility follows the
 * active pane, and BtnActionListener handles the three button commands. It clears the pane being
 * left before building the next one.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.timeflow.client.view.TimeFlowView;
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

/**
 * 二维码弹框
 */
public class QRCodeFrame extends ONormalFrame{

    private UIAdapterUtil mUIAdapter;

    private TimeFlowView mMainView;

    private JPanel workpane1;
    private JPanel workpane2;

    private JLabel jlpic;
    private JLabel jlpic2;
    private JLabel tips;
    private JPanel tips1;
    private JLabel tips2;// 第二个tips显示在二维码下方
    private JLabel failtip;

    private boolean geneResult = true;

    /**
     * These field initializers run after the superclass constructor has returned, so the yes, no
     * and close buttons already exist here and are reused as download, refresh and return.
     */
    private OButtonEx downloadBtn = super.getBtnYes();
    private BtnActionListener listeners = new BtnActionListener();
    private OButtonEx refreshQRBtn = super.getBtnNo();
    private OButtonEx returnBtn = super.getBtnClose();
    Dimension labelSize = new Dimension(600, 80);

    public QRCodeFrame(TimeFlowView mMainView){
        super("","",true,new boolean[]{true,true,true});
        this.mMainView = mMainView;
        init();
        showWorkpane1();
    }
    private void init() {
        mUIAdapter = UIAdapterUtil.getInstance();
        setTitle(mUIAdapter.getLocalString("TimeFlow_DataSync"));
        setFrameClass("TimeFlowFrame");
        setMaximizable(false);
        setIconifiable(false);
        setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
        // The frame size comes from the localized "TIMEFLOW.DATA_SYNC" block, so it can differ per
        // locale.
        Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").height);
        setSize(size);

        workpane1 = new JPanel();
        workpane1.setLayout(new BorderLayout());
        workpane1.setOpaque(false);
        workpane1.setVisible(true);

        workpane2 = new JPanel();
        workpane2.setLayout(new BorderLayout());
        workpane2.setOpaque(false);
        workpane2.setVisible(true);

        downloadBtn.setText(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_download"));
        downloadBtn.setActionCommand("download");
        downloadBtn.addActionListener(listeners);

        refreshQRBtn.setText(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_generateNewQR"));
        refreshQRBtn.setActionCommand("refresh");
        refreshQRBtn.addActionListener(listeners);

        returnBtn.setText(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_return"));
        // Removes every listener already attached to the close button, so pressing it only
        // triggers the "return" command added next.
        removeAllListeners();
        returnBtn.setActionCommand("return");
        returnBtn.addActionListener(listeners);

        tips = new JLabel();
        // The orange-coloured app name is inserted into both tip texts with String.format, so
        // those localized strings must hold a format placeholder for it.
        String mobileAppName = "<font color='#FC9C1E'>" + mUIAdapter.getLocalString("TimeFlow_DataSync_tip_mobiletimeflow") + "</font>";
        String scanTip = String.format(mUIAdapter.getLocalString("TimeFlow_DataSync_tip_scan"), mobileAppName);
        String downloadTip = mUIAdapter.getLocalString("TimeFlow_DataSync_tip_download");
        int space = mUIAdapter.getGlobalBaseSize("SPACING");
        // Gives padding of top 0, right 4×space, bottom space and left 4×space; with space = 5
        // this yields "padding: 0 20px 5px 20px".
        String pStyle = "<p style='padding: 0 " + space * 4 + "px " + space + "px " + space * 4 + "px'>";
        tips.setText("<html>" + pStyle + scanTip + pStyle + downloadTip + "</html>");
        tips.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
        tips2 = new JLabel();
        // Reuses pStyle for the lower tip with bottom padding only, which separates it from the
        // image above.
        pStyle = "<p style='padding-bottom: " + space * 4 + "px'>";
        tips2.setText("<html>" + pStyle + String.format(mUIAdapter.getLocalString("TimeFlow_Download_tip_scan"), mobileAppName) + "</html>");
        tips2.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
        tips2.setHorizontalAlignment(SwingConstants.CENTER);

        failtip = new JLabel();
        failtip.setText(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_IPNULL"));
        failtip.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
        failtip.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * 初始化按钮
     */
    private void initButton() {
        downloadBtn.setVisible(true);
        refreshQRBtn.setVisible(true);

        // The return button is only meaningful on the download pane, so it is hidden while the QR
        // pane is shown.
        returnBtn.setVisible(false);

    }

    private void removeAllListeners() {
        ActionListener[] acs = returnBtn.getActionListeners();
        for (int i = 0; i < acs.length; i++) {
            returnBtn.removeActionListener(acs[i]);
        }
    }

    /**
     * Leaves the result in geneResult and jlpic rather than returning it. The server address text
     * is parsed as a JSON object and extended with "moduleid". It is encoded to a JPEG in the temp
     * directory, read back and scaled. An empty address, or any exception, leaves geneResult false
     * and jlpic without an icon.
     */
    private void generateQrCode()
    {
        jlpic = new JLabel();
        String filePath = "";
        String fileName = "";

        ImageIcon icon =  null;
        // equals is called on the result, so getServerIpAndPort must not return null here.
        String ipAndPort =  mMainView.getDataSync().getServerIpAndPort();
        if(ipAndPort.equals(""))
        {
            geneResult = false;
        }
        else {
            try {
                // The address string must be JSON object text; any other text throws and goes to
                // the catch below.
                JSONObject obj = new JSONObject(ipAndPort);
                obj.put("moduleid", "a3447940-3682-1350-c354-47e751052");// 在生成二维码之前将moduleid加入ip
                filePath = Utils.TEMP_DIR; //二维码保存路径
                fileName = "tf_ip_qrcode";
                QRCodeUtil.encode(obj.toString(), filePath, fileName, true);
                // The file name is fixed, so each refresh overwrites the same temp file before
                // reading it back.
                File iconImage = new File(filePath + File.separator + fileName + ".jpg");
                icon = new ImageIcon(ImageIO.read(iconImage));
            } catch (Exception ex) {
                log.error(ex);
                geneResult = false;
                return;
            }
            // The block width is used for both sides, so the code is scaled to a square.
            icon.setImage(icon.getImage().getScaledInstance(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT));
            jlpic.setHorizontalAlignment(SwingConstants.CENTER);
            jlpic.setIcon(icon);
            geneResult=true;
        }
    }

    /**
     * Callers that show this pane again must empty workpane1 first, as the listener does;
     * otherwise the previous label stays a child of the panel.
     */
    private void showWorkpane1() {

        //初始化按钮
        initButton();
        generateQrCode();
        // Chooses between the scaled QR label and failtip, depending on what generateQrCode just
        // set.
        if(geneResult)
        workpane1.add(jlpic, BorderLayout.CENTER);
        else
        workpane1.add(failtip,BorderLayout.CENTER);
        workpane1.add(tips, BorderLayout.SOUTH);

        setWorkPane(workpane1);
    }

    public void showWorkpane2() {
        resetButton();
        showDownLoadQrCode();
        workpane2.add(jlpic2, BorderLayout.CENTER);
        workpane2.add(tips2, BorderLayout.SOUTH);
        setWorkPane(workpane2);
    }

    /**
     * 切换下载二维码界面重置按钮
     */
    private void resetButton() {

        refreshQRBtn.setVisible(false);
        downloadBtn.setVisible(false);
        returnBtn.setVisible(true);
    }

    /**
     * 显示下载二维码
     */
    private void showDownLoadQrCode() {
        // A new label is built on every call, so the listener must clear workpane2 before this
        // pane is shown again.
        jlpic2 = new JLabel();
        ImageIcon icon = null;
        try {
            icon = new ImageIcon(mUIAdapter.getLocalImage("/timeflow/content/datasync/download.png"));
        } catch (Exception ex) {
            log.error(ex);
        }
        // Uses the same square size as the sync QR code, so both panes show images of equal size.
        icon.setImage(icon.getImage().getScaledInstance(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT));
        jlpic2.setHorizontalAlignment(SwingConstants.CENTER);
        jlpic2.setIcon(icon);
    }
    /**
     * Runs on the UI event thread. "refresh" rebuilds the QR pane with a newly generated code,
     * "download" leaves it for the download pane, and "return" goes back and also regenerates the
     * code.
     */
    class BtnActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            Object obj = e.getSource();
            if ("refresh".equals(cmd)) {
                workpane1.removeAll();
                showWorkpane1();
                revalidate();
            } else if ("download".equals(cmd)) {
                workpane1.removeAll();
                showWorkpane2();
            } else if ("return".equals(cmd)) {
                workpane2.removeAll();
                showWorkpane1();
            }
            // Runs for every command, so the frame is laid out and repainted again once the panes
            // have been swapped.
            revalidate();
            repaint();
        }
    }

}
