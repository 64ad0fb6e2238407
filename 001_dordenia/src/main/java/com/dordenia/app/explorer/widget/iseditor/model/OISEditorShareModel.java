/*
 * Shares one or more info snippets with contacts. The constructor normalises the snippet ids from
 * a parameter map. A background thread then exports each snippet to a temporary file and sends one
 * mail whose title, body and attachments come from the collected lists. After a send it records a
 * share record on each snippet and use records on matching contact snippets, and finally deletes
 * the temporary files. Progress reaches the UI through fireISEditorModelChanged, with returnmsg
 * set first. The volatile stop flag, set from the UI by stopShareThread, is polled by the worker
 * between steps, and the inherited isid, tpid, infoSnippet and mapInfoSnippet fields carry the
 * current snippet from export into record keeping.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息片段共享model
 */
public class OISEditorShareModel extends OISEditorPanelModel {
    /**
     * 是否完整导出
     */
    private boolean isComplete;

    /**
     * iss内部结构是否呈现在正文
     */
    private boolean isShowStructInText;

    /** 是否分批发送 */
    private boolean batchSend = true;

    /**
     * Taken from the ExpByOri parameter (true when absent) and exposed through the getter and
     * setter below.
     */
    private boolean expByOri;

    /**
     * Recipients. In batch mode they are joined as "a;b;" into one send, otherwise each non-empty
     * entry is sent separately.
     */
    private List<String> listContact;
    /**
     * Extra body lines, each appended to the mail body followed by "\n".
     */
    private List<String> listContent;
    /**
     * Attachment paths without duplicates (see addFilepath), joined with ";" into the mail's
     * filename field.
     */
    private List<String> listFilepath;
    /**
     * One display title per exported snippet, joined with a full-width comma into the mail title.
     */
    private List<String> listLocaltitle;

    /**
     * Created on first complete export and reused for every later snippet of the run.
     */
    private OIsFilePackageResolver isFilePackageResolver;
    /**
     * Temporary directories and derived .txt paths created during export, deleted and cleared by
     * completeShare.
     */
    private List<String> tempFilePathList;

    /**
     * Written by the UI thread in stopShareThread and read by the worker, hence volatile.
     */
    private volatile boolean stop;
    /**
     * True from the start of run until completeShare finishes, readable through isStart.
     */
    private volatile boolean start;

    /**
     * Platform line separator placed twice between the mail text and the share note.
     */
    private String lineSeparator;
    private String shareNote;

    /**
     * Replaced by a new thread on every startShareThread call.
     */
    private ShareInfoThread threadShareInfo;

    /** UI客户端自适应工具类 */

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * The "isid" value may be an ArrayList or a single String; the boolean options must be Boolean
     * objects, because the casts unbox them. init runs last because it checks the already
     * normalised listIsid.
     */
    public OISEditorShareModel(
            final OISEditorFactory.OISEditorType editorType,
            final Map<String, Object> params,
            final int widthWorkPanel,
            final int heightWorkPanel) {
        this.editorType = editorType;
        Object objIsids = params.get("isid");
        if (objIsids != null) {
            // Any other type for "isid" leaves listIsid as inherited, although it still passes
            // through transferIsids.
            if (objIsids instanceof ArrayList)
                listIsid = (List<String>) objIsids;
            else if (objIsids instanceof String) {
                listIsid.add(objIsids.toString());
            }
            // Splits comma-joined ids and drops blanks and duplicates, so "a,b" given as one
            // String becomes two snippets.
            listIsid = transferIsids(listIsid);
        }

        log.info("ShareInfo Init" + listIsid.toString());

        Object objTpids = params.get("tpid");
        if (objTpids != null) {
            // Expected to map each isid to its time period id; snippets without an entry are
            // looked up with a null tpid.
            mapTpids = (HashMap<String, String>) objTpids;
        }

        Object objComplete = params.get("completeexport");
        if (objComplete != null) {
            isComplete = (boolean) objComplete;
        } else { // 默认为true
            // Defaults to a single packaged file per snippet rather than the original format.
            isComplete = true;
        }
        Object objExpByOri = params.get("ExpByOri");
        if (objExpByOri != null) {
            expByOri = (boolean) objExpByOri;
        } else {
            expByOri = true;
        }
        Object objShowStructInText = params.get("sequenceimport");
        if (objShowStructInText != null) {
            isShowStructInText = (boolean) objShowStructInText;
        } else {
            // Defaults to attaching exported files; true skips file export entirely.
            isShowStructInText = false;
        }
        this.widthWorkPanel = widthWorkPanel;
        this.heightWorkPanel = heightWorkPanel;
        init();
    }

