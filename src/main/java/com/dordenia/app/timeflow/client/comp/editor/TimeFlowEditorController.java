/*
 * Drives the timeflow editor window. Toolbar buttons and popup-menu items send command strings to
 * actionPerformed, which turns them into "type-action" strings such as "1-modifyOne". handleAction
 * checks those strings and doAction runs them. Save, delete, complete and send run their panel
 * work on FixedThreadPool and then restore the UI on the Swing event thread. An action that needs
 * a saved record, such as share or attach, is stored in eventTypeAfterSave while the save runs and
 * is then performed by doAfterSave. setEditor must be called before most actions, because they
 * show dialogs and the waiting indicator on that editor.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.frame.OISEditorMoreFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.AddAttachInfoButton;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISTabMorePanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CascadeComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommuPane;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.color.SetDefaultColorFrame;
import com.dordenia.app.timeflow.client.socialrecord.AddSocialRecordUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * One instance is registered as the listener for toolbar and menu commands, timeflow and explorer
 * service events, mouse clicks, combo-box changes and fold events. As an OBaseFrameExecuter it is
 * also asked canClose, doBeforeClose and doAfterClose when its frame closes.
 */
public class TimeFlowEditorController extends OBaseFrameExecuter implements ActionListener, TimeFlowListener, ExplorerListener, MouseListener, ChangeListener, HorizontalFolderListener {

	private Logger logger = OriLog.getLogger(this.getClass());

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private int space;
	/**
	 * Null until setEditor is called. Most actions dereference it to lock dialogs to it and to
	 * show the waiting indicator.
	 */
	private TimeFlowEditor editor;
	private TimeFlowEditorPanel editorpanel;
	
	/**
	 * Command type (share or one of the attach codes) waiting for a save of a dirty panel to
	 * finish. doAfterSave consumes it and clears it, and every actionPerformed call resets it.
	 */
	private String eventTypeAfterSave;

	/**
	 * These codes are the part before the dash in the "type-action" strings that doAction splits,
	 * so "5-deleteOne" means a delete of a single occurrence.
	 */
	public final static String SEND_TYPE = "0";//发送命令
	public final static String SAVE_TYPE = "1";//保存命令
	public final static String SHARE_TYPE = "2";//共享命令
	public final static String SAVECLOSE_TYPE = "3";//保存将会关闭命令
	public final static String SAVE_COMPLETED = "4";//保存完成命令
	public final static String CLOSE_DELETE = "5";//删除完成命令
	public final static String NEW_ATTACH_TYPE = "6";//新建附件信息明细
	public final static String SELECT_ATTACH_TYPE = "7";//选择附件信息明细
	public final static String IMPORT_ATTACH_TYPE = "8";//导入附件信息明细
	
	//"保存命令 关闭"
	private boolean saveAndClose = false;
	
	/**
	 * Notified by fireChangeListener after a successful save or completion.
	 */
	private List<ChangeListener> listeners;
	
	/**
	 * The most recently opened scope-choice dialog. It is kept in a field so the anonymous Yes
	 * handlers and refreshShowVip can reach it, and it is replaced each time another one opens.
	 */
	ActionTypeFrame actionTypeFrame;
	//更多面板
	private ONormalFrame moreFrame; 

	/**
	 * The listener registrations made here are removed in doAfterClose and in the close paths of
	 * checkTypeAndSubType.
	 */
	public TimeFlowEditorController(TimeFlowEditorPanel panel) {
		
		this.editorpanel = panel;
		this.space = adapterUtil.getGlobalBaseSize("SPACING");
		TimeFlowServiceUtils.removeTimeFlowListenerByClass(this.getClass());
		TimeFlowServiceUtils.addTimeFlowListener(this);
		OISEditorProcessor.addExplorerListener(this);
		
		listeners = new ArrayList<ChangeListener>();
	}
	
	
	//eg 0-modifyOne
	public void handleAction(String operateType) {
		
		// The checks run in order and any of them can stop the action: an empty title shows an
		// alert, and a missing type or subtype shows a close prompt. Only after both pass does the
		// rename check or doAction run.
		String localTitle = editorpanel.getLocalTitle();
		if (checkEmptyFieldAndHandle(localTitle, "localtitle")) {
			return;
		}
		// A true result means a dialog is already open for a type or subtype that no longer
		// resolves. The action is dropped whatever the user picks.
		if (checkTypeAndSubType()) {
			return;
		}
		InfoSnippet info = editorpanel.getModel().getInfoSnippet();
		// The infocat value from mainstruct is passed to TimeFlowUtil.isTodo. When that returns
		// false and the record is new, retitled or retyped, the rename check takes over.
		if (!TimeFlowUtil.isTodo((String) (info.getMainstruct().get("infocat"))) && isNeedCheckRename(localTitle)) {
			// the rename check runs the action itself when there is no conflict
			checkRenameAndHandle(localTitle, operateType);
			return;
		}
		doAction(operateType);
	}
	
