/*
 * Connects the contacts window to the shared contacts model, the cloud sync service and explorer
 * events, and routes their changes into the open editors. The constructor takes the model from
 * ContactsCacheManager, subscribes to it, registers itself as the cache's controller and registers
 * a sync controller under a fixed listener key; doAfterClose undoes each of these registrations.
 * Model events are handed to the Swing event thread. Long loads and group edits run on
 * FixedThreadPool while the frame's waiting indicator is shown. Bursts of explorer events are
 * folded into one type reload by a Swing timer, and menu and filter actions are forwarded to the
 * frame and the model.
 */
package com.dordenia.app.contacts.main.controller;

import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.datasync.view.ContactsDataSyncController;
import com.dordenia.app.contacts.main.ContactsIFrame;
import com.dordenia.app.contacts.main.edit.ContactsEditor;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.filter.ContactsFilter;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper;
import com.dordenia.app.contacts.main.leftmenu.ContactsLeftMenu;
import com.dordenia.app.contacts.main.leftmenu.ContactsLeftMenuHelper;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsAppModelListener;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ContactsAppController extends OBaseFrameExecuter implements ContactsAppModelListener, ExplorerListener, ActionListener, UserChangedListener
{

    /**
     * Cached model taken from ContactsCacheManager, not created here; it is released in
     * doAfterClose only once no selector or editor remains registered in the cache.
     */
    private ContactsAppModel appModel;
    private ContactsIFrame frame;
    /**
     * Listens for cloud sync state; it is registered under the same listener key used by both
     * start methods, and doAfterClose unregisters that key.
     */
    private ContactsDataSyncController syncController;


    public ContactsAppController(ContactsIFrame frame)
    {
        super();
        this.frame = frame;
        this.appModel = ContactsCacheManager.getAppModel();
        appModel.addTaskListener();
        
        appModel.addContactsAppModelListener(this);
        ContactsCacheManager.setAppController(this);

        syncController = new ContactsDataSyncController();
        CloudDataSyncService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", syncController);
        syncController.refleshSyncStatePane();

        OISEditorProcessor.addExplorerListener(this);
    }



    @Override
    public void doBeforeClose()
    {
    }

    /**
     * Reverses each registration made in the constructor. The model and the cache are torn down
     * only when ContactsCacheManager holds no selectors and no editors; while one of them is still
     * open, the cached state stays in place for it.
     */
    @Override
    public void doAfterClose()
    {
        CloudDataSyncService.getInstance().unRegisterListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
        OISEditorProcessor.removeExplorerListener(this);
        appModel.removeContactsAppModelListener(this);
        ContactsCacheManager.setAppFrame(null);
        ContactsCacheManager.setAppController(null);

        if (ContactsCacheManager.getSelectors().isEmpty() && ContactsCacheManager.getEditors().isEmpty()) {
            this.appModel.doAfterClose();
            ContactsCacheManager.clear();
            System.gc();
        }
    }

    /**
     * Each event ID chooses a UI action, and every action is posted with invokeLater so the editor
     * windows are touched on the Swing event thread whichever thread fired the event
     * (removeGroupMembers, for one, changes the model on a pool thread). For IDs 5, 4 and 23 the
     * data is an ID whose editor is closed; for 10 and 11 it is a ContactsGroup refreshed in every
     * open editor; for 12 it is an ID: all editors refresh their groups field, then that group
     * editor closes. Other IDs are ignored.
     */
    @Override
    public void appModelChanged(ContactsAppModelEvent event)
    {
        if (event.getEventID() == 5 ||
            event.getEventID() == 4 ||
            event.getEventID() == 23) {
            final String id = (String) event.getData();
            SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ContactsEditorFactory.closeEditor(id);
                    }
                });
        }
        else if (event.getEventID() == 10 ||
            event.getEventID() == 11) {
            final ContactsGroup group = (ContactsGroup) event.getData();
            SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (ContactsEditor editor : ContactsCacheManager.getEditors().values()) {
                            editor.getEditorPanel().refreshGroup(group);
                        }
                    }
                });
        }
        else if (event.getEventID() == 12) {
            final String id = (String) event.getData();
            SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (ContactsEditor editor : ContactsCacheManager.getEditors().values()) {
                            editor.getEditorPanel().refreshGroupsField();
                        }
                        ContactsEditorFactory.closeGroupEditor(id);
                    }
                });
        }
    }

    /**
     * Runs on a pool thread. The waiting indicator is shown only when the model has not loaded
     * yet, otherwise showWaiting(false) is called. On that first load the model is filled, then
     * checkPhoneAndDordeniaID is queued as a separate pool task, so it may still be running while
     * the callable executes. The callable may be null; an exception from it is logged and the
     * indicator is still hidden afterwards.
     */
    public void loadDefaultData(final Callable callable)
    {
        FixedThreadPool.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean isFirstLoat = !ContactsCacheManager.getAppModel().isHasLoaded();
                    frame.showWaiting(isFirstLoat);
                    if (isFirstLoat) {
                        ContactsCacheManager.getAppModel().loadDefaultData();
                        FixedThreadPool.getInstance().execute(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    ContactsProcessor.checkPhoneAndDordeniaID();
                                }
                            });

                    }
                    if (callable != null) {
                        try {
                            callable.call();
                        }
                        catch (Exception ex) {
                            OriLog.getLogger(ContactsAppController.class).error("", ex);
                        }
                    }
                    frame.showWaiting(false);
                }
            });
    }

    /**
     * The indicator is shown on the calling thread before the task is queued, and hidden from the
     * pool thread once the model has set the selection and removed the members.
     */
    public void removeGroupMembers(final String groupId, final List<String> contactIds)
    {
        frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable()
            {

                @Override
                public void run()
                {
                    appModel.setSelectedContactIds(contactIds);
                    appModel.removeGroupMembers(groupId, contactIds);
                    frame.showWaiting(false);
                }
            });
    }

    /**
     * Synchronized together with startSyncFromAction, so two callers cannot both find
     * syncController null and register two controllers. A missing controller is created and
     * registered under the constructor's key, and the sync check then receives the given toolbar
     * component.
     */
    public synchronized void startSyncFromToolbar(JComponent srcComponent)
    {
        if (syncController == null) {
            syncController = new ContactsDataSyncController();
            CloudDataSyncService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", syncController);
        }
        syncController.checkAndStartSync(srcComponent);
    }

    /**
     * Same as startSyncFromToolbar, but passes the whole frame as the source component.
     */
    public synchronized void startSyncFromAction()
    {
        if (syncController == null) {
            syncController = new ContactsDataSyncController();
            CloudDataSyncService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", syncController);
        }
        syncController.checkAndStartSync(frame);
    }

    /**
     * Event types 11, 12 and 13 trigger a type reload only when the params map holds a Percnode
     * under "node" whose parent ID list contains "2002"; type 10 triggers it unconditionally. Any
     * exception, such as a failed cast of the node, is logged and not rethrown to the explorer.
     */
    @Override
    public void explorerStateChanged(ExplorerEvent ee)
    {
        try {
            if (ee.getEventType() == 11 || ee.getEventType() == 12 ||
                ee.getEventType() == 13) {
                Percnode node = (Percnode) ee.getParams().get("node");
                if (node != null && node.getParentIdList().contains("2002")) {
                    willRefresh();
                }
            }
            else if (ee.getEventType() == 10) {
                willRefresh();
            }
        }
        catch (Exception e) {
            OriLog.getLogger(ContactsAppController.class).error(OriLog.logStack(e));
        }
    }

    /**
     * Debounce timer for willRefresh; created on first use and reused afterwards.
     */
    private Timer refreshTimer;

    /**
     * Delays the reload by 200 ms and restarts the delay on each call, so a burst of explorer
     * events yields one reload 200 ms after the last of them: calls at 0, 100 and 250 ms fire
     * once, at 450 ms. The timer fires on the Swing event thread, reloads the contact types,
     * refreshes the types in every open editor, then stops itself because Swing timers repeat by
     * default.
     */
    private void willRefresh()
    {
        if (refreshTimer == null) {
            refreshTimer = new Timer(200, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {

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
        }
        else {
            refreshTimer.restart();
        }
    }

    /**
     * Left-menu actions switch the frame's work pane, using the action command as the pane key.
     * Filter actions push each filter's condition list to the model one entry at a time; an empty
     * value map leaves the model unchanged, and nothing happens while appModel is null.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();
        String cmd = e.getActionCommand();
        if (obj instanceof ContactsLeftMenu) {
            frame.switchWorkPane(cmd);
            if (ContactsLeftMenuHelper.MenuItem.CONTACTS.equals(cmd)) {

            }
            else if (ContactsLeftMenuHelper.MenuItem.TODO.equals(cmd)) {

            }
        }
        else if (obj instanceof ContactsFilter) {
            if (appModel != null) {
                ContactsFilter filter = (ContactsFilter) obj;
                Map<ContactsFilterHelper.Filter, List<ContactsFilterHelper.FilterCondition>> value = filter.getValue();
                if (!value.isEmpty()) {
                    Iterator<Map.Entry<ContactsFilterHelper.Filter, List<ContactsFilterHelper.FilterCondition>>> iter = value.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<ContactsFilterHelper.Filter, List<ContactsFilterHelper.FilterCondition>> entry = iter.next();
                        appModel.updateFilter(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * For user event IDs 1, 2 and 3 the whole model is told to refresh; other IDs are ignored.
     */
    @Override
    public void userStateChanged(UserChangedEvent event)
    {
        boolean isVIP = false;
        if (event.getId() == 2 || event.getId() == 3 || event.getId() == 1) {

            isVIP = !VipUtil.isVip();

            appModel.fireRefreshAll();
        }
    }
}
