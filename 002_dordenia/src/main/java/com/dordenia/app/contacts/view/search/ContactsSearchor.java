/*
 * Internal frame for searching contacts. It holds a toolbar with a search field, a search button
 * and Share and Delete buttons, above a ContactsContactList work pane, and a glass pane that
 * carries a waiting indicator. The constructor creates a SearchorController as the frame executer
 * before building the components, registers the frame in ContactsCacheManager, and only then calls
 * requireSearchFunc. That call reads the field and button that createComps made. The controller
 * runs searches and turns the waiting overlay on and off through showWaiting.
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

/**
 * 联系人查找窗口
 */
public class ContactsSearchor extends OAppFrame{
	private UIAdapterUtil adapterUtil;
	private int space;
	
	private ContactsContactList contactList;//联系人列表面板
	
	//等待面板
	private OWaiting waiting;
	private OSearchField searchField;
	private OButtonEx searchBtn;
	
	private SearchorController controller;
	
	public ContactsSearchor(){
		super("","ContactsIFrame",false,true);
		setIconifiable(false);
		// The controller is created before createComps because the Share and Delete buttons
		// register it as their action listener.
		controller=new SearchorController(this);
		setFrameExecuter(controller);
		createComps();
		ContactsCacheManager.setSearchFrame(this);
		// This must follow createComps, since requireSearchFunc fetches searchField and searchBtn
		// through the getters below.
		this.controller.requireSearchFunc();
	}
	
	private void createComps(){
		this.adapterUtil = UIAdapterUtil.getInstance();
		this.space = this.adapterUtil.getGlobalBaseSize("SPACING");
		
		setTitle(this.adapterUtil.getLocalString("Contacts_Search_Title"));
		this.setFrameIcon(new ImageIcon(this.adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
		
		//让窗口fit在container内
		this.addComponentListener(new ComponentAdapter() {

			// When the frame is shown it is maximized to fill its container, then maximizing is
			// disabled. A vetoed maximize is ignored, and setMaximizable(false) still runs.
			public void componentShown(ComponentEvent e) {
				OBaseFrame frame = (OBaseFrame) e.getSource();
				try{
					frame.setMaximum(true);
				}catch(PropertyVetoException ex){
				}
				frame.setMaximizable(false);
			}
		});
		
		//初始化等待面板
		this.waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Load"));
		this.waiting.setVisible(false);
		JPanel glassPane = new JPanel();
		glassPane.setOpaque(false);
		// A 30/40/30 percent grid on both axes, with the waiting indicator in the middle cell (1
		// 1).
		glassPane.setLayout(new MigLayout("","[30%][40%,center][30%]","[30%][40%,center][30%]"));
		this.waiting.setPreferredSize(this.waiting.getMinimumSize());
		glassPane.add(waiting,"cell 1 1");

		// The empty mouse and motion listeners make the glass pane receive mouse events, so clicks
		// do not reach the list underneath while the overlay is visible. Disabling focus traversal
		// keys keeps Tab from moving focus out from under it.
		glassPane.addMouseListener(new MouseAdapter() { });
		glassPane.addMouseMotionListener(new MouseMotionAdapter() { });
		glassPane.addKeyListener(new KeyAdapter() {});
		glassPane.setFocusTraversalKeysEnabled(false);
		glassPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent evt){
				
				// Pulls focus to the glass pane, so no field beneath the overlay keeps keyboard focus.
				evt.getComponent().requestFocusInWindow();
			}
		});
		this.setGlassPane(glassPane);
		
		JComponent toolbar = new JComponent() {};
		this.setToolBar(toolbar);
		
		// The leading gap is space*4, followed by a growing 40% column for the field, a gap of
		// space, and two 30% columns. For example, space 5 gives
		// "20[40%,grow]5[30%,left][30%,right]".
		toolbar.setLayout(new MigLayout("insets 0", this.space*4 + "[40%,grow]"+this.space+"[30%,left][30%,right]", "[100%, center]"));
		
		this.searchField=new OSearchField();
		searchField.setCaption(this.adapterUtil.getLocalString("Contacts_Search_Input_Content"));
		searchField.setIsSearchAndSet(false);
		searchField.setIsSmall(true);
		searchField.setLeftStyle(true);
		searchField.setFont(this.adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		// "h N!" fixes the field height at the global component height.
		toolbar.add(searchField,"cell 0 0, growx, h "+ adapterUtil.getGlobalBaseSize("COMP_HEIGHT")+"!");
		
		searchBtn=new OButtonEx();
		searchBtn.setText(this.adapterUtil.getLocalString("Contacts_Search_Btn"));
		searchBtn.setMinimumSize(searchBtn.getDefaultSize());
		toolbar.add(searchBtn,"cell 1 0");
		
		// All three icon states use the same image. The "Share" command is handled by the
		// controller's actionPerformed.
		OToolBarButton share=new OToolBarButton();
		Image[] images=new Image[3];
		images=new Image[3];
		images[0] = this.adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
		images[1] = this.adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
		images[2] = this.adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
		share.setButtonIcons(images);
		share.setText(adapterUtil.getLocalString("Contacts_Toolbar_Share"));
		share.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		share.setActionCommand("Share");
		share.addActionListener(controller);
		toolbar.add(share,"cell 2 0, gapright "+space*4);
		
		OToolBarButton delete=new OToolBarButton();
		images=new Image[3];
		images[0] = this.adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		images[1] = this.adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		images[2] = this.adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		delete.setButtonIcons(images);
		delete.setText(adapterUtil.getLocalString("Contacts_Toolbar_Delete"));
		delete.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		delete.setActionCommand("Delete");
		delete.addActionListener(controller);
		// Share and Delete both go into cell 2 0, where MigLayout places them side by side in one
		// cell.
		toolbar.add(delete,"cell 2 0, gapright "+space*4);

		this.contactList = new ContactsContactList();
		this.setWorkPane(contactList);
	}
	
	public ContactsContactList getContactList(){
		return this.contactList;
	}
	
	/**
	 * Can be called from any thread, because the change is posted to the event thread. The glass
	 * pane and the indicator are always shown or hidden together.
	 */
	public void showWaiting(final boolean show){
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				ContactsSearchor.this.getGlassPane().setVisible(show);
				ContactsSearchor.this.waiting.setVisible(show);
			}
		});
	}
	
	public void searchKey(String text){
		this.searchField.setText(text);
		// doSearch reads the field text, so the text must be set before the search is started.
		this.controller.doSearch();
	}
	public OSearchField getSearchField(){
		return this.searchField;
	}
	public OButtonEx getSearchBtn(){
		return searchBtn;
	}

}