	//删除, 完成方法实现
	public void doAction(String operateType) {
		// A command must contain exactly one dash, otherwise it is ignored. "1-modifyAll" gives
		// type "1" and action "modifyAll", while a bare "SAVE" gives one part and does nothing.
		String[] splits = operateType.split("-");
		if (splits.length == 2) {
			String type = splits[0];
			String action = splits[1];
			// "modifyAll", "delete", "deleteAll" and any unrecognised action name keep the All
			// scope.
			TimeFlowConstants.ActionType actionType = TimeFlowConstants.ActionType.All;
			//删除
			if (type != null && CLOSE_DELETE.equals(type)) {
				int deleteFlag = 0; // 0:no need to delete 1:need confirm 2: no confirm directly
				if ("delete".equals(action)) {
					actionType = TimeFlowConstants.ActionType.All;
					deleteFlag = 1;
				} else if ("deleteAll".equals(action)) {
					actionType = TimeFlowConstants.ActionType.All;
					deleteFlag = 2;
				} else if ("deleteOne".equals(action)) {
					actionType = TimeFlowConstants.ActionType.One;
					deleteFlag = 2;
				} else if ("deleteOneAndAfter".equals(action)) {
					actionType = TimeFlowConstants.ActionType.OneAndAfter;
					deleteFlag = 2;
				} else if ("deleteCompleted".equals(action)) {
					actionType = TimeFlowConstants.ActionType.Completed;
					deleteFlag = 2;
				}
				if (deleteFlag == 1) {
					// The lambda below needs an effectively final copy of the chosen scope.
					final TimeFlowConstants.ActionType temp = actionType;
					// Only Yes carries out the delete. Closing the confirmation frame leaves the
					// record alone.
					OConfirmFrame deleteFrame = showDeleteConfirm(editor);
					deleteFrame.getBtnYes().addActionListener(
						e -> doDelete(temp)	
					);
				} else if (deleteFlag == 2) {
					doDelete(actionType);
				}
			} else {
				if ("modifyOne".equals(action)) {
					actionType = TimeFlowConstants.ActionType.One;
				} else if ("modifyOneAndAfter".equals(action)) {
					actionType = TimeFlowConstants.ActionType.OneAndAfter;
				}
				
				// Save, save-and-close and complete run whether or not the panel is dirty. For
				// share and the attach types, a dirty panel is saved first and the type is kept
				// for doAfterSave. For example, "2-modifyOne" on a dirty panel runs doSave(One)
				// and then doShare.
				if (SAVE_TYPE.equals(type)) {
					doSave(actionType);
				} else if (SAVECLOSE_TYPE.equals(type)) {
					// Set before the save starts, so code that calls isSaveAndClose after the save
					// can tell this save came from the close prompt.
					saveAndClose = true;
					doSave(actionType);
				} else if (SAVE_COMPLETED.equals(type)) {
					doCompleted(actionType);
				} else if (editorpanel.isDirty()) {
					eventTypeAfterSave = type;
					doSave(actionType);
				} else if (SHARE_TYPE.equals(type)) {
					doShare();
				} else if(NEW_ATTACH_TYPE.equals(type)){
					doNewAttachInfo();
				} else if(SELECT_ATTACH_TYPE.equals(type)){
					doSelectAttachInfo();
				} else if (IMPORT_ATTACH_TYPE.equals(type)) {
					doImportAttachInfo();
				}
			}
		}
	}				

	/**
	 * 保存完毕后，继续其他后续任务
	 * 
	 */
	public void doAfterSave() {
		// When no action is waiting, which is the case after a plain save, there is nothing more
		// to do.
		if (StringUtils.isEmpty(eventTypeAfterSave)) {
			return;
		}
		switch (eventTypeAfterSave) {
			case SHARE_TYPE:
				doShare();
				break;
			case NEW_ATTACH_TYPE:
				doNewAttachInfo();
				break;
			case SELECT_ATTACH_TYPE:
				doSelectAttachInfo();
				break;
			case IMPORT_ATTACH_TYPE:
				doImportAttachInfo();
				break;
			default :
				break;
		}
		// Cleared so that a later save does not repeat the share or attach.
		eventTypeAfterSave = null;
	}
	
