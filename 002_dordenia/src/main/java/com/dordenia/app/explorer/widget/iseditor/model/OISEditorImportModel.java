/*
 * Turns a list of files, or a list of ready-made info snippets, into saved info snippets under a
 * target node, doing each slow step on a background thread. The constructor reads its options from
 * the params map. init filters the files by extension and prepares the first snippet, and each
 * later doNextOrSave call prepares one more snippet or starts saving. Sequence mode instead saves
 * every file with one shared main struct. The threads and the UI share the current snippet,
 * pathlist, isList and the stop, block and ignore flags. A thread that meets a conflict sets block
 * and polls it until the UI clears it.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将文件导入为信息实体
 */
public class OISEditorImportModel extends OISEditorPanelModel {
	
	/**
	 * Extension, compared in lower case, of a file that is parsed into a full snippet by the
	 * processor instead of being attached as content.
	 */
	public final static String ISFILEFORMAT = "is";
	
	/**
	 * Error type codes stored next to a failed path by addToErrorFilepathList: file missing, parse
	 * failure, or skipped after cancel.
	 */
	public final static String ERRTYPE_FILE_NOT_EXIST="filenotexist";
	public final static String ERRTYPE_FILE_ERROR="fileerror";
	public final static String ERRTYPE_CANCEL="cancel";
	
	/**
	 * Save the files as one series that shares a main struct; init turns this off when the
	 * template has no serialno field, when only one file remains, or when the first file is an
	 * "is" file.
	 */
	private boolean sequence;
	
	/**
	 * Node id of the import target; in snippet import mode it is overwritten with each snippet's
	 * own node id.
	 */
	private String percpath;
	
	/**
	 * When non-empty, used as the title of every snippet built from a plain file, in place of its
	 * file name.
	 */
	private String localtitle;
	
	/**
	 * File now being turned into a snippet; createIsByNormalFile and ResolveIsFileThread read it
	 * and expect it to equal pathlist.get(0).
	 */
	private String curpath;
	/**
	 * Queue of files still to prepare; each file is removed from the head once handled, so
	 * doNextOrSave reads index 0, while the sequence thread reads it by index.
	 */
	private List<String> pathlist;	

	/**
	 * Snippets prepared so far, in order; the save threads walk this list.
	 */
	private List<InfoSnippet> isList;
	
	/**
	 * Maps a snippet to a two-element array {ResolutionType, value}; filled by addResolution and
	 * applied by handConflict just before that snippet is saved.
	 */
	private Map<Object,Object> resolutionMap=new HashMap<Object,Object>();
	
	/**
	 * Resolver of the last parsed "is" file; its temp files are deleted after saving.
	 */
	private IsFileResolverData resolver;		
	
	private SaveImportThread saveThread;
	private ResolveIsFileThread resolveThread;	
	private SequenceSaveImportThread sequenceSaveThread;
	private ContinueSaveImportThread continueSaveThread;
	
	/**
	 * The COVER entry collects cover ids; the RENAME entry collects title maps for every other
	 * resolution type.
	 */
	private Map<ResolutionType,List<Object>> conflictCache;	
	
	private boolean isOpenExplorer;
	/**
	 * Taken from the "openExplorerApp" param.
	 */
	private boolean showOpenExplorer;	
	
	private String process;	
	
	private UIAdapterUtil adapter;
	
	//for infosnippet import
	private boolean start;
	/**
	 * Set by the stop methods on the caller's thread and polled by the save threads, which then
	 * record the remaining items as cancelled instead of saving them.
	 */
	private volatile boolean stop;
	/**
	 * True when the "infosnippet_import" param asks to save snippets passed in "infosnippets"
	 * rather than files.
	 */
	private boolean infoImport;
	private boolean showContinueButton;
	/**
	 * Position in isListParam of the snippet shown now; doNextOrSave moves it forward one step per
	 * call.
	 */
	private int infoIndex;
	private List<InfoSnippet> isListParam;
	
	private Map<String, Object> params;
	
	//for sequence import
	private volatile boolean block=false;
	/**
	 * Set together with clearing block to skip the current item; the waiting thread resets it
	 * right after reading it.
	 */
	private boolean ignore=false;	
	private ConflictResolutionEx conflict;
	/**
	 * Parallel lists: entry i of each describes the same failure. Both stay null until the first
	 * error.
	 */
	private List<String> listErrorFilepath;
	private List<String> listErrorType;
	
