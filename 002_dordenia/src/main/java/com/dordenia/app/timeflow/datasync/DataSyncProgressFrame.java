/*
 * Shows the progress of a data sync between the PC and a mobile device in an internal frame. Each
 * DataSyncEvent passed to dataSyncProgress becomes one of three layouts: a running view with the
 * PC, point and mobile picture and a cancel button; a single message with an OK button; or a
 * completion view with a result line and, when there are failures, a details button. On completion
 * it matches failed PC-to-mobile ids against p2mAllDataCache, fills the maps that
 * createFailDetailsModel hands to the details pane, and copies attachments to temp files. The flag
 * field stops event handling after a cancel, and clear(), run before the frame closes, deletes the
 * files the cached snippets point at and empties every map.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.timeflow.client.comp.offscream.TimeFlowListFrame;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * desc	    : 数据同步（长时间操作）信息窗口，用于展示同步进度。
 */
public class DataSyncProgressFrame extends ONormalFrame {
  protected static Logger logger = OriLog.getLogger(DataSyncProgressFrame.class);

  private UIAdapterUtil mUIAdapter;
  /**
   * Used only to abort the running sync from a pool thread when the close button is clicked.
   */
  private MSICDataSynchronizer dataSynchronizer;
  /**
   * 流程面板
   */
  private JPanel workpane;

  /**
   * 进度信息展示面板
   */
  private JLabel buspane;

  /**
   * 同步结果信息
   */
  private JLabel resultpane;

  /**
   * 组件之间的空白空间
   */
  private int space;
  /**
   * 流程图面板
   */
  private JPanel picpane;

  /**
   * 是否继续处理同步进度事件，点击取消后为 false
   */
  private boolean flag;
  /**
   * 关闭（取消）按钮
   */
  private OButtonEx closeBtn = super.getBtnClose();

  /**
   * Details button, hidden in init and shown only when a completion event reports at least one
   * failure.
   */
  private OButtonEx detailBtn = super.getBtnNo();

  /**
   * 完成时的图标
   */
  private BufferedImage completeIcon;
  /**
   * 异常时的图标
   */
  private BufferedImage exceptionIcon;

  /**
   * 临时生成的文件
   */
  private List<File> tmpFiles = new ArrayList<File>();
  /**
   * pc 到移动端的全部缓存列表数据
   */
  private Map<String,InfoSnippet> p2mAllDataCache = new HashMap<String,InfoSnippet>();
  /**
   * pc 到移动端同步失败的缓存列表数据
   */
  private Map<String,InfoSnippet> p2mDataCache = new HashMap<String,InfoSnippet>();
  /**
   * 移动端到pc的缓存列表数据
   */
  private Map<String,InfoSnippet> m2pDataCache = new HashMap<String,InfoSnippet>();
  /**
   * 移动端到pc的失败信息
   */
  private Map<String,Integer> m2pFailReasions = new HashMap<String,Integer>();
  /**
   * pc 到移动端的失败信息
   */
  private Map<String,Integer> p2mFailReasions = new HashMap<String,Integer>();

  /**
   * The frame starts empty: the work pane gets no content until the first dataSyncProgress call
   * picks a layout.
   */
  public DataSyncProgressFrame(MSICDataSynchronizer dataSynchronizer) {
    super("", "", true, new boolean[]{false, true, true});
    this.dataSynchronizer = dataSynchronizer;
    init();
  }

