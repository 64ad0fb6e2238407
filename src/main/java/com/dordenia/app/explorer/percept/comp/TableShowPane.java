/*
 * Shows the explorer model's item views as a set of tabs, one OIsListPane table per label node,
 * with a waiting indicator above them and a rename/delete popup on the tab strip. loadData
 * rebuilds everything from the ExplorerModel: it drops the old tables, restyles the tab strip for
 * the current path's dimension, and creates tables through createTable, which styles their headers
 * and attaches the stored listeners. It then reselects the previously chosen label. tableMap links
 * node ids to their tables, and getSelectedTable finds the current one through the model's node
 * entry 4, which addItem also updates. Listeners must be registered before tables are created, or
 * those tables never receive them.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.view.DataShowPanel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsIconTablelCellRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.model.OTabbedPaneModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 右侧 表格展示面板
 *
 */
public class TableShowPane extends DataShowPanel {
    // 选择面板
    private OTabbedPane tabbedpane;
    // 缓冲面板
    private OWaiting waiting;
    /**
     * Source of all content: its nodes map (entries 3 and 4), its item views keyed by node id, its
     * path and its layout template are read on each rebuild, and addItem also writes entry 4.
     */
    private ExplorerModel model;

    // 表格
    private Map<String, OIsListPane> tableMap;

    /**
     * Holds the rename and delete labels in that order; changeDataShowPane adds them to the panel
     * inside the tab strip's popup menu.
     */
    private List<JLabel> menus;
    // 监听器
    private List<IsListViewListener> isListViewListeners;
    /**
     * Like isListViewListeners, these are copied onto a table only when createTable runs, so a
     * listener added later does not reach tables that already exist.
     */
    private List<IsListPaneModelListener> isListPaneModelListeners;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Text colours shared by the rename and delete labels for their normal, hover and pressed
     * states; resetMenu puts both labels back to the normal colour.
     */
    private Color poptext_color_normal;
    private Color poptext_color_hover;
    private Color poptext_color_pressed;
    private JLabel rename;
    private JLabel del;

    /**
     * The order matters: menus and both listener lists exist before initComp builds the tab pane,
     * and the tab pane must exist before loadData or resetMenu run, since both use it directly.
     */
    public TableShowPane(ExplorerModel model) {
        setOpaque(false);
        // With no layout manager, setBounds below positions the waiting indicator and the tab pane
        // by hand.
        setLayout(null);
        this.model = model;
        tableMap = new HashMap<String, OIsListPane>();
        initMenus();
        isListViewListeners = new ArrayList<IsListViewListener>();
        isListPaneModelListeners = new ArrayList<IsListPaneModelListener>();
        initComp();
    }

