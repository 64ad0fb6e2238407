/*
 * Handles the user's side of copying info snippets. A cancel action stops the model's copy thread.
 * A conflict opens a resolution frame, and conflictResolved writes its outcome into the model. For
 * a choice, the current snippet's title, serialno or version is set according to the resolution
 * type, and the choice is recorded for the snippet's serial or version group before the block flag
 * is cleared. Ending without a choice marks the snippet ignored and records IGNORE for its group.
 * setPage and setModel must be called before events arrive.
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

public class OISEditorCopyController implements ActionListener,ConflictResolvedListener {
	
	/**
	 * Panel whose parent frame hosts the conflict dialog; it must be set before
	 * showISConflictFrame is called.
	 */
	private OISEditorCopyPanel page;
	private OISEditorCopyModel model;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * 显示IS冲突处理窗口
	 * @param modelConflict
	 */
	public void showISConflictFrame(PipsConflictResolveModel modelConflict){
		OConflictResolvePanel panel = new OConflictResolvePanel(modelConflict);
		// The panel reports its outcome back to this controller through conflictResolved.
		panel.addConflictResolvedListener(this);
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		// The dialog takes the parent's frame class and icon, is opened, and is then locked to the
		// parent frame.
		frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
		frame.open();
		frame.lockFrame(parent);
	}
	public OISEditorCopyController() {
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


	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if(command.equals("CANCEL_COPY")) {
			// Only CANCEL_COPY is handled; other commands are ignored.
			model.stopCopyThread();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void conflictResolved(ConflictResolvedEvent event) {
		ResolutionType resolutionType = event.getResolutionType();
		Object value = event.getValue(); 
		// A null type or null value means the dialog ended without a choice, which goes to the
		// else branch.
		if(resolutionType != null && value != null){
			Map<String,Object> mapdata = (Map<String,Object>)value;
			// set主标题栏和topic
			if(resolutionType.equals(ResolutionType.RENAME) || resolutionType.equals(ResolutionType.COPY)){
				// RENAME and COPY both take the new title from the map's "localtitle" entry.
				OISEditorTool.setTopicValue(model.getCurInfoSnippet(), mapdata.get("localtitle"));
				// 流水号重置
				if(InfoSnippetHelper.isEnableSerialno(model.getCurInfoSnippet().getIstemplate())) {
					MainStruct mainstruct = model.getCurInfoSnippet().getMainstruct();
					for(String fieldName : mainstruct.getFieldNames()) {
						if(fieldName.equals("serialno")) {
							mainstruct.put(fieldName,Integer.parseInt("0"));
							break;
						}
					}
				}
				// 版本号清空
				if(InfoSnippetHelper.isEnableVersion(model.getCurInfoSnippet().getIstemplate())){
					MainStruct mainstruct = model.getCurInfoSnippet().getMainstruct();
					for(String fieldName : mainstruct.getFieldNames()) {
						if(fieldName.equals("version")) {
							mainstruct.put(fieldName,"");
							break;
						}
					}
				}
			}else if(resolutionType.equals(ResolutionType.MERGE2GROUP)){
				MainStruct maincontent = model.getCurInfoSnippet().getMainstruct();
				for(String fieldName : maincontent.getFieldNames()) {
					if(fieldName.equals("serialno")) {
						// Merging into a group takes the serialno chosen in the dialog's map.
						maincontent.put(fieldName,mapdata.get("serialno"));
					}
				}
				//关系归并和版本号不能同时存在
				if(InfoSnippetHelper.isEnableVersion(model.getCurInfoSnippet().getIstemplate())){
					MainStruct mainstruct = model.getCurInfoSnippet().getMainstruct();
					for(String fieldName : mainstruct.getFieldNames()) {
						if(fieldName.equals("version")) {
							mainstruct.put(fieldName,"");
							break;
						}
					}
				}
			}else if(resolutionType.equals(ResolutionType.VERSION)){
				MainStruct maincontent = model.getCurInfoSnippet().getMainstruct();
				for(String fieldName : maincontent.getFieldNames()) {
					if(fieldName.equals("version")) {
						// A version choice takes the version from the dialog's map; serialno is
						// then reset to 0 if serial numbers are enabled.
						maincontent.put(fieldName,mapdata.get("version"));
					}
				}
				//处理是否有序号版本的问题
				if(InfoSnippetHelper.isEnableSerialno(model.getCurInfoSnippet().getIstemplate())){
					MainStruct mainstruct = model.getCurInfoSnippet().getMainstruct();
					for(String fieldName : mainstruct.getFieldNames()) {
						if(fieldName.equals("serialno")) {
							mainstruct.put(fieldName,Integer.parseInt("0"));
							break;
						}
					}
				}
			}
			// 为组设定标志
			int group = model.getGroupType(model.getInfoSnippet());
			if(group == 1){
				model.getMapSerGroupidResolution().put(model.getInfoSnippet().getSerialGroupId(), resolutionType);
				// For RENAME and COPY the new title is also kept under the group id; here the map
				// must hold "localtitle", or toString throws.
				if(resolutionType.equals(ResolutionType.RENAME) || resolutionType.equals(ResolutionType.COPY))
				model.getMapGroupidRename().put(model.getInfoSnippet().getSerialGroupId(), mapdata.get("localtitle").toString());
			}else if(group ==2){
				model.getMapVerGroupidResolution().put(model.getInfoSnippet().getVersionGroupId(), resolutionType);
				if(resolutionType.equals(ResolutionType.RENAME) || resolutionType.equals(ResolutionType.COPY))
				model.getMapGroupidRename().put(model.getInfoSnippet().getVersionGroupId(), mapdata.get("localtitle").toString());
			}
			// The block flag is cleared only after every field and map above is updated.
			model.setBlock(false);
			model.setIgnore(false);
		}else{
			// The cancel message is set and a change event with code -1 is fired before the ignore
			// flag and the group entry are set.
			model.setReturnmsg(adapter.getLocalString("ISEditor_OISEditorCopyController_Tip_GancelCopy"));
			model.fireISEditorModelChanged(new ISEditorModelChangeEvent(-1,this));
			// The snippet is flagged as ignored, and its group records IGNORE, before the copy is
			// unblocked.
			model.setIgnore(true);
			int group = model.getGroupType(model.getInfoSnippet());
			if(group == 1){
				model.getMapSerGroupidResolution().put(model.getInfoSnippet().getSerialGroupId(), ResolutionType.IGNORE);
			}else if(group ==2){
				model.getMapVerGroupidResolution().put(model.getInfoSnippet().getVersionGroupId(), ResolutionType.IGNORE);
			}
			model.setBlock(false);
		}
	}
}