  private void init() {
    // 详细信息按钮默认不显示
    getBtnNo().setVisible(false);
    // Starting true lets progress events render until the user cancels.
    flag = true;
    mUIAdapter = UIAdapterUtil.getInstance();

    setTitle(mUIAdapter.getLocalString("TimeFlow_DataSync"));
    setFrameClass("TimeFlowFrame");
    setMaximizable(false);
    // The frame's own close control stays disabled while the sync runs; showCloseButton and
    // showDetailButton enable it once a final message is shown.
    setCloseButtonEnabled(false);
    setIconifiable(false);
    setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
    Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").height);
    setSize(size);

    /**
     * 流程面板初始化
     */
    workpane = new JPanel();
    space = mUIAdapter.getGlobalBaseSize("SPACING");

    // Gaps scale with the global spacing unit, so with SPACING 5 the horizontal gap is 40 and the
    // vertical gap is 20.
    BorderLayout borderLayout = new BorderLayout(space * 8, space * 4);
    workpane.setLayout(borderLayout);
    workpane.setBackground(Color.WHITE);
    workpane.setVisible(true);
    setWorkPane(workpane);

    // The same listener stays on the button after its text changes to close or OK, so every click
    // clears flag and requests an abort.
    closeBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Clearing flag first makes later progress events be ignored, so the view stops updating
        // even before abortSync returns; the abort itself runs on the thread pool, not on the
        // listener's thread.
        flag = false;
        FixedThreadPool.getInstance().execute(new AbortSyncJob());
      }
    });

    detailBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The model is built on each click from the maps as they are at that moment, so it shows
        // the failures recorded by the last completion event.
        DataSyncFailDetailsModel model = createFailDetailsModel();
        DataSyncFailDetailsPane pane = new DataSyncFailDetailsPane(model);
        TimeFlowListFrame detailsFrame = DataSyncFailDetailsPane.createFrame(mUIAdapter.getLocalString("TimeFlow_DataSync"), pane);
        detailsFrame.open();
        detailsFrame.lockFrame(DataSyncProgressFrame.this);
      }
    });

    /**
     * 流程图面板初始化
     */
    picpane = new picPanel();

    OBaseFrameExecuter executer = new OBaseFrameExecuter() {
      public void doBeforeClose() {
        // Deletes the temp copies and empties all caches before the frame goes away.
        clear();
      }

      public void doAfterClose() {

      }
    };
    setFrameExecuter(executer);
  }

  /**
   * 显示执行流程的取消按钮
   */
  private void showCancelButton() {
    // Callers rebuild buspane just before this call; the running layout stacks an empty
    // placeholder, the picture and the progress text from top to bottom.
    closeBtn.setText(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_cancelWarn"));
    workpane.removeAll();
    workpane.add(new JLabel(), BorderLayout.NORTH);
    workpane.add(picpane, BorderLayout.CENTER);
    workpane.add(buspane, BorderLayout.SOUTH);
    workpane.revalidate();
    workpane.repaint();
  }

  /**
   * 显示 立即关闭 按钮
   * @param text    关闭按钮显示的文本信息
   */
  private void showCloseButton(String text) {
    // Empty labels in the west and east slots make BorderLayout apply its horizontal gap on both
    // sides of the message.
    closeBtn.setText(text);
    setCloseButtonEnabled(true);
    workpane.removeAll();
    workpane.add(new JLabel(), BorderLayout.WEST);
    workpane.add(buspane, BorderLayout.CENTER);
    workpane.add(new JLabel(), BorderLayout.EAST);
    workpane.revalidate();
    workpane.repaint();
  }

  /**
   * 显示 详细信息 和 立即关闭 按钮
   * @param text  关闭按钮显示的文本信息
   */
  private void showDetailButton(String text) {

    // The completion branch sets the button's visibility just before this call, so the details
    // text is set only when failures exist.
    if (detailBtn.isVisible()) {
      detailBtn.setText(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Details"));
    }

    closeBtn.setText(text);
    setCloseButtonEnabled(true);
    workpane.removeAll();
    JPanel panel = new JPanel();
    panel.setOpaque(false);
    // Two columns of 30% and 70% and two equal rows: the tip sits at the bottom of the top row and
    // the result at the top of the bottom row, so the two lines meet in the middle of the right
    // column.
    panel.setLayout(new MigLayout("insets 0", "[30%][70%]", "[50%][50%]"));
    panel.add(buspane, "cell 1 0,bottom");
    // Needs buspane to carry an icon, which the completion branch sets; icon width plus the
    // icon-text gap lines the result text up under the tip text, so a 32-pixel icon with SPACING 5
    // gives a gap of 42.
    int width = buspane.getIcon().getIconWidth() + space * 2;
    panel.add(resultpane, "cell 1 1,top,gapleft " + width);

    workpane.add(panel, BorderLayout.CENTER);
    workpane.revalidate();
    workpane.repaint();
  }

  /**
   * desc			:数据同步进度展示图
   */
  public void dataSyncProgress(DataSyncEvent event) {
    // Type 0 turns handling back on, so a new sync after a cancel updates the view again.
    if (event.getEventType() == 0) {
      flag = true;
    }

    // Type 2 is completion, type 3 is a final message shown with OK, and any other type is running
    // progress whose data is a String.
    if (flag) {
      String alertMsg = "";
      String alertMsg1 = "";
      if (event.getEventType() == 2) {
        alertMsg = mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_complete");
        // Completion data is cast to a HashMap; if its "pctomobile" entry is absent, failSumOut
        // stays 0.
        HashMap<String, Object> hm = (HashMap<String, Object>) event.getData();
        JSONArray pcToMobile = (JSONArray) hm.get("pctomobile");
        int failSumIn = 0;
        int failSumOut = 0;
        try {
          // Mobile-to-PC failures are counted from the entries already in m2pFailReasions when the
          // event arrives; this method adds none.
          failSumIn = m2pFailReasions.size();
          if (pcToMobile != null) {
            for (int i = 0; i < pcToMobile.length(); i++) {
              JSONObject obj = pcToMobile.getJSONObject(i);
              int code = obj.optInt("code");
              // Any non-zero code counts as a failure, so codes [0, 3, 0, -1] give failSumOut 2.
              if (code != 0) {
                failSumOut++;
                // Keyed by dataid, so a repeated id is stored once here but still counted twice in
                // failSumOut.
                p2mFailReasions.put(obj.optString("dataid"), 1);
                // pc 到移动端的全部数据中查找失败项
                InfoSnippet info = p2mAllDataCache.get(obj.optString("dataid"));
                // A failed id with no entry in p2mAllDataCache is counted and recorded in
                // p2mFailReasions but gets no snippet in p2mDataCache.
                if (info != null) {
                  p2mDataCache.put(obj.optString("dataid"), info);
                  // The attached file is copied to a temp name "open-<millis>-<index>.<ext>" and the
                  // snippet is repointed at the copy. For example, "a.PDF" becomes
                  // "open-<millis>-<index>.pdf". clear() later deletes that copy, not the user's original.
                  if (info.getUnstruData() != null && info.getUnstruData().getPath() != null && !info.getUnstruData().getPath().trim().equals("")) {
                    try {
                      String format = OFileTool.getExtensionName(info.getUnstruData().getPath()).toLowerCase();
                      String newPath = TimeFlowClientConstants.TIMEFLOW_TEMP + "open-" + new Date().getTime() + "-" + i + "." + format;
                      OFileTool.copyFile(new File(info.getUnstruData().getPath()), new File(newPath));
                      info.getUnstruData().setPath(newPath);
                    } catch (Exception ce) {
                      ce.printStackTrace();
                    }
                  }
                }
              }
            }
          }
        } catch (Exception e) {
          // An exception stops the loop, but the failures counted before it still go into the
          // total.
          e.printStackTrace();
        }
        // For example, 1 mobile-to-PC failure and 2 PC-to-mobile failures give a sum of 3, which
        // is formatted into the localized failure message.
        int sum = failSumIn + failSumOut;
        if (sum > 0) {
          detailBtn.setVisible(true);
          alertMsg1 = String.format(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_Failure"), sum);
          logger.info("sync fail -- mobile to pc : " + m2pFailReasions);
          logger.info("sync fail -- mobile to pc data : " + m2pDataCache);
          logger.info("sync fail -- pc to mobile :" + p2mFailReasions);
          logger.info("sync fail -- pc to mobile data : " + p2mDataCache);
        } else {
          detailBtn.setVisible(false);
          alertMsg1 = mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_Success");
        }
        // 同步结果信息
        resultpane = new JLabel(alertMsg1);
        // A new result label is made on each completion event, and showDetailButton places that
        // newest label.
        resultpane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));

        // 设置信息内容
        buspane = new JLabel(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_Tip"));
        buspane.setFont(mUIAdapter.getGlobalFont("BODY_FONT"));
        buspane.setIcon(new ImageIcon(mUIAdapter.getGlobalImage("/basic/dialog/ok.png")));
        buspane.setIconTextGap(space * 2);
        showDetailButton(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_closeWarn"));
      } else {
        if (event.getEventType() == 3) {
          // Type 3 data is cast to String, and the information icon marks it as a final message
          // rather than progress.
          alertMsg = (String) event.getData();

          // 设置信息内容
          buspane = new JLabel(alertMsg);
          buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
          buspane.setIcon(new ImageIcon(mUIAdapter.getGlobalImage("/basic/dialog/information.png")));
          buspane.setIconTextGap(space * 2);

          // 失败关闭按钮文本为确定
          showCloseButton(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_OK"));
        } else {
          alertMsg = (String) event.getData();

          // 设置信息内容
          buspane = new JLabel("<html>" + alertMsg + "<br><br></html>");
          buspane.setHorizontalAlignment(SwingConstants.CENTER);
          buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
          showCancelButton();
        }
      }
    }
  }

  /**
   * 构造数据同步失败的详细信息对象
   *
   * @return 返回数据同步失败的详细信息对象
   */
  public DataSyncFailDetailsModel createFailDetailsModel() {
    // Passes this frame's four maps as they stand when the method is called.
    DataSyncFailDetailsModel model = new DataSyncFailDetailsModel(p2mDataCache,
            p2mFailReasions, m2pDataCache, m2pFailReasions);
    return model;
  }

  /**
   *  流程图面板：电脑、进度点和手机图标
   */
  class picPanel extends JPanel {

    private BufferedImage pcIcon;
    private Image pointIcon;
    private BufferedImage mobileIcon;

    public picPanel() {
      loadRes();
    }

    /**
     * Adds the PC, point and mobile icons in that order to the panel's default flow layout, and
     * makes the panel transparent so the white work pane shows behind them.
     */
    private void loadRes() {
      pcIcon = (BufferedImage) mUIAdapter.getLocalImage("/timeflow/content/datasync/pc.png");
      pointIcon = mUIAdapter.getLocalImage("/timeflow/content/datasync/point.gif");
      mobileIcon = (BufferedImage) mUIAdapter.getLocalImage("/timeflow/content/datasync/mobile.png");

      JLabel jl = new JLabel();
      jl.setIcon(new ImageIcon(pcIcon));

      JLabel jl2 = new JLabel();
      jl2.setIcon(new ImageIcon(pointIcon));

      JLabel jl3 = new JLabel();
      jl3.setIcon(new ImageIcon(mobileIcon));

      add(jl);
      add(jl2);
      add(jl3);
      setOpaque(false);
    }
  }

  public boolean getFlag() {
    return flag;
  }

  public List<File> getTmpFiles() {
    return tmpFiles;
  }

  public Map<String, Integer> getM2pFailReasions() {
    return m2pFailReasions;
  }

  public Map<String, Integer> getP2mFailReasions() {
    return p2mFailReasions;
  }

  public Map<String, InfoSnippet> getM2pDataCache() {
    return m2pDataCache;
  }

  public Map<String, InfoSnippet> getP2mDataCache() {
    return p2mDataCache;
  }

  public Map<String, InfoSnippet> getP2mAllDataCache() {
    return p2mAllDataCache;
  }

  /**
   * 清空数据，删除临时文件
   */
  public void clear() {
    // For each cached snippet with a non-blank path, the file at that path is deleted if it
    // exists, covering both the mobile-to-PC and the PC-to-mobile caches.
    for (Map.Entry<String, InfoSnippet> entry : m2pDataCache.entrySet()) {
      UnstruData data = entry.getValue().getUnstruData();
      if (data != null && data.getPath() != null && !data.getPath().trim().equals("")) {
        File file = new File(data.getPath());
        if (file.exists()) {
          file.delete();
        }
      }
    }
    for (Map.Entry<String, InfoSnippet> entry : p2mDataCache.entrySet()) {
      UnstruData data = entry.getValue().getUnstruData();
      if (data != null && data.getPath() != null && !data.getPath().trim().equals("")) {
        File file = new File(data.getPath());
        if (file.exists()) {
          file.delete();
        }
      }
    }
    // Empties every map and the temp-file list, so the next completion starts with no recorded
    // failures.
    m2pDataCache.clear();
    m2pFailReasions.clear();
    p2mAllDataCache.clear();
    p2mDataCache.clear();
    p2mFailReasions.clear();
    tmpFiles.clear();
  }

  /**
   * Calls abortSync on the synchronizer given to the constructor; the close button submits it to
   * FixedThreadPool.
   */
  class AbortSyncJob implements Runnable {
    @Override
    public void run() {
      dataSynchronizer.abortSync();
    }
  }
}
