/*
 * Picks the panel view for an editor type and wraps the given model in it. The factory is a lazily
 * created singleton with no other state. Its type groups match those of OISEditorModelFactory,
 * with open-commu-info getting its own panel. Unlike the two other factories, it returns null for
 * a type no branch matches, and it does not check the model against the type.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorExportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorFreePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorOpenCommuInfoPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorReadOnlyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorSharePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;

/**
 * @ClassName: OISEditorViewFactory 
 * @Description: ISEditorType视图工厂类,根据不同业务类型创建不同的视图类
 */
public class OISEditorViewFactory {
	// 视图工厂类,单例对象
	private static OISEditorViewFactory instance;
	
	/**
	 * @Title: OISEditorViewFactory
	 * @Description: 私有构造方法,使用单例模式
	 */
	private OISEditorViewFactory() {
		;
	}
	
	/**
	 * @Title: getInstance
	 * @return: OISEditorViewFactory
	 */
	public static OISEditorViewFactory getInstance() {
		// Created on first call; every later call returns the same instance.
		if (instance == null) {
			instance = new OISEditorViewFactory();
		}
		return instance;
	}
	
	/**
	 * @Title: createOISEditorView
	 * @Description: 根据类型和模型创建视图对象
	 * @return: OISEditorPanel
	 */
	public OISEditorPanel createOISEditorView(OISEditorType editorType, OISEditorPanelModel model) {
		// Local, so a type matching no branch returns null rather than an earlier panel.
		OISEditorPanel oisPanel = null;
		
		// A null editorType fails the left-hand checks and then throws NullPointerException at
		// editorType.equals(OPEN_AND_COMMU).
		if (OISEditorType.WHOLE_CREATE.equals(editorType)) {
			oisPanel = new OISEditorWholePanel(model);
		} else if (OISEditorType.FREE_CREATE.equals(editorType)) {
			oisPanel = new OISEditorFreePanel(model);
		} else if (OISEditorType.READONLY.equals(editorType) || OISEditorType.OPEN_DELETED.equals(editorType)) {
			oisPanel = new OISEditorReadOnlyPanel(model);
		} else if (OISEditorType.OPEN_COMMUINFO.equals(editorType)) {
			oisPanel = new OISEditorOpenCommuInfoPanel(model);
		} else if (OISEditorType.OPEN.equals(editorType)
				|| OISEditorType.BATCH.equals(editorType)
				|| editorType.equals(OISEditorType.OPEN_AND_COMMU)){
			// OPEN, BATCH and OPEN_AND_COMMU share the batch panel, just as they share the batch
			// model.
			oisPanel = new OISEditorBatchPanel(model);
		} else if (OISEditorType.IMPORT.equals(editorType)
				|| editorType.equals(OISEditorType.LOAD_INFO)
				|| editorType.equals(OISEditorType.IMPORT_INFO) 
				|| editorType.equals(OISEditorType.SAVEAS)){
			// This panel also serves MOVE and COPY below, matching the import model built for
			// these six types.
			oisPanel = new OISEditorImportPanel(model);
		} else if (OISEditorType.EXPORT.equals(editorType)) {
			oisPanel = new OISEditorExportPanel(model);
		} else if (OISEditorType.MOVE.equals(editorType)) {
			oisPanel = new OISEditorImportPanel(model);
		} else if (OISEditorType.COPY.equals(editorType)) {
			oisPanel = new OISEditorImportPanel(model);
		} 
		else if (OISEditorType.SHARE.equals(editorType)) {
			oisPanel = new OISEditorSharePanel(model);
		} 
		
		return oisPanel;
	}
}
