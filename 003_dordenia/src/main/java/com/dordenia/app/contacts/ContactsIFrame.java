/*
 * Builds the contacts application's internal frame and the overlays shown over it. The constructor
 * logs the open, sets the title and icon, and registers the frame with the cache manager. It then
 * creates a controller, installs it as the frame executer, lays out the toolbar and the two lists,
 * and asks the controller to load data. A transparent glass pane is shared by two overlays: a
 * centred waiting indicator and a caller-supplied sync-state component. Each show method rebuilds
 * the pane's contents and layout on the Swing event thread, so the most recent call decides what
 * the pane holds.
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
    // user log for this app
    UserLogger userLogger = OriLog.getUserLogger("OriContacts");

    private UIAdapterUtil adapterUtil;
    private ContactsAppController controller;

    private ContactsVcardList vcardList;
    private ContactsContactList contactList;

    private OWaiting waiting;
    private JPanel glassPane;

    public ContactsIFrame() {
        // Delegates with null; the params argument is never read by the other constructor.
        this(null);
    }

    public ContactsIFrame(Object[] params) {
        super("", "ContactsIFrame", false, true);

        this.userLogger.record(UserLogger.UserAction.openApp);
        this.adapterUtil = UIAdapterUtil.getInstance();

        super.setTitle(this.adapterUtil.getLocalString("Contacts_App_Name")); // app title
        super.setFrameIcon(new ImageIcon(this.adapterUtil.getLocalImage("/contacts/logo/contacts.png"))); // app icon

        ContactsCacheManager.setAppFrame(this);

        this.controller = new ContactsAppController(this);
        super.setFrameExecuter(controller);

        // init runs before loadData, so the waiting indicator and both lists exist by the time
        // data loading starts.
        this.init();
        this.controller.loadData(null);
    }

    private void init() {
        // init wait pane
        this.waiting = new OWaiting(this.adapterUtil.getLocalString("Contacts_Waiting_Tip_Load"));
        this.waiting.setVisible(false);
        this.glassPane = new JPanel();
        this.glassPane.setOpaque(false);
        // Three 30/40/30 percent rows and columns put the waiting indicator in the middle cell,
        // centred both ways.
        this.glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        this.waiting.setPreferredSize(this.waiting.getMinimumSize());
        this.glassPane.add(this.waiting, "cell 1 1");
        // Registering listeners, even empty ones, makes the glass pane the target of mouse and
        // motion events, so while it is visible clicks stop there instead of reaching the lists
        // underneath.
        this.glassPane.addMouseListener(new MouseAdapter() {
        });

        this.glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        this.glassPane.addKeyListener(new KeyAdapter() {
        });
        // With traversal keys disabled, Tab and Shift+Tab arrive as ordinary key events instead of
        // moving focus out from under the overlay.
        this.glassPane.setFocusTraversalKeysEnabled(false);
        this.glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                ContactsIFrame.this.requestFocusInWindow();
            }
        });
        super.setGlassPane(this.glassPane);

        // tool bar
        ContactsToolbar toolbar = new ContactsToolbar();
        super.setToolBar(toolbar);

        // work pane
        JPanel workPanel = new JPanel();
        workPanel.setOpaque(false);
        // No insets and no column gap: the vcard list takes a third of the width, the contact list
        // two thirds, and both grow to the full height.
        workPanel.setLayout(new MigLayout("insets 0", "[33%] 0 [67%]", "[grow]"));
        super.setWorkPane(workPanel);
        this.vcardList = new ContactsVcardList();
        workPanel.add(this.vcardList, "cell 0 0, grow");
        this.contactList = new ContactsContactList();
        workPanel.add(this.contactList, "cell 1 0, grow");
    }

    public ContactsVcardList getVcardList() {
        return vcardList;
    }

    public ContactsContactList getContactList() {
        return contactList;
    }

    @Override
    public void close() {
        super.close();
        this.userLogger.record(UserLogger.UserAction.closeApp);
        // Hides a still-visible waiting overlay on close; showWaiting(false) also restores the
        // loading tip text.
        if (this.waiting.isVisible()) {
            this.showWaiting(false);
        }
    }

    public void showDeleting(boolean show) {
        // Swaps in the delete tip before showing; hiding later puts the loading tip back.
        this.waiting.getModel().setTips(this.adapterUtil.getLocalString("Contacts_Waiting_Tip_Del"));
        this.showWaiting(show);
    }

    public void showWaiting(final boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The pane is rebuilt on every call because showSyncState may have replaced both
                // its contents and its layout.
                ContactsIFrame.this.glassPane.removeAll();
                ContactsIFrame.this.glassPane.setLayout(new MigLayout("",
                        "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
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
                ContactsIFrame.this.glassPane.setLayout(new MigLayout("insets 0",
                        "0[30%!]0[40%!]0[30%!]0", "[]"));
                // The top gap equals the toolbar's current height, so a 40-pixel toolbar yields
                // "gaptop40" and the component sits just below it in the fixed 40% middle column.
                ContactsIFrame.this.glassPane.add(syncState, "cell 1 0, w 40%, gaptop"+ContactsIFrame.this.getToolBar().getHeight());

                ContactsIFrame.this.getGlassPane().setVisible(show);
                syncState.setVisible(show);
                ContactsIFrame.this.glassPane.revalidate();
            }
        });
    }

}
