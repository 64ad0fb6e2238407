/*
 * Builds a maximized Swing panel that shows relation rows split into one table per relation type.
 * Above the tables sit a row of relation-type check boxes and a foldable grid of annotation-type
 * check boxes, and both filter what the tables hold. The constructor's rows are grouped into
 * GroupByRelationTypeData entries, each owning a label, a table and its row list. The two inner
 * handlers react to box clicks by changing the other boxes, rewriting mapFilterAnnoType and
 * calling setVisibleTablePane to rebuild the row lists. Two hand-written layout managers then
 * stack the title, filters and scroll pane (layoutMain) and the visible label/table pairs
 * (layoutTable).
 */
package com.dordenia.app.explorer.widget.iseditor.view.relation;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 双链树最大化面板，内部含有各个筛选及table
 * */
public class OIsConnectMaxPane extends JPanel
        implements ActionListener, PropertyChangeListener {

    /**
     * Action commands set on the restore, add and annotation-fold buttons. The panel itself
     * handles only CMD_FOLD_ANNOTYPE; the restore and add buttons are exposed through
     * getBtnRestore and getBtnAdd for outside listeners.
     */
    public static final String CMD_RESTORE_RELATION = "restore_relation";
    public static final String CMD_ADD_RELATION_MAX = "add_relation";
    public static final String CMD_FOLD_ANNOTYPE = "fold_annotype";

    private JLabel labelTitle;
    private OToolBarButton btnRestore;
    private OButtonEx btnAdd;

    //公共参数
    private UIAdapterUtil uIAdapterUtil;

    private Color colorText;
    private Color colorCheckBox;

    private Color colorBgTitle;
    private Color colorBg;
    private Color borderColor;

    private Font fontTitle;
    private Font fontText;

    /**
     * Sizes from UIAdapterUtil. space is the base gap that most offsets are multiples of, compH is
     * the height given to each table's label, and titleH is the height of the title band and of
     * the filter row.
     */
    private int space;
    private int compH;
    private int titleH;

    /**
     * Rows as handed in by the caller. The list itself is not structurally changed here, and every
     * rebuild reads it afresh.
     */
    private List<RelationShowData> listGroupData;
    /**
     * Working copy of listGroupData for one filtered rebuild; a plain row is removed from it once
     * it has been placed in its type's table.
     */
    private List<RelationShowData> listGroupDataTemp;
    /**
     * Group id to the cloned, filtered group header built for the relation type currently being
     * processed; cleared before each type so headers are not shared between tables.
     */
    private Map<String, RelationShowData> mapGroupData;
    /**
     * One entry per relation type, holding that type's label, table and rows. init creates an
     * entry for each of the four types, so lookups by those types do not return null afterwards.
     */
    private Map<RelationType, GroupByRelationTypeData> mapGroupByRelationType;
    /**
     * Relation-type filter boxes. Index 0 is the "all" box (type NONE) and the last one is
     * CONTENT_LABEL_LINK, which the annotation handler reaches with size() - 1.
     */
    private List<RelationTypeData> allRelationType;
    /**
     * Annotation-type filter boxes sorted by weight, with the "all" box (type NONE) appended last.
     */
    private List<AnnoRelationTypeData> allAnnoRelationType;

    //是否显示的标签筛选，在筛选双链数据时更新
    private Map<AnnotationType, Boolean> mapFilterAnnoType;

    private List<RelationShowData> listFilterAnnoRelation;

    private RelationTypeCheckHandler relationTypeCheckHandler;
    private AnnoTypeCheckHandler annoTypeCheckHandler;

    /**
     * foldAnnoTypeCheckPane hides the annotation boxes and showAnnoTypeCheck enables their area.
     * paint frames, and layoutMain places, that area only when it is shown and not folded.
     */
    private boolean foldAnnoTypeCheckPane = true;
    private boolean showAnnoTypeCheck = false;
    private OToolBarButton btnAnnoTypeFold;

    /**
     * tablePane holds the label/table pairs and scrolls inside scrollPane.
     */
    private JPanel tablePane;
    private JScrollPane scrollPane;

    /**
     * The list may be null; groupByRelationType then leaves every table empty and refreshTable
     * hides them all.
     */
    public OIsConnectMaxPane(List<RelationShowData> listGroupData) {
        this.listGroupData = listGroupData;
        init();
    }

    private void init() {
        uIAdapterUtil = UIAdapterUtil.getInstance();

        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        compH = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        // Title band height is twice the topic block height less two gaps; e.g. a block height of
        // 24 with space 4 gives 48 - 8 = 40.
        titleH = uIAdapterUtil.getLocalBlockParams("PIPS_ANNO_PANEL.ANNO_TOPIC").height * 2 - space * 2;

        colorText = uIAdapterUtil.getGlobalColor("WHITE");
        colorCheckBox = uIAdapterUtil.getGlobalColor("WHITE");
        colorBg = uIAdapterUtil.getLocalColor("BACKGROUND_CYAN");
        colorBgTitle = uIAdapterUtil.getLocalColor("TITLE_CYAN");
        borderColor = uIAdapterUtil.getLocalColor("BORDER_CYAN");

        fontTitle = uIAdapterUtil.getGlobalFont("BODY_FONT");
        fontText = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");

        // MainPaneLayout ignores constraints and places every child itself in layoutMain, so
        // children are added with plain add().
        setLayout(new MainPaneLayout());

        initTitle();
        tablePane = new JPanel();
        tablePane.setLayout(new TablePaneLayout());
        tablePane.setOpaque(false);
        scrollPane = new JScrollPane(tablePane);
        OScrollBar hBar = new OScrollBar(OScrollBar.HORIZONTAL);
        OScrollBar vBar = new OScrollBar(OScrollBar.VERTICAL);
        scrollPane.setVerticalScrollBar(vBar);
        scrollPane.setHorizontalScrollBar(hBar);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Horizontal scrolling is off; layoutTable sizes the view to the panel width and only its
        // height grows.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane);

        relationTypeCheckHandler = new RelationTypeCheckHandler();
        annoTypeCheckHandler = new AnnoTypeCheckHandler();
        listFilterAnnoRelation = new ArrayList<>();
        mapFilterAnnoType = new HashMap<>();
        mapGroupData = new HashMap<>();
        listGroupDataTemp= new ArrayList<>();
        // The check boxes must exist before the loop below, which walks allRelationType to create
        // the groups and calls getRelationTypeData.
        initRelationTypeCheckBox();
        initAnnoTypeCheckBox();

        mapGroupByRelationType = new HashMap<>();
        for (int i = 0; i < allRelationType.size(); i++) {
            RelationTypeData data = allRelationType.get(i);
            // Index 0 is the "all" box and gets no table; each other entry gets an empty group
            // whose label and table go into tablePane.
            if (i != 0) {
                GroupByRelationTypeData groupData = new GroupByRelationTypeData(
                        getRelationTypeData(data.getRelationType()));
                mapGroupByRelationType.put(data.getRelationType(), groupData);
                tablePane.add(groupData.getLabel());
                tablePane.add(groupData.getTable());
            }
        }
        // Fills the tables from the constructor rows. refreshTable then shows only the non-empty
        // ones, because the "all" box starts checked.
        groupByRelationType();
        refreshTable();
    }

    private void initTitle() {
        labelTitle = new JLabel(uIAdapterUtil.getLocalString("ISEditor_Connect_Title"));
        labelTitle.setFont(fontTitle);
        labelTitle.setForeground(colorText);
        add(labelTitle);

        btnRestore = new OToolBarButton();
        btnRestore.setActionCommand(CMD_RESTORE_RELATION);
        Image imageMax = uIAdapterUtil.getLocalImage("/isEditor/relation/min.png");
        Image imageHover = uIAdapterUtil.getLocalImage("/isEditor/relation/min_hover.png");
        // The restore button is sized to its icon plus one gap. layoutMain only moves it, so it
        // needs its size here.
        btnRestore.getModel().setHasOutHoverState(false);
        btnRestore.setButtonIcons(new Image[]{imageMax, imageHover, imageHover});
        btnRestore.setPreferredSize(new Dimension(
                imageMax.getWidth(null) + space, imageMax.getHeight(null) + space));
        btnRestore.setSize(new Dimension(imageMax.getWidth(null) + space,
                imageMax.getHeight(null) + space));
        add(btnRestore);

        btnAdd = new OButtonEx(uIAdapterUtil.getLocalString("Pips_Memo_AddContent"),
                OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnAdd.setActionCommand(CMD_ADD_RELATION_MAX);
        // The add button's width is the width UIAdapterUtil reports for this text at PAGE level,
        // made 20 pixels narrower. Like the restore button, it is sized here and only moved later.
        int width = uIAdapterUtil.getButtonW("PAGE", btnAdd.getBtnFont(),
                uIAdapterUtil.getLocalString("Pips_Memo_AddContent")) - 20;
        int height = btnAdd.getDefaultSize().height;
        btnAdd.setPreferredSize(new Dimension(width, height));
        btnAdd.setSize(new Dimension(width, height));

        add(btnAdd);
    }



    /**
     * Swaps in new rows and rebuilds the tables under the current filters. If showUserDefined is
     * set and the USER_DEFINED table is hidden, the filters are reset to "all" so that table can
     * appear. Otherwise a checked "all" regroups every row, and any other selection reruns the
     * filtered rebuild. The USER_DEFINED argument there only selects that branch.
     */
    public void setListGroupData(List<RelationShowData> listGroupData, boolean showUserDefined) {
        this.listGroupData = listGroupData;
        if(showUserDefined){
            GroupByRelationTypeData data = mapGroupByRelationType.get(RelationType.USER_DEFINED);
            if(!data.isShow()){
                allRelationType.get(0).getCheckBox().setSelected(true);
                selectAllRelationType();
                return;
            }
        }

        if (allRelationType.get(0).getCheckBox().isSelected()) {
            setVisibleTablePane(null, true);
        } else {
            setVisibleTablePane(RelationType.USER_DEFINED, true);
        }
        revalidate();
        repaint();
    }

    /**
     * Passes the id on to every relation-type table.
     */
    public void refreshTableInfo(String isid){
        Set<Map.Entry<RelationType, GroupByRelationTypeData>> entrySet = mapGroupByRelationType.entrySet();
        for (Map.Entry<RelationType, GroupByRelationTypeData> entry : entrySet) {
            entry.getValue().getTable().refreshTableInfo(isid);
        }
    }

    /**
     * Passes the group id on to every relation-type table.
     */
    public void refreshTableGroup(String groupid){
        Set<Map.Entry<RelationType, GroupByRelationTypeData>> entrySet = mapGroupByRelationType.entrySet();
        for (Map.Entry<RelationType, GroupByRelationTypeData> entry : entrySet) {
            entry.getValue().getTable().refreshTableGroup(groupid);
        }
    }

    /**
     * Only the PRIMARY_SLAVERY and USER_DEFINED tables get the listener; both groups exist from
     * init on.
     */
    public void addPropertyChangeListenerForTables(PropertyChangeListener listener){
        mapGroupByRelationType.get(RelationType.PRIMARY_SLAVERY).getTable()
                .addPropertyChangeListener(listener);
        mapGroupByRelationType.get(RelationType.USER_DEFINED).getTable()
                .addPropertyChangeListener(listener);
    }

    //按照双链类型分组
    private void groupByRelationType() {
        // Appends each row to its type's list. An expanded group header (grouped and not folded)
        // is followed by all its children, while a folded header goes in alone. Rows are appended,
        // not replaced, so the regrouping path calls clearAllTableData first. A type with no group
        // yet gets a new one, and getRelationTypeData throws NoSuchElementException if that type
        // has no box.
        if (listGroupData == null) return;
        listGroupData.forEach(data -> {
            //按照关系类型分组
            GroupByRelationTypeData groupData = mapGroupByRelationType.get(data.getRelationType());
            if (groupData == null) {
                groupData = new GroupByRelationTypeData(getRelationTypeData(data.getRelationType()));
                mapGroupByRelationType.put(data.getRelationType(), groupData);
                tablePane.add(groupData.getLabel());
                tablePane.add(groupData.getTable());
            }
            groupData.getDataList().add(data);
            if (data.isGroup() && !data.isGroupFold()) {
                groupData.getDataList().addAll(data.getGroupDatas());
            }
        });
    }

    /**
     * Empties the row list of the group for each of the four relation types, skipping the "all"
     * entry; the groups must already exist.
     */
    private void clearAllTableData() {
        for (int i = 0; i < allRelationType.size(); i++) {
            RelationTypeData data = allRelationType.get(i);
            if (i != 0) {
                GroupByRelationTypeData groupData = mapGroupByRelationType.get(data.getRelationType());
                groupData.getDataList().clear();
            }
        }
    }

    /**
     * Sets each group's visibility from its row list. A group that is marked shown, or any group
     * while "all" is checked, stays shown only when it has rows; the rest are hidden. showAllType
     * is set at index 0, before any group is visited.
     */
    private void refreshTable() {
        boolean showAllType = false;
        for (int i = 0; i < allRelationType.size(); i++) {
            RelationTypeData data = allRelationType.get(i);
            if (i == 0) {
                if (data.getCheckBox().isSelected()) {
                    showAllType = true;
                }
            } else {
                GroupByRelationTypeData tableData = mapGroupByRelationType.get(data.getRelationType());
                if (tableData != null) {
                    if (showAllType || tableData.isShow()) {
                        if (tableData.getDataList().isEmpty()) {
                            tableData.setShow(false);
                        } else {
                            tableData.setShow(true);
                        }
                    } else {
                        tableData.setShow(false);
                    }
                }
            }
        }
    }

    //初始化双链关系筛选后的信号返回处理
    class RelationTypeCheckHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            OCheckBox check = (OCheckBox) e.getSource();
            // Checking "all" resets every filter through selectAllRelationType, and unchecking it
            // hides every table. Other boxes carry a RelationType's English name as their command.
            if (cmd.equals("all")) {
                if (check.isSelected()) {
                    selectAllRelationType();
                } else {
                    setVisibleTablePane(null, false);
                    revalidate();
                    repaint();
                }
            } else {
                RelationType type = RelationType.getTypeByTypeEN(cmd);
                if (check.isSelected()) {
                    //取消选中全部
                    if (allRelationType.get(0).getCheckBox().isSelected()) {
                        allRelationType.get(0).getCheckBox().setSelected(false);
                        setVisibleTablePane(null, false);
                    }
                    //如果是选中标签放散数据，设置所有标签的类型均显示
                    if (type.equals(RelationType.CONTENT_LABEL_LINK)) {
                        // The annotation pane opens unfolded, the NONE entry (the "all" box) is
                        // the only annotation box left checked, and every type in the filter map
                        // is marked shown.
                        setVisibleAnnoTypePane(true);
                        for (int i = 0; i < allAnnoRelationType.size(); i++) {
                            if (allAnnoRelationType.get(i).getAnnoType()
                                    .equals(AnnotationType.NONE)) {
                                allAnnoRelationType.get(i).getCheckBox().setSelected(true);
                            } else {
                                allAnnoRelationType.get(i).getCheckBox().setSelected(false);
                            }
                        }
                        setAnnoTypeShow(null, true);
                    }
                    // setVisibleTablePane rebuilds every table from the current box states; the
                    // type passed here only picks the filtered branch.
                    setVisibleTablePane(type, true);
                } else {
                    // Unchecking the label-link type also clears every annotation box and closes
                    // their pane.
                    if (type.equals(RelationType.CONTENT_LABEL_LINK)) {
                        for (int i = 0; i < allAnnoRelationType.size(); i++) {
                            allAnnoRelationType.get(i).getCheckBox().setSelected(false);
                        }

                        setVisibleAnnoTypePane(false);
                    }
                    setVisibleTablePane(type, false);
                }
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Returns the box entry for a relation type; Optional.get throws NoSuchElementException when
     * no entry matches.
     */
    private RelationTypeData getRelationTypeData(RelationType relationType) {
        return allRelationType.stream().filter(t -> t.getRelationType().equals(relationType)).findFirst().get();
    }

    /**
     * Flips the fold state. refreshBtnAnnoTypeFold then swaps the icon and shows or hides the
     * annotation boxes.
     */
    private void toggleAnnoTypeCheckPane() {
        foldAnnoTypeCheckPane = !foldAnnoTypeCheckPane;
        refreshBtnAnnoTypeFold();
    }

    /**
     * The fold icon follows the state, and annotation boxes are visible only while unfolded.
     * revalidate lets layoutMain move the scroll pane below or above their area.
     */
    private void refreshBtnAnnoTypeFold() {
        if (foldAnnoTypeCheckPane) {
            Image imageMax = uIAdapterUtil.getLocalImage("/explorer/content/trimark/fold_white.png");
            btnAnnoTypeFold.setButtonIcons(new Image[]{imageMax});
        } else {
            Image imageMax = uIAdapterUtil.getLocalImage("/explorer/content/trimark/fold_white_un.png");
            btnAnnoTypeFold.setButtonIcons(new Image[]{imageMax});
        }

        allAnnoRelationType.forEach(data -> {
            data.getCheckBox().setVisible(!foldAnnoTypeCheckPane);
        });
        revalidate();
        repaint();
    }

    /**
     * Opening the pane also unfolds it, and closing it folds it.
     */
    private void setVisibleAnnoTypePane(boolean visible) {
        foldAnnoTypeCheckPane = !visible;
        showAnnoTypeCheck = visible;
        refreshBtnAnnoTypeFold();
    }

    //标签类型筛选点击回调
    class AnnoTypeCheckHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            OCheckBox check = (OCheckBox) e.getSource();
            // The command "all" comes from the annotation "all" box; any other command is an
            // annotation type name.
            if (cmd.equals("all")) {
                if (check.isSelected()) {
                    //取消其他针对标签的筛选
                    for (int i = 0; i < allAnnoRelationType.size(); i++) {
                        if (!allAnnoRelationType.get(i).getAnnoType()
                                .equals(AnnotationType.NONE)) {
                            allAnnoRelationType.get(i).getCheckBox().setSelected(false);
                        }
                    }
                    // allRelationType's last entry is the CONTENT_LABEL_LINK box. If it was off,
                    // it is checked and the relation "all" box is cleared, so the label-link table
                    // comes from the filtered rebuild.
                    RelationTypeData annoRelationData = allRelationType
                            .get(allRelationType.size() - 1);
                    if (!annoRelationData.getCheckBox().isSelected()) {
                        annoRelationData.getCheckBox().setSelected(true);
                        annoRelationData = allRelationType.get(0);
                        if(annoRelationData.getCheckBox().isSelected()){
                            annoRelationData.getCheckBox().setSelected(false);
                        }
                    }
                    // Every type in mapFilterAnnoType is marked shown before the label-link rows
                    // are filtered.
                    setAnnoTypeShow(null, true);
                    setVisibleTablePane(RelationType.CONTENT_LABEL_LINK, true);
                    revalidate();
                    repaint();
                } else {
                    // Unchecking annotation "all" marks every type hidden and unchecks the
                    // label-link box, so that table is hidden on rebuild.
                    setAnnoTypeShow(null, false);
                    RelationTypeData annoRelationData = allRelationType.get(allRelationType.size() - 1);
                    if (annoRelationData.getCheckBox().isSelected()) {
                        annoRelationData.getCheckBox().setSelected(false);
                    }
                    setVisibleTablePane(RelationType.CONTENT_LABEL_LINK, false);
                    revalidate();
                    repaint();
                }
            } else {
                // Looks the type up by the box command, which initAnnoTypeCheckBox set from the
                // type's getName().
                AnnotationType type = AnnotationType.getTypeByName(cmd);
                if (check.isSelected()) {
                    //取消其他针对标签的筛选
                    if (allAnnoRelationType.get(allAnnoRelationType.size() - 1).getCheckBox().isSelected()) {
                        allAnnoRelationType.get(allAnnoRelationType.size() - 1).getCheckBox().setSelected(false);
                        setAnnoTypeShow(null, false);
                    }
                    RelationTypeData annoRelationData = allRelationType.get(allRelationType.size() - 1);
                    if (!annoRelationData.getCheckBox().isSelected()) {
                        annoRelationData.getCheckBox().setSelected(true);
                        annoRelationData = allRelationType.get(0);
                        if(annoRelationData.getCheckBox().isSelected()){
                            annoRelationData.getCheckBox().setSelected(false);
                        }
                    }
                    // With a non-null type, setAnnoTypeShow reads every annotation box, so the map
                    // ends up true for exactly the checked boxes.
                    setAnnoTypeShow(type, true);
                } else {
                    // hasOtherAnnoTypeCheck counts any checked annotation box, the "all" box
                    // included. With none left, the label-link filter is switched off entirely;
                    // otherwise the map is refilled from the remaining boxes.
                    if (!hasOtherAnnoTypeCheck()) {
                        setAnnoTypeShow(null, false);
                        RelationTypeData annoRelationData = allRelationType.get(allRelationType.size() - 1);
                        if (annoRelationData.getCheckBox().isSelected()) {
                            annoRelationData.getCheckBox().setSelected(false);
                        }
                    }else {
                        setAnnoTypeShow(type, false);
                    }
                }
                // The filtered rebuild runs on every annotation-type change; whether the
                // label-link table shows still depends on its relation box.
                setVisibleTablePane(RelationType.CONTENT_LABEL_LINK, true);
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Creates a box per annotation type except NONE, each marked shown in mapFilterAnnoType. The
     * boxes are sorted by weight and the "all" box is appended last, which the handlers rely on.
     * Every box is added to the panel and positioned by layoutMain.
     */
    private void initAnnoTypeCheckBox() {
        allAnnoRelationType = new ArrayList<>();

        AnnotationType[] types = AnnotationType.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(AnnotationType.NONE)) continue;
            allAnnoRelationType.add(new AnnoRelationTypeData(
                    types[i],
                    uIAdapterUtil.getLocalString("InfoAnno_type_" + types[i].getCode()),
                    types[i].getName()));
            mapFilterAnnoType.put(types[i], true);
        }
        //排序
        Collections.sort(allAnnoRelationType);
        //全部
        AnnoRelationTypeData annodata = new AnnoRelationTypeData(
                AnnotationType.NONE,
                uIAdapterUtil.getLocalString("InfoAnno_type_all"), "all");
        allAnnoRelationType.add(annodata);

        allAnnoRelationType.forEach(data -> {
            data.getCheckBox().addActionListener(annoTypeCheckHandler);
            add(data.getCheckBox());
        });
    }

    /**
     * Builds the "all" box, checked at start, followed by the four relation-type boxes in a fixed
     * order. That order sets their left-to-right placement, and the label-link box must stay last
     * for the annotation handler. The annotation pane's fold button is created here too.
     */
    private void initRelationTypeCheckBox() {
        allRelationType = new ArrayList<>();
        //全部
        RelationTypeData relData = new RelationTypeData(
                RelationType.NONE,
                uIAdapterUtil.getLocalString("InfoRelation_type_all"), "all");
        relData.getCheckBox().setSelected(true);
        allRelationType.add(relData);

        RelationType[] types = new RelationType[]{
                RelationType.PRIMARY_SLAVERY,
                RelationType.USER_DEFINED,
                RelationType.SAME_ORIGINAL,
                RelationType.CONTENT_LABEL_LINK,
        };
        for (int i = 0; i < types.length; i++) {
            allRelationType.add(new RelationTypeData(
                    types[i],
                    uIAdapterUtil.getLocalString("InfoRelation_type_" + types[i].getCode()),
                    types[i].getTypeEN()));
        }

        allRelationType.forEach(data -> {
            data.getCheckBox().addActionListener(relationTypeCheckHandler);
            add(data.getCheckBox());
        });

        //标签折叠/展开按钮
        btnAnnoTypeFold = new OToolBarButton();
        btnAnnoTypeFold.getModel().setHasOutHoverState(false);
        btnAnnoTypeFold.setActionCommand(CMD_FOLD_ANNOTYPE);
        Image imageMax = uIAdapterUtil.getLocalImage("/explorer/content/trimark/fold_white.png");
        // The fold button is sized to its icon alone; layoutMain places it right after the last
        // relation box.
        btnAnnoTypeFold.setButtonIcons(new Image[]{imageMax, imageMax});
        btnAnnoTypeFold.setPreferredSize(new Dimension(imageMax.getWidth(null), imageMax.getHeight(null)));
        btnAnnoTypeFold.setSize(new Dimension(imageMax.getWidth(null), imageMax.getHeight(null)));
        btnAnnoTypeFold.addActionListener(this);
        btnAnnoTypeFold.setVisible(true);
        add(btnAnnoTypeFold);
    }

    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(fontText);
        label.setForeground(colorText);
        return label;
    }

    /**
     * Check boxes use the same colour for fill, gradient end and border, and carry the command the
     * handlers switch on.
     */
    private OCheckBox createCheckBox(String text, String cmd) {
        OCheckBox check = new OCheckBox(text);
        check.setClr(colorCheckBox);
        check.setClrEnd(colorCheckBox);
        check.setBorderColor(colorCheckBox);
        check.setForeground(colorText);
        check.setActionCommand(cmd);
        check.setFont(fontText);
        return check;
    }

    /**
     * Each table, when clicked, makes itself the only selectable table by comparing hash codes
     * with every group's table. Its "table_height" changes reach propertyChange, which revalidates
     * so layoutTable restacks the tables.
     */
    private OIsConnectTable createTable() {
        OIsConnectTable table = new OIsConnectTable(2) {

            @Override
            public void mouseClicked(MouseEvent e) {
                OIsConnectTable clickedTable = (OIsConnectTable) e.getSource();
                Set<RelationType> set = mapGroupByRelationType.keySet();
                for(RelationType type : set ){
                    GroupByRelationTypeData groupData = mapGroupByRelationType.get(type);
                    groupData.getTable().setCanSelected(groupData.getTable().hashCode() == clickedTable.hashCode());
                }
            }
        };
        table.addPropertyChangeListener("table_height", this);
        return table;
    }

    public OButtonEx getBtnAdd() {
        return btnAdd;
    }

    public OToolBarButton getBtnRestore() {
        return btnRestore;
    }

    /**
     * Paints the title band with colorBgTitle, the rest with colorBg, then the children. The frame
     * around the annotation boxes starts at y = titleH*2 - space with height titleH + space*4,
     * inset by space*4 on both sides; e.g. titleH 40 and space 4 give a frame from y 76, 56 pixels
     * tall.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        int width = getWidth();
        int height = getHeight();

        g2d.setColor(colorBgTitle);
        g2d.fillRect(0, 0, width, titleH);
        g2d.setColor(colorBg);
        g2d.fillRect(0, titleH, width, height - titleH);

        if (showAnnoTypeCheck && !foldAnnoTypeCheckPane) {
            int leftSpace = space * 4;
            int contentW = width - leftSpace * 2;
            g2d.setColor(borderColor);
            g2d.drawRect(leftSpace, titleH * 2 - space, contentW, titleH + space * 4);
        }

        super.paintChildren(g);
    }

    /**
     * Returns a new list holding the rows of one relation type and leaves the input list as it is.
     * Callers may then drop entries from the result without touching the group's own child list.
     */
    private List<RelationShowData> filterRelationTypeList(List<RelationShowData> list, RelationType relationType) {
        List<RelationShowData> ret = new ArrayList<>();
        Iterator<RelationShowData> it = list.iterator();
        while (it.hasNext()) {
            RelationShowData data = it.next();
            if (data.getRelationType().equals(relationType)) {
                ret.add(data);
            }
        }
        return ret;
    }

    /**
     * Works in two modes. With a null type, a visible call regroups every row unfiltered and shows
     * each non-empty group, while a hidden call hides all groups. With any non-null type, neither
     * argument is read further. Instead, every table is rebuilt from the current relation and
     * annotation boxes, using a working copy of listGroupData.
     */
    private void setVisibleTablePane(RelationType relationType, boolean visible) {
        if (relationType == null) {
            if (visible) {
                clearAllTableData();
                groupByRelationType();
            }
            Set<RelationType> set = mapGroupByRelationType.keySet();
            for(RelationType type : set){
                GroupByRelationTypeData groupData = mapGroupByRelationType.get(type);
                if(groupData!=null){
                    if(visible&&!groupData.getDataList().isEmpty()){
                        groupData.setShow(visible);
                    }else{
                        groupData.setShow(false);
                    }
                }
            }
        } else {
            // Each rebuild starts from a fresh copy. Plain rows are removed from the copy as they
            // are placed, while group headers stay in it for the later types.
            mapGroupData.clear();
            listGroupDataTemp.clear();
            if (listGroupData != null) {
                listGroupDataTemp.addAll(listGroupData);
            }
            for (int i = 0; i < allRelationType.size(); i++) {
                RelationTypeData relationTypeData = allRelationType.get(i);
                if (i != 0) {
                    //按照关系类型分组
                    GroupByRelationTypeData groupData = mapGroupByRelationType.get(relationTypeData.getRelationType());
                    groupData.getDataList().clear();
                    mapGroupData.clear();
                    // An unchecked type is hidden and keeps the empty list cleared just above.
                    if (!relationTypeData.getCheckBox().isSelected()) {
                        groupData.setShow(false);
                    } else {
                        Iterator<RelationShowData> it = listGroupDataTemp.iterator();
                        while (it.hasNext()) {
                            RelationShowData data = it.next();
                            // For a group header, only the children of this type are kept. For
                            // CONTENT_LABEL_LINK, children with no annotation allowed by
                            // mapFilterAnnoType are dropped too.
                            if (data.isGroup()) {
                                List<RelationShowData> filtList = filterRelationTypeList(data.getGroupDatas(), relationTypeData.getRelationType());
                                if (!filtList.isEmpty() && relationTypeData.getRelationType().equals(RelationType.CONTENT_LABEL_LINK)) {
                                    filterAnnoRelation(filtList);
                                }
                                if (!filtList.isEmpty()) {
                                    // Under each group id the header is cloned, folded and
                                    // emptied, and only the children that match this relation type
                                    // are put back. mapGroupData is cleared once per relation
                                    // type.
                                    RelationShowData filterGroup = mapGroupData.get(data.getGroupid());
                                    if (filterGroup == null) {
                                        filterGroup = data.clone();
                                        filterGroup.setGroupFold(true);
                                        filterGroup.getGroupDatas().clear();
                                        groupData.getDataList().add(filterGroup);
                                        mapGroupData.put(data.getGroupid(), filterGroup);
                                    }
                                    // The header's fields are refreshed from the first kept child
                                    // when the cloned header first receives children for this
                                    // type.
                                    if(filterGroup.getGroupDatas().isEmpty()) {
                                        OIsConnectUtils.refreshDataGroup(filterGroup, filtList.get(0));
                                    }
                                    filterGroup.getGroupDatas().addAll(filtList);
                                }
                            } else {
                                // A plain row joins the table only if its type matches. For
                                // CONTENT_LABEL_LINK it also needs an allowed annotation, which
                                // becomes its useAnno before the copy is taken.
                                if (data.getRelationType().equals(relationTypeData.getRelationType())) {
                                    if (relationTypeData.getRelationType().equals(RelationType.CONTENT_LABEL_LINK)) {
                                        Annotation anno = getNeedShowAnno(data.getAnnoList());
                                        if (anno != null) {
                                            data.setUseAnno(anno);
                                            groupData.getDataList().add(data.clone());
                                            it.remove();
                                        }
                                    } else {
                                        groupData.getDataList().add(data.clone());
                                        it.remove();
                                    }
                                }
                            }
                        }

                        // Rows are sorted by RelationShowData's own ordering. A type with no rows
                        // stays hidden even though its box is checked.
                        if (!groupData.getDataList().isEmpty()) {
                            Collections.sort(groupData.getDataList());
                            groupData.setShow(true);
                        } else {
                            groupData.setShow(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when any relation box is checked, the "all" box included.
     */
    private boolean hasOtherRelationTypeCheck() {
        boolean hasOtherCheck = false;
        //是否有其他选项被选中
        for (int i = 0; i < allRelationType.size(); i++) {
            RelationTypeData d = allRelationType.get(i);
            if (d.getCheckBox().isSelected()) {
                hasOtherCheck = true;
                break;
            }
        }
        return hasOtherCheck;
    }

    /**
     * Returns true when any annotation box is checked, the "all" box included.
     */
    private boolean hasOtherAnnoTypeCheck() {
        boolean hasOtherCheck = false;
        //是否有其他选项被选中
        for (int i = 0; i < allAnnoRelationType.size(); i++) {
            AnnoRelationTypeData d = allAnnoRelationType.get(i);
            if (d.getCheckBox().isSelected()) {
                hasOtherCheck = true;
                break;
            }
        }
        return hasOtherCheck;
    }

    /**
     * A null type sets every key already in the map to show. A non-null type is not read itself;
     * instead, each annotation box, the NONE "all" box included, writes its checked state into the
     * map.
     */
    private void setAnnoTypeShow(AnnotationType type, boolean show) {
        if (type == null) {
            Set<AnnotationType> set = mapFilterAnnoType.keySet();
            for (AnnotationType t : set) {
                mapFilterAnnoType.put(t, show);
            }
        } else {
            for (int i = 0; i < allAnnoRelationType.size(); i++) {
                AnnoRelationTypeData d = allAnnoRelationType.get(i);
                if (d.getCheckBox().isSelected()) {
                    mapFilterAnnoType.put(d.getAnnoType(), true);
                } else {
                    mapFilterAnnoType.put(d.getAnnoType(), false);
                }
            }
        }
    }

    /**
     * Returns the first annotation whose getName() maps to true in mapFilterAnnoType. It returns
     * null for a null or empty list or when none matches, and a missing key counts as hidden.
     */
    private Annotation getNeedShowAnno(List<Annotation> annoList) {
        if (annoList == null || annoList.isEmpty()) return null;
        for (int i = 0; i < annoList.size(); i++) {
            Boolean show = mapFilterAnnoType.get(annoList.get(i).getName());
            if (show != null && show) {
                return annoList.get(i);
            }
        }
        return null;
    }

    /**
     * Keeps only rows with an allowed annotation, storing that annotation as the row's useAnno.
     * The other rows are removed from the given list in place.
     */
    private void filterAnnoRelation(List<RelationShowData> list) {
        Iterator<RelationShowData> it = list.iterator();
        while (it.hasNext()) {
            RelationShowData data = it.next();
            Annotation anno = getNeedShowAnno(data.getAnnoList());
            if (anno != null) {
                data.setUseAnno(anno);
            } else {
                it.remove();
            }
        }
    }

    /**
     * Unchecks every specific relation box and every annotation box, closes the annotation pane
     * and regroups all rows. It leaves the "all" box as it is, so callers check that box first.
     */
    public void selectAllRelationType() {
        for (int i = 0; i < allRelationType.size(); i++) {
            if (i != 0) {
                allRelationType.get(i).getCheckBox().setSelected(false);
            }
        }
        allAnnoRelationType.forEach(data -> {
            data.getCheckBox().setSelected(false);
        });
        setVisibleAnnoTypePane(false);
        setVisibleTablePane(null, true);
        revalidate();
        repaint();
    }

    /**
     * Pairs a relation type with its label text, action command and the check box built from them.
     * The box is created once in the constructor, so later setShowText or setCommand calls do not
     * change it.
     */
    class RelationTypeData {
        private RelationType relationType;
        private String showText;
        private String command;
        private OCheckBox checkBox;

        public RelationTypeData(RelationType relationType, String showText, String command) {
            this.relationType = relationType;
            this.showText = showText;
            this.command = command;
            checkBox = createCheckBox(showText, command);
        }

        public RelationType getRelationType() {
            return relationType;
        }

        public void setRelationType(RelationType relationType) {
            this.relationType = relationType;
        }

        public String getShowText() {
            return showText;
        }

        public void setShowText(String showText) {
            this.showText = showText;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public OCheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(OCheckBox checkBox) {
            this.checkBox = checkBox;
        }
    }

    /**
     * Same pairing for an annotation type. compareTo orders by the type's weight, lowest first,
     * which sets the order of the annotation boxes.
     */
    class AnnoRelationTypeData implements Comparable<AnnoRelationTypeData> {
        private AnnotationType annoType;
        private String showText;
        private String command;
        private OCheckBox checkBox;

        public AnnoRelationTypeData(AnnotationType annoType, String showText, String command) {
            this.annoType = annoType;
            this.showText = showText;
            this.command = command;
            checkBox = createCheckBox(showText, command);
        }

        public AnnotationType getAnnoType() {
            return annoType;
        }

        public void setAnnoType(AnnotationType annoType) {
            this.annoType = annoType;
        }

        public String getShowText() {
            return showText;
        }

        public void setShowText(String showText) {
            this.showText = showText;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public OCheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(OCheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public int compareTo(AnnoRelationTypeData o) {
            // Subtracting weights gives a negative, zero or positive result; e.g. weights 3 and 7
            // compare as -4, putting the first box earlier.
            return annoType.getWeight() - o.getAnnoType().getWeight();
        }
    }

    /**
     * Per relation type, holds the rows to show, a visibility flag, and the label and table that
     * show them; the label text comes from the type's box text.
     */
    class GroupByRelationTypeData {
        private RelationTypeData relationType;
        private List<RelationShowData> dataList;
        private boolean show;
        private OIsConnectTable table;

        private JLabel label;

        public GroupByRelationTypeData(RelationTypeData relationType) {
            this.relationType = relationType;
            // New groups start shown; refreshTable or setVisibleTablePane then hides the empty
            // ones.
            this.show = true;
            dataList = new ArrayList<>();
            label = createLabel(relationType.getShowText());
            table = createTable();
        }

        public RelationTypeData getRelationType() {
            return relationType;
        }

        public void setRelationType(RelationTypeData relationType) {
            this.relationType = relationType;
        }

        public List<RelationShowData> getDataList() {
            return dataList;
        }

        public void setDataList(List<RelationShowData> dataList) {
            this.dataList = dataList;
        }

        public boolean isShow() {
            return show;
        }

        /**
         * Shows or hides label and table together. Only on show is the current row list handed to
         * the table, so a hidden table keeps whatever list it last received.
         */
        public void setShow(boolean show) {
            this.show = show;
            getLabel().setVisible(show);
            getTable().setVisible(show);
            if (show) {
                table.setDataList(getDataList());
            }
        }

        public OIsConnectTable getTable() {
            return table;
        }

        public void setTable(OIsConnectTable table) {
            this.table = table;
        }

        public JLabel getLabel() {
            return label;
        }

        public void setLabel(JLabel label) {
            this.label = label;
        }
    }

    /**
     * Handles only the fold button's command; the restore and add buttons have no listener here.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals(CMD_FOLD_ANNOTYPE)) {
            toggleAnnoTypeCheckPane();
        }
    }

    /**
     * Fired by a table whose needed height changed; revalidate reruns layoutTable so the stack and
     * the scroll height follow.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("table_height")) {
            revalidate();
            repaint();
        }
    }

    private void layoutMain(Container parent) {
        int width = parent.getWidth();
        int height = parent.getHeight();
        // Content is inset by leftSpace = space * 4 from both sides.
        int leftSpace = space * 4;
        int contentW = width - leftSpace * 2;
        int offsetx = leftSpace;
        int offsety = 0;

        //标题
        int wordW = uIAdapterUtil.getStringW(labelTitle.getFont(), labelTitle.getText());
        int wordH = uIAdapterUtil.getStringH(labelTitle.getFont());
        // The title and restore button are centred vertically in the title band; the buttons use
        // the sizes set in initTitle.
        labelTitle.setBounds(offsetx, (titleH - wordH) / 2, wordW, wordH);
        btnRestore.setLocation(labelTitle.getBounds().x + labelTitle.getBounds().width + space, (titleH - btnRestore.getHeight()) / 2);

        // The add button is right-aligned, leftSpace from the right edge.
        btnAdd.setLocation(width - leftSpace - btnAdd.getBounds().width, (titleH - btnAdd.getHeight()) / 2);
        offsety += titleH;

        //CheckBox筛选
        wordH = uIAdapterUtil.getStringH(fontText);
        // The filter row starts half the slack below the title band, where the slack is titleH
        // minus the text height.
        int offsetWord = (titleH - wordH) / 2;
        offsety += offsetWord;
        offsetx += space;
        int totalCheckW = 0;
        // Sums the boxes' default widths, plus the fold button and two gaps after the label-link
        // box. This loop also sets showAnnoTypeCheck, since that box is always in the list.
        for (int i = 0; i < allRelationType.size(); i++) {
            RelationTypeData rt = allRelationType.get(i);
            OCheckBox check = rt.getCheckBox();
            totalCheckW += check.getDefaultDimension().width;
            if (rt.getRelationType().equals(RelationType.CONTENT_LABEL_LINK)) {
                showAnnoTypeCheck = true;
                totalCheckW += space * 2;
                totalCheckW += btnAnnoTypeFold.getWidth();
            }
        }
        // Leftover width is split into equal gaps between the five boxes. E.g. width 800, space 4
        // (offsetx 20) and totalCheckW 500 give (800 - 500 - 40) / 4 = 65 pixels. Integer division
        // drops the remainder, and a narrow panel gives a negative gap, so boxes overlap.
        int offsetCheckBox = (width - totalCheckW - offsetx * 2) / (allRelationType.size() - 1);
        for (int i = 0; i < allRelationType.size(); i++) {
            RelationTypeData rt = allRelationType.get(i);
            OCheckBox check = rt.getCheckBox();
            check.setBounds(offsetx, offsety, check.getDefaultDimension().width, check.getDefaultDimension().height);
            offsetx += check.getDefaultDimension().width;
            if (i == allRelationType.size() - 1) {
                //加上折叠按钮
                if (showAnnoTypeCheck) {
                    // The fold button sits right after the last box, centred on the text height.
                    btnAnnoTypeFold.setLocation(
                            offsetx,
                            offsety + (wordH - btnAnnoTypeFold.getHeight()) / 2);
                }
                offsety += offsetWord;
                offsety += check.getDefaultDimension().height;
            } else {
                offsetx += offsetCheckBox;
            }
        }

        // Annotation boxes get positions only while their pane is shown and unfolded; otherwise
        // the scroll pane starts right under the filter row.
        if (showAnnoTypeCheck && !foldAnnoTypeCheckPane) {
            totalCheckW = 0;
            int annoPaneH = titleH + space * 2;
            offsetWord = (annoPaneH - wordH * 2 - space * 2) / 2;
            //6个一行
            for (int i = 0; i < allAnnoRelationType.size(); i++) {
                AnnoRelationTypeData rt = allAnnoRelationType.get(i);
                OCheckBox check = rt.getCheckBox();
                totalCheckW += check.getDefaultDimension().width;
                // Only the first six widths are summed, so the gap is fitted to one full row.
                if (i == 5) {
                    break;
                }
            }

            offsetx = leftSpace;
            offsetx += space;
            // Five gaps between six boxes.
            offsetCheckBox = (width - totalCheckW - offsetx * 2) / 5;
            // Every column uses the first box's width plus the gap as its stride, so the columns
            // line up whatever each box's own width.
            int oneCheckW = allAnnoRelationType.get(0).getCheckBox().getDefaultDimension().width + offsetCheckBox;
            for (int i = 0; i < allAnnoRelationType.size(); i++) {
                AnnoRelationTypeData rt = allAnnoRelationType.get(i);
                OCheckBox check = rt.getCheckBox();
                check.setBounds(offsetx, offsety + offsetWord, check.getDefaultDimension().width, check.getDefaultDimension().height);
                offsetx += oneCheckW;
                // Only index 5 triggers a wrap, so every box from the seventh on stays on the
                // second row.
                if (i == 5) {
                    offsetx = leftSpace;
                    offsetx += space;
                    offsety += check.getDefaultDimension().height;
                    offsety += space * 2;
                }
            }
            // Moves below the second row and the pane's padding.
            offsety += allAnnoRelationType.get(0).getCheckBox().getDefaultDimension().height;
            offsety += offsetWord * 2;
            offsety += space * 2;
        }

        offsetx = leftSpace;
        // The scroll pane takes the full width and all the height left below the filters.
        scrollPane.setBounds(0, offsety, width, height - offsety);
    }

    private void layoutTable(Container parent) {
        int width = parent.getWidth();
        int height = parent.getHeight();
        int leftSpace = space * 4;
        int contentW = width - leftSpace * 2;
        int offsetx = leftSpace;
        int offsety = 0;

        boolean showAllType = false;
        for (int i = 0; i < allRelationType.size(); i++) {
            RelationTypeData data = allRelationType.get(i);
            if (i == 0) {
                if (data.getCheckBox().isSelected()) {
                    showAllType = true;
                }
            } else {
                // A group is placed when its box or "all" is checked and it is marked shown;
                // hidden groups take no space.
                if (showAllType || data.getCheckBox().isSelected()) {
                    GroupByRelationTypeData tableData = mapGroupByRelationType.get(data.getRelationType());
                    if (tableData != null && tableData.isShow()) {

                        tableData.getLabel().setBounds(offsetx + space * 2, offsety, contentW, compH);
                        offsety += compH;

                        // Labels are indented by two gaps and tables shifted one gap left of the
                        // inset. Each table is as tall as its getNeedHeight reports.
                        tableData.getTable().setBounds(offsetx - space, offsety, contentW, tableData.getTable().getNeedHeight());
                        offsety += tableData.getTable().getBounds().height;
                    }
                }
            }
        }

        // The stacked height becomes the view's preferred height, which drives the vertical scroll
        // bar.
        tablePane.setPreferredSize(new Dimension(width, offsety));
        scrollPane.getViewport().setViewSize(new Dimension(width, offsety));
    }

    /**
     * Places the panel's children by calling layoutMain. The add and remove hooks do nothing
     * because positions come from fields, and preferred and minimum sizes are fixed at 100 x 600.
     */
    class MainPaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(100, 600);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            layoutMain(parent);
        }
    }

    /**
     * Does the same for tablePane, delegating to layoutTable, with the same fixed 100 x 600
     * preferred and minimum sizes.
     */
    class TablePaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(100, 600);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            layoutTable(parent);
        }
    }
}
