/*
 * A combo box editor whose value is the text of the selected item. setValue accepts a map with an
 * "option" list and an "input" selection. A non-empty option list replaces the model; otherwise
 * only the input text is added as an item. Values that are not maps add a localized init-error
 * item. itemStateChanged copies finish into dirty, so only changes made after loading mark the
 * editor dirty.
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
 * ComboBox编辑器
 *
 */
public class ComboBoxEditor extends OComboBoxNoBorder implements CommonEditor, IOptionalEditor, java.awt.event.ItemListener {
    private boolean finish = false;
    private boolean dirty = false;

    private UIAdapterUtil adapter;

    public ComboBoxEditor() {
        this(OCustomComboBoxModel.COMBOBOXTYPE.INPUT);
    }

    public ComboBoxEditor(OCustomComboBoxModel.COMBOBOXTYPE compType) {
        init();
    }

    private void init() {
        addItemListener(this);
        adapter = UIAdapterUtil.getInstance();
        this.setOpaque(false);
        this.setHasBorder(true);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setValue(Object val) {
        finish = false;
        // A JSON null or a non-map value falls through to the init-error item at the end of the
        // method.
        if (val != null && val instanceof HashMap && val != JSONObject.NULL) {
            HashMap data = (HashMap) val;

            Object optionItem = data.get("option");
            Object selectedItem = data.get("input");
            // option must be an ArrayList, or the cast throws. An empty list is handled like a
            // missing one.
            if (optionItem != null && !((ArrayList) data.get("option")).isEmpty()) {
                ArrayList<String> optionVals = (ArrayList) data.get("option");

                setModel(new DefaultComboBoxModel<>(optionVals.toArray()));
                if (selectedItem == null) {
                    // A missing input selects the empty string.
                    this.setSelectedItem("");
                } else {
                    this.setSelectedItem(selectedItem);
                }
                finish = true;
                return;
            } else {
                // Without options, the input text (or "" when absent) is appended to the existing
                // items; the model is not replaced.
                if (selectedItem == null || selectedItem.toString().isEmpty()) {
                    addItem("");
                } else {
                    addItem(selectedItem.toString());
                }
                this.setSelectedItem(0);

                finish = true;
                return;
            }
        }
        // Any value that is not a map appends the localized init-error text as an item.
        this.addItem(adapter.getLocalString("ISEditor_Comp_InitError"));
        this.setSelectedItem(0);
        finish = true;
    }

    @Override
    public Object getValue() {
        // Returns the selected item's text, or "" when nothing is selected.
        String selectItem = "";
        if (this.getSelectedItem() != null) {
            selectItem = this.getSelectedItem().toString();
        }
        return selectItem;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        /*
         * 初始化数据完成后，改变选择项时才标记为dirty
         */
        // Item events during setValue clear dirty; later ones set it.
        dirty = finish;

    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // Do Nothing
    }

    @Override
    public void clearDirty() {
        this.dirty = false;
    }
}
