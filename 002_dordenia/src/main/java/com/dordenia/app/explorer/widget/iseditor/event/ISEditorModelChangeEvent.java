/*
 * Carries a Swing change event for the info snippet editor. It holds an integer change-type code,
 * chosen from the constants below, plus an optional data payload. The type can be replaced after
 * construction through its setter, so one instance can be reused for several notifications.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import javax.swing.event.ChangeEvent;

public class ISEditorModelChangeEvent extends ChangeEvent {

    /**
     * Start codes are negative, and the matching completion code is the same number made positive.
     * For example, save-as starts with -2 and completes with 2, and cancel uses -10 and 10; 0
     * stands alone.
     */
    public final static int START = -1;
    public final static int COMPLETED = 1;
    public final static int BLOCK = 0;

    public final static int START_SAVEAS = -2;
    public final static int COMPLETED_SAVEAS = 2;

    public final static int START_UPGRADEVERSION = -3;
    public final static int COMPLETED_UPGRADEVERSION = 3;

    public final static int START_LOADUNSTRUCDATA = -4;
    public final static int COMPLETED_LOADUNSTRUCDATA = 4;

    public final static int START_LOADINFOSNIPPET = -5;
    public final static int COMPLETED_LOADINFOSNIPPET = 5;

    /**
     * Codes 6, 7, 8, 11 and 13 have no negative start counterpart.
     */
    public final static int SEQUENCESAVEINFOSNIPPET = 6;
    public final static int RESOLVEISFILE = 7;

    public final static int SWITCH_INFOSNIPPET = 8;

    public final static int START_AUTOSAVE = -9;
    public final static int COMPLETED_AUTOSAVE = 9;

    public final static int CANCEL = 10;
    public final static int START_CANCEL = -10;


    public final static int ERROR = 11;


    /*初始化信息片中心*/
    public final static int START_INIT = -12;
    public final static  int COMPLETED_INIT = 12;
    public final static  int COMPLETED_LOADRELATIONATA = 13;


    private int changeType;

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    /**
     * Stays null unless setData is called, because the constructor sets only the source and the
     * change type.
     */
    private Object data;

    public ISEditorModelChangeEvent(int changeType,Object source) {
        super(source);
        this.changeType = changeType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
