/*
 * Layered Swing pane that shows a list of time-point nodes in either a table view or an icon view,
 * with data and settings held in a TimeFlowISListPaneModel. Public calls such as changeView,
 * changeGroup and addTimeFlowIS mostly just write to the model, while the views themselves are
 * changed in isListPaneChanged, which handles the model's numbered events for add, update, delete,
 * view switch, group switch, multi-select and full reload. Views are created only on a view switch
 * when no view of that class exists yet, and they stay in viewList across close and open. Sort and
 * view commands arrive in actionPerformed, and clicks on icon-view function marks become "anchor",
 * "share", "delete" or "open" ActionEvents for registered listeners.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * 部件说明：IS部件视图面板
 * <p/>
 * 组织架构：对外提供一个IsListPane，内部可根据需求配置分组及切换视图。
 * <p/>
 * IsListPane内实现的Listener需要对外提供可扩展，并不对外提供数据，提供对应接口供外部修改数据。
 * <p/>
 * 一、结构设计
 * <ul>
 *     <li>视图（1）Icon（2）Table</li>
 *     <li>分组</li>
 *     <li>排序</li>
 * </ul>
 * <p/>
 * 二、内部MVC实现
 * <ul>
 *     <li>Model层，管理数据（如IS数据及字段信息）和当前状态（如当前视图，当前分组）</li>
 *     <li>View层，管理组件，实现内部逻辑，对外提供实现接口及Listener</li>
 *     <li>Controller层，内部实现Listener监听，对Model中数据进行处理，控制视图的更新。</li>
 * </ul>
 * <p/>
 */
