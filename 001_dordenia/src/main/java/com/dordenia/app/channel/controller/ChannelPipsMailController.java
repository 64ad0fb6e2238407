/*
 * Saves a channel message and its attachments into the info space through a path-selection window
 * and an import editor. showPathChooseDialog drops attachments whose file type cannot be resolved
 * and builds unique temporary names: the message file comes first, then one per kept attachment.
 * It confirms with the user if any attachment was dropped, then opens the selection window. When
 * the window completes, the message is written as htmlx and each attachment is fetched into the
 * temp directory. An import editor is then opened; when it reports the new ids, the temp files are
 * deleted, the message and attachments are linked to those ids, and the callback runs. The state
 * is kept in one shared instance: message, attachs, tempFileNames and callBack. getInstance must
 * be called before each run so that state is reset.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.Attachment;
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
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterImportSerialnoImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterImportSerialnoImpl;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 处理消息转即时空间的流程
 *
 */
public class ChannelPipsMailController extends ChnlControllerAdapter implements OPipsSelectFilesWindowListener {

    /**
     * Window that dialogs and editors are locked to; getInstance re-reads it from the cache on
     * every call.
     */
    private ChannelIFrame frame = ChannelNativeCache.getChannelIFrame();// 内部窗口

    private static ChannelPipsMailController inst = null;// 单例

    /**
     * Each call clears the previous run's attachments, message, temp names and callback, so the
     * shared instance starts each save flow empty.
     */
    public static synchronized ChannelPipsMailController getInstance() {
        if (inst == null) {
            inst = new ChannelPipsMailController();
        }
        inst.frame = ChannelNativeCache.getChannelIFrame();
        inst.attachs.clear();
        inst.message = null;
        inst.tempFileNames.clear();
        inst.callBack = null;
        return inst;
    }

    /**
     * Attachments kept for saving; attachs.get(i) corresponds to tempFileNames.get(i + 1).
     */
    private List<Attachment> attachs = new ArrayList<Attachment>();

    private ChannelMessage message = null;

    /**
     * Index 0 is the message's htmlx file name; the rest follow attachs in order, so the two lists
     * must stay aligned.
     */
    private List<String> tempFileNames = new ArrayList<String>();

    /**
     * Static, but assigned in the constructor, so it is set once the first instance is created.
     */
    private static String TEMP_FILE_PATH;

    private CallBack callBack = null;

    public ChannelPipsMailController() {
        super();
        TEMP_FILE_PATH = getTempFilePath();
    }

