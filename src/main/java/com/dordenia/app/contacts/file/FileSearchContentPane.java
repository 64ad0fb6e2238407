/*
 * Shows the contacts file search results in a list pane. searchData filters the app model's file
 * relation info by the split keywords, keeps the distinct info ids in sorted order, then on a pool
 * thread loads their list views, merges views that share a serial or version group id, and passes
 * a snapshot to the Swing thread for display. A volatile sequence counter lets both the worker and
 * the Swing task drop results from a search that a newer one has replaced. appModelChanged reruns
 * the last search for a fixed set of event ids, and list clicks open an editor or show VIP rights,
 * saving the search key each time.
 */
package com.dordenia.app.contacts.file;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.common.comp.BaseContentPane;
import com.dordenia.app.contacts.common.comp.FunctionIconLabel;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.app.explorer.data.person.PersonSourceTypeEnum;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class FileSearchContentPane extends BaseContentPane {

    /**
     * Built in initTable; the layout callback casts its first view to IconView, so that view must
     * be an icon view.
     */
    private OIsListPane tablePane;
    private int curViewType;
    private int curViewSortType;
    /**
     * Cleared and refilled by getIsViewListByGroup, and also the lock the worker holds while doing
     * so; the Swing thread only ever gets a copy.
     */
    private List<IsView> isViewList;
    private FunctionIconLabel functionIconLabel;
    /**
     * Relation infos from the latest search, scanned linearly by getRelInfoByInfoId.
     */
    private List<ContactRelationInfo> allData;
    /**
     * Filled by ContactsSearchHelper.doSearchInFile and keyed by relation info; its values are
     * attached to views under "hitValue".
     */
    private Map<ContactRelationInfo, Map> hitValueMap;

    private Handler handler;
    private IsPersonMiddleRenderer middleSimpleRenderer;
    private JLabel titleLabel;
    private OToolBar toolBar;
    private List<String> searchKeys;
    /**
     * Last key passed to searchData, reused by appModelChanged and saved as a search record on
     * list clicks.
     */
    private String searchKey;
    /**
     * Bumped once per search; a background task whose captured value no longer matches returns
     * without touching the UI.
     */
    private volatile int searchSeq;

    /**
     * handler must exist before createComps, because initTable registers it as the list listener.
     */
    public FileSearchContentPane() {
        sceneMode = SceneMode.SEARCH;
        handler = new Handler();
        hitValueMap = new HashMap<>();
        createComps();
        ContactsCacheManager.getAppModel().setNeedLoadSearchFile(true);
    }

    private void createComps() {
        setOpaque(false);
        createListPane();
    }

    private void createListPane() {
        setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));

        // The row string becomes "[top]0[grow]", a zero gap between the toolbar row and the list
        // row.
        MigLayout migLayout = new MigLayout("insets " + space, "[grow]",
            "[top]" + 0 + "[grow]");

        // Runs before each layout pass. It sets the view-type-11 cell width to a third of the
        // container width less four gaps, e.g. width 900 and space 10 give 300 - 40 = 260. On the
        // first pass it also hands the renderer that view's model, then returns the default size
        // unchanged.
        migLayout.addLayoutCallback(new LayoutCallback() {
            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                int width = listContainer.getWidth();
                IconView iconViewMiddle = (IconView) tablePane.getViewList().get(0);
                iconViewMiddle.getViewModel().getIconCellWidthMap().put(11, width / 3 - 4 * space);
                if (middleSimpleRenderer.getViewModel() == null) {
                    middleSimpleRenderer.setViewModel(iconViewMiddle.getViewModel());
                }

                return super.getSize(cw);
            }
        });

        // Only listContainer is added back, so this pane shows a single growing cell and no detail
        // area.
        remove(listContainer);
        remove(detailContainer);

        listContainer.setLayout(migLayout);

        // tablePane has to exist before the layout callback first runs and before it is added to
        // row 1.
        initTable();

        isViewList = new ArrayList<>();
        titleLabel = new JLabel();
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        titleLabel.setFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
        titleLabel.setForeground(Color.BLACK);
        toolBar = new OToolBar(80, 20);
        toolBar.setOpaque(false);
        /** 每个工作面板的顶部工具栏(搜索、按钮)留出的高度 */
        int toolBarHeight = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        toolBar.addItem(titleLabel, 2, space);
        // The "!" fixes the toolbar height, and hidemode 3 makes a hidden toolbar take no space.
        listContainer.add(toolBar, "cell 0 0, growx,h " + toolBarHeight + "!,hidemode 3");
        listContainer.add(tablePane, "cell 0 1,grow");

        add(listContainer, "cell 0 0,grow");
    }

    @Override
    public void appModelChanged(ContactsAppModelEvent event) {
        // The event may arrive off the Swing thread, so the check and rerun are queued onto it;
        // the rerun uses the stored searchKey.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (event.getEventID() == 20
                    || event.getEventID() == 17
                    || event.getEventID() == 1
                    || event.getEventID() == 5
                    || event.getEventID() == 3
                    || event.getEventID() == 19
                    || event.getEventID() == 14
                    || event.getEventID() == 16
                    || event.getEventID() == 15) {
                    searchData(searchKey);
                }
            }
        });
    }

    public void preSearch() {
        detailContainer.removeAll();
    }

    /**
     * When the previous key was non-empty and the new one is empty, e.g. "abc" then "", the file
     * relation infos are not loaded and null goes to doSearchInFile. Otherwise the full list from
     * the app model is searched.
     */
    public void searchData(String searchKey) {
        boolean needLoadWhenSearchNull = true;
        if (!StringUtils.isEmpty(this.searchKey) && StringUtils.isEmpty(searchKey)) {
            needLoadWhenSearchNull = false;
        }
        this.searchKey = searchKey;
        // Captured before any async work so both the worker and the Swing task can compare it with
        // the current counter.
        final int seq = ++searchSeq;
        searchKeys = ContactsSearchHelper.splitKeywords(searchKey);
        middleSimpleRenderer.setKeys(searchKeys);
        List<ContactRelationInfo> allRelInfo = null;
        if (needLoadWhenSearchNull) {
            allRelInfo = ContactsCacheManager.getAppModel().getRelInfoForFile();
        }
        allRelInfo = ContactsSearchHelper.doSearchInFile(searchKeys, allRelInfo, hitValueMap);
        // Relies on ContactRelationInfo's natural ordering; the id list below keeps this order and
        // drops repeated info ids.
        Collections.sort(allRelInfo);
        final List<String> infoidList = new ArrayList<>();
        for (ContactRelationInfo relInfo : allRelInfo) {
            if (!infoidList.contains(relInfo.getInfoid())) {
                infoidList.add(relInfo.getInfoid());
            }
        }
        this.allData = allRelInfo;
        // With no ids the title shows a count of 0 and the list is emptied synchronously; no
        // worker is started.
        if (infoidList == null || infoidList.isEmpty()) {
            clearIsList();
            showButton();
            String searchResultTip = String.format(adapterUtil.getLocalString("Contacts_File_Label_SearchResult"), 0);
            titleLabel.setText(searchResultTip);
            clearIsList();
        } else {
            // Loading views and group views runs on the pool thread so the Swing thread stays
            // responsive.
            FixedThreadPool.getInstance().execute(() -> {
                List<IsView> views = OISEditorProcessor.getListViewsByInfoidList(infoidList, "");
                final List<IsView> shown;
                // The sequence check and the rebuild happen under the lock, so an outdated worker
                // cannot overwrite isViewList after a newer one has checked.
                synchronized (isViewList) {
                    if (seq != searchSeq) {
                        return;
                    }
                    getIsViewListByGroup(views);
                    shown = new ArrayList<>(isViewList);
                }
                // Evaluated on the worker thread; the Swing task only reads the captured result.
                final boolean canAccessMore = canAccessMoreData();
                SwingUtilities.invokeLater(() -> {
                    if (seq != searchSeq) {
                        return;
                    }
                    // Without VIP or function access, more than three entries are cut to three
                    // plus a VIP marker entry.
                    if (!canAccessMore && shown.size() > 3) {
                        showIsList(getListForVip(shown));
                    } else {
                        showIsList(shown);
                    }
                    String searchResultTip = String
                        .format(adapterUtil.getLocalString("Contacts_File_Label_SearchResult"), views.size());
                    titleLabel.setText(searchResultTip);
                    revalidate();
                    repaint();
                });
            });
        }
        // In the async branch this runs before the results arrive; the Swing task revalidates
        // again after filling the list.
        revalidate();
        repaint();
    }

    /**
     * View type 11 is the current view type, the renderer map key, and the key used in the layout
     * callback. Sorting is descending on the localized update-time key that showIsList reuses.
     */
    private void initTable() {
        IsListPaneModel panemodel = new IsListPaneModel();
        curViewType = 11;
        panemodel.setCurrentViewType(curViewType);
        panemodel.setMultiChoose(false);
        panemodel.setViewGroupType(102);
        curViewSortType = IListView.SORT_DESCENDING;
        panemodel.setSortType(curViewSortType);
        panemodel.setSortKey(adapterUtil.getLocalString("Contacts_Sort_updatetime"));
        middleSimpleRenderer = new IsPersonMiddleRenderer();
        panemodel.getCellRendererMap().put(11, middleSimpleRenderer);
        panemodel.setViewGroupType(102);
        tablePane = new OIsListPane(panemodel);

        tablePane.setVisible(true);
        tablePane.setOpaque(false);
        tablePane.setShowFunctionIcon(false);
        tablePane.openListPane();
        tablePane.revalidate();
        tablePane.addIsListViewListener(handler);
    }

    /**
     * Actions from the label carry the command "createfile" and reach fireActionEvent through
     * handler.
     */
    private void initFunctionIconLabel() {
        functionIconLabel = new FunctionIconLabel();
        functionIconLabel.setText(adapterUtil.getLocalString("Contacts_File_ToolBar_NewFile"));
        functionIconLabel
            .setIconImage((BufferedImage) adapterUtil.getLocalImage("contacts/widget/add_big.png"));
        functionIconLabel.setFunctionable(true);
        functionIconLabel.addActionListener(handler);
        functionIconLabel.setCommand("createfile");
        functionIconLabel.setTip("");
    }

    /**
     * Each view gets its relation info, a display person shown as source label plus name, and its
     * hit values. Views without a group id are added directly. The first member of a group fetches
     * the group view, joins its member list and adds the group once, and later members join that
     * list. Views A(g), B(none), C(g) give [G{A,C}, B] before sorting.
     */
    public void getIsViewListByGroup(List<IsView> views) {
        isViewList.clear();
        if (views == null) {
            return;
        }
        Map<String, List<IsView>> mapGroupView = new HashMap<>();
        for (Iterator<IsView> it = views.iterator(); it.hasNext(); ) {
            IsView isView = it.next();
            ContactRelationInfo relInfo = getRelInfoByInfoId(isView.getId());
            ContactPerson person = getDisplayPersonByRelInfo(relInfo);
            if (person != null) {
                isView.put("personSourceType",
                    ContactsSearchHelper.getPersonSourceShow(person.getSourceType()) + person.getName());
            }
            isView.put("hitValue", hitValueMap.get(relInfo));
            String groupId = getGroupId(isView);
            if (groupId == null || groupId.isEmpty()) {
                isViewList.add(isView);
                continue;
            }
            List<IsView> groupIsViews = mapGroupView.get(groupId);
            // Until a group view has been found the group is not cached, so a failed lookup is
            // retried for the next member of the same group.
            if (groupIsViews == null || groupIsViews.isEmpty()) {
                List<IsView> groupViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(groupId));

                if (groupViews == null || groupViews.isEmpty()) {
                    isViewList.add(isView);
                } else {
                    IsView groupView = groupViews.get(0);
                    groupIsViews = groupView.getIsViews();
                    groupIsViews.add(isView);
                    mapGroupView.put(groupId, groupIsViews);
                    isViewList.add(groupView);
                    if (person != null) {
                        groupView.put("personSourceType",
                            ContactsSearchHelper.getPersonSourceShow(person.getSourceType()) + person.getName());
                    }
                    // The group view carries the person and hit values of the member that created
                    // it.
                    groupView.put("hitValue", hitValueMap.get(relInfo));
                }
            } else {
                groupIsViews.add(isView);
            }
        }
        // Newest first by "updatedtime"; every entry must carry a Date under that key.
        Collections.sort(isViewList,
            (o1, o2) -> ((Date) o2.get("updatedtime")).compareTo((Date) o1.get("updatedtime")));
    }

    /**
     * serialgroupid wins, and versiongroupid is used only when it is null or empty; the result can
     * still be null.
     */
    private String getGroupId(IsView isView) {
        String groupId = null;
        groupId = (String) isView.get("serialgroupid");
        if (groupId == null || groupId.isEmpty()) {
            groupId = (String) isView.get("versiongroupid");
        }
        return groupId;
    }

    private void showButton() {
    }

    /**
     * The first SHARE_FROM person ends the scan at once. Otherwise the first SHARE_TO and the
     * first RELATION, MAINSTRUCT or ANNO person are kept, and the lowest slot wins. For [RELATION
     * r, SHARE_TO t] the result is t; if no type matches the result is null.
     */
    public ContactPerson getDisplayPersonByRelInfo(ContactRelationInfo relInfo) {
        ContactPerson result = null;
        if (relInfo == null || relInfo.getPersonList() == null) {
            return result;
        }
        //联系人显示优先级是分享者、受享者、建档者。
        ContactPerson[] personArr = new ContactPerson[3];
        for (ContactPerson p : relInfo.getPersonList()) {
            PersonSourceTypeEnum pst = p.getSourceType();
            if (personArr[0] == null && pst == PersonSourceTypeEnum.SHARE_FROM) {
                personArr[0] = p;
                break;
            } else if (personArr[1] == null && pst == PersonSourceTypeEnum.SHARE_TO) {
                personArr[1] = p;
            } else if (personArr[2] == null && (pst == PersonSourceTypeEnum.RELATION
                || pst == PersonSourceTypeEnum.MAINSTRUCT || pst == PersonSourceTypeEnum.ANNO)) {
                personArr[2] = p;
            }
        }
        for (ContactPerson p : personArr) {
            if (p != null) {
                result = p;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first relation info in allData with this info id, or null when there is none or
     * no search has run; id must not be null.
     */
    public ContactRelationInfo getRelInfoByInfoId(String id) {
        if (allData != null) {
            for (ContactRelationInfo relationInfo : allData) {
                if (id.equals(relationInfo.getInfoid())) {
                    return relationInfo;
                }
            }
        }
        return null;
    }

    /**
     * Replaces all entries, then re-sorts every view with the same key and direction set in
     * initTable.
     */
    private void showIsList(List<IsView> list) {
        tablePane.deleteAllIsView();
        tablePane.addIsList(list);
        for (IListView listView : tablePane.getViewList()) {
            listView.sortView(adapterUtil.getLocalString("Contacts_Sort_updatetime"), curViewSortType);
        }
    }

    /**
     * Needs more than three entries. For five entries it keeps indices 0 to 2 and relabels the
     * entry at index 4 in place, with an empty id and dformat "vip", as the marker.
     */
    private List<IsView> getListForVip(List<IsView> list) {
        ArrayList<IsView> showList = new ArrayList<>();
        showList.addAll(list.subList(0, 3));
        IsView vipIsView = list.get(list.size() - 1);
        vipIsView.put("id", "");
        vipIsView.put("dformat", "vip");
        showList.add(vipIsView);
        return showList;
    }

    private void clearIsList() {
        tablePane.deleteAllIsView();
    }

    /**
     * Access comes from VIP status or from the given function access code.
     */
    private boolean canAccessMoreData() {
        return VipUtil.isVip() || VipUtil.hasFuncAccess("005001004");
    }

    class Handler implements ActionListener, IsListViewListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            fireActionEvent(e);
        }

        @Override
        public void isListViewClicked(IsListViewEvent event) {
            // For event id 0 a VIP marker shows the VIP rights page. For id 3 a normal entry opens
            // an editor, and a group opens the editor for its first member's id.
            if (event.getEventID() == 0) {
                IsView clickOne = (IsView) event.getViewData().getBusinessData();
                String dformat = (String) clickOne.get("dformat");
                if (dformat.equals("vip")) {
                    VipUtil.lookVipRights("005003003");
                }
            } else if (event.getEventID() == 3) {
                List<IsView> openList = new ArrayList<IsView>();
                IsView clickOne = (IsView) event.getViewData().getBusinessData();
                String dformat = (String) clickOne.get("dformat");
                if (!dformat.equals("vip")) {
                    if (clickOne.isGroup()) {
                        openList.addAll(clickOne.getIsViews());
                    } else {
                        openList.add(clickOne);
                    }

                    ONormalFrame frame = ToolImportUtil.createInfoEditor(openList.get(0).getId());
                    if (frame != null) {
                        frame.open();
                    }
                }
            }
            // Runs for every list event reaching the handler, whatever its id.
            appModel.saveSearchRecord(searchKey);
        }

    }
}
