/*
 * Constants shared by the contacts UI. They hold the frame class name, search-type keys, the alert
 * codes passed to ContactsAlertFactoty.alert, message categories and actions, and QR code types.
 */
package com.dordenia.app.contacts.constants;

public interface ContactsGUIConstants {

    /**
     * Matches the frame name that ContactsIFrame passes to its superclass, and is passed when the
     * controller builds CheckCloudAlertFrame.
     */
    public static final String  frameClass = "ContactsIFrame";

    public static final String  SEARCH_TYPE_ALL = "all";
    public static final String  SEARCH_TYPE_NAME = "name";
    public static final String  SEARCH_TYPE_COMPANY = "company";
    public static final String  SEARCH_TYPE_POSITION = "position";
    public static final String  SEARCH_TYPE_ADDRESS = "address";

    
    /**
     * Each code picks one alert in ContactsAlertFactoty. The controller uses DEL_NO, DEL_NOVCARD,
     * DEL_NOCONTACT, DEL_ALL, CLOSE_FRAMES, NOMSG and NONET.
     */
    public static final int ALERT_TYPE_SAVE = 0;
    public static final int ALERT_TYPE_DEL_NO = 1;
    public static final int ALERT_TYPE_DEL_NOVCARD = 2;
    public static final int ALERT_TYPE_DEL_NOCONTACT = 3;
    public static final int ALERT_TYPE_DEL_ALL = 4;
    public static final int ALERT_TYPE_SAVE_NONAME = 5;
    public static final int ALERT_TYPE_SAVE_NOGOODSNAME = 6;
    public static final int ALERT_TYPE_CLOSE_FRAMES = 7;
    public static final int ALERT_TYPE_CONFLICT_NAME = 8;
    public static final int ALERT_TYPE_CONFLICT_GOODSNAME = 9;
    public static final int ALERT_TYPE_NOMSG = 10;
    public static final int ALERT_TYPE_NONET = 11;

    public static final int MSG_CATEGORY_CONTACT = 1;
    public static final int MSG_CATEGORY_VCARD = 2;

    public static final String MSG_ACTION_SHARE = "share";
    public static final String MSG_ACTION_EXCHANGE = "exchange";

    public static final int QRCODE_TYPE_CONTACT = 1;
    public static final int QRCODE_TYPE_VCARD = 2;

}
