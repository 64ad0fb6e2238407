/*
 * Shows contacts in a layered Swing pane, either as a table view (type 0) or as an icon view
 * (types 10 to 13), driven by a ContactsListPaneModel. Public mutators such as addItem,
 * changeView, changeGroup and setMultiChoose only forward to the model. The model then reports
 * back through contactListPaneChanged, which converts the data separately for each view in
 * viewList and pushes it in. A view is created when a LISTVIEW_CHANGE event names a type that has
 * no view yet. Selected ids are read before a view switch or an icon re-sort and restored
 * afterwards, so the selection survives. The popup menus are built by ContactsListPaneUtil with
 * this pane as their ActionListener, so menu commands arrive in actionPerformed.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.controller.ContactsListPaneController;
import com.dordenia.app.contacts.view.list.event.ContactsListPaneModelEvent;
import com.dordenia.app.contacts.view.list.event.ContactsListPaneModelListener;
import com.dordenia.app.contacts.view.list.model.ContactsIconTableSorter;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.app.contacts.view.list.model.ContactsViewConverter;
import com.dordenia.app.contacts.view.list.model.ContactsViewDataHandler;
import com.dordenia.app.contacts.view.list.util.ContactsListPaneUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Listens to its own model, to clicks from its views and to its menu actions. All four icon types
 * share one ContactsIconView, because views are looked up by exact class.
 */
