/*
 * Describes one change in an editor model for its listeners. changeType holds one of the int codes
 * declared below, and data carries an optional payload. Both stay writable through setters after
 * the event is built, so a listener reads whatever code and payload were last set.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import javax.swing.event.ChangeEvent;

public class ISEditorModelChangeEvent extends ChangeEvent {

    /**
     * Most phases come as a pair of equal magnitude, with a negative start and a positive
     * completion, e.g. START_SAVEAS -2 and COMPLETED_SAVEAS 2. BLOCK is 0 and START_SAVE_GROUP is
     * positive 15, so the sign alone does not tell the phase.
     */
    public static final int  START = -1;    //开始
    public static final int  COMPLETED = 1; //成功
    public static final int  BLOCK = 0;     //阻止流程继续
    public static final int  START_SAVEAS =-2;

    public static final int  COMPLETED_SAVEAS =2;
    public static final int  START_UPGRADEVERSION =-3;
    public static final int  COMPLETED_UPGRADEVERSION =3;

    public static final int  START_LOADUNSTRUCDATA =-4;
    public static final int  COMPLETED_LOADUNSTRUCDATA =4;
    public static final int  START_LOADINFOSNIPPET =-5;

    public static final int  COMPLETED_LOADINFOSNIPPET =5;
    public static final int  SEQUENCESAVEINFOSNIPPET =6;
    public static final int  RESOLVEISFILE =7;
    //切换信息片等
    public static final int  SWITCH_INFOSNIPPET=8;
    //自动保存
    public static final int  START_AUTOSAVE=-9;
    //自动保存完成
    public static final int  COMPLETED_AUTOSAVE=9;
    //取消
    public static final int  CANCEL=10;
    public static final int  START_CANCEL=-10;
    //发生错误
    public static final int ERROR=11;

    private int changeType;

    public static final int  START_INIT =-12;    //开始
    public static final int  COMPLETED_INIT =12; //成功
    public static final int COMPLETED_LOADRELATIONATA =13; //成功

    public static final int  START_REMOVE =-14;    //开始
    public static final int  COMPLETED_REMOVE =14; //成功
    public static final int START_SAVE_GROUP=15;

    public static final int  START_DELETE =-16;    //开始
    public static final int  COMPLETED_DELETE =16; //成功
    public static final int  SHOW_CHECKCYDOWCLOUD_RESULT=17;

    /**
     * Untyped payload that stays null until setData is called.
     */
    private Object data;

    public ISEditorModelChangeEvent(int changeType, Object source) {
        super(source);
        this.changeType =changeType;
    }



    public int getChangeType() {
        return changeType;
    }


    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }


    public Object getData() {
        return data;
    }


    public void setData(Object data) {
        this.data = data;
    }



}
