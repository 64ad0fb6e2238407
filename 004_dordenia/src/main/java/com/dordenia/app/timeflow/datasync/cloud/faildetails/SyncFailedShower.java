/*
 * Keeps a single window that lists sync records that failed in either direction, loaded from the
 * receive and send failure directories. showFailedDetail opens the window with a waiting glass
 * pane if none is open. It then builds the model on the thread pool and swaps it into the window
 * on the Swing event thread. createModel reads the JSON array in each directory's reason.record
 * file and, for each entry, finds the subfolder named by its dataid. It converts that folder's
 * struct file and attachments through TimeFlowDataSyncUtil and fills two maps per direction keyed
 * by dataid. The instance's temporary directory receives extracted attachment files and is deleted
 * whenever the window closes.
 */
package com.dordenia.app.timeflow.datasync.cloud.faildetails;

import com.dordenia.app.timeflow.client.comp.offscream.TimeFlowListFrame;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * 同步失败详情的单实例，全局只有一个弹窗存在
 */
public class SyncFailedShower {
    private static Logger logger = OriLog.getLogger(SyncFailedShower.class);
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Created lazily by getInstance under the class lock, so only one instance exists and every
     * caller shares its window and temp path.
     */
    private static SyncFailedShower instance;
    /**
     * Null while no window exists; doAfterClose sets it back to null so the next showFailedDetail
     * call builds a new window.
     */
    private TimeFlowListFrame detailsFrame;
    /**
     * Built once, from the millisecond time at construction; because the instance is single, every
     * window in the process uses this same directory and it is recreated by later loads after each
     * close deletes it.
     */
    private String unstruDataPath = DordeniaDataUtils.DIR_DORDENIA_TEMP + File.separator +
            "timeflow" + File.separator + new Date().getTime() + File.separator;

    private SyncFailedShower() {
    }

    /**
     * synchronized so two threads calling for the first time cannot each construct an instance.
     */
    public synchronized static SyncFailedShower getInstance() {
        if (null == instance) {
            instance = new SyncFailedShower();
        }
        return instance;
    }

    /**
     * An existing open window is reused as is, but every call still starts a new background load,
     * so calling twice reloads the content.
     */
    public void showFailedDetail(final OBaseFrame mainFrame) {
        if (null == detailsFrame || detailsFrame.isClosed()) {
            OWaiting waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
            BasePanel glassPane = new BasePanel() {
            };
            waiting.setVisible(true);
            glassPane.setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
            // Three rows and columns of 30/40/30 percent put the waiting indicator in the centre
            // cell "cell 1 1".
            glassPane.setLayout(new MigLayout("",
                    "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
            Dimension size = waiting.getMinimumSize();
            waiting.setPreferredSize(size);
            glassPane.add(waiting, "cell 1 1");

            // The empty mouse, motion and key listeners make the glass pane the target of those
            // events, so clicks and keys do not reach the components beneath it while loading.
            glassPane.addMouseListener(new MouseAdapter() {
            });
            glassPane.addMouseMotionListener(new MouseMotionAdapter() {
            });
            glassPane.addKeyListener(new KeyAdapter() {
            });
            // Disabling focus traversal keys keeps Tab from moving focus off the glass pane.
            glassPane.setFocusTraversalKeysEnabled(false);
            // Requesting focus when shown makes key events land on the glass pane instead of on
            // content beneath it.
            glassPane.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent evt) {
                    ((JComponent) evt.getSource()).requestFocusInWindow();
                }
            });
            detailsFrame = DataSyncFailDetailsPane.createFrame(adapterUtil.getLocalString("TimeFlow_DataSync"), glassPane);
            detailsFrame.open();
            detailsFrame.lockFrame(mainFrame);
            // Deleting before close removes attachment files extracted by createModel; clearing
            // the field after close lets the next call open a fresh window.
            detailsFrame.setFrameExecuter(new OBaseFrameExecuter() {
                @Override
                public void doBeforeClose() {
                    OFileTool.deleteDirectory(unstruDataPath);
                }

                @Override
                public void doAfterClose() {
                    detailsFrame = null;
                }
            });
        }

