/*
 * Shows member-removal data in a layered Swing pane that switches between a table view (type 0)
 * and one icon view serving types 10 to 13. Each view is built the first time its type is shown
 * and kept in viewList on layer 100. The public setters such as changeView, changeGroup and
 * setMultiChoose only write to the model. listModelChanged handles the model's events and does the
 * view work: adding, updating or deleting rows, switching or regrouping views, toggling
 * multi-select and rebuilding everything on a full reload. A waiting overlay on layer 200 and an
 * error label on layer 150 cover the views when shown, and icon-view selections and item actions
 * reach registered ActionListeners as "select" events.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import com.dordenia.framework.utils.UIAdapterUtil;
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * The pane is its own listener for model changes, list-view clicks, toolbar action commands,
 * icon-view item actions and icon-table selection changes.
 */
public class MemberRemoveListPane extends JLayeredPane implements MemberRemoveListModelListener, IsListViewListener, ActionListener, MemberRemoveListActionListener, ListSelectionListener {

    private UIAdapterUtil adapter;
    private int space;

    private MemberRemoveListModel model;
    private MemberRemoveListPaneController controller;

    /**
     * Holds every view built so far; createViewByType is only reached when getViewByType finds no
     * view of that class, so that path keeps at most one table view and one icon view.
     */
    private java.util.List<IListView> viewList;

    /**
     * Waiting indicator placed in the centre cell of glassPane.
     */
    private OWaiting waiting;
    /**
     * Transparent overlay on layer 200 that stops input from reaching the views while the waiting
     * indicator is shown.
     */
    private JPanel glassPane;
    /**
     * Full-size white label on layer 150, above the views but below the glass pane.
     */
    private JLabel error;
    /**
     * Kept so an icon view built later picks up the current setting in createViewByType.
     */
    private boolean showFunctionIcon;

    // 用于存储面板配置
    private MemberRemoveListConfig config;

    // 事件持有对象
    private List<ActionListener> actionListeners;

    // 快速访问项目
    private MemberRemoveData[] quickNodes;
    // 更多项目
    private MemberRemoveData[] moreNodes;

    private Point location;

    private boolean showCheck;

    public MemberRemoveListPane(MemberRemoveListModel model, MemberRemoveListConfig config) {
        super();
        this.setOpaque(false);

        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");

        this.config = config;

        this.actionListeners = new ArrayList<>();

        this.model = model;
        // Created before initComponents because createViewByType registers it as row sorter
        // listener on each table view it builds.
        this.controller = new MemberRemoveListPaneController(this, model);
        // Registered before initComponents; viewList is created first thing there, so it already
        // exists if the model answers the changeView and changeGroup calls at its end with events.
        this.model.addTimeFlowListModelListener(this);

        initComponents();
    }

