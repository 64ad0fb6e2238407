package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.business.core.ChnlAccountManager;
import com.dordenia.app.channel.business.core.ChnlMessageManager;
import com.dordenia.app.channel.util.GUIUtilities;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class ChannelTodoController {

    
    /**
     * Full category paths of three "-" parts; a subject's first two parts, prefixed with "生活内容-",
     * must equal one of them exactly.
     */
    private List<String> todoPaths;
    /**
     * Static, yet reassigned by every constructor call, so each new instance sets it again from
     * the current working directory.
     */
    private static String TEMP_FILE_PATH;

    private static ChannelTodoController inst = null;

    private OIsFilePackageResolver resolver = new OIsFilePackageResolver();
    
    /**
     * Lazily creates one shared instance; the constructor is public as well, so other instances
     * can still be built directly.
     */
    public static synchronized ChannelTodoController getInstance() {
        if (inst == null) {
            inst = new ChannelTodoController();
        }
        return inst;
    }

    public ChannelTodoController() {
        todoPaths = new ArrayList<String>();
        todoPaths.add("生活内容-一般信息-一般待办事宜");
        todoPaths.add("生活内容-个人空间-个人待办事宜");
        todoPaths.add("生活内容-亲属往来-亲属待办事宜");
        todoPaths.add("生活内容-外出旅游-外出准备事项");
        todoPaths.add("生活内容-外出旅游-外出待办事宜");
        todoPaths.add("生活内容-家居生活-家居待办事宜");
        todoPaths.add("生活内容-工作主业-工作待办事宜");
        todoPaths.add("生活内容-朋友社交-朋友待办事宜");
        todoPaths.add("生活内容-兼职工作-兼职待办事宜");
        todoPaths.add("生活内容-党团协会-社团待办事宜");
        todoPaths.add("生活内容-校园生活-校园待办事宜");
        todoPaths.add("生活内容-孩子养育-家长承诺");

        // Computing the folder here also creates it on disk, so it exists before any attachment is
        // fetched into it.
        TEMP_FILE_PATH = getTempFilePath();

    }

    //智能处理TODO消息，返回是否处理
    public boolean parseTodoMsg(ChannelMessage msg){
        // Returns true only when a snippet was created; false covers every rejection and every
        // failure.
        boolean ret = false;

        // The account must exist and not be deleted; auto-saving is off only when SAVE_AUTO_TODO
        // is exactly "0", so a missing policy counts as enabled.
        ChannelAccount account = queryChnlAccount(msg.getAccountId());
        if (account == null || account.isDelete()
                || (account.getPolicyByKey("SAVE_AUTO_TODO") != null && account.getPolicyByKey("SAVE_AUTO_TODO").equals("0"))) {
            return ret;
        }

        // The shared-message route runs only when this one returns false.
        ret = delISMessage(msg);

        if(!ret){
            ret = delShareMessage(msg);
        }
        
        return ret;
    }
    
    //智能处理待办邮件
    private boolean delISMessage(ChannelMessage msg){
        boolean ret = false;
        
        String title = msg.getSubject();
        if(title == null || title.trim().isEmpty()){
            return ret;
        }  
       
        //先判断title
        if (!title.contains("_") || !title.contains("-")) {
            return ret;
        }

        // Reply and forward prefixes are recognised only with the full-width colon.
        if (title.startsWith("Re：") || title.startsWith("Fw：") || title.startsWith("回复：") || title.startsWith("转发：")) {
            return ret;
        }

        // Only the text before the first "_" is kept; for "A-B-C_x" that is "A-B-C".
        title = title.substring(0, title.indexOf("_"));

        if (title.contains("：")) {
            return ret;
        }

        String path = "生活内容-";
        String label = "";
        String[] ts = title.split("-");
        if (ts.length == 3) {
            path += ts[0] + "-" + ts[1];
            label = ts[2];
            if(!isTodoPath(path)){
                return ret;
            }    
        } else {
            return ret;
        }

        //如果有附件
        if (msg.getAttachments() != null && !msg.getAttachments().isEmpty()) {
            return ret;
        }

        //进行正文提取解析
        String body = msg.getBody();  
        if (body == null || body.trim().isEmpty()) {
            return ret;
        }

        // Every field label must occur somewhere in the unescaped, tab-free body, or the message
        // is not treated as a to-do.
        body = StringEscapeUtils.unescapeHtml(body).trim().replace("\t", "");
        if (!body.contains("类别名称") || !body.contains("事项名称") || !body.contains("待办创建人")
                || !body.contains("待办联系人") || !body.contains("待办联系人电话") || !body.contains("待办接收人")
                || !body.contains("开始时间") || !body.contains("结束时间") || !body.contains("地点")
                || !body.contains("开始提前提醒时长") || !body.contains("备注") || !body.contains("创建人")
                || !body.contains("创建时间")) {
            return ret;
        }

        body = GUIUtilities.getBody(body);
        // Strips a run of three empty paragraphs and any remaining "&nbsp;" before the body is
        // split into "<br>" lines.
        body = body.replaceAll("<p style='margin-top: 0'></p><p style='margin-top: 0'></p><p style='margin-top: 0'></p>","");
        body = body.replace("&nbsp;", "");

        List<String> kvs = new ArrayList<String>();
        Map<String, String> kvmaps = new HashMap<String, String>();
        kvs.addAll(Arrays.asList(body.split("<br>")));

        if (kvs.isEmpty()) {
            return ret;
        }

        // Each line is split at its first ":" only. For "地点:Room:2" the three parts give key "地点"
        // and value "Room:2"; "a:" and a line without ":" map to ""; a lone ":" is skipped. Keys
        // are not trimmed, so stray spaces make a field miss.
        for (String kv : kvs) {
            String[] k_v = kv.split(":");
            if (k_v.length == 1) {
                kvmaps.put(k_v[0], "");
            } else if (k_v.length == 2) {
                kvmaps.put(k_v[0], k_v[1]);
            } else if (k_v.length > 2) {
                kv = kv.substring(k_v[0].length());
                kv = kv.replaceFirst(":", "");
                kvmaps.put(k_v[0], kv);
            }
        }

        //确定保存路径和标签
        ChannelAccount account = queryChnlAccount(msg.getAccountId());
        if (account.getPolicyByKey("SAVE_AUTO_TODO_PATH") != null) {
            String fullpath = account.getPolicyByKey("SAVE_AUTO_TODO_PATH");
            String[] fullps = fullpath.split("-");
            if (fullps.length == 4) {
                path = fullps[0] + "-" + fullps[1] + "-" + fullps[2];
                label = fullps[3];
            } else {
                return ret;
            }
        } else {
            path = "生活内容-一般信息-一般待办事宜";
            label = "一般待办事宜";
        }

        try {
            // Missing "事项名称" gives an empty title, which still goes through the duplicate check.
            String localtitle = kvmaps.get("事项名称") == null ? "" : kvmaps.get("事项名称");
            //已存在同名事宜时追加序号
            int i = 0;
            // Each pass queries the service. If "T" exists it tries "T-1"; if that exists it cuts
            // at the last "-" back to "T" and tries "T-2", and so on. On the first pass nothing is
            // cut, so a title "A-B" becomes "A-B-1".
            while (true){
                InfoSnippet exis_is = searchISExists(localtitle, path, label);
                if (exis_is == null) {
                    break;
                } else {
                    if(i != 0){
                        localtitle = localtitle.substring(0, localtitle.lastIndexOf("-") == -1 ? localtitle.length() : localtitle.lastIndexOf("-"));
                    }
                    localtitle += "-" + ++i;
                }
            }          
            
            //创建待办事宜信息片

            JSONObject Info = new JSONObject();
            Info.put("percname", path);
            // The service builds an empty snippet for the path; fields absent from the body are
            // put as null.
            InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);

            is.getMainstruct().put("localtitle",localtitle);
            is.getMainstruct().put("affipersonal",kvmaps.get("待办创建人"));
            is.getMainstruct().put("labelpersonname",kvmaps.get("待办联系人"));
            is.getMainstruct().put("phoneno",kvmaps.get("待办联系人电话"));
            is.getMainstruct().put("destpersonname",kvmaps.get("待办接收人"));                
            String startDateStr = kvmaps.get("开始时间");
            if (startDateStr != null) {
                // The pattern expects a non-breaking space between date and time, so a value with
                // an ordinary space throws ParseException, which the catch below turns into a
                // false result.
                Date startDate = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss").parse(startDateStr);
                is.getMainstruct().put("procstarttime", startDate);
            }
            String endDateStr = kvmaps.get("结束时间");
            if (endDateStr != null) {
                Date endDate = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss").parse(endDateStr);
                is.getMainstruct().put("procendtime", endDate);
            }
            is.getMainstruct().put("labeladdress",kvmaps.get("地点"));
            is.getMainstruct().put("processmark",true);
            is.getMainstruct().put("beforetimelen",kvmaps.get("开始提前提醒时长"));
            is.getMainstruct().put("note",kvmaps.get("备注"));
            
            // The source carries an empty id, unlike the shared route below.
            InfoSource source = new InfoSource("", "OriChannel", 0);
            is.setSource(source);
            
            Info = new JSONObject();
            Info.put("infosnippet", is);
            String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);

            // Success means the service returned a non-blank id.
            if (isid != null && !isid.trim().isEmpty()) {
                ret = true;
            }

        } catch (Exception ex) {
            // Any failure ends with false, because ret is set only after the last call that can
            // throw.
            OriLog.getLogger(ChannelTodoController.class).error(OriLog.logStack(ex));
        }

        return ret;
    }
    
    //智能处理共享待办邮件
    private boolean delShareMessage(ChannelMessage msg){
        boolean ret = false;

        String title = msg.getSubject();
        if (title == null || title.trim().isEmpty()) {
            return ret;
        }

        //先判断title
        if (!title.contains("_") || !title.contains("-") || !title.contains("：")) {
            return ret;
        }
        
        if(title.split("：").length != 2){
            return ret;
        }

        if (title.startsWith("Re：") || title.startsWith("Fw：") || title.startsWith("回复：") || title.startsWith("转发：")) {
            return ret;
        }

        //进行正文提取解析
        String body = msg.getBody();
        if (body == null || body.trim().isEmpty()) {
            return ret;
        }

        body = StringEscapeUtils.unescapeHtml(body).trim();
        if (!body.contains("收到来自") || !body.contains("由慧影产品（dordenia）共享的信息") || !body.contains("。")) {
            return ret;
        }
      
        //如果没有附件直接返回
        if (msg.getAttachments() == null || msg.getAttachments().isEmpty()) {
            return ret;
        }
        
        for (Attachment at : msg.getAttachments()) {
            if (at.getFileName() != null && at.getFileName().contains(title)) {
                return ret;
            }
        }
        
        // Every attachment must have type "is" and content type "attachment"; one other kind
        // rejects the whole message.
        for (Attachment at : msg.getAttachments()) {
            if ("is".equals(at.getType()) && "attachment".equals(at.getContentType())) {
                continue;
            }else{
                return ret;
            }
        }
        
        //提取信息片内容
        List<String> is_titles = Arrays.asList(title.split("：")[1].split("，"));
        if(is_titles == null || is_titles.isEmpty()){
            return ret;
        } 
        
        List<String> todoList = new ArrayList<String>();
        
        for(String is_title : is_titles){
            if (is_title.indexOf("_") == -1) {
                continue;
            }
            String ist = is_title.substring(0, is_title.indexOf("_"));
            String[] substrs = ist.split("-");
            if(substrs.length == 3){
                String vStr = "生活内容-" + substrs[0] + "-" + substrs[1];
                if(isTodoPath(vStr)){
                    todoList.add(is_title);
                }
            }    
        }
        
        if(todoList.isEmpty()){
            return ret;
        } 

        //确定保存路径和标签
        String path = "";
        String label = "";
        ChannelAccount account = queryChnlAccount(msg.getAccountId());
        // Same policy rules as in delISMessage, so a malformed policy rejects the whole message.
        if (account.getPolicyByKey("SAVE_AUTO_TODO_PATH") != null) {
            String fullpath = account.getPolicyByKey("SAVE_AUTO_TODO_PATH");
            String[] fullps = fullpath.split("-");
            if (fullps.length == 4) {
                path = fullps[0] + "-" + fullps[1] + "-" + fullps[2];
                label = fullps[3];
            } else {
                return ret;
            }
        } else {
            path = "生活内容-一般信息-一般待办事宜";
            label = "一般待办事宜";
        }
        
        // Each kept title needs an attachment named exactly title + ".is"; titles without one are
        // skipped silently.
        for(String todoT : todoList){
            Attachment todoat = null;
            for (Attachment at : msg.getAttachments()) {
                if (at.getFileName().equals(todoT + ".is")) {
                    todoat = at;
                    break;
                }
            }
            if(todoat != null){
                try {
                    // The attachment is written to the temp folder under the last component of its
                    // file name; a failed fetch skips only this title.
                    boolean get = DataAccessor.getInstance().getFileFromDB(Attachment.class, todoat.getId(), TEMP_FILE_PATH + new File(todoat.getFileName()).getName());
                    if (!get) {
                        continue;
                    }

                    // getSavePath is asked separately here and falls back to the default path
                    // instead of rejecting.
                    InfoSnippet infoSnippet = resolver.resolveToInfoSnippet(getSavePath(msg), TEMP_FILE_PATH + new File(todoat.getFileName()).getName());

                    String localtitle = infoSnippet.getMainstruct().get("localtitle") == null ? "" : (String) infoSnippet.getMainstruct().get("localtitle");
                    //已存在同名事宜时追加序号
                    int i = 0;
                    while (true) {
                        InfoSnippet exis_is = searchISExists(localtitle, path, label);
                        if (exis_is == null) {
                            break;
                        } else {
                            if (i != 0) {
                                localtitle = localtitle.substring(0, localtitle.lastIndexOf("-") == -1 ? localtitle.length() : localtitle.lastIndexOf("-"));
                            }
                            localtitle += "-" + ++i;
                        }
                    }

                    //创建待办事宜信息片
                    JSONObject Info = new JSONObject();
                    Info.put("percname", path);
                    InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);

                    is.getMainstruct().put("localtitle", localtitle);
                    is.getMainstruct().put("affipersonal", infoSnippet.getMainstruct().get("affipersonal"));
                    is.getMainstruct().put("labelpersonname", infoSnippet.getMainstruct().get("labelpersonname"));
                    is.getMainstruct().put("phoneno", infoSnippet.getMainstruct().get("phoneno"));
                    is.getMainstruct().put("destpersonname", infoSnippet.getMainstruct().get("destpersonname"));
                    is.getMainstruct().put("procstarttime", infoSnippet.getMainstruct().get("procstarttime"));
                    is.getMainstruct().put("procendtime", infoSnippet.getMainstruct().get("procendtime"));
                    is.getMainstruct().put("labeladdress", infoSnippet.getMainstruct().get("labeladdress"));
                    is.getMainstruct().put("beforetimelen", infoSnippet.getMainstruct().get("beforetimelen"));
                    is.getMainstruct().put("note", infoSnippet.getMainstruct().get("note"));
                    is.getMainstruct().put("processmark", true);

                    // This route sets a fixed source id, unlike the empty id used in delISMessage.
                    InfoSource source = new InfoSource("7e7cb73c-add0-4a05-aa9a-ffc2db6de88f", "OriChannel", 0);
                    is.setSource(source);

                    Info = new JSONObject();
                    Info.put("infosnippet", is);
                    String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);

                    // ret becomes true once any title is created; the attachment records the new
                    // snippet id and the message is saved with it.
                    if (isid != null && !isid.trim().isEmpty()) {
                        ret = true;
                        todoat.setInfoId(isid);

                        ChnlMessageManager.getInstance().updateMessage(msg);
                    }
                    
                } catch (Exception ex) {
                    OriLog.getLogger(ChannelTodoController.class).error(OriLog.logStack(ex));
                }finally{
                    // Runs after success or failure: it clears the resolver's temp files and
                    // deletes the fetched copy.
                    resolver.deleteTempFiles();
                    File tempfile = new File(TEMP_FILE_PATH + new File(todoat.getFileName()).getName());
                    if(tempfile != null && tempfile.exists()){
                        tempfile.delete();
                    }
                }
            }

        }
        
        return ret;
    }
    
    /**
     * Returns the first live snippet with this exact title, parent path and label, or null. A
     * failing service call also yields null, without logging.
     */
    public static InfoSnippet searchISExists(String title,String path,String label){
        InfoSnippet ret = null;
        try {
            String fieldLists = "property.localtitle ,property.inhertitle ";
            // Every value goes through quoteLiteral before it is placed between single quotes in
            // the condition.
            String condition = "property.inhertitle = '"+quoteLiteral(path)+"'  and label='"+quoteLiteral(label)+"' and property.localtitle = '" + quoteLiteral(title) + "'  and status!='deleted' ";
            JSONObject Info = new JSONObject();
            Info.put("fieldlists", fieldLists);
            Info.put("condition", condition);
            Info.put("tpid", "");
            
            JSONArray infoList = null;
            try {
                infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            } catch (Exception e) {
                return ret;
            }

            if (infoList != null && infoList.length() != 0) {
                    ret = (InfoSnippet) infoList.getList().get(0);
            } 
        } catch (Exception ex) {
            OriLog.getLogger(ChannelTodoController.class).error(OriLog.logStack(ex));
        }
        
        return ret;
    }
    
    /**
     * Doubles single quotes, so "O'Neil" becomes "O''Neil"; null becomes "".
     */
    private static String quoteLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }
    
    /**
     * Working directory with backslashes turned to slashes plus "/temp/save/": "C:\work" gives
     * "C:/work/temp/save/".
     */
    private static String getTempFilePath() {
        String path = System.getProperty("user.dir");
        StringBuilder lfilePath = new StringBuilder();
        lfilePath.append(path.replaceAll("\\\\", "/"));
        lfilePath.append("/temp/save/");
        File saveDir = new File(lfilePath.toString());
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        return lfilePath.toString();
    }
    
    /**
     * Same four-part policy rule as the inline code, except a malformed policy keeps the default
     * path.
     */
    private String getSavePath(ChannelMessage msg){
        String path = "生活内容-一般信息-一般待办事宜";
        ChannelAccount account = queryChnlAccount(msg.getAccountId());
        if (account.getPolicyByKey("SAVE_AUTO_TODO_PATH") != null) {
            String fullpath = account.getPolicyByKey("SAVE_AUTO_TODO_PATH");
            String[] fullps = fullpath.split("-");
            if (fullps.length == 4) {
                path = fullps[0] + "-" + fullps[1] + "-" + fullps[2];
            }
        } 
        
        return path;
    }
    
    /**
     * Label counterpart of getSavePath, with the same fallback.
     */
    private String getSaveLabel(ChannelMessage msg){
        String label = "一般待办事宜";
        ChannelAccount account = queryChnlAccount(msg.getAccountId());
        if (account.getPolicyByKey("SAVE_AUTO_TODO_PATH") != null) {
            String fullpath = account.getPolicyByKey("SAVE_AUTO_TODO_PATH");
            String[] fullps = fullpath.split("-");
            if (fullps.length == 4) {
                label = fullps[3];
            }
        } 
        
        return label;
    }
    
    /**
     * First account whose id matches, or null. A null id makes Map.of throw, which is caught and
     * logged, so null is returned.
     */
    private static ChannelAccount queryChnlAccount(String accountId) {
        try {
            return ChnlAccountManager.getInstance().queryChnlAccount(new HashMap<String, Object>(Map.of("id", accountId))).stream().findFirst().orElse(null);
        } catch (Exception ex) {
            OriLog.getLogger(ChannelTodoController.class).error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Exact, case-sensitive comparison against the whitelist.
     */
    private boolean isTodoPath(String path){
        boolean ret = false;
        for(String p : todoPaths){
            if(p.equals(path)){
                ret = true;
                break;
            }
        }
        return ret;
    }
}
