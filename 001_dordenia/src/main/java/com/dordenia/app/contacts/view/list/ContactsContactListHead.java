/*
 * Draws and drives the header above a contact list: a centred all-contacts button, a search field
 * with its search button, a row of search-type tabs, a select-all button, and a return button that
 * appears only while search results are shown. The buttons and tabs are plain objects painted by
 * hand in paint and hit-tested against their areas in the mouse handlers, while the text field and
 * select-all button are real Swing children placed by a custom layout. A search starts from a tab
 * click, the search button or Enter. It sends the selected tab's command and the trimmed text to
 * the app controller and sets showSearch, while the all-contacts and return buttons clear the
 * text, reset the tab to the first one and ask the list to show all. A toolkit-wide mouse listener
 * lets clicks elsewhere take focus away from the search field.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.controller.ContactsAppController;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.element.TypeSwitchElement;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ContactsContactListHead extends JPanel implements MouseListener,MouseMotionListener,AWTEventListener,KeyListener {

	private UIAdapterUtil adapterUtil;
	
	private ContactsAppController appController;
	
	private ContactsPageBtnItem allContactsBtn;
	
	private OTextField searchField;
	
	private ContactsPageBtnItem searchBtn;
	
	private BufferedImage searchImage;
	
	/**
	 * Search-type tabs in display order; index 0 is the "all" type that every reset falls back to.
	 */
	private List<TypeSwitchElement> elements;
	
	private OToolBarButton selectAll;

	private ContactsPageBtnItem returnBtn;
	
	/**
	 * Tab whose command is sent with each search; it starts as elements.get(0), so it is set
	 * before any paint or click.
	 */
	private TypeSwitchElement selectedEle;
	
	/**
	 * Base spacing unit; every layout offset and the tab underline are multiples or fractions of
	 * it.
	 */
	private int space;
	
	private int bigCorner;
	
	private int smallCorner;
	
	private ContactsContactList list;
	
	/**
	 * True while search results are shown; it gates drawing, hovering, pressing and clicking of
	 * the return button.
	 */
	private boolean showSearch;
	
	/**
	 * Mirrors the select-all icon state; only selectRefresh changes it, and the button's action
	 * sends its negation to the list.
	 */
	private boolean selectedAll;
	
	/**
	 * Set when Enter starts a search so that paint keeps returning focus to the search field;
	 * cleared when a click lands on another component.
	 */
	private boolean inputFocus;
	
	/**
	 * Sizes and the search image are read before layoutComps, which needs space and both corner
	 * sizes to build its children.
	 */
	public ContactsContactListHead(ContactsContactList list){
		setOpaque(false);
		
		this.list = list;
		
		adapterUtil = UIAdapterUtil.getInstance();
		
		appController = ContactsCacheManager.getAppController();
		
		space = adapterUtil.getGlobalBaseSize("SPACING");
		
		bigCorner = adapterUtil.getLocalBaseSize("CONTACTS_CORNER_BIG");
		
		smallCorner = adapterUtil.getLocalBaseSize("CONTACTS_CORNER_SMALL");
		
		searchImage = (BufferedImage) adapterUtil.getLocalImage("/contacts/toolbar/search.png");
		
		showSearch = false;
		
		addMouseListener(this);
		
		addMouseMotionListener(this);
		
		selectedAll = false;
		
		inputFocus = false;
		
		layoutComps();
	}

	/**
	 * Only searchField and selectAll are added as Swing children; the other buttons and the tabs
	 * get positions from the layout below and are drawn in paint.
	 */
	private void layoutComps() {
		
		allContactsBtn = new ContactsPageBtnItem(adapterUtil.getLocalString("Contacts_Btn_ALLContact"),adapterUtil.getLocalFont("PAGE_BTN_FONT"),adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),bigCorner,null);
		
		searchField = new OTextField();
		
		searchField.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		searchField.getModel().setRoundCornerSize(bigCorner);
		searchField.setSize(adapterUtil.getLocalBaseSize("CONTACTS_SEARCH_WIDTH"),adapterUtil.getLocalBaseSize("CONTACTS_SEARCH_HEIGHT"));
		searchField.getModel().setBorderColor(new Color(201,129,12));
		searchField.getModel().setBackGroundColor(new Color(251,237,215));
		searchField.getModel().setBorderSize(2);
		searchField.setCaption(adapterUtil.getLocalString("Contacts_Search_Input_Content"));
		searchField.addMouseListener(this);
		searchField.addKeyListener(this);
		add(searchField);
		
		// listen to mouse events globally so clicks outside the search field can take its focus away
		Toolkit.getDefaultToolkit().addAWTEventListener(this, 16);
		
		elements = new ArrayList<TypeSwitchElement>();
		
		elements.add(new TypeSwitchElement(adapterUtil.getLocalString("Contacts_Search_Type_All"), "all"));
		elements.add(new TypeSwitchElement(adapterUtil.getLocalString("Contacts_Search_Type_Name"), "name"));
		elements.add(new TypeSwitchElement(adapterUtil.getLocalString("Contacts_Search_Type_Company"), "company"));
		elements.add(new TypeSwitchElement(adapterUtil.getLocalString("Contacts_Search_Type_Position"), "position"));
		elements.add(new TypeSwitchElement(adapterUtil.getLocalString("Contacts_Search_Type_Address"), "address"));
		
		for(TypeSwitchElement element : elements){
			element.setFont(adapterUtil.getLocalFont("SEARCH_TYPE_FONT"));
			element.setFontColor(new Color(51,51,51));
		}
		// The first tab, "all", is the default selection.
		selectedEle = elements.get(0);
		
		searchBtn = new ContactsPageBtnItem(adapterUtil.getLocalString("Contacts_Btn_Search"),adapterUtil.getLocalFont("SEARCH_BTN_FONT"),adapterUtil.getLocalBaseSize("CONTACTS_SEARCH_HEIGHT"),smallCorner, searchImage);
		
		returnBtn = new ContactsPageBtnItem(adapterUtil.getLocalString("Contacts_Btn_Return"),adapterUtil.getLocalFont("PAGE_BTN_FONT"),adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),bigCorner,null);
		
	    selectAll = new OToolBarButton();
		
		Image[] images = new Image[3];
		images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
		images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
		images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
		
		selectAll.setButtonIcons(images);
		selectAll.setText(adapterUtil.getLocalString("Contacts_Btn_CheckAll"));
		selectAll.setFont(adapterUtil.getLocalFont("PAGE_BTN_FONT"));
		selectAll.setTextColor(adapterUtil.getGlobalColor("BLACK"));
		selectAll.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Requests the opposite of the current state; the icon changes only when
				// selectRefresh is later called.
				list.selectAll(!selectedAll);
				
			}
			
		});
		add(selectAll);
		
		
		
		setLayout(new ContactsComUtil.LayoutAdapter(){
			@Override
			public void layoutContainer(Container parent) {
				// Centres the all-contacts button horizontally at a fixed top of space*4+2: with a
				// panel width of 800 and a button width of 120 it sits at x 340.
				allContactsBtn.getArea().setLocation((int)((ContactsContactListHead.this.getWidth() - allContactsBtn.getArea().getWidth())/2.0) ,space*4+2);
				
				// The search field is centred as well and sits space*2-2 below the all-contacts
				// button's bottom edge; its size was fixed when it was built.
				searchField.setBounds((ContactsContactListHead.this.getWidth() - searchField.getWidth())/2, (int)(allContactsBtn.getArea().getY() + allContactsBtn.getArea().getHeight() + space*2 - 2.0), searchField.getWidth(), searchField.getHeight());
				
				searchBtn.getArea().setLocation(searchField.getX() + searchField.getWidth() + space*3 + 2, searchField.getY());
				
				// Tabs start at the search field's left edge and run rightwards below it, each
				// step adding the tab's width plus space*6; with space 5, a 40-wide tab at x 200
				// puts the next one at x 270.
				int x = searchField.getX();
				int y = searchField.getHeight() + searchField.getY();
				for(int i = 0 ; i < elements.size() ; i ++){
					TypeSwitchElement element = elements.get(i);
					element.setX(x);
					element.setY(y + space*2 - 2);
					x = (int)(x + (element.getRect().getWidth() + space*6));
				}
				
				
				// Select-all sits at the left margin just below the search field, wide enough for
				// its first icon, its text and space*4 of padding.
				selectAll.setBounds(space*4,y+space,selectAll.getButtonIcons()[0].getWidth(selectAll) + adapterUtil.getStringW(selectAll.getFont(), selectAll.getModel().getText()) + space*4
						, adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"));
				
				// The return button is right-aligned with a space*4 margin, on the row just below
				// the search field.
				returnBtn.getArea().setLocation((int)(ContactsContactListHead.this.getWidth() - returnBtn.getArea().getWidth() - space*4),y);
				
			}
			
		});
		
	}

	/**
	 * super.paint draws the Swing children first, then the hand-drawn buttons and tabs go on top.
	 */
	public void paint(Graphics g){
		super.paint(g);
		
		Graphics2D g2d = (Graphics2D)g;
		
		allContactsBtn.drawBtn(g2d, this);
		
		searchBtn.drawBtn(g2d, this);
		
		for(int i =0 ; i < elements.size() ; i++){
			TypeSwitchElement element = elements.get(i);
			element.drawElement(g);
		}
		
		// underline the selected search type
		Rectangle eleRect = selectedEle.getRect();
		// The underline starts half a space below the selected tab, is as wide as its label text
		// and half a space thick, and uses whatever colour g2d currently holds.
		Rectangle rect = new Rectangle();
		rect.setBounds(eleRect.x, eleRect.y + eleRect.height + space/2, adapterUtil.getStringW(selectedEle.getFont(), selectedEle.getName()), space/2);
		g2d.fill(rect);
		
		if(showSearch)
			returnBtn.drawBtn(g2d, this);
		
		// Because this runs inside paint, every repaint after an Enter search puts focus back into
		// the field until eventDispatched clears inputFocus.
		if(inputFocus)
			searchField.requestFocus();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// The search field also reports to this listener, with points in its own coordinates, so
		// its events are skipped before any hit test.
		if(e.getComponent() == searchField) return;
		
		// A click on a tab selects it and, if the field holds non-blank text, reruns the search
		// with the new type; blank text only changes the selection.
		for(TypeSwitchElement element : elements){
			if(element.getRect().contains(e.getPoint())){
				if(!selectedEle.equals(element)){
					selectedEle = element;
					repaint();
				}
					
				if(!searchField.getText().trim().isEmpty()){
					showSearch = true;
					appController.searchContacts(selectedEle.getCommand(), searchField.getText().trim());
				}
			}
		}
		
		// All-contacts resets text, tab and search state, then shows the full list; the return
		// branch below does the same, but only while it is visible.
		if(allContactsBtn.getArea().contains(e.getPoint())){
			searchField.setText("");
			if(!selectedEle.equals(elements.get(0))){
				selectedEle = elements.get(0);
				repaint();
			}
			showSearch = false;
			list.showAll();
		}
		
		if(showSearch && returnBtn.getArea().contains(e.getPoint())){
			searchField.setText("");
			if(!selectedEle.equals(elements.get(0))){
				selectedEle = elements.get(0);
				repaint();
			}
			showSearch = false;
			list.showAll();
		}
		
		// The search button does nothing while the trimmed text is empty.
		if(searchBtn.getArea().contains(e.getPoint()) && !searchField.getText().trim().isEmpty()){
			showSearch = true;
			appController.searchContacts(selectedEle.getCommand(), searchField.getText().trim());
		}
		
	}
	
	/**
	 * Marks at most one button as pressed, checked in the order all-contacts, search, return, and
	 * repaints so drawBtn can show the pressed look.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if(e.getComponent() == searchField) return;
		
		if(allContactsBtn.getArea().contains(e.getPoint())){
			allContactsBtn.setPressed(true);
			repaint();
			return;
		}
		
		if(searchBtn.getArea().contains(e.getPoint())){
			searchBtn.setPressed(true);
			repaint();
			return;
		}
		
		if(showSearch && returnBtn.getArea().contains(e.getPoint())){
			returnBtn.setPressed(true);
			repaint();
			return;
		}

	}

	/**
	 * The pressed flag is cleared here only when the release is over the same area; a press
	 * dragged out of the area is cleared by mouseDragged instead.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if(e.getComponent() == searchField) return;
		if(allContactsBtn.getArea().contains(e.getPoint())){
			allContactsBtn.setPressed(false);
			repaint();
			return;
		}
		
		if(searchBtn.getArea().contains(e.getPoint())){
			searchBtn.setPressed(false);
			repaint();
			return;
		}
		
		if(showSearch && returnBtn.getArea().contains(e.getPoint())){
			returnBtn.setPressed(false);
			repaint();
			return;
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	/**
	 * Once a drag leaves all three button areas, every hover and pressed flag is cleared together,
	 * with a repaint only if one of them was set.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if( !allContactsBtn.getArea().contains(e.getPoint()) && !searchBtn.getArea().contains(e.getPoint())
				&& !returnBtn.getArea().contains(e.getPoint())){
			if(allContactsBtn.getHover() || allContactsBtn.getPressed()
					||searchBtn.getHover() || searchBtn.getPressed()
					||returnBtn.getHover() || returnBtn.getPressed()){
				allContactsBtn.setHover(false);
				allContactsBtn.setPressed(false);
				
				searchBtn.setHover(false);
				searchBtn.setPressed(false);
				
				returnBtn.setHover(false);
				returnBtn.setPressed(false);
				repaint();
				return;
			}
		}
	}

	/**
	 * Recomputes hover for each button and picks the cursor: a hand over any button, any tab, or
	 * the return button while it is shown, the default elsewhere; it repaints only when a hover
	 * flag flips.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		boolean hand = false;
		if(allContactsBtn.getArea().contains(e.getPoint())){
			hand = true;
			if(!allContactsBtn.getHover()){
				allContactsBtn.setHover(true);
				repaint();
			}
		}else{
			if(allContactsBtn.getHover()){
				allContactsBtn.setHover(false);
				repaint();
			}
		}
		if(searchBtn.getArea().contains(e.getPoint())){
			hand = true;
			if(!searchBtn.getHover()){
				searchBtn.setHover(true);
				repaint();
			}
		}else{
			if(searchBtn.getHover()){
				searchBtn.setHover(false);
				repaint();
			}
		}
		
		if(showSearch && returnBtn.getArea().contains(e.getPoint())){
			hand = true;
			if(!returnBtn.getHover()){
				returnBtn.setHover(true);
				repaint();
			}
		}else{
			if(returnBtn.getHover()){
				returnBtn.setHover(false);
				repaint();
			}
		}
		
		for(TypeSwitchElement element : elements){
			if(element.getRect().contains(e.getPoint())){
				this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				hand = true;
				break;
			}
		}

		if(hand){
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else{
			this.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Swaps the select-all icon and updates selectedAll only on a real change; a call with the
	 * current state does nothing.
	 */
	public void selectRefresh(boolean selected){
		if(selected && !selectedAll){
			Image[] images = new Image[3];
			images[0] = adapterUtil.getLocalImage("contacts/list/ckall_select.png");
			images[0] = adapterUtil.getLocalImage("contacts/list/ckall_select.png");
			images[0] = adapterUtil.getLocalImage("contacts/list/ckall_select.png");
			
			selectAll.setButtonIcons(images);
			
			selectedAll = selected;
		}
		if(!selected && selectedAll){
			Image[] images = new Image[3];
			images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
			images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
			images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
			
			selectAll.setButtonIcons(images);
			selectedAll = selected;
		}
	}

	/**
	 * Receives mouse events from the whole application through the toolkit listener, not just from
	 * this panel.
	 */
	@Override
	public void eventDispatched(AWTEvent event) {
		
		// a click on any other component takes the focus away from the search field
		if(event instanceof MouseEvent){
			MouseEvent mouseEvent = (MouseEvent) event;
			// ID 500 is MouseEvent.MOUSE_CLICKED, so only clicks are handled.
			if(mouseEvent.getID() == 500){
				// When the search field has focus and the click landed elsewhere, inputFocus is
				// cleared so paint stops pulling focus back, and the clicked component requests
				// focus.
				if(!mouseEvent.getComponent().equals(searchField) && searchField.hasFocus()){
					inputFocus = false;
					mouseEvent.getComponent().requestFocus();
				}
			}
		}
		
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Key code 10 is VK_ENTER; Enter with non-blank text searches with the selected tab and
		// keeps the field focused through inputFocus.
		if(e.getKeyCode() == 10 && !searchField.getText().trim().isEmpty()){
			showSearch = true;
			inputFocus = true;
			appController.searchContacts(selectedEle.getCommand(), searchField.getText().trim());
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Mask 16 is AWTEvent.MOUSE_EVENT_MASK; the listener is added when the panel joins a
		// displayable hierarchy, and removeNotify drops it so a removed header stops receiving
		// events.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, 16);
	}

	@Override
	public void removeNotify() {
		// The listener is removed before super.removeNotify, mirroring the order used in
		// addNotify.
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		super.removeNotify();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}
	
}
