/*
 * Builds a Swing search panel for time-flow items: a toolbar with a search field, search button
 * and share and delete buttons; category tabs; a result list with a select-all toggle; and a
 * pop-up menu of past searches. Every child component reports to one inner Handler, which runs
 * searches through TimeFlowSearchModel, handles the commands it knows and passes the rest on to
 * this pane's own action listeners. The model announces "load start" and "load end", and the
 * Handler uses them to swap the result area between a waiting view and the result list. Batch
 * delete asks for confirmation and then marks cards deleted on a background thread, and a window
 * opened on a multi-item group is reloaded after each search.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListUtil;
import com.dordenia.app.timeflow.client.comp.offscream.CommonListFrame;
import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.event.SearchFieldEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Search pane whose state lives in TimeFlowSearchModel; the pane holds only the widgets and the
 * select-all flag.
 */
public class TimeFlowSearchPane extends BasePanel {
    private UIAdapterUtil uIAdapterUtil;
    private OTabbedList tabbedList;
    private OSearchField searchField;
    private OHistoryMenu historyMenu;
    private OButtonEx searchButton;
    private OToolBarButton shareButton;
    private OToolBarButton deleteButton;
    private OToolBarButton selectAllButton;
    private JLabel searchResultLabel;
    /**
     * Result list that is filled from the model's search data on each "load end" and supplies the
     * current selection for share, delete and select-all.
     */
    private OTimeFlowISListPane searchResultPane;
    private TimeFlowListConfig config;
    /**
     * Runs the searches and reports progress to the Handler; it is built from the same config as
     * the list pane and the renderer, so all three share one function set and sort order.
     */
    private TimeFlowSearchModel model;

    private int compHeight;
    private int space;
    /**
     * One object is the listener for the model, history menu, tabs, search field, buttons and
     * result pane, so every UI event goes through Handler.
     */
    private Handler handler;
    private OWaiting waiting;
    /**
     * Container whose only child is swapped between the waiting indicator and searchDispPane as
     * loading starts and ends.
     */
    private JPanel resultPane;
    /**
     * Holds the tabs, the select-all row and the result list, and is put into resultPane only once
     * a load has ended.
     */
    private JPanel searchDispPane;
    private TimeFlowISRender bigIconRender;
    /**
     * Outside listeners that receive the action events this pane does not handle itself;
     * duplicates are kept out on add.
     */
    private List<ActionListener> listeners;
    /**
     * Mirrors the checked state of the select-all button; refreshSelectAllButton keeps it in step
     * with the icons, and the "selectall" command flips it.
     */
    private boolean selectAll;

    /**
     * Owning frame, used to show or hide its waiting state and as the parent of alert and confirm
     * dialogs.
     */
    private TimeFlowSearchFrame frame;
    /**
     * Last window opened by doMultiOpen; it is kept so that each finished search can reload it
     * with the refreshed group.
     */
    CommonListFrame multiOpenFrame;

    /**
     * init runs before frame is assigned, so nothing reached from init may use frame.
     */
    public TimeFlowSearchPane(TimeFlowSearchFrame frame) {
        this.init();
        this.frame = frame;
    }

