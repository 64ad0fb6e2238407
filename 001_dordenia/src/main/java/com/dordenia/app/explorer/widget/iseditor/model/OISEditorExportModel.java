/*
 * Exports a list of info snippets to files in a chosen directory on a background thread and saves
 * a share record for each one exported. The constructor copies the ids, time period map, target
 * directory, person name and complete-package switch, and init normalises the directory and splits
 * comma-joined ids. startExportThread runs ExportThread, which for each id fetches the snippet and
 * checks the target file name for a conflict. On a conflict it waits while block is set for the UI
 * to answer through setResolution, setCanExport and setBlock(false), then writes either a full
 * package or the original-format file. The model keeps its own listener list and fires events with
 * codes -1, 0 and 1 to it.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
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

	private String percpath; //工作区路径

	private String filepath; //导出存放目录的路径
	
	private String personName;//分享赋权对象姓名

	private List<String> isidList; //导出的信息片id列表

	private HashMap<String, String> tpidMap;

	private InfoSnippet curInfoSnippet;
	
	/**
	 * True writes a complete package through OIsFilePackageResolver and records share format 0;
	 * false writes the body file in its original format and records format 1.
	 */
	private boolean isComplete; //导出完整信息片包开关

	private List<ISEditorModelChangeListener> listenerList = new ArrayList<ISEditorModelChangeListener>();

	/**
	 * Raised by the worker on a conflict and polled every 10 ms; the UI clears it once it has
	 * stored its answer.
	 */
	private boolean block;
	
	/**
	 * Reset to true for each snippet. A listener can set it false during a conflict to skip
	 * writing that snippet and its share record.
	 */
	private boolean canExport;
	
	private OIsFilePackageResolver resolver = new OIsFilePackageResolver();
	
	/**
	 * Conflict answer from setResolution. rvalue is read as a map holding "localtitle" for RENAME
	 * or COPY and "coverid", a file path, for COVER. Both are cleared after each snippet.
	 */
	private ConflictResolutionEx.ResolutionType rtype;
	
	private Object rvalue;
	
	private ExportThread exportThread;
	
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * 处理导出信息片的构造函数
	 * @param editorType
	 * @param params
	 * @param widthWorkPanel
	 * @param heightWorkPanel
	 */
	@SuppressWarnings("unchecked")
	public OISEditorExportModel(OISEditorFactory.OISEditorType editorType, Map<String,Object> params,
			int widthWorkPanel, int heightWorkPanel){
		this.editorType = editorType;

		// Both "isid" and "completeexport" must be present, because the list is copied with addAll
		// and the Boolean is unboxed, and either throws NullPointerException on null.
		List<String> paramList = (List<String>) params.get("isid");
		isidList = new ArrayList<String>();
		isidList.addAll(paramList);
		tpidMap = (HashMap<String, String>) params.get("tpid");
		filepath = (String) params.get("filepath");
		personName = (String) params.get("personName");
		isComplete = (Boolean) params.get("completeexport");
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		this.returncode = 1;
		this.returnmsg = "";
		this.block = false;

		init();
	}

	/**
	 * Appends a backslash when the directory does not end in one, so D:\out becomes D:\out\ and
	 * the worker can join it directly with a file name.
	 */
	private void init(){

		//检查导出目录路径是否以反斜杠结尾
		if(filepath.lastIndexOf("\\") != filepath.length()-1)
			filepath += "\\";

		// An empty list only sets return code -1 and the message; init still goes on and sets the
		// title.
		if(isidList.isEmpty()){
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_ExportModel_Tip_NoExportInfo"));
		}

		ArrayList<String> tempList = new ArrayList<String>();
		// Each comma-joined entry is removed in place, with i stepped back so the entry shifted
		// into its slot is still seen. Its non-empty parts are appended at the end, so ["a,b",
		// "c"] becomes [c, a, b]; duplicates are kept.
		for(int i=0; i<isidList.size(); i++){
			if(isidList.get(i).contains(",")){
				isid = isidList.get(i);
				String[] subArray = isid.split(",");
				for(int j=0; j<subArray.length; j++)
					if(!subArray[j].isEmpty())
						tempList.add(subArray[j]);
				isidList.remove(i);
				i --;
			}
		}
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

	//add listener，register a ISEditorChangeListener to listenerList
	public void addIsEditorChangeListener(ISEditorModelChangeListener l) {
		listenerList.add(l);
	}

	//remove listener，remove an existing ISEditorChangeListener from listenerList
	public void removeIsEditorChangeListener(ISEditorModelChangeListener l) {
		listenerList.remove(l);
	}

	public List<ISEditorModelChangeListener> getIsEditorChangeListenerList() {
		return listenerList;
	}

	//fire，after data had been changed，need to fire listener
	private void fireIsEditorModelChanged(ISEditorModelChangeEvent event) {
		// Listeners run on the calling thread, which is the worker thread for every event fired by
		// ExportThread.
		for(int i=0; i<listenerList.size(); i++) {
			listenerList.get(i).fireISEditorModelChanged(event);
		}
	}
	
	/**
	 * Must be called before the UI clears block, since the worker reads rtype and rvalue as soon
	 * as the wait ends.
	 */
	public void setResolution(ConflictResolutionEx.ResolutionType type, Object value){
		this.rtype = type;
		this.rvalue = value;
	}
	
	public void startExportThread(){
		exportThread = new ExportThread();
		exportThread.setName("Export InfoSnippet");
		exportThread.start();
	}
	
	/**
	 * 点击"取消"按钮时
	 */
	public void stopExportThread(){
		try{
			// Returns quietly if the export never started or was already stopped; clearing the
			// reference makes a second call a no-op.
			if(exportThread == null)
				return;

			// 强制停止导出线程
			exportThread.stop();
			exportThread = null;
		}catch(Exception ex){
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean complete) {
		this.isComplete = complete;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isCanExport() {
		return canExport;
	}

	public void setCanExport(boolean canExport) {
		this.canExport = canExport;
	}
	
	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	class ExportThread extends Thread{
		
		public void run(){
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(-1,
					OISEditorExportModel.this));

			block = false;
			for(int i=0; i<isidList.size(); i++){
				canExport = true;
				String isid = isidList.get(i);
				String tpid = tpidMap == null ? null : tpidMap.get(isid);
				curInfoSnippet = OISEditorProcessor.getInfoSnippet(isid, tpid, false);
				// 未传入时段ID时，从信息片属性中获取
				if(tpid == null || tpid.isEmpty()){
					// When the map gives no tpid, the snippet's "timeperiod" property supplies it
					// for the time period lookup below.
					tpid = curInfoSnippet.getProperty().get("timeperiod").toString();
				}
				fireIsEditorModelChanged(new ISEditorModelChangeEvent(-1,
						OISEditorExportModel.this));

				//检查文件名是否需要处理重复或违法的字符
				String fileName = OISEditorTool.createExportFileNameByLocaltitle(curInfoSnippet, isComplete);
				Map<String, Object> mapdata = new HashMap<String, Object>();
				mapdata.put("usetype", OISEditorFactory.OISEditorType.EXPORT);
				mapdata.put("percpath", filepath);
				String checkFilename = fileName;
				// The conflict check for a .htmlx export uses the same name with .txt, so
				// Report.htmlx is checked as Report.txt, while the file is still written under the
				// .htmlx name.
				if(fileName.endsWith(".htmlx")){
					checkFilename = fileName.substring(0, fileName.lastIndexOf(".")) + ".txt";
				}
				mapdata.put("localtitle", checkFilename);
				ConflictResolutionEx resolution = new ConflictResolutionEx(mapdata);
					resolution.startcheck();
				if(resolution.isConflict()){
					block = true;
					// Unlike the other events, this one carries the ConflictResolutionEx as its
					// source, so the listener can read the conflict details from it.
					fireIsEditorModelChanged(new ISEditorModelChangeEvent(0,
							resolution));
					//阻塞，等待结果
					while(block){
						// Polls every 10 ms until block is cleared. An interrupt also clears block
						// and ends the wait, leaving rtype and rvalue as they were.
						try {
							sleep(10);
						} catch (InterruptedException ex) {
							block = false;
							OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
						}
					}
					// When there is no answer (rtype null) or canExport is false, the name is not
					// adjusted. RENAME and COPY rebuild the name from the chosen title, with
					// characters illegal on Windows filtered and the original extension kept.
					// COVER deletes the file named by coverid before writing.
					if(rtype != null && canExport){
						Map<String, Object> data = (Map<String, Object>) rvalue;
						if(rtype.equals(ConflictResolutionEx.ResolutionType.RENAME) || rtype.equals(ConflictResolutionEx.ResolutionType.COPY)){
							Object objtitle = data.get("localtitle");
							String ext = OFileTool.getExtensionName(fileName);
							fileName = OFileTool.filterIllegalCharForWindows((String)objtitle) + "." + ext;
						}else if(rtype.equals(ConflictResolutionEx.ResolutionType.COVER)){
							Object objcover = data.get("coverid");
							File cfile = new File((String) objcover);
							if(cfile.exists()){
								cfile.delete();
							}
						}
					}
				}

				if(canExport){
					String fileFullPath = filepath + fileName;
					if(isComplete){
						resolver.packageToFile(curInfoSnippet, fileFullPath);
					}else{
						//用原始格式导出信息片主体文件
						OISEditorTool.exportIsByOriginalFormat(curInfoSnippet, fileFullPath);
					}
					
					// A share record is saved only when the time period id resolves to a
					// TimePeriod; otherwise the file is written with no record.
					TimePeriod tp = OISEditorProcessor.getTimeperiodById(tpid);
					if(tp != null){
						//保存分享记录
						ShareRecord record = new ShareRecord();
						// Without a person name, the OS version string from OsTool is stored as
						// the person name.
						if(getPersonName() != null && !getPersonName().trim().isEmpty())
							record.setPersonname(getPersonName());
						else
							record.setPersonname(OsTool.getOsVersion());
						
						record.setLabeltime(new Date());
						record.setSharechannel(adapter.getLocalString("ISEditor_ExportModel_ShareRecord_Channel")); //分享渠道
						if(curInfoSnippet.getProperty().get("applyevent") != null)
							record.setApplyevent((String)curInfoSnippet.getProperty().get("applyevent"));
						if(curInfoSnippet.getProperty().get("applyproc") != null)
							record.setApplyproc((String)curInfoSnippet.getProperty().get("applyproc"));
						if(curInfoSnippet.getProperty().get("destorganization") != null)
							record.setDestorganization((String)curInfoSnippet.getProperty().get("destorganization"));
						
						if(isComplete)
							record.setShareFormat(0);
						else
							record.setShareFormat(1);
						OISEditorProcessor.addIsShareRecord(curInfoSnippet.getId(), record);
					}
				}
				// Cleared so an answer given for one snippet is not applied to a later conflict.
				rtype = null;
				rvalue = null;
			}//for

			// Temporary files from the package resolver are removed once, after every snippet has
			// been handled and before the final event code 1.
			resolver.deleteTempFiles();
			
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(1,
					OISEditorExportModel.this));
			return;
		}
	}
}
