/*
 * Builds the contacts application window and ties it to the rest of the contacts code. The
 * constructor registers the frame in ContactsCacheManager, then creates the controller, which
 * becomes the frame executer. It then builds the UI: a glass-pane overlay holding a waiting
 * indicator, and a work area split between the vcard list and the contact list. Last, it registers
 * a sync listener with the "mobile" synchronizer under a fixed key that close() unregisters.
 * init() must run before loadData, because loadData calls showWaiting, which uses the waiting
 * field that init creates. Background tasks switch the overlay on and off through showWaiting,
 * which hands the change to the event thread.
 */
package com.dordenia.app.contacts;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.controller.ContactsAppController;
import com.dordenia.app.contacts.datasync.ContactsDataSyncListener;
import com.dordenia.app.contacts.datasync.QRCodeFrame;
import com.dordenia.app.contacts.view.list.ContactsContactList;
import com.dordenia.app.contacts.view.list.ContactsVcardList;
import com.dordenia.app.contacts.view.toolbar.ContactsToolbar;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ContactsIFrame extends OAppFrame {

    /**
     * Records the openApp and closeApp user actions for this app.
     */
    UserLogger userLogger = OriLog.getUserLogger("OriContacts");

    private UIAdapterUtil adapterUtil;
    private ContactsAppController controller;
    private ContactsVcardList vcardList;
    private ContactsContactList contactList;
    private DataSyncService syncService = null;
    private MobileDataSynchronizer dataSynchronizer = null;
    private ContactsDataSyncListener dataSyncListener;
    private QRCodeFrame codeFrame;

    private OWaiting waiting;

    /**
     * Passing null makes the other constructor load data at once.
     */
    public ContactsIFrame() {
        this(null);
    }

    public ContactsIFrame(Object[] params) {
        super("", "ContactsIFrame", false, true);
        userLogger.record(UserLogger.UserAction.openApp);
        adapterUtil = UIAdapterUtil.getInstance();
        setTitle(adapterUtil.getLocalString("Contacts_App_Name"));
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        // Registered before the controller exists so that code reaching the frame through the
        // cache finds it.
        ContactsCacheManager.setAppFrame(this);

        controller = new ContactsAppController(this);
        // The controller overrides doBeforeClose and doAfterClose, which handle the close checks
        // and cleanup for this frame.
        setFrameExecuter(controller);

        init();
        syncService = DataSyncService.getInstance();
        // The cast throws ClassCastException if the "mobile" synchronizer is of another type.
        dataSynchronizer = (MobileDataSynchronizer) syncService.getDataSynchronizer("mobile");
        dataSyncListener = new ContactsDataSyncListener(this, dataSynchronizer);
        // The same key string is passed to unRegister in close(), so the two must stay identical.
        dataSynchronizer.register("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", dataSyncListener);

        // Load data right away only when opened without parameters
        if (params == null) {
            controller.loadData(false);
        }
    }

    private void init() {
        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Load"));
        waiting.setVisible(false);
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // Three rows and three columns of 30/40/30 percent; the waiting indicator goes in the
        // middle cell (cell 1 1), which centers it.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        // Keeps the indicator at its minimum size rather than letting it grow to fill the middle
        // cell.
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // Swallow input events while the glass pane is shown
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // Tab and the other traversal keys then arrive as key events, which the empty listener
        // consumes, instead of moving focus to components under the overlay.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                // Pulls focus to the overlay each time it becomes visible.
                evt.getComponent().requestFocusInWindow();
            }
        });
        this.setGlassPane(glassPane);

        // Toolbar
        ContactsToolbar toolbar = new ContactsToolbar();
        setToolBar(toolbar);
        // Work area with the vcard and contact lists
        JPanel workPanel = new JPanel();
        workPanel.setOpaque(false);
        // No insets and no gap; the vcard list takes 33% of the width and the contact list 67%,
        // and the single row grows to full height.
        workPanel.setLayout(new MigLayout("insets 0", "[33%] 0 [67%]", "[grow]"));
        setWorkPane(workPanel);
        vcardList = new ContactsVcardList();
        workPanel.add(vcardList, "cell 0 0, grow");
        contactList = new ContactsContactList();
        workPanel.add(contactList, "cell 1 0, grow");
    }

    public ContactsVcardList getVcardList() {
        return vcardList;
    }

    public ContactsContactList getContactList() {
        return contactList;
    }

    @Override
    public void close() {
        // The frame closes first; then the sync listener is removed, the close is logged, and a
        // visible overlay is hidden through the event thread.
        super.close();
        dataSynchronizer.unRegister("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
        userLogger.record(UserLogger.UserAction.closeApp);
        if (waiting.isVisible()) showWaiting(false);
    }

    public ONormalFrame createQRCodeFrame() {
        // The new frame is stored so that closeQRCodeFrame and getQRCodeFrame can reach it; a
        // second call overwrites the stored reference.
        codeFrame = new QRCodeFrame(dataSynchronizer);
        return codeFrame;
    }

    public void closeQRCodeFrame() {
        // The null check and the reset make a repeated call, or a call made before any frame was
        // created, do nothing.
        if (codeFrame != null) {
            codeFrame.close();
            codeFrame = null;
        }
    }

    public QRCodeFrame getQRCodeFrame() {
    	return codeFrame;
    }

    public void showWaiting(final boolean show) {
        // Controller tasks on pool threads call this, so the change is queued to the event thread.
        // Calls run in the order they are made, so a true followed by a false leaves the overlay
        // hidden.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ContactsIFrame.this.getGlassPane().setVisible(show);
                waiting.setVisible(show);
            }
        });
    }

}
