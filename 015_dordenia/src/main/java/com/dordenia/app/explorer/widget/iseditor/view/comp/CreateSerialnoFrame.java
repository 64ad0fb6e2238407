/*
 * Shows a waiting pane while a background thread creates new serial-number entries, or loads ones
 * given by the caller, under the view with the highest serial number. The constructor reads every
 * input from the data map, picks that base view id, and starts the thread. The thread builds each
 * new entry through the processor, looks up its view, and appends it to the caller's list. It then
 * closes the frame and calls doAfterClose, so a caller gets its results by overriding that hook
 * and reading getIsViews.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateSerialnoFrame extends ONormalFrame {

	/**
	 * Keys read from the constructor's data map.
	 */
	public static final String LOADED_ISVIEWS = "loadedIsviews";
	public static final String ISVIEWS = "isviews";
	public static final String FILETYPE = "filetype";
	public static final String FILEPATHS = "filepaths";
	public static final String LOADIS = "loadis";

	private OWaiting waiting;

	private String isid;
	private String filetype;
	private List<String> filepaths;
	private List<IsView> isViews;
	private List<IsView> listLoadIsviews;
	private UIAdapterUtil adapter;
	private boolean loadis;

	public CreateSerialnoFrame(Map<String, Object> data) {
		super("", "OISEditor", false, null);
		this.setSize(700, 300);
		this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
		this.setIconifiable(false);
		this.setMaximizable(false);
		adapter = UIAdapterUtil.getInstance();
		setTitle(adapter.getLocalString("ISEditor_CreateSerialno_Title"));

		// ISVIEWS must be present and non-empty: when no view carries a serial number the first
		// element is taken, so an empty list fails here.
		isViews = (List<IsView>) data.get(ISVIEWS);

		IsView isView = this.getMaxSerialno(isViews);
		if (isView == null) {
			isView = isViews.get(0);
		}

		this.isid = isView.getId();

		Object objFiletype = data.get(FILETYPE);
		// A missing or empty file type leaves filetype null.
		if (objFiletype != null && !objFiletype.toString().isEmpty()) {
			this.filetype = objFiletype.toString();
		}

		this.filepaths = new ArrayList<String>();

		Object objFilepath = data.get(FILEPATHS);
		if (objFilepath != null) {
			// Only ArrayList instances and non-empty strings are taken; any other value leaves
			// filepaths empty, which later selects the file-type branch.
			if (objFilepath instanceof ArrayList<?>) {
				List<String> paramFilepaths = (ArrayList<String>) objFilepath;
				filepaths.addAll(paramFilepaths);
			} else if (objFilepath instanceof String && !objFilepath.toString().isEmpty()) {
				filepaths.add(objFilepath.toString());
			}
		}

		Object objLoadis = data.get(LOADIS);
		if (objLoadis != null && !objLoadis.toString().isEmpty()) {
			// When present, LOADIS must hold a Boolean, since the cast fails on any other type.
			this.loadis = (Boolean) objLoadis;
		} else {
			this.loadis = false;
		}

		Object objLoadedIsviews = data.get(LOADED_ISVIEWS);
		if (objLoadedIsviews != null && !objLoadedIsviews.toString().isEmpty()) {
			this.listLoadIsviews = (List<IsView>) objLoadedIsviews;
		}

		waiting = new OWaiting(adapter.getLocalString("ISEditor_CreateSerialno_Tip_Waiting"));
		this.setWorkPane(waiting);

		// The work runs off the constructor's thread, so the frame can show the waiting pane while
		// the processor calls run.
		CreateSerialnoThread t = new CreateSerialnoThread();
		t.setName("CreateSerialnoThread");
		t.start();
	}

	/**
	 * Chooses among three modes: load each view in listLoadIsviews, create one entry from filetype
	 * when there are no paths, or create one entry per file path. For every new id only the first
	 * matching view is kept, and an id with no views adds nothing.
	 */
	class CreateSerialnoThread extends Thread {
		@Override
		public void run() {
			log.info("Start CreateSerialnoThread");
			List<IsView> listViewsByIds = new ArrayList<IsView>();
			
			String newIsid = "";
			if (loadis) {
				if (listLoadIsviews != null && !listLoadIsviews.isEmpty()) {
					for (int i = 0; i < listLoadIsviews.size(); i++) {
						newIsid = OISEditorProcessor.loadSerialnoInfo(isid, listLoadIsviews.get(i).getId());
						
						List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");
						if(isnew != null && isnew.size() > 0) {
							listViewsByIds.add(isnew.get(0));
						}
					}
				}
			} else {
				if (filepaths.isEmpty()) {
					newIsid = OISEditorProcessor.createSerialnoInfo(isid, filetype, null);
					List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");
					if(isnew != null && isnew.size() > 0) {
						listViewsByIds.add(isnew.get(0));
					}
				} else {
					for (int i = 0; i < filepaths.size(); i++) {
						newIsid = OISEditorProcessor.createSerialnoInfo(isid, null, filepaths.get(i));
						List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");
						if(isnew != null && isnew.size() > 0) {
							listViewsByIds.add(isnew.get(0));
						}
					}
				}
			}
			
			if(listViewsByIds != null && listViewsByIds.size() > 0) {
				// The views are appended to the list object taken from the caller's map, so the
				// caller's own list grows as well.
				isViews.addAll(listViewsByIds);
			}

			CreateSerialnoFrame.this.close();

			CreateSerialnoFrame.this.doAfterClose();
			
			// newIsid holds only the last id produced, or stays empty when loading had nothing to
			// do.
			log.info("Completed CreateSerialno,isid:" + newIsid);
		}
	}

	/**
	 * Returns the view with the highest serial number, or null if no view has one.
	 */
	private IsView getMaxSerialno(List<IsView> isViews) {
		// Because ser starts at 0 and the test is >=, a negative serial number is never chosen and
		// ties go to the later view. For serials 3, 5, 5 the second 5 is returned. A non-numeric
		// value makes parseInt throw NumberFormatException out of the constructor.
		int ser = 0;
		IsView isv = null;
		for(IsView is : isViews) {
			Object objser = is.get("serialno");
			if(objser == null) {
				continue;
			}
			int parseInt = Integer.parseInt(objser.toString());
			if(parseInt >= ser) {
				ser = parseInt;
				isv =is;
			}
		}
		return isv;
	}

	/**
	 * Hook for subclasses. It is called on the worker thread right after close, once getIsViews
	 * already holds the new views.
	 */
	public void doAfterClose() {
		// Here do nothing!
	}

	public List<IsView> getIsViews() {
		return isViews;
	}

}
