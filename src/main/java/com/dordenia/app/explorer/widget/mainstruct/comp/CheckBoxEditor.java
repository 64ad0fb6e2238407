/*
 * A check box whose label comes from the map's "option" entry and whose state comes from its
 * "input" entry; getValue returns the selected state as a Boolean. The finish flag is false only
 * while setValue runs. Because setSelected sets dirty to finish, loading a value never marks the
 * editor dirty, while a later setSelected call does.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;

import java.awt.Font;
import java.util.HashMap;

/**
 * CheckBox 编辑器。说明：在布局中使用此编辑器，默认名称设置为option的显示内容！
 * 取值key为：input
 */
public class CheckBoxEditor extends OCheckBox implements CommonEditor, IOptionalEditor {
    private boolean finish = false;
    private boolean dirty = false;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public CheckBoxEditor() {
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
        this.setFont(font);
    }

    /**
     * 初始化数据，格式：{"option":"","input":""}
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void setValue(Object value) {
        // Cleared first, so the setSelected call below resets dirty to false instead of marking
        // it.
        finish = false;
        if (value != null && value instanceof HashMap) {
            HashMap data = (HashMap) value;
            if (data.get("option") != null) {
                this.setText(data.get("option").toString());
            }
            // input is only applied when it is an actual Boolean. A string such as "true" is
            // ignored.
            if (data.get("input") != null && data.get("input") instanceof Boolean) {
                this.setSelected((Boolean) data.get("input"));
            }
            finish = true;
            return;
        }
        // A value that is not a HashMap leaves the label and the state unchanged.
        finish = true;
    }

    /**
     * 获取选中状态
     */
    @Override
    public Object getValue() {
        return this.isSelected();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setSelected(boolean b) {
        super.setSelected(b);
        // Calls made after loading mark the editor dirty, including calls from code rather than
        // the user.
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
