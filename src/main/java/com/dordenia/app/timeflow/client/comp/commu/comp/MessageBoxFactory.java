/*
 * A lazily created singleton that maps box-type string constants to new MessageBox instances.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.app.timeflow.client.comp.commu.MessageBox;

public class MessageBoxFactory {

    public static final String NEWMEMBER_BOX = "newmember_box";

    public static final String COMMU_BOX = "commu_box";

    public static final String UPDINFORM_BOX = "upd_inform_box";

    public static final String UPDINFORM_SELF_BOX = "upd_inform_self_box";

    public static final String UNKNOWN_BOX = "unknown_box";

    private static MessageBoxFactory instance;

    private MessageBoxFactory() {

    }

    /**
     * Synchronization ensures that concurrent first calls create a single instance.
     */
    public static synchronized MessageBoxFactory getInstance() {
        if (instance == null) {
            instance = new MessageBoxFactory();
        }
        return instance;
    }

    /**
     * Each call returns a fresh box; a null or unlisted type returns null, since the constants are
     * the receivers of equals.
     */
    public MessageBox createMessageBox(String boxType) {
        if (COMMU_BOX.equals(boxType)) {
            return new CommuBox();
        } else if (NEWMEMBER_BOX.equals(boxType)) {
            return new CommuMemberBox();
        } else if (UPDINFORM_BOX.equals(boxType)) {
            return new CommuUpdInformBox();
        } else if (UPDINFORM_SELF_BOX.equals(boxType)) {
            return new CommuUpdInfoSelfBox();
        } else if (UNKNOWN_BOX.equals(boxType)) {
            return new CommuUnknownBox();
        }
        return null;
    }
}
