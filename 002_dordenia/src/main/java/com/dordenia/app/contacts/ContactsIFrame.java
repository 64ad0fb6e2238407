/*
 * Builds the contacts application's internal frame and its loading mask. The constructor sets the
 * localized title and icon and registers the frame in ContactsCacheManager. It then creates a
 * ContactsAppController as the frame executer, builds the layout in init(), and starts a data load
 * only when no params are given. init() places a vcard list and a contact list side by side in the
 * work pane. It also installs a glass pane holding an OWaiting indicator, and showWaiting() shows
 * or hides that mask on the Swing event thread.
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
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ContactsIFrame extends OAppFrame{
	
	/**
	 * Records the openApp and closeApp user actions under the "OriContacts" logger name.
	 */
	UserLogger userLogger = OriLog.getUserLogger("OriContacts");

	private UIAdapterUtil adapterUtil;

	private ContactsAppController controller;
	
	private ContactsVcardList vcardList;
	
	private ContactsContactList contactList;

	public ContactsIFrame() {
		// Passes null params, so a frame built this way always starts the initial load.
		this(null);
	}
	
	public ContactsIFrame(Object[] params) {
		super("", "ContactsIFrame", false, true);
		
		userLogger.record(UserLogger.UserAction.openApp);
		
		this.adapterUtil = UIAdapterUtil.getInstance();
		this.setTitle(adapterUtil.getLocalString("Contacts_App_Name"));
		this.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
		
		// Registered before the controller exists, so ContactsCacheManager.getAppFrame() can reach
		// this frame, as ContactsActionProvider does.
		ContactsCacheManager.setAppFrame(this);

		controller  = new ContactsAppController(this);
		this.setFrameExecuter(controller);
		
		// init() runs before loadData, so the lists and the waiting indicator exist by the time
		// loading starts.
		init();

		// Any non-null params array, even an empty one, skips the initial load.
		if (params == null) {
			this.controller.loadData(false);
		}
	}

	/**
	 * Created in init(); close() and showWaiting() rely on it being non-null, which the
	 * constructor guarantees.
	 */
	private OWaiting waiting;
	private void init() {

		this.waiting = new OWaiting(
				UIAdapterUtil.getInstance().getLocalString(
						"Contacts_Waiting_Tip_Load"));
		this.waiting.setVisible(false);

		JPanel glassPane = new JPanel();
		glassPane.setOpaque(false);
		// A 3x3 grid of 30%/40%/30% rows and columns, so "cell 1 1" centres the waiting indicator.
		glassPane.setLayout(new MigLayout("",
				"[30%][40%,center][30%]", "[30%][40%,center][30%]"));
		waiting.setPreferredSize(this.waiting.getMinimumSize());
		glassPane.add(this.waiting, "cell 1 1");
		// These empty adapters still consume events, so while the mask is visible clicks, drags
		// and keys do not reach the components beneath it.
		glassPane.addMouseListener(new MouseAdapter() {
		});
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {
		});
		glassPane.addKeyListener(new KeyAdapter() {
		});
		// Keeps Tab from moving focus out from under the mask.
		glassPane.setFocusTraversalKeysEnabled(false);
		glassPane.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				// The unqualified call resolves to the enclosing ContactsIFrame, so it is the
				// frame that requests focus when the mask appears.
				requestFocusInWindow();
			}
		});
		this.setGlassPane(glassPane);

		ContactsToolbar toolbar = new ContactsToolbar();
		this.setToolBar(toolbar);
		
		JPanel workPanel = new JPanel();
		workPanel.setOpaque(false);
		// No insets and no gap, with the vcard list taking 33% of the width and the contact list
		// 67%.
		workPanel.setLayout(new MigLayout(
				"insets 0",
				"[33%] 0 [67%]",
				"[grow]"));
		setWorkPane(workPanel);
		
		vcardList = new ContactsVcardList();
		workPanel.add(vcardList,"cell 0 0, grow");
		
		contactList = new ContactsContactList();
		workPanel.add(contactList,"cell 1 0, grow");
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
		userLogger.record(UserLogger.UserAction.closeApp);

		// Hides the mask only if the indicator is still showing when the frame closes.
		if(this.waiting.isVisible()){
			showWaiting(false);
		}
	}
	
	/**
	 * 打开或关闭遮罩
	 * 
	 * @param show
	 */
	public void showWaiting(final boolean show) {

		// Deferred to the event thread, so background loaders can call this safely, and the glass
		// pane and indicator always change together.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				ContactsIFrame.this.getGlassPane().setVisible(show);
				ContactsIFrame.this.waiting.setVisible(show);
			}
		});

	}
}
