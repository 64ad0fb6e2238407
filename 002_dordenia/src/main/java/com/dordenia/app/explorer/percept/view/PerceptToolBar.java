/*
 * Builds the explorer's top toolbar with MigLayout. It has three parts: a fixed-width image strip
 * holding the back button, a row of nine action buttons, and a search area with a search field
 * plus sort and view-switch drop-down buttons. All sizes, fonts, colors, images and labels come
 * from the owning frame and from UIAdapterUtil. Each button carries its own action command set at
 * creation, such as "copy" or "SORT", and addListener wires one listener to all of them. Callers
 * can hide areas, remove and restore part of the button row, toggle enabling, and build a
 * QueryBean from the search text.
 */
package com.dordenia.app.explorer.percept.view;

import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.query.data.QueryBean;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * title : 计算机知觉中工具栏
 * Use : 工具条
 */
@SuppressWarnings("serial")
public class PerceptToolBar extends JPanel {
    private PerceptFrame frame = null;
    private JPanel contentArea = null;
    private JPanel searchArea = null;
    private OToolBarButton upper, addSerialno, addVersion, delete, copy, move, impor, export, share;
    private JComponent container;
    private UIAdapterUtil adapterUtil;
    private OToolBarButton addIsp;
    private OSearchField searchField;
    private ODropDownButton viewSw, sortBut;
    /**
     * The order is LIST, CARD_BIG, CARD_SMALL. The array is assigned only after createFuncArea
     * returns, so it is null while the layout is being built.
     */
    private String[] views;
    /**
     * The bean is created on the first getQueryCondition call and reused after that; getBean
     * returns null before then.
     */
    private QueryBean bean;
    private OJImagePane leftBar;

    public PerceptToolBar(PerceptFrame frame) {
        this.frame = frame;
        // Width follows the frame width at construction time and height follows the frame's top
        // panel height. Later frame resizes do not change this preferred size.
        setPreferredSize(new Dimension(this.frame.getWidth(), this.frame.getTopPanelHeight()));
        adapterUtil = UIAdapterUtil.getInstance();
        createFuncArea();
        views = new String[]{"LIST", "CARD_BIG", "CARD_SMALL"};
    }

    private void createFuncArea() {
        setOpaque(false);
        //左边补差图标
        Image leftBgImg = adapterUtil.getLocalImage("/explorer/toolbar/bg.jpg");
        // There are three columns. The first is fixed ("!") to the background image's pixel width,
        // so the strip never stretches; the action row takes 70% and the search area 30%, and both
        // may grow. Example: a 60 px image gives "[60!][70%,grow][30% , grow]".
        setLayout(new MigLayout("insets 0", "[" + leftBgImg.getWidth(null) + "!][70%,grow][30% , grow]", "[grow]"));
        leftBar = new OJImagePane(leftBgImg, "Scaled");
        //添加,删除,移动,编辑,分享等功能按钮
        contentArea = new JPanel();
        contentArea.setOpaque(false);
        //查询框,列表大写显示切换按钮
        searchArea = new JPanel();
        searchArea.setOpaque(false);

        // COMP_HEIGHT fixes the height of the search area cell. The action row uses
        // TITLE_TOOLBARBUT_HEIGHT instead, and the image strip uses the full top panel height.
        int comH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        //背景图片区域
        add(leftBar, "cell 0 0 , growx , h " + frame.getTopPanelHeight() + "!");
        //操作功能区
        add(contentArea, "cell 1 0 , growx , h " + adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT") + "!");
        //查询展示区
        add(searchArea, "cell 2 0 , growx , h " + comH + "!");
        //挨着放置功能按钮
        contentArea.setLayout(new MigLayout("insets 0  0 0"));
        //设置空隙区域
        int subH = (frame.getTopPanelHeight() - adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")) / 2;
        leftBar.setLayout(new BorderLayout());
        // The right inset is five times SPACING. The search field column grows, and the two
        // drop-down columns are right-aligned with 5 px gaps between them. Example: SPACING 4
        // gives a 20 px right inset.
        searchArea.setLayout(new MigLayout("insets 0 0 0 " + adapterUtil.getGlobalBaseSize("SPACING") * 5, "[grow]5[right,grow]5[right,grow]", "grow"));
        // Both icon slots use the same back image, so this button looks the same enabled or
        // disabled. It sits in the image strip, not in contentArea, so clearToolBar, resetToolBar
        // and setAllButtonEnabled never touch it.
        upper = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Up"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/back.png"), adapterUtil.getLocalImage("/explorer/toolbar/back.png")}, "upper");
        leftBar.add(upper, BorderLayout.CENTER);

