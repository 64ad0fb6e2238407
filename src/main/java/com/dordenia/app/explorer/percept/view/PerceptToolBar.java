/*
 * Builds a one-row toolbar in three MigLayout columns. The first is a stretched background image
 * holding the back button. The second is a panel of nine action buttons. The third is a card area
 * holding the filter, sort and view-switch controls or a node locate field. refreshForLevel
 * chooses which parts are visible for a navigation level, and clearToolBar and resetToolBar take
 * action buttons out of the panel and put them back. One listener object, passed to addListener,
 * receives the events of every button and of the search field and tells them apart by action
 * command. getQueryCondition turns the current search text into a reusable QueryBean.
 */
package com.dordenia.app.explorer.percept.view;

import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.locate.NodeLocateField;
import com.dordenia.app.query.data.QueryBean;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * PerceptToolBar component
 */
public class PerceptToolBar extends JPanel {
	/** Search field  */
	private OSearchField searchField;
	/** Parent frame  */
	private PerceptFrame frame = null;
	/** Tool panel  */
	private JPanel contentArea = null;
	/** Search settings and display mode, The panel on the right that contains sorting and filtering, display mode  */
	private JPanel searchArea = null;
	/**
	 * The returned button
	 */
	private OToolBarButton upper;
	/**
	 * Add a serial number
	 */
	private OToolBarButton addSerialno;
	/**
	 * Add a version
	 */
	private OToolBarButton addVersion;
	/**
	 * Action buttons created in createFuncArea. Their action commands are "delete", "copy",
	 * "move", "import", "export" and "share", which lets the shared listener tell them apart.
	 */
	private OToolBarButton delete;
	private OToolBarButton copy;
	private OToolBarButton move;
	private OToolBarButton impor;
	private OToolBarButton export;
	private OToolBarButton share;
	/** Tool panel  */
	private JComponent container;
	/** Tool class */
	private UIAdapterUtil adapterUtil;
	/** Add button  */
	private OToolBarButton addIsp;
	/** Switch display mode  */
	private ODropDownButton viewSw;
	/** Sort button  */
	private ODropDownButton sortBut;

	/** Display mode names  */
	private String views[];
	/** Search conditions */
	private QueryBean bean;
	/**
	 * Left column: a background image panel that holds the back button. It is hidden at level 1.
	 */
	private OImagePanel leftBar;
	/**
	 * Second card of the right area. It is visible at levels 1 and 2 and hidden and emptied at any
	 * other level.
	 */
	private NodeLocateField locateField;

	/**
	 * Create a tool panel
	 * @param innerFrame parent frame
	 */
	public PerceptToolBar(final PerceptFrame innerFrame) {
		// The frame must be set before createFuncArea runs, because that method reads
		// frame.getTopPanelHeight().
		this.frame = innerFrame;
		adapterUtil = UIAdapterUtil.getInstance();
		createFuncArea();
		views = new String[] {"LIST", "CARD_BIG", "CARD_SMALL"};
	}

