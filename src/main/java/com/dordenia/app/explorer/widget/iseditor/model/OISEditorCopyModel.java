/*
 * Copies one or more info snippets into the target path on a background thread. Each copy is
 * checked for conflicts, and the thread pauses for the user when a conflict cannot be settled
 * automatically. The constructor turns the "tpid" and "isid" entries of initdata into mapTpids and
 * a de-duplicated listIsid. startCopyInfoThread then runs CopyInfoThread, which for each id loads
 * the source snippet, creates a new snippet under path, copies the content and runs
 * ConflictResolutionEx. The thread talks to the UI through the volatile block, ignore and stop
 * flags, the per-group resolution maps and event codes: -1 for progress, 0 for a conflict, -2 for
 * a cancel request and 1 for finished.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 信息复制model类
 */
public class OISEditorCopyModel extends OISEditorPanelModel {
	private Logger log = OriLog.getLogger(OISEditorCopyModel.class);

	/** 是否阻塞 */
	private volatile boolean	block;
	/** 是否忽略 */
	private volatile boolean	ignore;
	/** 当前信息简报 */
	private InfoSnippet	         curInfoSnippet;
	/** 冲突管理器 */
	private ConflictResolutionEx	conflict;
	/** 复制信息线程 */
	private CopyInfoThread	threadCopyInfo;
	/**
	 * Supplies the localized frame titles and messages shown by the constructor and by
	 * stopCopyThread.
	 */
	private UIAdapterUtil	adapter	= UIAdapterUtil.getInstance();
	/** 是否开始 */
	private boolean	start;
	/** 停止复制线程 */
	private volatile boolean	stop;

	/** 版本号分组ID和策略对应关系 */
	private Map<String, ConflictResolutionEx.ResolutionType>	mapVerGroupidResolution;

	/** 序列号分组ID和策略对应关系 */
	private Map<String, ConflictResolutionEx.ResolutionType>	mapSerGroupidResolution;

	/** 组ID对应的重命名 */
	private Map<String, String>	mapGroupidRename;

	/** 策略处理modle类用于检查版本号唯一性 */
	private PipsConflictResolveModel	modelConflict;

