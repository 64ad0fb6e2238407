/*
 * Change event from the list model that pairs an event code with a payload whose type depends on
 * the code. As the model fires them, VIEW_CHANGE and VIEW_GROUP carry a boxed int, VIEW_ADD and
 * DATA_RELOAD a list of row arrays, and MULTIPLE_CHOOSE a boxed boolean.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import javax.swing.event.ChangeEvent;

public class MemberRemoveListModelEvent extends ChangeEvent {

    public static final int VIEW_ADD = 0;
    public static final int VIEW_UPDATE = 1;
    public static final int VIEW_DELETE = 2;
    public static final int VIEW_CHANGE = 3;
    public static final int VIEW_GROUP = 4;
    public static final int THUMBNAIL_UPDATE = 5;
    public static final int MULTIPLE_CHOOSE = 6;
    public static final int VIEW_SHOWMSG = 7;
    public static final int DATA_RELOAD = 8;

    private int eventID;
    private Object data;

    public MemberRemoveListModelEvent(Object source, int eventID, Object data) {
        super(source);
        this.eventID = eventID;
        this.data = data;
    }

    public int getEventID() {
        return eventID;
    }

    public Object getData() {
        return data;
    }
}
