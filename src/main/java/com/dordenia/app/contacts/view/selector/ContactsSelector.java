/*
 * Shows an internal frame where the user picks contacts or groups, or edits the members of a
 * group, and blocks input with a waiting overlay while data loads. The constructor builds the
 * frame's components and creates its SelectorController. It then calls requireSearchFunc,
 * registers the frame in ContactsCacheManager's selector list and starts loadData. The buttons get
 * different action commands depending on whether a group was passed in and whether that group has
 * an id. The controller handles all of these commands.
 */
package com.dordenia.app.contacts.view.selector;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.view.list.ContactsContactList;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ContactsSelector extends ONormalFrame {
    private UIAdapterUtil adapterUtil;
    private ContactsContactList contactList;
    private OWaiting waiting;

    private SelectorController controller;
    /**
     * Null means the frame picks contacts for a callback; otherwise the frame edits this group's
     * membership.
     */
    private ContactsGroup group;

    public ContactsSelector() {
        // Flag array passed to the frame base; only its first entry differs between the two
        // constructors.
        super("", "ContactsIFrame", true, new boolean[]{true, true, false});

        this.setIconifiable(false);

        // createComps has to run before requireSearchFunc, because it creates the controller and
        // the contact list that call reads; loadData comes last, so the waiting overlay already
        // exists.
        this.createComps();

        controller.requireSearchFunc();
        // This registration is undone in the controller's doAfterClose, which clears the shared
        // cache once no selector or other window is left.
        ContactsCacheManager.getSelectors().add(this);
        controller.loadData();
    }

    public ContactsSelector(ContactsGroup group) {
        // group must be non-null here; its id decides the first frame flag and, in createComps,
        // whether the yes button is rewired to "back".
        super("", "ContactsIFrame", true, new boolean[]{group.getId() == null, true, true});

        this.setIconifiable(false);

        this.group = group;

        this.createComps();

        controller.requireSearchFunc();
        ContactsCacheManager.getSelectors().add(this);
        controller.loadData();
    }

    public ContactsGroup getGroup() {
        return group;
    }

    private void createComps() {
        adapterUtil = UIAdapterUtil.getInstance();

        this.setTitle(adapterUtil.getLocalString("Contacts_Selector_Title"));
        this.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        this.setSize(adapterUtil.getLocalBaseSize("CONTACTS_SELECTOR_FRAME_WIDTH"),
                adapterUtil.getLocalBaseSize("CONTACTS_SELECTOR_FRAME_HEIGHT"));

        controller = new SelectorController(this);
        this.setFrameExecuter(controller);

        // Without a group, yes returns the selection and no cancels. With a group, no confirms and
        // close cancels; yes becomes "back" only when the group has no id, and the controller
        // handles that command only by closing the frame.
        if (group == null) {
            this.getBtnYes().setActionCommand("getResult");
            this.getBtnYes().addActionListener(controller);
            this.getBtnNo().setActionCommand("cancel");
            this.getBtnNo().addActionListener(controller);
        } else {
            if (group.getId() == null) {
                this.getBtnYes().setActionCommand("back");
                this.getBtnYes().addActionListener(controller);
                this.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Group_Btn_Last"));
            }

            this.getBtnNo().setActionCommand("getResult");
            this.getBtnNo().addActionListener(controller);
            this.getBtnNo().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));

            this.getBtnClose().setActionCommand("cancel");
            this.getBtnClose().addActionListener(controller);
            this.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Cancel"));
        }

        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Load"));
        waiting.setVisible(false);

        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // The 30/40/30 split on both axes puts the waiting indicator in the centre cell, so it
        // stays centred when the frame is resized.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");

        // The empty listeners make the glass pane the target of mouse and key events, so while it
        // is visible it blocks input to the list under it.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // Turning off traversal keys keeps Tab from moving focus off the glass pane.
        glassPane.setFocusTraversalKeysEnabled(false);

        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent evt) {
                // Moves focus onto the glass pane so keystrokes do not reach a field behind it.
                evt.getComponent().requestFocusInWindow();
            }
        });

        this.setGlassPane(glassPane);

        contactList = new ContactsContactList();

        this.setWorkPane(contactList);
    }

    public ContactsContactList getContactList() {
        return contactList;
    }

    public SelectorController getController() {
        return controller;
    }

    /**
     * Can be called from a worker thread, as loadData does; both visibility changes are queued
     * onto the event dispatch thread.
     */
    public void showWaiting(final boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ContactsSelector.this.getGlassPane().setVisible(show);
                waiting.setVisible(show);
            }
        });
    }

    @Override
    public void open() {
        // Opening a frame that is already selected does nothing; an iconified frame is
        // re-activated instead of being opened again.
        if (this.isSelected) {
            return;
        }

        if (this.isIcon) {
            this.active();
        } else {
            super.open();
        }
    }
}
