/*
 * Edits a date plus a solar/lunar calendar type, exchanged as a HashMap with "date" and
 * "calendartype" keys. setValue turns a Date or any other object into "yyyy-MM-dd HH:mm:ss" text,
 * treats text that begins with "00" as no date, and switches lunar display on for any calendar
 * type except SOLAR. getValue parses the picker's text back into a Date and reports LUNAR whenever
 * lunar display is on. There is no loading guard here: every block selection or input clear sets
 * dirty, and only clearDirty resets it.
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

public class BirthdayEditor extends ODatetimeEditor
        implements CommonEditor, BlockSelectionListener, InputClearListener, CalendarTypeSupport {

    /**
     * 是否修改标识
     */
    private boolean dirty = false;

    public BirthdayEditor() {
        // The picker starts in DATE style with today's date; clearing the input is allowed and
        // reported through inputCleared, which marks the editor dirty.
        super(ODatetimePickerModel.DateTimePickerStyle.DATE, null, null, new Date());
        getModel().setShowTypeBtn(true);
        setEditorCanDelete(true);
        addDateTimeSelectListener(this);
        addInputClearListener(this);
    }

    @Override
    public void setValue(Object data) {
        if (data == null || data == JSONObject.NULL) {
            setDate(null);
        }
        else {
            // A non-null value must be a HashMap; any other type fails the cast with a
            // ClassCastException.
            HashMap map = (HashMap) data;
            Object date = map.get("date");            
            if (date == null) {
                setDate(null);
            }
            else {
                String dateToString = "";
                if (date instanceof Date) {
                    // Uses the same pattern that stringToDate parses, so a Date round-trips; for
                    // example, a Date of 1 May 1990 at midnight becomes "1990-05-01 00:00:00".
                    dateToString = dateToString((Date) date);
                    
                }else{
                    dateToString = date.toString();
                }
                // 以00开头的日期视为未登记，按空日期处理
                if (dateIsEmpty(dateToString)) {
                    setDate(null);
                }else{
                    setDate(dateToString);
                }
            }
            // If "calendartype" is absent, the lunar setting from the previous value stays in
            // place.
            Object calendartype = map.get("calendartype");
            if (calendartype != null) {
                CalendarType calendarType = CalendarType.getCalendarType(calendartype.toString());
                if (calendarType.equals(CalendarType.SOLAR)) {
                    getModel().setShowLunar(false);
                }
                else {
                    getModel().setShowLunar(true);
                }
            }
        }
    }
    
    /**
     * 判断日期字符串是否为未登记的空日期
     */
    @Override
    public boolean dateIsEmpty(String dateString){
        // For example, "0000-00-00 00:00:00" begins with "00" and counts as empty, while
        // "1990-05-01" does not.
        if ((dateString.startsWith("00")||
                        dateString.startsWith("000"))) {
            return true;
        }
        return false;
    }

    @Override
    public Object getValue() {
        HashMap map = new HashMap();
        // Text that does not match the pattern is logged and stored as a null date.
        map.put("date", stringToDate(getDate()));
        CalendarType type = CalendarType.SOLAR;
        if (getModel().isShowLunar()) {
            type = CalendarType.LUNAR;
        }
        map.put("calendartype", type.getValue());
        return map;
    }

    /**
     * 字符串转换为时间
     */
    private Date stringToDate(String dateString) {
        // A new SimpleDateFormat is made for each call because SimpleDateFormat instances are not
        // thread-safe to share.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 日期类型转string
     *
     * @param dt 时间
     *
     * @return string
     */
    public static String dateToString(Date dt) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void blockSelectChange(BlockSelectionEvent bse) {
        dirty = true;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // The cast to BlockSelectionListener happens before the checks, so a listener of another
        // type throws; a listener already present, or an eventType that names no
        // BlockSelectionListener method, is skipped.
        if (!getBlockSelectionListenerList().contains((BlockSelectionListener) listener) &&
                ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
            addDateTimeSelectListener((BlockSelectionListener) listener);

        }
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }

    @Override
    public void inputCleared(InputClearEvent ice) {
        dirty = true;
    }
}