    /**
     * Builds the two popup labels. Each swaps between three images and text colours as the mouse
     * enters, presses, releases and leaves. A click hides the tab strip's popup and sends an
     * action command through fireActionListener.
     */
    private void initMenus() {
        menus = new ArrayList<JLabel>();
        String iconpath = "explorer/content/setnode/";
        rename = new JLabel(adapter.getLocalString("Pips_Menu_Rename"));

        final Image normalImg = adapter
                .getLocalImage(iconpath + "rename_normal.png");
        final Image hoverImg = adapter.getLocalImage(iconpath
                + "rename_hover.png");
        final Image clickImg = adapter.getLocalImage(iconpath
                + "rename_pressed.png");
        poptext_color_normal = adapter
                .getLocalColor("SETNODE_POPUPMENU_TXT_NORMAL");
        poptext_color_hover = adapter
                .getLocalColor("SETNODE_POPUPMENU_TXT_HOVER");
        poptext_color_pressed = adapter
                .getLocalColor("SETNODE_POPUPMENU_TXT_PRESSED");
        rename.setIcon(new ImageIcon(normalImg));
        rename.setForeground(poptext_color_normal);
        rename.setHorizontalAlignment(SwingConstants.CENTER);
        rename.setVerticalAlignment(SwingConstants.TOP);
        rename.setOpaque(false);
        rename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        rename.setIconTextGap(adapter.getGlobalBaseSize("SPACING"));
        rename.setPreferredSize(new Dimension(adapter
                .getLocalBaseSize("SETNODE_RENAMEBTN_WIDTH"), adapter
                .getLocalBaseSize("SETNODE_RENAMEBTN_HEIGHT")));
        rename.addMouseListener(new MouseAdapter() {
            // Hides the popup first, then sends "updatetitle", so listeners handle the rename
            // after the menu is gone.
            public void mouseClicked(MouseEvent e) {
                tabbedpane.getTablist().getPopupMenu().setVisible(false);
                fireActionListener("updatetitle");
                rename.repaint();
            }

            public void mouseEntered(MouseEvent e) {
                rename.setIcon(new ImageIcon(hoverImg));
                rename.setForeground(poptext_color_hover);
                rename.revalidate();
            }

            public void mouseExited(MouseEvent e) {
                rename.setIcon(new ImageIcon(normalImg));
                rename.setForeground(poptext_color_normal);
                rename.revalidate();
                rename.repaint();
            }

            public void mousePressed(MouseEvent e) {
                rename.setIcon(new ImageIcon(clickImg));
                rename.setForeground(poptext_color_pressed);
                rename.repaint();
            }

            // Release restores the normal look even while the pointer is still over the label; the
            // hover look returns only on the next mouseEntered.
            public void mouseReleased(MouseEvent e) {
                rename.setIcon(new ImageIcon(normalImg));
                rename.setForeground(poptext_color_normal);
                rename.repaint();
            }

        });
        del = new JLabel(adapter.getLocalString("Pips_Menu_delete"));
        final Image normalImgDel = adapter.getLocalImage(iconpath
                + "del_normal.png");
        final Image hoverImgDel = adapter
                .getLocalImage(iconpath + "del_hover.png");
        final Image clickImgDel = adapter.getLocalImage(iconpath
                + "del_pressed.png");
        del.setIcon(new ImageIcon(normalImgDel));
        del.setBackground(Color.CYAN);
        del.setHorizontalAlignment(SwingConstants.CENTER);
        del.setVerticalAlignment(SwingConstants.TOP);
        del.setFont(adapter.getGlobalFont("SMALL_FONT"));
        del.setIconTextGap(adapter.getGlobalBaseSize("SPACING"));
        del.setForeground(poptext_color_normal);
        del.setPreferredSize(new Dimension(adapter
                .getLocalBaseSize("SETNODE_DELBTN_WIDTH"), adapter
                .getLocalBaseSize("SETNODE_DELBTN_HEIGHT")));

        del.addMouseListener(new MouseAdapter() {
            // Same pattern as rename, but sends "remove".
            public void mouseClicked(MouseEvent e) {
                tabbedpane.getTablist().getPopupMenu().setVisible(false);
                fireActionListener("remove");
                del.repaint();
            }

            public void mouseEntered(MouseEvent e) {
                del.setIcon(new ImageIcon(hoverImgDel));
                del.setForeground(poptext_color_hover);
                del.repaint();
            }

            public void mouseExited(MouseEvent e) {
                del.setIcon(new ImageIcon(normalImgDel));
                del.setForeground(poptext_color_normal);
                del.repaint();
            }

            public void mousePressed(MouseEvent e) {
                del.setIcon(new ImageIcon(clickImgDel));
                del.setForeground(poptext_color_pressed);
                del.repaint();
            }

            public void mouseReleased(MouseEvent e) {
                del.setIcon(new ImageIcon(normalImgDel));
                del.setForeground(poptext_color_normal);
                del.repaint();
            }

        });
        menus.add(rename);
        menus.add(del);
    }

    /**
     * Enables rename and delete only for user-defined nodes. The one-argument overload runs first
     * and resets their colours, so the enabled state is set last.
     */
    public void resetMenu(boolean isInfocat, boolean isUserDefined) {
        resetMenu(isInfocat);
        rename.setEnabled(isUserDefined);
        del.setEnabled(isUserDefined);
    }

