/*
 * Builds a Swing panel that shows the direct children of one perception node as tiles the user can
 * switch on or off, and reports how the choices differ from the loaded state. init loads the
 * children into selectConfig and a parallel userTempConfig. initLifeDomains reads the parent's
 * node config and creates tiles through initData, placing each in a default group (children active
 * in the tree) or an other group. SetNodePanelLayout arranges both groups in centred grids of
 * equal-width cells. Each toggle flows through selectStateChange into userTempConfig and a
 * selectStateChanged property change, and getConfigMap turns the two lists into ids to enable and
 * to disable.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.percept.apputil.ExplorerAppPropertyUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.service.CloudUserManageService;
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
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Also acts as the ActionListener for every tile's children button, forwarding each click as an
 * itemClick property change.
 */
public class NodeUsablePanel extends SetNodePane implements ActionListener {

    private TimePeriod timePeriod;
    /**
     * One entry per child of the parent node, in tree order, with active taken from the node's
     * disabled flag; this is the baseline that user choices are compared against.
     */
    private List<Lifefield> selectConfig;
    /**
     * Parallel to selectConfig, with the same order and node ids, holding the user's current on or
     * off choice; selectStateChange compares the two lists index by index.
     */
    private List<Lifefield> userTempConfig;
    private boolean selectStateChanged;
    /**
     * Tiles of children active in selectConfig, shown under defaultTitle; unSelectItems holds the
     * rest under otherTitle.
     */
    private List<LifeDomainItem> selectItems;
    private List<LifeDomainItem> unSelectItems;
    private ONormalFrame frame;
    private JLabel defaultTitle;
    private JLabel otherTitle;
    /**
     * Written by SetNodePanelLayout: the width of the last layout and the bottom of the last
     * placed row; preferredLayoutSize uses them only when both are non-zero.
     */
    private int panelWidth;
    private int panelHeight;
    private String rootId;

    /**
     * 更新树的定时器
     */
    private Timer refreshTimer;

    /**
     * setEnabled runs before init because initData combines isEnabled() with each tile's toggle
     * flag when it creates the tile.
     */
    public NodeUsablePanel(TimePeriod timePeriod, String parentNodeid, boolean enabled) {
        this.timePeriod = timePeriod;
        this.parentNodeid = parentNodeid;
        setEnabled(enabled);
        init();
    }

    /**
     * Rebuilds all state from scratch, which refresh depends on: the lists are created new rather
     * than cleared, so tiles from an earlier build are dropped.
     */
    private void init() {
        selectConfig = new ArrayList<Lifefield>();
        userTempConfig = new ArrayList<Lifefield>();

        selectItems = new ArrayList<LifeDomainItem>();
        unSelectItems = new ArrayList<LifeDomainItem>();

        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        //以parentid作为nodeid，加载下面的树
        Percnode life = OISEditorProcessor.getPercNode(tpid, parentNodeid, false, true);
        // Kept for the sync signs, which initData and showSyncSign draw against this root id.
        rootId = life.getRootId();

        List<Percnode> children = life.getChildren();
        Lifefield filed = null;
        for (Percnode percnode : children) {
            filed = new Lifefield();
            filed.setShowName(percnode.getDispName());
            filed.setActive(!percnode.isIsDisabled());
            filed.setNodeid(percnode.getId());
            filed.setEnableSync(percnode.isEnableSync());
            filed.setInfoCount(percnode.getIscount());

            // Only children under roots "1" and "2" get a path, each built by its own helper;
            // children under any other root keep the Lifefield's default path.
            if (percnode.getRootId().equals("1")) {
                filed.setPath(PercNodeHelper.getLifePath(percnode.getFullPathList()));
            } else if (percnode.getRootId().equals("2")) {
                filed.setPath(PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));
            }
            selectConfig.add(filed);
        }

