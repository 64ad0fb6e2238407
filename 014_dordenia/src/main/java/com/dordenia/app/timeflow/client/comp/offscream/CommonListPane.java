/*
 * Builds a panel that lists time-flow info nodes in a grouped, multi-select list under a status
 * bar with a result count and a select-all toggle. doQuery first enriches the given nodes (in Mark
 * mode it adds nodes for cached anchored ids, then finds main card ids and chat message counts),
 * and then queues work with invokeLater that groups, sorts and loads them and refreshes any open
 * child window. actionPerformed handles selection itself and records anchored ids into the cache
 * that the next doQuery reads. It opens multi-node groups in a child CommonListFrame and forwards
 * all other events to listeners added through addActionListener.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListUtil;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * 通用数据列表界面。
 */
public class CommonListPane extends BasePanel implements ActionListener {
    /**
     * 视图面板。
     */
    private OTimeFlowISListPane tablePane;

    /**
     * 配置信息。
     */
    private TimeFlowListConfig config;

    /**
     * UI大小适配器工具类。
     */
    private UIAdapterUtil uIAdapterUtil;

    /**
     * 查询结果数显示标签。
     */
    private JLabel resultLabel;

    /**
     * 全选按钮。
     */
    private OToolBarButton selectAllButton;

    /**
     * 是否全选。
     */
    private boolean selectAll;

    /**
     * 组件间距。
     */
    private int space;

    /**
     * 组件高度。
     */
    private int compHeight;

    protected static Logger log = OriLog.getLogger(CommonListPane.class);

    /**
     * Listeners that get forwarded events; created in initComponents, so adding one works only
     * after construction, and addActionListener keeps out duplicates.
     */
    private List<ActionListener> listeners;

    /**
     * Ids of anchored nodes, filled by the "anchor" action and rebuilt by each doQuery in Mark
     * mode; close empties it.
     */
    private List<String> infoIdCache;
    /**
     * 要显示的文本信息（格式串，参数为结果条数）。
     */
    private String showMsg;

    /**
     *多开界面。
     */
    CommonListFrame multiOpenFrame;

    /**
     * Key of the node group this pane shows when it is a child pane, built as id + "-" + tfisType,
     * so a parent refresh can find the matching group again.
     */
    private String infoIdAndType;

    public CommonListPane(TimeFlowListConfig config,String showMsg) {
        this.config = config;
        this.showMsg=showMsg;
        // The cache is created before init so it already exists when components are built and
        // events start to arrive.
        infoIdCache=new ArrayList<>();
        init();
    }

    private void init() {
        // Spacing and height are read before initComponents because both layout methods use them.
        uIAdapterUtil = UIAdapterUtil.getInstance();
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        initComponents();
    }

    public void initComponents() {
        setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
        setLayout(new BorderLayout());
        listeners = new ArrayList<ActionListener>();
        createResultPane();
        createTablePane();
    }

    public OTimeFlowISListPane getListViewPane() {
        return tablePane;
    }

    /**
     * 创建结果面板。
     */
    private void createResultPane() {
        JPanel statusBar = new JPanel();
        // Row constraint puts a gap of space pixels above and below the single row; with space 5
        // the string is "5[]5".
        statusBar.setLayout(new MigLayout("insets 0", "[grow][right,grow]", space
                + "[]" + space));
        statusBar.setOpaque(false);
        if (showMsg!=null){
            // showMsg is a format string for the count, so the label starts at 0 until the first
            // query sets the real number.
            resultLabel=new JLabel(String.format(showMsg,0));
        }else {
            resultLabel = new JLabel();
        }
        resultLabel.setFont(uIAdapterUtil
                .getGlobalFont("BODY_FONT"));
        statusBar.add(resultLabel, "cell 0 0,h " + compHeight + "!, gapleft "+ space * 4);

        selectAllButton = new OToolBarButton();
        Image[] selectImgs = new Image[3];
        selectImgs[0] = uIAdapterUtil
                .getLocalImage("/timeflow/content/block/unchecked.png");
        selectImgs[1] = uIAdapterUtil
                .getLocalImage("/timeflow/content/block/unchecked.png");
        selectImgs[2] = uIAdapterUtil
                .getLocalImage("/timeflow/content/block/unchecked.png");
        selectAllButton.setButtonIcons(selectImgs);
        selectAllButton.setFont(uIAdapterUtil
                .getGlobalFont("BODY_FONT"));
        selectAllButton
                .setText(uIAdapterUtil.getLocalString("TimeFlow_Search_SelectAll"));
        selectAllButton.setTextColor(uIAdapterUtil.getGlobalColor("BLACK"));
        selectAllButton.setActionCommand("selectall");
        // Minimum width covers the icon, the label text and five spacings; an icon 16 wide, text
        // 40 wide and space 4 give 16 + 40 + 20 = 76.
        int width = selectAllButton.getButtonIcons()[0]
                .getWidth(selectAllButton)
                + uIAdapterUtil.getStringW(selectAllButton.getFont(),
                selectAllButton.getModel().getText()) + (space) * 5;
        selectAllButton.setMinimumSize(new Dimension(width, compHeight));
        selectAllButton.addActionListener(this);
        statusBar.add(selectAllButton, "cell 1 0, gapright " + space * 4);

        // The height matches the row plus its two gaps; the width of 10 has no effect because
        // BorderLayout.NORTH stretches the bar across the panel.
        statusBar.setPreferredSize(new Dimension(10, compHeight + space * 2));
        add(statusBar, BorderLayout.NORTH);
    }

