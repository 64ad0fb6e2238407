/*
 * Exports a list of info snippets to files in a chosen folder on a background thread and reports
 * progress to listeners through model-change events. The constructor reads ids, time-period ids,
 * target folder, recipients and the complete-export flag from a parameter map. init then adds a
 * trailing separator to the folder and splits comma-joined ids. For each id, ExportThread loads
 * the snippet and checks for a filename conflict; on a conflict it fires an event and waits until
 * another thread calls setResolution and setBlock(false). Each successful export gets a share
 * record, and after the loop each exported snippet gets a usage record for every recipient
 * contact.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导出情报的数据模型
 */
public class OISEditorExportModel extends OISEditorPanelModel {

	private String filepath; // 导出的文件路径
	private String percpath;
	private List<String> isidList; // 需要导出情报的id
	/**
	 * May be null. ExportThread then falls back to the snippet's own timeperiod property.
	 */
	private HashMap<String, String> tpidMap; // <key,value> key---isid value---tpid 时间范围
	private InfoSnippet curInfoSnippet; // 当前导出的情报
	private boolean isComplete; // 是否完整导出
	/**
	 * volatile because ExportThread polls it every 10 ms while another thread clears it to let the
	 * export continue.
	 */
	private volatile boolean block;
	private ConflictResolutionEx.ResolutionType rtype; // 当前冲突解决方式
	/**
	 * Read as a Map with key localtitle for RENAME and COPY, or key coverid for COVER.
	 */
	private Object rvalue; // 根据解决模式传递不同，此项保存的数据
	private boolean canExport;
	private List<OContactItem> persons; // 上报接收人

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private ExportThread exportThread;

