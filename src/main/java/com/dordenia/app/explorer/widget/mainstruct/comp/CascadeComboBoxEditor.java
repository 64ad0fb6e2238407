/*
 * A two-level cascading combo box used as an editor. It accepts only a HashMap value, and any
 * other value is logged and ignored. It overrides setBounds to impose its own height, and reports
 * any change in height through TableLayoutManager as a property change named after the component,
 * so the surrounding layout can react.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.CascadeComboBox;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.platform.util.log.OriLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 二级级联编辑器
 *
 */
public class CascadeComboBoxEditor extends CascadeComboBox implements CommonEditor, IOptionalEditor {

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object data) {
        // Null and non-map values are logged and leave the current selection unchanged.
        if (data != null && data instanceof HashMap) {
            HashMap<String, Object> value = (HashMap<String, Object>) data;
            super.setValue(value);

        } else {
            OriLog.getLogger(CascadeComboBoxEditor.class).error("data type error! the data is " + data);
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        int oldHeight = getHeight();
        // The requested height is ignored, and the component's own computed height is always used.
        height = getCompHeight();
        super.setBounds(x, y, width, height);
        if (height != oldHeight) {
            // The event is named "<name>_height", with old value 0 and new value equal to the
            // change. For example, a height going from 30 to 60 reports 30, and shrinking reports
            // a negative number.
            TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this, getName() + "_height",
                    0, height - oldHeight));
        }
    }

    @Override
    public boolean isDirty() {
        return super.isDirty();
    }

    @Override
    public void clearDirty() {
        super.clearDirty();
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // A listener is added only if it is a PropertyChangeListener, is not already registered,
        // and eventType names a PropertyChangeListener method.
        if (listener instanceof PropertyChangeListener
                && !Arrays.asList(getPropertyChangeListeners()).contains((PropertyChangeListener) listener)) {
            if (ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
                addPropertyChangeListener((PropertyChangeListener) listener);
            }
        }
    }
}
