/*
 * Listens to a combo box of first-level cycle items and turns each new selection into a
 * CycleModel.setSelectItem call, which in turn notifies the model's property listeners.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.app.explorer.widget.basic.CyclePane;
import com.dordenia.app.explorer.widget.basic.model.CycleModel;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

public class CycleController implements ItemListener {

    private CyclePane editor;
    private CycleModel model;

    public CycleController(CyclePane editor, CycleModel model) {
        this.editor = editor;
        this.model = model;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Swing fires DESELECTED for the old item before SELECTED for the new one, and only the
        // SELECTED event updates the model.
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
        // Items that have second-level values get their default value preselected; other items
        // pass an empty list.
        if (model.getAllData() != null && model.getAllData().get(item) != null && !model.getAllData().get(item).isEmpty()) {
            subItem.add(model.getDefaultValue(item));
        }
        model.setSelectItem(item, subItem);
    }
}
