/*
 * Mirrors a selected combo-box item into the box's tooltip and passes the selection to the model
 * together with a sub-item list. That list holds the item's default value only when the model has
 * non-empty data for the item.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.app.explorer.widget.basic.CyclePane;
import com.dordenia.app.explorer.widget.basic.model.CycleModel;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

/**
 * cycle pane模型的操作逻辑
 *
 */
public class CycleController implements ItemListener {

    private CyclePane editor;
    private CycleModel model;

    public CycleController(CyclePane editor, CycleModel model) {
        this.editor = editor;
        this.model = model;
    }

    /**
     * Handles only selections; the deselection of the old item is skipped. The item must be a
     * String or the cast throws.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        String item = (String) e.getItem();
        OComboBoxNoBorder comboBox = null;
        if (e.getSource() instanceof OComboBoxNoBorder) {
            comboBox = (OComboBoxNoBorder) e.getSource();
            comboBox.setToolTipText(item);
        }
        List<String> subItem = new ArrayList<String>();
        // The sub-item list stays empty in three cases: there is no data map, the map has no entry
        // for the item, or that entry is empty.
        if (model.getAllData() != null && model.getAllData().get(item) != null && !model.getAllData().get(item).isEmpty()) {
            subItem.add(model.getDefaultValue(item));
        }
        model.setSelectItem(item, subItem);
    }
}
