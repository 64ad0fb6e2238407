/*
 * A date-time editor that asks the look-and-feel for a CycleDatetimeUI through its own UI class ID
 * and turns on editor deletion in both constructors. The no-argument form uses DATE style with
 * null date, start and end bounds.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.plaf.CycleDatetimeUI;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;

import java.util.Date;

public class CycleDatetime extends ODatetimeEditor {

    /**
     * The look-and-feel maps this ID to the delegate class, so it must match the key under which
     * CycleDatetimeUI is registered.
     */
    private static final String uiClassID = "CycleDatetimeUI";

    public CycleDatetime() {
        super(ODatetimePickerModel.DateTimePickerStyle.DATE, null, null, null);
        setEditorCanDelete(true);
    }

    public CycleDatetime(ODatetimePickerModel.DateTimePickerStyle style, Date date, Date startDate, Date endDate) {
        super(style, date, startDate, endDate);
        setEditorCanDelete(true);
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public void setUI(CycleDatetimeUI ui) {
        super.setUI(ui);
    }

    @Override
    public CycleDatetimeUI getUI() {
        return (CycleDatetimeUI) ui;
    }
}