    /**
     * Requires msg.getAttachments() to return an ArrayList, because of the cast and clone below.
     * If msg is null, the message field is left null and nothing is shown.
     */
    public void showPathChooseDialog(final ChannelMessage msg, CallBack callBack) {
        this.message = msg;
        if (message == null) {
            return;
        }
        // Shallow copy, so the clear and addAll below do not alter the message's own list; the
        // Attachment objects are still shared.
        attachs = (List<Attachment>) ((ArrayList<Attachment>) msg.getAttachments()).clone();

        this.callBack = callBack;

        // Holds the file types offered by the selection window's filters; "html" covers the
        // message body file.
        final Set<String> fts = new HashSet<String>();
        String ft = "html";
        fts.add(ft);
        final String msgSubject = message.getSubject();
        // Example: subject "Report" gives "Report.htmlx"; with a null subject a random UUID is
        // used instead.
        final String tempMsgFileName = (msgSubject == null ? UUID.randomUUID().toString() : msgSubject) + "." + "htmlx";
        tempFileNames.add(tempMsgFileName);
        List<Attachment> attachs_temp = new ArrayList<Attachment>();// 过滤后的附件
        if (attachs != null && !attachs.isEmpty()) {
            for (Attachment att : attachs) {
                if (att == null) {
                    continue;
                }
                // A null type means no tool is registered for the extension, so the attachment is
                // skipped and does not count among the saved files.
                ft = parseFile(att.getFileName());
                if (ft == null) {
                    continue;
                }
                if (att.getInfoId() != null && !att.getInfoId().isEmpty()) {
                }
                attachs_temp.add(att);
                fts.add(ft);
                String tempAttFileName = att.getFileName();
                // Example: three attachments named "a.pdf" become "a.pdf", "(1)a.pdf" and
                // "(2)a.pdf"; dup restarts at 1 for every attachment and counts up until the name
                // is free.
                int dup = 1;
                while (tempFileNames.contains(tempAttFileName)) {
                    tempAttFileName = "(" + dup++ + ")" + att.getFileName();
                }
                tempFileNames.add(tempAttFileName);
            }
        }
        attachs.clear();
        attachs.addAll(attachs_temp);
        // A size difference means some attachments were null or of an unknown type. The user must
        // confirm before continuing without them; if they choose anything other than Save, the
        // window never opens.
        if ((msg.getAttachments() != null && attachs != null && msg.getAttachments().size() != attachs.size())) {
            OConfirmFrame alertdialog = new OConfirmFrame(UIAdapterUtil.getInstance().getLocalString("Channel_Alert"),
                    "ChannelIFrame", UIAdapterUtil.getInstance().getLocalString("Channel_SaveMail_Error_Attach"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
            alertdialog.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Channel_Save"));

            // Detaches the dialog's own handling of the Yes button, so that pressing it runs only
            // the listener below, which closes the dialog and continues.
            alertdialog.getBtnYes().removeActionListener(alertdialog);
            alertdialog.getBtnYes().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    alertdialog.close();
                    openFileWin(fts, tempMsgFileName);
                }
            });
            ChannelUtil.showDialogInApp(alertdialog);

        } else {
            openFileWin(fts, tempMsgFileName);
        }

    }

    /**
     * A single temp name means only the message itself is left. In that case the plain
     * ChannelPipsController dialog is shown instead, with no callback, and this controller is not
     * registered for completion.
     */
    public void openFileWin(Set<String> fts, String tempMsgFileName) {
        String path = "[1][1002][1043][1313]";
        if (tempFileNames != null && tempFileNames.size() == 1) {
            ChannelPipsController.getInstance().showPathChooseDialog(message, null);
            return;
        }
        // Names are made valid for Windows only here, after they were made unique; tempMsgFileName
        // passed to setFileName keeps its original form.
        if (tempFileNames != null && !tempFileNames.isEmpty()) {
            List<String> temps = new ArrayList<String>();
            for (String filaName : tempFileNames) {
                temps.add(OFileTool.filterIllegalCharForWindows(filaName));
            }
            tempFileNames.clear();
            tempFileNames.addAll(temps);
        }
        OPipsSelectFilesWindow fileWin = new OPipsSelectFilesWindow(UIAdapterUtil.getInstance().getLocalString("Channel_Save_To"), path, 1, UIAdapterUtil.getInstance().getLocalString("Channel_PipsInfo_Name"), true, "", UIAdapterUtil.getInstance().getLocalString("Channel_Save_Sure"), true, false, "", false, false);

        String filterpath = "[1]";
        fileWin.setTreePath(filterpath);

        OPipsTreeFilterImportSerialnoImpl treefilter = new OPipsTreeFilterImportSerialnoImpl();
        List<String> treetype = new ArrayList<String>();
        // Copies the type set into a list so the same types restrict both the tree and the path
        // selector.
        for (Iterator<String> i = fts.iterator(); i.hasNext();) {
            treetype.add(i.next());
        }
        treefilter.setOldertypes(treetype);
        fileWin.getPipsTree().addFilter(treefilter);

        OPathSelectorFilterImportSerialnoImpl selectorfilter = new OPathSelectorFilterImportSerialnoImpl();
        selectorfilter.setOldertypes(treetype);
        fileWin.getPathSelector().addFilter(selectorfilter);

        fileWin.setFileName(tempMsgFileName);
        fileWin.setFrameOwner(ChannelNativeCache.getChannelIFrame());
        fileWin.setFrameClass("ChannelIFrame");
        fileWin.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
        fileWin.open();
        fileWin.lockFrame(frame);
        // Registers this controller so that actionCompleted starts the save once the user confirms
        // a path.
        fileWin.addListeners(this);
    }

    // **根据发件人地址从即时空间找联系人名称
    public String getChnlContactShowName(String contactid) {
        String ret = "";
        if (contactid == null || "".equals(contactid.trim())) {
            return ret;
        }

        try {
            ChannelContact contact = ChannelProcessor.queryChannelContact(contactid);
            String addr = "";
            String name = "";
            if (contact != null) {
                addr = contact.getContactAddr();
                name = contact.getContactName();
            } else {
                addr = contactid;
                name = ChannelMessage.extractPrefix(addr);
            }

            // 根据发件人地址从即时空间找联系人名称
            ret = this.searchName(ChannelMessage.extractAddress(addr));
            if ("".equals(ret)) {
                ret = name;
            }

        } catch (Exception e) {
            OriLog.getLogger(HtmlDataUtil.class).error(OriLog.logStack(e));
            ret = "";
        }
        return ret;
    }

    // ***根据联系人地址从即时空间的联系人搜索联系人名称
    private String searchName(String contactAddr) {
        String name = "";
        try {
            String fieldLists = "*";
            // 转义单引号，防止条件注入
            String safeAddr = contactAddr == null ? null : contactAddr.replace("'", "''");
            // Single quotes are doubled before the address is placed between quotes in the
            // condition; a null address is concatenated as the text "null".
            String condition = "property like '%emailbox%" + safeAddr + "%' and fullPathList like '%2002%' and deleteFlag=0";

            JSONObject Info = new JSONObject();
            Info.put("fieldlists", fieldLists);
            Info.put("condition", condition);
            Info.put("tpid", "");
            JSONArray infoList;

            try {
                infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            } catch (Exception e1) {
                return name;
            }
            if (infoList == null || infoList.length() == 0) {
                return name;
            }
            List<InfoSnippet> pipsList = new ArrayList<InfoSnippet>();
            for (int i = 0; i < infoList.length(); i++) {
                InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
                if (infoSnippet.getProperty().get("emailbox") != null && infoSnippet.getProperty().get("updatedtime") != null) {
                    if (ChannelProcessor.checkISConAddr(infoSnippet, contactAddr)) {
                        pipsList.add(infoSnippet);
                    }
                }
            }
            if (pipsList.isEmpty()) {
                return name;
            }
            InfoSnippet pips = null;
            if (pipsList.size() == 1) {
                pips = pipsList.get(0);
            } else {
                // Picks the latest updatedtime; on equal dates the earlier entry in the list is
                // kept, because after() is strict. Example: dates D1 < D2 select the D2 snippet.
                InfoSnippet newPips = pipsList.get(0);
                for (InfoSnippet is : pipsList) {
                    Date is_date = (Date) is.getProperty().get("updatedtime");
                    Date newPips_date = (Date) newPips.getProperty().get("updatedtime");
                    if (is_date.after(newPips_date)) {
                        newPips = is;
                    }
                }
                pips = newPips;
            }

            name = (String) pips.getProperty().get("localtitle");
        } catch (Exception ex) {
            OriLog.getLogger(ChannelPipsMailController.class).error(OriLog.logStack(ex));
            name = "";
            return name;
        }
        return name;
    }

    @Override
    public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
        this.saveChanenlMessageAndAttach(opsfwe);
    }

    // 发送保存本地邮件和附件的请求service
    private void saveChanenlMessageAndAttach(OPipsSelectFilesWindowEvent opsfwe) {
        try {
            HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
            String htmlxFilePath = htmlUtil.createHtmlxFile(message.getCompleteMsg());
            File htmlxFile = new File(htmlxFilePath);
            if (htmlxFile.exists() && htmlxFile.length() > 0) {
                OFileTool.createFile(OFileTool.getByte(htmlxFile), TEMP_FILE_PATH, tempFileNames.get(0));
                for (int i = 0; i < attachs.size(); i++) {
                    Attachment attach = attachs.get(i);
                    // i + 1 skips index 0, which belongs to the message file.
                    boolean get = ChannelProcessor.getFile(attach.getId(), TEMP_FILE_PATH + tempFileNames.get(i + 1));
                    if (!get) {
                        ChannelUtil.showMessagePanel(ChannelNativeCache.getChannelIFrame(),
                                UIAdapterUtil.getInstance().getLocalString("Channel_Wrong"),
                                UIAdapterUtil.getInstance().getLocalString("Channel_File_Error"), true);
                        deleteTempFiles();
                        return;
                    }
                }
                OISEditorFactory factory = new OISEditorFactory();
                HashMap<String, Object> initdata = new HashMap<String, Object>();
                // The chosen path and the temp file paths, in tempFileNames order, are handed to
                // the import editor.
                String perc_path = opsfwe.getPath();// 获取 路径
                initdata.put("percpath", perc_path);
                List<String> listFilepath = new ArrayList<String>();
                for (String tempFileName : tempFileNames) {
                    listFilepath.add(TEMP_FILE_PATH + tempFileName);
                }
                initdata.put("filepath", listFilepath);
                initdata.put("sequenceimport", true);
                initdata.put("openExplorerApp", true);

                // 获取报告人
                String reportAuthor = this.getChnlContactShowName(message.getFromAddr());
                MainStruct struct = new MainStruct();
                struct.put("affipersonal", reportAuthor);
                initdata.put("mainstrucdata", struct);
                ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);

                factory.getOISEditorView().addISEditorListener(new ISEditorListener() {
                    @Override
                    public void fireISEditorChanged(ISEditorEvent isee) {
                        // Only event type 0 is handled. Temp files are deleted before the ids are
                        // checked, so they are removed even when no ids come back.
                        switch (isee.getType()) {
                            case 0:
                                for (String tempFileName : tempFileNames) {
                                    File tempfile = new File(TEMP_FILE_PATH + tempFileName);
                                    if (tempfile != null && tempfile.exists()) {
                                        tempfile.delete();
                                    }
                                }
                                List<String> ids = (List<String>) isee.getData();
                                if (ids == null || ids.isEmpty()) {
                                    return;
                                }
                                // The ids are read in the same order as the files: ids.get(0) is
                                // the message and ids.get(i + 1) is attachment i. The list must
                                // therefore hold attachs.size() + 1 entries.
                                toFireMessageSave(message, ids.get(0));
                                for (int i = 0; i < attachs.size(); i++) {
                                    Attachment attach = attachs.get(i);
                                    toFireAttachSave(message, attach, ids.get(i + 1));
                                }
                                if (callBack != null) {
                                    callBack.execute();
                                }
                                break;
                        }
                    }
                });

                editor.setFrameOwner(ChannelNativeCache.getChannelIFrame());
                editor.setFrameClass("ChannelIFrame");
                editor.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
                editor.open();
                editor.lockFrame(frame);
                return;
            }
            ChannelUtil.showMessagePanel(ChannelNativeCache.getDesktop(),
                    UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Title_Message"),
                    UIAdapterUtil.getInstance().getLocalString("Channel_MsgInPips_TypeConvete_Error"), true);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            deleteTempFiles();
            ChannelUtil.showMessagePanel(ChannelNativeCache.getDesktop(),
                    UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Title_Message"),
                    UIAdapterUtil.getInstance().getLocalString("Channel_MsgInPips_TypeConvete_Error"), true);
        }
    }

    /**
     * Deletes every current temp file that exists; names whose files were never written are
     * skipped.
     */
    private void deleteTempFiles() {
        for (String tempFileName : tempFileNames) {
            File tempfile = new File(TEMP_FILE_PATH + tempFileName);
            if (tempfile.exists()) {
                tempfile.delete();
            }
        }
    }

    /**
     * Sends the saved flag and the info id for the message. The local message is marked saved only
     * if amendMessage did not throw, and failures are only logged.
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
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Sets the info id on the message's own attachment with the same id, then sends the whole
     * message again. This happens once per attachment, and afterSave runs even when the amend
     * fails.
     */
    private void toFireAttachSave(ChannelMessage message, Attachment att, String id) {
        if (message != null && att != null && id != null) {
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
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
            this.afterSave();
        }
    }

    // **附件被保存后
    public void afterSave() {

    }

    private String parseFileExt(String filaName) {
        if (filaName == null || filaName.isEmpty()) {
            return null;
        }
        String fileExt = filaName.substring(filaName.lastIndexOf(".") + 1);
        if (fileExt == null || fileExt.isEmpty()) {
            return null;
        }
        return fileExt;
    }

    /**
     * Example: "report.PDF" gives "pdf", which is looked up and returns the first registered tool.
     * A name without a dot is used whole as the extension, and a trailing dot gives null.
     */
    private String parseFile(String filaName) {
        String ft = null;
        if (filaName == null || filaName.isEmpty()) {
            return ft;
        }
        String fileExt = filaName.substring(filaName.lastIndexOf(".") + 1);
        if (fileExt == null || fileExt.isEmpty()) {
            return ft;
        }
        fileExt = fileExt.toLowerCase();
        if (fileExt.equals(FileTypeUtil.LOCAL_DFORMAT)) {
            return FileTypeUtil.LOCAL_DFORMAT;
        }
        List<String> tools = FileTypeUtil.getInstance().getTools(fileExt);
        if (tools == null || tools.isEmpty()) {
            return null;
        }
        return tools.get(0);
    }

    /**
     * Example: user.dir "C:\app" gives "C:/app/temp/save/". mkdir creates only the last directory
     * level.
     */
    private static String getTempFilePath() {
        String path = System.getProperty("user.dir");
        StringBuilder lfilePath = new StringBuilder();
        lfilePath.append(path.replaceAll("\\\\", "/"));
        lfilePath.append("/temp/save/");
        File saveDir = new File(lfilePath.toString());
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        return lfilePath.toString();
    }

    public static interface CallBack {

        public void execute();
    }
}
