/*
 * Extends DateTimeOptionalEditor so that its time picker steps in five-minute intervals, leaving
 * value handling and dirty tracking to the parent. Each constructor runs the parent constructor
 * first and then sets the minute interval.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.datetime.OTimePicker;

import java.util.Date;

public class DateTimeOptionalEditor2 extends DateTimeOptionalEditor {

    /**
     * constructor method
     */
    public DateTimeOptionalEditor2() {
        super();
        setEditorCanDelete(true);
        addDateTimeSelectListener(this);
        addInputClearListener(this);
        // The interval is set last, after the parent constructor and the listener calls above have
        // run.
        setMinuteInterval(OTimePicker.MinuteInterval.Five);
    }

    /**
     * constructor method
     *
     * @param style
     * @param date
     * @param startDate
     * @param endDate
     */
    public DateTimeOptionalEditor2(ODatetimePickerModel.DateTimePickerStyle style, Date date, Date startDate,
            Date endDate) {
        super(style, date, startDate, endDate);
        setEditorCanDelete(true);
        addDateTimeSelectListener(this);
        addInputClearListener(this);
        setMinuteInterval(OTimePicker.MinuteInterval.Five);
    }
}
