/*
 * Builds a screen of icon checkboxes from the selected template's node lists, set out in two rows
 * under two labels, with back and complete buttons beneath. doInit empties the panel and both
 * lists, creates the boxes from InitCache.getSelectedTemplate(), then adds the labels and buttons.
 * The inner layout manager places every child with absolute bounds computed from global spacing
 * and text metrics. It reads the labels and buttons that initComponents creates, so doInit must
 * run before the first layout. The complete button stores otherItems in the cache and fires a
 * navigation event, and the back button fires a different one.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.init.widget.model.PercNodeParam;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * PIPS设置界面
 *
 */
public class InitPipsSetPane extends InitBusinessPane {

    private Logger logger = OriLog.getLogger(getClass());

    private JLabel lblDefault;
    private JLabel lblOther;

    /**
     * Holds boxes for nodes whose isEnabled() is true, while otherItems holds the rest; group
     * membership comes from that flag, not from which template array the node was read from.
     */
    private List<PercNodeIconCheckBox> defaultItems;
    /**
     * This is the list that the complete button stores in the cache, so the disabled nodes shown
     * here are what gets saved.
     */
    private List<PercNodeIconCheckBox> otherItems;

    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    /** 上一步按钮 */
    private OButtonEx btnLast;
    /** 完成按钮 */
    private OButtonEx btnComplete;

    public InitPipsSetPane() {
        defaultItems = new ArrayList<PercNodeIconCheckBox>();
        otherItems = new ArrayList<PercNodeIconCheckBox>();
        // The custom layout reports a zero preferred and minimum size, so the enclosing container
        // must give this panel its size.
        setLayout(new InitPipsSetPaneLayout());
    }

    @Override
    public void doInit() {
        // Everything is removed and rebuilt on every call, so labels, buttons and boxes from a
        // previous visit are not kept.
        removeAll();
        // Boxes must exist before initComponents, because the layout measures them together with
        // the labels that initComponents adds.
        initLifeDomains();
        initComponents();
    }

    private void initLifeDomains() {
        // 清除原有数据
        defaultItems.clear();
        otherItems.clear();
        // 获取选择的模板信息
        JSONObject selectPt = InitCache.getSelectedTemplate();
        // With no selected template, no boxes are made, but initComponents still runs, so the
        // screen shows only the labels and buttons.
        if (selectPt == null) {
            return;
        }
        JSONArray enabledList = selectPt.optJSONArray("enablenodelist");
        JSONArray disabledList = selectPt.optJSONArray("disablenodelist");
        // 创建checkbox
        try {
            // A failure here, such as a missing array or an element that is not a PercNodeParam,
            // is caught and logged; boxes created before the failure stay in the panel and lists.
            for (int i = 0; i < enabledList.length(); i++) {
                createIconCheckBox((PercNodeParam) enabledList.get(i));
            }
            for (int i = 0; i < disabledList.length(); i++) {
                createIconCheckBox((PercNodeParam) disabledList.get(i));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 创建每个生活场景checkbox
     * @param param
     */
    private void createIconCheckBox(PercNodeParam param) {
        PercNodeIconCheckBox item = null;
        // 判断默认被选上的生活场景并进行进一步配置
        if (param.isEnabled()) {
            // The two groups are built with different constructor flags.
            item = new PercNodeIconCheckBox(param, true, false, false);
            defaultItems.add(item);
        } else {
            item = new PercNodeIconCheckBox(param, false, true, true);
            otherItems.add(item);
        }
        // Boxes are added before the labels and buttons, since initComponents runs after this in
        // doInit.
        add(item);
        item.setOpaque(false);
        // The active part and the name label are recoloured white on a deep blue background to
        // match the dark screen.
        item.getActive().setBorderColor(uIAdapterUtil.getGlobalColor("WHITE"));
        item.getActive().setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
        if (item.getShowItemName() != null) {
            item.getShowItemName().setForeground(
                    uIAdapterUtil.getGlobalColor("WHITE"));
        }

        item.setBackground(uIAdapterUtil.getGlobalColor("DEEP_BLUE"));
    }

    private void initComponents() {
        Font font = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
        Color color = uIAdapterUtil.getGlobalColor("WHITE");
        // 默认新生活场景
        lblDefault = new JLabel(
                uIAdapterUtil
                        .getGlobalString("Init_Regist_Memo_PipsSetting_DefaultNodes"));
        lblDefault.setForeground(color);
        lblDefault.setFont(font);
        add(lblDefault);
        // 其他新生活场景
        lblOther = new JLabel(
                uIAdapterUtil
                        .getGlobalString("Init_Regist_Memo_PipsSetting_OtherNodes"));
        lblOther.setForeground(color);
        lblOther.setFont(font);
        add(lblOther);

        btnLast = new OButtonEx(
                uIAdapterUtil.getGlobalString("Init_Regist_Button_Last"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.DARKBACKGROUND);
        // Going back fires ACTION_TYPE_PIPSSET_LAST and saves nothing to the cache.
        btnLast.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NaviChangeEvent event = new NaviChangeEvent(InitConstants.ACTION_TYPE_PIPSSET_LAST);
                fireNavigationChanged(event);
            }
        });
        add(btnLast);

        btnComplete = new OButtonEx(uIAdapterUtil
                .getGlobalString("Init_Regist_Button_Complete"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnComplete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // 将用户选择的生活场景信息保持到cache中
                List<PercNodeIconCheckBox> items = getLifeDomainItems();
                // The live otherItems list is stored under "cache_pips_lifedomain"; defaultItems
                // is not stored.
                InitCache.putDataToCache("cache_pips_lifedomain", items);
                // 进入注册完成界面
                NaviChangeEvent event = new NaviChangeEvent(InitConstants.ACTION_TYPE_PIPSSET_OK);
                fireNavigationChanged(event);
            }
        });
        add(btnComplete);
    }