    /**
     * Allocates the working lists and sets returncode to -1 with a message when there is nothing
     * to share, or to 1 otherwise. This is also the only place where stop is cleared.
     */
    private void init() {
        lineSeparator = System.getProperty("line.separator");
        frameTitle = adapter.getLocalString("Pips_Label_Share");
        listContact = new ArrayList<String>();
        listFilepath = new ArrayList<String>();
        listLocaltitle = new ArrayList<String>();
        listContent = new ArrayList<String>();
        tempFilePathList = new ArrayList<String>();
        // An empty id list after normalisation means the share cannot start, which callers can
        // detect from returncode -1.
        if (listIsid.isEmpty()) {
            returncode = -1;
            returnmsg = adapter.getLocalString("ISEditor_ShareModel_NoShareInfo");
        } else  {
                returncode = 1;
                returnmsg = "";
                stop = false;
                start = false;
        }
    }

    /**
     * 转换信息片段id组合：按逗号拆分，去掉空值和重复值
     *
     * @param listIsids 信息片段id列表
     * @return 拆分后的id列表
     */
    public List<String> transferIsids(final List<String> listIsids) {
        // A null or empty input is returned as the same reference, while any other input yields a
        // new list. For example ["a, b", "b,,c", " "] gives [a, b, c]: each entry is trimmed and
        // split on commas, each part is trimmed, empty parts are dropped, and the first occurrence
        // order is kept.
        if (listIsids == null || listIsids.isEmpty()) {
            return listIsids;
        }
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < listIsids.size(); i++) {
            String indexId = listIsids.get(i);
            if (indexId == null || indexId.trim().isEmpty()) {
                continue;
            }
            indexId = indexId.trim();
            String[] splitIds = indexId.split(",");
            for (int j = 0; j < splitIds.length; j++) {
                if (splitIds[j] == null || splitIds[j].trim().isEmpty()) {
                    continue;
                }
                // The contains check on a list makes deduplication quadratic, but it keeps
                // insertion order.
                if (!ret.contains(splitIds[j].trim())) {
                    ret.add(splitIds[j].trim());
                }
            }
        }
        return ret;
    }

    /**
     * Each call starts a fresh thread without resetting stop, so after stopShareThread a new run
     * exits its loops at once.
     */
    public void startShareThread() {
        threadShareInfo = new ShareInfoThread();
        threadShareInfo.setName("ShareInfoThread");
        threadShareInfo.start();
    }

    class ShareInfoThread extends Thread {
        @Override
        public void run() {
            OriLog.getLogger(this.getClass()).info("Start ShareInfoThread...");
            // Set before the first event, so listeners that query isStart during the -1 event see
            // a run in progress.
            start = true;
            setReturnmsg(adapter.getLocalString("ISEditor_ShareModel_LoadingInfo"));
            OriLog.getLogger(this.getClass())
                    .error("Notice page for waiting share...”");
            // The loading message is set before this -1 event so the UI can show it while export
            // runs.
            fireISEditorModelChanged(new ISEditorModelChangeEvent(
                    -1,
                    OISEditorShareModel.this));
            OriLog.getLogger(this.getClass()).error("Export Info to local...");
            try {
                boolean exportInfoToLocal = exportInfoToLocal();
                OriLog.getLogger(this.getClass()).error(
                        "Completed export Info to local");
                // completeShare runs in the finally block. This means the temp directories are
                // deleted and the completed event (1) is fired even after a cancel. The stop flag
                // is checked again here because the export loop can exit on stop and still return
                // true.
                if (!stop && exportInfoToLocal) {
                    // In batch mode one sendMsg call receives every contact in one string;
                    // addUsageRecordToContact later splits it back on ";".
                    if (batchSend) {
                        StringBuilder contact = new StringBuilder();
                        for (int i = 0; i < listContact.size(); i++) {
                            contact.append(listContact.get(i));
                            contact.append(";");
                        }
                        sendMsg(contact.toString());
                    } else {
                        // stop is checked before every recipient, and a false return from sendMsg
                        // (cancel seen just before sending) ends the loop.
                        for (int i = 0; i < listContact.size() && !stop; i++) {
                            String contact = listContact.get(i);
                            if (contact != null && !contact.isEmpty()) {
                                boolean sendMsg = sendMsg(contact);
                                if (!sendMsg)// 已取消时结束
                                    break;
                            }
                        }
                    }
                }
            } finally {
                completeShare();
            }
        }
    }

    /**
     * Temporary files are removed before the completion event (code 1) is fired, and start is
     * cleared last.
     */
    private void completeShare() {
        log.info("Start delete temp file...");
        deleteTempFiles();
        log.info("delete temp file over");
        log.info("CompleteShare and fire page ISEditorModelChangeEvent.COMPLETED...");
        fireISEditorModelChanged(new ISEditorModelChangeEvent(
                1, this));
        start = false;
    }

    /**
     * Builds the mail JSON (recipient, title, body, attachments and notification texts) and calls
     * OISEditorProcessor.shareInfoSnippet. It returns false only when stop is seen just before
     * that call, and true otherwise, including after a failed share or a JSONException.
     */
    private boolean sendMsg(final String contact) {
        try {
            log.info("Start Append Mail Msg Content...");
            JSONObject mailData = new JSONObject();
            String loginname = UserManageService.getInstance().getCurrentUser()
                    .getUserName();
            mailData.put("destpersonname", contact);
            setReturnmsg(adapter.getLocalString("ISEditor_ShareModel_Sending"));
            fireISEditorModelChanged(new ISEditorModelChangeEvent(
                    -5, this));
            StringBuilder title = new StringBuilder();
            // Titles ["A", "B"] with user "u" give the title "A，B" and the localTitle "u：A，B".
            if (!listLocaltitle.isEmpty()) {
                for (int j = 0; j < listLocaltitle.size(); j++) {
                    title.append(listLocaltitle.get(j));
                    if (j != listLocaltitle.size() - 1) {
                        title.append("，");
                    }
                }
            }
            String localTitle = loginname + "：" + title;
            mailData.put("localtitle", localTitle);

            StringBuilder content = new StringBuilder();
            // The localised template receives the user name and the joined titles in that order.
            content.append(String.format(
                    adapter.getLocalString("ISEditor_ShareModel_MailContent"),
                    loginname, title.toString()));

            // The note is appended only when non-empty, separated from the template text by two
            // line separators.
            if (getShareNote() != null && !getShareNote().isEmpty()) {
                content.append(lineSeparator);
                content.append(lineSeparator);
                content.append(getShareNote());
            }
            if (!listContent.isEmpty()) {
                for (int j = 0; j < listContent.size(); j++) {
                    content.append(listContent.get(j));
                    content.append("\n");
                }
            }
            mailData.put("dcontent", content.toString());

            // Paths ["p1", "p2"] become "p1;p2;", with a trailing separator.
            StringBuilder filepath = new StringBuilder();
            if (!listFilepath.isEmpty()) {
                for (int j = 0; j < listFilepath.size(); j++) {
                    filepath.append(listFilepath.get(j));
                    filepath.append(";");
                }
            }
            mailData.put("filename", filepath.toString());
            JSONObject notifyData = new JSONObject();
            boolean toMsgCenter = true;

            String notifyTitleSucc = adapter.getLocalString("ISEditor_ShareModel_MailTitleSucc");
            String notifyTitleError = adapter.getLocalString("ISEditor_ShareModel_MailTitleError");

            // The success and error notification texts both embed localTitle and the contact
            // string passed to this call.
            String notifyContentSucc = String.format(
                    adapter.getLocalString("ISEditor_ShareModel_MailContentSucc"),
                    localTitle, contact);
            String notifyContentError = String.format(
                    adapter.getLocalString("ISEditor_ShareModel_MailContentError"),
                    localTitle, contact);
            notifyData.put("toMsgCenter", toMsgCenter);
            notifyData.put("notifyTitleSucc", notifyTitleSucc);
            notifyData.put("notifyTitleError", notifyTitleError);
            notifyData.put("notifyContentSucc", notifyContentSucc);
            notifyData.put("notifyContentError", notifyContentError);

            mailData.put("notifyData", notifyData);
            // This is the last cancel check. Once shareInfoSnippet is called the send cannot be
            // withdrawn.
            if (stop) {
                return false;
            }
            log.error("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");
            boolean shareInfo = OISEditorProcessor.shareInfoSnippet(mailData);
            if (shareInfo) {
                log.error("ShareInfo Success");
                TimePeriod tp = null;
                // After a successful send, every id in listIsid gets a share record for this
                // contact, whether or not its export produced a file.
                for (int j = 0; j < listIsid.size(); j++) {
                    String curtpid = mapTpids.get(isid);
                    // 判断tpid为空
                    if (curtpid == null || curtpid.isEmpty()) {
                        curtpid = tpid;
                    }
                    tp = OISEditorProcessor.getTimeperiodById(curtpid);
                        // The inherited isid field is assigned before addShareRecord because
                        // addUsageRecordToContact reads that field, not the parameter, to find the
                        // current snippet in mapInfoSnippet.
                        isid = listIsid.get(j);
                        log.info("Add ShareRecord to info,isid:" + isid);
                        addShareRecord(isid, contact);
                        log.info("Completed Add ShareRecord to info,isid:" + isid);
                }
                setReturnmsg(String.format(adapter.getLocalString("ISEditor_ShareModel_ShareSucc"), contact));
                fireISEditorModelChanged(new ISEditorModelChangeEvent(
                        -5, this));
            } else {
                log.error("ShareInfo Failed");
                setReturnmsg(String.format(adapter.getLocalString("ISEditor_ShareModel_ShareError"), contact));
                fireISEditorModelChanged(new ISEditorModelChangeEvent(
                        -5, this));
            }
        } catch (JSONException ex) {
            // A JSON error is only logged and the method still reports true, so the per-contact
            // loop continues.
            log.error(OriLog.logStack(ex));
        }
        log.info("Completed ShareInfo");
        return true;
    }

    /**
     * Reloads the snippet using its own tpid from mapTpids. When no snippet is found, no share
     * record and no use records are added.
     */
    private void addShareRecord(final String isid, final String contact) {
        InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid, mapTpids.get(isid), false);
        if (info == null)
            return;
        ShareRecord sharerecord = new ShareRecord();
        sharerecord.setPersonname(contact);
        sharerecord.setLabeltime(new Date());
        sharerecord.setSharechannel(adapter.getLocalString("ISEditor_ShareModel_ShareRecord_Channel"));

        // The three apply fields are copied only when present, so absent ones stay unset on the
        // record.
        if (info.getProperty().get("applyevent") != null)
            sharerecord.setApplyevent((String) info.getProperty().get(
                    "applyevent"));
        if (info.getProperty().get("applyproc") != null)
            sharerecord
                    .setApplyproc((String) info.getProperty().get(
                            "applyproc"));
        if (info.getProperty().get("destorganization") != null)
            sharerecord.setDestorganization((String) info.getProperty().get(
                    "destorganization"));

        // The share format mirrors the export mode chosen in exportInfoToLocal.
        if (isComplete) {
            sharerecord.setShareFormat(0);// 0 单文件
        } else {
            sharerecord.setShareFormat(1);// 1 多文件
        }
        OISEditorProcessor.addIsShareRecord(isid, sharerecord);
        // Use records are written only after the share record has been stored.
        addUsageRecordToContact(contact);
    }

    // 增加使用记录
    private void addUsageRecordToContact(final String contact) {
        // Called once per shared snippet, so every matching contact snippet receives one use
        // record for each shared snippet.
        if (contact == null || contact.isEmpty())
            return;
        // A batch string such as "N1<A1>;N2<A2>;" yields one entry per contact plus an empty tail,
        // which the "<" check skips.
        String[] contacts = contact.split(";");
        InfoSnippet info = null; // 申请记录对应的联系人信息
        // This lookup relies on exportInfoToLocal having stored the snippet under the current
        // isid.
        InfoSnippet curInfoSnippet = mapInfoSnippet.get(isid);// 当前分享信息
        List<InfoSnippet> infoSnippetByContact = null;
        String cydowuser = UserManageService.getInstance().getCurrentUser().getUserName();
        String name = "";
        String addr = "";
        for (int i = 0; i < contacts.length; i++) {
            // Each entry must read N<A>: N is the text before "<" and A is the text between "<"
            // and ">", and entries with an empty N or A are skipped.
            if (contacts[i].indexOf("<") < 0)
                continue;
            name = contacts[i].substring(0, contacts[i].indexOf("<"));
            if (name == null || name.isEmpty())
                continue;
            addr = contacts[i].substring(contacts[i].indexOf("<") + 1,
                    contacts[i].indexOf(">"));
            if (addr == null || addr.isEmpty())
                continue;
            infoSnippetByContact = getInfoByContact(name, addr);
            if (infoSnippetByContact.isEmpty())
                continue;
            for (int j = 0; j < infoSnippetByContact.size(); j++) {
                info = infoSnippetByContact.get(j);
                UseRecord userecord = new UseRecord();
                // The record is stored on the contact's own snippet, and it names the current user
                // as the person who used it.
                userecord.setDestpersonname(cydowuser);
                userecord.setSyscall(AssignType.SYSTEM);
                userecord.setIsid(isid);
                userecord.setLabeltime(new Date());
                if (curInfoSnippet.getProperty().get("applyevent") != null)
                    userecord
                            .setApplyevent((String) curInfoSnippet.getProperty()
                                    .get("applyevent"));
                if (curInfoSnippet.getProperty().get("applyproc") != null)
                    userecord.setApplyproc((String) curInfoSnippet.getProperty()
                            .get("applyproc"));
                if (curInfoSnippet.getProperty()
                        .get("destorganization") != null)
                    userecord.setDestorganization((String) curInfoSnippet
                            .getProperty().get("destorganization"));
                userecord.setUseFormat(0);
                // The record is attached to the contact snippet's id, while its isid field points
                // at the shared snippet.
                OISEditorProcessor.addIsLocalRecord(info.getId(), userecord);
            }
        }
    }

    /**
     * 根据名字和邮箱查询数据库中该记录
     *
     * @param name 联系人名字
     * @param addr 联系人邮箱
     * @return 匹配的联系人信息
     */
    public static List<InfoSnippet> getInfoByContact(final String name,
                                                     final String addr) {
        // The database query narrows candidates by exact title, by the address appearing anywhere
        // in property, by the path pattern and by not being deleted. The loop then keeps only
        // snippets whose "emailbox" property contains the address. Any exception is swallowed, so
        // the result may be partial or empty but is never null.
        List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
        try {
            // Single quotes in the name and address are escaped before being inserted into the
            // condition string.
            String condition = "localtitle = '" + DataStoreUtil.sqlEscapeSingleQuote(name)
                    + "' and property like '%" + DataStoreUtil.sqlEscapeSingleQuote(addr)
                    + "%' and fullpathlist like '%[2002]%' and deleteflag=0";
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            Info.put("fieldlists", "*");
            Info.put("tpid", "");
            JSONArray InfoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            for (int i = 0; i < InfoList.length(); i++) {
                InfoSnippet infoSnippet = (InfoSnippet) InfoList.getList().get(i);
                Property proList = infoSnippet.getProperty();
                if (proList == null) {
                    continue;
                }
                // Snippets without an "emailbox" key are dropped even though the query matched the
                // address somewhere in property.
                if (proList.containsKey("emailbox")) {
                    String emailbox = proList.get("emailbox").toString();
                    if (emailbox == null || emailbox.isEmpty()) { // 为空不添加
                        continue;
                    }
                    if (emailbox.contains(addr)) { // 包含email时添加
                        infos.add(infoSnippet);
                    }
                }
            }
        } catch (Exception ex) {
        }
        return infos;
    }

    /**
     * 导出文件至本地
     *
     * @return 被取消时返回false
     */
    private boolean exportInfoToLocal() {
        // For each id, this sets the inherited isid and infoSnippet fields, records the snippet
        // and its title, and, unless the structure is shown in the text, writes one export file
        // into its own temporary directory. It returns false only from the cancel check inside the
        // loop.
        for (int j = 0; j < listIsid.size() && !stop; j++) {
            OriLog.getLogger(this.getClass()).error(
                    "start export the " + j + " info...");
            isid = listIsid.get(j);
            infoSnippet = OISEditorProcessor.getInfoSnippet(isid,
                    mapTpids.get(isid), false);
            // An id whose snippet cannot be loaded contributes no title and no attachment and is
            // skipped silently.
            if (infoSnippet != null) {
                // This tpid is the fallback sendMsg uses when mapTpids has no entry for an id.
                tpid = infoSnippet.getProperty().get("timeperiod").toString();
                mapInfoSnippet.put(isid, infoSnippet);
                listLocaltitle.add(OISEditorTool.createIsFileName(infoSnippet));
                if (!isShowStructInText) {
                    StringBuilder fullPath = new StringBuilder();
                    String fileName = OISEditorTool.createExportFileName(
                            infoSnippet, isComplete);
                    // The directory name is TEMP_DIR + "is" + current millis + separator, for
                    // example "is123/". Two exports within the same millisecond share one
                    // directory.
                    fullPath.append(Utils.TEMP_DIR);
                    fullPath.append("is");
                    fullPath.append(String.valueOf(System.currentTimeMillis()));
                    fullPath.append(Utils.FILE_SEPARATOR);
                    File tempFile = new File(fullPath.toString());
                    if (!tempFile.exists()) {
                        tempFile.mkdir();
                    }
                    // The directory is registered before anything is written, so completeShare
                    // removes it even when export is cancelled or fails.
                    tempFilePathList.add(fullPath.toString());

                    fullPath.append(fileName);
                    // This cancel check runs after the directory exists but before the file is
                    // written.
                    if (stop) {
                        return false;
                    }
                    if (isComplete) {
                        if (isFilePackageResolver == null) {
                            isFilePackageResolver = new OIsFilePackageResolver();
                        }
                        isFilePackageResolver.packageToFile(infoSnippet,
                                fullPath.toString());
                        // Removes the resolver's own intermediate files after each package; the
                        // packaged file itself stays until completeShare.
                        isFilePackageResolver.deleteTempFiles();
                    } else {
                        OISEditorTool.exportIsByOriginalFormat(infoSnippet,
                                fullPath.toString());
                    }
                    // For a name such as ".../is123/x.htmlx", the attachment becomes
                    // ".../is123/x.txt", and that path is also registered for deletion.
                    if (fileName.endsWith(".htmlx")) {
                        String htmlFilepath = fullPath.toString().substring(0,
                                0 + fullPath.toString().lastIndexOf(".")) + ".txt";
                        addFilepath(htmlFilepath);
                        tempFilePathList.add(htmlFilepath);
                    } else {
                        addFilepath(fullPath.toString());
                    }
                }
                OriLog.getLogger(this.getClass()).error(
                        "completed export the " + j + " info");
            }
        }
        return true;
    }

    /**
     * The message and event (code 0, with the class as source) come before the flag is set. The
     * worker only notices the flag at its next check, so an export or service call already running
     * is not interrupted and the thread is not joined.
     */
    public void stopShareThread() {
        setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
        fireISEditorModelChanged(new ISEditorModelChangeEvent(
                0, OISEditorShareModel.class));
        stop = true;
    }

    /**
     * Clearing the list after deletion makes a second call a no-op.
     */
    private void deleteTempFiles() {
        for (int i = 0; i < tempFilePathList.size(); i++) {
            OFileTool.deleteDirectory(tempFilePathList.get(i));
        }
        tempFilePathList.clear();
    }

    public boolean isStart() {
        return start;
    }

    /**
     * Keeps the first occurrence only, so identical export paths are attached once.
     */
    private void addFilepath(final String path) {
        if (!listFilepath.contains(path)) {
            listFilepath.add(path);
        }
    }

    public boolean isComplete() {
        return isComplete;
    }

    /**
     * Affects both the export format and the share format recorded, so it must be set before
     * startShareThread.
     */
    public void setComplete(final boolean isComplete) {
        this.isComplete = isComplete;
    }

    public List<String> getListContact() {
        return listContact;
    }

    public List<String> getListContent() {
        return listContent;
    }

    public List<String> getListFilepath() {
        return listFilepath;
    }

    public List<String> getListLocaltitle() {
        return listLocaltitle;
    }

    public boolean isShowStructInText() {
        return isShowStructInText;
    }

    /**
     * When true, exportInfoToLocal writes no files and the mail has no attachments.
     */
    public void setShowStructInText(final boolean isShowStructInText) {
        this.isShowStructInText = isShowStructInText;
    }

    public String getShareNote() {
        return shareNote;
    }

    /**
     * Read by sendMsg while the mail body is being built; a null or empty note is omitted.
     */
    public void setShareNote(final String shareNote) {
        this.shareNote = shareNote;
    }

    public boolean isBatchSend() {
        return batchSend;
    }

    /**
     * Chooses between one mail to all contacts and one mail per contact in ShareInfoThread.
     */
    public void setBatchSend(final boolean batchSend) {
        this.batchSend = batchSend;
    }

    public boolean isExpByOri() {
        return expByOri;
    }

    public void setExpByOri(final boolean expByOri) {
        this.expByOri = expByOri;
    }
}
