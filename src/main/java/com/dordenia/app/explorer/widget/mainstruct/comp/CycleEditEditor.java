/*
 * Adapts a cycle-edit pane to the editor contract. setValue passes a JSON object to the pane's
 * data, and getValue returns that data. The pane's content decides its height, not the caller. Any
 * change in height is sent through the table layout manager so the surrounding layout can adjust.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.CycleEditPane;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

public class CycleEditEditor extends CycleEditPane implements CommonEditor, IOptionalEditor {

    @Override
    public void setValue(Object data) {
        // A null value keeps the data already shown. A value of any other non-JSON type is only
        // logged and also leaves the pane unchanged.
        if (data == null) {
            return;
        }
        if (data instanceof JSONObject) {
            JSONObject jdata = (JSONObject) data;
            super.setData(jdata);
        } else {
            OriLog.getLogger(CycleEditEditor.class).error("data type error! the data is " + data);
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        int oldHeight = this.getHeight();
        // The height the caller asks for is dropped and getPaneHeight is used in its place.
        height = this.getPaneHeight();
        super.setBounds(x, y, width, height);
        // The event's old value is 0 and its new value is the change in height. For example, going
        // from 120 to 150 fires 30 under the name "<name>_height".
        if (height != oldHeight) {
            TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this, this.getName() + "_" + "height", 0, height - oldHeight));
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
        // The listener is added only if it is not registered already and only if eventType names a
        // method of PropertyChangeListener.
        if (listener instanceof PropertyChangeListener && !Arrays.asList(this.getPropertyChangeListeners()).contains((PropertyChangeListener) listener) && ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
            this.addPropertyChangeListener((PropertyChangeListener) listener);
        }
    }

}
