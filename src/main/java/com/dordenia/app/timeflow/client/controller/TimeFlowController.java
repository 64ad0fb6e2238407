/*
 * Coordinates the time-flow screen. It takes UI commands, model changes, service events and user
 * changes, and turns them into service calls, editor openings, share and chat windows, and view
 * refreshes. actionPerformed routes each command string to a do or handle method. A node source
 * may be a single TimeFlowISNode, an array or a list, and each branch either picks one node or
 * flattens them. Deletion runs in two stages: handle methods check edit state and ask for
 * confirmation, then doDelete, doBatchDelete or tileViewBatchDelete do the work on a pool thread
 * behind a waiting overlay. stateChanged feeds control events into TimeFlowModel and passes the
 * model's own change events back to the main pane.
 */
package com.dordenia.app.timeflow.client.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrame;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrameManager;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.client.comp.offscream.FilterButton;
import com.dordenia.app.timeflow.client.comp.offscream.FilterPane;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchFrame;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxisChangeEvent;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxisLightChangeEvent;
import com.dordenia.app.timeflow.client.comp.timescale.TimeScaleChangeEvent;
import com.dordenia.app.timeflow.client.comp.timeview.TimeAreaContentPanelChangeEvent;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.model.TimeFlowModelChangeEvent;
import com.dordenia.app.timeflow.client.socialrecord.AddSocialRecordUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.cloud.share.ShareFrame;
import com.dordenia.app.timeflow.constant.TimeFlowConstants.ActionType;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Listens to several sources at once: Swing actions, change events from the time components,
 * TimeFlowModel changes, time-flow service events and user changes. The mouse callbacks exist only
 * to satisfy MouseListener and do nothing. One instance holds the view and model it was built
 * with; setTimeFlowView can swap the view later.
 */
