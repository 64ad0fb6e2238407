/*
 * Carries a file list pane model change to listeners as a Swing ChangeEvent with a source, an
 * event code from the constants 0 to 7, and an untyped payload.
 */
package com.dordenia.framework.widget.basic.fileList.event;

import javax.swing.event.ChangeEvent;

public class FileListPaneModelEvent extends ChangeEvent {

    public static final int FILEVIEW_ADD = 0;
    public static final int FILEVIEW_UPDATE = 1;
    public static final int FILEVIEW_DELETE = 2;
    public static final int LISTVIEW_CHANGE = 3;
    public static final int LISTVIEW_GROUP = 4;
    public static final int THUMBNAIL_UPDATE = 5;
    public static final int MULTIPLE_CHOOSE = 6;
    public static final int FILEVIEW_SHOWMSG = 7;

    /**
     * Not checked against the constants; any int is stored as given.
     */
    private int eventID;
    /**
     * Stored as given, possibly null; receivers cast it themselves.
     */
    private Object data;

    public FileListPaneModelEvent(Object source, int eventID, Object data) {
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
