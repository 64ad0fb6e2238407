/*
 * Shows display labels from "option" while reading and writing codes from the parallel
 * "optioncode" list, matched by index. For example, option [A, B] with optioncode ["1", "2"] and
 * input "2" selects B, and getValue then returns "2". setValue selects the label whose code equals
 * the input, and getValue maps the selected index back to its code. The finish flag keeps events
 * fired during loading from marking the editor dirty.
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
 * 下拉列表
 */
public class ComboxRemindEditor extends OComboBoxNoBorder implements CommonEditor, IOptionalEditor {

    /**
     * 是否初始化完成
     */
    private boolean finish = false;

    /**
     * 是否修改
     */
    private boolean dirty = false;

    private UIAdapterUtil adapter;

    /**
     * Must match the option list in length and order, because getValue looks up codes by the combo
     * box's selected index.
     */
    private ArrayList<String> optionCodes;

    public ComboxRemindEditor() {
        this(OCustomComboBoxModel.COMBOBOXTYPE.INPUT);
    }

    public ComboxRemindEditor(OCustomComboBoxModel.COMBOBOXTYPE compType) {
        init();
    }

    private void init() {
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        optionCodes = new ArrayList<>();
        setHasBorder(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object val) {
        // 初始化为false
        finish = false;
        if (val == null || !(val instanceof HashMap) || val == JSONObject.NULL) {
            addItem(adapter.getLocalString("ISEditor_Comp_InitError"));
            setSelectedItem(0);
            finish = true;
            return;
        }
        // value必须是Map类型
        HashMap data = (HashMap) val;
        ArrayList<String> optionVals = (ArrayList<String>) data.get("option");
        // Replaced on every setValue; it becomes null when the map has no "optioncode" entry.
        optionCodes = (ArrayList<String>) data.get("optioncode");
        setModel(new DefaultComboBoxModel(optionVals.toArray()));
        if (data.get("input") != null) {
            String selectedItem = data.get("input").toString();
            // If no code matches the input, the selection stays where the new DefaultComboBoxModel
            // put it, which is the first item for a non-empty list.
            for (int i = 0; i < optionCodes.size(); i++) {
                if (optionCodes.get(i).equals(selectedItem)) {
                    setSelectedItem(optionVals.get(i));
                    break;
                }
            }
        }
        else {
            // Without any input, the first label is selected.
            setSelectedItem(optionVals.get(0));
        }
        // 初始化完成
        finish = true;
    }

    @Override
    public Object getValue() {
        // Returns null when there are no codes or when nothing is selected (index -1).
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
     * Lets callers check whether setValue has finished loading.
     */
    public boolean isFinish() {
        return finish;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        super.itemStateChanged(e);

        // 是否修改
        dirty = finish;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // Non-ItemListener objects are ignored, a listener already registered (by equals) is not
        // added twice, and one is added only when eventType names an ItemListener method.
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
        dirty = false;
    }
}
