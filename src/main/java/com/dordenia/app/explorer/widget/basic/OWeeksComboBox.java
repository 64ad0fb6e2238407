/*
 * Read-only text field that shows the school weeks chosen for a lesson as compact text and opens a
 * popup of week checkboxes to edit them. The selection is held as an int array of 1-based week
 * numbers, together with the number of weeks in the term. parseText turns it into either a summary
 * for all, odd or even weeks, or a list of ranges. A click on the field or on its arrow button
 * shows the WeeksPopupMenu. The popup is built on first use and then refreshed from the current
 * selection each time it is shown. OK writes the list's selection back through setSelect; Cancel
 * only hides the popup.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Text entry, cutting and focus are turned off, so the selection can change only through setData
 * or the popup's OK button.
 */
public class OWeeksComboBox extends OTextFieldEx {
    private UIAdapterUtil adapter;

    private int space;

    private JButton arrowButton;

    private WeeksPopupMenu popupMenu;

    private Handler handler;

    /**
     * 1-based week numbers; each must lie between 1 and schoolWeekNum or parseText indexes out of
     * range.
     */
    private int[] selectedWeeks;

    /**
     * Number of weeks in the term; it sizes both the text mapping array and the popup's checkbox
     * list.
     */
    private int schoolWeekNum;