	private void createFuncArea() {
		setOpaque(false);
		Image image = adapterUtil.getLocalImage("/explorer/toolbar/bg.jpg");
		// Columns: the first is fixed to the background image width, the next two grow at 70% and
		// 30%, and a trailing gap of five SPACING units follows. The single row grows.
		setLayout(new MigLayout("insets 0", "["+image.getWidth(null)+"!]" + "[70%,grow]" + "[30% , grow]" + adapterUtil.getGlobalBaseSize("SPACING") * 5, "[grow]"));
		// The cast requires getLocalImage to return a BufferedImage for this path; any other Image
		// type throws ClassCastException here.
		leftBar = new OImagePanel((BufferedImage)image, OImagePanel.DisplayMode.STRETCH);
		contentArea = new JPanel();
		contentArea.setOpaque(false);

		searchArea = new JPanel();
		searchArea.setOpaque(false);

		int comH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		// Each column gets a fixed height: the frame's top panel height on the left, the toolbar
		// button height in the middle, and the component height on the right.
		add(leftBar, "cell 0 0 , growx , h " + frame.getTopPanelHeight() + "!");
		add(contentArea, "cell 1 0 , growx , h " + adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT") + "!");
		// JComponent is abstract, so an empty anonymous subclass serves as the container. Its
		// CardLayout holds the search area and the locate field, and searchArea, added first, is
		// the card shown at the start.
		JComponent  rightArea = new JComponent() {};
		rightArea.setLayout(new CardLayout());
		add(rightArea,"cell 2 0 , growx , h " + (comH) + "!");
		rightArea.add("searchArea", searchArea);
		contentArea.setLayout(new MigLayout("insets 0  0 0"));
		leftBar.setLayout(new BorderLayout());
		// Field, sort and view-switch columns at 80/10/10 percent, separated by 5-pixel gaps.
		searchArea.setLayout(new MigLayout("insets 0 ", "[80%]" + "5" +"[10%]" +"5" +"[10%]", "grow"));

		//Return button
		upper = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Up"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/back.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/back.png")
		}, "upper");
		// Placed at BorderLayout centre, so the back button fills the left bar.
		leftBar.add(upper, "Center");

		//Add node
		addIsp = createCtrlButton(adapterUtil.getLocalString("Pips_Button_New"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/add_enabled.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/add_disabled.png")
		}, "add");
		// The action buttons take cells 0 to 8 in this order. resetToolBar puts them back in the
		// same cells.
		contentArea.add(addIsp, "cell 0 0 ," + " gapleft 5");

		//Add serial number
		addSerialno = createCtrlButton(adapterUtil.getLocalString("Pips_Button_AddSerialno"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/add_enabled.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/add_disabled.png")
		}, "addSerialno");
		contentArea.add(addSerialno, "cell 1 0 ," + " gapleft 5");

		//Add version
		addVersion = createCtrlButton(adapterUtil.getLocalString("Pips_Button_AddVersion"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/add_enabled.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/add_disabled.png")
		}, "addVersion");
		contentArea.add(addVersion, "cell 2 0 ,"+ " gapleft 5");

		//copy
		copy = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Copy"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/copy_enabled.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/copy_disabled.png")
		}, "copy");
		contentArea.add(copy, "cell 3 0 ,"+ " gapleft 5");

		//move node
		move = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Move"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/move_enabled.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/move_disabled.png")
		}, "move");
		contentArea.add(move, "cell 4 0 ,"+ " gapleft 5");

		//delete node
		delete = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Delete"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/delete_enabled.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/delete_disabled.png")
		}, "delete");
		contentArea.add(delete, "cell 5 0 ,"+ " gapleft 5");

		//Share
		share = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Share"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/share_enabled.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/share_disabled.png")
		}, "share");
		contentArea.add(share, "cell 6 0 ," + " gapleft 5");

		//Import
		impor = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Import"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/import_enabled.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/import_disabled.png")
		}, "import");
		contentArea.add(impor, "cell 7 0 ," + " gapleft 5");

		//Export
		export = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Export"), new Image[]{
				adapterUtil.getLocalImage("/explorer/toolbar/export_enabled.png"),
				adapterUtil.getLocalImage("/explorer/toolbar/export_disabled.png")
		}, "export");
		contentArea.add(export, "cell 8 0 ," + " gapleft 5");

		//filter
		searchField = new OSearchField();
		searchField.setCaption(adapterUtil.getLocalString("Pips_InfoList_Filter_Caption"));
		searchField.setIsSearchAndSet(false);
		searchField.setIsSmall(true);
		searchArea.add(searchField, "cell 0 0, grow");

		//Sort
		Image[] images = new Image[]{
				adapterUtil.getLocalImage("explorer/toolbar/down.png"),
				adapterUtil.getLocalImage("explorer/toolbar/down.png")
		};
		// Both drop-down buttons share the same two-entry arrow icon array.
		sortBut = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
		sortBut.setButtonIcon(adapterUtil.getGlobalImage("basic/widget/sort_icon.png"));
		sortBut.setDropdownIcons(images);
		sortBut.setPreferredSize(new Dimension(sortBut.getMinWidth(), adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
		sortBut.setActionCommand("SORT");
		// Width is fixed at half the minimum width, rounded down in steps. Dividing by 4 first
		// means a minimum of 45 gives 11 * 2 = 22.
		searchArea.add(sortBut, "cell 1 0 ,w " + (sortBut.getMinWidth() / 4 * 2) + "!, growy");

		//Switch data display mode
		viewSw = new ODropDownButton(null,null, ODropDownButton.ColorType.BLUE);
		viewSw.setButtonIcon(adapterUtil.getGlobalImage("/basic/widget/bigicon.png"));
		viewSw.setDropdownIcons(images);
		viewSw.setPreferredSize(new Dimension(viewSw.getMinWidth(), adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
		viewSw.setActionCommand("VIEW_SWITCH");
		searchArea.add(viewSw, "cell 2 0 ,w " + (viewSw.getMinWidth() / 4 * 2) + "!,growy");

		locateField = new NodeLocateField();
		rightArea.add("locateField", locateField);
		// Starts at level 1, so only the locate field is shown at first.
		refreshForLevel(1);
	}

	/**
	 * Clear Toolbar buttons
	 */
	public void clearToolBar() {
		// Removes six buttons; addSerialno, addVersion and share stay. No revalidate or repaint is
		// done here, so the change shows only after the panel is laid out again.
		contentArea.remove(copy);
		contentArea.remove(addIsp);
		contentArea.remove(delete);
		contentArea.remove(impor);
		contentArea.remove(export);
		contentArea.remove(move);
	}

	/**
	 * Toggles the visibility of the toolbar parts for the given level
	 *
	 * @param level navigation level
	 */
	public void refreshForLevel(int level) {
		// Level 1 shows only the locate field, and level 2 adds the left bar with the back button.
		// Every other value, including 0 or a negative number, shows the left bar, buttons and
		// search area and hides the locate field.
		switch(level) {
		case 1:{
			leftBar.setVisible(false);
			contentArea.setVisible(false);
			searchArea.setVisible(false);
			locateField.setVisible(true);
			break;
		}
		case 2:{
			leftBar.setVisible(true);
			contentArea.setVisible(false);
			searchArea.setVisible(false);
			locateField.setVisible(true);
			break;
		}
		default:{
			leftBar.setVisible(true);
			contentArea.setVisible(true);
			searchArea.setVisible(true);
			locateField.setVisible(false);
			// Empties the locate field, so no old text remains when it is shown at level 1 or 2
			// again.
			locateField.setText("");
			break;
		}
		}
	}

	/**
	 * Restores the toolbar by putting all the buttons back into the tool panel.
	 */
	public void resetToolBar(){
		// Re-adds all nine buttons at their original cells. Swing removes a component from its
		// current parent before adding it, so calling this without clearToolBar still leaves one
		// copy of each button.
		contentArea.add(addIsp, "cell 0 0 ,"+" gapleft 5");
		contentArea.add(addSerialno, "cell 1 0 ,"+" gapleft 5");
		contentArea.add(addVersion, "cell 2 0 ,"+" gapleft 5");
		contentArea.add(copy, "cell 3 0 ,"+" gapleft 5");
		contentArea.add(move, "cell 4 0 ,"+" gapleft 5");
		contentArea.add(delete, "cell 5 0 ,"+" gapleft 5");
		contentArea.add(share, "cell 6 0 ,"+" gapleft 5");
		contentArea.add(impor, "cell 7 0 ,"+" gapleft 5");
		contentArea.add(export, "cell 8 0 ,"+" gapleft 5");
	}

	/**
	 * Covers only the nine action buttons; the back, sort and view-switch buttons keep their
	 * state.
	 */
	public void setAllButtonEnabled(boolean flag){
		addSerialno.setEnabled(flag);
		addVersion.setEnabled(flag);
		getAddIsp().setEnabled(flag);
		getCopy().setEnabled(flag);
		getDelete().setEnabled(flag);
		getExport().setEnabled(flag);
		getImpor().setEnabled(flag);
		getMove().setEnabled(flag);
		getShare().setEnabled(flag);
	}

	public JPanel getContentPanel() {
		return contentArea;
	}

	public JComponent getReferencePanel() {
		return container;
	}

	/**
	 * Create a button
	 * @param text Button display text
	 * @param images button background images
	 * @param actionCommand button action command
	 * @return button
	 */
	public OToolBarButton createCtrlButton(String text, Image[] images, String actionCommand) {
		// The height is the fixed toolbar button height. The width is the text width in
		// DESCRIPTION_FONT plus two SPACING units plus the width of the first image, so images
		// must have at least one entry.
		OToolBarButton button = new OToolBarButton();
		button.setText(text);
		button.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		button.setActionCommand(actionCommand);
		button.setButtonIcons(images);
		// Built only to measure the width of the first image for the width calculation below.
		ImageIcon icon = new ImageIcon(images[0]);
		button.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		int height = adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
		int width = adapterUtil.getStringW(adapterUtil.getGlobalFont("DESCRIPTION_FONT"), text) + adapterUtil.getGlobalBaseSize("SPACING") * 2 + icon.getIconWidth();
		Dimension size = new Dimension(width,height);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		return button;
	}

	/**
	 * Check special characters
	 * @param key
	 * @return false if key is a special character, otherwise true
	 */
	public boolean checkSpecialChars(String key) {
		// Compares the whole string, so only a key that is exactly one of these characters returns
		// false: a key of "/" gives false, while "a/" gives true. A null key throws
		// NullPointerException.
		boolean ret = true;
		if (key.equals("\"") || key.equals("\\") || key.equals("/") || key.equals("\b") || key.equals("\f")
				|| key.equals("\n") || key.equals("\r") || key.equals("\t")) {
			ret = false;
		}
		if (key.equals("?") || key.equals("^") || key.equals("$") || key.equals("*")) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Clear the search field
	 */
	public void clearSearchFieldValue() {
		searchField.setText("");
	}


	/**
	 * Add a listener
	 * @param listener
	 */
	public void addListener(EventListener listener) {
		// The listener must implement SearchFieldMouseListener, DocumentListener and
		// ActionListener. A failing cast throws ClassCastException after the earlier registrations
		// have already taken effect, and calling this twice registers the listener twice.
		searchField.addOTextFieldListener((SearchFieldMouseListener)listener);
		searchField.getDocument().addDocumentListener((DocumentListener)listener);
		addSerialno.addActionListener((ActionListener)listener);
		addVersion.addActionListener((ActionListener)listener);
		copy.addActionListener((ActionListener)listener);
		delete.addActionListener((ActionListener)listener);
		export.addActionListener((ActionListener)listener);
		impor.addActionListener((ActionListener)listener);
		move.addActionListener((ActionListener)listener);
		share.addActionListener((ActionListener)listener);
		addIsp.addActionListener((ActionListener)listener);
		upper.addActionListener((ActionListener)listener);
		sortBut.addAcionListener((ActionListener)listener);
		viewSw.addAcionListener((ActionListener)listener);
	}

	/**
	 * Get query criteria
	 */
	public void getQueryCondition() {
		// The bean is created once and reused. Each call overwrites its message type, keywords and
		// filters.
		if (bean == null) {
			bean = new QueryBean();
		}
		bean.setInMsgType(QueryBean.InMsgType.ITEM);
		String text = getSearchField().getText();
		List<String> keywords = new ArrayList<String>();

		// The raw search text becomes the only keyword, even when it is empty; it is not split or
		// trimmed.
		keywords.add(text);

		bean.setKeywords(keywords);

		bean.setFilters(null);
	}

	/**
	 * Null until getQueryCondition has been called at least once.
	 */
	public QueryBean getBean() {
		return bean;
	}

	public OToolBarButton getDelete() {
		return delete;
	}

	public void setDelete(OToolBarButton delete) {
		this.delete = delete;
	}

	public OToolBarButton getCopy() {
		return copy;
	}

	public void setCopy(OToolBarButton copy) {
		this.copy = copy;
	}

	public OToolBarButton getMove() {
		return move;
	}

	public void setMove(OToolBarButton move) {
		this.move = move;
	}

	public OToolBarButton getImpor() {
		return impor;
	}

	public void setImpor(OToolBarButton impor) {
		this.impor = impor;
	}

	public OToolBarButton getExport() {
		return export;
	}

	public void setExport(OToolBarButton export) {
		this.export = export;
	}

	public OToolBarButton getShare() {
		return share;
	}

	public void setShare(OToolBarButton share) {
		this.share = share;
	}

	public OToolBarButton getAddIsp() {
		return addIsp;
	}

	public void setAddIsp(OToolBarButton addIsp) {
		this.addIsp = addIsp;
	}

	public OSearchField getSearchField() {
		return searchField;
	}

	public OToolBarButton getUpper() {
		return upper;
	}

	public void setUpper(OToolBarButton upper) {
		this.upper = upper;
	}

	public String[] getViews() {
		return views;
	}

	public ODropDownButton getViewSw() {
		return viewSw;
	}

	public ODropDownButton getSortBut() {
		return sortBut;
	}

	public OToolBarButton getAddSerialno() {
		return addSerialno;
	}

	public OToolBarButton getAddVersion() {
		return addVersion;
	}

}
