/*
 * Declares a message pop-up menu type that adds nothing to ONotificationPopmenu.
 */
package com.dordenia.framework.desktop.msgcenter;

public class MessagePopMenu extends ONotificationPopmenu {

}
