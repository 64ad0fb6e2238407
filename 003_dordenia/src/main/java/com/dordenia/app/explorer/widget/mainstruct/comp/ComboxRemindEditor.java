/*
 * Combo box editor that shows option texts and reports the matching option code. setValue builds
 * the model from a map of parallel text and code lists and selects the entry whose code equals the
 * input; getValue turns the selected index back into its code. The finish flag is false while
 * setValue runs, so item events fired during loading set dirty to false, and only later changes
 * set it true until clearDirty is called.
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
 * 下拉提醒
 */
public class ComboxRemindEditor extends OComboBoxNoBorder implements CommonEditor, IOptionalEditor {
    /**
     * 控件是否初始化完成
     */
    private boolean finish = false;

    /**
     * 控件是否已编辑过
     */
    private boolean dirty = false;

    private UIAdapterUtil adapter;

    /**
     * 选择项对应的标识数组
     */
    private ArrayList<String> optionCodes;

    /**
     * The default constructor passes the INPUT combo type.
     */
    public ComboxRemindEditor() {
        this(OCustomComboBoxModel.COMBOBOXTYPE.INPUT);
    }

    public ComboxRemindEditor(OCustomComboBoxModel.COMBOBOXTYPE compType) {
        super();
        init();
    }


    private void init() {
        setOpaque(false);// 背景透明

        adapter = UIAdapterUtil.getInstance();
        optionCodes = new ArrayList<>();
        setHasBorder(true);
    }

    /**
     * 设置数据
     * 
     * @param val
     *            格式：<br/>
     *            { "optioncode":["option01","option02"],<br/>
     *            "option":["选项一","选项二"],<br/>
     *            "input":"option01"}<br/>
     **/
    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object val) {
        finish = false;

        // Only HashMap values are loaded; option and optioncode are read as parallel lists, so the
        // code at index i belongs to the text at index i.
        if (val != null && val instanceof HashMap && val != JSONObject.NULL) {
            HashMap<String, Object> data = (HashMap<String, Object>) val;
            ArrayList<String> optionVals = (ArrayList<String>) data.get("option");
            optionCodes = (ArrayList<String>) data.get("optioncode");

            setModel(new DefaultComboBoxModel<>(optionVals.toArray()));

            // With input "option02" and codes ["option01","option02"], the loop selects the second
            // text; an input that matches no code leaves the first item, which
            // DefaultComboBoxModel selects on creation.
            if (data.get("input") != null) {// 已有定义选项
                String selectedItem = data.get("input").toString();

                for (int i = 0; i < optionCodes.size(); i++) {
                    if (optionCodes.get(i).equals(selectedItem)) {
                        setSelectedItem(optionVals.get(i));
                        break;
                    }
                }
            } else {
                // Without an input, the first option text is selected.
                setSelectedItem(optionVals.get(0));
            }

            finish = true;

            return;
        }

        // Any other value shows a single error item. optionCodes is emptied, so getValue returns
        // null.
        optionCodes = new ArrayList<>();
        String errorItem = adapter.getLocalString("ISEditor_Comp_InitError");
        addItem(errorItem);
        setSelectedItem(errorItem);
        finish = true;
    }

    /*
     * 返回选择文字对应的标识
     */
    @Override
    public Object getValue() {
        // The selected index maps straight into optionCodes, which relies on the parallel lists
        // from setValue; no selection or no codes yields null.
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
        return this.dirty;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        super.itemStateChanged(e);

        // Events fired during setValue set dirty to false, which also clears any earlier edit
        // mark.
        dirty = finish;// 设置数据时也会触发选择变化事件
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // Listeners already registered (compared with equals) are skipped, and a new one is added
        // only when ReflectUtil.containsMethod accepts eventType for ItemListener; other listener
        // types are ignored.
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