    /**
     * Order matters here: the config has to exist before the model and the renderer, and the model
     * and handler before initComponents, which reads the model's search key and registers the
     * handler.
     */
    private void init() {
        this.uIAdapterUtil = UIAdapterUtil.getInstance();
        this.compHeight = this.uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        this.space = this.uIAdapterUtil.getGlobalBaseSize("SPACING");
        this.listeners = new ArrayList();
        this.handler = new Handler();
        this.setBackground(this.uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
        // One column and two rows: the toolbar row has a fixed height and the result row grows to
        // fill the rest.
        this.setLayout(new MigLayout("insets 0", "grow", "[]0[grow]"));
        // Four function slots for the list cells, with Anchor first and More last and the two
        // middle slots left as None.
        TimeFlowListConfig.FunctionEnum[] searchFunctions = new TimeFlowListConfig.FunctionEnum[]{TimeFlowListConfig.FunctionEnum.Anchor, TimeFlowListConfig.FunctionEnum.None, TimeFlowListConfig.FunctionEnum.None, TimeFlowListConfig.FunctionEnum.More};
        // Search results are sorted by the comparator built from "start_desc".
        this.config = new TimeFlowListConfig(searchFunctions, true, TimeFlowListConfig.ApplyEnum.Search, TimeFlowUtils.createComparator("start_desc"));
        this.model = new TimeFlowSearchModel(this.config);
        this.model.addSearchDataListener(this.handler);
        this.uIAdapterUtil = UIAdapterUtil.getInstance();
        this.waiting = new OWaiting(this.uIAdapterUtil.getLocalString("TimeFlow_Search_Waiting_Tip"));
        this.searchDispPane = new JPanel();
        this.searchDispPane.setOpaque(false);
        this.resultPane = new JPanel();
        this.resultPane.setLayout(new MigLayout("insets 0", "grow", "grow"));
        this.searchDispPane.setLayout(new MigLayout("insets 0", "grow", "[]0[]0[grow]"));
        this.resultPane.setOpaque(false);
        this.bigIconRender = new TimeFlowISRender(this.config);
        this.historyMenu = new OHistoryMenu();
        this.historyMenu.addHistoryMenuListener(this.handler);
        this.initComponents();
    }

    /**
     * Lays out the top toolbar (search field and button on one side, share and delete on the
     * other), then the select-all row and the result list inside searchDispPane. Only the waiting
     * indicator goes into resultPane, so the results stay hidden until the first "load end".
     */
    public void initComponents() {
        OToolBar toolBar = new OToolBar(70, 30);
        toolBar.setBackgroundImage(this.uIAdapterUtil.getGlobalImage("/basic/app/tbback.png"));
        // The value passed to addItem is changed from 2 to 4 partway through to move later items
        // to the toolbar's other alignment group.
        int alignType = 2;
        this.tabbedList = this.createTabbedList();
        this.tabbedList.addItemSelectionListener(this.handler);
        this.searchField = new OSearchField();
        this.searchField.setCaption(this.uIAdapterUtil.getLocalString("TimeFlow_Search_Default_Tip"));
        // The field starts with whatever key the model already holds, so the text and the model
        // agree before the first search.
        this.searchField.setText(this.model.getSearchKey());
        this.searchField.addSearchFieldListener(this.handler);
        this.searchField.setLeftStyle(false);
        toolBar.addItem(this.searchField, alignType, "40%", (String)null);
        this.searchButton = new OButtonEx();
        this.searchButton.setText(this.uIAdapterUtil.getLocalString("TimeFlow_Search_Button_Text"));
        this.searchButton.setPreferredSize(this.searchButton.getDefaultSize());
        this.searchButton.setActionCommand("searchButton");
        this.searchButton.addActionListener(this.handler);
        toolBar.addItem(this.searchButton, alignType);
        alignType = 4;
        this.shareButton = new OToolBarButton();
        // Three icons for the button's states; the same enabled image is used twice and the
        // disabled image comes last.
        Image[] shareImgs = new Image[]{this.uIAdapterUtil.getLocalImage("timeflow/editor/share_enabled.png"), this.uIAdapterUtil.getLocalImage("timeflow/editor/share_enabled.png"), this.uIAdapterUtil.getLocalImage("timeflow/editor/share_disabled.png")};
        this.shareButton.setButtonIcons(shareImgs);
        this.shareButton.setText(this.uIAdapterUtil.getLocalString("TimeFlow_Share_Btn_Share"));
        this.shareButton.setFont(this.uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        this.shareButton.setTextColor(this.uIAdapterUtil.getGlobalColor("SYSTEM_BLUE"));
        this.shareButton.setActionCommand("batchshare");
        this.shareButton.addActionListener(this.handler);
        toolBar.addItem(this.shareButton, alignType, this.space);
        this.deleteButton = new OToolBarButton();
        Image[] deleteImgs = new Image[]{this.uIAdapterUtil.getLocalImage("/timeflow/editor/delete_enabled.png"), this.uIAdapterUtil.getLocalImage("/timeflow/editor/delete_enabled.png"), this.uIAdapterUtil.getLocalImage("/timeflow/editor/delete_enabled.png")};
        this.deleteButton.setButtonIcons(deleteImgs);
        this.deleteButton.setText(this.uIAdapterUtil.getGlobalString("Global_Button_Del"));
        this.deleteButton.setTextColor(this.uIAdapterUtil.getGlobalColor("SYSTEM_BLUE"));
        this.deleteButton.setActionCommand("batchdelete");
        this.deleteButton.addActionListener(this.handler);
        toolBar.addItem(this.deleteButton, alignType, this.space);
        OToolBar subToolBar = new OToolBar(70, 30);
        subToolBar.setOpaque(false);
        String tip = this.uIAdapterUtil.getLocalString("TimeFlow_Result_HasInfo_Confirm");
        // The result-count text is a format string; it shows 0 until a load ends and is filled
        // with the real count.
        this.searchResultLabel = new JLabel(String.format(tip, 0));
        this.searchResultLabel.setFont(this.uIAdapterUtil.getGlobalFont("BODY_FONT"));
        alignType = 2;
        subToolBar.addItem(this.searchResultLabel, alignType, this.space * 4);
        this.selectAllButton = new OToolBarButton();
        Image[] selectImgs = new Image[]{this.uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png"), this.uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png"), this.uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png")};
        this.selectAllButton.setButtonIcons(selectImgs);
        this.selectAllButton.setFont(this.uIAdapterUtil.getGlobalFont("BODY_FONT"));
        this.selectAllButton.setText(this.uIAdapterUtil.getLocalString("TimeFlow_Search_SelectAll"));
        this.selectAllButton.setTextColor(this.uIAdapterUtil.getGlobalColor("BLACK"));
        this.selectAllButton.setActionCommand("selectall");
        this.selectAllButton.addActionListener(this.handler);
        alignType = 4;
        subToolBar.addItem(this.selectAllButton, alignType, this.space * 4);
        TimeFlowListModel panemodel = new TimeFlowListModel();
        panemodel.setCurrentViewType(12);
        panemodel.setCellWidth(TimeFlowListUtil.cellWidth);
        panemodel.setMultiChoose(true);
        panemodel.setViewGroupType(100);
        // The renderer gets the current search key and its key colors up front; doSearch updates
        // the key before each search.
        this.bigIconRender.setKey(this.model.getSearchKey());
        this.bigIconRender.setKeyColor(this.uIAdapterUtil.getGlobalColor("BLACK"));
        this.bigIconRender.setKeyBgColor(this.uIAdapterUtil.getGlobalColor("WHITE"));
        ((Map) panemodel.getCellRendererMap()).put(12, this.bigIconRender);
        this.searchResultPane = new OTimeFlowISListPane(panemodel, this.config);
        this.searchResultPane.setOpaque(false);
        this.searchResultPane.setShowFunctionIcon(false);
        this.searchResultPane.addActionListener(this.handler);
        // Rows of searchDispPane: tabs at a fixed height, the select-all toolbar at compHeight
        // plus two spacings, and the result list taking the remaining space.
        this.searchDispPane.add(this.tabbedList, "cell 0 0, h " + this.uIAdapterUtil.getGlobalBaseSize("MSGCENTER_TABBEDLIST_HEIGHT") + "!,growx");
        this.searchDispPane.add(subToolBar, "cell 0 1,h " + (this.compHeight + this.space * 2) + "!,growx");
        this.searchDispPane.add(this.searchResultPane, "cell 0 2,grow");
        this.resultPane.add(this.waiting, "grow");
        this.add(toolBar, "cell 0 0,h " + this.uIAdapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") + "!,growx");
        this.add(this.resultPane, "cell 0 1,grow");
    }

    /**
     * Builds the category tab strip in a flat white style with light-blue text and line for the
     * selected tab; each tab's sname is one of the model's category constants, which doSearch
     * later sends to the model as the search type.
     */
    private OTabbedList createTabbedList() {
        OTabbedList tabs = new OTabbedList();
        OTabbedListModel tabModel = tabs.getModel();
        tabModel.setItemWidth(this.uIAdapterUtil.getGlobalBaseSize("TAB_WIDTH"));
        Color lightBlue = this.uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
        Color black = this.uIAdapterUtil.getGlobalColor("BLACK");
        Color white = this.uIAdapterUtil.getGlobalColor("WHITE");
        tabModel.setBackGroundColor(white);
        tabModel.setItemNoSelectedBackColor(white);
        tabModel.setItemHoverBackColor(white);
        tabModel.setItemHoverTxtColor(lightBlue);
        tabModel.setItemPressedBackColor(white);
        tabModel.setItemSelectedBackColor(white);
        tabModel.setItemSelectedTxtColor(lightBlue);
        tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(1));
        tabModel.setTxtColor(black);
        tabModel.setSelectedLineColor(lightBlue);
        tabModel.setBorderColor(white);
        tabModel.setNoSelectBorderColor(white);
        tabModel.setRoundSize(0);
        tabModel.setHeaderSpace(0);
        tabModel.setBottomSpace(0);
        tabs.setPreferredSize(new Dimension(100, this.uIAdapterUtil.getGlobalBaseSize("MSGCENTER_TABBEDLIST_HEIGHT")));
        TimeFlowSearchModel searchModel = this.model;
        String tabName = TimeFlowSearchModel.ALL;
        TimeFlowSearchModel labelModel = this.model;
        tabs.addTabItem(tabName, TimeFlowSearchModel.ALL);
        searchModel = this.model;
        tabName = TimeFlowSearchModel.TODO;
        labelModel = this.model;
        tabs.addTabItem(tabName, TimeFlowSearchModel.TODO);
        searchModel = this.model;
        tabName = TimeFlowSearchModel.COMMEMORATE;
        labelModel = this.model;
        tabs.addTabItem(tabName, TimeFlowSearchModel.COMMEMORATE);
        searchModel = this.model;
        tabName = TimeFlowSearchModel.LESSON;
        labelModel = this.model;
        tabs.addTabItem(tabName, TimeFlowSearchModel.LESSON);
        searchModel = this.model;
        tabName = TimeFlowSearchModel.OTHER;
        labelModel = this.model;
        tabs.addTabItem(tabName, TimeFlowSearchModel.OTHER);
        // Selecting the ALL tab first makes sure getSelectedItem is non-null when doSearch or
        // searchData read it.
        tabs.setSelectedIndex(0);
        return tabs;
    }

    /**
     * Asks the model to reload and clears the select-all check, since any earlier selection no
     * longer applies.
     */
    public void refreshData() {

        this.model.refreshData();
        this.refreshSelectAllButton(false);
        this.revalidate();
        this.repaint();
    }

    /**
     * Gathers the stored history records in the manager's order and shows them as a menu placed
     * directly under the field, at x 0 and y equal to the field's height.
     */
    private void showSearchHistory(OSearchField field) {
        List<String> records = new ArrayList();
        Iterator recordIterator = HistoryRecordManager.getInstance().getHistoryRecords().iterator();

        while(recordIterator.hasNext()) {
            HistoryRecord record = (HistoryRecord)recordIterator.next();
            records.add(record.getContent());
        }

        this.historyMenu.setRecords(records);
        this.historyMenu.show(field, 0, field.getHeight());
    }

    /**
     * Lets callers start a search for a given category and key. The field is only rewritten when
     * its trimmed text differs from the key, and the tab is only changed when the selected sname
     * differs, so the field and tabs agree with what doSearch reads.
     */
    public void searchData(String optionalType,String key) {
       if(searchField!=null){
           // A null field text counts as different from any non-null key, which avoids calling
           // trim on null.
           if ((searchField.getText()==null?key!=null:!searchField.getText().trim().equals(key))) {
               this.searchField.setText(key);
           }
       }
       if (this.tabbedList!=null&&!this.tabbedList.getSelectedItem().getSname().equals(optionalType)){
           this.tabbedList.setSelectedIndex(this.tabbedList.getItemIndexBySname(optionalType));
       }
        doSearch();
    }

    /**
     * Updates the select-all check from the list's own selection: it is checked only when every
     * result is selected, for example 5 results with 5 selected, and unchecked with 4 selected or
     * with no results at all.
     */
    public void selectAll() {
        if (this.searchResultPane.getModel().getDataList().size() > 0) {
            this.refreshSelectAllButton(this.searchResultPane.getModel().getDataList().size() == this.searchResultPane.getSelectedIsViews().size());
        } else {
            this.refreshSelectAllButton(false);
        }

    }

    /**
     * Sets all three state icons to the checked or the unchecked image and records the new state,
     * so the icons and the selectAll flag always change together.
     */
    private void refreshSelectAllButton(boolean selected) {
        Image[] images;
        if (selected) {
            images = new Image[]{this.uIAdapterUtil.getLocalImage("/timeflow/content/block/checked.png"),
                    this.uIAdapterUtil.getLocalImage("/timeflow/content/block/checked.png"),
                    this.uIAdapterUtil.getLocalImage("/timeflow/content/block/checked.png")};
            this.selectAllButton.setButtonIcons(images);
        }

        if (!selected) {
            images = new Image[]{this.uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png"),
                    this.uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png"),
                    this.uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png")};
            this.selectAllButton.setButtonIcons(images);
        }

        this.selectAll = selected;
        this.selectAllButton.repaint();
    }

    /**
     * Duplicates are found with contains, so adding the same listener twice still delivers each
     * event once.
     */
    public void addActionListener(ActionListener l) {
        if (!this.listeners.contains(l)) {
            this.listeners.add(l);
        }

    }

    public void removeActionListener(ActionListener l) {
        if (this.listeners.contains(l)) {
            this.listeners.remove(l);
        }

    }

    /**
     * Calls listeners in the order they were added, on the caller's thread; a listener that adds
     * or removes listeners while being called would break the ArrayList iterator.
     */
    protected void fireActionEvent(ActionEvent e) {
        Iterator listenerIterator = this.listeners.iterator();

        while(listenerIterator.hasNext()) {
            ActionListener l = (ActionListener)listenerIterator.next();
            l.actionPerformed(e);
        }

    }

    public void delSelected(List<String> contactIds) {
        this.frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                TimeFlowSearchPane.this.frame.showWaiting(false);
            }
        });
    }

