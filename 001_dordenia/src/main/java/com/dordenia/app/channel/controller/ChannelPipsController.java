/*
 * Lets a user save a channel message body, or one of its attachments, into a resource library. A
 * caller gets the shared instance from getInstance, then calls showPathChooseDialog, which picks a
 * target path and file name and opens a path-selection window with this object as its listener.
 * When the window completes, actionCompleted writes the message as an htmlx file, or downloads the
 * attachment, into a local temp folder and opens an import editor on it. When the editor reports a
 * save, the temp file is deleted and the new record id is written back onto the message or
 * attachment.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.HtmlDataUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterImportImpl;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChannelPipsController extends ChnlControllerAdapter implements OPipsSelectFilesWindowListener {

    /**
     * Per-dialog state set by showPathChooseDialog and read later by actionCompleted and the
     * editor listeners, so both steps must run on the same instance.
     */
    private ChannelMessage message;
    private Attachment attach;
    private String tempFileName;
    /**
     * Static, so every instance shares one temp folder; each constructor assigns it again.
     */
    private static String TEMP_FILE_PATH ;

    private ChannelIFrame frame = ChannelNativeCache.getChannelIFrame();;

    private static ChannelPipsController inst = null;

    /**
     * Returns one shared instance and clears the message, attachment and file name on each call,
     * so a previous attachment save cannot send the next message save down the attachment branch
     * of actionCompleted.
     */
    public static synchronized ChannelPipsController getInstance() {
	if (inst == null) {
	    inst = new ChannelPipsController();
	}
	inst.frame = ChannelNativeCache.getChannelIFrame();
	inst.attach = null;
	inst.message = null;
	inst.tempFileName = null;
	return inst;
    }

    public ChannelPipsController() {
	this.attach = null;
	this.message = null;
	this.tempFileName = null;
	this.TEMP_FILE_PATH = getTempFilePath();
    }

    /**
     * A null message returns before any window opens; a non-null attachment switches the dialog
     * from saving the body to saving that attachment.
     */
    public void showPathChooseDialog(ChannelMessage msg, Attachment att) {
	this.message = msg;
	this.attach = att;
	if (message == null) {
	    return;
	}
	String ft = "html";
	//默认路径
	String path = ChannelAccount.getDefaultSavePath();
	//获取指定用户的保存路径
	ChannelAccount account  = ChannelProcessor.queryChnlAccount(msg.getAccountId());
	if(account!=null&&!account.isDelete()){//存在此账户从配置中读取保存正文路径
	    //获取到保存正文路径
	    String contentPath = account.getPolicyByKey("Save-Mail-Content-Path");
	    if(contentPath!=null&&!contentPath.isEmpty()){
		path = contentPath;
		//如果路径无效
		try {
		    JSONObject Info = new JSONObject();
		    Info.put("path", path);
		    // The call is used only to check that the stored path resolves; any exception makes
		    // the path fall back to a fixed value, which is also saved back into the account
		    // policy.
		    Service.execute("OriExplorerService.getPercnodeByPath",Info, true);
		} catch (Exception ex){
		    path = "[1][1007][1139][1417]";
		    account.setPolicyByKey("Save-Mail-Content-Path",path);
		    ChannelProcessor.updateChannelAccount(account);
		}
	    }
	}
	String msgSubject = message.getSubject();
	// A null subject gives a random UUID name, e.g. "3f2a...-.htmlx", otherwise "Subject.htmlx";
	// for attachments this is later replaced by the attachment's own file name.
	tempFileName = (msgSubject == null ? UUID.randomUUID().toString()
		: msgSubject) + "." + "htmlx";
	if (att != null) {
	    // parseFile returns null for types with no import tool, which aborts with a message; when
	    // the extension equals the whole file name, the text names "this" attachment instead of an
	    // extension.
	    ft = parseFile(att.getFileName());
	    if (ft == null) {
		String ext = OFileTool.getExtensionName(att.getFileName());
		ChannelUtil
			.showMessagePanel(
				ChannelNativeCache.getDesktop(),
				UIAdapterUtil
						.getInstance()
						.getLocalString(
								"Channel_Alert"),//附件导入到综合库
				String.format(
						UIAdapterUtil
								.getInstance()
								.getLocalString(
										"Channel_AttachInPips_TypeError_Content"),
						ext.equals(att.getFileName())?
						UIAdapterUtil.getInstance()
						.getLocalString("Channel_Attach_This"):ext), true);//附件类型暂不支持导入到综合库!
		return;
	    }
	    // The attachment path policy overrides the content path chosen above, with the same check
	    // and fallback.
	    if(account!=null&&!account.isDelete()){//存在此账户从配置中读取保存附件路径
		//获取到保存附件路径
		String attachPath = account.getPolicyByKey("Save-Mail-Attach--Path");
		if(attachPath!=null&&!attachPath.isEmpty()){
		    path = attachPath;
		  //如果路径无效
			try {
			    JSONObject Info = new JSONObject();
			    Info.put("path", path);
			    Service.execute("OriExplorerService.getPercnodeByPath",Info, true);
			} catch (Exception ex){
			    path = "[1][1007][1139][1417]";
			    account.setPolicyByKey("Save-Mail-Attach--Path",path);
			    ChannelProcessor.updateChannelAccount(account);
			}
		}
	    }
	    tempFileName = att.getFileName();
	}
	// Characters illegal on Windows are filtered first, then any directory part is stripped, e.g.
	// "in/b\\c.txt" becomes "c.txt".
	tempFileName = getBaseName(OFileTool.filterIllegalCharForWindows(tempFileName));
	OPipsSelectFilesWindow fileWin = new OPipsSelectFilesWindow(
		UIAdapterUtil.getInstance().getLocalString(
				"Channel_Save_To"),//保存到
		path, 1, UIAdapterUtil.getInstance().getLocalString(
				"Channel_PipsInfo_Name"), true, "",//资源名称:
		UIAdapterUtil.getInstance().getLocalString(
				"Channel_Save_Sure"), true, false, "", false,//确定
		false);
	fileWin.setTreePath("[1]");
	OPipsTreeFilterImportImpl treefilter = new OPipsTreeFilterImportImpl();
	List<String> treetype = new ArrayList<String>();
	// ft is never null here: it is either the default "html" or a non-null result from parseFile.
	treetype.add(ft.toString());
	treefilter.setOldertypes(treetype);
	fileWin.getPipsTree().addFilter(treefilter);
	fileWin.setFileName(tempFileName);
	OPathSelectorFilterWholeNewImpl pathfilter = new OPathSelectorFilterWholeNewImpl();
	pathfilter.setOldertypes(treetype);
	fileWin.getPathSelector().addFilter(pathfilter);
	fileWin.setFrameOwner(ChannelNativeCache.getChannelIFrame());
	fileWin.setFrameClass("ChannelIFrame");
	fileWin.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
	fileWin.open();
	fileWin.lockFrame(frame);
	// Listeners are added after the window opens; actionCompleted then dispatches on whether
	// attach was set.
	fileWin.addListeners(this);
    }

    @SuppressWarnings("unchecked")
	public String getChnlContactShowName(String contactid) {
		String ret = "";
		try {
			if(contactid == null || "".equals(contactid.trim())){
				return ret;
			}
			ChannelContact contact = ChannelProcessor
					.queryChannelContact(contactid);
			String addr = "";
			String name = "";
			if (contact != null) {
				addr = contact.getContactAddr();
				name = contact.getContactName();
			} else {
				addr = contactid;
				name = ChannelMessage.extractPrefix(addr);
			}
			ret = searchName(ChannelMessage.extractAddress(addr));

			if ("".equals(ret)) {
				ret = name;
			}

			return ret;
		} catch (Exception e) {
			OriLog.getLogger(HtmlDataUtil.class)
					.error(OriLog.logStack(e));
			ret = ""; 
		} catch (Throwable e) {
		}
		return ret;
	}
	
	/**
	 * 查询人员简档库 1. 将所有包含指定联系人地址的人员简档查询出来 2.若没有简档纪录，则返回空字符串； <li>若有多个，以更新时间为准，取最新的人员简档；
	 * <li>若有且仅有一个简档纪录，则直接使用 这个人员简档
	 * @param contactAddr
	 * @return 人员简档的标题
	 */
	@SuppressWarnings("unchecked")
	private String searchName(String contactAddr){
	    String name = "";
	    try {
	    	String fieldLists = "*";
	    	
	    	// 根据emailbox字段包含指定联系人地址的条件查询人员简档
	    	// 且查询出来的纪录不是回收态的纪录 deleteFlag: 0为正常态，1为回收态
	    	// 查询出来的纪录必须是人员简档，fullPathList like '%2002%' 代表的是最底层的子档，所以必须带上
	    	// 不然，即使emailbox字段包含指定的联系人地址，但是非人员简档的纪录也会被查询出来
			
			String condition = "property like '%emailbox%" + String.valueOf(contactAddr).replace("'", "''") + "%' and fullPathList like '%2002%' and deleteFlag=0";
			
			//字段表达式
			JSONObject Info = new JSONObject();
			Info.put("fieldlists", fieldLists);
			Info.put("condition", condition);
			Info.put("tpid", "");
			//查询人员简档
			JSONArray infoList = null;
			try{
				infoList = (JSONArray)Service.execute("OriExplorerService.lookInfosnippets",Info, true);
			}catch(Exception e){
				return name;
			}
			
			if(infoList == null){
				return name;
			}
			if(infoList.length() == 0){
				return name;
			}
			List<InfoSnippet> pipsList = new ArrayList<InfoSnippet>();
			for(int i = 0 ; i < infoList.length() ; i ++){
				InfoSnippet infoSnippet = (InfoSnippet)infoList.getList().get(i);
				// Only records holding both emailbox and updatedtime are kept, so the date
				// comparison below can read updatedtime.
				if(infoSnippet.getProperty().get("emailbox")!=null && infoSnippet.getProperty().get("updatedtime")!=null){
					if(ChannelProcessor.checkISConAddr(infoSnippet, contactAddr)){//通过叠加命中条件过滤存在指定JSONKey中的记录
						    pipsList.add(infoSnippet);
					}
				}
			}
			
			if(pipsList.isEmpty()){
				return name;
			}
			
			InfoSnippet pips = null;
			if(pipsList.size() == 1){
				pips = pipsList.get(0);
			}else{
				InfoSnippet newPips = pipsList.get(0);
				// Picks the latest updatedtime; since after is strict, equal dates keep the
				// earlier record, e.g. dates 5, 7, 7 select the first 7.
				for (InfoSnippet is : pipsList) {
				    Date is_date = (Date)is.getProperty().get("updatedtime");
				    Date newPips_date = (Date)newPips.getProperty().get("updatedtime");
				    if(is_date.after(newPips_date)){
					newPips = is;
				    }
				}
				pips = newPips;
			}
			
			name = (String)pips.getProperty().get("localtitle");
		} catch (Exception ex) {
		    OriLog.getLogger(ChannelPipsController.class).error(OriLog.logStack(ex));
		    name = "";
		}
	    return name;
	}

    /**
     * Called by the path-selection window when the user confirms a location.
     */
    @Override
    public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
	if (this.attach != null) {
	    saveChanenlMsgAttach(opsfwe);
	} else {
	    saveChanenlMessage(opsfwe);
	}
    }

    @SuppressWarnings("unchecked")
    private void saveChanenlMessage(OPipsSelectFilesWindowEvent opsfwe) {
	// The complete message is rendered to an htmlx file; an empty or missing result shows a
	// conversion error instead of opening the editor.
	HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
	String htmlxFilePath = htmlUtil.createHtmlxFile(message
		.getCompleteMsg());
	try {
	    File htmlxFile = new File(htmlxFilePath);
	    if (htmlxFile != null && htmlxFile.exists() && htmlxFile.length() > 0) {
		// The rendered bytes are copied into the temp folder under tempFileName, the path the
		// import editor is given below.
		OFileTool.createFile(OFileTool.getByte(htmlxFile),
			this.TEMP_FILE_PATH, tempFileName);
		OISEditorFactory factory = new OISEditorFactory();
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		// The location chosen in the window becomes the import target.
		String perc_path = opsfwe.getPath();
		initdata.put("percpath", perc_path);
		List<String> listFilepath = new ArrayList<String>();
		listFilepath.add(this.TEMP_FILE_PATH + tempFileName);
		initdata.put("filepath", listFilepath);// 文件路径
		initdata.put("sequenceimport",
			Boolean.FALSE);
		initdata.put("openExplorerApp", true);
		// The sender's display name is passed to the editor as the author field.
		String reportAuthor = this.getChnlContactShowName(message.getFromAddr());
		MainStruct struct = new MainStruct();
		struct.put("affipersonal", reportAuthor);
		initdata.put(
			"mainstrucdata",
			struct);
		ONormalFrame editor = factory
			.createOISEditor(OISEditorFactory.OISEditorType.IMPORT,
				initdata);
		factory.getOISEditorView()
			.addISEditorListener(new ISEditorListener() {

			    @Override
			    public void fireISEditorChanged(ISEditorEvent isee) {
				// Only type 0 events trigger cleanup and write-back; the first id in the event
				// data is taken as the new record's id.
				if (isee.getType() == 0) {
				    File tempfile = new File(
					    TEMP_FILE_PATH
						    + tempFileName);
				    if (tempfile != null && tempfile.exists()) {// 删除其保存过程中产生的文件
					tempfile.delete();
					tempFileName = null;
				    }
				    List<String> ids = (List<String>) isee
					    .getData();
				    if (ids != null && !ids.isEmpty()) {
					toFireMessageSave(message, ids.get(0));
				    }
				}
			    }
			});

		editor.setFrameOwner(ChannelNativeCache
			.getChannelIFrame());
		editor.setFrameClass("ChannelIFrame");
		editor.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);

		editor.open();
		// The editor is locked to the channel frame, as the selection window was.
		editor.lockFrame(frame);
	    } else {
		// 提醒：邮件正文转PIPS文件失败。
		ChannelUtil.showMessagePanel(ChannelNativeCache
			.getDesktop(), UIAdapterUtil.getInstance()
			.getLocalString("Channel_Alert_Title_Message"), UIAdapterUtil
			.getInstance()
			.getLocalString("Channel_MsgInPips_TypeConvete_Error"), true);
	    }
	} catch (Exception ex) {
	    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
	}
    }

    @SuppressWarnings("unchecked")
    private void saveChanenlMsgAttach(OPipsSelectFilesWindowEvent opsfwe) {
	try {
	    // Downloads the attachment straight into the temp folder; a false result shows an error
	    // and returns without opening an editor.
	    boolean get = ChannelProcessor.getFile(this.attach.getId(),
		    TEMP_FILE_PATH + tempFileName);
	    if (!get) {
		ChannelUtil
			.showMessagePanel(ChannelNativeCache
				.getChannelIFrame(), UIAdapterUtil
				.getInstance()
				.getLocalString("Channel_Wrong"),
				UIAdapterUtil
						.getInstance()
						.getLocalString(
								"Channel_File_Error"), true);
		return;
	    }
	    OISEditorFactory factory = new OISEditorFactory();
	    HashMap<String, Object> initdata = new HashMap<String, Object>();
	    String perc_path = opsfwe.getPath();
	    initdata.put("percpath", perc_path);
	    List<String> listFilepath = new ArrayList<String>();
	    listFilepath.add(this.TEMP_FILE_PATH + tempFileName);
	    initdata.put("filepath", listFilepath);// 文件路径
	    initdata.put("sequenceimport",
		    Boolean.FALSE);
	    initdata.put("openExplorerApp", true);
	    // message is still read here, so showPathChooseDialog must have set it along with the
	    // attachment.
	    String reportAuthor = this.getChnlContactShowName(message.getFromAddr());
	    MainStruct struct = new MainStruct();
	    struct.put("affipersonal", reportAuthor);
	    initdata.put(
		    "mainstrucdata",
		    struct);
	    ONormalFrame editor = factory
		    .createOISEditor(OISEditorFactory.OISEditorType.IMPORT,
			    initdata);
	    factory.getOISEditorView().addISEditorListener(
		    new ISEditorListener() {

			@Override
			public void fireISEditorChanged(ISEditorEvent isee) {
			    if (isee.getType() == 0) {
				File tempfile = new File(TEMP_FILE_PATH + tempFileName);
				if (tempfile != null && tempfile.exists()) {// 删除其保存过程中产生的文件
				    tempfile.delete();
				    tempFileName = null;
				}
				List<String> ids = (List<String>) isee
					.getData();
				if (ids != null && !ids.isEmpty()) {
				    toFireAttachSave(message, attach,
					    ids.get(0));
				}
			    }
			}
		    });

	    editor.setFrameOwner(ChannelNativeCache
		    .getChannelIFrame());
	    editor.setFrameClass("ChannelIFrame");
	    editor.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);

	    editor.open();
	    editor.lockFrame(frame);

	} catch (Exception ex) {
	    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
	}
    }

    /**
     * Both message and id must be non-null; the saved flag and record id are sent to the
     * processor, and the local message is marked saved only if that call does not throw.
     */
    private void toFireMessageSave(ChannelMessage message, String id) {
	try {
	    if (message != null && id != null) {
		JSONObject data = new JSONObject();
		data.put("MESSAGEID", message.getMessageID());
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("flags_SAVED", new Integer(1));
		kvs.put("infoId", id);
		data.put("OPERDATA", new ChannelMapAdapter(kvs));
		ChannelProcessor.amendMessage(data);
		message.setSaved(true);
	    }
	} catch (Exception ex) {
	    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
	}

    }

    private void toFireAttachSave(ChannelMessage message, Attachment att,
	    String id) {
	if (message == null || att == null || id == null) {
	    return;
	}
	// Records the id on the first attachment in the message whose id matches; the whole message is
	// then sent through amendFullMessage.
	for (Attachment a : message.getAttachments()) {
	    if (a.getId().equals(att.getId())) {
		a.setInfoId(id);
		break;
	    }
	}
	try {
	    JSONObject data = new JSONObject();
	    data.put("MESSAGE", message);
	    ChannelProcessor.amendFullMessage(data);
	} catch (Exception ex) {
	    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
	}
	// Runs even when the amend call throws, since it sits outside the try block.
	this.afterSave();
    }

    /**
     * Empty here; called after each attachment write-back.
     */
    public void afterSave() {

    }

    /**
     * Returns the text after the last dot, or null for a null, empty or dot-ending name; a name
     * with no dot returns whole.
     */
    private String parseFileExt(String filaName) {
	if (filaName == null || filaName.isEmpty()) {
	    return null;
	}
	String fileExt = filaName
		.substring(filaName.lastIndexOf(".") + 1);
	if (fileExt == null || fileExt.isEmpty()) {
	    return null;
	}
	return fileExt;
    }

    /**
     * Returns the import type for a file name: the native format itself, or the first tool
     * registered for the lower-cased extension, e.g. "Report.PDF" looks up "pdf"; null means no
     * tool.
     */
    private String parseFile(String filaName) {
	String ft = null;
	if (filaName == null || filaName.isEmpty()) {
	    return ft;
	}
	String fileExt = filaName
		.substring(filaName.lastIndexOf(".") + 1);
	if (fileExt == null || fileExt.isEmpty()) {
	    return ft;
	}
	fileExt = fileExt.toLowerCase();
	if (fileExt.equals(FileTypeUtil.LOCAL_DFORMAT)) {
	    return FileTypeUtil.LOCAL_DFORMAT; // 中间ft返回pips的文件格式
	} else {
	    List<String> tools = FileTypeUtil.getInstance().getTools(fileExt);
	    if (tools != null && !tools.isEmpty()) {
		return tools.get(0);
	    }
	}
	return null;
    }
    
    private static String getBaseName(String fileName) {
	if (fileName == null) {
	    return null;
	}
	// Takes the later of the last '/' and '\\' so both separator styles are handled.
	int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
	return idx >= 0 ? fileName.substring(idx + 1) : fileName;
    }

    /**
     * Builds "<user.dir>/temp/save/" with forward slashes, e.g. "C:\\app" gives
     * "C:/app/temp/save/", creating the folder if needed; the trailing slash lets callers append a
     * file name directly.
     */
    private static String getTempFilePath(){
    	String path = System.getProperty("user.dir");
		StringBuilder lfilePath = new StringBuilder();
		lfilePath.append(path.replaceAll("\\\\", "/"));
		lfilePath.append("/temp/save/");
		File saveDir = new File(lfilePath.toString());
		if (!saveDir.exists()) {//路径不存在目录创建
			saveDir.mkdirs();
		}
		return lfilePath.toString();
    }

}
