/*
 * Drives an import editor page by reacting to its button commands and handing work to a shared
 * model. Saving one item checks that the title, and for version groups the version, are filled in.
 * It then runs a conflict check against stored data and against items already queued in the
 * model's conflict cache. A clean item is queued and the model advances, while a single-item
 * conflict opens a resolution frame whose choice returns through conflictResolved. The CONTINUE
 * command builds and queues every remaining item on a worker thread, then starts the batch save. A
 * cancel flag that other commands set is checked between items.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsGroupConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Registered both as the page's action listener and as the resolution listener of the single-item
 * conflict frame. Both setModel and setPage must be called before any event arrives, because every
 * handler uses both fields.
 */
public class OISEditorImportController implements ActionListener, ConflictResolvedListener {

	private OISEditorImportPanel page;
	private OISEditorImportModel model;
	private UIAdapterUtil adapter;
	/**
	 * Written by CANCEL_SAVE on the event thread and read by the HandleBeforeContinueSave worker
	 * loops, so it is volatile to make the change visible there. Only setStopContinue clears it
	 * again.
	 */
	private volatile boolean stopContinue = false;
	
	Logger log = OriLog.getLogger(this.getClass());

	public OISEditorImportController() {
		this.adapter = UIAdapterUtil.getInstance();
	}

	public void setModel(OISEditorImportModel model) {
		this.model = model;
	}

	public void setPage(OISEditorImportPanel page) {
		this.page = page;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("NEXTORSAVE_IMPORT")) {
			page.getAnnoViewProxy().close();
			//添加入库
			model.setReturnmsg(adapter.getLocalString("ISEditor_BatchPanel_Tip_Wait"));
			// The page enters saving state before validation, so each early return below calls
			// stopSave to leave it again.
			page.startSave();
			//获取题名
			if (page.getCurTopic().isEmpty()) {
				OISEditorTool.showAlertFrame(page, String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"), InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()), model.getInfoSnippet())));
				page.stopSave();
				return;
			}
			//获取版次
			if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
				if (page.getCurVersion().isEmpty()) {
					OISEditorTool.showAlertFrame(page, String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionNull"), InfoSnippetHelper.getFieldShowName("version", model.getInfoSnippet())));
					page.stopSave();
					return;
				}
			}

			// These keys feed ConflictResolutionEx. Passing the model's conflict cache as
			// "attachCheck" means titles queued earlier in the same batch also count as conflicts,
			// not only stored data.
			Map<String, Object> mapdata = new HashMap<String, Object>();
			mapdata.put("usetype", OISEditorFactory.OISEditorType.IMPORT);
			mapdata.put("percpath", model.getPercpath());
			mapdata.put("localtitle", page.getCurTopic());
			mapdata.put("sergroupid", model.getInfoSnippet().getSerialGroupId());
			mapdata.put("vergroupid", model.getInfoSnippet().getVersionGroupId());
			mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));