	/**
	 * Requires a non-null params map, and a present key must hold the expected type or the cast
	 * throws: "filepath" a List of paths, "infosnippets" an ArrayList, flags as Boolean. Nothing
	 * slow happens here; startInitThread does the loading.
	 */
	public OISEditorImportModel(OISEditorType editorType,
			Map<String,Object> params,int widthWorkPanel,int heightWorkPanel) {
		adapter=UIAdapterUtil.getInstance();
		
		this.editorType = editorType;
		this.params=params;
		
		Object objPercpath = params.get("percpath");
		if(objPercpath != null) {
			this.percpath = (String)objPercpath;
		}
		
		Object filepath = params.get("filepath");
		pathlist = new ArrayList<String>();
		if(filepath != null) {
			List listFilepath =(List)filepath;
			pathlist.addAll(listFilepath);
		}		

		Object objLocaltitle = params.get("localtitle");
		if(objLocaltitle != null) {
			this.localtitle = (String)objLocaltitle;
		}
		
		Object objSqeImport = params.get("sequenceimport");
		if(objSqeImport != null) {
			this.sequence = (Boolean)objSqeImport;
		}
		
		Object objInfoImport=params.get("infosnippet_import");
		if(objInfoImport!=null){
			infoImport=(Boolean)objInfoImport;
		}else{
			infoImport=false;
		}
		
		Object objShowContinueBtn=params.get("param_showcontinuebutton");
		if(objShowContinueBtn!=null){
			showContinueButton=(Boolean)objShowContinueBtn;
		}else{
			showContinueButton=false;
		}
		
		Object objInfos=params.get("infosnippets");
		if(objInfos!=null){
			isListParam=(ArrayList<InfoSnippet>)objInfos;
		}else{
			isListParam=new ArrayList<InfoSnippet>();
		}

		Object objOpenExplorer = params.get("openExplorerApp");
		if(objOpenExplorer != null) {
			 this.showOpenExplorer = (Boolean)objOpenExplorer;
		}
		
		Object objSwitchpath = params.get("switchpath");
		if(objSwitchpath != null) {
			this.switchPath = objSwitchpath.toString();
		}
		
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		
		this.isList = new ArrayList<InfoSnippet>();
		this.conflictCache=new HashMap<ResolutionType,List<Object>>();
		
		this.isOpenExplorer = false;
		
		this.process = "";
		
		// Loading state until init replaces it; init sets -1 and an error message when there is
		// nothing to import.
		this.returncode=1;
		this.returnmsg=adapter.getLocalString("Import_Tip_Loading");
		
	}

	/**
	 * Runs init off the calling thread so that template lookup and file conversion do not block
	 * the UI; results arrive as model change events.
	 */
	public void startInitThread() {
		Thread initThread = new Thread(){
			@Override
			public void run() {
				init();
			}
		};
		
		initThread.setName("Save Import InfoSnippet");
		initThread.start();		
	}
	
