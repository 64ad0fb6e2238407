/*
 * Drives the contacts frame by tying it to the shared model held by ContactsCacheManager, reacting
 * to model and explorer events, and starting data loading, group-member removal and cloud sync.
 * The constructor registers this controller with the cache, the model, the cloud sync service and
 * the explorer listener list, and doAfterClose undoes those registrations. Slow work runs as
 * FixedThreadPool tasks. Editor updates caused by model events go through
 * SwingUtilities.invokeLater, and the explorer refresh goes through a Swing Timer.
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
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ContactsAppController extends OBaseFrameExecuter implements ContactsAppModelListener, ExplorerListener{

    private ContactsIFrame frame;
    
    private ContactsAppModel appModel;
    
    private DataSyncController syncController;
    
    private Timer refreshTimer;

    public ContactsAppController(ContactsIFrame frame) {
    	this.frame = frame;
        // The model is fetched from ContactsCacheManager rather than created here, and
        // doAfterClose tears it down only when the cache holds no selectors or editors.
        this.appModel = ContactsCacheManager.getAppModel();
        this.appModel.addContactsAppModelListener(this);
        
        ContactsCacheManager.setAppController(this);
        
        this.syncController = new DataSyncController();
        
        // Registers under the fixed key that doAfterClose passes to unRegisterListener and that
        // both startSync methods reuse, so the key must match in all four places.
        CloudDataSyncService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", syncController);
        
        syncController.refleshSyncStatePane();

		OISEditorProcessor.addExplorerListener(this);
    }
    
    @Override
    public void doBeforeClose() {
    	// Closing is allowed only when the frame owns no other frames, and a null list counts as
    	// none. Otherwise the close is blocked and the close-frames alert is shown on this frame.
    	if(this.frame.getOwnedFrameList() == null || this.frame.getOwnedFrameList().isEmpty()) {
    		this.frame.setCloseEnabled(true);
    	}else {
    		this.frame.setCloseEnabled(false);
    		ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_CLOSE_FRAMES, this.frame);
    	}
    }
    
    @Override
    public void doAfterClose() {
		// Undoes the constructor's registrations first, then drops the cache's references to this
		// frame and controller.
		CloudDataSyncService.getInstance().unRegisterListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

		OISEditorProcessor.removeExplorerListener(this);

    	ContactsCacheManager.setAppFrame(null);
        ContactsCacheManager.setAppController(null);
    	
    	// The shared model and cache are torn down only when the cache holds no selectors and no
    	// editors, so the model stays loaded for any that are still open after this frame closes.
    	if(ContactsCacheManager.getSelectors().isEmpty() && ContactsCacheManager.getEditors().isEmpty()) {
    		
            appModel.doAfterClose();
            
            ContactsCacheManager.clear();
            
            System.gc();
    	}
    }


    
    
    @Override
	public void appModelChanged(final ContactsAppModelEvent event) {
		// Event ids 4 and 5 carry a vcard id string whose editor is closed. Ids 10 and 11 carry a
		// ContactsGroup that each open editor refreshes. Id 12 carries a type id whose group
		// editor is closed after every editor refreshes its groups field. Any other id is ignored.
		// All the work is posted to the Swing event thread so that components are touched only
		// there.
		if(event.getEventID() == 5 || event.getEventID() == 4) {
			final String vcardId = (String)event.getData();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ContactsEditorFactory.closeEditor(vcardId);
				}
			});

		}else if(event.getEventID() == 10 || event.getEventID() == 11){
			final ContactsGroup group = (ContactsGroup)event.getData();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
                    for (ContactsEditor e : ContactsCacheManager.getEditors().values()) {
                        e.getEditorPanel().refreshGroup(group);
                    }
				}
			});
		}else if(event.getEventID() == 12){
			final String typeId = (String)event.getData();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
                    for (ContactsEditor e : ContactsCacheManager.getEditors().values()) {
                        e.getEditorPanel().refreshGroupsField();
                    }
					ContactsEditorFactory.closeGroupEditor(typeId);

				}
			});
		}
	}

	/**
	 * Runs on a pool thread. It shows the waiting indicator only if the model has not loaded yet,
	 * then loads through checkAndLoad. When that returns false, it queues
	 * ContactsProcessor.checkPhoneAndDordeniaID as a separate pool task instead of running it
	 * before the callable. An exception from the callable is logged and swallowed, so the
	 * indicator is still hidden afterwards.
	 */
	@Override
	public void loadData(final Callable callable) {

		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				frame.showWaiting(!ContactsCacheManager.getAppModel().isHasLoaded());
				boolean success = ContactsCacheManager.getAppModel().checkAndLoad();
				if(!success) {	
					FixedThreadPool.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							ContactsProcessor.checkPhoneAndDordeniaID();
						}
					});
					
				}
				
				
				if(callable != null) {
					try {
						callable.call();
					} catch (Exception e) {
						OriLog.getLogger(ContactsAppController.class).error("", e);
					}
				}
				
				frame.showWaiting(false);
				
			}
		});
	}

	/**
	 * Shows the waiting indicator on the caller's thread. A pool thread then selects the given
	 * contacts, removes them from the group and hides the indicator once removal returns.
	 */
	public void removeGroupMembers(final String groupId, final List<String> contactIds) {
        frame.showWaiting(true);

        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                appModel.setSelectedContactIds(contactIds);
                appModel.removeGroupMembers(groupId, contactIds);
                frame.showWaiting(false);
            }
        });


	}
	
	/**
	 * Both sync entry points are synchronized, so two callers cannot each create and register a
	 * controller when none exists. This one passes the clicked component to checkAndStartSync,
	 * while startSyncFromAction passes the frame.
	 */
	public synchronized void startSyncFromToolbar(JComponent srcComponent){
		if(syncController == null){
			this.syncController = new DataSyncController();
	        CloudDataSyncService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", syncController);
		}
		syncController.checkAndStartSync(srcComponent);
	}
	
	public synchronized void startSyncFromAction(){
		if(syncController == null){
			this.syncController = new DataSyncController();
	        CloudDataSyncService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", syncController);
		}
		syncController.checkAndStartSync(frame);
	}

	/**
	 * Only explorer event type 4 is handled. The node is read from the "node" parameter, and a
	 * refresh is scheduled when its parent id list contains "2002". A wrongly typed parameter
	 * throws inside the try and is only logged.
	 */
	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		if(ee.getEventType() == 4) {
			try {
				Percnode node = (Percnode) ee.getParams().get("node");
				if(node!=null&&node.getParentIdList().contains("2002")) {
					willRefresh();
				}
			} catch (Exception e) {
				OriLog.getLogger(ContactsAppController.class).error(OriLog.logStack(e));
			}
		}
	}

	/**
	 * Debounces refreshes with a 200 ms Swing Timer. The first call creates and starts the timer,
	 * and later calls restart the countdown, so three events 50 ms apart produce one reload 200 ms
	 * after the last. The action runs on the Swing event thread, reloads contact types in the
	 * model and then in each open editor, and stops the timer, which would otherwise repeat.
	 */
	private void willRefresh() {
		if(refreshTimer == null) {
			refreshTimer = new Timer(200, new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if(appModel!=null) {
						appModel.reloadContactTypes();
						for (ContactsEditor editor : ContactsCacheManager.getEditors().values()) {
							editor.getEditorPanel().getController().refreshTypes();
						}
					}
					refreshTimer.stop();
				}

			});
			refreshTimer.start();
		}else {
			refreshTimer.restart();
		}

	}
}
