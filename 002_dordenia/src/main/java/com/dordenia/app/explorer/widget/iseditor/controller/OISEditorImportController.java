/*
 * Handles the import editor's button commands and conflict choices, and moves the model through
 * its next-or-save flow. On save, it builds a command map from the model and the page, runs a
 * ConflictResolutionEx check, and then saves directly, opens a conflict frame, or keeps going in
 * sequence mode. Cancel commands drop the current item from the model's lists or stop one of the
 * model's worker threads, then advance or close the page. Both setters must run before any event
 * arrives, because most handlers use page and model without checks. A choice made in the conflict
 * frame returns through conflictResolved, which records it and advances the model.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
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
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.awt.Color;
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

/**
 * Listens to the import panel's buttons, and to the conflict panel that showISConflictFrame opens
 * with this controller as its listener.
 */
public class OISEditorImportController implements ActionListener,  ConflictResolvedListener
{
	/** 视图. */
	private OISEditorImportPanel page;
	
	/** 模型. */
	private OISEditorImportModel model;
	
	/** UI适配器. */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * setModel方法.
	 *
	 * @param model 模型
	 */
	public void setModel(OISEditorImportModel model)
	{
		// Used by every handler except CANCEL_ALL_IMPORT, so it must be set before the page can
		// fire commands.
		this.model = model;
	}

