/*
 * Shows the child nodes of a perception node whose display name differs from their raw name as
 * checkable items, and reports when the user's ticks differ from the loaded baseline. init reads
 * the node tree into selectConfig, copies it index-for-index into userTempConfig, then
 * initLifeDomains sorts the entries and builds one LifeDomainItem per entry. Each item's
 * selectChanged calls selectStateChange, which copies item state into userTempConfig, compares it
 * with selectConfig and fires a "selectStateChanged" property change. The inner layout manager
 * places items in a grid and stores panelWidth and panelHeight, which preferredLayoutSize then
 * reports. Node-update events trigger a delayed rebuild that keeps the user's ticks.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 *
 * 来自感知的原生名称的节点信息管理面板
 */
public class NodeOriNamePanel extends SetNodePane implements ActionListener {

    /** 当前时间维度 */
    private TimePeriod timePeriod;

    /** 当前对话框上的配置 */
    private List<Lifefield> selectConfig;

    /** 用户临时选择后的配置 */
    private List<Lifefield> userTempConfig;

    /** 选择状态是否相对原配置发生了改变 */
    private boolean selectStateChanged;

    /** 当前已经存在的选项 */
    private List<LifeDomainItem> selectItems;

    private ONormalFrame frame;

    /** 内置生活域的标题 */
    private JLabel defaultTitle;

    /** 空提示标题 */
    private JLabel emptyLabel;

    private OCheckBox selectAll;

    /** 当前面板的宽度 */
    private int panelWidth;

    /** 当前面板的高度 */
    private int panelHeight;

    private Timer refreshTimer;

    /**
     * parentNodeid is an inherited field and must be set before init runs, because init reads it
     * when it loads the tree and chooses the branch.
     */
    public NodeOriNamePanel(TimePeriod timePeriod, String parentNodeid, boolean enabled) {
        this.timePeriod = timePeriod;
        this.parentNodeid = parentNodeid;
        this.setEnabled(enabled);
        init();
    }

    /**
     * Builds all components from scratch. The refresh timer calls it again after removeAll, so
     * every list is recreated here rather than reused.
     */
    private void init() {
        selectConfig = new ArrayList<Lifefield>();
        userTempConfig = new ArrayList<Lifefield>();
        selectItems = new ArrayList<LifeDomainItem>();

        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        Percnode life = OISEditorProcessor.getPercNode(tpid, parentNodeid, false, true);
        List<Percnode> children = life.getChildren();
        List<Percnode> level2 = null;
        Percnode percnode = null;
        Percnode node_level2 = null;
        Lifefield filed = null;

        // A one-character parent id is handled as the life-domain level. Any longer id is handled
        // as an information-category node.
        if (parentNodeid.length() == 1) {
            //生活域层
            for (Iterator<Percnode> it = children.iterator(); it.hasNext(); ) {
                percnode = it.next();
                // Disabled nodes are skipped, so every entry added below starts with active set to
                // true.
                if (percnode.isIsDisabled()) {
                    continue;
                }
                // A node qualifies when its raw name differs from its display name. For example,
                // name "A" with display name "B" gives show name "B" and path "A".
                if (!percnode.getName().equals(percnode.getDispName())) {
                    filed = new Lifefield();
                    filed.setShowName(percnode.getDispName());
                    filed.setActive(!percnode.isIsDisabled());
                    filed.setNodeid(percnode.getId());
                    filed.setPath(percnode.getName());
                    filed.setInfoCount(percnode.getIscount());
                    selectConfig.add(filed);
                } else {
                    //遍历其子节点,如果有原生名称的,直接显示该父节点就可以了
                    level2 = percnode.getChildren();
                    // The parent is added through its first enabled grandchild with a differing
                    // name. The break stops the parent from being added again when several
                    // grandchildren qualify. The entry carries the parent's own names, so its path
                    // can equal its show name.
                    for (Iterator<Percnode> it1 = level2.iterator(); it1.hasNext(); ) {
                        node_level2 = it1.next();
                        if (node_level2.isIsDisabled()) {
                            continue;
                        }
                        if (!node_level2.getName().equals(node_level2.getDispName())) {
                            filed = new Lifefield();
                            filed.setShowName(percnode.getDispName());
                            filed.setActive(!percnode.isIsDisabled());
                            filed.setNodeid(percnode.getId());
                            filed.setPath(percnode.getName());
                            filed.setInfoCount(percnode.getIscount());
                            selectConfig.add(filed);
                            break;
                        }
                    }
                }
            }
        } else {
            //由生活域进入原生名称的节点，只要有原生名称，就显示
            for (Iterator<Percnode> it = children.iterator(); it.hasNext(); ) {
                percnode = it.next();
                if (percnode.isIsDisabled()) {
                    continue;
                }

                if (!percnode.getName().equals(percnode.getDispName())) {
                    filed = new Lifefield();
                    filed.setShowName(percnode.getDispName());
                    filed.setActive(!percnode.isIsDisabled());
                    filed.setNodeid(percnode.getId());
                    filed.setPath(percnode.getName());
                    filed.setInfoCount(percnode.getIscount());
                    selectConfig.add(filed);
                }
            }
        }
        // userTempConfig must stay index-aligned with selectConfig, because selectStateChange
        // compares the two lists position by position. Info counts are not copied here.
        for (Iterator<Lifefield> it = selectConfig.iterator(); it.hasNext(); ) {
            Lifefield lifefield = it.next();
            Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
            user.setNodeid(lifefield.getNodeid());
            user.setPath(lifefield.getPath());
            userTempConfig.add(user);
        }
        // With no entries, only the empty label is added. defaultTitle and selectAll stay null,
        // and the layout takes its empty branch.
        if (selectConfig.isEmpty()) {
            this.emptyLabel = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_NoOriNameItem"));
            this.emptyLabel.setForeground(Color.black);
            this.emptyLabel.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            this.add(emptyLabel);
        } else {
            // 全选按钮
            if (isEnabled()) {
                selectAll = new OCheckBox();
                selectAll.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
                selectAll.setText(uIAdapterUtil.getLocalString("Pips_SetNode_OriNameAll"));
                selectAll.setSelected(false);
                selectAll.setEnabled(true);
                selectAll.addActionListener(this);
                this.add(selectAll);
            }

            defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_OriNameTitle"));
            defaultTitle.setForeground(Color.black);
            defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            this.add(defaultTitle);

            initLifeDomains();
        }

        this.setBackground(Color.WHITE);
        this.setLayout(new SetNodePanelLayout());
    }

