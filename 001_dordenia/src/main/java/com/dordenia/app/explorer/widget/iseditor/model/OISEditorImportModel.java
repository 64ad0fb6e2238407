/*
 * Holds the state of an import session in a panel editor and drives it one item at a time: it
 * turns local files (or a list of info snippets passed in through the params map) into InfoSnippet
 * objects and saves them on worker threads. The constructor reads the params and init prepares the
 * first item. Each doNextOrSave call either prepares the next item or, once nothing is left,
 * starts a save thread. The threads share the current infoSnippet, the start/stop/block/ignore
 * flags and the resolutionMap with the UI through ISEditorModelChangeEvent codes. When a conflict
 * is found, a thread sets block and polls until the UI clears it, after the UI has recorded a
 * choice with addResolution.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.framework.user.service.UserManageService;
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
 * 信息导入模块的对象（基于面板编辑器模块）
 * 
 * <pre>
 * 1.记录对象含有的信息<br>
 * 2.对编辑器模块行操作，如信息转化，保存等
 * 3.处理部分业务信息
 * </pre>
 */

public class OISEditorImportModel extends OISEditorPanelModel {
	private boolean sequence;// 序列导入
	private String percpath;// 资产路径或分组id
	private String localtitle;// 本地标题
	private String curpath;// 当前处理导入的文件路径
	/**
	 * Files still waiting to be turned into snippets. The head element is always the file being
	 * handled, and each preparation step removes it once its snippet is in isList.
	 */
	private List<String> pathlist;// 导入的文件列表
	/**
	 * Snippets prepared so far, in import order. SaveImportThread and ContinueSaveImportThread
	 * walk this list from index 0.
	 */
	private List<InfoSnippet> isList;
	/**
	 * Snippets passed in under "infosnippets" for info import; infoIndex points at the one
	 * currently shown.
	 */
	private List<InfoSnippet> isListParam;
	private List<ISEditorModelChangeListener> listenerList = new ArrayList<ISEditorModelChangeListener>();
	/**
	 * Maps a snippet to an Object[] {ResolutionType, value} written by addResolution and read by
	 * handConflict just before that snippet is saved.
	 */
	private Map<Object, Object> resolutionMap = new HashMap<Object, Object>();
	/**
	 * Extension, compared in lower case, that marks a packaged snippet file handled by the
	 * resolver rather than a plain file.
	 */
	private final String ISFILEFORMAT = "is";
	/**
	 * Owns the temporary files produced while unpacking .is files; the save threads call
	 * deleteTempFiles on it after saving.
	 */
	private OIsFilePackageResolver resolver = new OIsFilePackageResolver();
	private SaveImportThread saveThread;
	private ResolveIsFileThread resolveThread;
	private SequenceSaveImportThread sequenceSaveThread;
	private ContinueSaveImportThread continueSaveThread;
	/**
	 * Conflict choices grouped by type. COVER holds the ids being covered, and every other type is
	 * stored as a map under the RENAME key.
	 */
	private Map<ConflictResolutionEx.ResolutionType, List<Object>> conflictCache;
	private boolean isOpenExplorer;
	private boolean showOpenExplorer;
	private String process;

	private UIAdapterUtil adapter;

	/**
	 * True while a save thread is running. It is set and cleared only by the threads and by
	 * stopContinueSaveImportThread.
	 */
	private boolean start;
	/**
	 * Cancel request checked by the save loops. It is reset only in init, so once it is set, any
	 * later save loop in this model ends at its first check.
	 */
	private volatile boolean stop;

	// 信息导入相关数据
	private boolean infoImport;// 是否信息导入
	private boolean showContinueButton;// 显示继续按钮
	/**
	 * Index into isListParam of the snippet currently shown; doNextOrSave advances it.
	 */
	private int infoIndex;// 当前信息记录索引

	private Map<String, Object> params;

	private ConflictResolutionEx conflict;
	/**
	 * Set by a save thread when the user must resolve a conflict. The thread sleeps in 1 s steps
	 * until setBlock(false) is called, so volatile is needed for the thread to see the UI's write.
	 */
	private volatile boolean block = false;
	/**
	 * When set before block is cleared, the waiting thread skips saving the current item and
	 * resets the flag for the next one.
	 */
	private boolean ignore = false;

