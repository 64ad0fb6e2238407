/*
 * Builds the explorer's top toolbar and switches which parts of it show according to a level
 * number. The constructor calls createToolBar, which fills three areas: a left area with the up
 * button, a middle area of nine function buttons, and a right card panel that holds either the
 * search field with its sort and view drop-downs or a node locate field. It ends by calling
 * refreshForLevel(1), so the toolbar starts with only the locate field shown. After construction,
 * callers register a single listener through addListener, and that listener tells buttons apart by
 * their action commands. They read the search text as a QueryBean through getQueryCondition
 * followed by getBean.
 */
package com.dordenia.app.explorer.percept.view;

import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.locate.NodeLocateField;
import com.dordenia.app.query.blutil.QueryUtil;
import com.dordenia.app.query.data.QueryBean;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.SearchFieldListener;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class PerceptToolBar extends OToolBar {
	private OSearchField searchField;// 搜索框
	private PerceptFrame frame = null;
    private JPanel leftArea=null;// 左侧面板
	private JPanel funcArea = null;// 功能按钮面板
	private JPanel searchArea = null;
	// 功能区域内的按钮
	private OToolBarButton upper;
	private OToolBarButton addSerialno;
	private OToolBarButton addVersion;
	private OToolBarButton delete;
	private OToolBarButton copy;
	private OToolBarButton move;
	private OToolBarButton impor;
	private OToolBarButton export;
	private OToolBarButton share;
	private JComponent container;
    private UIAdapterUtil adapterUtil;
    private OToolBarButton addIsp;
    /**
     * Drop-down that sends the "VIEW_SWITCH" action command; it sits beside sortBut, which sends
     * "SORT".
     */
    private ODropDownButton viewSw;
    private ODropDownButton sortBut;
    private String[] views;
    /**
     * Created lazily by getQueryCondition and reused on later calls, so getBean returns null until
     * that method has run once.
     */
    private QueryBean bean;
    private NodeLocateField locateField;
	/**
	 * Gap size in pixels, read once from the "SPACING" setting and used for every gap between
	 * toolbar items.
	 */
	private int space;
	
	public PerceptToolBar(PerceptFrame innerFrame) {
		super(70, 30);
		this.frame = innerFrame;

        this.adapterUtil = UIAdapterUtil.getInstance();
        this.space=adapterUtil.getGlobalBaseSize("SPACING");// 距离
        setBackgroundImage(adapterUtil.getGlobalImage("/basic/app/tbback.png"));// 背景图片
        // createToolBar reads space and adapterUtil, so both must be set before this call.
        createToolBar();// 创建
        
        this.views=new String[]{"LIST","CARD_BIG","CARD_SMALL"};
	}

	private void createToolBar() {
		int alignType = javax.swing.SwingConstants.LEFT;

		leftArea = new JPanel();
		leftArea.setOpaque(false);
		leftArea.setLayout(new MigLayout("insets 0", "[100%,left]", "[100%, center]"));
		upper = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Up"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/back.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/back.png") }, "upper");	// 上一层
		// Reserves three gaps beyond the button's own width, e.g. a preferred width of 60 with
		// space 5 gives 75.
		int upperWidth = upper.getPreferredSize().width+3*space;
		leftArea.add(upper, "cell 0 0,"+"gapleft 0,w "+upperWidth+",growy"
				);
		JSeparator seperator = new JSeparator(javax.swing.SwingConstants.VERTICAL);
		seperator.setBackground(adapterUtil.getGlobalColor("CANCEL_LIGHT_GRAY"));
		addItem(seperator, alignType,space, 1, "100%");
		leftArea.add(seperator, "cell 0 0,gapleft "+space+",w "+1+",growy");
		// Width given to the left area covers the up button, the 1-pixel separator and the gap
		// before it, e.g. 75 + 1 + 5 = 81.
		addItem(leftArea, alignType,space, upperWidth+1+space, String.valueOf(frame.getTopPanelHeight()));
		funcArea = new JPanel();
		funcArea.setOpaque(false);
		funcArea.setLayout(new MigLayout("insets 0", "[100%,left]", "[100%, center]"));
		addIsp = createCtrlButton(adapterUtil.getLocalString("Pips_Button_New"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/add_enabled.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/add_disabled.png") }, "add");	// 新建
		// All function buttons share cell 0 0, so they line up in one row in the order they are
		// added, each separated by space.
		funcArea.add(addIsp, "cell 0 0 , " + "gapleft "+space);
		// 添加序列号
		addSerialno = createCtrlButton(adapterUtil.getLocalString("Pips_Button_AddSerialno"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/add_enabled.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/add_disabled.png") }, "addSerialno");	// 添加序列
		funcArea.add(addSerialno, "cell 0 0 , " + "gapleft "+space);
		// 添加版本
		addVersion = createCtrlButton(adapterUtil.getLocalString("Pips_Button_AddVersion"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/add_enabled.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/add_disabled.png") }, "addVersion");	// 添加版本
		funcArea.add(addVersion, "cell 0 0 , " + "gapleft "+space);
		// 复制
		copy = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Copy"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/copy_enabled.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/copy_disabled.png") }, "copy");
		funcArea.add(copy, "cell 0 0 , " + "gapleft "+space);
		move = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Move"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/move_enabled.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/move_disabled.png") }, "move");	// 移动
		funcArea.add(move, "cell 0 0 , " + "gapleft "+space);
		// 删除
		delete = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Delete"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/delete_enabled.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/delete_disabled.png") }, "delete");	// 删除
		funcArea.add(delete, "cell 0 0 , " + "gapleft "+space);
		// 分享
		share = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Share"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/share_enabled.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/share_disabled.png") }, "share");	// 分享
		funcArea.add(share, "cell 0 0 , " + "gapleft "+space);
		// 导入
		impor = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Import"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/import_enabled.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/import_disabled.png") }, "import");
		funcArea.add(impor, "cell 0 0 , " + "gapleft "+space);
		// 导出
		export = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Export"),
				new Image[] { adapterUtil.getLocalImage("/explorer/toolbar/export_enabled.png"),
						adapterUtil.getLocalImage("/explorer/toolbar/export_disabled.png") }, "export");
		funcArea.add(export, "cell 0 0 , " + "gapleft "+space);
		
		addItem(funcArea, alignType,0, "60%", null);

		
		alignType = javax.swing.SwingConstants.RIGHT;
		JPanel rightArea=new JPanel();
		rightArea.setOpaque(false);
		// CardLayout holds the search area and the locate field as two cards, named "searchArea"
		// and "locateField".
		rightArea.setLayout(new CardLayout());
		searchArea = new JPanel();
		searchArea.setOpaque(false);
		searchArea.setLayout(new MigLayout("insets 0 ", "[100%,right]", "[100%, center]"));
		searchField = new OSearchField();
		searchField.setCaption(adapterUtil.getLocalString("Pips_InfoList_Filter_Caption"));
		searchArea.add(searchField, "cell 0 0,"
				+"gapright "+space+", grow");
		Image[] images= new Image[]{adapterUtil.getLocalImage("explorer/toolbar/down.png"),adapterUtil.getLocalImage("explorer/toolbar/down.png")};
		sortBut=new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
		sortBut.setButtonIcon(adapterUtil.getGlobalImage("basic/widget/sort_icon.png"));
		sortBut.setDropdownIcons(images);
		sortBut.setPreferredSize(new Dimension(sortBut.getMinWidth(), adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
		sortBut.setActionCommand("SORT");
		// Integer division rounds down before doubling, e.g. a minimum width of 50 gives 50/4 =
		// 12, times 2 = 24. The "!" fixes that width.
		searchArea.add(sortBut, "cell 0 0,gapright "+space+",w "+sortBut.getMinWidth()/4*2+"!, growy");
		viewSw=new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
		viewSw.setButtonIcon(adapterUtil.getGlobalImage("/basic/widget/bigicon.png"));
		viewSw.setDropdownIcons(images);
		viewSw.setPreferredSize(new Dimension(viewSw.getMinWidth(), adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
		viewSw.setActionCommand("VIEW_SWITCH");
		searchArea.add(viewSw,"cell 0 0,gapright 0,w "+viewSw.getMinWidth()/4*2+"!,growy");
		rightArea.add("searchArea",searchArea);
		locateField=new NodeLocateField();
		rightArea.add("locateField",locateField);
		addItem(rightArea, alignType,space, "30%",null);	
		
		// Starts in the level 1 state, so only the locate field is visible until a caller picks
		// another level.
		refreshForLevel(1);
	}
	
	/**
	 * Takes six buttons out of the function area and leaves addSerialno, addVersion and share in
	 * place. The fields keep their buttons, so resetToolBar can put them back.
	 */
	public void clearToolBar(){
		funcArea.remove(copy);
		funcArea.remove(addIsp);
		funcArea.remove(delete);
		funcArea.remove(impor);
		funcArea.remove(export);
		funcArea.remove(move);
	}
	
	/**
	 * Level 1 shows only the locate field, and level 2 also shows the up button area. Any other
	 * value shows the up button, function and search areas, and it hides the locate field and
	 * empties its text.
	 */
	public void refreshForLevel(int level){
		  switch(level){
		   case 1:
			   leftArea.setVisible(false);
			   funcArea.setVisible(false);
			   searchArea.setVisible(false);
			   locateField.setVisible(true);
			   break;
		   case 2:
			   leftArea.setVisible(true);
			   funcArea.setVisible(false);
			   searchArea.setVisible(false);
			   locateField.setVisible(true);
			   break;
		   default:
			   leftArea.setVisible(true);
			   funcArea.setVisible(true);
			   searchArea.setVisible(true);
			   locateField.setVisible(false);
			   locateField.setText("");
			   break;
		  }
	} 

	public void resetToolBar(){
		// Adds all nine buttons again in the same order that createToolBar uses. Swing's add first
		// removes a component from its current parent, so buttons that clearToolBar did not remove
		// are moved rather than duplicated.
		funcArea.add(addIsp, "cell 0 0 , " + "gapleft "+space);
		funcArea.add(addSerialno, "cell 0 0 , " + "gapleft "+space);
		funcArea.add(addVersion, "cell 0 0 , " + "gapleft "+space);
		funcArea.add(copy, "cell 0 0 , " + "gapleft "+space);
		funcArea.add(move, "cell 0 0 , " + "gapleft "+space);
		funcArea.add(delete, "cell 0 0 , " + "gapleft "+space);
		funcArea.add(share, "cell 0 0 , " + "gapleft "+space);
		funcArea.add(impor, "cell 0 0 , " + "gapleft "+space);
		funcArea.add(export, "cell 0 0 , " + "gapleft "+space);
	}

	/**
	 * 功能按钮全关/开
	 * @param flag
	 */
	public void setAllButtonEnabled(boolean flag) {
		// Touches only the nine function buttons. The up, sort and view buttons keep their state.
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
		return funcArea;
	}

	public JComponent getReferencePanel() {
		return container;
	}
	
	/**
	 * The function buttons pass the enabled image first and the disabled image second. The up
	 * button passes the same image twice. The action command is how a shared listener tells which
	 * button fired.
	 */
	public OToolBarButton createCtrlButton(String text, Image[] icons, String actionCommand) {
		OToolBarButton obitton = new OToolBarButton();
		obitton.setText(text);
		obitton.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		obitton.setActionCommand(actionCommand);
		obitton.setButtonIcons(icons);
		obitton.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		return obitton;
	}

	/**
	 * Returns false only when the whole key equals one of twelve single-character strings. A
	 * longer string that contains such a character, such as "a*", returns true, as does an empty
	 * string. A null key throws a NullPointerException from equals.
	 */
	public boolean checkSpecialChars(String key) {
		boolean ret = true;
		if (key.equals("\"") || key.equals("\\") || key.equals("/") || key.equals("\b") || key.equals("\f") || key.equals("\n") || key.equals("\r")
				|| key.equals("\t")) {
			ret = false;
		}
		if (key.equals("?") || key.equals("^") || key.equals("$") || key.equals("*")) {
			ret = false;
		}
		return ret;
	}

	public void clearSearchFieldValue() {
		searchField.setText("");		
	}
	
	public void addListener(EventListener listener) {
		// Casts the same object to both listener types, so it must implement SearchFieldListener
		// and ActionListener. If it lacks SearchFieldListener, this first cast fails before
		// anything is registered. If it lacks only ActionListener, the search listener is already
		// registered when the next cast throws.
		searchField.addSearchFieldListener((SearchFieldListener) listener);
		addSerialno.addActionListener((ActionListener) listener);
		addVersion.addActionListener((ActionListener) listener);
		copy.addActionListener((ActionListener) listener);
		delete.addActionListener((ActionListener) listener);
		export.addActionListener((ActionListener) listener);
		impor.addActionListener((ActionListener) listener);
		move.addActionListener((ActionListener) listener);
		share.addActionListener((ActionListener) listener);
		addIsp.addActionListener((ActionListener) listener);
		upper.addActionListener((ActionListener) listener);
		// Registers through addAcionListener, the name that ODropDownButton uses for its
		// registration method.
		sortBut.addAcionListener((ActionListener) listener);
	    viewSw.addAcionListener((ActionListener) listener);
	}
	
	/**
	 * Fills the shared bean rather than returning one: type ITEM, keywords split from the current
	 * search text by QueryUtil.splitKeywords, and filters set to null, so filters from an earlier
	 * call are dropped.
	 */
	public void getQueryCondition() {
		if (bean == null) {
			bean=new QueryBean();
		}
		bean.setInMsgType(QueryBean.InMsgType.ITEM);
		String text = getSearchField().getText();
		List<String> keywords = QueryUtil.splitKeywords(text);
		bean.setKeywords(keywords);
		bean.setFilters(null);
	}

	/**
	 * Returns the bean as last filled by getQueryCondition, not a fresh query, so
	 * getQueryCondition must run first to reflect the current search text.
	 */
	public QueryBean getBean() {
		return bean;
	}
	
	/**
	 * @return delete
	 */
	public OToolBarButton getDelete() {
		return delete;
	}
	/**
	 * @param delete 要设置的 delete
	 */
	public void setDelete(OToolBarButton delete) {
		this.delete = delete;
	}
	/**
	 * @return copy
	 */
	public OToolBarButton getCopy() {
		return copy;
	}
	/**
	 * @param copy 要设置的 copy
	 */
	public void setCopy(OToolBarButton copy) {
		this.copy = copy;
	}
	/**
	 * @return move
	 */
	public OToolBarButton getMove() {
		return move;
	}
	/**
	 * @param move 要设置的 move
	 */
	public void setMove(OToolBarButton move) {
		this.move = move;
	}
	/**
	 * @return impor
	 */
	public OToolBarButton getImpor() {
		return impor;
	}
	/**
	 * @param impor 要设置的 impor
	 */
	public void setImpor(OToolBarButton impor) {
		this.impor = impor;
	}
	/**
	 * @return export
	 */
	public OToolBarButton getExport() {
		return export;
	}
	/**
	 * @param export 要设置的 export
	 */
	public void setExport(OToolBarButton export) {
		this.export = export;
	}
	/**
	 * @return share
	 */
	public OToolBarButton getShare() {
		return share;
	}
	/**
	 * @param share 要设置的 share
	 */
	public void setShare(OToolBarButton share) {
		this.share = share;
	}
	/**
	 * @return addIsp
	 */
	public OToolBarButton getAddIsp() {
		return addIsp;
	}
	/**
	 * @param addIsp 要设置的 addIsp
	 */
	public void setAddIsp(OToolBarButton addIsp) {
		this.addIsp = addIsp;
	}
	/**
	 * @return searchField
	 */
	public OSearchField getSearchField() {
		return searchField;
	}
	/**
	 * @return upper
	 */
	public OToolBarButton getUpper() {
		return upper;
	}
	/**
	 * @param upper 要设置的 upper
	 */
	public void setUpper(OToolBarButton upper) {
		this.upper = upper;
	}
	/**
	 * @return views
	 */
	public String[] getViews() {
		return views;
	}
	/**
	 * @return viewSw
	 */
	public ODropDownButton getViewSw() {
		return viewSw;
	}
	/**
	 * @return sortBut
	 */
	public ODropDownButton getSortBut() {
		return sortBut;
	}
	/**
	 * @return addSerialno
	 */
	public OToolBarButton getAddSerialno() {
		return addSerialno;
	}
	/**
	 * @return addVersion
	 */
	public OToolBarButton getAddVersion() {
		return addVersion;
	}
	
}
