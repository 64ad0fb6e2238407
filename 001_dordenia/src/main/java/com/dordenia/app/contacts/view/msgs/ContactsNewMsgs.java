/*
 * Internal frame for adding a contact: it hosts a ContactsNewMsgsPane and sends its Save and
 * Giveup button events to that pane. A glass pane can overlay a centred waiting indicator and
 * takes mouse and key input while shown. open locks the contacts application frame after opening;
 * close also hides the indicator if it is still up.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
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

/**
 * 增加联系人信息
 *
 */
public class ContactsNewMsgs extends ONormalFrame{
    
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    
    private ContactsNewMsgsPane msgsPane;
    
    private OWaiting waiting;
    
    public ContactsNewMsgs() {
        
        super("", "ContactsIFrame", true, new boolean[]{true, true, false});
        this.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        this.setTitle(adapterUtil.getLocalString("Contacts_Msg_Title"));
        this.setSize(adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_WIDTH"),
                adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_HEIGHT"));
        
        msgsPane = new ContactsNewMsgsPane(this);
        this.setWorkPane(msgsPane);
        
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.isClosed = true;
        
        // The pane receives both buttons' events and tells them apart by the action commands Save
        // and Giveup.
        this.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Msg_Save"));
        this.getBtnYes().setActionCommand("Save");
        this.getBtnYes().addActionListener(msgsPane);
        
        this.getBtnNo().setText(adapterUtil.getLocalString("Contacts_Msg_Giveup"));
        this.getBtnNo().setActionCommand("Giveup");
        this.getBtnNo().addActionListener(msgsPane);
        
        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Load"));
        waiting.setVisible(false);
        
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // A 30/40/30 grid in both directions puts the waiting indicator in the middle cell.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        
        // Even empty listeners make the visible glass pane the target of mouse and key events, so
        // clicks and typing do not reach the form below.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        
        glassPane.addKeyListener(new KeyAdapter() {
        });
        
        // Keeps Tab from moving focus out while the glass pane is shown. On show, focus is
        // requested for the glass pane.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            
            @Override
            public void componentShown(ComponentEvent evt) {
                evt.getComponent().requestFocusInWindow();
            }
        });
        this.setGlassPane(glassPane);
    }
    
    public ContactsNewMsgsPane getMsgsPane() {
        return msgsPane;
    }
    
    @Override
    public void open() {
        super.open();
        // Passes the contacts frame from the cache manager to lockFrame, after the superclass has
        // opened this frame.
        ContactsIFrame frame = ContactsCacheManager.getAppFrame();
        this.lockFrame(frame);
    }
    
    @Override
    public void close() {
        super.close();
        // Hides a still-visible indicator so closing during a wait leaves no input-blocking glass
        // pane behind.
        if (waiting.isVisible()) {
            showWaiting(false);
        }
    }

    /**
     * Callable from any thread: the change is queued on the event dispatch thread, and the glass
     * pane and indicator are shown or hidden together.
     */
    public void showWaiting(final boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                ContactsNewMsgs.this.getGlassPane().setVisible(show);
                waiting.setVisible(show);
            }
        });
    }
}
