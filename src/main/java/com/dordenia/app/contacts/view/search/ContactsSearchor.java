/*
 * Builds the contacts search window as an internal frame: a toolbar with the search field, a
 * search button and share and delete buttons, a contact list as the work pane, and a glass pane
 * holding a waiting indicator that blocks input while it is shown. The constructor creates the
 * controller first, since the share and delete buttons register it as their listener, and calls
 * requireSearchFunc only after createComps because it reads the field and button through the
 * getters. The frame registers itself with the cache manager, and the controller clears that entry
 * on close. showDeleting and showWaiting toggle the overlay from any thread.
 */
package com.dordenia.app.contacts.view.search;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.view.list.ContactsContactList;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ContactsSearchor extends OAppFrame{
	
	private UIAdapterUtil adapterUtil;
	private int space;
	private ContactsContactList contactList;
	private OWaiting waiting;
	private OSearchField searchField;
	private OButtonEx searchBtn;
	private SearchorController controller;
	
	public ContactsSearchor(){
		super("", "ContactsIFrame", false, true);
		setIconifiable(false);
		controller=new SearchorController(this);
		setFrameExecuter(controller);
		createComps();
		ContactsCacheManager.setSearchFrame(this);
		controller.requireSearchFunc();
	}
	
	private void createComps(){
		adapterUtil=UIAdapterUtil.getInstance();
		space=adapterUtil.getGlobalBaseSize("SPACING");
		setTitle(adapterUtil.getLocalString("Contacts_Search_Title"));
		setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
		addComponentListener(new ComponentAdapter() {

			// Each time the frame is shown it is maximized and then made non-maximizable; a veto
			// is ignored and leaves the frame at its current size.
			@Override
			public void componentShown(ComponentEvent e) {
				OBaseFrame frame = ((OBaseFrame) e.getSource());
				try {
					frame.setMaximum(true);
				} catch (PropertyVetoException pve) {
				}
				frame.setMaximizable(false);
			}

		});
		
		waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Load"));
		waiting.setVisible(false);
		JPanel glassPane = new JPanel();
		glassPane.setOpaque(false);
		// The middle cell of a 30/40/30 grid in both directions centers the indicator in the
		// frame.
		glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
		waiting.setPreferredSize(waiting.getMinimumSize());
		glassPane.add(waiting, "cell 1 1");
		// Empty listeners make the glass pane receive mouse and key events itself, so while it is
		// visible those events do not reach the components underneath.
		glassPane.addMouseListener(new MouseAdapter() {});
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {});
		glassPane.addKeyListener(new KeyAdapter() {});
		// With traversal keys disabled, Tab does not move focus out of the overlay.
		glassPane.setFocusTraversalKeysEnabled(false);
		glassPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent evt) {
				// Called on the glass pane, so focus moves to it when the overlay appears.
				evt.getComponent().requestFocusInWindow();
			}
		});
		setGlassPane(glassPane);
		

		JComponent toolbar=new JComponent() {};
		setToolBar(toolbar);
		// After a leading gap of four spacing units, the field's column takes 40 percent and
		// grows; the search button sits left in the next 30 percent, and share and delete share
		// the last 30 percent, aligned right.
		toolbar.setLayout(new MigLayout("insets 0",
				space*4+"[40%,grow]"+space+"[30%,left][30%,right]", "[100%, center]"));
		
		
		searchField = new OSearchField();
		searchField.setCaption(adapterUtil.getLocalString("Contacts_Search_Input_Content"));
		searchField.setIsSearchAndSet(false);
		searchField.setIsSmall(true);
		searchField.setLeftStyle(true);
		searchField.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		// The trailing "!" fixes the field height at the global component height.
		toolbar.add(searchField, "cell 0 0, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");
		
		searchBtn = new OButtonEx();
		searchBtn.setText(adapterUtil.getLocalString("Contacts_Search_Btn"));
		// The minimum size is pinned to the button's default size so the layout cannot shrink it
		// below that.
		searchBtn.setMinimumSize(searchBtn.getDefaultSize());
		toolbar.add(searchBtn, "cell 1 0");
		
		
		OToolBarButton share=new OToolBarButton();
		// All three icon states of each toolbar button use the same image.
		Image[] images=new Image[3];
		images=new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
		images[1] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
		images[2] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
		share.setButtonIcons(images);
		share.setText(adapterUtil.getLocalString("Contacts_Toolbar_Share"));
		share.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		// The controller dispatches on the Share and Delete action commands.
		share.setActionCommand("Share");
		share.addActionListener(controller);
		toolbar.add(share, "cell 2 0, gapright "+space*4);
		
		OToolBarButton delete=new OToolBarButton();
		images=new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		images[1] = adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		images[2] = adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		delete.setButtonIcons(images);
		delete.setText(adapterUtil.getLocalString("Contacts_Toolbar_Delete"));
		delete.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		delete.setActionCommand("Delete");
		delete.addActionListener(controller);
		toolbar.add(delete, "cell 2 0, gapright "+space*4);
		
		contactList=new ContactsContactList();
		setWorkPane(contactList);
	}
	
	public ContactsContactList getContactList() {
		return contactList;
	}
	public void showDeleting(boolean show){
		// The delete tip is set before the overlay is shown; showWaiting(false) puts the loading
		// tip back, so a later showWaiting(true) shows the loading text again.
		waiting.getModel().setTips(adapterUtil.getLocalString("Contacts_Waiting_Tip_Del"));
		showWaiting(show);
	}
	public void showWaiting(boolean show) {
		// Queued on the event thread so that worker threads, such as the delete task, can call
		// this directly.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getGlassPane().setVisible(show);
				if (!show)
					waiting.getModel().setTips(adapterUtil.getLocalString("Contacts_Waiting_Tip_Load"));
				waiting.setVisible(show);
			}
		});
	}
	/**
	 * The text is placed first because doSearch reads the keyword from the field.
	 */
	public void searchKey(String text){
		searchField.setText(text);
		controller.doSearch();
	}

	public OSearchField getSearchField() {
		return searchField;
	}

	public OButtonEx getSearchBtn() {
		return searchBtn;
	}
	
}