public class ContactsListPane extends JLayeredPane implements ComponentListener,
		ContactsListPaneModelListener, IsListViewListener,
		ActionListener {

	// MODEL
	private ContactsListPaneModel model;

	// CONTROLLER
	private ContactsListPaneController controller;

	/* view */
	private List<IListView> viewList;// 视图列表
	private OWaiting waiting;// 等待view
	private JLabel error;// 错误提示

	private OPopupMenu blankPopupMenu;// 空白处弹出菜单
	/**
	 * Starts false, so isListViewClicked shows no blank-area menu until
	 * setShowBlankPopupMenu(true) is called.
	 */
	private boolean showBlankPopupMenu;// 是否显示空白处弹出菜单

	private OPopupMenu contentPopupMenu;// 选择内容弹出菜单
	/**
	 * Set to true in initComponents. Within this class it is read only through its getter.
	 */
	private boolean showContentPopupMenu;// 是否显示选择内容
											// 弹出菜单

	private OPopupMenu sortPopupMenu;// 排序弹出菜单

	private OPopupMenu viewTypePopupMenu;// 视图类型弹出菜单

	/**
	 * Copied into an icon view when that view is created and pushed to the existing icon view by
	 * setShowFunctionIcon. openListPane sets it to true.
	 */
	private boolean showFunctionIcon;// 是否显示目录节点功能图标

	/**
	 * Builds the pane around a fresh, empty model.
	 */
	public ContactsListPane() {
		this(new ContactsListPaneModel());
	}

	/**
	 * The controller and the model listener are set up before initComponents, because
	 * initComponents calls changeView and changeGroup on the model. Any event those calls raise
	 * must already reach contactListPaneChanged.
	 */
	public ContactsListPane(ContactsListPaneModel model) {
		setOpaque(false);
		this.model = model;
		controller = new ContactsListPaneController(this, this.model);
		model.addContactsListPaneModelListener(this);
		initComponents();
	}

	/**
	 * 初始化组件
	 */
	private void initComponents() {
		// The pane registers for its own component events, but all four handlers below are empty.
		addComponentListener(this);

		/**
		 * add views
		 */

		viewList = new ArrayList<>();

		// Loading text and error text are looked up by global string key, so they follow the
		// adapter's language.
		waiting = new OWaiting(UIAdapterUtil.getInstance().getGlobalString(
				"Widget_Wait_Loading"));
		waiting.setVisible(false);

		error = new JLabel(UIAdapterUtil.getInstance().getGlobalString(
				"Widget_Warn_Error"));
		error.setHorizontalAlignment(SwingConstants.CENTER);
		// Opaque with a white background, so when shown on layer 150 the label hides the views on
		// layer 100 beneath it.
		error.setOpaque(true);
		error.setBackground(Color.WHITE);
		error.setVisible(false);

		blankPopupMenu = new OPopupMenu();
		showBlankPopupMenu = false;
		contentPopupMenu = new OPopupMenu();
		showContentPopupMenu = true;

		sortPopupMenu = new OPopupMenu();
		viewTypePopupMenu = new OPopupMenu();

		showFunctionIcon = false;

		// 切换视图和组类型
		changeView(model.getCurrentViewType());
		// viewList already exists at this point, which matters because any model event fired here
		// is handled by loops over viewList.
		changeGroup(model.getViewGroupType());

		// 初始化菜单
		ContactsListPaneUtil.createBlankPopuMenu(blankPopupMenu,
				model.getSortKey(), model.getSortType(), model.getColumnList(),
				this);
		// The blank-area menu and the sort menu get the same sort key, sort type and columns, so
		// their checked states start out matching. Both use this pane as listener, so their
		// choices go to actionPerformed.
		ContactsListPaneUtil.createSortPopuMenu(sortPopupMenu,
				model.getSortKey(), model.getSortType(), model.getColumnList(),
				this);
		ContactsListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu, this);

		/**
		 * add layer views
		 */
		add(waiting, new Integer(200));
		// Layers: views at 100, error label at 150, waiting indicator at 200. A JLayeredPane
		// paints higher layers on top.
		add(error, new Integer(150));
	}
	
	// 关闭列表面板，清空布局，释放内存
	public void closeListPane() {

		// The model is reset first. Then the three menus that openListPane rebuilds are emptied,
		// and each view loses its data and structure. The views stay in viewList, so they can be
		// rebuilt in place later.
		model.reSetModel();

		// 清空菜单
		blankPopupMenu.removeAll();
		sortPopupMenu.removeAll();
		viewTypePopupMenu.removeAll();

		// 清空视图数据
		for (int i = 0; i < viewList.size(); i++) {
			// Hidden rather than removed. A later LISTVIEW_CHANGE makes the chosen view visible
			// again.
			IListView view = viewList.get(i);
			view.clearDatas();
			view.clearStructure(); // 清空布局，释放内存
			((Component) view).setVisible(false);
		}
	}

	// 打开列表面板，重新加载布局
	public void openListPane() {
		
		//为通讯录加入是否显示管理图标
		showFunctionIcon = true;
		
		// 打开时重新加载视图
		for (int i = 0; i < viewList.size(); i++) {
			// Structure is rebuilt from the model's current columns before the menus, which are
			// built from the same column list.
			viewList.get(i).reBuildStructure(model.getColumnList());
		}

		// 重新加载菜单（原始，获取规范菜单）
		changeView(model.getCurrentViewType());
		// Re-applies the model's own view and group types so the views go through the switch and
		// regroup steps again.
		changeGroup(model.getViewGroupType());
		ContactsListPaneUtil.createBlankPopuMenu(blankPopupMenu,
				model.getSortKey(), model.getSortType(), model.getColumnList(),
				this);
		ContactsListPaneUtil.createSortPopuMenu(sortPopupMenu,
				model.getSortKey(), model.getSortType(), model.getColumnList(),
				this);
		ContactsListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu, this);

		// Puts keyboard focus on the current view's table so key listeners receive input right
		// away.
		tableRequestFocus();
	}

	// 判断是否失去焦点

	public boolean lostFocus() {
		// Stays false when no view exists for the current type, so a missing view never counts as
		// having lost focus.
		boolean lost = false;
		IListView view = getViewByType(model.getCurrentViewType());

		if (view instanceof TableView) {
			TableView tableView = (TableView) view;
			lost = !tableView.getTable().hasFocus();
		} else if (view instanceof ContactsIconView) {
			ContactsIconView iconView = (ContactsIconView) view;
			lost = !iconView.getTable().hasFocus();
		}
		return lost;
	}

	/**
	 * 表格获取焦点，用以键盘事件监听
	 */
	public void tableRequestFocus() {
		// Does nothing when no view exists yet for the current type.
		IListView view = getViewByType(model.getCurrentViewType());

		if (view instanceof TableView) {
			TableView tableView = (TableView) view;
			tableView.getTable().requestFocus();
			// 重置表格
			tableView.getTable().revalidate();
			tableView.getTable().repaint();
		} else if (view instanceof ContactsIconView) {
			ContactsIconView iconView = (ContactsIconView) view;
			iconView.getTable().requestFocus();

			// 重置表格
			iconView.getTable().revalidate();
			iconView.getTable().repaint();
		}
	}

	/**
	 * Only the icon view moves its table. For a table view, or when no view exists, the call has
	 * no effect.
	 */
	public void setTableLocation(int x, int y) {
		IListView view = getViewByType(model.getCurrentViewType());
		if (view instanceof TableView) {

		} else if (view instanceof ContactsIconView) {
			ContactsIconView iconView = (ContactsIconView) view;
			iconView.setTableLocation(x, y);
		}
	}

	// 设置垂直滚动位置偏移
	public void setVScrollBarValue(int value) {
		// As with setTableLocation, only the icon view takes the scroll offset.
		IListView view = getViewByType(model.getCurrentViewType());
		if (view instanceof TableView) {

		} else if (view instanceof ContactsIconView) {
			ContactsIconView iconView = (ContactsIconView) view;
			iconView.setVScrollBarValue(value);
		}
	}

	/**
	 * Only makes the error label visible. It lies on layer 150, above every view.
	 */
	public void showLayer() {
		error.setVisible(true);
		revalidate();
		repaint();
	}

	public ContactsListPaneModel getModel() {
		return model;
	}

	/**
	 * Only the field changes here. The controller built in the constructor and the model-listener
	 * registration still refer to the model given at construction.
	 */
	public void setModel(ContactsListPaneModel model) {
		this.model = model;
	}

	/**
	 * Every view fills the whole pane from the origin. Views created later get the current size in
	 * createViewByType.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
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
	 * Stored in the model as well, so that createViewByType can attach the listener to views
	 * created after this call.
	 */
	public void addIsListViewListener(IsListViewListener listener) {
		model.addIsListViewListener(listener);

		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).addIsListViewListener(listener);
		}
	}

	public void removeIsListViewListener(IsListViewListener listener) {
		model.removeIsListViewListener(listener);

		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).removeIsListViewListener(listener);
		}
	}

	public void addContactsListPaneModelListener(ContactsListPaneModelListener l) {
		model.addContactsListPaneModelListener(l);
	}

	public void removeContactsListPaneModelListener(
			ContactsListPaneModelListener l) {
		model.removeContactsListPaneModelListener(l);
	}

	/**
	 * As with addIsListViewListener, the model keeps the listener so views created later get it
	 * too.
	 */
	public void addKeyListener(KeyListener l) {
		model.addKeyListener(l);
		
		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).addKeyListener(l);
		}
	}

	public void removeKeyListener(KeyListener l) {
		model.removeKeyListener(l);

		for (int i = 0; i < viewList.size(); i++) {
			((Component) viewList.get(i)).removeKeyListener(l);
		}
	}

	/**
	 * Dispatches on the event id. Every branch except LISTVIEW_CHANGE works on all views in
	 * viewList, not just the visible one.
	 */
	@Override
	public void contactListPaneChanged(ContactsListPaneModelEvent event) {

		// Data is converted once per view, because the converter takes the target view and each
		// view holds its own form of the data.
		if (event.getEventID() == ContactsListPaneModelEvent.VIEW_ADD) {
			Object obj = event.getData();
			if (obj != null) {
				for (int i = 0; i < viewList.size(); i++) {
					Object viewData = ContactsViewConverter.convertToViewData(
							obj, viewList.get(i));
					viewList.get(i).addViewData(viewData);
				}
			}
		} else if (event.getEventID() == ContactsListPaneModelEvent.VIEW_UPDATE) {
			Object obj = event.getData();
			ContactsItem item = null;
			// Data that is not a ContactsItem is ignored. The row index is looked up per view,
			// because each view keeps its own order.
			if (obj instanceof ContactsItem) {
				item = (ContactsItem) obj;
			}
			if (item != null) {
				for (int i = 0; i < viewList.size(); i++) {
					Object viewData = ContactsViewConverter.convertToViewData(
							obj, viewList.get(i));
					int index = ContactsViewConverter.getIndexByitem(item,
							viewList.get(i));
					viewList.get(i).updateViewData(viewData, index);
				}
			}

		} else if (event.getEventID() == ContactsListPaneModelEvent.VIEW_DELETE) {
			Object obj = event.getData();
			ContactsItem item = null;
			if (obj instanceof ContactsItem) {
				item = (ContactsItem) obj;
			}
			if (item != null) {
				for (int i = 0; i < viewList.size(); i++) {
					int index = ContactsViewConverter.getIndexByitem(item,
							viewList.get(i));
					viewList.get(i).deleteViewData(index);
				}
			}
		} else if (event.getEventID() == ContactsListPaneModelEvent.LISTVIEW_CHANGE) {

			// 原视图
			int lastViewType = model.getLastViewType();
			// Collects the ids selected in the previous view. When switching between two icon
			// types, lastView and the new view are the same object: for 11 to 12 the ids are read,
			// the view is cleared, the ids are re-selected, and the view is hidden and then shown
			// again.
			IListView lastView = getViewByType(lastViewType);
			List<String> ids = new ArrayList<String>();
			if (lastView != null) {
				List<BasicViewData> selectedItems = lastView.getSelectedItems();
				if (selectedItems != null && !selectedItems.isEmpty()) {
					for (BasicViewData basicViewData : selectedItems) {
						ids.add(basicViewData.getId());
					}
				}
			}

			// 当前视图
			int newType = Integer.valueOf(event.getData().toString());
			// The event data is the view type in text form. Integer.valueOf throws
			// NumberFormatException if the text is not a number.
			IListView view = getViewByType(newType);
			if (view == null) {// 新视图创建
				view = createViewByType(newType);
			}
			// Renderers are reinstalled on every switch, because the single icon view serves
			// several types, each of which can have its own renderer.
			installCellRenderer(newType, view);// 安装渲染器

			// 判断新视图排序是否发生变化
			if (view instanceof TableView) {
				TableView tableView = (TableView) view;
				if (!model.getSortKey()
						.equals(tableView.getViewModel().getSortKey())
						|| model.getSortType() != tableView.getViewModel()
								.getSortType()) {
					// Sorts only when the view's own key or order differs from the model's, so a
					// view that is already in the model's order is not sorted again.
					tableView.sortView(model.getSortKey(), model.getSortType());
				}
			} else if (view instanceof ContactsIconView) {
				ContactsIconView iconView = (ContactsIconView) view;
				// 判断新视图排序是否发生变化
				if (!model.getSortKey().equals(
						iconView.getViewModel().getSortKey())
						|| model.getSortType() != iconView.getViewModel()
								.getSortType()) {
					iconView.sortView(model.getSortKey(), model.getSortType());
				}
				// Switches the shared icon view to the layout of the requested type, 10 to 13.
				iconView.changeView(newType);
			}
			// Selection is cleared before the saved ids are applied, so only items that were
			// selected before the switch end up selected.
			view.clearSelection();

			if (lastView != null) {
				if (view instanceof ContactsIconView) {
					ContactsIconView iconView = (ContactsIconView) view;
					if (ids != null && !ids.isEmpty()) {
						iconView.getTable().setSelectedItems(ids);
					}
				} else if (view instanceof TableView) {
					TableView tableView = (TableView) view;
					if (ids != null && !ids.isEmpty()) {
						tableView.getTable().setSelectedItems(ids);
					}
				}

				((Component) lastView).setVisible(false);
			}
			((Component) view).setVisible(true);
			// Moves the view to the front within its layer, above any other view that is also on
			// layer 100.
			moveToFront((Component) view);

			tableRequestFocus();

			revalidate();
			repaint();
		} else if (event.getEventID() == ContactsListPaneModelEvent.LISTVIEW_GROUP) {
			// Each view is re-sorted with its own stored key and order. Sorting after
			// setViewGroupType lets the rows follow the new grouping, and fireTableDataChanged
			// redraws them.
			int groupType = Integer.valueOf(event.getData().toString());

			for (int i = 0; i < viewList.size(); i++) {
				if (viewList.get(i) instanceof TableView) {
					TableView tableView = (TableView) viewList.get(i);
					tableView.getViewModel().setViewGroupType(groupType);
					tableView.sortView(tableView.getViewModel().getSortKey(),
							tableView.getViewModel().getSortType());
					tableView.getModel().fireTableDataChanged();
				} else if (viewList.get(i) instanceof ContactsIconView) {
					ContactsIconView iconView = (ContactsIconView) viewList
							.get(i);
					iconView.getViewModel().setViewGroupType(groupType);
					iconView.sortView(iconView.getViewModel().getSortKey(),
							iconView.getViewModel().getSortType());
					iconView.getModel().fireTableDataChanged();
					// The icon view also recomputes row heights, since the new grouping can change
					// the row layout.
					iconView.getTable().refreshRowHeight();
				}
			}

		} else if (event.getEventID() == ContactsListPaneModelEvent.THUMBNAIL_UPDATE) {

		} else if (event.getEventID() == ContactsListPaneModelEvent.MULTIPLE_CHOOSE) {
			// Boolean.valueOf gives true only for the text "true" in any case. Any other text
			// turns multi-select off.
			boolean multi = Boolean.valueOf(event.getData().toString());
			for (int i = 0; i < viewList.size(); i++) {
				viewList.get(i).setMultiChoose(multi);
			}
		} else if (event.getEventID() == ContactsListPaneModelEvent.VIEW_SHOWMSG) {
			Object obj = event.getData();
			// 空提示
			String showMsg = (String) obj;
			if (showMsg != null && !showMsg.isEmpty()) {
				for (int i = 0; i < viewList.size(); i++) {
					Object viewData = ContactsViewConverter.convertToViewData(
							showMsg, viewList.get(i));
					viewList.get(i).addViewData(viewData);
				}
			}
		}
	}

	/**
	 * Only type 0 (table) and types 10 to 13 (icon) produce a view. Each new view is sized to the
	 * pane, added on layer 100, appended to viewList and filled from the model.
	 */
	private IListView createViewByType(int viewType) {
		IListView view = null;
		if (viewType == 0) {
			// The controller is registered as row-sorter listener, so the table's own sorting
			// reaches it.
			view = new TableView(model.getColumnList());
			view.setViewDataHandler(new ContactsViewDataHandler());
			((TableView) view).addRowSorterListener(controller);
			((TableView) view).getViewModel().setViewGroupType(
					model.getViewGroupType());
		} else if (viewType >= 10
				&& viewType <= 13) {
			view = new ContactsIconView(viewType, model.getColumnList());
			((ContactsIconView) view).getIconCellWidthMap().put(
					12,
					model.getCellWidth());
			// The icon table's sorter is replaced with one built on that table's data model.
			IconTable icontable = ((ContactsIconView) view).getTable();
			icontable
					.setSorter(new ContactsIconTableSorter(
							icontable.getDataModel()));
			view.setViewDataHandler(new ContactsViewDataHandler());
			((ContactsIconView) view).setShowFunctionIcon(showFunctionIcon);
			((ContactsIconView) view).getViewModel().setViewGroupType(model.getViewGroupType());
		}
		// Placed at full pane size on layer 100, below the error label and the waiting indicator.
		if (view != null) {
			((Component) view).setBounds(0, 0, getWidth(), getHeight());
			add((Component) view, new Integer(100));
			viewList.add(view);
		}

		// The pane listens first, then every listener stored through addIsListViewListener and
		// addKeyListener is replayed onto the new view.
		view.addIsListViewListener(this);// 添加视图监听器
		for (int i = 0; i < model.getListViewListenerList().size(); i++) {
			view.addIsListViewListener(model.getListViewListenerList().get(i));
		}

		for (int i = 0; i < model.getKeyListeners().size(); i++) {
			view.addKeyListener(model.getKeyListeners().get(i));
		}

		// Initial content: if the model holds three items, the converted three-element list is
		// added. If the list is empty and the model has a non-empty message, that message is added
		// as view data instead.
		Object viewData = ContactsViewConverter.convertToViewData(
				model.getDataList(), view);
		if (!((List) viewData).isEmpty()) {
			view.addViewData(viewData);
		} else if (model.getShowMsg() != null
				&& !model.getShowMsg().isEmpty()) {
			// 空提示
			viewData = ContactsViewConverter.convertToViewData(
					model.getShowMsg(), view);
			view.addViewData(viewData);
		}

		// Copies the model's multi-select state, so a late-created view matches the views that
		// already exist.
		view.setMultiChoose(model.isMultiChoose());

		return view;
	}

	public List<IListView> getViewList() {
		return viewList;
	}

	public void addItem(ContactsItem item) {
		model.addItem(item);
	}

	public void addItems(List<ContactsItem> list) {
		model.addItems(list);
	}

	public void updateItem(ContactsItem item) {
		model.updateItem(item);
	}

	public void deleteItem(String id) {
		model.deleteItem(id);
	}

	public void sheErrorMsg(String msg) {

	}

	public void showWaitingMsg(String msg) {

	}

	// 切换视图
	public void changeView(int viewType) {
		model.setCurrentViewType(viewType);
	}

	// 切换组
	public void changeGroup(int groupType) {
		model.setViewGroupType(groupType);
	}

	// 设置是否为多选
	public void setMultiChoose(boolean multiple) {
		model.setMultiChoose(multiple);
	}

	/**
	 * 根据当前视图类型，获取视图。
	 */
	public IListView getCurrentView() {
		// Types 10 to 13 all resolve to the one ContactsIconView. Any other type gives null.
		int curType = model.getCurrentViewType();
		if (curType == 0) {
			return getViewByClass(TableView.class);
		} else if (curType >= 10
				&& curType <= 13) {
			return getViewByClass(ContactsIconView.class);
		}
		return null;
	}

	/**
	 * 获取视图
	 * 
	 * @param type
	 * @return IListView
	 */
	public IListView getViewByType(int type) {
		// Same mapping as getCurrentView, but for any given type. LISTVIEW_CHANGE uses it to find
		// both the previous view and the new one.
		if (type == 0) {
			return getViewByClass(TableView.class);
		} else if (type >= 10
				&& type <= 13) {
			ContactsIconView iconView = (ContactsIconView) getViewByClass(ContactsIconView.class);
			return iconView;
		}
		return null;
	}

	/**
	 * 安装渲染器
	 * 
	 * @param viewType
	 * @param view
	 */
	private void installCellRenderer(int viewType, IListView view) {
		// Renderers are kept in the model's map under the view type. If there is no entry, the
		// view keeps its current renderer. Only the table view takes a header renderer.
		if (viewType == 0) {
			Map<Integer, TableCellRenderer> cellMap = model
					.getCellRendererMap();
			if (cellMap.get(viewType) != null) {
				((TableView) view).setCellRenderer(cellMap.get(viewType));
			}

			TableCellRenderer tableHeaderCellRenderer = model
					.getTableHeaderCellRenderer();
			if (tableHeaderCellRenderer != null) {
				((TableView) view)
						.setHeaderCellRenderer(tableHeaderCellRenderer);
			}
		} else if (viewType >= 10
				&& viewType <= 13) {
			Map<Integer, TableCellRenderer> cellMap = model
					.getCellRendererMap();
			if (cellMap.get(viewType) != null) {
				((ContactsIconView) view).setCellRenderer(viewType,
						cellMap.get(viewType));
			}
		}
	}

	private IListView getViewByClass(Class clazz) {
		for (int i = 0; i < viewList.size(); i++) {
			// Uses exact class equality rather than instanceof, so a subclass instance does not
			// match.
			if (viewList.get(i).getClass().equals(clazz)) {
				return viewList.get(i);
			}
		}

		return null;
	}

	public int getCurrentViewType() {
		return model.getCurrentViewType();
	}

	public OPopupMenu getBlankPopupMenu() {
		return blankPopupMenu;
	}

	public OPopupMenu getContentPopupMenu() {
		return contentPopupMenu;
	}

	public void isListViewClicked(IsListViewEvent event) {
		// Any click first returns focus to the table if it was lost, so key listeners keep
		// working.
		if (lostFocus()) {
			tableRequestFocus();
		}

		// Only event ids 20 to 25 can open a menu. A view reporting popup type 200 gets the
		// blank-area menu, shown over the current view at the event's menu point, and only when
		// showBlankPopupMenu is true.
		if (event.getEventID() >= 20
				&& event.getEventID() <= 25) {
			IListView view = (IListView) event.getSource();

			if (view.getPopuMenuType() == 200) {
				if (showBlankPopupMenu) {
					blankPopupMenu.show((Component) getCurrentView(), event
							.getMenuPoint().x, event.getMenuPoint().y);
				}
			}
		}
	}

	public List<ContactsItem> getSelectedItems() {
		// Reads the selection from the current view and converts that view's data back into
		// contact items.
		IListView view = getCurrentView();
		List list = view.getSelectedItems();

		List<ContactsItem> itemList = ContactsViewConverter
				.getitemListByViewData(list, view);

		return itemList;
	}
	public boolean isShowBlankPopupMenu() {
		return showBlankPopupMenu;
	}

	public void setShowBlankPopupMenu(boolean showBlankPopupMenu) {
		this.showBlankPopupMenu = showBlankPopupMenu;
	}

	public boolean isShowContentPopupMenu() {
		return showContentPopupMenu;
	}

	public void setShowContentPopupMenu(boolean showContentPopupMenu) {
		this.showContentPopupMenu = showContentPopupMenu;
	}

	public void setShowFunctionIcon(boolean showFunctionIcon) {
		this.showFunctionIcon = showFunctionIcon;
		// Stops at the first icon view, since views are looked up by class and only one icon view
		// is ever found.
		for(int i=0;i<viewList.size();i++){
			if(viewList.get(i) instanceof ContactsIconView){
				((ContactsIconView)viewList.get(i)).setShowFunctionIcon(showFunctionIcon);
				break;
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Exact view commands are checked before the sort commands: ICON_BIG maps to 12,
		// ICON_MIDDLE to 11 and TABLE to 0. Each goes through the model, which fires
		// LISTVIEW_CHANGE.
		if (e.getActionCommand().equals(
				"ICON_BIG")) {
			changeView(12);
		} else if (e.getActionCommand().equals(
				"ICON_MIDDLE")) {
			changeView(11);
		} else if (e.getActionCommand().equals(
				"TABLE")) {
			changeView(0);
		} else if (e.getActionCommand().contains("_ASC")
				|| e.getActionCommand().contains("_DESC")) {
			String command = e.getActionCommand();
			// The sort key is the text before the first underscore. For example, "NAME_DESC" gives
			// key "NAME", and because it does not contain "_ASC" the order is descending.
			String sortKey = command.substring(0, command.indexOf("_"));
			// 300 升序，301 降序
			int sortType = command.contains("_ASC") ? IListView.SORT_ASCENDING
					: IListView.SORT_DESCENDING;

			// The model is updated first, so the comparisons below measure each view against the
			// new key and order.
			model.setSortKey(sortKey);
			model.setSortType(sortType);

			for (int i = 0; i < viewList.size(); i++) {
				IListView view = viewList.get(i);

				// 判断新视图排序是否发生变化
				if (view instanceof TableView) {
					TableView tableView = (TableView) view;
					if (!model.getSortKey().equals(
							tableView.getViewModel().getSortKey())
							|| model.getSortType() != tableView.getViewModel()
									.getSortType()) {
						tableView.sortView(model.getSortKey(),
								model.getSortType());
					}
				} else if (view instanceof ContactsIconView) {
					ContactsIconView iconView = (ContactsIconView) view;
					// 判断新视图排序是否发生变化
					if (!model.getSortKey().equals(
							iconView.getViewModel().getSortKey())
							|| model.getSortType() != iconView.getViewModel()
									.getSortType()) {

						// For the icon view, the selected ids are saved, the view is sorted,
						// cleared and then re-selected by id. The table view is only sorted.
						List<String> ids = new ArrayList<String>();
						List<BasicViewData> selectedItems = iconView
								.getSelectedItems();
						if (selectedItems != null && !selectedItems.isEmpty()) {
							for (BasicViewData basicViewData : selectedItems) {
								ids.add(basicViewData.getId());
							}
						}

						iconView.sortView(model.getSortKey(),
								model.getSortType());
						iconView.clearSelection();
						if (ids != null && !ids.isEmpty()) {
							iconView.getTable().setSelectedItems(ids);
						}
					}
				}
			}
			// Both menus that show sort choices get their checked states updated, so they agree
			// with the model.
			ContactsListPaneUtil.handleSortPopuMenuStatus(blankPopupMenu,
					model.getSortKey(), model.getSortType());
			ContactsListPaneUtil.handleSortPopuMenuStatus(sortPopupMenu,
					model.getSortKey(), model.getSortType());
		}
	}

	public OPopupMenu getSortPopupMenu() {
		return sortPopupMenu;
	}

	public OPopupMenu getViewTypePopupMenu() {
		return viewTypePopupMenu;
	}

	public OWaiting getWaiting() {
		return waiting;
	}
}
