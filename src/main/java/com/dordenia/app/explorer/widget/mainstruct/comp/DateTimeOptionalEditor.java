/*
 * Edits a date together with a type, storing and reading both through the setDateAndType and
 * getDateAndType calls that the base ODatetimeEditor provides. Both constructors call
 * setEditorCanDelete(true) and register the editor as its own selection and clear listener, so
 * user edits raise the dirty flag until clearDirty is called. setValue catches every Throwable, so
 * bad map contents are logged instead of reaching the caller. addLayoutTplListener attaches
 * further listeners of those two kinds, once each.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.event.IDatetimeOptionSupport;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Editor for a date/time value together with its type.<br>
 * setValue(Object value) : accepts a Map of date and type; other values are ignored;<br>
 * getValue() : returns the date and type.
 */
public class DateTimeOptionalEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener,
        InputClearListener, IDatetimeOptionSupport {
    /**
     * One logger per instance, used only when setValue fails.
     */
    private Logger logger = OriLog.getLogger(DateTimeOptionalEditor.class);

    /**
     * Raised by user selection or clearing and lowered by clearDirty; setValue does not change it.
     */
    protected boolean dirty = false;

    /**
     * constructor method
     */
    public DateTimeOptionalEditor() {
        super();
        setEditorCanDelete(true);
        // This registration routes picker events to blockSelectChange and inputCleared, which
        // drive isDirty.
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
    public DateTimeOptionalEditor(ODatetimePickerModel.DateTimePickerStyle style, Date date, Date startDate,
            Date endDate) {
        super(style, date, startDate, endDate);
        setEditorCanDelete(true);
        addDateTimeSelectListener(this);
        addInputClearListener(this);
    }

    @Override
    public void setValue(Object data) {
        try {
            // Only a Map reaches setDateAndType; its entries are not checked here, so their types
            // are left to setDateAndType.
            if (data instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) data;

                setDateAndType(map);
            }
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    @Override
    public Object getValue() {
        return getDateAndType();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // A listener is added only if it implements that interface, is not yet in the list, and
        // ReflectUtil.containsMethod accepts eventType for the interface.
        if (listener instanceof BlockSelectionListener) {
            if (!getBlockSelectionListenerList().contains((BlockSelectionListener) listener) && ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
                addDateTimeSelectListener((BlockSelectionListener) listener);
            }
        }

        if (listener instanceof InputClearListener) {
            if (!getInputClearListenerList().contains((InputClearListener) listener) && ReflectUtil.containsMethod(InputClearListener.class, eventType)) {
                addInputClearListener((InputClearListener) listener);
            }
        }
    }


    /**
     * Any block selection marks the value as changed.
     */
    public void blockSelectChange(BlockSelectionEvent e) {
        dirty = true;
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
