/*
 * Shows time-flow items in a layered Swing pane that holds a table view and an icon view, keeps
 * only the current view visible, and places an error label and an input-blocking wait panel above
 * them. The model drives the views: each TimeFlowListModelEvent is routed by its ID in
 * listModelChanged to add, update or delete rows, switch view, regroup, toggle multi-select or
 * rebuild everything. Hover and click events from the icon view reach executeListAction, which
 * hit-tests the card's function areas and then either forwards a named ActionEvent to registered
 * listeners or opens a quick or a more popup menu. The inner Handler receives the menu commands
 * and reads the nodes saved in quickNodes and moreNodes when those menus were shown. Slower
 * commands run on a thread pool behind the wait overlay. Postpone dialogs report back through
 * Handler.stateChanged, which packages a TimeInfo for listeners.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.color.SetColorFrame;
import com.dordenia.app.timeflow.client.comp.pane.PostponeFrame;
import com.dordenia.app.timeflow.client.util.PopupMenuManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class OTimeFlowISListPane extends JLayeredPane implements TimeFlowListModelListener,
        IsListViewListener, ActionListener, TimeFlowListActionListener, ListSelectionListener {

    private UIAdapterUtil adapter;
    private int space;
    /**
     * Holds the current view type, group type, sort key and type, multi-select flag, renderers and
     * data; this pane changes views only in response to the model's events, not directly from its
     * own setters.
     */
    private TimeFlowListModel model;
    /**
     * Created with this pane and the model; it is registered as the row-sorter listener of each
     * table view that createViewByType builds.
     */
    private TimeFlowISListPaneController controller;
    /**
     * Every view created so far, in creation order. Lookups go through getViewByClass, which
     * returns the first entry whose class matches exactly.
     */
    private List<IListView> viewList;
    private OWaiting waiting;
    /**
     * Transparent overlay on the top layer that holds the waiting indicator and absorbs input
     * while it is visible.
     */
    private JPanel glassPane;
    private JLabel error;
    /**
     * Kept so that an icon view created later starts with the same setting; setShowFunctionIcon
     * updates both this field and the existing icon view.
     */
    private boolean showFunctionIcon;
    private TimeFlowListConfig config;
    private List<ActionListener> actionListeners;
    private OPopupMenu quickPopupMenu;
    /**
     * Nodes captured when the quick menu was last opened; Handler reads this array, not the menu,
     * when one of its items fires.
     */
    private TimeFlowISNode[] quickNodes;
    /**
     * Nodes captured when the more menu was last opened; every more-menu command in Handler,
     * including the background tasks, reads this array at the time it runs.
     */
    private TimeFlowISNode[] moreNodes;
    /**
     * Where the more menu was shown; the follow-up communication, copy and delete menus reopen at
     * this same point.
     */
    private Point location;
    private boolean showCheck;
    /**
     * The menu most recently shown from the more path; each follow-up menu replaces it, and the
     * delete branch hides it before opening the delete submenu.
     */
    private OPopupMenu popupMenu;
    /**
     * Receives menu commands and postpone-dialog changes; it is shared by every popup menu that
     * PopupMenuManager builds here.
     */
    private Handler handler;

    /**
     * config and handler are set before anything else because the controller, the listener
     * registration and initComponents depend on them. initComponents runs last, so its changeView
     * and changeGroup calls go through a model that already has this pane registered as its
     * listener.
     */
    public OTimeFlowISListPane(TimeFlowListModel model, TimeFlowListConfig config) {
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        this.config = config;
        actionListeners = new ArrayList<>();
        this.model = model;
        handler = new Handler();
        controller = new TimeFlowISListPaneController(this, model);
        this.model.addTimeFlowListModelListener(this);
        initComponents();
    }


    /**
     * Builds the overlay parts and sets their layers, then pushes the model's current view type
     * and group type back into the model so that they reach the views.
     */
    private void initComponents() {
        viewList = new ArrayList<IListView>();
        waiting = new OWaiting(
                adapter.getLocalString("TimeFLow_OIsListPane_Tip_Wait"));
        waiting.setVisible(false);
        glassPane = new JPanel();
        glassPane.setVisible(false);
        glassPane.setOpaque(false);
        // Three 30/40/30 percent columns and rows, so the waiting indicator placed in cell 1 1
        // sits in the centre box. For a 500 by 300 pane that box is about 200 by 120.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        // Fixing the preferred size at the minimum keeps the indicator from stretching to fill the
        // centre cell.
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // 捕获所有鼠标事件，阻止其传递到下层视图
        glassPane.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {}

            @Override
            public void mousePressed(MouseEvent e) {}

            @Override
            public void mouseReleased(MouseEvent e) {}

            @Override
            public void mouseEntered(MouseEvent e) {}

            @Override
            public void mouseExited(MouseEvent e) {}
        });

        glassPane.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {}

            @Override
            public void mouseDragged(MouseEvent e) {}
        });

        // 捕获所有键盘事件
        glassPane.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {}

            @Override
            public void keyReleased(KeyEvent e) {}

            @Override
            public void keyTyped(KeyEvent e) {}
        });

        // Without this, Tab and Shift+Tab would move focus instead of reaching the key listener
        // above.
        glassPane.setFocusTraversalKeysEnabled(false);
        error = new JLabel(UIAdapterUtil.getInstance().getLocalString("TimeFLow_OIsListPane_Tip_Error"));
        error.setHorizontalAlignment(SwingConstants.CENTER);
        error.setOpaque(true);
        error.setBackground(Color.WHITE);
        error.setVisible(false);
        // JLayeredPane paints higher layers on top: views sit at 100, the error label at 150 and
        // the glass panel at 200, so the wait overlay covers both the error label and the views.
        add(glassPane, new Integer(200));
        add(error, new Integer(150));
        showFunctionIcon = false;
        // These calls go through the model rather than straight to the views, so the view is
        // created and shown by the model's event handling.
        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());
    }

    /**
     * 删除面板中所有纪要
     */
    public void clearData() {
        // Each view's rows are cleared before the model's data list, so the views never hold rows
        // the model no longer has.
        for (int i = 0; i < viewList.size(); i++) {
            IListView view = viewList.get(i);
            view.clearDatas();
        }

        model.clearDataList();
    }

    /**
     * 关闭纪要列表，删除面板中所有纪要
     */
    public void closeListPane() {
        // Unlike clearData, this also drops each view's column structure and hides it.
        // openListPane must run before the pane is used again.
        model.reSetModel();

        for (int i = 0; i < viewList.size(); i++) {
            IListView view = viewList.get(i);
            view.clearDatas();
            view.clearStructure();
            ((Component) view).setVisible(false);
        }
    }

    /**
     * 打开纪要列表，重建各视图的结构
     */
    public void openListPane() {
        // The flag is reset here; the rebuild in listModelChanged then restores it through
        // setShowFunctionIcon.
        showFunctionIcon = false;

        for (int i = 0; i < viewList.size(); i++) {
            // Rebuilds each view's columns from the model's column list, undoing the
            // clearStructure calls made in closeListPane.
            viewList.get(i).reBuildStructure(model.getColumnList());
        }

        // These setters hand the view and group types back to the model so that the visible view
        // is chosen again after the rebuild.
        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());
    }

    public TimeFlowListModel getModel() {
        return model;
    }

    /**
     * Only replaces the reference this pane reads; the listener registration and the controller
     * created in the constructor stay tied to the model passed in there.
     */
    public void setModel(TimeFlowListModel model) {
        this.model = model;
    }

    @Override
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
    public void listModelChanged(TimeFlowListModelEvent event) {
        // Appended data: the model payload is converted to each view's own row format and appended
        // to that view.
        if (event.getEventID() == 0) {
            Object obj = event.getData();

            for (int i = 0; i < viewList.size(); i++) {
                Object viewData = TimeFlowISConverter.convertToViewData(obj, viewList.get(i));
                viewList.get(i).addViewData(viewData);
            }

        } else if (event.getEventID() == 1) {
            // Changed item: the payload is a node array; each view finds its own row index for
            // that array and replaces the row at that index.
            Object obj = event.getData();
            TimeFlowISNode[] isView = (TimeFlowISNode[]) obj;

            for (int i = 0; i < viewList.size(); i++) {
                Object viewData = TimeFlowISConverter.convertToViewData(obj, viewList.get(i));
                int index = TimeFlowISConverter.getIndexByTimeFlowIS(isView, viewList.get(i));
                viewList.get(i).updateViewData(viewData, index);
            }
        } else if (event.getEventID() == 2) {
            // Removed item: each view looks up its own row index for the node array and deletes
            // it, since the same item can sit at different rows in different views.
            TimeFlowISNode[] tfis = (TimeFlowISNode[]) event.getData();

            for (int i = 0; i < viewList.size(); i++) {
                int index = TimeFlowISConverter.getIndexByTimeFlowIS(tfis, viewList.get(i));
                viewList.get(i).deleteViewData(index);
            }
        } else if (event.getEventID() == 3) {
            // View switch: the payload's text is parsed as the new view type, with 0 for the table
            // and 10 to 13 for icon layouts. The view is created on first use.
            int newType = Integer.valueOf(event.getData().toString());
            IListView view = getViewByType(newType);

            if (view == null) {
                view = createViewByType(newType);
            }

            // Renderers are installed on every switch, so a renderer map changed in the model
            // takes effect the next time the view is shown.
            installCellRenderer(newType, view);

            // The view is re-sorted only when its sort key or type differs from the model's, which
            // avoids a full re-sort on every switch.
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

                // One icon view serves types 10 to 13; changing the layout switches that shared
                // view instead of creating another one.
                iconView.changeView(newType);
            }

            view.clearSelection();
            int lastViewType = model.getLastViewType();
            // When switching between icon layouts, for example from 11 to 12, lastView and view
            // are the same object. Hiding it first and showing it afterwards keeps it visible.
            IListView lastView = getViewByType(lastViewType);

            if (lastView != null) {
                ((Component) lastView).setVisible(false);
            }

            ((Component) view).setVisible(true);
            // Raising the view within its layer puts it above any hidden sibling that shares layer
            // 100.
            moveToFront((Component) view);
            revalidate();
            repaint();
        } else if (event.getEventID() == 4) {
            // Group change: each view gets the new group type and re-sorts by its own current key
            // and type, since grouping takes effect through sorting. The table data is then marked
            // changed so that rows repaint.
            int groupType = Integer.valueOf(event.getData().toString());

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
                    // Icon cells can change height when grouping changes, so row heights are
                    // recomputed after the data-changed event.
                    iconView.getTable().refreshRowHeight();
                }
            }
        } else if (event.getEventID() == 6) {
            // Multi-select toggle: the payload's text is parsed with Boolean.valueOf, so any text
            // other than "true" (ignoring case) turns multi-select off.
            boolean multi = Boolean.valueOf(event.getData().toString());

            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).setMultiChoose(multi);
            }
        } else if (event.getEventID() == 8) {
            // Full reload: applies only when the payload is a List of node arrays. The pane is
            // closed and reopened, then the data is added again.
            Object obj = event.getData();

            if (obj instanceof List) {
                // View type, sort type, group type, renderers, multi-select and the function-icon
                // flag are read before the close and open cycle and written back afterwards.
                boolean savedShowFunctionIcon = showFunctionIcon;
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
                setShowFunctionIcon(savedShowFunctionIcon);
                // The incoming list is copied into a new list before it is handed to addIsList, so
                // the model receives a separate list object rather than the event's own list.
                List<TimeFlowISNode[]> data = (List<TimeFlowISNode[]>) obj;
                List<TimeFlowISNode[]> newData = new ArrayList<TimeFlowISNode[]>();
                newData.addAll(data);
                addIsList(newData);
            }
        }
    }

    /**
     * Builds the view for a type, places it on layer 100 at full size, registers it in viewList
     * and fills it with the model's current data. Only types 0 and 10 to 13 produce a view.
     */
    private IListView createViewByType(int viewType) {
        IListView view = null;

        // The table view listens for row-sorter changes through the controller and starts with the
        // model's grouping.
        if (viewType == 0) {
            view = new TableView(model.getColumnList());
            view.setViewDataHandler(new TimeFlowISViewDataHandler());
            ((TableView) view).addRowSorterListener(controller);
            ((TableView) view).getViewModel().setViewGroupType(model.getViewGroupType());
        } else if ((viewType >= 10) && (viewType <= 13)) {
            // The icon view gets the model's cell width for layout 12. Its selection model feeds
            // valueChanged, and its card actions feed executeListAction.
            view = new TimeFlowISIconView(viewType, model.getColumnList());
            ((TimeFlowISIconView) view).getIconCellWidthMap().put(12, model.getCellWidth());
            ((TimeFlowISIconView) view).getTable();
            view.setViewDataHandler(new TimeFlowISViewDataHandler());
            ((TimeFlowISIconView) view).setShowFunctionIcon(showFunctionIcon);
            ((TimeFlowISIconView) view).getViewModel().setViewGroupType(model.getViewGroupType());
            ((TimeFlowISIconView) view).addTimeFlowListActionListener(this);
            ((TimeFlowISIconView) view).getTable().getSelectionModel().addListSelectionListener(this);
        }

        // The view is added before the existing data is loaded, so it is already in viewList and
        // sized when its rows arrive.
        if (view != null) {
            ((Component) view).setBounds(0, 0, getWidth(), getHeight());
            add((Component) view, new Integer(100));
            viewList.add(view);
        }

        view.addIsListViewListener(this);
        // Loads whatever the model already holds; an empty or null converted list is skipped.
        Object viewData = TimeFlowISConverter.convertToViewData(model.getDataList(), view);

        if ((viewData != null) && (!((List) viewData).isEmpty())) {
            view.addViewData(viewData);
        }

        // The new view takes the model's multi-select flag, so it matches views that received the
        // multi-select event earlier.
        view.setMultiChoose(model.isMultiChoose());

        return view;
    }

    public List<IListView> getViewList() {
        return viewList;
    }

    /**
     * The model fires the events that fill the views; the cursor is reset afterwards, for example
     * after a wait cursor set elsewhere.
     */
    public void addIsList(List<TimeFlowISNode[]> list) {
        model.addIsList(list);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Same pattern as addIsList, but the model reloads its data rather than appending to it.
     */
    public void reLoadData(List<TimeFlowISNode[]> list) {
        model.reLoadData(list);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * 显示错误提示信息
     *
     * @param msg
     */
    public void showErrorMsg(String msg) {
        // A null or empty message keeps the text the label had before. The error label is shown,
        // and the wait overlay is hidden so it does not block the label.
        if ((msg != null) && (!msg.isEmpty())) {
            error.setText(msg);
        }

        error.setVisible(true);
        waiting.setVisible(false);
        glassPane.setVisible(false);
    }

    /**
     * Like showErrorMsg, this changes components directly, so it belongs on the Swing event
     * thread. showWaiting below is the variant for other threads.
     */
    public void showWaitingMsg(String msg) {
        if ((msg != null) && (!msg.isEmpty())) {
            waiting.getModel().setTips(msg);
        }

        waiting.setVisible(true);
        glassPane.setVisible(true);
        error.setVisible(false);
    }

    public void showWaiting(final boolean show, final String msg) {
        // Posted to the Swing event thread because the Handler's pool tasks call this from worker
        // threads. Calls run in posting order, so a show followed by a hide leaves the overlay
        // hidden.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if ((msg != null) && (!msg.isEmpty())) {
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
     * Only records the type in the model; the actual switch happens when the model reports the
     * change back to listModelChanged.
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
     * Maps the model's current type to a view class: 0 gives the table, and 10 to 13 give the
     * shared icon view. Any other type, or a view not yet created, gives null.
     */
    public IListView getCurrentView() {
        int curType = model.getCurrentViewType();

        if (curType == 0) {
            return getViewByClass(TableView.class);
        } else if ((curType >= 10)
                && (curType <= 13)) {
            return getViewByClass(TimeFlowISIconView.class);
        }

        return null;
    }

    /**
     * Same mapping as getCurrentView, but for any type; types 10 to 13 all return the same icon
     * view instance.
     */
    public IListView getViewByType(int type) {
        if (type == 0) {
            return getViewByClass(TableView.class);
        } else if ((type >= 10)
                && (type <= 13)) {
            TimeFlowISIconView iconView = (TimeFlowISIconView) getViewByClass(
                    TimeFlowISIconView.class);
            return iconView;
        }

        return null;
    }

    /**
     * The table takes its renderer from map key 0 plus an optional header renderer. The icon view
     * takes the renderer stored under its own type, so a renderer for 11 applies only to layout
     * 11.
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

        } else if ((viewType >= 10)
                && (viewType <= 13)) {
            Map<Integer, TableCellRenderer> cellMap = model.getCellRendererMap();

            if (cellMap.get(viewType) != null) {
                ((IconView) view).setCellRenderer(viewType, cellMap.get(viewType));
            }
        }
    }

    /**
     * Compares classes exactly, so a subclass of TableView or of the icon view class does not
     * match.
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

    @Override
    public void isListViewClicked(IsListViewEvent event) {}

    /**
     * Reads the selection from the visible view and converts its rows back into node arrays, so
     * the result always reflects the current view and not the hidden one.
     */
    public List<TimeFlowISNode[]> getSelectedIsViews() {
        IListView view = getCurrentView();
        List list = view.getSelectedItems();
        return TimeFlowISConverter.getIsListByViewData(list, view);
    }

    /**
     * Selecting everything applies only to the icon view; deselecting clears the selection in
     * every view.
     */
    public void selectAll(boolean select) {
        List<IListView> viewList = getViewList();

        if (viewList != null) {
            for (IListView iListView : viewList) {
                if (select) {
                    if (iListView instanceof TimeFlowISIconView) {
                        ((TimeFlowISIconView) iListView).selectAll();
                    }
                } else {
                    iListView.clearSelection();
                }
            }
        }
    }

    /**
     * @param showFunctionIcon the showFunctionIcon to set
     */
    public void setShowFunctionIcon(boolean showFunctionIcon) {
        // Stops at the first IconView found, so only one icon view is updated; the field still
        // covers any icon view created later.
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
        // Maps menu commands to view types: ICON_BIG to 12, ICON_MIDDLE to 11 and TABLE to 0. Any
        // command containing _ASC or _DESC is treated as a sort request.
        if (e.getActionCommand().equals("ICON_BIG")) {
            changeView(12);
        } else if (e.getActionCommand().equals("ICON_MIDDLE")) {
            changeView(11);
        } else if (e.getActionCommand().equals("TABLE")) {
            changeView(0);
        } else if (e.getActionCommand().contains("_ASC")
                || e.getActionCommand().contains("_DESC")) {
            // The sort key is the text before the first underscore. "TITLE_ASC" gives key "TITLE"
            // ascending, and "START_TIME_DESC" gives key "START" descending.
            String command = e.getActionCommand();
            String sortKey = command.substring(0, command.indexOf("_"));
            int sortType = command.contains("_ASC")
                    ? IListView.SORT_ASCENDING : IListView.SORT_DESCENDING;
            model.setSortKey(sortKey);
            model.setSortType(sortType);

            // Every view is re-sorted, not only the visible one, so switching views later shows
            // the same order; views already in that order are skipped.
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
        }
    }

    /**
     * @param l the l to add
     */
    public void addActionListener(ActionListener l) {
        // Listeners receive the named card and menu commands such as select, open, delete or
        // copyAll. The ActionEvent source carries the node array or a TimeInfo.
        actionListeners.add(l);
    }

    /**
     * @param l the l to remove
     */
    public void removeActionListener(ActionListener l) {
        actionListeners.remove(l);
    }

    /**
     * @param e the event to fire
     */
    public void fireActionEvent(ActionEvent e) {
        // Runs on the caller's thread, which is the event thread for clicks but a pool thread for
        // the background commands in Handler.
        for (ActionListener l : actionListeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * Stores the nodes first so that Handler reads them when an item fires. An empty or null array
     * shows nothing.
     */
    private void doQuickHandler(JComponent comp, Point menuPoint, TimeFlowISNode nodes[]) {
        quickNodes = nodes;
        if ((quickNodes != null) && (quickNodes.length > 0)) {
            if (quickPopupMenu == null) {
                // The menu is built once from the first node seen and reused afterwards; later
                // calls change only quickNodes.
                quickPopupMenu = PopupMenuManager.createQuickDoPopupMenu(handler, quickNodes[0]);
            }

            quickPopupMenu.show(OTimeFlowISListPane.this, menuPoint.x, menuPoint.y);
        }
    }

    /**
     * Stores both the nodes and the point before showing the menu, because follow-up menus from
     * Handler reopen at location.
     */
    private void doMoreHandler(JComponent comp, Point menuPoint, TimeFlowISNode nodes[]) {
        moreNodes = nodes;
        location = menuPoint;
        if ((moreNodes != null) && (moreNodes.length > 0)) {
            // Rebuilt on each call from the node the card shows (the last); the last argument tells
            // the builder whether several nodes are selected.
            popupMenu = PopupMenuManager.createMorePopupMenu(moreNodes[moreNodes.length - 1], handler, moreNodes.length > 1);
            popupMenu.show(OTimeFlowISListPane.this, menuPoint.x, menuPoint.y);
        }
    }

    @Override
    public void executeListAction(TimeFlowListActionEvent e) {
        // The event point is in view coordinates. Each branch shifts it by the card's offset from
        // config, then asks TimeFlowListUtil which function area of the last node's card it falls
        // in.
        final int eventId = e.getEventID();
        Point p = e.getPoint();

        // Hover: shows a hand cursor over a function area and the default cursor elsewhere,
        // including rows that do not carry a node array.
        if (eventId == 30) {
            Object data = e.getViewData().getBusinessData();

            if ((data != null) && (data instanceof TimeFlowISNode[])) {
                TimeFlowISNode[] nodes = (TimeFlowISNode[]) data;
                // The offset depends on whether the card stacks several nodes. For example, a
                // point (50, 40) with an offset of (10, 5) is tested as (40, 35).
                Point relativePoint = TimeFlowListUtil.getRelativePoint(config, nodes.length > 1);
                Point realPoint = new Point(p.x - relativePoint.x, p.y - relativePoint.y);

                if (TimeFlowListUtil.contains(config, nodes[nodes.length - 1], realPoint)
                        == TimeFlowListConfig.FunctionEnum.None) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

        } else if ((eventId == 0)
                || (eventId == 3)) {
            // Click (0) or open (3): a hit on a function area fires that function's command
            // whatever the event ID; only a miss tells 3 ("open") apart from 0 ("select").
            Object data = e.getViewData().getBusinessData();

            if ((data != null) && (data instanceof TimeFlowISNode[])) {
                TimeFlowISNode[] nodes = (TimeFlowISNode[]) data;
                Point relativePoint = TimeFlowListUtil.getRelativePoint(config, nodes.length > 1);
                Point realPoint = new Point(p.x - relativePoint.x, p.y - relativePoint.y);
                TimeFlowListConfig.FunctionEnum funcType = TimeFlowListUtil.contains(config,
                        nodes[nodes.length - 1], realPoint);

                // Anchor, Talk, Delete and Share are passed straight to listeners with the whole
                // node array; Quickdo and More open menus owned by this pane.
                switch (funcType) {
                    case Anchor:
                        fireActionEvent(new ActionEvent(nodes, eventId, "anchor"));
                        break;

                    case Talk:
                        fireActionEvent(new ActionEvent(nodes, eventId, "talk"));
                        break;

                    case Delete:
                        fireActionEvent(new ActionEvent(nodes, eventId, "delete"));
                        break;

                    case Share:
                        fireActionEvent(new ActionEvent(nodes, eventId, "share"));
                        break;

                    case Quickdo:
                        // The event source is cast to the icon view here, so these two areas are
                        // only expected from that view.
                        TimeFlowISIconView iconView = (TimeFlowISIconView) e.getSource();
                        doQuickHandler(iconView, e.getMenuPoint(), nodes);
                        break;

                    case More:
                        iconView = (TimeFlowISIconView) e.getSource();
                        doMoreHandler(iconView, e.getMenuPoint(), nodes);
                        break;

                    case None:
                        if (eventId == 3) {
                            fireActionEvent(new ActionEvent(nodes, eventId, "open"));
                        } else {
                            fireActionEvent(new ActionEvent(nodes, eventId, "select"));
                        }

                        break;

                    default:
                        break;
                }

                // The cursor is reset after any click that carries a node array, since the hand
                // cursor from the last hover would otherwise remain.
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Listeners go on the icon view's inner table. If no icon view exists yet, the call does
     * nothing and is not replayed when one is created.
     */
    public void addMouseWheelMovedListener(MouseWheelListener l) {
        TimeFlowISIconView view = (TimeFlowISIconView) getViewByClass(TimeFlowISIconView.class);
        if (view != null) {
            view.getTable().addMouseWheelListener(l);
        }
    }

    public void removeMouseWheelMovedListener(MouseWheelListener l) {
        TimeFlowISIconView view = (TimeFlowISIconView) getViewByClass(TimeFlowISIconView.class);
        if (view != null) {
            view.getTable().removeMouseWheelListener(l);
        }
    }

    /**
     * Fired on every selection change in the icon view's table, including while a change is still
     * in progress. The event is posted to the event thread and sent to listeners as "select" with
     * ID 0.
     */
    @Override
    public void valueChanged(final ListSelectionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireActionEvent(new ActionEvent(e.getSource(), 0, "select"));
            }
        });
    }

    /**
     * @return the config
     */
    public TimeFlowListConfig getConfig() {
        return config;
    }

    /**
     * Handles every popup command in one place. Commands from the quick menu act on quickNodes;
     * all others act on moreNodes, and most of those use only the first node.
     */
    class Handler implements ActionListener, ChangeListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String cmd = e.getActionCommand();

            // Only menu items are handled; an event from any other source is ignored.
            if (source instanceof OMenuItem) {
                // The two quick-menu commands are forwarded with quickNodes as the source and ID
                // 1.
                if ("untreated_todo".equals(cmd)) {
                    fireActionEvent(new ActionEvent(quickNodes, 0x01, "untreated_todo"));
                } else if ("untreated_toset".equals(cmd)) {
                    fireActionEvent(new ActionEvent(quickNodes, 0x01, "untreated_toset"));
                } else if ("share".equals(cmd)) {
                    fireActionEvent(new ActionEvent(moreNodes, 0x01, "share"));
                } else if ("completed".equals(cmd)) {
                    fireActionEvent(new ActionEvent(moreNodes, 0x01, "completed"));
                } else if ("uncompleted".equals(cmd)) {
                    fireActionEvent(new ActionEvent(moreNodes, 0x01, "uncompleted"));
                } else if ("color".equals(cmd)) {
                    // Opening the colour dialog requires a successful user check first; if it
                    // fails, nothing else happens.
                    if (!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(OTimeFlowISListPane.this))) {
                        return;
                    }

                    if ((moreNodes != null) && (moreNodes.length > 0)) {
                        TimeFlowISNode node = moreNodes[0];
                        // The palette defaults to the to-do colours and switches to the lesson
                        // colours when the first node's categories mark it as a lesson.
                        ColorTools.ColorIndex[] cIndex = ColorTools.getTodoColors();

                        if (TimeFlowUtil.isLesson(node.getCategories())) {
                            cIndex = ColorTools.getLessonColors();
                        }

                        List<ColorTools.ColorIndex> colorIndexs = new ArrayList<ColorTools.ColorIndex>(Arrays.asList(cIndex));
                        // The preselected index starts at the cached default and is replaced by
                        // the node's "color1" value when it is non-zero. For example, {"color1":5}
                        // preselects 5, while a missing key reads as 0 and keeps the default.
                        int defaultIndex = TimeFlowCacheManager.getDefaultColor(node);
                        int selectIndex = defaultIndex;
                        JSONObject color = node.getColor();

                        if ((color != null) && (color.length() > 0)) {
                            int uncompletedIndex = color.optInt("color1", 0);

                            if (uncompletedIndex != 0) {
                                selectIndex = uncompletedIndex;
                            }
                        }

                        // The dialog receives both indexes, so it can tell the node's own colour
                        // apart from the default.
                        SetColorFrame colorFrame = new SetColorFrame(node, colorIndexs, defaultIndex, selectIndex);
                        colorFrame.open();
                        colorFrame.lockFrame(FrameUtil.getParentFrame(OTimeFlowISListPane.this));
                    }
                } else if ("postpone".equals(cmd)) {
                    // Postponing needs the access code checked here; without access, VipUtils is
                    // asked to present the rights instead.
                    if ((moreNodes != null) && (moreNodes.length > 0)) {
                        if (VipUtils.hasFuncAccess("002002001")) {
                            TimeFlowISNode node = moreNodes[0];
                            // 转义单引号，避免拼接条件被注入
                            List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("pipsid ='"
                                    + String.valueOf(node.getPipsid()).replace("'", "''")
                                    + "' order by starttime asc");
                            // Scans the node's cards, ordered by start time, for the one whose ID
                            // matches the node's card ID. A clone is taken for the dialog.
                            TimeCard relatedCard = null;
                            for (TimeCard card : cards) {
                                if (card.getId().equals(node.getTfId())) {
                                    relatedCard = card.clone();
                                    // The original card is marked deleted in the fetched list
                                    // before hasCard examines that list.
                                    card.setDeleted(true);
                                    break;
                                }
                            }

                            if (relatedCard != null) {
                                boolean create = false;
                                InfoSnippet infoSnippet = TfExplorerProcessor.getInfoSnippet(relatedCard.getIsid());

                                // Only cards whose cycle ID is not 1 go through this branch. When
                                // hasCard reports a card of action type One, a copy of the snippet
                                // is saved under the card's category node with fresh created and
                                // updated times, and create is set.
                                if (relatedCard.getCycle().getCycleId() != 1) {
                                    if (TimeFlowUtils.hasCard(cards,
                                            TimeFlowConstants.ActionType.One)) {
                                        create = true;
                                        String nodeId = TimeFlowUtils.getNodeIdByPath(
                                                relatedCard.getInfocat());
                                        infoSnippet = TfExplorerProcessor.saveasInfoSnippet(infoSnippet,
                                                nodeId, true);
                                        Date current = new Date();
                                        infoSnippet.getMainstruct().put(
                                                "createdtime", current);
                                        infoSnippet.getMainstruct().put(
                                                "updatedtime", current);
                                    }

                                    // The snippet's process start and end are set from the card,
                                    // so the dialog opens showing the card's own time span.
                                    infoSnippet.getMainstruct().put(
                                            "procstarttime", relatedCard.getStart());
                                    infoSnippet.getMainstruct().put(
                                            "procendtime", relatedCard.getEnd());
                                }

                                String title = adapter.getLocalString("TimeFlow_CardFunc_Postpone");
                                PostponeFrame postponeFrame = new PostponeFrame(title, infoSnippet, relatedCard,
                                        create);
                                postponeFrame.open();
                                postponeFrame.lockFrame(FrameUtil.getParentFrame(OTimeFlowISListPane.this));
                                // Handler listens to the dialog, so confirming it comes back
                                // through stateChanged below.
                                postponeFrame.addChangeListener(this);
                            }
                        } else {
                            VipUtils.lookVipRights("002002001");
                        }
                    }
                } else if ("commu".equals(cmd)) {
                    // Communication commands need the same user check as the colour command; the
                    // follow-up menu is then built for the first node and shown where the more
                    // menu was.
                    if (!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(OTimeFlowISListPane.this))) {
                        return;
                    }

                    if ((moreNodes != null) && (moreNodes.length > 0)) {
                        TimeFlowISNode node = moreNodes[0];
                        popupMenu = PopupMenuManager.createCommuPopupMenu(node, handler);
                        popupMenu.show(OTimeFlowISListPane.this, location.x, location.y);
                    }
                } else if ("commu_create".equals(cmd)) {
                    // The wait cursor is set on the event thread; the command is forwarded and the
                    // cursor reset on a pool thread, so listeners for commu_create and commu_check
                    // run off the event thread.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    FixedThreadPool.getInstance().execute(() -> {
                        fireActionEvent(new ActionEvent(moreNodes, 0x01, "commu_create"));
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    });

                } else if ("commu_check".equals(cmd)) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    FixedThreadPool.getInstance().execute(() -> {
                        fireActionEvent(new ActionEvent(moreNodes, 0x01, "commu_check"));
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    });

                } else if ("copy".equals(cmd)) {
                    // Copy applies only to to-do nodes and needs its own access code. A cyclic
                    // single node gets a menu to choose between one and all; several cyclic nodes
                    // go straight to copyAll.
                    if ((moreNodes != null) && (moreNodes.length > 0)) {
                        if (VipUtils.hasFuncAccess("002002002")) {
                            TimeFlowISNode node = moreNodes[0];

                            // A node that is not a to-do reaches no branch, so the command does
                            // nothing for it.
                            if (TimeFlowUtil.isTodo(node.getCategories())) {
                                if (node.getCycleInfo().getCycleId() != 1) {
                                    if (moreNodes.length == 0x01) {
                                        popupMenu = PopupMenuManager.createCopyPopupMenu(node, handler);
                                        popupMenu.show(OTimeFlowISListPane.this, location.x,
                                                       location.y);
                                    } else {
                                        showWaiting(true,
                                                adapter.getLocalString(
                                                        "TimeFlow_Editor_Waiting_Tip_Copy"));
                                        FixedThreadPool.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                fireActionEvent(new ActionEvent(moreNodes, 0x01,
                                                        "copyAll"));
                                                showWaiting(false,
                                                        adapter.getLocalString(
                                                                "TimeFlow_Editor_Waiting_Tip_Copy"));
                                            }
                                        });
                                    }
                                } else {
                                    // A node with cycle ID 1 is copied directly as copyOne, behind
                                    // the wait overlay; the overlay is hidden once the listeners
                                    // return on the pool thread.
                                    showWaiting(true,
                                            adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
                                    FixedThreadPool.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            fireActionEvent(new ActionEvent(moreNodes, 0x01,
                                                    "copyOne"));
                                            showWaiting(false,
                                                    adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
                                        }
                                    });
                                }
                            }
                        } else {
                            VipUtils.lookVipRights("002002002");
                        }
                    }
                } else if ("copyOne".equals(cmd)) {
                    // Chosen from the copy menu: the same background copyOne path as above,
                    // without a second access check.
                    showWaiting(true, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            fireActionEvent(new ActionEvent(moreNodes, 0x01,
                                    "copyOne"));
                            showWaiting(false, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
                        }
                    });
                } else if ("copyAll".equals(cmd)) {
                    // Chosen from the copy menu: copies every occurrence in the background behind
                    // the wait overlay.
                    showWaiting(true, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            fireActionEvent(new ActionEvent(moreNodes, 0x01,
                                    "copyAll"));
                            showWaiting(false, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
                        }
                    });
                } else if ("delete".equals(cmd)) {
                    // A single cyclic to-do needs a choice of which occurrences to delete; any
                    // other selection is forwarded as a plain "delete" at once.
                    if ((moreNodes != null) && (moreNodes.length > 0)) {
                        TimeFlowISNode node = moreNodes[0];

                        if (TimeFlowUtil.isTodo(node.getCategories())
                                && (node.getCycleInfo().getCycleId() != 1)
                                && (moreNodes.length == 0x01)) {
                            // The more menu is hidden first, so the alert or the delete submenu
                            // does not open on top of it.
                            popupMenu.setVisible(false);

                            // A node that is still being edited only gets a warning; the delete
                            // submenu opens only when checkEditing reports false.
                            if (TimeFlowUtils.checkEditing(node)) {
                                TimeFlowUtils.showAlertFrame(
                                        adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"),
                                        FrameUtil.getParentFrame(OTimeFlowISListPane.this));
                            } else {
                                popupMenu = PopupMenuManager.createDeletePopupMenu(node, handler);
                                popupMenu.show(OTimeFlowISListPane.this, location.x, location.y);
                            }
                        } else {
                            fireActionEvent(new ActionEvent(moreNodes, 0x01,
                                    "delete"));
                        }
                    }
                } else if ("deleteOne".equals(cmd)) {
                    // The three delete variants from the submenu share one access code and are
                    // forwarded only when access is granted.
                    if (VipUtils.hasFuncAccess("002002004")) {
                        fireActionEvent(new ActionEvent(moreNodes, 0x01,
                                "deleteOne"));
                    } else {
                        VipUtils.lookVipRights("002002004");
                    }
                } else if ("deleteOneAndAfter".equals(cmd)) {
                    if (VipUtils.hasFuncAccess("002002004")) {
                        fireActionEvent(new ActionEvent(moreNodes, 0x01,
                                "deleteOneAndAfter"));
                    } else {
                        VipUtils.lookVipRights("002002004");
                    }
                } else if ("deleteCompleted".equals(cmd)) {
                    if (VipUtils.hasFuncAccess("002002004")) {
                        fireActionEvent(new ActionEvent(moreNodes, 0x01,
                                "deleteCompleted"));
                    } else {
                        VipUtils.lookVipRights("002002004");
                    }
                } else if ("deleteAll".equals(cmd)) {
                    // Forwarded directly without a check.
                    fireActionEvent(new ActionEvent(moreNodes, 0x01,
                            "deleteAll"));
                }
            }
        }

        /**
         * Runs when the postpone dialog reports a change. The dialog's snippet and card are
         * wrapped in a TimeInfo that carries the card's after-time length, and listeners receive
         * it from a pool thread behind the wait overlay.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            Object source = e.getSource();
            if (source instanceof PostponeFrame) {
                PostponeFrame frame = (PostponeFrame) source;
                InfoSnippet info = frame.getInfoSnippet();
                TimeCard relatedCard = frame.getTimeCard();
                // Uses the same test as the postpone command, cycle ID not 1, to decide whether
                // the create and update variants apply.
                boolean cycle = relatedCard.getCycle().getCycleId() != 1;
                if (cycle) {
                    TimeInfo timeInfo = new TimeInfo();
                    timeInfo.setInfoSnippet(info);
                    timeInfo.setRelateCard(relatedCard);
                    timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());
                    
                    // create mirrors the decision made when the dialog was opened; a new snippet
                    // must pass handleInfoSnippetBeforeSave, and if it fails nothing is fired and
                    // no overlay is shown.
                    if (frame.isCreate()) {
                        if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
                            return;
                        }

                        showWaiting(true,
                                adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
                        FixedThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                fireActionEvent(new ActionEvent(timeInfo, 0x01,
                                        "postponeOneCreate"));
                                showWaiting(false,
                                        adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
                            }
                        });
                    } else {
                        showWaiting(true,
                                adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
                        FixedThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                fireActionEvent(new ActionEvent(timeInfo, 0x01,
                                        "postponeOneUpdate"));
                                showWaiting(false,
                                        adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
                            }
                        });
                    }
                } else {
                    // A card with cycle ID 1 has a single occurrence, so one plain "postpone"
                    // command covers it without the create or update choice.
                    TimeInfo timeInfo = new TimeInfo();
                    timeInfo.setInfoSnippet(info);
                    timeInfo.setRelateCard(relatedCard);
                    timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());
                    
                    showWaiting(true, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            fireActionEvent(new ActionEvent(timeInfo, 0x01,
                                    "postpone"));
                            showWaiting(false, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
                        }
                    });
                }
            }
        }
    }
}
