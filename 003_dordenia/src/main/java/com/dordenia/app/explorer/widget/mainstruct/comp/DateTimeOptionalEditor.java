/*
 * Date-time editor that reads and writes its value as a map through setDateAndType and
 * getDateAndType and tracks whether it was edited. Both constructors allow the input to be deleted
 * and register the editor as its own block-selection and input-clear listener, so a picked date or
 * a cleared field sets dirty until clearDirty is called. addLayoutTplListener lets outside
 * listeners subscribe to the same two events.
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

public class DateTimeOptionalEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener, InputClearListener, IDatetimeOptionSupport {
    private Logger logger = OriLog.getLogger(DateTimeOptionalEditor.class);
    /**
     * Protected so subclasses can read or set the edit flag; setValue itself does not touch it.
     */
    protected boolean dirty = false;

    public DateTimeOptionalEditor() {
        super();
        setEditorCanDelete(true);
        addDateTimeSelectListener(this);
        addInputClearListener(this);
    }

    public DateTimeOptionalEditor(ODatetimePickerModel.DateTimePickerStyle style, Date date, Date startDate, Date endDate) {
        super(style, date, startDate, endDate);
        setEditorCanDelete(true);
        addDateTimeSelectListener(this);
        addInputClearListener(this);
    }

    @Override
    public void setValue(Object data) {
        // Non-map values are ignored, and any error while loading a map is logged with its stack
        // and not rethrown.
        try {
            if (data instanceof Map) { // 设置值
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
        // Each listener is added at most once per list, and only when ReflectUtil.containsMethod
        // accepts eventType for that interface; a listener that implements both interfaces can be
        // added to both lists.
        if (listener instanceof BlockSelectionListener && !getBlockSelectionListenerList().contains((BlockSelectionListener) listener)) {
            if (ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
                addDateTimeSelectListener((BlockSelectionListener) listener);
            }
        }

        if (listener instanceof InputClearListener && !getInputClearListenerList().contains((InputClearListener) listener)) {
            if (ReflectUtil.containsMethod(InputClearListener.class, eventType)) {
                addInputClearListener((InputClearListener) listener);
            }
        }
    }

    @Override
    public void blockSelectChange(BlockSelectionEvent e) {

        // Every selection event received marks the editor as edited.
        dirty = true;
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }

    @Override
    public void inputCleared(InputClearEvent ice) {

        // Clearing the input also counts as an edit, so an emptied field reports dirty.
        dirty = true;
    }
}
