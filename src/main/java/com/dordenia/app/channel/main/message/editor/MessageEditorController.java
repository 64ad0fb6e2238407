/*
 * Handles the actions of one message editor pane: cancelling, saving a draft, sending, switching
 * the sending account, and adding or removing attachments. Each message action first copies the
 * pane's edits into the MessageEditorModel taken from the pane. It then either shows a confirm or
 * alert frame, or queues work on FixedThreadPool, and ends by asking the cached ChannelAppModel to
 * remove the edit entry for the model's source message. Attachments come from two pickers. Local
 * or phone files are copied into ChannelAppFileUtil's save path. Info snippets are exported there
 * in a chosen format on a worker thread, then added to the model, and the pane's list is refreshed
 * on the Swing thread.
 */
package com.dordenia.app.channel.main.message.editor;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.main.message.send.MessageSendProgress;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelAppFileUtil;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow.ChooseDataType;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Serves as the action, item and attachment listener for one editor pane; its only state is the
 * pane, its model, a shared UI adapter and the last confirm frame created.
 */
public class MessageEditorController implements ActionListener, ItemListener, FileAttachmentListener{
	private MessageEditorPane editor;
	private MessageEditorModel model;
	private UIAdapterUtil adapterUtil;
	/**
	 * Holds the most recently created confirm frame; the anonymous button listeners close whatever
	 * frame is stored here at the moment they run.
	 */
	private ONormalFrame tempFrame;
	/**
	 * Works on the model object the pane returns, so changes made here are seen through the pane's
	 * own getModel.
	 */
	public MessageEditorController(MessageEditorPane editor){
		this.editor = editor;
		this.model = editor.getModel();
		adapterUtil = UIAdapterUtil.getInstance();
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are matched by plain string equality in separate if blocks, so an unknown
		// command falls through with no effect.
		if (e.getActionCommand().equals("addLocal")) {
			addAttachment();
		}
		if (e.getActionCommand().equals("addIS")) {
			addAttachment_IS();
		}
		if (e.getActionCommand().equals("cancelEdit")) {
			// The pane's field values are pulled into the model before requireMessageData, and
			// cancel, saveDraft and checkAttachAndsend all keep this order.
			editor.getEditedValue();
			model.requireMessageData();
			// When checkNeedSave is false, the edit entry is removed at once with no prompt and no
			// backup.
			if (model.checkNeedSave()) {
				tempFrame = new OConfirmFrame(adapterUtil.getLocalString("Channel_Alert_Title"),null,
						adapterUtil.getLocalString("Channel_EditMsg_IsSaveMsg"),ConfirmType.CONFIRM,
						new boolean[]{true,true,false});
				tempFrame.getBtnYes().setText(adapterUtil.getLocalString("Channel_EditMsg_Yes"));
				// Yes saves: the backup is queued on a pool thread while the edit entry is removed
				// right away on the calling thread, so removal does not wait for the backup.
				tempFrame.getBtnYes().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						tempFrame.close();
						FixedThreadPool.getInstance().execute(new Runnable() {
							
							@Override
							public void run() {
								ChannelProcessor.backOutMessage(model.getMessage());
								
							}
						});
						ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(model.getSrcMessage());
					}
				});
				tempFrame.getBtnNo().setText(adapterUtil.getLocalString("Channel_EditMsg_No"));
				// No discards the changes: the edit entry is removed without any backup.
				tempFrame.getBtnNo().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						tempFrame.close();
						ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(model.getSrcMessage());
						
					}
				});
				ChannelShowUtil.showFrameInApp(tempFrame);
			} else {
				ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(model.getSrcMessage());
			}
		}
		if (e.getActionCommand().equals("saveDraft")) {
			// Saving a draft does the same backup and removal as the Yes branch of cancel, but
			// with no prompt.
			editor.getEditedValue();
			model.requireMessageData();
			FixedThreadPool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					ChannelProcessor.backOutMessage(model.getMessage());
					
				}
			});
			ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(model.getSrcMessage());
		}
		if (e.getActionCommand().equals("sendMail")) {
			editor.getEditedValue();
			// Send checks run in order, and the first failure shows a warning and returns: no
			// recipients, then bad addresses, then an empty subject.
			if (model.getToContactItems().isEmpty()) {
				OAlertFrame alertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"),null,
						adapterUtil.getLocalString("Channel_EditMsg_NoToaddr"),ConfirmType.WARN);
				ChannelShowUtil.showFrameInApp(alertFrame);
				return;
			}
			String errAddr = model.getErrAddr();
			// An empty result means every address passed; otherwise the text is inserted into the
			// localized message through String.format.
			if (!errAddr.isEmpty()) {
				OAlertFrame alertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"),null,
						String.format(adapterUtil.getLocalString("Channel_EditMsg_AddrError"),errAddr),ConfirmType.WARN);
				ChannelShowUtil.showFrameInApp(alertFrame);
				return;
			}
			// Only the Yes button gets a listener here, so sending with an empty subject continues
			// only from that button.
			if (model.getMessage().getSubject().isEmpty()) {
				tempFrame = new OConfirmFrame(adapterUtil.getLocalString("Channel_Alert_Title"),null,
						adapterUtil.getLocalString("Channel_EditMsg_NoSbuject"),ConfirmType.CONFIRM,
						new boolean[]{true,true,false});
				tempFrame.getBtnYes().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						tempFrame.close();
						// The default subject is written straight onto the model's message before
						// the attachment check and send go on.
						model.getMessage().setSubject(adapterUtil.getLocalString("Channel_EditMsg_DefaultSubject"));
						checkAttachAndsend();
					}
				});
				ChannelShowUtil.showFrameInApp(tempFrame);
			} else {
				checkAttachAndsend();
			}
		}
	}
	
	/**
	 * Rebuilds the message data, then asks for confirmation when checkInputInAttach returns true;
	 * only the Yes button leads on to send.
	 */
	private void checkAttachAndsend() {
		model.requireMessageData();
		if (model.checkInputInAttach()) {
			tempFrame = new OConfirmFrame(adapterUtil.getLocalString("Channel_Alert_Title"),null,
					adapterUtil.getLocalString("Channel_EditMsg_NoAttcah"),ConfirmType.CONFIRM,
					new boolean[]{true,true,false});
			tempFrame.getBtnYes().addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					tempFrame.close();
					send();
					
				}
			});
			ChannelShowUtil.showFrameInApp(tempFrame);
		} else {
			send();
		}
	}
	
	private void send(){
		// The progress frame opens before the work is queued, so it is already showing while the
		// pool thread backs up and sends.
		new MessageSendProgress(model.getSender(), model.getMessage(), true, true).open();
		FixedThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				//先备份备份，保存最新状态
				ChannelProcessor.backOutMessage(model.getMessage());			
				//再发送
				ChannelProcessor.sendMessage(model.getMessage(), true);
				
			}
		});
		//发送后，删除备份记录、关闭编写器
		ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(model.getSrcMessage());
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Swing also fires DESELECTED for the previous item, so only SELECTED is handled and the
		// sender is updated once per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			model.setAccountName(e.getItem().toString());
			editor.updateSender();
		}
	}

	@Override
	public void fileAttachChange(FileAttachmentEvent event) {
		// Delete and empty both remove only the single item carried by the event; other operation
		// types, or an event with no item, leave the model unchanged.
		if ((event.getOperType().equals(FileAttachmentEvent.FILEATTACH_OPER.ATTCAH_DELETE) 
				|| event.getOperType().equals(FileAttachmentEvent.FILEATTACH_OPER.ATTACH_EMPTY)) 
				&& event.getOperItem() != null) {
			model.removeAttachItem(event.getOperItem());
			editor.refreshAttachments();
		}
		
	}
	
	/**
	 * Builds a multi-select file picker; its completion callback checks the total size, copies
	 * every file into the save path, and adds either all of the files or none of them.
	 */
	private void addAttachment(){
		OLocalSelectFilesWindow fileChose = new OLocalSelectFilesWindow(UIAdapterUtil.getInstance().
				getLocalString("Channel_EditMsg_SelectAtt"));
		fileChose.setIsHasCheckBox(false);
		fileChose.setMultipleChoice(true);
		fileChose.setIsHasSearchBox(true);
		fileChose.setChooseDataType(ChooseDataType.FILE);
		fileChose.naviToDefaultPath();
		fileChose.addWindowListener(new OLocalSelectFilesWindowListener() {
			
			@Override
			public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
				List<FileItem> fileItems = olsfwe.getFiles();
				List<String> filePathes = new ArrayList<String>();
				List<FileAttachURIItem> attachURIItems = new ArrayList<FileAttachURIItem>();
				boolean sizeAllow = true;
				boolean fileGet = true;
				// The size check runs once on the sum, before any copy. For example, files of 3 MB
				// and 5 MB are checked as 8 MB, so an oversize selection copies nothing.
				long fileSizeSum = 0;
				for (FileItem fileItem : fileItems) {
					fileSizeSum += fileItem.getSize().longValue();
				}
				if (!model.checkAttachSize(fileSizeSum)) {
					sizeAllow = false;
				}
				if (sizeAllow) {
					for (FileItem fileItem : fileItems) {
						File file = fileItem.getFile();
						// Phone files are first copied from the device into the save path, and the
						// first returned path becomes the file to attach.
						if (fileItem.getSource().equals(DataSource.Phone)) {
							try {
								FileItemManager manager = new FileItemManager();
								List<FileItem> items = new ArrayList<FileItem>();
								items.add(fileItem);
								String tempDir = ChannelAppFileUtil.getSavePath();
								filePathes = manager.copyFilesFromDevice(items, tempDir);
								file = new File(filePathes.get(0));
								if (filePathes == null || !file.exists()) {
									fileGet = false;
									break;
								}
							} catch (Exception e) {
								OriLog.getLogger(this.getClass()).error(e);
								fileGet = false;
								break;
							}
						} else {
							try {
								// Local files are also copied into the save path under their own
								// name, in a numbered subfolder when that name is taken.
								File saveFile = ChannelAppFileUtil.uniqueSaveFile(file.getName());
								OFileTool.copyFile(file, saveFile);
								file = saveFile;
							} catch (Exception e) {
								OriLog.getLogger(this.getClass()).error(e);
								fileGet = false;
								break;
							}
							//不论哪存在本地，都需要复制到发件箱附件同样的结构下面。
						}
						// A failure in either branch stops the loop; files copied before it stay
						// in the save path, but nothing is added to the model.
						if (!file.isFile() || !file.exists()) {
							fileGet = false;
							break;
						}
						// Local attachments carry the copy's URI, name and length, with false and
						// two empty strings. Snippet exports below fill those last two values with
						// the id and a format flag.
						attachURIItems.add(new FileAttachURIItem(file.toURI().toString(), file.getName(), file.length(),
								false,"",""));
					}
					if (!fileGet) {
						OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, 
								adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Load_Fail"), ConfirmType.WARN);
						ChannelShowUtil.showFrameInApp(oAlertFrame);
						return;
					}
					// Items are added in one call, only after every selected file was copied and
					// checked.
					model.addAttachItems(attachURIItems);
					editor.refreshAttachments();
				} else {
					OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, 
							adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Size_Error"), ConfirmType.WARN);
					ChannelShowUtil.showFrameInApp(oAlertFrame);
				}
			}
		});
		ChannelShowUtil.showFrameInApp(fileChose);
	}
	
	/**
	 * Opens the snippet picker. After a selection it checks the size, then shows a format frame
	 * that either returns to the picker or starts exportInfoToLocal.
	 */
	private void addAttachment_IS(){
		String treePath = "[1]";
		OPipsSelectFilesWindow exFileWin = new OPipsSelectFilesWindow(
				UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_SelectIs"), 
				OISEditorProcessor.getDefaultPercPath(), 1, 
				UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_FileNameLabel"),
				true, "", 
				UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Next"),
				false, false, "", true, true);
		exFileWin.setTreePath(treePath);
		exFileWin.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
		exFileWin.setFrameClass("ChannelIFrame");
		exFileWin.addListeners(new OPipsSelectFilesWindowListener() {
			@Override
			public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
				// Builds two results from the selection: the raw id list, and a map from each
				// single id to its timeperiod text. transferIsids then splits combined ids and
				// drops duplicates, so lookups in the map use single ids.
				List<String> ids = getInfoSnippetIDAppend((List) opsfwe.getInfors());
				HashMap<String,String> mapTpids = getInfoTpidAppend((List) opsfwe.getInfors());
				ids = transferIsids(ids);
				
				//判断附件是 我的资料夹还是 共享资料夹中的是否有超过限制大小的
				long fileSizeSum = 0;
				// Size is added up only for snippets whose template enables unstructured data,
				// using their dsize value. It is checked after each addition, so the first total
				// over the limit stops with a warning; snippets that cannot be loaded are skipped.
				for (String isid : ids) {
					InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, mapTpids.get(isid), false);
					if (infoSnippet == null) {
						//暂存箱中已经没有这个资料夹了。
						continue;
					}
					boolean isEnableUnsc = InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate());
					if (isEnableUnsc) {
						fileSizeSum += (long)infoSnippet.getMainstruct().get("dsize");
						if (!model.checkAttachSize(fileSizeSum)) {
							OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, 
									adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Size_Error"), ConfirmType.WARN);
							ChannelShowUtil.showFrameInApp(oAlertFrame);
							return;
						}
					}
				}
				// Final copies are made for use inside the anonymous listeners below.
				final List<String> resultIds = ids;
				final HashMap<String,String> resultMapTpid = mapTpids;
				
				String filetype = "";
				// More than one id sends the fixed type "org" to the format frame; a single id
				// sends its dformat property, or an empty string when that property is absent.
				if (ids.size() > 1) {
					filetype = "org";
				} else {
					InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(ids.get(0), "", false);
					Object objDformat = infoSnippet.getProperty().get("dformat");
					if (objDformat == null) {
						filetype = "";
					} else {
						filetype = objDformat.toString();
					}
				}
				
				final ChooseExportFormatFrame chooseFormatframe = new ChooseExportFormatFrame(
						UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Format"),
						UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Format_RadioButton"), filetype);
				chooseFormatframe.setTitle(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Format_Title"));
				
				if (chooseFormatframe.getBtnNo() != null) {
					chooseFormatframe.getBtnNo().setText(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Add"));
				}
				// Yes closes the format frame and shows the snippet picker again, so the user can
				// change the selection.
				chooseFormatframe.getBtnYes().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						chooseFormatframe.close();
						if (exFileWin != null) {
							ChannelShowUtil.showFrameInApp(exFileWin);
						}
					}
				});
				// The No button, relabelled above as the add action, reads the format choice
				// before closing the frame and then starts the export with it.
				chooseFormatframe.getBtnNo().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
						chooseFormatframe.close();
						exportInfoToLocal(resultIds, resultMapTpid, dordeniaFormat);
					}
				});
				chooseFormatframe.open();
				// Both the format frame and the picker lock the cached ChannelIFrame while they
				// are open.
				chooseFormatframe.lockFrame((OBaseFrame)ChannelCache.getClassSingle(ChannelIFrame.class));
			}
		});
		exFileWin.open();
		exFileWin.lockFrame((OBaseFrame)ChannelCache.getClassSingle(ChannelIFrame.class));
	}
	
	/**
	 * 获取ids的列表
	 * 
	 * @param items
	 * @return
	 */
	private List<String> getInfoSnippetIDAppend(List<IsView> items) {
		// Combined comma-joined ids are kept as they are here; splitting happens later in
		// transferIsids.
		List<String> idlist = new ArrayList<String>();
		for (IsView item : items) {
			idlist.add(item.getId());
		}
		return idlist;
	}
	
	/**
	 * 获取tpid的列表
	 * 
	 * @param items
	 * @return
	 */
	private HashMap<String,String> getInfoTpidAppend(List<IsView> items) {
		HashMap<String,String> map = new HashMap<>();
		for (IsView item : items) {
			String id = item.getId();
			// String concatenation turns a missing timeperiod into the text "null", not into null.
			String tpid = item.get("timeperiod")+"";
			//处理组合
			if (id.contains(",")) {
				// Empty parts, as in "a,,b" or a trailing comma, are skipped, and every part gets
				// the view's timeperiod. A later view with the same id overwrites the earlier
				// entry.
				String[] strs = id.split(",");
				for (String str : strs) {
					if (str != null && !str.equals("")) {
						map.put(str, tpid);
					}
				}
			} else {
				map.put(id, tpid);
			}
		}
		return map;
	}
	
	/**
	 * 处理穿进来的ids，如果是组合，则组合索引，变为多个独立的索引，根据独立的索引得到实际资料
	 * 
	 * @param isids
	 * @return
	 */
	public List<String> transferIsids(List<String> isids) {
		// Null or empty input is returned as the same object, not as a new list.
		if (isids == null || isids.isEmpty()) {
			return isids;
		}
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < isids.size(); i++) {
			String indexId = isids.get(i);
			if (indexId == null || indexId.trim().isEmpty()) {
				continue;
			}
			indexId = indexId.trim();
			//是组合的，分解成 多个独立的索引。
			String[] splitIds = indexId.split(",");
			for (int j = 0; j < splitIds.length; j++) {
				if (splitIds[j] == null || splitIds[j].trim().isEmpty()) {
					continue;
				}
				// Keeps order of first appearance and drops duplicates: ["a, b", "b,c"] gives [a,
				// b, c].
				if (!ret.contains(splitIds[j].trim())) {
					ret.add(splitIds[j].trim());
				}
			}
		}
		return ret;
	}
	
	/**
	 * 根据内容列表获取内容，自定义格式，并且将其内容添加到邮件的附件中。
	 * 是否根据组合模板，将自定义模板的内容 形成一个新的txt文件
	 * 
	 * @param listIsid
	 * @param mapTpids
	 * @param dordeniaFormat
	 */
	private void exportInfoToLocal(List<String> listIsid, HashMap<String,String> mapTpids, boolean dordeniaFormat) {
		//启用 等待面板
		ChannelCache.getClassSingle(ChannelIFrame.class).showWaitingPane(true);
		// All export work runs on a pool thread, and UI changes go back through
		// SwingUtilities.invokeLater. The waiting pane shown just before is hidden on both the
		// failure path and the success path.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				//1. 先导出到某个目录
				HashMap<InfoSnippet,String> mapExportPath = new HashMap<InfoSnippet,String>();
				List<String> filePathes = new ArrayList<String>();
				List<String> isids = new ArrayList<String>();
				for (int j = 0; j < listIsid.size(); j++) {
					String isid = listIsid.get(j);
					// Snippets that can no longer be loaded are skipped without a warning, and
					// they get no entry in either list.
					InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, mapTpids.get(isid), false);
					if (infoSnippet == null) {
						//未取到资料，暂存箱中可能被删除
						continue;
					} else {
						//2. 输出内容
						StringBuilder fullPath = new StringBuilder();
						// Every export is written directly into the save path; mkdir creates only
						// the last folder level when it is missing.
						String fileName = OISEditorTool.createExportFileName(infoSnippet, dordeniaFormat);
						fullPath.append(ChannelAppFileUtil.getSavePath());
						File tempFile = new File(fullPath.toString());
						if (!tempFile.exists()) {
							tempFile.mkdir();
						}
						fullPath.append(fileName);
						if (dordeniaFormat) {
							OISEditorProcessor.exportInfoSnippet(infoSnippet, fullPath.toString());
						} else {
							//如果没有非结构化资料，return false
							if (!OISEditorTool.exportIsByOriginalFormat(infoSnippet,
									fullPath.toString())) {
								// A failed original-format export ends the whole run with return.
								// Snippets already exported are then not attached, and the alert
								// names the snippet and its file type.
								Object objDformat = infoSnippet.getProperty().get("dformat");
								String showTextByFiletype = OISEditorTool.getShowTextByFiletype(
										objDformat == null ? "" : objDformat.toString());
								final String alertMsg = String.format(adapterUtil.getLocalString(
										"Channel_EditMsg_AddAttach_ISNoUnstrucData"), 
										InfoSnippetHelper.getLocalTitleByInfo(infoSnippet), 
										showTextByFiletype);
								SwingUtilities.invokeLater(new Runnable() {
									
									@Override
									public void run() {
										ChannelCache.getClassSingle(ChannelIFrame.class).showWaitingPane(false);
										OAlertFrame alertFrame =  new OAlertFrame(
												adapterUtil.getLocalString("Channel_Alert_Title"), null,
												alertMsg, ConfirmType.WARN);
										ChannelShowUtil.showFrameInApp(alertFrame);
									}
								});
								return;
							}
						}
						// An .htmlx export is attached through the .txt file next to it: for
						// example /save/note.htmlx becomes /save/note.txt.
						if (fileName.endsWith(".htmlx")) {
							String htmlFilepath = fullPath.toString().substring(0, fullPath.toString().lastIndexOf("."))+".txt";
							filePathes.add(htmlFilepath);
						} else {
							filePathes.add(fullPath.toString());
						}
						isids.add(isid); //保证导出file和isids对应
					}
				}
				final List<FileAttachURIItem> attachURIItems = new ArrayList<FileAttachURIItem>();
				// Paths and ids are paired by index. A path whose file does not exist is skipped,
				// and the last flag is "0" when dordeniaFormat is true and "1" otherwise.
				if (!filePathes.isEmpty() && filePathes.size() == isids.size()) {
					for (int i = 0; i < filePathes.size(); i++) {
						String filePath = filePathes.get(i);
						String isid = isids.get(i);
						File file = new File(filePath);
						if (file.isFile() && file.exists()) {
							attachURIItems.add(new FileAttachURIItem(file.toURI().toString(), file.getName(), file.length(),
									false,isid, (dordeniaFormat?"0":"1")));
						}
					}
				}
				// The model is updated on the worker thread, while the pane refresh is queued to
				// run later on the Swing thread.
				model.addAttachItems(attachURIItems);

				//5. 完成刷新附件列表
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						editor.refreshAttachments();
						ChannelCache.getClassSingle(ChannelIFrame.class).showWaitingPane(false);
					}
				});
			}
		});
	}
}