	/**
	 * Reads each optional entry from params by key. Boolean and list entries are cast directly, so
	 * a value of another type fails here with ClassCastException. Missing flags default to false,
	 * and a missing file list yields an empty pathlist.
	 */
	public OISEditorImportModel(OISEditorFactory.OISEditorType editorType,
			Map<String, Object> params, int widthWorkPanel, int heightWorkPanel) {
		adapter = UIAdapterUtil.getInstance();

		this.editorType = editorType;
		this.params = params;
		Object objPercpath = params.get("percpath");
		if (objPercpath != null) {
			percpath = (String) objPercpath;

		}
		// 导入文件路径列表
		Object filepath = params.get("filepath");
		// A fresh list is always created, so the init filter can remove unsupported entries
		// without changing the caller's list.
		pathlist = new ArrayList<String>();

		if (filepath != null) {
			List listFilepath = (List<String>) filepath;
			pathlist.addAll(listFilepath);
		}

		// 本地标题
		Object objLocaltitle = params.get("localtitle");
		if (objLocaltitle != null) {
			localtitle = (String) objLocaltitle;

		}
		// 是否序列导入
		Object objSqeImport = params.get("sequenceimport");
		if (objSqeImport != null) {
			sequence = (Boolean) objSqeImport;

		}
		// 是否信息导入
		Object objInfoImport = params.get("infosnippet_import");
		if (objInfoImport != null) {
			infoImport = (Boolean) objInfoImport;

		} else {
			infoImport = false;
		}
		// 显示“继续”按钮
		Object objShowContinueBtn = params.get("param_showcontinuebutton");
		if (objShowContinueBtn != null) {
			showContinueButton = (Boolean) objShowContinueBtn;

		} else {
			showContinueButton = false;
		}
		// 信息导入
		Object objInfos = params.get("infosnippets");
		if (objInfos != null) {
			// Unlike the file list, this list is kept as the caller's own object, so advancing
			// through it reads the caller's entries directly.
			isListParam = (ArrayList) objInfos;

		} else {
			isListParam = new ArrayList<InfoSnippet>();

		}
		// 是否外部打开导入入口
		Object objOpenExplorer = params.get("openExplorerApp");
		if (objOpenExplorer != null) {
			showOpenExplorer = (Boolean) objOpenExplorer;
		} else {
			showOpenExplorer = false;

		}
		// 分组切换导入
		Object objSwitchpath = params.get("switchpath");
		if (objSwitchpath != null) {
			this.switchPath = objSwitchpath.toString();
		}

		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		isList = new ArrayList<InfoSnippet>();
		conflictCache = new HashMap<ConflictResolutionEx.ResolutionType, List<Object>>();
		isOpenExplorer = false;
		process = "";
		// Starts as success (1). init overwrites it with -1 when there is nothing to import, and
		// callers can check it right after construction.
		returncode = 1;
		returnmsg = "";
		// init must run last because it relies on every field set above, including params,
		// percpath and the lists.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		// Info import skips the file filtering. Only saveThread is created here, so resolveThread
		// and sequenceSaveThread stay null in this mode.
		if (infoImport) {
			// With no snippets to import, the model reports -1 and returns before saveThread is
			// created, so stopSaveImportThread returns at its null check.
			if (isListParam.isEmpty()) {
				setReturncode(-1);
				setReturnmsg(adapter
						.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
				setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
				return;
			}

			// The first snippet becomes current and is queued at once. Its node id replaces any
			// percpath from params, so each snippet is saved under its own node.
			infoIndex = 0;
			infoSnippet = isListParam.get(infoIndex);
			isList.add(infoSnippet);
			percpath = infoSnippet.getNodeid();
			percnode = OISEditorProcessor.getPercNode("", percpath, false,
					false);
			saveThread = new SaveImportThread();
			start = false;
			stop = false;

			setFrameTitle(adapter.getLocalString("ISEditor_ImportModel_Title_Import"));
			return;
		}
		// In file mode percpath comes from params and may be null; the processor's handling of
		// that is not shown here.
		percnode = OISEditorProcessor.getPercNode("", percpath, false, false);
		isTempLate = OISEditorProcessor.getInfoSnippetFormat(percpath);
		Mainstructtpl mtpls = isTempLate.getMainstructtpl();
		// Sequence import needs the template to have a serialno field; otherwise it falls back to
		// importing files one by one.
		if (sequence && !mtpls.containsKey("serialno"))
			sequence = false;
		String suptype = "";
		MainstructtplVal dformat = (MainstructtplVal) mtpls.get("dformat");
		if (dformat != null)
			suptype = dformat.getValidation();
		for (int i = 0; i < pathlist.size(); i++) {
			String exttype = OFileTool.getExtensionName(pathlist.get(i))
					.toLowerCase();
			// A file is kept if it is an .is file or its extension occurs inside suptype. The test
			// is a substring match, so with suptype "docx,pdf" a file ending in .doc is kept too.
			// The i-- makes the next element, now shifted into slot i, get tested.
			if (!exttype.equals(ISFILEFORMAT) && (exttype.isEmpty() || !suptype.contains(exttype))) {
				pathlist.remove(i);//不支持的删除
				i--;
			}

		}
		if (pathlist.size() > 0) {
			// A sequence of one file is treated as a normal import. For example, 3 kept files keep
			// sequence true, and 1 kept file sets it false.
			sequence = sequence && pathlist.size() > 1;
			curpath = pathlist.get(0);
			String exttype = OFileTool.getExtensionName(curpath).toLowerCase();
			// For an .is file the snippet is left null here; ResolveIsFileThread fills it later. A
			// plain file is converted at once, which also moves it from pathlist into isList.
			if (exttype.equals(ISFILEFORMAT))
				infoSnippet = null;
			else
				createIsByNormalFile(exttype);

		} else {
			// No supported file remains. The error code and message stay set, but the frame title
			// is overwritten with the import title at the end of init.
			setReturncode(-1);
			setReturnmsg(adapter
					.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
			setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
		}
		// New thread objects are created because the start methods replace them anyway. This keeps
		// the stop methods' null checks passing after init.
		saveThread = new SaveImportThread();
		resolveThread = new ResolveIsFileThread();
		sequenceSaveThread = new SequenceSaveImportThread();
		start = false;
		stop = false;

		setFrameTitle(adapter.getLocalString("ISEditor_ImportModel_Title_Import"));
	}

	/**
	 * Advances the session by one step. In info import it moves to the next snippet. In file
	 * import it prepares the next file, or starts saving when the queue is empty. Sequence import
	 * hands the whole remaining pathlist to one thread. Event -5 tells listeners that a new
	 * current snippet is ready.
	 */
	public void doNextOrSave() {
		if (infoImport) {
			// The index is advanced before the bound check, so with 3 snippets the third call
			// finds index 3 and starts saving all of isList.
			infoIndex++;
			if (isListParam.size() > infoIndex) {
				infoSnippet = isListParam.get(infoIndex);
				isList.add(infoSnippet);
				percpath = infoSnippet.getNodeid();
				fireIsEditorModelChanged(new ISEditorModelChangeEvent(
						-5, this));
			} else {
				// 已切换到最后一个，保存所有
				startSaveImportThread();
			}
		} else {
			// The sequence thread treats the current snippet as item 1 and the rest of pathlist as
			// items 2 onward, so no preparation is done here.
			if (sequence) {
				startSequenceSaveImportThread();
			} else {
				if (pathlist.size() > 0) {
					curpath = pathlist.get(0);
					String exttype = OFileTool.getExtensionName(curpath)
							.toLowerCase();
					// .is files are unpacked on a worker thread, and that thread fires -5 itself
					// when done. Plain files are converted synchronously, so -5 is fired here.
					if (exttype.equals(ISFILEFORMAT))
						startResolveIsFileThread();
					else {
						createIsByNormalFile(exttype);
						fireIsEditorModelChanged(new ISEditorModelChangeEvent(
								-5, this));

					}

				} else {
					// Saving starts only when the queue is empty and at least one snippet was
					// prepared; otherwise the call does nothing.
					if (isList.size() > 0)
						startSaveImportThread();

				}
			}

		}
	}

	/**
	 * 创建信息对象
	 * 
	 * @param exttype
	 *            格式
	 */
	private void createIsByNormalFile(String exttype) {
		// 创建信息对象
		infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
		// The current infoSnippet must be assigned before this call, because initBusinessData
		// reads and writes the field and not only its argument.
		initBusinessData(infoSnippet, false);
		String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet
				.getIstemplate());
		File file = new File(curpath);
		// An explicit localtitle from params wins. Otherwise the file name without extension is
		// used, so "report.pdf" is titled "report".
		if (localtitle != null && !localtitle.isEmpty()) {
			infoSnippet.getMainstruct().put(titleKey, localtitle);
		} else {
			String fileName = OFileTool.getFileNameNoEx(file.getName());
			infoSnippet.getMainstruct().put(titleKey, fileName);
		}
		// 来源拆分
		Object objSource = params.get("source");
		if (objSource != null)
			infoSnippet.setSource((InfoSource) objSource);
		else {
			InfoSource source = new InfoSource();
			infoSnippet.setSource(source);
		}
		Istemplate istpl = infoSnippet.getIstemplate();
		if (istpl != null) {
			// 归档时间
			Propertytpl proList = istpl.getPropertytpl();
			// When the template has an archivedtime property, createdtime is set from the file's
			// last-modified time.
			if (proList.containsKey("archivedtime")) {
				infoSnippet.getMainstruct().put("createdtime",
						OriDate.getDate(file.lastModified()));
			}
		}

		UnstruData unstrcData = new UnstruData();

		// Text and HTML files are converted from their plain text into a new htmlx file, and every
		// other format is referenced in place. The test uses endsWith, so an extension such as
		// "xhtml" also takes this branch.
		if (exttype.toLowerCase().endsWith("txt")
				|| exttype.toLowerCase().endsWith("html")) {
			// 转为htmlx
			HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
			// The generated file is added to the temp-file list so deleteTempFile removes it after
			// saving. If conversion throws, the error is only logged and the snippet keeps an
			// UnstruData without format or path.
			try {

				String htmlxFilePath = htmlUtil
						.createHtmlxFile(OFileTool.getPlainTxtContent(curpath));
				unstrcData.setFormat("htmlx");
				unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
				unstrcData.setPath(htmlxFilePath);
				this.getListTempFiles().add(htmlxFilePath);
			} catch (Exception ex) {

				OriLog.getLogger(getClass()).error(OriLog.logStack(ex));

			}

		} else {
			unstrcData.setFormat(exttype);
			unstrcData.setSize(OFileTool.getFileSize(curpath));
			unstrcData.setPath(curpath);
		}
		infoSnippet.setUnstruData(unstrcData);
		// Removing index 0 assumes curpath was taken from the head of pathlist, as both callers
		// do.
		isList.add(infoSnippet);
		pathlist.remove(0);

	}

	/**
	 * 初始化客户端业务相关数据(负责人，填写人)
	 * 
	 */
	private void initBusinessData(InfoSnippet info, boolean isISImp) {
		// Copies the business fields held in the "mainstrucdata" param into the current
		// infoSnippet's main structure using its template. For snippets unpacked from .is files
		// (isISImp), it first decides whose "affipersonal" value wins.
		if (info == null)
			return;
		if (params != null) {

			// Nothing is copied when the param is missing or is not a MainStruct.
			Object mainstructObj = params.get("mainstrucdata");
			if (mainstructObj != null
					&& mainstructObj instanceof MainStruct) {
				MainStruct mainstruct = (MainStruct) mainstructObj;

				if (mainstruct == null)
					return;
				/*
				 * 如果导入信息的填写人和结构化数据中的填写人都不为null，
				 * 在信息中的填写人非当前用户或新填写人与其一致时，将填写人改为信息中的填写人
				 */
				if (isISImp
						&& infoSnippet.getMainstruct().get("affipersonal") != null
						&& mainstruct.get("affipersonal") != null) {
					// Compares the snippet's writer (person), the param's writer (personNew) and
					// the logged-in user. The param's value survives only when person equals the
					// user and personNew differs. For example, with person=u1, user=u1 and
					// personNew=u2, u2 is kept; with person=u3, u3 is used.
					String person = infoSnippet.getMainstruct()
							.get("affipersonal").toString();
					String personNew = mainstruct.get("affipersonal")
							.toString();
					String lname = UserManageService.getInstance()
							.getCurrentUser().getUserName();
					if (lname == null)
						return;
					// The winner is written back into the MainStruct taken from params, so later
					// imports in this session start from the changed value.
					if (!person.equals(lname) || personNew.equals(person) || personNew
							.equals(lname))
						mainstruct.put("affipersonal", person);

				}

				// Returning early above, when the user name is null, also skips this copy.
				OISEditorTool.transferMainstruct(mainstruct,
						infoSnippet.getMainstruct(), infoSnippet
								.getIstemplate().getMainstructtpl());
			}

		}

	}

	/**
	 * Returns the checker built by the most recent sequence or continue-save iteration, so the UI
	 * can read the conflict details while a thread is blocked.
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
	 * The UI calls this with false after handling a conflict, which releases the save thread
	 * polling on block.
	 */
	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isIgnore() {
		return ignore;
	}

	/**
	 * Set before clearing block to skip saving the item that caused the conflict.
	 */
	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	/**
	 * 添加ISEditor模块对象监听器
	 * 
	 * @param l
	 *            监听器
	 */
	public void addIsEditorChangeListener(ISEditorModelChangeListener l) {
		this.listenerList.add(l);
	}

	public void removeIsEditorChangeListener(ISEditorModelChangeListener l) {
		this.listenerList.remove(l);
	}

	public List<ISEditorModelChangeListener> getIsEditorChangeListenerList() {
		return this.listenerList;
	}

	/**
	 * Listeners are called on the caller's thread, which is a worker thread for events raised
	 * during saving or resolving.
	 */
	private void fireIsEditorModelChanged(ISEditorModelChangeEvent event) {
		for (int i = 0; i < listenerList.size(); i++) {
			listenerList.get(i).fireISEditorModelChanged(event);// 激活监听动作
		}
	}

	/**
	 * 保存冲突的解决方式
	 */
	public void addResolution(InfoSnippet isnippet,
			ConflictResolutionEx.ResolutionType type, Object value) {
		// The value is later cast to a Map by handConflict for every type, so it must be the map
		// holding the keys that handConflict reads (localtitle, coverid, version or serialno). A
		// second call for the same snippet replaces the first.
		Object[] resolution = { type, value };
		resolutionMap.put(isnippet, resolution);
	}

	public void startSaveImportThread() {
		// A new Thread is created for each run because a Thread object can only be started once.
		saveThread = new SaveImportThread();
		saveThread.setName("Save Import InfoSnippet");
		saveThread.start();
	}

	/**
	 * 停止导入保存线程
	 */
	public void stopSaveImportThread() {
		try {
			if (saveThread == null)
				return;
			// This only requests cancellation. The loop finishes the snippet it is on, then still
			// deletes temp files and fires event 1.
			stop = true;
			setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(
					10, this));
		} catch (Exception ex) {

			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));

		}
	}

	public void startContinueSaveImportThread() {
		continueSaveThread = new ContinueSaveImportThread();
		continueSaveThread.setName("ContinueSaveImportInfoSnippet");
		continueSaveThread.start();
	}

	/**
	 * 停止continueSaveImportThread线程
	 */
	public void stopContinueSaveImportThread() {
		try {
			if (continueSaveThread == null)
				return;
			stop = true;
			start = false;
			// Thread.stop ends the worker wherever it is, so the completion event and temp-file
			// cleanup at the end of its run method may not happen.
			continueSaveThread.stop();
			continueSaveThread = null;
			setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(
					10, this));
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	public void startResolveIsFileThread() {
		resolveThread = new ResolveIsFileThread();
		resolveThread.setName("Resolve InfoSnippet File");
		resolveThread.start();
	}

	/**
	 * 停止解析is文件线程
	 */
	public void stopResolveIsFileThread() {
		try {
			if (resolveThread == null)
				return;
			// The resolve thread is ended without any flag or event, so the current .is file may
			// be left unresolved and still at the head of pathlist.
			resolveThread.stop();
			resolveThread = null;
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	public void startSequenceSaveImportThread() {
		// Starts the sequence import; the current infoSnippet must be set before this call,
		// because the thread reads its fields first.
		sequenceSaveThread = new SequenceSaveImportThread();
		sequenceSaveThread.setName("Sequence Save Import InfoSnippet");
		sequenceSaveThread.start();
	}

	/**
	 * 停止序列导入线程
	 */
	public void stopSequenceSaveImportThread() {
		try {
			if (sequenceSaveThread == null)
				return;
			stop = true;
			// The sequence thread checks stop at the head of each iteration and again after any
			// conflict wait.
			setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(
					10, this));
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	@SuppressWarnings("unchecked")
	public void addToConflictCache(ConflictResolutionEx.ResolutionType type,
			InfoSnippet is, Object value) {
		// type 冲突处理方式 is 信息对象 value(冲突时传过来的mapdata属性值)
		Map<String, Object> mapdata = null;// 冲突属性时应该存在的对象
		String title = "";// 标题
		// A Map value is treated as conflict data and a String value as a title. COVER,
		// MERGE2GROUP and VERSION read from the map, so for them the value must be a Map.
		if (value instanceof Map)
			mapdata = (Map) value;
		else if (value instanceof String)
			title = value.toString();
		// COVER records only the id of the snippet being covered, once per id.
		if (type.equals(ConflictResolutionEx.ResolutionType.COVER)) {
			List<Object> covers = conflictCache
					.get(ConflictResolutionEx.ResolutionType.COVER);
			if (covers == null) {
				covers = new ArrayList<Object>();
				conflictCache.put(ConflictResolutionEx.ResolutionType.COVER,
						covers);
			}
			if (!covers.contains(mapdata.get("coverid")))
				covers.add(mapdata.get("coverid"));
		} else {

			// RENAME, COPY, MERGE2GROUP and VERSION all go to the list under the RENAME key, each
			// as a small map describing the new item.
			List<Object> renames = conflictCache
					.get(ConflictResolutionEx.ResolutionType.RENAME);
			if (renames == null) {
				renames = new ArrayList<Object>();
				conflictCache.put(ConflictResolutionEx.ResolutionType.RENAME,
						renames);
			}
			// The file type is derived from the extension of the snippet's unstructured file and
			// is left out when the snippet has none.
			HashMap<String, Object> map = new HashMap<String, Object>();
			// get filetype from is
			if (is.getUnstruData() != null) {
				String filepath = is.getUnstruData().getPath();
				map.put("filetype", OISEditorTool
						.getFileTypeByName(OFileTool
								.getExtensionName(filepath)));
			}

			if (type.equals(ConflictResolutionEx.ResolutionType.RENAME)
					|| type.equals(ConflictResolutionEx.ResolutionType.COPY)) {
				// For RENAME and COPY the title comes from the map if given, otherwise from the
				// String value. Any other value leaves it as "".
				if (mapdata != null)
					map.put("localtitle", mapdata.get("localtitle"));
				else
					map.put("localtitle", title);
			} else if (type
					.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
				map.put("localtitle",
						InfoSnippetHelper.getLocalTitleByInfo(is));
				map.put("serialno", mapdata.get("serialno"));
			} else if (type
					.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
				map.put("localtitle",
						InfoSnippetHelper.getLocalTitleByInfo(is));
				map.put("version", mapdata.get("version"));
			}
			// HashMap equality compares contents, so two resolutions with the same file type,
			// title and number are stored once.
			if (!renames.contains(map))
				renames.add(map);
		}
	}

	public Map<ConflictResolutionEx.ResolutionType, List<Object>> getConflictCache() {
		return conflictCache;
	}

	/**
	 * Saves every snippet in isList in order, stopping early if stop is set, then removes
	 * temporary files and fires event 1. Before each save it fires -1 with the snippet as the
	 * model's current one, so the UI can show it, and applies any stored conflict resolution. Ids
	 * of created snippets are appended to listIsid.
	 */
	@SuppressWarnings("unused")
	class SaveImportThread extends Thread {
		@Override
		public void run() {
			OISEditorImportModel.this.start = true;
			OriLog.getLogger(getClass()).info("Start SaveImportThread...");
			// stop is read before each item, so a cancel request takes effect between saves, never
			// during one.
			for (int i = 0; i < OISEditorImportModel.this.isList.size()
					&& !OISEditorImportModel.this.stop; i++) {
				OriLog.getLogger(getClass()).info(
						"begin import the " + i + " info");
				OISEditorImportModel.this.infoSnippet = (InfoSnippet) OISEditorImportModel.this.isList
						.get(i);
				OISEditorImportModel.this
						.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
								-1,
								OISEditorImportModel.this));
				OriLog.getLogger(getClass()).info("begin handle conflict...");
				// handConflict must run before createInfoSnippet, because a COVER resolution
				// deletes the existing snippet and the others rewrite title, serial number or
				// version.
				OISEditorImportModel.this.handConflict();
				OriLog.getLogger(getClass()).info("handle conflict over");
				OriLog.getLogger(getClass()).info("begin save info...");
				if (OISEditorImportModel.this.infoSnippet.getSource() == null) {
					InfoSource source = new InfoSource();
					// Every imported snippet's source gets ability type "1", with a new source
					// created when it has none.
					source.setAbilityType("1");
					OISEditorImportModel.this.infoSnippet.setSource(source);
				} else {
					OISEditorImportModel.this.infoSnippet.getSource()
							.setAbilityType("1");
				}
				String createInfoId = OISEditorProcessor
						.createInfoSnippet(OISEditorImportModel.this.infoSnippet);
				OriLog.getLogger(getClass()).info("save info over...");
				OISEditorImportModel.this.listIsid.add(createInfoId);
			}
			OriLog.getLogger(getClass()).info("begin delete temp file...");
			// Both the resolver's files and the model's own temp files are deleted, whether the
			// loop ran to the end or was stopped.
			OISEditorImportModel.this.resolver.deleteTempFiles();
			OISEditorImportModel.this.deleteTempFile();
			OriLog.getLogger(getClass()).info("delete temp file over");
			OISEditorImportModel.this
					.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
							1,
							OISEditorImportModel.this));
			OriLog.getLogger(getClass()).info("Completed SaveImportThread");
			OISEditorImportModel.this.start = false;
		}

	}

	/**
	 * Unpacks the .is file at curpath into a snippet under percpath, applies the business data,
	 * queues it and removes the file from pathlist. Event 7 is fired before the work and -5 after
	 * it.
	 */
	class ResolveIsFileThread extends Thread {
		@Override
		public void run() {
			OISEditorImportModel.this
					.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
							7,
							OISEditorImportModel.this));
			// The result is stored in the shared infoSnippet field before initBusinessData runs,
			// because that method works on the field.
			OISEditorImportModel.this.infoSnippet = OISEditorImportModel.this.resolver
					.resolveToInfoSnippet(OISEditorImportModel.this.percpath,
							OISEditorImportModel.this.curpath);
			OISEditorImportModel.this.initBusinessData(
					OISEditorImportModel.this.infoSnippet, true);
			OISEditorImportModel.this.isList
					.add(OISEditorImportModel.this.infoSnippet);
			OISEditorImportModel.this.pathlist.remove(0);
			// The event source here is the thread object, not the model, unlike most other events
			// of this class.
			OISEditorImportModel.this
					.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
							-5, this));
		}
	}

	/**
	 * Imports the current snippet and all remaining files as one numbered series. All items share
	 * the first snippet's main structure, title and annotations, and each gets a serial number
	 * from the conflict checker or from its own data. A conflict that cannot be merged into the
	 * group blocks the thread until the UI decides.
	 */
	@SuppressWarnings("unused")
	class SequenceSaveImportThread extends Thread {
		@Override
		public void run() {
			OISEditorImportModel.this.start = true;
			OriLog.getLogger(getClass())
					.info("Start SequenceSaveImportThread...");
			// These are captured once from the first item. struct is the first snippet's own
			// MainStruct object, and it is later set on every snippet, so all saved items share
			// it.
			MainStruct struct = OISEditorImportModel.this.infoSnippet
					.getMainstruct();
			String localtitle = InfoSnippetHelper
					.getLocalTitleByInfo(OISEditorImportModel.this.infoSnippet);
			List<Annotation> annotations = OISEditorImportModel.this.infoSnippet
					.getAnnotations();
			// Index -1 stands for the already prepared first item, which was removed from pathlist
			// during init. Indexes 0 and up read the remaining files without removing them.
			for (int i = -1; i < OISEditorImportModel.this.pathlist.size()
					&& !OISEditorImportModel.this.stop; i++) {
				OriLog.getLogger(getClass()).info(
						"begin import the " + (i + 1) + " file...");
				// The progress text numbers items from 1. For example, with title "Plan", i=-1
				// gives "Plan_1" and i=0 gives "Plan_2".
				OISEditorImportModel.this.returnmsg = localtitle
						+ "_"
						+ (i + 2);
				OISEditorImportModel.this
						.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
								6,
								this));

				String exttype = OFileTool
						.getExtensionName(OISEditorImportModel.this.curpath);
				// Only later files are built here. The first item reuses the snippet made in init,
				// and its extension is taken from curpath without lowercasing.
				if (i > -1) {
					OISEditorImportModel.this.curpath = OISEditorImportModel.this.pathlist
							.get(i);
					exttype = OFileTool
							.getExtensionName(OISEditorImportModel.this.curpath)
							.toLowerCase();
					if (exttype.equals(OISEditorImportModel.this.ISFILEFORMAT)) {
						OISEditorImportModel.this.infoSnippet = OISEditorImportModel.this.resolver
								.resolveToInfoSnippet(
										OISEditorImportModel.this.percpath,
										OISEditorImportModel.this.curpath);
						OISEditorImportModel.this.initBusinessData(
								OISEditorImportModel.this.infoSnippet, true);
					} else {
						// 创建信息对象
						OISEditorImportModel.this.infoSnippet = OISEditorProcessor
								.initInfoSnippet(OISEditorImportModel.this.percpath);
						OISEditorImportModel.this.initBusinessData(
								OISEditorImportModel.this.infoSnippet, false);
						// 生成unstrcData
						UnstruData unstrcData = new UnstruData();
						if (exttype.toLowerCase().endsWith("txt")
								|| exttype.toLowerCase().endsWith("html")) {
							// 转为htmlx
							HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
							try {

								String htmlxFilePath = htmlUtil
										.createHtmlxFile(OFileTool
												.getPlainTxtContent(OISEditorImportModel.this.curpath));
								unstrcData.setFormat("htmlx");
								unstrcData.setSize(OFileTool
										.getFileSize(htmlxFilePath));
								unstrcData.setPath(htmlxFilePath);
								OISEditorImportModel.this.getListTempFiles()
										.add(htmlxFilePath);
							} catch (Exception ex) {
								OriLog.getLogger(getClass()).error(
										OriLog.logStack(ex));
							}

						} else {
							unstrcData.setFormat(exttype);
							unstrcData.setSize(OFileTool
									.getFileSize(OISEditorImportModel.this.curpath));
							unstrcData.setPath(OISEditorImportModel.this.curpath);
						}
						OISEditorImportModel.this.infoSnippet
								.setUnstruData(unstrcData);
					}

					// Later items receive the first item's annotations.
					OISEditorImportModel.this.infoSnippet
							.putAnnotations(annotations);
				}
				OriLog.getLogger(getClass()).info(
						"the imported file:" + OISEditorImportModel.this.curpath);
				OriLog.getLogger(getClass()).info("begin check conflict...");
				// The checker is told this is a sequence import under percpath, with the shared
				// title, the item's version and its file type.
				Map<String, Object> mapdata = new HashMap<String, Object>();
				mapdata.put("usetype",
						OISEditorFactory.OISEditorType.IMPORT_SEQUENCE);
				mapdata.put("percpath", OISEditorImportModel.this.percpath);
				mapdata.put("localtitle", localtitle);
				mapdata.put("version",
						InfoSnippetHelper
								.getVersionByInfo(OISEditorImportModel.this.infoSnippet));
				String fileType = OISEditorTool.getFileTypeByName(exttype);
				mapdata.put("filetype", fileType);

				OISEditorImportModel.this.conflict = new ConflictResolutionEx(
						mapdata);
				OISEditorImportModel.this.conflict.startcheck();
				// The result map is unboxed directly, so the checker must always fill the
				// MERGE2GROUP entry when it reports a conflict.
				if (OISEditorImportModel.this.conflict.isConflict()) {
					// 无法合并到组时需要用户根据提示选择处理方式
					if (!(Boolean) OISEditorImportModel.this.conflict
							.getMapResolutionType()
							.get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
						// When merging is not possible, the user must choose. Event 0 asks the UI
						// to do so, and the wait loop below holds this thread.
						OISEditorImportModel.this.block = true;
						OISEditorImportModel.this
								.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
										0,
										OISEditorImportModel.this));
					} else {
						// When merging is possible, the serial number offered by the checker is
						// used without asking.
						Map<String, Object> resolutionData = (Map<String, Object>) OISEditorImportModel.this.conflict
								.getMapResolutionData().get(
										ConflictResolutionEx.ResolutionType.MERGE2GROUP);
						struct.put("serialno", resolutionData.get("serialno"));
					}

				} else {
					// With no conflict, the item keeps the serial number found in its own data.
					struct.put("serialno", InfoSnippetHelper
							.getSerialnoByInfo(OISEditorImportModel.this.infoSnippet));
				}
				// Polls once a second until the UI clears block. An interrupt is only logged and
				// polling goes on.
				while (OISEditorImportModel.this.block) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ex) {
						OISEditorImportModel.this.log.error(OriLog
								.logStack(ex));
					}
				}

				// Ignore skips this item without saving and clears itself, so it affects only one
				// item.
				if (OISEditorImportModel.this.ignore) {
					OISEditorImportModel.this.ignore = false;
				} else {
					// A cancel returns here without calling deleteTempFile, unlike a normal
					// finish.
					if (OISEditorImportModel.this.stop) {
						OISEditorImportModel.this.log
								.info("Cancel SequenceImportInfo Success");
						OISEditorImportModel.this
								.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
										1,
										OISEditorImportModel.this));
						OISEditorImportModel.this.start = false;
						return;
					}
					// After a non-merge conflict, the title of the snippet is taken from its data
					// and used for the following items.
					if (OISEditorImportModel.this.conflict.isConflict()) {
						// 用户处理冲突后，以信息中的标题作为后续标题
						if (!(Boolean) OISEditorImportModel.this.conflict
								.getMapResolutionType()
								.get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
							localtitle = InfoSnippetHelper
									.getLocalTitleByInfo(OISEditorImportModel.this.infoSnippet);
						}
					}
					OriLog.getLogger(getClass()).info(
							"check conflict over,begin save info...");
					// The version is cleared when the template enables versions, since each series
					// item is saved without one.
					if (InfoSnippetHelper
							.isEnableVersion(OISEditorImportModel.this.infoSnippet
									.getIstemplate())) {
						struct.put("version", "");
					}
					if (OISEditorImportModel.this.infoSnippet.getMainstruct()
							.containsKey("createdtime"))
						struct.put("createdtime",
								OISEditorImportModel.this.infoSnippet
										.getMainstruct().get("createdtime"));

					// Replaces the item's structure with the shared one; the createdtime copied
					// just above keeps the item's own file date.
					OISEditorImportModel.this.infoSnippet
							.setMainstruct(struct);

					// 来源拆分
					Object objSource = OISEditorImportModel.this.params
							.get("source");
					// A source from params is set on each item, and a new empty source is used
					// otherwise.
					if (objSource != null)
						OISEditorImportModel.this.infoSnippet
								.setSource((InfoSource) objSource);
					else {
						InfoSource source = new InfoSource();
						OISEditorImportModel.this.infoSnippet
								.setSource(source);
					}
					if (OISEditorImportModel.this.infoSnippet.getSource() == null) {
						InfoSource source = new InfoSource();
						source.setAbilityType("1");
						OISEditorImportModel.this.infoSnippet
								.setSource(source);
					} else {
						OISEditorImportModel.this.infoSnippet.getSource()
								.setAbilityType("1");
					}
					// The saved id is collected in listIsid for later use by the panel.
					String newIsid = OISEditorProcessor
							.createInfoSnippet(OISEditorImportModel.this.infoSnippet);
					OISEditorImportModel.this.listIsid.add(newIsid);
					OriLog.getLogger(getClass()).info("save info over");
					OriLog.getLogger(getClass()).info(
							"begin delete temp file...");
					// The resolver's files are removed after each item, so an .is file's temp data
					// lives only until its own save.
					OISEditorImportModel.this.resolver.deleteTempFiles();
					OriLog.getLogger(getClass()).info(
							"delete temp file over...");
				}
			}
			// The model's temp files, such as converted htmlx files, are removed once at the end
			// of a full run.
			OISEditorImportModel.this.deleteTempFile();
			OISEditorImportModel.this
					.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
							1, this));
			OriLog.getLogger(getClass()).info(
					"Completed SequenceSaveImportThread");
			OISEditorImportModel.this.start = false;
		}
	}

	/**
	 * Saves every snippet in isList, one at a time. Before each save it applies any stored
	 * resolution, gives untitled snippets a numbered default title, and runs a conflict check that
	 * can block for the user. Unlike SaveImportThread, it checks stop only after the conflict step
	 * of each item.
	 */
	class ContinueSaveImportThread extends Thread {
		@Override
		public void run() {
			OISEditorImportModel.this.start = true;
			OriLog.getLogger(getClass()).info(
					"Start SequenceSaveImportThread...");
			String localTitle = "";
			String createId = "";
			String topicKey = "";
			int count = 0;
			Map<String, Object> mapdata = new HashMap<String, Object>();
			for (int i = 0; i < OISEditorImportModel.this.isList.size(); i++) {
				// 刷新InfoPanel
				OISEditorImportModel.this
						.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
								-1, this));
				// percpath follows each snippet's node, so the conflict check looks under that
				// snippet's own node.
				OISEditorImportModel.this.infoSnippet = (InfoSnippet) OISEditorImportModel.this.isList
						.get(i);
				OISEditorImportModel.this.percpath = OISEditorImportModel.this.infoSnippet
						.getNodeid();
				OriLog.getLogger(getClass()).info("begin handle conflict...");
				OISEditorImportModel.this.handConflict();// 处理冲突
				localTitle = InfoSnippetHelper
						.getLocalTitleByInfo(OISEditorImportModel.this.infoSnippet);
				// The counter under "newISCount" must already be in the cache, since it is parsed
				// without a null check. For example, a value of 3 fills the localized title
				// pattern with 3 and stores 4 for the next untitled snippet.
				if (localTitle == null || localTitle.isEmpty()) {
					// 没有标题设置标题
					count = Integer.parseInt(OISEditorCache.getObjectFromCache(
							"newISCount").toString());
					topicKey = InfoSnippetHelper
							.getLocalTitleKey(OISEditorImportModel.this.infoSnippet
									.getIstemplate());
					localTitle = String.format(OISEditorImportModel.this.adapter
							.getLocalString("ISEditor_WholePanel_DefalutTitle"),
							count);
					OISEditorImportModel.this.infoSnippet.getMainstruct().put(
							topicKey, localTitle);
					count++;
					OISEditorCache.putObjectToCache("newISCount", count);

				}

				// One map is reused for every item, and it is cleared so no key from the previous
				// snippet is carried over.
				mapdata.clear();
				mapdata.put("usetype", OISEditorFactory.OISEditorType.IMPORT);
				mapdata.put("percpath", OISEditorImportModel.this.percpath);
				mapdata.put("localtitle", localTitle);
				mapdata.put("version", InfoSnippetHelper
						.getVersionByInfo(OISEditorImportModel.this.infoSnippet));
				String fileType = OISEditorTool
						.getFileTypeByName(InfoSnippetHelper
								.getDFormatByInfo(OISEditorImportModel.this.infoSnippet));
				mapdata.put("filetype", fileType);
				// 忽略将要显示的相关对话框
				if (OISEditorImportModel.this.isList.size() > 1)
					mapdata.put("ignore", true);
				else
					mapdata.put("ignore", false);
				// With more than one item the checker gets ignore=true. The checker's handling of
				// that key is not part of this class.
				OISEditorImportModel.this.conflict = null;
				OISEditorImportModel.this.conflict = new ConflictResolutionEx(
						mapdata);
				OISEditorImportModel.this.conflict.startcheck();
				// Any conflict blocks here, even one that could merge, and event 0 hands the
				// choice to the UI.
				if (OISEditorImportModel.this.conflict.isConflict()) {
					OISEditorImportModel.this.block = true;
					OISEditorImportModel.this
							.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
									0,
									OISEditorImportModel.this));
				}
				// Same one-second polling as in the sequence import; the UI releases it with
				// setBlock(false).
				while (OISEditorImportModel.this.block) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ex) {
						OISEditorImportModel.this.log.error(OriLog
								.logStack(ex));
					}
				}
				// As in the sequence import, ignore skips only this item's save and a pending stop
				// ends the run with event 1.
				if (OISEditorImportModel.this.ignore) {
					OISEditorImportModel.this.ignore = false;
				} else {
					if (OISEditorImportModel.this.stop) {
						OISEditorImportModel.this.log
								.info("Cancel ContinueSaveInfo Success");
						OISEditorImportModel.this
								.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
										1,
										OISEditorImportModel.this));
						OISEditorImportModel.this.start = false;
						return;
					}
					if (OISEditorImportModel.this.infoSnippet.getSource() == null) {
						InfoSource source = new InfoSource();
						source.setAbilityType("1");
						OISEditorImportModel.this.infoSnippet
								.setSource(source);
					} else {
						OISEditorImportModel.this.infoSnippet.getSource()
								.setAbilityType("1");
					}
					// The returned id is only logged and is not added to listIsid.
					createId = OISEditorProcessor
							.createInfoSnippet(OISEditorImportModel.this.infoSnippet);
					OISEditorImportModel.this.log
							.info("create infosnippet success.isid "
									+ createId);
					if (createId != null && createId.isEmpty()) {
					}
				}
			}
			// Temp files are deleted only when the loop completes, not on the cancel path above.
			OISEditorImportModel.this.deleteTempFile();
			OISEditorImportModel.this
					.fireIsEditorModelChanged(new ISEditorModelChangeEvent(
							1, this));
			OriLog.getLogger(getClass()).info(
					"Completed SequenceSaveImportThread");
			OISEditorImportModel.this.start = false;
		}
	}

	/**
	 * Applies the resolution stored by addResolution for the current infoSnippet, if there is one;
	 * without an entry the snippet is saved unchanged. The stored value is cast to a Map, so a
	 * non-map value fails here.
	 */
	private void handConflict() {
		if (resolutionMap.get(infoSnippet) != null) {
			Object[] resolution = (Object[]) resolutionMap.get(infoSnippet);
			// Index 0 of the stored array is the type and index 1 is the data map, as packed by
			// addResolution.
			Map<String, Object> mapdata = (Map<String, Object>) resolution[1];
			// 重命名或直接复制
			if (resolution[0]
					.equals(ConflictResolutionEx.ResolutionType.RENAME)
					|| resolution[0]
							.equals(ConflictResolutionEx.ResolutionType.COPY)) {
				// RENAME and COPY give the snippet the new title. They then reset serialno to 0
				// and version to "" when the template enables them and the field is present.
				MainStruct struct = infoSnippet.getMainstruct();
				String topickey = InfoSnippetHelper
						.getLocalTitleKey(infoSnippet.getIstemplate());
				struct.put(topickey, mapdata.get("localtitle"));
				// 清空流水号
				if (InfoSnippetHelper.isEnableSerialno(infoSnippet
						.getIstemplate())) {
					// break, not return, is used here so the version reset below still runs.
					for (String fieldName : struct.getFieldNames()) {
						if (fieldName.equals("serialno")) {
							struct.put(fieldName, Integer.parseInt("0"));
							break;
						}
					}
				}
				if (InfoSnippetHelper
						.isEnableVersion(infoSnippet.getIstemplate())) {
					for (String fieldName : struct.getFieldNames()) {
						if (fieldName.equals("version")) {
							struct.put(fieldName, "");
							return;
						}
					}
				}
			} else if (resolution[0]
					.equals(ConflictResolutionEx.ResolutionType.COVER)) {
				// 覆盖
				String delisid = (String) mapdata.get("coverid");
				// COVER deletes the snippet being covered before the new one is saved, so if the
				// later save fails the old one is already gone.
				OISEditorProcessor.deleteInfoSnippet(delisid, true);
			} else if (resolution[0]
					.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
				// VERSION keeps the title, stores the chosen version and resets serialno to 0 when
				// serial numbers are enabled.
				MainStruct struct = infoSnippet.getMainstruct();
				struct.put("version", mapdata.get("version"));
				// 清空流水号
				if (InfoSnippetHelper.isEnableSerialno(infoSnippet
						.getIstemplate())) {
					for (String fieldName : struct.getFieldNames()) {
						if (fieldName.equals("serialno")) {
							struct.put(fieldName, Integer.parseInt("0"));
							return;
						}
					}
				}
			} else if (resolution[0]
					.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
				// MERGE2GROUP joins the group by taking its serial number and clears the version
				// when versions are enabled.
				MainStruct struct = infoSnippet.getMainstruct();
				struct.put("serialno", mapdata.get("serialno"));
				// 清空版本号
				if (InfoSnippetHelper.isEnableVersion(infoSnippet
						.getIstemplate())) {
					for (String fieldName : struct.getFieldNames()) {
						if (fieldName.equals("version")) {
							struct.put(fieldName, "");
							return;
						}
					}
				}
			}
		}
	}

}
