package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.MessageManager;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class ChnlInfoAutoSaver {
    private static Logger logger = OriLog.getLogger(ChnlInfoAutoSaver.class);

    /**
     * Holds the names of the children of node "2005", which a subject segment or an infocat
     * segment must match. It is volatile so that a list published by initPaths is visible to other
     * threads without locking.
     */
    private static volatile List<String> todoNodeNames;
    /**
     * Synchronized, with the null check repeated inside, so concurrent first callers build the
     * list only once. The list is published only when filled; a failed lookup leaves it null, so
     * the next message tries again.
     */
    private static synchronized void initPaths(){
        if (todoNodeNames == null){
            Percnode percNode = getPercNode("2005");
            if (percNode == null)
                return;
            List<String> names = new ArrayList<>();
            for (Percnode child : percNode.getChildren()) {
                names.add(child.getName());
            }
            todoNodeNames = names;
        }
    }

    /**
     * Looks up one node through the explorer service, including disabled nodes but not deleted
     * ones. Any exception is logged and turned into null, which initPaths treats as no node.
     */
    protected static Percnode getPercNode(String nodeid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            Info.put("containsDeleted", false);
            Info.put("containsDisabled", true);
            return (Percnode) Service.execute("OriExplorerService.getPercNode", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Returns true when the message was taken up for saving and false when it does not qualify.
     * The outer null check skips the synchronized initPaths once the list exists. The second check
     * stops here while the lookup keeps failing, so no message is saved until node names are
     * known.
     */
    public static boolean checkAndSave(ComMessage message, UserAccount account) {
        if (todoNodeNames == null){
            initPaths();
        }
        if (todoNodeNames == null)
            return false;
        // subject
        String subject = message.getSubject();
        if (subject == null || subject.trim().isEmpty()) {
            return false;
        }
        // Each of the four prefixes ends in a full-width colon, so a subject starting with an
        // ASCII colon form such as "Re:" still passes this check.
        if (subject.startsWith("Re：") || subject.startsWith("Fw：") || subject.startsWith("回复：") || subject.startsWith("转发：")) {
            return false;
        }
        // A message accepted by the notice path is never also tried as a share.
        if (checkEnableMessage(message, account)) {
            return true;
        }
        return checkShareMessage(message, account);
    }

    private static boolean checkEnableMessage(ComMessage message, UserAccount account) {
        String subject = message.getSubject();
        if (subject != null && subject.contains("_")) {
            subject = subject.substring(0, subject.indexOf("_"));
            String[] ts = subject.split("-");
            if (ts.length < 3)
                return false;
            if (!todoNodeNames.contains(ts[1]))
                return false;
            String body;
            // A notice without attachments is parsed from its body. A message with exactly one
            // attachment goes to saveIS, and its result is returned.
            if (!message.getHasAttachments()) {
                if (message.getContent().getBody() == null)
                    return false;
                // Entities are unescaped and tabs are removed before the label check, so labels
                // written with HTML entities or tab padding still match.
                body = StringEscapeUtils.unescapeHtml(message.getContent().getBody()).trim();
                body = body.replace("\t", "");
                // All thirteen labels must appear. A body that lacks any of them is not treated as
                // a notice and returns false.
                if (body.contains("类别名称") && body.contains("事项名称") && body.contains("待办创建人")
                        && body.contains("待办联系人") && body.contains("待办联系人电话") && body.contains("待办接收人")
                        && body.contains("开始时间") && body.contains("结束时间") && body.contains("地点")
                        && body.contains("开始提前提醒时长") && body.contains("备注") && body.contains("创建人")
                        && body.contains("创建时间")) {
                    body = ContentUtil.cutHtmlNode(body, "p");
                    body = ContentUtil.getBody(body);
                    // Entity remnants and newlines are stripped so that "<br />" is the only
                    // separator left between label lines.
                    body = body.replaceAll("&nbsp;", "").replaceAll("\n", "");
                    List<String> kvs = new ArrayList<>();
                    Map<String, String> kvmaps = new HashMap<>();
                    kvs.addAll(Arrays.asList(body.split("<br />")));
                    if (kvs.isEmpty())
                        return false;
                    // Each line is split on ASCII colons. One part stores the key with an empty
                    // value, which also covers "key:" because split drops trailing empty strings.
                    // Two parts store the key and value, both trimmed. More parts keep everything
                    // after the first colon, so "note:at 10:30" gives the key "note" and the value
                    // "at 10:30". A repeated key keeps its last value.
                    for (String kv : kvs) {
                        String[] k_v = kv.split(":");
                        if (k_v.length == 1) {
                            kvmaps.put(k_v[0].trim(), "");
                        } else if (k_v.length == 2) {
                            kvmaps.put(k_v[0].trim(), k_v[1].trim());
                        } else if (k_v.length > 2) {
                            kv = kv.substring(kv.indexOf(k_v[0].trim()) + k_v[0].trim().length());
                            kv = kv.replaceFirst(":", "");
                            kvmaps.put(k_v[0].trim(), kv.trim());
                        }
                    }
                    String fullpath;
                    // The account setting SAVE_AUTO_TODO_PATH chooses the target node, and the
                    // fixed node path is used when it is absent. saveIS makes the same choice.
                    if (account.getConfig().get("SAVE_AUTO_TODO_PATH") != null) {
                        fullpath = account.getConfig().get("SAVE_AUTO_TODO_PATH").toString();
                    } else {
                        fullpath = "[1][1007][1138][1416]";
                    }
                    try {
                        String localtitle = kvmaps.get("事项名称") == null ? "" : kvmaps.get("事项名称");
                        JSONObject Info = new JSONObject();
                        Info.put("nodeid", fullpath);
                        // initInfoSnippet returns a snippet for the target node, and its
                        // mainstruct map receives the parsed values. A label that never appeared
                        // as a "label:value" line yields null for its field.
                        InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
                        is.getMainstruct().put("localtitle", localtitle);
                        // The title is set before checkLocalTitle so that the conflict check sees
                        // it. Any conflict is resolved before the remaining fields are filled.
                        checkLocalTitle(is);
                        is.getMainstruct().put("affipersonal", kvmaps.get("待办创建人"));
                        is.getMainstruct().put("labelpersonname", kvmaps.get("待办联系人"));
                        is.getMainstruct().put("phoneno", kvmaps.get("待办联系人电话"));
                        is.getMainstruct().put("destpersonname", kvmaps.get("待办接收人"));
                        // date and time are separated by a non-breaking space
                        String startDateStr = kvmaps.get("开始时间");
                        // A start or end time that is present but not in this pattern, including
                        // an empty string, throws ParseException. The catch below then handles it,
                        // so no snippet is created.
                        if (startDateStr != null) {
                            Date startDate = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss").parse(startDateStr);
                            is.getMainstruct().put("procstarttime", startDate);
                        }
                        String endDateStr = kvmaps.get("结束时间");
                        if (endDateStr != null) {
                            Date endDate = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss").parse(endDateStr);
                            is.getMainstruct().put("procendtime", endDate);
                        }
                        is.getMainstruct().put("labeladdress", kvmaps.get("地点"));
                        is.getMainstruct().put("processmark", true);
                        is.getMainstruct().put("beforetimelen", kvmaps.get("开始提前提醒时长"));
                        is.getMainstruct().put("cycle_type", "1");
                        is.getMainstruct().put("cycle_endtime", null);
                        is.getMainstruct().put("note", kvmaps.get("备注"));
                        is.getMainstruct().put("dformat", "zip");
                        is.getMainstruct().put("dsize", 0);
                        String createdTimeStr = kvmaps.get("创建时间");
                        // The creation time carries milliseconds. When it is missing or empty, the
                        // field is left unset.
                        if (createdTimeStr != null && !createdTimeStr.isEmpty()) {
                            Date createdTime = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss.SSS").parse(createdTimeStr);
                            is.getMainstruct().put("createdtime", createdTime);
                        }

                        // The message id becomes the snippet source, and the archive fields tie
                        // the snippet to this email account.
                        InfoSource source = new InfoSource(message.getMessageId(), "OriChannel", 0);
                        is.setSource(source);
                        requireArchivedInfo(account, is);


                        Info = new JSONObject();
                        Info.put("infosnippet", is);
                        String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
                        // With no id there is nothing to record, but the message is still reported
                        // as handled.
                        if (isid == null || isid.trim().isEmpty()) {
                            return true;
                        } else {
                            // The id list is created on first use. The content is persisted
                            // through MessageManager so that the new snippet stays linked to this
                            // message.
                            if (message.getContent().getSavedInfoIds() == null) {
                                message.getContent().setSavedInfoIds(new ArrayList<String>());
                            }
                            message.getContent().getSavedInfoIds().add(isid);
                            MessageManager.getInstance().updateContentInfoIds(message.getContent());
                        }
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                        return true;
                    }

                } else {
                    return false;
                }
            } else if (message.getAttachments().size() == 1){
                return saveIS(message, account);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts a share notice. The subject must split into at least two parts on a full-width
     * colon, as in "x：y". "x：" gives one part because split drops trailing empty strings. The
     * unescaped body must contain the receipt phrase, one of the three share phrases and a
     * full-width full stop.
     */
    private static boolean checkShareMessage(ComMessage message, UserAccount account) {
        String subject = message.getSubject();
        if (subject.split("：").length < 2)
            return false;
        String body = message.getContent().getBody();
        if (body == null || body.trim().isEmpty())
            return false;
        body = StringEscapeUtils.unescapeHtml(body).trim();
        if (!(body.contains("收到来自")
                && (body.contains("由慧影产品（dordenia）共享的信息")
                || body.contains("由慧影共享的信息")
                || body.contains("由慧影分享的信息"))
                && body.contains("。")))
            return false;
        //attachment
        if (message.getAttachments() == null || message.getAttachments().isEmpty()) {
            return false;
        }
        // Every attachment must have a name, the file type "is" and the content type "attachment".
        // A single other attachment rejects the whole message.
        for (MessageAttachment at : message.getAttachments()) {
            if (at.getFileName() != null && !at.getFileName().isEmpty() && at.getFileType() != null && at.getFileType().equals("is") && "attachment".equals(at.getContentType())) {
                //OK
            } else {
                return false;
            }
        }
        return saveIS(message, account);
    }

    private static void requireArchivedInfo(UserAccount account, InfoSnippet infoSnippet) {
        infoSnippet.setArchivedChannelType(ChannelType.EMAIL);
        infoSnippet.setArchivedChannelAccount(account.getAccount());
    }

    /**
     * Saves each attachment as a snippet. The file is loaded under the channel save path if it is
     * missing, resolved once to read its infocat, then resolved again against the target node and
     * created. A failed check returns false at once, and the finally block still cleans up.
     * Exceptions are only logged, and the loop moves on. True is returned once the loop ends.
     */
    private static boolean saveIS(ComMessage message, UserAccount account) {
        for (MessageAttachment at : message.getAttachments()) {
            String tempFile = null;
            boolean saved = false;
            IsFileResolverData isFileResolverData = null;
            try {
                String savePath = ChannelFileUtil.getSavePath() + at.getFileName();
                // Canonical paths stop a name such as "../x.is" from placing the file outside the
                // save folder. This check runs before tempFile is set, so a rejected name leaves
                // nothing to delete.
                if (!isInsideFolder(ChannelFileUtil.getSavePath(), savePath)) {
                    return false;
                }
                tempFile = savePath;
                if (!tempFile.endsWith(".is")) {
                    return false;
                }
                // An existing file is reused. Otherwise MessageManager loads the attachment, and a
                // file that is still absent afterwards rejects the message.
                if (!(new File(tempFile).exists())) {
                    MessageManager.getInstance().loadAttachmentFile(at, tempFile);
                    if (!(new File(tempFile).exists())) {
                        return false;
                    }
                }
                // A null result ends this attachment through the catch block below, not through a
                // false return.
                isFileResolverData = resolveToInfoSnippet(tempFile);
                //do save
                InfoSnippet infoSnippet = isFileResolverData.getInfo();
                String infocat = (String) infoSnippet.getProperty().get("infocat");
                if (infocat == null) {
                    return false;
                }
                String cats[] = infocat.split("-");
                if (cats.length < 4 || !todoNodeNames.contains(cats[2])) {
                    return false;
                }

                String fullpath;
                if (account.getConfig().get("SAVE_AUTO_TODO_PATH") != null) {
                    fullpath = account.getConfig().get("SAVE_AUTO_TODO_PATH").toString();
                } else {
                    fullpath = "[1][1007][1138][1416]";
                }

                // The second resolution builds the snippet for the target node. The id read from
                // the file is cleared before creation, and the attachment id becomes the source.
                isFileResolverData = resolveToInfoSnippetByNodeid(fullpath, tempFile);
                infoSnippet = isFileResolverData.getInfo();
                String localtitle = infoSnippet.getMainstruct().get("localtitle") == null ? "" : (String) infoSnippet.getMainstruct().get("localtitle");
                infoSnippet.getMainstruct().put("localtitle", localtitle);
                checkLocalTitle(infoSnippet);
                infoSnippet.setId(null);
                InfoSource source = new InfoSource(at.getAttachId(), "OriChannel", 3);
                infoSnippet.setSource(source);
                requireArchivedInfo(account, infoSnippet);

                JSONObject info = new JSONObject();
                info.put("infosnippet", infoSnippet);
                String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", info, true);
                if (isid == null || isid.trim().isEmpty()) {
                } else {
                    if (at.getSavedInfoIds() == null) {
                        at.setSavedInfoIds(new ArrayList<String>());
                    }
                    at.getSavedInfoIds().add(isid);
                    saved = true;
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            } finally {
                // After a successful save, every attachment of the message is persisted, not only
                // this one. Resolver temp files and the loaded or reused .is file are deleted on
                // every path, early returns included.
                if (saved) {
                    for (MessageAttachment messageAttachment : message.getAttachments()) {
                        MessageManager.getInstance().updateAttachmentInfoIds(messageAttachment);
                    }
                }
                if (isFileResolverData != null) {
                    isFileResolverData.deleteTempFiles();
                }
                if (tempFile != null) {
                    File tempfile = new File(tempFile);
                    if (tempfile.exists()) {
                        tempfile.delete();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Both paths are made canonical, which resolves "..". The target must then lie strictly below
     * the base, so a target equal to the base, as with an empty file name, returns false.
     * Path.startsWith compares whole name elements, so a sibling "save2" does not match the base
     * "save".
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        File baseDir = new File(base).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        return !target.equals(baseDir) && target.toPath().startsWith(baseDir.toPath());
    }

    /**
     * Gets a save checker for the snippet's node and runs it. On a conflict it merges into a group
     * when that option is offered, otherwise it versions when that is offered. With neither option
     * the conflict is left as is and the caller carries on. Lookup failures propagate to the
     * caller.
     */
    private static void checkLocalTitle(InfoSnippet info) throws Exception {
        InfoSaveChecker infoSaveChecker = null;
        try {
            JSONObject Info = new JSONObject();
            Info.put("info", info);
            Info.put("nodeid", info.getNodeid());
            infoSaveChecker = (InfoSaveChecker) Service.execute("OriExplorerService.getInfoSaveChecker", Info, true);
        } catch (Exception ex) {
            throw ex;
        }
        boolean conflict = infoSaveChecker.startCheck();
        if (conflict) {
            Boolean merge = infoSaveChecker.getMapResolutionType().get(InfoResolutionType.MERGE2GROUP);
            if (merge != null && merge) {
                infoSaveChecker.resolutionConflict(InfoResolutionType.MERGE2GROUP);
            } else {
                merge = infoSaveChecker.getMapResolutionType().get(InfoResolutionType.VERSION);
                if (merge != null && merge) {
                    infoSaveChecker.resolutionConflict(InfoResolutionType.VERSION);
                }
            }
        }
    }


    /**
     * Resolves an .is file into snippet data for the given node. Errors are logged and give null.
     */
    public static IsFileResolverData resolveToInfoSnippetByNodeid(String nodeid, String filepath) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            Info.put("filepath", filepath);
            return (IsFileResolverData) Service.execute("OriExplorerService.resolveToInfoSnippetByNodeid", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Resolves an .is file without a target node, which is enough to read the file's own
     * properties. Errors are logged and give null.
     */
    public static IsFileResolverData resolveToInfoSnippet(String filepath) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("filepath", filepath);
            return (IsFileResolverData) Service.execute("OriExplorerService.resolveToInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
}
