/*
 * Handles user input while info snippets are being copied. The CANCEL_COPY command stops the
 * model's copy thread. showISConflictFrame opens a conflict dialog that reports back to
 * conflictResolved, which edits the current snippet's main structure to suit the chosen
 * resolution. It then releases the model's block and records the choice under the snippet's serial
 * or version group id. page and model must both be set before a conflict frame is shown or an
 * event arrives.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorCopyModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorCopyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

public class OISEditorCopyController implements ActionListener, ConflictResolvedListener{
	
	private OISEditorCopyPanel page;
	private OISEditorCopyModel model;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * Registers this controller as the panel's listener, gives the frame the parent frame's class
	 * and icon, opens it, and locks the parent frame. page must be set, because the parent frame
	 * is found from it.
	 */
	public void showISConflictFrame(PipsConflictResolveModel modelConflict){
		//show the conflict page
    	OConflictResolvePanel panel = new OConflictResolvePanel(modelConflict);
    	panel.addConflictResolvedListener(this);
    	OConflictResolveFrame frame = new OConflictResolveFrame(panel);
    	
    	OBaseFrame parent = OISEditorTool.getParentFrame(page);
    	
    	frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
    	frame.open();
    	frame.lockFrame(parent);
	}
	
	public OISEditorCopyModel getModel() {
		return model;
	}
	public void setModel(OISEditorCopyModel model) {
		this.model = model;
	}
	public OISEditorCopyPanel getPage() {
		return page;
	}
	public void setPage(OISEditorCopyPanel page) {
		this.page = page;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();		
		// Only CANCEL_COPY is acted on; other commands are ignored.
		if( command.equals("CANCEL_COPY") ){
			// cancel the copy behavior
			model.stopCopyThread();
		}
	}

	@Override
	public void conflictResolved(ConflictResolvedEvent event) {
		
		ResolutionType resolutionType = event.getResolutionType();
    	Object value = event.getValue();
    	// A null type or value is treated as a cancelled dialog. It sets the cancel message, fires
    	// a change event with -1, unblocks the model, sets ignore, and records IGNORE for the
    	// snippet's group. Group type 1 keys the serial group id, type 2 the version group id, and
    	// any other value records nothing.
    	if( resolutionType==null || value==null ){
    		model.setReturnmsg(adapter.getLocalString(
    				"ISEditor_OISEditorCopyController_Tip_GancelCopy"));
			model.fireISEditorModelChanged(new ISEditorModelChangeEvent(-1,this));
			// set Block and ignore value
			model.setBlock(false);
	    	model.setIgnore(true);
	    	int groupType = model.getGroupType(model.getInfoSnippet());
	    	if(groupType==1){
	    		model.getMapSerGroupidResolution().put(
	    				model.getInfoSnippet().getSerialGroupId(), ResolutionType.IGNORE);
	    	}else if(groupType==2){
	    		model.getMapVerGroupidResolution().put(
	    				model.getInfoSnippet().getVersionGroupId(), ResolutionType.IGNORE);
	    	}
    		return;
    	}
    	
    	// The value is cast to a map that carries "localtitle", "serialno" or "version", depending
    	// on the resolution type.
    	Map<String,Object> mapdata = (Map<String,Object>)value;
    	if(resolutionType.equals(ResolutionType.RENAME) ||
    			resolutionType.equals(ResolutionType.COPY)){
    		// For RENAME and COPY, the title comes from "localtitle". The serialno field is then
    		// reset to 0 and the version field cleared, each only when the template enables that
    		// field.
    		OISEditorTool.setTopicValue(model.getCurInfoSnippet(), mapdata.get("localtitle"));
    		
    		if(InfoSnippetHelper.isEnableSerialno(model.getCurInfoSnippet().getIstemplate())){
    			MainStruct mainstruct = model.getCurInfoSnippet().getMainstruct();
    			for(String fieldName : mainstruct.getFieldNames()){
    				if(fieldName.equals("serialno")){
    					mainstruct.put(fieldName, Integer.parseInt("0"));
    					break;
    				}
    			}
    		}
    		
    		if(InfoSnippetHelper.isEnableVersion(model.getCurInfoSnippet().getIstemplate())){
    			MainStruct mainstruct = model.getCurInfoSnippet().getMainstruct();
    			for(String fieldName : mainstruct.getFieldNames()){
    				if(fieldName.equals("version")){
    					mainstruct.put(fieldName, "");
    					break;
    				}
    			}
    		}
    		
    	}else if(resolutionType.equals(ResolutionType.MERGE2GROUP)){
    		// MERGE2GROUP takes serialno from the dialog and clears the version field when
    		// versions are enabled.
    		MainStruct maincontent = model.getCurInfoSnippet().getMainstruct();
    		for(String fieldName : maincontent.getFieldNames()){
    			if(fieldName.equals("serialno")){
    				maincontent.put(fieldName, mapdata.get("serialno"));
    			}
    		}
    		if(InfoSnippetHelper.isEnableVersion(model.getCurInfoSnippet().getIstemplate())){
    			MainStruct mainstruct = model.getCurInfoSnippet().getMainstruct();
    			for(String fieldName : mainstruct.getFieldNames()){
    				if(fieldName.equals("version")){
    					mainstruct.put(fieldName, "");
    					break;
    				}
    			}
    		}
    	}else if(resolutionType.equals(ResolutionType.VERSION)){
    		// VERSION takes the version from the dialog and resets serialno to 0 when serial
    		// numbers are enabled.
    		MainStruct maincontent = model.getCurInfoSnippet().getMainstruct();
    		for(String fieldName : maincontent.getFieldNames()){
    			if(fieldName.equals("version")){
    				maincontent.put(fieldName, mapdata.get("version"));
    			}
    		}
    		if(InfoSnippetHelper.isEnableSerialno(model.getCurInfoSnippet().getIstemplate())){
    			MainStruct mainstruct = model.getCurInfoSnippet().getMainstruct();
    			for(String fieldName : mainstruct.getFieldNames()){
    				if(fieldName.equals("serialno")){
    					mainstruct.put(fieldName, Integer.parseInt("0"));
    					break;
    				}
    			}
    		}
    	}
    	
    	// Every non-cancel resolution ends with the model unblocked and not ignoring.
    	model.setBlock(false);
    	model.setIgnore(false);
    	
    	// Records the choice per group. For example, a serial group G resolved by RENAME with
    	// localtitle "Report 2" stores G→RENAME in the serial map and G→"Report 2" in the rename
    	// map.
    	int groupType = model.getGroupType(model.getInfoSnippet());
    	if(groupType==1){
    		model.getMapSerGroupidResolution().put(
    				model.getInfoSnippet().getSerialGroupId(), resolutionType);
    		if(resolutionType.equals(ResolutionType.RENAME) 
        			|| resolutionType.equals(ResolutionType.COPY)){
    			model.getMapGroupidRename().put(model.getInfoSnippet().getSerialGroupId(), 
    					mapdata.get("localtitle").toString());
    		}
    	}else if(groupType==2){
    		model.getMapVerGroupidResolution().put(
    				model.getInfoSnippet().getVersionGroupId(), resolutionType);
    		if(resolutionType.equals(ResolutionType.RENAME) 
        			|| resolutionType.equals(ResolutionType.COPY)){
    			model.getMapGroupidRename().put(model.getInfoSnippet().getVersionGroupId(), 
    					mapdata.get("localtitle").toString());
    		}
    	}
	}
}
