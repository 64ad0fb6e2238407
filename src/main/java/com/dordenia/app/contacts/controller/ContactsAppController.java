/*
 * Controls the main contacts frame and bridges the shared model to the open windows. The
 * constructor registers this object as a model listener, stores it in ContactsCacheManager, and
 * registers a sync controller with the cloud sync service under a fixed key; doAfterClose undoes
 * each of these steps. Model events become Swing updates to open editors, queued with invokeLater,
 * and data loading and group edits run on FixedThreadPool while the frame shows its waiting
 * indicator. Explorer events trigger a debounced reload of contact types.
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
import com.dordenia.app.contacts.view.sync.ContactsDataSyncController;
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

public class ContactsAppController extends OBaseFrameExecuter implements ContactsAppModelListener, ExplorerListener {

    private ContactsAppModel appModel;
    private ContactsIFrame frame;
    private ContactsDataSyncController syncController;
    /**
     * Created on the first willRefresh call and then reused, so bursts of explorer events share a
     * single timer.
     */
    private Timer refreshTimer;

    public ContactsAppController(ContactsIFrame frame) {
        this.frame = frame;
        // Taking the model from the cache means this controller shares one instance with any open
        // editors and selectors.
        appModel = ContactsCacheManager.getAppModel();
        appModel.addContactsAppModelListener(this);
        ContactsCacheManager.setAppController(this);
        syncController = new ContactsDataSyncController();
        // The same key string is used by both sync start methods and by the unregister call in
        // doAfterClose, so all of them must match.
        CloudDataSyncService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", syncController);
        syncController.refleshSyncStatePane();
        OISEditorProcessor.addExplorerListener(this);
    }

    /**
     * Closing is blocked while the frame still owns other frames: it is disabled and an alert is
     * shown, and a later attempt with no owned frames enables it again.
     */
    public void doBeforeClose() {
        if (frame.getOwnedFrameList() != null && !frame.getOwnedFrameList().isEmpty()) {
            frame.setCloseEnabled(false);
            ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_CLOSE_FRAMES, frame);
        } else {
            frame.setCloseEnabled(true);
        }
    }

    public void doAfterClose() {
        CloudDataSyncService.getInstance().unRegisterListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
        OISEditorProcessor.removeExplorerListener(this);
        appModel.removeContactsAppModelListener(this);
        ContactsCacheManager.setAppFrame(null);
        ContactsCacheManager.setAppController(null);
        // The model is still shared with open selectors and editors, so it is shut down and the
        // cache is cleared only when none remain.
        if (ContactsCacheManager.getSelectors().isEmpty()
                && ContactsCacheManager.getEditors().isEmpty()) {
            appModel.doAfterClose();
            ContactsCacheManager.clear();
            System.gc(); 
        }
    }

    @Override
    public void appModelChanged(final ContactsAppModelEvent event) {
        if (event.getEventID() == ContactsAppModelEvent.CONTACT_DEL
                || event.getEventID() == ContactsAppModelEvent.VCARD_DEL) {//当联系人被删除时，关闭其对应的编辑器 
            final String id = (String) event.getData();
            // Editors are closed through invokeLater, so the Swing work runs on the event thread
            // whichever thread raised the model event.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ContactsEditorFactory.closeEditor(id);
                }
            });
        } else if (event.getEventID() == ContactsAppModelEvent.GROUP_ADD || event.getEventID() == ContactsAppModelEvent.GROUP_UPDATE) {
            // For a group add or update, the event data is the group object, and every open editor
            // refreshes it.
            final ContactsGroup group = (ContactsGroup) event.getData();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (ContactsEditor editor : ContactsCacheManager.getEditors().values()) {
                        editor.getEditorPanel().refreshGroup(group);
                    }
                }
            });

        } else if (event.getEventID() == ContactsAppModelEvent.GROUP_DEL) {
            // For a group delete the data is the group id: every editor first rebuilds its group
            // field, and then that group's editor is closed.
            final String id = (String) event.getData();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (ContactsEditor editor : ContactsCacheManager.getEditors().values()) {
                        editor.getEditorPanel().refreshGroupsField();
                    }
                    ContactsEditorFactory.closeGroupEditor(id);
                }
            });
        }
    }

    /**
     * The whole load runs on a pool thread. The waiting indicator appears only if the model has
     * not loaded yet. When checkAndLoad returns false, the phone and ID check is queued as a
     * separate task so it does not hold up the callable. A null callable is allowed, and an
     * exception it throws is logged so that the indicator is still hidden afterwards.
     */
    public void loadData(final Callable callable) {
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                frame.showWaiting(!ContactsCacheManager.getAppModel().isHasLoaded());
                boolean checkResult = ContactsCacheManager.getAppModel().checkAndLoad();
                if (!checkResult) {
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ContactsProcessor.checkPhoneAndDordeniaID();
                        }
                    });
                }
                if (callable != null) {
                    try {
                        callable.call();
                    } catch (Exception ex) {
                        OriLog.getLogger(ContactsAppController.class).error("", ex);
                    }
                }
                frame.showWaiting(false);
            }
        });
    }

    public void removeGroupMembers(final String groupId, final List<String> contactIds) {
        // The indicator is shown on the caller's thread before the task is queued. The task then
        // sets the selection before removing the members.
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
     * Because the method is synchronized, concurrent calls cannot both create and register a sync
     * controller when the field is null.
     */
    public synchronized void startSyncFromToolbar(JComponent srcComponent) {
        if (syncController == null) {
            syncController = new ContactsDataSyncController();
            CloudDataSyncService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", syncController);
        }
        syncController.checkAndStartSync(srcComponent);
    }

    /**
     * This matches startSyncFromToolbar, except that the main frame is passed as the source
     * component.
     */
    public synchronized void startSyncFromAction() {
        if (syncController == null) {
            syncController = new ContactsDataSyncController();
            CloudDataSyncService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", syncController);
        }
        syncController.checkAndStartSync(frame);
    }

    public void explorerStateChanged(ExplorerEvent ee) {
        // A refresh is started only for event type 4 whose "node" parameter has "2002" among its
        // parent ids. Anything thrown while reading the parameters, such as a failed cast, is
        // logged and ignored.
        if (ee.getEventType() == 4) {
            try {
                Percnode node = (Percnode) ee.getParams().get("node");
                if (node != null && node.getParentIdList().contains("2002")) {
                    willRefresh();
                }
            } catch (Exception e) {
                OriLog.getLogger(ContactsAppController.class).error(OriLog.logStack(e));
            }
        }
    }

    /**
     * Debounce: the first call starts a 200 ms timer and each later call restarts it, so only the
     * last call in a burst counts. For example, events at 0, 100 and 150 ms produce one reload at
     * about 350 ms. The action stops the timer, which otherwise repeats by default, and it runs on
     * the Swing event thread.
     */
    private void willRefresh() {
        if (refreshTimer == null) {
            refreshTimer = new Timer(200, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Contact types are reloaded into the model first, and then every open
                    // editor's controller refreshes its type choices.
                    if (appModel != null) {
                        appModel.reloadContactTypes();
                        for (ContactsEditor editor : ContactsCacheManager.getEditors().values()) {
                            editor.getEditorPanel().getController().refreshTypes();
                        }
                    }
                    refreshTimer.stop();
                }
            });
            refreshTimer.start();
        } else {
            refreshTimer.restart();
        }
    }
}
