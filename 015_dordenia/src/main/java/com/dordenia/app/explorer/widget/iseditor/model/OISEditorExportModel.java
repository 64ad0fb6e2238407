/*
 * Exports a list of info snippets to a folder on a background thread. The constructor reads the
 * ids, template ids, target folder, person name and completeness flag from a map, then init splits
 * comma-joined ids into single ids. For each snippet the thread checks for a file name conflict
 * and waits while block is true; the listener handling the event answers through setResolution and
 * setCanExport, then clears block. It then writes the file in full or original format, records a
 * share record when a time period exists, and reports progress through model change events.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OISEditorExportModel extends OISEditorPanelModel{

	private List<java.lang.String> isidList;
	private boolean isComplete;// 是否完整导出
	private String percpath;
	private String filepath;
	private InfoSnippet curInfoSnippet;
	private volatile boolean block;
	private boolean canExport;
	private ConflictResolutionEx.ResolutionType rtype;
	private Object rvalue;
	private ExportThread exportThread;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private HashMap<String, String> tpidMap;
	private String personName;   //导出或者另存为人员


	public OISEditorExportModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> params, int widthWorkPanel, int heightWorkPanel) {
		this.editorType = editorType;

		// The ids are copied into a new list, so the removals in init do not change the caller's
		// list.
		List<String> paramList = (List<String>) params.get("isid");
		isidList = new ArrayList<String>();
		isidList.addAll(paramList);
		// May be null; the thread then resolves each template id from the snippet.
		tpidMap = (HashMap<String, String>) params.get("tpid");
		filepath =  (String) params.get("filepath");
		personName = (String) params.get("personName");
		// completeexport must be present, or unboxing throws NullPointerException. isid must also
		// be non-null, because addAll is called on it.
		isComplete = (boolean) params.get("completeexport");
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		this.returncode = 1;
		this.returnmsg = "";
		block=false;
		init();

	}

	private void init() {
		// Adds a trailing backslash; an empty path stays empty because lastIndexOf gives -1, equal
		// to length minus one.
		if (filepath.lastIndexOf("\\") != filepath.length()-1) {
			filepath += "\\";
		}

		// Only records the error; init still continues with an empty list.
		if (isidList.isEmpty()) {
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_ExportModel_Tip_NoExportInfo"));
		}

		List<String> tempList=new ArrayList<String>();
		for(int i=0;i<isidList.size();i++){
			// Example: "a,,b" yields "a" and "b"; i is decremented after remove so the next
			// element is not skipped.
			if(isidList.get(i).contains(",")){
				// 如果ISId是合并形式的，将合并的ISID分解出来，然后重新组成集合
				isid = isidList.get(i);
				String[] subArray = isid.split(",");
				for(int j=0;j<subArray.length;j++){
					if(!subArray[j].isEmpty()){
						tempList.add(subArray[j]);
					}
				}
				// 删除集合中的组合格式ISID
				isidList.remove(i);
				i--;
			}
		}
		// 加入所有的分解出来的ISID
		isidList.addAll(tempList);

		setFrameTitle(adapter.getGlobalString("Global_Title_Alert"));
	}

	public String getPercpath() {
		return percpath;
	}

	public void setPercpath(String percpath) {
		this.percpath = percpath;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public InfoSnippet getCurInfoSnippet() {
		return curInfoSnippet;
	}

	public void setCurInfoSnippet(InfoSnippet curInfoSnippet) {
		this.curInfoSnippet = curInfoSnippet;
	}

	/**
	 * Set by the conflict handler before block is cleared; the thread reads it once per conflict.
	 */
	public void setResolution(ConflictResolutionEx.ResolutionType type, Object value) {
		rtype = type;
		rvalue = value;
	}

	/**
	 * 开始导出信息片线程
	 */
	public void startExportThread() {
		// Each call makes a new thread.
		exportThread = new ExportThread();
		exportThread.setName("Export InfoSnippet");
		exportThread.start();
	}

	/**
	 * 停止导出信息片线程
	 */
	@SuppressWarnings("deprecation")
	public void stopExportThread() {
		try {
			if(exportThread == null){
				return;
			}
			// Thread.stop halts the thread wherever it is; clearing the field makes a second call
			// return early.
			exportThread.stop();
			exportThread = null;
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}
	public boolean isComplete() {
		return isComplete;
	}
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	public boolean isBlock() {
		return block;
	}
	/**
	 * The thread polls block every 10 ms, so setBlock(false) resumes it.
	 */
	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isCanExport() {
		return canExport;
	}

	/**
	 * Reset to true for each snippet; setting it false during a conflict skips that snippet.
	 */
	public void setCanExport(boolean canExport) {
		this.canExport = canExport;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	class ExportThread extends Thread {
		public void run() {
			// Event code -1 is fired before the loop and again once each snippet is loaded.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorExportModel.this));
			block = false;
			for (int i = 0; i < isidList.size(); i++) {
				canExport = true;
				String isid = isidList.get(i);
				String tpid = tpidMap == null ? null : tpidMap.get(isid);
				curInfoSnippet = OISEditorProcessor.getInfoSnippet(isid,tpid, false);
				// Without a given template id, the snippet's timeperiod property is used for the
				// share record lookup.
				if(tpid==null||tpid.isEmpty()){
					tpid= curInfoSnippet.getProperty().get("timeperiod").toString();
				}
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorExportModel.this));
				// 1、导出前的冲突检测
				String fileName = OISEditorTool.createExportFileNameByLocaltitle(curInfoSnippet,isComplete);
				Map<String, Object> mapdata = new HashMap<String, Object>();
				mapdata.put("usetype", OISEditorFactory.OISEditorType.EXPORT);
				mapdata.put("percpath", filepath);
				String checkFilename = fileName;
				// Example: "report.htmlx" is checked for conflicts as "report.txt", though the
				// export still writes "report.htmlx".
				if(fileName.endsWith(".htmlx")){
					checkFilename = fileName.substring(0,fileName.lastIndexOf("."))+".txt";
				}
				mapdata.put("localtitle", checkFilename);
				ConflictResolutionEx resolution = new ConflictResolutionEx(mapdata);
				resolution.startcheck();
				// 2、导出冲突处理
				if (resolution.isConflict()) {
					block = true;
					// Code 0 carries the resolution object, not the model, to the listener.
					fireISEditorModelChanged(new ISEditorModelChangeEvent(0, resolution));
					// Interruption also ends the wait, with the current rtype and canExport.
					while (block) {
						try {
							sleep(10);
						} catch (InterruptedException ex) {
							block = false;
							OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
						}
					}
					if (rtype != null && canExport) {
						Map<String, Object> data = (Map<String, Object>) rvalue;
						// Rename and copy keep the old extension: entered "notes" with "a.doc"
						// gives "notes.doc" after illegal Windows characters are filtered.
						if (rtype.equals(ConflictResolutionEx.ResolutionType.RENAME)||rtype.equals(ConflictResolutionEx.ResolutionType.COPY)) {
							Object objtitle = data.get("localtitle");// 得到填入的文件名，沿用原文件的后缀
							String ext = OFileTool.getExtensionName(fileName);
							fileName =OFileTool.filterIllegalCharForWindows((String) objtitle)+ "." + ext;
						} else if (rtype.equals(ConflictResolutionEx.ResolutionType.COVER)) {
							// Cover deletes the file named by coverid before writing.
							Object objcover = data.get("coverid");
							File cfile = new File((String)objcover);
							if(cfile.exists()){
								cfile.delete();
							}
						}
					}
				}

				if (canExport) {
					// 3、导出isfile文件
					String fileFullPath = filepath + fileName;
					boolean ret=false;
					// Complete export writes the whole snippet; otherwise only the original-format
					// data is written, and its failure message names the snippet's dformat.
					if(isComplete){
						ret=OISEditorProcessor.exportInfoSnippet(curInfoSnippet, fileFullPath);
						if(!ret){
							returnmsg=adapter.getLocalString("ISEditor_Tip_ExportISError");
							returnmsg=String.format(returnmsg, InfoSnippetHelper.getLocalTitleByInfo(curInfoSnippet), adapter.getLocalString("ISEditor_ExportFormat_IS"));

						}
					}else{
						ret = OISEditorTool.exportIsByOriginalFormat(curInfoSnippet, fileFullPath);
						if(!ret){
							String showTextByFiletype = OISEditorTool.getShowTextByFiletype(curInfoSnippet.getProperty().get("dformat").toString());
							returnmsg=adapter.getLocalString("ISEditor_Tip_ISNoUnstrucData");
							returnmsg=String.format(returnmsg, InfoSnippetHelper.getLocalTitleByInfo(curInfoSnippet), showTextByFiletype);
						}
					}
					if(!ret){
						// Code 11 reports a failure with returnmsg, then the thread waits for
						// block to be cleared before moving to the next snippet.
						fireISEditorModelChanged(new ISEditorModelChangeEvent(11, OISEditorExportModel.this));
						block = true;
						while (block) {
							try {
								sleep(10);
							} catch (InterruptedException ex) {
								block = false;
								OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
							}
						}
						continue;
					}

					// 时间段存在时，记录本次导出的共享记录
					TimePeriod tp = OISEditorProcessor.getTimeperiodById(tpid);
					if(tp!=null){
						ShareRecord record = new ShareRecord();
						if(getPersonName()!=null && !getPersonName().trim().isEmpty()){
							record.setPersonname(getPersonName());
						}else{
							// Without a person name, the OS version string is stored as the person
							// name.
							record.setPersonname(OsTool.getOsVersion());
						}
						record.setLabeltime(new Date());
						record.setSharechannel(adapter.getLocalString("ISEditor_ExportModel_ShareRecord_Channel"));

						if(curInfoSnippet.getProperty().get("applyevent")!=null){
							record.setApplyevent((String)curInfoSnippet.getProperty().get("applyevent"));
						}
						if(curInfoSnippet.getProperty().get("applyproc")!=null){
							record.setApplyproc((String)curInfoSnippet.getProperty().get("applyproc"));
						}

						if(curInfoSnippet.getProperty().get("destorganization")!=null){
							record.setDestorganization((String)curInfoSnippet.getProperty().get("destorganization"));
						}

						if(isComplete){
							// Share format 0 marks a complete export, 1 an original-format export.
							record.setShareFormat(0);
						}else{
							record.setShareFormat(1);
						}
						OISEditorProcessor.addIsShareRecord(curInfoSnippet.getId(), record );
					}
				}
				// Cleared so one snippet's choice is not reused by the next.
				rtype = null;
				rvalue = null;
			}
			// Code 1 is fired once after every snippet has been handled.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorExportModel.this));
		}
	}
}
