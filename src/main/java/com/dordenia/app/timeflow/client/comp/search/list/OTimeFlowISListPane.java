/*
 * Lays a waiting overlay, an error label and up to two list views (a TableView and a
 * TimeFlowISIconView) over one another in a JLayeredPane, and keeps the views in step with a
 * TimeFlowISListPaneModel. Public mutators only write to the model. Changes reach the views
 * through isListPaneChanged, which dispatches on the event ID to add, update, delete, switch view,
 * regroup, toggle multi-select or replace all data. Popup menus built in openListPane send sort
 * and view-type commands back to actionPerformed. Clicks from the icon view are turned into
 * ActionEvents with the commands "select", "open" or "talk" and passed to registered action
 * listeners.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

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
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * Registers itself as its own component listener, as the model's listener, as each view's
 * listener, as the action listener of its popup menus and as the icon view's click listener.
 */
public class OTimeFlowISListPane extends JLayeredPane implements
		ComponentListener, IsListPaneModelListener, IsListViewListener,
		ActionListener, TimeFlowISListListener {

	/**
	 * 面板核心类
	 */
	private TimeFlowISListPaneModel model;

	/**
	 * Built with this pane and the model; createViewByType adds it as row sorter listener on each
	 * TableView it builds.
	 */
	private TimeFlowISListPaneController controller;

	/**
	 * 全部视图类型
	 */
	private List<IListView> viewList;

	/**
	 * Sits at layer 200, above the error label at 150 and the views at 100, so when visible it
	 * covers both.
	 */
	private OWaiting waiting;

	private JLabel error;

	/**
	 * 弹出菜单
	 */
	private OPopupMenu blankPopupMenu;

	/**
	 * False after initComponents; isListViewClicked shows the blank-area menu only while this is
	 * true.
	 */
	private boolean showBlankPopupMenu;

	private OPopupMenu contentPopupMenu;

	/**
	 * Set to true in initComponents and read only through its accessor in this class.
	 */
	private boolean showContentPopupMenu;

	private OPopupMenu sortPopupMenu;

	/**
	 * Filled by openListPane and emptied by closeListPane, like the sort menu and the blank-area
	 * menu; the content menu is never emptied here.
	 */
	private OPopupMenu viewTypePopupMenu;

	/**
	 * 是否显示弹出式菜单图标
	 */
	private boolean showFunctionIcon;

	/**
	 * 面板使用的功能类型
	 */
	private int fuctionType;

	/**
	 * Each ActionEvent from fireActionEvent goes to these in the order they were added; a listener
	 * added twice is called twice.
	 */
	private List<ActionListener> actionListeners;

	/**
	 * Uses function type 0, which never equals the value 4 that TimeFlowISListClicked requires for
	 * a "talk" event.
	 */
	public OTimeFlowISListPane() {
		this(new TimeFlowISListPaneModel(), 0);
	}

	/**
	 * Order matters: the model must be stored before the controller is built and before
	 * initComponents, which reads the model's view type, group type and column list.
	 */
	public OTimeFlowISListPane(TimeFlowISListPaneModel model, int functionType) {
		setOpaque(false);
		this.fuctionType = functionType;
		this.actionListeners = new ArrayList<ActionListener>();
		this.model = model;
		controller = new TimeFlowISListPaneController(this, this.model);
		this.model.addIsListPaneModelListener(this);
		addComponentListener(this);
		initComponents();
	}

	/**
	 * Creates the overlays and menus, then replays the model's current view and group type through
	 * changeView and changeGroup, which only write them back to the model.
	 */
	private void initComponents() {
		this.viewList = new ArrayList<IListView>();
		waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString(
				"TimeFLow_OIsListPane_Tip_Wait"));
		waiting.setVisible(false);
		error = new JLabel(UIAdapterUtil.getInstance().getLocalString(
				"TimeFLow_OIsListPane_Tip_Error"));
		error.setHorizontalAlignment(SwingConstants.CENTER);
		error.setOpaque(true);
		error.setBackground(Color.WHITE);
		error.setVisible(false);
		blankPopupMenu = new OPopupMenu();
		// 设置是否出现弹出菜单
		showBlankPopupMenu = false;
		contentPopupMenu = new OPopupMenu();
		showContentPopupMenu = true;

		sortPopupMenu = new OPopupMenu();
		viewTypePopupMenu = new OPopupMenu();
		// Layer numbers fix stacking: waiting (200) over error (150) over views, which
		// createViewByType adds at 100.
		add(waiting, new Integer(200));
		add(error, new Integer(150));
		this.showFunctionIcon = false;
		changeView(model.getCurrentViewType());
		changeGroup(model.getViewGroupType());
	}

	/**
	 * Views are emptied and hidden but stay in viewList and in the pane, so a later openListPane
	 * rebuilds and reuses them rather than creating new ones.
	 */
	public void closeListPane() {
		this.model.reSetModel();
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
	 * Rebuilds every existing view's columns from the model, then the menus from the model's sort
	 * key and type; passing this pane as listener routes menu choices to actionPerformed.
	 * showFunctionIcon is reset to false, so callers that need it must set it again.
	 */
	public void openListPane() {
		this.showFunctionIcon = false;
		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).reBuildStructure(model.getColumnList());
		}
		changeView(model.getCurrentViewType());
		changeGroup(model.getViewGroupType());
		IsListPaneUtil.createBlankPopuMenu(blankPopupMenu,
				model.getSortKey(), model.getSortType(), model.getColumnList(),
				this);
		IsListPaneUtil.createSortPopuMenu(sortPopupMenu,
				model.getSortKey(), model.getSortType(), model.getColumnList(),
				this);
		IsListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu, this);
	}

	public TimeFlowISListPaneModel getModel() {
		return model;
	}

	/**
	 * Only the field changes; the controller and the model listener set up in the constructor
	 * still refer to the earlier model.
	 */
	public void setModel(TimeFlowISListPaneModel model) {
		this.model = model;
	}

	/**
	 * Every layer, including each view, is stretched to the full pane size; views created later
	 * take getWidth and getHeight in createViewByType.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		error.setBounds(0, 0, width, height);
		waiting.setBounds(0, 0, width, height);
		for (int i = 0; i < viewList.size(); i++) {
			IListView view = viewList.get(i);
			((Component) view).setBounds(0, 0, width, height);
		}
	}

	/**
	 * The four ComponentListener handlers do nothing; child layout is done in setBounds instead.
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
	 * IDs: 0 add, 1 update, 2 delete, 3 switch view type, 4 change grouping, 6 multi-select, 7
	 * replace all data; any other ID, 5 included, is ignored.
	 */
	@Override
	public void isListPaneChanged(IsListPaneModelEvent event) {
		if (event.getEventID() == 0) {
			// 新增数据
			Object obj = event.getData();
			for (int i = 0; i < viewList.size(); i++) {
				// Conversion depends on the target view, so the same model data is converted once
				// per view.
				Object viewData = TimeFlowISConverter.convertToViewData(obj,
						viewList.get(i));
				viewList.get(i).addViewData(viewData);
			}
		} else if (event.getEventID() == 1) {
			// 更新数据
			Object obj = event.getData();
			TimeFlowISNode isView = (TimeFlowISNode) obj;
			for (int i = 0; i < viewList.size(); i++) {
				Object viewData = TimeFlowISConverter.convertToViewData(obj,
						viewList.get(i));
				// The row index is looked up separately in each view because each holds its own
				// converted rows.
				int index = TimeFlowISConverter.getIndexByTimeFlowIS(isView,
						viewList.get(i));
				viewList.get(i).updateViewData(viewData, index);
			}
		} else if (event.getEventID() == 2) {
			// 删除数据
			TimeFlowISNode is = (TimeFlowISNode) event.getData();
			for (int i = 0; i < viewList.size(); i++) {
				int index = TimeFlowISConverter.getIndexByTimeFlowIS(is,
						viewList.get(i));
				viewList.get(i).deleteViewData(index);
			}
		} else if (event.getEventID() == 3) {
			// 切换视图类型
			int newType = Integer.valueOf(event.getData().toString());
			// A view is created on first use of its type and reused afterwards; types 10 to 13 all
			// map to the same icon view.
			IListView view = getViewByType(newType);
			if (view == null) {
				view = createViewByType(newType);
			}
			// Renderers are reinstalled on every switch, so renderers put into the model after the
			// view was created still take effect.
			installCellRenderer(newType, view);
			if (view instanceof TableView) {
				TableView tableView = (TableView) view;
				// Resorts only when the view's own key or type differs from the model's; e.g.
				// model "name" ascending against view "name" descending triggers one sortView.
				if (!model.getSortKey().equals(
						tableView.getViewModel().getSortKey())
						|| model.getSortType() != tableView.getViewModel()
								.getSortType()) {
					tableView.sortView(model.getSortKey(), model.getSortType());
				}

			} else if (view instanceof IconView) {
				IconView iconView = (IconView) view;
				if (!model.getSortKey().equals(
						iconView.getViewModel().getSortKey())
						|| model.getSortType() != iconView.getViewModel()
								.getSortType()) {
					iconView.sortView(model.getSortKey(), model.getSortType());
				}
				// The icon view also gets the exact type so it can change its icon size within the
				// 10 to 13 range.
				iconView.changeView(newType);
			}
			view.clearSelection();
			int lastViewType = model.getLastViewType();
			// If old and new types both fall in 10 to 13, this is the same icon view, which is
			// hidden here and shown again just below.
			IListView lastView = getViewByType(lastViewType);
			if (lastView != null) {
				((Component) lastView).setVisible(false);
			}
			((Component) view).setVisible(true);
			// Raises the view within its layer only, so it still stays under the error and waiting
			// overlays.
			moveToFront((Component) view);
			revalidate();
			repaint();
		} else if (event.getEventID() == 4) {
			// 切换分组方式
			int groupType = Integer.valueOf(event.getData().toString());
			// Each view is re-sorted with its own key and type after regrouping, then told its
			// data changed; the icon view also recomputes row heights.
			for (int i = 0; i < viewList.size(); i++) {
				if (viewList.get(i) instanceof TableView) {
					TableView tableView = (TableView) viewList.get(i);
					tableView.getViewModel().setViewGroupType(groupType);
					tableView.sortView(tableView.getViewModel().getSortKey(),
							tableView.getViewModel().getSortType());
					tableView.getModel().fireTableDataChanged();
				} else if (viewList.get(i) instanceof IconView) {
					IconView iconView = (IconView) viewList.get(i);
					iconView.getViewModel().setViewGroupType(groupType);
					iconView.sortView(iconView.getViewModel().getSortKey(),
							iconView.getViewModel().getSortType());
					iconView.getModel().fireTableDataChanged();
					iconView.getTable().refreshRowHeight();
				}
			}
		} else if (event.getEventID() == 6) {
			// 切换多选状态
			boolean multi = Boolean.valueOf(event.getData().toString());
			for (int i = 0; i < viewList.size(); i++) {
				viewList.get(i).setMultiChoose(multi);
			}
		} else if (event.getEventID() == 7) {
			// 替换全部数据
			Object obj = event.getData();
			// Only a List payload is handled; any other payload leaves the views as they are.
			if (obj instanceof List) {
				// closeListPane resets the model, so the view state is saved first. Sort key and
				// type are restored before openListPane, which builds the sort menus from them;
				// the rest is restored after, because openListPane replays the reset view and
				// group type.
				boolean savedShowFunctionIcon = showFunctionIcon;
				int viewType = model.getCurrentViewType();
				int sort = model.getSortType();
				String sortKey = model.getSortKey();
				int groupType = model.getViewGroupType();
				Map<Integer, TableCellRenderer> cellRendererMap = model
						.getCellRendererMap();
				boolean multiChoolse = model.isMultiChoose();

				// 关闭列表面板
				closeListPane();
				model.setSortKey(sortKey);
				model.setSortType(sort);

				// 打开列表面板
				openListPane();
				model.setCurrentViewType(viewType);
				model.setViewGroupType(groupType);
				model.setCellRendererMap(cellRendererMap);
				model.setMultiChoose(multiChoolse);
				// openListPane set the flag back to false, so the saved value is applied again,
				// which also pushes it to the icon view.
				setShowFunctionIcon(savedShowFunctionIcon);

				List<TimeFlowISNode> data = (List<TimeFlowISNode>) obj;
				// The model receives a copy rather than the list carried by the event.
				List<TimeFlowISNode> newData = new ArrayList<TimeFlowISNode>();
				newData.addAll(data);
				addIsList(newData);
			}
		}
	}

	/**
	 * 通过类型创建视图类型
	 */
	private IListView createViewByType(int viewType) {
		// Type 0 builds a TableView and types 10 to 13 a TimeFlowISIconView; for any other type
		// view stays null and nothing is added to the pane or list.
		IListView view = null;
		if (viewType == 0) {
			view = new TableView(model.getColumnList());
			((TableView) view).setViewDataHandler(new TimeFlowISViewDataHandler());
			((TableView) view).addRowSorterListener(controller);
			((TableView) view).getViewModel().setViewGroupType(
					model.getViewGroupType());
		} else if (viewType >= 10 && viewType <= 13) {
			// The icon width for type 12, the size chosen by "ICON_BIG" in actionPerformed, comes
			// from the model's cell width.
			view = new TimeFlowISIconView(viewType, model.getColumnList(), fuctionType);
			((TimeFlowISIconView) view).getIconCellWidthMap().put(12,
					model.getCellWidth());

			((TimeFlowISIconView) view).getTable();
			((TimeFlowISIconView) view).setViewDataHandler(new TimeFlowISViewDataHandler());
			((TimeFlowISIconView) view).setShowFunctionIcon(this.showFunctionIcon);
			((TimeFlowISIconView) view).getViewModel().setViewGroupType(
					model.getViewGroupType());
			((TimeFlowISIconView) view)
					.addTimeFlowISListListener(this);
		}
		// Added at layer 100, under the error and waiting overlays, at the pane's current size.
		if (view != null) {
			((Component) view).setBounds(0, 0, getWidth(), getHeight());
			add((Component) view, new Integer(100));
			viewList.add(view);
		}
		view.addIsListViewListener(this);
		// Loads data the model already holds, so a view created after data arrived starts filled;
		// a null or empty conversion is skipped.
		Object viewData = TimeFlowISConverter.convertToViewData(
				model.getDataList(), view);
		if (viewData != null && !((List) viewData).isEmpty()) {
			view.addViewData(viewData);
		}
		// New views inherit the model's multi-select state rather than the view's default.
		view.setMultiChoose(model.isMultiChoose());
		return view;
	}

	public List<IListView> getViewList() {
		return viewList;
	}

	public void addTimeFlowIS(TimeFlowISNode tfis) {
		model.addTimeFlowIS(tfis);
	}

	/**
	 * Resets the cursor, which a hover event with ID 26 may have set to the hand cursor.
	 */
	public void addIsList(List<TimeFlowISNode> list) {
		model.addIsList(list);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void updateTimeFlowIS(TimeFlowISNode tfis) {
		model.updateTimeFlowIS(tfis);
	}

	public void deleteTimeFlowIS(String isid) {
		model.deleteTimeFlowIS(isid);
	}

	/**
	 * A null or empty message keeps the previous text; error and waiting are never shown together
	 * by these two methods.
	 */
	public void showErrorMsg(String msg) {
		if (msg != null && !msg.isEmpty()) {
			error.setText(msg);
		}
		error.setVisible(true);
		waiting.setVisible(false);
	}

	public void showWaitingMsg(String msg) {
		if (msg != null && !msg.isEmpty()) {
			waiting.getModel().setTips(msg);
		}
		waiting.setVisible(true);
		error.setVisible(false);
	}

	/**
	 * Only records the type; the visible view changes when isListPaneChanged handles an event with
	 * ID 3.
	 */
	public void changeView(int viewType) {
		model.setCurrentViewType(viewType);
	}

	public void changeGroup(int groupType) {
		model.setViewGroupType(groupType);
	}

	public void setMultiChoose(boolean multiple) {
		model.setMultiChoose(multiple);
	}

	/**
	 * Type 0 maps to the table view, 10 to 13 to the icon view; other types, or a view not yet
	 * created, give null.
	 */
	public IListView getCurrentView() {
		int curType = model.getCurrentViewType();
		if (curType == 0) {
			return getViewByClass(TableView.class);
		} else if ((curType >= 10)
				&& (curType <= 13)) {
			return getViewByClass(TimeFlowISIconView.class);
		} else {
			return null;
		}
	}

	public IListView getViewByType(int type) {
		if (type == 0) {
			return getViewByClass(TableView.class);
		} else if ((type >= 10) && (type <= 13)) {
			TimeFlowISIconView iconView = (TimeFlowISIconView) getViewByClass(TimeFlowISIconView.class);
			return iconView;
		}
		return null;
	}

	/**
	 * The table view takes the renderer stored under key 0 plus the header renderer; the icon view
	 * takes the renderer stored under its exact type, so 11 and 12 can differ. Null entries leave
	 * the current renderer in place.
	 */
	private void installCellRenderer(int viewType, IListView view) {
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
		} else if ((viewType >= 10)
				&& (viewType <= 13)) {
			Map<Integer, TableCellRenderer> cellMap = model
					.getCellRendererMap();
			if (cellMap.get(viewType) != null) {
				((IconView) view).setCellRenderer(viewType,
						cellMap.get(viewType));
			}
		}
	}

	/**
	 * Compares exact runtime classes, not instanceof, so a subclass does not match its parent's
	 * class; the first match wins.
	 */
	private IListView getViewByClass(Class clazz) {
		for (int i = 0; i < viewList.size(); i++) {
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

	/**
	 * Only IDs 20 to 25 are handled, and only when the source view reports popup type 200. The
	 * menu point is relative to the current view, so a view at screen (100, 50) and point (10, 20)
	 * shows the menu at (110, 70).
	 */
	@Override
	public void isListViewClicked(IsListViewEvent event) {
		if (event.getEventID() >= 20
				&& event.getEventID() <= 25) {
			IListView view = (IListView) event.getSource();
			if (view.getPopuMenuType() == 200) {
				if (showBlankPopupMenu) {
					// 表示为空白区域才显示快捷菜单
					Component comp = (Component) getCurrentView();
					blankPopupMenu.show(SwingUtilities.getWindowAncestor(comp),
							comp.getLocationOnScreen().x
									+ event.getMenuPoint().x,
							comp.getLocationOnScreen().y
									+ event.getMenuPoint().y);
				}

			}
		}
	}

	/**
	 * Selected rows come from the current view only and are converted back to TimeFlowISNode
	 * objects for that view.
	 */
	public List<TimeFlowISNode> getSelectedIsViews() {
		IListView view = getCurrentView();
		List list = view.getSelectedItems();
		List<TimeFlowISNode> isList = TimeFlowISConverter
				.getIsListByViewData(list, view);
		return isList;
	}

	/**
	 * Selecting all reaches only TimeFlowISIconView instances; clearing reaches every view.
	 */
	public void selectAll(boolean selectAll) {
		List<IListView> viewList = getViewList();
		if (viewList != null) {
			for (IListView iListView : viewList) {
				if (selectAll) {
					if (iListView instanceof TimeFlowISIconView) {
						((TimeFlowISIconView) iListView).selectAll();
					}
				} else {
					iListView.clearSelection();
				}
			}
		}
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

	// 设置是否显示弹出式菜单图标
	public void setShowFunctionIcon(boolean showFunctionIcon) {
		// The flag is kept so icon views created later get it too; only the first IconView in the
		// list is updated, because the loop stops there.
		this.showFunctionIcon = showFunctionIcon;
		for (int i = 0; i < viewList.size(); i++) {
			if (viewList.get(i) instanceof IconView) {
				((IconView) viewList.get(i))
						.setShowFunctionIcon(showFunctionIcon);
				break;
			}
		}
	}

	/**
	 * "ICON_BIG" maps to type 12, "ICON_MIDDLE" to 11 and "TABLE" to 0. Sort commands end in
	 * "_ASC" or "_DESC".
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("ICON_BIG")) {
			changeView(12);
		} else if (e.getActionCommand().equals("ICON_MIDDLE")) {
			changeView(11);
		} else if (e.getActionCommand().equals("TABLE")) {
			changeView(0);
		} else if (e.getActionCommand().contains("_ASC")
				|| e.getActionCommand().contains("_DESC")) {
			String command = e.getActionCommand();
			// The key is the text before the first underscore: "name_DESC" gives key "name" and
			// descending, while "start_time_ASC" gives only "start".
			String sortKey = command.substring(0, command.indexOf("_"));
			int sortType = command.contains("_ASC") ? IListView.SORT_ASCENDING
					: IListView.SORT_DESCENDING;
			model.setSortKey(sortKey);
			model.setSortType(sortType);
			// Each view is re-sorted only where its own key or type differs from the new model
			// values.
			for (int i = 0; i < viewList.size(); i++) {
				IListView view = viewList.get(i);
				if (view instanceof TableView) {
					TableView tableView = (TableView) view;
					if (!model.getSortKey().equals(
							tableView.getViewModel().getSortKey())
							|| model.getSortType() != tableView.getViewModel()
									.getSortType()) {
						tableView.sortView(model.getSortKey(),
								model.getSortType());
					}
				} else if (view instanceof IconView) {
					IconView iconView = (IconView) view;
					if (!model.getSortKey().equals(
							iconView.getViewModel().getSortKey())
							|| model.getSortType() != iconView.getViewModel()
									.getSortType()) {
						iconView.sortView(model.getSortKey(),
								model.getSortType());
					}
				}
			}
			// 下拉菜单选择排序方式后需对应处理排序菜单的前选项
			IsListPaneUtil.handleSortPopuMenuStatus(blankPopupMenu,
					model.getSortKey(), model.getSortType());
			// Both menus that show sort entries are refreshed so their marked option matches the
			// model.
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

	public void addActionListener(ActionListener l) {
		actionListeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		actionListeners.remove(l);
	}

	/**
	 * Calls each listener in turn on the calling thread; an exception from one stops the rest.
	 */
	public void fireActionEvent(ActionEvent e) {
		for (ActionListener l : actionListeners) {
			l.actionPerformed(e);
		}
	}

	/**
	 * ID 26 sets the hand cursor and 27 resets it. Other IDs except 0 and 3 are sent on as
	 * "select" with the original source. For 0 and 3 with a TimeFlowISNode payload, a
	 * share-enabled node clicked in the talk area while the function type is 4 gives "talk".
	 * Otherwise 3 gives "open" and 0 gives "select", with the node as source. Other payloads fire
	 * nothing.
	 */
	@Override
	public void TimeFlowISListClicked(TimeFlowISListEvent event) {
		if(event.getEventID() == 26){
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		else if(event.getEventID() == 27){
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		else if(event.getEventID() != 3 && event.getEventID() != 0){
			fireActionEvent(new ActionEvent(event.getSource(), event.getEventID(),
					"select"));
		}
		else{
			Point p = event.getPoint();
			Object data = event.getViewData().getBusinessData();
			if (data instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode) data;
				if (TimeFlowISListUtil.shareEnable(tfNode)
						&& TimeFlowISListUtil.isTalkInDeletePosition(p) && fuctionType ==4) {
					fireActionEvent(new ActionEvent(tfNode,
							event.getEventID(), "talk"));
				} else {

					if (event.getEventID() == 3) {
						fireActionEvent(new ActionEvent(tfNode,
								event.getEventID(), "open"));
					} else if (event.getEventID() == 0) {
						fireActionEvent(new ActionEvent(tfNode,
								event.getEventID(), "select"));
					}

				}
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	

	}
	/**
	 * 增加鼠标滚轮事件监听
	 */
	public void addMouseWheelMovedListener(MouseWheelListener l) {
		// Attaches only if the icon view already exists; a listener passed in before it is created
		// is not added later.
		TimeFlowISIconView view = (TimeFlowISIconView) getViewByClass(TimeFlowISIconView.class);
		if (view != null)
			view.getTable().addMouseWheelListener(l);
	}
	
	/**
	 * Has no effect if the icon view has not been created yet.
	 */
	public void removeMouseWheelMovedListener(MouseWheelListener l){
		TimeFlowISIconView view = (TimeFlowISIconView) getViewByClass(TimeFlowISIconView.class);
		if(view !=null)
			view.getTable().removeMouseWheelListener(l);
	}
}
