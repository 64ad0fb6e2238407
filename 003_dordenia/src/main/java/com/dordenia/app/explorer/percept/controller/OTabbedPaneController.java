/*
 * Runs the label tabs of the explorer's table view: creating, renaming and deleting user labels,
 * and moving the model's path when the selected tab changes. Button commands arrive through
 * actionPerformed, which checks that no info of the shown table is open in an editor before it
 * opens a delete confirmation or rename dialog. The confirmation's yes button is wired back to
 * this controller, so deletion runs only as the later CONFIRM_YES command. The slow storage work
 * (OISEditorProcessor calls and ExplorerCache updates) runs off the Swing thread behind the
 * frame's waiting panel. The model's node list is read by position: entry 3 holds the labels as
 * children, and entry 4 is the label acted on.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ONameEditDialog;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OTabbedPaneController implements ItemSelectionListener,ActionListener{
	private PerceptFrame frame;
	private OTabbedPane tabbedPane;
	private TableShowPane tableShowPane;
	private ExplorerModel model;
	/**
	 * Created on first use and reused; background threads read its input after the dialog closes.
	 */
	private ONameEditDialog newDialog;
    private OConfirmFrame deleteDialog;
    private ONameEditDialog reNameDialog;
	/**
	 * Display name captured by showDeleteDialog and later used in deleteLabel's waiting tip, so
	 * the confirm dialog must run first.
	 */
	private String deletedLabel;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    
    protected static Logger log = OriLog.getLogger(OTabbedPaneController.class);

	/**
	 * Casts the frame's data pane to TableShowPane, so the frame must be built with that pane
	 * type.
	 */
	public OTabbedPaneController(PerceptFrame frame) {
		super();
		this.frame=frame;
		this.tableShowPane = (TableShowPane)frame.getDataShowPane();
		this.tabbedPane=((TableShowPane) frame.getDataShowPane()).getTabbedpane();
		this.model=frame.getModel();
	}
	
	/**
	 * Dispatches on the command string; unknown commands are ignored, and a null command would
	 * throw at the first equals.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		log.info("actionPerformed start");
        String actionCommand=e.getActionCommand();
        if(actionCommand.equals("ADDTAB")){
        	log.info("actionCommand = ADDTAB");
        	showNewDialog();
        }else if(actionCommand.equals("remove")){
        	log.info("actionCommand = remove");
        	// Only the table of the selected tab is checked, so an open editor on another tab does
        	// not block this delete.
        	List<IsView> isViews = tableShowPane.getSelectedTable().getModel().getDataList();
        	boolean flag = isHasOpenInfo(isViews);
        	if(flag){
        		log.info("isHasOpenInfo = true");
        		nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Dialog_Title"),UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_NullAlertDialog_DeleteConfirm"));
        	}else{
        		log.info("isHasOpenInfo = false,showDeleteDialog");
        		showDeleteDialog();
        	}
        }else if(actionCommand.equals("updatetitle")){
        	log.info("actionCommand = updatetitle");
        	List<IsView> isViews = tableShowPane.getSelectedTable().getModel().getDataList();
        	boolean flag = isHasOpenInfo(isViews);
        	if(flag){
        		log.info("isHasOpenInfo = true");
        		nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Dialog_Title"),UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_NullAlertDialog_RenameConfirm"));
        	}else{
        		log.info("isHasOpenInfo = false,showReNameDialog");
            	showReNameDialog();
        	}
        }else if(actionCommand.equals("CONFIRM_YES")){
        	log.info("actionCommand = CONFIRM_YES,deleteLabel");
        	deleteLabel();
        }
	}
	
	@Override
	public void itemValueChanged(ItemSelectionEvent ise) {
		// Ignore selection events fired while a tab is being added
		StackTraceElement[] stackTrace=Thread.currentThread().getStackTrace();
	  	// Walks the current call stack; any class whose name contains OTabbedPane inside a method
	  	// named addItem counts as an add in progress.
	  	for(StackTraceElement ste:stackTrace){
			if(ste.getClassName().contains("OTabbedPane")&&ste.getMethodName().equals("addItem")){
				return;
			}
		}
		log.info("label change,itemValueChanged start ");
		int index=ise.getIndex();
		// Guards against indexes such as -1 or past the end, which are only logged.
		if(index>=0&&index<tabbedPane.getTablist().getItemSize()){
			String label = ((OTabbedListModel.TabbedItem) tabbedPane.getTablist().getModel().getItems().get(index)).getSname();
			log.info("label = "+label);
			this.resetPath(label);
		}else{
			log.info("index Beyond the normal range,index = "+index);
		}
	}
	
	/**
	 * Finds the label child whose display name equals labelname and moves the model to it; if none
	 * matches, the path stays unchanged. With cut prefix P and matching id n7, the new path is
	 * P[n7].
	 */
	private void resetPath(String labelname){
		List<Percnode> nodes=model.getNodes().get(3).getChildren();
		String nodeid="";
		boolean flag = false;
		for (Percnode percnode : nodes) {
			if(percnode.getDispName().equals(labelname)){
				nodeid=percnode.getId();
				// Only the first match is used, because display names are kept unique by the
				// dialogs' checkString.
				model.changePath(PercNodeHelper.cutPathByLevel(model.getPath(), 3)+"["+nodeid+"]");
				flag = true;
				break;
			}
		}
		if(!flag){
			log.info("resetPath not found labelname ="+labelname);
		}
	}
	
	/**
	 * Shows the waiting panel on the calling thread, then does the node creation on the shared
	 * fixed thread pool; both success and failure hide the panel again through invokeLater.
	 */
	private void addLabel(){
		log.info("addLabel start");
		frame.getWaiting().getModel().setTips(adapter.getLocalString("Pips_OTabbedPane_OWaiting_NewLabel"));
		frame.getWaiting().setVisible(true);
		FixedThreadPool.getInstance().execute(new Runnable(){
				@Override
				public void run(){
					// Reads the dialog text here, after btnOkClick has called btnNoClick, so the
					// input must still be held by the dialog.
					String labeName = newDialog.getInput().trim();
					log.info("saveUserLabel,labeName = "+labeName+",tpid = "+model.getTpid()+"path = "+model.getCurPath());
					try {
						// The new label is a deep clone of the current label node, so it inherits
						// that node's fields before id and names are overwritten.
						Percnode node = model.getNodes().get(4).deepClone();
						String nodeid = OISEditorProcessor.nextAvailableNodeId();
						node.setId(nodeid);
						node.setName(labeName);
						node.setDispName(labeName);
						node.setIsUserDefined(true);
						List<String> fullpathList = node.getFullPathList();
						CopyOnWriteArrayList<String> pathlist = new CopyOnWriteArrayList<String>();
						// Each cloned path keeps its parent part and swaps the last bracket for
						// the new id, e.g. parent path Q becomes Q[newid].
						for(String path:fullpathList){
							path = PercNodeHelper.getParentPath(path)+"["+node.getId()+"]";
							pathlist.add(path);
						}
						node.setFullPathList(pathlist);
						OISEditorProcessor.addPercNode(node);
						SwingUtilities.invokeLater(new Runnable() {
		                    public void run() {
		                        frame.getWaiting().setVisible(false);
		                    }
		                });
						log.info("addLabel end");
					} catch (Exception e) {
						log.error("addLabel failed", e);
						SwingUtilities.invokeLater(new Runnable() {
		                    public void run() {
		                        frame.getWaiting().setVisible(false);
		                    }
		                });
					}
				}
		});
	}
		
	/**
	 * Only user-defined labels can be deleted; others are logged and left alone.
	 */
	private void deleteLabel() {
		log.info("deleteLabel start");
		Percnode node = model.getNodes().get(4);
		if(!node.isIsUserDefined()){
			log.error("delete cant be delete: "+node.getId());
			return;
		}
		final String label = node.getId();
		// Takes a copy of the label's views before the tab is removed, so the worker thread has a
		// fixed list.
		final List<IsView> isViews = new ArrayList<IsView>();
		isViews.addAll(model.getIsViews().get(label));
		log.info("removeItem ,label = "+label);
		final String labelName = node.getDispName();
		final String lifePath=model.getCurPath();
		// Tab removal and selecting tab 0 happen on the calling thread; the name of the newly
		// selected tab is captured for the final resetPath.
		tabbedPane.removeItem(labelName);
		tabbedPane.selectItem(0);
		final String newlabel = tabbedPane.getTablist().getModel().getSelectedItem().getSname();
		String tip=String.format(UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_OWaiting_DeleteLabel"),deletedLabel);
		frame.getWaiting().getModel().setTips(tip);
		frame.getWaiting().setVisible(true);
		Thread thread = new Thread(){
			public void run() {
				// Group views have each child snippet deleted first, then the group itself as a
				// serial or version group; plain views are deleted as single snippets.
				for(IsView isView:isViews){
					if(isView.isGroup()){
						if(!isView.getIsViews().isEmpty()){
							// Iterates a copy rather than the group's own list while its items are
							// deleted.
							List<IsView> children = new ArrayList<IsView>();
							children.addAll(isView.getIsViews());
							for(IsView child:children){
								log.info("delete info in group by id ,id ="+child.getId());
								OISEditorProcessor.deleteInfoSnippet(child.getId(),true);
							}
						}
						if(isView.isSerialGroup()){
							log.info("delete SerialGroup by id ,id ="+isView.getId());
							OISEditorProcessor.deleteSerialGroup(isView.getId());
						}else{
							log.info("delete VersionGroup by id ,id ="+isView.getId());
							OISEditorProcessor.deleteVersionGroup(isView.getId());	
						}
					}else{
						log.info("delete info by id ,id ="+isView.getId());
						OISEditorProcessor.deleteInfoSnippet(isView.getId(),true);
					}
				}
			    // Usage records are deleted under both the translated info-class path and the raw
			    // current path, in one or-condition.
			    final String infoClassPath = OISEditorTool.translatePath(lifePath);
			    StringBuilder condition = new StringBuilder(" path='");
			    condition.append(infoClassPath).append("' or path='").append(lifePath).append("'");
			    log.info("deletePathUsageRecord,condition = "+condition);
				// Cache entries are dropped only when the stored records were deleted.
				boolean flag = OISEditorProcessor.deletePathUsageRecord(condition.toString());
				if(flag){
					log.info("ExplorerCache.deletePathUsage");
					ExplorerCache.deletePathUsage(infoClassPath);
					ExplorerCache.deletePathUsage(lifePath);
				}
				// The label node is removed last, after its contents and usage records.
				OISEditorProcessor.deletePercNode(label);
				// Path reset and hiding the waiting panel go back to the Swing thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						resetPath(newlabel);
						frame.getWaiting().setVisible(false);
					}
				});
				log.info("deleteLabel end");
		    }
		  };
		  thread.setName("deleteLabel");
		  thread.start();
	}
	
	/**
	 * Builds the new-label dialog once; later calls clear it with resetDialog and reopen it,
	 * locked to the frame.
	 */
	public void showNewDialog(){
		log.info("showNewDialog start");
		if(newDialog==null){
			newDialog= new ONameEditDialog(adapter.getLocalString("Pips_NewLabel_Title"), 
					adapter.getLocalString("Pips_NewLabel_Confirm"), adapter.getLocalString("Pips_NewLabel_CheckText_SameName")){

				@Override
				public boolean checkString(String input){
					// Names must be one or more ASCII letters, digits, underscores or CJK Unified
					// Ideographs; an empty string fails.
					if(!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$",input)){
						getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_WrongName"));
						return false;
					}
					// Any existing label with the same display name rejects the input.
					List<Percnode> nodes=model.getNodes().get(3).getChildren();
					String name="";
					for (Percnode label : nodes) {
						name=label.getDispName();
						if(name.equals(input)){
							getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_SameName"));
							return false;
						}
					}
					return true;
				}
				
				@Override
				public void btnOkClick() {
					// Goes through the base btnNoClick and then starts addLabel.
					super.btnNoClick();
					addLabel();
				}
			};
			newDialog.setFrameIcon(frame.getFrameIcon());
			newDialog.setFrameClass(frame.getFrameClass());
			newDialog.open();
			newDialog.lockFrame(frame);
		}else{
			newDialog.resetDialog();
			newDialog.open();
			newDialog.lockFrame(frame);
		}
		log.info("showNewDialog end");
	}
	
	/**
	 * Opens a fresh alert each time, locked to the frame.
	 */
	private void nullSelectedAlert(String title,String message){		
		OAlertFrame alertdialog = new OAlertFrame(title,"OriExplorerFrame",message);
		log.info("open alertdialog,title = "+title+",message = "+message);
		alertdialog.open();
		alertdialog.lockFrame(frame);
	}

	/**
	 * Returns true as soon as one info view, or one child of a group, has an editor in
	 * OISEditorCache. Group ids are not looked up, and an empty list gives false.
	 */
	private Boolean isHasOpenInfo(List<IsView> isViews){
		log.info("isHasOpenInfo start ,isViews = "+isViews);
		for(IsView isv:isViews){
			if(!isv.isGroup()){
				Object obj = OISEditorCache.getISEditorFromCache(isv.getId());
				if(obj!=null){
					log.info("isHasOpenInfo is true");
					return true;
				}
			}else{
				for(IsView isView:isv.getIsViews()){
					Object obj = OISEditorCache.getISEditorFromCache(isView.getId());
					if(obj!=null){
						log.info("isHasOpenInfo is true");
						return true;
					}
				}
			}
		}
		return false;
	}

	private void showDeleteDialog(){
		log.info("showDeleteDialog start");
		// Stores the current label's name so deleteLabel can reuse it after confirmation.
		deletedLabel = model.getNodes().get(4).getDispName();
		String tip=String.format(UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_OWaiting_DeleteLabelConfirm"),deletedLabel);
		deleteDialog = new OConfirmFrame(adapter.getLocalString("Pips_DeleteLabel_Title"),"OriExplorerFrame",tip,OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true,true,false});
		// A new confirm frame is built on each call, and this controller is registered on its yes
		// button.
		deleteDialog.getBtnYes().addActionListener(this);
		deleteDialog.open();
		deleteDialog.lockFrame(frame);
		log.info("showDeleteDialog end");
	}
	
	/**
	 * Same lazy creation and reuse as showNewDialog, but the input is prefilled with the selected
	 * tab's name.
	 */
	private void showReNameDialog(){
		log.info("showReNameDialog start");
		if(reNameDialog==null){
			reNameDialog= new ONameEditDialog(adapter.getLocalString("Pips_RenameLabel_Title"), 
					adapter.getLocalString("Pips_SetNode_RenameFrameTip"), adapter.getLocalString("Pips_NewLabel_CheckText_SameName")){

				@Override
				public boolean checkString(String input){
					if(!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$",input)){
						getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_WrongName"));
						return false;
					}
					List<Percnode> nodes=model.getNodes().get(3).getChildren();
					String name="";
					for (Percnode label : nodes) {
						name=label.getDispName();
						// A name match is allowed when it belongs to the selected tab's own label,
						// so keeping the current name passes.
						if(name.equals(input)&&!label.getId().equals(tabbedPane.getTablist().getSelectedItem().getData())){
							getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_SameName"));
							return false;
						}
					}
					return true;
				}
				
				@Override
				public void btnOkClick() {
					super.btnNoClick();
					reNameLabel();
				}
			};
			reNameDialog.setFrameIcon(frame.getFrameIcon());
			reNameDialog.setFrameClass(frame.getFrameClass());
			reNameDialog.open();
			reNameDialog.lockFrame(frame);
		}else{
			reNameDialog.resetDialog();
			reNameDialog.open();
			reNameDialog.lockFrame(frame);
		}
		reNameDialog.setInput(tabbedPane.getTablist().getSelectedItem().getSname());
		log.info("showReNameDialog end");
	}

	/**
	 * Updates the label's display name and the full names in its path usage records on a new
	 * thread named renameLabel.
	 */
	public void reNameLabel(){
		log.info("reNameLabel start");
		frame.getWaiting().getModel().setTips(adapter.getLocalString("Pips_OTabbedPane_OWaiting_RenameLabel"));
		frame.getWaiting().setVisible(true);
		Thread thread = new Thread(){
			public void run() {
				final String newLabel = reNameDialog.getInput().trim();
				String id = null;				
				// A label with a null id skips all updates, but the waiting panel is still hidden.
				id=model.getNodes().get(4).getId();					
				if(id!=null){
					log.info("saveUserLabel,id = "+id+",newLabel = "+newLabel+",tpid = "+model.getTpid()+",path = "+model.getCurPath());
					OISEditorProcessor.updateNodeDispName(id, newLabel);
					// Uses model.getPath() for the translated path, while the second match uses
					// getCurPath().
					final String infoClassPath = OISEditorTool.translatePath(model.getPath());
				    StringBuilder condition = new StringBuilder(" path='");
				    condition.append(infoClassPath).append("' or path='").append(model.getCurPath()).append("'");
				    log.info("queryPathUsageRecord,condition = "+condition);
				    List<PathUsageRecord> records =OISEditorProcessor.queryPathUsageRecord(condition.toString());
				    log.info("records = "+records);
				    String fullname="";
				    if(records!=null&&!records.isEmpty()){
						for(PathUsageRecord pathUsageRecord:records){
							// A record matching the translated path takes the first branch; only
							// others are tested against the current path.
							if(pathUsageRecord.getPath().contains(infoClassPath)){
								fullname=pathUsageRecord.getFullname();
								// Keeps the parent part of the old full name and appends the new
								// label: if getParentName gives X, the result is X-New for label
								// New.
								pathUsageRecord.setFullname(PercNodeHelper.getParentName(fullname)+"-"+newLabel);
								log.info("updatePathUsageRecord,pathUsageRecord = "+pathUsageRecord);
								String retid=OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
								log.info("retid = "+retid);
								// The cache is updated only when the store returns a non-empty id.
								if(retid!=null&&!retid.equals("")){
									log.info("ExplorerCache.updateByChangePath");
									ExplorerCache.updateByChangePath(pathUsageRecord);
								}
							}else if(pathUsageRecord.getPath().contains(model.getCurPath())){
								fullname=pathUsageRecord.getFullname();
								pathUsageRecord.setFullname(PercNodeHelper.getParentName(fullname)+"-"+newLabel);
								log.info("updatePathUsageRecord,pathUsageRecord = "+pathUsageRecord);
								String retid=OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
								log.info("retid = "+retid);
								if(retid!=null&&!retid.equals("")){
									log.info("ExplorerCache.updateByChangePath");
									ExplorerCache.updateByChangePath(pathUsageRecord);
								}
							}
						}
				    }	
				}
				frame.getWaiting().setVisible(false);
				log.info("reNameLabel end");
			}
		};
		thread.setName("renameLabel");
		thread.start();
	}
	
}
