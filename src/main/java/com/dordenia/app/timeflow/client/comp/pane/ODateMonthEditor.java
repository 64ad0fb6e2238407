/*
 * Shows one month in a read-only text field, formatted with a localized pattern, and lets the user
 * pick another month from a year and month popup. The field `time` is the shared state:
 * `updateText` writes it, `getStartDate`, `getEndDate` and `getDateDesc` derive their results from
 * it, and each popup is seeded from it. One `Handler` instance is the field's layout manager,
 * which positions the arrow button, and its mouse listener, which opens the popup on a click.
 * Pressing OK in the popup calls back into `updateText`, so the text and `time` change together.
 */
package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.app.explorer.widget.basic.OTextFieldEx;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Read-only field that shows one month and picks it from a year/month popup. The start and end
 * dates cover that whole month.
 */
@SuppressWarnings("serial")
public class ODateMonthEditor extends OTextFieldEx {
    private UIAdapterUtil adapter;
    private int space;

    private SimpleDateFormat sdf;
    /**
     * Holds whichever day was passed in through the constructor or `refreshData`, not normalized
     * to the first. After an OK in the popup it holds the first of the chosen month, with the time
     * of day kept.
     */
    private Date time;
    /**
     * Stays null until the first click and is replaced on every later click.
     */
    private TimePopupMenu timePopup;
    private JButton arrowButton;
    private Handler handler;

    public ODateMonthEditor(Date date) {
        init(date);
    }

    private void init(Date date) {
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        // The display pattern comes from a localized resource string.
        sdf = new SimpleDateFormat(
            adapter.getLocalString("TimeFlow_Report_SelectScope_Format2"));
        // `sdf` must be assigned before this call because `updateText` formats with it. A null
        // date fails here.
        updateText(date);

        // The same `Handler` is used as the layout manager, as the arrow button's action listener
        // and as the field's mouse listener.
        handler = new Handler();
        setLayout(handler);

        // The field stays non-editable because mouseClicked opens the popup only when it is not
        // editable.
        setEditable(false);
        setReadOnly(true);
        setFocusable(false);

        arrowButton = new OInnerButton();
        arrowButton.setActionCommand("popup");
        arrowButton.setFocusable(false);
        // The button is added after the layout is set, so `Handler.layoutContainer` positions it.
        add(arrowButton);

        arrowButton.addActionListener(handler);
        addMouseListener(handler);
    }

    /**
     * Changes the shown month from outside without going through the popup. The same non-null rule
     * as in `updateText` applies.
     */
    public void refreshData(Date date) {
        updateText(date);
    }

    /**
     * The date must not be null, because it is formatted straight away.
     */
    private void updateText(Date date) {
        time = date;
        setText(sdf.format(date));
        this.revalidate();
        this.repaint();
    }

    /**
     * Delegates to `TimeFlowUtils` with the stored `time`, so any day of a month gives that
     * month's start.
     */
    public Date getStartDate() {
        return TimeFlowUtils.getFirstDayOfMonth(time);
    }

    public Date getEndDate() {
        return TimeFlowUtils.getLastDayOfMonth(time);
    }

    /**
     * A stored date in March gives 2 from `Calendar`, so this returns 3.
     */
    public int getDateDesc() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // Calendar.MONTH is zero-based, so this returns 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * With a width of 200, a button width of 20 and a spacing of 5, the text must fit in 165
     * pixels.
     */
    public String cutString(String text){
        // The text is fitted to the width left after the arrow button and three spacing units.
        return OPaintTool.fetchReadStringInArea(text, this.getWidth() - this.arrowButton.getWidth() - space * 3, this.getFontMetrics(this.getFont()));
    }

    /**
     * Acts as the layout manager, placing only the arrow button. It supplies no size of its own.
     */
    class Handler extends MouseAdapter implements LayoutManager, ActionListener {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return minimumLayoutSize(parent);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return null;
        }

