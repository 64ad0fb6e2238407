/*
 * Shows a drop-down built from a HashMap, whose "option" ArrayList supplies the items and whose
 * "input" entry names the selected item. getValue returns the selected item's text, or an empty
 * string. A missing or invalid value adds a localized init-error item instead. itemStateChanged
 * sets dirty only after loading has finished.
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
 * 下拉列表
 */
public class ComboBoxEditor extends OComboBoxNoBorder implements CommonEditor,IOptionalEditor {

    /**
     * 是否初始化完成
     */
    private boolean finish = false;
    
    /**
     * 是否修改
     */
    private boolean dirty = false;

    private UIAdapterUtil adapter;

    public ComboBoxEditor() {
        this(OCustomComboBoxModel.COMBOBOXTYPE.INPUT);
    }

    public ComboBoxEditor(OCustomComboBoxModel.COMBOBOXTYPE compType) {
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        setOpaque(false);
        setHasBorder(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object val) {
        // 初始化为false
        finish = false;
        // An invalid value appends the error text to the existing items rather than replacing
        // them.
        if (val == null || !(val instanceof HashMap) || val == JSONObject.NULL) {
            addItem(adapter.getLocalString("ISEditor_Comp_InitError"));
            setSelectedItem(0);
            finish = true;
            return;
        }

        HashMap data = (HashMap) val;
        
        Object optionItem = data.get("option");
        Object selectedItem = data.get("input");
        // "option" must be an ArrayList. When it is absent or empty, the box shows a single item:
        // the input text, or "" if there is none.
        if (optionItem == null || ((ArrayList) data.get("option")).isEmpty()) {
            // 无选项时，仅显示input的值
            if (selectedItem == null || selectedItem.toString().isEmpty()) {
                addItem("");
            }
            else {
                addItem(selectedItem.toString());
            }
            setSelectedItem(0);
            finish = true;
            return;
        }
        
        ArrayList<String> optionVals = (ArrayList<String>) data.get("option");
        // Replaces the whole model, so items added by earlier calls are dropped.
        setModel(new DefaultComboBoxModel(optionVals.toArray()));
        if (selectedItem == null) {
            setSelectedItem("");
        }
        else {
            setSelectedItem(selectedItem);
        }
        
        finish = true;
    }

    @Override
    public Object getValue() {
        // With no selection the result is "" rather than null.
        String selectItem = "";
        if (getSelectedItem() != null) {
            selectItem = getSelectedItem().toString();
        }
        return selectItem;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        super.itemStateChanged(e);
        // 是否修改
        dirty = finish;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }
}
