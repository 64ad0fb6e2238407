package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.sysupd.execute.util.Dordenia1xto20DataMigrateUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;

/**
 * Each public method migrates one 1.x table into the 2.0 store, row by row. It returns false on
 * the first failed call or any exception. Rows written before that stay written, since nothing
 * here rolls them back.
 */
public class Dordenia1xto20DataMigrate {
	private static final Logger logger = OriLog.getLogger(Dordenia1xto20DataMigrate.class);
	private MigrateOldService oldDbService = new MigrateOldService();

	private MigrateSQLService newSQLService = new MigrateSQLService();
	private MigrateFileService newFileService = new MigrateFileService();

	
	public boolean channel_file() {
		boolean exeRet = true;
		try {
			String sql = "select * from dordenia_tempdb.fs.files";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray fileArray = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("channel_file dordenia_tempdb.fs.files old error: " + ret.toString());
				return exeRet;
			}
			// The query result is nested: the rows sit in result[0].result.
			fileArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (fileArray != null && fileArray.length() > 0) {
				for (int i = 0; i < fileArray.length(); i++) {
					JSONObject fileObject = fileArray.getJSONObject(i);
					String filename = fileObject.getString("filename");
					String tempDir = System.getProperty("user.dir") + "/temp/";
					// The file is fetched under its own name into the temp directory. The upload
					// below reads that same path.
					sql = "getbinary " + filename + " from dordenia_tempdb to " + tempDir + filename;
					JSONObject getFileRet = oldDbService.execute(sql);
					if (getFileRet.optInt("returncode") != 1) {
						exeRet = false;
						logger.error("channel_file getbinary old error: " + getFileRet.toString());
						return exeRet;
					}
					// The attachment id is the file name without its extension
					String id = filename;
					if(id.contains(".")){
						// The cut is at the first dot, not the last. For example, "a.b.pdf" gives
						// the id "a".
						id = id.substring(0,id.indexOf(".") );
					}
					JSONObject uploadFile = newFileService.uploadFile("channel_attachment", "data", "id='" + id + "'",
							tempDir + filename);
					if (uploadFile.optInt("returncode") != 1) {
						exeRet = false;
						logger.error("channel_file upload new error: " + uploadFile.toString());
						return exeRet;
					}

					// The counter is 1-based. For example, the third of ten rows reports "3/10".
					String detailMsg = String.format("沟通附件  %d/%d", i + 1, fileArray.length());
					notifyMessage(detailMsg);
					logger.info("channel_file upload new ret: " + filename);
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	
	public boolean channel_task() {
		boolean exeRet = true;
		try {
			// Handled tasks are skipped unless they are of type MessageSend.
			String sql = "select * from dordenia_tempdb.ChannelHandleTask"
					+ " where taskType='MessageSend' or handleStatus!='HANDLED'";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray taskArray = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("channel_task old error: " + ret.toString());
				return exeRet;
			}
			taskArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (taskArray != null && taskArray.length() > 0) {
				for (int i = 0; i < taskArray.length(); i++) {
					JSONObject taskObject = taskArray.getJSONObject(i);
					// Dates are stored as strings in the new table. A value that is not a Date
					// throws and aborts the migration.
					if(!taskObject.isNull("handleTime") ) {
						taskObject.put("handleTime", DataStoreUtil.getStringFromDate((Date) taskObject.get("handleTime")));
					}
					if(!taskObject.isNull("completeTime") ) {
						taskObject.put("completeTime", DataStoreUtil.getStringFromDate((Date) taskObject.get("completeTime")));
					}
						
					if(!taskObject.isNull("extensions") ) {
						// extensions is stored as JSON text rather than as an object.
						taskObject.put("extensions", taskObject.getJSONObject("extensions").toString());
					}
					JSONObject insertRet = newSQLService.insert("user.channel_handletask", taskObject);
					if (insertRet.optInt("returncode") != 1) {
							exeRet = false;
							logger.error("channel_task new error: " + insertRet.toString());
							return exeRet;
					}
					String detailMsg = String.format("沟通任务记录  %d/%d", i + 1, taskArray.length());
					notifyMessage(detailMsg);
					logger.info("channel_task new ret: " + taskObject.optString("id"));
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	
	public boolean channel_message() {
		boolean exeRet = true;
		try {
				String sql = "select * from dordenia_tempdb.ChannelMessage";
				
				JSONObject ret = oldDbService.execute(sql);
				JSONArray messageArray = null;
				if (ret.optInt("returncode") != 1) {
					exeRet = false;
					logger.error("channel_message ChannelMessage old error: " + ret.toString());
					return exeRet;
				}
				messageArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if (messageArray != null && messageArray.length() > 0) {
					for (int i = 0; i < messageArray.length(); i++) {
						JSONObject messageObject = messageArray.getJSONObject(i);
						if(!messageObject.isNull("sentDate") ) {
							messageObject.put("sentDate", DataStoreUtil.getStringFromDate((Date) messageObject.get("sentDate")));
						}
						if(!messageObject.isNull("receivedDate") ) {
							messageObject.put("receivedDate", DataStoreUtil.getStringFromDate((Date) messageObject.get("receivedDate")));
						}
						if(!messageObject.isNull("toAddr") ) {
							// The toAddr array is stored as JSON text.
							messageObject.put("toAddr", messageObject.getJSONArray("toAddr").toString());
						}
						if(!messageObject.isNull("extensions") ) {
							messageObject.put("extensions", messageObject.getJSONObject("extensions").toString());
						}
						// Flatten the flags object into flags_<name> columns
						if(!messageObject.isNull("flags")) {
							JSONObject flags = messageObject.getJSONObject("flags");
							
							for (Map.Entry<String, Object> en : flags.getMap().entrySet()) {
								// Flag values must be Integers or the cast throws. For example, a
								// key "read" becomes the column flags_read.
								messageObject.put("flags_"+en.getKey(), (Integer)en.getValue());
							}
							messageObject.remove("flags");
						}
						if(!messageObject.isNull("attachments")) {
							JSONArray array = messageObject.getJSONArray("attachments");
							int attaSum = 0;
							for (int j = 0; j < array.length(); j++) {
								JSONObject attachObject = array.getJSONObject(j);
								attachObject.put("messageID", messageObject.getString("messageID"));
								if(!attachObject.isNull("id")) {
									// The old string id becomes the numeric SNO. A non-numeric id
									// throws and aborts the whole message migration.
									attachObject.put("SNO",Integer.parseInt(  attachObject.getString("id") ));
									attachObject.remove("id");
								}
								if(!attachObject.isNull("fileId") ) {
									// fileId arrives as bytes and is decoded with the platform
									// default charset. The first-dot cut is the same rule
									// channel_file uses, so both derive the same attachment id for
									// the same file name.
									String fileId = new String((byte[])(byte[]) attachObject.get("fileId")) ;
									if(fileId.contains(".")){
										fileId = fileId.substring(0,fileId.indexOf(".") );
									}
									attachObject.remove("fileId");
									attachObject.put("id", fileId);
								}
								// Attachments left without an id are dropped. They are not
								// inserted and do not count toward hasattach.
								if (!attachObject.isNull("id") && !attachObject.getString("id").isEmpty()) {
									if(!attachObject.isNull("isDelSrcFile") ) {
										attachObject.put("isDelSrcFile", DataStoreUtil.getIntFromBoolean(attachObject.getBoolean("isDelSrcFile")) );
									}
									JSONObject insertRet = newSQLService.insert("user.channel_attachment", attachObject);
									if (insertRet.optInt("returncode") != 1) {
											exeRet = false;
											logger.error("channel_message channel_attachment new error: " + insertRet.toString());
											return exeRet;
									}
									attaSum += 1;
								}
							}
							messageObject.remove("attachments");
							// hasattach is only ever set to 1 here. Messages without inserted
							// attachments keep whatever value the source row had.
							if (attaSum > 0) {
								messageObject.put("hasattach", 1);
							}
						}
						if(!messageObject.isNull("hascounted") ) {
							messageObject.put("hascounted", DataStoreUtil.getIntFromBoolean(messageObject.getBoolean("hascounted"))  );
						}
						// Point temp file links in the body to the local temp directory
						if (!messageObject.isNull("body")) {
							String body = messageObject.getString("body");
							// The class excludes whitespace, '|', '^' and '>', so a link ends at a
							// tag boundary. Greedy matching runs to the last "/temp/" in the link.
							// For example, "file:/C:/old/temp/a.png" becomes "file:/" + tempDir +
							// "a.png".
							String pattern = "file:/[^\\s|^>]+/temp/";
							Matcher matcher = Pattern.compile(pattern).matcher(body);
							while (matcher.find()) {
								// Backslashes are turned into slashes so the link is a valid file
								// URL. For example, "C:\app" becomes "C:/app/temp/".
								String tempDir = System.getProperty("user.dir").replaceAll("\\\\", "/") + "/temp/";
								body = body.replace(matcher.group(), "file:/" + tempDir);
							}
							messageObject.put("body", body);
						}
						JSONObject insertRet = newSQLService.insert("user.channel_message", messageObject);
						if (insertRet.optInt("returncode") != 1) {
								exeRet = false;
								logger.error("channel_message channel_message new error: " + insertRet.toString());
								return exeRet;
						}
						String detailMsg = String.format("沟通消息  %d/%d", i + 1, messageArray.length());
						notifyMessage(detailMsg);
						
						logger.info("channel_message channel_message new ret: " + messageObject.optString("id"));
					}
				}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}


	public boolean channel_messagebarathrum() {
		boolean exeRet = true;
		try {
			String sql = "select * from dordenia_tempdb.MessageBarathrum";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray barathrumArray = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("channel_messagebarathrum old error: " + ret.toString());
				return exeRet;
			}
			barathrumArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (barathrumArray != null && barathrumArray.length() > 0) {
				for (int i = 0; i < barathrumArray.length(); i++) {
					JSONObject barathrumObject = barathrumArray.getJSONObject(i);
					
					// Rows are copied unchanged, with no column conversion.
					JSONObject insertRet = newSQLService.insert("user.channel_messagebarathrum", barathrumObject);
					if (insertRet.optInt("returncode") != 1) {
							exeRet = false;
							logger.error("channel_messagebarathrum new error: " + insertRet.toString());
							return exeRet;
					}
					String detailMsg = String.format("沟通消息删除记录  %d/%d", i + 1, barathrumArray.length());
					notifyMessage(detailMsg);
					logger.info("channel_messagebarathrum new ret: " + barathrumObject.optString("id"));
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	public boolean timeflow_timecard() {
		boolean exeRet = true;
		try {
			String sql = "select * from TFDB.TIMEFLOWIS";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray timeflowisArray = null;
			JSONObject timeflowis = null;
			String infocat_new ="";
			String versionNo = Dordenia1xto20DataMigrateUtil.get1XVersion();
			// This is parsed before the result check. A non-numeric version string throws here, so
			// the method returns false before any card is migrated.
			Double versionDoubleValue = Double.parseDouble(versionNo);
			List<String> isids = new ArrayList<String>();
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("timeflow_timecard old error: " + ret.toString());
				return exeRet;
			}
			timeflowisArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			for (int i = 0; i < timeflowisArray.length(); i++) {
				timeflowis = timeflowisArray.getJSONObject(i);
				JSONObject insertObj = new JSONObject();
				insertObj.put("id", timeflowis.optString("id"));
				insertObj.put("title", timeflowis.optString("title"));
				insertObj.put("isid", timeflowis.optString("isid"));
				insertObj.put("type", timeflowis.optInt("type"));
				
				infocat_new = transferInfocat(timeflowis.optString("infocat"));

				
				insertObj.put("infocat", infocat_new);
				insertObj.put("starttime", DataStoreUtil.getStringFromDate((Date) timeflowis.opt("starttime")));
				insertObj.put("endtime", DataStoreUtil.getStringFromDate((Date) timeflowis.opt("endtime")));
				insertObj.put("ispastanchor", DataStoreUtil.getIntFromBoolean( timeflowis.optBoolean("isPastAnchor") ) );
				insertObj.put("labeladdress", timeflowis.optString("labeladdress"));
				insertObj.put("srctype", timeflowis.optInt("srcType"));
				insertObj.put("srcchannel", timeflowis.optString("srcChannel"));
				insertObj.put("tpid", timeflowis.optString("tpid"));
				// The main-card flag follows only from "[2003]" appearing in the converted
				// infocat.
				if(infocat_new.contains("[2003]") ) {
					insertObj.put("ismaincard", 1);
				}else {
					insertObj.put("ismaincard", 0);
				}
				// Only one card per isid is migrated
				if(isids == null && isids.isEmpty()) {
					isids.add(timeflowis.optString("isid"));
				}else {
					// The first row seen for an isid wins. Later rows with the same isid skip the
					// insert, the progress message and the version follow-ups.
					if(isids.contains(  timeflowis.optString("isid") ) ) {
						continue;
					}else {
						isids.add(timeflowis.optString("isid"));
					}
				}
				JSONObject insertRet = newSQLService.insert("user.timeflow_timecard", insertObj);
				if (insertRet.optInt("returncode") != 1) {
					exeRet = false;
					logger.error("timeflow_timecard new error:" + insertRet.toString());
					return exeRet;
				}
				String detailMsg = String.format("时间流卡片 %d/%d", i + 1, timeflowisArray.length());
				notifyMessage(detailMsg);
				logger.info("timeflow_timecard new ret: " + timeflowis.optString("id"));

				
				// Version specific follow-up updates depending on the 1.x source version
				if (versionDoubleValue <= 1.4) {
					fromVersion14(infocat_new, timeflowis);
					fromversion14_pastanchor(timeflowis);
				} else if (versionDoubleValue <= 1.6) {
					
					fromVersion16(infocat_new, timeflowis);
					
					fromversion14_pastanchor(timeflowis);
					fromversion16_update(versionNo, timeflowis, infocat_new);
					
				} else if (versionDoubleValue <= 1.7) {
					fromversion17_pastanchor(versionNo, timeflowis, infocat_new);
				}
				
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error("timeflow_timecard throws an exception");
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	/**
	 * The sync record is written only for cards whose converted infocat contains "[2005]".
	 */
	private void fromVersion14(String infocat_new, JSONObject timeflowis) {
		if(infocat_new.contains("[2005]")) {
			DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, timeflowis.optString("id"), "1");
		}
	}

	/**
	 * The sync record is written only for the listed "[2003]" sub-categories.
	 */
	private void fromVersion16(String infocat_new, JSONObject timeflowis) {
		if(infocat_new.contains("[2003][1019]") 
				|| infocat_new.contains("[2003][1045]") 
				 || infocat_new.contains("[2003][1068]") 
				  || infocat_new.contains("[2003][1095]") 
				   || infocat_new.contains("[2003][1146]") 
				    || infocat_new.contains("[2003][1163]") 
				     || infocat_new.contains("[2003][1173]") 
				      || infocat_new.contains("[2003][1202]") 
				       || infocat_new.contains("[2003][1228]") 
				        || infocat_new.contains("[2003][1261]") 
				) {
			DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, timeflowis.optString("id"), "1");
		}
	}
	
	/**
	 * Only cards with isPastAnchor set are touched. Only the first infopiece row for the isid is
	 * updated, and any failure is logged without failing the migration.
	 */
	private void fromversion14_pastanchor(JSONObject timeflowis) {
		if(timeflowis.optBoolean("isPastAnchor") ) {
			try {
				StringBuilder sqlinfo = new StringBuilder();
				sqlinfo.append("select * from infopiece where infoid = '");
				sqlinfo.append(timeflowis.optString("isid"));
				sqlinfo.append("'");
				JSONObject executeSQL = newSQLService.executeSQL(sqlinfo.toString());
				if(executeSQL.optInt("returncode")!=1) {
					logger.error("select infopiece error: " + executeSQL.toString());
				}else {
					JSONArray jSONArray = executeSQL.getJSONArray("result");
					if(jSONArray.length()>=1) {
						JSONObject jsobj = jSONArray.getJSONObject(0);
						// The source column holds JSON text. If srcData is absent, the put throws.
						// That exception is only logged, so the card migration still counts as
						// successful.
						JSONObject sourceData = new JSONObject(jsobj.optString("source"));
						sourceData.optJSONObject("srcData").put("isPastAnchor", timeflowis.optBoolean("isPastAnchor"));
						JSONObject updateData = new JSONObject();
						updateData.put("source", sourceData);
						updateData.put("modifyDate", getModifyDate(timeflowis.optString("isid")) );
						PipsResponse update = newSQLService.update("1", "user.infopiece", updateData, "infoid='"+ timeflowis.optString("isid") +"'");
						// PipsResponse reports success as 200, unlike the JSON results elsewhere,
						// which use returncode 1.
						if(update.getReturnCode()!=200) {
							logger.error("update infopiece error: " + executeSQL.toString());
						}
						
					}
				}
			}catch(Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	private void fromversion17_pastanchor(String versionNo, JSONObject timeflowis, String infocat_new) {
		// The exact string must match. A version such as "1.65" reaches this method through the <=
		// 1.7 branch but does nothing here.
		if(versionNo.equals("1.7")){
			if(timeflowis.optBoolean("isPastAnchor") ) {
				try {
					StringBuilder sqlinfo = new StringBuilder();
					sqlinfo.append("select * from infopiece where infoid = '");
					sqlinfo.append(timeflowis.optString("isid"));
					sqlinfo.append("'");
					JSONObject executeSQL = newSQLService.executeSQL(sqlinfo.toString());
					if(executeSQL.optInt("returncode")!=1) {
						logger.error("select infopiece error: " + executeSQL.toString());
					}else {
						JSONArray jSONArray = executeSQL.getJSONArray("result");
						if(jSONArray.length()>=1) {
							JSONObject jsobj = jSONArray.getJSONObject(0);
							JSONObject sourceData = new JSONObject(jsobj.optString("source"));
							sourceData.optJSONObject("srcData").put("isPastAnchor", timeflowis.optBoolean("isPastAnchor"));
							JSONObject updateData = new JSONObject();
							updateData.put("source", sourceData);
							updateData.put("modifyDate", getModifyDate(timeflowis.optString("isid")) );
							PipsResponse update = newSQLService.update("1", "user.infopiece", updateData, "infoid='"+ timeflowis.optString("isid") +"'");
							if(update.getReturnCode()!=200) {
								logger.error("update infopiece error: " + executeSQL.toString());
							}
							
						}
					}
				}catch(Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
			if(infocat_new.contains("[2005][1256]") 
					|| infocat_new.contains("[2005][1148]") 
					) {
					DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, timeflowis.optString("id"), "1");
			}
		}
	}

	/**
	 * Sources up to 1.6 get the same "[2005]" sub-category sync as 1.7.
	 */
	private void fromversion16_update(String versionNo, JSONObject timeflowis, String infocat_new) {
		if(infocat_new.contains("[2005][1256]") 
				|| infocat_new.contains("[2005][1148]") 
				) {
				DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, timeflowis.optString("id"), "1");
		}
				
	}

}
