/*
 * Shows a read-only IS editor panel as a tool pane: openTool builds a model from the file path,
 * gets a matching panel from the view factory and places it in the centre, and closeTool passes
 * the close on to that panel.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;

import java.awt.BorderLayout;
import java.util.HashMap;

/**
 *
 * <p>Title: OISEditorToolPane</p>
 * <p>Description: OISEditorToolPane</p>
 */
@SuppressWarnings("serial")
public class OISEditorToolPane extends OBaseToolPane{

	/**
	 * Set only by openTool, so openTool must run before closeTool.
	 */
	private OISEditorPanel editor;

	public void closeTool() {
		editor.doBeforeClosed(); 
	}

	/* (non-Javadoc)
	 * @see com.dordenia.framework.tool.toolmanager.OBaseToolPane#isModify()
	 */
	public boolean isModify() {
		// Always reports no unsaved changes, in line with the read-only mode and the empty
		// saveTool.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dordenia.framework.tool.toolmanager.OBaseToolPane#openTool(java.lang.String)
	 */
	public void openTool(String filepath) {
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		// The path reaches the model factory in this map under the key "filepath".
		initdata.put("filepath", filepath);
		OISEditorModelFactory modelFactory = new OISEditorModelFactory();
		// The model and the view are both requested with the same READONLY type.
		OISEditorPanelModel panelModel = modelFactory.createISEditorModel(OISEditorFactory.OISEditorType.READONLY, initdata);
		editor = OISEditorViewFactory.getInstance().createOISEditorView(OISEditorFactory.OISEditorType.READONLY, panelModel);
		this.setLayout(new BorderLayout());
		this.add(editor, BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see com.dordenia.framework.tool.toolmanager.OBaseToolPane#saveTool()
	 */
	public void saveTool() {
	}
}
