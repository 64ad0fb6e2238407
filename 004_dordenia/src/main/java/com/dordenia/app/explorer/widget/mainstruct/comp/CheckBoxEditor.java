/*
 * Edits a boolean through a checkbox fed a HashMap, whose "option" entry sets the label and whose
 * Boolean "input" entry sets the tick. getValue returns only the selection state. The setSelected
 * override marks dirty only after setValue has finished, so loading a value does not count as a
 * change.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;

import java.awt.Font;
import java.util.HashMap;

/**
 * 复选框
 */
public class CheckBoxEditor extends OCheckBox implements CommonEditor , IOptionalEditor{
    
    /**
     * 是否初始化完成
     */
    private boolean finish = false;
    
    /**
     * 是否修改
     */
    private boolean dirty = false;
    
    /**
     * Singleton adapter that supplies the global description font used in the constructor.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    
    public CheckBoxEditor() {
        // 字体
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
        setFont(font);
    }
    

    @SuppressWarnings("rawtypes")
    @Override
    public void setValue(Object value) {
        finish = false;
        
        // value必须是Map类型  
        if (value == null || !(value instanceof HashMap)) {
            finish = true;
            return;
        }
        HashMap data = (HashMap) value;
        if (data.get("option") != null) {
            setText(data.get("option").toString());
        }
        // Only a real Boolean is applied; for example, the String "true" leaves the tick
        // unchanged.
        if (data.get("input") != null && data.get("input") instanceof Boolean) {
            setSelected((Boolean) data.get("input"));
        }
        
        // 初始化完成
        finish = true;
    }

    @Override
    public Object getValue() {
        return isSelected();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }
    
    @Override
    public void setSelected(boolean b) {
        super.setSelected(b);
        
        // 是否修改
        dirty = finish;
    }

    /**
     * 添加监听器
     */
    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }
}