        @Override
        public void layoutContainer(Container parent) {
            // Only `OInnerButton` children are positioned. Any other child keeps whatever bounds
            // it already has.
            Component[] components = parent.getComponents();
            for (Component component : components) {
                if (component instanceof OInnerButton) {
                    // The layout is installed on the editor itself, so only the editor's width and
                    // height matter here, not its position in its parent.
                    Rectangle rect = ODateMonthEditor.this.getBounds();
                    // The button is a square inset 5px from the top and right. A height of 30
                    // gives a size of 20 at x = width - 25.
                    int size = rect.height - 10;
                    int x = rect.width - size - 5;
                    int y = 5;
                    component.setBounds(x, y, size, size);
                }
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {

        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Clicks are ignored while disabled and for the right mouse button.
            if (!ODateMonthEditor.this.isEnabled() || e.isMetaDown()) {
                return;
            }

            //当用户不是直接编辑输入框的状态时
            if (!ODateMonthEditor.this.isEditable()) {
                // The popup is created lazily on the first click.
                if (null == timePopup) {
                    timePopup = new TimePopupMenu();
                    // The size scales with the global spacing: a spacing of 5 gives a popup 150
                    // wide and 250 high.
                    timePopup.setPopupSize(space * 30, space * 50);
                    timePopup.setSelection(time);
                    // Anchored at the field's left edge, directly below it.
                    timePopup.show(ODateMonthEditor.this, 0,
                        ODateMonthEditor.this.getHeight());
                } else {
                    // Every click builds a new popup and hides the old one, so the lists always
                    // start from the current month.
                    timePopup.setVisible(false);
                    timePopup = new TimePopupMenu();
                    timePopup.setPopupSize(space * 30, space * 50);
                    timePopup.setSelection(time);
                    timePopup.show(ODateMonthEditor.this, 0,
                        ODateMonthEditor.this.getHeight());
                }
            }
        }
    }

    /**
     * Transparent and without margin or border, so only the painted arrow shows. The layout finds
     * it by this type.
     */
    class OInnerButton extends JButton {
        public OInnerButton() {
            this.setOpaque(false);
            this.setMargin(new Insets(0, 0, 0, 0));
            this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }

        @Override
        public void paintComponent(Graphics g) {
            // Fills the button's full area with the arrow in the global deep-blue color.
            OriPainter.drawDownArrow(g, new Rectangle(0, 0, this.getWidth(), this.getHeight()),adapter.getGlobalColor("DEEP_BLUE"),adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
        }
    }

    /**
     * Two single-selection lists for year and month, with OK and Cancel buttons. OK writes the
     * chosen month back through the outer `updateText`.
     */
    class TimePopupMenu extends OPopupMenu implements ActionListener {
        private JLabel yearLabel;
        private JLabel monthLabel;

        private JList yearList;
        private JList monthList;

        private OButtonEx btnYes;
        private OButtonEx btnNo;

        /**
         * After `setSelection` this holds the calendar year. After OK it holds the selected list
         * value.
         */
        private Integer yFields;
        /**
         * Holds the zero-based month after `setSelection` but the list value 1 to 12 after OK.
         */
        private Integer mFields;

        // 开始年份和结束年份
        private int startYear = 1970;
        /**
         * The array length is `endYear - startYear`, so the list runs from 1970 to 2049, which is
         * 80 entries, and `endYear` itself is excluded.
         */
        private int endYear = 2050;

        public TimePopupMenu() {
            // Two equal columns. The rows are labels, lists and buttons, with a gap of one spacing
            // unit before the button row.
            this.setLayout(new MigLayout("insets 0",
                "[50%][50%,grow]", "[][]" + space + "[]"));
            init();
        }

        private void init() {
            Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
            yearLabel = new JLabel(adapter.getLocalString("TimeFlow_View_Label_Year"));
            yearLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
            monthLabel = new JLabel(adapter.getLocalString("TimeFlow_View_Label_Month"));
            monthLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

            btnYes = new OButtonEx();
            btnYes.setText(adapter.getGlobalString("Global_Button_Ok"));
            btnYes.setActionCommand("YES");
            btnYes.setFont(font);
            // Each button's minimum is half the default width and two thirds of the default
            // height.
            btnYes.setMinimumSize(new Dimension(btnYes.getDefaultSize().width / 2,
                btnYes.getDefaultSize().height * 2 / 3));
            btnYes.addActionListener(this);

            btnNo = new OButtonEx();
            btnNo.setText(adapter.getGlobalString("Global_Button_Cancel"));
            btnNo.setActionCommand("NO");
            btnNo.setFont(font);
            btnNo.setMinimumSize(new Dimension(btnNo.getDefaultSize().width / 2,
                btnNo.getDefaultSize().height * 2 / 3));
            btnNo.addActionListener(this);

            // Index i holds `startYear + i`, which is why `setSelection` converts a year to an
            // index by subtracting `startYear`.
            Integer[] yearArr = new Integer[endYear - startYear];
            for (int i = 0; i < yearArr.length; i++) {
                yearArr[i] = startYear + i;
            }
            Integer[] monthArr = new Integer[12];
            for (int j = 0; j < monthArr.length; j++) {
                monthArr[j] = j + 1;
            }

            // One renderer is shared by both lists so their values are centered the same way.
            DefaultListCellRenderer renderer = new DefaultListCellRenderer();
            renderer.setHorizontalAlignment(SwingConstants.CENTER);

            yearList = new JList(yearArr);
            yearList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            yearList.setFont(font);
            yearList.setBorder(null);
            yearList.setCellRenderer(renderer);

            monthList = new JList(monthArr);
            monthList.setFont(font);
            monthList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            monthList.setBorder(null);
            monthList.setCellRenderer(renderer);


            JScrollPane yearScrollPane = new JScrollPane(yearList);
            yearScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            // Both scroll panes get gray scroll bars and no border.
            yearScrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL, Color.GRAY));
            yearScrollPane.setBorder(null);
            JScrollPane monthScrollPane = new JScrollPane(monthList);
            monthScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            monthScrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL, Color.GRAY));
            monthScrollPane.setBorder(null);

