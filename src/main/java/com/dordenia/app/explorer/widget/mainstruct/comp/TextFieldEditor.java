/*
 * A Swing text field that works as a generic editor: setValue and getValue turn data into text and
 * back, with the text trimmed on the way out. Document callbacks set the dirty flag and notify
 * OInputChangeListeners, but only while the field has focus. The shared flag needChangeDirty is
 * switched off by setText around non-empty programmatic text. As a result, code that fills the
 * field leaves it clean, while user typing or clearing marks it dirty. addLayoutTplListener
 * registers one object under each listener interface it implements.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.event.DocumentEvent;

/**
 * 自定义输入框，增加编辑器接口
 */
public class TextFieldEditor extends OTextField implements CommonEditor, KeyListener, ActionListener
, IExternalSetDirtyEditor{

	/** 功能：是否获得焦点 */
	private boolean focus = false;
	/** 功能：是否需要改变脏状态 */
	private boolean needChangeDirty = true;
	/**
	 * Protected so subclasses can mark the editor dirty for changes that never touch the document;
	 * it is set by document events, setDirty or a subclass, and reset only by setDirty(false) or
	 * clearDirty.
	 */
	protected boolean dirty = false;
	/**
	 * Created lazily by either addAutoTipVal overload; clearAutoTip empties it but keeps the list.
	 */
	private List<String> autoTipVal ;

	private List<OInputChangeListener> listInputListener;

	/**
	 * 功能：构造方法
	 */
	public TextFieldEditor() {
		init();
	}

	/**
	 * 功能：初始化
	 */
	private void init() {
		listInputListener = new ArrayList<OInputChangeListener>();
	}

	
	/**
	 * 功能：添加输入改变事件
	 *
	 * @param listener
	 */
	public void addOInputChangeListener(OInputChangeListener listener) {
		// Null is ignored, but duplicates are not checked here; addLayoutTplListener does that
		// check before calling in.
		if(listener != null)listInputListener.add(listener);
	}

	/**
	 * 功能：删除输入改变事件
	 * @param listener
	 */
	public void removeOInputChangeListener(OInputChangeListener listener) {
		if(listInputListener == null) return;
		listInputListener.remove(listener);
	}

	public List<OInputChangeListener> getOInputChangeListenerList() {
		return listInputListener;
	}
	/**
	 * 功能：通知所有字符改变事件
	 */
	public void fireInputChanged(OInputChangeEvent e){
		if(listInputListener == null || e == null) return;
		// Listeners are called by index in the order they were added.
		for(int i = 0 ; i < listInputListener.size();i++){
			listInputListener.get(i).inputChanged(e);
		}
	}
	
	
	/**
	 * 功能：赋值
	 * 
	 * @param data
	 */
	@Override
	public void setValue(Object data) {
		// Both null and JSONObject.NULL clear the field; any other object goes through
		// String.valueOf, so Integer 42 shows as "42".
		if(data == null || data == JSONObject.NULL){
			// Empty text goes through setText without suppression, so clearing a field that held
			// text fires removeUpdate with needChangeDirty true and marks it dirty.
			setText("");
		}else{
			if (data instanceof String) {
				setText((String) data);
			} else {
				setText(String.valueOf(data));
			}
		}
	}

	/**
	 * 功能：取值
	 * 
	 * @return
	 */
	@Override
	public Object getValue() {
		// Surrounding blanks are dropped, so "  abc " is returned as "abc".
		return getText().trim();
	}

	public void addAutoTipVal(String val){
		if(autoTipVal == null )
			autoTipVal = new ArrayList();
		autoTipVal.add(val);
	}

	public void addAutoTipVal(List<String> val){
		if(autoTipVal == null )
			autoTipVal = new ArrayList();
		autoTipVal.addAll(val);
	}

	public void clearAutoTip(){
		if(this.autoTipVal != null)
			this.autoTipVal.clear();
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// Only menu item events copy a label into the field; because this goes through setText, a
		// non-empty label does not mark the field dirty.
		if(e.getSource() instanceof JMenuItem){
			setText(( (JMenuItem)e.getSource()).getText());
		}
	}

	/**
	 * 功能：判断脏状态
	 * 
	 * @return
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * 功能：增加更新
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		super.insertUpdate(e);
		// The flag is assigned rather than only raised, so document events during a suppressed
		// setText leave dirty false even if it was true before.
		dirty = needChangeDirty;
		// Changes made while the field lacks focus, such as values set by code, update dirty but
		// notify no listener.
		if (focus && needChangeDirty) {
			fireInputChanged(new OInputChangeEvent(this,e));
		}
	}

	/**
	 * 功能：删除更新
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		super.removeUpdate(e);
		dirty = needChangeDirty;
		if (focus && needChangeDirty) {
			fireInputChanged(new OInputChangeEvent(this,e));
		}
	}

	/**
	 * 功能：属性改变更新
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		super.changedUpdate(e);
		dirty = needChangeDirty;
		if (focus && needChangeDirty) {
			fireInputChanged(new OInputChangeEvent(this,e));
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		focus = true;
	}

	@Override
	public void focusLost(FocusEvent e) {
		super.focusLost(e);
		focus = false;
	}

	
	@Override
	public void setText(String t) {
		// A null or empty string passes straight through with dirty tracking on. A non-empty
		// string is wrapped so its remove and insert events see needChangeDirty false; the flag is
		// restored afterwards so later typing counts again.
		if(t == null || t.isEmpty()){
			super.setText(t);
		}else{
			// 程序设置非空文本时不改变脏状态
			needChangeDirty = false;
			super.setText(t);
			needChangeDirty = true;
		}
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		if(listener == null)
			return;
		if (listener instanceof OInputChangeListener) {
			OInputChangeListener input = (OInputChangeListener) listener;
			if (!getOInputChangeListenerList().contains(input))
				addOInputChangeListener(input);
		}
		if (listener instanceof KeyListener) {
			KeyListener key = (KeyListener) listener;
			if (!Arrays.asList(getKeyListeners()).contains(key))
				addKeyListener(key);
		}
		if (listener instanceof FocusListener) {
			FocusListener key = (FocusListener) listener;
			if (!Arrays.asList(getFocusListeners()).contains(key))
				addFocusListener(key);
		}
		if (listener instanceof ActionListener) {
			ActionListener key = (ActionListener) listener;
			if (!Arrays.asList(getActionListeners()).contains(key))
				addActionListener(key);
		}
	}
	
	@Override
	public void clearDirty() {
		// focus follows the field's real focus, so typing on in a field that keeps it counts.
		dirty = false;
		focus = hasFocus();
	}
}
