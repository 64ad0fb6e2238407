/*
 * A single-line text editor for the form framework that reports its value as trimmed text and
 * notifies OInputChangeListeners of user edits. The document insert, remove and change callbacks
 * set dirty to the current focus state. Only while the field is focused do they fire an
 * OInputChangeEvent to every registered listener in registration order. focusGained and focusLost
 * keep the focus flag current, and clearDirty re-syncs it with hasFocus. Text set while the field
 * lacks focus, for example through setValue, therefore resets dirty and notifies nobody.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.event.DocumentEvent;

/**
 * 文本编辑器
 * 
 */
public class TextFieldEditor extends OTextField implements CommonEditor, KeyListener, ActionListener {
	/**
	 * True between focusGained and focusLost. clearDirty sets it to whether the field has focus.
	 */
	private boolean focus = false;
	/**
	 * Copies the focus state at each document event rather than accumulating, so an edit made
	 * while unfocused sets it back to false.
	 */
	private boolean dirty = false;
	private List<String> autoTipVal;
	/**
	 * Created in init, so it is never null after construction; listeners are called in the order
	 * they were added.
	 */
	private List<OInputChangeListener> listInputListener;

	public TextFieldEditor() {
		init();
	}

	private void init() {

		listInputListener = new ArrayList<OInputChangeListener>();
	}

	/**
	 * 注册 OInputChangeListener。
	 * 
	 * @param listener
	 */
	public void addOInputChangeListener(OInputChangeListener listener) {
		// Null is ignored; duplicates are not checked here, only in addLayoutTplListener, so
		// calling this twice with the same listener makes it fire twice.
		if (listener != null) {
			listInputListener.add(listener);
		}
	}

	/**
	 * 删除 OInputChangeListener
	 * 
	 * @param listener
	 */
	public void removeOInputChangeListener(
			OInputChangeListener listener) {
		if (listInputListener == null) {
			return;
		}
		listInputListener.remove(listener);
	}

	/**
	 * 获得本类的所有 OInputChangeListener。
	 * 
	 * @return List
	 */
	public List<OInputChangeListener> getOInputChangeListenerList() {
		return listInputListener;
	}

	/**
	 * 触发 inputChanged 事件。
	 * 
	 * @param e
	 */
	public void fireInputChanged(OInputChangeEvent e) {
		// A null event fires nothing.
		if (listInputListener == null || e == null) {
			return;
		}
		for (int i = 0; i < listInputListener.size(); i++) {
			listInputListener.get(i).inputChanged(e);
		}
	}

	@Override
	public void setValue(Object data) {
		// Null and JSONObject.NULL clear the text; any other object is shown in its String.valueOf
		// form, so the number 12 becomes "12".
		if (data == null || data == JSONObject.NULL) {
			this.setText("");
		} else if (data instanceof String) {
			this.setText((String) data);
		} else {
			this.setText(String.valueOf(data));
		}
	}

	@Override
	public Object getValue() {
		// Leading and trailing spaces are dropped, so "  ab " is returned as "ab" while the field
		// still shows the spaces.
		return this.getText().trim();
	}

	/**
	 * 添加自动提示功能的内容。
	 */
	public void addAutoTipVal(String val) {
		if (autoTipVal == null) {
			autoTipVal = new ArrayList<String>();
		}
		autoTipVal.add(val);
	}

	/**
	 * 添加自动提示功能的内容。
	 */
	public void addAutoTipVal(List<String> val) {
		// The list is created on first use; this overload throws when given null, because addAll
		// needs a collection.
		if (autoTipVal == null) {
			autoTipVal = new ArrayList<String>();
		}
		autoTipVal.addAll(val);
	}

	public void clearAutoTip() {
		if (autoTipVal == null) {
			return;
		}
		autoTipVal.clear();
	}

	public void actionPerformed(ActionEvent e) {
		// Only menu items are handled: their label replaces the whole text, and that change goes
		// through the document callbacks like any other.
		if (e.getSource() instanceof JMenuItem) {
			this.setText(((JMenuItem) e.getSource()).getText());
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see CommonEditor#isDirty()
	 */
	public boolean isDirty() {
		return dirty;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.event.DocumentListener#insertUpdate(javax.swing
	 * .event.DocumentEvent)
	 */
	public void insertUpdate(DocumentEvent e) {
		// The base class handles the event first; the dirty and notification logic after it is the
		// same in all three document callbacks.
		super.insertUpdate(e);
		this.dirty = this.focus;
		if (this.focus) {
			fireInputChanged(new OInputChangeEvent(this, e));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.event.DocumentListener#removeUpdate(javax.swing
	 * .event.DocumentEvent)
	 */
	public void removeUpdate(DocumentEvent e) {
		super.removeUpdate(e);
		this.dirty = this.focus;
		if (this.focus) {
			fireInputChanged(new OInputChangeEvent(this, e));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.event.DocumentListener#changedUpdate(javax.swing
	 * .event.DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent e) {
		super.changedUpdate(e);
		this.dirty = this.focus;
		if (this.focus) {
			fireInputChanged(new OInputChangeEvent(this, e));
		}
	}

	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		this.focus = true;
	}

	public void focusLost(FocusEvent e) {
		super.focusLost(e);
		this.focus = false;
	}

	/**
	 * eventType is not used. The listener is attached by the interfaces it implements, so one
	 * object can act as both an input and a key listener, and registering the same object again
	 * adds nothing.
	 */
	public void addLayoutTplListener(Object listener, String eventType) {
		if (listener == null) {
			return;
		}

		//添加值变化产生的文档变化侦听器
		if (listener instanceof OInputChangeListener) {
			OInputChangeListener input = (OInputChangeListener) listener;
			if (!getOInputChangeListenerList().contains(input)) {
				this.addOInputChangeListener(input);
			}
		}
		//添加键盘动作侦听器
		if (listener instanceof KeyListener) {
			KeyListener key = (KeyListener) listener;
			if (!Arrays.asList(this.getKeyListeners()).contains(key))
				this.addKeyListener(key);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see CommonEditor#clearDirty()
	 */
	public void clearDirty() {
		this.dirty = false;
		// Keeps focus as the field has it, so edits typed on in a field that keeps it still count.
		this.focus = hasFocus();
	}
}
