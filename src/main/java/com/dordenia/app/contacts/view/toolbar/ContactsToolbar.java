/*
 * Builds the contacts window's top toolbar as a transparent panel with two layout columns. The
 * left column holds the new, delete and share buttons, and the right column holds the search
 * field, the search button and the sort button. Every toolbar button sends its action command to
 * one shared ToolbarController. The constructor creates that controller before the components so
 * the buttons can register it. It calls requireSearchFunc only after createComps, because that
 * method reads the search field and button through the getters.
 */
package com.dordenia.app.contacts.view.toolbar;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Image;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ContactsToolbar extends JPanel {

	private UIAdapterUtil adapterUtil;
	/**
	 * Base spacing unit read once from the global sizes. Gaps are laid out as this value or twice
	 * it.
	 */
	private int space;
	private ToolbarController controller;
	private ContactsAppModel appModel;

	private OSearchField searchField;
	private OButtonEx searchBtn;

	/**
	 * The order of steps matters. If createComps ran before the controller existed, each button
	 * would register a null listener. If requireSearchFunc ran before createComps, the getters
	 * would still return null.
	 */
	public ContactsToolbar() {
		setOpaque(false);

		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");

		appModel = ContactsCacheManager.getAppModel();

		controller = new ToolbarController(this);

		createComps();

		controller.requireSearchFunc();
	}

	private void createComps() {
		// The row is split 60/40. The left cell aligns its contents left and the right cell aligns
		// them right, so the action buttons and the search controls sit at opposite ends.
		setLayout(new MigLayout("insets 0", "[60%,left][40%,right]",
				"[100%, center]"));

		OToolBarButton toolbarBtn = new OToolBarButton();
		// The same three-entry icon array is passed to the first three buttons. A fresh array is
		// allocated later rather than overwriting this one after it has been handed to them.
		Image[] btnImgs = new Image[3];
		btnImgs[0] = adapterUtil.getLocalImage("/contacts/toolbar/newcontact.png");
		btnImgs[1] = adapterUtil.getLocalImage("/contacts/toolbar/newcontact.png");
		btnImgs[2] = adapterUtil.getLocalImage("/contacts/toolbar/newcontact.png");
		toolbarBtn.setButtonIcons(btnImgs);
		toolbarBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_NewVcard"));
		toolbarBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		toolbarBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		toolbarBtn.setActionCommand("NewVcard");
		toolbarBtn.addActionListener(controller);

		toolbarBtn.setSize(toolbarBtn.getPreferredSize());
		// Every action button shares cell 0 0 and flows left to right. The first has a single-unit
		// left gap and the rest have double gaps. With space = 8, the gaps are 8, 16, 16, 16 and
		// 16.
		add(toolbarBtn, "cell 0 0, gapleft " + space);

		toolbarBtn = new OToolBarButton();
		toolbarBtn.setButtonIcons(btnImgs);
		toolbarBtn.setText(adapterUtil
				.getLocalString("Contacts_Toolbar_NewContact"));
		toolbarBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		toolbarBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		toolbarBtn.setActionCommand("NewContact");
		toolbarBtn.addActionListener(controller);
		add(toolbarBtn, "cell 0 0, gapleft " + ((space * 2)));

		toolbarBtn = new OToolBarButton();
		toolbarBtn.setButtonIcons(btnImgs);
		toolbarBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_NewGroup"));
		toolbarBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		toolbarBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		toolbarBtn.setActionCommand("NewGroup");
		toolbarBtn.addActionListener(controller);
		add(toolbarBtn, "cell 0 0, gapleft " + ((space * 2)));

		toolbarBtn = new OToolBarButton();
		btnImgs = new Image[3];
		btnImgs[0] = adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		btnImgs[1] = adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		btnImgs[2] = adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		toolbarBtn.setButtonIcons(btnImgs);
		toolbarBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_Delete"));
		toolbarBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		toolbarBtn.setActionCommand("Delete");
		toolbarBtn.addActionListener(controller);
		add(toolbarBtn, "cell 0 0, gapleft " + ((space * 2)));

		toolbarBtn = new OToolBarButton();
		btnImgs = new Image[3];
		btnImgs[0] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
		btnImgs[1] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
		btnImgs[2] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
		toolbarBtn.setButtonIcons(btnImgs);
		toolbarBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_Share"));
		toolbarBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		toolbarBtn.setActionCommand("Share");
		toolbarBtn.addActionListener(controller);
		add(toolbarBtn, "cell 0 0, gapleft " + ((space * 2)));

		searchField = new OSearchField();
		searchField.setCaption(adapterUtil.getLocalString("Contacts_Search_Input_Content"));
		searchField.setIsSearchAndSet(false);
		searchField.setIsSmall(true);
		searchField.setLeftStyle(true);
		searchField.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));

		// The width is the caption tip's pixel width plus two component heights, leaving room for
		// the field's icons. For example, a tip width of 90 and COMP_HEIGHT 24 gives 138.
		int searchFieldW = adapterUtil.getStringW(searchField.getModel()
				.getTipFont(), searchField.getModel().getTip())
				+ adapterUtil.getGlobalBaseSize("COMP_HEIGHT") * 2;
		// The trailing "!" makes the width and height fixed, so the field neither grows nor
		// shrinks with the 40% column.
		add(searchField, "cell 1 0, w " + searchFieldW + "!, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT")
				+ "!,gapright " + space);

		searchBtn = new OButtonEx();
		searchBtn.setText(adapterUtil.getLocalString("Contacts_Search_Btn"));
		// The minimum size is pinned to the button's default size so that a narrow window cannot
		// squeeze it.
		searchBtn.setMinimumSize(searchBtn.getDefaultSize());
		add(searchBtn, "cell 1 0, gapright " + ((space * 2)));

		toolbarBtn = new OToolBarButton();
		btnImgs = new Image[3];
		btnImgs[0] = adapterUtil.getLocalImage("/contacts/toolbar/sort.png");
		btnImgs[1] = adapterUtil.getLocalImage("/contacts/toolbar/sort.png");
		btnImgs[2] = adapterUtil.getLocalImage("/contacts/toolbar/sort.png");
		toolbarBtn.setButtonIcons(btnImgs);
		toolbarBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_Sort"));
		toolbarBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		toolbarBtn.setActionCommand("Sort");
		toolbarBtn.addActionListener(controller);
		// Sort shares cell 1 0 after the search controls. The controller uses the event source to
		// place the sort menu just below this button.
		add(toolbarBtn, "cell 1 0, gapright " + ((space * 2)));
	}

	public OSearchField getSearchField() {
		return searchField;
	}

	public OButtonEx getSearchBtn() {
		return searchBtn;
	}
}
