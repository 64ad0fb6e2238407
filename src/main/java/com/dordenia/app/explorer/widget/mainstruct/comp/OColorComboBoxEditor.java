/*
 * Adapts OColorComboBox to CommonEditor. setValue unpacks a HashMap of "selectindex" and
 * "defaultindex" into setData, while getValue and the dirty methods delegate to the combo box.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.OColorComboBox;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.platform.util.log.OriLog;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;

public class OColorComboBoxEditor extends OColorComboBox implements CommonEditor {

	@Override
	public void setValue(Object data) {
		if (data == null)
			return;
		if(data instanceof HashMap){
			HashMap jdata = (HashMap)data;
			Object selectObject = jdata.get("selectindex");
			Object defaultObject = jdata.get("defaultindex");
			// Missing keys fall back to 0, so a map holding only selectindex 3 calls setData(3,
			// 0); a value that is not an Integer throws ClassCastException.
			int selectIndex = 0;
			int defaultIndex = 0;
			if(selectObject != null)
				selectIndex = (Integer)selectObject;
			if(defaultObject != null)
				defaultIndex = (Integer)defaultObject;
			this.setData(selectIndex, defaultIndex);
		}else{
			OriLog.getLogger(OColorComboBoxEditor.class).error("data type error! the data is " + data);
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
    public void addLayoutTplListener(Object listener, String eventType)
    {
        // listener must be a PropertyChangeListener for the cast, and one already registered is
        // not added again.
        if(ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)
        		&& Arrays.asList(this.getPropertyChangeListeners()).contains(listener) == false) {
            this.addPropertyChangeListener((PropertyChangeListener)listener);
        }
    }

}