	/**
	 * setPage方法.
	 *
	 * @param page 视图
	 */
	public void setPage(OISEditorImportPanel page)
	{
		this.page = page;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (command.equals("NEXTORSAVE_IMPORT"))
		{
			// Each command except CANCEL_ALL_IMPORT closes the annotation view proxy before doing
			// anything else.
			page.getAnnoViewProxy().close();
			// Puts the page into its saving state. The empty-title branch and the shown-conflict
			// branch undo this with stopSave when control goes back to the user.
			page.startSave();
			if (page.getCurTopic().isEmpty())
			{
				// An empty title blocks the save. The alert is a localized format string filled
				// with the title field's display name, and the key for that name depends on the
				// snippet's istemplate value.
				OISEditorTool.showAlertFrame(
					page, String.format(
						adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"), 
						InfoSnippetHelper.getFieldShowName(
							InfoSnippetHelper.getLocalTitleKey(
								model.getInfoSnippet().getIstemplate()), 
								model.getInfoSnippet())));
				page.stopSave();
				return;
			}
			/** 命令map. */
			Map<String, Object> mapdata = new HashMap<String, Object>();
			// ConflictResolutionEx is built from this map, so these keys form the input of the
			// check that follows.
			mapdata.put("usetype", OISEditorFactory.OISEditorType.IMPORT);
			
			mapdata.put("percpath", model.getPercpath());
			
			mapdata.put("localtitle", page.getCurTopic());
			
			mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
			
			// A file type is added only for templates that allow unstructured data. For a .is file
			// that has unstructured data, the type comes from that data's path, so "a.is" with
			// data at "x.docx" is looked up as "docx".
			if (InfoSnippetHelper.isEnableUnstrucData(model.getInfoSnippet().getIstemplate()))
			{
				String extensionName = OFileTool.getExtensionName(model.getCurpath());
				String fileType = null;
				// The lower-casing lets "IS" and "Is" take this branch too.
				if (extensionName.toLowerCase().equals("is") && model.getInfoSnippet().getUnstruData() != null)
				{
					String filepath = model.getInfoSnippet().getUnstruData().getPath();
					extensionName = OFileTool.getExtensionName(filepath);
					fileType = OISEditorTool.getFileTypeByName(extensionName);
				}
				else
				{
					fileType = OISEditorTool.getFileTypeByName(extensionName);
				}
				mapdata.put("filetype", fileType);
			}
			// Outside sequence mode, the check gets ignore=true when more than one item is being
			// imported. For an info import that means two or more param snippets. Otherwise
			// pending paths plus snippets must exceed one, so one path and one snippet give 2 and
			// set the flag.
			if (model.isSequence() == false)
			{
				if (model.isInfoImport() == true)
				{
					if (model.getIsListParam().size() > 1)
					{
						mapdata.put("ignore", true);
					}
				}
				else
				{
					if (model.getPathlist().size() + model.getIsList().size() > 1)
					{
						mapdata.put("ignore", true);
					}
				}
			}
			// The model's conflict cache goes to the check as attachCheck. Earlier saves and
			// resolutions in this import add to it through addToConflictCache.
			mapdata.put("attachCheck", model.getConflictCache());
			/** 冲突解决对象. */
			ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
			conflict.startcheck();
			// In sequence mode a conflict does not stop the save: the page's snippet is stored and
			// the model advances exactly as in the no-conflict case.
			if (conflict.isConflict() == true)
			{
				// 判断是连续保存
				if (model.isSequence() == true)
				{
					InfoSnippet is = page.getValue_2();
					// 设置篇目内容模型
					model.setInfoSnippet(is);
					model.doNextOrSave();
				}
				else
				{
					page.getValue_2();
					//提示冲突
					showISConflictFrame(conflict);
					page.stopSave();				
				}
			}
			else
			{
				// With no conflict the page's snippet replaces the model's and the model advances.
				// For non-sequence imports, the snippet and the current title are then added to
				// the conflict cache as RENAME.
				InfoSnippet is = page.getValue_2();
				// 设置篇目内容模型
				model.setInfoSnippet(is);
				model.doNextOrSave();
				
				// 判断是非连续保存
				if (model.isSequence() == false)
					model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, model.getInfoSnippet(), page.getCurTopic());
			}
		}
		else if (command.equals("CANCEL_IMPORT"))
		{
			page.getAnnoViewProxy().close();
			// In an info import, cancelling at the last param index closes the page. With 3
			// params, index 2 gives 3-1 <= 2 and closes, while index 1 drops the current snippet
			// from isList and advances.
			if (model.isInfoImport() == true)
			{
				if (model.getIsListParam().size()-1 <= model.getInfoIndex())
				{
					page.doClose();
				}
				else
				{
					List<InfoSnippet> list = model.getIsList();
					if (list != null && list.size() > 0)
					{
						list.remove(model.getInfoSnippet());
					}
					model.doNextOrSave();
				}
			}
			else
			{
				// 非连续保存
				if (model.isSequence()== false && !model.getPathlist().isEmpty())
				{
					List<InfoSnippet> list = model.getIsList();
					if (list != null && list.size() > 0)
					{
						list.remove(model.getInfoSnippet());
					}
					model.doNextOrSave();
				}
				else
				{
					page.doClose();
				}
			}
		}
		else if (command.equals("CANCEL_RESOLVE"))
		{
			page.getAnnoViewProxy().close();
			// Stops the file-resolving thread and takes the current path out of pathlist before
			// doNextOrSave runs.
			model.stopResolveIsFileThread();
			List<String> pathlist = model.getPathlist();
			if(pathlist.contains(model.getCurpath())){
				pathlist.remove(model.getCurpath());
			}
			model.doNextOrSave();
		}
		else if (command.equals("CANCEL_SAVE"))
		{
			page.getAnnoViewProxy().close();
			// Stops the save thread that matches the import mode. No navigation follows here.
			if (model.isInfoImport() == true)
			{
				model.stopContinueSaveImportThread();
			}
			else
			{
				model.stopSaveImportThread();
			}
		}
		else if (command.equals("CANCEL_SEQUENCESAVE"))
		{
			page.getAnnoViewProxy().close();
			model.stopSequenceSaveImportThread();
		}
		else if (command.equals("CANCEL_ALL_IMPORT"))
		{
			// Closes the page directly, without closing the annotation proxy first.
			page.doClose();
		}
		else if (command.equals("CONTINUE"))
		{
			page.getAnnoViewProxy().close();
			boolean existNullTitle = false;
			int infoIndex = model.getInfoIndex();
			infoIndex += 1;
			InfoSnippet info = null;
			String localTitleByInfo = "";
			// Scans from the current index to the end of the param list and stops at the first
			// snippet whose local title is null or empty.
			for (int i = model.getInfoIndex(); i < model.getIsListParam().size(); i++)
			{
				info = model.getIsListParam().get(i);
				localTitleByInfo = InfoSnippetHelper.getLocalTitleByInfo(info);
				if (localTitleByInfo == null || localTitleByInfo.isEmpty())
				{
					existNullTitle = true;
					break;
				}
			}
			// The confirm frame's own listener is taken off Yes, so Yes closes the confirm and
			// then runs continueSave. The close button is relabelled Cancel and gets no save
			// handler.
			if (existNullTitle == true)
			{
				ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
				final OConfirmFrame confirm = new OConfirmFrame(
						adapter.getGlobalString("Global_Title_Alert"), 
						parentFrame != null ? parentFrame.getFrameClass() : null, 
						adapter.getLocalString("ISEditor_ImportController_Tip_LocaltitleIsNull"), 
						OConfirmFrame.ConfirmType.WARN,
						new boolean[]{true, false, true});
				confirm.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
				confirm.getBtnYes().removeActionListener(confirm);
				confirm.getBtnYes().addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						confirm.close();
						continueSave();
					}
				});
				// Without a parent frame the confirm opens with no lock and no window mode.
				if (parentFrame != null)
				{
					if (parentFrame.isShowInWindow())
						confirm.setShowInWindow(true);
					confirm.lockFrame(parentFrame);
				}
				confirm.open();
				return;
			}
			continueSave();
			return;
		}
	}

	/**
	 * Stores the page's snippet, moves infoIndex forward by one, appends each remaining param
	 * snippet from the new index to isList, and then starts the continue-save thread. With index 1
	 * of 4 params, the index becomes 2 and params 2 and 3 are appended.
	 */
	private void continueSave()
	{
		InfoSnippet is = page.getValue_2();
		// 设置篇目内容模型
		model.setInfoSnippet(is);
		int infoIndex = model.getInfoIndex();
		infoIndex += 1;
		model.setInfoIndex(infoIndex);
		for (int i=model.getInfoIndex();i<model.getIsListParam().size();i++)
		{
			model.getIsList().add(model.getIsListParam().get(i));
		}
		model.startContinueSaveImportThread();
		return;
	}

	/**
	 * 显示处理冲突的视图
	 *
	 * @param conflict ConflictResolution
	 */
	public void showISConflictFrame(ConflictResolutionEx conflict)
	{
		// The conflict model is built from the check's type and data maps. The local name model
		// hides the controller's model field inside this method.
		PipsConflictResolveModel model = new PipsConflictResolveModel(conflict.getMapResolutionType(),conflict.getMapResolutionData());
		OConflictResolvePanel panel = new OConflictResolvePanel(model);
		panel.addConflictResolvedListener(this);
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		// The conflict frame copies the parent's frame class, icon and window mode, and is locked
		// to the parent after it opens.
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
		if (parent.isShowInWindow()) 
			frame.setShowInWindow(true);
		frame.open();
		frame.lockFrame(parent);
	}
	
	/**
	 * 显示处理冲突的视图4ContinueSave_Confirm
	 *
	 * @param conflict ConflictResolution
	 */
	public void showISConflictFrame4ContinueSave(ConflictResolutionEx conflict)
	{
		// Unlike showISConflictFrame, the chosen resolution is written straight into the current
		// snippet and into the model's block and ignore flags. The model is not advanced here.
		PipsConflictResolveModel modelConflict = new PipsConflictResolveModel(conflict.getMapResolutionType(),conflict.getMapResolutionData());
		OConflictResolvePanel panel = new OConflictResolvePanel(modelConflict);
		panel.addConflictResolvedListener(new ConflictResolvedListener()
		{
			@Override
			public void conflictResolved(final ConflictResolvedEvent event)
			{
				// A null type and IGNORE are handled the same way: a cancel message, a change
				// event with code -1, block cleared and ignore set.
				ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
				Object value = event.getValue();
				if (resolutionType == null)
				{
					model.setReturnmsg(adapter.getLocalString("ISEditor_OISEditorCopyController_Tip_GancelCopy"));
					model.fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorImportController.this));
					model.setBlock(false);
					model.setIgnore(true);
					return;
				}
				
				/** ignore. */
				if (resolutionType.equals(ConflictResolutionEx.ResolutionType.IGNORE))
				{
					model.setReturnmsg(adapter.getLocalString("ISEditor_OISEditorCopyController_Tip_GancelCopy"));
					model.fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorImportController.this));
					model.setBlock(false);
					model.setIgnore(true);
					return;
				}
				
				// 解决冲突
				@SuppressWarnings("unchecked")
				Map<String, Object> mapdata = (Map<String, Object>) value;
				// 重命名和复制
				if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME) || 
					resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY))
				{
					// RENAME and COPY take the new title from the localtitle entry. They reset
					// serialno to 0 and blank version when the template enables those fields.
					OISEditorTool.setTopicValue(model.getInfoSnippet(), mapdata.get("localtitle"));
					// 设置编号
					if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate()))
					{
						MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
						for (final String fieldName : mainstruct.getFieldNames())
						{
							if (fieldName.equals("serialno"))
							{
								mainstruct.put(fieldName, Integer.parseInt("0"));
								break;
							}
						}
					}
					if (InfoSnippetHelper.isEnableVersion(model.getInfoSnippet().getIstemplate())){
						MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
						for (final String fieldName : mainstruct.getFieldNames())
						{
							if (fieldName.equals("version"))
							{
								mainstruct.put(fieldName, "");
								break;
							}
						}
					}
					
				}
				// 覆盖
				else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COVER))
				{
					// COVER deletes the existing snippet whose id is in the coverid entry before
					// this one is saved.
					String delisid = (String) mapdata.get("coverid");
					OISEditorProcessor.deleteInfoSnippet(delisid,true);
				}
				// 合并到组
				else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP))
				{
					// MERGE2GROUP copies the group's serialno from the map into the snippet, and
					// blanks version when versioning is enabled.
					MainStruct maincontent = model.getInfoSnippet().getMainstruct();
					for (final String fieldName : maincontent.getFieldNames())
					{
						if (fieldName.equals("serialno"))
						{
							maincontent.put(fieldName, mapdata.get("serialno"));
						}
					}
					// 设置版本号
					if (InfoSnippetHelper.isEnableVersion(model.getInfoSnippet().getIstemplate())){
						MainStruct  mainstruct = model.getInfoSnippet().getMainstruct();
						for (final String fieldName : mainstruct.getFieldNames())
						{
							if (fieldName.equals("version"))
							{
								mainstruct.put(fieldName, "");
								break;
							}
						}
					}
				}
				// 设置用户输入的版本号
				else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION))
				{
					// VERSION stores the version the user typed, and resets serialno to 0 when
					// numbering is enabled.
					MainStruct  maincontent = model.getInfoSnippet().getMainstruct();
					for (final String fieldName : maincontent.getFieldNames())
					{
						if (fieldName.equals("version"))
						{
							maincontent.put(fieldName, mapdata.get("version"));
						}
					}
					// 设置编号
					if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate()))
					{
						MainStruct  mainstruct = model.getInfoSnippet().getMainstruct();
						for (final String fieldName : mainstruct.getFieldNames())
						{
							if (fieldName.equals("serialno"))
							{
								mainstruct.put(fieldName, Integer.parseInt("0"));
								break;
							}
						}
					}
				}
				
				// Each resolved choice other than null or IGNORE unblocks the model with ignore
				// false.
				model.setBlock(false);
				model.setIgnore(false);
			}
			
		});
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
		if (parent.isShowInWindow()) 
			frame.setShowInWindow(true);
		frame.open();
		frame.lockFrame(parent);
	}

	@Override
	public void conflictResolved(ConflictResolvedEvent event)
	{
		// A null resolution type leaves the model and page unchanged.
		if (event.getResolutionType() != null)
		{
			// 忽略操作
			if (event.getResolutionType().equals(ConflictResolutionEx.ResolutionType.IGNORE))
			{
				// IGNORE drops the last entry of isList and advances without recording any
				// resolution.
				int size = model.getIsList().size();
				model.getIsList().remove(size-1);
				model.doNextOrSave();
				return;
			}
			/** 冲突解决方式. */
			ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
			Object value = event.getValue();
			// The resolution is recorded against the snippet the model holds before the page's
			// value replaces it. Moving these two calls after setInfoSnippet would attach them to
			// the new snippet.
			model.addResolution(model.getInfoSnippet(), resolutionType, value);
			model.addToConflictCache(resolutionType, model.getInfoSnippet(), value);
			InfoSnippet is = page.getValue_2();
			// 设置篇目内容模型
			model.setInfoSnippet(is);
			model.doNextOrSave();
		}
	}
	
	/**
	 * 检查周期类型与起止时间范围是否匹配, 时间范围不小于周期时给出提示.
	 *
	 * @param info 篇目
	 * @return 给出提示时为true
	 */
	private boolean checkCycleTypeAndTimeScopeRelation(InfoSnippet info)
	{
		boolean ret = false;
		// Only snippets whose full path list contains the string "2005" are checked, and a cycle
		// type of "1" is skipped.
		if (info.getFullpathList().contains("2005"))
		{
			Object cycletype = page.getMainContentPanel()
				.getCompByFieldname("cycle_type").getValue();
			if (cycletype != null && cycletype instanceof String)
			{
				String type = (String) cycletype;
				
				if (type != null && !type.equals("1"))
				{
					Date start = (Date) page.getMainContentPanel()
						.getCompByFieldname("procstarttime").getValue();
					Date end = (Date) page.getMainContentPanel()
						.getCompByFieldname("procendtime").getValue();
					String[] arrType = type.split("-");
					if (arrType != null && arrType.length >= 1)
					{
						// The part before the first '-' selects the period, and every other prefix
						// keeps one day. For "3-x" the period is 7 days, 604,800,000 ms, so an end
						// 8 days after the start reaches it, shows the alert and returns true.
						String _type = arrType[0];
						long scope = end.getTime() - start.getTime();
						long daytime = 1000*60*60*24l;
						long typescope = daytime;
						if (_type.equals("3"))
						{
							typescope = 7*daytime;
						}
						else if (_type.equals("4"))
						{
							typescope = 14*daytime;
						}
						else if (_type.equals("5"))
						{
							typescope = 30*daytime;
						}
						else if (_type.equals("6"))
						{
							typescope = 90*daytime;
						}
						else if (_type.equals("7"))
						{
							// Type 7 is half a year, 182.5 days.
							typescope = 182*daytime + daytime/2;
						}
						else if (_type.equals("8"))
						{
							typescope = 365*daytime;
						}
						if (typescope != 0)
						{
							if (scope >= typescope)
							{
								ret = true;
								showAlertDialogWithRemark(
									adapter.getLocalString("ConflictResolveDialog_Tip_Cycle"),
									adapter.getLocalString("ConflictResolveDialog_Tip_Cycle_Remark"),
									FrameUtil.getParentFrame(page));
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * 显示主题冲突提示信息的面板. 此方法显示的对话框只适合显示比较简单的消息提示,
	 * 不会随着内容的复杂度动态调整窗口大小.
	 *
	 * @param content 提示信息
	 * @param remark String
	 * @param pane OBaseFrame
	 */
	public static void showAlertDialogWithRemark(String content,String remark, OBaseFrame pane)
	{
		ONormalFrame alertframe = new ONormalFrame(
			UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), 
			pane.getFrameClass(), 
			true,
			new boolean[]{false, false, true});
		// The size is set first because the north and south panes below take their heights from
		// the frame height.
		alertframe.setSize(
			UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), 
			UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
		alertframe.setFrameIconShowed(false);
		alertframe.setMaximizable(false);
		alertframe.setIconifiable(false);
		JPanel workPane = new JPanel(new BorderLayout());

		// 故意设置空白
		JPanel northPane = new JPanel();
		northPane.setOpaque(true);
		northPane.setBackground(Color.WHITE);
		// The white north pane is one ninth of the frame height, and the remark area in the south
		// is one third of it.
		northPane.setPreferredSize(
			new java.awt.Dimension(1, alertframe.getHeight() / 9));

		JLabel contentPane = new JLabel();
		contentPane.setIconTextGap(20);
		contentPane.setOpaque(true);
		contentPane.setBackground(Color.WHITE);
		contentPane.setHorizontalAlignment(JLabel.CENTER);
		contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
		contentPane.setIcon(new ImageIcon(
			UIAdapterUtil.getInstance().getGlobalImage("/basic/dialog/warning.png")));
		contentPane.setText(content);
		alertframe.getContentPane().remove(contentPane);
		
		JTextArea remarkPane = new JTextArea(remark);
		remarkPane.setPreferredSize(
			new java.awt.Dimension(1, alertframe.getHeight() / 3));
		remarkPane.setMargin(new java.awt.Insets(20, 50, 0, 40));
		// Disabling the text area makes it read-only. Its text is then drawn in the disabled
		// color, so TIP_GRAY is set through setDisabledTextColor.
		remarkPane.setEnabled(false);
		remarkPane.setLineWrap(true);
		remarkPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT"));
		remarkPane.setDisabledTextColor(UIAdapterUtil.getInstance().getLocalColor("TIP_GRAY"));
		workPane.add(northPane, BorderLayout.NORTH);
		workPane.add(contentPane, BorderLayout.CENTER);
		workPane.add(remarkPane, BorderLayout.SOUTH);
		
		alertframe.setWorkPane(workPane);
		
		// Window mode is copied from pane before the frame opens, and the frame is locked to pane
		// only after it opens.
		if (pane.isShowInWindow()) alertframe.setShowInWindow(true);
		
		alertframe.open(2);
		
		alertframe.lockFrame(pane);
	}
}
