/*
 * Builds the message box for a message type code, using a lazily created singleton. Each code
 * constant maps to its own box subclass, and every call returns a new box. An unlisted code yields
 * null, while a null code throws NullPointerException from the string switch.
 */
package com.dordenia.app.explorer.widget.commu.comp;

public class MessageBoxFactory {

    public static final String BOX_TALK = "1";
    public static final String BOX_MEMBER_JOIN = "2";
    public static final String BOX_MEMBER_QUIT = "3";
    public static final String BOX_ROOM_STATUS = "4";

    public static final String BOX_UPD_ROOMNAME = "5";
    public static final String BOX_UPD_INFO = "6";
    public static final String BOX_UPD_INFO_SELF = "7";
    public static final String BOX_UPD_SUBJECTINFO = "8";
    public static final String BOX_UNKNOWN = "-1";

    private static MessageBoxFactory instance;

    private MessageBoxFactory() {

    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized MessageBoxFactory getInstance() {
        if (instance == null) {
            instance = new MessageBoxFactory();
        }
        return instance;
    }

    public MessageBox createMessageBox(String boxType) {
        MessageBox result = null;
        // Case order doesn't matter; each code is matched by string equality.
        switch (boxType) {
            case BOX_TALK:
                result = new MsgBoxToTalk();
                break;
            case BOX_MEMBER_JOIN:
                result = new MsgBoxToMemberJoin();
                break;
            case BOX_UPD_INFO:
                result = new MsgBoxToUpdInfo();
                break;
            case BOX_UPD_INFO_SELF:
                result = new MsgBoxToUpdInfoSelf();
                break;
            case BOX_UNKNOWN:
                result = new MsgBoxToUnknown();
                break;
            case BOX_MEMBER_QUIT:
                result = new MsgBoxToMemberQuit();
                break;
            case BOX_ROOM_STATUS:
                result = new MsgBoxToRoomStatus();
                break;
            case BOX_UPD_SUBJECTINFO:
                result = new MsgBoxToUpdSubjectInfo();
                break;
            case BOX_UPD_ROOMNAME:
                result = new MsgBoxToUpdRoomName();
                break;
        }
        return result;
    }

}