    /**
     * Chooses the settings-button images and the popup background by node kind. isInfocat true
     * picks the "_infocat" image set and the information card colour; false picks the plain set
     * and the life card colour.
     */
    public void resetMenu(boolean isInfocat) {
        String iconpath = "explorer/content/setnode/";
        String setbtnHover = "";
        String setbtnNormal = "";
        String setbtnPressed = "";
        // Initial value only; both branches below overwrite it.
        Color menuback = Color.BLUE;
        if (isInfocat) {
            setbtnHover = iconpath + "set_hover_infocat.png";
            setbtnNormal = iconpath + "set_normal_infocat.png";
            setbtnPressed = iconpath + "set_pressed_infocat.png";
            menuback = adapter.getLocalColor("INFORMATION_CARD_SELECTED_COLOR");
        } else {
            setbtnHover = iconpath + "set_hover.png";
            setbtnNormal = iconpath + "set_normal.png";
            setbtnPressed = iconpath + "set_pressed.png";
            menuback = adapter.getLocalColor("LIFE_CARD_SELECTED_COLOR");
        }
        rename.setForeground(poptext_color_normal);
        del.setForeground(poptext_color_normal);
        tabbedpane.getTablist().getModel()
                .setImageSetBtnHover(adapter.getLocalImage(setbtnHover));
        tabbedpane.getTablist().getModel()
                .setImageSetBtnNormal(adapter.getLocalImage(setbtnNormal));
        tabbedpane.getTablist().getModel()
                .setImageSetBtnPressed(adapter.getLocalImage(setbtnPressed));
        // This pane installs a popup menu only on the non-semantic path of changeDataShowPane, so
        // the background colour is set only when a menu exists.
        if (tabbedpane.getTablist().getPopupMenu() != null) {
            tabbedpane.getTablist().getPopupMenu().getModel()
                    .setBackgroundColor(menuback);
        }
    }

    /**
     * The waiting indicator starts hidden, and getWaiting lets callers show it. It is added at
     * JLayeredPane.DRAG_LAYER while the tab pane uses DEFAULT_LAYER, which places it above the
     * tabs.
     */
    private void initComp() {
        waiting = new OWaiting(
                adapter.getLocalString("Pips_OWating_text"));
        waiting.setVisible(false);
        add(waiting, JLayeredPane.DRAG_LAYER);
        initTabbedList();
    }

    /**
     * Configures the tab strip once: fixed-width tabs aligned to the bottom with an add button,
     * and the settings button hidden.
     */
    private void initTabbedList() {
        tabbedpane = new OTabbedPane();
        tabbedpane.setOpaque(false);
        tabbedpane.getModel().setVerticalAlign(OTabbedPaneModel.VerticalAlign.BOTTOM);
        OTabbedList list = tabbedpane.getTablist();
        list.getModel().setItemType(OTabbedListModel.TabbedItemType.FIXED_WIDTH);
        list.getModel().setItemDirectionType(OTabbedListModel.ItemDirectionType.UP);
        list.getModel().setRoundSize(10);
        list.getModel().setHasAddBtn(true);
        list.getModel().setItemSelectedTxtColor(adapter.getGlobalColor("WHITE"));
        list.getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
        list.getModel().setBorderColor(adapter.getGlobalColor("WHITE"));
        list.getModel().setNoSelectBorderColor(new Color(51, 51, 51));
        list.getModel().setTxtFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        list.getModel().setImageAddBtn(adapter.getLocalImage("explorer/content/setnode/plus_black.png"));
        // Spacing comes from the model's base space: with a space of 8, the left gap is 40 and the
        // bottom gap 4 (integer division).
        list.getModel().setLeftSpace(5 * list.getModel().getSpace());
        list.getModel().setBottomSpace(list.getModel().getSpace() / 2);
        // Widens each tab by a fifth. The multiply comes first so integer division loses less,
        // e.g. 101 becomes 606 / 5 = 121.
        list.getModel().setItemWidth(6 * list.getModel().getItemWidth() / 5);
        list.getModel().setShowSetBtn(false);
        add(tabbedpane, JLayeredPane.DEFAULT_LAYER);

    }