        // File reading and JSON parsing run off the event thread; only the pane swap is posted
        // back with invokeLater.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final DataSyncFailDetailsModel model = createModel(unstruDataPath);
                final DataSyncFailDetailsPane pane = new DataSyncFailDetailsPane(model);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // If the window was closed while loading, doAfterClose has nulled the
                        // field and the loaded pane is discarded.
                        if (null == detailsFrame) {
                            return;
                        }
                        // removeAll clears the waiting glass pane from the workpane before the
                        // details pane is set.
                        detailsFrame.getWorkpane().removeAll();
                        detailsFrame.setPane(pane);
                        detailsFrame.revalidate();
                        detailsFrame.repaint();
                    }
                });
            }
        });
    }

    /**
     * Never throws for bad data: a missing directory or reason.record leaves that direction's maps
     * empty, and any Throwable while parsing a record stops that direction but keeps the entries
     * already loaded.
     */
    public DataSyncFailDetailsModel createModel(String unstruDataPath) {
        File receive = new File(TimeFlowConstants.TF_SYNC_RECEIVE_FAIL_PATH);
        File send = new File(TimeFlowConstants.TF_SYNC_SEND_FAIL_PATH);

        //穿越数据插入的失败缓存
        Map<String, TimeInfo> p2mDataCache = new HashMap<String, TimeInfo>();
        //同步数据插入的失败缓存
        Map<String, TimeInfo> m2pDataCache = new HashMap<String, TimeInfo>();
        //同步数据插入的失败原因缓存
        Map<String, Integer> m2pFailReasions = new HashMap<String, Integer>();
        //穿越数据插入的失败原因缓存
        Map<String, Integer> p2mFailReasions = new HashMap<String, Integer>();

        //处理从mobile到pc端的同步数据插入失败详情
        if (receive.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read; the
            // record then stays null and an error is logged.
            File[] files = receive.listFiles();
            File record = null;
            if (files != null) {
                for (File f : files) {
                    if ("reason.record".equals(f.getName())) {
                        record = f;
                        break;
                    }
                }
            }
            if (record == null) {
                logger.error("The reason.record is not found!");
            } else {//找到记录映射关系的文件，解析成功失败原因，加载对应的数据至内存
                try {
                    String recordStr = FileUtils.readFromFile(record.getAbsolutePath(), "UTF-8");
                    // The record is a JSON array of objects with "dataid" and "code"; each entry
                    // names a sibling folder holding one failed item.
                    JSONArray recordArr = new JSONArray(recordStr);
                    if (recordArr != null) {
                        for (int i = 0; i < recordArr.length(); i++) {
                            JSONObject obj = recordArr.getJSONObject(i);
                            handleReceiveData(obj, files, m2pDataCache, m2pFailReasions, unstruDataPath);
                        }
                    }
                } catch (Throwable ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }
        //处理从pc到mobile端的穿越数据插入失败详情
        if (send.exists()) {
            // Same steps as the receive side, filling the p2m maps from the send failure directory
            // instead.
            File[] files = send.listFiles();
            File record = null;
            if (files != null) {
                for (File f : files) {
                    if ("reason.record".equals(f.getName())) {
                        record = f;
                    }
                }
            }
            if (record == null) {
                logger.error("The reason.record is not found!");
            } else {
                //找到记录映射关系的文件，解析成功失败原因，加载对应的数据至内存
                try {
                    String recordStr = FileUtils.readFromFile(record.getAbsolutePath(), "UTF-8");
                    JSONArray recordArr = new JSONArray(recordStr);
                    if (recordArr != null) {
                        for (int i = 0; i < recordArr.length(); i++) {
                            JSONObject obj = recordArr.getJSONObject(i);
                            handleSendData(obj, files, p2mDataCache, p2mFailReasions, unstruDataPath);
                        }
                    }
                } catch (Throwable ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }

        // The constructor takes the send (p2m) maps first, then the receive (m2p) maps.
        DataSyncFailDetailsModel model = new DataSyncFailDetailsModel(p2mDataCache, p2mFailReasions, m2pDataCache, m2pFailReasions);
        return model;
    }

    //将mobile到Pc端（m2p）的数据解析到内存上
    private void handleReceiveData(JSONObject obj, File[] files, Map<String, TimeInfo> m2pDataCache,
                                   Map<String, Integer> m2pFailReasions, String unstruDataPath) {
        // For an entry {"dataid":"a1","code":3} it looks for directory a1 in the listing, parses
        // a1/struct as JSON, passes every other regular file in a1 as attachments, and on success
        // stores a1 to the TimeInfo and a1 to 3. A missing folder or struct file skips the entry
        // silently.
        if (obj != null) {
            String dataId = obj.optString("dataid");
            int code = obj.optInt("code");
            File folder = null;
            for (File f : files) {
                if (f.isDirectory() && f.getName().equals(dataId)) {
                    folder = f;
                    break;
                }
            }
            if (folder != null) {
                File[] datas = folder.listFiles();
                File srcData = null;
                List<File> zipList = new ArrayList<File>();
                if (datas != null) {
                    for (File d : datas) {
                        // Only the exact name "struct" is the record body; subdirectories inside
                        // the folder are neither body nor attachment.
                        if ("struct".equals(d.getName())) {
                            srcData = d;
                        } else if (d.isFile()) {
                            zipList.add(d);
                        }
                    }
                }
                if (srcData != null) {
                    try {
                        String srcDataStr = FileUtils.readFromFile(srcData.getAbsolutePath(), "UTF-8");
                        JSONObject dataBody = new JSONObject(srcDataStr);
                        if (dataBody != null) {
                            // May write attachment files under unstruDataPath, which is why that
                            // directory is deleted when the window closes.
                            TimeInfo timeFlowInfo = TimeFlowDataSyncUtil.jsonToInfoSnippet(dataBody, zipList, unstruDataPath);
                            // Data and reason are stored together or not at all, so both maps
                            // always hold the same keys.
                            if (timeFlowInfo != null) {
                                m2pDataCache.put(dataId, timeFlowInfo);
                                m2pFailReasions.put(dataId, code);
                            }
                        }
                    } catch (Exception ex) {
                        // A failure here is logged and only this entry is lost; createModel
                        // continues with the next record entry.
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }
        }
    }

    //将pc到mobile端（p2m）的数据解析到内存上
    private void handleSendData(JSONObject obj, File[] files, Map<String, TimeInfo> p2mDataCache,
                                Map<String, Integer> p2mFailReasions, String unstruDataPath) {
        // Same lookup and parsing as handleReceiveData, storing into the p2m maps.
        if (obj != null) {
            String dataId = obj.optString("dataid");
            int code = obj.optInt("code");
            File folder = null;
            for (File f : files) {
                if (f.isDirectory() && f.getName().equals(dataId)) {
                    folder = f;
                    break;
                }
            }
            if (folder != null) {
                File[] datas = folder.listFiles();
                File srcData = null;
                List<File> zipList = new ArrayList<File>();
                if (datas != null) {
                    for (File d : datas) {
                        if ("struct".equals(d.getName())) {
                            srcData = d;
                        } else if (d.isFile()) {
                            zipList.add(d);
                        }
                    }
                }
                if (srcData != null) {
                    try {
                        String srcDataStr = FileUtils.readFromFile(srcData.getAbsolutePath(), "UTF-8");
                        JSONObject dataBody = new JSONObject(srcDataStr);
                        if (dataBody != null) {
                            TimeInfo timeFlowInfo = TimeFlowDataSyncUtil.jsonToInfoSnippet(dataBody, zipList, unstruDataPath);
                            if (timeFlowInfo != null) {
                                p2mDataCache.put(dataId, timeFlowInfo);
                                p2mFailReasions.put(dataId, code);
                            }
                        }
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }
        }
    }
}
