/*
 * Shows a popup that lists one checkbox per item string in a scroll pane, with OK and Cancel
 * buttons underneath. Ticking or unticking a box calls actionPerformed, which enables OK only
 * while at least one box is ticked; setSelectItem applies the same rule after replacing the
 * selection. Both buttons hide the popup and pass their event, with action command "ok" or
 * "cancel", to the listeners registered here, which can then read getSelectElements. When the
 * viewport is resized, the box labels are shortened to fit, while each box's action command keeps
 * the full item text for matching and results.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * [文件描述：构建一个循环选择的弹出窗口]<br>
 */

public class CyclePopupMenu extends OPopupMenu implements ActionListener {

    //ui适配器
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private JScrollPane jScrollPane;
    /**
     * One box per item, in item order; a box's action command holds the full item text, while its
     * shown text may be a shortened copy.
     */
    private List<OCheckBox> checkBoxs;
    private JComponent container;
    private JComponent contentPane;
    /**
     * Receivers of the OK and Cancel events; add does not check for duplicates, so a listener
     * added twice is called twice.
     */
    private List<ActionListener> listeners;

    private Font txtFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
    private Color txtColor = adapterUtil.getGlobalColor("TEXT_DEEP_GRAY");
    private OButtonEx okBtn;
    private OButtonEx cancelBtn;

    /**
     * 构造函数
     * @param items 可选的item
     * @param selects 选中的item
     */
    public CyclePopupMenu(List<String> items, List<String> selects) {
        checkBoxs = new ArrayList<OCheckBox>();
        listeners = new ArrayList<ActionListener>();
        // initComponents fills checkBoxs, so both lists must exist before this call.
        initComponents(items, selects);
    }

    /**
     * 更新选中项
     * @param selects
     */
    public void setSelectItem(List<String> selects) {
        // Every box is unticked first, so items missing from selects end unticked; a null selects
        // unticks all boxes and disables OK.
        boolean selectState = false;
        for (OCheckBox box : checkBoxs) {
            box.setSelected(false);
            if ((selects != null) && (selects.contains(box.getActionCommand()))) {
                box.setSelected(true);
                selectState = true;
            }
        }
        // OK stays enabled only if at least one box ended ticked; setEnabled is called only when
        // the state actually changes.
        if ((!selectState) && (okBtn.isEnabled()))
            okBtn.setEnabled(false);
        else if ((selectState) && (!okBtn.isEnabled()))
            okBtn.setEnabled(true);
        contentPane.revalidate();
        contentPane.repaint();
    }