	/**
	 * Prepares the first snippet and the thread objects, then fires an event so the view can show
	 * the first item or the error set here.
	 */
	private void init() {		
		this.setFrameTitle(adapter.getLocalString("ISEditor_ImportModel_Title_Import"));
		fireISEditorModelChanged(new ISEditorModelChangeEvent(-12, this) );	
		if(infoImport){
			// No snippets to import: report an error and stop before any thread object is created.
			if(isListParam.isEmpty()){
				this.setReturncode(-1);
				this.setReturnmsg(adapter.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
				this.setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
				this.fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this) );	
				return;
			}
			infoIndex=0;
			// Only the first snippet goes into isList here; doNextOrSave adds the others one at a
			// time.
			infoSnippet=isListParam.get(infoIndex);
			isList.add(infoSnippet);
			percpath=infoSnippet.getNodeid();	
			percnode=OISEditorProcessor.getPercNode("", percpath, false, false);			
			
			saveThread = new SaveImportThread();				
			start=false;
			stop=false;
			this.setFrameTitle(adapter.getLocalString("ISEditor_ImportModel_Title_Import"));
			fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this) );					
			return;
		}
		
		percnode=OISEditorProcessor.getPercNode("", percpath, false, false);		
		
		// The target node's template decides below whether series numbers exist and which file
		// extensions may be imported.
		isTempLate=OISEditorProcessor.getInfoSnippetFormat(percpath);
		
		Mainstructtpl mtpls=isTempLate.getMainstructtpl();	
		
		if(sequence && !mtpls.containsKey("serialno")) {
			sequence = false;
		}
		
		// Accepted extensions come from the validation text of the dformat field, tested with
		// contains; for example "report.PDF" gives "pdf" and is kept when that text contains
		// "pdf".
		String suptype="";
		MainstructtplVal dformat=(MainstructtplVal)mtpls.get("dformat");
		if(dformat!=null){
			suptype=dformat.getValidation();
		}
		for(int i=0;i<pathlist.size();i++) {
			String exttype = OFileTool.getExtensionName(pathlist.get(i)).toLowerCase();
			if(!exttype.equals(ISFILEFORMAT) && !suptype.contains(exttype)) {
				// Step back because the following element has shifted into index i and would
				// otherwise be skipped.
				pathlist.remove(i);
				i--;
			}
		}
		
		if(pathlist.size() > 0) {
			// A series needs at least two files; a single file is imported normally.
			sequence = sequence && pathlist.size() >1;
			curpath = pathlist.get(0);
			String exttype = OFileTool.getExtensionName(curpath).toLowerCase();
			
			// An "is" file is parsed later by ResolveIsFileThread, so no snippet is built here and
			// the path stays at the head of pathlist. A sequence takes its shared data from that
			// first snippet, so such a list is imported one by one.
			if(exttype.equals(ISFILEFORMAT)) {
				infoSnippet=null;
				sequence=false;
			}else {
				// Builds the first snippet at once and removes its path from the queue.
				createIsByNormalFile(exttype);			
			}						
			
		}else {
			this.setReturncode(-1);
			this.setReturnmsg(adapter.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
			this.setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
		}
		
		// Created unstarted so that the stop methods, which return when these fields are null, can
		// act; each start method replaces them with fresh threads, since a Thread runs only once.
		saveThread = new SaveImportThread();
		resolveThread=new ResolveIsFileThread();
		sequenceSaveThread=new SequenceSaveImportThread();
		start=false;
		stop=false;	
		fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this) );			
	}
		
	/**
	 * Advances one step per call. With [a.is, b.pdf]: init left a.is queued, so this call parses
	 * it on ResolveIsFileThread, which removes it and fires an event; the next call builds b.pdf
	 * and removes it; the third finds the queue empty and starts SaveImportThread with two
	 * snippets.
	 */
	public void doNextOrSave() {		
		if(infoImport){
			infoIndex++;
			// Snippet mode: show the next passed-in snippet, or save the whole list once the index
			// runs past its end.
			if(isListParam.size()>infoIndex){
				infoSnippet=isListParam.get(infoIndex);				
				isList.add(infoSnippet);	
				percpath=infoSnippet.getNodeid();	
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this) );				
			}else{
				startSaveImportThread();
			}
			return;
		}
		
		if(sequence) {
			startSequenceSaveImportThread();
		}else {
			if(pathlist.size() > 0) {
				curpath = pathlist.get(0);
				String exttype = OFileTool.getExtensionName(curpath).toLowerCase();
				
				if(exttype.equals(ISFILEFORMAT)) {
					// Parsing is asynchronous; the resolver thread removes the path itself and, on
					// failure, calls back into this method to go on with the next file.
					startResolveIsFileThread();
				}else {
					createIsByNormalFile(exttype);
					fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this) );	
				}			
			}else {
				if(isList.size() >0) {
					startSaveImportThread();
				}else {
					// Every file failed or was dropped, so there is nothing to save.
					fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this) );	
				}
			}
		}			
	}	
	
	//创建非Is类文件的infosnippet对象
	private void createIsByNormalFile(String exttype) {
		// Builds a new snippet for curpath under percpath and appends it to isList. It then
		// removes pathlist's head, so the caller must set curpath from index 0 first.
		infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);		
		initBusinessData(infoSnippet,false);
		
		// The title field's key depends on the snippet's template.
		String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
		File file = new File(curpath);
		String fileName =  OFileTool.getFileNameNoEx(file.getName());
		if(localtitle != null && !localtitle.isEmpty()){
			infoSnippet.getMainstruct().put(titleKey,localtitle);
		}else{
			infoSnippet.getMainstruct().put(titleKey,fileName);
		}
		
		// A source given in params is used as it stands; otherwise a default one with source type
		// 1 and channel "OriExplorer".
		Object objSource = params.get("source");
		if(objSource!=null){
			infoSnippet.setSource((InfoSource)objSource);
		}else{
			InfoSource source=new InfoSource();
			source.setSrcType(1);
			source.setSrcChannel("OriExplorer");
			infoSnippet.setSource(source);
		}
		
		if(fileName != null && !fileName.isEmpty()){
			infoSnippet.getMainstruct().put("orititle",fileName);
		}
		
		Istemplate istpl=infoSnippet.getIstemplate();
		if(istpl != null){
			Propertytpl proList = istpl.getPropertytpl();
			// When the template has an archivedtime property, createdtime is taken from the file's
			// last-modified time.
			if(proList.containsKey("archivedtime")) {
				infoSnippet.getMainstruct().put("createdtime",OriDate.getDate(file.lastModified()));
			}
	
		}
		
		UnstruData unstrcData = new UnstruData();
		// Text and HTML files, matched by extension suffix so "xhtml" also qualifies, are
		// converted to an htmlx file; other files are attached as they are.
		if(exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")){
			HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
			try {
				File fileTemp = new File(curpath);
				 // A missing file keeps its path only, so the save thread later reports it as
				 // ERRTYPE_FILE_NOT_EXIST. If conversion throws, the original file is kept as the
				 // content.
				 if (!fileTemp.exists()) {
					 log.error("Import file failed,file donot exist:"+curpath);
					 unstrcData.setPath(curpath);
				 }else{
					 // The converted file is recorded with getListTempFiles so that deleteTempFile
					 // removes it after saving.
					 String htmlxFilePath =htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(curpath));
					 unstrcData.setFormat("htmlx");
					 unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
					 unstrcData.setPath(htmlxFilePath);
					 htmlUtil.deleteTempFile();
					 this.getListTempFiles().add(htmlxFilePath);
				 }
			}catch (Exception ex) {
				OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
				unstrcData.setFormat(exttype);
				unstrcData.setSize(OFileTool.getFileSize(curpath));
				unstrcData.setPath(curpath);
			}	
		}else{
			unstrcData.setFormat(exttype);
			unstrcData.setSize(OFileTool.getFileSize(curpath));
			unstrcData.setPath(curpath);
		}
		
		infoSnippet.setUnstruData(unstrcData);
        isList.add(infoSnippet);  
		pathlist.remove(0);	
	}
	
	/**
	 * Copies email sender and recipients from the "mainstrucdata" param into the snippet. It
	 * writes to the infoSnippet field, not to the info argument, so every caller passes that same
	 * snippet; for parsed "is" files nothing is filled.
	 */
	private void initBusinessData(InfoSnippet info,boolean isISImp){
		if(info==null){
			return;
		}
		
		//if IS file ,donot fill the business data
		if(isISImp){
			return;
		}
		
		if(params==null){
			return;
		}
		Object mainstructObj=params.get("mainstrucdata");
		if(mainstructObj==null || !(mainstructObj instanceof MainStruct)){
			return;
		}
		MainStruct mainstruct=(MainStruct)mainstructObj;
		if(mainstruct==null){
			return;
		}
		//fill sender
		Object objSender=mainstruct.get("email_from");
		if(objSender!=null && objSender instanceof List){
			List<OContactItem> listSender=(List<OContactItem>)objSender;
			// The sender list becomes the affipersonal field as given.
			infoSnippet.getMainstruct().put("affipersonal",listSender);
		}
		
		//fill receiver
		List<OContactItem> listDestperson=new ArrayList<OContactItem>();
		Object objReceiver=mainstruct.get("email_to");
		if(objReceiver!=null && objReceiver instanceof List){
			listDestperson.addAll((List<OContactItem>)objReceiver);
		}
		
		Object objCc=mainstruct.get("email_cc");
		if(objCc!=null && objCc instanceof List){
			listDestperson.addAll((List<OContactItem>)objCc);
		}
		
		infoSnippet.getMainstruct().put("destpersonname",listDestperson);			
	}
	
	/**
	 * Checker from the latest conflict check; the sequence and continue threads replace it for
	 * each item they check.
	 */
	public ConflictResolutionEx getConflict() {
		return conflict;
	}

	public boolean isShowContinueButton() {
		return showContinueButton;
	}

	public void setShowContinueButton(boolean showContinueButton) {
		this.showContinueButton = showContinueButton;
	}

	public int getInfoIndex() {
		return infoIndex;
	}

	public void setInfoIndex(int infoIndex) {
		this.infoIndex = infoIndex;
	}

	public boolean isInfoImport() {
		return infoImport;
	}

	public void setInfoImport(boolean infoImport) {
		this.infoImport = infoImport;
	}

	public List<InfoSnippet> getIsListParam() {
		return isListParam;
	}

	public void setIsListParam(List<InfoSnippet> isListParam) {
		this.isListParam = isListParam;
	}

	public boolean isSequence() {
		return sequence;
	}

	public void setSequence(boolean sequence) {
		this.sequence = sequence;
	}

	public String getPercpath() {
		return percpath;
	}

	public void setPercpath(String percpath) {
		this.percpath = percpath;
	}

	public String getCurpath() {
		return curpath;
	}

	public void setCurpath(String curpath) {
		this.curpath = curpath;
	}

	public List<String> getPathlist() {
		return pathlist;
	}

	public void setPathlist(List<String> pathlist) {
		this.pathlist = pathlist;
	}

	public List<InfoSnippet> getIsList() {
		return isList;
	}

	public void setIsList(List<InfoSnippet> isList) {
		this.isList = isList;
	}

	public boolean isOpenExplorer() {
		return isOpenExplorer;
	}

	public void setOpenExplorer(boolean isOpenExplorer) {
		this.isOpenExplorer = isOpenExplorer;
	}	

	public boolean isShowOpenExplorer() {
		return showOpenExplorer;
	}

	public void setShowOpenExplorer(boolean showOpenExplorer) {
		this.showOpenExplorer = showOpenExplorer;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public void setStart(boolean start) {
		this.start = start;
	}


	public boolean isStart() {
		return start;
	}


	public boolean isStop() {
		return stop;
	}

	public boolean isBlock() {
		return block;
	}

	/**
	 * Passing false releases a save thread waiting on a conflict.
	 */
	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	/**
	 * Lists are created on first use, and filepath and type are appended together so that their
	 * indexes stay aligned.
	 */
	public void addToErrorFilepathList(String filepath,String type){
		if(listErrorFilepath==null){
			listErrorFilepath=new ArrayList<String>();
			listErrorType=new ArrayList<String>();
		}
		listErrorFilepath.add(filepath);
		listErrorType.add(type);
	}
	
	public List<String> getListErrorFilepath() {
		return listErrorFilepath;
	}

	public List<String> getListErrorType() {
		return listErrorType;
	}

	/**
	 * A later call for the same snippet replaces the earlier resolution.
	 */
	public void addResolution(InfoSnippet is, ResolutionType type, Object value){		
		Object[] resolution={type,value};
		resolutionMap.put(is,resolution);
	}
	
	/**
	 * A fresh thread on every call, since a finished Thread cannot be restarted.
	 */
	public void startSaveImportThread() {
		saveThread=new SaveImportThread();
		saveThread.setName("Save Import InfoSnippet");
		saveThread.start();
	}
	
	/**
	 * Cancel is cooperative: only the flag is set, and the thread finishes its loop, records the
	 * skipped items, deletes temp files and fires its cancel event.
	 */
	public void stopSaveImportThread() {
		try{
			if(saveThread==null){
				return;
			}
			stop=true;
			this.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
		}catch(Exception ex){			
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}	
	}
	
	public void startContinueSaveImportThread(){
		continueSaveThread=new ContinueSaveImportThread();
		continueSaveThread.setName("ContinueSaveImportInfoSnippet");
		continueSaveThread.start();
	}
	
	/**
	 * Like stopSaveImportThread, but also clears start right away.
	 */
	public void stopContinueSaveImportThread(){
		try{
			if(continueSaveThread==null){
				return;
			}
			stop=true;
			start=false;
			this.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
		}catch(Exception ex){			
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}	
	}
		
	public void startResolveIsFileThread() {
		resolveThread=new ResolveIsFileThread();
		resolveThread.setName("Resolve InfoSnippet File");
		resolveThread.start();
	}
	
	/**
	 * Ends the parse thread with Thread.stop instead of the stop flag, then drops the reference.
	 */
	public void stopResolveIsFileThread() {
		try{
			if(resolveThread==null){
				return;
			}
			resolveThread.stop();
			resolveThread=null;	
		}catch(Exception ex){			
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}	
	}
	
	
	public void startSequenceSaveImportThread() {
		sequenceSaveThread=new SequenceSaveImportThread();
		sequenceSaveThread.setName("Sequence Save Import InfoSnippet");
		sequenceSaveThread.start();
	}
	
	public void stopSequenceSaveImportThread() {
		try{
			if(sequenceSaveThread==null){
				return;
			}
			stop=true;
			this.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
		}catch(Exception ex){			
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}	
	}
	
	/**
	 * Records a chosen resolution for display. COVER needs a Map value holding "coverid" and keeps
	 * each id once. Any other type adds a map of filetype and title, plus serialno for MERGE2GROUP
	 * or version for VERSION, skipping equal maps.
	 */
	public void addToConflictCache(ResolutionType type,InfoSnippet info,Object value){
		Map<String,Object> mapdata=null;
		String title="";
		if(value instanceof Map){
			mapdata=(Map<String,Object>)value;
		}else if(value instanceof String){
			title=value.toString();
		}
		
		if(type.equals(ResolutionType.COVER)){
			List<Object> covers=conflictCache.get(ResolutionType.COVER);
			if(covers==null){
				covers=new ArrayList<Object>();
				conflictCache.put(ResolutionType.COVER,covers);
			}
			if(!covers.contains(mapdata.get("coverid"))){
				covers.add(mapdata.get("coverid"));
			}			
		}else{
			
			List<Object> renames=conflictCache.get(ResolutionType.RENAME);
			if(renames==null){
				renames=new ArrayList<Object>();	
				conflictCache.put(ResolutionType.RENAME,renames);
			}
			
			HashMap<String,Object> map=new HashMap<String, Object>();
			if(info.getUnstruData()!=null){
				String filepath=info.getUnstruData().getPath();
				// The file type is worked out from the content file's extension, when the snippet
				// has content.
				map.put("filetype",OISEditorTool.getFileTypeByName(OFileTool.getExtensionName(filepath)));
			}
			
			// A String value is taken as the new title, for example RENAME with "Report" adds
			// {filetype, localtitle:"Report"}; a Map value supplies "localtitle" instead.
			if(type.equals(ResolutionType.RENAME) || type.equals(ResolutionType.COPY)){
				if(mapdata!=null){
					map.put("localtitle",mapdata.get("localtitle"));
				}else{
					map.put("localtitle",title);
				}
				
			}else if(type.equals(ResolutionType.MERGE2GROUP)){
				// MERGE2GROUP and VERSION keep the snippet's own title and read their extra value
				// from the Map, so a String value would fail here.
				map.put("localtitle",InfoSnippetHelper.getLocalTitleByInfo(info));
				map.put("serialno",mapdata.get("serialno"));
			}else if(type.equals(ResolutionType.VERSION)){
				map.put("localtitle",InfoSnippetHelper.getLocalTitleByInfo(info));
				map.put("version",mapdata.get("version"));
			}
			if(!renames.contains(map)){
				renames.add(map);				
			}					
		}		
	}
	
	public Map<ResolutionType,List<Object>> getConflictCache(){
		return conflictCache;
	}
	
	/**
	 * 保存导入的信息实体
	 */
	class SaveImportThread extends Thread
	{
		/**
		 * Saves every snippet in isList in order and appends each created id to listIsid, then
		 * deletes temp files and fires one final event whose code tells whether the run was
		 * stopped.
		 */
		public void run()
		{			
			start=true;
			OriLog.getLogger(getClass()).info("Start SaveImportThread...");
			
			for(int i=0;i<isList.size();i++) {
				
				infoSnippet=isList.get(i);
				
				UnstruData unstruData=infoSnippet.getUnstruData();					
				
				// After stop the loop keeps going only to record each remaining item as cancelled.
				if(stop) {
					if(unstruData!=null && unstruData.getPath()!=null){
						log.error("Import file failed,cancel by User.");
						 addToErrorFilepathList(unstruData.getPath(),ERRTYPE_CANCEL);
					}
					continue;
				}

				// A content path that vanished, or one kept because it was missing when the
				// snippet was built, is reported as not existing and skipped.
				if(unstruData!=null && unstruData.getPath()!=null){
					File file = new File(unstruData.getPath());
					 if (!file.exists()) {
						 log.error("Import file failed,file donot exist:"+unstruData.getPath());
						 addToErrorFilepathList(unstruData.getPath(),ERRTYPE_FILE_NOT_EXIST);
						 continue;
					 }
				}
				
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorImportModel.this));
				
				//handle conflict before save as new
				OriLog.getLogger(getClass()).info("begin handle conflict...");
				// Applies any resolution stored with addResolution before the snippet is created.
				handConflict();

				OriLog.getLogger(getClass()).info("begin save info...");
				// Ability type "1" is set on every saved snippet; a missing source is first
				// replaced with the default one.
				if(infoSnippet.getSource()==null){
					InfoSource source=new InfoSource();
					source.setAbilityType("1");
					source.setSrcType(1);
					source.setSrcChannel("OriExplorer");
					infoSnippet.setSource(source);
				}else{
					infoSnippet.getSource().setAbilityType("1");	
				}
							
				String createInfoId=OISEditorProcessor.createInfoSnippet(infoSnippet);
				listIsid.add(createInfoId);
				
			}	
			
			OriLog.getLogger(getClass()).info("begin delete temp file...");
			//delete temp	
			if(resolver!=null){
				resolver.deleteTempFiles();
			}
			deleteTempFile();
			OriLog.getLogger(getClass()).info("delete temp file over");
			if(stop) {
				start=false;
				fireISEditorModelChanged(new ISEditorModelChangeEvent(10, OISEditorImportModel.this));
			}else {
				fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorImportModel.this));	
				
				start=false;
			}
																
		}	
		
	}
	
	/**
	 * 解析Is文件
	 */
	class ResolveIsFileThread extends Thread
	{
		/**
		 * Parses curpath into a snippet. A missing file, a null resolver or an exception is
		 * recorded, and the path is dropped; doNextOrSave is then called on this thread to move
		 * on. On success the snippet is queued and the path removed.
		 */
		public void run()
		{
			File file=new File(curpath);
			 if (!file.exists()) {
				 log.error("Import IS file failed,file donot exist:"+curpath);
				addToErrorFilepathList(curpath,ERRTYPE_FILE_NOT_EXIST);
				 pathlist.remove(0);
				 doNextOrSave();				 
				 return;
			 }
			fireISEditorModelChanged(new ISEditorModelChangeEvent(7, OISEditorImportModel.this));	
			try {
				resolver=OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath,curpath);
				if(resolver==null){
					addToErrorFilepathList(curpath,ERRTYPE_FILE_ERROR);
					log.error("OISEditorProcessor.resolveToInfoSnippetByNodeid failed.");
					pathlist.remove(0);
					doNextOrSave();	
					return ;
				}
				 infoSnippet=resolver.getInfo();
				// Parsed snippets already carry their own data, so business data is not filled in.
				initBusinessData(infoSnippet,true);
				 isList.add(infoSnippet);
			 }catch (Exception e) {
				 addToErrorFilepathList(curpath,ERRTYPE_FILE_ERROR);
				 log.error(OriLog.logStack(e));
				 pathlist.remove(0);
				 doNextOrSave();				 
				 return;
			 }
	        
			pathlist.remove(0);
			// The event source here is this thread, not the model.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, ResolveIsFileThread.this));        			
		}	
		
	}
	
	
	/**
	 * 将文件以序列形式逐个导入
	 */
	class SequenceSaveImportThread extends Thread
	{
		/**
		 * Saves the first snippet and then one per remaining file, all with the main struct,
		 * persons and annotations captured from the first snippet. For [a, b, c], init already
		 * built a and left [b, c]; i = -1 saves a, i = 0 saves b, i = 1 saves c. Progress reads
		 * title_1, title_2, title_3.
		 */
		public void run()
		{
			start=true;
			OriLog.getLogger(getClass()).info("Start SequenceSaveImportThread...");
			MainStruct struct=infoSnippet.getMainstruct();
			List<Person> persons=infoSnippet.getPersons();
			String localtitle=InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
			List<Annotation> annotations=infoSnippet.getAnnotations();			
			
			// Starting at -1 covers the snippet init built, whose path is no longer in pathlist.
			for(int i=-1;i<pathlist.size();i++) {
				
				OriLog.getLogger(getClass()).info("begin import the "+(i+1)+" file...");
				if(stop) {
					setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
					fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
				}else {
					returnmsg=localtitle+"_"+(i+2);
					//show progress
					fireISEditorModelChanged(new ISEditorModelChangeEvent(6, this));	
				}
				
				// For i = -1 the extension comes from the first file, the one init already built.
				String exttype =OFileTool.getExtensionName(curpath);
				
				if(i>-1) {
					curpath=pathlist.get(i);
					exttype =OFileTool.getExtensionName(curpath).toLowerCase();
					
					// Later files in a series may still be "is" files; a parse failure skips just
					// that file.
					if(exttype.equals(ISFILEFORMAT)) {
						resolver=OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath,curpath);
						if(resolver==null){
							addToErrorFilepathList(curpath,ERRTYPE_FILE_ERROR);
							log.error("OISEditorProcessor.resolveToInfoSnippetByNodeid failed.");							
							continue;
						}
						infoSnippet=resolver.getInfo();
						initBusinessData(infoSnippet,true);
					}else {
						infoSnippet=OISEditorProcessor.initInfoSnippet(percpath);
						// orititle is written to the shared struct, because the snippet's own
						// struct is replaced by it before saving.
						struct.put("orititle",OFileTool.getFileNameNoEx(new File(curpath).getName()));
						
						initBusinessData(infoSnippet,false);
						
						UnstruData unstrcData = new UnstruData();
						
						if(exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")){
							HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
							try {
								File fileTemp = new File(curpath);
								 if (!fileTemp.exists()) {
									 log.error("Import file failed,file donot exist:"+curpath);
									 unstrcData.setPath(curpath);
								 }else{
									 String htmlxFilePath =htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(curpath));
									 unstrcData.setFormat("htmlx");
									 unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
									 unstrcData.setPath(htmlxFilePath);
									 htmlUtil.deleteTempFile();
									 getListTempFiles().add(htmlxFilePath);
								 }
							}catch (Exception ex) {
								OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
								unstrcData.setFormat(exttype);
								unstrcData.setSize(OFileTool.getFileSize(curpath));
								unstrcData.setPath(curpath);
							}	
						}else{
							unstrcData.setFormat(exttype);
							unstrcData.setSize(OFileTool.getFileSize(curpath));
							unstrcData.setPath(curpath);
						}
						
						infoSnippet.setUnstruData(unstrcData);
						
					}
					// Each later file gets the first snippet's annotations.
					infoSnippet.putAnnotations(annotations);
				}
				
				UnstruData unstruData=infoSnippet.getUnstruData();	
				
				if(stop) {
					if(unstruData!=null && unstruData.getPath()!=null){
						log.error("Import file failed,cancel by User.");
						 addToErrorFilepathList(unstruData.getPath(),ERRTYPE_CANCEL);
					}
					continue;
				}
				
				if(unstruData!=null && unstruData.getPath()!=null){
					File file = new File(unstruData.getPath());
					 if (!file.exists()) {
						 log.error("Import file failed,file donot exist:"+unstruData.getPath());
						 addToErrorFilepathList(unstruData.getPath(),ERRTYPE_FILE_NOT_EXIST);
						 continue;
					 }
				}
				
				OriLog.getLogger(getClass()).info("the imported file:"+curpath);					
				OriLog.getLogger(getClass()).info("begin check conflict...");
				// Checks the current shared title for a conflict in the target node, once per
				// file.
				Map<String,Object> mapdata=new HashMap<String,Object>();
				mapdata.put("usetype",OISEditorType.IMPORT_SEQUENCE);
				mapdata.put("percpath",percpath);
				mapdata.put("localtitle",localtitle);
				mapdata.put("version",InfoSnippetHelper.getVersionByInfo(infoSnippet));
				
				String fileType=OISEditorTool.getFileTypeByName(exttype);
				mapdata.put("filetype",fileType);
				conflict=new ConflictResolutionEx(mapdata);
				conflict.startcheck();
				
				// When the checker offers a MERGE2GROUP resolution, its serialno is used without
				// waiting; any other conflict pauses the thread for the UI. With no conflict the
				// snippet's own serialno is used.
				if(conflict.isConflict()){
					if(!(Boolean)conflict.getMapResolutionType().get(ResolutionType.MERGE2GROUP)){
						block=true;
						fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorImportModel.this));	
					}else{
						Map<String,Object> resolutionData=(Map<String,Object>)conflict.getMapResolutionData().get(ResolutionType.MERGE2GROUP);
						struct.put("serialno",resolutionData.get("serialno"));
					}
				}else{
					struct.put("serialno",InfoSnippetHelper.getSerialnoByInfo(infoSnippet));
				}
				
				// Waits until the UI clears block; an interrupt is only logged, and the wait
				// continues.
				while(block){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						log.error(OriLog.logStack(ex));
					}
				}
				// Skips this file without saving; the flag is reset so the next file is not
				// skipped too.
				if(ignore){
					ignore=false;
					continue;
				}
				
				// After a conflict the UI resolved, the title is read again from the current
				// snippet, and later files use it in their checks and progress text.
				if(conflict.isConflict() && !(Boolean)conflict.getMapResolutionType().get(ResolutionType.MERGE2GROUP)){
					localtitle=InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
				}					
				OriLog.getLogger(getClass()).info("check conflict over,begin save info...");
				if(InfoSnippetHelper.isEnableVersion(infoSnippet.getIstemplate())) {
					struct.put("version","");
				}
				// Only createdtime is carried over from the snippet's own struct before the shared
				// struct replaces it.
				if(infoSnippet.getMainstruct().containsKey("createdtime")){
					struct.put("createdtime", infoSnippet.getMainstruct().get("createdtime"));
				}
				infoSnippet.setMainstruct(struct);
				infoSnippet.setPersons(persons);
				
				// Source is taken from params or a new default for each file, then given ability
				// type "1".
				Object objSource = params.get("source");
				if(objSource!=null){
					infoSnippet.setSource((InfoSource)objSource);
				}else{
					InfoSource source=new InfoSource();
					source.setSrcChannel("OriExplorer");
					source.setSrcType(1);
					infoSnippet.setSource(source);
				}
				
				if(infoSnippet.getSource()==null){
					InfoSource source=new InfoSource();
					source.setAbilityType("1");					
					infoSnippet.setSource(source);
				}else{
					infoSnippet.getSource().setAbilityType("1");	
				}
				String newIsid=OISEditorProcessor.createInfoSnippet(infoSnippet);
				listIsid.add(newIsid);		
				OriLog.getLogger(getClass()).info("save info over");
				OriLog.getLogger(getClass()).info("begin delete temp file...");
				// Deletes the parse temp files of the resolver held in the field after each saved
				// file.
				if(resolver!=null){
					resolver.deleteTempFiles();
				}
				OriLog.getLogger(getClass()).info("delete temp file over...");
			}
							
									
			// Removes htmlx conversion files recorded in getListTempFiles.
			deleteTempFile();
			if(stop) {
				OISEditorImportModel.this.log.info("Cancel SequenceImportInfo Success");			
				fireISEditorModelChanged(new ISEditorModelChangeEvent(10, OISEditorImportModel.this));	
				start=false;
			}else {
				fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));	
				OriLog.getLogger(getClass()).info("Completed SequenceSaveImportThread");	
				start=false;
			}			
		}	
		
	}
	
	
	/**
	 * 导入时以信息实体分段存入,可处理冲突
	 */
	class ContinueSaveImportThread extends Thread
	{
		/**
		 * Saves the snippets in isList one at a time with a conflict check for each. A blank title
		 * is filled from a running counter, and each snippet's own node is the target. Created ids
		 * are only logged and are not added to listIsid.
		 */
		public void run()
		{
			start=true;
			OriLog.getLogger(getClass()).info("Start SequenceSaveImportThread...");
			String localTitle="";
			String createId="";
			String topicKey="";
			int count=0;
			Map<String,Object> mapdata=new HashMap<String,Object>();
			for(int i=0;i<isList.size();i++) {			
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, this));					
				infoSnippet=isList.get(i);
				UnstruData unstruData=infoSnippet.getUnstruData();
				
				if(stop) {
					if(unstruData!=null && unstruData.getPath()!=null){
						log.error("Import file failed,cancel by User.");
						 addToErrorFilepathList(unstruData.getPath(),ERRTYPE_CANCEL);
					}
					continue;
				}
				
				if(unstruData!=null && unstruData.getPath()!=null){
					File file = new File(unstruData.getPath());
					 if (!file.exists()) {
						 log.error("Import file failed,file donot exist:"+unstruData.getPath());
						 addToErrorFilepathList(unstruData.getPath(),ERRTYPE_FILE_NOT_EXIST);
						 continue;
					 }
				}
				
				// Each snippet may target its own node, so the conflict check uses that node.
				percpath=infoSnippet.getNodeid();
				
				OriLog.getLogger(getClass()).info("begin handle conflict...");
				//handle conflict before save as new
				handConflict();
				
				localTitle=InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
				
				if(localTitle==null || localTitle.isEmpty()){					
					// The cache must already hold "newISCount"; for example 3 gives a default
					// title made with 3 and stores 4 back for the next untitled snippet.
					count=Integer.parseInt(OISEditorCache.getObjectFromCache("newISCount").toString());
					topicKey=InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
					localTitle=String.format(adapter.getLocalString("ISEditor_WholePanel_DefalutTitle"),count);
					infoSnippet.getMainstruct().put(topicKey, localTitle);
					count++;
					OISEditorCache.putObjectToCache("newISCount", count);
				}
				
				//check whether the title is conflict with the temporarily title
				mapdata.clear();
				mapdata.put("usetype",OISEditorType.IMPORT);
				mapdata.put("percpath",percpath);
				mapdata.put("localtitle",localTitle);
				mapdata.put("version",InfoSnippetHelper.getVersionByInfo(infoSnippet));
				
				String fileType=OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(infoSnippet));
				mapdata.put("filetype",fileType);
				// "ignore" goes to the checker as true when more than one snippet is being saved.
				if(isList.size()>1){
					mapdata.put("ignore",true);
				}else{
					mapdata.put("ignore",false);
				}
				
				// A new checker per snippet, so getConflict always gives the one for the item now
				// waiting.
				conflict=null;
				conflict=new ConflictResolutionEx(mapdata);
				conflict.startcheck();
				if(conflict.isConflict()){
					block=true;
					fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorImportModel.this));	
				}				
				while(block){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						log.error(OriLog.logStack(ex));
					}
				}
				// Skips this snippet without saving; the flag is reset for the next one.
				if(ignore){
					ignore=false;
					continue;
				}
				
				if(infoSnippet.getSource()==null){
					InfoSource source=new InfoSource();
					source.setAbilityType("1");
					source.setSrcChannel("OriExplorer");
					source.setSrcType(1);
					infoSnippet.setSource(source);
				}else{
					infoSnippet.getSource().setAbilityType("1");	
				}
				// An empty or null id counts as a failed create, which is only logged.
				createId=OISEditorProcessor.createInfoSnippet(infoSnippet);
				if(createId==null || createId.isEmpty()){
					log.info("create infosnippet failed.");					
				}else{
					log.info("create infosnippet success.isid "+createId);	
				}				
			}						
			deleteTempFile();
			if(stop) {
				OISEditorImportModel.this.log.info("Cancel ContinueSaveInfo Success");			
				fireISEditorModelChanged(new ISEditorModelChangeEvent(10, OISEditorImportModel.this));	
				start=false;
			}else {
				fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));	
				OriLog.getLogger(getClass()).info("Completed SequenceSaveImportThread");	
				start=false;
			}			
		}
	}
	
	/**
	 * Applies the stored resolution to the current infoSnippet; the stored value must be a Map.
	 * RENAME and COPY set the title, VERSION sets version, MERGE2GROUP sets serialno, and COVER
	 * deletes the snippet named by coverid before the new one is created.
	 */
	private void handConflict(){
		if(resolutionMap.get(infoSnippet)==null){
			return;
		}
		Object[] resolution=(Object[])resolutionMap.get(infoSnippet);
		Map<String,Object> mapdata=(Map<String,Object>)resolution[1];		
		if(resolution[0].equals(ResolutionType.RENAME) || resolution[0].equals(ResolutionType.COPY)){
			MainStruct struct=infoSnippet.getMainstruct();
			String topickey=InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
			struct.put(topickey,mapdata.get("localtitle"));
			// A renamed or copied snippet restarts its series at 0 and clears its version, each
			// only when the template enables that field and the struct already holds the key.
			if(InfoSnippetHelper.isEnableSerialno(infoSnippet.getIstemplate())){
				for(String key:struct.getFieldNames()){
					if(key.equals("serialno")){
						struct.put(key,Integer.parseInt("0"));
						break;
					}
				}
			}
			if(InfoSnippetHelper.isEnableVersion(infoSnippet.getIstemplate())){
				for(String key:struct.getFieldNames()){
					if(key.equals("version")){
						struct.put(key,"");
						break;
					}
				}
			}
		}else if(resolution[0].equals(ResolutionType.COVER)){
			String delisid=(String)mapdata.get("coverid");
			OISEditorProcessor.deleteInfoSnippet(delisid,true);
		}else if(resolution[0].equals(ResolutionType.VERSION)){
			MainStruct struct=infoSnippet.getMainstruct();
			struct.put("version", mapdata.get("version"));
			// A new version restarts the series number at 0 when series numbers are enabled.
			if(InfoSnippetHelper.isEnableSerialno(infoSnippet.getIstemplate())){
				for(String key:struct.getFieldNames()){
					if(key.equals("serialno")){
						struct.put(key,Integer.parseInt("0"));
						break;
					}
				}
			}
		}else if(resolution[0].equals(ResolutionType.MERGE2GROUP)){
			MainStruct struct=infoSnippet.getMainstruct();
			struct.put("serialno", mapdata.get("serialno"));	
			// Joining a group takes the group's serialno and clears any version.
			if(InfoSnippetHelper.isEnableVersion(infoSnippet.getIstemplate())){
				for(String key:struct.getFieldNames()){
					if(key.equals("version")){
						struct.put(key,"");
						break;
					}
				}
			}
		}
		
	}
	
}
