/*
 * Date editor on a datetime picker that takes and gives java.util.Date values. The picker holds
 * the text in "yyyy-MM-dd HH:mm:ss" form. The editor registers itself for the picker's selection
 * and clear events, so a pick or a clear marks it dirty until clearDirty is called. setValue does
 * not touch the flag, so loading a value never marks the editor dirty.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.util.log.OriLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateEditor extends ODatetimeEditor implements CommonEditor,BlockSelectionListener,InputClearListener {

    /**
     * Set to true only by blockSelectChange and inputCleared. Reset only by clearDirty.
     */
    protected boolean dirty = false;

    public DateEditor() {
        // The default editor uses DATE style, starts at the current date and has no minimum or
        // maximum.
        super(ODatetimePickerModel.DateTimePickerStyle.DATE,new Date(),null,null);
        // The editor listens to itself so that user changes can set the dirty flag.
        this.addDateTimeSelectListener(this);
        this.addInputClearListener(this);
    }

    public DateEditor(ODatetimePickerModel.DateTimePickerStyle style,Date date,Date minDate,Date maxDate) {
        super(style,date,minDate,maxDate);
        this.addDateTimeSelectListener(this);
        this.addInputClearListener(this);
    }

    @Override
    public void setValue(Object data) {
        if (data == null) {
            this.setDate(null);
        } else {
            String dateToString = "";
            if (data instanceof Date) {
                // A Date is formatted with the same pattern stringToDate parses, so a value can be
                // set and read back. Other types use toString as the text.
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
        }
    }

    @Override
    public Object getValue() {
        // An empty or blank picker gives null instead of a parse attempt.
        if (this.getDate() == null || dateIsEmpty(this.getDate())) {
            return null;
        } else {
            return stringToDate(this.getDate());
        }
    }

    private Date stringToDate(String dateString) {
        // A new formatter is made on every call, so no formatter state is shared between calls. A
        // parse failure is logged and returns null.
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
        // The two listener kinds are checked separately. An object that implements both is
        // registered for both, each time only if it is not already registered and eventType names
        // a method of that interface.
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