    private void initComponents() {

        viewList = new ArrayList<>();

        waiting = new OWaiting(adapter.getLocalString("Commu_OIsListPane_Tip_Wait"));
        waiting.setVisible(false);

        glassPane = new JPanel();
        glassPane.setVisible(false);
        glassPane.setOpaque(false);
        // A 3x3 grid of 30%/40%/30% rows and columns, so the waiting indicator in cell 1 1 sits in
        // the middle 40% of the pane.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // The empty listeners make the glass pane a target for mouse events, so while it is
        // visible clicks and moves stop at it instead of reaching the views below.
        glassPane.addMouseListener(new MouseAdapter() {
        });

        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // With traversal keys disabled, Tab and Shift+Tab are delivered as key events here rather
        // than moving focus elsewhere.
        glassPane.setFocusTraversalKeysEnabled(false);

        glassPane.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                // Inside the adapter this call resolves to the enclosing pane, so showing the
                // overlay moves keyboard focus to MemberRemoveListPane itself.
                requestFocusInWindow();
            }
        });
        error = new JLabel(UIAdapterUtil.getInstance().getLocalString("Commu_OIsListPane_Tip_Error"));
        error.setHorizontalAlignment(JLabel.CENTER);
        error.setOpaque(true);
        error.setBackground(Color.WHITE);
        error.setVisible(false);
        // Layer numbers order the stack: glass pane 200 over error label 150 over the views added
        // at 100 in createViewByType.
        add(glassPane, new Integer(200));
        add(error, new Integer(150));

        showFunctionIcon = false;

        // Pushes the model's own view and group type back through the setters so the pane starts
        // from the model's state.
        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());

    }

    /**
     * Empties each view's rows and then the model's data list, leaving view columns and visibility
     * as they are.
     */
    public void clearData() {
        for (int i = 0; i < viewList.size(); i++) {
            IListView view = viewList.get(i);
            view.clearDatas();
        }
        model.clearDataList();
    }

    /**
     * Resets the model and strips each view of rows and column structure before hiding it; the
     * views stay in viewList so openListPane can rebuild them.
     */
    public void closeListPane() {
        model.reSetModel();
        for (int i = 0; i < viewList.size(); i++) {
            IListView view = viewList.get(i);
            view.clearDatas();
            view.clearStructure();
            ((Component) view).setVisible(false);

        }
    }

    /**
     * Rebuilds each kept view's columns from the model's column list and re-applies the model's
     * view and group type; no rows are reloaded here.
     */
    public void openListPane() {
        showFunctionIcon = false;
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).reBuildStructure(model.getColumnList());
        }
        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());
    }

	public MemberRemoveListModel getModel() {
        return model;
    }

	public void setModel(MemberRemoveListModel model) {
        this.model = model;
    }

    /**
     * JLayeredPane lays out nothing by default, so every layer is sized here to fill the whole
     * pane; views built later get the current size in createViewByType.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        error.setBounds(0, 0, width, height);
        glassPane.setBounds(0, 0, width, height);
        for (int i = 0; i < viewList.size(); i++) {
            IListView view = viewList.get(i);
            ((Component) view).setBounds(0, 0, width, height);
        }
    }

    @Override
    public void listModelChanged(MemberRemoveListModelEvent event) {
        // Event IDs handled: 0 add, 1 update, 2 delete, 3 view switch, 4 regroup, 6 multi-select,
        // 8 full reload; any other ID is ignored.
        if (event.getEventID() == 0) {
            Object obj = event.getData();
            for (int i = 0; i < viewList.size(); i++) {
                // The converter takes the target view, so each view receives data in the form that
                // view type needs.
                Object viewData = MemberRemoveConverter.convertToViewData(obj, viewList.get(i));
                viewList.get(i).addViewData(viewData);
            }
        } else if (event.getEventID() == 1) {
            Object obj = event.getData();
            MemberRemoveData[] nodes = (MemberRemoveData[]) obj;
            for (int i = 0; i < viewList.size(); i++) {
                Object viewData = MemberRemoveConverter.convertToViewData(obj, viewList.get(i));
                // The row index is resolved separately for each view from the same nodes.
                int index = MemberRemoveConverter.getIndexByTimeFlowIS(nodes, viewList.get(i));
                viewList.get(i).updateViewData(viewData, index);
            }
        } else if (event.getEventID() == 2) {
            MemberRemoveData[] tfis = (MemberRemoveData[]) event.getData();
            for (int i = 0; i < viewList.size(); i++) {
                int index = MemberRemoveConverter.getIndexByTimeFlowIS(tfis, viewList.get(i));
                viewList.get(i).deleteViewData(index);
            }
        } else if (event.getEventID() == 3) {
            // The new view type arrives as the data's string form, for example "12" becomes 12.
            int newType = Integer.valueOf(event.getData().toString());

            IListView view = getViewByType(newType);
            if (view == null) {
                // Views are built lazily the first time their type is shown.
                view = createViewByType(newType);
            }

            installCellRenderer(newType, view);
            // A view is re-sorted only when its own sort key or order differs from the model's, so
            // a view that missed a sort change catches up when shown.
            if (view instanceof TableView) {
                TableView tableView = (TableView) view;
                if (!model.getSortKey().equals(tableView.getViewModel().getSortKey()) || model
                        .getSortType() != tableView.getViewModel()
                        .getSortType()) {
                    tableView.sortView(model.getSortKey(), model.getSortType());
                }
            } else if (view instanceof IconView) {
                IconView iconView = (IconView) view;
                if (!model.getSortKey().equals(iconView.getViewModel().getSortKey()) || model
                        .getSortType() != iconView.getViewModel()
                        .getSortType()) {
                    iconView.sortView(model.getSortKey(), model.getSortType());
                }
                // The single icon view serves types 10 to 13, so it is told which of them to
                // display.
                iconView.changeView(newType);
            }
            view.clearSelection();
            // When switching between two icon types, lastView and view are the same instance: it
            // is hidden here and then shown again by the next step.
            int lastViewType = model.getLastViewType();
            IListView lastView = getViewByType(lastViewType);
            if (lastView != null) {
                ((Component) lastView).setVisible(false);
            }
            ((Component) view).setVisible(true);
            // moveToFront puts it first within layer 100, above any hidden view.
            moveToFront((Component) view);
            revalidate();
            repaint();
        } else if (event.getEventID() == 4) {
            // Every view is regrouped, visible or not, then re-sorted with its own key and order
            // and told its data changed so rows are redrawn in the new grouping.
            int groupType = Integer.valueOf(event.getData().toString());
            for (int i = 0; i < viewList.size(); i++) {
                if (viewList.get(i) instanceof TableView) {
                    TableView tableView = (TableView) viewList.get(i);
                    tableView.getViewModel().setViewGroupType(groupType);
                    tableView.sortView(tableView.getViewModel().getSortKey(), tableView.getViewModel()
                            .getSortType());
                    tableView.getModel().fireTableDataChanged();
                } else if (viewList.get(i) instanceof IconView) {
                    IconView iconView = (IconView) viewList.get(i);
                    iconView.getViewModel().setViewGroupType(groupType);
                    iconView.sortView(iconView.getViewModel().getSortKey(), iconView.getViewModel()
                            .getSortType());
                    iconView.getModel().fireTableDataChanged();
                    // Icon rows also have their heights refreshed after the data change.
                    iconView.getTable().refreshRowHeight();
                }
            }
        } else if (event.getEventID() == 6) {
            // Any text other than "true", ignoring case, gives false.
            boolean multi = Boolean.valueOf(event.getData().toString());
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).setMultiChoose(multi);
            }
        } else if (event.getEventID() == 8) {
            Object obj = event.getData();
            if (obj instanceof List) {
                // closeListPane resets the model, so view type, sort type, group type, renderers,
                // multi-select and function-icon flag are saved first and restored after
                // openListPane; the sort key is not among them.
                boolean flag = showFunctionIcon;
                int viewType = model.getCurrentViewType();
                int sort = model.getSortType();
                int groupType = model.getViewGroupType();
                Map<Integer, TableCellRenderer> cellRendererMap = model.getCellRendererMap();
                boolean multiChoolse = model.isMultiChoose();
                closeListPane();
                openListPane();
                model.setCurrentViewType(viewType);
                model.setSortType(sort);
                model.setViewGroupType(groupType);
                model.setCellRendererMap(cellRendererMap);
                model.setMultiChoose(multiChoolse);
                setShowFunctionIcon(flag);
                // The data must be a list of MemberRemoveData arrays.
                List<MemberRemoveData[]> data = (List<MemberRemoveData[]>) obj;

                // The rows are passed on in a new list rather than the event's own list.
                List<MemberRemoveData[]> newData = new ArrayList<>();
                newData.addAll(data);
                addIsList(newData);
            }
        }
    }

    /**
     * Type 0 builds a TableView wired to the controller so header sorting updates the model; types
     * 10 to 13 build an icon view whose table selection and item actions report back to this pane.
     */
    private IListView createViewByType(int viewType) {
        IListView view = null;
        if (viewType == 0) {
            view = new TableView(model.getColumnList());
            view.setViewDataHandler(new MemberRemoveViewDataHandler());
            ((TableView) view).addRowSorterListener(controller);
            ((TableView) view).getViewModel().setViewGroupType(model.getViewGroupType());

        } else if (viewType >= 10 && viewType <= 13) {
            // The model's cell width is stored under key 12 of the icon view's cell width map.
            view = new MemberRemoveIconView(viewType, model.getColumnList());
            ((MemberRemoveIconView) view).getIconCellWidthMap().put(12, model.getCellWidth());
            ((MemberRemoveIconView) view).getTable();

            view.setViewDataHandler(new MemberRemoveViewDataHandler());
            ((MemberRemoveIconView) view).setShowFunctionIcon(showFunctionIcon);
            ((MemberRemoveIconView) view).getViewModel().setViewGroupType(model.getViewGroupType());
            ((MemberRemoveIconView) view).addTimeFlowListActionListener(this);
            ((MemberRemoveIconView) view).getTable().getSelectionModel().addListSelectionListener(this);
        }
        // New views go on layer 100 at the pane's current size and are recorded in viewList.
        if (view != null) {
            ((Component) view).setBounds(0, 0, this.getWidth(), this.getHeight());
            this.add((Component) view, new Integer(100));
            viewList.add(view);
        }
        view.addIsListViewListener(this);
        // A view built after data has loaded is seeded with the model's current rows; a null or
        // empty conversion adds nothing.
        Object viewData = MemberRemoveConverter.convertToViewData(model.getDataList(), view);
        if (viewData != null && !((List) viewData).isEmpty()) {
            view.addViewData(viewData);
        }

        // Multi-select follows the model's flag.
        view.setMultiChoose(model.isMultiChoose());
        return view;
    }

    public java.util.List<IListView> getViewList() {
        return this.viewList;
    }

    /**
     * Only the model is called here; the cursor is then put back to the default arrow.
     */
    public void addIsList(List<MemberRemoveData[]> list) {
        model.addIsList(list);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void reLoadData(List<MemberRemoveData[]> list) {
        model.reLoadData(list);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }

    /**
     * A null or empty msg keeps the label's previous text; the error replaces any waiting overlay.
     */
    public void showErrorMsg(String msg) {
        if (msg != null && !msg.isEmpty()) {
            error.setText(msg);
        }
        error.setVisible(true);
        waiting.setVisible(false);
        glassPane.setVisible(false);
    }

    /**
     * Shows the overlay and hides the error label; like showErrorMsg it touches components
     * directly, so it belongs on the event dispatch thread.
     */
    public void showWaitingMsg(String msg) {
        if (msg != null && !msg.isEmpty()) {
            waiting.getModel().setTips(msg);
        }
        waiting.setVisible(true);
        glassPane.setVisible(true);
        error.setVisible(false);
    }

    /**
     * Queued with invokeLater so callers on any thread can toggle the overlay; the error label is
     * hidden either way.
     */
    public void showWaiting(final boolean show, final String msg) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (msg != null && !msg.isEmpty()) {
                    waiting.getModel().setTips(msg);
                }
                waiting.setVisible(show);
                glassPane.setVisible(show);
                error.setVisible(false);
                waiting.revalidate();
                waiting.repaint();
            }
        });
    }

    /**
     * Only records the type in the model; the visible switch is done when listModelChanged handles
     * event 3.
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
     * Any type from 10 to 13 maps to the single icon view; returns null for other types or when
     * that view has not been built yet.
     */
    public IListView getCurrentView() {
        int curType = model.getCurrentViewType();
        if (curType == 0) {
            return getViewByClass(TableView.class);
        } else if (curType >= 10 && curType <= 13) {
            return getViewByClass(MemberRemoveIconView.class);
        }
        return null;
    }

    /**
     * Same mapping as getCurrentView for a given type, used with the model's last view type to
     * find the view to hide.
     */
    public IListView getViewByType(int type) {
        if (type == 0) {
            return getViewByClass(TableView.class);
        } else if (type >= 10 && type <= 13) {
            return (MemberRemoveIconView) getViewByClass(MemberRemoveIconView.class);
        }
        return null;
    }

    /**
     * Renderers are looked up by view type in the model's map; a table view also takes the model's
     * header renderer, and a missing entry leaves the view's current renderer in place.
     */
    private void installCellRenderer(int viewType, IListView view) {
        if (viewType == 0) {
            Map<Integer, TableCellRenderer> cellMap = model.getCellRendererMap();
            if (cellMap.get(viewType) != null) {
                ((TableView) view).setCellRenderer(cellMap.get(viewType));
            }
            TableCellRenderer tableHeaderCellRenderer = model.getTableHeaderCellRenderer();
            if (tableHeaderCellRenderer != null) {
                ((TableView) view).setHeaderCellRenderer(tableHeaderCellRenderer);
            }
        } else if (viewType >= 10 && viewType <= 13) {
            Map<Integer, TableCellRenderer> cellMap = model.getCellRendererMap();
            if (cellMap.get(viewType) != null) {
                ((IconView) view).setCellRenderer(viewType, cellMap.get(viewType));
            }
        }
    }

    /**
     * Matches the exact runtime class, so a subclass of TableView would not be found for
     * TableView.class.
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

    /**
     * Clicks are ignored here; selections reach listeners through valueChanged and
     * executeListAction.
     */
    @Override
    public void isListViewClicked(IsListViewEvent event) {

    }

    /**
     * Converts the current view's selected items back to member data arrays.
     */
    public List<MemberRemoveData[]> getSelectedIsViews() {
        IListView view = getCurrentView();
        List list = view.getSelectedItems();
        return MemberRemoveConverter.getIsListByViewData(list, view);
    }

    /**
     * 全选列表中的元素
     *
     * @param select true=全选 / false=取消全选
     */
    public void selectAll(boolean select) {
        // Only icon views are affected; a table view is skipped.
        List<IListView> viewList = getViewList();
        if (viewList != null) {
            for (IListView iListView : viewList) {
                if (!(iListView instanceof MemberRemoveIconView)) {
                    continue;
                }
                if (select) {
                    ((MemberRemoveIconView) iListView).selectAll();
                } else {
                    ((MemberRemoveIconView) iListView).clearSelection();
                }
            }
        }
    }

    /**
     * The flag is kept for icon views built later; among existing views only the first IconView is
     * updated, then the loop stops.
     */
    public void setShowFunctionIcon(boolean showFunctionIcon) {
        this.showFunctionIcon = showFunctionIcon;
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i) instanceof IconView) {
                ((IconView) viewList.get(i)).setShowFunctionIcon(showFunctionIcon);
                break;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // ICON_BIG selects type 12, ICON_MIDDLE type 11 and TABLE type 0, each through the model.
        if (e.getActionCommand().equals("ICON_BIG")) {
            changeView(12);
        } else if (e.getActionCommand().equals("ICON_MIDDLE")) {
            changeView(11);
        } else if (e.getActionCommand().equals("TABLE")) {
            changeView(0);
        } else if (e.getActionCommand().contains("_ASC") || e.getActionCommand().contains("_DESC")) {
            String command = e.getActionCommand();
            // The key is the text before the first underscore: "NAME_DESC" gives key "NAME" and
            // type 301, while "JOIN_TIME_ASC" gives key "JOIN".
            String sortKey = command.substring(0, command.indexOf("_"));
            // 300 = 升序, 301 = 降序
            int sortType = command.contains("_ASC") ? 300 : 301;
            model.setSortKey(sortKey);
            model.setSortType(sortType);
            // Every view is re-sorted, hidden ones included, but only where its key or order
            // differs from the model's.
            for (int i = 0; i < viewList.size(); i++) {
                IListView view = viewList.get(i);
                if (view instanceof TableView) {
                    TableView tableView = (TableView) view;
                    if (!model.getSortKey().equals(tableView.getViewModel().getSortKey()) || model
                            .getSortType() != tableView.getViewModel()
                            .getSortType()) {
                        tableView.sortView(model.getSortKey(), model.getSortType());
                    }
                } else if (view instanceof IconView) {
                    IconView iconView = (IconView) view;
                    if (!model.getSortKey().equals(iconView.getViewModel().getSortKey()) || model
                            .getSortType() != iconView.getViewModel()
                            .getSortType()) {
                        iconView.sortView(model.getSortKey(), model.getSortType());
                    }
                }
            }
        }
    }

    public void addActionListener(ActionListener l) {
        this.actionListeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        this.actionListeners.remove(l);
    }

    /**
     * Listeners are called in registration order on the caller's thread; one added twice is called
     * twice.
     */
    public void fireActionEvent(ActionEvent e) {
        for (ActionListener l : actionListeners) {
            l.actionPerformed(e);
        }
    }

    @Override
    public void executeListAction(MemberRemoveListActionEvent e) {
        int eventId = e.getEventID();

        e.getPoint();
        // Only event 0 with a MemberRemoveData[] payload is forwarded; the array becomes the
        // source of a "select" ActionEvent with ID 0.
        if (eventId == 0) {

            Object data = e.getViewData().getBusinessData();

            if (data != null && data instanceof MemberRemoveData[]) {

                MemberRemoveData[] nodes = (MemberRemoveData[]) data;

                fireActionEvent(new ActionEvent(nodes, eventId, "select"));
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Only reaches an icon view that already exists; if none has been built, the listener is not
     * kept for later.
     */
    public void addMouseWheelMovedListener(MouseWheelListener l) {
        MemberRemoveIconView view = (MemberRemoveIconView) getViewByClass(MemberRemoveIconView.class);
        if (view != null) {
            view.getTable().addMouseWheelListener(l);
        }
    }

    public void removeMouseWheelMovedListener(MouseWheelListener l) {
        MemberRemoveIconView view = (MemberRemoveIconView) getViewByClass(MemberRemoveIconView.class);
        if (view != null) {
            view.getTable().removeMouseWheelListener(l);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Deferred with invokeLater so listeners run after the selection change has finished; it
        // fires for every selection event, including those while the selection is still adjusting,
        // with the selection model as source.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireActionEvent(new ActionEvent(e.getSource(), 0, "select"));
            }
        });
    }

    public MemberRemoveListConfig getConfig() {
        return config;
    }

}