public class OTimeFlowISListPane extends JLayeredPane implements
        ComponentListener, IsListPaneModelListener, IsListViewListener,
        ActionListener, TimeFlowISListListener {

    /**
     * 模型
     */
    private TimeFlowISListPaneModel model;

    /**
     * 控制器
     */
    private TimeFlowISListPaneController controller;

    /**
     * View列表
     */
    private List<IListView> viewList;

    /**
     * 等待提示
     */
    private OWaiting waiting;

    /**
     * 错误提示
     */
    private JLabel error;

    /**
     * 空白处右键菜单
     */
    private OPopupMenu blankPopupMenu;

    /**
     * 空白处右键菜单是否显示
     */
    private boolean showBlankPopupMenu;

    /**
     * 记录右键菜单，作为部件对外的右键菜单
     */
    private OPopupMenu contentPopupMenu;

    /**
     * 是否显示右键菜单
     */
    private boolean showContentPopupMenu;

    /**
     * 排序右键菜单
     */
    private OPopupMenu sortPopupMenu;

    /**
     * 视图切换右键菜单
     */
    private OPopupMenu viewTypePopupMenu;

    /**
     * 是否显示功能菜单
     */
    private boolean showFunctionIcon;

    /**
     * 功能点展示类型- [0-时点pane;1-发起时点pane;2-参与时点pane]
     */
    private int fuctionType;

    /**
     * 活动监视器列表
     */
    private List<ActionListener> actionListeners;

    /**
     * 等待标志（用于加载锚标时的等待）
     */
    private boolean wait;

    public OTimeFlowISListPane() {
        // Uses a fresh model and function type 0, the type under which TimeFlowISListClicked
        // allows anchor, share and delete.
        this(new TimeFlowISListPaneModel(), 0);
    }

    public OTimeFlowISListPane(TimeFlowISListPaneModel model, int type) {
        setOpaque(false);
        this.fuctionType = type;
        actionListeners = new ArrayList<ActionListener>();
        this.model = model;
        // The controller gets both pane and model; it is also attached as row-sorter listener to
        // the table view when createViewByType builds it.
        controller = new TimeFlowISListPaneController(this, model);
        this.model.addIsListPaneModelListener(this);
        this.addComponentListener(this);
        // initComponents runs after the pane is listening to the model, and it creates viewList
        // before calling changeView, so any model event handled during setup finds the list.
        initComponents();
    }

    /**
     * 部件组装
     */
    private void initComponents() {

        viewList = new ArrayList<IListView>();
        // The waiting indicator and the error label both cover the whole pane and start hidden;
        // showWaitingMsg and showErrorMsg each show one and hide the other.
        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString(
                "TimeFLow_OIsListPane_Tip_Wait")); //加载信息稍后....
        waiting.setVisible(false);

        error = new JLabel(UIAdapterUtil.getInstance().getLocalString(
                "TimeFLow_OIsListPane_Tip_Error"));
        error.setHorizontalAlignment(SwingConstants.CENTER);
        error.setOpaque(true);
        error.setBackground(Color.WHITE);
        error.setVisible(false);

        blankPopupMenu = new OPopupMenu();
        // The blank-area menu is off by default while the content-menu flag starts on; both can be
        // changed through their setters.
        showBlankPopupMenu = false;

        contentPopupMenu = new OPopupMenu();
        showContentPopupMenu = true;
        sortPopupMenu = new OPopupMenu();
        viewTypePopupMenu = new OPopupMenu();

        // Layer numbers set stacking: views are added at 100 in createViewByType, so the error
        // label at 150 covers them and the waiting indicator at 200 covers everything.
        add(waiting, new Integer(200));
        add(error, new Integer(150));

        showFunctionIcon = false;
        // No view exists yet at this point; createViewByType is only reached from the view-switch
        // branch of isListPaneChanged.
        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());
    }

    /**
     * 关闭
     */
    public void closeListPane() {
        //重置模型
        model.reSetModel();
        //清空菜单
        blankPopupMenu.removeAll();
        // Only the blank, sort and view-type menus are emptied; openListPane fills them again from
        // the model's sort key, sort type and columns.
        sortPopupMenu.removeAll();
        viewTypePopupMenu.removeAll();
        //清空数据不可见
        for (int i = 0; i < viewList.size(); i++) {
            // Views are emptied and hidden but kept in viewList, so openListPane reuses them by
            // rebuilding their structure instead of creating new ones.
            IListView v = viewList.get(i);
            //清空
            v.clearDatas();
            v.clearStructure();
            ((Component) v).setVisible(false);
        }
    }

    /**
     * 打开
     */
    public void openListPane() {
        // The flag is reset without being pushed to the views; the reload branch of
        // isListPaneChanged puts the earlier value back through setShowFunctionIcon.
        showFunctionIcon = false;
        //刷新结构
        for (int i = 0; i < viewList.size(); i++) {
            //重新构建结构
            viewList.get(i).reBuildStructure(model.getColumnList());
        }
        //刷新数据
        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());
        //生成全部右键菜单
        IsListPaneUtil.createBlankPopuMenu(blankPopupMenu, model.getSortKey(),
                model.getSortType(), model.getColumnList(), this);

        IsListPaneUtil.createSortPopuMenu(sortPopupMenu, model.getSortKey(),
                model.getSortType(), model.getColumnList(), this);

        IsListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu, this);

    }

    /**
     * 获取model
     *
     * @return
     */
    public TimeFlowISListPaneModel getModel() {
        return model;
    }

    /**
     * 设置model
     *
     * @param model
     */
    public void setModel(TimeFlowISListPaneModel model) {
        this.model = model;
    }

    /**
     * 大小改变，更新子组件大小
     */
    public void setBounds(int x, int y, int width, int height) {
        // Every existing child (error label, waiting indicator, each view) is stretched to the
        // full pane size; views created later get the current size in createViewByType.
        super.setBounds(x, y, width, height);
        error.setBounds(0, 0, width, height);
        waiting.setBounds(0, 0, width, height);
        //刷新所有View
        for (int i = 0; i < viewList.size(); i++) {
            IListView v = viewList.get(i);
            ((Component) v).setBounds(0, 0, width, height);
        }
    }

    /**
     * The pane registers itself as its own component listener, but all four callbacks are empty;
     * child sizing is done in setBounds instead.
     */
    @Override
    public void componentResized(ComponentEvent e) {

    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

    /**
     * Dispatches model events by ID: 0 add, 1 update, 2 delete, 3 view switch, 4 group switch, 6
     * multi-select, 7 full reload; any other ID is ignored. Data events are applied to every
     * created view, visible or not.
     */
    @Override
    public void isListPaneChanged(IsListPaneModelEvent event) {
        // 新增
        if (event.getEventID() == 0) {
            Object obj = event.getData();
            for (int i = 0; i < viewList.size(); i++) {
                // Each view receives the node in its own data form, because convertToViewData
                // takes the target view as an argument.
                Object viewData = TimeFlowISConverter.convertToViewData(obj,
                        viewList.get(i));
                viewList.get(i).addViewData(viewData);
            }
        } else if (event.getEventID() == 1) {
            Object obj = event.getData();
            TimeFlowISNode isView = (TimeFlowISNode) obj;
            for (int i = 0; i < viewList.size(); i++) {
                // 先转换，再更新
                Object viewData = TimeFlowISConverter.convertToViewData(obj,
                        viewList.get(i));
                // The row index is looked up separately in each view, since the table and icon
                // views keep their own sort and may order rows differently.
                int index = TimeFlowISConverter.getIndexByTimeFlowIS(isView,viewList.get(i));
                viewList.get(i).updateViewData(viewData, index);
            }
        } else if (event.getEventID() == 2) {
            TimeFlowISNode tfis = (TimeFlowISNode) event.getData();
            for (int i = 0; i < viewList.size(); i++) {
                int index = TimeFlowISConverter.getIndexByTimeFlowIS(tfis, viewList.get(i));
                viewList.get(i).deleteViewData(index);
            }

        } else if (event.getEventID() == 3) {
            // 切换视图
            int newType = Integer.valueOf(event.getData().toString());
            // Types 10 to 13 all resolve to the single TimeFlowISIconView, so switching between
            // icon sizes reuses that view and only calls changeView on it below.
            IListView view = getViewByType(newType);
            // 判断新视图是否存在
            if (view == null) {
                // 不存在，创建新的视图
                view = createViewByType(newType);
            }
            // Renderers are reinstalled on every switch, so a renderer placed in the model's map
            // after the view was built still takes effect.
            installCellRenderer(newType, view);
            // Re-sorting is skipped when the view already uses the model's key and type; a view
            // that missed a sort change while hidden is brought in line here.
            if (view instanceof TableView) {
                // 按一定的字段排序
                TableView tableView = (TableView) view;
                // 判断Model与View中的排序字段和排序类型是否一致，只有不一致才进行重新排序
                if (!model.getSortKey().equals(
                        tableView.getViewModel().getSortKey())
                        || model.getSortType() != tableView.getViewModel()
                        .getSortType()) {
                    tableView.sortView(model.getSortKey(),
                            model.getSortType());
                }
            } else if (view instanceof IconView) {
                IconView iconView = (IconView) view;
                // 判断Model与View中的排序字段和排序类型是否一致，只有不一致才进行重新排序
                if (!model.getSortKey().equals(
                        iconView.getViewModel().getSortKey())
                        || model.getSortType() != iconView.getViewModel()
                        .getSortType()) {
                    iconView.sortView(model.getSortKey(), model.getSortType());
                }
                // 恢复图标大小和间距
                iconView.changeView(newType);
            }
            // 清空所有选择
            view.clearSelection();

            // The previous view is hidden before the new one is shown, which matters when both are
            // the same icon view, e.g. 11 to 12: the later setVisible(true) leaves it visible.
            int lastViewType = model.getLastViewType();
            IListView lastView = getViewByType(lastViewType);
            if (lastView != null) {
                ((Component) lastView).setVisible(false);
            }
            ((Component) view).setVisible(true);
            //显示上层
            moveToFront((Component) view);
            revalidate();
            repaint();
        } else if (event.getEventID() == 4) {
            // 切换分组
            int groupType = Integer.valueOf(event.getData().toString());
            // 切换分组需要重新排序,该操作只能在各个子View中进行处理
            for (int i = 0; i < viewList.size(); i++) {
                // Only the group type changes; each view is re-sorted with its own current key and
                // type, so the rows are regrouped without changing the sort.
                if (viewList.get(i) instanceof TableView) {
                    // 按一定的字段排序
                    TableView tableView = (TableView) viewList.get(i);
                    // 修改分组
                    tableView.getViewModel().setViewGroupType(groupType);
                    tableView.sortView(tableView.getViewModel().getSortKey(),
                            tableView.getViewModel().getSortType());
                    // 刷新，让数据渲染正确生效
                    tableView.getModel().fireTableDataChanged();
                } else if (viewList.get(i) instanceof IconView) {
                    IconView iconView = (IconView) viewList.get(i);
                    // 修改分组
                    iconView.getViewModel().setViewGroupType(groupType);
                    iconView.sortView(iconView.getViewModel().getSortKey(),
                            iconView.getViewModel().getSortType());
                    // 刷新，让数据渲染正确生效
                    iconView.getModel().fireTableDataChanged();
                    // 修改行高(刷新渲染时不会自动调整行高)
                    iconView.getTable().refreshRowHeight();
                }
            }
        } else if (event.getEventID() == 6) {
            // Boolean.valueOf gives true only for the text "true" in any letter case, so any other
            // data turns multi-select off in every view.
            boolean multi = Boolean.valueOf(event.getData().toString());
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).setMultiChoose(multi);
            }
        } else if (event.getEventID() == 7) {
            //渲染初始化数据
            Object obj = event.getData();
            if (obj instanceof List<?>) {
                // The current view type, sort type, group type, renderer map and multi-select
                // setting are saved before closeListPane calls model.reSetModel, then written back
                // so the reload keeps them.
                boolean flag = this.showFunctionIcon;
                int viewType = model.getCurrentViewType();
                int sort = model.getSortType();
                int groupType = model.getViewGroupType();
                Map<Integer, TableCellRenderer> cellRendererMap = model
                        .getCellRendererMap();
                boolean multiChoolse = model.isMultiChoose();
                // 关闭
                closeListPane();
                // 打开
                openListPane();
                // 重新打开后恢复原始选项
                model.setCurrentViewType(viewType);
                model.setSortType(sort);
                model.setViewGroupType(groupType);
                model.setCellRendererMap(cellRendererMap);
                model.setMultiChoose(multiChoolse);
                setShowFunctionIcon(flag);
                // The received list is copied into a new list before addIsList, so the model is
                // handed a different list object from the one in the event.
                List<TimeFlowISNode> data = (List<TimeFlowISNode>) obj;
                List<TimeFlowISNode> newData = new ArrayList<TimeFlowISNode>();
                newData.addAll(data);
                addIsList(newData);
            }
        }
    }

    /**
     * 根据不同的视图类型进行不同类型的View初始化
     *
     * @param viewType
     * @return
     */
    private IListView createViewByType(int viewType) {
        // Builds a view only for type 0 (table) or 10 to 13 (icons), adds it at layer 100, and
        // fills it with the data the model already holds.
        IListView view = null;
        if (viewType == 0) {
            // 构造instance
            view = new TableView(model.getColumnList());

            // 设置Handler类
            view.setViewDataHandler(new TimeFlowISViewDataHandler());
            // 排序Listener
            ((TableView) view).addRowSorterListener(controller);

            // 设置分组
            ((TableView) view).getViewModel().setViewGroupType(
                    model.getViewGroupType());

        } else if (viewType >= 10
                && viewType <= 13) {

            // The icon width stored under key 12, the type that ICON_BIG selects in
            // actionPerformed, is taken from the model's cell width.
            view = new TimeFlowISIconView(viewType, model.getColumnList(),
                    fuctionType);
            // 设置默认的图标大小
            ((TimeFlowISIconView) view).getIconCellWidthMap().put(
                    12,
                    model.getCellWidth());
            IconTable icontable = ((TimeFlowISIconView) view).getTable();
            icontable.setRowMargin(TimeFlowISListUtil.margin);
            // 设置Handler类
            view.setViewDataHandler(new TimeFlowISViewDataHandler());

            // 设置IconView是否显示功能图标
            ((TimeFlowISIconView) view).setShowFunctionIcon(showFunctionIcon);
            // 设置分组
            ((TimeFlowISIconView) view).getViewModel().setViewGroupType(
                    model.getViewGroupType());
            ((TimeFlowISIconView) view).addTimeFlowISListListener(this);
        }
        // The new view is given the pane's current bounds because setBounds only resizes views
        // that already exist.
        if (view != null) {
            ((Component) view).setBounds(0, 0, getWidth(), getHeight());
            add((Component) view, new Integer(100));
            viewList.add(view);
        }
        // 添加view侦听器
        view.addIsListViewListener(this);
        // 添加数据
        Object viewData = TimeFlowISConverter.convertToViewData(model
                .getDataList(), view);
        // Data is added only when the converted list is non-null and non-empty, so an empty model
        // leaves the new view untouched.
        if (viewData != null && !((List<?>) viewData).isEmpty()) {
            view.addViewData(viewData);
        }
        // Multi-select is copied from the model, because an earlier event 6 reached only the views
        // that existed at that time.
        view.setMultiChoose(model.isMultiChoose());
        return view;
    }

    public List<IListView> getViewList() {
        return viewList;
    }

    /**
     * 新增一个新的时点对象
     *
     * @param tfis
     */
    public void addTimeFlowIS(TimeFlowISNode tfis) {
        model.addTimeFlowIS(tfis);
    }

    /**
     * 新增一个时点列表
     *
     * @param list
     */
    public void addIsList(List<TimeFlowISNode> list) {
        model.addIsList(list);
        // Receiving a list ends any anchor wait: wait is cleared and the cursor reset, so press
        // and release events change the cursor again.
        wait = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * 更新一个时点对像
     *
     * @param tfis
     */
    public void updateTimeFlowIS(TimeFlowISNode tfis) {
        model.updateTimeFlowIS(tfis);
    }

    /**
     * 删除一个时点对象
     *
     * @param isid
     */
    public void deleteTimeFlowIS(String isid) {
        model.deleteTimeFlowIS(isid);
    }

    /**
     * 显示错误提示
     *
     * @param msg
     */
    public void showErrorMsg(String msg) {
        // A null or empty message keeps the label's current text, which starts as the localized
        // error tip; showing the error hides the waiting indicator.
        if (msg != null && !msg.isEmpty()) {
            error.setText(msg);
        }
        error.setVisible(true);
        waiting.setVisible(false);
    }

    /**
     * 显示等待提示
     *
     * @param msg
     */
    public void showWaitingMsg(String msg) {
        // Same rule as showErrorMsg: a null or empty message keeps the current tip, and the error
        // label is hidden.
        if (msg != null && !msg.isEmpty()) {
            waiting.getModel().setTips(msg);
        }
        waiting.setVisible(true);
        error.setVisible(false);
    }

    /**
     * 改变视图
     *
     * @param viewType
     */
    public void changeView(int viewType) {
        // Only the model is written here; views are switched by the event-3 branch of
        // isListPaneChanged.
        model.setCurrentViewType(viewType);
    }

    /**
     * 改变分组
     *
     * @param groupType
     */
    public void changeGroup(int groupType) {
        model.setViewGroupType(groupType);
    }

    /**
     * 是否多选
     *
     * @param multiple
     */
    public void setMultiChoose(boolean multiple) {
        model.setMultiChoose(multiple);
    }

    /**
     * 获取当前View
     *
     * @return
     */
    public IListView getCurrentView() {
        // Maps the current type by exact class: 0 gives the TableView, 10 to 13 the
        // TimeFlowISIconView, and any other type, or a view not yet created, gives null.
        int curType = model.getCurrentViewType();
        if (curType == 0) {
            // 获取TableView
            return getViewByClass(TableView.class);
        } else if (curType >= 10
                && curType <= 13) {
            // 获取IconView
            return getViewByClass(TimeFlowISIconView.class);
        } else {
            return null;
        }
    }

    /**
     * 根据类型获取视图对象
     *
     * @param type
     * @return
     */
    public IListView getViewByType(int type) {
        // Same mapping as getCurrentView but for any type; isListPaneChanged treats a null result
        // as the signal to create the view.
        if (type == 0) {
            // 获取TableView
            return getViewByClass(TableView.class);
        } else if (type >= 10
                && type <= 13) {
            // 获取IconView
            TimeFlowISIconView iconView = (TimeFlowISIconView) getViewByClass(TimeFlowISIconView.class);
            return iconView;
        } else {
            return null;
        }
    }

    /**
     * 为view对象安装Cell
     *
     * @param viewType
     * @param view
     */
    private void installCellRenderer(int viewType, IListView view) {
        // Cell renderers come from the model map keyed by view type, and a missing entry leaves
        // the view's current renderer in place; the header renderer applies only to the table.
        if (viewType == 0) {
            Map<Integer, TableCellRenderer> cellMap = model.getCellRendererMap();
            // 设置平台IS列表默认TableRenderer
            if (cellMap.get(viewType) != null) {
                ((TableView) view).setCellRenderer(cellMap.get(viewType));
            }
            // 设置平台IS列表默认Table Header Renderer
            TableCellRenderer tableHeaderCellRenderer = model
                    .getTableHeaderCellRenderer();
            if (tableHeaderCellRenderer != null) {
                ((TableView) view).setHeaderCellRenderer(tableHeaderCellRenderer);
            }
        } else if (viewType >= 10
                && viewType <= 13) {
            Map<Integer, TableCellRenderer> cellMap = model.getCellRendererMap();
            // 设置平台默认TableRenderer
            if (cellMap.get(viewType) != null) {
                ((IconView) view).setCellRenderer(viewType, cellMap.get(viewType));
            }
        }
    }

    /**
     * 根据class名称获取对应的view
     *
     * @param clazz
     * @return
     */
    private IListView getViewByClass(Class clazz) {
        for (int i = 0; i < viewList.size(); i++) {
            // Matching uses getClass().equals, so an instance of a subclass does not match; asking
            // for TableView.class finds only plain TableView objects.
            if (viewList.get(i).getClass().equals(clazz)) {
                return viewList.get(i);
            }
        }
        return null;
    }

    /**
     * 获取当前视图Type
     *
     * @return
     */
    public int getCurrentViewType() {
        return model.getCurrentViewType();
    }

    /**
     * 获取表空白处右键菜单
     *
     * @return
     */
    public OPopupMenu getBlankPopupMenu() {
        return blankPopupMenu;
    }

    /**
     * 获取内容处右键菜单
     *
     * @return
     */
    public OPopupMenu getContentPopupMenu() {
        return contentPopupMenu;
    }

    /**
     * IsListView对应的菜单
     */
    public void isListViewClicked(IsListViewEvent event) {
        // 空白处右键菜单
        if (event.getEventID() >= 20
                && event.getEventID() <= 25) {
            // Only events 20 to 25 from a view whose popup type is 200 are handled, and the menu
            // is shown only while showBlankPopupMenu is on.
            IListView view = (IListView) event.getSource();
            if (view.getPopuMenuType() == 200) {
                if (showBlankPopupMenu) {
                    Component comp = (Component) getCurrentView();
                    // The menu position adds the event point to the current view's screen
                    // location: a view at (100, 50) with point (30, 40) gives (130, 90).
                    blankPopupMenu.show(SwingUtilities
                            .getWindowAncestor(comp), comp
                            .getLocationOnScreen().x
                            + event.getMenuPoint().x, comp
                            .getLocationOnScreen().y
                            + event.getMenuPoint().y);
                }
            }
        }

    }

    public List<TimeFlowISNode> getSelectedIsViews() {
        // The selection is read from the current view and turned back into nodes with that same
        // view's conversion.
        IListView view = getCurrentView();
        List list = view.getSelectedItems();
        List<TimeFlowISNode> isList = TimeFlowISConverter.getIsListByViewData(
                list, view);
        return isList;
    }

    /**
     * 空白处右键弹出菜单是否显示
     *
     * @return
     */
    public boolean isShowBlankPopupMenu() {
        return showBlankPopupMenu;
    }

    /**
     * 设置空白处右键弹出菜单是否显示
     *
     * @param showBlankPopupMenu
     */
    public void setShowBlankPopupMenu(boolean showBlankPopupMenu) {
        this.showBlankPopupMenu = showBlankPopupMenu;
    }

    /**
     * 内容处右键弹出菜单是否显示
     *
     * @return
     */
    public boolean isShowContentPopupMenu() {
        return showContentPopupMenu;
    }

    /**
     * 设置内容处右键弹出菜单是否显示
     *
     * @param showContentPopupMenu
     */
    public void setShowContentPopupMenu(boolean showContentPopupMenu) {
        this.showContentPopupMenu = showContentPopupMenu;
    }

    public void setShowFunctionIcon(boolean showFunctionIcon) {
        this.showFunctionIcon = showFunctionIcon;
        //判断View是否为IconView
        for (int i = 0; i < viewList.size(); i++) {
            // Only the first IconView in viewList gets the flag, which covers the single icon view
            // that createViewByType builds; a view built later reads showFunctionIcon itself.
            if (viewList.get(i) instanceof IconView) {
                ((IconView) viewList.get(i))
                        .setShowFunctionIcon(showFunctionIcon);
                break;
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ICON_BIG")) {
            changeView(12);
        } else if (e.getActionCommand().equals(
                "ICON_MIDDLE")) {
            changeView(11);
        } else if (e.getActionCommand().equals("TABLE")) {
            // 表格模式
            changeView(0);
        } else if (e.getActionCommand().contains(
                "_ASC")
                || e.getActionCommand().contains(
                "_DESC")) {
            // The key is the text before the first underscore and the type is 300 for ascending,
            // 301 otherwise. For example, "TIME_DESC" gives key "TIME" and type 301, since it does
            // not contain "_ASC".
            String command = e.getActionCommand();
            String sortKey = command.substring(0, command.indexOf("_"));
            int sortType = command.contains("_ASC") ? 300
                    : 301;
            // 重新设置sortKey和sortType
            model.setSortKey(sortKey);
            model.setSortType(sortType);
            // 刷新排序
            for (int i = 0; i < viewList.size(); i++) {
                IListView view = viewList.get(i);
                if (view instanceof TableView) {
                    TableView tableView = (TableView) view;
                    // 判断Model与View中的排序字段和排序类型是否一致，只有不一致才进行重新排序
                    if (!model.getSortKey().equals(
                            tableView.getViewModel().getSortKey())
                            || model.getSortType() != tableView
                            .getViewModel().getSortType()) {
                        tableView
                                .sortView(model.getSortKey(), model.getSortType());
                    }
                } else if (view instanceof IconView) {
                    IconView iconView = (IconView) view;
                    // 判断Model与View中的排序字段和排序类型是否一致，只有不一致才进行重新排序
                    if (!model.getSortKey().equals(
                            iconView.getViewModel().getSortKey())
                            || model.getSortType() != iconView.getViewModel()
                            .getSortType()) {
                        iconView.sortView(model.getSortKey(), model.getSortType());
                    }
                }
            }
            // Handle Sort Menu Status
            IsListPaneUtil.handleSortPopuMenuStatus(blankPopupMenu,
                    model.getSortKey(), model.getSortType());
            IsListPaneUtil.handleSortPopuMenuStatus(sortPopupMenu,
                    model.getSortKey(), model.getSortType());
        }
    }

    public OPopupMenu getSortPopupMenu() {
        return sortPopupMenu;
    }

    public OPopupMenu getViewTypePopupMenu() {
        return viewTypePopupMenu;
    }

    /**
     * 注册活动监视器
     */
    public void addActionListener(ActionListener l) {
        // An ArrayList keeps duplicates, so a listener added twice is called twice, and
        // removeActionListener takes out only one occurrence.
        actionListeners.add(l);
    }

    /**
     * 移除活动监视器
     */
    public void removeActionListener(ActionListener l) {
        actionListeners.remove(l);
    }

    /**
     * 激活活动事件
     *
     * @param e
     */
    public void fireActionEvent(ActionEvent e) {
        // Listeners run in registration order on the calling thread; the event source is the
        // clicked node.
        for (ActionListener l : actionListeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * 时点列表视图监视器回调
     */
    public void TimeFlowISListClicked(TimeFlowISListEvent event) {
        // Press (26) and release (27) switch between the hand and default cursors only while no
        // anchor request is pending, so the wait cursor stays until addIsList clears wait.
        if (event.getEventID() == 26) {
            //按下
            if (!wait) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

        } else if (event.getEventID() == 27) {
            //释放
            if (!wait) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

        } else if (event.getEventID() == 3 || event.getEventID() == 0) {
            //点击功能图标或打开
            Point p = event.getPoint();
            // Actions are tried in the order anchor, share, delete, open, and the first match
            // wins. fuctionType limits them: anchor for 0 and 1, share for 0 only, delete for 0
            // and 2. Event 0 with no hit fires nothing; only event 3 falls back to "open".
            Object data = event.getViewData().getBusinessData();
            if (data instanceof TimeFlowISNode) {
                TimeFlowISNode tfNode = (TimeFlowISNode) data;
                // Anchor needs the point on the mark area and a node that allows anchoring; it
                // sets wait so the wait cursor holds until the next addIsList.
                if (TimeFlowISListUtil.isMarkContainedAtPoint(p)
                        && TimeFlowISListUtil.anchorEnable(tfNode)
                        && ((fuctionType == 1) || (fuctionType == 0))) {
                    //可锚标,等待
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    wait = true;
                    fireActionEvent(new ActionEvent(tfNode, event
                            .getEventID(), "anchor"));
                } else if (TimeFlowISListUtil.isShareContainedAtPoint(p)
                        && TimeFlowISListUtil.shareEnable(tfNode)
                        && (fuctionType == 0)) {
                    //可分享：只有《所有》列表上可以分享
                    fireActionEvent(new ActionEvent(tfNode, event
                            .getEventID(), "share"));
                } else if (TimeFlowISListUtil.isDeleteContainedAtPoint(p)
                        && ((fuctionType == 2) || (fuctionType == 0))) {
                    //可删除
                    fireActionEvent(new ActionEvent(tfNode, event
                            .getEventID(), "delete"));
                } else if (event.getEventID() == 3) {
                    //默认
                    fireActionEvent(new ActionEvent(tfNode, event
                            .getEventID(), "open"));
                }
            }
        }
    }
}
