/*
 * Opens time-flow editor windows and, for editors tied to a card, keeps at most one per card isid
 * by registering them in TimeFlowCacheManager. Process and memorial editors first look for a
 * cached editor; when none exists they build a TimeFlowEditorModel from either the card or a node
 * id, wrap it in a TimeFlowEditorPanel, set the title, attach the main TimeFlowView as owner if
 * one is open, cache the editor when a card was given, and open it. Read-only editors skip the
 * cache, so each call opens a new window.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

/**
 * 编辑器工厂，统一获取编辑器入口，该类帮助获取编辑器实例，加载表单数据，帮助实现对数据的增加或修改
 */
public class TimeFlowEditorFactory {
	
    public static final String PROCESS="process";
   
    public static final String MEMORIAL="memorial";
    
    public static final String VALID="valid";

	public static  TimeFlowEditor  newProcessEditor(String nodeId){
		return newProcessEditor(null, nodeId);
	}
	
	public static  TimeFlowEditor  newProcessEditor(TimeCard card){
		return newProcessEditor(card, null);
	}
	
	/**
	 * When the card already has a cached editor, the editor is reused. If TimeFlowUtil.checkTodo
	 * accepts the card's infocat, its data is refreshed from the card. In either case the code
	 * reaches the final else branch and activates the existing window instead of building a new
	 * one.
	 */
	private static TimeFlowEditor newProcessEditor(TimeCard card, String nodeId){
		TimeFlowEditor editor = null;
		if(card != null){
			editor = TimeFlowCacheManager.getEditor(card.getIsid());
			if(editor != null){
				if(TimeFlowUtil.checkTodo(card.getInfocat())){
					editor.refleshData(card);
				}else{
					editor.active();
				}
			}
		}
		if (editor == null) {
			editor = new TimeFlowEditor();
			// An owner frame is optional: if the main time-flow view is not open, the editor is
			// still built and opened, just without an owner.
			TimeFlowView mainFrame = getMainFrame();
			if(mainFrame != null){
				editor.setFrameOwner(mainFrame);
			}
			TimeFlowEditorModel editorModel = null;
			if(card != null){
				editorModel = new TimeFlowEditorModel(card);
			} else {
				editorModel = new TimeFlowEditorModel(nodeId);
			}
			TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(editorModel);
			editor.setWorkPane(editorPanel);
			// The snippet's local title is used when present. Otherwise the title is the localized
			// "TimeFlow_View_Toolbar_New" string, a space and the current type's node name, for
			// example "New Memo" when the type node name is "Memo".
			String title = editorModel.getInfoSnippet().getLocaltitle();
			if(title != null && !title.isEmpty()){
				editor.setTitle(title);
			} else {
				editor.setTitle(UIAdapterUtil.getInstance().getLocalString("TimeFlow_View_Toolbar_New") + " "+editorModel.getCurrentType().getNodeName());
			}
			// Only card-based editors are cached. Editors opened from a bare node id are never
			// registered, so repeated calls for a node id each open a fresh editor.
			if(card != null){
				TimeFlowCacheManager.setEditor(card.getIsid(), editor);
			}
			editor.open();
		}else{
			editor.active();
		}
		return editor;
	}
	
	public static TimeFlowEditor newValidEditor(TimeCard tfis, String code, String format){
		return null;
	}
	
	public static TimeFlowEditor getEditor(String isid){
		// A null or whitespace-only isid returns null without consulting the cache.
		if(isid==null || isid.trim().isEmpty()){
			return null;
		}
		return TimeFlowCacheManager.getEditor(isid);
	}
	
	public static TimeFlowEditor newMemorialEditor(String nodeId){
	    return newMemorialEditor(null, nodeId);
	}
	
	/**
	 * Unlike the process variant, a cached memorial editor is only activated, never refreshed from
	 * the card. When card is non-null, the nodeId argument is ignored.
	 */
	public static TimeFlowEditor newMemorialEditor(TimeCard card, String nodeId){
		TimeFlowEditor editor = null;
		if(card != null){
			editor = TimeFlowCacheManager.getEditor(card.getIsid());
		}
		if (editor == null) {
			editor = new TimeFlowEditor();
			TimeFlowView mainFrame = getMainFrame();
			if(mainFrame != null){
				editor.setFrameOwner(mainFrame);
			}
			TimeFlowEditorModel editorModel = null;
			if(card != null){
				editorModel = new TimeFlowEditorModel(card);
			} else {
				editorModel = new TimeFlowEditorModel(nodeId);
			}
			TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(editorModel);
			editor.setWorkPane(editorPanel);
			String title = editorModel.getInfoSnippet().getLocaltitle();
			if(title != null && !title.isEmpty()){
				editor.setTitle(title);
			} else {
				editor.setTitle(UIAdapterUtil.getInstance().getLocalString("TimeFlow_View_Toolbar_New") + " "+editorModel.getCurrentType().getNodeName());
			}
			if(card != null){
			    TimeFlowCacheManager.setEditor(card.getIsid(), editor);
			}
			editor.open();
		}else{
			editor.active();
		}
		return editor;
	}
	
	public static TimeFlowView getMainFrame(){
		// Frames are matched by the localized global "Global_Topic_TimeFlow" title. The first
		// match that is an OAppFrame is cast to TimeFlowView, and that cast throws
		// ClassCastException if the frame is some other OAppFrame. Null is returned when nothing
		// matches.
		List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(UIAdapterUtil.getInstance().getGlobalString("Global_Topic_TimeFlow"));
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
	 * Unlike the other factories, the title here comes from the snippet's mainstruct map under
	 * "localtitle". The fallback is the bare type node name, without the "New" prefix.
	 */
	public static TimeFlowEditor newReadOnlyEditor(InfoSnippet info, boolean readOnly) {
		TimeFlowEditor editor = new TimeFlowEditor();
		editor.setIconifiable(false);
		editor.setReadOnly(readOnly);
		TimeFlowView mainFrame = getMainFrame();
		if(mainFrame != null){
			editor.setFrameOwner(mainFrame);
		}
		TimeFlowEditorModel editorModel = new TimeFlowEditorModel(info, readOnly);
		TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(editorModel);
		editor.setWorkPane(editorPanel);
		String title = (String)editorModel.getInfoSnippet().getMainstruct().get("localtitle");
		if(title != null && !title.isEmpty()){
			editor.setTitle(title);
		} else {
			editor.setTitle(editorModel.getCurrentType().getNodeName());
		}
		editor.open();
		return editor;
	}
}
