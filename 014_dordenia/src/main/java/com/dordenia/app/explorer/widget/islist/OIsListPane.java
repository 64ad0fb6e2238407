/*
 * Shows a list of IsView records in a layered Swing pane, either as a table (view type 0) or as
 * icons (types 10 to 13), with a waiting overlay and an error overlay stacked above the views.
 * Most public calls only write into IsListPaneModel. The pane reacts to the model's events in
 * isListPaneChanged, where the numeric event ID selects one of these actions: add, update, delete,
 * switch view, regroup, apply loaded thumbnails, toggle multi-select or reload everything. Views
 * are built the first time their type is shown and then kept in viewList, and each data change is
 * converted and pushed into every built view. Sort and view commands from the popup menus come
 * back through actionPerformed. closeListPane and openListPane clear and rebuild the same views
 * rather than replacing them.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * IS列表主面板.
 *
 */
public class OIsListPane extends JLayeredPane implements ComponentListener, IsListPaneModelListener, IsListViewListener, ActionListener
{
    /**
     * Holds the view type, sort key and type, grouping, renderers, listener lists and data list
     * that the pane reads when it builds and refreshes views.
     */
    private IsListPaneModel model;
    
    /**
     * Built from this pane and the model; createViewByType attaches it as a row-sorter listener to
     * each table view.
     */
    private IsListPaneController controller;
    
    /**
     * Views built so far; a view is created only when getViewByClass finds none of its class, so
     * there is at most one TableView and one IconView, and each data event is fanned out over this
     * list.
     */
    private List<IListView> viewList;
    
    /**
     * Topmost overlay (layer 200) shown while loading; showWaitingMsg and showErrorMsg keep it and
     * the error label from being visible together.
     */
    private OWaiting waiting;
    
    /**
     * Overlay at layer 150, under waiting but over the views at layer 100; it is opaque white, so
     * it covers the list behind it.
     */
    private JLabel error;
    
    /**
     * 空白处右键菜单
     */
    private OPopupMenu blankPopupMenu;
    
    /**
     * 是否显示空白处右键菜单(某些情况下不显示)
     */
    private boolean showBlankPopupMenu;
    
    /**
     * 内容处右键菜单
     */
    private OPopupMenu contentPopupMenu;
    
    /**
     * 是否显示内容处右键菜单(某些情况下不显示)
     */
    private boolean showContentPopupMenu;
    
    /**
     * Built by IsListPaneUtil with this pane as its action listener; its check states are
     * refreshed in actionPerformed after a sort change.
     */
    private OPopupMenu sortPopupMenu;
    
    /**
     * Built with this pane as its action listener; actionPerformed maps the ICON_BIG, ICON_MIDDLE
     * and TABLE commands to view types 12, 11 and 0.
     */
    private OPopupMenu viewTypePopupMenu;
    
    /**
     * 只对图标界面有用,表格界面用不上
     */
    private boolean showFunctionIcon;
    
    /**
     * Starts from a fresh, empty model.
     */
    public OIsListPane()
    {
        this(new IsListPaneModel());
    }
    
    /**
     * The pane registers on the model before initComponents, so any model event raised by the
     * changeView and changeGroup calls there already reaches isListPaneChanged; the controller
     * exists first because createViewByType hooks it to table sorters.
     */
    public OIsListPane(IsListPaneModel model)
    {
        setOpaque(false);
        this.model = model;
        controller = new IsListPaneController(this, model);
        model.addIsListPaneModelListener(this);
        initComponents();
    }
    
