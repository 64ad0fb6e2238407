/*
 * Shows the information items whose ids are passed in as a list pane with one middle-size icon
 * view, sorted descending on the update-time key. The constructor builds the pane and then calls
 * loadData. loadData fetches the views on a worker pool and folds items that share a serial or
 * version group id into one group view. It then hands a copy of the result to the Swing thread,
 * and showIsList replaces the pane's items with it. isViewList is shared between the worker and
 * the caller, so it is read and rebuilt only while synchronized on itself. A click event with id 3
 * opens the clicked item in an editor frame.
 */
package com.dordenia.app.contacts.record;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSemanticRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RelationInfoPane extends JPanel implements IsListViewListener {

    protected UIAdapterUtil adapterUtil;

    protected int toolbarHeight;

    protected int space;

    private OIsListPane tablePane;

    // 记录当前显示模式
    private int curViewType;

    // 排序类型
    private int curViewSortType;

    private List<IsView> isViewList;
    private List<String> infoidList;

    public RelationInfoPane(List<String> infoidList) {
        this.infoidList = infoidList;
        init();
    }

    private void init() {
        adapterUtil = UIAdapterUtil.getInstance();
        toolbarHeight = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        // 基本间隔
        space = adapterUtil.getGlobalBaseSize("SPACING");
        setOpaque(false);
        // The overridden layout reads tablePane, so it relies on initTable having run before the
        // first layout pass.
        BorderLayout borderLayout = new BorderLayout() {
            @Override
            public void layoutContainer(Container target) {
                int width = target.getWidth();
                // This casts the first view of the list pane to IconView.
                IconView iconViewMiddle = (IconView) tablePane.getViewList().get(0);
                // The cell width is stored under key 11, the view type set in initTable, and is
                // half the width minus four spacings. For example, a width of 800 and a spacing of
                // 10 give 400 - 40 = 360.
                iconViewMiddle.getViewModel().getIconCellWidthMap().put(11, width / 2 - 4 * space);
                super.layoutContainer(target);
            }
        };

        setLayout(borderLayout);

        // 创建表格
        initTable();

        // This list must exist before loadData runs, because the worker thread synchronizes on it.
        this.isViewList = new ArrayList<IsView>();

        loadData(infoidList);
    }

    /**
     * 初始化表格
     */
    private void initTable() {
        IsListPaneModel panemodel = new IsListPaneModel();
        curViewType = 11;
        // 默认视图为 中视图
        panemodel.setCurrentViewType(curViewType);
        panemodel.setMultiChoose(false);
        panemodel.setViewGroupType(102);
        // 默认 按照最近更新时间排序
        curViewSortType = IListView.SORT_DESCENDING;
        panemodel.setSortType(curViewSortType);
        panemodel.setSortKey(adapterUtil.getLocalString("Contacts_Sort_updatetime"));

        Color hoverBg = adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR");
        IsMiddleSemanticRenderer middleSimpleRenderer = new IsMiddleSemanticRenderer();
        middleSimpleRenderer.setSelectBackground(hoverBg);
        middleSimpleRenderer.setHoverBackground(hoverBg);
        panemodel.getCellRendererMap().put(curViewType, middleSimpleRenderer);
        panemodel.setViewGroupType(102);

        tablePane = new OIsListPane(panemodel);
        tablePane.setVisible(true);
        tablePane.setOpaque(false);
        tablePane.setShowFunctionIcon(false);
        tablePane.openListPane();
        tablePane.revalidate();
        tablePane.addIsListViewListener(this);
    }

    /**
     * 设置数据
     *
     * @param infoidList
     */
    public void loadData(List<String> infoidList) {
        // Clearing first means a null or empty list leaves the panel blank, since tablePane is
        // only added back through showData.
        removeAll();
        if (infoidList == null || infoidList.isEmpty()) {
            return;
        }
        showData();
        // The fetch and grouping run off the Swing thread. A snapshot is copied inside the lock,
        // so the Swing thread never iterates the shared list while a later load clears and refills
        // it.
        FixedThreadPool.getInstance().execute(() -> {
            List<IsView> views = OISEditorProcessor.getListViewsByInfoidList(infoidList, "");
            List<IsView> shown;
            synchronized (isViewList) {
                getIsViewListByGroup(views);
                shown = new ArrayList<IsView>(isViewList);
            }
            SwingUtilities.invokeLater(() -> showIsList(shown));
        });
    }

    /**
     * 设置显示数据
     */
    private void showData() {
        add(tablePane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /**
     * 按组 获得 infoSnippet List
     */
    public void getIsViewListByGroup(List<IsView> views) {
        isViewList.clear();
        if (views == null) {
            return;
        }
        Map<String, List<IsView>> mapGroupView = new HashMap<>();
        Iterator<IsView> it = views.iterator();
        while (it.hasNext()) {
            IsView isView = it.next();
            String groupId = getGroupId(isView);
            if (groupId == null || groupId.isEmpty()) {
                isViewList.add(isView);
                continue;
            }
            List<IsView> groupIsViews = mapGroupView.get(groupId);
            if (groupIsViews == null || groupIsViews.isEmpty()) {
                // Each group id is fetched at most once per call once it succeeds; mapGroupView
                // caches the member list of the returned group.
                List<IsView> groupViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(groupId));
                if (groupViews == null || groupViews.isEmpty()) {
                    isViewList.add(isView);
                    continue;
                }
                IsView groupView = groupViews.get(0);
                groupIsViews = groupView.getIsViews();

                groupIsViews.add(isView);
                mapGroupView.put(groupId, groupIsViews);
                isViewList.add(groupView);
            } else {
                groupIsViews.add(isView);
            }
        }
    }

    private String getGroupId(IsView isView) {
        String groupId = null;
        // serialgroupid wins, and versiongroupid is used only when serialgroupid is null or empty.
        // Both values are cast to String.
        groupId = (String) isView.get("serialgroupid");
        if (groupId == null || groupId.isEmpty()) {
            groupId = (String) isView.get("versiongroupid");
        }
        return groupId;
    }

    /**
     * 显示数据 组 和 视图
     *
     * @param list
     */
    public void showIsList(List<IsView> list) {
        // Replaces every item in the pane, then re-sorts each view with the stored sort direction
        // on the update-time key, because newly added items are not placed in order.
        tablePane.deleteAllIsView();
        tablePane.addIsList(list);
        for (IListView listView : tablePane.getViewList()) {
            listView.sortView(adapterUtil.getLocalString("Contacts_Sort_updatetime"), curViewSortType);
        }
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
        // Only event id 3 is handled; other events are ignored.
        if (event.getEventID() == 3) {
            List<IsView> openList = new ArrayList<IsView>();
            IsView clickOne = (IsView) event.getViewData().getBusinessData();
            if (clickOne.isGroup()) {
                openList.addAll(clickOne.getIsViews());
            } else {
                openList.add(clickOne);
            }
            // Only the first entry's id is opened, which for a group is its first member.
            ONormalFrame frame = ToolImportUtil.createInfoEditor(openList.get(0).getId());
            if (frame != null) {
                frame.open();
            }
        }
    }
}
