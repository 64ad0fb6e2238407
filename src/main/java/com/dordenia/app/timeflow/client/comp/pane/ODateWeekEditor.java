package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.app.explorer.widget.basic.OTextFieldEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Field for one week (Monday to Sunday), the sibling of ODateMonthEditor: it shows the week's first
 * and last day, and any date typed into it selects the week that holds that date. A week counts in
 * the month that holds its Thursday.
 */
@SuppressWarnings("serial")
public class ODateWeekEditor extends OTextFieldEx {
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Date time;

    public ODateWeekEditor(Date date) {
        refreshData(date);
    }

    public void refreshData(Date date) {
        time = date;
        setText("");
        setText(sdf.format(getStartDate()) + " ~ " + sdf.format(getEndDate()));
    }

    private Calendar weekDay(int offset) {
        Date day = time;
        String text = getText() == null ? "" : getText().trim();
        try {
            if (text.length() >= 10) day = sdf.parse(text.substring(0, 10));
        } catch (ParseException ex) {
            // not a date: the week last set stays
        }
        Calendar c = Calendar.getInstance();
        c.setTime(day == null ? new Date() : day);
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) + offset);
        return c;
    }

    public Date getStartDate() {
        return weekDay(0).getTime();
    }

    public Date getEndDate() {
        return weekDay(6).getTime();
    }

    /** The week's number (1 to 5) within the month it counts in. */
    public int getWeekOfWeekType() {
        return (weekDay(3).get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
    }

    /** The month (0 to 11) the week counts in. */
    public int getMonthOfWeekType() {
        return weekDay(3).get(Calendar.MONTH);
    }
}