    /**
     * Order matters here: viewList and both overlays are created before changeView and
     * changeGroup, because handling the resulting view switch walks viewList and places views
     * beneath the overlays.
     */
    private void initComponents()
    {
        addComponentListener(this);
        viewList = new ArrayList<IListView>();
        
        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIsListPane_Tip_Wait"));
        waiting.setVisible(false);
        
        error = new JLabel(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIsListPane_Tip_Error"));
        error.setHorizontalAlignment(SwingConstants.CENTER);
        error.setOpaque(true);
        error.setBackground(Color.WHITE);
        error.setVisible(false);
        
        blankPopupMenu = new OPopupMenu();
        // The blank-area menu starts off; isListViewClicked checks this flag before showing it.
        showBlankPopupMenu = false;
        
        contentPopupMenu = new OPopupMenu();
        showContentPopupMenu = true;
        
        sortPopupMenu = new OPopupMenu();
        viewTypePopupMenu = new OPopupMenu();
        
        // Layer numbers set the stacking: waiting (200) over error (150) over the views, which
        // createViewByType adds at 100.
        add(waiting, new Integer(200));
        add(error, new Integer(150));
        
        // On by default; only icon views use it, and setShowFunctionIcon pushes later changes to
        // them.
        showFunctionIcon = true;
        
        // 创建列表
        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());
        
        // The menus are filled from the model's current sort key, sort type and columns so their
        // check states match the model; this pane receives their actions.
        IsListPaneUtil.createBlankPopuMenu(blankPopupMenu, model.getSortKey(), model.getSortType(), model.getColumnList(), this);
        IsListPaneUtil.createSortPopuMenu(sortPopupMenu, model.getSortKey(), model.getSortType(), model.getColumnList(), this);
        IsListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu, this);
    }
    
    /**
     * 关闭ISListPane
     */
    public void closeListPane()
    {
        // Background thumbnail loading is stopped first, then the model is reset and the menus are
        // emptied until openListPane refills them.
        model.stopLoadThumbnail();
        model.reSetModel();
        blankPopupMenu.removeAll();
        sortPopupMenu.removeAll();
        viewTypePopupMenu.removeAll();
        // Views are emptied and hidden but stay in viewList and in the layered pane, so
        // openListPane rebuilds their structure instead of creating new views.
        for (int i = 0; i < viewList.size(); i++)
        {
            IListView view = ((IListView)viewList.get(i));
            view.clearDatas();
            view.clearStructure();
            ((Component)view).setVisible(false);
        }
    }
    
    /**
     * 打开ISListPane
     */
    public void openListPane()
    {
        // Reset to the default so icon views show function icons again; the reload branch of
        // isListPaneChanged writes back the earlier value afterwards.
        showFunctionIcon = true;
        // Reverses closeListPane: the kept views get the model's current column list, then view
        // type and grouping are written back to the model and the three menus are refilled.
        for (int i = 0; i < viewList.size(); i++)
        {
            ((IListView)viewList.get(i)).reBuildStructure(model.getColumnList());
        }
        // 创建列表
        changeView(model.getCurrentViewType());
        changeGroup(model.getViewGroupType());
        
        IsListPaneUtil.createBlankPopuMenu(blankPopupMenu, model.getSortKey(), model.getSortType(), model.getColumnList(), this);
        IsListPaneUtil.createSortPopuMenu(sortPopupMenu, model.getSortKey(), model.getSortType(), model.getColumnList(), this);
        IsListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu, this);
        
        // Focus goes to whichever built view matches the model's view type.
        tableRequestFocus();
    }
    
    /**
     * 表格获取焦点
     */
    public void tableRequestFocus()
    {
        // getViewByType returns null when the current type has no built view yet; then neither
        // branch runs and no table gets focus.
        IListView view = getViewByType(model.getCurrentViewType());
        if (view instanceof TableView)
        {
            TableView tableView = (TableView)view;
            tableView.getTable().requestFocus();
            tableView.getTable().revalidate();
            tableView.getTable().repaint();
        }
        else if (view instanceof IconView)
        {
            IconView iconView = (IconView)view;
            iconView.getTable().requestFocus();
            iconView.getTable().revalidate();
            iconView.getTable().repaint();
        }
    }
    
    /**
     * 隐藏所有错误或者等待信息层
     */
    public void showLayer()
    {
        // Hides both overlays, so the views in layer 100 show through.
        error.setVisible(false);
        waiting.setVisible(false);
    }
    
    public IsListPaneModel getModel()
    {
        return model;
    }
    
    public void setModel(IsListPaneModel model)
    {
        this.model = model;
    }
    
    /**
     * Views, error and waiting all take the full pane size at origin 0,0, so an overlay covers the
     * list completely; views built later get the same size in createViewByType.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        error.setBounds(0, 0, width, height);
        waiting.setBounds(0, 0, width, height);
        for (int i = 0; i < viewList.size(); i++)
        {
            IListView view = ((IListView)viewList.get(i));
            ((Component)view).setBounds(0, 0, width, height);
        }
    }
    
    /**
     * These ComponentListener callbacks do nothing; sizing of the layers is done in setBounds.
     */
    @Override
    public void componentResized(ComponentEvent e)
    {
    }
    
    @Override
    public void componentMoved(ComponentEvent e)
    {
    }
    
    @Override
    public void componentShown(ComponentEvent e)
    {
    }
    
    @Override
    public void componentHidden(ComponentEvent e)
    {
    
    }
    
    /**
     * The listener goes to the model as well as to each built view; createViewByType copies the
     * model's listener list onto every new view, so a listener registered here can reach views
     * built later.
     */
    public void addIsListViewListener(IsListViewListener listener)
    {
        model.addIsListViewListener(listener);
        for (int i = 0; i < viewList.size(); i++)
        {
            viewList.get(i).addIsListViewListener(listener);
        }
    }
    
    /**
     * Mirrors addIsListViewListener: removed from the model and from every built view.
     */
    public void removeIsListViewListener(IsListViewListener listener)
    {
        model.removeIsListViewListener(listener);
        for (int i = 0; i < viewList.size(); i++)
        {
            viewList.get(i).removeIsListViewListener(listener);
        }
    }
    
    /**
     * Model listeners sit beside this pane, which is registered on the same model in the
     * constructor.
     */
    public void addIsListPaneModelListener(IsListPaneModelListener l)
    {
        model.addIsListPaneModelListener(l);
    }
    
    public void removeIsListPaneModelListener(IsListPaneModelListener l)
    {
        model.removeIsListPaneModelListener(l);
    }
    
    /**
     * Overrides the Component method without calling super: key listeners go to the model and to
     * the views, not to this pane, and createViewByType adds the model's key listeners to views
     * built later.
     */
    public void addKeyListener(KeyListener l)
    {
        model.addKeyListener(l);
        for (int i = 0; i < viewList.size(); i++)
        {
            ((IListView)viewList.get(i)).addKeyListener(l);
        }
    }
    
    public void removeKeyListener(KeyListener l)
    {
        model.removeKeyListener(l);
        for (int i = 0; i < viewList.size(); i++)
        {
            ((IListView)viewList.get(i)).removeKeyListener(l);
        }
    }
    
    /**
     * Dispatches on the model event ID, and the payload changes meaning with it: a record for 0 to
     * 2 (1 and 2 cast it to IsView), a view or group type as text for 3 and 4, a boolean as text
     * for 6 and a list for 7, while 5 reads its data from the model.
     */
    @Override
    public void isListPaneChanged(IsListPaneModelEvent event)
    {
        // 增加数据
        if (event.getEventID() == 0)
        {
            Object obj = event.getData();
            for (int i = 0; i < viewList.size(); i++)
            {
                // The same record is converted separately for each view, since the converter takes
                // the target view; icon views then start thumbnail loading for the entries this
                // add changed.
                Object viewData = IsViewConverter.convertToViewData(obj, viewList.get(i));
                viewList.get(i).addViewData(viewData);
                if (viewList.get(i) instanceof IconView)
                {
                    model.startLoadThumbnail(viewList.get(i).getChangedViewDatas());
                }
            }
        }
        // 修改数据
        else if (event.getEventID() == 1)
        {
            Object obj = event.getData();
            IsView isView = (IsView)obj;
            for (int i = 0; i < viewList.size(); i++)
            {
                Object viewData = IsViewConverter.convertToViewData(obj, viewList.get(i));
                // The index is looked up separately in each view, since each keeps its own data
                // and sort state.
                int index = IsViewConverter.getIndexByIsView(isView, viewList.get(i));
                viewList.get(i).updateViewData(viewData, index);
                if (viewList.get(i) instanceof IconView)
                {
                    model.startLoadThumbnail(viewList.get(i).getChangedViewDatas());
                }
            }
        }
        // 删除数据
        else if (event.getEventID() == 2)
        {
            IsView isView = (IsView)event.getData();
            for (int i = 0; i < viewList.size(); i++)
            {
                // Deleting needs only the index in each view, so no conversion is done.
                int index = IsViewConverter.getIndexByIsView(isView, viewList.get(i));
                viewList.get(i).deleteViewData(index);
            }
        }
        // 改变视图类型
        else if (event.getEventID() == 3)
        {
            // The view for the previous type is fetched so its selection can be carried over.
            int lastViewType = model.getLastViewType();
            IListView lastView = getViewByType(lastViewType);
            
            // 先把选中的值保留
            List<String> ids = new ArrayList<String>();
            if (lastView != null)
            {
                List<BasicViewData> selectedItems = lastView.getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty())
                {
                    Iterator<BasicViewData> it = selectedItems.iterator();
                    while (it.hasNext())
                    {
                        BasicViewData basicViewData = it.next();
                        ids.add(basicViewData.getId());
                    }
                }
            }
            
            // The new type arrives as text, e.g. "12" becomes 12, which getViewByType maps to the
            // IconView.
            int newType = Integer.valueOf(event.getData().toString());
            IListView view = getViewByType(newType);
            // 没有该视图，须新建
            if (view == null)
            {
                // First use of this kind of view: it is built, filled from the model's data list
                // and added at layer 100.
                view = createViewByType(newType);
            }
            
            // 安装CellRender
            installCellRenderer(newType, view);
            
            if (view instanceof TableView)
            {
                TableView tableView = (TableView)view;
                // The view is re-sorted only when its own key or type differs from the model's,
                // which avoids sorting a view that is already in model order.
                if (!model.getSortKey().equals(tableView.getViewModel().getSortKey())
                    || model.getSortType() != tableView.getViewModel().getSortType())
                {
                    tableView.sortView(model.getSortKey(), model.getSortType());
                }
            }
            else if (view instanceof IconView)
            {
                IconView iconView = (IconView)view;
                if (!model.getSortKey().equals(iconView.getViewModel().getSortKey())
                    || model.getSortType() != iconView.getViewModel().getSortType())
                {
                    iconView.sortView(model.getSortKey(), model.getSortType());
                }
                // One IconView serves all types 10 to 13; changeView tells it which icon mode to
                // draw.
                iconView.changeView(newType);
            }
            // Selection is cleared and then restored by id; when switching between icon types,
            // lastView and view are the same IconView, so its own selection is reset and
            // reapplied.
            view.clearSelection();
            if (lastView != null)
            {
                // 在新视图中恢复之前选中的项
                if (view instanceof IconView)
                {
                    IconView iconView = (IconView)view;
                    if (ids != null && !ids.isEmpty())
                    {
                        iconView.getTable().setSelectedItems(ids);
                    }
                    
                }
                else if (view instanceof TableView)
                {
                    TableView tableView = (TableView)view;
                    if (ids != null && !ids.isEmpty())
                    {
                        tableView.getTable().setSelectedItems(ids);
                    }
                }
                ((Component)lastView).setVisible(false);
            }
            ((Component)view).setVisible(true);
            // Hiding the old view before showing the new one matters when both are the same
            // IconView (e.g. type 11 to 12): it is hidden, then shown again, and ends up visible.
            // moveToFront lifts it above any other view in layer 100.
            moveToFront((Component)view);
            tableRequestFocus();
            revalidate();
            repaint();
        }
        // 改变分组方式
        else if (event.getEventID() == 4)
        {
            // Grouping is applied to every built view, visible or not; each is re-sorted with its
            // own key and type so rows regroup, then its table model reports that all data
            // changed, and icon rows also recompute their heights.
            int groupType = Integer.valueOf(event.getData().toString());
            for (int i = 0; i < viewList.size(); i++)
            {
                if (viewList.get(i) instanceof TableView)
                {
                    TableView tableView = (TableView)viewList.get(i);
                    tableView.getViewModel().setViewGroupType(groupType);
                    tableView.sortView(tableView.getViewModel().getSortKey(), tableView.getViewModel().getSortType());
                    tableView.getModel().fireTableDataChanged();
                }
                else if (viewList.get(i) instanceof IconView)
                {
                    IconView iconView = (IconView)viewList.get(i);
                    iconView.getViewModel().setViewGroupType(groupType);
                    iconView.sortView(iconView.getViewModel().getSortKey(), iconView.getViewModel().getSortType());
                    iconView.getModel().fireTableDataChanged();
                    iconView.getTable().refreshRowHeight();
                }
            }
        }
        // 异步读取大图标完成
        else if (event.getEventID() == 5)
        {
            // Loaded thumbnails are matched to the model's changed entries by id, and each applied
            // image is removed from the map, so images for ids outside the changed entries stay in
            // it; the entries are cast to IconTableData.
            Map<String, Image> thumbnailMap = model.getThumbnailMap();
            BasicViewData[] datas = model.getChangedDatas();
            if (datas != null && datas.length > 0)
            {
                for (int i = 0; i < datas.length; i++)
                {
                    IconTableData data = (IconTableData)datas[i];
                    if (thumbnailMap.get(data.getId()) != null)
                    {
                        data.setBigIcon(thumbnailMap.get(data.getId()));
                        thumbnailMap.remove(data.getId());
                    }
                }
            }
            // The finish flag is set before the repaint, which is queued on the Swing event thread
            // and runs only if the icon view is still current at that time.
            model.setFinish(true);
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getCurrentView() instanceof IconView)
                    {
                        IconView iconView = (IconView)getCurrentView();
                        iconView.repaint();
                    }
                }
            });
        }
        // 切换单选/多选
        else if (event.getEventID() == 6)
        {
            // The text payload gives true only for "true" in any letter case; anything else gives
            // false.
            boolean multi = Boolean.valueOf(event.getData().toString()).booleanValue();
            for (int i = 0; i < viewList.size(); i++)
            {
                viewList.get(i).setMultiChoose(multi);
            }
        }
        // 重新加载全部数据
        else if (event.getEventID() == 7)
        {
            // Payloads that are not a List are ignored.
            Object obj = event.getData();
            if (obj instanceof List)
            {
                
                // These settings are captured before closeListPane resets the model and
                // openListPane sets showFunctionIcon back to true, then written back. A reload
                // therefore keeps the view type, sort type, grouping, renderers, selection mode
                // and function-icon setting; the sort key is not among them.
                boolean flag = showFunctionIcon;
                // 获取当前的视图方式
                int viewType = model.getCurrentViewType();
                
                int sort = model.getSortType();
                
                int groupType = model.getViewGroupType();
                
                Map<Integer, TableCellRenderer> cellRendererMap = model.getCellRendererMap();
                
                boolean multiChoolse = model.isMultiChoose();
                
                closeListPane();
                
                openListPane();
                
                // 恢复视图方式
                model.setCurrentViewType(viewType);
                model.setSortType(sort);
                model.setViewGroupType(groupType);
                model.setCellRendererMap(cellRendererMap);
                model.setMultiChoose(multiChoolse);
                setShowFunctionIcon(flag);
                
                @SuppressWarnings("unchecked")
                List<IsView> data = (List<IsView>)obj;
                // The list is copied so the model receives its own list, not the event's payload
                // object.
                List<IsView> newData = new ArrayList<IsView>();
                newData.addAll(data);
                addIsList(newData);
            }
        }
    }
    
    /**
     * 根据视图类型创建相应的视图
     * 
     * @param viewType
     */
    private IListView createViewByType(int viewType)
    {
        // Only type 0 (table) and types 10 to 13 (icons) produce a view.
        IListView view = null;
        // 创建表格视图
        if (viewType == 0)
        {
            view = new TableView(model.getColumnList());
            view.setViewDataHandler(new IsViewDataHandler());
            
            // 添加表格排序监听器
            ((TableView)view).addRowSorterListener(controller);
            
            ((TableView)view).getViewModel().setViewGroupType(model.getViewGroupType());
            
            ((TableView)view).getTable().getRowSorter().addRowSorterListener(controller);
            
            // The DetailIsListSorter replaces the table's row sorter. The controller was also
            // added to the previous sorter, and both the controller and the TableView listen to
            // the new one.
            DetailIsListSorter detailIsListSorter = new DetailIsListSorter(((TableView)view).getModel());
            ((TableView)view).getTable().setRowSorter(detailIsListSorter);
            
            detailIsListSorter.addRowSorterListener(controller);
            detailIsListSorter.addRowSorterListener((TableView)view);
            
        }
        else if (viewType >= 10 && viewType <= 13)
        {
            // The type given here is the IconView's starting mode; its sorter is replaced by an
            // IconIsListSorter built on the existing sorter's model.
            view = new IconView(viewType, model.getColumnList());
            view.setViewDataHandler(new IsViewDataHandler());
            
            ((IconView)view).setShowFunctionIcon(showFunctionIcon);
            ((IconView)view).getViewModel().setViewGroupType(model.getViewGroupType());
            ((IconView)view).getTable().setSorter(
                new IconIsListSorter(((IconView)view).getTable().getSorter().getModel()));
            
        }
        // A new view takes the pane's current size and sits at layer 100, under both overlays.
        if (view != null)
        {
            ((Component)view).setBounds(0, 0, getWidth(), getHeight());
            add((Component)view, new Integer(100));
            viewList.add(view);
        }
        // Besides this pane, every view listener and key listener stored in the model is attached,
        // so the new view matches views that were registered earlier.
        view.addIsListViewListener(this);
        for (int i = 0; i < model.getListViewListenerList().size(); i++)
        {
            view.addIsListViewListener((IsListViewListener)model.getListViewListenerList().get(i));
        }
        for (int i = 0; i < model.getKeyListeners().size(); i++)
        {
            view.addKeyListener((KeyListener)model.getKeyListeners().get(i));
        }
        // The view starts with the model's whole data list converted for it; an empty result is
        // not added, and icon views begin thumbnail loading for what was added.
        Object viewData = IsViewConverter.convertToViewData(model.getDataList(), view);
        if (!((List)viewData).isEmpty())
        {
            view.addViewData(viewData);
            if (view instanceof IconView)
            {
                model.startLoadThumbnail(view.getChangedViewDatas());
            }
        }
        
        // Applied last so the new view follows the model's selection mode.
        view.setMultiChoose(model.isMultiChoose());
        return view;
    }
    
    /**
     * Returns the field itself, not a copy.
     */
    public List<IListView> getViewList()
    {
        return viewList;
    }
    
    /**
     * These calls only reach the model; the views change in isListPaneChanged when the matching
     * model event arrives.
     */
    public void addIsView(IsView isView)
    {
        model.addIsView(isView);
    }
    
    public void addIsList(List<IsView> list)
    {
        model.addIsList(list);
    }
    
    public void updateIsView(IsView isView)
    {
        model.updateIsView(isView);
    }
    
    public void deleteIsView(String isid)
    {
        model.deleteIsView(isid);
    }
    
    /**
     * A null or empty message keeps the previous text; the error layer is shown and the waiting
     * layer hidden.
     */
    public void showErrorMsg(String msg)
    {
        if (msg != null && !msg.isEmpty())
        {
            error.setText(msg);
        }
        error.setVisible(true);
        waiting.setVisible(false);
    }
    
    /**
     * Mirrors showErrorMsg: a non-empty message becomes the waiting tips, the waiting layer shows
     * and the error layer hides.
     */
    public void showWaitingMsg(String msg)
    {
        if (msg != null && !msg.isEmpty())
        {
            waiting.getModel().setTips(msg);
        }
        waiting.setVisible(true);
        error.setVisible(false);
    }
    
    /**
     * Only writes the type into the model; views are created and swapped in the event-3 branch of
     * isListPaneChanged.
     */
    public void changeView(int viewType)
    {
        model.setCurrentViewType(viewType);
    }
    
    public void changeGroup(int groupType)
    {
        model.setViewGroupType(groupType);
    }
    
    public void setMultiChoose(boolean multiple)
    {
        model.setMultiChoose(multiple);
    }
    
    /**
     * Maps the model's type to a view class; returns null for any other type or when that view has
     * not been built.
     */
    public IListView getCurrentView()
    {
        int curType = model.getCurrentViewType();
        if (curType == 0)
        {
            return getViewByClass(TableView.class);
        }
        else if (curType >= 10 && curType <= 13)
        {
            return getViewByClass(IconView.class);
        }
        return null;
    }
    
    public IListView getViewByType(int type)
    {
        if (type == 0)
        {
            return getViewByClass(TableView.class);
        }
        else if (type >= 10 && type <= 13)
        {
            IconView iconView = (IconView)getViewByClass(IconView.class);
            return iconView;
        }
        return null;
    }
    
    /**
     * Renderers are looked up in the model's map by view type, e.g. key 0 for the table and 12 for
     * the big icon mode; a missing entry leaves the view's renderer as it was, and only the table
     * also gets the header renderer.
     */
    private void installCellRenderer(int viewType, IListView view)
    {
        if (viewType == 0)
        {
            Map<Integer, TableCellRenderer> cellMap = model.getCellRendererMap();
            if (cellMap.get(viewType) != null)
            {
                ((TableView)view).setCellRenderer(cellMap.get(viewType));
            }
            TableCellRenderer tableHeaderCellRenderer = model.getTableHeaderCellRenderer();
            if (tableHeaderCellRenderer != null)
            {
                ((TableView)view).setHeaderCellRenderer(tableHeaderCellRenderer);
            }
        }
        else if (viewType >= 10 && viewType <= 13)
        {
            Map<Integer, TableCellRenderer> cellMap = model.getCellRendererMap();
            if (cellMap.get(viewType) != null)
            {
                ((IconView)view).setCellRenderer(viewType,cellMap.get(viewType));
            }
        }
    }
    
    /**
     * Compares the exact runtime class, so a subclass of TableView or IconView is not matched; the
     * first match is returned.
     */
    private IListView getViewByClass(Class clazz)
    {
        for (int i = 0; i < viewList.size(); i++)
        {
            if (viewList.get(i).getClass().equals(clazz))
            {
                return viewList.get(i);
            }
        }
        return null;
    }
    
    public int getCurrentViewType()
    {
        return this.model.getCurrentViewType();
    }
    
    public OPopupMenu getBlankPopupMenu()
    {
        return blankPopupMenu;
    }
    
    public OPopupMenu getContentPopupMenu()
    {
        return contentPopupMenu;
    }
    
    /**
     * 若点击空白处,显示空白处的右键菜单
     */
    @Override
    public void isListViewClicked(IsListViewEvent event)
    {
        // Only view event IDs 20 to 25 count, and the blank menu opens only when the source view
        // reports popup type 200 and showBlankPopupMenu is on. Its screen position is the current
        // view's screen location plus the event's menu point, e.g. a view at (100, 50) with point
        // (10, 20) gives (110, 70).
        if (event.getEventID() >= 20
            && event.getEventID() <= 25)
        {
            
            IListView view = (IListView)event.getSource();
            
            if (view.getPopuMenuType() == 200 && showBlankPopupMenu)
            {
                Component comp = (Component) getCurrentView();
                
                blankPopupMenu.show(SwingUtilities.getWindowAncestor(comp), comp.getLocationOnScreen().x
                    + event.getMenuPoint().x, comp.getLocationOnScreen().y + event.getMenuPoint().y);
            }
        }
    }
    
    /**
     * Converts the current view's selected entries back into IsView records through the converter
     * for that view.
     */
    public List<IsView> getSelectedIsViews()
    {
        IListView view = getCurrentView();
        List list = view.getSelectedItems();
        List<IsView> isList = IsViewConverter.getIsListByViewData(list, view);
        return isList;
    }
    
    public boolean isShowBlankPopupMenu()
    {
        return showBlankPopupMenu;
    }
    
    public void setShowBlankPopupMenu(boolean showBlankPopupMenu)
    {
        this.showBlankPopupMenu = showBlankPopupMenu;
    }
    
    public boolean isShowContentPopupMenu()
    {
        return showContentPopupMenu;
    }
    
    public void setShowContentPopupMenu(boolean showContentPopupMenu)
    {
        this.showContentPopupMenu = showContentPopupMenu;
    }
    
    /**
     * The flag is stored for icon views built later and pushed to the built IconView; the loop
     * stops at the first one, since at most one exists.
     */
    public void setShowFunctionIcon(boolean showFunctionIcon)
    {
        this.showFunctionIcon = showFunctionIcon;
        for (int i = 0; i < viewList.size(); i++)
        {
            if (viewList.get(i) instanceof IconView)
            {
                ((IconView)viewList.get(i)).setShowFunctionIcon(showFunctionIcon);
                break;
            }
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // View commands only update the model: ICON_BIG gives type 12, ICON_MIDDLE gives 11 and
        // TABLE gives 0.
        if (e.getActionCommand().equals("ICON_BIG"))
        {
            changeView(12);
        }
        else if (e.getActionCommand().equals("ICON_MIDDLE"))
        {
            changeView(11);
        }
        else if (e.getActionCommand().equals("TABLE"))
        {
            changeView(0);
        }
        
        else if (e.getActionCommand().contains("_ASC") || e.getActionCommand().contains("_DESC"))
        {
            // Sort commands look like KEY_ASC or KEY_DESC: the key is the text before the first
            // underscore, and the suffix picks 300 for ascending or 301 for descending, e.g.
            // "SIZE_DESC" gives key SIZE and type 301.
            String command = e.getActionCommand();
            String sortKey = command.substring(0, command.indexOf("_"));
            int sortType = command.contains("_ASC") ? 300 : 301;
            
            model.setSortKey(sortKey);
            model.setSortType(sortType);
            
            // Each built view, visible or not, is re-sorted when its own key or type differs, so
            // hidden views are already in order when they are shown.
            for (int i = 0; i < viewList.size(); i++)
            {
                IListView view = viewList.get(i);
                if (view instanceof TableView)
                {
                    TableView tableView = (TableView)view;
                    if (!model.getSortKey().equals(tableView.getViewModel().getSortKey())
                        || model.getSortType() != tableView.getViewModel().getSortType())
                    {
                        tableView.sortView(model.getSortKey(), model.getSortType());
                    }
                }
                else if (view instanceof IconView)
                {
                    IconView iconView = (IconView)view;
                    if (!model.getSortKey().equals(iconView.getViewModel().getSortKey())
                        || model.getSortType() != iconView.getViewModel().getSortType())
                    {
                        iconView.sortView(model.getSortKey(), model.getSortType());
                    }
                }
            }
            // Both menus that carry sort items get their check states updated to the new key and
            // type.
            IsListPaneUtil.handleSortPopuMenuStatus(blankPopupMenu, model.getSortKey(), model.getSortType());
            IsListPaneUtil.handleSortPopuMenuStatus(sortPopupMenu, model.getSortKey(), model.getSortType());
        }
        
    }
    
    public OPopupMenu getSortPopupMenu()
    {
        return sortPopupMenu;
    }
    
    public OPopupMenu getViewTypePopupMenu()
    {
        return viewTypePopupMenu;
    }
    
}