            this.add(yearLabel, "cell 0 0,center");
            this.add(monthLabel, "cell 1 0,center");
            this.add(yearScrollPane, "cell 0 1,grow");
            this.add(monthScrollPane, "cell 1 1,grow");

            this.add(btnYes, "cell 0 2,center");
            this.add(btnNo, "cell 1 2,center");
        }

        public void setSelection(Date time) {
            // A null time leaves both lists without a selection, and OK then leaves the field
            // unchanged.
            if (time != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                yFields = calendar.get(Calendar.YEAR);
                // MONTH is zero-based, which matches the list index. A year outside the list range
                // has no matching index.
                mFields = calendar.get(Calendar.MONTH);

                // For example, 2024 gives index 54, which is selected and scrolled into view.
                yearList.setSelectedIndex(yFields - startYear);
                yearList.ensureIndexIsVisible(yFields - startYear);
                // The zero-based `Calendar` month lines up with the list index, so March is index
                // 2, which shows the value 3.
                monthList.setSelectedIndex(mFields);
                monthList.ensureIndexIsVisible(mFields);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("YES".equals(cmd)) {
                // The lists are built in the constructor, so both are non-null by the time a
                // button can fire.
                if (null != yearList && null != monthList) {
                    Object yearValue = yearList.getSelectedValue();
                    Object monthValue = monthList.getSelectedValue();
                    // The text is updated only when both a year and a month are selected. The
                    // popup closes either way.
                    if (null != yearValue && yearValue instanceof Integer && null != monthValue && monthValue instanceof Integer) {
                        yFields = (Integer) yearValue;
                        mFields = (Integer) monthValue;
                        Calendar calendar = Calendar.getInstance();
                        // The list holds 1 to 12, so it is shifted back to zero-based. The day is
                        // fixed to the first, and the time of day is kept.
                        calendar.set(yFields, mFields - 1, 1);

                        // This replaces the outer `time` and redraws the field. No listener is
                        // notified, so callers read the new month through `getStartDate` or
                        // `getEndDate`.
                        updateText(calendar.getTime());
                    }
                }
                // Closes the popup whether or not a full selection was made.
                this.setVisible(false);
            } else if ("NO".equals(cmd)) {
                this.setVisible(false);
            }
        }
    }
}