public class TimeFlowController implements ChangeListener, TimeFlowListener, TAINController,
        ActionListener, MouseListener, UserChangedListener {
    /**
     * Shared class-level logger; here it records the anchor and completion results and share
     * failures where no main card is found.
     */
    protected static Logger log = OriLog.getLogger(TimeFlowController.class);
    /**
     * Fetched once in the constructor. It supplies the localized strings for every alert and
     * confirm, and the base sizes and frame offsets used to place the filter pane.
     */
    private UIAdapterUtil adapter;
    /**
     * The view whose desktop pane, main pane, toolbar and waiting overlay are driven here. Alerts
     * and confirm frames are shown against it, and share and copy frames lock onto it.
     */
    private TimeFlowView mainFrame;
    /**
     * Receives granularity, time scope, move time and filter changes. Because the constructor
     * registers this controller on it, the change events it fires come back through stateChanged.
     */
    private TimeFlowModel mainModel;

    /**
     * Starts as the construction time and is replaced only through setCurrentDate.
     */
    private Date currentDate;

    /**
     * Wires the controller into three places: the model's change listeners, the service's
     * time-flow listeners and TimeFlowCacheManager. After construction, model events, service
     * events and lookups through the cache manager all reach this instance.
     */
    public TimeFlowController(TimeFlowView mMainView, TimeFlowModel mMainModel) {
        this.mainFrame = mMainView;
        this.mainModel = mMainModel;
        currentDate = new Date();
        // 设置监听
        mMainModel.addChangeListener(this);
        // Listeners registered under this class are removed before this instance is added, so an
        // earlier TimeFlowController does not go on receiving service events next to the new one.
        TimeFlowServiceUtils.removeTimeFlowListenerByClass(TimeFlowController.class);
        TimeFlowServiceUtils.addTimeFlowListener(this);
        adapter = UIAdapterUtil.getInstance();
        // Publishes this instance through the cache manager, so code that holds no reference to
        // the controller can still reach it.
        TimeFlowCacheManager.setAppController(this);
    }

    /**
     * Replaces the view used by every later call. The model and listener registrations made in the
     * constructor stay as they are.
     */
    public void setTimeFlowView(TimeFlowView view) {
        this.mainFrame = view;
    }

    /**
     * Dispatches on the action command. Most commands are matched with equalsIgnoreCase. The batch
     * and untreated commands use equals and need the exact lower-case text. For an array source,
     * most commands act on element 0, while completed, uncompleted and talk act on the last
     * element. A command or source type that matches no branch does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        Object obj = e.getSource();
        if ("filter".equalsIgnoreCase(cmd)) {                                   // 筛选
            if (obj instanceof FilterButton) {
                // The filter pane opens only when checkUser accepts the current user; otherwise
                // the handler returns before touching the button.
                if (!TimeFlowUtils.checkUser(mainFrame)) return;
                Point p = ((FilterButton) obj).getLocationOnScreen();
                // Places the popup under the button's icon, in coordinates relative to the
                // application frame. Example: a button at screen (300, 200) with height 24,
                // TITLEBAR_HEIGHT 30 and SPACING 4 gives realY 198. With icon width 16, gap 4 and
                // frame origin (50, 100), the point becomes (270, 98).
                int realY = p.y + ((FilterButton) obj).getHeight()
                        - adapter.getGlobalBaseSize("TITLEBAR_HEIGHT") + adapter.getGlobalBaseSize("SPACING");
                int imgWidth = ((FilterButton) obj).getIcon().getIconWidth() + ((FilterButton) obj).getIconTextGap();
                p.setLocation(p.x + imgWidth - adapter.getFrameX(), realY - adapter.getFrameY());
                showFilter(p);
            }
        } else if ("action_command_change".equalsIgnoreCase(cmd)) {     // component_action
            // FilterPane raises this command when its selection changes. The new state goes into
            // the model, which then reports back through stateChanged with the filters set.
            if (obj instanceof FilterPane) {
                doFilter((FilterPane) obj);
            }
        } else if ("action_command_close".equalsIgnoreCase(cmd)) {
            if (obj instanceof FilterPane) {
                // Hides the pane that sent the close command; the filter state already stored in
                // the model is left as it is.
                mainFrame.showFilterPane(false, (FilterPane) obj);
            }
        } else if ("open".equalsIgnoreCase(cmd)) {    // 节点双击事件
            // A double click may come as one node, a list or an array. For a list or an array the
            // first element is opened, and an empty or null collection opens nothing.
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                doOpen(tfNode);
            } else if (obj instanceof List) { //单图标视图节点双击
                List<TimeFlowISNode> nodeList = (List) obj;
                if (nodeList != null && !nodeList.isEmpty()) {
                    doOpen(nodeList.get(0));
                }
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] nodeList = (TimeFlowISNode[]) obj;
                if (nodeList != null && nodeList.length > 0) {
                    doOpen(nodeList[0]);
                }
            }
        } else if ("anchor".equalsIgnoreCase(cmd)) { //标注待办事项为重要
            // The user check runs before the source type is examined, so a rejected user stops the
            // command even for an unrecognized source.
            if (!TimeFlowUtils.checkUser(mainFrame)) return;
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                doAnchor(tfNode);
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                doAnchor(tfNode[0]);
            }
        } else if ("commu_create".equalsIgnoreCase(cmd)) {//创建讯道
            // Channel creation accepts a single node or an array; for an array the first node is
            // used, and doCommuCreate makes its own network, user and room-count checks.
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                doCommuCreate(tfNode);
            } else if (obj instanceof TimeFlowISNode[]) {//单图标视图节点讯道创建
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                doCommuCreate(tfNode[0]);
            }
        } else if ("commu_check".equalsIgnoreCase(cmd)) {//查看讯道
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                doCommuCheck(tfNode);
            } else if (obj instanceof TimeFlowISNode[]) {//单图标视图节点讯道查看
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                doCommuCheck(tfNode[0]);
            }
        } else if ("copyOne".equalsIgnoreCase(cmd)) {//复制本次
            // tfNode stays null for any other source type. doCopyOne and doCopyAll then do
            // nothing, because null fails their instanceof checks.
            TimeFlowISNode tfNode = null;
            if (obj instanceof TimeFlowISNode) {
                tfNode = (TimeFlowISNode) obj;
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[]) obj;
                tfNode = tfNodeArr[0];
            }
            doCopyOne(tfNode);

        } else if ("copyAll".equalsIgnoreCase(cmd)) {//复制事件
            TimeFlowISNode tfNode = null;
            if (obj instanceof TimeFlowISNode) {
                tfNode = (TimeFlowISNode) obj;
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[]) obj;
                tfNode = tfNodeArr[0];
            }
            doCopyAll(tfNode);

        } else if ("postpone".equalsIgnoreCase(cmd)) {    // 拖动改变时间
            // The three drag variants each need a TimeInfo source and call static methods that
            // work from the TimeInfo's related card; any other source is ignored.
            if (obj instanceof TimeInfo) {
                TimeInfo timeInfo = (TimeInfo) obj;
                doPostponeByUpdate(timeInfo);
            }
        } else if ("postponeOneCreate".equalsIgnoreCase(cmd)) {//全部只创建新本次
            if (obj instanceof TimeInfo) {
                TimeInfo timeInfo = (TimeInfo) obj;
                doPostponeByOneCreate(timeInfo);
            }
        } else if ("postponeOneUpdate".equalsIgnoreCase(cmd)) {
            if (obj instanceof TimeInfo) {
                TimeInfo timeInfo = (TimeInfo) obj;
                doPostponeByOneUpdate(timeInfo);
            }
        } else if ("completed".equalsIgnoreCase(cmd)) {//完成
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                doCompleted(tfNode);
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                // Uses the last array element, the same choice made for uncompleted and talk,
                // rather than element 0 as most other commands do.
                doCompleted(tfNode[tfNode.length - 1]);
            }
        } else if ("uncompleted".equalsIgnoreCase(cmd)) {//未完成
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                doUnCompleted(tfNode);
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                doUnCompleted(tfNode[tfNode.length - 1]);
            }
        } else if ("delete".equalsIgnoreCase(cmd)) {
            // This generic delete asks for confirmation (showDeleteTip true) and removes the whole
            // item (ActionType.All). The later 'deleteAll' uses the same action type but deletes
            // without asking. A List source is read as a list of node arrays, and the first node
            // of the first array is used.
            TimeFlowISNode tfNode = null;
            if (obj instanceof TimeFlowISNode) {
                tfNode = (TimeFlowISNode) obj;
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[]) obj;
                tfNode = tfNodeArr[0];
            } else if (obj instanceof List) {
                List<TimeFlowISNode[]> tfNodeList = (List) obj;
                tfNode = tfNodeList.get(0)[0];
            }
            handleDelete(tfNode, ActionType.All, null, true);
        } else if ("deleteOne".equalsIgnoreCase(cmd)) {
            if (obj instanceof TimeFlowISNode) {
                handleDelete((TimeFlowISNode) obj, ActionType.One, null, false);
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[]) obj;
                handleDelete(tfNodeArr[0], ActionType.One, null, false);
            }
        } else if ("deleteOneAndAfter".equalsIgnoreCase(cmd)) {
            if (obj instanceof TimeFlowISNode) {
                handleDelete((TimeFlowISNode) obj, ActionType.OneAndAfter, null, false);
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[]) obj;
                handleDelete(tfNodeArr[0], ActionType.OneAndAfter, null, false);
            }
        } else if ("deleteCompleted".equalsIgnoreCase(cmd)) {
            if (obj instanceof TimeFlowISNode) {
                handleDelete((TimeFlowISNode) obj, ActionType.Completed, null, false);
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[]) obj;
                handleDelete(tfNodeArr[0], ActionType.Completed, null, false);
            }
        } else if ("deleteAll".equalsIgnoreCase(cmd)) {
            if (obj instanceof TimeFlowISNode) {
                handleDelete((TimeFlowISNode) obj, ActionType.All, null, false);
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[]) obj;
                handleDelete(tfNodeArr[0], ActionType.All, null, false);
            }
        } else if ("share".equalsIgnoreCase(cmd)) {
            // Sharing works on a single node; for an array the first node is taken, and doShare
            // resolves that node's main card before opening the share window.
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                doShare(tfNode);
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                doShare(tfNode[0]);
            }
        } else if ("talk".equalsIgnoreCase(cmd)) {//会谈
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                doTalk(tfNode);
            } else if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                // Talk uses the last node of the array, the card the list shows, as completed and uncompleted do.
                doTalk(tfNode[tfNode.length - 1]);
            }
        } else if ("batchdelete".equals(cmd)) {
            if (obj instanceof List) {//批量删除
                List nodeList = (List) obj;
                // A fresh global id is created for this request and handed down, so the delete
                // calls made for one batch can carry the same operation id.
                String operid = DataStoreUtil.createGlobalSimpleID();
                handleBatchDelete(nodeList, operid);
            }
        } else if ("batchdeletewithone".equals(cmd)) {//批量删除带单图标模式
            if (obj instanceof List) {//批量删除
                List list = (List) obj;
                handleTileViewBatchDelete(list);
            }
        } else if ("batchdeleteone".equals(cmd)) {//搜索结果视图批量删除本次（只有待办会有本次）
            if (obj instanceof List) {
                List nodeList = (List) obj;
                boolean todo = false;
                // A null or empty selection only shows the 'nothing selected' alert and returns.
                if (nodeList == null || nodeList.isEmpty()) {
                    TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Search_Delete_Unselect_Tip"), mainFrame);
                    return;
                }
                if (nodeList.get(0) instanceof TimeFlowISNode) {
                    todo = TimeFlowUtil.isTodo(((TimeFlowISNode) nodeList.get(0)).getCategories());
                } else if (nodeList.get(0) instanceof TimeFlowISNode[]) {
                    todo = TimeFlowUtil.isTodo(((TimeFlowISNode[]) nodeList.get(0))[0].getCategories());
                }
                String operid = DataStoreUtil.createGlobalSimpleID();
                if (todo) {
                    handleDelete(nodeList, true, ActionType.One, operid);
                } else {
                    handleBatchDelete(nodeList, operid);
                }
            }
        } else if ("batchshare".equals(cmd)) {//搜索结果面板批量分享
            if (obj instanceof List) {
                List nodeList = (List) obj;
                if (nodeList == null || nodeList.isEmpty()) {
                    TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Search_Share_Unselect_Tip"), mainFrame);
                    return;
                }
                // For rows that are node arrays, every node of every row is flattened into one
                // list before sharing. doBatchShare collapses nodes of the same item and type into
                // one share entry.
                if (nodeList.get(0) instanceof TimeFlowISNode) {
                    doBatchShare(nodeList);
                } else if (nodeList.get(0) instanceof TimeFlowISNode[]) {
                    List<TimeFlowISNode[]> objList = nodeList;
                    ArrayList<TimeFlowISNode> newList = new ArrayList<TimeFlowISNode>();
                    for (TimeFlowISNode[] nodeArr : objList) {
                        Collections.addAll(newList, nodeArr);
                    }
                    doBatchShare(newList);
                }
            }
        } else if ("untreated_todo".equals(cmd)) { //快速处理
            // The untreated commands accept only an array source and act on its first node; a
            // single node or list is ignored.
            if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                doQuickDo(tfNode[0]);
            }
        } else if ("untreated_toset".equals(cmd)) {//快速设置
            if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                doQuickSet(tfNode[0]);
            }
        }

    }

    /**
     * 显示编辑窗口
     */
    public void showTimeFlowIS(TimeFlowISNode node) {                   // 双击打开时间流编辑汇报
        if (node != null && node instanceof TimeFlowISNode) {
            TimeFlowISNode isNode = node;
            TimeFlowEditor editor = TimeFlowEditorFactory.getEditor(node.getId());
            if (editor != null && !TimeFlowUtil.isTodo(isNode.getCategories())) {
                editor.active();
                return;
            }
        }

        // The card is loaded by the node's own card id. Type 3 with a category containing '2005',
        // or type 1 with '2003', opens the process editor on that card. Every other card opens the
        // generic IS editor on the view's desktop by its isid.
        TimeCard timecard = TimeFlowServiceUtils.getTimeCardById(node.getTfId());
        if ((node.getTfisType() == 3 && node.getCategories() != null
                && node.getCategories().contains("2005"))
                || (node.getTfisType() == 1 && node.getCategories() != null
                && node.getCategories().contains("2003"))) {
            TimeFlowEditorFactory.newProcessEditor(timecard);
        } else {
            JDesktopPane desktop;
            desktop = mainFrame.getDesktopPane();
            TfExplorerProcessor.openIsEditor(timecard.getIsid(), desktop);
        }
    }

    /**
     * Same routing as the node variant, but keyed on the card's isid and infocat instead of the
     * node's fields. A null card does nothing.
     */
    public void showTimeFlowIS(TimeCard timeFlowIS) {                   // 双击打开时间流编辑汇报
        if (timeFlowIS != null) {
            TimeFlowEditor editor = TimeFlowEditorFactory.getEditor(timeFlowIS.getIsid());
            if (editor != null && !TimeFlowUtil.isTodo(timeFlowIS.getInfocat())) {
                editor.active();
                return;
            }
            if ((timeFlowIS.getType() == 3 && timeFlowIS.getInfocat() != null
                    && timeFlowIS.getInfocat().contains("2005"))
                    || (timeFlowIS.getType() == 1 && timeFlowIS.getInfocat() != null
                    && timeFlowIS.getInfocat().contains("2003"))) {
                TimeFlowEditorFactory.newProcessEditor(timeFlowIS);
            } else {
                JDesktopPane desktop;
                desktop = mainFrame.getDesktopPane();
                TfExplorerProcessor.openIsEditor(timeFlowIS.getIsid(), desktop);
            }
        }
    }

    /**
     * 改变标记状态
     *
     * @param node
     */
    public void changeMarkedState(OTimeAreaINode node) {
        if (node != null && node instanceof TimeFlowISNode) {
            TimeFlowISNode isNode = (TimeFlowISNode) node;
            // Writes the negation of the node's current anchor flag to its card, so calling this
            // twice on fresh nodes toggles the mark back. The node object itself is not modified
            // here.
            boolean bl = TimeFlowServiceUtils.setAnchorById(isNode.getTfId(), !isNode.isAnchor());
            log.info("set anchor " + bl);
        }
    }

    /**
     * 改变完成状态
     *
     * @param node
     * @param state
     */
    public void changeCompletedState(OTimeAreaINode node, boolean state) {
        if (node != null && node instanceof TimeFlowISNode) {
            TimeFlowISNode isNode = (TimeFlowISNode) node;
            boolean bl = TimeFlowServiceUtils.setCompletedById(isNode.getTfId(), state);
            log.info("set Completed " + bl);
            AddSocialRecordUtil.addSocialRecordAfterCompleteTodo(isNode.getTfId(), mainFrame);
        }

    }


    /**
     * 根据搜索条件获取数据
     *
     * @param cond
     * @return
     */
    @Override
    public List<TimeCard> doFetchToDoDataByCond(String cond) {
        // Hands the condition string to the service unchanged and returns its list of visible
        // cards.
        return TimeFlowServiceUtils.getVisibleTimeCardByCondition(cond);
    }

    /**
     * 获取时间范围内的数据
     *
     * @param start
     * @param end
     * @return
     */
    @Override
    public List<TimeCard> doFetchToDoData(Date start, Date end) {
        // Returns the visible cards the service finds between start and end.
        return TimeFlowServiceUtils.getVisibleTimeCard(start, end);
    }

    /**
     * 设置当前日期
     */
    public void setCurrentDate(Date date) {
        currentDate = date;
    }

    @Override
    public boolean doModifyToDo(OTimeAreaINode otain) {
        // Accepts every modification request without doing any work.
        return true;
    }

    /**
     * 获取指定模式（层级）下指定时间范围（粒度）的节假日信息
     */
    @Override
    public List<TimeFlowFestivals> doFetchFestivalsDate(Date dtSlideStart, Date dtSlideEnd, int timeScale) {
        // Only the two dates are passed to the service; the timeScale argument does not affect the
        // result here.
        return TimeFlowServiceUtils.getTimeFlowFestivals(dtSlideStart, dtSlideEnd);
    }

    /**
     * 判断某一天上是否存在节假日信息
     *
     * @param date
     */
    @Override
    public TimeFlowFestivals doCheckOneDayIsFestivals(Date date) {
        return TimeFlowServiceUtils.checkOneDayIsFestivals(date);
    }

    /**
     * 判断是否为自定义农历节日
     *
     * @param date 节日日期
     * @return true-是，false-否
     */
    @Override
    public boolean isLunarFestival(Date date) {
        return TimeFlowServiceUtils.isLunarFestival(date);
    }

    /**
     * Goes straight to the type and category routing used by the other showTimeFlowIS overloads,
     * without looking for an editor that is already open.
     */
    public void showTimeFlowIS(TimeCard tfis, MouseEvent e) throws Exception {                   // 双击打开时间流编辑汇报
        if ((tfis.getType() == 3 && tfis.getInfocat() != null
                && tfis.getInfocat().contains("2005"))
                || (tfis.getType() == 1 && tfis.getInfocat() != null
                && tfis.getInfocat().contains("2003"))) {
            TimeFlowEditorFactory.newProcessEditor(tfis);
        } else {
            JDesktopPane desktop;
            desktop = mainFrame.getDesktopPane();
            TfExplorerProcessor.openIsEditor(tfis.getIsid(), desktop);
        }
    }


    public void doBatchShare(List<TimeFlowISNode> nodes) {
        // Maps an 'isid-type' key to the card id chosen to represent that item, so several nodes
        // of one item are shared once.
        Map<String, String> infoIds = new HashMap<>();// 通过type-isid字符串找出maincard
        boolean hasTodoOrMemo = false;
        boolean hasInfoShare = false;
        if (nodes != null && !nodes.isEmpty()) {
            for (TimeFlowISNode node : nodes) {
                // Example: two occurrences of item A of type 3 both produce the key 'A-3'. Only
                // the first triggers a query; the second finds the key already mapped and is
                // skipped.
                String id = node.getId() + "-" + node.getTfisType();
                String mainCardId = infoIds.get(id);
                if (mainCardId == null) {
                    // Cards come back ordered by start time, so the earliest card's id is the
                    // fallback when no card is flagged main.
                    List<TimeCard> list = TimeFlowServiceUtils.getTimeCardByCondition("type = "
                            + node.getTfisType() + " and isid='" + node.getId() + "' order by starttime");
                    if (list != null && !list.isEmpty()) {
                        mainCardId = list.get(0).getId();
                        if (!hasTodoOrMemo && (TimeFlowUtil.isTodo(list.get(0).getInfocat()) || TimeFlowUtil.isMemoDay(list.get(0).getInfocat()))) {
                            hasTodoOrMemo = true;
                        }
                        if (!TimeFlowUtil.isTodo(list.get(0).getInfocat()) && !TimeFlowUtil.isMemoDay(list.get(0).getInfocat())) {
                            hasInfoShare = true;
                        }
                        // The first card flagged main replaces the earliest-card fallback, and the
                        // search stops there.
                        for (TimeCard card : list) {
                            if (card.getMain()) {
                                mainCardId = card.getId();
                                break;
                            }
                        }
                        infoIds.put(id, mainCardId);
                    }
                }
            }
            // The share window opens only if at least one item resolved to a card. Items whose
            // query returned nothing are left out without a message.
            if (!infoIds.isEmpty()) {
                List<String> ids = new ArrayList<>();
                ids.addAll(infoIds.values());
                ShareController shareController = new ShareController();
                shareController.getModel().setTimecardIds(ids);
                shareController.getModel().setHasTodoOrMemo(hasTodoOrMemo);
                shareController.getModel().setHasInfoShare(hasInfoShare);
                shareController.getModel().setJoinWay(2);
                shareController.setLockingFrame(mainFrame);
                shareController.startShare();
            }
        }
    }

    /**
     * 删除
     */
    private void handleDelete(List nodes, boolean showConfirm, ActionType actionType, String operid) {
        // Decision order: a type-5 first node gets the lesson tip; an item open in an editor gets
        // an alert; otherwise showConfirm chooses between a confirm dialog and an immediate
        // delete. Only the first node decides the first two cases.
        if (nodes != null && !nodes.isEmpty()) {
            TimeFlowISNode node = null;
            List<TimeFlowISNode> nodeList = new ArrayList<>();
            // Accepts either a list of nodes or a list of node arrays and flattens both into
            // nodeList. The first flattened node is the one used for the type and editing checks.
            if (nodes.get(0) instanceof TimeFlowISNode) {
                node = (TimeFlowISNode) nodes.get(0);
                nodeList.addAll(nodes);
            } else if (nodes.get(0) instanceof TimeFlowISNode[]) {
                List<TimeFlowISNode[]> arrList = nodes;
                for (TimeFlowISNode[] nodeArr : arrList) {
                    Collections.addAll(nodeList, nodeArr);
                }
                node = nodeList.get(0);
            }
            final TimeFlowISNode one = node;
            // For type 5 the confirm's Yes opens the item instead of deleting it. The opening is
            // deferred with invokeLater so it runs after the current button event has finished.
            if (node.getTfisType() == 5) {
                OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(adapter.getLocalString("TimeFlow_DeleteTip_Lesson"), adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mainFrame);
                confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                doOpen(one);
                            }
                        });

                    }
                });
            } else if (TimeFlowUtils.checkEditing(node)) {  // 判断该情报是否正在被编辑
                // Only the first node is checked for an open editor; if it is being edited,
                // nothing is deleted and an alert is shown.
                TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), mainFrame);
            } else if (showConfirm) {
                if (nodeList.size() == 1 && !TimeFlowUtil.isTodo(nodeList.get(0).getCategories())
                        && !TimeFlowUtil.isMemoDay(nodeList.get(0).getCategories())
                        && !TimeFlowUtil.isLesson(nodeList.get(0).getCategories())) {
                    final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
                            adapter.getLocalString("TimeFlow_Warn_Info_DeleteTip"), adapter.getLocalString("TimeFlow_Warn_Topic_NullNodeWarn"), mainFrame);
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            confirmFrame.close();
                            doOpen(nodeList.get(0));
                        }
                    });
                } else {
                    // This is the real deletion confirmation. setDelConfirmTip adjusts the frame
                    // before it is used, and Yes closes it before doDelete starts.
                    final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
                            adapter.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"), adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mainFrame);
                    TimeFlowUtils.setDelConfirmTip(confirmFrame);
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            confirmFrame.close();
                            doDelete(nodeList, actionType, operid);
                        }
                    });
                }
            } else {
                // No dialog at all: the single-occurrence commands pass showConfirm false and
                // reach this point straight after the type and editing checks.
                doDelete(nodeList, actionType, operid);
            }
        }
    }

    /**
     * Wraps one node in a list and delegates. The overloads order their arguments differently:
     * here operid comes before the confirm flag, while in the list version the confirm flag comes
     * second.
     */
    public void handleDelete(TimeFlowISNode node, ActionType actionType, String operid, boolean showDeleteTip) {
        List<TimeFlowISNode> nodes = new ArrayList<TimeFlowISNode>();
        nodes.add(node);
        handleDelete(nodes, showDeleteTip, actionType, operid);
    }

    /**
     * 删除时间点（情报）
     */
    public void doDelete(List<TimeFlowISNode> nodes, final ActionType actionType, final String operid) {
        // The waiting overlay is shown on the calling thread before the work goes to the pool. It
        // is cleared with invokeLater once the service call returns.
        if (nodes != null && !nodes.isEmpty()) {
            mainFrame.showWaiting(true, adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
            DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Every node's card id goes into a single call. The isid and pipsid passed are
                    // those of the first node only.
                    List<String> ids = new ArrayList<>();
                    for (TimeFlowISNode node : nodes) {
                        ids.add(node.getTfId());
                    }
                    TimeFlowISNode node = nodes.get(0);
                    TimeFlowUtils.deleteByActionType(node.getId(), node.getPipsid(), ids, actionType, operid, false);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            mainFrame.showWaiting(false,
                                    adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
                        }
                    });
                }
            });
        }
    }

    private void handleTileViewBatchDelete(List list) {
        if (!list.isEmpty() && list.get(0) instanceof TimeFlowISNode) {
            List<TimeFlowISNode> nodeList = (List<TimeFlowISNode>) list;
            // Keyed by isid, then by card id. Example: occurrences c1 and c2 of item X give {X:
            // {c1, c2}}, and a card id selected twice is kept once.
            Map<String, Map<String, TimeFlowISNode>> cycleTodos = new HashMap<>();//循环事件，有本次的
            List<TimeFlowISNode> others = new ArrayList<>();
            for (TimeFlowISNode node : nodeList) {
                if (TimeFlowUtils.isCycleTodo(node)) {
                    String isid = node.getId();
                    String cardId = node.getTfId();
                    Map<String, TimeFlowISNode> map = cycleTodos.get(isid);
                    if (map == null) {
                        map = new HashMap<>();
                        map.put(cardId, node);
                        cycleTodos.put(isid, map);
                    } else {
                        map.put(cardId, node);
                    }
                } else {
                    others.add(node);
                }
            }
            //对所有循环事件进行状态的判断，有一个条目为编辑状态就不能删除
            if (!cycleTodos.isEmpty()) {
                // One node per recurring item is checked for editing, since all nodes in a group
                // share the same isid.
                for (Map.Entry<String, Map<String, TimeFlowISNode>> entry : cycleTodos.entrySet()) {
                    List<TimeFlowISNode> cycleList = new ArrayList<>(entry.getValue().values());
                    if (TimeFlowUtils.checkEditing(cycleList.get(0))) {
                        TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), mainFrame);
                        return;
                    }
                }
            }

            // Lessons are split off and not checked for editing. Only noLessonList and cycleTodos
            // reach tileViewBatchDelete, so lesson nodes themselves are never deleted on this
            // path.
            final List<TimeFlowISNode> lessonList = new ArrayList<>();
            final List<TimeFlowISNode> noLessonList = new ArrayList<>();
            if (!others.isEmpty()) {
                for (TimeFlowISNode node : others) {
                    if (TimeFlowUtil.isLesson(node.getCategories())) {
                        lessonList.add(node);
                    } else {
                        noLessonList.add(node);
                    }
                }
                for (TimeFlowISNode isNode : noLessonList) {//其他类型的IS节点状态验证
                    if (TimeFlowUtils.checkEditing(isNode)) {
                        TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), mainFrame);
                        return;
                    }
                }
            }
            // A single operation id covers every delete call made for this selection.
            final String operid = DataStoreUtil.createGlobalSimpleID();
            if (!lessonList.isEmpty()) {
                // A selection of exactly one lesson and nothing else gets the lesson tip, whose
                // Yes opens the lesson instead of deleting.
                if (lessonList.size() == 1 && cycleTodos.isEmpty() && noLessonList.isEmpty()) {
                    OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
                            adapter.getLocalString("TimeFlow_DeleteTip_Lesson"), adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mainFrame);
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    doOpen(lessonList.get(0));
                                }
                            });

                        }
                    });
                } else {
                    // When lessons are mixed with other nodes, the batch lesson tip is shown; Yes
                    // deletes the non-lesson nodes and the recurring occurrences.
                    final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
                            adapter.getLocalString("TimeFlow_BatchDeleteTip_Lesson"), adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mainFrame);
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            confirmFrame.close();
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    tileViewBatchDelete(noLessonList, cycleTodos, operid);
                                }
                            });

                        }
                    });
                }
            } else if (noLessonList.size() == 1 && !TimeFlowUtil.isTodo(noLessonList.get(0).getCategories())
                    && !TimeFlowUtil.isMemoDay(noLessonList.get(0).getCategories())
                    && !TimeFlowUtil.isLesson(noLessonList.get(0).getCategories())) {
                final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
                        adapter.getLocalString("TimeFlow_Warn_Info_DeleteTip"),
                        adapter.getLocalString("TimeFlow_Warn_Topic_NullNodeWarn"), mainFrame);
                confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        confirmFrame.close();
                        doOpen(noLessonList.get(0));
                    }
                });

            } else {
                // Every other selection gets the standard delete confirmation before
                // tileViewBatchDelete runs.
                final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
                        adapter.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"), adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mainFrame);
                TimeFlowUtils.setDelConfirmTip(confirmFrame);
                confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        confirmFrame.close();
                        tileViewBatchDelete(noLessonList, cycleTodos, operid);
                    }
                });
            }
        } else {
            // Reached for an empty list or a list whose first element is not a TimeFlowISNode,
            // such as a list of arrays.
            TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Search_Delete_Unselect_Tip"), mainFrame);
        }

    }

    private void tileViewBatchDelete(
            final List<TimeFlowISNode> noLessonList, final Map<String, Map<String, TimeFlowISNode>> cycleTodos,
            final String operid) {
        mainFrame.showWaiting(true, adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
        DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Deduplicates by isid, so three selected nodes of the same item lead to one
                // whole-item delete call.
                List<String> infoIds = new ArrayList<String>();
                for (TimeFlowISNode node : noLessonList) {
                    if (!infoIds.contains(node.getId())) {
                        infoIds.add(node.getId());
                    }
                }
                for (String isid : infoIds) {//事件
                    TimeFlowUtils.deleteByActionType(isid, null, null, ActionType.All, operid, false);
                }
                // For each recurring item, all its selected card ids go into one ActionType.One
                // call. The pipsid is taken from whichever card id the HashMap returns first.
                for (Map.Entry<String, Map<String, TimeFlowISNode>> entry : cycleTodos.entrySet()) {
                    Map<String, TimeFlowISNode> nodes = entry.getValue();
                    String isid = entry.getKey();
                    if (nodes != null && !nodes.isEmpty()) {
                        List<String> cardIds = new ArrayList<>(nodes.keySet());
                        String pipsid = nodes.get(cardIds.get(0)).getPipsid();
                        TimeFlowUtils.deleteByActionType(isid, pipsid, cardIds, ActionType.One, operid, false);
                    }
                }
                // The overlay is turned off once both loops have finished.
                mainFrame.showWaiting(false,
                        adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
            }
        });
    }

    /**
     * 批量搜索面板批量删除
     */
    private void handleBatchDelete(List nodes, final String operid) {
        // Search-panel batch delete. A one-row selection is sent to the single-node confirm path;
        // larger selections are deduplicated by item and deleted whole. An empty or null selection
        // only raises the 'nothing selected' alert.
        List<TimeFlowISNode> nodeList = new ArrayList<>();
        int batchCount = 0;
        if (nodes != null && !nodes.isEmpty()) {
            if (nodes.get(0) instanceof TimeFlowISNode) {
                nodeList.addAll(nodes);
                batchCount = nodes.size();
            } else if (nodes.get(0) instanceof TimeFlowISNode[]) {
                List<TimeFlowISNode[]> arrList = nodes;
                for (TimeFlowISNode[] nodeArr : arrList) {
                    Collections.addAll(nodeList, nodeArr);
                }
                // batchCount counts rows, not nodes. Example: two selected arrays of three nodes
                // each give six entries in nodeList but batchCount 2.
                batchCount = arrList.size();
            }
        } else {
            TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Search_Delete_Unselect_Tip"), mainFrame);
            return;
        }
        boolean hasLesson = false;
        TimeFlowISNode single = null;
        final List<String> infoIds = new ArrayList<>();//此列表用来记录不同的IS枚举
        final List<TimeFlowISNode> noLessonList = new ArrayList<>();
        // Type 5 only raises hasLesson. Other nodes are kept once per isid in noLessonList, and
        // single ends as the last node examined, which is the one used when batchCount is 1.
        for (TimeFlowISNode node : nodeList) {
            if (node.getTfisType() == 5) {
                hasLesson = true;
            } else {
                if (!infoIds.contains(node.getId())) {
                    infoIds.add(node.getId());
                    noLessonList.add(node);
                }
            }
            single = node;
        }
        if (batchCount == 1) {
            // One selected row goes through handleDelete with confirmation and ActionType.All,
            // carrying this request's operid.
            handleDelete(single, ActionType.All, operid, true);
        } else if (batchCount > 1) {
            // With lessons present, the editing check runs only after Yes, on the event thread. If
            // every selected node was a lesson, noLessonList is empty and confirming deletes
            // nothing.
            if (hasLesson) {
                final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
                        adapter.getLocalString("TimeFlow_BatchDeleteTip_Lesson"), adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mainFrame);
                confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        confirmFrame.close();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (!noLessonList.isEmpty()) {
                                    for (TimeFlowISNode isNode : noLessonList) {//其他类型的IS节点状态验证
                                        if (TimeFlowUtils.checkEditing(isNode)) {// 判断该情报是否正在被编辑
                                            TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), mainFrame);
                                            return;
                                        }
                                    }
                                    doBatchDelete(noLessonList);
                                }
                            }
                        });

                    }
                });
            } else {
                // Without lessons, any selected item that is open in an editor stops the batch
                // before a dialog appears.
                for (TimeFlowISNode isNode : noLessonList) {
                    if (TimeFlowUtils.checkEditing(isNode)) {// 判断该情报是否正在被编辑
                        TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), mainFrame);
                        return;
                    }
                }
                if (noLessonList.size() == 1 && !TimeFlowUtil.isTodo(noLessonList.get(0).getCategories())
                        && !TimeFlowUtil.isMemoDay(noLessonList.get(0).getCategories())
                        && !TimeFlowUtil.isLesson(noLessonList.get(0).getCategories())) {
                    final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
                            adapter.getLocalString("TimeFlow_Warn_Info_DeleteTip"),
                            adapter.getLocalString("TimeFlow_Warn_Topic_NullNodeWarn"), mainFrame);
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            confirmFrame.close();
                            doOpen(noLessonList.get(0));
                        }
                    });

                } else {
                    final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
                            adapter.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"), adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mainFrame);
                    TimeFlowUtils.setDelConfirmTip(confirmFrame);
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // doBatchDelete creates its own operation id, so the operid given to
                            // this method reaches only the one-row path above.
                            doBatchDelete(noLessonList);
                        }
                    });
                }
            }
        }
    }

    /**
     * 批量搜索面板删除
     *
     * @param nodes
     */
    public void doBatchDelete(List<TimeFlowISNode> nodes) {
        // Deletes each distinct item of the list entirely on the shared executor, with the waiting
        // overlay shown from the calling thread. An empty or null list does nothing.
        if (nodes != null && !nodes.isEmpty()) {
            mainFrame.showWaiting(true, adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
            DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<String> infoIds = new ArrayList<>();//用来记录不同的IS枚举
                    for (TimeFlowISNode node : nodes) {
                        if (!infoIds.contains(node.getId())) {
                            infoIds.add(node.getId());
                        }
                    }
                    // A new operation id is created per call and shared by every item deleted in
                    // this run.
                    String operid = DataStoreUtil.createGlobalSimpleID();
                    for (String isid : infoIds) {
                        TimeFlowUtils.deleteByActionType(isid, null, null, ActionType.All, operid, false);
                    }
                    mainFrame.showWaiting(false,
                            adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
                }
            });
        }
    }

    /**
     * 分享一件事
     */
    public void doShare(OTimeAreaINode node) {
        // Shares one item through its main card. A node that is not a TimeFlowISNode, or whose
        // main card cannot be found, opens no share window; the missing-card case is logged.
        TimeFlowISNode tfNode = null;
        if (node != null && node instanceof TimeFlowISNode) {
            tfNode = (TimeFlowISNode) node;
        }
        if (tfNode != null) {
            ShareController shareController = new ShareController();
            String maincardId = TimeFlowUtils.getMainCardIdById(tfNode.getTfId());
            if (maincardId == null) {
                log.error("share fail! the id "
                        + tfNode.getTfId() + " can't find maincard");
                return;
            }
            boolean hasInfoShare = !(TimeFlowUtil.isTodo(tfNode.getCategories()) || TimeFlowUtil.isMemoDay(tfNode.getCategories()));
            List<String> infoIds = new ArrayList<>();
            infoIds.add(maincardId);
            shareController.getModel().setTimecardIds(infoIds);
            shareController.getModel().setHasInfoShare(hasInfoShare);
            shareController.getModel().setHasTodoOrMemo(TimeFlowUtil.isTodo(tfNode.getCategories()) || TimeFlowUtil.isMemoDay(tfNode.getCategories()));
            // The item's info snippet is attached when one is found; without it the share starts
            // with only the card id.
            InfoSnippet lookInfosnippets = OISEditorProcessor.getInfoSnippet(tfNode.getId(), null, false);
            if (lookInfosnippets != null) {
                shareController.getModel().setShareInfo(lookInfosnippets);
            }
            shareController.getModel().setJoinWay(2);
            shareController.setLockingFrame(mainFrame);
            shareController.startShare();
        }
    }

    /**
     * Only TimeFlowISNode instances are opened; any other node type is ignored.
     */
    public void doOpen(OTimeAreaINode node) {
        if (node instanceof TimeFlowISNode) {
            showTimeFlowIS((TimeFlowISNode) node);
        }
    }

    /**
     * 完成
     */
    public void doCompleted(final OTimeAreaINode node) {
        // Completion is allowed only when neither editor cache holds an editor for the item's
        // isid; otherwise an alert explains why nothing happened.
        String isid = node.getId();
        if ((OISEditorCache.getISEditorFromCache(isid) == null) && (TimeFlowCacheManager.getEditor(isid) == null)) {
            // The wait cursor is set on the calling thread. The service call and the cursor reset
            // both run on a FixedThreadPool worker.
            mainFrame.getMainPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    changeCompletedState(node, true);
                    mainFrame.getMainPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });
        } else {
            TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_CompletedAlert"), mainFrame);
        }
    }

    /**
     * 未完成
     */
    public void doUnCompleted(final OTimeAreaINode node) {
        String isid = node.getId();
        if ((OISEditorCache.getISEditorFromCache(isid) == null) && (TimeFlowCacheManager.getEditor(isid) == null)) {
            mainFrame.getMainPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    changeCompletedState(node, false);
                    mainFrame.getMainPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });
        } else {
            TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_CompletedAlert"), mainFrame);
        }
    }


    /**
     * 复制一次
     */
    public void doCopyOne(OTimeAreaINode node) {
        // Copies a single occurrence as a new item in the same category node, then shows a success
        // alert that opens the copy when it closes. Any failed step ends the method without a
        // message.
        if (node instanceof TimeFlowISNode) {
            TimeFlowISNode tfNode = (TimeFlowISNode) node;
            String tfid = tfNode.getTfId();
            String isid = tfNode.getId();//被复制的isid
            // The target node id comes from the category path; if none is found, nothing is
            // copied.
            String nodeId = TimeFlowUtils.getNodeIdByPath(tfNode.getCategories());//获取复制情报的节点路径Id
            if (nodeId == null || nodeId.isEmpty()) return;
            InfoSnippet infoSnippet = TfExplorerProcessor.getInfoSnippet(isid);
            TimeCard operateCard = TimeFlowServiceUtils.getTimeCardById(tfid);
            if (infoSnippet != null && operateCard != null) {
                // The copy takes the operated card's start and end as its process times, so it
                // covers that one occurrence, not the whole series.
                InfoSnippet newInfo = TfExplorerProcessor.saveasInfoSnippet(infoSnippet, nodeId);
                newInfo.getMainstruct().put("procstarttime", operateCard.getStart());
                newInfo.getMainstruct().put("procendtime", operateCard.getEnd());
                Date current = new Date();
                // Creation and update times share one Date instance, so both fields hold the same
                // moment.
                newInfo.getMainstruct().put("createdtime", current);
                newInfo.getMainstruct().put("updatedtime", current);
                // If the pre-save hook rejects the snippet, the copy stops before any card is
                // written.
                if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(newInfo)) {
                    return;
                }
                TimeInfo timeInfo = new TimeInfo();
                timeInfo.setInfoSnippet(newInfo);
                timeInfo.setRelateCard(operateCard);
                timeInfo.setAfterTimeLen(operateCard.getAfterTimeLen());
                // The returned string is used as the isid of the new item in the query that
                // follows; null or empty means nothing more is shown.
                String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, ActionType.One, operateCard, true, true, false, false);
                if (result != null && !result.isEmpty()) {
                    // The query fixes type 3, whatever the source type was, and takes the earliest
                    // card of the copy.
                    List<TimeCard> list = TimeFlowServiceUtils.getTimeCardByCondition("isid = '"
                            + result + "' and type = " + 3 + " order by starttime asc");
                    if (list == null || list.isEmpty()) return;
                    final TimeCard timeCard = list.get(0);
                    final OAlertFrame copyFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "TimeFlowFrame",
                            adapter.getLocalString("TimeFlow_Editor_ToolBar_CopySuccess"),
                            OConfirmFrame.ConfirmType.OK);
                    copyFrame.open(2);
                    copyFrame.lockFrame(mainFrame);
                    // Closing the alert, by the user or by the timer, opens the copied card,
                    // deferred with invokeLater.
                    copyFrame.setFrameExecuter(new OBaseFrameExecuter() {
                        public void doBeforeClose() {
                        }

                        public void doAfterClose() {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    showTimeFlowIS(timeCard);
                                }
                            });
                        }
                    });
                    ActionListener al = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!copyFrame.isClosed()) {
                                copyFrame.close();
                            }
                        }
                    };
                    // The Swing Timer fires once after 2000 ms. The isClosed check makes the tick
                    // do nothing if the alert is already gone.
                    Timer timer = new Timer(2000, al);
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        }
    }


    /**
     * 复制事件
     */
    public void doCopyAll(OTimeAreaINode node) {
        // Copies the whole item, series included, starting from its main card. It then opens the
        // copied card whose position matches the clicked occurrence.
        if (node instanceof TimeFlowISNode) {
            TimeFlowISNode tfNode = (TimeFlowISNode) node;
            String tfid = tfNode.getTfId();
            int serialNumber = 0;
            String isid = tfNode.getId();//被复制的isid
            String nodeId = TimeFlowUtils.getNodeIdByPath(tfNode.getCategories());//获取复制情报的节点路径Id
            if (nodeId == null || nodeId.isEmpty()) return;
            InfoSnippet infoSnippet = TfExplorerProcessor.getInfoSnippet(isid);
            // Looks up the main card of the same isid and type; without a main card or an info
            // snippet nothing is copied.
            List<TimeCard> operateCards = TimeFlowServiceUtils.getTimeCardByCondition("isid ='" + isid
                    + "' and type = " + tfNode.getTfisType() + " and ismaincard = 1");
            if (infoSnippet != null && operateCards != null && !operateCards.isEmpty()) {
                TimeCard operateCard = operateCards.get(0);
                // When the clicked card is not the main card, its last six characters are parsed
                // as a serial number. Example: a card id ending in '000003' gives 3;
                // Integer.parseInt throws if those characters are not digits.
                if (!operateCard.getId().equals(tfid)) {
                    String numberStr = tfid.substring(tfid.length() - 6);
                    if (numberStr != null && !numberStr.isEmpty()) {
                        serialNumber = Integer.parseInt(numberStr);
                    }
                }
                // Unlike doCopyOne, no process times are overwritten, so the copy keeps the
                // original timing.
                InfoSnippet newInfo = TfExplorerProcessor.saveasInfoSnippet(infoSnippet, nodeId);
                Date current = new Date();
                newInfo.getMainstruct().put("createdtime", current);
                newInfo.getMainstruct().put("updatedtime", current);
                if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(newInfo)) {
                    return;
                }
                TimeInfo timeInfo = new TimeInfo();
                timeInfo.setInfoSnippet(newInfo);
                timeInfo.setRelateCard(operateCard);
                timeInfo.setAfterTimeLen(operateCard.getAfterTimeLen());
                // ActionType.All with no operated card copies the series as a whole.
                String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, ActionType.All, null, true, true, false, false);
                if (result != null && !result.isEmpty()) {
                    List<TimeCard> list = TimeFlowServiceUtils.getTimeCardByCondition("isid = '"
                            + result + "' and type = " + 3 + " order by starttime asc");
                    if (list == null || list.isEmpty()) return;
                    // Example: with serialNumber 3 and five copied cards ordered by start time,
                    // the fourth card is opened. With only two cards, the first one is opened
                    // instead.
                    final TimeCard timeCard = list.size() > serialNumber ? list.get(serialNumber) : list.get(0);
                    final OAlertFrame copyFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "TimeFlowFrame",
                            adapter.getLocalString("TimeFlow_Editor_ToolBar_CopySuccess"),
                            OConfirmFrame.ConfirmType.OK);
                    copyFrame.open(2);
                    copyFrame.lockFrame(mainFrame);
                    copyFrame.setFrameExecuter(new OBaseFrameExecuter() {
                        public void doBeforeClose() {
                        }

                        public void doAfterClose() {
                            // The reopen is first handed to a pool thread and from there queued
                            // onto the event thread, so showTimeFlowIS still runs on the event
                            // thread.
                            FixedThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTimeFlowIS(timeCard);
                                        }
                                    });
                                }
                            });
                        }
                    });
                    ActionListener al = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!copyFrame.isClosed()) {
                                copyFrame.close();
                            }
                        }
                    };
                    // Same one-shot two-second auto-close as in doCopyOne.
                    Timer timer = new Timer(2000, al);
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        }
    }

    /**
     * 拖拽修改时间
     */
    public static void doPostponeByUpdate(TimeInfo timeInfo) {
        // Drag on a non-recurring item: the whole TimeInfo is written back through updateTimeInfo.
        TimeFlowServiceUtils.updateTimeInfo(timeInfo, false);
    }

    /**
     * 拖拽改变时间（ 全部只创建新本次）
     */
    public static void doPostponeByOneCreate(TimeInfo timeInfo) {
        // Drag where only a new occurrence is created. The new occurrence is written first, then
        // the dragged card is marked deleted by its own id, under its isid and pipsid.
        TimeCard relatedCard = timeInfo.getRelateCard();
        String relatedCardId = relatedCard.getId();
        List<String> ids = new ArrayList<>();
        ids.add(relatedCardId);
        String isid = relatedCard.getIsid();
        String pipsid = relatedCard.getPipsid();
        TimeFlowServiceUtils.updateTodoInfo(timeInfo, ActionType.One, timeInfo.getRelateCard(), true, false, false, true);
        TimeFlowServiceUtils.setCardDeleted(isid, pipsid, ids);
    }

    /**
     * 拖拽改变时间（ 当前本次）
     */
    public static void doPostponeByOneUpdate(TimeInfo timeInfo) {
        // Drag that updates only the current occurrence in place. It uses ActionType.One with a
        // different set of flags from doPostponeByOneCreate and marks no card deleted.
        TimeFlowServiceUtils.updateTodoInfo(timeInfo, ActionType.One, timeInfo.getRelateCard(), false, true, false, true);
    }

    /**
     * 标记为重要
     */
    public void doAnchor(final OTimeAreaINode node) {
        String isid = node.getId();
        // Marking is blocked while either editor cache holds an editor for the item; otherwise the
        // toggle runs on a pool thread.
        if ((OISEditorCache.getISEditorFromCache(isid) == null) && (TimeFlowCacheManager.getEditor(isid) == null)) {
            mainFrame.getMainPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    changeMarkedState(node);
                    // The cursor is restored on the event thread once the anchor has been written.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            mainFrame.getMainPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    });
                }
            });
        } else {
            TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_MarckIconAlert"), mainFrame);
        }
    }


    /**
     * 会谈
     */
    public void doTalk(OTimeAreaINode node) {
        TimeFlowISNode tfNode = null;
        if (node != null && node instanceof TimeFlowISNode) {
            tfNode = (TimeFlowISNode) node;
            TimeFlowEditor editor = TimeFlowCacheManager.getEditor(tfNode.getId());
            List<TimeCard> timeFlowISList = TimeFlowServiceUtils.getTimeCardByCondition("isid ='" + tfNode.getId()
                    + "' and type = " + tfNode.getTfisType() + " order by starttime asc");
            if (timeFlowISList != null && !timeFlowISList.isEmpty()) {
                // card becomes the card whose id matches the clicked node's card id; if none
                // matches, the earliest card is used.
                TimeCard mainCard = timeFlowISList.get(0);
                TimeCard card = timeFlowISList.get(0);
                for (TimeCard tCard : timeFlowISList) {
                    if (tCard.getMain()) {
                        mainCard = tCard;
                    }
                    if (tCard.getId().equals(tfNode.getTfId())) {
                        card = tCard;
                    }
                }
                if (editor != null) {
                    if (TimeFlowUtil.isTodo(card.getInfocat())) {

                        editor.refleshData(card);

                    } else {
                        editor.active();
                    }
                } else {
                    editor = TimeFlowEditorFactory.newProcessEditor(card);
                }
            }
        }
    }


    /**
     * 讯道创建
     */
    public void doCommuCreate(OTimeAreaINode node) {
        // Network, user and per-item room-count checks run in that order, and the first failure
        // ends the call. These checks come before the node type is examined.
        if (!CommuTool.checkNetwork(mainFrame)) return;
        if (!TimeFlowUtils.checkUser(mainFrame)) return;
        if (!CommuTool.checkInfoCreateRoomCount(mainFrame, node.getId())) return;
        if (node != null && node instanceof TimeFlowISNode) {
            TimeFlowISNode tfNode = (TimeFlowISNode) node;
            if (TimeFlowUtil.isTodo(tfNode.getCategories())
                    || TimeFlowUtil.isMemoDay(tfNode.getCategories())) {
                TimeCard card = TimeFlowServiceUtils.getTimeCardById(tfNode.getTfId());
                TimeFlowEditor editor = TimeFlowEditorFactory.newProcessEditor(card);
                InfoSnippet info = OISEditorProcessor.getInfoSnippet(tfNode.getId(), "", false);
                CommuRoomFrame commuFrame = CommuRoomFrameManager.getInstance().openCommuRoom(null, info, editor);
                commuFrame.setCommuInfoDownloadListener(editor);
            } else {//事件、课程等情报创建群组
                // Other information, such as events or lessons, is handed to the tool import
                // utility to open the item and create its channel there.
                ToolImportUtil.callOpenInfoAndCreateCommu(tfNode.getId());
            }
        }
    }

    /**
     * 讯道查看
     */
    public void doCommuCheck(OTimeAreaINode node) {
        if (!TimeFlowUtils.checkUser(mainFrame)) return;
        TimeCard card;
        TimeFlowEditor editor;
        if (node != null && node instanceof TimeFlowISNode) {
            TimeFlowISNode tfNode = (TimeFlowISNode) node;
            if (TimeFlowUtil.isTodo(tfNode.getCategories())
                    || TimeFlowUtil.isMemoDay(tfNode.getCategories())) {
                card = TimeFlowServiceUtils.getTimeCardById(tfNode.getTfId());
                editor = TimeFlowEditorFactory.newProcessEditor(card);
                String infoId = tfNode.getId();
                InfoSnippet info = OISEditorProcessor.getInfoSnippet(tfNode.getId(), "", false);
                List<CommuRoom> rooms = CommuService.getInstance().getRoomsByInfoId(infoId);
                CommuRoom latestRoom = null;
                // The first returned room is the default. If a last message is found across the
                // rooms, its room is opened instead. With no rooms, null is passed and the manager
                // opens without an existing room.
                if (rooms != null && !rooms.isEmpty()) {
                    latestRoom = rooms.get(0);
                    CommuMessage commuMessage = CommuTool.getLastMessageByInfoid(rooms);
                    if (commuMessage != null) {
                        latestRoom = CommuService.getInstance().getRoom(commuMessage.getRoomId());
                    }
                }
                CommuRoomFrame commuRoomFrame = CommuRoomFrameManager.getInstance().openCommuRoom(latestRoom, info, editor);
                commuRoomFrame.setCommuInfoDownloadListener(editor);
            } else {
                ToolImportUtil.callOpenInfoAndLookCommu(tfNode.getId());
            }
        }
    }

    /**
     * 快速处理待办
     */
    public void doQuickDo(TimeFlowISNode node) {
        if (OISEditorCache.getISEditorFromCache(node.getId()) == null
                && TimeFlowCacheManager.getEditor(node.getId()) == null) {
            if (TimeFlowUtil.isTodo(node.getCategories())) {//待办ID 待办处理
                InfoSnippet info = TfExplorerProcessor.getInfoSnippet(node.getId());
                if (info != null) {
                    MainStruct ms = info.getMainstruct();
                    Date start = new Date();
                    Date end = new Date(start.getTime() + 3600000);
                    ms.put("procstarttime", start);
                    ms.put("procendtime", end);
                    // Both date-time types and beforetimelen are set to 0 before the snippet is
                    // saved through the IS editor processor.
                    ms.put("procstarttime_datetimetype", 0);
                    ms.put("procendtime_datetimetype", 0);
                    ms.put("beforetimelen", 0);
                    OISEditorProcessor.updateInfoSnippet(info);
                }
            }
        } else {
            TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_ToDo_QuickDoAlert"), mainFrame);
        }
    }

    /**
     * 快速设置待办
     */
    public void doQuickSet(TimeFlowISNode node) {
        // Quick setting simply opens the item through doOpen.
        doOpen(node);
    }

    public void doOpens(TimeFlowISNode[] nodes) {
        // Opens only the first node; an empty or null array does nothing.
        if (nodes != null && nodes.length > 0) {
            doOpen(nodes[0]);
        }
    }

    public void showFilter(Point p) {
        // The pane comes from the main pane and is only positioned and shown if it exists. p must
        // already be relative to the frame, as actionPerformed computes it.
        FilterPane filterPane = mainFrame.getMainPane().getFilterPane();
        if (filterPane != null) {
            filterPane.setPopLocation(p);
            mainFrame.showFilterPane(true, filterPane);
        }
    }

    public void doFilter(FilterPane filterPane) {
        // Pushes the pane's current filter list into the model. The model's change event then
        // reaches stateChanged, which forwards it to the main pane.
        List<Integer> integers = filterPane.getFilterState();
        mainModel.setFilters(integers);
    }

    public void doReport() {
    }

    public void timeFlowChanged(TimeFlowEvent tfe) {
        // Event 19 also reloads the configuration with the fixed id shown and stores it as the
        // default color configuration before the refresh.
        if (tfe.getEventID() == 19) {
            TimeFlowConfig config = TimeFlowServiceUtils.getTimeFlowConfig("64216ae03f3c1de4c4338ea3");
            TimeFlowCacheManager.setDefaultColorConfig(config);
        }
        // Every event refreshes the main pane's data, with needRefreshData fixed at true; nothing
        // is refreshed while the view or its main pane is missing.
        boolean needRefreshData = true;
        if (mainFrame != null && mainFrame.getMainPane() != null) {
            mainFrame.getMainPane().refreshData(needRefreshData);
            // Events 9 and 90 additionally clear the tile view's selection, when a tile view
            // exists.
            if (tfe.getEventID() == 9 ||
                    tfe.getEventID() == 90) {
                if (null != mainFrame.getMainPane().getTileView()) {
                    mainFrame.getMainPane().getTileView().clearSelection();
                }
            }
            //刷新搜索
            TimeFlowSearchFrame searchFrame = mainFrame.getMainToolBar().getSearchFrame();
            // An open search frame reloads its results so they match the refreshed data; a closed
            // or absent one is left alone.
            if (searchFrame != null && !searchFrame.isClosed()) {
                searchFrame.getSearchPane().refreshData();
            }
        }
    }


    public void userStateChanged(UserChangedEvent event) {
        // Only events with id 1 or 2 refresh the VIP display; other user events are ignored.
        if (event.getId() == 2 || event.getId() == 1) {
            // showVip is the inverse of VipUtils.isVip(): a VIP user gets false and everyone else
            // true. The same value goes to the toolbar, main pane, open editors and open share
            // frames.
            boolean showVip = !VipUtils.isVip();
            mainFrame.getMainToolBar().refreshShowVip(showVip);
            mainFrame.getMainPane().refreshShowVip(showVip);
            // 刷新打开的编辑器
            Map<String, TimeFlowEditor> editorMap = TimeFlowCacheManager.getEditors();
            if (editorMap != null && !editorMap.isEmpty()) {
                // Each editor held in TimeFlowCacheManager refreshes through its panel's
                // controller.
                for (Map.Entry<String, TimeFlowEditor> entry : editorMap.entrySet()) {
                    entry.getValue().getPanel().getController().refreshShowVip(showVip);
                }
            }
            mainFrame.getMainToolBar().refreshShowVip(showVip);

            // 刷新打开的分享窗口
            Map<String, ShareFrame> shareFameMap = TimeFlowCacheManager.getShareFrames();
            if (shareFameMap != null && !shareFameMap.isEmpty()) {
                // Each open share frame from the cache refreshes in the same way.
                for (Map.Entry<String, ShareFrame> entry : shareFameMap.entrySet()) {
                    entry.getValue().refreshShowVip(showVip);
                }
            }
        }
    }

    /**
     * The mouse callbacks are empty; this class registers as a MouseListener without acting on
     * mouse events.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Routes by event class. Component events go into the model as granularity, time scope or move
     * time. The model's own TimeFlowModelChangeEvent is forwarded to the main pane.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e instanceof TimeScaleChangeEvent) {
            mainModel.setGranular(((TimeScaleChangeEvent) e).getGranularity());
        } else if (e instanceof TimeAxisChangeEvent) {
            TimeAxisChangeEvent tace = (TimeAxisChangeEvent) e;
            mainModel.setTimeScope(tace.getDtTimeWindowStart(),
                    tace.getDtTimeWindowEnd(),
                    tace.getDtTimePeriodStart(),
                    tace.getDtTimePeriodEnd());
        } else if (e instanceof TimeAreaContentPanelChangeEvent) {
            TimeAreaContentPanelChangeEvent tacpce = (TimeAreaContentPanelChangeEvent) e;
            mainModel.setMoveTime(tacpce.getTime());
        } else if (e instanceof TimeAxisLightChangeEvent) {
            // A light axis event is first turned into a full TimeAxisChangeEvent. The constructor
            // takes period start and end before window start and end, while setTimeScope takes the
            // window pair first.
            TimeAxisLightChangeEvent arge = (TimeAxisLightChangeEvent) e;
            TimeAxisChangeEvent tace = new TimeAxisChangeEvent(arge.getSource(),
                    arge.getDtTimePeriodStart(),
                    arge.getDtTimePeriodEnd(),
                    arge.getDtTimeWindowStart(),
                    arge.getDtTimeWindowEnd(),
                    arge.getlTimeGranular(),
                    true);
            mainModel.setTimeScope(tace.getDtTimeWindowStart(),
                    tace.getDtTimeWindowEnd(),
                    tace.getDtTimePeriodStart(),
                    tace.getDtTimePeriodEnd());
        } else if (e instanceof TimeFlowModelChangeEvent) {
            TimeFlowModelChangeEvent tfmce = (TimeFlowModelChangeEvent) e;
            // The order of tests decides the case. Granularity with no window start means a scale
            // change. Otherwise, period start, window end and window start all set means an axis
            // change. After that, a time means a content panel change, and filters come last. An
            // event matching none of these is dropped.
            if (tfmce.getlTimeGranular() != null && tfmce.getDtTimeWindowStart() == null) {
                // TimeScale发生变化，转发给TimePane处理
                mainFrame.getMainPane().handleTimeScaleChanged(tfmce);
            } else if (tfmce.getDtTimePeriodStart() != null
                    && tfmce.getDtTimeWindowEnd() != null
                    && tfmce.getDtTimeWindowStart() != null) {
                // TimeAxis发生变化，转发给TimePane处理
                mainFrame.getMainPane().handleTimeAxisChanged(tfmce);
            } else if (tfmce.getTime() != null) {
                // TimeAreaContentPanel发生变化，转发给TimePane处理
                mainFrame.getMainPane().handleTimeAreaINodePanelChanged(tfmce);
            } else if (tfmce.getFilters() != null) {
                mainFrame.getMainPane().handleFilterChanged(tfmce);
            }
        }
    }

}