    /**
     * Keeps the children in step with this pane's size. The waiting indicator gets the middle
     * ninth: for 900 by 600 it sits at (300, 200) with size 300 by 200. The tab pane fills the
     * whole area.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        waiting.setBounds(width / 3, height / 3, width / 3, height / 3);
        tabbedpane.setBounds(0, 0, width, height);
    }

    /**
     * Each new table is styled with the simple renderers (flag true) and receives every listener
     * registered so far.
     */
    private OIsListPane createTable() {

        OIsListPane table = new OIsListPane();
        // 修改表头
        changeTableHeader(table, true);
        // 给列表添加监听器
        tableAddListener(table);
        return table;
    }

    /**
     * The argument is not used; the content is always rebuilt from the model.
     */
    @Override
    public synchronized void loadData(Object obj) {
        changeDataShowPane();
    }

    /**
     * Old tables first stop loading thumbnails, then the tab pane and tableMap are emptied, and
     * colours for the current dimension are set before new tabs are made. On a semantic path a
     * single tab is built for node entry 4 and the add button is turned off. Otherwise one tab is
     * built per child of node entry 3 and a popup with the rename and delete labels is installed.
     * Finally the previously chosen label is reselected by display name.
     */
    private synchronized void changeDataShowPane() {
        // 停止缩略图的加载
        Iterator iter = tableMap.entrySet().iterator();
        OIsListPane isListPane = null;
        Map.Entry entry = null;
        // Stops thumbnail loading on every table being discarded, so none keeps loading for a tab
        // that clear() is about to remove.
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            isListPane = (OIsListPane)entry.getValue();
            isListPane.getModel().stopLoadThumbnail();
        }
        // Clearing tableMap together with the tab pane keeps the two matched, because each tab's
        // table is later found by its node id.
        tabbedpane.clear();
        tableMap.clear();
        changetabbedpaneUI();
        // 新的标签列表
        List<Percnode> labelList = model.getNodes().get(3).getChildren();
        // 新的数据列表
        Map<String, List<IsView>> isvs = model.getIsViews();

        String oldLabel = null;
        String oldLabelName = null;
        // Entry 4's id and display name are kept to restore the selection after the rebuild. If
        // entry 4 is absent, both stay null and the first tab is chosen.
        if (model.getNodes().get(4) != null) {
            oldLabel = model.getNodes().get(4).getId();
            oldLabelName = model.getNodes().get(4).getDispName();
        }