    /**
     * Opens a window that lists every node in the group, titled after the first node. The first
     * node's pipsid and type are joined with a dash, for example "p1" and type 3 give "p1-3", and
     * stored so that a later "load end" can find the same group again. The window gets three
     * quarters of the frame width and four fifths of its height, for example 1200x800 becomes
     * 900x640, and it locks the parent frame while open.
     */
    public void doMultiOpen(TimeFlowISNode[] nodeArr, TimeFlowListConfig config) {
        TimeFlowISNode node = nodeArr[0];
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        this.multiOpenFrame = new CommonListFrame(node.getTitle(), parentFrame.getFrameClass(), true, new boolean[]{false, false, true}, config);
        this.multiOpenFrame.setIconifiable(false);
        this.multiOpenFrame.setSize(UIAdapterUtil.getInstance().getFrameWidth() * 3 / 4, UIAdapterUtil.getInstance().getFrameHeight() * 4 / 5);
        List<TimeFlowISNode> data = new ArrayList();
        TimeFlowISNode[] nodes = nodeArr;
        int length = nodeArr.length;

        for(int i = 0; i < length; ++i) {
            TimeFlowISNode nd = nodes[i];
            data.add(nd);
        }

        this.multiOpenFrame.getListPane().setInfoIdAndType(node.getPipsid() + "-" + node.getTfisType());
        this.multiOpenFrame.getListPane().showResultLabel(false);
        this.multiOpenFrame.getListPane().doQuery(data, false);
        // Actions from the opened list go to the app controller, not back to this pane.
        this.multiOpenFrame.addActionListener(TimeFlowCacheManager.getAppController());
        this.multiOpenFrame.open(2);
        this.multiOpenFrame.lockFrame(parentFrame);
    }

