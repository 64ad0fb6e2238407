/*
 * A layered Swing pane that shows TimeFlowIS items in a table view or an icon view, with a waiting
 * overlay and an error overlay stacked above. Callers change data, view type, grouping and
 * selection mode through the model, and the model reports these as IsListPaneModelEvent to
 * isListPaneChanged. That method creates views on demand, converts items into each view's own data
 * form, and sorts, regroups, shows or hides the views. Views live in viewList and are found by
 * exact class, and a new view is created only when no view of that class exists. Popup menus built
 * in openListPane send their commands back to actionPerformed.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * 事务列表面板
 */
public class OTimeFlowISListPane extends JLayeredPane implements ComponentListener,
	IsListPaneModelListener, IsListViewListener, ActionListener {

    // 面板数据模型
    private TimeFlowISListPaneModel model;
    // 面板控制器
    private TimeFlowISListPaneController controller;
    // 面板内视图
    private List<IListView> viewList;
    // 等待加载视图
    private OWaiting waiting;
    // 错误视图
    private JLabel error;
    // 空白区域菜单
    private OPopupMenu blankPopupMenu;
    // 显示空白区域菜单
    private boolean showBlankPopupMenu;
    // 内容区域菜单
    private OPopupMenu contentPopupMenu;
    // 显示内容区域菜单
    private boolean showContentPopupMenu;
    // 排序菜单
    private OPopupMenu sortPopupMenu;
    //视图选择菜单
    private OPopupMenu viewTypePopupMenu;
    //显示事务列表 的功能按钮
    private boolean showFunctionIcon;

    public OTimeFlowISListPane() {
	// Builds a fresh model for callers that don't supply one.
	this(new TimeFlowISListPaneModel());
    }

    public OTimeFlowISListPane(TimeFlowISListPaneModel model) {
	super();
	this.setOpaque(false);
	this.model = model;
	this.controller = new TimeFlowISListPaneController(this, model);
	// The pane registers before initComponents runs, so any model events raised by the changeView
	// and changeGroup calls at its end already reach isListPaneChanged.
	this.model.addIsListPaneModelListener(this);
	initComponents();
    }

    private void initComponents() {
	// 添加窗体监控
	addComponentListener(this);
	// 初始化视图
	viewList = new ArrayList<IListView>();
	// The waiting overlay is added at layer 200, the error label at 150 and the views at 100 (see
	// createViewByType). Because JLayeredPane paints higher layers on top, waiting covers error,
	// and error covers the list.
	waiting = new OWaiting(UIAdapterUtil.getInstance()
		.getLocalString("TimeFLow_OIsListPane_Tip_Wait"));
	waiting.setVisible(false);
	error = new JLabel(UIAdapterUtil.getInstance()
		.getLocalString("TimeFLow_OIsListPane_Tip_Error"));
	error.setHorizontalAlignment(JLabel.CENTER);
	error.setOpaque(true);
	error.setBackground(Color.WHITE);
	error.setVisible(false);
	// 空白区域菜单
	blankPopupMenu = new OPopupMenu();
	// Blank-area menus start disabled, so isListViewClicked shows nothing until
	// setShowBlankPopupMenu(true) is called.
	showBlankPopupMenu = false;
	// 内容区域菜单
	contentPopupMenu = new OPopupMenu();
	showContentPopupMenu = true;
	// 排序菜单
	sortPopupMenu = new OPopupMenu();
	//视图选择菜单
	viewTypePopupMenu = new OPopupMenu();
	add(waiting, new Integer(200));
	add(error, new Integer(150));
	showFunctionIcon = true;
	// Re-applies the model's stored view and group types rather than fixed defaults. The view
	// object itself is only built when a LISTVIEW_CHANGE event arrives.
	changeView(model.getCurrentViewType());
	changeGroup(model.getViewGroupType());
    }

    /**
     * 关闭事务列表面板
     */
    public void closeListPane() {
	// Resets the model and empties the menus, but the view objects stay in viewList, cleared and
	// hidden. openListPane can then rebuild their columns instead of creating new views.
	model.reSetModel();
	blankPopupMenu.removeAll();
	sortPopupMenu.removeAll();
	viewTypePopupMenu.removeAll();
	for (int i = 0; i < viewList.size(); i++) {
	    IListView view = viewList.get(i);
	    view.clearDatas();
	    view.clearStructure();
	    ((Component) view).setVisible(false);
	}
    }

    /**
     * 打开事务列表面板
     */
    public void openListPane() {
	showFunctionIcon = true;
	for (int i = 0; i < viewList.size(); i++) {
	    // Columns are rebuilt from the model's current column list before the view and group are
	    // re-applied, so sorting and grouping run against the new structure.
	    viewList.get(i).reBuildStructure(model.getColumnList());
	}
	changeView(model.getCurrentViewType());
	changeGroup(model.getViewGroupType());
	// The pane is passed as the ActionListener, so picks from these menus arrive in
	// actionPerformed as command strings.
	IsListPaneUtil.createBlankPopuMenu(blankPopupMenu, model.getSortKey(),
		model.getSortType(), model.getColumnList(), this);
	IsListPaneUtil.createSortPopuMenu(sortPopupMenu, model.getSortKey(), model
		.getSortType(), model.getColumnList(), this);
	IsListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu, this);
    }

    /**
     * 显示面板顶层视图,隐藏错误和等待视图
     */
    public void showLayer() {
	error.setVisible(false);
	waiting.setVisible(false);
    }

    /**
     * @return the model
     */
    public TimeFlowISListPaneModel getModel() {
	return model;
    }

    /**
     * @param model
     *            the model to set
     */
    public void setModel(TimeFlowISListPaneModel model) {
	// Moves this pane's registration from the old model to the new one so the old model's events
	// stop arriving. Existing views keep their current data; nothing is reloaded here.
	this.model.removeIsListPaneModelListener(this);
	this.model = model;
	this.controller.setModel(model);
	this.model.addIsListPaneModelListener(this);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
	super.setBounds(x, y, width, height);
	// Every layer is placed at the origin with the pane's full size. Views created later get the
	// same bounds in createViewByType.
	error.setBounds(0, 0, width, height);
	waiting.setBounds(0, 0, width, height);
	for (int i = 0; i < viewList.size(); i++) {
	    IListView view = viewList.get(i);
	    ((Component) view).setBounds(0, 0, width, height);
	}
    }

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
     * 添加事务列表视图点击事件监听器
     * 
     * @param listener 监听器
     */
    public void addIsListViewListener(IsListViewListener listener) {
	// The listener is also kept in the model so that views created later by createViewByType
	// receive it too, not just the views that exist now.
	model.addIsListViewListener(listener);
	for (int i = 0; i < viewList.size(); i++) {
	    viewList.get(i).addIsListViewListener(listener);
	}
    }

    /**
     * 移除事务列表视图点击事件监听器
     * 
     * @param listener
     */
    public void removeIsListViewListener(IsListViewListener listener) {
	model.removeIsListViewListener(listener);
	for (int i = 0; i < viewList.size(); i++) {
	    viewList.get(i).removeIsListViewListener(listener);
	}
    }

    /**
     * 添加监听模型改变事件监听器
     * 
     * @param l
     */
    public void addIsListPaneModelListener(IsListPaneModelListener l) {
	model.addIsListPaneModelListener(l);
    }

    /**
     * 移除监听模型改变事件监听器
     * 
     * @param l
     */
    public void removeIsListPaneModelListener(IsListPaneModelListener l) {
	model.removeIsListPaneModelListener(l);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void isListPaneChanged(IsListPaneModelEvent event) {
	// 新增事务列表
	if (event.getEventID() == IsListPaneModelEvent.ISVIEW_ADD) {
	    Object obj = event.getData();
	    for (int i = 0; i < viewList.size(); i++) {
		// Each view receives the item converted for its own kind, because a table and an icon view
		// hold different data forms.
		Object viewData = TimeFlowISConverter.convertToViewData(obj, viewList
			.get(i));
		viewList.get(i).addViewData(viewData);
	    }
	    // 更新事务列表
	} else if (event.getEventID() == IsListPaneModelEvent.ISVIEW_UPDATE) {
	    Object obj = event.getData();
	    TimeFlowIS isView = (TimeFlowIS) obj;
	    for (int i = 0; i < viewList.size(); i++) {
		Object viewData = TimeFlowISConverter.convertToViewData(obj, viewList
			.get(i));
		// The position is looked up separately in each view, since each view holds its own list.
		int index = TimeFlowISConverter.getIndexByTimeFlowIS(isView, viewList
			.get(i));
		viewList.get(i).updateViewData(viewData, index);
	    }
	    // 删除事务列表
	} else if (event.getEventID() == IsListPaneModelEvent.ISVIEW_DELETE) {
	    TimeFlowIS tfis = (TimeFlowIS) event.getData();
	    for (int i = 0; i < viewList.size(); i++) {
		int index = TimeFlowISConverter.getIndexByTimeFlowIS(tfis, viewList
			.get(i));
		viewList.get(i).deleteViewData(index);
	    }
	    // 改变视图
	} else if (event.getEventID() == IsListPaneModelEvent.LISTVIEW_CHANGE) {
	    // The event data carries the view type as text, for example "11" becomes 11. Type 0
	    // selects the table view; types 10 to 13 select the icon view.
	    int newType = Integer.valueOf(event.getData().toString());
	    IListView view = getViewByType(newType);
	    if (view == null) {
		view = createViewByType(newType);
	    }
	    installCellRenderer(newType, view);
	    if (view instanceof TableView) {
		TableView tableView = (TableView) view;
		// The view is sorted only when its own sort key or direction differs from the model's, so
		// switching to a view already in model order doesn't sort it again.
		if (!model.getSortKey().equals(tableView.getViewModel().getSortKey())
			|| model.getSortType() != tableView.getViewModel().getSortType()) {
		    tableView.sortView(model.getSortKey(), model.getSortType());
		}
	    } else if (view instanceof IconView) {
		IconView iconView = (IconView) view;
		if (!model.getSortKey().equals(iconView.getViewModel().getSortKey())
			|| model.getSortType() != iconView.getViewModel().getSortType()) {
		    iconView.sortView(model.getSortKey(), model.getSortType());
		}
		// One IconView serves every icon type from 10 to 13, so switching between icon sizes
		// changes that view's mode rather than creating another view.
		iconView.changeView(newType);
	    }
	    view.clearSelection();
	    // The previous view is found from the model's last type. When the old and new types are
	    // both icon types, this is the same IconView, which is hidden and then shown again below.
	    int lastViewType = model.getLastViewType();
	    IListView lastView = getViewByType(lastViewType);
	    if (lastView != null) {
		((Component) lastView).setVisible(false);
	    }
	    ((Component) view).setVisible(true);
	    // Raises the view above other components in its layer (100). The overlays at layers 150
	    // and 200 stay above it.
	    moveToFront((Component) view);
	    this.revalidate();
	    this.repaint();
	    // 修改分组
	} else if (event.getEventID() == IsListPaneModelEvent.LISTVIEW_GROUP) {
	    int groupType = Integer.valueOf(event.getData().toString());
	    // Grouping is applied to every view, visible or not. Each view is re-sorted with its own
	    // key and direction, and its table is told its data changed.
	    for (int i = 0; i < viewList.size(); i++) {
		if (viewList.get(i) instanceof TableView) {
		    TableView tableView = (TableView) viewList.get(i);
		    tableView.getViewModel().setViewGroupType(groupType);
		    tableView.sortView(tableView.getViewModel().getSortKey(), tableView
			    .getViewModel().getSortType());
		    tableView.getModel().fireTableDataChanged();
		} else if (viewList.get(i) instanceof IconView) {
		    IconView iconView = (IconView) viewList.get(i);
		    iconView.getViewModel().setViewGroupType(groupType);
		    iconView.sortView(iconView.getViewModel().getSortKey(), iconView
			    .getViewModel().getSortType());
		    iconView.getModel().fireTableDataChanged();
		    // Icon rows are measured again after regrouping, since the group layout can change
		    // their heights.
		    iconView.getTable().refreshRowHeight();
		}
	    }
	    // 单选-复选
	} else if (event.getEventID() == IsListPaneModelEvent.MULTIPLE_CHOOSE) {
	    // The event data is the text "true" or "false"; any other text parses as false, which
	    // means single choice.
	    boolean multi = Boolean.valueOf(event.getData().toString());
	    for (int i = 0; i < viewList.size(); i++) {
		viewList.get(i).setMultiChoose(multi);
	    }
	    // 添加事务列表
	} else if (event.getEventID() == IsListPaneModelEvent.DATA_RELOAD) {
	    Object obj = event.getData();
	    if (obj instanceof List) {
		// closeListPane resets the model, so the view type, sort direction, group type, renderers,
		// selection mode and function-icon flag are saved first, then restored after reopening.
		// The new items are added last, so they land in the restored setup.
		boolean savedShowFunctionIcon = showFunctionIcon;
		int viewType = model.getCurrentViewType();
		int sort = model.getSortType();
		int groupType = model.getViewGroupType();
		Map<Integer, TableCellRenderer> cellRendererMap = model.getCellRendererMap();
		boolean multiChoolse = model.isMultiChoose();
		this.closeListPane();
		this.openListPane();
		model.setCurrentViewType(viewType);
		model.setSortType(sort);
		model.setViewGroupType(groupType);
		model.setCellRendererMap(cellRendererMap);
		model.setMultiChoose(multiChoolse);
		this.setShowFunctionIcon(savedShowFunctionIcon);
		@SuppressWarnings("rawtypes")
		List<TimeFlowIS> data = (List) obj;
		// The items are copied into a new list, so the model receives a list separate from the
		// event's own list.
		List<TimeFlowIS> newData = new ArrayList<TimeFlowIS>();
		newData.addAll(data);
		this.addIsList(newData);
	    }
	}
    }

    /**
     * 创建指定视图类型
     * 
     * @param viewType 视图类型
     * @return IListView 事务列表视图
     */
    private IListView createViewByType(int viewType) {
	IListView view = null;
	// Type 0 builds a table that reports row sorting to the controller. Types 10 to 13 build the
	// icon view with the pane's current function-icon flag. Both take the model's group type.
	if (viewType == 0) {
	    view = new TableView(model.getColumnList());
	    view.setViewDataHandler(new TimeFlowISViewDataHandler());
	    ((TableView) view).addRowSorterListener(controller);
	    ((TableView) view).getViewModel().setViewGroupType(model.getViewGroupType());
	} else if (viewType >= 10
		&& viewType <= 13) {
	    view = new IconView(viewType, model.getColumnList());
	    view.setViewDataHandler(new TimeFlowISViewDataHandler());
	    ((IconView) view).setShowFunctionIcon(showFunctionIcon);
	    ((IconView) view).getViewModel().setViewGroupType(model.getViewGroupType());
	}
	if (view != null) {
	    ((Component) view).setBounds(0, 0, this.getWidth(), this.getHeight());
	    // Layer 100 places the view below the error and waiting overlays.
	    add((Component) view, new Integer(100));
	    viewList.add(view);
	}

	// The pane listens to the view itself, for popup clicks. Listeners already registered through
	// addIsListViewListener are copied from the model.
	view.addIsListViewListener(this);
	// 设置点击事件监听
	for (int i = 0; i < model.getListViewListenerList().size(); i++) {
	    view.addIsListViewListener(model.getListViewListenerList().get(i));
	}
	// Fills the new view with items the model already holds, so items loaded before the view
	// existed still appear. An empty list is not added.
	Object viewData = TimeFlowISConverter.convertToViewData(model.getDataList(), view);
	if (viewData != null && !((List) viewData).isEmpty()) {
	    view.addViewData(viewData);
	}
	view.setMultiChoose(model.isMultiChoose());
	return view;
    }

    public List<IListView> getViewList() {
	return viewList;
    }

    /**
     * 添加事务列表
     * 
     * @param tfis 事务列表
     */
    public void addTimeFlowIS(TimeFlowIS tfis) {
	model.addTimeFlowIS(tfis);
    }

    public void addIsList(List<TimeFlowIS> list) {
	model.addIsList(list);
    }

    /**
     * 更新事务列表
     * 
     * @param tfis 事务列表
     */
    public void updateTimeFlowIS(TimeFlowIS tfis) {
	model.updateTimeFlowIS(tfis);
    }

    /**
     * 删除事务列表
     * 
     * @param isid 事务列表id
     */
    public void deleteTimeFlowIS(String isid) {
	model.deleteTimeFlowIS(isid);
    }

    /**
     * 显示异常消息
     * 
     * @param msg
     */
    public void showErrorMsg(String msg) {
	// A null or empty message keeps the label's previous text and only shows the overlay.
	if (msg != null && !msg.isEmpty()) {
	    error.setText(msg);
	}
	error.setVisible(true);
	waiting.setVisible(false);
    }

    /**
     * 显示等待消息
     * 
     * @param msg
     */
    public void showWaitingMsg(String msg) {
	if (msg != null && !msg.isEmpty()) {
	    // As with showErrorMsg, a null or empty message keeps the previous tip.
	    waiting.getModel().setTips(msg);
	}
	waiting.setVisible(true);
	error.setVisible(false);
    }

    /**
     * 改变视图
     * 
     * @param viewType 视图类型
     */
    public void changeView(int viewType) {
	model.setCurrentViewType(viewType);
    }

    /**
     * 改变分组
     * 
     * @param groupType 分组类型
     */
    public void changeGroup(int groupType) {
	model.setViewGroupType(groupType);
    }

    /**
     * 设置单选-复选模式
     * 
     * @param multiple true 复选，false 单选
     */
    public void setMultiChoose(boolean multiple) {
	model.setMultiChoose(multiple);
    }

    /**
     * 获取当前列表视图
     * 
     * @return IListView
     */
    public IListView getCurrentView() {
	int curType = model.getCurrentViewType();
	// Maps the model's type to a view class: 0 gives the table, 10 to 13 give the icon view. Any
	// other type returns null, as does a class with no view built yet.
	if (curType == 0) {
	    return getViewByClass(TableView.class);
	} else if (curType >= 10
		&& curType <= 13) {
	    return getViewByClass(IconView.class);
	}
	return null;
    }

    /**
     * 根据类型获取视图
     * 
     * @param type
     * @return
     */
    public IListView getViewByType(int type) {
	if (type == 0) {
	    return getViewByClass(TableView.class);
	} else if (type >= 10 && type <= 13) {
	    IconView iconView = (IconView) getViewByClass(IconView.class);
	    return iconView;
	}
	return null;
    }

    private void installCellRenderer(int viewType, IListView view) {
	if (viewType == 0) {
	    Map<Integer, TableCellRenderer> cellMap = model.getCellRendererMap();
	    // The renderer map is keyed by view type. The table uses key 0, and the icon view uses the
	    // exact icon type, so each icon size can have its own renderer.
	    if (cellMap.get(viewType) != null) {
		((TableView) view).setCellRenderer(cellMap.get(viewType));
	    }
	    TableCellRenderer tableHeaderCellRenderer = model.getTableHeaderCellRenderer();
	    if (tableHeaderCellRenderer != null) {
		((TableView) view).setHeaderCellRenderer(tableHeaderCellRenderer);
	    }
	} else if (viewType >= 10
		&& viewType <= 13) {
	    Map<Integer, TableCellRenderer> cellMap = model.getCellRendererMap();
	    if (cellMap.get(viewType) != null) {
		((IconView) view).setCellRenderer(viewType, cellMap.get(viewType));
	    }
	}
    }

    /**
     * 根据指定的类获取视图
     * 
     * @param clazz
     * @return
     */
    private IListView getViewByClass(@SuppressWarnings("rawtypes") Class clazz) {
	for (int i = 0; i < viewList.size(); i++) {
	    // Matching is by exact class, so an instance of a subclass of TableView or IconView is not
	    // returned.
	    if (viewList.get(i).getClass().equals(clazz)) {
		return viewList.get(i);
	    }
	}
	return null;
    }

    /**
     * 获取当前显示的视图类型
     * 
     * @return
     */
    public int getCurrentViewType() {
	return model.getCurrentViewType();
    }

    /**
     * 获取空白区域菜单
     * 
     * @return OPopupMenu
     */
    public OPopupMenu getBlankPopupMenu() {
	return blankPopupMenu;
    }

    /**
     * 获取内容区域菜单
     * 
     * @return OPopupMenu
     */
    public OPopupMenu getContentPopupMenu() {
	return contentPopupMenu;
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
	// Only click events with IDs 20 to 25 are handled, and the menu opens only for popup type 200
	// while showBlankPopupMenu is on. Its position is the current view's screen location plus the
	// click point: a view at (300, 200) and a click at (15, 40) place the menu at (315, 240).
	if (event.getEventID() >= 20
		&& event.getEventID() <= 25) {
	    IListView view = (IListView) event.getSource();
	    if (view.getPopuMenuType() == 200 && showBlankPopupMenu) {
		Component comp = (Component) getCurrentView();
		blankPopupMenu.show(SwingUtilities.getWindowAncestor(comp), comp
			.getLocationOnScreen().x
			+ event.getMenuPoint().x, comp.getLocationOnScreen().y
			+ event.getMenuPoint().y);
	    }
	}
    }

    /**
     * 获取选中的 事务视图
     * 
     * @return List<TimeFlowIS>
     */
    public List<TimeFlowIS> getSelectedIsViews() {
	// Selection is read from the currently shown view and converted back to TimeFlowIS items. If
	// no view of the current type has been created, view is null here.
	IListView view = this.getCurrentView();
	List list = view.getSelectedItems();
	return TimeFlowISConverter.getIsListByViewData(list, view);
    }

    /**
     * @return the showBlankPopupMenu
     */
    public boolean isShowBlankPopupMenu() {
	return showBlankPopupMenu;
    }

    /**
     * @param showBlankPopupMenu
     *            the showBlankPopupMenu to set
     */
    public void setShowBlankPopupMenu(boolean showBlankPopupMenu) {
	this.showBlankPopupMenu = showBlankPopupMenu;
    }

    /**
     * @return the showContentPopupMenu
     */
    public boolean isShowContentPopupMenu() {
	return showContentPopupMenu;
    }

    /**
     * @param showContentPopupMenu
     *            the showContentPopupMenu to set
     */
    public void setShowContentPopupMenu(boolean showContentPopupMenu) {
	this.showContentPopupMenu = showContentPopupMenu;
    }

    /**
     * 是否显示事务列表的功能按钮
     * 
     * @param showFunctionIcon
     */
    public void setShowFunctionIcon(boolean showFunctionIcon) {
	this.showFunctionIcon = showFunctionIcon;
	// The flag is stored first, so an IconView created later picks it up in createViewByType.
	for (int i = 0; i < viewList.size(); i++) {
	    if (viewList.get(i) instanceof IconView) {
		((IconView) viewList.get(i)).setShowFunctionIcon(showFunctionIcon);
		// 只会有一个IconView，因此break
		break;
	    }
	}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// Menu commands map to view types: ICON_BIG to 12, ICON_MIDDLE to 11, and TABLE to 0.
	// changeView only updates the model, and the switch happens when the model's event arrives.
	if (e.getActionCommand().equals("ICON_BIG")) {
	    changeView(12);
	} else if (e.getActionCommand().equals("ICON_MIDDLE")) {
	    changeView(11);
	} else if (e.getActionCommand().equals("TABLE")) {
	    changeView(0);
	} else if (e.getActionCommand().contains("_ASC")
		|| e.getActionCommand().contains("_DESC")) {
	    String command = e.getActionCommand();
	    // The sort key is the text before the first underscore, and the direction comes from the
	    // suffix. For example, "NAME_DESC" gives key "NAME", sorted descending.
	    String sortKey = command.substring(0, command.indexOf("_"));
	    int sortType = command.contains("_ASC") ? IListView.SORT_ASCENDING
		    : IListView.SORT_DESCENDING;

	    model.setSortKey(sortKey);
	    model.setSortType(sortType);

	    // Every view is re-sorted, not just the visible one, so switching views later shows items
	    // already in model order.
	    for (int i = 0; i < viewList.size(); i++) {
		IListView view = viewList.get(i);
		if (view instanceof TableView) {
		    TableView tableView = (TableView) view;
		    if (!model.getSortKey().equals(tableView.getViewModel().getSortKey())
			    || model.getSortType() != tableView.getViewModel().getSortType()) {
			tableView.sortView(model.getSortKey(), model.getSortType());
		    }

		} else if (view instanceof IconView) {
		    IconView iconView = (IconView) view;
		    if (!model.getSortKey().equals(iconView.getViewModel().getSortKey())
			    || model.getSortType() != iconView.getViewModel().getSortType()) {
			iconView.sortView(model.getSortKey(), model.getSortType());

		    }
		}
	    }

	    // Updates the sort entries in both the blank-area menu and the sort menu so they show the
	    // new key and direction.
	    IsListPaneUtil.handleSortPopuMenuStatus(blankPopupMenu, model.getSortKey(),
		    model.getSortType());
	    IsListPaneUtil.handleSortPopuMenuStatus(sortPopupMenu, model.getSortKey(), model
		    .getSortType());
	}
    }

    /**
     * @return the sortPopupMenu
     */
    public OPopupMenu getSortPopupMenu() {
	return sortPopupMenu;
    }

    /**
     * @return the viewTypePopupMenu
     */
    public OPopupMenu getViewTypePopupMenu() {
	return viewTypePopupMenu;
    }

}
