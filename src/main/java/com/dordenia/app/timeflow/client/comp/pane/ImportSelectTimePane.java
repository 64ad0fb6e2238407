/*
 * Builds a white panel for choosing the time range of an import: a start and an end date editor,
 * and below them seven quick-choice labels laid out three per row. The panel listens to both
 * editors and to every label. Editing a date keeps start no later than end and unchecks all quick
 * choices. Clicking a label unchecks the others and either fills both editors from getStartQuick
 * and getEndQuick or, for the All choice, empties and disables them. updateModel then copies the
 * outcome into an ImportModel, with null dates when All is checked.
 */
package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.framework.widget.basic.OptionLabel;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateEditor;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ImportSelectTimePane extends JPanel implements BlockSelectionListener, ActionListener {

    /**
     * Shared source of sizes, fonts, colors and localized strings; space is the base spacing unit
     * that layout gaps are multiplied from.
     */
    private UIAdapterUtil adapter;
    private int           space;

    private DateEditor startDate;
    private DateEditor endDate;

    /**
     * Label built for QuickItem.All; set by createOptionItem and used by updateModel and
     * actionPerformed to tell the All choice apart from the date-filling ones.
     */
    private OptionLabel      selectAll;

    /**
     * Labels in getAllQuick order; each label's name is its enum constant name, which getQuickItem
     * maps back to the constant.
     */
    private List<OptionLabel> optionItems;

    public ImportSelectTimePane(){
        setBackground(Color.WHITE);
        adapter = UIAdapterUtil.getInstance();
        // Read before createComps because every layout constraint there is built from this spacing
        // value.
        space = adapter.getGlobalBaseSize("SPACING");
        createComps();
    }

    private void createComps() {
        // One growing column with a margin of four spacing units on each side; children are placed
        // by explicit cell row index.
        setLayout(new MigLayout("insets 0", space * 4 + "[grow]" + space * 4, "[]"));
        int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        Font contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        JLabel selectTimeScopeTip = new JLabel(
            adapter.getLocalString("TimeFlow_Report_Tip_SelectScope"));
        selectTimeScopeTip.setFont(contentFont);

        startDate = new DateEditor();
        // Both defaults come from this one instant, so start and end fall in the same month.
        Date current = new Date();
        String startDateStr = dateToString(TimeFlowUtils.getFirstDayOfMonth(current));
        startDate.setValue(startDateStr);

        JSeparator line = new JSeparator(JSeparator.HORIZONTAL);
        line.setPreferredSize(new Dimension(10, 1));
        line.setForeground(Color.BLACK);

        endDate = new DateEditor();
        String endDateStr = dateToString(TimeFlowUtils.getLastDayOfMonth(current));
        endDate.setValue(endDateStr);

        JLabel selectQuickSelectTip = new JLabel(
            adapter.getLocalString("TimeFlow_Report_Tip_SelectQuick"));
        selectQuickSelectTip.setFont(contentFont);

        optionItems = createOptionItem();

        add(selectTimeScopeTip, "cell 0 0,grow,gaptop " + space * 4 + ",h " + compHeight + "!");
        // Start and end each get at least 30% of the width, with the separator growing between
        // them and 10-pixel gaps.
        JPanel subPane = new JPanel(new MigLayout("insets 0", "[30%,grow]10[grow]10[30%,grow]", "[grow]"));
        subPane.setBackground(Color.WHITE);
        subPane.add(startDate, "cell 0 0,grow");
        subPane.add(line, "cell 1 0,growx");
        subPane.add(endDate, "cell 2 0,grow");
        add(subPane, "cell 0 1,grow,gaptop " + space * 2 + ",h " + compHeight + "!");
        add(selectQuickSelectTip, "cell 0 2,grow,gaptop " + (compHeight) + ",h " + compHeight
                                  + "!");
        // Rows 0 to 2 hold the two tips and the editors, so ++row puts the first option row at 3.
        // num is the column within the current row panel.
        int row = 2;
        int num = 0;
        JPanel subPane1 = null;
        for (int i = 0; i < optionItems.size(); i++) {
            if (subPane1 == null) {
                subPane1 = new JPanel(new MigLayout("insets 0", space * 3
                                                                + "[33%,grow][33%,grow][33%,grow]"
                                                                + space * 3, "[grow]"));
                subPane1.setBackground(Color.WHITE);
                add(subPane1, "cell 0 " + (++row) + ",grow,gaptop " + space * 2 + ",h "
                              + compHeight + "!");
            }
            subPane1.add(optionItems.get(i), "cell " + num + " 0,growy,center");
            // After the third column the row panel is dropped so the next item starts a new one;
            // with seven items rows 3 and 4 hold three labels each and row 5 holds only All in
            // column 0.
            if (++num > 2) {
                subPane1 = null;
                num = 0;
            }
        }

        // Listeners are added only after the default values are set, so those setValue calls reach
        // no handler in this class.
        startDate.addDateTimeSelectListener(this);
        endDate.addDateTimeSelectListener(this);
        for (OptionLabel item : optionItems) {
            item.addActionListener(this);
        }
    }

    /**
     * Builds one label per QuickItem with a minimum width of twenty spacing units and the label's
     * own minimum height, and records the All label in selectAll.
     */
    private List<OptionLabel> createOptionItem() {
        List<OptionLabel> result = new ArrayList<OptionLabel>();
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
        List<QuickItem> items = getAllQuick();
        for (QuickItem qi : items) {
            OptionLabel it = new OptionLabel(OptionLabel.BorderType.SmallRoundRectangle);
            it.setName(qi.toString());
            it.setText(getQuickItemName(qi));
            it.setFont(font);
            it.setMinimumSize(new Dimension(space * 20, it.getMinimumSize().height));
            it.setForeground(adapter.getGlobalColor("DEEP_BLUE"));

            if(qi.equals(QuickItem.All)){
                selectAll = it;
            }
            result.add(it);
        }

        return result;
    }

    /**
     * When All is checked the select-all flag is set and both dates are cleared; otherwise the
     * editor values are cast to Date and passed as they are.
     */
    public void updateModel(ImportModel model) {
        if(selectAll.isCheck()){
            model.setSelectAll(true);
            model.setStart(null);
            model.setEnd(null);
        }else{
            model.setStart((Date) startDate.getValue());
            model.setEnd((Date) endDate.getValue());
        }
    }

    public static String dateToString(Date dt) {
        // Formats in the default time zone; this string form is what the panel hands to
        // DateEditor.setValue for defaults and range corrections.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    /**
     * Only unchecks labels; the editors' enabled state is left unchanged.
     */
    public void clearOptionCheck() {
        for (OptionLabel item : optionItems) {
            item.setCheck(false);
        }
        this.revalidate();
        this.repaint();
    }

    public enum QuickItem {
                           ThisWeek, ThisMonth, ThisYear, LastWeek, LastMonth, LastYear, All
    };

    /**
     * This order fixes the label order and grid placement, which puts All last and alone on its
     * row.
     */
    public List<QuickItem> getAllQuick() {
        List<QuickItem> list = new ArrayList<QuickItem>();
        list.add(QuickItem.ThisWeek);
        list.add(QuickItem.ThisMonth);
        list.add(QuickItem.ThisYear);
        list.add(QuickItem.LastWeek);
        list.add(QuickItem.LastMonth);
        list.add(QuickItem.LastYear);
        list.add(QuickItem.All);
        return list;
    }

    /**
     * Returns the localized caption for a choice, or an empty string for null.
     */
    public String getQuickItemName(QuickItem quickItem) {
        if (quickItem != null) {
            switch (quickItem) {
                case ThisWeek:
                    return adapter.getLocalString("TimeFlow_Report_QuickItem_ThisWeek");
                case ThisMonth:
                    return adapter.getLocalString("TimeFlow_Report_QuickItem_ThisMonth");
                case ThisYear:
                    return adapter.getLocalString("TimeFlow_Report_QuickItem_ThisYear");
                case LastWeek:
                    return adapter.getLocalString("TimeFlow_Report_QuickItem_LastWeek");
                case LastMonth:
                    return adapter.getLocalString("TimeFlow_Report_QuickItem_LastMonth");
                case LastYear:
                    return adapter.getLocalString("TimeFlow_Report_QuickItem_LastYear");
                case All:
                    return adapter.getLocalString("TimeFlow_Report_QuickItem_All");
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Returns null when the name matches no constant.
     */
    public QuickItem getQuickItem(String name) {
        if (QuickItem.ThisWeek.toString().equals(name)) {
            return QuickItem.ThisWeek;
        } else if (QuickItem.ThisMonth.toString().equals(name)) {
            return QuickItem.ThisMonth;
        } else if (QuickItem.ThisYear.toString().equals(name)) {
            return QuickItem.ThisYear;
        } else if (QuickItem.LastWeek.toString().equals(name)) {
            return QuickItem.LastWeek;
        } else if (QuickItem.LastMonth.toString().equals(name)) {
            return QuickItem.LastMonth;
        } else if (QuickItem.LastYear.toString().equals(name)) {
            return QuickItem.LastYear;
        } else if (QuickItem.All.toString().equals(name)) {
            return QuickItem.All;
        }
        return null;
    }

    /**
     * Starts from the current moment and changes only date fields, so the returned start keeps the
     * current time of day; returns null for All or null.
     */
    public Date getStartQuick(QuickItem item) {
        Calendar calendar = Calendar.getInstance();
        // Weeks run Monday to Sunday: Sunday is mapped to 8 so its Monday is six days back, while
        // Wednesday (4) gives diff -2, two days back.
        if (QuickItem.ThisWeek == item) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);//获得当前日期是一个星期的第几天  
            dayOfWeek = (dayOfWeek == Calendar.SUNDAY) ? 1 + 7 : dayOfWeek;//若是周日，处理下  
            int diff = 2 - dayOfWeek;//与周一的差  
            calendar.add(Calendar.DAY_OF_MONTH, diff);
            return calendar.getTime();
        } else if (QuickItem.ThisMonth == item) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTime();
        } else if (QuickItem.ThisYear == item) {
            // Both fields are applied when getTime recomputes, giving January 1 of the current
            // year.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            return calendar.getTime();
        } else if (QuickItem.LastWeek == item) {
            // Stepping back seven days first, then applying the Monday rule, gives the Monday of
            // the previous week.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);//获得当前日期是一个星期的第几天  
            dayOfWeek = (dayOfWeek == Calendar.SUNDAY) ? 1 + 7 : dayOfWeek;//若是周日，处理下  
            int diff = 2 - dayOfWeek;//与周一的差  
            calendar.add(Calendar.DAY_OF_MONTH, diff);
            return calendar.getTime();
        } else if (QuickItem.LastMonth == item) {
            // Setting the day to 1 before subtracting a month yields the first of the previous
            // month; in January this rolls to December of the previous year.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            return calendar.getTime();
        } else if (QuickItem.LastYear == item) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.YEAR, -1);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            return calendar.getTime();
        }
        return null;
    }

    /**
     * Mirror of getStartQuick for range ends, again keeping the current time of day except for
     * ThisMonth, which is delegated.
     */
    public Date getEndQuick(QuickItem item) {
        Calendar calendar = Calendar.getInstance();
        if (QuickItem.ThisWeek == item) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);//获得当前日期是一个星期的第几天  
            dayOfWeek = (dayOfWeek == Calendar.SUNDAY) ? 1 + 7 : dayOfWeek;//若是周日，处理下  
            // Counts forward to Sunday: Wednesday (4) adds 4 days, and Sunday (8) adds 0, staying
            // on today.
            int diff = 8 - dayOfWeek;//与周日的差  
            calendar.add(Calendar.DAY_OF_MONTH, diff);
            return calendar.getTime();
        } else if (QuickItem.ThisMonth == item) {
            return TimeFlowUtils.getLastDayOfMonth(new Date());
        } else if (QuickItem.ThisYear == item) {
            // Moves to January of the next year, then day 0, which the lenient Calendar resolves
            // to the day before the 1st, December 31 of the current year.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.YEAR, 1);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            return calendar.getTime();
        } else if (QuickItem.LastWeek == item) {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);//获得当前日期是一个星期的第几天  
            dayOfWeek = (dayOfWeek == Calendar.SUNDAY) ? 1 + 7 : dayOfWeek;//若是周日，处理下  
            int diff = 8 - dayOfWeek;//与周日的差  
            calendar.add(Calendar.DAY_OF_MONTH, diff);
            return calendar.getTime();
        } else if (QuickItem.LastMonth == item) {
            // Day 0 resolves to the last day of the previous month, e.g. in March it gives
            // February's last day, 28 or 29.
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            return calendar.getTime();
        } else if (QuickItem.LastYear == item) {
            // January day 0 resolves to December 31 of the previous year.
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            return calendar.getTime();
        }
        return null;
    }

    @Override
    public void blockSelectChange(BlockSelectionEvent e) {
        // 当开始时间或是结束时间发生变化时
        Object source = e.getSource();
        // If the start moved past the end, the end is pulled up to the start; the end branch does
        // the converse. Either way the range no longer matches a quick choice, so all are
        // unchecked.
        if (source == startDate) {
            Date start = (Date) startDate.getValue();
            Date end = (Date) endDate.getValue();
            if (start.after(end)) {
                endDate.setValue(dateToString(start));
            }
            clearOptionCheck();
        } else if (source == endDate) {
            Date start = (Date) startDate.getValue();
            Date end = (Date) endDate.getValue();
            if (start.after(end)) {
                startDate.setValue(dateToString(end));
            }
            clearOptionCheck();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Labels act as a single-choice group: all labels but the clicked one are unchecked first.
        if (source instanceof OptionLabel) {
            OptionLabel item = (OptionLabel) source;
            //将非自己的都置为非check状态
            for (OptionLabel op : optionItems) {
                if (op != item) {
                    op.setCheck(false);
                }
            }
            // Branches on the clicked label's check state as it stands when the event arrives.
            if (item.isCheck()) {
                if (item == selectAll) {
                    // For All the editors are emptied, made read-only and disabled; updateModel
                    // then ignores their values.
                    startDate.setDate(null);
                    endDate.setDate(null);
                    startDate.setIsEdit(false);
                    endDate.setIsEdit(false);
                    startDate.setEnabled(false);
                    endDate.setEnabled(false);
                } else {
                    // Editors are disabled only after All was chosen; switching straight from All
                    // to another choice arrives here with them still disabled.
                    if (!startDate.isEnabled() || !endDate.isEnabled()) {
                        startDate.setIsEdit(true);
                        endDate.setIsEdit(true);
                        startDate.setEnabled(true);
                        endDate.setEnabled(true);
                    }
                    // Round trip of the name set in createOptionItem back to its QuickItem.
                    QuickItem quick = getQuickItem(item.getName());
                    Date start = getStartQuick(quick);
                    Date end = getEndQuick(quick);
                    startDate.setValue(start);
                    endDate.setValue(end);
                }
            } else {
                //取消选中时恢复日期编辑
                if (!startDate.isEnabled() || !endDate.isEnabled()) {
                    // Re-enabling happens only if the editors were disabled; when the unchecked
                    // label is All the editors are empty, so they are refilled with the current
                    // month, while unchecking other choices keeps the shown dates.
                    startDate.setIsEdit(true);
                    endDate.setIsEdit(true);
                    startDate.setEnabled(true);
                    endDate.setEnabled(true);
                    if (item == selectAll) {
                        Date start = getStartQuick(QuickItem.ThisMonth);
                        Date end = getEndQuick(QuickItem.ThisMonth);
                        startDate.setValue(start);
                        endDate.setValue(end);
                    }
                }
            }
            // Check and enabled-state changes above may alter appearance, so the panel is laid out
            // and painted again.
            revalidate();
            repaint();
        }
    }
}