    /**
     * Sorts the selection before deleting: null entries and empty arrays are skipped, each
     * non-empty group counts once, and groups whose first node has type 5 are kept out of
     * noLesson, so they are never passed to doBatchDelete. With two or more groups it shows a
     * confirmation; with one group it fires a "delete" event with that group's first node as the
     * source and leaves the deletion to the listeners.
     */
    public void batchDelete(List<TimeFlowISNode[]> selects,String command) {
        if (selects == null || selects.isEmpty()) {
            TimeFlowUtils.showAlertFrame(this.uIAdapterUtil.getLocalString("TimeFlow_Search_Delete_Unselect_Tip"), this.frame);
            return;
        }
        int count = 0;
        boolean hasLesson = false;
        TimeFlowISNode single = null;
        final List<TimeFlowISNode[]> noLesson = new ArrayList();
        Iterator selectIterator = selects.iterator();

        // The nested loops only scan the selection; all the decisions are made in the branch that
        // runs once the iterator is used up, and that branch always returns.
        while(true) {
            while (true) {
                TimeFlowISNode[] nodeArr;
                do {
                    if (!selectIterator.hasNext()) {
                        if (count > 1) {
                            Iterator noLessonIterator;
                            final OConfirmFrame confirmFrame;
                            // When a type-5 group is in the selection, the confirmation uses the
                            // lesson wording, and the editing check and the delete both wait until
                            // the user confirms. For example, [A, L, null] with L of type 5 gives
                            // count 2 and noLesson [A], and only A is checked and deleted.
                            if (hasLesson) {
                                confirmFrame = TimeFlowUtils.showConfirmFrame(this.uIAdapterUtil.getLocalString("TimeFlow_BatchDeleteTip_Lesson"), this.uIAdapterUtil.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), this.frame);
                                confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        confirmFrame.close();
                                        // The work is deferred with invokeLater so that the
                                        // confirm frame is closed before any alert appears or the
                                        // delete starts; if noLesson is empty, confirming does
                                        // nothing.
                                        SwingUtilities.invokeLater(new Runnable() {
                                            public void run() {
                                                if (!noLesson.isEmpty()) {
                                                    Iterator nodeIterator = noLesson.iterator();

                                                    while (nodeIterator.hasNext()) {
                                                        TimeFlowISNode[] isNode = (TimeFlowISNode[]) nodeIterator.next();
                                                        // If the first node of any group is still being
                                                        // edited, an alert is shown and nothing at all is
                                                        // deleted.
                                                        if (isNode != null && isNode.length > 0 && TimeFlowUtils.checkEditing(isNode[0])) {
                                                            TimeFlowUtils.showAlertFrame(TimeFlowSearchPane.this.uIAdapterUtil.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), TimeFlowSearchPane.this.frame);
                                                            return;
                                                        }
                                                    }

                                                    TimeFlowSearchPane.this.doBatchDelete(noLesson);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Without type-5 groups the editing check runs before any
                                // confirmation is shown, and an edited item stops the whole batch.
                                noLessonIterator = noLesson.iterator();

                                while (noLessonIterator.hasNext()) {
                                    TimeFlowISNode[] isNode = (TimeFlowISNode[]) noLessonIterator.next();
                                    if (isNode != null && isNode.length > 0 && TimeFlowUtils.checkEditing(isNode[0])) {
                                        TimeFlowUtils.showAlertFrame(this.uIAdapterUtil.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), this.frame);
                                        return;
                                    }
                                }

                                // A single remaining group whose first node is none of the to-do,
                                // memo-day or lesson categories gets a different prompt, and
                                // confirming opens that group through the app controller rather
                                // than deleting it.
                                if (noLesson.size() == 1 && noLesson.get(0).length > 0 && !TimeFlowUtil.isTodo(noLesson.get(0)[0].getCategories()) && !TimeFlowUtil.isMemoDay(noLesson.get(0)[0].getCategories()) && !TimeFlowUtil.isLesson(noLesson.get(0)[0].getCategories())) {
                                    final TimeFlowISNode[] node = noLesson.get(0);
                                    confirmFrame = TimeFlowUtils.showConfirmFrame(this.uIAdapterUtil.getLocalString("TimeFlow_Warn_Info_DeleteTip"), this.uIAdapterUtil.getLocalString("TimeFlow_Warn_Topic_NullNodeWarn"), this.frame);
                                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            if (TimeFlowCacheManager.getAppController() != null) {
                                                TimeFlowCacheManager.getAppController().doOpens(node);
                                            }
                                        }
                                    });
                                } else {
                                    confirmFrame = TimeFlowUtils.showConfirmFrame(this.uIAdapterUtil.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"), this.uIAdapterUtil.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), this.frame);
                                    TimeFlowUtils.setDelConfirmTip(confirmFrame);
                                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            TimeFlowSearchPane.this.doBatchDelete(noLesson);
                                        }
                                    });
                                }
                            }
                        } else {
                            ActionEvent ex = new ActionEvent(single, 1, "delete");
                            this.fireActionEvent(ex);
                        }

                        return;
                    }