    /**
     * 创建数据列表部分。
     */
    private void createTablePane() {
        TimeFlowListModel panemodel = new TimeFlowListModel();
        // View type 12 matches the key under which the renderer is put below, so the list draws
        // its cells with TimeFlowISRender.
        panemodel.setCurrentViewType(12);
        panemodel.setCellWidth(TimeFlowListUtil.cellWidth);
        panemodel.setMultiChoose(true);
        // 列表渲染
        ((Map<Integer, Object>) panemodel.getCellRendererMap()).put(
                12, new TimeFlowISRender(config));
        // 分组
        panemodel.setViewGroupType(100);

        tablePane = new OTimeFlowISListPane(panemodel, config);
        tablePane.setOpaque(false);
        tablePane.setShowFunctionIcon(false);
        tablePane.addActionListener(this);
        add(tablePane, BorderLayout.CENTER);
    }

    /**
     * 转义查询条件中的单引号。
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so an id can sit inside a quoted condition string; null stays
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 执行列表数据查询。
     */
    public void doQuery(final List<TimeFlowISNode> nodes,final boolean merge) {
        // 刷新缓存里的数据。
        // 处理信息标记相关逻辑。
        if (config != null && config.getApplyType() == TimeFlowListConfig.ApplyEnum.Mark) {
            // Only cached ids missing from the given nodes are looked up again, and only those
            // that still return cards go into the new cache, so an id already present in nodes is
            // dropped from the cache.
            List<TimeFlowISNode> newList = new ArrayList<>();
            List<String> newCacheList = new ArrayList<>();
            for (String infoId : infoIdCache) {
                // 仅维护当前列表信息对应的缓存
                boolean hasCache = false;
                // 遍历当前列表
                for (TimeFlowISNode nd : nodes) {
                    if (nd.getId().equals(infoId)) {
                        hasCache = true;
                        break;
                    }
                }
                // 当前列表没有信息，则获取TimeFlow表中的信息
                if (!hasCache) {
                    List<TimeCard> templist = TimeFlowServiceUtils.getTimeCardByCondition("isid = '" + escapeSql(infoId) + "' and hidden != 1");
                    if (templist != null && !templist.isEmpty()) {
                        // 添加到缓存列表中
                        newCacheList.add(infoId);
                        // 将TimeFlow中的信息转移到 到当前list
                        List<TimeFlowISNode> tfNodes = TimeFlowUtils.convertTimeFlowISToNode(templist);
                        newList.addAll(tfNodes);
                    }
                }
            }
            // 更新缓存列表
            infoIdCache = newCacheList;
            // 将最新的缓存列表添加到当前列表中
            nodes.addAll(newList);
        }

        //将主卡编号提取出来
        Map<String,String> infoIdToMaincard=new HashMap<>();
        // Maps each shared node id to the id of its first non-hidden main card; a node id that
        // appears twice is looked up only once because of the check below.
        for (TimeFlowISNode node : nodes) {
            if (TimeFlowListUtil.shareEnable(node)){
                String mainCardId=infoIdToMaincard.get(node.getId());
                if (mainCardId!=null && !mainCardId.isEmpty()){
                    continue;
                }
                List<TimeCard> isList=TimeFlowServiceUtils.getTimeCardByCondition("hidden != 1 and isid ='" + escapeSql(node.getId())+"' and ismaincard = 1");
                if (isList!=null && !isList.isEmpty()){
                    infoIdToMaincard.put(node.getId(),isList.get(0).getId());
                }
            }
        }

        // 获取最新的内存里的消息
        List<CommuRoom> rooms = CommuService.getInstance().getAllCommuRooms();
        // Counts are reset to 0 only when there is at least one room; with no rooms the nodes keep
        // the counts they came with.
        if (rooms != null && !rooms.isEmpty()) {
            for (TimeFlowISNode node : nodes) {
                node.setMessageCount(0);
                if (TimeFlowListUtil.shareEnable(node)) {
                    String tfid = infoIdToMaincard.get(node.getId());
                    for (CommuRoom room : rooms) {
                        String[] idArr = room.getSubjectId().split("_");
                        // The part after the first underscore of the room subject is taken as a
                        // main card prefix, so subject "a_b12" matches a main card id starting
                        // with "b12"; if several rooms match, the last one's count wins.
                        String mainCardId = idArr[1];
                        if (tfid != null && tfid.startsWith(mainCardId)) {
                            node.setMessageCount(room.getMsgCount());
                        }
                    }
                }
            }
        }
        // Grouping, sorting and all widget updates run later on the Swing event thread, after the
        // lookups above are done.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Each array holds one group of nodes; merge is passed on to decide how
                // transferData groups them, and the count shown is the number of groups, not of
                // nodes.
                List<TimeFlowISNode[]> newNodes= TimeFlowListUtil.transferData(nodes, merge);

                tablePane.clearData();
                if (showMsg!=null){
                    resultLabel.setText(String.format(showMsg,newNodes.size()));
                }

                // 零条数据，全选按钮不显示
                if (newNodes.isEmpty()) {
                    selectAllButton.setVisible(false);
                } else {
                    selectAllButton.setVisible(true);
                    // Any new data resets the toggle to unchecked, since the old selection is gone
                    // after clearData.
                    refreshSelectAllButton(false);
                }

                Collections.sort(newNodes, config.getComparator());
                //分组分割
                tablePane.addIsList(newNodes);
                tablePane.revalidate();
                tablePane.repaint();
                // An open child window is refreshed with the group whose first node matches its
                // stored id-and-type key and gets that group's title.
                if (multiOpenFrame !=null && multiOpenFrame.isVisible()){
                    String idAndType= multiOpenFrame.getListPane().getInfoIdAndType();
                    if (idAndType!=null){
                        for (TimeFlowISNode[] nodeArr: newNodes){
                            if (nodeArr!=null && nodeArr.length>0 && idAndType.equals(nodeArr[0].getId()+"-"+nodeArr[0].getTfisType())){
                                List<TimeFlowISNode> multiNodes=new ArrayList<>();
                                for (TimeFlowISNode n : nodeArr) {
                                    multiNodes.add(n);
                                }
                                multiOpenFrame.setTitle(nodeArr[0].getTitle());
                                multiOpenFrame.getListPane().doQuery(multiNodes,false);
                                return;
                            }
                        }
                    }
                    // When no group matches any more, the child is emptied instead of keeping
                    // stale nodes.
                    multiOpenFrame.getListPane().doQuery(new ArrayList<TimeFlowISNode>(),false);
                }
            }
        });
    }

    /**
     * 事件响应。
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // A single item selection only rechecks whether everything is now selected; the event is
        // not forwarded.
        if ("select".equalsIgnoreCase(command)) {
            // 单个选择时，仅刷新全选状态按钮
            selectAll();
        } else if ("selectall".equals(command)) {
            // Flips the stored state, so each click toggles between selecting and clearing every
            // item.
            boolean selected = !selectAll;
            refreshSelectAllButton(selected);
            tablePane.selectAll(selected);
            tablePane.revalidate();
            tablePane.repaint();
        } else if ("anchor".equalsIgnoreCase(e
                .getActionCommand())) {
            Object obj = e.getSource();
            // The id of the clicked group's first node is remembered, without duplicates, so the
            // next Mark-mode doQuery can bring it back if it drops out of the list.
            if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                // 点击是加入到List集合
                if (!infoIdCache.contains(tfNode[0].getId())){
                    infoIdCache.add(tfNode[0].getId());
                }
            }
            fireActionEvent(e);
        } else if ("open".equalsIgnoreCase(e
                .getActionCommand())) {
            Object obj = e.getSource();
            if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
                // A group of several nodes opens in a child window; a single node is passed on to
                // listeners.
                if (tfNode.length > 1) {
                    doMultiOpen(tfNode, config);
                } else {
                    fireActionEvent(e);
                }
            }
        } else {
            fireActionEvent(e);
        }
    }

    public void addActionListener(ActionListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * Switches all three button images between checked and unchecked and stores the state that the
     * select-all click reads next time.
     */
    private void refreshSelectAllButton(boolean selected) {
        if (selected) {
            Image[] images = new Image[3];
            images[0] = uIAdapterUtil.getLocalImage("/timeflow/content/block/checked.png");
            images[1] = uIAdapterUtil.getLocalImage("/timeflow/content/block/checked.png");
            images[2] = uIAdapterUtil.getLocalImage("/timeflow/content/block/checked.png");
            selectAllButton.setButtonIcons(images);
        }
        if (!selected) {
            Image[] images = new Image[3];
            images[0] = uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png");
            images[1] = uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png");
            images[2] = uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png");
            selectAllButton.setButtonIcons(images);
        }
        selectAll = selected;
        selectAllButton.revalidate();
        selectAllButton.repaint();
    }

    /**
     * Checked only when the count of selected views equals the count of data items; an empty list
     * always shows unchecked.
     */
    public void selectAll() {
        // 逐个选择，如果全选了，就修改为全选状态。否则就将全选状态修改为未全选。
        if (tablePane.getModel().getDataList().size() > 0) {
            refreshSelectAllButton(tablePane.getModel().getDataList().size() == tablePane.getSelectedIsViews().size());
        } else {
            refreshSelectAllButton(false);
        }
    }

    /**
     * Clears the anchored ids so a later query starts without them.
     */
    public void close() {
        if (infoIdCache!=null){
            infoIdCache.clear();
        }
    }

    public void showResultLabel(boolean flag) {
        // Acts only when visibility actually changes, which avoids needless relayout.
        if ((flag && !resultLabel.isVisible()) || (!flag && resultLabel.isVisible())) {
            resultLabel.setVisible(flag);
            resultLabel.revalidate();
            this.repaint();
        }
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public String getInfoIdAndType() {
        return infoIdAndType;
    }

    public void setInfoIdAndType(String infoIdAndType) {
        this.infoIdAndType = infoIdAndType;
    }

    /**
     * 多开open方法。
     */
    public void doMultiOpen(TimeFlowISNode[] nodeArr, TimeFlowListConfig config) {
        //设置子窗体相对主窗体的位置。
        TimeFlowISNode node = nodeArr[0];
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        multiOpenFrame = new CommonListFrame(node.getTitle(),
                parentFrame.getFrameClass(), true, new boolean[]
                {false, false, true}, config);
        multiOpenFrame.setIconifiable(false);
        // The child covers three quarters of the screen width and four fifths of its height; a
        // 1920 by 1080 screen gives 1440 by 864.
        multiOpenFrame.setSize(
                (UIAdapterUtil.getInstance().screenWidth * 3 / 4),
                (UIAdapterUtil.getInstance().screenHeight * 4 / 5));
        List<TimeFlowISNode> data = new ArrayList<>();
        for (TimeFlowISNode nd : nodeArr) {
            data.add(nd);
        }
        // The key is set before the child's query so the parent's later doQuery can find and
        // refresh the same group; the child also hides its count label.
        multiOpenFrame.getListPane().setInfoIdAndType(node.getId() + "-" + node.getTfisType());
        multiOpenFrame.getListPane().showResultLabel(false);
        multiOpenFrame.getListPane().doQuery(data, false);
        // This pane is registered as a listener on the child frame; only the latest child frame is
        // kept in multiOpenFrame.
        multiOpenFrame.addActionListener(this);
        Point parentPoint = parentFrame.getLocation();
        // The child opens offset by ten spacings right and down from the parent frame, 50 pixels
        // each way when space is 5.
        multiOpenFrame.open(new Point(parentPoint.x + space * 10, parentPoint.y + space * 10));
        multiOpenFrame.lockFrame(parentFrame);
    }
}
