/*
 * A layered Swing pane that shows a list of IsView entries in a detail table view or an icon view,
 * all driven by an IsListPaneModel. Public mutators such as addIsView, changeView, changeGroup and
 * the menu commands only write to the model. The pane reacts to the model's events in
 * isListPaneChanged: it pushes converted data into every created view, creates views lazily on a
 * view-type change, and keeps sort, group, selection mode and thumbnails in step. Views sit in
 * layer 100, below an error label in layer 150 and a waiting overlay in layer 200, and setBounds
 * sizes all of them to the pane. Listeners registered on the pane are also stored in the model, so
 * views created later receive them too.
 */
package com.dordenia.app.explorer.widget.islist;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.controller.IsListPaneController;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.explorer.widget.islist.model.IsViewConverter;
import com.dordenia.app.explorer.widget.islist.model.IsViewDataHandler;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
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
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as its own component listener, model listener, view-click listener and menu action
 * listener, so the popup menus and the views report back into this one object.
 */
public class OIsListPane extends JLayeredPane implements ComponentListener, IsListPaneModelListener, IsListViewListener, ActionListener {

    private IsListPaneModel model;
    private IsListPaneController controller;
    /**
     * Views created so far, in creation order. Lookups go by class, so once an IconView exists,
     * every type from 10 to 13 reuses that one instance.
     */
    private List<IListView> viewList;
    private OWaiting waiting;
    private JLabel error;

    private OPopupMenu blankPopupMenu;
    /**
     * False by default; isListViewClicked shows the blank-area menu only when this is true.
     */
    private boolean showBlankPopupMenu;
    private OPopupMenu contentPopupMenu;
    /**
     * Only stored and exposed through its getter and setter; nothing in this class reads it to
     * show contentPopupMenu.
     */
    private boolean showContentPopupMenu;

    private OPopupMenu sortPopupMenu;
    private OPopupMenu viewTypePopupMenu;

    /**
     * Handed to each IconView as it is created, and saved and restored around the rebuild done for
     * event 7.
     */
    private boolean showFunctionIcon;

    public OIsListPane() {
        this(new IsListPaneModel());
    }

    /**
     * The pane registers as a model listener before initComponents, so any model event raised
     * while initComponents sets the view type and group already reaches it.
     */
    public OIsListPane(IsListPaneModel model) {
        setOpaque(false);
        this.model = model;
        this.controller = new IsListPaneController(this, model);
        model.addIsListPaneModelListener(this);

        initComponents();
    }

