/*
 * Shows a QR code that a mobile app scans to join a sync session, plus a second page with a
 * download image for the app. showWorkpane1 asks the main view's synchronizer for a session id,
 * encodes it as JSON with an app id, the transaction code and the current cloud user id into a
 * JPEG in the temp directory, and shows that image or a failure tip. The download and return
 * buttons switch between the two panes, and refresh builds a new code. When the frame closes, the
 * sync is aborted on the thread pool if a session id exists and needAbortSessionWhenClose is still
 * true.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.QRCodeUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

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
import javax.swing.SwingConstants;

/**
 * desc	    : 二维码扫描窗体
 */
public class QRCodeFrame extends ONormalFrame {

  private UIAdapterUtil mUIAdapter;
  /**
   * Supplies the synchronizer used to create and abort sessions, and the transaction code put into
   * the QR payload.
   */
  private TimeFlowView mMainView;

  /**
   * 流程面板
   */
  private JPanel workpane1;
  private JPanel workpane2;

  /**
   * 二维码面板上的图片控件
   */
  private JLabel jlpic;

  /**
   * 欲下载二维码面板上的图片控件
   */
  private JLabel jlpic2;

  /**
   * 提示信息
   */
  private JLabel tips;

  /**
   * 第一次扫码提示信息
   */
  private JPanel tips1;

  /**
   * 下载二维码后扫码信息
   */
  private JLabel tips2;

  /**
   * 二维码生成失败时的提示
   */
  private JLabel failtip;

  /**
   * 标志二维码是否生成成功
   */
  private boolean geneResult = true;
  /**
   * 下载二维码按钮
   */
  private OButtonEx downloadBtn = super.getBtnYes();

  /**
   * 点击按钮后的执行动作 监听器
   */
  private BtnActionListener listeners = new BtnActionListener();

  /**
   * 重新生成二维码按钮
   */
  private OButtonEx refreshQRBtn = super.getBtnNo();

  /**
   * 返回按钮
   */
  private OButtonEx returnBtn = super.getBtnClose();

  private OBaseFrameExecuter executer;

  /**
   * When true, closing the frame aborts the sync for the current session;
   * setNeedAbortSessionWhenClose turns this off.
   */
  private boolean needAbortSessionWhenClose;

  /**
   * Session id from the last generateQrCode call; null or empty means there is no session to abort
   * on close.
   */
  private String sessionId;

  /**
   * @param mMainView
   */
  public QRCodeFrame(TimeFlowView mMainView) {
    // init must run before showWorkpane1, which uses the tips, fail label and buttons that init
    // creates.
    super("", "", true, new boolean[]{true, true, true});
    this.mMainView = mMainView;
    init();
    showWorkpane1();
  }