    /**
     * 获得新生活场景展示列表
     */
    public List<PercNodeIconCheckBox> getLifeDomainItems() {
        // Returns the live list, not a copy; it is cleared and refilled on every doInit.
        return otherItems;
    }

    @Override
    public String getNaviTitle() {
        // The navigation title is looked up from the global strings on each call.
        return uIAdapterUtil.getGlobalString("Init_Navi_PipsSet");
    }

    private class InitPipsSetPaneLayout implements LayoutManager {

        /**
         * Adding and removing are no-ops because layoutContainer reads the panel's fields directly
         * instead of tracking children.
         */
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Zero sizes mean this layout never asks for space; the panel's size comes from its
            // parent.
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            // All offsets below are multiples of this global spacing, so changing it scales every
            // gap on the screen.
            int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
            int buttonWidth = uIAdapterUtil
                    .getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
            int buttonHeight = uIAdapterUtil
                    .getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
            // 默认新生活场景标签
            int lblDefaultX = 15 * space;
            int lblDefaultY = 15 * space;
            int lblDefaultWidth = uIAdapterUtil.getStringW(
                    lblDefault.getFont(), lblDefault.getText());
            int lblDefaultHeight = uIAdapterUtil.getStringH(lblDefault
                    .getFont());
            lblDefault.setBounds(lblDefaultX, lblDefaultY, lblDefaultWidth,
                    lblDefaultHeight);
            // Example with spacing 2, label height 16 and box width 60: boxes start at y = 30 + 16
            // + 10 = 56, and box i sits at x = 30 + 64 * i.
            int defaultItemX = lblDefaultX;
            int defaultItemY = lblDefaultY + lblDefaultHeight + 5 * space;
            // This call also rewrites every box's item width as a side effect, on each layout
            // pass.
            int defaultItemWidth = getCheckBoxWidth();
            // Boxes are square, and each group is laid out in a single row with no wrapping.
            int defaultItemHeight = defaultItemWidth;
            for (int i = 0; i < defaultItems.size(); i++) {
                PercNodeIconCheckBox checkBox = defaultItems.get(i);
                checkBox.setBounds(defaultItemX + (2 * space + defaultItemWidth)
                                * i, defaultItemY,
                        defaultItemWidth, defaultItemHeight);
            }
            // 其他新生活场景标签
            int lblOtherX = lblDefaultX;
            // With spacing 2, label height 16 and box width 60, the other label sits at y = 56 +
            // 60 + 40 = 156, and its boxes at 156 + 16 + 10 = 182.
            int lblOtherY = defaultItemY + defaultItemHeight + 20 * space;
            int lblOtherWidth = uIAdapterUtil.getStringW(lblOther.getFont(),
                    lblOther.getText());
            int lblOtherHeight = uIAdapterUtil.getStringH(lblOther.getFont());
            lblOther.setBounds(lblOtherX, lblOtherY, lblOtherWidth,
                    lblOtherHeight);
            int otherItemX = lblDefaultX;
            // The other boxes are offset by the default label's height; both labels use the same
            // font.
            int otherItemY = lblOtherY + lblDefaultHeight + 5 * space;
            int otherItemWidth = defaultItemWidth;
            int otherItemHeight = otherItemWidth;
            for (int i = 0; i < otherItems.size(); i++) {
                PercNodeIconCheckBox checkBox = otherItems.get(i);
                checkBox.setBounds(otherItemX + (2 * space + otherItemWidth) * i,
                                otherItemY, otherItemWidth, otherItemHeight);
            }
            // 上一步按钮
            int lastX = lblDefaultX;
            // Continuing that example, the buttons sit at y = 182 + 60 + 40 = 222 + 60 = 282, and
            // the complete button starts at x = 30 + buttonWidth + 10.
            int lastY = otherItemY + otherItemHeight + 20 * space;
            int lastWidth = buttonWidth;
            int lastHeight = buttonHeight;
            btnLast.setBounds(lastX, lastY, lastWidth, lastHeight);
            // 完成按钮
            int completeX = lastX + buttonWidth + 5 * space;
            int completeY = lastY;
            int completeWidth = buttonWidth;
            int completeHeight = buttonHeight;
            btnComplete.setBounds(completeX, completeY, completeWidth,
                    completeHeight);
        }

        /**
         * The first default item, when there is one, seeds the maximum.
         */
        private int getCheckBoxWidth() {
            // 获取展示的生活场景名的最大宽度用于确定每个checkbox的宽度
            int maxItemWidth = defaultItems.isEmpty() ? 0 : defaultItems.get(0).getItemWidth();
            // 在默认生活场景中找出最大项
            for (PercNodeIconCheckBox item : defaultItems) {
                // A strict comparison keeps the first of equal widths; if both lists are empty the
                // result stays 0, and every box then gets zero width and height.
                if (item.getItemWidth() > maxItemWidth) {
                    maxItemWidth = item.getItemWidth();
                }
            }
            // 在其他生活场景中找出最大项
            for (PercNodeIconCheckBox item : otherItems) {
                if (item.getItemWidth() > maxItemWidth) {
                    maxItemWidth = item.getItemWidth();
                }
            }
            // 统一所有项的宽度
            for (PercNodeIconCheckBox item : defaultItems) {
                // Every box in both groups gets the same width, so the two rows line up in columns
                // even when their names differ in length.
                item.setItemWidth(maxItemWidth);
            }
            for (PercNodeIconCheckBox item : otherItems) {
                item.setItemWidth(maxItemWidth);
            }
            // 获取最大项宽度
            return maxItemWidth;
        }
    }
}