        //添加科研信息
        addIsp = createCtrlButton(adapterUtil.getLocalString("Pips_Button_New"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/add_enabled.png"), adapterUtil.getLocalImage("/explorer/toolbar/add_disabled.png")}, "add");
        // Each action button gets a fixed cell index from 0 to 8 with a 5 px left gap.
        // resetToolBar repeats these exact cell constraints, so a change of position must be made
        // in both places.
        contentArea.add(addIsp, "cell 0 0 , gapleft 5");
        //添加一个序列号/实物，增加该序列号的库存
        addSerialno = createCtrlButton(adapterUtil.getLocalString("Pips_Button_AddSerialno"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/add_enabled.png"), adapterUtil.getLocalImage("/explorer/toolbar/add_disabled.png")}, "addSerialno");
        contentArea.add(addSerialno, "cell 1 0 , gapleft 5");
        //添加一个版本/视图
        addVersion = createCtrlButton(adapterUtil.getLocalString("Pips_Button_AddVersion"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/add_enabled.png"), adapterUtil.getLocalImage("/explorer/toolbar/add_disabled.png")}, "addVersion");
        contentArea.add(addVersion, "cell 2 0 , gapleft 5");
        //复制
        copy = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Copy"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/copy_enabled.png"), adapterUtil.getLocalImage("/explorer/toolbar/copy_disabled.png")}, "copy");
        contentArea.add(copy, "cell 3 0 , gapleft 5");
        //移动/
        move = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Move"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/move_enabled.png"), adapterUtil.getLocalImage("/explorer/toolbar/move_disabled.png")}, "move");
        contentArea.add(move, "cell 4 0 , gapleft 5");
        //删除
        delete = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Delete"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/delete_enabled.png"), adapterUtil.getLocalImage("/explorer/toolbar/delete_disabled.png")}, "delete");
        contentArea.add(delete, "cell 5 0 , gapleft 5");
        //分享
        share = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Share"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/share_enabled.png"), adapterUtil.getLocalImage("/explorer/toolbar/share_disabled.png")}, "share");
        contentArea.add(share, "cell 6 0 , gapleft 5");
        //导入一些文档作为实物
        impor = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Import"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/import_enabled.png"), adapterUtil.getLocalImage("/explorer/toolbar/import_disabled.png")}, "import");
        contentArea.add(impor, "cell 7 0 , gapleft 5");
        //导出文档，为一些实物或者信息
        export = createCtrlButton(adapterUtil.getLocalString("Pips_Button_Export"), new Image[]{adapterUtil.getLocalImage("/explorer/toolbar/export_enabled.png"), adapterUtil.getLocalImage("/explorer/toolbar/export_disabled.png")}, "export");
        contentArea.add(export, "cell 8 0 , gapleft 5");

        //查询框
        searchField = new OSearchField();
        searchField.setIsSearchAndSet(false);
        searchField.setIsSmall(true);
        // The width is fixed at five times the top panel height plus BUTTON_FUNCTION_MIN_WIDTH.
        // Example: a height of 40 and a minimum width of 80 give 40*5+80 = 280 px.
        searchArea.add(searchField, "cell 0 0 ,w " + (frame.getTopPanelHeight() * 5 + adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH")) + "!,growy");

        //下拉图标
        Image[] searchImg = new Image[]{adapterUtil.getLocalImage("explorer/toolbar/down.png"), adapterUtil.getLocalImage("explorer/toolbar/down.png")};
        // Both images are null; the drop-down buttons get their icons afterwards through
        // setButtonIcon and setDropdownIcons.
        Image d = null, dp = null;

        //排序按钮
        sortBut = new ODropDownButton(d, dp, ODropDownButton.ColorType.BLUE);
        //设置button 中的图片
        sortBut.setButtonIcon(adapterUtil.getGlobalImage("basic/widget/sort_icon.png"));
        sortBut.setDropdownIcons(searchImg);
        sortBut.setPreferredSize(new Dimension(sortBut.getMinWidth(), adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
        sortBut.setActionCommand("SORT");
        // The width is half the button's minimum width, but the integer division runs before the
        // multiply, so the remainder is dropped. Example: getMinWidth 30 gives 30/4 = 7, times 2 =
        // 14 px, not 15.
        searchArea.add(sortBut, "cell 1 0 ,w " + (sortBut.getMinWidth() / 4 * 2) + "!, growy");

        //视图切换按钮
        viewSw = new ODropDownButton(d, dp, ODropDownButton.ColorType.BLUE);
        viewSw.setButtonIcon(adapterUtil.getGlobalImage("/basic/widget/listicon.png"));
        viewSw.setDropdownIcons(searchImg);
        viewSw.setPreferredSize(new Dimension(viewSw.getMinWidth(), adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
        viewSw.setActionCommand("VIEW_SWITCH");
        searchArea.add(viewSw, "cell 2 0 ,w " + (viewSw.getMinWidth() / 4 * 2) + "!,growy");
    }

    /**
     * Removes six of the nine action buttons, leaving addSerialno, addVersion and share in place;
     * resetToolBar brings the full row back.
     */
    public void clearToolBar() {
        contentArea.remove(copy);
        contentArea.remove(addIsp);
        contentArea.remove(delete);

        contentArea.remove(impor);
        contentArea.remove(export);
        contentArea.remove(move);
    }

    /**
     * Adds all nine buttons back at their original cells, including the three that clearToolBar
     * leaves in place. Swing's add first removes a component from its current parent, so those
     * three are re-added rather than duplicated.
     */
    public void resetToolBar() {
        contentArea.add(addIsp, "cell 0 0 , gapleft 5");
        contentArea.add(addSerialno, "cell 1 0 , gapleft 5");
        contentArea.add(addVersion, "cell 2 0 , gapleft 5");
        contentArea.add(copy, "cell 3 0 , gapleft 5");
        contentArea.add(move, "cell 4 0 , gapleft 5");
        contentArea.add(delete, "cell 5 0 , gapleft 5");
        contentArea.add(share, "cell 6 0 , gapleft 5");
        contentArea.add(impor, "cell 7 0 , gapleft 5");
        contentArea.add(export, "cell 8 0 , gapleft 5");
    }

    /**
     * Shows only the image strip with the back button and hides the action row and search area;
     * allAreaVisible undoes this.
     */
    public void leftBarVisible() {
        this.contentArea.setVisible(false);
        this.searchArea.setVisible(false);
        this.leftBar.setVisible(true);
    }

    public void allAreaVisible() {
        this.contentArea.setVisible(true);
        this.searchArea.setVisible(true);
        this.leftBar.setVisible(true);
    }

    /**
     * This covers only the nine action buttons; the back button, search field and both drop-down
     * buttons keep their enabled state.
     */
    public void setAllButtonEnabled(boolean isEnable) {
        this.addSerialno.setEnabled(isEnable);
        this.addVersion.setEnabled(isEnable);
        this.getAddIsp().setEnabled(isEnable);
        this.getCopy().setEnabled(isEnable);
        this.getDelete().setEnabled(isEnable);
        this.getExport().setEnabled(isEnable);
        this.getImpor().setEnabled(isEnable);
        this.getMove().setEnabled(isEnable);
        this.getShare().setEnabled(isEnable);
    }

    public JPanel getContentPanel() {
        return contentArea;
    }

    public JComponent getReferencePanel() {
        return container;
    }

    //创建一个功能按钮
    public OToolBarButton createCtrlButton(String butName, Image[] imgs, String command) {
        // Builds a toolbar button with the shared blue text color, the description font, the given
        // action command, and imgs as its icon set. imgs must hold at least one image, because
        // imgs[0] is read to measure the icon width.
        OToolBarButton ctrlBut = new OToolBarButton();
        ctrlBut.setText(butName);
        ctrlBut.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        ctrlBut.setActionCommand(command);
        ctrlBut.setButtonIcons(imgs);
        ImageIcon icon = new ImageIcon(imgs[0]);
        ctrlBut.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));

        int h = adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
        // The width is the text width in the description font, plus two SPACING units, plus the
        // first icon's width. Example: 40 px of text, SPACING 5 and a 16 px icon give 40+10+16 =
        // 66 px.
        int w = adapterUtil.getStringW(adapterUtil.getGlobalFont("DESCRIPTION_FONT"), butName) + adapterUtil.getGlobalBaseSize("SPACING") * 2 + icon.getIconWidth();
        Dimension dim = new Dimension(w, h);
        // Preferred and minimum sizes are equal, so MigLayout does not shrink the button below
        // what its label and icon need.
        ctrlBut.setPreferredSize(dim);
        ctrlBut.setMinimumSize(dim);

        return ctrlBut;
    }

    /**
     * Returns false when c is exactly one of the listed characters and true otherwise. The whole
     * string is compared, so a longer string that only contains one of them, such as "a*", returns
     * true, and a null c throws NullPointerException.
     */
    public boolean checkSpecialChars(String c) {
        // 参考JSON中的转移字符
        boolean flag = true;
        if (c.equals("\"") || c.equals("\\") || c.equals("/") || c.equals("\b") || c.equals("\f") || c.equals("\n") || c.equals("\r") || c.equals("\t")) {
            flag = false;
        }
        if (c.equals("?") || c.equals("^") || c.equals("$") || c.equals("*")) {
            flag = false;
        }
        return flag;
    }

    public void clearSearchFieldValue() {
        this.searchField.setText("");
    }

    /**
     * 添加事件
     */
    public void addListener(EventListener eventListener) {
        //查询事件
        searchField.addOTextFieldListener((SearchFieldMouseListener) eventListener);
        // eventListener must implement both SearchFieldMouseListener and ActionListener. If it
        // does not, a cast throws ClassCastException, and any registrations already made stay in
        // place.
        addSerialno.addActionListener((ActionListener) eventListener);
        addVersion.addActionListener((ActionListener) eventListener);
        copy.addActionListener((ActionListener) eventListener);
        delete.addActionListener((ActionListener) eventListener);
        export.addActionListener((ActionListener) eventListener);
        impor.addActionListener((ActionListener) eventListener);
        move.addActionListener((ActionListener) eventListener);
        share.addActionListener((ActionListener) eventListener);
        addIsp.addActionListener((ActionListener) eventListener);
        upper.addActionListener((ActionListener) eventListener);

        //设置排序监听事件
        sortBut.addAcionListener((ActionListener) eventListener);
        //设置视图切换监听事件
        viewSw.addAcionListener((ActionListener) eventListener);
    }

    /**
     * 构造查询条件
     */
    public void getQueryCondition() {
        // The bean is reused across calls, so each call overwrites the previous message type,
        // keywords and filters instead of building a new query.
        if (bean == null) {
            bean = new QueryBean();
        }
        bean.setInMsgType(QueryBean.InMsgType.ITEM);
        //默认状态是搜索
        //检索查询
        String key = getSearchField().getText();
        // The keyword list always holds exactly one entry: the search text as typed, neither
        // trimmed nor split on spaces.
        List<String> keys = new ArrayList<>();
        keys.add(key);
        bean.setKeywords(keys);
        //附加查询
        bean.setFilters(null);
    }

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
