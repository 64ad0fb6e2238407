/*
 * Adapts a CycleEditTfPane to CommonEditor: a JSONObject value is handed to the pane's setData,
 * getValue returns getData, and dirty tracking is delegated to the pane. When layout sets its
 * bounds, the editor keeps the pane's own height instead of the requested one and announces any
 * change through TableLayoutManager, so the enclosing table can resize.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.CycleEditTfPane;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

public class CycleEditTfEditor extends CycleEditTfPane implements CommonEditor, IOptionalEditor {

    /**
     * constructor method
     */
    public CycleEditTfEditor() {
        super();
    }

    @Override
    public void setValue(Object data) {
        // A null value is ignored, and the pane keeps what it already shows.
        if (data == null) {
            return;
        }

        if (data instanceof JSONObject) {
            JSONObject jdata = (JSONObject) data;

            super.setData(jdata);
        } else {
            // Any value that is not a JSONObject is logged and otherwise ignored.
            OriLog.getLogger(CycleEditTfEditor.class).error("data type error! the data is " + data);
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        int oldHeight = getHeight();

        // The pane's own height overrides the height that layout asked for.
        height = getPaneHeight();

        super.setBounds(x, y, width, height);

        // Only a real change fires an event, and it carries the difference rather than the new
        // height: shrinking from 60 to 45 sends -15 under the component name plus "_height", with
        // 0 as the old value.
        if (height != oldHeight) {
            TableLayoutManager.firePropertyChangeEvent(
                    new PropertyChangeEvent(
                            this, getName() + "_height", 0, height - oldHeight));
        }
    }

    @Override
    public Object getValue() {
        return super.getData();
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
        // Only a PropertyChangeListener is taken; any other listener is skipped.
        if (listener instanceof PropertyChangeListener
                && !Arrays.asList(getPropertyChangeListeners()).contains((PropertyChangeListener) listener)
                && ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
            // Adding happens at most once per listener, and only when ReflectUtil.containsMethod
            // accepts eventType.
            addPropertyChangeListener((PropertyChangeListener) listener);
        }
    }
}