    /**
     * 初始化内置生活域节点
     */
    private void initLifeDomains() {
        // Cleared so that a rebuild does not keep item widgets from the previous tree.
        if (selectItems != null) {
            selectItems.clear();
        }
        // Only the first matching NodeConfig is used. When none is found, enablenodelist stays
        // null and every copy below is set inactive.
        String condition = "nodeid='" + parentNodeid + "'";
        List<NodeConfig> nodeConfigs = OISEditorProcessor.queryNodeConfigs(condition);
        List<String> enablenodelist = null;
        if (nodeConfigs != null && !nodeConfigs.isEmpty()) {
            enablenodelist = nodeConfigs.get(0).getEnableChildrenIdList();
        }
        List<Lifefield> lifeFileds = new ArrayList<Lifefield>();
        Lifefield lifefield = null;

        // The items are built from copies, so the active flags set from the enabled list do not
        // touch selectConfig before sortItems reads it.
        for (Iterator<Lifefield> it = selectConfig.iterator(); it.hasNext(); ) {
            lifefield = it.next();
            if (lifefield.isActive()) {
                Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
                user.setNodeid(lifefield.getNodeid());
                user.setPath(lifefield.getPath());
                user.setInfoCount(lifefield.getInfoCount());
                lifeFileds.add(user);
            }
        }
        for (Iterator<Lifefield> it = lifeFileds.iterator(); it.hasNext(); ) {
            lifefield = it.next();
            if (enablenodelist != null && enablenodelist.contains(lifefield.getNodeid())) {
                lifefield.setActive(true);
            } else {
                lifefield.setActive(false);
            }
        }
        // The sort runs while the selectConfig entries are still active, so it orders the entries
        // by their enabled-list flag alone.
        sortItems(lifeFileds);
        initData(lifeFileds);
        // After the items are built, every baseline entry is marked inactive. selectStateChange
        // therefore reports a change once any item is ticked.
        for (Iterator<Lifefield> it = selectConfig.iterator(); it.hasNext(); ) {
            lifefield = it.next();
            lifefield.setActive(false);
        }

        // 将生活域项添加到面板中
        for (Iterator<LifeDomainItem> it = selectItems.iterator(); it.hasNext(); ) {
            LifeDomainItem item = it.next();
            // The preferred size comes from the item's own size. The layout later widens all items
            // to one common width.
            item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
            this.add(item);
        }
    }

