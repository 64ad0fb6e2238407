/*
 * Wraps a CycleDatetime widget as a CommonEditor that trades values as java.util.Date, while the
 * widget keeps its date as text in the "yyyy-MM-dd HH:mm:ss" pattern. setValue formats a Date into
 * that text, or uses toString() for any other object, before calling setDate. getValue parses the
 * text back with the same pattern, so the two methods must keep the pattern in step. Each
 * constructor registers the editor as its own selection and clear listener, and both events raise
 * the dirty flag until clearDirty resets it. addLayoutTplListener lets layout code attach further
 * listeners of those two kinds, skipping any listener that is already registered.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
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

public class CycleDatetimeEditor extends CycleDatetime implements CommonEditor, BlockSelectionListener, InputClearListener {

    /**
     * Only blockSelectChange and inputCleared set this and only clearDirty resets it; setValue
     * leaves it alone, so a value loaded by code does not count as an edit.
     */
    protected boolean dirty = false;

    /**
     * constructor method
     */
    public CycleDatetimeEditor() {
        super();

        // Without this self-registration, user selections and clears would never reach
        // blockSelectChange or inputCleared, and isDirty would stay false.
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
    public CycleDatetimeEditor(ODatetimePickerModel.DateTimePickerStyle style, Date date, Date startDate, Date endDate) {
        super(style, date, startDate, endDate);

        addDateTimeSelectListener(this);
        addInputClearListener(this);
    }

    @Override
    public void setValue(Object data) {
        // JSONObject.NULL is the JSON null marker, so a null field in a JSON record clears the
        // widget the same way a Java null does.
        if (data == null || data == JSONObject.NULL) {
            setDate(null);

            return;
        }

        String dateToString = "";

        if (data instanceof Date) {
            // A Date is turned into text with the same pattern that getValue parses with, so a
            // value set here reads back as an equal Date to the second.
            dateToString = dateToString((Date) data);
        } else {
            dateToString = data.toString();
        }

        // Text that the base class's dateIsEmpty rejects clears the widget instead of being passed
        // to setDate.
        if (dateIsEmpty(dateToString)) {
            setDate(null);
        } else {
            setDate(dateToString);
        }
    }

    @Override
    public Object getValue() {
        if (getDate() == null || dateIsEmpty(getDate())) {
            return null;
        }

        // Null or empty text returns null before any parse is attempted; otherwise the result is
        // whatever stringToDate yields, which may also be null.
        return stringToDate(getDate());
    }

    /**
     * Text that does not match the pattern raises ParseException, which is logged, and null is
     * returned, so the caller sees the same result as for an empty date.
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
     * A new SimpleDateFormat is built on each call because that class is not thread-safe, so no
     * instance is ever shared between callers.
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
     * The widget calls this when the user selects a block; any selection marks the value as
     * edited.
     */
    public void blockSelectChange(BlockSelectionEvent bse) {
        dirty = true;
    }

    /**
     * A listener is added only if it implements the matching interface, is not already in that
     * list, and ReflectUtil.containsMethod accepts eventType for that interface; an object
     * implementing both interfaces can be added to both lists.
     */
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

    /**
     * Clearing the input counts as an edit, just like a selection.
     */
    @Override
    public void inputCleared(InputClearEvent ice) {
        dirty = true;
    }
}
