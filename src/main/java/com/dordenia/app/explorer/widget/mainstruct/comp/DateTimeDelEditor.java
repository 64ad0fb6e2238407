/*
 * Datetime editor in DATETIME style with no start date and no bounds, whose value the user can
 * delete.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;

public class DateTimeDelEditor extends DateTimeEditor {
    public DateTimeDelEditor() {
        super(ODatetimePickerModel.DateTimePickerStyle.DATETIME,null,null,null);
        this.setEditorCanDelete(true);
    }

}
