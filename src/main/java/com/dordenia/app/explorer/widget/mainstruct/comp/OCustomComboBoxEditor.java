/*
 * Custom combo box exposed through the editor interface: setValue unpacks a HashMap's option,
 * optioncode, input and deadline entries into setData, getValue returns getData, and dirty
 * tracking is switched off.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.OCustomComboBox;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class OCustomComboBoxEditor extends OCustomComboBox implements CommonEditor {

	@Override
	public boolean isDirty() {
		// Always reports clean, and clearDirty does nothing.
		return false;
	}

	@Override
	public void clearDirty() {

	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// Only a PropertyChangeListener is taken. It is added once, and only if eventType names a
		// method of that interface.
		if (listener instanceof PropertyChangeListener
				&& !Arrays.asList(this.getPropertyChangeListeners()).contains((PropertyChangeListener) listener)
				&& ReflectUtil.containsMethod(PropertyChangeListener.class, eventType))
			this.addPropertyChangeListener((PropertyChangeListener) listener);
	}

	@Override
	public void setValue(Object obj) {
		// Anything other than a HashMap, null included, is ignored and the current data stays; an
		// entry of another type makes its cast throw ClassCastException.
		if (obj instanceof HashMap) {
			HashMap<String, Object> map = (HashMap<String, Object>) obj;
			this.setData((ArrayList<String>) map.get("option"), (ArrayList<String>) map.get("optioncode"),
					(String) map.get("input"), (Integer) map.get("deadline"));
		}
	}

	@Override
	public Object getValue() {
		return this.getData();
	}
}
