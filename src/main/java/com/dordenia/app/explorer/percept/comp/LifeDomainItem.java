/*
 * Shows one Lifefield node as an icon above either a check box or a name label, with an optional
 * children button at the bottom. The selected state is mirrored into the Lifefield through
 * setActive and into the icon label: imageIcons[0] when selected, imageIcons[1] when not.
 * Unchecking the box first looks for non-deleted IsView records under the node. If any exist, an
 * alert is shown and the item is re-selected once the alert appears. Subclasses react through the
 * empty hooks clickIcon, clickItemName, selectChanged and checkInfo. init computes the item's
 * size, and the inner layout places the parts inside it.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OPanel;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * 生活领域项：图标加名称或启用/禁用选择框.
 */
public class LifeDomainItem extends OPanel implements ItemListener {

    /// 标记数据
    private Lifefield usrdef;
    /// 业务用项目名称
    private String name;
    /// 节点代表的图标
    private Image icon;
    /// 节点代表的图标
    private Image[] icons;
    /**
     * Icons shown by iconLabel, built in init from icons; index 0 is the selected image and index
     * 1 the unselected one.
     */
    private ImageIcon[] imageIcons;
    /// 启用/禁用选择框
    private OCheckBox active;
    private JLabel iconLabel;
    /// 不显示选择框时的名称标签
    private JLabel showItemName;
    /// 标记节点的宽
    private int itemWidth;
    /// 标记节点的高
    private int itemHeight;
    /// 是否被选中
    private boolean selected;
    /// 是否可用
    private boolean enable;
    /// 是否显示启用/禁用选择框
    private boolean showCombox;
    /// 颜色标记
    private Color textColor;
    /// 文字到边框的距离
    private int space;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /// 子节点按钮
    private OHref childrenBtn;
    /**
     * Gates the icon's click listener; when false, clickIcon is not called.
     */
    private boolean enableIconLabel = true;
    /**
     * When true, paintChildren draws a green dot over the icon.
     */
    private boolean syncSign;

    /**
     * Runs no init, so the labels, check box and images stay null.
     */
    public LifeDomainItem() {
    }

    /**
     * Items of the node setting panels: icons (selected, normal[, hover]), whether the check box
     * is shown and enabled, the panel's show type, and a button under the name that leads to the
     * node's children.
     */
    public LifeDomainItem(Lifefield usrdef, String name, ImageIcon[] icons, boolean selected, boolean showCombox,
            boolean enable, int showType, boolean showChildrenBtn) {
        // Keeps the given name text, and the name label, if any, can be clicked.
        this(usrdef, name, icons, selected, showCombox, enable, showType, showChildrenBtn, true, 0);
    }

