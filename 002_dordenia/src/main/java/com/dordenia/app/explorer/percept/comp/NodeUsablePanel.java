/*
 * Builds the panel that lets a user switch the child nodes of one parent node on or off, and
 * reports what changed. The constructor loads the parent's children into selectConfig as the
 * baseline and into userTempConfig as the editable copy. initLifeDomains then reads the parent's
 * stored enabled-child list, creates one LifeDomainItem per child, and splits the items between a
 * default area (baseline active) and an other area. Each item's selectChanged callback runs
 * selectStateChange, which copies item states into userTempConfig, compares them with the baseline
 * and fires a selectStateChanged property change. getConfigMap turns the difference into enable
 * and disable id lists, and the inner layout manager places both areas as wrapping grids and
 * writes the resulting height back as the preferred size.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * 生命域可用配置面板
 */
public class NodeUsablePanel extends SetNodePane {
    private TimePeriod timePeriod;
    /**
     * Id of the parent node whose children are listed. A one-character id gives per-child icons,
     * under basic/ when it starts with 1 and under infocat/ otherwise; any other length gives
     * every item the same folder icons.
     */
    private String parentNodeid;
    //已选择生命域信息
    private List<Lifefield> selectConfig;
    //用户生命域临时配置信息
    private List<Lifefield> userTempConfig;
    //已选择生命域状态被改变
    private boolean selectStateChanged;
    //显示在defaultaera中的生命域
    private List<LifeDomainItem> selectItems;
    //显示在otheraera中的生命域
    private List<LifeDomainItem> unSelectItems;
    //主窗体对象
    private ONormalFrame frame;
    //默认区域
    private JLabel defaultTitle;
    //其他生命域区域
    private JLabel otherTitle;
    //面板宽度
    private int panelWidth;
    //面板高度
    private int panelHeight;
    //UI自适应工具类
    private UIAdapterUtil uIAdapterUtil;
    //是否为设置窗体
    private boolean showInSettingApp;

    /**
     * All loading and item creation happens through init, so the panel is fully populated once the
     * constructor returns.
     */
    public NodeUsablePanel(TimePeriod timePeriod, String parentNodeid, boolean showInSettingApp) {
        this.timePeriod = timePeriod;
        this.parentNodeid = parentNodeid;
        this.showInSettingApp = showInSettingApp;
        init();
    }

    /**
     * Builds the baseline and the editable copy of the children's state, then the visible items.
     * userTempConfig is filled in the same order as selectConfig, and selectStateChange relies on
     * that when it compares the two lists index by index.
     */
    private void init() {
        uIAdapterUtil = UIAdapterUtil.getInstance();

        selectConfig = new ArrayList<Lifefield>();
        userTempConfig = new ArrayList<Lifefield>();

        selectItems = new ArrayList<LifeDomainItem>();
        unSelectItems = new ArrayList<LifeDomainItem>();

        // The time period id comes from DordeniaSystem, not from the timePeriod argument.
        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();

        // Looks up the parent node under the current time period and walks its children. Each
        // child becomes one Lifefield whose active flag is the inverse of the node's disabled
        // flag.
        Percnode life = OISEditorProcessor.getPercNode(tpid, parentNodeid, false, true);
        List<Percnode> children = life.getChildren();
        Lifefield filed = null;

        for (Percnode percnode : children) {
            filed = new Lifefield();
            filed.setShowName(percnode.getDispName());
            filed.setActive(!percnode.isIsDisabled());
            filed.setNodeid(percnode.getId());

            // The root id chooses how the display path is built: root 1 uses the life path helper
            // and root 2 the info category helper. Any other root leaves the path unset.
            if (percnode.getRootId().equals("1")) {
                filed.setPath(PercNodeHelper.getLifePath(percnode.getFullPathList()));
            } else if (percnode.getRootId().equals("2")) {
                filed.setPath(PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));
            }
            // 保存当前timeline的state信息，用来判断当前timeline状态是否已改变以及保存timeline操作的用户临时配置信息
            selectConfig.add(filed);
        }