    /**
     * 初始化组件
     * @param items
     * @param selects
     */
    private void initComponents(List<String> items, List<String> selects) {
        int space = adapterUtil.getGlobalBaseSize("SPACING");
        int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

        container = new JComponent() {
        };
        // One full-width, right-aligned column: row 0 holds the scroll pane and row 1 the buttons,
        // with a SPACING gap between the rows.
        container.setLayout(new MigLayout("insets 0",
                "[100%!, right]", "[]" + space + "[]"));
        this.add(container);

        contentPane = new JComponent() {
        };
        contentPane.setLayout(new MigLayout("insets 0",
                "[100%!]", 0 + "[]" + 0));
        checkBoxs.clear();
        // An empty items list adds no boxes, and the list area is then only SPACING tall.
        for (String item : items) {
            OCheckBox checkBox = new OCheckBox(item);
            checkBox.setFocusable(false);
            checkBox.setFont(txtFont);
            checkBox.setForeground(txtColor);
            // The full item text is kept here because setSelectItem, getSelectElements and the
            // resize truncation all read it from the action command.
            checkBox.setActionCommand(item);
            // Each toggle reaches actionPerformed below, which keeps OK's enabled state in step.
            checkBox.addActionListener(this);
            if ((selects != null) && (selects.contains(item))) {
                checkBox.setSelected(true);
            } else
                checkBox.setSelected(false);

            // "span" puts each box on its own row at a fixed compHeight.
            contentPane.add(checkBox, "h " + compHeight + "!, w 100%, span");
            checkBoxs.add(checkBox);
        }

        jScrollPane = new JScrollPane(contentPane);
        jScrollPane.setOpaque(false);
        jScrollPane.getViewport().setOpaque(false);
        jScrollPane.setBorder(null);
        jScrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (!checkBoxs.isEmpty()) {
                    for (int i = 0; i < checkBoxs.size(); i++) {
                        OCheckBox checkBox = checkBoxs.get(i);
                        checkBox.setSize(jScrollPane.getViewport().getWidth(), checkBox.getHeight());
                        // The room for text is the box width minus the icon and its gap; for
                        // example, width 200, icon 16 and gap 4 leave 180 px.
                        int maxStrWidth = checkBox.getWidth() - checkBox.getIcon().getIconWidth() - checkBox.getIconTextGap();
                        // The text is cut from the action command rather than the current label,
                        // so widening the popup can bring back text cut earlier.
                        String text = OPaintTool.cutTextForWidth(checkBox.getActionCommand(), maxStrWidth, checkBox.getFontMetrics(checkBox.getFont()));
                        if (!text.equals(checkBox.getText())) {
                            checkBox.setText(text);
                        }
                    }
                    contentPane.setSize(new Dimension(jScrollPane.getViewport().getWidth(), contentPane.getHeight()));
                    contentPane.revalidate();
                }
            }
        });
        // Height is compHeight times the item count, capped at 7, plus SPACING, and "!" fixes it;
        // with 10 items, compHeight 24 and space 8 it is 24*7+8 = 176 px and the rest scrolls.
        container.add(jScrollPane, "cell 0 0, " +
                "w 100%, h " + (compHeight * ((checkBoxs.size() >= 7) ? 7 : checkBoxs.size()) + space) + "!");


        okBtn = new OButtonEx();
        okBtn.setText(adapterUtil.getGlobalString("Global_Button_Ok"));
        okBtn.setActionCommand("ok");
        okBtn.setFont(adapterUtil.getGlobalFont("SMALL_TIP_FONT"));
        // The minimum size is a third of the default width and two thirds of the default height.
        okBtn.setMinimumSize(new Dimension(okBtn.getDefaultSize().width / 3,
                okBtn.getDefaultSize().height * 2 / 3));
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The popup is hidden before the listeners run, so they see it closed.
                setVisible(false);
                fireActionEvent(e);
            }
        });
        // Both buttons share cell 0 1, so they sit side by side at the right of the row, OK before
        // Cancel.
        container.add(okBtn, "cell 0 1, gapright " + space);

        cancelBtn = new OButtonEx();
        cancelBtn.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
        cancelBtn.setActionCommand("cancel");
        cancelBtn.setFont(adapterUtil.getGlobalFont("SMALL_TIP_FONT"));
        cancelBtn.setMinimumSize(new Dimension(cancelBtn.getDefaultSize().width / 3,
                cancelBtn.getDefaultSize().height * 2 / 3));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                fireActionEvent(e);
            }
        });

        container.add(cancelBtn, "cell 0 1, gapright " + space);
    }

    public int getPopupMenuHeight() {
        int space = adapterUtil.getGlobalBaseSize("SPACING");
        // The result is the container's minimum height plus four SPACING units.
        return container.getMinimumSize().height + space * 4;
    }

    /**
     * 获取选中的项
     * @return
     */
    public List<String> getSelectElements() {
        // The texts come in checkBoxs order and are the full action commands, not the possibly
        // shortened labels.
        List<String> list = new ArrayList<String>();
        for (OCheckBox box : checkBoxs) {
            if (box.isSelected())
                list.add(box.getActionCommand());
        }
        return list;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /**
     * 删除actionlistener
     * @param l
     */
    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners)
            l.actionPerformed(e);
    }

    @Override
    public void menuSelectionChanged(boolean isIncluded) {
        super.menuSelectionChanged(isIncluded);
    }

    /**
     * Handles the checkbox toggles only; the buttons use their own listeners.
     */
    public void actionPerformed(ActionEvent e) {
        boolean selectState = false;
        if (checkBoxs != null) {
            for (OCheckBox checkBox : checkBoxs) {
                // The assignment records each box's state and breaks at the first ticked box, so
                // after the loop selectState is true exactly when some box is ticked.
                if (selectState = checkBox.isSelected())
                    break;
            }
        }
        // repaint runs only when OK's state changes.
        if ((!selectState) && (okBtn.isEnabled())) {
            okBtn.setEnabled(false);
            repaint();
        } else if ((selectState) && (!okBtn.isEnabled())) {
            okBtn.setEnabled(true);
            repaint();
        }
    }
}