    private void initComponents() {
        this.addComponentListener(this);

        // viewList must exist before changeView runs below, because the model event handling and
        // setBounds both iterate it.
        this.viewList = new ArrayList<IListView>();

        this.waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIsListPane_Tip_Wait"));
        waiting.setVisible(false);

        this.error = new JLabel(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIsListPane_Tip_Error"));
        error.setHorizontalAlignment(JLabel.CENTER);
        error.setOpaque(true);
        error.setBackground(Color.WHITE);
        error.setVisible(false);

        this.blankPopupMenu = new OPopupMenu();
        showBlankPopupMenu = false;
        this.contentPopupMenu = new OPopupMenu();
        showContentPopupMenu = true;
        this.sortPopupMenu = new OPopupMenu();
        this.viewTypePopupMenu = new OPopupMenu();

        // layers: waiting above error, both above the list views
        add(waiting, new Integer(200));
        add(error, new Integer(150));

        showFunctionIcon = true;

        // createViewByType is private and is called only while handling event 3. Setting the
        // model's type here is therefore the path by which a first view can appear, not any direct
        // construction in this method.
        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());
        // Each menu receives this pane as its action listener, so its commands arrive in
        // actionPerformed with the sort key and sort type shown as current.
        IsListPaneUtil.createBlankPopuMenu(blankPopupMenu, model.getSortKey(), model.getSortType(), model.getColumnList(), this);
        IsListPaneUtil.createSortPopuMenu(sortPopupMenu, model.getSortKey(), model.getSortType(), model.getColumnList(), this);
        IsListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu, this);
    }

    /**
     * Thumbnail loading is stopped before the model is reset, so no loader keeps feeding data that
     * is about to be cleared. The views are emptied and hidden but stay in viewList and in the
     * layer, so openListPane can rebuild them in place. The menus are emptied here and refilled by
     * openListPane.
     */
    public void closeListPane() {
        model.stopLoadThumbnail();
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
     * Each existing view rebuilds its structure from the model's current column list before the
     * view type and group are re-applied. showFunctionIcon is reset to true; the event 7 handler
     * restores the saved value afterwards.
     */
    public void openListPane() {

        this.showFunctionIcon = true;
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).reBuildStructure(model.getColumnList());
        }

        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());
        IsListPaneUtil.createBlankPopuMenu(blankPopupMenu, model.getSortKey(), model.getSortType(), model.getColumnList(), this);
        IsListPaneUtil.createSortPopuMenu(sortPopupMenu, model.getSortKey(), model.getSortType(), model.getColumnList(), this);
        IsListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu, this);

        tableRequestFocus();
    }

    /**
     * Both branches do the same work on the two view classes. Nothing happens when the current
     * type has no view yet.
     */
    public void tableRequestFocus() {

        IListView view = getViewByType(model.getCurrentViewType());
        if (view instanceof TableView) {
            TableView tableView = (TableView) view;
            tableView.getTable().requestFocus();
            tableView.getTable().revalidate();
            tableView.getTable().repaint();
        } else if (view instanceof IconView) {
            IconView iconView = (IconView) view;
            iconView.getTable().requestFocus();
            iconView.getTable().revalidate();
            iconView.getTable().repaint();
        }
    }

    /**
     * Hides both overlays, which reveals whichever view is on top in layer 100.
     */
    public void showLayer() {
        error.setVisible(false);
        waiting.setVisible(false);
    }


    public IsListPaneModel getModel() {
        return model;
    }

    /**
     * Only swaps the reference. The controller and the listener registration made in the
     * constructor stay as they were.
     */
    public void setModel(IsListPaneModel model) {
        this.model = model;
    }

    /**
     * Keeps both overlays and every view covering the whole pane. Views created later take the
     * current size from getWidth and getHeight in createViewByType.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        this.error.setBounds(0, 0, width, height);
        this.waiting.setBounds(0, 0, width, height);

        for (int i = 0; i < viewList.size(); i++) {
            IListView view = viewList.get(i);
            ((Component) view).setBounds(0, 0, width, height);
        }
    }

    public void componentResized(ComponentEvent e) {

    }

    public void componentMoved(ComponentEvent e) {

    }

    public void componentShown(ComponentEvent e) {

    }

    public void componentHidden(ComponentEvent e) {

    }

    /**
     * The listener is stored in the model as well as on each existing view, so createViewByType
     * can replay it on views created later.
     */
    public void addIsListViewListener(IsListViewListener l) {

        model.addIsListViewListener(l);

        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).addIsListViewListener(l);
        }
    }

    public void removeIsListViewListener(IsListViewListener l) {

        model.removeIsListViewListener(l);

        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).removeIsListViewListener(l);
        }
    }

    public void addIsListPaneModelListener(IsListPaneModelListener l) {
        model.addIsListPaneModelListener(l);
    }

    public void removeIsListPaneModelListener(IsListPaneModelListener l) {
        model.removeIsListPaneModelListener(l);
    }

    /**
     * Stored in the model for the same reason as the view listeners: views created later receive
     * every key listener registered so far.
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
            viewList.get(i).removeKeyListener(l);
        }
    }


    public void isListPaneChanged(IsListPaneModelEvent e) {

        // Each view gets its own converted form of the new item. An IconView also starts thumbnail
        // loading for whatever data it has just marked as changed.
        if (e.getEventID() == 0) {
            // item added
            Object obj = e.getData();
            Object viewData = null;
            for (int i = 0; i < viewList.size(); i++) {
                viewData = IsViewConverter.convertToViewData(obj, viewList.get(i));

                viewList.get(i).addViewData(viewData);
                if (viewList.get(i) instanceof IconView) {
                    model.startLoadThumbnail(viewList.get(i).getChangedViewDatas());
                }
            }
        } else if (e.getEventID() == 1) {
            // item updated
            Object obj = e.getData();
            // The row index is looked up separately for each view, since each view keeps its own
            // sort and therefore its own row order.
            IsView isView = (IsView) obj;
            Object viewData = null;
            int index;
            for (int i = 0; i < viewList.size(); i++) {
                viewData = IsViewConverter.convertToViewData(obj, viewList.get(i));
                index = IsViewConverter.getIndexByIsView(isView, viewList.get(i));

                viewList.get(i).updateViewData(viewData, index);
                if (viewList.get(i) instanceof IconView) {
                    model.startLoadThumbnail(viewList.get(i).getChangedViewDatas());
                }
            }
        } else if (e.getEventID() == 2) {
            // item deleted
            IsView isView = (IsView) e.getData();
            int index = 0;
            for (int i = 0; i < viewList.size(); i++) {
                index = IsViewConverter.getIndexByIsView(isView, viewList.get(i));

                viewList.get(i).deleteViewData(index);
            }
        } else if (e.getEventID() == 8) {
            // all items deleted
            for (int i = 0; i < viewList.size(); i++) {

                // Only the views are cleared; the model's own data is not touched here.
                viewList.get(i).clearDatas();
            }
        } else if (e.getEventID() == 3) {
            // view type changed: carry the selection over to the new view
            int lastTypeView = model.getLastViewType();
            IListView lastView = getViewByType(lastTypeView);
            List<String> ids = new ArrayList<String>();
            if (lastView != null) {
                List<BasicViewData> selectedItems = lastView.getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    for (BasicViewData basicViewData : selectedItems) {
                        ids.add(basicViewData.getId());
                    }
                }
            }
            // The event data holds the new view type; its string form is parsed as an int.
            int newType = Integer.valueOf(e.getData().toString());

            IListView view = getViewByType(newType);
            // A view is built only the first time its class is needed. After that it is reused,
            // with only the renderer, sort and mode refreshed.
            if (view == null) {
                view = createViewByType(newType);
            }
            installCellRenderer(newType, view);
            if (view instanceof TableView) {
                TableView tableView = (TableView) view;
                // The view is resorted only when its own sort key or sort type differs from the
                // model's, which avoids a needless resort on every switch.
                if (!model.getSortKey().equals(tableView.getViewModel().getSortKey()) || model.getSortType() != tableView.getViewModel().getSortType()) {
                    tableView.sortView(model.getSortKey(), model.getSortType());
                }
            } else if (view instanceof IconView) {
                IconView iconView = (IconView) view;
                if (!model.getSortKey().equals(iconView.getViewModel().getSortKey()) || model.getSortType() != iconView.getViewModel().getSortType()) {
                    iconView.sortView(model.getSortKey(), model.getSortType());
                }
                // The shared IconView switches its own display mode to the exact type, for example
                // 11 or 12.
                iconView.changeView(newType);
            }

            // The selection is cleared first and then restored from the saved ids. With no
            // previous view or no saved ids, the new view stays unselected.
            view.clearSelection();
            if (lastView != null) {
                if (view instanceof IconView) {
                    IconView iconView = (IconView) view;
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
            // Brings the view to the front within layer 100 only, so it still stays under the
            // error and waiting overlays.
            this.moveToFront((Component) view);
            tableRequestFocus();
            this.revalidate();
            this.repaint();
        } else if (e.getEventID() == 4) {
            // group type changed
            int groupType = Integer.valueOf(e.getData().toString());
            // Each view takes the new group type and is resorted with its own existing key and
            // type so the grouping is applied. A data-changed event then redraws it, and the
            // IconView also recomputes its row heights.
            for (int i = 0; i < viewList.size(); i++) {
                if (viewList.get(i) instanceof TableView) {
                    TableView tableView = (TableView) viewList.get(i);
                    tableView.getViewModel().setViewGroupType(groupType);
                    tableView.sortView(tableView.getViewModel().getSortKey(), tableView.getViewModel().getSortType());
                    tableView.getModel().fireTableDataChanged();
                } else if (viewList.get(i) instanceof IconView) {
                    IconView iconView = (IconView) viewList.get(i);
                    iconView.getViewModel().setViewGroupType(groupType);
                    iconView.sortView(iconView.getViewModel().getSortKey(), iconView.getViewModel().getSortType());
                    iconView.getModel().fireTableDataChanged();
                    iconView.getTable().refreshRowHeight();
                }
            }
        } else if (e.getEventID() == 5) {
            // thumbnails loaded
            Map<String, Image> thumbnailMap = model.getThumbnailMap();
            // Each changed row whose id has a thumbnail takes that image as its big icon, and the
            // map entry is removed once used. Ids not found among the changed rows stay in the
            // map. The cast assumes the changed rows are icon rows.
            BasicViewData[] datas = model.getChangedDatas();
            if (datas != null && datas.length > 0) {
                for (int i = 0; i < datas.length; i++) {
                    IconTableData data = (IconTableData) datas[i];
                    if (thumbnailMap.get(data.getId()) != null) {
                        data.setBigIcon(thumbnailMap.get(data.getId()));

                        thumbnailMap.remove(data.getId());
                    }
                }
            }

            model.setFinish(true);

            // The repaint is posted to the Swing event thread. It is skipped if the current view
            // is no longer an IconView by the time it runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getCurrentView() instanceof IconView) {
                        IconView iconView = (IconView) getCurrentView();
                        iconView.repaint();
                    }
                }
            });

        } else if (e.getEventID() == 6) {
            // multi-selection mode changed
            boolean multi = Boolean.valueOf(e.getData().toString());
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).setMultiChoose(multi);
            }
        } else if (e.getEventID() == 7) {
            // rebuild the pane with the given data, keeping the current settings
            Object obj = e.getData();
            if (obj instanceof List) {
                // closeListPane resets the model, so the view type, sort type, group, renderers,
                // multi-choice flag and function-icon flag are saved first. They are written back
                // after openListPane, and before the new data is added, so the data lands in views
                // set up as before.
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

                List<IsView> data = (List<IsView>) obj;

                // The items are copied into a fresh list before being handed to the model, so the
                // model does not share the event's list.
                List<IsView> newData = new ArrayList<IsView>();
                newData.addAll(data);
                addIsList(newData);
            }
        }
    }

    private IListView createViewByType(int viewType) {

        IListView view = null;
        if (viewType == 0) {
            // For type 0 a table view already present in the model's IsViewMap is used when there
            // is one. Otherwise a new TableView is built, with a DetailIsListSorter installed as
            // its row sorter; both the controller and the table view listen to that sorter.
            view = (IListView) model.getIsViewMap().get(0);
            if (view == null) {
                view = new TableView(model.getColumnList());
                ((TableView) view).addRowSorterListener(controller);
                ((TableView) view).getViewModel().setViewGroupType(model.getViewGroupType());
                ((TableView) view).getTable().getRowSorter().addRowSorterListener(controller);

                DetailIsListSorter detailIsListSorter = new DetailIsListSorter(((TableView) view).getModel());
                ((TableView) view).getTable().setRowSorter(detailIsListSorter);
                detailIsListSorter.addRowSorterListener(controller);
                detailIsListSorter.addRowSorterListener(((TableView) view));
            }
            // Every view gets its own IsViewDataHandler, whether it was built here or taken from
            // the map.
            view.setViewDataHandler(new IsViewDataHandler());
        } else if ((viewType >= 10) && (viewType <= 13)) {
            // The IconView's sorter is replaced by an IconIsListSorter wrapping the model of the
            // sorter it came with.
            view = new IconView(viewType, model.getColumnList());
            view.setViewDataHandler(new IsViewDataHandler());
            ((IconView) view).setShowFunctionIcon(showFunctionIcon);
            ((IconView) view).getViewModel().setViewGroupType(model.getViewGroupType());
            ((IconView) view).getTable().setSorter(new IconIsListSorter(((IconView) view).getTable().getSorter().getModel()));
        }

        if (view != null) {
            ((Component) view).setBounds(0, 0, getWidth(), getHeight());
            // Views go into layer 100, below the error label at 150 and the waiting overlay at
            // 200.
            add((Component) view, new Integer(100));

            this.viewList.add(view);
        }
        view.addIsListViewListener(this);

        // Replays every view listener and key listener registered so far through the pane, so a
        // view created late behaves like the others.
        for (int i = 0; i < model.getListViewListenerList().size(); i++) {
            view.addIsListViewListener(model.getListViewListenerList().get(i));
        }
        for (int i = 0; i < model.getKeyListeners().size(); i++) {
            view.addKeyListener(model.getKeyListeners().get(i));
        }

        // The model's whole data list is converted for this view and loaded only when non-empty.
        // An IconView then starts thumbnail loading for the rows it marked as changed.
        Object viewData = IsViewConverter.convertToViewData(model.getDataList(), view);
        if (!((List) viewData).isEmpty()) {
            view.addViewData(viewData);
            if (view instanceof IconView) {
                model.startLoadThumbnail(view.getChangedViewDatas());
            }
        }
        view.setMultiChoose(model.isMultiChoose());


        return view;
    }


    public List<IListView> getViewList() {
        return viewList;
    }

    public void addIsView(IsView isView) {
        model.addIsView(isView);
    }

    public void addIsList(List<IsView> list) {
        model.addIsList(list);
    }

    public void updateIsView(IsView oldIsView) {
        model.updateIsView(oldIsView);
    }

    public void deleteIsView(String isid) {
        model.deleteIsView(isid);
    }

    public void deleteAllIsView() {
        model.deleteAllIsView();
    }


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
     * The list's rows in model order, each holding its IsView as business data.
     */
    public List<BasicViewData> getViewDataList() {
        // Builds new DetailTableData rows from the model's data in model order, not in any view's
        // sorted order, and returns a new list on every call.
        List<BasicViewData> rows = new ArrayList<BasicViewData>();
        for (IsView view : model.getDataList()) {
            DetailTableData row = new DetailTableData();
            row.setId(view.getId());
            row.setBusinessData(view);
            rows.add(row);
        }
        return rows;
    }

    /** The row before the given one, the last row before the first. */
    public int getLastViewDataIndex(int index) {
        int size = model.getDataList().size();
        // Example with five rows: index 0 gives (0 - 1 + 5) % 5 = 4, and index 3 gives 2. With no
        // rows the result is 0.
        return size == 0 ? 0 : (index - 1 + size) % size;
    }

    /** The row after the given one, the first row after the last. */
    public int getNextViewDataIndex(int index) {
        int size = model.getDataList().size();
        // Example with five rows: index 4 gives (4 + 1) % 5 = 0. With no rows the result is 0.
        return size == 0 ? 0 : (index + 1) % size;
    }

    public BasicViewData getBasicViewData(int index) {
        // Rebuilds the whole row list on each call and then picks one row, so the index must lie
        // between 0 and size - 1.
        return getViewDataList().get(index);
    }

    public IListView getCurrentView() {
        // Uses the same type-to-class mapping as getViewByType: 0 selects the table view, 10 to 13
        // select the icon view, and any other type gives null.
        int curType = model.getCurrentViewType();
        if (curType == 0) {
            return getViewByClass(TableView.class);
        } else if ((curType >= 10) && (curType <= 13)) {
            return getViewByClass(IconView.class);
        }
        return null;
    }

    public IListView getViewByType(int type) {
        if (type == 0) {
            return getViewByClass(TableView.class);
        } else if (type >= 10 && type <= 13) {
            return (IconView) getViewByClass(IconView.class);
        }
        return null;
    }

    /**
     * Renderers are looked up by view type, so each icon type from 10 to 13 can carry its own
     * renderer. Only the table view also takes a header renderer from the model.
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

    private IListView getViewByClass(Class clazz) {
        for (int i = 0; i < viewList.size(); i++) {
            // isAssignableFrom lets subclasses of the requested class match. The first match in
            // creation order wins.
            if (clazz.isAssignableFrom(viewList.get(i).getClass())) {
                return viewList.get(i);
            }
        }
        return null;
    }

    public int getCurrentViewType() {
        return model.getCurrentViewType();
    }

    public OPopupMenu getBlankPopupMenu() {
        return this.blankPopupMenu;
    }

    public OPopupMenu getContentPopupMenu() {
        return contentPopupMenu;
    }

    public void isListViewClicked(IsListViewEvent e) {
        // Only event ids 20 to 25 are handled; all other click events are ignored here.
        if (e.getEventID() >= 20 && e.getEventID() <= 25) {
            IListView view = (IListView) e.getSource();
            // 200: the click hit a blank area of the view
            if (view.getPopuMenuType() == 200) {
                if (showBlankPopupMenu) {
                    // The menu is placed at the current view's screen position plus the click
                    // point, and shown against the window that holds that view.
                    Component comp = (Component) getCurrentView();
                    blankPopupMenu.show(SwingUtilities.getWindowAncestor(comp), comp.getLocationOnScreen().x + e.getMenuPoint().x, comp.getLocationOnScreen().y + e.getMenuPoint().y);
                }
            }
        }
    }

    /**
     * Reads the current view's selected rows and converts them back to IsView objects.
     */
    public List<IsView> getSelectedIsViews() {
        IListView view = getCurrentView();

        List list = view.getSelectedItems();

        return IsViewConverter.getIsListByViewData(list, view);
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

    /**
     * Only the first IconView in viewList is updated before the loop stops. Icon views created
     * later take the stored flag in createViewByType.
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

    public void actionPerformed(ActionEvent e) {

        // The view-type commands only set the model's type: ICON_BIG sets 12, ICON_MIDDLE sets 11
        // and TABLE sets 0. The pane switches its visible view only when it handles event 3.
        if (e.getActionCommand().equals("ICON_BIG")) {
            changeView(12);
        } else if (e.getActionCommand().equals("ICON_MIDDLE")) {
            changeView(11);
        } else if (e.getActionCommand().equals("TABLE")) {
            changeView(0);
        } else if (e.getActionCommand().contains("_ASC") || e.getActionCommand().contains("_DESC")) {
            String command = e.getActionCommand();
            // The sort key is the text before the first underscore. For example, "NAME_DESC" gives
            // the key "NAME" and, through the next line, sort type 301. A key that itself contains
            // an underscore would therefore be cut short.
            String sortKey = command.substring(0, command.indexOf("_"));
            // 300: ascending, 301: descending
            int sortType = command.contains("_ASC") ? 300 : 301;

            model.setSortKey(sortKey);
            model.setSortType(sortType);

            // Every created view is resorted, not only the visible one, but only when its own key
            // or type differs from the model's.
            for (int i = 0; i < viewList.size(); i++) {
                IListView view = viewList.get(i);
                if (view instanceof TableView) {
                    TableView tableView = (TableView) view;
                    if (!model.getSortKey().equals(tableView.getViewModel().getSortKey()) || model.getSortType() != tableView.getViewModel().getSortType()) {
                        tableView.sortView(model.getSortKey(), model.getSortType());
                    }
                } else if (view instanceof IconView) {
                    IconView iconView = (IconView) view;
                    if (!model.getSortKey().equals(iconView.getViewModel().getSortKey()) || model.getSortType() != iconView.getViewModel().getSortType()) {
                        iconView.sortView(model.getSortKey(), model.getSortType());
                    }
                }
            }
            // 更新排序菜单的图标
            IsListPaneUtil.handleSortPopuMenuStatus(blankPopupMenu, model.getSortKey(), model.getSortType());
            // Both the blank-area menu and the sort menu are refreshed, so their marks always
            // agree with the model's sort state.
            IsListPaneUtil.handleSortPopuMenuStatus(sortPopupMenu, model.getSortKey(), model.getSortType());
        }
    }

    public OPopupMenu getSortPopupMenu() {
        return sortPopupMenu;
    }

    public OPopupMenu getViewTypePopupMenu() {
        return viewTypePopupMenu;
    }
}