    /**
     * As above; showItemName false shows the node's own name (usrdef) instead of the text given (the
     * rename panel gives none and renames on a click on that name), showItemNameType 2 shows it as plain text
     * that cannot be clicked (1 and 0: a name that can be clicked, clickItemName).
     */
    public LifeDomainItem(Lifefield usrdef, String name, ImageIcon[] icons, boolean selected, boolean showCombox,
            boolean enable, int showType, boolean showChildrenBtn, boolean showItemName, int showItemNameType) {
        this.usrdef = usrdef;
        this.name = name;
        // Only icons[0] and icons[1] are read, so an array shorter than two fails here.
        this.icons = new Image[]{icons[0].getImage(), icons[1].getImage()};
        this.icon = selected ? this.icons[0] : this.icons[1];
        this.selected = selected;
        this.enable = enable;
        this.showCombox = showCombox;
        // init sets itemHeight first, so the children button's row is added on top of that height.
        // For example, 80 plus a small-font height of 14 plus space 5 gives 99.
        init();
        if (showChildrenBtn) {
            childrenBtn = new OHref("");
            childrenBtn.setFont(adapter.getGlobalFont("SMALL_FONT"));
            add(childrenBtn);
            setItemHeight(getItemHeight() + childrenBtnHeight());
        }
        iconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (enableIconLabel) {
                    clickIcon();
                }
            }
        });
        // The name label exists only when the check box is not shown; type 2 adds no click
        // listener to it.
        if (showItemNameLabel() && showItemNameType != 2) {
            this.showItemName.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    clickItemName();
                }
            });
        }
        // The width was computed in init from name, not from this show name.
        if (!showItemName && showItemNameLabel()) {
            this.showItemName.setText(usrdef.getShowName());
        }
    }

    private boolean showItemNameLabel() {
        return showItemName != null;
    }

    private int childrenBtnHeight() {
        // The height of the small font plus one space; the constructor, the layout and the
        // button's bounds all use it.
        return getFontMetrics(adapter.getGlobalFont("SMALL_FONT")).getHeight() + space;
    }

    /** The button under the name that leads to the node's children, or null. */
    public OHref getChildrenBtn() {
        return childrenBtn;
    }

    /** The label of the node's icon (it can carry a count of items). */
    public JLabel getIconLabel() {
        return iconLabel;
    }

    /** Whether a click on the icon opens the node (clickIcon). */
    public void setEnableIconLabel(boolean enableIconLabel) {
        this.enableIconLabel = enableIconLabel;
    }

    /** Checks or unchecks the box without telling selectChanged. */
    public void setSelectedNotFire(boolean selected) {
        // Removing the listener keeps itemStateChanged from running; setSelected still updates
        // usrdef and the icon.
        active.removeItemListener(this);
        active.setSelected(selected);
        setSelected(selected);
        active.addItemListener(this);
    }

    /** Marks the item as one whose node takes part in the sync (a dot on the icon). */
    public void showSyncSign(String rootId, boolean show) {
        // Only the flag and a repaint change; the rootId argument is not read here.
        this.syncSign = show;
        repaint();
    }

    @Override
    protected void paintChildren(java.awt.Graphics g) {
        // The dot is painted after the children so that it lies on top of the icon label.
        super.paintChildren(g);
        if (syncSign) {
            g.setColor(Color.GREEN.darker());
            // The icon label centres the image across the item width, so this x is the image's
            // right edge minus 6. For example, an item 100 wide and an image 48 wide give x = 50 +
            // 24 - 6 = 68.
            g.fillOval(getItemWidth() / 2 + icon.getWidth(null) / 2 - 6, space, 6, 6);
        }
    }

    /** Checks the node's state before a change (the sync panel's items). */
    public void checkInfo() {
    }

    /** Called when the name is clicked. */
    public void clickItemName() {
    }

    /** Called when the icon is clicked. */
    public void clickIcon() {
    }

    /**
     * Loads both images from global image paths and runs init only, so this item has no children
     * button and no click listeners on its icon or name.
     */
    public LifeDomainItem(Lifefield usrdef, String name, String iconPathSelected, String iconPathUnSelected,
            boolean selected, boolean enable, boolean showCombox) {
        this.usrdef = usrdef;
        this.name = name;
        this.icons = new Image[]{UIAdapterUtil.getInstance().getGlobalImage(iconPathSelected), UIAdapterUtil.getInstance().getGlobalImage(iconPathUnSelected)};
        if (selected) {
            icon = icons[0];
        } else {
            icon = icons[1];
        }
        this.selected = selected;
        this.enable = enable;
        this.showCombox = showCombox;
        init();
    }

    /**
     * Sets the spacing and layout, creates the icon label, and creates either a shown check box or
     * a name label. It then derives itemWidth and itemHeight from the name text, the check box
     * icon and the image.
     */
    private void init() {
        // 每项之间的空隙
        space = adapter.getGlobalBaseSize("SPACING") + 1;
        // 标签风格
        setLayout(new LifeDomainItemLayout());
        setBackground(null);
        setOpaque(false);

        imageIcons = new ImageIcon[]{
            new ImageIcon(icons[0]),
            new ImageIcon(icons[1])
        };
        iconLabel = new JLabel();
        ImageIcon imageicon = null;
        if (selected) {
            imageicon = imageIcons[0];
        } else {
            imageicon = imageIcons[1];
        }
        iconLabel.setIcon(imageicon);
        add(iconLabel);

        // 启用/禁用选择框
        active = new OCheckBox();
        // The check box is created even when hidden, because the size code below reads its icon
        // and setEnable reaches it.
        if (showCombox) {
            active.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
            active.setText(name);
            active.setSelected(selected);
            active.setEnabled(enable);
            active.addItemListener(this);
            add(active);
        } else {
            showItemName = new JLabel(name);
            showItemName.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
            add(showItemName);
        }
        // 计算当前节点的宽、高
        FontMetrics fm = getFontMetrics(adapter.getGlobalFont("DESCRIPTION_FONT"));
        // Width is the wider of the text row and the image, plus 2 spaces. For example, text 60,
        // check icon 16 and space 5 give 86, so the item is 96 wide even if the image is 48.
        int activeWidth = fm.stringWidth(name) + active.getIcon().getIconWidth() + 2 * space;
        if (activeWidth > icon.getWidth(null)) {
            setItemWidth(activeWidth + 2 * space);
        } else {
            setItemWidth(icon.getWidth(null) + 2 * space);
        }
        // Height is the image plus the taller of the font and the check icon, plus 2 spaces. For
        // example, 48 + 17 + 10 = 75.
        if (fm.getHeight() > active.getIcon().getIconHeight()) {
            setItemHeight(icon.getHeight(null) + fm.getHeight() + 2 * space);
        } else {
            setItemHeight(icon.getHeight(null) + active.getIcon().getIconHeight() + 2 * space);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        Object obj = e.getItem();
        // The box stays disabled while the change is handled, so that another click cannot start a
        // second change.
        active.setEnabled(false);
        if (obj.equals(this.getActive())) {
            /// 选中状态取反(选中或者未选中)
            if (this.getActive().isSelected()) {
                this.setSelected(true);
            } else {
                this.setSelected(false);
                // The item is already unselected here. On this path selectChanged is not called;
                // the alert shown below re-selects the item.
                if (checkNodeHasInfo(this.getUsrdef().getNodeid())) {
                    this.showAlertDialog(adapter.getLocalString("Setting_OUserDefItem_Delete_All_Info_Before_Stop_Field"));
                    return;
                }
            }
            selectChanged();
        }
        active.setEnabled(true);
    }

    /**
     * 选择状态改变时调用
     */
    public void selectChanged() {
    }

    private void showAlertDialog(String msg) {
        // The alert is opened over the item's parent frame and locked to it.
        OBaseFrame frame = FrameUtil.getParentFrame(this);
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), frame.getFrameClass(), msg);
        // Checking the box again fires itemStateChanged once more, which selects the item, calls
        // selectChanged and re-enables the box.
        alert.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                LifeDomainItem.this.setSelected(true);
                LifeDomainItem.this.active.setSelected(true);
            }
        });
        alert.open();
        alert.lockFrame(frame);
    }

    /**
     * 每一个组件单独的Layout
     */
    public class LifeDomainItemLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * A fixed 1000 by 1000, which does not depend on the item's size.
         */
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(1000, 1000);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return this.preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            // The icon sits at the top, offset by space. The checkbox or name fills the full item
            // width below it, above the children button's row when the button is there.
            int btnH = childrenBtn != null ? childrenBtnHeight() : 0;
            iconLabel.setLocation(0, space);
            iconLabel.setHorizontalAlignment(JLabel.CENTER);
            iconLabel.setSize(getItemWidth(), icon.getHeight(null));
            iconLabel.setPreferredSize(new Dimension(getItemWidth(), icon.getHeight(null)));

            if (showCombox) {
                getActive().setLocation(0, icon.getHeight(null) + space);
                getActive().setHorizontalAlignment(JCheckBox.CENTER);
                // The text row takes what the image, 2 spaces and the button row leave. For
                // example, 99 - 48 - 10 - 19 = 22.
                getActive().setSize(getItemWidth(), itemHeight - icon.getHeight(null) - 2 * space - btnH);
                getActive().setPreferredSize(new Dimension(getItemWidth(), itemHeight - icon.getHeight(null) - 2 * space - btnH));
            } else {
                showItemName.setLocation(0, icon.getHeight(null) + space);
                showItemName.setHorizontalAlignment(JLabel.CENTER);
                showItemName.setSize(getItemWidth(), itemHeight - icon.getHeight(null) - 2 * space - btnH);
            }
            if (childrenBtn != null) {
                int h = childrenBtnHeight();
                // The button fills the last row of the item's height.
                childrenBtn.setBounds(0, itemHeight - h, getItemWidth(), h);
            }
            LifeDomainItem.this.revalidate();
            LifeDomainItem.this.repaint();
        }
    }
    //-------------------------------------------------------------------------
    // 判断是否有相关数据

    /**
     * 检测信息源是否有相关数据,false:无数据，true:有相关数据
     *
     * @param nodeid
     * @return
     */
    private boolean checkNodeHasInfo(String nodeid) {
        // The result is true when the lookup returns a non-null, non-empty list.
        boolean ret = false;

        // 转义单引号，避免拼接进查询条件时破坏语句
        String safeNodeid = nodeid == null ? null : nodeid.replace("'", "''");
        // Matches paths containing "[1][" followed by the node id and "]", excluding rows with
        // deleteflag 1. For example, the id a'b becomes a''b inside the quoted pattern; a null id
        // is written as the text null.
        String condition = "fullpathlist like '%[1][" + safeNodeid + "]%' and deleteflag!=1";

        List<IsView> isViews = OISEditorProcessor.lookISLists(condition, null, 0, 0);

        if (isViews != null && isViews.size() > 0) {
            ret = true;
        }

        return ret;
    }
