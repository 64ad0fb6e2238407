/*
 * A combo box that shows option labels but returns option codes. The "option" and "optioncode"
 * lists are parallel, so the label at index i stands for the code at index i. setValue selects the
 * label whose code matches "input", and getValue maps the selected index back to its code. Dirty
 * tracking uses the same finish flag as the other combo editors.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;

/**
 * ComboxRemind编辑器，显示option，取值为对应的optioncode
 */
public class ComboxRemindEditor extends OComboBoxNoBorder implements CommonEditor, IOptionalEditor, java.awt.event.ItemListener {
    private boolean finish = false;
    private boolean dirty = false;

    private UIAdapterUtil adapter;

    /**
     * Must stay in the same order and at least as long as the model's items, since getValue reads
     * it by the model's selected index.
     */
    private ArrayList<String> optionCodes;

    public ComboxRemindEditor() {
        this(OCustomComboBoxModel.COMBOBOXTYPE.INPUT);
    }

    public ComboxRemindEditor(OCustomComboBoxModel.COMBOBOXTYPE compType) {
        init();
    }

    private void init() {
        addItemListener(this);
        this.setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        optionCodes = new ArrayList<>();
        this.setHasBorder(true);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void setValue(Object val) {
        finish = false;
        if (val != null && val instanceof HashMap && val != JSONObject.NULL) {
            HashMap data = (HashMap) val;
            // option and optioncode must both be ArrayLists, or the casts throw.
            ArrayList<String> optionVals = (ArrayList) data.get("option");
            optionCodes = (ArrayList<String>) data.get("optioncode");

            setModel(new DefaultComboBoxModel<>(optionVals.toArray()));

            // The input is matched against the codes, and the label at the same index is shown.
            // For example, option ["Daily","Weekly"], optioncode ["D","W"] and input "W" show
            // "Weekly" and make getValue return "W". If no code matches, the selection is left as
            // the new model set it.
            if (data.get("input") != null) {
                String selectedItem = data.get("input").toString();
                for (int i = 0; i < optionCodes.size(); i++) {
                    if (optionCodes.get(i).equals(selectedItem)) {
                        this.setSelectedItem(optionVals.get(i));
                        break;
                    }
                }
            } else {
                // With no input, the first label is selected, so the option list must not be
                // empty.
                this.setSelectedItem(optionVals.get(0));
            }

            finish = true;
            return;
        }
        // Any other value shows the localized init-error text. optionCodes is emptied, so getValue
        // returns null.
        optionCodes = new ArrayList<>();
        String errorItem = adapter.getLocalString("ISEditor_Comp_InitError");
        this.addItem(errorItem);
        // The error item is selected by its text.
        this.setSelectedItem(errorItem);
        finish = true;
    }

    @Override
    public Object getValue() {
        // Returns null when there are no codes or nothing is selected. Otherwise it returns the
        // code at the selected index.
        if (optionCodes != null && optionCodes.size() > 0) {
            int index = getSelectedIndex();
            if (index != -1) {
                return optionCodes.get(index);
            }
        }
        return null;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Reports whether setValue has finished. It is also true after a failed load.
     */
    public boolean isFinish() {
        return finish;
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
        // Listeners that are not ItemListeners, or that are already registered (compared by
        // equals), are skipped. A new one is added only if eventType names an ItemListener method.
        if (listener instanceof ItemListener) {
            for (ItemListener itemListener : getItemListeners()) {
                if (listener.equals(itemListener)) {
                    return;
                }
            }
            if (ReflectUtil.containsMethod(ItemListener.class, eventType)) {
                addItemListener((ItemListener) listener);
            }
        }
    }

    @Override
    public void clearDirty() {
        this.dirty = false;
    }
}
