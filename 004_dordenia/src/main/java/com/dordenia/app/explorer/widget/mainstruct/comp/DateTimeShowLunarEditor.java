/*
 * Adapts a framework date-time editor to the main frame's editor contract, exchanging values as a
 * map with a "date" key and a "calendartype" key. setValue formats a Date as "yyyy-MM-dd HH:mm:ss"
 * text or uses the value's string form, and treats text starting with "00" as no date. It turns
 * the lunar display on unless the calendar type is SOLAR. getValue rebuilds the same map, parsing
 * the editor text back to a Date and choosing LUNAR or SOLAR from the lunar display flag.
 * Selection and input-clear events, which the constructor subscribes to, set a dirty flag that
 * only clearDirty resets.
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

/**
 * 集成到主框架中的带有时间选择器和农历选择的日期控件
 */
public class DateTimeShowLunarEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener, InputClearListener,
        CalendarTypeSupport {
    // 脏标志
    private boolean dirty = false;

    public DateTimeShowLunarEditor() {
        super();
        this.getModel().setShowTypeBtn(true);
        // Registering itself for selection and clear events is what lets blockSelectChange and
        // inputCleared set the dirty flag; without these two calls isDirty would stay false.
        this.addDateTimeSelectListener(this);
        this.addInputClearListener(this);
    }

    @Override
    public void setValue(Object data) {
        if (data == null || data == JSONObject.NULL) {
            this.setDate(null);
        } else {
            // Any non-null value other than JSONObject.NULL must be a HashMap, otherwise this cast
            // throws ClassCastException.
            HashMap map = (HashMap) data;
            Object date = map.get("date");
            if (date == null) {
                this.setDate(null);
            } else {
                String dateToString = "";
                // A Date is formatted with the same pattern that getValue parses with, e.g. a Date
                // for 5 March 2020 14:07:09 becomes "2020-03-05 14:07:09".
                if (date instanceof Date) {
                    dateToString = dateToString((Date) date);
                } else {
                    dateToString = date.toString();
                }

                // Text such as "0000-00-00 00:00:00" starts with "00" and clears the editor
                // instead of being shown.
                if (this.dateIsEmpty(dateToString)) {
                    this.setDate(null);
                } else {
                    this.setDate(dateToString);
                }
            }

            // 设置是否显示农历
            Object calendartype = map.get("calendartype");
            // The calendar type is applied only when the key is present, and is read even when the
            // date is null; a missing key leaves the current lunar setting unchanged.
            if (calendartype != null) {
                CalendarType ct = CalendarType.getCalendarType(calendartype.toString());
                if (ct.equals(CalendarType.SOLAR)) {
                    this.getModel().setShowLunar(false);
                } else {
                    this.getModel().setShowLunar(true);
                }
            }
        }

    }

    /**
     * 判断日期是否为空值：以00开头的字符串为空值
     * 
     * @param dateString
     *            字符日期
     * 
     * @return boolean 直接返回
     */
    @Override
    public boolean dateIsEmpty(String dateString) {
        boolean empty = false;

        // Any text beginning with "00" counts as empty, for example "0000-00-00" or "00:00"; the
        // "000" test matches only strings the first test already matches.
        if (dateString.startsWith("00") || dateString.startsWith("000")) {
            empty = true;
        }

        return empty;
    }

    @Override
    public Object getValue() {
        HashMap map = new HashMap();
        // An empty editor gives a null date, and text that fails to parse is logged and also
        // becomes null.
        map.put("date", this.stringToDate(this.getDate()));

        // The type comes from the lunar display flag alone: set gives LUNAR, otherwise SOLAR, so
        // the returned map always carries a calendartype value.
        CalendarType ct = CalendarType.SOLAR;
        if (this.getModel().isShowLunar()) {
            ct = CalendarType.LUNAR;
        }
        map.put("calendartype", ct.getValue());
        return map;
    }

    /**
     * 日期字符串转为日期类型
     * 
     * @param dateString
     *            日期字符串
     * 
     * @return {@link Date} 直接返回
     */
    private Date stringToDate(String dateString) {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        if (dateString == null) {
            return date;
        }
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return date;
    }

    /**
     * 日期转为日期字符串类型
     * 
     * @param dt
     *            日期
     * 
     * @return {@link String} 直接返回
     */
    public static String dateToString(Date dt) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    /**
     * 脏标志
     */
    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * 此处为BlockSelectionListener接口实现
     * 
     * 当选择日期改变时，则说明数据改变，脏标志为true
     * 
     * @see com.dordenia.framework.widget.basic.event.BlockSelectionListener#blockSelectChange(com.dordenia.framework.widget.basic.event.BlockSelectionEvent)
     */
    @Override
    public void blockSelectChange(BlockSelectionEvent bse) {
        dirty = true;
    }

    // 增加BSE监听
    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // The listener is cast before any check, so it must be a BlockSelectionListener; it is
        // added once only, and only when ReflectUtil.containsMethod reports that eventType names a
        // method of that interface.
        if (!this.getBlockSelectionListenerList().contains((BlockSelectionListener) listener)) {
            if (ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
                this.addDateTimeSelectListener((BlockSelectionListener) listener);
            }
        }
    }

    @Override
    public void clearDirty() {
        this.dirty = false;
    }

    @Override
    public void inputCleared(InputClearEvent ice) {
        // Clearing the input counts as a change, so a cleared field reports dirty just like a new
        // selection.
        this.dirty = true;
    }
}