        // The editable copy carries show name, active flag and node id but not the path;
        // getConfigMap needs only node ids and active flags from it.
        for (Lifefield lifefield : selectConfig) {
            Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
            user.setNodeid(lifefield.getNodeid());
            userTempConfig.add(user);
        }
        initLifeDomains();
    }

    /**
     * Fills the two item lists and adds the titles and items as child components. Each item's
     * active flag comes from selectConfig, while the stored enabled-child list decides only each
     * item's enable flag.
     */
    private void initLifeDomains() {
        // Clearing first keeps items from being listed twice if this runs again.
        if (selectItems != null && unSelectItems != null) {
            selectItems.clear();
            unSelectItems.clear();
        }

        // Stored configs are queried by the parent's id and only the first match is used; with no
        // match the enabled-child list stays null.
        String condition = "nodeid==" + parentNodeid;
        List<NodeConfig> nodeConfigs = OISEditorProcessor.queryNodeConfigs(condition);

        List<String> enablenodelist = null;
        // 获取生命域可用list
        if (nodeConfigs != null && !nodeConfigs.isEmpty()) {
            enablenodelist = nodeConfigs.get(0).getEnableChildrenIdList();
        }

        // Works on copies so that overwriting the active flag below leaves the baseline in
        // selectConfig unchanged.
        List<Lifefield> lifeFileds = new ArrayList<Lifefield>();

        for (Lifefield lifefield : selectConfig) {
            Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
            user.setNodeid(lifefield.getNodeid());
            user.setPath(lifefield.getPath());
            lifeFileds.add(user);
        }

        // 筛选当前生命域的开启生命域
        for (Lifefield lifefield : lifeFileds) {
            // A child counts as enabled only if its node id is in the stored list; a null list
            // marks every copy inactive.
            if (enablenodelist != null && enablenodelist.contains(lifefield.getNodeid())) {
                lifefield.setActive(true);
            } else {
                lifefield.setActive(false);
            }
        }

        // 初始化
        initData(lifeFileds);

        // Sorting runs before the components are added, so in the default area the items with
        // enable false come first.
        sortItems();
        defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_DefaultTitle"));
        defaultTitle.setForeground(Color.black);
        defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));

        otherTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_OtherTitle"));
        otherTitle.setForeground(Color.black);
        otherTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));

        // Component order is default title, default items, other title, other items. The layout
        // reads the lists and titles directly rather than the container's children.
        add(defaultTitle);
        for (LifeDomainItem item : selectItems) {
            item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
            add(item);
        }

        add(otherTitle);

        for (LifeDomainItem item : unSelectItems) {
            item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
            add(item);
        }

        setBackground(Color.WHITE);
        setLayout(new SetNodePanelLayout());
    }

    /**
     * Splits selectItems into items with enable false followed by items with enable true, keeping
     * each group's original order. For example, A (enable), B (not), C (enable) become B, A, C.
     * The other-area list keeps child order.
     */
    private void sortItems() {
        List<LifeDomainItem> enable = new ArrayList<LifeDomainItem>();
        List<LifeDomainItem> unenable = new ArrayList<LifeDomainItem>();

        // 区分出开启生命域和关闭生命域信息
        for (LifeDomainItem lifeDomainItem : selectItems) {
            if (lifeDomainItem.isEnable()) {
                enable.add(lifeDomainItem);
                continue;
            }
            unenable.add(lifeDomainItem);
        }

        selectItems.clear();

        // 关闭生命域信息前置显示
        selectItems.addAll(unenable);
        selectItems.addAll(enable);
    }

    /**
     * Turns the prepared copies into LifeDomainItems and files each one into selectItems or
     * unSelectItems. The icon choice, and whether a children-count button appears, depend on the
     * parent id's length and on showInSettingApp.
     */
    private void initData(List<Lifefield> lifeFileds) {
        String iconPath = "explorer/content/galaxy/%s.png";
        String iconPathFolder = "explorer/content/setnode/%s.png";

        LifeDomainItem item = null;
        int showType = 0;
        ImageIcon[] icons = null;
        boolean showChildrenBtn = false;
        // 判断是否为成分节点
        if (parentNodeid.length() != 1) {
            // Parent ids that are not one character long use showType 0 and one set of folder
            // icons. That set is loaded once and shared by every item.
            showType = 0;
            // folder文件夹图标
            icons = new ImageIcon[]{
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_press"))),
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder"))),
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_hover")))};
        } else {
            // Only single-character parents shown in the settings window get showType 1 and a
            // children button. Otherwise showType stays 0, and the icons are loaded per child
            // below.
            if (showInSettingApp) {
                showType = 1;
                showChildrenBtn = true;
            }
        }

        Percnode node = null;
        BufferedImage imageClick = null;
        BufferedImage imageNormal = null;
        BufferedImage imageHover = null;
        // Per-child icons are scaled to a square of this base size.
        int width = uIAdapterUtil.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");

        for (Lifefield lf : lifeFileds) {
            boolean active = false;
            boolean select = false;
            boolean enable = false;

            // Each copy is matched back to the baseline by show name and the first match wins, so
            // children that share a name all take the first one's state.
            for (Lifefield lifefield : selectConfig) {
                if (lf.getShowName().equals(lifefield.getShowName())) {
                    active = lifefield.isActive();
                    select = lifefield.isActive();
                    // enable is false only when the child is both in the stored enabled list and
                    // active in the baseline. For example, a child that is active in the baseline
                    // but absent from the enabled list gets enable true.
                    enable = lf.isActive() && lifefield.isActive() ? false : true;
                    break;
                }
            }

            // For single-character parents, each child has its own click, normal and hover images
            // named after its node id. The icons array is replaced for every child, unlike the
            // shared folder set.
            if (parentNodeid.length() == 1) {
                if (parentNodeid.startsWith("1")) {
                    imageClick = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_click"));
                    imageNormal = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid()));
                    imageHover = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_hover"));
                } else {
                    imageClick = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_click"));
                    imageNormal = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid()));
                    imageHover = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_hover"));
                }

                // 重新设置icon图片大小
                icons = new ImageIcon[]{
                        new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
                        new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
                        new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width))};
            }

            // The anonymous subclass hooks selection: after checkInfo, every toggle re-runs
            // selectStateChange, so the changed flag and its property event follow the current UI
            // state.
            item = new LifeDomainItem(lf, lf.getShowName(), icons, select, enable, enable, showType, showChildrenBtn) {
                @Override
                public void selectChanged() {
                    // 校验是否为可用生命域
                    checkInfo();
                    // 检校修改了此生命域
                    NodeUsablePanel.this.selectStateChange();
                }
            };

            // 设置子节点数目
            if (showChildrenBtn && item.getChildrenBtn() != null) {
                // The child count is read with an empty time period id, unlike the lookup in init.
                // A missing node leaves the button text empty.
                node = OISEditorProcessor.getPercNode("", lf.getNodeid(), false, true);
                if (node != null) {
                    item.getChildrenBtn().setText(node.getChildren().size() + uIAdapterUtil.getLocalString("Pips_SetNode_ChildrenCount"));
                } else {
                    item.getChildrenBtn().setText("");
                }
                // The action command carries the node id after a NODEID_ prefix, so a listener can
                // tell which child's button was pressed.
                item.getChildrenBtn().setActionCommand("NODEID_" + lf.getNodeid());
            }

            // Seeds the item's own Lifefield with the baseline state; updateUserTempConfig later
            // reads it back through getUsrdef.
            item.getUsrdef().setActive(active);

            // 区分选中和没选中
            if (active) {
                // Baseline-active children go to the default area and all others go to the other
                // area.
                selectItems.add(item);
                continue;
            }

            unSelectItems.add(item);
        }
    }

    /**
     * Returns a new list, default-area items first, so callers can iterate without altering the
     * panel's lists.
     */
    @Override
    public List<LifeDomainItem> getAllItems() {
        List<LifeDomainItem> allItems = new ArrayList<LifeDomainItem>();
        allItems.addAll(selectItems);
        allItems.addAll(unSelectItems);
        return allItems;
    }

    /**
     * Copies each item's current active flag into the userTempConfig entry with the same show
     * name. If two children share a name, every matching entry takes the flag, and the last item
     * processed wins.
     */
    public void updateUserTempConfig() {
        List<LifeDomainItem> allDomainItems = new ArrayList<LifeDomainItem>();
        allDomainItems.addAll(selectItems);
        allDomainItems.addAll(unSelectItems);

        List<Lifefield> temp = new ArrayList<Lifefield>();
        for (LifeDomainItem item : allDomainItems) {
            temp.add(item.getUsrdef());
        }

        for (Lifefield tempLifefield : temp) {
            for (Lifefield userconfig : userTempConfig) {
                if (tempLifefield.getShowName().equals(userconfig.getShowName())) {
                    userconfig.setActive(tempLifefield.isActive());
                }
            }
        }
    }

    /**
     * Refreshes userTempConfig, then reports whether any position differs from the baseline in
     * show name or active flag. The result is stored through setSelectStateChanged and also
     * returned.
     */
    public boolean selectStateChange() {
        boolean flag = false;

        updateUserTempConfig();
        if (userTempConfig != null && selectConfig != null) {

            // The comparison is by index, so it depends on userTempConfig having the same order
            // and length as selectConfig from init. The first mismatch stops the loop with true;
            // an empty baseline gives false.
            for (int i = 0; i < selectConfig.size(); i++) {
                if (!userTempConfig.get(i).getShowName().equals(selectConfig.get(i).getShowName()) ||
                        (userTempConfig.get(i).isActive() != selectConfig.get(i).isActive())) {
                    flag = true;
                    break;
                }
                flag = false;
            }
        }

        setSelectStateChanged(flag);
        return flag;
    }

    /**
     * setEnableList holds ids active in userTempConfig but not in the baseline; setDisableList
     * holds ids active in the baseline but not in userTempConfig. For example, baseline active A,
     * B and user active B, C give setEnableList [C] and setDisableList [A]. Either list may be
     * empty.
     */
    public Map<String, List<String>> getConfigMap() {
        updateUserTempConfig();

        List<String> setEnableList = new ArrayList<String>();
        List<String> setDisablelist = new ArrayList<String>();

        List<String> selectedNodeList = new ArrayList<String>();
        List<String> userSelectNodeList = new ArrayList<String>();

        for (Lifefield field : selectConfig) {
            if (field.isActive()) {
                selectedNodeList.add(field.getNodeid());
                setDisablelist.add(field.getNodeid());
            }
        }

        for (Lifefield field : userTempConfig) {
            if (field.isActive()) {
                userSelectNodeList.add(field.getNodeid());
                setEnableList.add(field.getNodeid());
            }
        }

        // 设置开启生命域list
        setEnableList.removeAll(selectedNodeList);

        // 设置关闭生命域list
        setDisablelist.removeAll(userSelectNodeList);

        Map<String, List<String>> value = new HashMap<String, List<String>>();

        value.put("setEnableList", setEnableList);
        value.put("setDisableList", setDisablelist);
        return value;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect later comparisons.
     */
    public List<Lifefield> getUserTempConfig() {
        return this.userTempConfig;
    }

    /**
     * Returns the live baseline list.
     */
    public List<Lifefield> getSelectConfig() {
        return this.selectConfig;
    }

    public int getPanelWidth() {
        return panelWidth;
    }

    /**
     * The layout overwrites this with the parent's width on every pass.
     */
    public void setPanelWidth(int panelWidth) {
        this.panelWidth = panelWidth;
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    /**
     * Set by the layout after each pass to the height it used; preferredLayoutSize reports it once
     * both dimensions are nonzero.
     */
    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
    }

    public boolean isSelectStateChanged() {
        return selectStateChanged;
    }

    /**
     * Calls firePropertyChange with the old and new values under the name selectStateChanged on
     * every call, even when the value is unchanged.
     */
    public void setSelectStateChanged(boolean selectStateChanged) {
        boolean oldValue = this.selectStateChanged;
        this.selectStateChanged = selectStateChanged;

        firePropertyChange(new PropertyChangeEvent(this, "selectStateChanged", oldValue, this.selectStateChanged));
    }

    /**
     * 布局容器
     */
    public class SetNodePanelLayout implements LayoutManager {

        /**
         * Registration does nothing because layoutContainer positions the titles and items from
         * the panel's fields, not from the container's component list.
         */
        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Falls back to 500 by 500 until a layout pass has stored a nonzero width and height.
            Dimension dim = new Dimension(500, 500);

            if (panelWidth != 0 && panelHeight != 0) {
                dim = new Dimension(panelWidth, panelHeight);
            }
            return dim;
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Minimum equals preferred, so the panel asks for its full computed height.
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            // Places both areas top to bottom using the parent's current width, stores that width,
            // and at the end stores the total height as the preferred size.
            int width = parent.getWidth();
            panelWidth = width;

            int height = 0;
            // parent width
            int defaultAeraWidth = width;
            int defaultAeraHeight = 0;

            int otherAeraWidth = width;
            int otherAeraHeight = 0;

            // One spacing unit here is three global spacing units. Titles are 2*space high, and
            // items start space in from the left edge.
            int space = 3 * uIAdapterUtil.getGlobalBaseSize("SPACING");

            int maxItemWidth = 0;

            // 设置默认区域最大width
            if (selectItems != null && !selectItems.isEmpty()) {
                // Seeds the maximum from the first item of whichever list is non-empty; if both
                // lists are empty it stays 0.
                maxItemWidth = selectItems.get(0).getItemWidth();
                defaultTitle.setSize(width, 2 * space);
                defaultTitle.setLocation(2 * space, space);
            } else if (!unSelectItems.isEmpty()) {
                // When the default list is empty, its title is not sized or placed here.
                maxItemWidth = unSelectItems.get(0).getItemWidth();
            }

            for (LifeDomainItem item : selectItems) {
                if (item.getItemWidth() > maxItemWidth) {
                    maxItemWidth = item.getItemWidth();
                }
            }

            for (LifeDomainItem item : unSelectItems) {
                if (item.getItemWidth() > maxItemWidth) {
                    maxItemWidth = item.getItemWidth();
                }
            }

            // Every item in both areas gets the widest item's width so that columns line up. The
            // row math below reads the width from the first item and relies on this.
            for (LifeDomainItem item : selectItems) {
                item.setItemWidth(maxItemWidth);
            }

            for (LifeDomainItem item : unSelectItems) {
                item.setItemWidth(maxItemWidth);
            }

            int num = 0;

            // 设置默认区域布局
            if (selectItems.size() > 0) {
                // Row wrapping applies only when the default items do not fit on one line.
                num = selectItems.size();

                // Items wrap only when one row of num items at the shared item width is wider than
                // the usable width (panel width minus 2*space). Example: width 400, space 9 and
                // item width 100 leave 382 usable, so 3 fit per row; 7 items give n = ceil(7 / 3)
                // = 3.
                if (num * selectItems.get(0).getItemWidth() > (width - 2 * space)) {
                    // 当前选中生命域超出最大显示范围

                    // 生命域显示的行数。
                    int n = (int) Math.ceil((double) num / Math.max(1, (width - 2 * space) / selectItems.get(0).getItemWidth()));

                    // 每行最后一个生命域的下标
                    int[] indexs = new int[n];

                    // 获取每行显示item index
                    for (int i = 0; i < indexs.length; i++) {
                        if (i == 0) {
                            // The first row ends at items-per-row minus one. The integer division
                            // already floors, so 382 usable and width 100 give index 2.
                            indexs[i] = (int) Math.floor((width - 2 * space) / selectItems.get(0).getItemWidth()) - 1;
                        } else {
                            // Row i ends at index perRow*(i+1)-1, for example 5 for row 1 with
                            // three items per row.
                            indexs[i] = (indexs[0] + 1) * (i + 1) - 1;
                        }

                        // The last row is clamped to end at the final item. With 7 items, 8 >= 6,
                        // so row 2 ends at 6.
                        if (i == (indexs.length - 1)) {
                            if (indexs[i] >= (num - 1)) {
                                indexs[i] = num - 1;
                                break;
                            } else {
                                n++;
                            }
                        }
                    }

                    int index;
                    LifeDomainItem lifeDomainItem;

                    // 显示选中生命域
                    for (int i = 0; i < indexs.length; i++) {
                        index = indexs[i];

                        // Each row scans the whole list and places only the items after the
                        // previous row's end, up to this row's end.
                        for (int j = 0; j < selectItems.size(); j++) {
                            lifeDomainItem = selectItems.get(j);

                            if (i == 0) {
                                if (j >= 0 && j <= index) {
                                    lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                                    lifeDomainItem.setLocation(space + j * lifeDomainItem.getItemWidth(), (space + 2 * space + i * lifeDomainItem.getItemHeight()));
                                }
                            } else {

                                if (j > indexs[i - 1] && j <= index) {
                                    lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                                    // The column is the index minus the items on earlier rows:
                                    // with three per row, item 4 on row 1 goes to column 1, at x =
                                    // space + width. Rows start at y = 3*space.
                                    lifeDomainItem.setLocation(space + (j - (indexs[0] + 1) * i) * lifeDomainItem.getItemWidth(), (space + 2 * space + i * lifeDomainItem.getItemHeight()));
                                }
                            }
                        }
                    }

                    // Handles a row added above. Only the last item is placed there, in the
                    // first column of row n - 1.
                    if (indexs.length < n) {
                        lifeDomainItem = selectItems.get(selectItems.size() - 1);
                        lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                        lifeDomainItem.setLocation(space, (space + 2 * space + (n - 1) * lifeDomainItem.getItemHeight()));
                    }

                    // Area height is the row count times the first item's height, so all items are
                    // taken to share one height.
                    defaultAeraHeight = n * selectItems.get(0).getItemHeight();

                } else {
                    // 显示选中生命域
                    for (int i = 0; i < selectItems.size(); i++) {
                        LifeDomainItem lifeDomainItem = selectItems.get(i);
                        lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                        // Single row: items sit side by side from x = space at y = 3*space.
                        lifeDomainItem.setLocation(space + i * lifeDomainItem.getItemWidth(), space + 2 * space);
                    }

                    defaultAeraHeight = selectItems.get(0).getItemHeight();
                }
            }

            // 设置other区域布局
            otherTitle.setSize(width, 2 * space);
            // The other title sits below the default title's height, the default area and 2*space.
            // When the default list is empty the default title was not sized this pass, so its
            // current height is used, which is 0 if it was never sized.
            otherTitle.setLocation(2 * space, defaultTitle.getHeight() + defaultAeraHeight + 2 * space);
            if (unSelectItems.size() > 0) {

                num = unSelectItems.size();

                // Follows the same row-wrapping steps as the default area, with every y shifted
                // down by the default title, the default area and 4*space.
                if (num * unSelectItems.get(0).getItemWidth() > (width - 2 * space)) {

                    int n = (int) Math.ceil((double) num / Math.max(1, (width - 2 * space) / unSelectItems.get(0).getItemWidth()));

                    int[] indexs = new int[n];

                    LifeDomainItem lifeDomainItem;

                    for (int i = 0; i < indexs.length; i++) {
                        if (i == 0) {
                            indexs[i] = (int) Math.floor((width - 2 * space) / unSelectItems.get(0).getItemWidth()) - 1;
                        } else {
                            indexs[i] = (indexs[0] + 1) * (i + 1) - 1;
                        }

                        if (i == (indexs.length - 1)) {
                            if (indexs[i] >= (num - 1)) {
                                indexs[i] = num - 1;
                                break;
                            } else {
                                n++;
                            }
                        }
                    }

                    int index = 0;

                    for (int i = 0; i < indexs.length; i++) {
                        index = indexs[i];
                        for (int j = 0; j < unSelectItems.size(); j++) {

                            lifeDomainItem = unSelectItems.get(j);

                            if (i == 0) {
                                if (j >= 0 && j <= index) {
                                    lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                                    // y = 4*space + default title height + default area height +
                                    // row * item height.
                                    lifeDomainItem.setLocation(space + j * lifeDomainItem.getItemWidth(), (2 * space + defaultTitle.getHeight() + defaultAeraHeight + 2 * space + i * lifeDomainItem.getItemHeight()));
                                }
                            } else {
                                if (j > indexs[i - 1] && j <= index) {
                                    lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                                    lifeDomainItem.setLocation(space + (j - (indexs[0] + 1) * i) * lifeDomainItem.getItemWidth(), (2 * space + defaultTitle.getHeight() + defaultAeraHeight + 2 * space + i * lifeDomainItem.getItemHeight()));
                                }
                            }
                        }
                    }

                    if (indexs.length < n) {
                        lifeDomainItem = unSelectItems.get(unSelectItems.size() - 1);
                        lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                        lifeDomainItem.setLocation(space, (2 * space + defaultTitle.getHeight() + defaultAeraHeight + 2 * space + (n - 1) * lifeDomainItem.getItemHeight()));
                    }

                    otherAeraHeight = n * unSelectItems.get(0).getItemHeight();
                } else {

                    for (int i = 0; i < unSelectItems.size(); i++) {
                        LifeDomainItem lifeDomainItem = unSelectItems.get(i);
                        lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                        lifeDomainItem.setLocation(space + i * lifeDomainItem.getItemWidth(), (2 * space + defaultTitle.getHeight() + defaultAeraHeight + 2 * space));
                    }

                    otherAeraHeight = unSelectItems.get(0).getItemHeight();
                }
            }

            // The total height includes the other title only when there are other items of nonzero
            // height; otherwise that title is hidden and left out of the total.
            if (otherAeraHeight > 0 && unSelectItems.size() > 0) {
                otherTitle.setVisible(true);
                height = defaultTitle.getHeight() + defaultAeraHeight + 2 * space + otherTitle.getHeight() + otherAeraHeight + space;
            } else {
                otherTitle.setVisible(false);
                height = defaultTitle.getHeight() + defaultAeraHeight + 2 * space + otherAeraHeight + space;
            }

            // Storing the height and revalidating makes the next preferredLayoutSize call report
            // panelWidth by this height, so the container can grow to fit the wrapped rows.
            setPanelHeight(height);
            revalidate();
        }
    }
}
