/*
 * Edits a single date through an ODatetimeEditor and trades it as java.util.Date, keeping it in
 * the widget as "yyyy-MM-dd HH:mm:ss" text. setValue formats a Date into that text before setDate,
 * and getValue parses it back with the same pattern. Each constructor registers the editor as its
 * own selection and clear listener, so user edits raise the dirty flag until clearDirty is called.
 * addLayoutTplListener attaches further listeners of those two kinds, skipping any that are
 * already registered.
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

public class DateEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener, InputClearListener {

    /**
     * Only a user selection or clear sets this; setValue does not touch it, so values loaded by
     * code stay clean.
     */
    protected boolean dirty = false;

    /**
     * constructor method
     */
    public DateEditor() {
        // The no-argument form opens a DATE-style picker on the current moment and passes null for
        // both start and end bounds.
        super(ODatetimePickerModel.DateTimePickerStyle.DATE, new Date(), null, null);

        // Self-registration is what routes selection and clear events to blockSelectChange and
        // inputCleared.
        addDateTimeSelectListener(this);
        addInputClearListener(this);
    }

    /**
     * constructor method
     *
     * @param style
     * @param date
     * @param startDate
     * @param endDate
     */
    public DateEditor(ODatetimePickerModel.DateTimePickerStyle style, Date date, Date startDate, Date endDate) {
        super(style, date, startDate, endDate);
        addDateTimeSelectListener(this);
        addInputClearListener(this);
    }

    @Override
    public void setValue(Object data) {
        // Only a Java null is checked here; every other non-Date object is converted with
        // toString() and then judged by dateIsEmpty.
        if (data == null) {
            setDate(null);
            return;
        }

        String dateToString = "";

        if (data instanceof Date) {
            // A Date is formatted with the pattern that stringToDate parses with, so the two stay
            // consistent.
            dateToString = dateToString((Date) data);
        } else {
            dateToString = data.toString();
        }

        // Text that dateIsEmpty rejects clears the picker instead of being passed to setDate.
        if (dateIsEmpty(dateToString)) {
            setDate(null);
        } else {
            setDate(dateToString);
        }
    }

    @Override
    public Object getValue() {
        // Returns null before parsing when the text is null or empty; otherwise it returns the
        // parsed Date, or null if parsing fails.
        if (getDate() == null || dateIsEmpty(getDate())) {
            return null;
        }

        return stringToDate(getDate());
    }

    /**
     * A ParseException is logged and null is returned, so a bad text looks the same to callers as
     * no date at all.
     */
    private Date stringToDate(String dateString) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Each call builds its own SimpleDateFormat, so no instance of that non-thread-safe class is
     * shared.
     */
    public static String dateToString(Date dt) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Any block selection from the picker marks the value as edited.
     */
    public void blockSelectChange(BlockSelectionEvent bse) {
        dirty = true;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        if (listener instanceof BlockSelectionListener) {
            if (!getBlockSelectionListenerList().contains((BlockSelectionListener) listener)
                    && ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
                addDateTimeSelectListener((BlockSelectionListener) listener);
            }
        }

        if (listener instanceof InputClearListener) {
            if (!getInputClearListenerList().contains((InputClearListener) listener)
                    && ReflectUtil.containsMethod(InputClearListener.class, eventType)) {
                addInputClearListener((InputClearListener) listener);
            }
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