        if (PercNodeHelper.isSementicDimension(model.getPath())) {
            tabbedpane.getTablist().getModel().setHasAddBtn(false);
            // 不需要添加新的tab
            OIsListPane table = createTable();
            // The only tab on this path is keyed by entry 4's id and filled directly from that
            // id's views. Its BorderLayout lets the table follow the panel's size.
            tableMap.put(oldLabel, table);
            table.addIsList(isvs.get(oldLabel));
            JPanel pane = new JPanel();
            pane.setVisible(true);
            pane.setOpaque(false);
            pane.setLayout(new BorderLayout());
            pane.add(table, BorderLayout.CENTER);
            tabbedpane.addItem(oldLabel, model.getNodes().get(4).getDispName(),
                    pane);

        } else {
            tabbedpane.getTablist().getModel().setHasAddBtn(true);
            // One tab per child of entry 3, in list order; a child with no entry in the views map
            // gets an empty list.
            for (int i = 0; i < labelList.size(); i++) {
                Percnode label = labelList.get(i);
                String nodeid = label.getId();
                String labelname = label.getDispName();
                OIsListPane table = createTable();
                tableMap.put(nodeid, table);
                List<IsView> isViews = new ArrayList<IsView>();
                if (isvs.get(nodeid) != null) {
                    isViews = isvs.get(nodeid);
                }
                table.addIsList(isViews);
                JPanel pane = new JPanel();
                pane.setVisible(true);
                pane.setOpaque(false);
                // Here the panel has no layout manager, so the table is sized once from the
                // content panel's current size, minus the tab strip's bottom gap.
                pane.setLayout(null);
                pane.add(table);
                table.setBounds(
                        0,
                        0,
                        tabbedpane.getContentPanel().getWidth(),
                        tabbedpane.getContentPanel().getHeight()
                                - tabbedpane.getTablist().getModel()
                                .getBottomSpace());
                tabbedpane.addItem(label.getId(), labelname, pane);
            }
            // A new popup is built on every rebuild, and the same two label objects are added to
            // it each time.
            OPopupMenu menu = new OPopupMenu();
            menu.getModel().setBackgroundColor(
                    adapter.getLocalColor("LIFE_CARD_SELECTED_COLOR"));
            JPanel panel = new JPanel();
            panel.setOpaque(false);
            panel.setPreferredSize(new Dimension(adapter
                    .getLocalBaseSize("SETNODE_INNERPANEL_WIDTH"), adapter
                    .getLocalBaseSize("SETNODE_INNERPANEL_HEIGHT")));
            for (int i = 0; i < menus.size(); i++) {
                panel.add(menus.get(i));
            }
            menu.add(panel);
            tabbedpane.getTablist().setPopupMenu(menu);
        }

