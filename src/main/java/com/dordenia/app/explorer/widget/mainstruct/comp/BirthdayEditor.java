/*
 * A date-only picker with a solar/lunar toggle, whose value is a map holding "date" and
 * "calendartype". setValue accepts the date as a Date or as a string, and a string starting with
 * "00" is treated as no date. getValue parses the picker's string back into a Date and records
 * LUNAR when lunar display is on, otherwise SOLAR. Selection and clear events set dirty; setValue
 * never changes it, and only clearDirty resets it.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.constant.CalendarType;
import com.dordenia.app.explorer.widget.mainstruct.event.CalendarTypeSupport;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 生日编辑器，基于<code>ODatetimeEditor</code>
 */
public class BirthdayEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener, InputClearListener, CalendarTypeSupport {
    private boolean dirty = false;

    public BirthdayEditor() {
        // The picker starts on today's date, shows the calendar-type button and allows clearing.
        // The editor listens to its own selection and clear events to track dirty.
        super(ODatetimePickerModel.DateTimePickerStyle.DATE, null, null, new Date());
        getModel().setShowTypeBtn(true);
        setEditorCanDelete(true);
        addDateTimeSelectListener(this);
        addInputClearListener(this);
    }

    @Override
    public void setValue(Object data) {
        // A null or JSON-null value clears the date but leaves the solar/lunar setting unchanged.
        if(data == null || data == JSONObject.NULL) {
            setDate(null);
        } else {
            // Any other value must be a HashMap, or this cast throws.
            HashMap dataMap = (HashMap)data;
            Object date = dataMap.get("date");
            if(date == null) {
                setDate(null);
            } else {
                String dateToString = "";
                if(date instanceof Date) {
                    // A Date is first formatted as "yyyy-MM-dd HH:mm:ss", while any other object
                    // is passed through its toString.
                    dateToString = dateToString((Date) date);
                } else {
                    dateToString = date.toString();
                }
                if(dateIsEmpty(dateToString)) {
                    setDate(null);
                } else {
                    setDate(dateToString);
                }
            }
            // Without calendartype, the current solar/lunar setting is kept. Any type other than
            // SOLAR switches to lunar display.
            Object calendartype = dataMap.get("calendartype");
            if(calendartype != null) {
                CalendarType calendarType = CalendarType.getCalendarType(calendartype.toString());
                if (calendarType.equals(CalendarType.SOLAR)) {
                    // 公历
                    getModel().setShowLunar(false);
                } else {
                    // 农历
                    getModel().setShowLunar(true);
                }
            }
        }
    }

    /**
     * Any string beginning with "00" counts as empty. "1990-05-01" is not empty, but "0000-00-00
     * 00:00:00" is.
     */
    @Override
    public boolean dateIsEmpty(String dateString) {
        // 日期是“0000-00-00 00:00:00” 也认为是空
        if(dateString.startsWith("00") || dateString.startsWith("000")) {
            return true;
        }
        return false;
    }

    @Override
    public Object getValue() {
        HashMap<String, Object> map = new HashMap<>();
        // The picker's text is parsed with the full "yyyy-MM-dd HH:mm:ss" pattern. Text that does
        // not fit it is logged and stored as null.
        map.put("date", stringToDate(getDate()));
        CalendarType type = CalendarType.SOLAR;
        if(getModel().isShowLunar()) {
            type = CalendarType.LUNAR;
        }
        map.put("calendartype", type.getValue());
        return map;
    }

    private Date stringToDate(String dateString) {
        DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Static so that setValue can use it, and it produces the same pattern that stringToDate
     * parses.
     */
    public static String dateToString(Date dt) {
        DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public void blockSelectChange(BlockSelectionEvent bse) {
        dirty = true;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // A listener is added only once, and only when eventType names a method of
        // BlockSelectionListener. The cast throws if the listener is of another type.
        if (!getBlockSelectionListenerList().contains((BlockSelectionListener) listener)) {
            if (ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
                addDateTimeSelectListener((BlockSelectionListener) listener);
            }
        }
    }

    @Override
    public void clearDirty() {
        this.dirty = false;
    }

    @Override
    public void inputCleared(InputClearEvent ice) {
        this.dirty = true;
    }

}