        //用户配置跟之前配置保持一致
        for (Lifefield lifefield : selectConfig) {
            // Only name, active flag and node id are copied, in selectConfig order, which the
            // index-by-index comparison in selectStateChange relies on.
            Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
            user.setNodeid(lifefield.getNodeid());
            userTempConfig.add(user);
        }
        initLifeDomains();
    }

    private void initLifeDomains() {
        if (selectItems != null && unSelectItems != null) {
            selectItems.clear();
            unSelectItems.clear();
        }

        // Single quotes in the id are doubled so the value stays inside the quoted literal of the
        // query condition.
        String condition = "nodeid='" + parentNodeid.replace("'", "''") + "'";
        List<NodeConfig> nodeConfigs = OISEditorProcessor.queryNodeConfigs(condition);
        List<String> enablenodelist = null;
        if (nodeConfigs != null && !nodeConfigs.isEmpty()) {
            // Only the first matching config is read; with no config the list stays null and every
            // child counts as not listed.
            enablenodelist = nodeConfigs.get(0).getEnableChildrenIdList();
        }

        // Works on copies so that overwriting active with the enable-list result below leaves the
        // selectConfig baseline untouched.
        List<Lifefield> lifeFileds = new ArrayList<Lifefield>();

        for (Lifefield lifefield : selectConfig) {
            Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
            user.setNodeid(lifefield.getNodeid());
            user.setPath(lifefield.getPath());
            user.setEnableSync(lifefield.isEnableSync());
            user.setInfoCount(lifefield.getInfoCount());
            lifeFileds.add(user);
        }

        for (Lifefield lifefield : lifeFileds) {
            if (enablenodelist != null && enablenodelist.contains(lifefield.getNodeid())) {
                lifefield.setActive(true);
            } else {
                lifefield.setActive(false);
            }
        }

        initData(lifeFileds, rootId);

        sortItems();

        defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_DefaultTitle"));
        defaultTitle.setForeground(Color.black);
        defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        otherTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_OtherTitle"));
        otherTitle.setForeground(Color.black);
        otherTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));

        // Components are added in display order: the default title and its tiles, then the other
        // title and its tiles.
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
     * Stable partition of the default group: tiles that cannot be toggled come first and
     * toggleable ones follow, each keeping tree order. For example, [A toggleable, B locked, C
     * toggleable] becomes [B, A, C]. The other group is not reordered.
     */
    private void sortItems() {
        List<LifeDomainItem> enable = new ArrayList<LifeDomainItem>();
        List<LifeDomainItem> unenable = new ArrayList<LifeDomainItem>();
        for (LifeDomainItem lifeDomainItem : selectItems) {
            if (lifeDomainItem.isEnable()) {
                enable.add(lifeDomainItem);
            } else {
                unenable.add(lifeDomainItem);
            }
        }
        selectItems.clear();
        selectItems.addAll(unenable);
        selectItems.addAll(enable);
    }

    /**
     * Creates one tile per entry, decides whether it can be toggled and whether it starts
     * selected, sets its icons and button text, and puts it in selectItems or unSelectItems by its
     * baseline active flag.
     */
    private void initData(List<Lifefield> lifeFileds, String rootId) {
        // 图标目录 basic infocat 二级图标
        String iconPath = "explorer/content/galaxy/%s.png";
        // setnode 目录 setnode_folder
        String iconPathFolder = "explorer/content/setnode/%s.png";
        LifeDomainItem item = null;
        boolean enable = false;
        boolean configTure = false;
        boolean select = false;
        int showType = 0;
        ImageIcon[] icons = null;
        boolean showChildrenBtn = false;
        // A parent id longer than one character gives folder tiles (showType 0) that share one
        // press, normal and hover icon set. A one-character parent id gives showType 1 tiles with
        // per-node icons and a children button.
        if (parentNodeid.length() != 1) {
            showType = 0;
            icons = new ImageIcon[]{
                    new ImageIcon(uIAdapterUtil
                            .getLocalImage(String.format(iconPathFolder, "setnode_folder_press"))),
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder"))),
                    new ImageIcon(uIAdapterUtil
                            .getLocalImage(String.format(iconPathFolder, "setnode_folder_hover")))};
        } else {
            showType = 1;
            showChildrenBtn = true;
        }

        Percnode node = null;
        BufferedImage imageClick = null;
        BufferedImage imageNormal = null;
        BufferedImage imageHover = null;
        int width = uIAdapterUtil.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
        for (Lifefield lf : lifeFileds) {
            configTure = false;
            select = false;
            enable = false;
            // Looks up the baseline entry for this node. enable ends false only when the node is
            // active in the tree and is also in the config's enable list, which locks the tile as
            // selected. Because lifeFileds are copies of selectConfig, a match is found, and with
            // duplicate ids the first one wins.
            for (Lifefield lifefield : selectConfig) {
                if (lf.getNodeid().equals(lifefield.getNodeid())) {
                    configTure = lifefield.isActive();
                    select = lifefield.isActive();
                    if (lf.isActive() && lifefield.isActive()) {
                        enable = false;
                    } else {
                        enable = true;
                    }
                    break;
                }
            }
            // A toggleable tile starts from the user's pending choice, which right after init
            // equals the baseline flag; with duplicate ids the last match wins. A locked tile is
            // always shown selected.
            if (enable) {
                for (Lifefield userDef : userTempConfig) {
                    if (userDef.getNodeid().equals(lf.getNodeid())) {
                        select = userDef.isActive();
                    }
                }
            } else {
                select = true;
            }
            boolean configActive = configTure;
            // lf is handed to the tile, so its active flag now carries the tile's starting
            // selection instead of the enable-list result.
            lf.setActive(select);
            if (parentNodeid.length() == 1) {
                // Icon files are picked by node id, under basic/ for parent ids starting with "1"
                // and under infocat/ otherwise, in click, normal and hover variants, each scaled
                // to a width-by-width square.
                if (parentNodeid.startsWith("1")) {
                    imageClick = (BufferedImage) uIAdapterUtil
                            .getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_click"));
                    imageNormal = (BufferedImage) uIAdapterUtil
                            .getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid()));
                    imageHover = (BufferedImage) uIAdapterUtil
                            .getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_hover"));
                } else {
                    imageClick = (BufferedImage) uIAdapterUtil
                            .getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_click"));
                    imageNormal = (BufferedImage) uIAdapterUtil
                            .getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid()));
                    imageHover = (BufferedImage) uIAdapterUtil
                            .getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_hover"));
                }
                icons = new ImageIcon[]{
                        new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
                        new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
                        new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width))};
            }
            // The tile is interactive only when it can be toggled and this panel is enabled. Each
            // toggle runs checkInfo and then selectStateChange, so userTempConfig and the changed
            // flag stay current. An icon click opens the explorer at this node's locate path.
            item = new LifeDomainItem(lf, lf.getShowName(), icons, select, enable,
                    enable && this.isEnabled(), showType, showChildrenBtn) {
                @Override
                public void selectChanged() {
                    checkInfo();
                    NodeUsablePanel.this.selectStateChange();
                }

                @Override
                public void clickIcon() {
                    NodeUsablePanel.this.fireOpenExpAndLocate(NodeUsablePanel.this.getLocatePath(lf.getNodeid()));
                }
            };

            // On folder tiles the icon label shows the info count only for nodes active in the
            // tree; for the others the icon label is disabled.
            if (parentNodeid.length() != 1) {
                if (configActive) {
                    item.getIconLabel().setText(getIconText(lf.getInfoCount()));
                } else {
                    item.setEnableIconLabel(false);
                }
            }

            if (showChildrenBtn && item.getChildrenBtn() != null) {
                // Both lookups are passed to getChildrenShowname, the second as the enabled
                // subset; when the first returns null the button text is left empty.
                node = OISEditorProcessor.getPercNode("", lf.getNodeid(), false, true);
                Percnode nodeEnable = OISEditorProcessor.getPercNode("", lf.getNodeid(), false, false);
                if (node != null) {
                    item.getChildrenBtn().setText(getChildrenShowname(node, nodeEnable));
                } else {
                    item.getChildrenBtn().setText("");
                }
                // The prefixed node id in the action command lets itemClick listeners tell, from
                // the forwarded ActionEvent, which node was clicked.
                item.getChildrenBtn().setActionCommand("NODEID_" + lf.getNodeid());
                item.getChildrenBtn().addActionListener(this);
            }

            // 云同步标识显示
            if (parentNodeid.length() != 1) {
                // Sync signs appear only on folder tiles and only while a cloud user is signed in;
                // the app property decides whether they are visible.
                if (CloudUserManageService.getInstance().getCurrentUser() != null) {
                    item.showSyncSign(this.rootId, ExplorerAppPropertyUtil.isShowSyncSign());
                }
            }

            if (configActive) {
                selectItems.add(item);
            } else {
                unSelectItems.add(item);
            }
        }
    }

    /**
     * Builds the total child count, a localized label and a full-width colon, then the enabled
     * part. The counts are checked in order: equal counts give all enabled, a null or empty
     * nodeEnable gives all not enabled, and any other case gives the enabled count. For example, 5
     * children with 2 enabled give "5", the count label, "：", "2" and the enabled label. With no
     * children and a non-null nodeEnable, the sizes match, so it reads all enabled.
     */
    private String getChildrenShowname(Percnode nodeAll, Percnode nodeEnable) {
        StringBuilder ret = new StringBuilder();
        ret.append(nodeAll.getChildren().size());
        ret.append(uIAdapterUtil.getLocalString("Pips_SetNode_ChildrenCount")).append("：");
        if (nodeEnable == null) {
            ret.append(uIAdapterUtil.getLocalString("Pips_SetNode_AllNotEnable"));
            return ret.toString();
        }
        if (nodeAll.getChildren().size() == nodeEnable.getChildren().size()) {
            ret.append(uIAdapterUtil.getLocalString("Pips_SetNode_AllEnable"));
        } else if (nodeEnable.getChildren().isEmpty()) {
            ret.append(uIAdapterUtil.getLocalString("Pips_SetNode_AllNotEnable"));
        } else {
            ret.append(nodeEnable.getChildren().size());
            ret.append(uIAdapterUtil.getLocalString("Pips_SetNode_EnableCount"));
        }

        return ret.toString();
    }

    /**
     * 获取当前domains的集合
     */
    @Override
    public List<LifeDomainItem> getAllItems() {
        // A new list each call, default group first; changes to it do not affect the panel's
        // groups.
        List<LifeDomainItem> allItems = new ArrayList<LifeDomainItem>();
        allItems.addAll(selectItems);
        allItems.addAll(unSelectItems);
        return allItems;
    }

    /**
     * Copies each tile's current active flag into the userTempConfig entry with the same node id.
     * Tiles with no matching entry are skipped, and the order of entries is kept.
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
                if (tempLifefield.getNodeid().equals(userconfig.getNodeid())) {
                    userconfig.setActive(tempLifefield.isActive());
                }
            }
        }
    }

    /**
     * 判断当前有没有改变
     */
    public boolean selectStateChange() {
        // Compares position by position, so it needs userTempConfig and selectConfig to have the
        // same order and length, as init builds them. It stops at the first difference, an empty
        // selectConfig yields false, and the result goes to setSelectStateChanged on every call.
        boolean flag = false;
        updateUserTempConfig();
        if (userTempConfig != null && selectConfig != null) {
            for (int i = 0; i < selectConfig.size(); i++) {
                if (!userTempConfig.get(i).getNodeid().equals(selectConfig.get(i).getNodeid()) ||
                        userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()) {
                    flag = true;
                    break;
                } else {
                    flag = false;
                }
            }
        }
        setSelectStateChanged(flag);
        return flag;
    }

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
        // Set differences: nodes the user turned on that were off in the baseline go to
        // setEnableList, and nodes on in the baseline that the user turned off go to
        // setDisableList. For example, baseline {A, B} and user {B, C} give setEnableList [C] and
        // setDisableList [A].
        setEnableList.removeAll(selectedNodeList);
        setDisablelist.removeAll(userSelectNodeList);
        Map<String, List<String>> value = new HashMap<String, List<String>>();
        value.put("setEnableList", setEnableList);
        value.put("setDisableList", setDisablelist);

        return value;
    }

    /**
     * Returns the internal list itself, so any change a caller makes also changes what
     * selectStateChange compares.
     */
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

    public boolean isSelectStateChanged() {
        return selectStateChanged;
    }

    public void setSelectStateChanged(boolean selectStateChanged) {
        // The field is updated before the event fires, so listeners that call isSelectStateChanged
        // see the new value.
        boolean oldValue = this.selectStateChanged;
        this.selectStateChanged = selectStateChanged;
        firePropertyChange(new PropertyChangeEvent(this, "selectStateChanged", oldValue, this.selectStateChanged));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        firePropertyChange(new PropertyChangeEvent(this, "itemClick", null, e));
    }

    @Override
    public void showSyncSign(boolean show) {
        // Applies the new visibility to every tile using this panel's root id, then revalidates
        // and repaints so the change is drawn.
        for (LifeDomainItem lifeDomainItem : getAllItems()) {
            lifeDomainItem.showSyncSign(rootId, show);
        }
        revalidate();
        repaint();
    }

    /**
     * Sets bounds directly from the panel's fields; the add and remove hooks do nothing because no
     * per-component constraints are kept.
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
            // Lays out first so panelWidth and panelHeight match the current parent width; while
            // either is zero, for example before the parent is sized, 500 by 500 is reported.
            layoutContainer(parent);
            Dimension dim = new Dimension(500, 500);
            if (panelWidth != 0 && panelHeight != 0) {
                dim = new Dimension(panelWidth, panelHeight);
            }
            return dim;
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Minimum size is the same as the preferred size, so the panel is not laid out smaller
            // than its computed height.
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            // Kept so that preferredLayoutSize can report the width this layout used.
            panelWidth = width;

            int space = uIAdapterUtil.getGlobalBaseSize("SPACING");

            int maxItemWidth = 0;
            // The starting width is taken from the first default item, or from the first other
            // item when the default group is empty (0 when a folder has no children at all).
            if (selectItems == null || selectItems.isEmpty()) {
                maxItemWidth = unSelectItems.isEmpty() ? 0 : unSelectItems.get(0).getItemWidth();
            } else {
                maxItemWidth = selectItems.get(0).getItemWidth();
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
            // Cells are at least as wide as each children-button text plus one spacing, so the
            // count text fits, as in NodeRenamePanel.
            for (LifeDomainItem item : getAllItems()) {
                if (item.getChildrenBtn() != null) {
                    FontMetrics fm = getFontMetrics(item.getChildrenBtn().getFont());
                    maxItemWidth = Math.max(maxItemWidth, fm.stringWidth(item.getChildrenBtn().getText()) + space);
                }
            }
            //以最大的宽度为基准，加大图标的宽度，使下一行正好能进行填充
            for (LifeDomainItem item : selectItems) {
                item.setItemWidth(maxItemWidth);
            }
            for (LifeDomainItem item : unSelectItems) {
                item.setItemWidth(maxItemWidth);
            }

            // Titles are inset six spacing units from each side; the first row starts three units
            // down.
            int offsetX = space * 6;
            int offsetY = space * 3;

            if (!selectItems.isEmpty()) {
                defaultTitle.setBounds(offsetX, offsetY, width - 2 * offsetX, space * 6);
                // After setBounds the title is six spacing units tall, so rows begin below it.
                offsetY += defaultTitle.getHeight();
                int lineIndex = 0;
                // Cells per row and a centred start. For example, width 800 and cells 150 wide
                // give 5 cells per row and a start of 400 - 375 = 25, so tiles sit at x 25, 175,
                // 325, 475 and 625.
                int lineSize = width / maxItemWidth;
                offsetX = width / 2 - lineSize * maxItemWidth / 2;
                for (LifeDomainItem item : selectItems) {
                    item.setBounds(offsetX + lineIndex * maxItemWidth, offsetY, item.getItemWidth(), item.getItemHeight());
                    // When a row is full, the next tile starts a new row one tile-height lower.
                    if (++lineIndex == lineSize) {
                        lineIndex = 0;
                        offsetY += item.getItemHeight();
                    }
                }
                // A partly filled last row still takes one full row height before the next group.
                if (lineIndex != 0) {
                    offsetY += selectItems.get(0).getItemHeight();
                }
            }

            if (!unSelectItems.isEmpty()) {
                offsetX = space * 6;
                // Six spacing units separate the other group from the default group.
                offsetY += space * 6;

                otherTitle.setBounds(offsetX, offsetY, width - 2 * offsetX, space * 6);
                offsetY += otherTitle.getHeight();
                int lineIndex = 0;
                int lineSize = width / maxItemWidth;
                offsetX = width / 2 - lineSize * maxItemWidth / 2;
                for (LifeDomainItem item : unSelectItems) {
                    item.setBounds(offsetX + lineIndex * maxItemWidth, offsetY, item.getItemWidth(), item.getItemHeight());
                    if (++lineIndex == lineSize) {
                        lineIndex = 0;
                        offsetY += item.getItemHeight();
                    }
                }
                if (lineIndex != 0) {
                    offsetY += unSelectItems.get(0).getItemHeight();
                }
            }

            // Adds a bottom margin of three spacing units; this stored height is what the next
            // preferredLayoutSize returns.
            setPanelHeight(offsetY + space * 3);
        }
    }

    @Override
    public boolean handleNodeUpdate(ExplorerEvent ee) {
        // Reacts only to event type 4 and ignores nodes that are missing or at height 4 or more. A
        // node counts when any full-path entry contains the parent id as a substring: that first
        // path is queued for a delayed refresh and true is returned. Any exception is logged and
        // counts as not handled.
        if (ee.getEventType() == 4) {
            try {
                //新增、删除、移动节点（信息）
                Percnode node = (Percnode) ee.getParams().get("node");
                if (node == null || node.getHeight() >= 4) {
                    return false;
                }
                for (String path : node.getFullPathList()) {
                    if (path.contains(parentNodeid)) {
                        willRefresh(path);
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                OriLog.getLogger(NodeUsablePanel.class).error(OriLog.logStack(e));
            }
        }
        return false;
    }

    /**
     * Paths queued since the last refresh, joined with no separator; refresh matches tile ids
     * against it as substrings, then empties it.
     */
    private String updatePaths = "";

    /**
     * 有信息更新并影响树结构时，延迟刷新
     */
    private synchronized void willRefresh(String nodePath) {
        // Debounce: each call cancels the pending timer and starts a new 200 ms one, so a burst of
        // updates leads to a single refresh that covers every queued path.
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
        updatePaths += nodePath;

        refreshTimer = new Timer(200, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
                // A Swing Timer repeats by default, so stopping it after the first firing makes
                // the refresh run once.
                refreshTimer.stop();
            }
        });

        refreshTimer.start();
    }

    /**
     * Synchronized with willRefresh, so no path can be queued while the rebuild reads and clears
     * updatePaths.
     */
    private synchronized void refresh() {
        if (!updatePaths.isEmpty()) {
            //将之前的状态保存，刷新后再恢复
            Map<String, Boolean> oldActives = new HashMap<>();
            // Saves each tile's selection by node id before the rebuild replaces every tile.
            for (LifeDomainItem item : selectItems) {
                oldActives.put(item.getUsrdef().getNodeid(), item.isSelected());
            }
            for (LifeDomainItem item : unSelectItems) {
                oldActives.put(item.getUsrdef().getNodeid(), item.isSelected());
            }

            // The old components must be removed first, because init adds a new set of titles and
            // tiles.
            removeAll();
            init();
            // A saved choice is restored only for toggleable tiles whose node is not among the
            // updated paths and existed before; updated or new nodes keep the selection init gave
            // them.
            for (LifeDomainItem item : selectItems) {
                String itemNodeId = item.getUsrdef().getNodeid();
                if (item.isEnable()
                        && !updatePaths.contains(itemNodeId)        //如果是本次更新的节点，使用新配置，其他保留老状态
                        && oldActives.containsKey(itemNodeId)) {  //如果出现新增的节点，使用系统默认配置
                    item.setSelected(oldActives.get(itemNodeId));
                }
            }
            for (LifeDomainItem item : unSelectItems) {
                String itemNodeId = item.getUsrdef().getNodeid();
                if (item.isEnable()
                        && !updatePaths.contains(itemNodeId)
                        && oldActives.containsKey(itemNodeId)) {
                    item.setSelected(oldActives.get(itemNodeId));
                }
            }
            updatePaths = "";
            // Recomputes the changed flag from the restored tiles before revalidating and
            // repainting.
            selectStateChange();
            revalidate();
            repaint();
        }
    }
}
