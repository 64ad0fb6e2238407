/*
 * Shows the contacts and groups already chosen, on the right of the selector: a fixed-height title
 * row picked by selector mode above a vertically scrolling SelectResultView. A MigLayout callback
 * runs on each layout pass and tells the view which width to wrap its items to, narrowing it when
 * the content will need a scroll bar. loadData hands the checked map to the view and revalidates,
 * which runs that callback again.
 */
package com.dordenia.app.contacts.selector;

import com.dordenia.app.contacts.view.list.comp.plaf.ContactsScrollBarUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.swing.MigLayout;

/**
 * 选择联系人面板-右侧面板
 * 显示已选择的联系人和群组
 */
public class SelectResultPane extends JPanel {

    private UIAdapterUtil uiAdapter;
    /**
     * 常规间距
     */
    private int space;
    /**
     * 工具条组件高度
     */
    private int toolBarHeight;
    private int compHeight;
    /**
     * 标题标签
     */
    private JLabel titleLabel;

    private SelectResultView selectResultView;
    private JScrollPane scrollPane;
    /**
     * 联系人选择器模式
     */
    private int selectorMode;

    /**
     * Sizes are read before createComps because both the layout constraints and the callback use
     * them.
     */
    public SelectResultPane(int selectorMode) {

        setOpaque(false);
        this.selectorMode = selectorMode;

        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");

        createComps();
    }

    private void createComps() {

        // One growing column; row 0 holds the title and row 1 the scroll pane, with no gap between
        // them.
        MigLayout migLayout = new MigLayout("insets 0", "[grow]", "[top]0[grow]");
        this.setLayout(migLayout);
        migLayout.addLayoutCallback(new LayoutCallback() {
            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                int containerWidth = getWidth();
                // Available height removes the title row and the scroll pane's top and bottom
                // gaps: a height of 400, toolbar 40 and spacing 8 give 400 - 40 - 16 = 344.
                int containerHeight = getHeight() - toolBarHeight - 2 * space;
                // Width is 0 before the panel is first laid out, so the view is left alone until
                // then.
                if (containerWidth > 0) {
                    int preferredHeight = selectResultView.getPreferredHeight(containerWidth);
                    if (preferredHeight > containerHeight) {
                        // 必然会产生滚动条
                        containerWidth -= uiAdapter.getGlobalBaseSize("SCROLLBAR_WIDTH");
                    }
                    // The view is sized for the width it will really get, so its items wrap beside
                    // the scroll bar instead of under it.
                    selectResultView.handlePreferredHeight(containerWidth);
                }
                // Sizes are returned unchanged; the callback is used only for the resizing above.
                return super.getSize(cw);
            }
        });

        Font baseFont = uiAdapter.getLocalFont("CONTACT_FONT_NORMAL");
        // 标题
        titleLabel = new JLabel();
        // Any mode other than 1, 2 or 3 leaves the title empty.
        if (selectorMode == 1) {
            titleLabel.setText(uiAdapter.getLocalString("Contacts_Selector_Label_ShowSelected_Select"));
        } else if (selectorMode == 2) {
            titleLabel.setText(uiAdapter.getLocalString("Contacts_Selector_Label_ShowSelected_AddMember"));
        } else if (selectorMode == 3) {
            titleLabel.setText(uiAdapter.getLocalString("Contacts_Selector_Label_ShowSelected_SetGroup"));
        }
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        titleLabel.setFont(baseFont);
        titleLabel.setForeground(Color.BLACK);

        // 已选择成员元素面板
        selectResultView = new SelectResultView(selectorMode);

        scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // With no horizontal scroll bar the view has to wrap to the viewport width, which the
        // callback supplies.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        scrollPane.setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Right offset for the scrollbar, see layout callback
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
        scrollPane.getViewport().setOpaque(false);

        scrollPane.getViewport().setView(selectResultView);

        // The default vertical bar is replaced by one coloured and drawn by the contacts scroll
        // bar UI.
        OScrollBar scrollBar = new OScrollBar(OScrollBar.VERTICAL,
                uiAdapter.getLocalColor("CONTACTS_SCROLLBAR_BGCOLOR"));
        scrollBar.getModel().setTrackColor(uiAdapter.getLocalColor("CONTACTS_SCROLLBAR_TRACKCOLOR"));
        scrollBar.setUI((OScrollBarUI) ContactsScrollBarUI.createUI(scrollBar));
        scrollPane.setVerticalScrollBar(scrollBar);

        // The ! fixes the title row at exactly toolBarHeight, the same value the callback
        // subtracts.
        add(titleLabel, "cell 0 0,growx,h " + toolBarHeight + "!");
        add(scrollPane, "cell 0 1,grow,gaptop " + space + ",gapbottom " + space);
    }

    /**
     * 刷新所有数据，根据最新的已选人和已选群组
     */
    public void loadData(Map<String, List> checkedMap) {
        selectResultView.loadData(checkedMap);

        revalidate();
    }

    public SelectResultView getSelectResultView() {
        return selectResultView;
    }
}
