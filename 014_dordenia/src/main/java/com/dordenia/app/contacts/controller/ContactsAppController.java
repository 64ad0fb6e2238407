/*
 * Coordinates the contacts main frame with the shared app model, the cached editors and cloud
 * sync. The constructor puts the controller into ContactsCacheManager, listens to model events and
 * registers a DataSyncController under BUSID; doAfterClose undoes those registrations. Model
 * events become editor updates on the Swing event thread, while loading and group-member removal
 * run on FixedThreadPool with the waiting indicator shown.
 */
package com.dordenia.app.contacts.controller;

import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.constants.ContactsGUIConstants;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.editor.ContactsEditor;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.sync.DataSyncController;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * 通讯录
 */
public class ContactsAppController extends OBaseFrameExecuter implements ContactsAppModelListener {
	// 同步服务的业务ID
	private static final String BUSID = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
	private ContactsIFrame frame; // 主框
	private ContactsAppModel appModel; // AppModel
	private DataSyncController syncController;


	/**
	 * Caches this controller and registers it as a model listener and the sync controller under
	 * BUSID; doAfterClose later unregisters BUSID and clears the cached controller.
	 */
	public ContactsAppController(final ContactsIFrame frame){
		this.frame = frame;
		appModel = ContactsCacheManager.getAppModel();
		appModel.addContactsAppModelListener(this);
		ContactsCacheManager.setAppController(this);
		syncController = new DataSyncController();
		CloudDataSyncService.getInstance().registerListener(BUSID, syncController);
		syncController.refleshSyncStatePane();

	}
	/**
	 * 关闭前处理
	 */
	public void doBeforeClose() {
		// 检查是否有子窗口
		if (frame.getOwnedFrameList() == null || frame.getOwnedFrameList().isEmpty()) {
			// 没有
			frame.setCloseEnabled(true);
			return;
		}
		// With any owned frame open, closing is disabled and ALERT_TYPE_CLOSE_FRAMES is shown; a
		// null owned-frame list is treated like an empty one.
		frame.setCloseEnabled(false);
		// 有子窗口，提示
		ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_CLOSE_FRAMES, frame);
	}
	/**
	 * 关闭后处理
	 */
	public void doAfterClose() {
		CloudDataSyncService.getInstance().unRegisterListener(BUSID);
		ContactsCacheManager.setAppFrame((null));
		ContactsCacheManager.setAppController(null);
		// The model and the whole cache are released only when no selectors and no editors are
		// cached; otherwise only the frame and controller references are cleared and the model
		// stays loaded.
		if (ContactsCacheManager.getSelectors().isEmpty()
				&& ContactsCacheManager.getEditors().isEmpty()) {
			appModel.doAfterClose();
			ContactsCacheManager.clear();
			// 触发GC
			java.lang.System.gc();
		}
	}

	/**
	 * Dispatches on event ID: 4 and 5 carry a String id whose editor is closed; 10 and 11 carry a
	 * ContactsGroup refreshed in every cached editor; 12 carries a String id that refreshes each
	 * editor's groups field and closes that group editor. Other IDs are ignored, and all UI work
	 * is queued with invokeLater.
	 */
	public void appModelChanged(final ContactsAppModelEvent event) {

		if (event.getEventID() == 5 || event.getEventID() == 4) {
			final String id = (String) event.getData();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// 关闭当前编辑器
					ContactsEditorFactory.closeEditor(id);
				}
			});
		} else if (event.getEventID() == 10 || event.getEventID() == 11) {
			final ContactsGroup group = (ContactsGroup)event.getData();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Map<String, ContactsEditor> editorMaps = ContactsCacheManager.getEditors();
					for(ContactsEditor editor :editorMaps.values()){
						editor.getEditorPanel().refreshGroup(group);
					}
				}
			});
		} 
		else if (event.getEventID() == 12) {
			final String id = (String)event.getData();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Map<String, ContactsEditor> editorMaps = ContactsCacheManager.getEditors();
					for(ContactsEditor editor :editorMaps.values()){
						editor.getEditorPanel().refreshGroupsField();
					}
					ContactsEditorFactory.closeGroupEditor(id);
				}
			});
		}
	}

	/**
	 * 加载数据
	 *
	 * @param cb
	 *            加载完成后回调处理
	 */
	public void loadData(final Callable cb) {
		frame.showWaiting(true);
		FixedThreadPool.getInstance().execute(new Runnable(){

			public void run() {
				boolean doed = ContactsCacheManager.getAppModel().checkAndLoad();
				// When checkAndLoad returns false, the phone and ID check is queued as its own
				// pool task, so it runs apart from the callback below.
				if ( !doed ) {
					FixedThreadPool.getInstance().execute(new Runnable(){
						public void run() {
							ContactsProcessor.checkPhoneAndDordeniaID();
						}
					});
				}
				if (cb != null) {
					try {
						cb.call();
					} catch (Exception ex) {
						OriLog.getLogger(ContactsAppController.class).error("", ex);
					}
				}
				// Runs after checkAndLoad and the callback finish; an exception from the callback
				// is logged and does not skip this step.
				frame.showWaiting(false);
			}

		});
	}

	public void removeGroupMembers(final String groupId, final List<String> contactIds){
		frame.showWaiting(true);
		FixedThreadPool.getInstance().execute(new Runnable(){
			public void run() {
				appModel.setSelectedContactIds(contactIds);
				appModel.removeGroupMembers(groupId,contactIds);
				frame.showWaiting(false);
			}
		});
	}

	/**
	 * Synchronized so that concurrent starts share one lazily created DataSyncController; this
	 * variant anchors to srcComponent, while startSyncFromAction uses the frame.
	 */
	public synchronized void startSyncFromToolbar(JComponent srcComponent){
		if(syncController == null){
			syncController = new DataSyncController();
			CloudDataSyncService.getInstance().registerListener(BUSID, syncController);
		}
		syncController.checkAndStartSync(srcComponent);
	}
	public synchronized void startSyncFromAction(){
		if(syncController == null){
			syncController = new DataSyncController();
			CloudDataSyncService.getInstance().registerListener(BUSID, syncController);
		}
		syncController.checkAndStartSync(frame);
	}
}
