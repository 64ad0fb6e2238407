/*
 * Creates or reuses time-flow editor frames. The process and memorial builders first look up an
 * open editor by the record's ISID in TimeFlowEditorCache and bring it to the front if found.
 * Otherwise they build the model, panel and frame, make the main TimeFlow view the owner when one
 * is open, set the title, cache the frame when a record was given, and open it. newReadOnlyEditor
 * always builds a fresh frame that is not cached.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

public class TimeFlowEditorFactory {

	public final static String PROCESS = "process";

	public final static String MEMORIAL = "memorial";

	public final static String VALID = "valid";

	/**
	 * A null tfis means a new snippet. The model gets a null isid and the frame is not cached, so
	 * every such call opens another frame.
	 */
	public static TimeFlowEditor newProcessEditor(TimeFlowIS tfis, String nodeId) {

		TimeFlowEditor editor = null;
		String isid = null;
		if (tfis != null) {
			editor = TimeFlowEditorCache.getEditor(tfis.getISID());
			isid = tfis.getISID();
		}

		if (editor == null) {
			editor = new TimeFlowEditor();

			TimeFlowView mainFrame = getMainFrame();
			if (mainFrame != null)
				editor.setFrameOwner(mainFrame);

			TimeFlowEditorModel editorModel = new TimeFlowEditorModel(isid, nodeId);
			TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(
					editorModel);
			editor.setWorkPane(editorPanel);

			// Without a local title, the frame is titled with the localised "new" label, a space
			// and the current type's node name.
			String title = editorModel.getInfoSnippet().getLocaltitle();
			if (title != null && !title.isEmpty()) {
				editor.setTitle(title);
			} else {
				editor
						.setTitle(UIAdapterUtil
								.getInstance()
								.getLocalString("TimeFlow_View_Toolbar_New")
								+ " "
								+ editorModel.getCurrentType().getNodeName());
			}
			if (tfis != null)
				TimeFlowEditorCache.add(tfis.getISID(), editor);
			editor.open();
		} else {
			// already open: bring it to front
			editor.active();
		}

		return editor;

	}

	public static TimeFlowEditor newValidEditor(TimeFlowIS tfis, String code,
			String format) {

		return null;

	}

	/**
	 * A null or blank isid returns null without consulting the cache.
	 */
	public static TimeFlowEditor getEditor(String isid) {
		if (isid != null && !isid.trim().isEmpty()) {
			return TimeFlowEditorCache.getEditor(isid);
		} else {
			return null;
		}
	}

	/**
	 * Same flow as newProcessEditor, but passes code to the model where newProcessEditor passes
	 * nodeId.
	 */
	public static TimeFlowEditor newMemorialEditor(TimeFlowIS tfis, String code) {
		TimeFlowEditor editor = null;
		String isid = null;
		if (tfis != null) {
			editor = TimeFlowEditorCache.getEditor(tfis.getISID());
			isid = tfis.getISID();
		}

		if (editor == null) {
			editor = new TimeFlowEditor();

			TimeFlowView mainFrame = getMainFrame();
			if (mainFrame != null)
				editor.setFrameOwner(mainFrame);

			TimeFlowEditorModel editorModel = new TimeFlowEditorModel(isid, code);
			TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(editorModel);
			editor.setWorkPane(editorPanel);

			String title = editorModel.getInfoSnippet().getLocaltitle();
			if (title != null && !title.isEmpty()) {
				editor.setTitle(title);
			} else {
				editor
						.setTitle(UIAdapterUtil
								.getInstance()
								.getLocalString("TimeFlow_View_Toolbar_New")
								+ " "
								+ editorModel.getCurrentType().getNodeName());
			}
			if (tfis != null)
				TimeFlowEditorCache.add(tfis.getISID(), editor);
			editor.open();
		} else {
			// already open: bring it to front
			editor.active();
		}

		return editor;
	}

	/**
	 * Returns the first frame carrying the global TimeFlow topic title that is an OAppFrame, cast
	 * to TimeFlowView, or null when there is none.
	 */
	public static TimeFlowView getMainFrame() {
		List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(
				UIAdapterUtil.getInstance().getGlobalString(
						"Global_Topic_TimeFlow"));
		TimeFlowView mainFrame = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof OAppFrame) {
				mainFrame = (TimeFlowView) list.get(i);
				break;
			}
		}
		return mainFrame;
	}

	/**
	 * Reads the title from the mainstruct map and falls back to the bare node name. Iconifying is
	 * disabled, and readOnly is passed to both the frame and the model.
	 */
	public static TimeFlowEditor newReadOnlyEditor(InfoSnippet info,boolean readOnly) {
		TimeFlowEditor editor = new TimeFlowEditor();
		editor.setIconifiable(false);
		editor.setReadOnly(readOnly);
		TimeFlowView mainFrame = getMainFrame();
		if (mainFrame != null)
			editor.setFrameOwner(mainFrame);

		TimeFlowEditorModel editorModel = new TimeFlowEditorModel(info,readOnly);
		TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(editorModel);
		editor.setWorkPane(editorPanel);

		String title = (String) editorModel.getInfoSnippet().getMainstruct().get(
				"localtitle");
		if (title != null && !title.isEmpty()) {
			editor.setTitle(title);
		} else {
			editor.setTitle(editorModel.getCurrentType().getNodeName());
		}
		editor.open();
		return editor;
	}

}
