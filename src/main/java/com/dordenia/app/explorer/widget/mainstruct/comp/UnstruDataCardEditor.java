/*
 * Adapts UnstruDataCardPane to the editor interfaces. The value is the pane's JSONObject data and
 * the dirty state is the pane's modified flag. destory closes the pane. Template listeners are
 * wired as a save action listener and as property change listeners, each gated by what
 * ReflectUtil.containsMethod reports for the given eventType.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.UnstruDataCardPane;
import com.dordenia.app.explorer.widget.mainstruct.event.BussinessEditor;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

/**
 * 包含非结构化(结构化)信息编辑的输入框，增加编辑器接口
 */
public class UnstruDataCardEditor extends UnstruDataCardPane implements CommonEditor, BussinessEditor {
	
	@Override
	public void setValue(Object data) {
		// Anything that is not a JSONObject, including null, is passed on as null.
		if (data != null && data instanceof JSONObject) {
			setData((JSONObject) data);
		} else {
			setData(null);
		}
	}

	@Override
	public Object getValue() {
		return getData();
	}

	@Override
	public boolean isDirty() {
		return isModified();
	}

	@Override
	public void clearDirty() {
		clearModified();
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// 增加保存按钮事件监听
		if (ReflectUtil.containsMethod(ActionListener.class, eventType)) {
			// Sets the pane's save action listener to the given object.
			setInfoSaveActionListener((ActionListener)listener);
		}
		if (listener != null && listener instanceof PropertyChangeListener) {
			boolean isPropChangeListener = !Arrays.asList(getPropertyChangeListeners()
					).contains((PropertyChangeListener) listener);
			// Added only if not already registered and eventType passes the check against
			// PropertyChangeListener.
			if (isPropChangeListener && ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
				addPropertyChangeListener((PropertyChangeListener) listener);
			}
		}
	}

	@Override
	public void destory() {
		close();
	}

}
