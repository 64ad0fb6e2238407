/*
 * A borderless, non-opaque combo box that resolves its UI through its own class ID and holds a
 * localized frequency label. The label starts as the day text and changes through setType.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.plaf.CycleFreqComboBoxUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;

public class CycleFreqComboBox extends OComboBoxNoBorder {

    private static final String uiClassID = "CycleFreqComboBoxUI";
    /**
     * Localized label for the current frequency, read by callers through getFormatValue.
     */
    private String formatValue;

    public CycleFreqComboBox() {
        setOpaque(false);
        setHasBorder(true);
        formatValue = UIAdapterUtil.getInstance().getLocalString("Cycle_Freq_Day");
    }

    public void setUI(CycleFreqComboBoxUI ui) {
        super.setUI(ui);
    }

    @Override
    public CycleFreqComboBoxUI getUI() {
        return (CycleFreqComboBoxUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Codes 1 to 4 select the day, week, month and year labels in that order. Any other code
     * leaves the previous label unchanged, so setType(0) after setType(2) still returns the week
     * text.
     */
    public void setType(int type) {
        if (type == 1) {
            formatValue = UIAdapterUtil.getInstance().getLocalString("Cycle_Freq_Day");
        } else if (type == 2) {
            formatValue = UIAdapterUtil.getInstance().getLocalString("Cycle_Freq_Week");
        } else if (type == 3) {
            formatValue = UIAdapterUtil.getInstance().getLocalString("Cycle_Freq_Month");
        } else if (type == 4) {
            formatValue = UIAdapterUtil.getInstance().getLocalString("Cycle_Freq_Year");
        }
    }

    public String getFormatValue() {
        return formatValue;
    }
}
