/*
 * Shows a frame listing one module's business records whose cloud sync failed, split into received
 * and sent records. showFailedDetail opens the frame with a waiting panel, then builds the model
 * on a pool thread. createModel fetches the failed records, parses each record's JSON content into
 * a TimeInfo through TimeFlowDataSyncUtil, and stores it and its failure code under the record's
 * data id. The finished pane is swapped in on the Swing event thread. The single instance shares
 * the frame reference and one temporary directory; closing the frame deletes that directory and
 * clears the reference.
 */
package com.dordenia.app.timeflow.datasync.cloud.faildetails;

import com.dordenia.app.timeflow.client.comp.offscream.TimeFlowListFrame;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.entity.FailBsnData;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class SyncFailedShower {
	private static Logger logger = OriLog.getLogger(SyncFailedShower.class);
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private static SyncFailedShower instance;
	
	/**
	 * Frame currently shown, or null; doAfterClose resets it, and the background task checks it on
	 * the event thread before installing its pane.
	 */
	private TimeFlowListFrame detailsFrame;
	
	/**
	 * Evaluated once when the singleton is built, so every parse and the delete on close use one
	 * folder, named by the creation time in milliseconds, for the life of the process.
	 */
	private String unstruDataPath = DordeniaDataUtils.DIR_DORDENIA_TEMP + File.separator 
			+ "timeflow" + File.separator + new Date().getTime()+ File.separator;

	private SyncFailedShower() {
	}

	public static synchronized SyncFailedShower getInstance() {
		if (instance == null) {
			instance = new SyncFailedShower();
		}
		return instance;
	}
	
	public void showFailedDetail(OBaseFrame mainFrame){
		// A new frame is built only when none is open; if one is already open, the model is still
		// rebuilt below and replaces the current pane.
		if(detailsFrame == null || detailsFrame.isClosed() ){
			OWaiting waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
			BasePanel glassPane = new BasePanel(){
			};
			waiting.setVisible(true);
			glassPane.setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
			glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
			waiting.setPreferredSize(waiting.getMinimumSize());
			glassPane.add(waiting, "cell 1 1");
			// Registering listeners, even empty ones, makes the panel the target of mouse and key
			// events over it, so they do not reach the components beneath while loading.
			glassPane.addMouseListener(new MouseAdapter() {
			});
			glassPane.addMouseMotionListener(new MouseMotionAdapter() {
			});
			glassPane.addKeyListener(new KeyAdapter() {
			});

			// Tab and Shift+Tab then arrive as key events on the panel instead of moving focus
			// away.
			glassPane.setFocusTraversalKeysEnabled(false);
			
			detailsFrame = DataSyncFailDetailsPane.createFrame(adapterUtil.getLocalString("TimeFlow_DataSync"), glassPane);
			detailsFrame.open();
			detailsFrame.lockFrame(mainFrame);
			detailsFrame.setFrameExecuter(new OBaseFrameExecuter() {
				@Override
				public void doBeforeClose() {
					OFileTool.deleteDirectory(unstruDataPath);
				}
				
				@Override
				public void doAfterClose() {
					// Clearing the reference lets the next call build a fresh frame and makes a
					// still-running load discard its result.
					detailsFrame = null;
				}
			});
		}
		// Fetching and parsing run off the event thread so the waiting panel stays responsive;
		// only the Swing updates are posted back.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				DataSyncFailDetailsModel model = createModel(unstruDataPath);
				DataSyncFailDetailsPane pane = new DataSyncFailDetailsPane(model);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// detailsFrame is read here on the event thread, not captured earlier, so
						// a frame closed during loading is left untouched.
						if (null == detailsFrame) {
							return;
						}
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
	 * A null list from the service gives a model with four empty maps.
	 */
	public DataSyncFailDetailsModel createModel(String unstruDataPath){
		String moduleId = "a3447940-3682-1350-c354-47e751052";
		List<FailBsnData> failDatas = CloudDataSyncService.getInstance().getFailBsnDataByModuleId(moduleId);
		List<FailBsnData> receiveFailDatas = new ArrayList<FailBsnData>();
		List<FailBsnData> sendFailDatas = new ArrayList<FailBsnData>();
		if(failDatas != null){
			for (FailBsnData data : failDatas) {
				// Records with direction DOWN count as received and fill the m2p maps; every other
				// direction, including null, fills the p2m maps.
				if(data.getDirect() == FailBsnData.LoadDirection.DOWN){
					receiveFailDatas.add(data);
				} else {
					sendFailDatas.add(data);
				}
			}
		}
		
		Map<String, TimeInfo> p2mDataCache = new HashMap<String,TimeInfo>();
		Map<String, TimeInfo> m2pDataCache = new HashMap<String,TimeInfo>();
		// Each failure-code map shares keys with its data cache: an id is in both or in neither. A
		// duplicate data id keeps the later record.
		Map<String, Integer> m2pFailReasions = new HashMap<String,Integer>();
		Map<String, Integer> p2mFailReasions = new HashMap<String,Integer>();
		for (FailBsnData data : receiveFailDatas) {
			handleReceiveData(data, m2pDataCache, m2pFailReasions, unstruDataPath);
		}
		for (FailBsnData data : sendFailDatas) {
			handleSendData(data, p2mDataCache, p2mFailReasions, unstruDataPath);
		}
		
		DataSyncFailDetailsModel model = new DataSyncFailDetailsModel(p2mDataCache, p2mFailReasions,
				m2pDataCache, m2pFailReasions);
		return model;
	}

	/**
	 * Content that is not valid JSON is logged and skipped, and content that yields a null
	 * TimeInfo is dropped, so the maps can hold fewer entries than there are failed records.
	 */
	private void handleReceiveData(FailBsnData failData,Map<String, TimeInfo> m2pDataCache,
					Map<String, Integer> m2pFailReasions, String unstruDataPath) {
		String dataId  = failData.getDataId();
		int code = failData.getFailReason();
		String content = failData.getContent();
		JSONObject dataBody;
		try {
			dataBody = new JSONObject(content);
			if (dataBody != null) {
				TimeInfo timeFlowInfo = TimeFlowDataSyncUtil.jsonToInfoSnippet(dataBody, null,
						unstruDataPath);
				if (timeFlowInfo != null) {
					m2pDataCache.put(dataId, timeFlowInfo);
					m2pFailReasions.put(dataId, code);
				}
			}
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Same steps as handleReceiveData, filling the p2m maps for sent records.
	 */
	private void handleSendData(FailBsnData failData,Map<String, TimeInfo> p2mDataCache,
					Map<String, Integer> p2mFailReasions, String unstruDataPath) {
		String dataId  = failData.getDataId();
		int code = failData.getFailReason();
		String content = failData.getContent();
		JSONObject dataBody;
		try {
			dataBody = new JSONObject(content);
			if (dataBody != null) {
				TimeInfo timeFlowInfo = TimeFlowDataSyncUtil.jsonToInfoSnippet(dataBody, null,
						unstruDataPath);
				if (timeFlowInfo != null) {
					p2mDataCache.put(dataId, timeFlowInfo);
					p2mFailReasions.put(dataId, code);
				}
			}
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
}
