/*
 * Backs an editor panel that creates a new info snippet from scratch. The constructor sets the
 * frame title and an optional file type from the init data, then `startInitFirstThread` runs
 * `init` on a background thread. `init` resolves the default path, loads its snippet and reports
 * the outcome through the return code and message before event 5 fires. `setPath` swaps in another
 * path's snippet and restarts the unstructured data load, and `checkCanSave` tests a path against
 * the current file type.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.Map;

public class OISEditorFreeModel extends OISEditorPanelModel {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private boolean cansave;

	private boolean viewChange;

	private int index;

	private boolean dirty;

	private int widthReset;
	private int heightReset;
	private int widthMax;
	private int heightMax;

	public OISEditorFreeModel(
									OISEditorFactory.OISEditorType editorType,
									Map<String, Object> initdata,
									int widthWorkPanel,
									int heightWorkPanel) {
		this.editorType = editorType;
		setFrameTitle(adapter.getGlobalString("Global_Button_CreatePips"));
		// `initdata` may be null or lack "filetype"; in both cases `fileType` keeps whatever value
		// it already had.
		if (initdata != null) {
			Object objFiletype = initdata.get("filetype");
			if (objFiletype != null) {
				fileType = objFiletype.toString();
			}
		}
		viewChange = false;
		cansave = true;
		dirty = false;
	}

	/**
	 * Reports its outcome only through the return code and message: -1 when no snippet is found or
	 * any exception is thrown, and 1 with an empty message on success. Listeners read these after
	 * event 5.
	 */
	private void init() {
		try {
			String wholepath = OISEditorProcessor.getDefaultPercPath();
			// Stores the simplified path, and `setPath` later compares incoming paths against it.
			path = PercNodeHelper.getSimplePath(wholepath);
			infoSnippet = OISEditorProcessor.initInfoSnippet(path);

			if (infoSnippet == null) {
				setReturncode(-1);
				setReturnmsg(adapter.getLocalString("ISEditor_FreeModel_Tip_InitError"));
			}
			else {
				setReturncode(1);
				setReturnmsg("");
				isTempLate = infoSnippet.getIstemplate();
				unstructData = infoSnippet.getUnstruData();
			}
		}
		catch (Exception e) {
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_FreeModel_Tip_InitError"));
			OriLog.getLogger(OISEditorFreeModel.class).error(e);
		}
	}

	public void startInitFirstThread() {
		threadInitFirst = new InitFirstThread();
		threadInitFirst.setName("FreeCreateISInitThread");
		threadInitFirst.start();
	}

	class InitFirstThread extends Thread {
		@Override
		public void run() {
			init();
			// Event 5 fires whether `init` succeeded or not, so listeners must check the return
			// code.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(5, OISEditorFreeModel.this));
		}
	}

	private InitFirstThread threadInitFirst;

	/**
	 * Loads the snippet for the given path without touching this model's state. It returns false
	 * when there is no snippet or the template enables no unstructured types. Otherwise it does a
	 * substring test: with types "doc,xls" and fileType "doc" the result is true.
	 */
	public boolean checkCanSave(String path) {
		InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(path);
		if (infoSnippet == null) {
			return false;
		}
		String types = InfoSnippetHelper.getEnableUnstrucTypes(infoSnippet.getIstemplate());
		if (types == null || "".equals(types)) {
			return false;
		}
		else {
			if (types.contains(fileType.toString())) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	@Override
	public void setFrameState(FrameState frameState) {
		this.frameState = frameState;
	}

	public boolean isViewChange() {
		return viewChange;
	}

	public void setViewChange(boolean viewChange) {
		this.viewChange = viewChange;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isCansave() {
		return cansave;
	}

	public void setCansave(boolean cansave) {
		this.cansave = cansave;
	}

	@Override
	public void setPath(String path) {
		// For a new path whose snippet can be loaded, event -4 fires before the snippet is applied
		// and the unstructured data load starts. A new path without a snippet is ignored. For the
		// same path only event 1 fires.
		if (!path.equals(this.path)) {
			// The snippet is loaded before the path is assigned, so when the lookup returns null
			// the model keeps its old path and snippet.
			InfoSnippet newSnippet = OISEditorProcessor.initInfoSnippet(path);
			if (newSnippet == null) {
				return;
			}
			this.path = path;
			// Listeners receive event -4 while `infoSnippet` still holds the previous path's
			// snippet.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-4, this));
			infoSnippet = newSnippet;
			isTempLate = infoSnippet.getIstemplate();
			startInitUnstrucData();
		}
		else {
			fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

}
