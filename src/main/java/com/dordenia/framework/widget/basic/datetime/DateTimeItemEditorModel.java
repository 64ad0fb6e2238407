/*
 * Holds the state of a date-time item editor, built from a fixed array of cells and a popup
 * direction. Only setSelectedItem notifies listeners, through OBaseModel's fireStateChanged.
 * setSelectedIndex, setIsEdit and setIsShowList change state silently, so keeping selectedItem and
 * selectedIndex in step is up to callers.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.widget.basic.model.OBaseModel;

/**
 * 日期时间选择编辑器的模型：候选项、弹出方向、选中项，以及是否可编辑、是否显示列表.
 * 选中项改变时通知监听者(事件源为本模型).
 */
public class DateTimeItemEditorModel extends OBaseModel {

    private DateTimeItemListCell[] listItems;
    /** true向上弹出，false向下弹出 */
    private boolean isUpward;
    private boolean isEdit;
    private boolean isShowList;
    private DateTimeItemListCell selectedItem;
    /**
     * -1 means no index has been selected yet.
     */
    private int selectedIndex = -1;

    public DateTimeItemEditorModel(final DateTimeItemListCell[] listItems, final boolean isUpward) {
        // The caller's array is kept as is, so later changes to it show through getListItems.
        this.listItems = listItems;
        this.isUpward = isUpward;
    }

    public DateTimeItemListCell[] getListItems() {
        return listItems;
    }

    public boolean isIsUpward() {
        return isUpward;
    }

    public boolean isIsEdit() {
        return isEdit;
    }

    public void setIsEdit(final boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean isIsShowList() {
        return isShowList;
    }

    public void setIsShowList(final boolean isShowList) {
        this.isShowList = isShowList;
    }

    public DateTimeItemListCell getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(final DateTimeItemListCell selectedItem) {
        this.selectedItem = selectedItem;
        // Fires on every call, even when the same item is set again.
        fireStateChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