			mapdata.put("attachCheck", model.getConflictCache());
			ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);

			conflict.startcheck();

			// Only SINGLE items get an interactive frame, and its choice arrives later in
			// conflictResolved because this controller is the frame's listener. Any other type
			// shows an alert and stops, with no way to resolve.
			if (conflict.isConflict()) {
				if (model.getInfoSnippet().getInfoType() == InfoType.SINGLE) {
					page.getValue_2();
					showISConflictFrame(conflict);
					page.stopSave();
					return;
				} else {
					OISEditorTool.showAlertFrame(page, String.format(adapter.getLocalString("OISEditor_Tip_Conflict_Localtitle"), page.getCurTopic()));
					page.stopSave();
					return;
				}
			} else {
				// Even without a title conflict, a version group item is refused when its version
				// already exists in the group or among queued items.
				if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
					if (!checkVersion(model.getInfoSnippet().getVersionGroupId())) {
						OISEditorTool.showAlertFrame(page, String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionExist"), page.getCurVersion()));
						page.stopSave();
						return;
					}
				}
			}

			// The form is read again and replaces the model's snippet. It is then recorded in the
			// cache under RENAME with the page title, so later items in this batch are checked
			// against it before the model advances.
			InfoSnippet is = page.getValue_2();
			model.setInfoSnippet(is);
			model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, model.getInfoSnippet(), page.getCurTopic());

			model.doNextOrSave();
		} else if (command.equals("CANCEL_IMPORT")) {
			page.getAnnoViewProxy().close();
			//调用入库了继续执行，判断类型
			if (model.getEditorType().equals(OISEditorFactory.OISEditorType.IMPORT_INFO) || model.getEditorType().equals(OISEditorFactory.OISEditorType.SAVEAS)) {
				//-1长度
				if ((model.getIsListParam().size() - 1) <= model.getInfoIndex()) {
					page.doClose();
				} else {
					List<InfoSnippet> list = model.getIsList();
					if (list != null && list.size() > 0) {
						list.remove(model.getInfoSnippet());
					}
					model.doNextOrSave();
				}
			} else if (model.getEditorType().equals(OISEditorFactory.OISEditorType.IMPORT)) {
				if (model.getPathlist().isEmpty()) {
					page.doClose();
				} else {
					List<InfoSnippet> list = model.getIsList();
					if (list != null && list.size() > 0) {
						list.remove(model.getInfoSnippet());
					}
					model.doNextOrSave();
				}
			} else if (model.getEditorType().equals(OISEditorFactory.OISEditorType.LOAD_INFO) || model.getEditorType().equals(OISEditorFactory.OISEditorType.COPY)) {
				if (model.getListLoadIs().isEmpty()) {
					page.doClose();
				} else {
					List<InfoSnippet> list = model.getIsList();
					if (list != null && list.size() > 0) {
						list.remove(model.getInfoSnippet());
					}
					model.doNextOrSave();
				}
			} else if (model.getEditorType().equals(OISEditorFactory.OISEditorType.MOVE)) {
				if (model.getListLoadIs().isEmpty()) {
					page.doClose();
				} else {
					List<InfoSnippet> list = model.getIsList();
					if (list != null && list.size() > 0) {
						list.remove(model.getInfoSnippet());
					}
					// For MOVE, the skipped snippet is also taken out of the delete map that the
					// CONTINUE path fills with addToDeleteMap.
					model.removeFromDeleteMap(model.getInfoSnippet());
					model.doNextOrSave();
				}
			}
		} else if (command.equals("CANCEL_RESOLVE")) {
			// Stops the thread parsing the current file, drops that file's path from the pending
			// list when it is present, and moves on to the next path.
			page.getAnnoViewProxy().close();
			model.stopResolveIsFileThread();

			List<String> pathlist = model.getPathlist();
			if (pathlist.contains(model.getCurpath())) {
				pathlist.remove(model.getCurpath());
			}
			model.doNextOrSave();
		} else if (command.equals("CANCEL_SAVE")) {
			// Setting the flag first makes running CONTINUE loops skip or record the remaining
			// items. The -10 event carries the waiting message. When the model reports no save has
			// started, nothing else is stopped.
			page.getAnnoViewProxy().close();
			this.setStopContinue(true);
			
			model.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			model.fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
			
			if (!model.isStart()) {
				return;
			}
			// Which save thread is stopped follows the model's continue-save flag, which the
			// CONTINUE path sets before it starts its batch thread.
			if (model.isContinueSave()) {
				model.stopContinueSaveImportThread();
			} else { 
				model.stopSaveImportThread();
			}
		} else if(command.equals("CANCEL_SEQUENCESAVE")) {
			page.getAnnoViewProxy().close();
			model.stopSequenceSaveImportThread();
		}else if (command.equals("CANCEL_ALL_IMPORT")) {
			// Closes the page at once without advancing or skipping items one by one.
			page.doClose();
		} else if (command.equals("CONTINUE")){
			startHandleBeforeContinueSaveThread();
		}
	}

	/**
	 * Builds and queues the remaining items off the calling thread, because that work loads or
	 * parses each source in turn. The continue-save flag is set true before handling starts,
	 * although the IMPORT_INFO branch may set it false again.
	 */
	private void startHandleBeforeContinueSaveThread() {
		Runnable runnable = new Runnable(){
			public void run(){
				model.setReturnmsg(adapter.getLocalString("ISEditor_Tip_Handling"));
				model.fireISEditorModelChanged(new ISEditorModelChangeEvent(-9, page));
				model.setContinueSave(true);
				handleBeforeContinueSave();
			}
		};
		Thread thread = new Thread(runnable);
		thread.setName("HandleBeforeContinueSaveThread");
		thread.start();
	}
	
	/**
	 * For IMPORT, LOAD_INFO, COPY and MOVE, the current form is queued first, then one snippet is
	 * built for each remaining source. Afterwards the code either runs the cancel cleanup or
	 * starts the batch save thread. IMPORT_INFO defers to continueSave, possibly after a
	 * confirmation. Any other type reaches default and starts nothing.
	 */
	private void handleBeforeContinueSave() {
		switch (model.getEditorType()) {
			case IMPORT: {
				//获取入库页面数据
				InfoSnippet is = page.getValue_2();
				model.setInfoSnippet(is);
				model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, model.getInfoSnippet(), page.getCurTopic());
			
				InfoSnippet infoSnippet = null;
				
				// The size is re-read on each pass, so this walks whatever the path list holds
				// while the loop runs.
				if (model.getPathlist().size() > 0) {
					for (int i = 0; i < model.getPathlist().size(); i++) {
						String curpath = model.getPathlist().get(i);
						
						// After a cancel, the loop keeps going so that every unprocessed path is
						// recorded as a "cancel" error instead of being silently dropped.
						if (stopContinue) {
							model.addToErrorFilepathList(curpath, "cancel");
							continue;
						}
						
						model.setCurpath(curpath);
						//判断文件类型
						if (model.isSequence()) {
							infoSnippet = model.importFile2Serial("", curpath);
						} else if (model.isVersion()) {
							infoSnippet = model.importFile2Version(curpath);
						} else {
							String exttype = OFileTool.getExtensionName(curpath).toLowerCase();
							if (exttype.equals("is")) {
								infoSnippet = model.resolveIsFile(curpath);
							} else {
								infoSnippet = model.createIsByNormalFile(exttype);
							}
						}
						//添加至待提交列表
						if (infoSnippet != null) {
							model.getIsList().add(infoSnippet);
							model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, infoSnippet, page.getCurTopic());
						}
					}
				}
				
				// On cancel, each queued snippet that has an unstructured-data path is recorded as
				// a "cancel" error. Temp files are then deleted and event 10 is fired, and the
				// batch save is not started.
				if (stopContinue) {
					log.info("Cancel Import HandleBeforeContinueSave Success");
					if (!model.getIsList().isEmpty()) {
						for (int i = 0; i < model.getIsList().size(); i++) {
							UnstruData unstruData = model.getIsList().get(i).getUnstruData();
							if (unstruData != null && unstruData.getPath() != null) {
								model.addToErrorFilepathList(unstruData.getPath(), "cancel");
							}
						}
					}
					model.deleteTempFile();
					model.fireISEditorModelChanged(new ISEditorModelChangeEvent(10, this));
					return;
				}
				//全部添加完成执行批量
				model.startContinueSaveImportThread();
				break;
			}
			
			case IMPORT_INFO: {
				//关闭已经弹出的该问题的提示框
				page.getAnnoViewProxy().close();
				// Decides whether any form after the current one lacks a title, so the user can
				// confirm before those forms are queued.
				boolean existNullTitle = false;
				int infoIndex = model.getInfoIndex();
				// This increment stays local to the scan, because continueSave advances the
				// model's own index itself.
				infoIndex++;
				//获取登记表单列表，即执行leading之后的表单列表
				InfoSnippet info = null;
				String localTitleByInfo = "";
				// Scans from the next form to the end and stops at the first null
				// or empty title.
				for (int i = infoIndex; i < model.getIsListParam().size(); i++) {
					info = model.getIsListParam().get(i);
					localTitleByInfo = InfoSnippetHelper.getLocalTitleByInfo(info);
					if (localTitleByInfo == null || localTitleByInfo.isEmpty()) {
						existNullTitle = true;//当前剩余的表单中存在题名为空的表单
						break;
					}
				}

				if(existNullTitle) {
					//如果题名为空，弹框提示是否继续
					model.setContinueSave(false);
					ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
					// With no parent frame, the dialog gets a null frame class and is not locked
					// to anything.
					OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), parentFrame != null ? parentFrame.getFrameClass() : null,
							adapter.getLocalString("ISEditor_ImportController_Tip_LocaltitleIsNull"),
							OConfirmFrame.ConfirmType.WARN, new boolean[] {true, false, true}) {
						
						@Override
						public void close() {
							super.close();
							if (model.isContinueSave()) {
								continueSave();
							} else {
								page.stopSave();
								page.showEditorPane();
							}
						}
					};
					confirm.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
					// The default Yes handler is replaced so that Yes sets the flag first and then
					// closes, which sends it down the continue path in close().
					confirm.getBtnYes().removeActionListener(confirm);
					confirm.getBtnYes().addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e){
									model.setContinueSave(true);
									confirm.close();
								}
							}
					);

					// When a parent frame exists, the dialog follows its windowed mode and locks
					// that parent while it is open.
					if(null != parentFrame){
						if (parentFrame.isShowInWindow()) {
							confirm.setShowInWindow(true);
						}
						confirm.lockFrame(parentFrame);
					}
					confirm.open();
				}else {
					// With every remaining title filled in, queuing goes ahead without asking.
					continueSave();
				}
				break;
			}
			
			case LOAD_INFO: {
				//获取入库页面数据
				InfoSnippet is = page.getValue_2();
				model.setInfoSnippet(is);
				model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, model.getInfoSnippet(), page.getCurTopic());

				InfoSnippet infoSnippet = null;
				
				// Only the sequence and version modes build a snippet from each loaded entry,
				// using the model's isid.
				if (model.getListLoadIs().size() > 0) {
					for (int i = 0; i < model.getListLoadIs().size(); i++) {
						// Unlike IMPORT, cancelled entries are skipped here without being
						// recorded. Only snippets already queued get "cancel" entries below.
						if (stopContinue) {
							continue;
						}
						if (model.isSequence()) {
							infoSnippet = model.loadSerialnoInfo(model.getIsid(), model.getListLoadIs().get(i));
						} else if (model.isVersion()) {
							infoSnippet = model.loadVersionInfo(model.getIsid(), model.getListLoadIs().get(i));
						} 
						//添加至待提交列表
						if (infoSnippet != null) {
							model.getIsList().add(infoSnippet);
							model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, infoSnippet, page.getCurTopic());
						}
					}
				}
				// Same cancel cleanup as IMPORT: record queued paths, delete temp files, fire
				// event 10, and skip the batch save.
				if (stopContinue) {
					log.info("Cancel LoadInfo HandleBeforeContinueSave Success");
					if (!model.getIsList().isEmpty()) {
						for (int i = 0; i < model.getIsList().size(); i++) {
							UnstruData unstruData = model.getIsList().get(i).getUnstruData();
							if (unstruData != null && unstruData.getPath() != null) {
								model.addToErrorFilepathList(unstruData.getPath(), "cancel");
							}
						}
					}
					model.deleteTempFile();
					model.fireISEditorModelChanged(new ISEditorModelChangeEvent(10, this));
					return;
				}
				//全部添加完成执行批量
				model.startContinueSaveImportThread();
				break;
			}
			
			case COPY : {
				//获取入库页面数据
				InfoSnippet is = page.getValue_2();
				model.setInfoSnippet(is);
				model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, model.getInfoSnippet(), page.getCurTopic());

				InfoSnippet infoSnippet = null;
				
				// Each loaded entry is copied into a new snippet, which is queued and cached like
				// an import.
				if (model.getListLoadIs().size() > 0) {
					for (int i = 0; i < model.getListLoadIs().size(); i++) {
						if (stopContinue) {
							continue;
						}
						infoSnippet = model.copyInfo(model.getListLoadIs().get(i));
						//添加至待提交列表
						if (infoSnippet != null) {
							model.getIsList().add(infoSnippet);
							model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, infoSnippet, page.getCurTopic());
						}
					}
				}
				if (stopContinue) {
					log.info("Cancel Copy HandleBeforeContinueSave Success");
					if (!model.getIsList().isEmpty()) {
						for (int i = 0; i < model.getIsList().size(); i++) {
							UnstruData unstruData = model.getIsList().get(i).getUnstruData();
							if (unstruData != null && unstruData.getPath() != null) {
								model.addToErrorFilepathList(unstruData.getPath(), "cancel");
							}
						}
					}
					model.deleteTempFile();
					model.fireISEditorModelChanged(new ISEditorModelChangeEvent(10, this));
					return;
				}
				//全部添加完成执行批量
				model.startContinueSaveImportThread();
				break;
			}
			
			case MOVE : {
				//获取入库页面数据
				InfoSnippet is = page.getValue_2();
				model.setInfoSnippet(is);
				model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, model.getInfoSnippet(), page.getCurTopic());

				InfoSnippet infoSnippet = null;
				
				// Each moved snippet is paired with its source entry in the delete map before it
				// is queued. CANCEL_IMPORT undoes that pairing for a skipped item.
				if (model.getListLoadIs().size() > 0) {
					for (int i = 0; i < model.getListLoadIs().size(); i++) {
						if (stopContinue) {
							continue;
						}
						infoSnippet = model.moveInfo(model.getListLoadIs().get(i));
						//添加至待提交列表
						if (infoSnippet != null) {
							model.addToDeleteMap(infoSnippet, model.getListLoadIs().get(i));
							model.getIsList().add(infoSnippet);
							model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, infoSnippet, page.getCurTopic());
						}
					}
				}
				if (stopContinue) {
					log.info("Cancel Move HandleBeforeContinueSave Success");
					if (!model.getIsList().isEmpty()) {
						for (int i = 0; i < model.getIsList().size(); i++) {
							UnstruData unstruData = model.getIsList().get(i).getUnstruData();
							if (unstruData != null && unstruData.getPath() != null) {
								model.addToErrorFilepathList(unstruData.getPath(), "cancel");
							}
						}
					}
					model.deleteTempFile();
					model.fireISEditorModelChanged(new ISEditorModelChangeEvent(10, this));
					return;
				}
				//全部添加完成执行批量
				model.startContinueSaveImportThread();
				break;
			}
			// Types without a branch here queue nothing and start no save.
			default:
				break;
		}
	}

	/**
	 * Queues the current form and then every later form from the parameter list. The model's index
	 * is advanced first. For example, with index 0 and 4 forms, the index becomes 1 and forms 1, 2
	 * and 3 are queued. It runs on the worker thread or from the confirmation dialog's close.
	 */
	private void continueSave() {
		//获取入库页面数据
		InfoSnippet is = page.getValue_2();
		model.setInfoSnippet(is);
		model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, model.getInfoSnippet(), page.getCurTopic());

		int infoIndex = model.getInfoIndex();
		infoIndex++;
		model.setInfoIndex(infoIndex);
		//获取登记表单列表，即执行leading之后的表单列表
		//从下一个开始，通过getInfoIndex方法得到的，已经执行++操作，所以无需再次++
		for (int i = model.getInfoIndex(); i < model.getIsListParam().size(); i++) {
			// After a cancel, the remaining forms are skipped without being queued, and the
			// cleanup below records the queued ones.
			if (stopContinue) {
				continue;
			}
			model.getIsList().add(model.getIsListParam().get(i));
			model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, model.getIsListParam().get(i), page.getCurTopic());
		}

		// Same cleanup as the other branches: queued paths recorded as cancelled, temp files
		// removed, event 10 fired, and no batch save.
		if (stopContinue) {
			log.info("Cancel Move HandleBeforeContinueSave Success");
			if (!model.getIsList().isEmpty()) {
				for (int i = 0; i < model.getIsList().size(); i++) {
					UnstruData unstruData = model.getIsList().get(i).getUnstruData();
					if (unstruData != null && unstruData.getPath() != null) {
						model.addToErrorFilepathList(unstruData.getPath(), "cancel");
					}
				}
			}
			model.deleteTempFile();
			model.fireISEditorModelChanged(new ISEditorModelChangeEvent(10, this));
			return;
		}
		model.startContinueSaveImportThread();
	}
	
	/**
	 * Returns false when the page's version equals a version already stored in the given version
	 * group for this node, or the version of a queued RENAME entry in the same group. Returns true
	 * otherwise.
	 */
	private boolean checkVersion(String vergroupid) {
		String curversion = page.getCurVersion();
		
		//判断同组版次是否重复
		List<InfoSelect> lookISLists = OISEditorProcessor.selectInfoFromCache(model.getInfoSnippet().getNodeid(), "", vergroupid);
		// Entries with a null or empty version are skipped, so they never count as duplicates.
		if (lookISLists != null && lookISLists.size() > 0) {
			for (int i = 0; i < lookISLists.size(); i++) {
				InfoSelect view = lookISLists.get(i);
				String objver = view.getVersion();
				if (objver != null && !objver.toString().isEmpty()) {
					if (curversion.equals(objver.toString())) {
						return false;
					}
				}
			}
		}
		
		//判断待提交组内版次是否重复
		Map<ConflictResolutionEx.ResolutionType, List<Object>> conflictCache = model.getConflictCache();
		if (conflictCache != null) {
			List<Object> cacheInfos = conflictCache.get(ConflictResolutionEx.ResolutionType.RENAME);
			
			// With no RENAME list, nothing is queued yet, so only the stored group matters.
			if (cacheInfos == null || conflictCache.isEmpty()) {
				return true;
			}
			
			for (int i = 0; i < cacheInfos.size(); i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> cache = (HashMap<String, Object>) cacheInfos.get(i);
				Object objVergroupid = cache.get("vergroupid");
				if (objVergroupid != null) {
					if (vergroupid.equals(objVergroupid.toString())) {
						// When the group id matches, the entry is expected to carry a "version"
						// value.
						if (curversion.equals(cache.get("version").toString())) {
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * 单表单冲突时显示 
	 */
	public void showISConflictFrame(ConflictResolutionEx conflict) {
		//显示冲突界面
		PipsConflictResolveModel modelConflict = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
		// The resolve model is built from the check's type and data maps, and the single-item flag
		// is passed on so the panel can reflect it.
		modelConflict.setIsConflictSingleInfo(conflict.isConflictSingleInfo());
		OConflictResolvePanel panel = new OConflictResolvePanel(modelConflict);
		// Choices from this frame come back to conflictResolved below, which queues the item or
		// skips it and advances.
		panel.addConflictResolvedListener(this);//添加事件

		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		// The frame takes its class and icon from the page's parent frame and follows its windowed
		// mode, and that parent is locked after opening.
		frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
		if (parent.isShowInWindow()) {
			frame.setShowInWindow(true);
		}

		frame.open();
		frame.lockFrame(parent);
	}

	/**
	 * 单表单冲突时显示继续保存时显示界面
	 */
	public void showISConflictFrame4ContinueSave(ConflictResolutionEx conflict) {
		//显示冲突界面
		PipsConflictResolveModel modelConflict = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
		// Used during continue saving. The listener edits only the model's current snippet and its
		// block and ignore flags, and never advances the model itself.
		modelConflict.setIsConflictSingleInfo(conflict.isConflictSingleInfo());
		OConflictResolvePanel panel = new OConflictResolvePanel(modelConflict);
		panel.addConflictResolvedListener(new ConflictResolvedListener() {
			
			@Override
			public void conflictResolved(ConflictResolvedEvent event) {
				ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
				Object value = event.getValue();
				// A null type means the frame was closed. That is handled like IGNORE, with the
				// cancel message sent as event -1.
				if (resolutionType == null) {
					//点击叉，忽略设置成功，进度终止
					model.setReturnmsg(adapter.getLocalString("ISEditor_OISEditorCopyController_Tip_GancelCopy"));
					model.fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorImportController.this));
					model.setBlock(false);
					model.setIgnore(true);
					return;
				}
				if (resolutionType.equals(ConflictResolutionEx.ResolutionType.IGNORE)) {
					model.setReturnmsg(adapter.getLocalString("ISEditor_OISEditorCopyController_Tip_GancelCopy"));
					model.fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorImportController.this));
					model.setBlock(false);
					model.setIgnore(true);
				} else {
					@SuppressWarnings("unchecked")
					Map<String, Object> mapdata = (Map<String, Object>) value;
					InfoSnippet info = model.getInfoSnippet();
					// Both RENAME and COPY replace the snippet's title with the "localtitle" value
					// chosen in the frame.
					if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME) || resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {
						OISEditorTool.setTopicValue(model.getInfoSnippet(), mapdata.get("localtitle"));
					} else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COVER)) {
						//执行删除信息库
						String delisid = (String) mapdata.get("coverid");
						// COVER deletes the existing snippet named by "coverid", passing true, so
						// the new one can take its place.
						OISEditorProcessor.deleteInfoSnippet(delisid, true);
					} else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
						//设置序系号
						MainStruct maincontent = info.getMainstruct();
						// MERGE2GROUP stores the chosen serial number in the snippet's main
						// structure before the serial group is set.
						maincontent.put("serialno", mapdata.get("serialno"));
						//获取同步组
						Object objSergroupid = mapdata.get("sergroupid");
						// With no group chosen, a default serial group is created from the snippet
						// named by "infoid_ser". A null result leaves the snippet's group id as it
						// was.
						if (objSergroupid == null) {
							//处理用户没有拖拽时的默认同步组
							String infoidSer = mapdata.get("infoid_ser").toString();
							InfoSnippet infoSer = OISEditorProcessor.getInfoSnippet(infoidSer, "", false);
							String defaultSerialGroup = OISEditorProcessor.createDefaultSerialGroup(infoSer);
							if (defaultSerialGroup != null) {
								info.setSerialGroupId(defaultSerialGroup);
							}
						} else {
							info.setSerialGroupId(objSergroupid.toString());
						}
					} else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
						//设置版次值
						MainStruct maincontent = info.getMainstruct();
						// VERSION works like MERGE2GROUP, but with the version value, the
						// "infoid_ver" snippet and a default version group.
						maincontent.put("version", mapdata.get("version"));//版次
						Object objVergroupid = mapdata.get("vergroupid");
						if (objVergroupid == null) {
							//处理用户没有拖拽时的默认版本组
							String infoidVer = mapdata.get("infoid_ver").toString();
							InfoSnippet infoVer = OISEditorProcessor.getInfoSnippet(infoidVer, "", false);
							String defaultVerGroup = OISEditorProcessor.createDefaultVersionGroup(infoVer);
							if (defaultVerGroup != null) {
								info.setVersionGroupId(defaultVerGroup);
							}
						} else {
							info.setVersionGroupId(objVergroupid.toString());
						}
					}
					
					// Clears the block flag with ignore false, so the item counts as resolved
					// rather than skipped.
					model.setBlock(false);
					model.setIgnore(false);
				}
			}
		});

		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
		if (parent.isShowInWindow()) {
			frame.setShowInWindow(true);
		}

		frame.open();
		frame.lockFrame(parent);
	}
	
	/**
	 * 题名为组时，显示冲突列表
	 */
	public void showConflictFrame4Group(ConflictResolutionEx conflict) {
		//显示冲突界面
		PipsGroupConflictResolveModel modelConflict = new PipsGroupConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
		
		// Group conflicts use the group resolve model, and the listener only changes the model's
		// current group name and its block and ignore flags.
		OConflictResolvePanel panel = new OConflictResolvePanel(modelConflict);
		panel.addConflictResolvedListener(new ConflictResolvedListener() {
			@Override
			public void conflictResolved(ConflictResolvedEvent event) {
				ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
				Object value = event.getValue();
				// A closed frame is treated like IGNORE: the block is cleared and ignore is set.
				if (resolutionType == null) {
					//点击叉，忽略设置成功，进度终止
					model.setBlock(false);
					model.setIgnore(true);
					return;
				}
				if (resolutionType.equals(ConflictResolutionEx.ResolutionType.IGNORE)) {
					model.setBlock(false);
					model.setIgnore(true);
				} else {
					//重置数据源
					@SuppressWarnings("unchecked")
					Map<String, Object> mapdata = (Map<String, Object>) value;
					if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME) || resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {
						// RENAME and COPY both rename the group to the chosen "localtitle". Other
						// choices just unblock with ignore false.
						model.setCurGroupName(mapdata.get("localtitle").toString());
					}
					model.setBlock(false);
					model.setIgnore(false);
				}
			}
		});

		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
		if (parent.isShowInWindow()) {
			frame.setShowInWindow(true);
		}

		frame.open();
		frame.lockFrame(parent);
	}

	@Override
	public void conflictResolved(ConflictResolvedEvent event) {
		// A null type, when the frame was closed, does nothing here. The page had already left
		// saving state before the frame opened.
		if (event.getResolutionType() != null) {
			if (event.getResolutionType().equals(ConflictResolutionEx.ResolutionType.IGNORE)) {
				// IGNORE drops the current item from the pending list, if it was queued there.
				model.getIsList().remove(model.getInfoSnippet());
				model.doNextOrSave();
				return;
			} else {
				//获取入库此页面及提取页面数据
				InfoSnippet is = page.getValue_2();
				// The form is read again before the chosen resolution is attached to the snippet.
				// The snippet is then cached under that resolution type with the frame's value,
				// not the page title.
				model.setInfoSnippet(is);
				
				ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
				Object value = event.getValue();
				
				model.addResolution(model.getInfoSnippet(), resolutionType, value);
				
				//填充导入界面并添加至缓存
				model.addToConflictCache(resolutionType, model.getInfoSnippet(), value);
				
				model.doNextOrSave();
			}
		}
	}

	public boolean isStopContinue() {
		return stopContinue;
	}

	public void setStopContinue(boolean stopContinue) {
		this.stopContinue = stopContinue;
	}
	
	/**
	 * 根据循环类型和时间确定的时间跨度的联系
	 */
	@SuppressWarnings("unused")
	private boolean checkCycleTypeAndTimeScopeRelation(InfoSnippet info) {
		// Returns true and shows an alert only when the full path list contains the checked string
		// and the span from procstarttime to procendtime is at least one cycle. For example, type
		// "3-x" gives a week of 604,800,000 ms, and an 8-day span returns true. Type "1" returns
		// false.
		boolean ret = false;
		if (info.getFullpathList().contains("2005")) {
			Object cycletype = page.getMainContentPanel().getCompByFieldname("cycle_type").getValue();
			if (cycletype != null && cycletype instanceof String) {
				String type = (String) cycletype;
				if (type == null || type.equals("1")) {
					return ret;
				}
				
				Date start = (Date) page.getMainContentPanel().getCompByFieldname("procstarttime").getValue();
				Date end = (Date) page.getMainContentPanel().getCompByFieldname("procendtime").getValue();
				
				String[] arrType = type.split("-");
				if (arrType == null || arrType.length < 1) {
					return ret;
				}
				String _type = arrType[0];
				
				long scope = end.getTime() - start.getTime();
				
				long daytime = 1000 * 60 * 60 * 24;
				// Cycle codes not listed below keep a span of one day.
				long typescope = daytime;
				
				if (_type.equals("3")) { //Week
					typescope = 7 * daytime;
				} else if (_type.equals("4")) { //Fortnight
					typescope = 14 * daytime;
				} else if (_type.equals("5")) { //Moon
					typescope = 30 * daytime;
				} else if (_type.equals("6")) { //Season
					typescope = 90 * daytime;
				} else if (_type.equals("7")) { //Semi-annual
					// Half a year is 365 days times 86,400,000 ms divided by 2, which is
					// 15,768,000,000 ms. The long day value keeps the product from overflowing
					// int.
					typescope = 365 * daytime / 2;
				} else if (_type.equals("8")) { //AnnualRing
					typescope = 365 * daytime;
				} 
				
				if (typescope != 0 && scope >= typescope) {
					ret = true;
					showAlertDialogWithRemark(adapter.getLocalString("ConflictResolveDialog_Tip_Cycle"), 
							adapter.getLocalString("ConflictResolveDialog_Tip_Cycle_Remark"), FrameUtil.getParentFrame(page));
				}
			}
		}
		return ret;
	}

	public static void showAlertDialogWithRemark(String content, String remark, OBaseFrame pane) {
		// The target frame must be non-null, since its class and windowed mode are read. The alert
		// is sized from the global simple-dialog size.
		ONormalFrame alertframe = new ONormalFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), pane.getFrameClass(), true, new boolean[] {false, false, true});
		alertframe.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
		alertframe.setFrameIconShowed(false);
		alertframe.setMaximizable(false);
		alertframe.setIconifiable(false);
		
		final JPanel workPane = new JPanel(new BorderLayout());//创建工作区面板
		
		JPanel northPane = new JPanel();
		northPane.setOpaque(true);
		northPane.setBackground(Color.WHITE);
		// These strip heights are fractions of the frame height, so setSize above must come first:
		// one ninth for the top strip and one third for the remark.
		northPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 9));
  		
		JLabel contentPane = new JLabel();
		contentPane.setIconTextGap(20);
		contentPane.setOpaque(true);
		contentPane.setBackground(Color.WHITE);
		contentPane.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
		contentPane.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/dialog/warning.png")));
		contentPane.setText(content);
		alertframe.getContentPane().remove(contentPane);
			
		JTextArea remarkPane = new JTextArea(remark);
		remarkPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 3));
		remarkPane.setMargin(new Insets(20, 50, 0, 40));
		// A disabled area cannot be edited, and it draws the remark in the grey disabled text
		// colour set below.
		remarkPane.setEnabled(false);
		remarkPane.setLineWrap(true);
		remarkPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT"));
		remarkPane.setDisabledTextColor(UIAdapterUtil.getInstance().getLocalColor("TIP_GRAY"));
		
		//将各面板添加至工作区面板
		workPane.add(northPane, BorderLayout.NORTH);
		workPane.add(contentPane, BorderLayout.CENTER);
		workPane.add(remarkPane, BorderLayout.SOUTH);
		
		alertframe.setWorkPane(workPane);
		if (pane.isShowInWindow()) {
			alertframe.setShowInWindow(true);
		}
		
		alertframe.open(2);
		// The alert locks the given frame while it is shown.
		alertframe.lockFrame(pane);
	}

}
