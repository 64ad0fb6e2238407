/*
 * Datetime editor that takes and gives java.util.Date values, kept as "yyyy-MM-dd HH:mm:ss" text
 * in the picker. Null and JSONObject.NULL both clear the picker. The editor listens to its own
 * selection and clear events, so a user pick or clear sets the dirty flag until clearDirty resets
 * it. setValue leaves the flag alone.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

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

public class DateTimeEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener, InputClearListener {

    /**
     * Set to true only by blockSelectChange and inputCleared. Reset only by clearDirty.
     */
    protected boolean dirty = false;

    public DateTimeEditor(ODatetimePickerModel.DateTimePickerStyle style, Date date, Date minDate, Date maxDate) {
        super(style,date,minDate,maxDate);
        this.addDateTimeSelectListener(this);
        this.addInputClearListener(this);
    }

    /**
     * The no-arg form keeps the superclass defaults but still registers itself, so dirty tracking
     * works.
     */
    public DateTimeEditor() {
        this.addDateTimeSelectListener(this);
        this.addInputClearListener(this);
    }

    @Override
    public void setValue(Object data) {
        // JSONObject.NULL is handled like null and clears the date.
        if (data != null && data != JSONObject.NULL) {
            String dateToString = "";
            if (data instanceof Date) {
                // Uses the same pattern as stringToDate, so a Date that is set can be read back.
                dateToString = dateToString((Date)data);
            } else {
                dateToString = data.toString();
            }
            if (dateIsEmpty(dateToString)) {
                //为null不显示时间
                this.setDate(null);
            } else {
                this.setDate(dateToString);
            }
        } else {
            this.setDate(null);
        }
    }

    @Override
    public Object getValue() {
        // Empty text gives null instead of a parse attempt.
        if (this.getDate() == null || dateIsEmpty(this.getDate())) {
            return null;
        } else {
            return stringToDate(this.getDate());
        }
    }

    private Date stringToDate(String dateString) {
        // A new formatter is made per call. Text that fails to parse is logged and gives null.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }

    public static String dateToString(Date dt){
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
        // BlockSelectionListener and InputClearListener are checked separately. Each is added
        // once, only when eventType names a method of that interface.
        if (listener instanceof BlockSelectionListener) {
            if (!this.getBlockSelectionListenerList().contains((BlockSelectionListener) listener)
                    && ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
                this.addDateTimeSelectListener((BlockSelectionListener)listener);
            }
        }
         if (listener instanceof InputClearListener) {
             if (!this.getInputClearListenerList().contains((InputClearListener) listener)
                    && ReflectUtil.containsMethod(InputClearListener.class, eventType)) {
                this.addInputClearListener((InputClearListener)listener);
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
