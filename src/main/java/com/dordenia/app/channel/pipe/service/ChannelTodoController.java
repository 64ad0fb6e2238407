/*
 * Turns incoming channel messages into to-do info snippets. parseTodoMsg first checks the
 * account's policy, then tries delISMessage, which reads key:value lines from a single message
 * body. If that creates nothing, it falls back to delShareMessage, which downloads shared .is
 * attachments to a temp folder and resolves them. Both store the new snippet under a node chosen
 * by policy, after searchISExists has made its title unique, and a success leads to toMsgCenter
 * sending an alert. The constructor must run before the static temp-folder helpers, since it sets
 * the shared TEMP_FILE_PATH.
 */
package com.dordenia.app.channel.pipe.service;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds the accepted category paths and the snippet resolver; most helpers are static and read
 * TEMP_FILE_PATH, which the instance sets.
 */
public class ChannelTodoController {
	/**
	 * Exact three-part path strings that a title prefix must equal, checked by isTodoPath.
	 */
	private List<String> todoPaths;
	/**
	 * Static, yet assigned in the constructor, so each new instance recomputes it and the static
	 * helpers see the last value set.
	 */
	private static String TEMP_FILE_PATH;
	private static ChannelTodoController inst = null;
	/**
	 * Turns a downloaded .is file into an InfoSnippet; its temp files are cleared after every
	 * attachment in delShareMessage.
	 */
	private OIsFilePackageResolver resolver = new OIsFilePackageResolver();
	/**
	 * Lazily builds one shared instance; synchronized so concurrent first calls create it only
	 * once, though the public constructor still allows others.
	 */
	public synchronized static ChannelTodoController getInstance() {
        if (inst == null) {
            inst = new ChannelTodoController();    
        }
        return inst;
    }
	/**
	 * Fills the twelve accepted paths and makes sure the temp folder exists.
	 */
	public ChannelTodoController(){
		//定义支持接收处理的路径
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
		TEMP_FILE_PATH = getTempFilePath();
	}
	//解析消息为待办事宜信息数据
	public boolean parseTodoMsg(ChannelMessage msg){
		boolean ret =false;
		// Returns false when the account is missing, deleted, or has SAVE_AUTO_TODO set to "0"; a
		// missing policy counts as enabled.
		ChannelAccount account = queryChnlAccount(msg.getAccountId());
		if(account == null||account.isDelete()||(account.getPolicyByKey("SAVE_AUTO_TODO")!=null
				&&account.getPolicyByKey("SAVE_AUTO_TODO").equals("0"))){
			return ret;
		}
		// The shared form is tried only when the single form created nothing, so one message never
		// yields both.
		ret = this.delISMessage(msg);//单条信息小档片
		if(!ret){
			ret = this.delShareMessage(msg);//分享信息小档片
		} 
		// Called even on failure; toMsgCenter returns at once when ret is false.
		this.toMsgCenter(msg, ret);
		return ret;
	}
	//单条信息
	private boolean delISMessage(ChannelMessage msg) {
		boolean ret = false;
		String title = msg.getSubject();
		//过滤无效标题
		if(title == null||title.trim().isEmpty()){
			return ret;
		}
		//增加标题过滤条件
		
		if(!(title.contains("_")&&title.contains("-"))){//不包含小档片命名规则
			return ret;
		}
		// Replies and forwards, marked with a full-width colon, are skipped so a quoted to-do is
		// not imported again.
		if( title.startsWith("Re：")||title.startsWith("Fw：")||title.startsWith("回复：")||title.startsWith("转发：")){
			return ret;
		}
		// Keeps only the text before the first underscore, e.g. "A-B-C_rest" becomes "A-B-C".
		title = title.substring(0, title.indexOf("_"));
		// A full-width colon in the prefix marks a shared bundle title, which delShareMessage
		// handles instead.
		if(title.contains("：")){//第二小档片
			return ret;
		}
		String path = "生活内容-";
		String[] ts = title.split("-");
		if(ts.length!=3){
			return ret;
		}else{
			path += ts[0]+"-"+ts[1];
			if(!this.isTodoPath(path)){
				return ret;
			}
		}
		//过滤无效的小档片信息附件及其信息SHARE_INFO
		if(msg.getAttachments()!=null && !msg.getAttachments().isEmpty()){
			return ret;
		}
		String body = msg.getBody();
		if(body == null||body.trim().isEmpty()){
			return ret;
		}
		//过滤无效消息正文
		body = StringEscapeUtils.unescapeHtml(body).trim().replace("\t", "");//去除正文html转义、空格和制表符号
		// All thirteen labels must appear as substrings, otherwise the body is not a to-do form.
		if(!(body.contains("类别名称")&&body.contains("事项名称")&&body.contains("待办创建人")
				&&body.contains("待办联系人")&&body.contains("待办联系人电话")
				&&body.contains("待办接收人")&&body.contains("开始时间")
				&&body.contains("结束时间")&&body.contains("地点")&&body.contains("开始提前提醒时长")
				&&body.contains("备注")&&body.contains("创建人")&&body.contains("创建时间"))){
			return ret;
		}
		//处理消息的正文待办事宜信息，以KV形式保持，原因是小档片字段可能不固定，根据开发人员增加符合条件的其它字段
		body = getBody(body);
		body = body.replaceAll("<p style=\'margin-top: 0\'></p><p style=\'margin-top: 0\'></p><p style=\'margin-top: 0\'></p>", "");//去除qq邮箱空行
		body = body.replace("&nbsp;", "");//去除&nbsp;
		List<String> kvs = new ArrayList<String>();
		Map<String,String> kvmaps = new HashMap<String,String>();
		kvs.addAll(Arrays.asList(body.split("<br>")));
		if(kvs.isEmpty()){
			return ret;
		}else{
			for(String kv : kvs){
				// Java drops trailing empty pieces, so both "k:" and "k" give one piece and an
				// empty value. With more pieces the value keeps its inner colons: "k:a:b" loses
				// "k", then its first colon, leaving "a:b".
				String[] k_v = kv.split(":");//value 不予修改，如果是中文标识，请手动添加本地资源对应
				if(k_v.length == 1){
					kvmaps.put(k_v[0], "");
				}else if(k_v.length == 2){
					kvmaps.put(k_v[0], k_v[1]);
				}else if(k_v.length > 2){
					kv = kv.substring(k_v[0].length());
					kv = kv.replaceFirst("\\:", "");
					kvmaps.put(k_v[0], kv);
				}
			}
			//消息的正文待办事宜信息生成小档片
			ChannelAccount account = this.queryChnlAccount(msg.getAccountId());
			String fullpath = "";
			if(account.getPolicyByKey("SAVE_AUTO_TODO_PATH")!=null){
				fullpath = account.getPolicyByKey("SAVE_AUTO_TODO_PATH");
			}else{
				fullpath = "[1][1007][1138][1416]";//待办事宜
			}
			try{
				//建立小档片
				String localtitle = kvmaps.get("事项名称")==null?"":kvmaps.get("事项名称");
				int i = 0;
				// Searches under the last bracket segment only, e.g. "[1][1007][1138][1416]" gives
				// "[1416]". While a match exists a suffix is tried: "T" becomes "T-1", then the
				// text after the last "-" is cut and "T-2" is tried, and so on.
				while (this.searchISExists(localtitle,fullpath.substring(fullpath.lastIndexOf("["), fullpath.length()))!=null) {
					if(i!=0){
						localtitle = localtitle.substring(0,localtitle.lastIndexOf("-")==-1?localtitle.length():localtitle.lastIndexOf("-"));
					}
					i++;
					localtitle += "-"+i;
				}
				JSONObject Info = new JSONObject();
				Info.put("nodeid", fullpath);
				// initInfoSnippet returns a snippet for the node, whose mainstruct is then filled
				// from the parsed values.
				InfoSnippet is = (InfoSnippet) Service.execute(
						"OriExplorerService.initInfoSnippet", Info, true);
				is.getMainstruct().put("localtitle",localtitle);
				is.getMainstruct().put("affipersonal",kvmaps.get("待办创建人"));
				is.getMainstruct().put("labelpersonname",kvmaps.get("待办联系人"));
				is.getMainstruct().put("phoneno",kvmaps.get("待办联系人电话"));
				is.getMainstruct().put("destpersonname",kvmaps.get("待办接收人"));
				String startDateStr = kvmaps.get("开始时间");
				if(startDateStr!=null){
					// The pattern expects a non-breaking space between date and time, which
					// unescapeHtml makes of &nbsp;; any other form throws, is logged below, and no
					// snippet is created.
					Date startDate = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss").parse(startDateStr);
					is.getMainstruct().put("procstarttime",startDate);
				}
				String endDateStr = kvmaps.get("结束时间");
				if(endDateStr!=null){
					Date endDate = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss").parse(endDateStr);
					is.getMainstruct().put("procendtime",endDate);
				}
				is.getMainstruct().put("labeladdress",kvmaps.get("地点"));
				is.getMainstruct().put("processmark",true);//消息已同步
				is.getMainstruct().put("beforetimelen",kvmaps.get("开始提前提醒时长"));
				is.getMainstruct().put("note",kvmaps.get("备注"));
				// Tags the snippet with the channel app name and an empty source id.
				InfoSource source = new InfoSource("", "OriChannel", 0);
				is.setSource(source);
				Info = new JSONObject();
				Info.put("infosnippet", is);
				// Only a non-blank id from createInfoSnippet counts as success.
				String isid = (String)Service.execute("OriExplorerService.createInfoSnippet", Info, true);
				if(isid!=null&&!isid.trim().isEmpty()){//有虚信息小档片生成
					ret = true;
				}
			}catch(Exception ex){
				// Failures in lookup, parsing or creation are logged and the method returns false.
				OriLog.getLogger(ChannelTodoController.class).error(OriLog.logStack(ex));
			}
		}
		return ret;
	}
	//分享信息
	private boolean delShareMessage(ChannelMessage msg){
		boolean ret = false;
		String title = msg.getSubject();
		//过滤无效标题
		if(title == null||title.trim().isEmpty()){
			return ret;
		}
		//增加标题过滤条件
		
		if(!(title.contains("_")&&title.contains("-")&&title.contains("："))){//不包含小档片命名规则
			return ret;
		}else{
			if(title.split("：").length != 2){//只能有一个：
				return ret;
			}
		}
		if( title.startsWith("Re：")||title.startsWith("Fw：")||title.startsWith("回复：")||title.startsWith("转发：")){
			return ret;
		}
		String body = msg.getBody();
		if(body == null||body.trim().isEmpty()){
			return ret;
		}
		//过滤无效消息正文,去除正文html转义和去除空格
		body = StringEscapeUtils.unescapeHtml(body).trim();
		// The body must hold the share notice, one of two sharer phrases and a full stop.
		if(!(body.contains("收到来自")&&
				(body.contains("由慧影产品（dordenia）共享的信息")||body.contains("由慧影共享的信息"))
				&&body.contains("。"))){
			return ret;
		}
		//过滤无效的小档片信息附件及其信息SHARE_INFO
		if(msg.getAttachments()!=null && !msg.getAttachments().isEmpty()){
			for(Attachment at : msg.getAttachments()){
				// An attachment whose name contains the whole title means this share already has
				// local structure, so nothing is imported.
				if(at.getFileName()!=null&&at.getFileName().contains(title)){//存在之前分享本地生成的结构
					return ret;
				}
			}
			// Every attachment must be an "is" type with content type "attachment"; one other kind
			// rejects the message, as does having no attachments.
			for(Attachment at : msg.getAttachments()){//附件必须是is小档片
				if(!("is".equals(at.getType())
						&& "attachment".equals(at.getContentType()))){
					return ret;	
				}
			}
		}else{
			return ret;	
		}
		List<String> is_titles = new ArrayList<String>();
		//拆分所有分享的is小档片的元素标题
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]{4}-[\u4e00-\u9fa5]{2,8}-[\u4e00-\u9fa5]{2,8}_"); 
		Matcher matcher = pattern.matcher(title.split("：")[1]);
		int index = 0;
		// Cuts the text after the colon at each match past position 1, dropping the one separator
		// char before it. With two titles joined by one char, the match at 0 is skipped, the one
		// at p adds substring(0, p-1) and moves index to p.
		while(matcher.find()){
			if(matcher.start()>1){
				String is_title = title.split("：")[1].substring(index, matcher.start()-1);
				is_titles.add(is_title);
				index = matcher.start();
			}
		}
		// The last or only title runs from the last cut to the end.
		is_titles.add(title.split("：")[1].substring(index));
		//获得待办列表
		List<String> todoList = new ArrayList<String>();
		// Keeps titles whose prefix before "_" has three parts and whose first two map to an
		// accepted path, as in delISMessage.
		for(String is_title : is_titles){
			if(is_title.indexOf("_")==-1) continue;
			String ist = is_title.substring(0, is_title.indexOf("_"));
			String[] substrs = ist.split("-");
			if(substrs.length==3){
				String vStr = "生活内容-"+substrs[0]+"-"+substrs[1];
				if(this.isTodoPath(vStr)){
					todoList.add(is_title);
				}
			}
		}
		if(!todoList.isEmpty()){
			String fullpath = "";
			ChannelAccount account = this.queryChnlAccount(msg.getAccountId());
			if(account.getPolicyByKey("SAVE_AUTO_TODO_PATH")!=null){
				fullpath = account.getPolicyByKey("SAVE_AUTO_TODO_PATH");
			}else{
				fullpath = "[1][1007][1138][1416]";//待办事宜
			}
			for(String todoT : todoList){
				//添加下载逻辑
				Attachment todoat = null;
				for(Attachment at : msg.getAttachments()){
					// The attachment must be named exactly title + ".is"; a title without one is
					// skipped.
					if(at.getFileName().equals(todoT+".is")){
						todoat = at;
						break;
					}
				}
				// The file is fetched only when its canonical path stays inside TEMP_FILE_PATH.
				if(todoat != null && isInTempDir(todoat.getFileName())){
					try{
						// Downloads the stored attachment into the temp folder; false skips this
						// title with nothing created.
						if(getFile(todoat.getId(), TEMP_FILE_PATH +todoat.getFileName())){
							//建立小档片
							InfoSnippet infoSnippet = resolver.resolveToInfoSnippet(fullpath,
									TEMP_FILE_PATH +todoat.getFileName());
							//建立小档片
							String localtitle = infoSnippet.getMainstruct().get("localtitle")==null?""
									:(String)infoSnippet.getMainstruct().get("localtitle");
							int i = 0;
							// Same suffix loop as in delISMessage, seeded with the resolved
							// snippet's title.
							while (this.searchISExists(localtitle,fullpath.substring(fullpath.lastIndexOf("["), fullpath.length()))!=null) {
								if(i!=0){
									localtitle = localtitle.substring(0,localtitle.lastIndexOf("-")==-1?localtitle.length():localtitle.lastIndexOf("-"));
								}
								i++;
								localtitle += "-"+i;
							}
							JSONObject Info = new JSONObject();
							Info.put("nodeid", fullpath);
							// The resolved snippet only supplies values; a fresh snippet
							// initialized at the target node receives them.
							InfoSnippet is = (InfoSnippet) Service.execute(
									"OriExplorerService.initInfoSnippet", Info, true);
							is.getMainstruct().put("localtitle",localtitle);
							is.getMainstruct().put("affipersonal",infoSnippet.getMainstruct().get("affipersonal"));
							is.getMainstruct().put("labelpersonname",infoSnippet.getMainstruct().get("labelpersonname"));
							is.getMainstruct().put("phoneno",infoSnippet.getMainstruct().get("phoneno"));
							is.getMainstruct().put("destpersonname",infoSnippet.getMainstruct().get("destpersonname"));
							is.getMainstruct().put("procstarttime",infoSnippet.getMainstruct().get("procstarttime"));
							is.getMainstruct().put("procendtime",infoSnippet.getMainstruct().get("procendtime"));
							is.getMainstruct().put("labeladdress",infoSnippet.getMainstruct().get("labeladdress"));
							is.getMainstruct().put("beforetimelen",infoSnippet.getMainstruct().get("beforetimelen"));
							is.getMainstruct().put("note",infoSnippet.getMainstruct().get("note"));
							is.getMainstruct().put("processmark",true);//消息已同步
							InfoSource source = new InfoSource("7e7cb73c-add0-4a05-aa9a-ffc2db6de88f", "OriChannel", 0);
							is.setSource(source);
							Info = new JSONObject();
							Info.put("infosnippet", is);
							String isid = (String)Service.execute("OriExplorerService.createInfoSnippet", Info, true);
							if(isid!=null&&!isid.trim().isEmpty()){//有虚信息小档片生成
								ret = true;
								// Links the attachment to the new snippet, then passes the changed
								// message to amendFullMessage under the MESSAGE key.
								todoat.setInfoId(isid);
								JSONObject jsondata = new JSONObject();
								jsondata.put("MESSAGE", msg);
								this.amendFullMessage(jsondata);
							}
						}
					}catch(Exception ex){
						OriLog.getLogger(ChannelTodoController.class).error(OriLog.logStack(ex));
					}finally{
						// Runs whether or not creation worked, clearing the resolver's temp files
						// and the downloaded copy before the next title.
						resolver.deleteTempFiles();
						File tempfile  = new File(TEMP_FILE_PATH +todoat.getFileName());
						if(tempfile!=null&&tempfile.exists())    tempfile.delete();
					}
				}
			}
		}
		// True once any title produced a snippet, even if later ones failed.
		return ret;
	}
	/**
	 * 查找小档片
	 * @param title:标题
	 * @param path:小档片路径
	 * @return 
	 */
	public static InfoSnippet searchISExists(String title,String path){
		InfoSnippet ret = null;
		try{
			String fieldLists = "*";
			// The path may appear anywhere in fullPathList, the title must match exactly, and rows
			// flagged deleted are excluded; single quotes are doubled in both values.
			String condition = "fullPathList like '%"+escapeSql(path)+"%' and localtitle = '"+escapeSql(title)+"'  and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("fieldlists", fieldLists);
			Info.put("condition", condition);
			Info.put("tpid", "");
			JSONArray infoList = null;
			try {
				infoList = (JSONArray) Service.execute(
						"OriExplorerService.lookInfosnippets", Info, true);
			} catch (Exception e) {
				// A failing lookup returns null without logging, which the suffix loops take as a
				// free title.
				return ret;
			}
			// Returns the first row when several match.
			if(infoList != null && infoList.length() != 0)
				ret =  (InfoSnippet)infoList.getList().get(0);
		}catch(Exception ex) {
			OriLog.getLogger(ChannelTodoController.class).error(OriLog.logStack(ex));
		}
		return ret;
	}
	//转义查询条件中的单引号
	private static String escapeSql(String value){
		// Doubles each single quote, e.g. it's becomes it''s; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	//判断临时文件是否位于临时目录内
	private static boolean isInTempDir(String fileName){
		if(fileName == null) return false;
		try{
			// Canonical paths resolve ".." and links, so "../x.is" lands beside the folder and
			// fails the test; an IOException counts as outside.
			File base = new File(TEMP_FILE_PATH).getCanonicalFile();
			File target = new File(TEMP_FILE_PATH + fileName).getCanonicalFile();
			// The added separator keeps a sibling folder whose name starts with the same text from
			// matching.
			return target.getPath().startsWith(base.getPath() + File.separator);
		}catch(IOException ex){
			return false;
		}
	}
	private static String getTempFilePath() {
		String path = System.getProperty("user.dir");
		StringBuilder lfilePath = new StringBuilder();
		// Backslashes become forward slashes; the trailing slash lets callers append a file name
		// directly.
		lfilePath.append(path.replaceAll("\\\\", "/"));
		lfilePath.append("/temp/save/");
		File saveDir = new File(lfilePath.toString());
		if (!saveDir.exists())
			saveDir.mkdirs();
		return lfilePath.toString();
	}
	private boolean isTodoPath(String path){
		boolean ret = false;
		for(String p : this.todoPaths){
			if(p.equals(path)){
				// !ret is true here, so an exact match returns true and anything else false.
				return !ret;
			}
		}
		return ret;
	}
	/**
	 * 查找消息有效账户
	 * null:不存在或者无效
	 * @param accountID
	 * @return
	 */
	public static  com.dordenia.app.channel.data.entity.ChannelAccount queryChnlAccount(String accountID){
		// A null or blank id gives null without a service call.
		if(accountID==null || "".equals(accountID.trim()))
			return null;
		try{
			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("id", accountID);
			List<com.dordenia.app.channel.data.entity.ChannelAccount> accounts 
					= queryChnlAccount("QUERY", new com.dordenia.app.channel.data.util.ChannelMapAdapter(filter));
			if(accounts==null||accounts.isEmpty()){
				return null;
			}  
			return accounts.get(0);
		}catch(Exception ex) {
			OriLog.getLogger(ChannelTodoController.class.getName()).error(OriLog.logStack(ex)); 
			return null;
		} 
	}
	public static List<com.dordenia.app.channel.data.entity.ChannelAccount> queryChnlAccount(
			String key, Object obj) {
		Object object = CallServiceUtil.getInstance().callService("queryChnlAccount", key, obj);
		// The raw service result is cast to a list; null passes through.
		return object != null ? (List<com.dordenia.app.channel.data.entity.ChannelAccount>)object : null;
	}
	/**
	 * @param data :MESSAGE
	 * @return
	 */
	public static boolean amendFullMessage(JSONObject data) {
		Object object = CallServiceUtil.getInstance().callService("amendFullMessage", data);
		// A null service result counts as false.
		return object != null ? (Boolean) object : false;
	}
	//查询下载小档片
	public static boolean getFile(String id,String fullname)throws Exception {
        try{
            JSONObject data = new JSONObject();
            data.put("ID", id);
            data.put("TABLE", DataAccessor.getInstance()
					.getTableName(Attachment.class));
            data.put("TARGETNAME", fullname);
            // Any failure, including a null result being unboxed, is logged and gives false.
            return (Boolean) CallServiceUtil.getInstance().callService("getFileFromDB", data);
        }catch (Exception ex) {
        	OriLog.getLogger(
					ChannelTodoController.class.getName()) .error(OriLog.logStack(ex));
            return false;
        }
    }
	public static String getBody(String html){
		if(html == null || html.isEmpty()) return html;
		// Without <body> the text is returned unchanged; with it, the text after the six-character
		// tag up to </body>, or to the end when there is no closing tag.
		int index0 = html.indexOf("<body>");
		int index1 = html.indexOf("</body>");
		if(index0!=-1){//包含标签
			if(index1==-1) index1 = html.length();
			html = html.substring(index0+6, index1);
		}
		return html;
	}
	//消息中心提醒
	public void toMsgCenter(ChannelMessage msg,boolean isTodoMsg){
		if(!isTodoMsg) return ;
		//获取当前唯一帐号：
		ChannelAccount account = this.queryChnlAccount(msg.getAccountId());
		// Alerts only when Receive-Alert is set to anything but "0"; unlike SAVE_AUTO_TODO, a
		// missing policy turns it off.
		if(account == null||account.isDelete()||account.getPolicyByKey("Receive-Alert")==null
				||account.getPolicyByKey("Receive-Alert").equals("0")){
			return ;
		}
		String notifyTitle = msg.getSubject();
		String contactName = "";
		// The sender address serves as contact id; unknown senders are shown by the address
		// prefix.
		ChannelContact contact =  this.queryChannelContact(msg.getFromAddr());
		if (contact != null) {
			contactName = contact.getContactName();
		} else {
			// 发件人未在用户通讯录中
			contactName = ChannelMessage.extractPrefix(msg.getFromAddr());
		}
		// Joins localized text pieces around the contact name.
		String notifyContent = UIAdapterUtil.getInstance().getLocalString(
				"Channel_NewMsg_NotifyTitle1")
				+ contactName
				+ UIAdapterUtil.getInstance().getLocalString(
						"Channel_NewMsg_NotifyTitle2")
				+ (isTodoMsg ? UIAdapterUtil.getInstance().getLocalString(
						"Channel_NewMsg_NotifyTitle7") : "");
		// 发送消息给系统
		try {
			Message message = new Message();
			message.setSource("OriChannel");
			message.setTitle(notifyTitle);
			message.setContent(notifyContent);
			message.setDestination("System");// 系统
			message.setType(0);// 私有
			// Broadcast type 0 and notify-user type 2, with a command that opens the channel app.
			message.getBroadcastPolicy().setType(
					0);
			message.getNotifyUserPolicy().setType(
					2);
			JSONObject command = new JSONObject();
			command.put("appname", "OriChannel");// app名称
			command.put("params", new JSONArray());// 参数
			command.put("action", "");// 提醒事宜

			command.put("openflag", true);
			message.setCommand(command.toString());
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception e) {
			// Send failures are only logged; the import result is unaffected.
			OriLog.getLogger(getClass()).error(
					OriLog.logStack(e));
		}
	}
	/**
	 * 查找联系人
	 * @param contactID
	 * @return
	 */
	public static ChannelContact queryChannelContact(String contactID) {
		try {
			HashMap<String, Object> filter = new HashMap<String, Object>();
			// Looks up the CHNLCONTACT store by contactId and returns the first hit; no match or
			// an error gives null.
			filter.put("contactId", contactID);
			List<ChannelContact> contacts = (List<ChannelContact>) CallServiceUtil
					.getInstance().callService("queryChannelContact",
							"CHNLCONTACT", new ChannelMapAdapter(filter));
			if (contacts != null && contacts.size() > 0) {
				return contacts.get(0);
			} else {
				return null;
			}
		} catch (Exception ex) {
			OriLog.getLogger(
					ChannelTodoController.class.getName()) .error(OriLog.logStack(ex));
			return null;
		}
	}
}