	/**
	 * Expects initdata entry "tpid" to be a HashMap from snippet id to target id, because it is
	 * cast without a check. Entry "isid" may be either a list of strings or one comma-separated
	 * string.
	 */
	public OISEditorCopyModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata, String ids, String path, int widthWorkPanel, int heightWorkPanel) {
		this.editorType = editorType;
		this.isid = ids;
		this.path = path;
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		// Return code 1 means no error; it becomes -1 when the id list is empty or when a copy
		// throws.
		this.returncode = 1;
		this.returnmsg = "";

		// All four flags start cleared, so a new model never begins blocked, ignoring or stopping.
		block = false;
		ignore = false;
		start = false;
		stop = false;

		//解析参数initdata
		//目标主题库
		Object objtpid = initdata.get("tpid");
		if (objtpid != null) {
			this.mapTpids = (HashMap) objtpid;
		}

		//1.集合List 传递要复制的信息
		Object objisid = initdata.get("isid");
		if (objisid != null) {
			// In the list form each element may itself hold several ids, and duplicates are
			// dropped in first-seen order: ["a,b", "b"] gives [a, b].
			if (objisid instanceof ArrayList) {
				List<String> paramIsid = (ArrayList<String>) objisid;
				if (!paramIsid.isEmpty()) {
					listIsid.clear();
					for (int i = 0; i < paramIsid.size(); i++) {
						String param = paramIsid.get(i);
						// Only the whole element is trimmed, not each part, so "a, b" yields "a"
						// and " b".
						String[] splitParam = param.trim().split(",");
						if (splitParam != null && splitParam.length >= 1) {
							if (splitParam.length > 1) {
								int lenth = splitParam.length;
								for (int j = 0; j < lenth; j++) {
									if (!listIsid.contains(splitParam[j])) {
										listIsid.add(splitParam[j]);
									}
								}
							} else {
								if (!listIsid.contains(splitParam[0])) {
									listIsid.add(splitParam[0]);
								}
							}
						}
					}
				}
			} else if (objisid instanceof String) { //2.用逗号分隔的String 传递要复制的信息
				// In the string form nothing is trimmed, and duplicates are dropped: "a,b,a" gives
				// [a, b].
				String[] isids = objisid.toString().split(",");
				listIsid.clear();
				for (int i = 0; i < isids.length; i++) {
					if (!listIsid.contains(isids[i])) {
						listIsid.add(isids[i]);
					}
				}
			}
		}
		log.info("CopyInfo init,isid:"+listIsid.toString());

		// With nothing to copy the model reports an error title and code -1, and the thread's loop
		// would run zero times.
		if (listIsid.size() <= 0) { //集合中没有信息复制,返回错误码
			setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_NoCopyInfo"));
		} else {
			setFrameTitle(adapter.getGlobalString("Global_Title_Alert"));
		}
	}

	/**
	 * 启动复制信息线程
	 */
	public void startCopyInfoThread() {
		// The thread reads listIsid, mapTpids and path as the constructor left them, so the
		// constructor must have run first.
		threadCopyInfo = new CopyInfoThread();
		threadCopyInfo.setName("CopyInfoThread");
		threadCopyInfo.start();
	}

	/**
	 * 复制信息线程
	 */
	class CopyInfoThread extends Thread {
		/**
		 * Processes ids strictly in list order. start stays true from entry until either the final
		 * event or the cancel return.
		 */
		@Override
		public void run() {
			log.info("Start CopyInfoThread");

			setStart(true);

			// stop is tested before each item and again after any wait, so a cancel takes effect
			// between items, not in the middle of a copy.
			for (int i = 0; i < listIsid.size(); i++) {
				if (stop) {
					break;
				}

				try {
					String str = listIsid.get(i);
					//通过mapTpids获取tpid
					infoSnippet = OISEditorProcessor.getInfoSnippet(str, mapTpids.get(str), false);

					//设置进度条title
					setReturnmsg(InfoSnippetHelper.getLocalTitleByInfo(infoSnippet));
					// Event -1 tells listeners that returnmsg now holds the source snippet's
					// title, for use as progress text.
					fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorCopyModel.this));

					// A fresh empty snippet is created under the target path for every id, and it
					// replaces the previous one in curInfoSnippet.
					curInfoSnippet = OISEditorProcessor.initInfoSnippet(path);

					//拷贝信息到新建的信息实体,返回临时文件
					List<String> listTempFile = OISEditorProcessor.copyInfoSnippet(infoSnippet, curInfoSnippet);
					//记录临时文件
					if (listTempFile != null && !listTempFile.isEmpty()) {
						// Temporary files collect in listTempFiles, and deleteTempFile runs on
						// every exit path of this iteration.
						listTempFiles.addAll(listTempFile);
					}

					//执行冲突检查
					//策略处理filedata实体
					Map<String, Object> mapdata = new HashMap<String, Object>();
					// The title comes from the new copy, while the version and file format come
					// from the source snippet.
					mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
					mapdata.put("percpath", path);
					mapdata.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(curInfoSnippet));
					mapdata.put("version", InfoSnippetHelper.getVersionByInfo(infoSnippet));
					String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(infoSnippet));
					mapdata.put("filetype", fileType);

					conflict = new ConflictResolutionEx(mapdata);
					conflict.startcheck();

					// 0 means no group, 1 a serial-number group and 2 a version group; a serial
					// group wins when both ids are set.
					int groupType = getGroupType(infoSnippet);

					if (conflict.isConflict()) {
						// modelConflict wraps the offered options and their data. It is used below
						// to test whether a version is unique and is exposed to the UI through
						// getModelConflict.
						modelConflict = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
						// With no group id there is no remembered choice, so every conflict is
						// handed to the user.
						if (groupType == 0) { //无分组ID,阻塞
							block = true;
							fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
						} else if (groupType == 1) { //序列号分组
							ConflictResolutionEx.ResolutionType resolution = getMapSerGroupidResolution().get(infoSnippet.getSerialGroupId());

							if (resolution == null) {
								// For a group that was copied cleanly before, the item is merged
								// into it automatically when MERGE2GROUP is offered, using the
								// serial number given in the merge data.
								if (getMapSerGroupidResolution().containsKey(infoSnippet.getSerialGroupId())) {
									//检查是否有合并选项,有合并,则合并到组中,否则,阻塞给给用户
									if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
										Map<String, Object> data = (Map<String, Object>) conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
										//修改指标节点中的最大序列号
										curInfoSnippet.getMainstruct().put("serialno", data.get("serialno"));
									} else {
										block = true;
										fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
									}

								} else {
									//阻塞
									block = true;
									fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
								}
							} else {
								if (resolution == ResolutionType.IGNORE) { //如果是忽略,阻塞后删除当前临时目录,忽略并不执行次,继续执行下面的信息
									block = true;
									fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
								} else if (resolution == ResolutionType.RENAME || resolution == ResolutionType.COPY) {
									// RENAME or COPY reuses the name stored for this group in
									// mapGroupidRename. getMaxSerialno runs a second check and
									// replaces the conflict field.
									if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) { //合并到分组,设置重命名和最大序列号
										OISEditorTool.setTopicValue(curInfoSnippet, getMapGroupidRename().get(infoSnippet.getSerialGroupId()));
										curInfoSnippet.getMainstruct().put("serialno", getMaxSerialno());
									} else {
										//阻塞
										block = true;
										fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
									}
								} else if (resolution == ResolutionType.MERGE2GROUP) {
									//修改指标节点中的最大序列号
									Map<String, Object> data = (Map<String, Object>) conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
									// The merge data is expected to carry "serialno" for the
									// group's slot.
									curInfoSnippet.getMainstruct().put("serialno", data.get("serialno"));
								} else if (resolution == ResolutionType.VERSION) {
									//更新版本号 获取Rename中的版本号
									Map<String, Object> rename = (Map<String, Object>) conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.RENAME);
									// The proposed version is read from the RENAME data's
									// "conflict" map, so RENAME data must be present even when
									// VERSION was chosen.
									@SuppressWarnings("unchecked")
									HashMap<String, Object> topic = (HashMap<String, Object>) rename.get("conflict");
									//检查版本号是否重复
									String defaultVersion = "";
									// With no proposed version the user must type one, so the
									// thread blocks.
									if (topic.get("version") == null || topic.get("version").toString().isEmpty()) {
										//阻塞界面需要输入版本号
										block = true;
										fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
									} else {
										defaultVersion = topic.get("version").toString();

										//执行版本号冲突检查
										if (!modelConflict.checkVersionConflict(defaultVersion)) {
											// The version is unique, so it is written straight
											// into the copy's main struct.
											curInfoSnippet.getMainstruct().put("version", defaultVersion);
											//重新分配序列号
											if (InfoSnippetHelper.isEnableSerialno(curInfoSnippet.getIstemplate())) {
												// When the template uses serial numbers, the copy's
												// serial number is reset to 0, but only if the
												// struct already has a "serialno" field.
												MainStruct mainstruct = curInfoSnippet.getMainstruct();
												for (String fieldName : mainstruct.getFieldNames()) {
													if (fieldName.equals("serialno")) {
														mainstruct.put(fieldName, Integer.parseInt("0"));
														break;
													}
												}
											}
										} else {
											//版本号重复时,关闭合并、重命名和复制选项
											if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
												// With a duplicate version, merge, rename and copy
												// are switched off so the user can only pick among
												// the remaining options, such as entering another
												// version.
												conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, false);
											}

											if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.RENAME)) {
												conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.RENAME, false);
											}

											if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.COPY)) {
												conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.COPY, false);
											}
											//重复阻塞,需要用户输入其他版本号
											block = true;
											fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
										}
									}
								}
							}

						} else if (groupType == 2) { //版本号分组
							// Mirrors the serial-group logic but is keyed by the version group id
							// and depends on whether VERSION is offered instead of MERGE2GROUP.
							ConflictResolutionEx.ResolutionType resolution = getMapVerGroupidResolution().get(infoSnippet.getVersionGroupId());
							if (resolution == null) {
								if (getMapVerGroupidResolution().containsKey(infoSnippet.getVersionGroupId())) {
									//检查是否有版本号选项,有则更新版本号,否则,阻塞给用户
									if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.VERSION)) {

										//获取Rename中的版本号
										String defaultVersion = "";
										// The same proposed-version lookup and uniqueness check as
										// in the serial branch, without the serial-number reset.
										Map<String, Object> rename = (Map<String, Object>) conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.RENAME);
										@SuppressWarnings("unchecked")
										HashMap<String, Object> topic = (HashMap<String, Object>) rename.get("conflict");
										//检查版本号是否重复
										if (topic.get("version") == null || topic.get("version").toString().isEmpty()) {
											//阻塞界面需要输入版本号
											block = true;
											fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
										} else {
											defaultVersion = topic.get("version").toString();

											//执行版本号冲突检查
											if (!modelConflict.checkVersionConflict(defaultVersion)) {
												curInfoSnippet.getMainstruct().put("version", defaultVersion);
											} else {
												//版本号重复时,关闭合并、重命名和复制选项
												if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
													conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, false);
												}

												if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.RENAME)) {
													conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.RENAME, false);
												}

												if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.COPY)) {
													conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.COPY, false);
												}
												//重复阻塞,需要用户输入其他版本号
												block = true;
												fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
											}
										}

									} else {
										block = true;
										fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
									}
								} else {
									//阻塞
									block = true;
									fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
								}
							} else {
								if (resolution == ResolutionType.IGNORE) { //如果是忽略,阻塞后删除当前临时目录,忽略并不执行次,继续执行下面的信息
									block = true;
									fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
								} else if (resolution == ResolutionType.RENAME || resolution == ResolutionType.COPY) {
									if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.VERSION)) { //版本号,设置重命名和版本号
										// Renames using the stored group name and copies the
										// version from the source snippet's main struct.
										OISEditorTool.setTopicValue(curInfoSnippet, getMapGroupidRename().get(infoSnippet.getVersionGroupId()));
										curInfoSnippet.getMainstruct().put("version", infoSnippet.getMainstruct().get("version"));
									} else {
										//阻塞
										block = true;
										fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
									}
								} else if (resolution == ResolutionType.VERSION) {
									//更新版本号 获取Rename中的版本号
									String defaultVersion = "";
									// Expects RENAME data with a "conflict" map, as in the other
									// VERSION branches.
									Map<String, Object> rename = (Map<String, Object>) conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.RENAME);
									@SuppressWarnings("unchecked")
									HashMap<String, Object> topic = (HashMap<String, Object>) rename.get("conflict");
									//检查版本号是否重复
									if (topic.get("version") == null || topic.get("version").toString().isEmpty()) {
										//阻塞界面需要输入版本号
										block = true;
										fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
									} else {
										defaultVersion = topic.get("version").toString();

										//执行版本号冲突检查
										if (!modelConflict.checkVersionConflict(defaultVersion)) {
											curInfoSnippet.getMainstruct().put("version", defaultVersion);
										} else {
											//版本号重复时,关闭合并、重命名和复制选项
											if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
												conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, false);
											}

											if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.RENAME)) {
												conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.RENAME, false);
											}

											if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.COPY)) {
												conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.COPY, false);
											}
											//重复阻塞,需要用户输入其他版本号
											block = true;
											fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorCopyModel.this));
										}
									}

								} else if (resolution == ResolutionType.MERGE2GROUP) {
									//修改指标节点中的最大序列号
									Map<String, Object> data = (Map<String, Object>) conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
									// Merging into the group takes the merge serial number. When
									// the template enables versions, the version is blanked, but
									// only if the struct has a "version" field.
									curInfoSnippet.getMainstruct().put("serialno", data.get("serialno"));

									//重新分配版本号
									if (InfoSnippetHelper.isEnableVersion(curInfoSnippet.getIstemplate())) {
										MainStruct mainstruct = curInfoSnippet.getMainstruct();
										for (String fieldName : mainstruct.getFieldNames()) {
											if (fieldName.equals("version")) {
												mainstruct.put(fieldName, "");
												break;
											}
										}
									}
								}
							}
						}
					} else {

						if (groupType == 1) { //序列号分组
							// Recording the group with a null choice lets later conflicting items
							// of the same group be resolved automatically. For example, item 1 of
							// group G copies cleanly, giving G→null, and item 2 then merges if
							// MERGE2GROUP is offered.
							getMapSerGroupidResolution().put(infoSnippet.getSerialGroupId(), null);
						} else if (groupType == 2) {
							getMapVerGroupidResolution().put(infoSnippet.getVersionGroupId(), null);
						}
					}

					// Polls once a second until the UI calls setBlock(false). An interrupt is only
					// logged and the wait continues, and stop alone does not end it.
					while (block) { //阻塞,等待用户处理冲突
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex1) {
							log.error(OriLog.logStack(ex1));
						}
					}

					// ignore is cleared here so that the next item is not skipped as well.
					if (ignore) { //忽略,删除临时目录
						deleteTempFile();
						ignore = false;
						continue;
					}

					// A stop that arrives during the wait discards this copy, fires the final
					// event and returns without touching the remaining ids.
					if (!stop) {

						// Every created copy is stamped with ability type "1". A new source
						// object, with its channel also set, is added only when the copy has none.
						if (curInfoSnippet.getSource()==null) {
							InfoSource source = new InfoSource();
							source.setAbilityType("1");
							source.setSrcChannel("OriExplorer");
							curInfoSnippet.setSource(source);
						}else {
							curInfoSnippet.getSource().setAbilityType("1");
						}
						//执行复制
						String copyId = OISEditorProcessor.createInfoSnippet(curInfoSnippet);

						//删除临时目录
						deleteTempFile();
						// An empty or null id is only left unlogged; returncode is not changed.
						if (copyId != null && !copyId.isEmpty()) {
							log.info("Completed CopyInfo");
						}
					} else { //停止删除临时文件
						deleteTempFile();

						log.info("Cancel CopyInfo Success");
						fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorCopyModel.this));
						setStart(false);
						return;

					}

				} catch (Exception ex) {
					// Any exception aborts all remaining ids and sets code -1. The finish event
					// below still fires.
					log.error(OriLog.logStack(ex));
					deleteTempFile();
					setReturncode(-1);
					break;
				}
			}
			// Reached after the last id or after an error; event 1 signals the end of the run.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorCopyModel.this));
			setStart(false);
		}
	}

	/**
	 * 停止复制线程
	 */
	public void stopCopyThread() {
		try {
			log.info("Cancel CopyInfo");
			// Only raises the flag; the thread reacts at its next check. If the thread is blocked,
			// it stays blocked until block is cleared.
			stop = true;
			setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			// Event -2 lets listeners show the waiting message while the current item finishes.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-2, OISEditorCopyModel.this));
		} catch (Exception ex) {
			OriLog.getLogger(OISEditorCopyModel.class).error("catch excepion when stop copy Info.");
			OriLog.getLogger(OISEditorCopyModel.class).error(OriLog.logStack(ex));
		}
	}

	/**
	 * 执行冲突检查
	 */
	private ConflictResolutionEx executeConflict() {
		//策略处理filedata实体
		Map<String, Object> mapdata = new HashMap<String, Object>();
		// Builds the same check input as the thread, but the title, version and format all come
		// from curInfoSnippet. The result is returned without being stored in conflict.
		mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
		mapdata.put("percpath", path);
		mapdata.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(curInfoSnippet));
		mapdata.put("version", InfoSnippetHelper.getVersionByInfo(curInfoSnippet));

		String fileTypeTemp = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(curInfoSnippet));
		mapdata.put("filetype", fileTypeTemp);

		ConflictResolutionEx executeConflict = new ConflictResolutionEx(mapdata);

		executeConflict.startcheck();

		return executeConflict;
	}

	/**
	 * 通过信息简报获取分组类型
	 */
	public int getGroupType(InfoSnippet info) {
		// A non-empty serial group id wins: serial "S1" with version "V1" gives 1, and null serial
		// with version "V1" gives 2.
		if (info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()) { //序列号分组
			return 1;
		} else if (info.getVersionGroupId() != null && !info.getVersionGroupId().isEmpty()) { //版本号分组
			return 2;
		}
		return 0;
	}

	/**
	 * 获取当前组中最大的序列号
	 */
	public int getMaxSerialno() {
		// Re-runs the conflict check for curInfoSnippet and replaces the shared conflict field. It
		// returns the merge data's "serialno", cast to Integer, or 0 when there is no conflict.
		Map<String, Object> mapdata = new HashMap<String, Object>();
		mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
		mapdata.put("percpath", path);
		mapdata.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(curInfoSnippet));
		mapdata.put("version", InfoSnippetHelper.getVersionByInfo(curInfoSnippet));

		String fileTypeCur = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(curInfoSnippet));
		mapdata.put("filetype", fileTypeCur);

		conflict = new ConflictResolutionEx(mapdata);
		conflict.startcheck();
		if (conflict.isConflict()) {
			Map<String, Object> data = (Map<String, Object>) conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
			return (Integer) data.get("serialno");
		}
		return 0;
	}

	/**
	 * 返回序列号分组ID和策略对应关系map
	 */
	public Map<String, ConflictResolutionEx.ResolutionType> getMapSerGroupidResolution() {
		// Created on first use, so callers never get null.
		if (mapSerGroupidResolution == null) {
			mapSerGroupidResolution = new HashMap<String, ConflictResolutionEx.ResolutionType>();
		}

		return mapSerGroupidResolution;
	}

	/**
	 * 返回版本号分组ID和策略对应关系map
	 */
	public Map<String, ConflictResolutionEx.ResolutionType> getMapVerGroupidResolution() {
		if (mapVerGroupidResolution == null) {
			mapVerGroupidResolution = new HashMap<String, ConflictResolutionEx.ResolutionType>();
		}

		return mapVerGroupidResolution;
	}

	/**
	 * 返回,序列号或版本号分组ID和重命名对应关系
	 */
	public Map<String, String> getMapGroupidRename() {
		// One map serves both group kinds, keyed by whichever group id the item has.
		if (mapGroupidRename == null) {
			mapGroupidRename = new HashMap<String, String>();
		}

		return mapGroupidRename;
	}

	public PipsConflictResolveModel getModelConflict() {
		return modelConflict;
	}

	public void setModelConflict(PipsConflictResolveModel modelConflict) {
		this.modelConflict = modelConflict;
	}

	/**
	 * Polled by the UI after event 0 to tell whether the copy thread is waiting.
	 */
	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isIgnore() {
		return ignore;
	}

	/**
	 * Setting true before releasing the wait drops the current item; the thread clears the flag
	 * again.
	 */
	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public boolean isStart() {
		return start;
	}

	/**
	 * Set by the copy thread only, true while run is active.
	 */
	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isStop() {
		return stop;
	}

	/**
	 * Unlike stopCopyThread, this neither sets a message nor fires an event.
	 */
	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public InfoSnippet getCurInfoSnippet() {
		return curInfoSnippet;
	}

	/**
	 * The copy thread overwrites this value at the start of every item.
	 */
	public void setCurInfoSnippet(InfoSnippet curInfoSnippet) {
		this.curInfoSnippet = curInfoSnippet;
	}

	public ConflictResolutionEx getConflict() {
		return conflict;
	}

	/**
	 * Replaced for each item and again inside getMaxSerialno.
	 */
	public void setConflict(ConflictResolutionEx conflict) {
		this.conflict = conflict;
	}
}
