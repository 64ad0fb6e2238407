/*
 * Adapts OCustomComboBox to CommonEditor: values go in as a HashMap and come out through getData,
 * the editor never reports itself dirty, and listeners are added as PropertyChangeListeners.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.OCustomComboBox;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 
 * @see 组合框式日志结构化录入台
 * 
 *
 */
public class OCustomComboBoxEditor extends OCustomComboBox implements
		CommonEditor {

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void clearDirty() {
	}

	@Override
    public void addLayoutTplListener(Object listener, String eventType) {
		// The cast to PropertyChangeListener runs before any check, so listener must be one. It is
		// added only once, and only when ReflectUtil.containsMethod accepts eventType.
		if (!Arrays.asList(this.getPropertyChangeListeners()).contains((PropertyChangeListener)listener)
				 && ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
				addPropertyChangeListener((PropertyChangeListener)listener);
		}
    }

	@Override
	public void setValue(Object obj) {
		// Expects keys option and optioncode (string lists), input (String) and deadline
		// (Integer); a value that is not a HashMap is ignored.
		if(obj instanceof HashMap) {
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String, Object>) obj;
			this.setData((ArrayList<String>)map.get("option"),(ArrayList<String>)map.get("optioncode"), 
					(String)map.get("input"),(Integer)map.get("deadline"));
		}
	}

	@Override
	public Object getValue() {		
		return this.getData();
	}

}
