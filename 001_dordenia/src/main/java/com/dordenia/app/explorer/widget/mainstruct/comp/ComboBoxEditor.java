/*
 * A combo box editor filled from a map that holds a list of choices and the current input,
 * reporting the selected item as text. `setValue` clears `finish` while it rebuilds the list, so
 * item events fired during loading set dirty to false. After loading, a user selection change sets
 * dirty to true. Input that is not a usable map shows a single localized error item instead.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;

/**
 * IOComboBox.
 * 
 */
public class ComboBoxEditor extends OComboBoxNoBorder implements CommonEditor, IOptionalEditor {

	/**
	 * False while `setValue` is repopulating, true afterwards; `itemStateChanged` copies it into
	 * `dirty`.
	 */
	private boolean finish = false;

	private boolean dirty = false;


	private UIAdapterUtil adapter;
	/**
	 * Constructor.
	 */
	public ComboBoxEditor() {
		// Defaults to the INPUT combo type.
		this(OCustomComboBoxModel.COMBOBOXTYPE.INPUT);
	}

	/**
	 * Constructor.
	 * 
	 * @param compType
	 */
	public ComboBoxEditor(OCustomComboBoxModel.COMBOBOXTYPE compType) {
		this.init();      
	}

	/**
	 * init.
	 */
	private void init() {
		// Shared adapter used to fetch localized strings for the error item.
		this.adapter = UIAdapterUtil.getInstance();
		this.setOpaque(false);
		this.setHasBorder(true);

	}

	/**
	 * @param val HashMap with "input" - selected String and "option" - List&lt;String&gt; of choices
	 */
	public void setValue(Object val) {
		finish = false;
		// Anything other than a `HashMap`, including null and `JSONObject.NULL`, falls to the
		// error branch.
		if (val != null && val instanceof java.util.HashMap && val != JSONObject.NULL) {
			HashMap data = (HashMap) val;
			Object selectedItem;
			ArrayList<String> optionVals;
			if (data.get("option") == null) {
				addItem(this.adapter.getLocalString("ISEditor_Comp_InitError"));
				setSelectedItem(0);
				finish = true;
			} else {
				selectedItem = data.get("input");
				// The "option" value must be an `ArrayList`, or the cast throws
				// `ClassCastException`.
				optionVals = (ArrayList<String>) data.get("option");
				setModel(new DefaultComboBoxModel(optionVals.toArray()));
				if (selectedItem == null) {
					// A missing "input" selects the empty string rather than leaving the first
					// option selected.
					setSelectedItem("");
				} else {
					setSelectedItem(selectedItem);
				}
				finish = true;
			}
		} else {
			addItem(this.adapter.getLocalString("ISEditor_Comp_InitError"));
			setSelectedItem(0);
			finish = true;
		}
	}

	/**
	 * @return the selected item as String, or "" if none
	 */
	public Object getValue() {
		// Never returns null: with no selection the result is "".
		String selectItem = "";
		if (this.getSelectedItem() != null) {
			selectItem = this.getSelectedItem().toString();
		}
		return selectItem;

	}

	/**
	 * dirty.
	 * 
	 * @return boolean
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		super.itemStateChanged(e);
		// Item events during `setValue` reset dirty to false, while later user changes set it to
		// true.
		dirty = finish;
	}


	/**
	 * Layout listeners are ignored by this editor.
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {

	}

	/**
	 * clearDirty.
	 */
	public void clearDirty() {
		dirty = false;
	}
}
