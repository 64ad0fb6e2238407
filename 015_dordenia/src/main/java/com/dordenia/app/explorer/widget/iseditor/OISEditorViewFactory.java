/*
 * Picks and builds the editor panel for a requested OISEditorType, handing the same panel model to
 * whichever panel is chosen. Callers reach the factory only through getInstance, which creates one
 * shared instance on first use and returns it afterwards. OPEN and BATCH both produce a batch
 * panel. Each comparison calls equals on the constant, so a null editorType matches no branch and
 * yields null instead of throwing.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorCopyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorExportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorFreePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorMovePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorReadOnlyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorSharePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;

public class OISEditorViewFactory {

	/**
	 * Stays null until the first getInstance call, then holds the one instance every later call
	 * returns.
	 */
	private static OISEditorViewFactory instance;
	
	/**
	 * Private, so getInstance is the only way to obtain a factory.
	 */
	private OISEditorViewFactory(){
		
	}
	
	public static OISEditorViewFactory getInstance(){
		if(instance==null){
			instance = new OISEditorViewFactory();
		}
		return instance;
	}
	
	
	public OISEditorPanel createOISEditorView(OISEditorFactory.OISEditorType editorType,OISEditorPanelModel model){
		// Left null when editorType matches none of the branches below.
		OISEditorPanel page=null;
		
		if(OISEditorFactory.OISEditorType.WHOLE_CREATE.equals(editorType)){
			page = new OISEditorWholePanel(model);
		}else if(OISEditorFactory.OISEditorType.FREE_CREATE.equals(editorType)){
			page = new OISEditorFreePanel(model);
		}else if(OISEditorFactory.OISEditorType.READONLY.equals(editorType)){
			page = new OISEditorReadOnlyPanel(model);
		}else if(OISEditorFactory.OISEditorType.OPEN.equals(editorType) ||
				OISEditorFactory.OISEditorType.BATCH.equals(editorType)){
			// OPEN and BATCH share this panel class, so both types get the same view behaviour.
			page = new OISEditorBatchPanel(model);
		}else if(OISEditorFactory.OISEditorType.IMPORT.equals(editorType)){
			page = new OISEditorImportPanel(model);
		}else if(OISEditorFactory.OISEditorType.EXPORT.equals(editorType)){
			page = new OISEditorExportPanel(model);
		}else if(OISEditorFactory.OISEditorType.MOVE.equals(editorType)){
			page = new OISEditorMovePanel(model);
		}else if(OISEditorFactory.OISEditorType.COPY.equals(editorType)){
			page = new OISEditorCopyPanel(model);
		}else if(OISEditorFactory.OISEditorType.SHARE.equals(editorType)){
			page = new OISEditorSharePanel(model);
		}
		
		// Null for an unmatched or null type, so callers must check the result before showing it.
		return page;
	}
	
}