    public OWeeksComboBox(int[] selectedWeeks, int schoolWeekNum) {
        this.selectedWeeks = selectedWeeks;
        this.schoolWeekNum = schoolWeekNum;

        this.adapter = UIAdapterUtil.getInstance();

        // Base spacing unit from the UI adapter; popup height, button widths and gaps are
        // multiples of it.
        this.space = this.adapter.getGlobalBaseSize("SPACING");
        this.handler = new Handler();

        //initialize components
        this.setLayout(this.handler);
        // Handler is both the layout manager that places the arrow button and the listener for
        // clicks and the popup command.
        this.setEditable(false);
        this.setIcon(false);
        this.setCut(false);
        this.setReadOnly(true);
        this.setFocusable(false);

        this.arrowButton = new OInnerButton();
        // Handler.actionPerformed reacts only to the "popup" command.
        this.arrowButton.setActionCommand("popup");
        this.arrowButton.addActionListener(this.handler);
        this.arrowButton.setFocusable(false);

        //add listeners
        this.addMouseListener(this.handler);

        //add components
        this.add(this.arrowButton);

        //update content
        this.setText(this.parseText(selectedWeeks));
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getData() {
        return this.selectedWeeks;
    }

    /**
     * Replaces the selection and the week count together, because parseText needs the count to be
     * current for the data. An open popup is not updated until it is shown again.
     */
    public void setData(int[] data, int schoolWeekNum) {
        this.selectedWeeks = data;
        this.schoolWeekNum = schoolWeekNum;

        this.setText(this.parseText(data));
    }

    public int getSchoolWeekNum() {
        return this.schoolWeekNum;
    }

    public void setSchoolWeekNum(int schoolWeekNum) {
        this.schoolWeekNum = schoolWeekNum;
    }

    /**
     * Marks each selected week in a 0-based array, then scans it once, tracking runs of
     * consecutive weeks and whether the pattern is all, odd or even. Example with 6 weeks and
     * {1,2,3,5}: marks [1,1,1,0,1,0]; week 2 rules out odd, week 1 rules out even, so the text is
     * "1-3,5".
     */
    private String parseText(int[] selects) {
        StringBuilder text = new StringBuilder();

        // Java zero-fills this array, so unselected weeks read as 0.
        int[] weeks = new int[this.schoolWeekNum];
        for (int i = 0; i < selects.length; i++) {
            // A week of 0 or above schoolWeekNum throws ArrayIndexOutOfBoundsException here.
            weeks[selects[i] - 1] = 1;
        }

        boolean all = true;
        boolean odd = true;
        boolean even = true;
        int begin = -1;
        int end = -1;

        for (int i = 0; i < weeks.length; i++) {
            int value = weeks[i];
            if (all && value <= 0) {
                all = false;
            }

            // Odd holds only while every even index (weeks 1, 3, 5 …) is set and every odd index
            // is clear; the even check below is the mirror image.
            if (odd && ((i % 2 == 0 && value <= 0) || (i % 2 != 0 && value > 0))) {
                odd = false;
            }

            if (even && ((i % 2 == 0 && value > 0) || (i % 2 != 0 && value <= 0))) {
                even = false;
            }

            // A clear week closes the current run; jointText ignores the call when no run is open
            // (begin is -1).
            if (value <= 0) {
                this.jointText(text, begin, end);
                begin = -1;
                end = -1;
            } else {
                if (begin < 0) {
                    begin = (i + 1);
                }
                end = (i + 1);

                // A run that reaches the last week would otherwise never be closed, so it is
                // flushed here.
                if (i == weeks.length - 1) {
                    this.jointText(text, begin, end);
                }
            }
        }

        // The all/odd/even summaries take priority over the range text and are formatted with the
        // total week count. With zero weeks all three stay true, so the all-weeks text is
        // returned.
        if (all) {
            return String.format(this.adapter.getLocalString("LessonWeeks_Info_WeeksAll"), this.schoolWeekNum);
        } else if (odd) {
            return String.format(this.adapter.getLocalString("LessonWeeks_Info_WeeksOdd"), this.schoolWeekNum);
        } else if (even) {
            return String.format(this.adapter.getLocalString("LessonWeeks_Info_WeeksEven"), this.schoolWeekNum);
        }

        return text.toString();
    }

    /**
     * Appends one run as "n" or "a-b", with a comma in front unless it is the first; an invalid
     * run (start ≤ 0 or end < start) adds nothing.
     */
    private void jointText(StringBuilder text, int start, int end) {
        if (start > 0 && end >= start) {
            if (start == end) {
                if (text.length() > 0) {
                    text.append(",").append(start);
                } else {
                    text.append(start);
                }
            } else {
                if (text.length() > 0) {
                    text.append(",").append(start).append("-").append(end);
                } else {
                    text.append(start).append("-").append(end);
                }
            }
        }
    }

    /**
     * Week numbers 1..schoolWeekNum, so list index i holds week i+1.
     */
    private Integer[] createListItems() {
        Integer[] listData = new Integer[this.schoolWeekNum];
        for (int i = 0; i < listData.length; i++) {
            listData[i] = i + 1;
        }

        return listData;
    }

    /**
     * Called when OK is pressed; updates both the stored selection and the displayed text.
     */
    private void setSelect(int[] select) {
        this.selectedWeeks = select;
        this.setText(this.parseText(select));
    }

    /**
     * The first call builds the popup and shows it just below this field. Later calls move the
     * existing popup under its invoker in screen coordinates, reload the checkboxes from
     * selectedWeeks and make it visible again.
     */
    private void showPopupMenu() {
        if (this.popupMenu == null) {
            this.popupMenu = new WeeksPopupMenu();

            // Full field width, and a fixed height of 50 spacing units.
            this.popupMenu.setPopupSize(this.getWidth(), this.space * 50);
            this.popupMenu.show(this, 0, this.getHeight());

        } else {
            Point p = new Point(0, this.getHeight());
            SwingUtilities.convertPointToScreen(p, this.popupMenu.getInvoker());
            this.popupMenu.setLocation(p);
            this.popupMenu.reflesh();
            this.popupMenu.setVisible(true);
        }
    }

    /**
     * Borderless, non-opaque button whose only drawing is a down arrow filling its bounds.
     */
    class OInnerButton extends JButton {
        public OInnerButton() {
            this.setOpaque(false);
            this.setMargin(new Insets(0, 0, 0, 0));
            this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }

        public void paintComponent(Graphics g) {
            OriPainter.drawDownArrow(g, this.getBounds(),
                    OWeeksComboBox.this.adapter.getGlobalColor("DEEP_BLUE"),
                    OWeeksComboBox.this.adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
        }
    }

    /**
     * Layout part: only OInnerButton children are positioned and the rest are ignored. Mouse part:
     * any click on the field opens the popup.
     */
    class Handler extends MouseAdapter implements LayoutManager, ActionListener {
        public void addLayoutComponent(String name, Component comp) {
            return;
        }

        public void removeLayoutComponent(Component comp) {
            return;
        }

        public Dimension preferredLayoutSize(Container parent) {
            return this.minimumLayoutSize(parent);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return null;
        }

        /**
         * Places the arrow as a square inset 5 px from the top, right and bottom of the field.
         * Example: a field 120×30 gives size 20 at x 95, y 5.
         */
        public void layoutContainer(Container parent) {
            Component[] components = parent.getComponents();
            for (Component component : components) {
                if (component instanceof OInnerButton) {
                    Rectangle rect = OWeeksComboBox.this.getBounds();

                    int size = rect.height - 10;
                    int x = rect.width - size - 5;
                    int y = 5;

                    component.setBounds(x, y, size, size);
                }
            }
        }

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("popup".equals(cmd)) {
                OWeeksComboBox.this.showPopupMenu();
            }
        }

        public void mouseClicked(MouseEvent e) {
            OWeeksComboBox.this.showPopupMenu();
        }
    }

    /**
     * Holds a scrollable checkbox list of the weeks, with all, odd and even shortcuts on the left
     * of the footer and OK/Cancel on the right. Picking weeks changes only the list until OK is
     * pressed.
     */
    public class WeeksPopupMenu extends OPopupMenu implements ActionListener, ListSelectionListener {
        private OHref selectAll;

        private OHref selectOdd;

        private OHref selectEven;

        private OButtonEx okBtn;

        private OButtonEx cancelBtn;

        private OCheckBoxList checkBoxList;

        private JScrollPane jScrollPane;

        public WeeksPopupMenu() {
            super();

            this.setLayout(new BorderLayout());
            this.init();
        }

        private void init() {
            // Reads schoolWeekNum only here, so the number of items is fixed when the popup is
            // first built.
            this.checkBoxList = new OCheckBoxList(OWeeksComboBox.this.createListItems());
            this.checkBoxList.setTextFormat(OWeeksComboBox.this.adapter.getLocalString("LessonWeeks_Info_WeekItemTip"));
            // The list is given 0-based positions, converted from the 1-based week numbers.
            this.checkBoxList.setSelect(this.handleSelect(OWeeksComboBox.this.selectedWeeks));
            this.checkBoxList.addListSelectionListener(this);

            this.jScrollPane = new JScrollPane();
            this.jScrollPane.setBorder(null);
            this.jScrollPane.setViewportView(this.checkBoxList);
            this.jScrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL, Color.GRAY));

            this.okBtn = new OButtonEx();

            // Buttons are two thirds of OButtonEx's default height; integer division truncates,
            // e.g. 31 → 10 → 20.
            int btnH = 2 * (this.okBtn.getDefaultSize().height / 3);
            int btnW = OWeeksComboBox.this.space * 10;

            this.okBtn.setText(OWeeksComboBox.this.adapter.getGlobalString("Global_Button_Ok"));
            this.okBtn.setPreferredSize(new Dimension(btnW, btnH));
            this.okBtn.addActionListener(this);
            this.okBtn.setActionCommand("ok");

            this.cancelBtn = new OButtonEx();
            this.cancelBtn.setText(OWeeksComboBox.this.adapter.getGlobalString("Global_Button_Cancel"));
            this.cancelBtn.setPreferredSize(new Dimension(btnW, btnH));
            this.cancelBtn.addActionListener(this);
            this.cancelBtn.setActionCommand("cancel");

            this.selectAll = new OHref(OWeeksComboBox.this.adapter.getLocalString("LessonWeeks_Info_WeekBtnAll"));
            this.selectAll.setShowLine(false);
            this.selectAll.setPreferredSize(new Dimension(OWeeksComboBox.this.space * 8, btnH));
            this.selectAll.addActionListener(this);
            this.selectAll.setActionCommand("selectall");

            this.selectOdd = new OHref(OWeeksComboBox.this.adapter.getLocalString("LessonWeeks_Info_WeekBtnOdd"));
            this.selectOdd.setShowLine(false);
            this.selectOdd.setPreferredSize(new Dimension(OWeeksComboBox.this.space * 8, btnH));
            this.selectOdd.addActionListener(this);
            this.selectOdd.setActionCommand("selectodd");

            this.selectEven = new OHref(OWeeksComboBox.this.adapter.getLocalString("LessonWeeks_Info_WeekBtnEven"));
            this.selectEven.setShowLine(false);
            this.selectEven.setPreferredSize(new Dimension(OWeeksComboBox.this.space * 8, btnH));
            this.selectEven.addActionListener(this);
            this.selectEven.setActionCommand("selecteven");

            //add components
            this.add(this.jScrollPane, BorderLayout.CENTER);

            // Column 0 grows to hold the three shortcut links and column 1 holds OK and Cancel
            // aligned right, all in one centered row.
            JPanel container = new JPanel(new MigLayout("insets", "[grow][grow]", "[center]"));
            container.setBackground(Color.WHITE);

            container.add(this.selectAll, "cell 0 0,gapleft" + OWeeksComboBox.this.space);
            container.add(this.selectOdd, "cell 0 0,gapleft" + OWeeksComboBox.this.space);
            container.add(this.selectEven, "cell 0 0,gapleft" + OWeeksComboBox.this.space);
            container.add(this.okBtn, "cell 1 0,right,gapright" + OWeeksComboBox.this.space);
            container.add(this.cancelBtn, "cell 1 0,right,gapright" + OWeeksComboBox.this.space);

            // The width of 10 is left to BorderLayout.SOUTH, which stretches it; only the height
            // (button height plus 4 spacing units) matters.
            container.setPreferredSize(new Dimension(10, this.okBtn.getPreferredSize().height + OWeeksComboBox.this.space * 4));

            this.add(container, BorderLayout.SOUTH);
        }

