/*
 * Static helpers for the recycle bin: a shared map of open viewer frames keyed by record id,
 * confirm and alert dialogs that lock a parent frame, launchers for the deleted-record viewer and
 * for explorer actions, and formatting of retention days. The shorter dialog overloads use
 * RecycleBinCache's main frame as parent. showDeletedISViewer adds to the frame map and removes
 * its entry when the editor reports event type 3, while MainPanel closes frames whose records are
 * gone.
 */
package com.dordenia.app.recyclebin.util;

import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.recyclebin.RecycleBinCache;
import com.dordenia.app.recyclebin.RecycleBinConstants;
import com.dordenia.app.recyclebin.event.ConfirmCallBack;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RecycleBinTool {
	private static final long ONEDAY_TIME = 24 * 60 * 60 * 1000;
	/**
	 * Pattern "#" prints a number with no decimals; only whole values reach it here.
	 */
	private static DecimalFormat df = new DecimalFormat("#");

	private static HashMap<String, OBaseFrame> mapOpenFrames = new HashMap<>();

	/**
	 * A null id or frame is ignored; a repeated id replaces the earlier frame.
	 */
	public static void putOpenFrame(String id, OBaseFrame baseFrame) {
		if (id == null || baseFrame == null) {
			return;
		}
		mapOpenFrames.put(id, baseFrame);
	}

	public static OBaseFrame getOpenFrame(String id) {
		return mapOpenFrames.get(id);
	}

	/**
	 * Returns the map itself, so callers see and change the same entries.
	 */
	public static HashMap<String, OBaseFrame> getAllOpenFrame() {
		return mapOpenFrames;
	}

	public static void removeOpenFrame(String id) {
		mapOpenFrames.remove(id);
	}

	/**
	 * Closes each frame but leaves its entry in the map; clearCache empties the map.
	 */
	public static void closeAllOpenFrames() {
		Set<String> keySet = mapOpenFrames.keySet();
		OBaseFrame frame = null;
		for (String id : keySet) {
			frame = mapOpenFrames.get(id);
			if (frame != null) {
				frame.close();
			}
		}
	}

	public static void clearCache() {
		mapOpenFrames.clear();
	}

	public static OConfirmFrame confirm(String msg, ConfirmCallBack callback) {
		return confirm(RecycleBinCache.getMainFrame(), OConfirmFrame.ConfirmType.CONFIRM, msg, callback);
	}

	public static OConfirmFrame confirm(OConfirmFrame.ConfirmType confirmtype, String msg, ConfirmCallBack callback) {
		return confirm(RecycleBinCache.getMainFrame(), confirmtype, msg, callback);
	}

	/**
	 * The parent supplies the frame class, icon and window mode; the dialog opens first and then
	 * locks that parent.
	 */
	public static OConfirmFrame confirm(OBaseFrame parentFrame, OConfirmFrame.ConfirmType confirmtype, String msg, ConfirmCallBack callback) {
		OConfirmFrame confirmFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg, confirmtype, new boolean[] { true, true, false }) {
			// callback.ok runs only after the base dialog's own OK handling; other buttons call
			// nothing on the callback.
			@Override
			public void btnOkClick() {
				super.btnOkClick();
				callback.ok();
			}
		};

		confirmFrame.setFrameIcon(parentFrame.getFrameIcon());
		if (parentFrame.isShowInWindow()) {
			confirmFrame.setShowInWindow(true);
		}
		confirmFrame.open();
		confirmFrame.lockFrame(parentFrame);
		return confirmFrame;
	}

	public static void alert(String msg) {
		alert(RecycleBinCache.getMainFrame(), msg, OConfirmFrame.ConfirmType.WARN);
	}

	public static void alert(String msg, OConfirmFrame.ConfirmType confirmtype) {
		alert(RecycleBinCache.getMainFrame(), msg, confirmtype);
	}

	public static void alert(OBaseFrame parentFrame, String msg, OConfirmFrame.ConfirmType confirmtype) {
		OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg, confirmtype);

		alertFrame.setFrameIcon(parentFrame.getFrameIcon());
		if (parentFrame.isShowInWindow()) {
			alertFrame.setShowInWindow(true);
		}
		alertFrame.open();
		alertFrame.lockFrame(parentFrame);
	}

	public static void showDeletedISViewer(IsView isView) {
		String id = isView.getId();

		// A viewer already open for this id is brought forward instead of building a second one.
		OBaseFrame openFrame = RecycleBinTool.getOpenFrame(id);
		if (openFrame != null) {
			openFrame.active();
			return;
		}

		OISEditorFactory factory = new OISEditorFactory();
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		initdata.put("isviews", isView);
		initdata.put("inhertitle_name", isView.get("fullpathname"));
		initdata.put("infocat_name", isView.get("infocatname"));

		// The editor opens in OPEN_DELETED mode, seeded with the record and its path and category
		// names.
		ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.OPEN_DELETED, initdata);

		editor.setFrameClass("OriRecycleBin");
		editor.setFrameIcon(RecycleBinConstants.FRAME_ICON);
		editor.setFrameOwner(RecycleBinCache.getMainFrame());
		if (editor == null)
			return;

		putOpenFrame(id, editor);

		// Event type 3 drops the id from the map, so a later call builds a fresh viewer.
		factory.getOISEditorView().addISEditorListener(editorEvent -> {
			if (3 == editorEvent.getType()) {
				removeOpenFrame(id);
			}
		});

		editor.open();
	}

	/**
	 * Does nothing when the id is missing from the info cache; otherwise sends OriExplorer a
	 * perceptAction "open" for that one id under percpath.
	 */
	public static void showISViewer(String id, String percpath) {
		InfoSelect selectInfoFromCache = OISEditorProcessor.selectInfoFromCache(id);
		if (selectInfoFromCache == null) {
			return;
		}

		// 打开ISViewer
		List<String> ids = new ArrayList<>();
		ids.add(id);
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("percpath", percpath);
		msg.put("actiontype", "open");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("ids", ids);
		msg.put("data", data);
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);

	}

	/**
	 * Sends the same action as showISViewer, but with only percpath and no action type or ids.
	 */
	public static void openExplorerApp(String percpath) {
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("percpath", percpath);
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);
	}

	/**
	 * Rounds up to whole days: 36 hours (129,600,000 ms) gives 1.5, floor 1, remainder 0.5, so
	 * "2"; exactly 48 hours gives "2"; anything under one day, zero and negative included, gives
	 * "<1". The localized unit follows after a space.
	 */
	public static String getRetentionDays(long time) {
		String unit = " " + UIAdapterUtil.getInstance().getLocalString("Show_Day");
		double days = Double.parseDouble(time + "") / ONEDAY_TIME;
		if (days < 1) {
			return "<1" + unit;
		}

		double absDays = Math.floor(days);
		double offDays = days - absDays;
		if (offDays == 0) {
			return df.format(absDays) + unit;
		} else {
			return df.format(absDays + 1) + unit;
		}
	}
}
