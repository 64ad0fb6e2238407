/*
 * Editor model that starts from the default percnode path. startInitFirstThread builds the info
 * snippet for that path on a worker thread, stores the outcome in the return code and message, and
 * fires COMPLETED_LOADINFOSNIPPET. setPath later moves to another path by building a fresh snippet
 * and restarting the base class's unstructured-data preparation. checkCanSave tests a path's
 * template against fileType without changing the model.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.Map;

public class OISEditorFreeModel extends OISEditorPanelModel {
	
	private boolean viewChange;	//true 笔记类型转换成自由编辑时，需要先打开view视图（txt、html转成ckeditor，笔记图转成自由画布）
	private int index;
	private boolean cansave;	
	private boolean dirty;
	
	/**
	 * Set at declaration, so it is ready before the constructor body calls setFrameTitle; it is a
	 * separate field from the base class's adapter.
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	private InitFirstThread threadInitFirst;
	
	private int widthReset;//重置界面时宽度
	private int heightReset;//重置界面时高度
	private int widthMax;
	private int heightMax;
	
	
	/**
	 * Only the "filetype" entry of initdata is read; with null initdata or no such entry fileType
	 * stays null, which checkCanSave later dereferences.
	 */
	public OISEditorFreeModel(OISEditorFactory.OISEditorType editorType,Map<String,Object> initdata,int widthWorkPanel,int heightWorkPanel){
		this.editorType=editorType;
		setFrameTitle(adapter.getGlobalString("Global_Button_CreatePips"));
		
		if(initdata!=null){
			Object objFiletype=initdata.get("filetype");
			if(objFiletype!=null)
				this.fileType=objFiletype.toString();
		}
		
		viewChange=false;
		cansave=true;
		dirty=false;
	}
	
	/**
	 * Any exception, like a null snippet, leaves returncode -1 with the localized init-error
	 * message; on success returncode is 1 and the template and unstructured data come from the new
	 * snippet.
	 */
	private void init(){
		try{
			String wholepath=OISEditorProcessor.getDefaultPercPath();
			path=PercNodeHelper.getSimplePath(wholepath);
			infoSnippet=OISEditorProcessor.initInfoSnippet(path);
			if(null==infoSnippet){//init infosnippet err
				setReturncode(-1);
				setReturnmsg(adapter.getLocalString("ISEditor_FreeModel_Tip_InitError"));
			}else{
				setReturncode(1);
				setReturnmsg("");
				isTempLate=infoSnippet.getIstemplate();
				unstructData=infoSnippet.getUnstruData();
			}
		}catch(Exception e){
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_FreeModel_Tip_InitError"));
			OriLog.getLogger(OISEditorFreeModel.class).error(e);
		}
	}
	
	public void startInitFirstThread(){
		threadInitFirst = new InitFirstThread();
		threadInitFirst.setName("FreeCreateISInitThread");
		threadInitFirst.start();
	}
	
	class InitFirstThread extends Thread{
		public void run() {			
			// The event fires whether or not init succeeded, so listeners must read getReturncode
			// to tell the cases apart.
			OISEditorFreeModel.this.init();			
			OISEditorFreeModel.this.fireISEditorModelChanged(new ISEditorModelChangeEvent(ISEditorModelChangeEvent.COMPLETED_LOADINFOSNIPPET, OISEditorFreeModel.this));
		}
	}
	
	// path infos的路径放进来，看这笔记能否保存成传大模型类型
	public boolean checkCanSave(String path){
		boolean flag = false;
		
		// Built into a local variable, so the model's own snippet stays untouched.
		InfoSnippet infoSnippet=OISEditorProcessor.initInfoSnippet(path);
		if(infoSnippet == null){
			return false;
		}
		
		List<FileTypeEnum> types = InfoSnippetHelper.getEnableFileTypes(infoSnippet.getIstemplate());
		if(types != null && !types.isEmpty()){
			// 如果包含这个pips大模型的文件格式，那说明可以保存
			if(types.contains(FileTypeEnum.getFileTypeEnum(fileType.toString()))){
				flag = true;
			}
		}
		
		return flag;
	}
	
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
	
	public void setPath(String path){
		// path must not be null; if no snippet can be built for it, the old path and snippet stay,
		// the return code becomes -1 and no event fires.
		if(!path.equals(this.path)){
			InfoSnippet newSnippet=OISEditorProcessor.initInfoSnippet(path);
			if(null==newSnippet){//init infosnippet err
				setReturncode(-1);
				setReturnmsg(adapter.getLocalString("ISEditor_FreeModel_Tip_InitError"));
				return;
			}
			this.path=path;
			
			// Listeners hear START_LOADUNSTRUCDATA before the snippet is swapped;
			// startInitUnstrucData then sends event 4 once the new document is ready.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(ISEditorModelChangeEvent.START_LOADUNSTRUCDATA, this));			
			
			this.infoSnippet=newSnippet;
			isTempLate=this.infoSnippet.getIstemplate();
			startInitUnstrucData();
		}else{
			// Setting the path it already has loads nothing and only reports COMPLETED.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(ISEditorModelChangeEvent.COMPLETED, this));
		}
		
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
}