  /**
   * 基本的参数初始化
   */
  private void init() {
    mUIAdapter = UIAdapterUtil.getInstance();

    setTitle(mUIAdapter.getLocalString("TimeFlow_DataSync"));
    setFrameClass("TimeFlowFrame");
    setMaximizable(false);
    setIconifiable(false);
    setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
    Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").height);
    setSize(size);

    /**
     * 工作面板
     */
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
    // Removes any listeners already on the return button before adding the shared one, so each
    // click is handled once, by BtnActionListener.
    removeAllListeners();
    returnBtn.setActionCommand("return");
    returnBtn.addActionListener(listeners);

    tips = new JLabel();
    String pStyle;

    String mobileAppName = "<font color='#FC9C1E'>" + mUIAdapter.getLocalString("TimeFlow_DataSync_tip_mobiletimeflow") + "</font>";
    String scanTip = String.format(mUIAdapter.getLocalString("TimeFlow_DataSync_tip_scan"), mobileAppName);
    String downloadTip = mUIAdapter.getLocalString("TimeFlow_DataSync_tip_download");
    int space = mUIAdapter.getGlobalBaseSize("SPACING");
    // CSS padding order is top, right, bottom, left, so with SPACING 5 this gives 0 20px 5px 20px;
    // the same style opens both paragraphs.
    pStyle = "<p style='padding: 0 " + space * 4 + "px " + space + "px " + space * 4 + "px'>";
    tips.setText("<html>" + pStyle + scanTip + pStyle + downloadTip + "</html>");
    tips.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));

    tips2 = new JLabel();
    pStyle = "<p style='padding-bottom: " + space * 4 + "px'>";
    tips2.setText("<html>" + pStyle + String.format(mUIAdapter.getLocalString("TimeFlow_Download_tip_scan"), mobileAppName) + "</html>");
    tips2.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
    tips2.setHorizontalAlignment(SwingConstants.CENTER);

    failtip = new JLabel();
    failtip.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
    failtip.setHorizontalAlignment(SwingConstants.CENTER);
    initFrameExecuter();
    // No session exists until generateQrCode runs from showWorkpane1 at the end of the
    // constructor.
    this.sessionId = null;
    this.needAbortSessionWhenClose = true;
  }

  private void initFrameExecuter() {
    executer = new OBaseFrameExecuter() {
      @Override
      public void doBeforeClose() {

      }

      @Override
      public void doAfterClose() {
        // The abort runs only after the frame has closed, only when the flag is set and the
        // session id is non-empty, and on the thread pool.
        if (needAbortSessionWhenClose) {
          if (QRCodeFrame.this.sessionId != null && !QRCodeFrame.this.sessionId.isEmpty()) {
            FixedThreadPool.getInstance().execute(new AbortSyncJob());
          }
        }
      }
    };
    setFrameExecuter(executer);
  }

  /**
   * 初始化第一个workPane时按钮的初始设置
   */
  private void initButton() {
    // The first page shows download and refresh; the return button appears only on the download
    // page.
    downloadBtn.setVisible(true);
    refreshQRBtn.setVisible(true);
    returnBtn.setVisible(false);
  }

  /**
   * 移除返回按钮的所有监听器
   */
  private void removeAllListeners() {
    ActionListener[] acs = returnBtn.getActionListeners();
    // The array is taken before any removal, so removing listeners inside the loop skips none.
    for (int i=0;i<acs.length;i++) {
      returnBtn.removeActionListener(acs[i]);
    }
  }

  /**
   * 生成二维码
   */
  private void generateQrCode() {
    // A new label is made on each call, so callers empty workpane1 first to avoid leaving the old
    // one behind.
    jlpic = new JLabel();

    String filePath = "";
    String fileName = "";
    ImageIcon icon = null;

    // Each call requests a new session and overwrites sessionId, which the close handler checks
    // when deciding whether to abort.
    sessionId = mMainView.getDataSynchronizer().createSession();
    if (sessionId != null && !sessionId.isEmpty()) {
      try {
        JSONObject obj = new JSONObject();
        obj.put("mid", "YOUR_APP_ID");
        obj.put("sid",sessionId);
        obj.put("tcode",mMainView.getDataSyncService().getTransCode());

        DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
        obj.put("uid", cloudUser.getUserId());

        filePath = Utils.TEMP_DIR;
        fileName = "tf_ip_qrcode";
        // The image is read back from the temp directory as fileName plus ".jpg", so every refresh
        // reuses the same fixed name.
        QRCodeUtil.encode(obj.toString(), filePath, fileName, true);
        File iconImage = new File(filePath + File.separator + fileName + ".jpg");
        icon = new ImageIcon(ImageIO.read(iconImage));
      } catch (Exception ex) {
        // On failure icon stays null, and geneResult is set false below, so the fail tip is
        // shown.
        log.error(OriLog.logStack(ex));
      }
      if (icon != null) {
        // Scaled to a square whose side is the width of the DATASYNC_QRCODE block.
        icon.setImage(icon.getImage().getScaledInstance(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT));
      }
      jlpic.setHorizontalAlignment(SwingConstants.CENTER);
      jlpic.setIcon(icon);

      // geneResult is true only when a session id came back and the image loaded.
      geneResult = icon != null;
    } else {
      geneResult = false;
    }
  }

  /**
   * 二维码显示面板
   */
  private void showWorkpane1() {
    initButton();
    generateQrCode();// 先生成二维码

    // On failure the fixed IPNULL message takes the center slot instead of the code;
    // updateFailTipContent can replace that text later.
    if (geneResult) {
      //生成二维码成功
      workpane1.add(jlpic, BorderLayout.CENTER);
    } else {
      //生成二维码失败
      failtip.setText(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_IPNULL"));
      workpane1.add(failtip, BorderLayout.CENTER);
    }

    // The scan and download tips are added below whichever content fills the center.
    workpane1.add(tips, BorderLayout.SOUTH);
    setWorkPane(workpane1);
  }

  /**
   * 二维码下载展示面板
   */
  public void showWorkpane2() {
    // Switches button visibility before filling workpane2, which the return action empties so the
    // next visit starts with an empty pane.
    resetButton();
    showDownLoadQrCode();
    workpane2.add(jlpic2, BorderLayout.CENTER);
    workpane2.add(tips2, BorderLayout.SOUTH);
    setWorkPane(workpane2);
  }

  /**
   * 重置按钮有效性
   */
  private void resetButton() {
    refreshQRBtn.setVisible(false);
    downloadBtn.setVisible(false);
    returnBtn.setVisible(true);
  }

  /**
   * 修改提示信息内容
   */
  public void updateFailTipContent(String newcontent) {
    // Takes the QR label out of the center and puts the new text there, so it can replace a code
    // that was generated successfully.
    workpane1.remove(jlpic);
    failtip.setText(newcontent);
    workpane1.add(failtip, BorderLayout.CENTER);
    setWorkPane(workpane1);
    revalidate();
    repaint();
  }

  /**
   * 显示下载二维码
   */
  private void showDownLoadQrCode() {
    jlpic2 = new JLabel();
    ImageIcon icon = null;
    try {
      // The download image is a bundled resource scaled to the same square as the QR code.
      icon = new ImageIcon(mUIAdapter.getLocalImage("/timeflow/content/datasync/download.png"));
    } catch (Exception ex) {
      log.error(ex);
    }
    if (icon != null) {
      icon.setImage(icon.getImage().getScaledInstance(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT));
    }
    jlpic2.setHorizontalAlignment(SwingConstants.CENTER);
    jlpic2.setIcon(icon);
  }

  public void setNeedAbortSessionWhenClose(boolean needAbortSessionWhenClose) {
    this.needAbortSessionWhenClose = needAbortSessionWhenClose;
  }

  class AbortSyncJob implements Runnable {
    @Override
    public void run() {
      // Looks up the synchronizer from the main view when the job runs, not when it is created.
      QRCodeFrame.this.mMainView.getDataSynchronizer().abortSync();
    }
  }

  class BtnActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      e.getSource();
      if ("refresh".equals(cmd)) {
        // 重新生成二维码
        refreshQRBtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Emptying workpane1 drops the old code and tips before showWorkpane1 adds them again with
        // a new session.
        workpane1.removeAll();
        showWorkpane1();
        revalidate();
        refreshQRBtn.setCursor(Cursor.getDefaultCursor());
      } else if ("download".equals(cmd)) {
        // 改变面板为下载二维码
        workpane1.removeAll();
        showWorkpane2();
      } else if ("return".equals(cmd)) {
        // Returning rebuilds the first page, which requests a new session and code instead of
        // reusing the earlier one.
        workpane2.removeAll();
        showWorkpane1();
      }
      // Runs after every command, including unknown ones.
      revalidate();
      repaint();
    }
  }
}
