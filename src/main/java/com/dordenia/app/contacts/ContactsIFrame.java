/*
 * Builds the contacts application window: a toolbar, a work pane split into a vcard list and a
 * contact list, and a glass pane used as a blocking overlay. The constructor registers the frame
 * with ContactsCacheManager, makes a new controller the frame executer, builds the components and
 * only then asks the controller to load data, so the list views exist before loading starts.
 * showWaiting and showSyncState share the one glass pane. Each clears it and rebuilds its layout
 * on the Swing event thread, then shows either the waiting indicator or a component passed in by
 * the caller.
 */
package com.dordenia.app.contacts;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.controller.ContactsAppController;
import com.dordenia.app.contacts.view.list.ContactsContactList;
import com.dordenia.app.contacts.view.list.ContactsVcardList;
import com.dordenia.app.contacts.view.toolbar.ContactsToolbar;
import com.dordenia.framework.internalframe.OAppFrame;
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
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ContactsIFrame extends OAppFrame {
    UserLogger userLogger = OriLog.getUserLogger("OriContacts");

    private UIAdapterUtil adapterUtil;
    private ContactsAppController controller;

    private ContactsVcardList vcardList;
    private ContactsContactList contactList;
    private OWaiting waiting;
    private JPanel glassPane;

    public ContactsIFrame() {
        this(null);
    }

    public ContactsIFrame(Object[] params) {
        super("", "ContactsIFrame", false, true);
        this.userLogger.record(UserLogger.UserAction.openApp);
        this.adapterUtil = UIAdapterUtil.getInstance();

        // 设置标题和图标
        this.setTitle(this.adapterUtil.getLocalString("Contacts_App_Name"));
        this.setFrameIcon(new ImageIcon(this.adapterUtil.getLocalImage("/contacts/logo/contacts.png")));

        // The frame is registered before the controller is built, so
        // ContactsCacheManager.getAppFrame() returns it from this point on.
        ContactsCacheManager.setAppFrame(this);
        this.controller = new ContactsAppController(this);
        this.setFrameExecuter(this.controller);
        this.init();

        // Runs after init() so the lists it fills already exist; null passes no follow-up
        // Callable.
        this.controller.loadData(null);
    }

    private void init() {
        this.waiting = new OWaiting(this.adapterUtil.getLocalString("Contacts_Waiting_Tip_Load"));
        this.waiting.setVisible(false);
        this.glassPane = new JPanel();
        this.glassPane.setOpaque(false);
        // A three-by-three grid of 30/40/30 percent in both directions; cell 1 1 keeps the waiting
        // indicator centred.
        this.glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        this.waiting.setPreferredSize(this.waiting.getMinimumSize());
        this.glassPane.add(this.waiting, "cell 1 1");
        // The empty listeners make the glass pane consume mouse, motion and key events, so the
        // frame underneath cannot be used while the overlay is visible.
        this.glassPane.addMouseListener(new MouseAdapter() {
        });
        this.glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        this.glassPane.addKeyListener(new KeyAdapter() {
        });
        // Key events only reach the pane while it has focus: Tab must not move focus out, and
        // focus is requested each time the pane is shown.
        this.glassPane.setFocusTraversalKeysEnabled(false);
        this.glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                evt.getComponent().requestFocusInWindow();
            }
        });
        this.setGlassPane(this.glassPane);

        //设置工具栏
        ContactsToolbar toolbar = new ContactsToolbar();
        this.setToolBar(toolbar);

        //设置工作栏
        JPanel workPanel = new JPanel();
        workPanel.setOpaque(false);
        // No insets, two columns of 33% and 67% with a zero gap, and one row that takes all the
        // height.
        workPanel.setLayout(new MigLayout("insets 0", "[33%] 0 [67%]", "[grow]"));
        this.setWorkPane(workPanel);

        this.vcardList = new ContactsVcardList();
        workPanel.add(this.vcardList, "cell 0 0, grow");

        this.contactList = new ContactsContactList();
        workPanel.add(this.contactList, "cell 1 0, grow");
    }

    public ContactsVcardList getVcardList() {
        return this.vcardList;
    }

    public ContactsContactList getContactList() {
        return this.contactList;
    }

    @Override
    public void close() {
        super.close();
        this.userLogger.record(UserLogger.UserAction.closeApp);
        // An overlay still showing at close is hidden. The hide runs later on the event thread.
        if (this.waiting.isVisible()) {
            this.showWaiting(false);
        }
    }

    /**
     * Sets the delete tip before showing. Hiding with showWaiting(false) restores the load tip.
     */
    public void showDeleting(boolean show) {
        this.waiting.getModel().setTips(this.adapterUtil.getLocalString("Contacts_Waiting_Tip_Del"));
        this.showWaiting(show);
    }

    /**
     * May be called from any thread, because the work is posted with invokeLater. The pane is
     * rebuilt each time because showSyncState may have replaced its contents.
     */
    public void showWaiting(final boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ContactsIFrame.this.glassPane.removeAll();
                ContactsIFrame.this.glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
                ContactsIFrame.this.glassPane.add(ContactsIFrame.this.waiting, "cell 1 1");
                ContactsIFrame.this.getGlassPane().setVisible(show);
                ContactsIFrame.this.waiting.setVisible(show);
                if (!show) {
                    ContactsIFrame.this.waiting.getModel().setTips(ContactsIFrame.this.adapterUtil.getLocalString("Contacts_Waiting_Tip_Load"));
                }
                ContactsIFrame.this.glassPane.revalidate();
            }
        });
    }

    public void showSyncState(final boolean show, final JComponent syncState) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ContactsIFrame.this.glassPane.removeAll();
                // Fixed ('!') column widths of 30/40/30 percent in a single row. The component
                // sits in the middle column, pushed down by the toolbar height read when this
                // runs.
                ContactsIFrame.this.glassPane.setLayout(new MigLayout("insets 0", "0[30%!]0[40%!]0[30%!]0", "[]"));
                ContactsIFrame.this.glassPane.add(syncState, "cell 1 0, w 40%, gaptop" + ContactsIFrame.this.getToolBar().getHeight());
                ContactsIFrame.this.getGlassPane().setVisible(show);
                syncState.setVisible(show);
                ContactsIFrame.this.glassPane.revalidate();
            }
        });
    }
}
