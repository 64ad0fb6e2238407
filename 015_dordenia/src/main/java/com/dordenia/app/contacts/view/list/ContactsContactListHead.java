/*
 * Builds the header panel above a contacts list, with an all-contacts/groups page switch, a search
 * field with a row of painted search-type labels and a search button, a select-all toggle, and the
 * controls shown while one group is open. The search button, the Enter key and clicks on a
 * search-type label all call searchContacts with the selected type's command and the trimmed text,
 * then show the return button. The controller is taken from the enclosing ContactsSelector frame
 * when the list sits in one, otherwise from ContactsCacheManager. The flags showGroups,
 * selectedAll, inputFocus and onlyShowContacts are shared by the listeners, the custom layout and
 * painting, and a visible groupName marks single-group mode. A global AWT mouse listener, active
 * only while the panel is displayable, moves focus off the search field when something else is
 * clicked.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.selector.ContactsSelector;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.element.BaseItem;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel is its own listener: actionPerformed serves the page, search and group buttons,
 * keyPressed serves the search field, and eventDispatched receives mouse events from the whole
 * application.
 */
public class ContactsContactListHead extends JPanel implements ActionListener,
		AWTEventListener, KeyListener {
	private ContactsPageButton allContactsBtn;// 所有联系人
	private ContactsPageButton groupsBtn;// 所有群组
	private OTextField searchField;// 搜索框
	private List<SearchType> searchTypes;// 搜索类型
	private ContactsPageButton searchBtn;// 搜索按钮
	private ContactsPageButton returnBtn;// 返回全部既有搜索结果返回显示全部
	private OToolBarButton selectAll;// 全选
	private UIAdapterUtil adapterUtil;
	/**
	 * space is the global spacing unit that every offset in the layout is a multiple of; bigCorner
	 * is both the corner size of the page buttons and the width by which the two page buttons
	 * overlap.
	 */
	private int space, bigCorner, smallCorner;
	private BufferedImage searchImage;
	private ContactsContactList list;
	/**
	 * Changed only in selectRefresh, so it reflects the state the list last reported, not the last
	 * click on selectAll.
	 */
	private boolean selectedAll;// 全选按钮是否是选中状态
	/**
	 * Set when the visible field gains focus or Enter starts a search; cleared by an outside
	 * click, the search button and showGroups; selectRefresh re-requests field focus while it is
	 * set.
	 */
	private boolean inputFocus;// 搜索框是否有焦点
	private boolean onlyShowContacts;// 只仅显示联系人
	private boolean showGroups;// 是展示所有组
	// 展示单个群组的组件
	private JLabel groupName;// 群组名
	private ContactsPageButton addMemberBtn;// 添加成员
	private ContactsPageButton removeMemberBtn;// 删除成员
	private ContactsPageButton renameBtn;// 重命名
	private ContactsPageButton backGroupsBtn;// 返回所有群组

	/**
	 * Sizes, corners and the search icon are read before createComps because the buttons and
	 * layout built there use them.
	 */
	public ContactsContactListHead(ContactsContactList list) {
		setOpaque(false);
		this.list = list;
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		bigCorner = adapterUtil.getLocalBaseSize("CONTACTS_CORNER_BIG");
		smallCorner = adapterUtil.getLocalBaseSize("CONTACTS_CORNER_SMALL");
		// The cast throws ClassCastException if the loader returns an Image that is not a
		// BufferedImage.
		searchImage = (BufferedImage) adapterUtil
				.getLocalImage("/contacts/toolbar/search.png");
		createComps();
	}

	/**
	 * Builds every child once; later mode changes only toggle visibility, and the layout manager
	 * positions the children on each layout pass.
	 */
	private void createComps() {
		allContactsBtn = new ContactsPageButton(
				adapterUtil.getLocalString("Contacts_Btn_ALLContact"),
				adapterUtil.getLocalFont("PAGE_BTN_FONT"),
				adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
				bigCorner, null);
		allContactsBtn.setActionCommand("allContacts");
		allContactsBtn.addActionListener(this);
		add(allContactsBtn);
		groupsBtn = new ContactsPageButton(
				adapterUtil.getLocalString("Contacts_Btn_ALLGroup"),
				adapterUtil.getLocalFont("PAGE_BTN_FONT"),
				adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
				bigCorner, null);
		// Only the active page button draws its background, so all-contacts starts as the active
		// page.
		groupsBtn.setShowBg(false);
		groupsBtn.setActionCommand("groups");
		groupsBtn.addActionListener(this);
		add(groupsBtn);
		searchField = new OTextField() {
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
				// Focus is remembered only while the field is visible, so focus it gains while
				// hidden in group modes does not count.
				inputFocus = searchField.isVisible();
			}
		};
		searchField.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		searchField.getModel().setRoundCornerSize(bigCorner);
		searchField.setSize(adapterUtil.getLocalBaseSize("CONTACTS_SEARCH_WIDTH"), adapterUtil.getLocalBaseSize("CONTACTS_SEARCH_HEIGHT"));
		searchField.getModel().setBorderColor(new Color(201, 129, 12));
		searchField.getModel().setBackGroundColor(new Color(251, 237, 215));
		searchField.getModel().setBorderSize(2);
		searchField.setCaption(adapterUtil
				.getLocalString("Contacts_Search_Input_Content"));
		searchField.addKeyListener(this);
		// Search-type labels are painted rather than child components, so clicks on them are
		// hit-tested against their areas here.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Labels do nothing on the groups page or while a single group is shown.
				if (showGroups || groupName.isVisible()) {
					return;
				}
				SearchType newType = null;
				for (SearchType searchType : searchTypes) {
					if (searchType.getArea().contains(e.getPoint())) {
						// A click on the already selected type leaves newType null, but the search
						// below still runs again with that type.
						if (!searchType.getSelected()) {
							newType = searchType;
						}
						// Example: text " li " with a non-empty list and a click on the name label
						// calls searchContacts("name", "li") and shows the return button; blank
						// text only changes the selection.
						if (!searchField.getText().trim().isEmpty()
								&& !list.isAllEmpty()) {
							if (FrameUtil.getParentFrame(list) instanceof ContactsSelector) {
								((ContactsSelector) FrameUtil
										.getParentFrame(list))
										.getController().searchContacts(
												searchType.getCommand(),
												searchField.getText().trim());
							} else {
								ContactsCacheManager.getAppController()
										.searchContacts(searchType.getCommand(),
												searchField.getText().trim());
							}
							returnBtn.setVisible(true);
						}
					}
				}
				// Selecting the new type and clearing all others keeps exactly one type selected,
				// which getSelectedSearchType relies on.
				if (newType != null) {
					newType.setSelected(true);
					for (SearchType searchType : searchTypes) {
						if (!searchType.equals(newType)
								&& searchType.getSelected())
							searchType.setSelected(false);
					}
					repaint();
				}
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				if (showGroups || groupName.isVisible()) {
					return;
				}
				// Tracks whether the pointer is over any label, so the cursor changes only when
				// crossing a label edge.
				boolean hove = false;
				for (SearchType searchType : searchTypes) {
					if (searchType.getArea().contains(e.getPoint())) {
						hove = true;
						break;
					}
				}
				// 12 = hand cursor over a search type
				if (hove && !getCursor().equals(Cursor.getPredefinedCursor(12))) {
					setCursor(Cursor.getPredefinedCursor(12));
				} else if (!hove
						&& getCursor().equals(Cursor.getPredefinedCursor(12))) {
					// The default cursor is restored only when the hand cursor is showing, so
					// other cursors set on the panel are left alone.
					setCursor(Cursor.getDefaultCursor());
				}
			}

		});
		add(searchField);
		// Five types are listed in layout order; the command strings are passed to searchContacts,
		// and index 0 ("all") is the default that both page switches reset to.
		searchTypes = new ArrayList<SearchType>();
		searchTypes.add(new SearchType(adapterUtil
				.getLocalString("Contacts_Search_Type_All"), "all"));
		searchTypes.add(new SearchType(adapterUtil
				.getLocalString("Contacts_Search_Type_Name"), "name"));
		searchTypes.add(new SearchType(adapterUtil
				.getLocalString("Contacts_Search_Type_Company"), "company"));
		searchTypes.add(new SearchType(adapterUtil
				.getLocalString("Contacts_Search_Type_Position"), "position"));
		searchTypes.add(new SearchType(adapterUtil
				.getLocalString("Contacts_Search_Type_Address"), "address"));
		searchTypes.get(0).setSelected(true);
		searchBtn = new ContactsPageButton(
				adapterUtil.getLocalString("Contacts_Btn_Search"),
				adapterUtil.getLocalFont("SEARCH_BTN_FONT"),
				adapterUtil.getLocalBaseSize("CONTACTS_SEARCH_HEIGHT"),
				smallCorner, searchImage);
		searchBtn.setActionCommand("search");
		searchBtn.addActionListener(this);
		add(searchBtn);
		returnBtn = new ContactsPageButton(
				adapterUtil.getLocalString("Contacts_Btn_Return"),
				adapterUtil.getLocalFont("PAGE_BTN_FONT"),
				adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
				bigCorner, null);
		// The return button reuses the all-contacts command, so it clears the search text and
		// types and reloads all contacts.
		returnBtn.setActionCommand("allContacts");
		returnBtn.addActionListener(this);
		returnBtn.setVisible(false);
		add(returnBtn);
		selectAll = new OToolBarButton();
		Image[] images = new Image[3];
		images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
		images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
		images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
		selectAll.setButtonIcons(images);
		selectAll.setText(adapterUtil.getLocalString("Contacts_Btn_CheckAll"));
		selectAll.setFont(adapterUtil.getLocalFont("PAGE_BTN_FONT"));
		selectAll.setTextColor(adapterUtil.getGlobalColor("BLACK"));
		// Asks the list for the opposite of the current state; the icon and selectedAll change
		// only when selectRefresh is called.
		selectAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				list.selectAll(!selectedAll);
			}
		});
		// Hidden at start; other code reaches it through getSelectAll.
		selectAll.setVisible(false);
		add(selectAll);
		groupName = new JLabel();
		groupName.setFont(adapterUtil.getLocalFont("PAGE_BTN_FONT"));
		groupName.setVisible(false);
		add(groupName);
		addMemberBtn = new ContactsPageButton(
				adapterUtil.getLocalString("Contacts_Group_Btn_AddMember"),
				adapterUtil.getLocalFont("PAGE_BTN_FONT"),
				adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
				bigCorner, null);
		addMemberBtn.setActionCommand("addMember");
		addMemberBtn.addActionListener(this);
		addMemberBtn.setVisible(false);
		add(addMemberBtn);
		removeMemberBtn = new ContactsPageButton(
				adapterUtil.getLocalString("Contacts_Group_Btn_RemoveMember"),
				adapterUtil.getLocalFont("PAGE_BTN_FONT"),
				adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
				bigCorner, null);
		removeMemberBtn.setActionCommand("removeMember");
		removeMemberBtn.addActionListener(this);
		removeMemberBtn.setVisible(false);
		add(removeMemberBtn);
		renameBtn = new ContactsPageButton(
				adapterUtil.getLocalString("Contacts_Group_Btn_Rename"),
				adapterUtil.getLocalFont("PAGE_BTN_FONT"),
				adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
				bigCorner, null);
		renameBtn.setActionCommand("rename");
		renameBtn.addActionListener(this);
		renameBtn.setVisible(false);
		add(renameBtn);
		backGroupsBtn = new ContactsPageButton(
				adapterUtil.getLocalString("Contacts_Group_Btn_BackGroups"),
				adapterUtil.getLocalFont("PAGE_BTN_FONT"),
				adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
				bigCorner, null);
		backGroupsBtn.setActionCommand("groups");
		backGroupsBtn.addActionListener(this);
		backGroupsBtn.setVisible(false);
		add(backGroupsBtn);
		setLayout(new ContactsComUtil.LayoutAdapter() {

			@Override
			public void layoutContainer(Container parent) {
				// When only contacts are shown, the page buttons are hidden and left unmoved, but
				// searchY below still uses allContactsBtn's position and height.
				if (!onlyShowContacts) {
					// The two page buttons overlap by bigCorner and are centered as one block;
					// example: width 100, bigCorner 10 and panel 400 give btnsWidth 190,
					// allContacts at x 105 and groups at x 195.
					int btnsWidth = allContactsBtn.getWidth() * 2 - bigCorner;
					allContactsBtn.setLocation((getWidth() - btnsWidth) / 2,
							space * 3 + 2);
					// groupsBtn takes allContactsBtn's width so both halves of the switch match.
					groupsBtn.setBounds((getWidth() - btnsWidth) / 2
							+ (allContactsBtn.getWidth() - bigCorner),
							space * 3 + 2, allContactsBtn.getWidth(),
							groupsBtn.getHeight());
				}
				int searchY = allContactsBtn.getY()
						+ allContactsBtn.getHeight() + space * 2 - 2;
				searchField.setBounds((getWidth() - searchField.getWidth()) / 2,
						searchY, searchField.getWidth(),
						searchField.getHeight());
				searchBtn.setLocation(searchField.getX()
						+ searchField.getWidth() + space * 3 + 2,
						searchField.getY());
				int x = searchField.getX();
				int y = searchField.getHeight() + searchField.getY();
				// Labels run left to right from the field's left edge, just below it; example:
				// with space 5 the second label starts 30 pixels after the first one's right edge.
				for (int i = 0; i < searchTypes.size(); i++) {
					SearchType searchType = searchTypes.get(i);
					searchType.getArea().setLocation(x, y + space * 2 - 2);
					x += searchType.getArea().getWidth() + space * 6;
				}
				// selectAll sits bottom-left and is sized to fit its first icon, its text and four
				// spacing units.
				selectAll.setBounds(
						space * 4,
						getHeight()
								- adapterUtil
										.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT")
								- space,
						selectAll.getButtonIcons()[0].getWidth(selectAll)
								+ adapterUtil.getStringW(selectAll.getFont(),
										selectAll.getModel().getText()) + space
								* 4,
						adapterUtil
								.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"));
				// The bottom row's y comes from renameBtn's height; returnBtn and backGroupsBtn
				// share the same right-aligned spot, and showOneGroup hides the first when it
				// shows the second.
				y = getHeight() - renameBtn.getHeight() - space;
				returnBtn.setLocation(getWidth()
						- returnBtn.getWidth() - space * 4, y);
				addMemberBtn.setLocation(selectAll.getX()
						+ selectAll.getWidth() + space * 6, y);
				removeMemberBtn.setLocation(addMemberBtn.getX()
						+ addMemberBtn.getWidth() + space * 6, y);
				renameBtn.setLocation(removeMemberBtn.getX()
						+ removeMemberBtn.getWidth() + space * 6, y);
				backGroupsBtn.setLocation(getWidth()
						- backGroupsBtn.getWidth() - space * 4, y);
				// Centers the label vertically between the page buttons' bottom and the bottom
				// row; example: back button y 200, page bottom 40 and label height 20 give y 110,
				// centered on 120.
				int groupNameY = (backGroupsBtn.getY() + allContactsBtn.getY()
						+ allContactsBtn.getHeight() - groupName
						.getMinimumSize().height) / 2;
				int groupNameX = (getWidth() - groupName.getMinimumSize().width) / 2;
				groupName.setBounds(groupNameX,
						groupNameY, groupName.getMinimumSize().width,
						groupName.getMinimumSize().height);
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Labels are painted on every page except the groups page.
		if (!showGroups) {
			for (int i = 0; i < searchTypes.size(); i++) {
				searchTypes.get(i).draw(g);
			}
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Registers with the global toolkit, so clicks anywhere in the application reach
		// eventDispatched while the header is shown.
		Toolkit.getDefaultToolkit().addAWTEventListener(this,
				AWTEvent.MOUSE_EVENT_MASK);
	}

	@Override
	public void removeNotify() {
		// Unregisters before removal so the toolkit stops delivering events to, and holding, a
		// panel that is no longer displayed.
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		super.removeNotify();
	}

	/**
	 * Icons are swapped only when the reported state differs from selectedAll, so repeated calls
	 * with the same value do nothing except the focus check below.
	 */
	public void selectRefresh(boolean selected) {
		if (selected && !selectedAll) {
			Image[] images = new Image[3];
			images[0] = adapterUtil
					.getLocalImage("contacts/list/ckall_select.png");
			images[0] = adapterUtil
					.getLocalImage("contacts/list/ckall_select.png");
			images[0] = adapterUtil
					.getLocalImage("contacts/list/ckall_select.png");
			selectAll.setButtonIcons(images);
			selectedAll = selected;
		}
		if (!selected && selectedAll) {
			Image[] images = new Image[3];
			images[0] = adapterUtil
					.getLocalImage("contacts/list/ckall_normal.png");
			images[0] = adapterUtil
					.getLocalImage("contacts/list/ckall_normal.png");
			images[0] = adapterUtil
					.getLocalImage("contacts/list/ckall_normal.png");
			selectAll.setButtonIcons(images);
			selectedAll = selected;
		}
		// Runs on every call, whether or not the state changed.
		if (inputFocus) {
			searchField.requestFocus();
		}
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		if (event instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) event;
			// Only MOUSE_CLICKED is handled even though press and release events also arrive;
			// clicks on the field itself keep its focus.
			if (mouseEvent.getID() == MouseEvent.MOUSE_CLICKED
					&& mouseEvent.getComponent() != null
					&& !mouseEvent.getComponent().equals(searchField)) {
				if (searchField.hasFocus()) {
					inputFocus = false;
					// Hands focus to whatever was clicked, so the field loses its caret as soon as
					// the user clicks elsewhere.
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
		// Enter with blank text is ignored; with text, inputFocus is set before searching, so
		// later selectRefresh calls put focus back in the field.
		if (e.getKeyCode() == KeyEvent.VK_ENTER
				&& !searchField.getText().trim().isEmpty()) {
			inputFocus = true;
			// An empty list skips the search and leaves the return button hidden.
			if (!list.isAllEmpty()) {
				if (FrameUtil.getParentFrame(list) instanceof ContactsSelector) {
					((ContactsSelector) FrameUtil.getParentFrame(list))
							.getController().searchContacts(
									getSelectedSearchType().getCommand(),
									searchField.getText().trim());
				} else {
					ContactsCacheManager
							.getAppController()
							.searchContacts(
									getSelectedSearchType().getCommand(),
									searchField.getText().trim());
				}
				returnBtn.setVisible(true);
			}
		}
	}

	/**
	 * Returns the first selected type, falling back to "all" at index 0, which always exists
	 * because createComps adds all five types.
	 */
	private SearchType getSelectedSearchType() {
		for (SearchType searchType : searchTypes) {
			if (searchType.getSelected()) {
				return searchType;
			}
		}
		return searchTypes.get(0);
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Both page buttons are hidden here, and the layout stops positioning them while the flag is
	 * true.
	 */
	public void setOnlyShowContacts(boolean onlyShowContacts) {
		this.onlyShowContacts = onlyShowContacts;
		allContactsBtn.setVisible(false);
		groupsBtn.setVisible(false);
		revalidate();
		repaint();
	}

	public OToolBarButton getSelectAll() {
		return selectAll;
	}

	/**
	 * Enters single-group mode: the shortened name is followed by sum unchanged, and the search
	 * controls give way to the group buttons; showGroups is not changed.
	 */
	public void showOneGroup(String name, String sum) {
		groupName.setText(cutString(name) + sum);
		searchField.setVisible(false);
		searchBtn.setVisible(false);
		groupName.setVisible(true);
		addMemberBtn.setVisible(true);
		removeMemberBtn.setVisible(true);
		renameBtn.setVisible(true);
		backGroupsBtn.setVisible(true);
		returnBtn.setVisible(false);
	}
	
	/**
	 * Shortens name with "..." to fit half the panel width, so it needs the panel to have been
	 * laid out; example: 10-pixel characters, a 9-pixel "..." and a limit of 100 stop at i = 10
	 * (109 pixels) and return the first 9 characters plus "...".
	 */
	private String cutString(String name){
		int maxStrWidth = getWidth()/2;
		FontMetrics fontMetrics = groupName.getFontMetrics(groupName.getFont());
		if(fontMetrics.stringWidth(name)<= maxStrWidth){
			return name;
		}
		for(int i=1;i<name.length();i++){
			if(fontMetrics.stringWidth(name.substring(0,i)+"...")<maxStrWidth){
				continue;
			}else if(fontMetrics.stringWidth(name.substring(0,i)+"...") == maxStrWidth){
				return name.substring(0,i)+"...";
			}else{
				return name.substring(0,i-1)+"...";
			}
		}
		// Reached only when every shorter prefix plus "..." stays under the limit.
		return name;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Adding a child that is already present moves it to the end, and Swing paints lower
		// indexes on top, so the active button ends up drawn above the overlapping one.
		if (e.getActionCommand().equals("allContacts")) {
			allContactsBtn.setShowBg(true);
			groupsBtn.setShowBg(false);
			add(allContactsBtn);
			add(groupsBtn);
			searchField.setText("");
			for (int i = 0; i < searchTypes.size(); i++) {
				SearchType searchType = searchTypes.get(i);
				if (i == 0) {
					searchType.setSelected(true);
				} else {
					searchType.setSelected(false);
				}
			}
			showGroups = false;
			searchField.setVisible(true);
			searchBtn.setVisible(true);
			groupName.setVisible(false);
			addMemberBtn.setVisible(false);
			removeMemberBtn.setVisible(false);
			renameBtn.setVisible(false);
			backGroupsBtn.setVisible(false);
			returnBtn.setVisible(false);
			list.showAllContacts();
			repaint();
			// Returns after a full reset; the other commands are distinct strings, so at most one
			// later branch matches.
			return;
		}
		if (e.getActionCommand().equals("groups")) {
			showGroups();
		}
		// Blank text does nothing; otherwise inputFocus is cleared even when an empty list skips
		// the search.
		if (e.getActionCommand().equals("search")
				&& !searchField.getText().trim().isEmpty()) {
			if (!list.isAllEmpty()) {
				if (FrameUtil.getParentFrame(list) instanceof ContactsSelector) {
					((ContactsSelector) FrameUtil.getParentFrame(list))
							.getController().searchContacts(
									getSelectedSearchType().getCommand(),
									searchField.getText().trim());
				} else {
					ContactsCacheManager
							.getAppController()
							.searchContacts(
									getSelectedSearchType().getCommand(),
									searchField.getText().trim());
				}
				returnBtn.setVisible(true);
			}
			inputFocus = false;
		}
		if (e.getActionCommand().equals("addMember")) {
			// Opens a selector bound to the open group and locks the application frame under it.
			ContactsSelector contactsSelector = new ContactsSelector(
					list.getOnlyShowGroup());
			contactsSelector.open();
			contactsSelector.lockFrame(ContactsCacheManager.getAppFrame());
		}
		if (e.getActionCommand().equals("removeMember")) {
			// With no selected members, alert 17 is shown and nothing is removed.
			if (list.getSelectedIds().isEmpty()) {
				ContactsAlertFactoty.alert(17, null);
				return;
			}
			ContactsCacheManager.getAppController().removeGroupMembers(
					list.getOnlyShowGroup().getId(), list.getSelectedIds());
		}
		if (e.getActionCommand().equals("rename")) {
			// Opens the group editor for the group currently shown.
			ContactsEditorFactory.getGroupEditor(list.getOnlyShowGroup());
		}
	}

	/**
	 * Switches to the groups page; also reached through the "groups" command of groupsBtn and
	 * backGroupsBtn, and it clears any search state just as the all-contacts reset does.
	 */
	public void showGroups() {
		allContactsBtn.setShowBg(false);
		groupsBtn.setShowBg(true);
		// groupsBtn is added first so it gets the lower index and is painted above allContactsBtn
		// where they overlap.
		add(groupsBtn);
		add(allContactsBtn);
		searchField.setText("");
		for (int i = 0; i < searchTypes.size(); i++) {
			SearchType searchType = searchTypes.get(i);
			if (i == 0) {
				searchType.setSelected(true);
			} else {
				searchType.setSelected(false);
			}
		}
		showGroups = true;
		searchField.setVisible(false);
		searchBtn.setVisible(false);
		groupName.setVisible(false);
		addMemberBtn.setVisible(false);
		removeMemberBtn.setVisible(false);
		renameBtn.setVisible(false);
		backGroupsBtn.setVisible(false);
		returnBtn.setVisible(false);
		list.showAllGroups();
		inputFocus = false;
		repaint();
	}

	/**
	 * A painted, clickable label whose area is sized to its text when created; the layout sets the
	 * area's location on each pass.
	 */
	private class SearchType extends BaseItem {

		private Font font;
		private Color textColor;
		private String name;
		private String command;

		public SearchType(String name, String command) {
			this.name = name;
			this.command = command;
			this.font = adapterUtil.getLocalFont("SEARCH_TYPE_FONT");
			this.textColor = new Color(51, 51, 51);
			getArea().setSize(
					adapterUtil.getStringW(font, name),
					adapterUtil.getStringH(font));
		}

		public void draw(Graphics g) {
			OriPainter.drawString(g, font, new Area(this.getArea()), name,
					textColor);
			if (this.getSelected()) {
				// The selected type gets a bar of height space/2 right under its text, filled with
				// the Graphics' current color.
				g.fillRect(getArea().x, getArea().y + getArea().height,
						getArea().width, space / 2);
			}
		}

		public String getCommand() {
			return command;
		}
	}
}