        /**
         * 列表选中
         */
        OTabbedList list = tabbedpane.getTablist();
        int index = 0;
        // Selection goes by display name, not id. If the name is no longer found, the index is
        // negative and falls back to 0, the first tab.
        if (oldLabel != null && oldLabelName != null) {
            index = list.getItemIndexBySname(oldLabelName);
            if (index < 0) {
                index = 0;
            }
        }
        list.setSelectedIndex(index);
    }

    /**
     * Picks tab fill and border colours for life, information-category or semantic paths. On any
     * other path all five stay null and are still passed to the tab model. The hover colour also
     * serves as the pressed colour.
     */
    private void changetabbedpaneUI() {
        // 设置悬浮、选中、默认的颜色
        String path = model.getPath();
        Color selectcolor = null;
        Color hovercolor = null;
        Color defaultcolor = null;
        Color defaultBorderColor = null;
        Color selectedBorderColor = null;
        if (PercNodeHelper.isLifeDimension(path)) { // 生活
            selectcolor = adapter.getLocalColor("LIFE_CARD_SELECTED_COLOR");
            hovercolor = adapter.getLocalColor("LIFE_CARD_HOVER_COLOR");
            defaultcolor = adapter.getLocalColor("LIFE_CARD_DEFAULT_COLOR");
            defaultBorderColor = new Color(145, 222, 194);
            selectedBorderColor = adapter
                    .getLocalColor("LIFE_CARD_SELECTED_BORDER_COLOR");
        } else if (PercNodeHelper.isInfoCatDimension(path)) { // 信息类
            selectcolor = adapter
                    .getLocalColor("INFORMATION_CARD_SELECTED_COLOR");
            hovercolor = adapter.getLocalColor("INFORMATION_CARD_HOVER_COLOR");
            defaultcolor = adapter
                    .getLocalColor("INFORMATION_CARD_DEFAULT_COLOR");
            defaultBorderColor = new Color(122, 184, 245);
            selectedBorderColor = adapter
                    .getLocalColor("INFORMATION_CARD_SELECTED_BORDER_COLOR");
        } else if (PercNodeHelper.isSementicDimension(path)) { // 语义
            selectcolor = adapter
                    .getLocalColor("SEMANTIC_CARD_SELECTED_COLOR");
            hovercolor = adapter.getLocalColor("SEMANTIC_CARD_HOVER_COLOR");
            defaultcolor = adapter.getLocalColor("SEMANTIC_CARD_DEFAULT_COLOR");
            defaultBorderColor = new Color(240, 193, 154);
            selectedBorderColor = adapter
                    .getLocalColor("SEMANTIC_CARD_SELECTED_BORDER_COLOR");
        }
        tabbedpane.getTablist().getModel()
                .setBorderColor(selectedBorderColor);
        tabbedpane.getTablist().getModel()
                .setNoSelectBorderColor(defaultBorderColor);
        tabbedpane.getTablist().getModel().setItemHoverBackColor(hovercolor);
        tabbedpane.getTablist().getModel()
                .setItemNoSelectedBackColor(defaultcolor);
        tabbedpane.getTablist().getModel()
                .setItemSelectedBackColor(selectcolor);
        tabbedpane.getTablist().getModel().setItemPressedBackColor(hovercolor);

    }

    /**
     * Appends at the end: the index -1 takes the append branch of the three-argument overload.
     */
    public void addItem(String id, String label) {
        addItem(id, label, -1);
    }

    /**
     * Adds a tab with its own table and selects it by label. It then loads the node for the
     * current time period and stores it as node entry 4, so getSelectedTable returns the new table
     * afterwards. An index below zero appends; otherwise the tab goes in at that position. An id
     * with no views gets an empty table.
     */
    public void addItem(String id, String label, int index) {
        // 添加一个列表
        OIsListPane table = createTable();
        // 给新的数据
        Map<String, List<IsView>> isvs = model.getIsViews();
        List<IsView> isViews = new ArrayList<IsView>();
        if (isvs.get(id) != null) {
            isViews = isvs.get(id);
        }
        table.addIsList(isViews);
        // If the id is already a key, the new table replaces the old one in tableMap.
        tableMap.put(id, table);
        JPanel pane = new JPanel();
        pane.setVisible(true);
        pane.setOpaque(false);
        pane.setLayout(new BorderLayout());
        pane.add(table, BorderLayout.CENTER);
        if (index < 0) {
            tabbedpane.addItem(id, label, pane);
        } else {
            tabbedpane.addItem(id, label, pane, index);
        }
        tabbedpane.selectItemBySname(label);

        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        Percnode node = OISEditorProcessor.getPercNode(tpid, id, false, false);
        // Entry 4 now names the new node, which both getSelectedTable and the next rebuild's
        // reselection read.
        model.getNodes().put(4, node);
    }

    /**
     * Closes the table, replaces its header renderer, cell renderers and view settings, then
     * reopens it. The header background follows the path's dimension and otherwise keeps the
     * renderer's default. flag true installs the Simple renderers and false the Long ones, under
     * the same four keys.
     */
    public void changeTableHeader(OIsListPane table, boolean flag) {
        String path = model.getPath();
        table.closeListPane();
        table.setOpaque(false);
        table.setShowFunctionIcon(false);
        IsListPaneModel panemodel = table.getModel();
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(85, 85, 85));
        // With a SPACING of 6, the header space is 9 and the text space 12.
        headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
        headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
        headerRender.setTextColor(Color.WHITE);

        if (PercNodeHelper.isLifeDimension(path)) { // 生活
            headerRender.setBgColor(new Color(15, 174, 132));
        } else if (PercNodeHelper.isInfoCatDimension(path)) { // 信息类
            headerRender.setBgColor(new Color(15, 148, 215));
        } else if (PercNodeHelper.isSementicDimension(path)) { // 语义
            headerRender.setBgColor(new Color(213, 145, 88));
        }
        panemodel.setTableHeaderCellRenderer(headerRender);

        if (flag) {
            IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
            detailCellRender.setDoubleRowAlph(0);
            detailCellRender.setSingleRowAlph(0.1f);
            panemodel.getCellRendererMap().put(0, detailCellRender);
            panemodel.getCellRendererMap().put(12,
                    new IsBigIconSimpleRenderer());
            panemodel.getCellRendererMap().put(11,
                    new IsMiddleSimpleRenderer());
            panemodel.getCellRendererMap().put(10,
                    new IsIconTablelCellRenderer());

            // 设置简单视图模版
            panemodel.setViewGroupType(102);
        } else {
            IsDetailLongRenderer detailCellRender = new IsDetailLongRenderer();
            detailCellRender.setDoubleRowAlph(0);
            detailCellRender.setSingleRowAlph(0.1f);
            panemodel.getCellRendererMap().put(0, detailCellRender);
            panemodel.getCellRendererMap().put(12, new IsBigIconLongRenderer());
            panemodel.getCellRendererMap().put(11, new IsMiddleLongRenderer());
            panemodel.getCellRendererMap().put(10,
                    new IsIconTablelCellRenderer());

            // 设置完整视图模版
            panemodel.setViewGroupType(100);

        }
        // Semantic paths get an explicit list of five columns, each a map holding the field name
        // under "name" and its localised header under "sname". Other paths use the model's layout
        // template instead.
        if (PercNodeHelper.isSementicDimension(path)) { // 语义不是使用布局方式
            // 设置每列信息
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            Map<String, String> colMap = new HashMap<String, String>();
            colMap.put("name", "localtitle");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_Localtitle"));
            list.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "createdtime");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_createdtime"));
            list.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "updatedtime");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_updatedtime"));
            list.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "dsize");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_dsize"));
            list.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "dformat");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_dformat"));
            list.add(colMap);

            // 设置列信息
            panemodel.setColumnList(list);
        } else {
            // 设置模板
            panemodel.setLayouttemplate(model.getLayouttpl());
        }
        // 设置缩略图
        panemodel.setCurrentViewType(12);

        // 打开列表
        table.openListPane();
        table.revalidate();
    }

    /**
     * 列表添加监听器
     */
    private void tableAddListener(OIsListPane table) {
        // Copies the listeners registered so far. The lists are not watched afterwards, so
        // listeners must be added before loadData or addItem creates tables.
        for (IsListViewListener listener : isListViewListeners) {
            table.addIsListViewListener(listener);
        }
        for (IsListPaneModelListener listener : isListPaneModelListeners) {
            table.addIsListPaneModelListener(listener);
        }
    }

    /**
     * Stored for tables created later; existing tables are unaffected.
     */
    public void addIsListViewListener(IsListViewListener listener) {
        this.isListViewListeners.add(listener);
    }

    public void addIsListPaneModelListener(IsListPaneModelListener listener) {
        this.isListPaneModelListeners.add(listener);
    }

    /**
     * Forwards the listener to the tab list. The menus check rebuilds the labels only if they are
     * missing.
     */
    public void addActionListener(ActionListener listener) {
        if (menus == null) {
            this.initMenus();
        }
        tabbedpane.getTablist().addActionListener(listener);
    }

    /**
     * Sends the command to each listener the tab list UI reports as an add listener, with this
     * pane as the source and event id 1. Nothing happens if that list is null.
     */
    public void fireActionListener(String actionCommand) {
        List<ActionListener> listeners = tabbedpane.getTablist().getUI()
                .getAddListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).actionPerformed(
                        new ActionEvent(this, 1,
                                actionCommand));
            }
        }
    }

    /**
     * Uses node entry 4's id as the key. When entry 4 is absent it looks up the empty string,
     * which returns null unless a table was stored under that key.
     */
    public OIsListPane getSelectedTable() {
        String nodeid = "";
        if (model.getNodes().get(4) != null) {
            nodeid = model.getNodes().get(4).getId();
        }
        return tableMap.get(nodeid);
    }

    /**
     * tableMap keys are the node ids used in changeDataShowPane and addItem, so the argument must
     * be one of those ids to find a table.
     */
    public OIsListPane getTableByLabelName(String labelName) {
        return tableMap.get(labelName);
    }

    public OTabbedPane getTabbedpane() {
        return tabbedpane;
    }

    /**
     * Returns the live map, so callers see the same map that each rebuild clears and refills.
     */
    public Map<String, OIsListPane> getTableMap() {
        return tableMap;
    }

    public OWaiting getWaiting() {
        return waiting;
    }

}
