/*
 * Datetime editor whose value is a map with a "date" and a "calendartype". The type switches the
 * picker between solar and lunar display, and a button on the picker lets the user change it.
 * setValue splits the map into the picker date and the lunar flag. getValue rebuilds the map from
 * the picker text and the flag. The editor's own selection and clear events set the dirty flag
 * until clearDirty is called.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.constant.CalendarType;
import com.dordenia.app.explorer.widget.mainstruct.event.CalendarTypeSupport;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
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

public class DateTimeShowLunarEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener, InputClearListener, CalendarTypeSupport {

    private boolean dirty = false;

    public DateTimeShowLunarEditor() {
        // Shows the calendar-type button, so the lunar flag that getValue reports can be changed
        // by the user.
        this.getModel().setShowTypeBtn(true);
        this.addDateTimeSelectListener(this);
        this.addInputClearListener(this);
    }


    @Override
    public void setValue(Object data) {
        if (data != null && data != JSONObject.NULL) {
            // Any value that is not null must be a HashMap.
            HashMap map = (HashMap) data;
            Object date = map.get("date");
            if (date == null) {
                this.setDate(null);
            } else {
                String dateToString = "";
                if (date instanceof Date) {
                    dateToString = dateToString((Date) date);
                } else {
                    dateToString = date.toString();
                }
                // Uses the override below, so text starting with "00" clears the picker.
                if (dateIsEmpty(dateToString)) {
                    //为null不显示时间
                    this.setDate(null);
                } else {
                    this.setDate(dateToString);
                }
            }
            // If "calendartype" is absent, the current lunar setting is kept.
            Object calendartype = map.get("calendartype");
            if (calendartype != null) {
                CalendarType calendarType = CalendarType.getCalendarType(calendartype.toString());
                // Only SOLAR turns lunar display off. Any other type turns it on.
                if (calendarType.equals(CalendarType.SOLAR)) {
                    getModel().setShowLunar(false);
                } else {
                    getModel().setShowLunar(true);
                }
            }
        } else {
            this.setDate(null);
        }
    }

    @Override
    public boolean dateIsEmpty(String dateString) {
        if (dateString.startsWith("00") || dateString.startsWith("000")) {
            return true;
        }
        return false;
    }

    @Override
    public Object getValue() {
        HashMap map = new HashMap();
        // The date is parsed from the picker text. Text that cannot be parsed puts null under
        // "date".
        map.put("date", stringToDate(this.getDate()));
        // The type comes from the model's show-lunar flag: LUNAR when it is set, SOLAR otherwise,
        // stored as the type's value.
        CalendarType type = CalendarType.SOLAR;
        if (getModel().isShowLunar()) {
            type = CalendarType.LUNAR;
        }
        map.put("calendartype", type.getValue());
        return map;
    }

    private Date stringToDate(String dateString) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }

    public static String dateToString(Date dt) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public void blockSelectChange(BlockSelectionEvent bse) {
        this.dirty = true;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {

        // Only block-selection listeners are added here. Each is added once, only if eventType
        // names a BlockSelectionListener method.
        if (!this.getBlockSelectionListenerList().contains((BlockSelectionListener) listener)
                && ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
            this.addDateTimeSelectListener((BlockSelectionListener) listener);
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