        /**
         * Discards any unconfirmed ticks by reloading the committed selection, so reopening after
         * Cancel shows the last accepted weeks.
         */
        public void reflesh() {
            this.checkBoxList.setSelect(this.handleSelect(OWeeksComboBox.this.selectedWeeks));
            this.revalidate();
            this.repaint();
        }

        /**
         * Converts week numbers to list positions by subtracting 1, e.g. {2,4} → {1,3}.
         */
        public int[] handleSelect(int[] select) {
            int[] ret = new int[select.length];

            for (int i = 0; i < ret.length; i++) {
                ret[i] = select[i] - 1;
            }

            return ret;
        }

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();

            if ("selectall".equals(command)) {
                this.checkBoxList.selectAll(true);
                this.repaint();
            } else if ("selectodd".equals(command)) {
                this.checkBoxList.selectOdd();
                this.repaint();
            } else if ("selecteven".equals(command)) {
                this.checkBoxList.selectEven();
                this.repaint();
            } else if ("ok".equals(command)) {
                // Commits the list's selection to the field, which re-renders the text, then hides
                // the popup.
                OWeeksComboBox.this.setSelect(this.checkBoxList.getSelects());
                this.setVisible(false);
            } else if ("cancel".equals(command)) {
                this.setVisible(false);
            }
        }

        /**
         * OK is enabled only while at least one week is ticked, so an empty selection cannot be
         * committed. The isEnabled checks skip the toggle and repaint when the state already
         * matches.
         */
        public void valueChanged(ListSelectionEvent e) {
            Object source = e.getSource();

            if (source instanceof OCheckBoxList) {
                OCheckBoxList cbList = (OCheckBoxList) source;

                int[] indexArr = cbList.getSelectedIndices();

                if (indexArr != null && indexArr.length > 0) {
                    if (!this.okBtn.isEnabled()) {
                        this.okBtn.setEnabled(true);
                        this.repaint();
                    }
                } else {
                    if (this.okBtn.isEnabled()) {
                        this.okBtn.setEnabled(false);
                        this.repaint();
                    }
                }
            }
        }
    }
}