    /**
     * Splits the entries into two groups and puts them back with the leading group first, keeping
     * their order within each group. An entry goes to the trailing group if either it or its
     * selectConfig match with the same node id is inactive. An entry with no match stays in the
     * leading group. When called from initLifeDomains, entries in the enabled list come first and
     * the rest follow.
     */
    private void sortItems(List<Lifefield> lifeFileds) {
        //先分组
        List<Lifefield> enable = new ArrayList<>();
        List<Lifefield> unenable = new ArrayList<>();
        for (Lifefield lf : lifeFileds) {
            boolean enab = false;
            for (Iterator<Lifefield> it = selectConfig.iterator(); it.hasNext(); ) {
                Lifefield lifefield = it.next();
                if (lf.getNodeid().equals(lifefield.getNodeid())) {
                    enab = !lf.isActive() || !lifefield.isActive();
                    break;
                }
            }
            if (enab) {
                enable.add(lf);
            } else {
                unenable.add(lf);
            }
        }
        lifeFileds.clear();
        lifeFileds.addAll(unenable);
        lifeFileds.addAll(enable);
    }

    /**
     * 初始化内置生活域项
     *
     * @param lifeFileds
     */
    private void initData(List<Lifefield> lifeFileds) {
        // Top-level items get their own galaxy icons. Deeper items all share one set of folder
        // icons. Both sets are ordered click/press, normal, hover.
        String iconPath = "explorer/content/galaxy/%s.png";
        String iconPathFolder = "explorer/content/setnode/%s.png";

        LifeDomainItem item = null;

        int showType = 0;
        ImageIcon[] icons = null;
        boolean showAdd = false;

        if (parentNodeid.length() == 1) {
            // 生活域节点
            showType = 1;
            showAdd = true;
        } else {
            // 信息类别节点
            showType = 0;
            icons = new ImageIcon[]{
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_press"))),
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder"))),
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_hover")))
            };
        }

        Percnode node = null;
        BufferedImage imageClick = null;
        BufferedImage imageNormal = null;
        BufferedImage imageHover = null;
        int width = uIAdapterUtil.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");

        int canChooseItem = 0;
        for (Lifefield lf : lifeFileds) {
            boolean select = false;
            boolean showCheckBox = true;

            if (parentNodeid.length() == 1) {
                // The icon subfolder depends on the parent id. For example, node "12" under parent
                // "1" loads "explorer/content/galaxy/basic/12_click.png" and its plain and hover
                // versions, each scaled to a square of the configured width.
                if (parentNodeid.startsWith("1")) {
                    imageClick = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_click"));
                    imageNormal = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid()));
                    imageHover = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_hover"));

                } else {
                    imageClick = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_click"));
                    imageNormal = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid()));
                    imageHover = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_hover"));

                }
                icons = new ImageIcon[]{
                        new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
                        new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
                        new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width))};
            }

            // When the path equals the show name, the item is shown without a checkbox and is not
            // counted as choosable. The grandchild branch of init can produce such entries.
            if (lf.getPath().equals(lf.getShowName())) {
                showCheckBox = false;
            } else {
                canChooseItem++;
            }


            // Every item starts unticked. Its checkbox is enabled only when the panel is enabled
            // and the checkbox is shown.
            item = new LifeDomainItem(lf, lf.getPath(), icons, select, showCheckBox,
                    isEnabled() && showCheckBox, showType, showAdd, true, 2) {
                @Override
                public void selectChanged() {
                    // Any tick change reruns the full comparison, which also refreshes the
                    // select-all box and fires the property change.
                    NodeOriNamePanel.this.selectStateChange();
                }

                @Override
                public void clickIcon() {
                    // lf is the loop variable captured by this item, so each icon click locates
                    // its own node id.
                    NodeOriNamePanel.this.fireOpenExpAndLocate(NodeOriNamePanel.this.getLocatePath(lf.getNodeid()));
                }
            };

            if (parentNodeid.length() != 1) {
                // Below the top level, the icon label shows text built from the entry's info
                // count.
                item.getIconLabel().setText(getIconText(lf.getInfoCount()));
            }

            // The children button text counts the node's children whose raw and display names
            // differ. For example, 5 children of which 2 differ give "2" plus the localized
            // suffix. The text is empty when the node is not found.
            if (showAdd && item.getChildrenBtn() != null) {
                // 标签按钮
                node = OISEditorProcessor.getPercNode("", lf.getNodeid(), false, false);
                int childCount = 0;
                Percnode child = null;

                if (node != null && node.getChildren().size() > 0) {
                    for (int i = 0; i < node.getChildren().size(); i++) {
                        child = node.getChildren().get(i);
                        if (!child.getName().equals(child.getDispName())) {
                            childCount++;
                        }
                    }
                }

                if (node != null) {
                    item.getChildrenBtn().setText(childCount + uIAdapterUtil.getLocalString("Pips_SetNode_ChangeChildrenCount"));
                } else {
                    item.getChildrenBtn().setText("");
                }
                // The action command carries the node id, and this panel becomes the listener.
                // actionPerformed forwards clicks from OHref sources as an "itemClick" event that
                // holds the ActionEvent.
                item.getChildrenBtn().setActionCommand("NODEID_" + lf.getNodeid());
                item.getChildrenBtn().addActionListener(this);
            }
            // Each item's user definition starts inactive, which matches the all-inactive baseline
            // set in initLifeDomains.
            item.getUsrdef().setActive(false);
            selectItems.add(item);
        }
        if (selectAll != null) {
            // The select-all box is hidden when no item shows a checkbox.
            if (canChooseItem > 0) {
                selectAll.setVisible(true);
            } else {
                selectAll.setVisible(false);
            }
        }
    }

    /**
     * 获取当前的所有节点项
     */
    @Override
    public List<LifeDomainItem> getAllItems() {
        // Returns a new list, so callers can reorder or shrink it without changing selectItems.
        List<LifeDomainItem> allItems = new ArrayList<LifeDomainItem>();

        allItems.addAll(selectItems);
        return allItems;
    }

    /**
     * 更新用户临时配置的表格
     */
    public void updateUserTempConfig() {
        // Copies each item's user-definition active flag into the userTempConfig entry with the
        // same node id. Entries that have no matching item keep their previous value.
        List<LifeDomainItem> allDomainItems = new ArrayList<LifeDomainItem>();

        allDomainItems.addAll(selectItems);
        List<Lifefield> temp = new ArrayList<Lifefield>();

        for (Iterator<LifeDomainItem> it = allDomainItems.iterator(); it.hasNext(); ) {
            LifeDomainItem item = it.next();
            temp.add(item.getUsrdef());
        }
        // 更新userTempConfig
        for (Iterator<Lifefield> it1 = temp.iterator(); it1.hasNext(); ) {
            Lifefield tempLifefield = it1.next();
            for (Iterator<Lifefield> it11 = userTempConfig.iterator(); it11.hasNext(); ) {
                Lifefield userconfig = it11.next();
                if (tempLifefield.getNodeid().equals(userconfig.getNodeid())) {
                    userconfig.setActive(tempLifefield.isActive());
                }
            }
        }
    }

    /**
     * 配置状态是否改变
     * 节点的顺序不同或者 勾中状态不同
     */
    public boolean selectStateChange() {
        // Both lists come from the same source in the same order, so an index comparison is
        // enough. Because the baseline is all inactive, the flag turns true as soon as one entry
        // is active. The loop breaks there, and the later else assignments cannot reset it.
        boolean flag = false;

        updateUserTempConfig();

        if (userTempConfig != null && selectConfig != null) {
            for (int i = 0; i < selectConfig.size(); i++) {
                if (!userTempConfig.get(i).getNodeid().equals(selectConfig.get(i).getNodeid())
                        || userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()) {
                    flag = true;
                    break;
                } else {
                    flag = false;
                }
            }
        }

        int selectCount = 0;
        int enableCount = 0;

        // Counts the checkable items. When every one of them is active in userTempConfig, the
        // select-all box is shown ticked. For example, 3 checkable items with 3 active entries
        // gives a ticked box, and 2 of 3 gives an unticked one.
        for (int i = 0; i < selectItems.size(); i++) {
            LifeDomainItem item = selectItems.get(i);

            if (item.isShowCombox()) {
                enableCount++;
            }
        }

        for (int i = 0; i < userTempConfig.size(); i++) {
            Lifefield lifefield = userTempConfig.get(i);

            if (lifefield.isActive()) {
                selectCount++;
            }
        }

        if (selectAll != null) {
            if (selectCount == enableCount) {
                selectAll.setSelected(true);
            } else {
                selectAll.setSelected(false);
            }
        }

        // The event is fired on every call, whatever the result, through the inherited
        // firePropertyChange.
        this.setSelectStateChanged(flag);
        return flag;
    }

    /**
     * 当前所有选中的属性项
     * key:nodeid,value:path
     */
    public Map<String, String> getConfigMap() {
        // Syncs from the items first, so the map reflects the current ticks. Entries with the same
        // node id would collapse into one key.
        updateUserTempConfig();
        Map<String, String> value = new HashMap<String, String>();

        for (Iterator<Lifefield> it = userTempConfig.iterator(); it.hasNext(); ) {
            Lifefield field = it.next();

            if (field.isActive()) {
                value.put(field.getNodeid(), field.getPath());
            }
        }
        return value;
    }

    public List<Lifefield> getUserTempConfig() {
        return userTempConfig;
    }

    public List<Lifefield> getSelectConfig() {
        return selectConfig;
    }

    public int getPanelWidth() {
        return panelWidth;
    }

    public void setPanelWidth(int panelWidth) {
        this.panelWidth = panelWidth;
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
    }

    @Override
    public void showSyncSign(boolean show) {
    }

    public boolean isSelectStateChanged() {
        return selectStateChanged;
    }

    public void setSelectStateChanged(boolean selectStateChanged) {
        boolean oldValue = this.selectStateChanged;

        this.selectStateChanged = selectStateChanged;
        firePropertyChange(new PropertyChangeEvent(this, "selectStateChanged", oldValue, this.selectStateChanged));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // OHref clicks, such as the children buttons, are forwarded to listeners as "itemClick".
        // Any other source is treated as the select-all box.
        if (obj != null && obj instanceof OHref) {
            firePropertyChange(new PropertyChangeEvent(this, "itemClick", null, e));
        } else {
            // The box is disabled while the items are changed and enabled again afterwards.
            selectAll.setEnabled(false);
            if (obj.equals(selectAll)) {
                if (selectAll.isSelected()) {
                    selectAll(true);
                } else {
                    selectAll(false);
                }
            }
            selectAll.setEnabled(true);
        }
    }


    /**
     * 全选或者全部不选
     */
    private void selectAll(boolean allorno) {
        // Counts are taken against the current ticks, so a request that changes nothing is
        // skipped. Selecting all is skipped when every checkable item is already active, and
        // clearing is skipped when none is active.
        int selectCount = 0;
        int enableCount = 0;


        for (int i = 0; i < selectItems.size(); i++) {
            LifeDomainItem item = selectItems.get(i);

            if (item.isShowCombox()) {
                enableCount++;
            }
        }

        updateUserTempConfig();
        for (int i = 0; i < userTempConfig.size(); i++) {
            Lifefield lifefield = userTempConfig.get(i);

            if (lifefield.isActive()) {
                selectCount++;
            }
        }

        // 全选
        if (allorno) {
            if (selectCount != enableCount) {
                for (Iterator<LifeDomainItem> it = selectItems.iterator(); it.hasNext(); ) {
                    LifeDomainItem item = it.next();

                    // Only items that are enabled and show a checkbox are changed. Items without a
                    // checkbox keep their state.
                    if (item.isEnable() && item.isShowCombox()) {
                        item.getActive().setSelected(true);
                        item.setSelected(true);
                    }
                }
            }
        } else {
            // 全部不选
            if (selectCount != 0) {
                for (Iterator<LifeDomainItem> it = selectItems.iterator(); it.hasNext(); ) {
                    LifeDomainItem item = it.next();

                    if (item.isEnable() && item.isShowCombox()) {
                        item.getActive().setSelected(false);
                        item.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * 当前面板的布局
     */
    public class SetNodePanelLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // The layout runs first so that panelHeight reflects the current width. Until both
            // stored sizes are non-zero, a 500 by 500 default is returned.
            layoutContainer(parent);
            Dimension dim = new Dimension(500, 500);

            if (panelWidth != 0 && panelHeight != 0) {
                dim = new Dimension(panelWidth, panelHeight);
            }
            return dim;
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            // The actual width is stored so that getPanelWidth and the next preferredLayoutSize
            // call use it.
            int width = parent.getWidth();
            panelWidth = width;

            int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
            int maxItemWidth = 0;

            // Every item gets the widest item width. That width grows further when the first
            // item's children button text plus one spacing unit is wider.
            if (selectItems != null && !selectItems.isEmpty()) {
                for (Iterator<LifeDomainItem> it = selectItems.iterator(); it.hasNext(); ) {
                    LifeDomainItem item = it.next();

                    if (item.getItemWidth() > maxItemWidth) {
                        maxItemWidth = item.getItemWidth();
                    }
                }
                if (selectItems.get(0).getChildrenBtn() != null) {
                    String text = selectItems.get(0).getChildrenBtn().getText();
                    FontMetrics fm = getFontMetrics(selectItems.get(0).getChildrenBtn().getFont());

                    if (fm.stringWidth(text) + space > maxItemWidth) {
                        maxItemWidth = fm.stringWidth(text) + space;
                    }
                }
                for (Iterator<LifeDomainItem> it = selectItems.iterator(); it.hasNext(); ) {
                    LifeDomainItem item = it.next();

                    item.setItemWidth(maxItemWidth);
                }
            }

            int offsetX = space * 6;
            int offsetY = space * 3;

            if (!selectItems.isEmpty()) {
                // 显示标题
                defaultTitle.setBounds(offsetX, offsetY, width - offsetX * 2 - maxItemWidth, space * 6);
                if (selectAll != null) {
                    selectAll.setLocation(width - offsetX - selectAll.getDefaultDimension().width, offsetY);
                    selectAll.setSize(selectAll.getDefaultDimension());
                }
                // The title was just given a height of six spacing units, so the grid starts right
                // below it.
                offsetY += defaultTitle.getHeight();

                int colIndex = 0;
                // The grid has 4 columns at the top level and 3 otherwise. Example: width 800,
                // spacing 5, item width 150 and 4 columns give a margin of (800-90-600)/3 = 36, so
                // columns start at x = 40, 226, 412 and 598.
                int lineSize = parentNodeid.length() == 1 ? 4 : 3;
                int colMargin = (width - space * 18 - maxItemWidth * lineSize) / (lineSize - 1);

                offsetX = space * 8;
                for (LifeDomainItem item : selectItems) {
                    item.setBounds(offsetX + colIndex * (maxItemWidth + colMargin), offsetY,
                            item.getItemWidth(), item.getItemHeight());

                    colIndex++;

                    if (colIndex == lineSize) {
                        colIndex = 0;
                        // A row advances by the height of the item that completes it.
                        offsetY += item.getItemHeight();
                    }
                }
                // A partial last row still adds one row height, taken from the first item.
                if (colIndex != 0) {
                    offsetY += selectItems.get(0).getItemHeight();
                }
            } else {
                // 显示空提示
                emptyLabel.setBounds(offsetX, offsetY, width - offsetX * 2, space * 6);
                offsetY += emptyLabel.getHeight();
            }

            // The stored height is the bottom of the last row plus three spacing units, and
            // preferredLayoutSize returns it.
            setPanelHeight(offsetY + space * 3);
        }
    }

    @Override
    public boolean handleNodeUpdate(ExplorerEvent ee) {
        // Only this event type is handled. It leads to a rebuild only when the event's node has
        // this panel's parent id in its parent id list.
        if (ee.getEventType() == 4) {
            try {
                Percnode node = (Percnode) ee.getParams().get("node");
                //影响了此选项面板
                if (node == null || !node.getParentIdList().contains(this.parentNodeid)) return false;
                this.willRefresh();
                return true;
            } catch (Exception e) {
                // A missing or wrongly typed parameter is logged, and the event counts as not
                // handled.
                OriLog.getLogger(NodeOriNamePanel.class).error(OriLog.logStack(e));
            }
        }
        return false;
    }

    private void willRefresh() {
        // The timer is created once. Further events restart its 200 ms delay, so a burst of
        // updates leads to a single rebuild.
        if (refreshTimer == null) {
            refreshTimer = new Timer(200, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The ticked node ids are saved before the rebuild, because init replaces
                    // every item and resets its ticks.
                    List<String> selectedNodes = new ArrayList<>();
                    for (LifeDomainItem lifeDomainItem : selectItems) {
                        if (lifeDomainItem.getUsrdef().isActive()) {
                            selectedNodes.add(lifeDomainItem.getUsrdef().getNodeid());
                        }
                    }
                    removeAll();
                    init();
                    for (LifeDomainItem lifeDomainItem : selectItems) {
                        // Only enabled items are ticked again. A node that is no longer in the
                        // tree is dropped from the selection.
                        if (lifeDomainItem.isEnable() && selectedNodes.contains(lifeDomainItem.getUsrdef().getNodeid())) {
                            lifeDomainItem.getActive().setSelected(true);
                            lifeDomainItem.setSelected(true);
                        }
                    }
                    selectStateChange();
                    revalidate();
                    repaint();
                    // The timer is stopped after the rebuild, so it does not keep firing. Later
                    // events reuse it through restart.
                    refreshTimer.stop();
                }
            });
            refreshTimer.start();
        } else {
            refreshTimer.restart();
        }
    }

}