	/**
	 * Opens the localized delete warning locked to baseFrame and returns it, so the caller can
	 * attach the Yes handler that performs the delete.
	 */
	public OConfirmFrame showDeleteConfirm(OBaseFrame baseFrame) {
    	OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
        		adapterUtil.getLocalString("TimeFlow_Warn_Edit_DeleteContent"), 
                adapterUtil.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), 
                baseFrame);
    	TimeFlowUtils.setDelConfirmTip(confirmFrame);
    	return confirmFrame;
    	
	}
    /**
     * Closes the frame returned by getAntiSelectFrame, if there is one, before a save begins. It
     * requires editor to be set.
     */
    public void closeLockFrame() {
    	if(this.editor.getAntiSelectFrame() != null) {
			this.editor.getAntiSelectFrame().close();
		}
    }
	/**
	 * Every command from toolbar buttons, from the popup items this class builds and from the
	 * panel's attach menu arrives here. Any command no branch recognises is passed whole to
	 * handleAction.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object source = e.getSource();
		// comp stays null when the source is not a JComponent. The branches that show menus or
		// change the cursor use comp without checking for null.
		JComponent comp = null;
		if (source instanceof JComponent) {
			comp = (JComponent) source;
		}
		// Prevents a deferred action left over from an earlier, abandoned flow from running after
		// this command's save.
		eventTypeAfterSave = null; //reset after action event
		if ("SAVE".equals(cmd)) {
			closeLockFrame();
			if (editorpanel.getModel().isCycleTodo()) {
				OPopupMenu popupMenu = createSaveActionMenu(SAVE_TYPE);
        		popupMenu.show(comp, 0, comp.getHeight());
			} else {
				handleAction(SAVE_TYPE + "-" + "modifyAll");
			}
		}  else if ("SAVE_FROM_UDATA".equals(cmd)) {
			//udata 参数默认周期更新
			closeLockFrame();
			if (editorpanel.getModel().isCycleTodo()) {
				handleAction(SAVE_TYPE + "-" + "modifyAll");
			} else {
				handleAction(SAVE_TYPE + "-" + "modifyAll");
			}
		} else if ("COLOR".equals(cmd)) {
			// The colour setting is gated by a function code. Without access, the VIP rights
			// prompt is shown instead.
			if(VipUtils.hasFuncAccess("002002005")) {
				// Only the keys of the returned map are offered as colour targets; the child lists
				// are not used.
				Map<TimePercnode, List<TimePercnode>>  allNodes = TimeFlowServiceUtils.getTimePercnode(3, false, false, true);
				List<TimePercnode> nodes = new ArrayList<>();
				for (Map.Entry<TimePercnode, List<TimePercnode>> entry : allNodes.entrySet()) {
					nodes.add(entry.getKey());
				}	
				TimePercnode currentNode = editorpanel.getModel().getCurrentType().getNode();
				SetDefaultColorFrame frame = new SetDefaultColorFrame(nodes,currentNode);
				frame.setEditor(editor);
				frame.open();
				frame.lockFrame(editor);
			} else {
				VipUtils.lookVipRights("002002005");
			}
		} else if ("DELETE".equals(cmd)) {
			//先检查 是否有绑定的memo
			String isid = editorpanel.getModel().getRelatedCard().getIsid();
			// Delete is refused while an ISEditor for the related card's isid is still open in
			// OISEditorCache.
			if (isid != null && !isid.isEmpty() && OISEditorCache.getISEditorFromCache(isid) != null) {
				TimeFlowUtils.showAlertFrame(adapterUtil.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), editor);
				return;
			}
			
			if (editorpanel.getModel().isCycleTodo()) {
				//判断有没有完成时间
				Boolean completed = editorpanel.getModel().getRelatedCard().getCompleted();
				if (completed == null) {
					completed = false;
				}
				OPopupMenu popupMenu = createDeleteActionMenu(CLOSE_DELETE, completed);
				popupMenu.show(comp, 0, comp.getHeight());
			} else {
				// A non-cyclic record goes through checkUser and then "5-delete", which shows the
				// confirmation dialog.
				if (!TimeFlowUtils.checkUser(editor)) {
					return;
				}
				doAction(CLOSE_DELETE + "-" + "delete");
				
			}
		} else if ("SHARE".equals(cmd)) {
			
			OToolBarButton toolBarButton = (OToolBarButton) source;
			if (editorpanel.isDirty() && editorpanel.getModel().isCycleTodo()) {

				String tipContent = String.format(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyTitle"), toolBarButton.getModel().getText());
				actionTypeFrame = new ActionTypeFrame(tipContent);

				OBaseFrame parentFrame = FrameUtil.getParentFrame(editorpanel);
				actionTypeFrame.setFrameClass(parentFrame.getFrameClass());
				actionTypeFrame.open(2);
				actionTypeFrame.lockFrame(parentFrame);
				
				actionTypeFrame.getBtnYes().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						String actionType = actionTypeFrame.getSelectItem();
						handleAction(SHARE_TYPE + "-" + actionType);
						actionTypeFrame.close();
					}
				});
			}  else {
				handleAction(SHARE_TYPE + "-" + "modifyAll");
			}
		} else if ("COMPLETED".equals(cmd)) {
			// The user check runs before any scope dialog, so a failed check never opens one.
			if (!TimeFlowUtils.checkUser(editor)) {
				return;
			}
			OToolBarButton toolBarButton = (OToolBarButton) source;
			if (editorpanel.isDirty() && editorpanel.getModel().isCycleTodo()) {

				// The button text is used as the dialog content directly, while SHARE formats it
				// into the ModifyTitle template.
				ActionTypeFrame actionFrame = new ActionTypeFrame(toolBarButton.getModel().getText());

				OBaseFrame parentFrame = FrameUtil.getParentFrame(editorpanel);
				actionFrame.setFrameClass(parentFrame.getFrameClass());
				actionFrame.open(2);
				actionFrame.lockFrame(parentFrame);

				actionFrame.getBtnYes().addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						String actionType = actionFrame.getSelectItem();
						handleAction(SAVE_COMPLETED + "-" + actionType);
						actionFrame.close();
					}
				});
			}  else {
				handleAction(SAVE_COMPLETED + "-" + "modifyAll");
			}
		//保存
		}  else if (cmd != null && cmd.startsWith(SAVE_TYPE + "-")) {
			if ((cmd.endsWith("modifyOne") || cmd.endsWith("modifyOneAndAfter")) && !VipUtils.hasFuncAccess("002002003")) {
				VipUtils.lookVipRights("002002003");
				return;
			}
			handleAction(cmd);
		//删除
		}  else if (cmd != null && cmd.startsWith(CLOSE_DELETE+ "-")) {
			// Commands from the delete scope menu arrive here. deleteAll is not gated; the three
			// narrower scopes are, and all four still go through checkUser.
			if ((cmd.endsWith("deleteOne") || cmd.endsWith("deleteOneAndAfter") || cmd.endsWith("deleteCompleted")) && !VipUtils.hasFuncAccess("002002003")) {
				VipUtils.lookVipRights("002002003");
				return;
			}
			if (!TimeFlowUtils.checkUser(editor)) {
				return;
			}
			doAction(cmd);
		} else if ("PROP".equals(cmd)) {
			// The wait cursor covers the synchronous build or lookup of the frame in
			// showMoreTabFrame, and is cleared by setting the cursor back to null.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			showMoreTabFrame(OISTabMoreModel.MoreTabCode.PROP);

			comp.setCursor(null);
		} else if ("USAGE".equals(cmd)) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			showMoreTabFrame(OISTabMoreModel.MoreTabCode.USAGE);

			comp.setCursor(null);
		} else if ("TRACE".equals(cmd)) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			showMoreTabFrame(OISTabMoreModel.MoreTabCode.TRACE);

			comp.setCursor(null);
		} else if ("add_relation".equals(cmd)) {
			editorpanel.addISConnect();
		} else if ("ATTACH".equals(cmd)) {
			// Either VIP status or the function code is enough to go on. The panel then shows its
			// add-way menu, whose commands come back as attach_new, attach_select or
			// attach_import.
			if(!ExplorerVipUtils.isVip() && !ExplorerVipUtils.hasFuncAccess("002002006")){
				ExplorerVipUtils.lookVipRights("002002006");
				return;	
			}
			editorpanel.showSelectAddAttachWay(comp);
		} else if ("attach_select".equals(cmd)) {
			
			AddAttachInfoButton toolBarButton = editorpanel.getAddAttachInfoBtn();
			if (editorpanel.isDirty() && editorpanel.getModel().isCycleTodo()) {

				actionTypeFrame = new ActionTypeFrame(toolBarButton.getText());

				OBaseFrame parentFrame = FrameUtil.getParentFrame(editorpanel);
				actionTypeFrame.setFrameClass(parentFrame.getFrameClass());
				actionTypeFrame.open(2);
				actionTypeFrame.lockFrame(parentFrame);
				
				actionTypeFrame.getBtnYes().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						String actionType = actionTypeFrame.getSelectItem();
						handleAction(SELECT_ATTACH_TYPE + "-" + actionType);
						actionTypeFrame.close();
					}
				});
			}  else {
				handleAction(SELECT_ATTACH_TYPE + "-" + "modifyAll");
			}
		} else if("attach_import".equals(cmd)){
			AddAttachInfoButton toolBarButton = editorpanel.getAddAttachInfoBtn();
			if (editorpanel.isDirty() && editorpanel.getModel().isCycleTodo()) {

				actionTypeFrame = new ActionTypeFrame(toolBarButton.getText());

				OBaseFrame parentFrame = FrameUtil.getParentFrame(editorpanel);
				actionTypeFrame.setFrameClass(parentFrame.getFrameClass());
				actionTypeFrame.open(2);
				actionTypeFrame.lockFrame(parentFrame);
				
				actionTypeFrame.getBtnYes().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						String actionType = actionTypeFrame.getSelectItem();
						handleAction(IMPORT_ATTACH_TYPE + "-" + actionType);
						actionTypeFrame.close();
					}
				});
			}  else {
				handleAction(IMPORT_ATTACH_TYPE + "-" + "modifyAll");
			}
		} else if ("attach_new".equals(cmd)) {
			AddAttachInfoButton toolBarButton = editorpanel.getAddAttachInfoBtn();
			if (editorpanel.isDirty() && editorpanel.getModel().isCycleTodo()) {

				actionTypeFrame = new ActionTypeFrame(toolBarButton.getText());

				OBaseFrame parentFrame = FrameUtil.getParentFrame(editorpanel);
				actionTypeFrame.setFrameClass(parentFrame.getFrameClass());
				actionTypeFrame.open(2);
				actionTypeFrame.lockFrame(parentFrame);
				
				actionTypeFrame.getBtnYes().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						String actionType = actionTypeFrame.getSelectItem();
						
						handleAction(NEW_ATTACH_TYPE + "-" + actionType);
						actionTypeFrame.close();
					}
				});
			}  else {
				handleAction(NEW_ATTACH_TYPE + "-" + "modifyAll");
			}
		} else {
			// The whole command string is handed over, so the title and type checks still run even
			// when doAction does not recognise it.
			handleAction(cmd);
		}
	}

	/**
	 * Keeps one "more" frame per info id, cached under "<id> more". When one exists it is brought
	 * to the front and switched to the requested tab. Otherwise a new frame is built whose default
	 * close removes the cache entry, so the next call creates a fresh frame.
	 */
	public void showMoreTabFrame(OISTabMoreModel.MoreTabCode code) {
		
		final String infoid = editorpanel.getModel().getInfoSnippet().getId();
		
		final String frameId = String.format("%s more", infoid);

		JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
		if (compFromCache != null) {
			ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
        	Component[] components = cacheFrame.getWorkpane().getComponents();
        	// Only the first OISTabMorePanel found in the work pane is switched.
        	for (int i = 0; i < components.length; ++i ) {
        		if (components[i] instanceof OISTabMorePanel) {
        			OISTabMorePanel workpane = (OISTabMorePanel) components[i];
        			workpane.showItemByCode(code);
        			break;
        		}
        	}
            cacheFrame.toFront();
            // A vetoed selection is ignored; the frame has already been brought to the front.
            try { cacheFrame.setSelected(true); } catch (java.beans.PropertyVetoException ignored) { }
            
            return;
        } 
		
		moreFrame = new OISEditorMoreFrame() {
			@Override
            public void doDefaultCloseAction() {
                super.doDefaultCloseAction();
                OISEditorCache.removeCompFromCache(frameId);
            }
		};
		
		// The snippet is loaded again by id rather than taken from the editor's model.
		InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(infoid, "", false);
		Percnode percNode = OISEditorProcessor.getPercNode("", editorpanel.getModel().getInfoSnippet().getNodeid(), false, false, true);
		OISTabMorePanel morePanel = new OISTabMorePanel(code, infoSnippet, null, percNode);
		moreFrame.setWorkPane(morePanel);
		morePanel.chengeParentFrameTitle(code);
		
		ONormalFrame parentFrame  = OISEditorTool.getParentFrame(editorpanel);
		moreFrame.setFrameOwner(parentFrame);
		moreFrame.setFrameClass(parentFrame.getFrameClass());
		moreFrame.setFrameIcon(parentFrame.getFrameIcon());
		
		// The frame is cached before it opens, so a second request arriving meanwhile reuses it.
		OISEditorCache.putCompToCache(frameId, moreFrame);
		moreFrame.open();
	}
	
	/**
	 * Uses the same "<id> more" key as showMoreTabFrame. Nothing happens when no frame is cached,
	 * and a failure while closing is logged.
	 */
	public void closeMoreTabFrame(String id) {
		String frameId = String.format("%s more", id);

		JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
		if (compFromCache != null) {
			try {
				ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
				cacheFrame.close();
				return;
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
				return;
			}
		}
		
	}

	/**
	 * check field 'localtitle' is none or null ,if yes handle it
	 * 
	 * @param value
	 * @param fieldName
	 * @return
	 */
	private boolean checkEmptyFieldAndHandle(Object value, String fieldName) {
		boolean ret = false;
		// Only the "localtitle" field is checked; any other field name returns false.
		if (fieldName.equals("localtitle")) {
			String localtitle = (String) value;
			// A title made only of whitespace counts as empty.
			if(localtitle == null || localtitle.trim().equals("")) {
				String template = editorpanel.getModel().getTemplate();
				String tip = "";
				// The alert text depends on the template code. Any other template leaves the tip
				// empty, but the alert is still shown and true is returned.
				if("20601".equals(template)) {
					tip = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Editor_LocalTitle_Cant_NULL");
				} else if("20602".equals(template)) {
					tip = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Editor_Title_Cant_NULL");
				} else if("20401".equals(template)) {
					tip = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Editor_MemorialTitle_Cant_Null");
				}
				showAlertDialog(tip, editor);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns true, after opening a warning, when either the type node or the subtype node no
	 * longer resolves through getPercNode. Yes closes the whole editor and unregisters this
	 * controller; No only dismisses the warning.
	 */
	private boolean checkTypeAndSubType() {
		final TimePercnode node = editorpanel.getModel().getCurrentType().getNode();
		final TimePercnode subNode = editorpanel.getModel().getCurrentType().getSubNode();
		Percnode nodePerc = OISEditorProcessor.getPercNode("", node.getNodeId(), false, false);
		if (nodePerc == null) {
			OConfirmFrame confirmFrame = showConfirmDialog(adapterUtil.getLocalString("TimeFlow_Editor_Type_Disabled"),
					adapterUtil.getLocalString("TimeFlow_Editor_Type_Disabled_WarmTip"), editor);
			confirmFrame.getBtnYes().addActionListener(e -> {
				confirmFrame.close();
				TimeFlowCacheManager.removeEditor(editorpanel.getModel().getInfoSnippet().getId());
			  	// The before-close hook is turned off and closing is enabled before editor.close,
			  	// so no save prompt appears for the record being dropped.
			  	editor.getPanel().close();
			  	editor.getFrameExecuter().setDoBeforeCloseEnabled(false);
				editor.getFrameExecuter().getFrame().setCloseEnabled(true);
				editor.close();
				TimeFlowServiceUtils.removeTimeFlowListener(this);
				OISEditorProcessor.removeExplorerListener(this);
			});
			confirmFrame.getBtnNo().addActionListener(e -> {
				confirmFrame.close();
			});
			return true;
		}
		// The subtype is looked up only after the type has resolved, so at most one warning is
		// shown.
		Percnode subNodePerc = OISEditorProcessor.getPercNode("", subNode.getNodeId(), false, false);
		if (subNodePerc == null) {
			OConfirmFrame confirmFrame = showConfirmDialog(adapterUtil.getLocalString("TimeFlow_Editor_SubType_Deleted"),
					adapterUtil.getLocalString("TimeFlow_Editor_SubType_Deleted_WarmTip"), editor);
			confirmFrame.getBtnYes().addActionListener(e -> {
				confirmFrame.close();
				TimeFlowCacheManager.removeEditor(editorpanel.getModel().getInfoSnippet().getId());
			  	editor.getPanel().close();
			  	editor.getFrameExecuter().setDoBeforeCloseEnabled(false);
				editor.getFrameExecuter().getFrame().setCloseEnabled(true);
				editor.close();
				TimeFlowServiceUtils.removeTimeFlowListener(this);
				OISEditorProcessor.removeExplorerListener(this);
			});
			confirmFrame.getBtnNo().addActionListener(e -> {
				confirmFrame.close();
			});
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether a default email account exists. When none does, it shows a prompt whose Yes
	 * button opens the channel settings page of the settings app.
	 */
	private boolean checkHasDefaultMail() {
		boolean ret = false;
		ret = OISEditorProcessor.hasDefaultEMailAccount();
		if(!ret) {
			OConfirmFrame alertFrame  = new OConfirmFrame(adapterUtil.getLocalString("TimeFlow_Share_AlertTitle"),
					"TimeFlowFrame",
					adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDefaultEmail"),
					OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{ true, false, true }){
				@Override
                public void btnOkClick(){
                    close();
                    HashMap<String, Object> msg = new HashMap<String, Object>();
                    msg.put("itemid", "OriChannel.ChannelSettingPage");
                    OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                }
			};
			alertFrame.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_AddEmail"));
			alertFrame.getBtnClose().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_Cancel"));
			alertFrame.open();
			alertFrame.lockFrame(this.editor);
			
		}
		return ret;
	}
	
	
	
	/**
	 * @param localTitle
	 */
	private boolean isNeedCheckRename(String localTitle) {
		// A record without an id is new and always needs the duplicate-title check.
		String infoId = editorpanel.getModel().getInfoSnippet().getId();
		// 当isid== null 时，表示这是一条新纪录
		if (infoId == null || infoId.trim().equals("")) {
			return true;
		} else {
			String newTitle = localTitle;
			String oldTitle = (String) editorpanel.getModel().getInfoSnippet().getMainstruct().get("localtitle");
			// 表示内容有没有改变
			if (!newTitle.equals(oldTitle) || editorpanel.getModel().isChangeType()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * check Title reName
	 * 
	 * @param localTitle
	 * @param operateType
	 * @return
	 */
	private boolean checkRenameAndHandle(String localTitle, String operateType) {
		boolean ret = false;
		String[] splits = operateType.split("-");
		// A command that does not split into two parts returns false and runs nothing.
		if (splits.length == 2) {
			String _type = splits[0];
			final String localtitle = localTitle;
			// Checks the title for emptiness again, so this method also works on its own.
			ret = checkEmptyFieldAndHandle(localtitle, "localtitle");
			if (ret) {
				return ret;
			}
			// Finds records with the same title under the current type node.
			final List<InfoSnippet> renameInfos = TfExplorerProcessor.getInfoSnippets(
					editorpanel.getModel().getCurrentType().getNode().getNodeId(), localtitle);

			String infoId = editorpanel.getModel().getInfoSnippet().getId();
			// Removes the record being edited, so keeping the same title is not a conflict. Only
			// the first match is removed.
			for (int i = 0; i < renameInfos.size(); i++) {
				if (renameInfos.get(i).getId().equals(infoId)) {
					renameInfos.remove(i);
					break;
				}
			}

			// When other records share the title, a dialog asks first, and Yes runs the action
			// anyway. The method returns true when the dialog opens and false when the action ran
			// at once.
			if (!renameInfos.isEmpty()) {
				ConflictResolveDialog conflictDialog = new ConflictResolveDialog(
								adapterUtil.getGlobalString("Global_Title_Alert"),
								editor.getFrameClass(), 
								true,
								new boolean[] { true, false, true },
								String.format(adapterUtil.getLocalString("ConflictResolveDialog_Tip_Content"), 
										editorpanel.getModel().getCurrentType().getNode().getNodeName()),
								adapterUtil.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));

				ret = true;
				conflictDialog.open(2);

				conflictDialog.lockFrame(editor);

				conflictDialog.getBtnYes().addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								doAction(operateType);
								conflictDialog.close();
							}
						});
			} else {
				doAction(operateType);
			}
		}

		return ret;
	}


	/**
	 * Works like doSave but passes SEND_TYPE and runs save, refreshes and clearDirty on the pool
	 * thread. It fires no change listeners and does not run doAfterSave.
	 */
	public void doSend(final TimeFlowConstants.ActionType actionType) {

		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		editorpanel.updateModel();
		editor.revalidate();
		editor.repaint();

		FixedThreadPool.getInstance().execute(
				new Runnable() {
					@Override
					public void run() {
						editorpanel.save(SEND_TYPE, actionType);
						editorpanel.refleshRelatedCard();
						editorpanel.refreshCycleComp();
						editorpanel.clearDirty();
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								editorpanel.updatePanel();
								editor.showWaiting(false);
								editor.setCloseButtonEnabled(true);
								editor.revalidate();
								editor.repaint();
							}
						});
					}
				});

	}
	

	/**
	 * updateModel runs on the calling thread before the hand-off, so the save on FixedThreadPool
	 * reads the current field values. A failed save is logged and the UI restored, but the panel
	 * stays dirty, no listeners are fired and doAfterSave does not run.
	 */
	public void doSave(final TimeFlowConstants.ActionType actionType) {
		// The waiting indicator and disabled close button go up before any work, so the user
		// cannot close the editor mid-save.
		logger.info("timeflow save start");
		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		editor.revalidate();
		editor.repaint();
		editorpanel.updateModel();
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					editorpanel.save(SAVE_TYPE, actionType);
				} catch (Exception e) {
					logger.error(OriLog.logStack(e));
					SwingUtilities.invokeLater(() -> {
						editor.showWaiting(false);
						editor.setCloseButtonEnabled(true);
					});
					return;
				}
				// Runs only after a successful save. doAfterSave comes last, so a deferred share
				// or attach sees the saved record and a clean panel.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						editorpanel.refleshRelatedCard();
						editorpanel.refreshCycleComp();
						editorpanel.clearDirty();
						// Listeners are told before the panel redraws and before any deferred
						// action runs.
						fireChangeListener();
						editorpanel.updatePanel();
						editor.showWaiting(false);
						editor.setCloseButtonEnabled(true);
						editor.revalidate();
						editor.repaint();
						doAfterSave();
					}
				});
			}
		});
	}
	
	/**
	 * The editor frame is closed once delete has run; if it threw, the editor stays open. The
	 * before-close hook is bypassed so no save prompt appears.
	 */
	public void doDelete(final TimeFlowConstants.ActionType actionType) {
		logger.info("timeflow delete start");
		editor.showWaiting(true);
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Stays false when delete throws; in that case only the waiting indicator is
				// removed.
				boolean deleted = false;
				try {
					editorpanel.delete(actionType);
					deleted = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (!deleted) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							editor.showWaiting(false);
						}
					});
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The cache entry is removed only when the id is non-blank and actually
						// cached.
						String isid = editorpanel.getModel().getInfoSnippet().getId();
						if (isid != null && !isid.trim().equals("")) {
							if (TimeFlowCacheManager.getEditors().containsKey(isid)) {
								TimeFlowCacheManager.removeEditor(isid);
							}
						}
						editor.showWaiting(false);
						editorpanel.clearDirty();
						editorpanel.close();
						// The frame is reached through the panel's parent, so this works even if
						// editor points at a different frame.
						OBaseFrame frame = FrameUtil.getParentFrame(editorpanel);
						frame.getFrameExecuter().setDoBeforeCloseEnabled(false);//跳过
						frame.getFrameExecuter().getFrame().setCloseEnabled(true);
						frame.getFrameExecuter().getFrame().close();
					}
				});
			}
		});
	}

	/**
	 * Flips the related card's completion flag on the event thread, then saves on the pool thread
	 * and restores the UI whatever the result.
	 */
	public void doCompleted(final TimeFlowConstants.ActionType actionType) {
		logger.info("timeflow save start");
		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		editor.revalidate();
		editor.repaint();
		editorpanel.updateModel();
		
        // With no related card, a new one is created and attached to the model. For an existing
        // card, a null flag counts as not completed, so TRUE becomes false and null or false
        // becomes true.
        TimeCard card = editorpanel.getModel().getRelatedCard();
        if (card == null) {
        	card = new TimeCard();
    		card.setCompleted(!card.getCompleted());
    		editorpanel.getModel().setRelatedCard(card);
        } else {
        	card.setCompleted(!Boolean.TRUE.equals(card.getCompleted()));
        }
        	
		
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// A failure is printed and leaves the panel dirty with no listeners fired, but the
				// UI is still restored below.
				try {
					editorpanel.save(SAVE_COMPLETED, actionType);
					editorpanel.refleshRelatedCard();
					editorpanel.refreshCycleComp();
					editorpanel.clearDirty();
					fireChangeListener();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						editorpanel.updatePanel();
						editor.showWaiting(false);
						editor.setCloseButtonEnabled(true);
						editor.revalidate();
						editor.repaint();
					}
				});
				
                // Runs on the pool thread after the UI restore has been queued, using the related
                // card's id.
                AddSocialRecordUtil.addSocialRecordAfterCompleteTodo(
                        editorpanel.getModel().getRelatedCard().getId(),
                        FrameUtil.getParentFrame(editorpanel));
			}
		});
	}

	/**
	 * Loads the cards for this info id ordered by starttime and shares the earliest one. Nothing
	 * happens when there are none.
	 */
	public void doShare() {
		InfoSnippet info = editorpanel.getModel().getInfoSnippet();
		List<TimeCard> tfis = TimeFlowServiceUtils.getTimeCardByCondition(
				"isid ='" + info.getId() + "' order by starttime");
		if (tfis != null && !tfis.isEmpty()) {
			editorpanel.share(tfis.get(0).getId());
		}
	}
	
	public void doNewAttachInfo(){
		this.editorpanel.newAttachInfo();
	}
	
	public void doSelectAttachInfo(){
		this.editorpanel.selectAccachInfo();
	}
	
	public void doImportAttachInfo() {
		this.editorpanel.importAccachInfo();
	}
	
	/**
	 * The framework may close the frame without asking only when the panel has no unsaved changes.
	 */
	public Boolean canClose() {
		return !editorpanel.isDirty();
	}

	/**
	 * A dirty panel gets a three-button prompt, and the frame's close is disabled while the prompt
	 * is open. No discards the changes and closes. Yes saves through a "3-" command, which marks
	 * the save as save-and-close. A clean panel just turns off the hook and closes the panel.
	 */
	public void doBeforeClose() {
		if (editorpanel.isDirty()) {
			final OConfirmFrame frame = showConfirmFrame(
					UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
					"TimeFlowFrame");
			getFrame().setCloseEnabled(false);
			frame.getBtnNo().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					frame.close();
                    setDoBeforeCloseEnabled(false);
					editorpanel.close();
					getFrame().setCloseEnabled(true);
					getFrame().close();
				}
			});
			// Detaches the confirm frame itself as a Yes listener, so only the save handler below
			// reacts to Yes.
			frame.getBtnYes().removeActionListener(frame);
			frame.getBtnYes().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
				frame.close();
				getFrame().setCloseEnabled(true);
				// Checked again, because the panel may have been saved between the prompt opening
				// and Yes being clicked.
				if (editorpanel.isDirty()) {
					if (editorpanel.getModel().isCycleTodo()) {
						String tipContent = String.format(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyTitle"), adapterUtil.getGlobalString("Global_Button_Close"));
						actionTypeFrame = new ActionTypeFrame(tipContent);
						OBaseFrame parentFrame = FrameUtil.getParentFrame(editorpanel);
						actionTypeFrame.setFrameClass(parentFrame.getFrameClass());
						actionTypeFrame.open(2);
						actionTypeFrame.lockFrame(parentFrame);
						
						actionTypeFrame.getBtnYes().addActionListener(new ActionListener() {
							
							@Override
							public void actionPerformed(ActionEvent e) {
								String actionType = actionTypeFrame.getSelectItem();
								handleAction(SAVECLOSE_TYPE + "-" + actionType);
								actionTypeFrame.close();
							}
						});
					} else {
						handleAction(SAVECLOSE_TYPE + "-" + "modifyAll");
					}
				} else {
					//非保存信息,关闭界面
					setDoBeforeCloseEnabled(false);
					editorpanel.close();
					getFrame().setCloseEnabled(true);
					getFrame().close();
				}
				}
			});
		} else {
			// The frame's own close carries on after this returns, with closing enabled and the
			// hook off.
			setDoBeforeCloseEnabled(false);
			getFrame().setCloseEnabled(true);
			editorpanel.close();
		}

	}
	
	/**
	 * Undoes the constructor's registrations and removes this editor from TimeFlowCacheManager, so
	 * later explorer events no longer reach it.
	 */
	public void doAfterClose() {

        InfoSnippet info = editorpanel.getModel().getInfoSnippet();
        TimeFlowCacheManager.removeEditor(info.getId());
        TimeFlowServiceUtils.removeTimeFlowListener(this);
        
        OISEditorProcessor.removeExplorerListener(this);
    }
	
	/**
	 * Opens a warning confirm locked to pane and returns it for the caller to wire its buttons. A
	 * null or blank warmTip adds no bottom tip.
	 */
	public static OConfirmFrame showConfirmDialog(String content, String warmTip, OBaseFrame pane) {
        OConfirmFrame alertframe = new OConfirmFrame(
    			UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
    			pane.getFrameClass(),
    			content,
    			OConfirmFrame.ConfirmType.WARN,
    			new boolean[]{true, true, false});
        
        if (warmTip != null && !warmTip.trim().isEmpty()) {
        	alertframe.setBottomTipMsg(warmTip);
        }
        alertframe.open(2);
        alertframe.lockFrame(pane);
        return alertframe;
    }

    /**
     * Same alert with no bottom tip.
     */
    public static void showAlertDialog(String content, OBaseFrame pane) {
        showAlertDialog(content, null, pane);

    }

    public static void showAlertDialog(String content, String warmTip, OBaseFrame pane) {
        OAlertFrame alertframe = new OAlertFrame(
    			UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), 
    			pane.getFrameClass(), content);
        if (warmTip != null && !warmTip.trim().isEmpty()) {
        	alertframe.setBottomTipMsg(warmTip);
        }
        alertframe.open(2);
        alertframe.lockFrame(pane);
    }
    
    /**
     * Builds a fixed-size alert: a white top strip, a centred warning icon with the content, and a
     * disabled text area for the remark. The strip is one ninth of the dialog height and the
     * remark one third, so a 270-pixel height gives 30 and 90.
     */
    public static void showAlertDialogWithRemark(String content, String remark, OBaseFrame pane) {
    	ONormalFrame alertframe = new ONormalFrame(
    			UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), 
    			pane.getFrameClass(), true, new boolean[]{false, false, true});
    	alertframe.setSize(
    			UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), 
    			UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
    	alertframe.setFrameIconShowed(false);
    	alertframe.setMaximizable(false);
    	alertframe.setIconifiable(false);
    	
    	JPanel workPane = new JPanel(new BorderLayout());
    	
    	JPanel northPane = new JPanel();
    	northPane.setOpaque(true);
    	northPane.setBackground(Color.WHITE);
    	northPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 9));
    	
    	JLabel contentPane = new JLabel();
    	contentPane.setIconTextGap(20);
    	contentPane.setOpaque(true);
    	contentPane.setBackground(Color.WHITE);
    	contentPane.setHorizontalAlignment(JLabel.CENTER);
    	contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
    	contentPane.setIcon(new ImageIcon(UIAdapterUtil.getInstance()
                .getGlobalImage("/basic/dialog/warning.png")));
    	contentPane.setText(content);
    	
    	alertframe.getContentPane().remove(contentPane);
    	
    	JTextArea remarkPane = new JTextArea(remark);
    	remarkPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 3));
    	remarkPane.setMargin(new Insets(20, 50, 0, 40));
    	// Disabled so the remark cannot be edited. setDisabledTextColor gives it the tip colour.
    	remarkPane.setEnabled(false);
    	remarkPane.setLineWrap(true);
    	remarkPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT"));
    	remarkPane.setDisabledTextColor(UIAdapterUtil.getInstance().getGlobalColor("TEXT_TIP_COLOR"));
    	
    	workPane.add(northPane, BorderLayout.NORTH);
    	workPane.add(contentPane, BorderLayout.CENTER);
    	workPane.add(remarkPane, BorderLayout.SOUTH);
    	
    	alertframe.setWorkPane(workPane);
    	
    	alertframe.open(2);
    	alertframe.lockFrame(pane);
    }

	
	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		Map<String, Object> map = ee.getParams();
		// Events from OriTimeFlow itself are ignored, so only deletions made elsewhere close
		// editors here.
		if (ee.getSource().equals("OriTimeFlow")) {
			return;
		}
		// 23: entity deleted
		if (ee.getEventType() == 23) {
			String source = (String) ee.getSource();
			if (!"OriTimeFlow".equals(source) && map.containsKey("isid")) {
				String isid = (String) map.get("isid");
				// The local editor is whichever editor the cache held for that isid, and it can
				// differ from this controller's own editor. removeEditor returns it, or null when
				// none was open.
				TimeFlowEditor editor = TimeFlowCacheManager.removeEditor(isid);
				if (editor != null) {
					closeFrame(editor);
				}
			}
		}
	}
	
	/**
	 * Follows the chain of frames returned by getAntiSelectFrame and closes the deepest one first,
	 * so no locked frame is left open.
	 */
	public void closeFrame(OBaseFrame frame) {
		OBaseFrame lockFrame = frame.getAntiSelectFrame();
		if (lockFrame != null) {
			closeFrame(lockFrame);
		}
		frame.close();
	}
	
	/**
	 * Three-button save prompt with localized labels, locked to editor. The caller replaces the
	 * default Yes behaviour.
	 */
	public OConfirmFrame showConfirmFrame(String title, String frameclass) {
		String alertMsg = UIAdapterUtil
				.getInstance().getLocalString("TimeFlow_Editor_Alert_Msg_Save");
		OConfirmFrame frame = new OConfirmFrame(title, frameclass, alertMsg,
				OConfirmFrame.ConfirmType.CONFIRM,
				new boolean[] { true, true, true });
		frame.getBtnYes()
				.setText(UIAdapterUtil
						.getInstance().getLocalString("TimeFlow_Editor_Alert_Btn_Yes"));
		frame.getBtnNo()
				.setText(UIAdapterUtil
						.getInstance().getLocalString("TimeFlow_Editor_Alert_Btn_No"));
		frame.getBtnClose()
				.setText(UIAdapterUtil
						.getInstance().getLocalString("TimeFlow_Editor_Alert_Btn_Cancel"));
		frame.setMaximizable(false);
		frame.setIconifiable(false);
		frame.open();
		frame.lockFrame(editor);
		return frame;
	}
	
	/**
	 * Three scope items whose commands come back to actionPerformed. The VIP badge shows on the
	 * two single-occurrence items only for non-VIP users. The width is SPACING × 45, so a spacing
	 * of 8 gives a 360-pixel popup.
	 */
	public OPopupMenu createSaveActionMenu(String type) {
		boolean showVip = !VipUtils.isVip();
		OPopupMenu qPopupMenu = new OPopupMenu();
	    OMenuItem modifyOne = new OMenuItem(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyOne"));
	    modifyOne.setShowVip(showVip);
	    modifyOne.setActionCommand(type + "-" + "modifyOne");
	    modifyOne.addActionListener(this);
	    OMenuItem modifyOneAfter = new OMenuItem(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyOneAfter"));
	    modifyOneAfter.setShowVip(showVip);
	    modifyOneAfter.setActionCommand(type + "-" + "modifyOneAndAfter");
	    modifyOneAfter.addActionListener(this);
	    OMenuItem modifyAll = new OMenuItem(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyAll"));
	    modifyAll.setActionCommand(type + "-" + "modifyAll");
	    modifyAll.addActionListener(this);
	    qPopupMenu.add(modifyOne);
	    qPopupMenu.add(modifyOneAfter);
	    qPopupMenu.add(modifyAll);
	    int width = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING") * 45;
	    qPopupMenu.setPopupSize(width, qPopupMenu.getPreferredSize().height);
	    return qPopupMenu;
	}
	
	/**
	 * Items appear in the order one, one-and-after, all, followed by the red completed item only
	 * when completed is true. Commands have the form "<type>-deleteOne" and so on.
	 */
	public OPopupMenu createDeleteActionMenu(String type, boolean completed) {
		boolean showVip = !VipUtils.isVip();
		OPopupMenu qPopupMenu = new OPopupMenu();
	    OMenuItem modifyOne = new OMenuItem(adapterUtil.getLocalString("TimeFlow_CardFunc_DeleteOne"));
	    modifyOne.setShowVip(showVip);
	    modifyOne.setActionCommand(type + "-" + "deleteOne");
	    modifyOne.addActionListener(this);
	    OMenuItem modifyOneAfter = new OMenuItem(adapterUtil.getLocalString("TimeFlow_CardFunc_DeleteOneAfter"));
	    modifyOneAfter.setShowVip(showVip);
	    modifyOneAfter.setActionCommand(type + "-" + "deleteOneAndAfter");
	    modifyOneAfter.addActionListener(this);
	    OMenuItem modifyCompleted = new OMenuItem(adapterUtil.getLocalString("TimeFlow_CardFunc_DeleteCompleted"));
	    modifyCompleted.setShowVip(showVip);
	    modifyCompleted.setActionCommand(type + "-" + "deleteCompleted");
	    modifyCompleted.addActionListener(this);
	    ((OMenuItemModel)modifyCompleted.getModel()).setTxtNormalColor(new Color(204,0,0));
	    OMenuItem modifyAll = new OMenuItem(adapterUtil.getLocalString("TimeFlow_CardFunc_DeleteAll"));
	    modifyAll.setActionCommand(type + "-" + "deleteAll");
	    modifyAll.addActionListener(this);
	    qPopupMenu.add(modifyOne);
	    qPopupMenu.add(modifyOneAfter);
	    qPopupMenu.add(modifyAll);
	    if (completed) {
	    	qPopupMenu.add(modifyCompleted);
	    }
	    int width = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING") * 45;
	    qPopupMenu.setPopupSize(width, qPopupMenu.getPreferredSize().height);
	    return qPopupMenu;
	}

	public void setEditor(TimeFlowEditor editor) {
		this.editor = editor;
	}
	
	public TimeFlowEditor getEditor() {
		return editor;
	}
	
	public boolean isSaveAndClose() {
		return saveAndClose;
	}
	
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Called on the event thread from doSave but on the pool thread from doCompleted.
	 */
	protected void fireChangeListener() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}
	
	/**
	 * Only CascadeComboBoxEditor changes with exactly two values are handled, as type and subtype;
	 * any other size is ignored.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source instanceof CascadeComboBoxEditor) {
			CascadeComboBoxEditor comp = (CascadeComboBoxEditor) source;
			List<String> value = comp.getValue();
			if (value != null && value.size() == 2) {
				editorpanel.switchType(value.get(0), value.get(1));
			}
		}
	}

	@Override
	public void timeFlowChanged(TimeFlowEvent tfe) {
		if (tfe.getEventID() != 18) {
		}
	}

	/**
	 * Only clicks on a CommuPane open the communication room.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() instanceof CommuPane) {
			editorpanel.showCommuRoom();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	/**
	 * Updates the VIP badges in the scope dialog, when one is visible, and then in the panel.
	 */
	public void refreshShowVip(boolean showVip) {
		if (actionTypeFrame != null && actionTypeFrame.isVisible()) { 
			actionTypeFrame.getModifyOne().setShowVip(showVip);
			actionTypeFrame.getModifyOneAfter().setShowVip(showVip);
		}
		editorpanel.refreshShowVip(showVip);
	}

	/**
	 * Stores on the model which side the fold event reports.
	 */
	@Override
	public void hironzontalFolded(HorizontalFolderEvent e) {
		editorpanel.getModel().setRight(e.isRight());
	}
}
