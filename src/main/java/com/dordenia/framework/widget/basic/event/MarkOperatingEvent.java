/*
 * Describes a click on a mark, with type CLICK_REMOVE (0) or CLICK_ADD (1). The constructor stores
 * the mark and the type; markBean stays null until setMarkBean is called.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.OMark;
import com.dordenia.framework.widget.basic.model.OMarkModel;

public class MarkOperatingEvent {

    public static final int CLICK_REMOVE = 0;
    public static final int CLICK_ADD = 1;

    private int type;
    private OMarkModel.MarkBean markBean;
    private OMark oMark;

    public MarkOperatingEvent(OMark oMark , int type) {
        this.oMark = oMark;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public OMarkModel.MarkBean getMarkBean() {
        return markBean;
    }

    public void setMarkBean(OMarkModel.MarkBean markBean) {
        this.markBean = markBean;
    }
}
