/*
 * Carries one change notification as an integer code plus an untyped payload; the codes cover
 * create, update and delete for three kinds, and a delete for a fourth.
 */
package com.dordenia.app.timeflow.event;

public class TimeFlowEvent {
    public static final int MEMORIAL_CREATE = 0;
    public static final int MEMORIAL_UPDATE = 1;
    public static final int MEMORIAL_DELETE = 2;
    public static final int VALID_CREATE = 3;
    public static final int VALID_UPDATE = 4;
    public static final int VALID_DELETE = 5;
    public static final int PROCESS_CREATE = 6;
    public static final int PROCESS_UPDATE = 7;
    public static final int PROCESS_DELETE = 8;
    public static final int TIMEFLOWINFO_DELETE =9;

    private int eventID;
    private Object data;

    /**
     * eventID is not checked against the constants, so any int is stored.
     */
    public TimeFlowEvent(int eventID ,Object data){
        this.eventID = eventID;
        this.data =data;

    }

    public int getEventID() {
        return eventID;
    }

    public Object getData() {
        return data;
    }

}
