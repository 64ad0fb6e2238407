/*
 * Copies a list of info snippets into a target path on a background thread, pausing whenever
 * ConflictResolutionEx reports a conflict until the UI answers. The constructor flattens the
 * incoming ids into listIsid and sets the title and return code. startCopyInfoThread then runs
 * CopyInfoThread, which downloads, copies, conflict-checks and creates each snippet in turn. The
 * UI and the worker share the block, ignore and stop flags: the worker sets block and waits, and
 * the UI answers through setIgnore, setStop or stopCopyThread, and setBlock(false). Listeners get
 * progress as model change events with codes -1, 0, 1 and -2.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OISEditorCopyModel extends OISEditorPanelModel{

	private Logger log = OriLog.getLogger(OISEditorCopyModel.class);
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Set by the worker when a conflict is found and cleared from the UI side with
	 * setBlock(false). The worker polls it once a second, and volatile makes the change visible
	 * across the two threads.
	 */
	private volatile boolean block;
	/**
	 * Set from the UI to skip the current snippet. The worker resets it after use, so it applies
	 * to one snippet only.
	 */
	private volatile boolean ignore;
	/**
	 * True while CopyInfoThread runs: it is set at the start of run and cleared on both the cancel
	 * exit and the normal exit.
	 */
	private boolean start;
	/**
	 * Cancel request, read by the loop condition and again after each conflict wait. Once it is
	 * true, the current snippet is not created and the thread ends.
	 */
	private volatile boolean stop;

	// 当前待复制的信息片
	private InfoSnippet curInfoSnippet;

	private CopyInfoThread threadCopyInfo;
	
	/**
	 * Checker for the snippet now being copied, replaced on each iteration; getConflict exposes it
	 * so a listener handling event code 0 can read it.
	 */
	private ConflictResolutionEx conflict;

	public OISEditorCopyModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata, String ids, String path,
			int widthWorkPanel, int heightWorkPanel){
		this.editorType = editorType;
		this.isid = ids;
		this.path = path;
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		this.returncode = 1;
		this.returnmsg = "";
		this.block = false;
		this.ignore = false;
		this.start = false;
		this.stop = false;

		// The tpid entry maps each snippet id to its time period id, and the worker looks it up
		// per id.
		Object objtpid = initdata.get("tpid");
		if(objtpid != null){
			this.mapTpids = (HashMap) objtpid;
		}

		Object objisid = initdata.get("isid");
		if(objisid != null){
			// Ids arrive either as a list whose entries may themselves be comma-joined or as one
			// comma-joined string. Both forms are flattened into listIsid in order with duplicates
			// dropped, so ["a,b", "b", "c"] becomes [a, b, c].
			if(objisid instanceof ArrayList){
				List<String> paramIsid = (ArrayList) objisid;
				if(!paramIsid.isEmpty()){
					this.listIsid.clear();
					for(int i=0; i<paramIsid.size(); i++){
						String param = paramIsid.get(i);
						String[] splitParam = param.trim().split(",");
						if(splitParam != null && splitParam.length >= 1){
							if(splitParam.length > 1){
								for(int j=0, lenth = splitParam.length; j<lenth; j++){
									if(!listIsid.contains(splitParam[j]))
										listIsid.add(splitParam[j]);
								}
							}else{
								if(!listIsid.contains(splitParam[0]))
									listIsid.add(splitParam[0]);
							}
						}
					}
				}
			}else if(objisid instanceof String){
				String[] isids = objisid.toString().split(",");
				this.listIsid.clear();
				for(int i=0; i<isids.length; i++){
					if(!listIsid.contains(isids[i]))
						listIsid.add(isids[i]);
				}
			}
		}

		log.info("CopyInfo init,isid:" + listIsid.toString());
		//如果传入的信息片id列表为空,则无法执行复制
		if(listIsid.size() <= 0){
			setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_NoCopyInfo"));
		}else{
			setFrameTitle(adapter.getGlobalString("Global_Title_Alert"));
		}
	}

	/**
	 * Each call makes a new worker; the previous thread reference is overwritten, not stopped.
	 */
	public void startCopyInfoThread(){
		threadCopyInfo = new CopyInfoThread();
		threadCopyInfo.setName("CopyInfoThread");
		threadCopyInfo.start();
	}

	public ConflictResolutionEx getConflict() {
		return conflict;
	}

	public void setConflict(ConflictResolutionEx conflict) {
		this.conflict = conflict;
	}

	class CopyInfoThread extends Thread{

		@Override
		public void run() {
			log.info("Start CopyInfoThread");
			setStart(true);
			// Stop is checked before each snippet; a stop requested while a snippet is in progress
			// is handled after the conflict wait below.
			for(int i=0; i<listIsid.size() && !stop; i++){
				String listItem = listIsid.get(i);

				//从指定的时段库下载信息片
				infoSnippet = OISEditorProcessor.getInfoSnippet(listItem, mapTpids.get(listItem), false);
				setReturnmsg(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Copying"), InfoSnippetHelper.getLocalTitleByInfo(infoSnippet)));
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1,
						OISEditorCopyModel.this));

				// The copy is made against the target path first, and the conflict check below
				// runs on the copy's title, version and file type.
				curInfoSnippet = OISEditorProcessor.copyInfoSnippet(infoSnippet, path);

				//检查待复制的信息片是否存在冲突
				Map<String, Object> mapdata = new HashMap<String, Object>();
				mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
				mapdata.put("percpath", path);
				mapdata.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(curInfoSnippet));
				mapdata.put("version", InfoSnippetHelper.getVersionByInfo(curInfoSnippet));
				String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(curInfoSnippet));
				mapdata.put("filetype", fileType);

				conflict = new ConflictResolutionEx(mapdata);
					conflict.startcheck();
				if(conflict.isConflict()){
					block = true;
					fireISEditorModelChanged(new ISEditorModelChangeEvent(0,
							OISEditorCopyModel.this));
				}
				// Polls once a second until the UI clears block. Stop alone does not end this
				// wait, so cancelling during a conflict must also clear block. With no conflict,
				// block is already false and the loop is skipped.
				while(block){
					try{
						Thread.sleep(1000);
					}catch(InterruptedException ex){
						log.error(OriLog.logStack(ex));
					}
				}

				//选择"忽略"则不复制，直接进行下一个信息片的复制
				if(ignore){
					// Reset so the next snippet is not skipped too. Ignore is tested before stop,
					// so an ignore followed by a stop ends through the loop condition and the
					// normal exit.
					ignore = false;
					continue;
				}else if(stop){
					log.info("Cancel CopyInfo Success");

					// Cancel fires the same completion code 1 as the normal end, then returns
					// without creating the current copy.
					fireISEditorModelChanged(new ISEditorModelChangeEvent(1,
							OISEditorCopyModel.this));
					
					setStart(false);
					return;
				}else{
					//以复制的形式创建信息片
					if(curInfoSnippet.getSource() == null){
						InfoSource source = new InfoSource();
						source.setAbilityType("1");
						curInfoSnippet.setSource(source);
					}else{
						curInfoSnippet.getSource().setAbilityType("1");
					}

					// The source ability type was set to "1" above, with a new InfoSource created
					// if the copy had none. Only a non-empty returned id is logged as completed; a
					// null or empty id is passed over silently.
					String copyId = OISEditorProcessor.createInfoSnippet(curInfoSnippet);

					if(copyId != null && !copyId.isEmpty()){
						log.info("Completed CopyInfo");
					}
				}
			}//for

			fireISEditorModelChanged(new ISEditorModelChangeEvent(1,
					OISEditorCopyModel.this));

			setStart(false);
			return;
		}
	}

	/**
	 * 点击"取消"按钮时
	 */
	public void stopCopyThread(){
		try{
			log.info("Cancel CopyInfo");
			// Only requests the stop: the worker sees it at its next check. Event code -2 tells
			// listeners the cancel is pending while the message shows the waiting tip.
			stop = true;
			setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-2,
					OISEditorCopyModel.this));
		}catch(Exception ex){
			OriLog.getLogger(OISEditorCopyModel.class).error("catch excepion when stop copy Info.");
			OriLog.getLogger(OISEditorCopyModel.class).error(OriLog.logStack(ex));
		}
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public InfoSnippet getCurInfoSnippet() {
		return curInfoSnippet;
	}

	public void setCurInfoSnippet(InfoSnippet curInfoSnippet) {
		this.curInfoSnippet = curInfoSnippet;
	}

}