	/**
	 * params must hold a non-null list under isid and a Boolean under completeexport; tpid and
	 * persons may be absent. The id list is copied, so init does not change the caller's list.
	 */
	public OISEditorExportModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> params, int widthWorkPanel,
			int heightWorkPanel) {
		super();
		this.editorType = editorType;
		List<String> paramList = (List<String>) params.get("isid");
		isidList = new ArrayList<String>();
		isidList.addAll(paramList);
		tpidMap = (HashMap<String, String>) params.get("tpid");
		filepath = (String) params.get("filepath");
		if (params.get("persons") != null) {
			persons = (List<OContactItem>) params.get("persons");
		}
		isComplete = (Boolean) params.get("completeexport");

		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;

		// Starts as success. init switches it to -1 when there is nothing to export.
		returncode = 1;
		returnmsg = "";
		block = false;

		init();
	}

	private void init() {
		// 路径后带分隔符
		if (!filepath.endsWith(File.separator)) {
			filepath += File.separator;
		}

		// Only records the error. init carries on, and an empty list gives the export loop nothing
		// to run.
		if (isidList.isEmpty()) {
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_ExportModel_Tip_NoExportInfo"));
		}

		// 处理可能吧多个isid放在一个
		ArrayList<String> tempList = new ArrayList<String>();
		// Replaces each comma-joined entry with its non-empty parts, appended at the end of the
		// list. The i-- revisits the slot the removal shifted the next entry into. For example,
		// the list "a,b", "c" becomes "c", "a", "b", and an entry "x,,y" yields only x and y.
		for (int i = 0; i < isidList.size(); i++) {
			if (isidList.get(i).contains(",")) {
				isid = isidList.get(i);
				String[] subArray = isid.split(",");
				for (int j = 0; j < subArray.length; j++) {
					if (!subArray[j].isEmpty()) {
						tempList.add(subArray[j]);
					}
				}
				isidList.remove(i);
				i--;
			}
		}
		isidList.addAll(tempList);

		setFrameTitle(adapter.getGlobalString("Global_Title_Alert"));
	}

	public String getPercpath() {
		return percpath;
	}

	public void setPercpath(String percpath) {
		this.percpath = percpath;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public InfoSnippet getCurInfoSnippet() {
		return curInfoSnippet;
	}

	public void setCurInfoSnippet(InfoSnippet curInfoSnippet) {
		this.curInfoSnippet = curInfoSnippet;
	}

	public void setResolution(ConflictResolutionEx.ResolutionType type, Object value) {
		rtype = type;
		rvalue = value;
	}

	/**
	 * Each call creates and starts a new worker. The export runs asynchronously and reports only
	 * through fireISEditorModelChanged.
	 */
	public void startExportThread() {
		exportThread = new ExportThread();
		exportThread.setName("Export InfoSnippet");
		exportThread.start();
	}

	/**
	 * Does nothing if no worker exists. Errors while stopping are logged and not rethrown.
	 */
	public void stopExportThread() {
		try {
			if (exportThread == null)
				return;
			exportThread.stop();
			exportThread = null;
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isCanExport() {
		return canExport;
	}

	public void setCanExport(boolean canExport) {
		this.canExport = canExport;
	}

	public List<OContactItem> getPersons() {
		return persons;
	}

	public void setPersons(List<OContactItem> persons) {
		this.persons = persons;
	}

	class ExportThread extends Thread {
		@Override
		public void run() {
			// 起始动画
			fireISEditorModelChanged(
					new ISEditorModelChangeEvent(-1, OISEditorExportModel.this));
			// Event code -1 is fired once at the start and again before each snippet. Code 0
			// carries the conflict resolution, code 11 signals a failure with returnmsg already
			// set, and code 1 signals the end.
			List<InfoSnippet> exported = new ArrayList<InfoSnippet>();
			block = false;
			for (int i = 0; i < isidList.size(); i++) {
				// canExport is reset for each snippet, so a refusal in the conflict dialog skips
				// only this one. rtype and rvalue are also cleared at the end of each pass.
				canExport = true;
				String isid = isidList.get(i);
				String tpid = tpidMap == null ? null : tpidMap.get(isid);
				curInfoSnippet = OISEditorProcessor.getInfoSnippet(isid, tpid, false);
				// When the map gives no tpid, the snippet's timeperiod property is used. This
				// value is needed later to look up the period for the share record.
				if (tpid == null || tpid.isEmpty()) {
					tpid = curInfoSnippet.getProperty().get("timeperiod").toString();
				}
				fireISEditorModelChanged(
						new ISEditorModelChangeEvent(-1, OISEditorExportModel.this));
				String fileName = OISEditorTool.createExportFileNameByLocaltitle(curInfoSnippet, isComplete);

				Map<String, Object> mapdata = new HashMap<String, Object>();
				// 一定放在conflict前面，否则无法解决是否冲突的问题
				mapdata.put("usetype", OISEditorFactory.OISEditorType.EXPORT);
				// 根据文件路径和导出情报名称，判断文件是否存在，如果存在，就终止流程，等待用户决策
				mapdata.put("percpath", filepath);
				// 导出为文件htmlx,转化为文件的时候，需要转化为txt的形式
				String checkFilename = fileName;
				// The conflict check uses the name the file takes on disk. For example,
				// report.htmlx is checked as report.txt, while fileName keeps .htmlx.
				if (fileName.endsWith(".htmlx")) {
					checkFilename = fileName.substring(0, fileName.lastIndexOf(".")) + ".txt";
				}
				mapdata.put("localtitle", checkFilename);
				ConflictResolutionEx resolution = new ConflictResolutionEx(mapdata);
				resolution.startcheck();

				// 如果存在文件了
				// 弹出交互界面让用户进行选择，如果用户选择覆盖，就删除之前保存的信息，重新保存情报作为文件，如果用户此处选择重命名或者是复制，就直接另存为文件
				if (resolution.isConflict()) {
					// This worker blocks until a listener handles the code 0 event, sets the
					// resolution and clears block. An interrupt also ends the wait.
					block = true;
					fireISEditorModelChanged(new ISEditorModelChangeEvent(0, resolution));
					while (block) {
						try {
							sleep(10L);// 交出CPU时间
						} catch (InterruptedException ex) {
							block = false;
							OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
						}
					}
					// Nothing changes here when no resolution was given or canExport was turned
					// off. In the second case the export block below is skipped.
					if (rtype != null && canExport == true) {
						Map<String, Object> data = (Map<String, Object>) rvalue;
						// 如果选择重命名或者是复制，修改新的名称为新选择的名称
						if (rtype.equals(ConflictResolutionEx.ResolutionType.RENAME)
								|| rtype.equals(ConflictResolutionEx.ResolutionType.COPY)) {
							Object objtitle = data.get("localtitle");
							String ext = OFileTool.getExtensionName(fileName);
							// The chosen title is filtered for characters Windows rejects and
							// given the original extension. For example, chosen title a with
							// report.htmlx gives a.htmlx.
							fileName = OFileTool.filterIllegalCharForWindows((String) objtitle) + "." + ext;
						} else if (rtype.equals(ConflictResolutionEx.ResolutionType.COVER)) {
							// 先删除之前的导出件文件，重新保存即可
							Object objcover = data.get("coverid");
							File cfile = new File((String) objcover);
							if (cfile.exists()) {
								cfile.delete();
							}
						}
					}
				}

				// 如果用户处理后，文件仍然存在，或者情报或报文无法转换为导出文件，就不再往下进行了，直接跳过这个情报，处理下一个情报就行了
				// 文件不存在了，就继续下一步,转为导出文件
				if (canExport) {
					// init made filepath end with the separator, so plain concatenation forms the
					// full path.
					String fileFullPath = filepath + fileName;
					boolean ret = false;
					if (isComplete) {
						ret = OISEditorProcessor.exportInfoSnippet(curInfoSnippet, fileFullPath);
						// 如果转换不成功，就进行相应的提示操作
						if (!ret) {
							returnmsg = adapter.getLocalString("ISEditor_Tip_ExportISError");
							returnmsg = String.format(returnmsg,
									InfoSnippetHelper.getLocalTitleByInfo(curInfoSnippet),
									adapter.getLocalString("ISEditor_ExportFormat_IS"));
						}

					} else {
						ret = OISEditorTool.exportIsByOriginalFormat(curInfoSnippet, fileFullPath);
						// 如果转换不成功，就进行相应的提示操作
						if (!ret) {
							// 情报无报文，提示用户不存在报文
							String showTextByFiletype = OISEditorTool.getShowTextByFiletype((curInfoSnippet).getProperty().get("dformat").toString());
							returnmsg = adapter.getLocalString("ISEditor_Tip_ISNoUnstrucData");
							returnmsg = String.format(returnmsg,
									InfoSnippetHelper.getLocalTitleByInfo(curInfoSnippet),
									showTextByFiletype);
						}
					}

					// On failure the worker fires code 11 with returnmsg already formatted, waits
					// for block to be cleared, then moves to the next id. The failed snippet gets
					// no share record and is not added to exported.
					if (!ret) {
						fireISEditorModelChanged(new ISEditorModelChangeEvent(11, OISEditorExportModel.this));
						block = true;
						while (block) {
							try {
								sleep(10L);
							} catch (InterruptedException ex) {
								block = false;
								OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
							}
						}
						continue; // 放入下一个情报再进行导出等操作
					}

					// 导出成功，记载导出时间，记载导出关联对象（上报的人）
					TimePeriod tp = OISEditorProcessor.getTimeperiodById(tpid);
					if (tp != null) {
						ShareRecord record=new ShareRecord();
						if(getPersonName() != null&&!getPersonName().trim().isEmpty()){
							record.setPersonname(getPersonName());
						}else{
							// Falls back to the OS version string when no recipient name is
							// available.
							record.setPersonname(OsTool.getOsVersion());
						}
						record.setLabeltime(new Date());
						record.setSharechannel(adapter.getLocalString("ISEditor_ExportModel_ShareRecord_Channel"));
						if (curInfoSnippet.getProperty().get("applyevent") != null)
							record.setApplyevent((String) curInfoSnippet.getProperty().get("applyevent"));
						if (curInfoSnippet.getProperty().get("applyproc") != null)
							record.setApplyproc((String) curInfoSnippet.getProperty().get("applyproc"));
						if (curInfoSnippet.getProperty().get("destorganization") != null)
							record.setDestorganization((String) curInfoSnippet.getProperty().get("destorganization"));
						// Share format 0 marks a complete export and 1 an export in the original
						// format.
						if(isComplete){
							record.setShareFormat(0);
						}else{
							record.setShareFormat(1);
						}
						
						OISEditorProcessor.addIsShareRecord(curInfoSnippet.getId(), record);
					}
					exported.add(curInfoSnippet);
				}

				// 将决策选项置为空
				rtype = null;
				rvalue = null;
			}

			// 导出后，添加记录
			if (persons != null && !persons.isEmpty()) {
				// Runs once after all ids, so each exported snippet gets one usage record per
				// recipient with a non-empty contact id.
				for (InfoSnippet info : exported) {
					for (int j = 0; j < persons.size(); j++) {
						String contactId = persons.get(j).getContactId();
						if (contactId == null || contactId.isEmpty()) {
							continue;
						}
						// 读取联系人对应的知情人id
						addUsageRecordToContact(contactId, info);
					}
				}
			}

			// 导出结束
			fireISEditorModelChanged(
					new ISEditorModelChangeEvent(1, OISEditorExportModel.this));
		}
	}

	/**
	 * Joins recipient names with ";" between entries. Blank names add nothing but keep their
	 * separator, so names A, blank, B give "A;;B". Returns "" when there are no recipients.
	 */
	private String getPersonName() {
		if (persons != null && !persons.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < persons.size(); i++) {
				OContactItem item = persons.get(i);
				if (item.getName() != null && !item.getName().trim().isEmpty()) {
					sb.append(item.getName());
				}
				if (persons.size() > 1) {
					if (i != persons.size() - 1) {
						sb.append(";");
					}
				}
			}
			return sb.toString();
		}
		return "";
	}

	private void addUsageRecordToContact(String contactid, InfoSnippet info) {
		if (contactid == null || contactid.isEmpty()) {
			return;
		}
		ContactsContact contactsById = OISEditorProcessor.getContactById(contactid);
		// Unknown contacts are skipped without a record.
		if (contactsById == null)
			return;
		// The record is stored under the contact's info id, not under the contact id. It uses the
		// current user's full name as the destination person and the snippet id as both use id and
		// snippet id.
		String infoid = contactsById.getInfoId();
		String cydowuser=PipsUserManageService.getInstance().getCurrentUser().getFullName();
		
		UseRecord userecord=new UseRecord();
		userecord.setDestpersonname(cydowuser);
		userecord.setSyscall(SysCallType.SYSTEM_5_EXPORT_INFO);
		userecord.setUseid(info.getId());
		userecord.setIsid(info.getId());
		userecord.setLabeltime(new Date());
		if (info.getProperty().get("applyevent") != null)
			userecord.setApplyevent((String) info.getProperty().get("applyevent"));
		if (info.getProperty().get("applyproc") != null)
			userecord.setApplyproc((String) info.getProperty().get("applyproc"));
		if (info.getProperty().get("destorganization") != null)
			userecord.setDestorganization((String) info.getProperty().get("destorganization"));
		// Use format is 0 whatever isComplete was.
		userecord.setUseFormat(0);
		OISEditorProcessor.addIsLocalRecord(infoid, userecord);

	}
}