                    nodeArr = (TimeFlowISNode[])selectIterator.next();
                } while(nodeArr == null);

                if (nodeArr.length > 0) {
                    ++count;
                    single = nodeArr[0];
                    if (single.getTfisType() == 5) {
                        hasLesson = true;
                    } else {
                        noLesson.add(nodeArr);
                    }
                }
            }
        }
    }

    /**
     * Takes the id of the first node of each group, dropping repeats, so a card shared by several
     * groups is deleted once. Every group must hold at least one node. The frame shows its waiting
     * state while one background task marks each card deleted, and all the calls share one
     * generated operation id.
     */
    public void doBatchDelete(List<TimeFlowISNode[]> nodes) {
        final List<String> infoIds = new ArrayList();
        Iterator nodeIterator = nodes.iterator();

        while(nodeIterator.hasNext()) {
            TimeFlowISNode[] node = (TimeFlowISNode[])nodeIterator.next();
            if (!infoIds.contains(node[0].getId())) {
                infoIds.add(node[0].getId());
            }
        }

        this.frame.showWaiting(true);
        DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
            public void run() {
                String operid = DataStoreUtil.createGlobalSimpleID();
                Iterator idIterator = infoIds.iterator();

                while(idIterator.hasNext()) {
                    String infoId = (String)idIterator.next();
                    TimeFlowServiceUtils.setCardInfoDeleted(infoId, operid, false);
                }

                TimeFlowSearchPane.this.frame.showWaiting(false);
            }
        });
    }

    /**
     * Reads the trimmed key and the selected tab's sname and gives them to the renderer and the
     * model; the model's load events then drive the display. Nothing happens before both the field
     * and the tabs exist.
     */
    private void doSearch() {
        if (this.searchField != null&&this.tabbedList!=null) {
            String key = this.searchField.getText().trim();
            String optionalType=tabbedList.getSelectedItem().getSname();
            this.bigIconRender.setKey(key);
            this.model.setSearchData(optionalType,key);
        }

    }

    /**
     * Single listener that ties the pane together: it turns UI events into pane calls, reacts to
     * the model's load status and passes unhandled actions to the pane's listeners.
     */
    class Handler extends MouseAdapter implements ActionListener,
            SearchDataListener,
            HistoryMenuListener,
            ItemSelectionListener,SearchFieldListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            Object obj = e.getSource();
            // "select" is matched without regard to case and only re-syncs the check from the
            // list, while "selectall" below flips the check and applies it to the list.
            if ("select".equalsIgnoreCase(command)) {
                TimeFlowSearchPane.this.selectAll();
            } else if ("searchButton".equals(command)) {
                TimeFlowSearchPane.this.doSearch();
            } else if ("batchshare".equals(command)) {
                List<TimeFlowISNode[]> selects = null;
                // The source may already be a list of selected groups supplied by the sender;
                // otherwise the result list's current selection is used.
                if (e.getSource() instanceof List) {
                    selects = (List)e.getSource();
                } else {
                    selects = TimeFlowSearchPane.this.searchResultPane.getSelectedIsViews();
                }

                ActionEvent ex = new ActionEvent(selects, 1, command);
                TimeFlowSearchPane.this.fireActionEvent(ex);
            } else if ("batchdelete".equals(command)) {
                List<TimeFlowISNode[]> selects = null;
                if (e.getSource() instanceof List) {
                    selects = (List)e.getSource();
                } else {
                    selects = TimeFlowSearchPane.this.searchResultPane.getSelectedIsViews();
                }

                TimeFlowSearchPane.this.batchDelete(selects,command);
            } else if ("selectall".equals(command)) {
                // The new state comes from the flag and not from the list, so pressing the button
                // twice selects everything and then clears it.
                boolean selected = !TimeFlowSearchPane.this.selectAll;
                TimeFlowSearchPane.this.refreshSelectAllButton(selected);
                TimeFlowSearchPane.this.searchResultPane.selectAll(selected);
            } else if ("open".equalsIgnoreCase(e.getActionCommand())) {
                if (obj instanceof TimeFlowISNode[]) {
                    TimeFlowISNode[] tfNode = (TimeFlowISNode[])obj;
                    // A group of more than one node opens the multi-item window here; a single
                    // node, and a source that is not a node array, is handled elsewhere (the
                    // latter is dropped).
                    if (tfNode.length > 1) {
                        TimeFlowSearchPane.this.doMultiOpen(tfNode, TimeFlowSearchPane.this.config);
                    } else {
                        TimeFlowSearchPane.this.fireActionEvent(e);
                    }
                }
            } else {
                TimeFlowSearchPane.this.fireActionEvent(e);
            }

        }

        /**
         * Status events from the model. Both branches rebuild resultPane through invokeLater,
         * since Swing components must be changed on the event thread.
         */
        public void dataChanged(SearchDataEvent e) {
            if (e.getStatus().equals("load start")) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The waiting view replaces the results and the select-all check is
                        // cleared while a load is running.
                        TimeFlowSearchPane.this.resultPane.removeAll();
                        TimeFlowSearchPane.this.refreshSelectAllButton(false);
                        TimeFlowSearchPane.this.resultPane.add(TimeFlowSearchPane.this.waiting, "grow");
                        TimeFlowSearchPane.this.revalidate();
                        TimeFlowSearchPane.this.repaint();
                    }
                });
            } else if (e.getStatus().equals("load end")) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        TimeFlowSearchPane.this.resultPane.removeAll();
                        // The old rows are cleared before the new data is added, so rows never
                        // pile up across searches; the count label is formatted with the size of
                        // the new data.
                        TimeFlowSearchPane.this.searchResultPane.clearData();
                        int count = TimeFlowSearchPane.this.model.getSearchData().size();
                        String tip = TimeFlowSearchPane.this.uIAdapterUtil.getLocalString("TimeFlow_Result_HasInfo_Confirm");
                        TimeFlowSearchPane.this.searchResultLabel.setText(String.format(tip, count));
                        TimeFlowSearchPane.this.searchResultPane.addIsList(TimeFlowSearchPane.this.model.getSearchData());
                        // The select-all button is shown only when there are results, and it
                        // starts unchecked.
                        if (TimeFlowSearchPane.this.model.getSearchData() != null && !TimeFlowSearchPane.this.model.getSearchData().isEmpty()) {
                            TimeFlowSearchPane.this.selectAllButton.setVisible(true);
                            TimeFlowSearchPane.this.refreshSelectAllButton(false);
                        } else {
                            TimeFlowSearchPane.this.selectAllButton.setVisible(false);
                        }

                        TimeFlowSearchPane.this.resultPane.add(TimeFlowSearchPane.this.searchDispPane, "grow");
                        TimeFlowSearchPane.this.revalidate();
                        TimeFlowSearchPane.this.repaint();
                        // Keep an open multi-item window in sync with the refreshed search results
                        if (TimeFlowSearchPane.this.multiOpenFrame != null && TimeFlowSearchPane.this.multiOpenFrame.isVisible()) {
                            // Finds the result group whose "pipsid-type" key matches the one
                            // stored by doMultiOpen and reloads the window with it and its new
                            // title; if no group matches, the window is emptied with an empty
                            // list.
                            String idAndType = TimeFlowSearchPane.this.multiOpenFrame.getListPane().getInfoIdAndType();
                            if (idAndType != null) {
                                Iterator dataIterator = TimeFlowSearchPane.this.model.getSearchData().iterator();

                                while(dataIterator.hasNext()) {
                                    TimeFlowISNode[] nodeArr = (TimeFlowISNode[])dataIterator.next();
                                    if (nodeArr != null && nodeArr.length > 0 && idAndType.equals(nodeArr[0].getPipsid() + "-" + nodeArr[0].getTfisType())) {
                                        List<TimeFlowISNode> multiNodes = new ArrayList();
                                        TimeFlowISNode[] nodes = nodeArr;
                                        int length = nodeArr.length;

                                        for(int i = 0; i < length; ++i) {
                                            TimeFlowISNode n = nodes[i];
                                            multiNodes.add(n);
                                        }

                                        TimeFlowSearchPane.this.multiOpenFrame.setTitle(nodeArr[0].getTitle());
                                        TimeFlowSearchPane.this.multiOpenFrame.getListPane().doQuery(multiNodes, false);
                                        return;
                                    }
                                }
                            }

                            TimeFlowSearchPane.this.multiOpenFrame.getListPane().doQuery(new ArrayList(), false);
                        }

                    }
                });
            }

        }

        /**
         * Field events by type: 1 shows the history when the field is empty and the menu is
         * hidden; 3 searches; 4 carries a KeyEvent; 7 carries a DocumentEvent.
         */
        public void searchFieldEventPerformed(SearchFieldEvent event) {
            switch(event.getEventType()) {
                case 1:
                    if (StringUtils.isEmpty(TimeFlowSearchPane.this.searchField.getText()) && !TimeFlowSearchPane.this.historyMenu.isVisible()) {
                        TimeFlowSearchPane.this.showSearchHistory(TimeFlowSearchPane.this.searchField);
                        TimeFlowSearchPane.this.searchField.requestFocus();
                    }
                    break;
                case 3:
                    TimeFlowSearchPane.this.doSearch();
                    break;
                case 4:
                    // Enter first copies the highlighted history record into the field and hides
                    // the menu if it is open, then searches, so the chosen record is what gets
                    // searched.
                    KeyEvent keyEvent = (KeyEvent)event.getData();
                    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                        if (TimeFlowSearchPane.this.historyMenu.isVisible()) {
                            String lightText = TimeFlowSearchPane.this.historyMenu.getSelectedRecord();
                            if (lightText != null) {
                                TimeFlowSearchPane.this.searchField.setText(lightText);
                            }

                            TimeFlowSearchPane.this.historyMenu.setVisible(false);
                        }

                        TimeFlowSearchPane.this.doSearch();
                    } else if ((keyEvent.getKeyCode() == KeyEvent.VK_UP || keyEvent.getKeyCode() == KeyEvent.VK_DOWN) && TimeFlowSearchPane.this.historyMenu != null && TimeFlowSearchPane.this.historyMenu.isVisible() && !TimeFlowSearchPane.this.historyMenu.isFocusTraversable()) {
                        TimeFlowSearchPane.this.historyMenu.selectItem(keyEvent.getKeyCode() == KeyEvent.VK_DOWN);
                    }
                    break;
                case 7:
                    DocumentEvent documentEvent = (DocumentEvent)event.getData();
                    // A removal that leaves the field empty brings the history back; any other
                    // document change goes to textUpdate.
                    if (documentEvent.getType() == DocumentEvent.EventType.REMOVE) {
                        if (TimeFlowSearchPane.this.searchField.getText().isEmpty() && documentEvent.getType() == DocumentEvent.EventType.REMOVE) {
                            TimeFlowSearchPane.this.showSearchHistory(TimeFlowSearchPane.this.searchField);
                            TimeFlowSearchPane.this.searchField.requestFocus();
                        }
                    } else {
                        this.textUpdate();
                    }
            }

        }
        /**
         * Hides the history menu once all of the field's text is committed, that is, when no
         * input-method composition is pending, so the menu stays visible while text is still being
         * composed.
         */
        private void textUpdate() {
            if (TimeFlowSearchPane.this.searchField.getInputMethodRequests().getCommittedTextLength() == TimeFlowSearchPane.this.searchField.getText().length()) {
                if (TimeFlowSearchPane.this.historyMenu.isVisible()) {
                    TimeFlowSearchPane.this.historyMenu.setVisible(false);
                }

            }
        }

        /**
         * Menu event ids: 0 puts the record into the field and searches, 1 deletes that one
         * record, and 2 deletes every record. The deletions run on a pool thread so they do not
         * block the event thread.
         */
        public void historyMenuEventPerformed(HistoryMenuEvent hme) {
            if (hme.getId() == 0) {
                TimeFlowSearchPane.this.searchField.setText(hme.getRecord());
                TimeFlowSearchPane.this.doSearch();
            } else if (hme.getId() == 1) {
                final String record = hme.getRecord();
                FixedThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        HistoryRecordManager.getInstance().deleteHistoryRecord(record);
                    }
                });
            } else if (hme.getId() == 2) {
                FixedThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        HistoryRecordManager.getInstance().deleteAllHistoryRecord();
                    }
                });
            }

        }

        /**
         * Switching tabs runs the search again with the new category and the current key.
         */
        public void itemValueChanged(ItemSelectionEvent e) {
            Object source = e.getSource();
            if (source instanceof OTabbedList) {
               TimeFlowSearchPane.this.doSearch();
            }

        }

    }
}
