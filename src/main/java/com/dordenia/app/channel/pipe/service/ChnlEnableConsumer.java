/*
 * Reacts to enable events of type "4" by emailing the referenced info snippet on a background
 * thread. The listener notifies the callback before it queues an ISMessageSender. The sender runs
 * sendEnableMessage and then reports completion. sendEnableMessage loads the snippet and resolves
 * its recipients through getEmailBox. It builds either a field:value text body or a downloaded
 * file, calls the sendISMessage service, and on a non-null reply writes a share record plus one
 * use record per recipient snippet. Failures are logged and end the send quietly.
 */
package com.dordenia.app.channel.pipe.service;

import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.event.ExplorerEnableCallbackListener;
import com.dordenia.app.explorer.event.ExplorerEnableEvent;
import com.dordenia.app.explorer.event.ExplorerEnableListener;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ChnlEnableConsumer implements ExplorerEnableListener{
	private Logger log = OriLog.getLogger(ChnlEnableConsumer.class);
	/**
	 * Static, so every instance shares it; created on the first type-4 event as a single-thread
	 * executor, so queued sends run one at a time in the order they were queued.
	 */
	private static ExecutorService threadPool;
	
	/**
	 * Only event type "4" is handled, and the snippet id comes from the event data's infoid key.
	 * The before-callback fires on the caller's thread before the send is queued. Exceptions are
	 * logged here rather than passed to the caller.
	 */
	@Override
	public void explorerEnableEventChanged(ExplorerEnableEvent eee,
			ExplorerEnableCallbackListener el) {
		
		try {
			if (eee.getEnableEventType().equals("4")) {
				String infoId = eee.getData().optString("infoid");
				el.callBeforeHandleEnableEvent();//发送通知前通知窗体将要发布
				ISMessageSender sender = new ISMessageSender(infoId, el);
				if(threadPool == null)
					threadPool = Executors.newSingleThreadExecutor();
				threadPool.execute(sender);
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}

	}
	/**
	 * Runs on the pool thread. The recipients come from the snippet's destpersonname property,
	 * which holds snippet titles rather than addresses. An empty destpersonname, no resolved
	 * mailbox, or a failed file load ends the method with at most a log entry and sends nothing.
	 */
	private void sendEnableMessage(String infoId){
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid",infoId);
			Info.put("tpid",DordeniaSystem.getInstance().getCurTimeperiodId());
			Info.put("loadunstruc", false);
		    // Loaded without unstructured content; when the template enables unstructured data,
		    // the file is fetched separately further down through loadUnstruData.
		    InfoSnippet infoSnippet = (InfoSnippet)Service.execute("OriExplorerService.getInfoSnippet", Info, true);
		    if(infoSnippet==null)return;
		    JSONObject data = new JSONObject();
		    JSONObject emailRet = null;
		    String destpersonname = (String)infoSnippet.getProperty().get("destpersonname"); 
			String applyevent = (String)infoSnippet.getProperty().get("applyevent"); 	
			String applyproc = (String)infoSnippet.getProperty().get("applyproc"); 
			String destorganization = (String)infoSnippet.getProperty().get("destorganization");
			if(destpersonname==null||destpersonname.isEmpty())return ;
			emailRet = getEmailBox(destpersonname,applyevent,applyproc,destorganization);
			if(emailRet==null){
				OriLog.getLogger(this.getClass()).error("==============>cannot get emailbox <"+destpersonname+"> information.\n");
				return;
			}
			// These three checks share one message. Together they cover no matching recipients, a
			// missing emailbox key, and an empty string, which arises when no matched snippet held
			// a non-empty address.
			if(emailRet.isNull("emailbox")) {
				OriLog.getLogger(this.getClass()).error("==============>cannot get emailbox <"+destpersonname+"> information.\n");
				return;
			}
			String emailbox = emailRet.optString("emailbox");
			if(emailbox.length()==0) {
				OriLog.getLogger(this.getClass()).error("==============>cannot get emailbox <"+destpersonname+"> information.\n");
				return;
			}
		
			JSONObject req = new JSONObject();
			req.put("nodeid", infoSnippet.getNodeid());
			req.put("tpid", DordeniaSystem.getInstance().getCurTimeperiodId());
			req.put("containsDeleted", false);
			req.put("containsDisabled", false);
			// The percnode supplies the category name shown for the infocat field and the
			// inherited title used in the body and in the file name.
			Percnode perc = (Percnode)Service.execute("OriExplorerService.getPercNode", req,true);
			String infoCatPath = perc.getInfocatName();

		    data.put("inhertitle",perc.getInhertitleName());
		    String localtitle = infoSnippet.getLocaltitle();
		    // Despite the key name, this carries the joined mailbox string built by getEmailBox,
		    // not the original recipient titles.
		    data.put("destpersonname", emailbox);
		    data.put("localtitle", localtitle);
		    int serialno = infoSnippet.getSerialNo();
		    data.put("serialno",serialno);
		    String version = infoSnippet.getVersionName();
		    data.put("version",version);

		    Object dcontent = null; 
		    String filename = null;
			// The text body and the file are exclusive: the field list is built only when the
			// snippet's template does not enable unstructured data.
			boolean enableUnstrucData = InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate());
			if(infoSnippet.getMainstruct()!=null&&!enableUnstrucData){
				MainStruct mainstruct = infoSnippet.getMainstruct();
				String[] fieldNames = mainstruct.getFieldNames();
				List content = new ArrayList();
				// Each field becomes a "showname\t:\tvalue" line. processmark is skipped, infocat
				// shows the category name instead of its stored value, and null values become an
				// empty string.
				for (int i = 0; i < fieldNames.length; i++) {
					Object dval = mainstruct.get(fieldNames[i]);
					if(fieldNames[i].equals("processmark"))continue;
					if(fieldNames[i].equals("infocat")){
						content.add(InfoSnippetHelper.getFieldShowName(fieldNames[i],infoSnippet) +"\t:\t"+infoCatPath);
					}else{
						content.add(InfoSnippetHelper.getFieldShowName(fieldNames[i],infoSnippet) +"\t:\t"+(dval==null?"":ObjectUtils.ConvertObject(dval, "string")));
					}
				}
				dcontent = Utils.changeListToString(content, "", "\r\n");
			} 
		    if(dcontent!=null)data.put("dcontent", dcontent.toString());
		    if(enableUnstrucData){ 
		    	data.put("inhertitle", perc.getInhertitleName()); 
		    	// Keeps the inherited title after its first hyphen, so "A-B-C" gives "B-C"; with
		    	// no hyphen, indexOf returns -1 and the whole title is kept.
		    	String inherTemp = perc.getInhertitleName().substring(perc.getInhertitleName().indexOf("-")+1,perc.getInhertitleName().length());
		    	String dformat = (String) infoSnippet.getMainstruct().get("dformat");
		    	// For example, a title "Q1 plan?" becomes "Q1plan".
		    	Pattern pattern = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]"); //正则匹配特殊字符 
				Matcher matcher = pattern.matcher(localtitle);       //获取特殊字符后将该字符串中的特殊字符删掉
				String lastName = matcher.replaceAll("");							 
		    	// Builds TEMP_DIR + timestamp + "\" + inherTemp_title[_serial][_Vversion].dformat.
		    	// For instance, "B", "Plan", serial 2, version "1" and pdf give "B_Plan_2_V1.pdf".
		    	// A serial of 0 and a null or empty version are left out.
		    	filename = Utils.TEMP_DIR + System.currentTimeMillis() +"\\"+ inherTemp+"_"+lastName+(serialno==0?"":("_"+infoSnippet.getSerialNo()))+(version!=null&&!version.isEmpty()?"_V"+infoSnippet.getVersionName():"") + "." + dformat;
		    	JSONObject loadData = new JSONObject();
		    	loadData.put("infoid", infoId);
		    	loadData.put("filename", filename);
		   	 	// The service is asked to write the snippet's file at filename; a false reply
		   	 	// aborts the send before anything is mailed.
		   	 	Boolean loaded = (Boolean) Service.execute("OriExplorerService.loadUnstruData", loadData, true);
			    	if(!loaded){
						OriLog.getLogger(this.getClass()).error("loadUnstruData failed");
						return;
					}
				    // An htmlx file is treated as a zip and unpacked into its own timestamped
				    // folder, after which the archive is deleted. The first entry whose text after
				    // its first dot is "html" is moved to filename minus its last character, so
				    // "x.htmlx" becomes "x.html". Errors here are only logged, and the send goes
				    // on with the current filename.
				    if(dformat.equals("htmlx")){
						File fileZip = new File(filename);
			
						if(fileZip.exists()) {
							try {
								String  unpackSrc = Utils.TEMP_DIR  + System.currentTimeMillis()+"\\"+fileZip.getName().substring(0,fileZip.getName().indexOf("."));
								ZipUtils.unZipFiles(unpackSrc+"/", filename);
								fileZip.delete();
								File[] listFiles = new File(unpackSrc).listFiles();
								for (File file : listFiles) {
									String subFilename = file.getName();
									if(subFilename.substring(subFilename.indexOf(".")+1, subFilename.length()).equals("html")){
										filename = filename.substring(0, filename.length()-1);
										file.renameTo(new File(filename));
										break;
									}
									
								}
								// The unpack folder is removed once the html entry has been moved
								// out.
								OFileTool.deleteDirectory(unpackSrc);
							} catch (Exception ex) {
								OriLog.getLogger(this.getClass()).error(ex);
							}
						}
				    }
				    // Set only on the unstructured path; the structured path sends dcontent
				    // instead.
				    data.put("filename", filename);
		    }
		    JSONObject requestdata = new JSONObject();
		    requestdata.put("data", data);
		    JSONObject notifyData = new JSONObject();
		    // These texts travel inside data with the message, naming the title and the mailbox
		    // string, for the send service to report success or failure.
		    boolean toMsgCenter = true;
		    String notifyTitleSucc = "信息发送成功";
		    String notifyTitleError = "信息发送失败";
		    String notifyContentSucc = "“"+localtitle+"”"+"已经成功发送给："+emailbox+"！";
		    String notifyContentError = "“"+localtitle+"”"+"未成功发送给："+emailbox+"！";
		    notifyData.put("toMsgCenter", toMsgCenter);
		    notifyData.put("notifyTitleSucc", notifyTitleSucc);
		    notifyData.put("notifyTitleError", notifyTitleError);
		    notifyData.put("notifyContentSucc", notifyContentSucc);
		    notifyData.put("notifyContentError", notifyContentError);
		    data.put("notifyData", notifyData);

		   
		    Object callService;
		    try {
		    	// The finally deletes the temporary file whether the call returns or throws, so it
		    	// does not stay in TEMP_DIR.
		    	callService = CallServiceUtil.getInstance().callService("sendISMessage", requestdata);
		    } finally {
		    	if(filename!=null)OFileTool.deleteFile(filename);
		    }
			// A null reply is treated as not sent, and no share or use record is written.
			if(callService==null)return;
			
			// One share record is written against the sent snippet. personname is the comma-joined
			// titles of the recipient snippets, so titles "A" and "B" give "A,B".
			ShareRecord shareRecord = new ShareRecord();
			shareRecord.setShareFormat(1);
			if(applyevent!=null)shareRecord.setApplyevent(applyevent);
			if(applyproc!=null)shareRecord.setApplyproc(applyproc);
			if(destorganization!=null)shareRecord.setDestorganization(destorganization);
			String names = "";
			if(!emailRet.isNull("isupdates")){
				JSONArray	 isupdates = emailRet.getJSONArray("isupdates"); 

				for (int i = 0; i < isupdates.length(); i++) {
					InfoSnippet updateIs = (InfoSnippet)isupdates.get(i);
					names += updateIs.getLocaltitle()+",";
				}
				names = names.substring(0,names.length()-1);
			}
			shareRecord.setPersonname(names);
			shareRecord.setSharechannel("邮件");
			shareRecord.setLabeltime(new Date());
			JSONObject addInfo = new JSONObject();
			addInfo.put("infoid", infoSnippet.getId());
			addInfo.put("sharerecord", shareRecord);
			Service.execute("OriExplorerService.addIsShareRecord", addInfo, true);
			
			// Each recipient snippet also gets a use record naming the current user. addInfo is
			// reused, so infoid and userecord are overwritten on each pass.
			if(!emailRet.isNull("isupdates")){
				JSONArray	 isupdates = emailRet.getJSONArray("isupdates"); 
				for (int i = 0; i < isupdates.length(); i++) {
					InfoSnippet updateIs = (InfoSnippet)isupdates.get(i);
			
					UseRecord useRecord = new UseRecord();
					useRecord.setSyscall(SysCallType.SYSTEM);
					String personName = UserManageService.getInstance().getCurrentUser().getFullName();
					useRecord.setDestpersonname(personName);
					useRecord.setLabeltime(new Date());
					if(applyevent!=null)useRecord.setApplyevent(applyevent);
					if(applyproc!=null)useRecord.setApplyproc(applyproc);
					if(destorganization!=null)useRecord.setDestorganization(destorganization);
					useRecord.setSharechannel("邮件发送");
					useRecord.setUseFormat(0);
					addInfo.put("infoid", updateIs.getId());
					addInfo.put("userecord", useRecord);
					Service.execute("OriExplorerService.addIsLocalRecord", addInfo, true);
				}
			}
			
		    
			
	    } catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}
	/**
	 * Splits the name string into titles and queries non-deleted snippets with those titles whose
	 * property holds a non-empty emailbox. Each match is reloaded with unstructured data. Returns
	 * the joined addresses under emailbox and, under isupdates, the snippets that gave at least
	 * one address. Returns null when no names are given, the query fails or matches nothing, or an
	 * exception occurs.
	 */
	private JSONObject getEmailBox(String name,String applyevent,String applyproc,String destorganization){
		
		
		
		try {
			JSONObject result = new JSONObject();
			JSONObject cond = new JSONObject();
			List<String> names = Utils.changeStringToList(name);
			if(names.isEmpty())return null;
			// 转义单引号，防止名称破坏查询条件
			List<String> escapedNames = new ArrayList<String>();
			for (String n : names) {
				// For example, a'b becomes a''b, so the quote stays inside the SQL string literal.
				escapedNames.add(n == null ? null : n.replace("'", "''"));
			}
			cond.put("fieldlists", "*");
			cond.put(
					"condition",
					"localTitle in ("+Utils.changeListToString(escapedNames,"'", ",")+") and property like '%emailbox%' and property not like '%\"emailbox\":\"\"%'" +
							"and deleteflag=0");
			JSONArray infoList = null;			
			try {
				infoList = (JSONArray)Service
				.execute("OriExplorerService.lookInfosnippets", cond, true);
			} catch (Exception e) {
				// A failed query is treated the same as finding no recipients.
				return null;
			}

			if (infoList == null || infoList.length() == 0)return null;
			StringBuilder emails = new StringBuilder();
			List<InfoSnippet> infoSnippets = new ArrayList<InfoSnippet>();
			for (int i = 0; i < infoList.length(); i++) {
			    InfoSnippet infoSnippet = (InfoSnippet)infoList.get(i);
			    JSONObject Info = new JSONObject();
				Info.put("isid",infoSnippet.getId());
				Info.put("tpid",DordeniaSystem.getInstance().getCurTimeperiodId());
				Info.put("loadunstruc", true);
		        infoSnippet = (InfoSnippet)Service.execute("OriExplorerService.getInfoSnippet", Info, true);
				String email = (String)infoSnippet.getProperty().get("emailbox");
				String uname = (String)infoSnippet.getProperty().get("protagonist");
				
						// For example, emailbox "a@x,,b@x" with protagonist P appends
						// "P<a@x>;P<b@x>;"; empty pieces between commas are skipped.
						if(email!=null && !email.isEmpty()){
							String[] emailArr = email.split(",");
							boolean hasEmail = false;
							for(int j=0;j<emailArr.length;j++){
								if(emailArr[j].isEmpty())continue;
								emails.append(uname).append("<").append(emailArr[j]).append(">").append(";");
								hasEmail = true;
							
							}	
							if(hasEmail)infoSnippets.add(infoSnippet);
						}
			}
			String emailbox = emails.toString();
			// Drops the final semicolon. With no addresses the string stays empty, and the caller
			// rejects that case.
			if(emailbox!=null&&emailbox.endsWith(";"))emailbox = emailbox.substring(0, emailbox.length()-1);
			result.put("emailbox", emailbox);
			result.put("isupdates", new JSONArray(infoSnippets));
			
			return result;
		}catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			return null;
		}
	}
	
	
	/**
	 * Carries one snippet id and its callback from the event thread to the pool thread.
	 */
	class ISMessageSender implements Runnable {
		private String infoid;
		ExplorerEnableCallbackListener el;

		public ISMessageSender(String infoid, ExplorerEnableCallbackListener el) {
			this.infoid = infoid;
			this.el = el;
		}
		
		public void setInfoid(String infoid) {
			this.infoid = infoid;
		}
		public void setEl(ExplorerEnableCallbackListener el) {
			this.el = el;
		}
		/**
		 * sendEnableMessage logs its exceptions instead of throwing them, so the after-callback is
		 * reached and reports true even when nothing was sent.
		 */
		public void run() {
			sendEnableMessage(infoid);
			el.callAfterHandleEnableEvent(true);//发送通知后发布
			log.info("has sent an IS id:" + infoid);
			
			
		}
	}
}