//-------------------------------------------------------------------------
    // 属性方法

    /**
     * 获取图标
     *
     * @return
     */
    public Image getIcon() {
        return icon;
    }

    /**
     * 设置该项的图标
     *
     * @param icon
     */
    public void setIcon(Image icon) {
        // The icon label keeps showing imageIcons; only the layout, the sizes and the sync dot
        // read this field.
        this.icon = icon;
    }

    /**
     * 获取名称
     *
     * @return
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * 设置该项的名称
     *
     * @param name
     */
    @Override
    public void setName(String name) {
        // This overrides Component.setName and changes only the field; the text already set on the
        // check box or name label stays.
        this.name = name;
    }

    /**
     * 获取是否被选择
     *
     * @return
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 设置该项是否被选中
     *
     * @param selected
     */
    public void setSelected(boolean selected) {
        // The check box is not touched here; callers that change the box use setSelectedNotFire or
        // the listener.
        this.selected = selected;
        usrdef.setActive(selected);
        if (selected) {
            this.iconLabel.setIcon(this.imageIcons[0]);
        } else {
            this.iconLabel.setIcon(this.imageIcons[1]);
        }
    }

    /**
     * 获取该项是否可用
     *
     * @return
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * 设置该项是否可用
     *
     * @param enable
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        // The check box is null only after the no-argument constructor.
        if (this.getActive() != null) {
            this.getActive().setEnabled(enable);
        }
    }

    /**
     * 获取是否显示启用/禁用选择框
     *
     * @return
     */
    public boolean isShowCombox() {
        return showCombox;
    }

    /**
     * 设置是否显示启用/禁用选择框
     *
     * @param showCombox
     */
    public void setShowCombox(boolean showCombox) {
        // The layout reads this flag on its next pass, but the components that init added are not
        // rebuilt.
        this.showCombox = showCombox;
    }

    /**
     * 获取该项的宽度
     *
     * @return
     */
    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * 获取该项的高度
     *
     * @return
     */
    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * 获取该项的字段内容
     *
     * @return
     */
    public Lifefield getUsrdef() {
        return usrdef;
    }

    /**
     * 获取选择框
     *
     * @return
     */
    public OCheckBox getActive() {
        return active;
    }

    /**
     * 设置该项的宽度
     *
     * @param itemWidth
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * 设置该项的高度
     *
     * @param itemHeight
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }
}
